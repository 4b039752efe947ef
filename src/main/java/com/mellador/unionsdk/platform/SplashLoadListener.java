/*
 * Handles the MBridge splash load result for one SplashLoader, timing from the startTime it is
 * given. Success sends the duration and fill events and attaches splashContainer to rootView, so
 * the ad that loadAndShow displays becomes visible. Failure sends the duration, logs the error and
 * reports a splash failure to MtgPlatform. SplashShowListener later detaches the container.
 */
package com.mellador.unionsdk.platform;

import android.os.SystemClock;

import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mellador.unionsdk.utils.Analytics;

class SplashLoadListener implements MBSplashLoadListener {
    final SplashLoader loader;
    final long startTime;

    SplashLoadListener(SplashLoader loader, long startTime) {
        this.loader = loader;
        this.startTime = startTime;
    }

    @Override
    public void isSupportZoomOut(MBridgeIds mBridgeIds, boolean b) {
    }

    @Override
    public void onLoadSuccessed(MBridgeIds mBridgeIds, int i) {
        new Analytics.EventBuilder("ad_click_request_time").put("ID",
                loader.posName).setDuration(SystemClock.uptimeMillis() - startTime).build().send();
        new Analytics.EventBuilder("mtg_ad_fill").put("ID",
                loader.posName).build().send();
        loader.mtgPlatform.reportFill(loader.posId, GameConfigManager.AdType.splash);
        // addView throws if the container already has a parent, so this relies on
        // SplashShowListener detaching it after each dismissal or failed show.
        loader.mtgPlatform.rootView.addView(loader.mtgPlatform.splashContainer);
    }

    @Override
    public void onLoadFailed(MBridgeIds mBridgeIds,
                             String errorMsg, int errorCode) {
        new Analytics.EventBuilder("ad_click_request_time").put(
                "ID", loader.posName).setDuration(
                SystemClock.uptimeMillis() - startTime).build().send();
        loader.mtgPlatform.reportError(errorMsg, loader.posName);
        loader.mtgPlatform.notifyAdFailed(GameConfigManager.AdType.splash,
                loader.posId, loader.posName);
    }
}
