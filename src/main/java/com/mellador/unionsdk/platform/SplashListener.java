/*
 * Passes InMobi native callbacks for one splash request to the InMobiAdPlatform in its
 * InMobiSplashLoader. Load results follow the interstitial path, but the ad is cached through
 * cacheAd, which showSplashAd reads with pollCachedAd. The impression callback cancels the
 * platform's three-second fallback and adds the close button at once.
 */
package com.mellador.unionsdk.platform;

import ad.PlatformListener;

import android.os.SystemClock;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.platform.GameConfigManager.AdType;
import com.mellador.unionsdk.utils.Analytics;
import com.mellador.unionsdk.utils.TrackEvent;
import com.mellador.unionsdk.utils.Utils;

class SplashListener extends NativeAdEventListener {
    final InMobiSplashLoader loader;

    SplashListener(InMobiSplashLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdLoadSucceeded(InMobiNative nativeAd) {
        loader.adPlatform.loading = false;
        Analytics.EventBuilder event = new Analytics.EventBuilder("ad_click_request_time");
        event.put("ID", loader.platform.posName).setDuration(SystemClock.uptimeMillis() - loader.startTime).build().send();
        // Cached with the request index only; unlike the interstitial path, no bidding price is
        // stored.
        loader.adPlatform.cacheAd(loader.platform.posId, nativeAd, loader.requestIndex);
        loader.adPlatform.sendEvent(loader.platform.posName, loader.adPlatform.fillEventKey);
        loader.adPlatform.reportFill(loader.platform.posId, AdType.splash);
        PlatformListener listener = loader.listener;
        if (listener != null) {
            listener.onPlatformStatusChanged(loader.platform, false);
        }

    }

    @Override
    public void onAdLoadFailed(InMobiNative nativeAd, InMobiAdRequestStatus status) {
        loader.adPlatform.loading = false;
        loader.adPlatform.reportError(status.getStatusCode().name() + "_" + status.getMessage(), loader.platform.posName);
        Analytics.EventBuilder event = new Analytics.EventBuilder("ad_click_request_time");
        event.put("ID", loader.platform.posName).setDuration(SystemClock.uptimeMillis() - loader.startTime).build().send();
        PlatformListener listener = loader.listener;
        if (listener != null) {
            // On failure nothing is cached, and the listener gets onPlatformSelected.
            listener.onPlatformSelected(loader.platform);
        }
    }

    @Override
    public void onAdImpressed(InMobiNative nativeAd) {
        // Removing dismissTask before adding the button stops the fallback from adding a second
        // icon when the impression comes within 3000 ms.
        UnionSdkUtils.getInstance().getMainHandler().removeCallbacks(loader.adPlatform.dismissTask);
        loader.adPlatform.addCloseButton();
        AdType adType = AdType.splash;
        loader.adPlatform.notifyAdLoaded(adType, loader.platform.posId, loader.platform.posName);
        loader.adPlatform.sendEvent(loader.platform.posName, loader.adPlatform.impressionEventKey);
        loader.adPlatform.reportImpression(loader.platform.posId, adType);
        Utils.track(TrackEvent.splashShow);
    }

    @Override
    public void onAdClicked(InMobiNative nativeAd) {
        loader.adPlatform.reportOnce(AdType.splash, "inmobi_ad_click", loader.platform.posName);
        loader.adPlatform.reportClick(loader.platform.posId, AdType.splash);
    }

    @Override
    public void onAdFullScreenDismissed(InMobiNative nativeAd) {
        // Dismissal is only tracked; no notify call or view removal happens here.
        Utils.track(TrackEvent.splashDismissed);
    }
}
