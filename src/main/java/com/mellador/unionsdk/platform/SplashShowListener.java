/*
 * Handles the display phase of a splash loaded through SplashLoader. A successful show sends
 * impression events and ends the request through notifyAdLoaded. A failed show reports a failure,
 * and both failure and dismissal empty splashContainer and detach it from rootView so the next
 * load can attach it again. Clicks are reported; tick and zoom-out callbacks are ignored.
 */
package com.mellador.unionsdk.platform;

import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mellador.unionsdk.utils.Analytics;
import com.mellador.unionsdk.utils.TrackEvent;
import com.mellador.unionsdk.utils.Utils;

class SplashShowListener implements MBSplashShowListener {
    final SplashLoader loader;

    SplashShowListener(SplashLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onShowFailed(MBridgeIds mBridgeIds, String errorMsg) {
        loader.mtgPlatform.notifyAdFailed(GameConfigManager.AdType.splash,
                loader.posId, loader.posName);
        // Children are removed before the container is detached, leaving it empty and without a
        // parent for the next splash.
        loader.mtgPlatform.splashContainer.removeAllViews();
        loader.mtgPlatform.rootView
                .removeView(loader.mtgPlatform.splashContainer);
    }

    @Override
    public void onShowSuccessed(MBridgeIds mBridgeIds) {
        new Analytics.EventBuilder("mtg_ad_impression").put("ID",
                loader.posName).build().send();
        loader.mtgPlatform.reportImpression(loader.posId,
                GameConfigManager.AdType.splash);
        Utils.track(TrackEvent.splashShow);
        // Goes through MtgPlatform.notifyAdLoaded and finishAdRequest, which for a splash only
        // runs the base notification.
        loader.mtgPlatform.notifyAdLoaded(GameConfigManager.AdType.splash,
                loader.posId, loader.posName);
    }

    @Override
    public void onAdTick(MBridgeIds mBridgeIds, long millisUntilFinished) {
    }

    @Override
    public void onDismiss(MBridgeIds mBridgeIds, int arg1) {
        Utils.track(TrackEvent.splashDismissed);
        // Dismissal sends no close notification; MtgPlatform.notifyAdClose would ignore a splash
        // anyway.
        loader.mtgPlatform.splashContainer.removeAllViews();
        loader.mtgPlatform.rootView
                .removeView(loader.mtgPlatform.splashContainer);
    }

    @Override
    public void onAdClicked(MBridgeIds mBridgeIds) {
        loader.mtgPlatform.reportOnce(GameConfigManager.AdType.splash,
                "mtg_ad_click", loader.posName);
        loader.mtgPlatform.reportClick(loader.posId,
                GameConfigManager.AdType.splash);
    }

    @Override
    public void onZoomOutPlayStart(MBridgeIds mBridgeIds) {
    }

    @Override
    public void onZoomOutPlayFinish(MBridgeIds mBridgeIds) {
    }
}
