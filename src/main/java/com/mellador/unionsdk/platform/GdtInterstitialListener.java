/*
 * Handles the GDT callbacks for one interstitial load and routes them into GdtAdManager's shared
 * state. A receive takes the ad out of pendingAds, attaches a media listener, and either caches
 * the ad or, for basePrice 2, holds it in interstitialAds3 with its ECPM as the bid. A no-fill
 * removes the pending entry and hands the platform back through onPlatformSelected. Exposure and
 * close read the manager's interstitialModel and gdtInterstitialAd, which showInterstitial sets,
 * so they act on the interstitial last shown.
 */
package com.mellador.unionsdk.platform;

import android.os.SystemClock;

import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.platform.gdt.GdtInterstitialAd;
import com.mellador.unionsdk.utils.Analytics;
import com.mellador.unionsdk.utils.TrackEvent;
import com.mellador.unionsdk.utils.Utils;

/**
 * One instance per interstitial load. It carries the load's start time, platform and index, which
 * is the request type passed on to cacheInterstitialAd.
 */
class GdtInterstitialListener implements UnifiedInterstitialADListener {

    final long startTime;

    final String posId;

    final String posName;

    final Platform platform;

    final int index;

    final GdtAdManager manager;

    final ad.PlatformListener listener;

    GdtInterstitialListener(GdtAdManager manager, String posName, long startTime, String posId, Platform platform, int index, ad.PlatformListener listener) {
        this.manager = manager;
        this.posName = posName;
        this.startTime = startTime;
        this.posId = posId;
        this.platform = platform;
        this.index = index;
        this.listener = listener;
    }

    @Override
    public void onADReceive() {
        new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - startTime).build().send();
        // A missing pendingAds entry means onNoAD already removed it, so the callback stops before
        // caching or reporting a fill.
        GdtInterstitialAd ad = (GdtInterstitialAd) manager.pendingAds.remove(posId);
        if (ad == null) return;
        // The media listener is attached on every fill, before the ad can be shown, so this ad's
        // video completion and errors are reported.
        ad.setMediaListener(new GdtInterstitialMediaListener(this));
        // For bidding, the ECPM overwrites both prices on the shared Platform, and the ad waits in
        // interstitialAds3 for checkCache, sendBidResult or clearBidAds instead of being cached.
        if (platform.basePrice == 2) {
            platform.biddingPrice = ad.getECPM();
            platform.originBiddingPrice = ad.getECPM();
            manager.interstitialAds3.put(posId, ad);
            new Analytics.EventBuilder("ad_bidding_time").put("ID", platform.posName + "_" + (SystemClock.uptimeMillis() - startTime)).build().send();
            new Analytics.EventBuilder("ad_bidding_price").put("ID", platform.posName + "_" + platform.originBiddingPrice).build().send();
        } else {
            manager.cacheInterstitialAd(posId, ad, index, platform.biddingPrice);
        }
        new Analytics.EventBuilder("tsa_ad_fill").put("ID", posName).build().send();
        manager.reportFill(posId, GameConfigManager.AdType.interstitial);
        if (listener != null) {
            listener.onPlatformStatusChanged(platform, false);
        }
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onNoAD(AdError adError) {
        manager.reportError(adError.getErrorCode(), adError.getErrorMsg(), posName);
        new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - startTime).build().send();
        // With the entry gone, a late onADReceive for this load finds nothing and stops.
        manager.pendingAds.remove(posId);
        if (listener != null) {
            listener.onPlatformSelected(platform);
        }
    }

    @Override
    public void onADOpened() {

    }

    @Override
    public void onADExposure() {
        manager.notifyAdLoaded(GameConfigManager.AdType.interstitial, posId, posName);
        manager.trackEvent(GameConfigManager.AdType.interstitial, posName, manager.impressionEventKey);
        manager.reportImpression(posId, GameConfigManager.AdType.interstitial);
        Utils.track(TrackEvent.interstitialShow);

        // The win notice goes to the ad in interstitialModel at its price times 100, so a price of
        // 16 sends 1600; without a model the price event logs 0.
        if (platform.basePrice == 2) {
            if (manager.interstitialModel != null) {
                manager.onBiddingEvent("全屏视频-bidding-sendWin");
                ((GdtInterstitialAd)manager.interstitialModel.thirdPartAd).sendWinNotification(manager.interstitialModel.price * 100);
            }
            new Analytics.EventBuilder("ad_impression_price").put("ID", posName + "_" + (manager.interstitialModel == null ? 0 : manager.interstitialModel.price)).build().send();
        }
    }

    @Override
    public void onADClicked() {
        manager.reportOnce(GameConfigManager.AdType.interstitial, "tsa_ad_click", posName);
        manager.reportClick(posId, GameConfigManager.AdType.interstitial);
    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADClosed() {
        // Destroys the ad that showInterstitial last stored, not one held by this listener.
        if (null != manager.gdtInterstitialAd) {
            manager.gdtInterstitialAd.destroy();
        }
        manager.notifyAdClose(GameConfigManager.AdType.interstitial, posId, posName);
        Utils.track(TrackEvent.interstitialClose);
    }

    @Override
    public void onRenderSuccess() {

    }

    @Override
    public void onRenderFail() {

    }
}
