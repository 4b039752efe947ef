/*
 * Receives InMobi native callbacks for one interstitial request and passes them to the
 * InMobiAdPlatform held by its InterstitialLoader, using that loader's platform, start time,
 * request index and listener. Load results clear the platform's loading flag and send a
 * request-time event. Success then caches the ad and reports fill, and failure reports the error.
 * Impression, click and dismissal drive the platform's notify and report calls.
 */
package com.mellador.unionsdk.platform;

import ad.PlatformListener;

import android.os.SystemClock;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.mellador.unionsdk.platform.GameConfigManager.AdType;
import com.mellador.unionsdk.utils.Analytics;
import com.mellador.unionsdk.utils.TrackEvent;
import com.mellador.unionsdk.utils.Utils;

class InterstitialListener extends NativeAdEventListener {
    final InterstitialLoader loader;

    InterstitialListener(InterstitialLoader loader){
        this.loader = loader;
    }

    @Override
    public void onAdLoadSucceeded(InMobiNative nativeAd) {
        // Cleared first, so checkCache works again before the cache and listener are told.
        loader.adPlatform.loading = false;
        Analytics.EventBuilder event = new Analytics.EventBuilder("ad_click_request_time");
        // Duration is measured from the uptime taken in loadInterstitialAd; for example, a start
        // of 1000 and success at 2500 give 1500 ms. The same event name is sent on failure.
        event.put("ID", loader.platform.posName).setDuration(SystemClock.uptimeMillis() - loader.startTime).build().send();
        // Stored with the request index and the platform's bidding price, so showInterstitial can
        // fetch it later by posId.
        loader.adPlatform.cacheInterstitialAd(loader.platform.posId, nativeAd, loader.requestIndex, loader.platform.biddingPrice);
        loader.adPlatform.sendEvent(loader.platform.posName, loader.adPlatform.fillEventKey);
        loader.adPlatform.reportFill(loader.platform.posId, AdType.interstitial);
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
            // On failure nothing is cached, and the listener gets onPlatformSelected instead of
            // onPlatformStatusChanged.
            listener.onPlatformSelected(loader.platform);
        }
    }

    @Override
    public void onAdImpressed(InMobiNative nativeAd) {
        Log.e("InMobi", "onAdImpressed");
        AdType adType = AdType.interstitial;
        // Loaded is notified on impression, not on load success. Only then does the countdown
        // start in the container made by showInterstitial.
        loader.adPlatform.notifyAdLoaded(adType, loader.platform.posId, loader.platform.posName);
        loader.adPlatform.sendEvent(loader.platform.posName, loader.adPlatform.impressionEventKey);
        loader.adPlatform.reportImpression(loader.platform.posId, AdType.interstitial);
        Utils.track(TrackEvent.interstitialShow);
        loader.adPlatform.showCountdown();
    }

    @Override
    public void onAdClicked(InMobiNative nativeAd) {
        // The click event goes through reportOnce, while reportClick runs on every click callback.
        loader.adPlatform.reportOnce(AdType.interstitial, "inmobi_ad_click", loader.platform.posName);
        loader.adPlatform.reportClick(loader.platform.posId, AdType.interstitial);
    }

    @Override
    public void onAdFullScreenDismissed(InMobiNative nativeAd) {
        AdType adType = AdType.interstitial;
        // Only full-screen dismissal sends notifyAdClose; the countdown's close icon does not pass
        // through here.
        loader.adPlatform.notifyAdClose(adType, loader.platform.posId, loader.platform.posName);
        Utils.track(TrackEvent.interstitialClose);
    }
}
