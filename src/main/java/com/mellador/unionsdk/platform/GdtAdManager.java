/*
 * Loads, holds and shows GDT reward video, interstitial, banner and splash ads for one platform
 * adapter, building on the caching and reporting of GdtAdPlatform. A load first puts the new ad
 * into pendingAds, and the load callback takes it back out. A fill then either goes straight into
 * the cache at the configured price or, when basePrice is 2, is held in rewardVideoAds2 or
 * interstitialAds3 with its ECPM as the bid. Held ads leave those maps through checkCache, which
 * caches the winner, sendBidResult, which sends a loss, or clearBidAds, which sends a loss to
 * each. Showing polls a cached model and keeps it in rewardVideoModel or interstitialModel, and
 * the exposure callbacks read that field to send the win notice.
 */
package com.mellador.unionsdk.platform;

import android.os.SystemClock;
import android.view.View;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.util.AdError;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.platform.gdt.GdtInterstitialAd;
import com.mellador.unionsdk.utils.Analytics;
import com.mellador.unionsdk.utils.TrackEvent;
import com.mellador.unionsdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class GdtAdManager extends GdtAdPlatform {

    private SplashAD splashAd;

    /**
     * Interstitial last taken out of the cache by showInterstitial;
     * GdtInterstitialListener.onADClosed destroys whatever this holds when any interstitial
     * closes.
     */
    protected GdtInterstitialAd gdtInterstitialAd;

    private RewardVideoAD rewardVideoAd;

    /**
     * Interstitials held while a bid is open, keyed by posId, with one ad per posId. It is
     * package-private because GdtInterstitialListener fills it on receive, and a newer fill for
     * the same posId replaces the older entry.
     */
    HashMap<String, GdtInterstitialAd> interstitialAds3 = new HashMap<>();

    /**
     * Reward videos held while a bid is open, keyed by posId; onADLoad fills it when basePrice is
     * 2.
     */
    private HashMap<String, RewardVideoAD> rewardVideoAds2 = new HashMap<>();

    final void onBiddingEvent(String msg) {
    }

    /**
     * Model of the interstitial last polled for showing; GdtInterstitialListener.onADExposure
     * reads its price and ad to send the bidding win notice.
     */
    AdModel interstitialModel;

    /**
     * Model of the reward video last polled for showing; onADExpose reads its price and ad to send
     * the bidding win notice.
     */
    private AdModel rewardVideoModel;

    @Override
    protected boolean checkCache(final Platform platform, final int requestType, final GameConfigManager.AdType type, final ad.PlatformListener listener) {
        // basePrice 2 marks a bidding platform. When a held ad for this posId exists, it is moved
        // from the bidding map into the cache and false is returned without calling super. Because
        // it leaves the map, the same ad can no longer get a loss notice from sendBidResult or
        // clearBidAds.
        if (platform.basePrice == 2) {
            if (type == GameConfigManager.AdType.rewardVideo && rewardVideoAds2.containsKey(platform.posId)) {
                String posId = platform.posId;
                // biddingPrice is divided by 100 and rounded for the cache: 1550 gives 15.5, which
                // Math.round makes 16. The exposure callback multiplies the model price by 100
                // again, so that ad reports a win of 1600.
                cacheRewardVideoAd(posId, rewardVideoAds2.remove(posId), requestType, (int) Math.round(platform.biddingPrice / 100d));
                listener.onPlatformStatusChanged(platform, false);
                return false;
            } else if (type == GameConfigManager.AdType.interstitial && interstitialAds3.containsKey(platform.posId)) {
                String posId = platform.posId;
                cacheInterstitialAd(posId, interstitialAds3.remove(posId), requestType, (int) Math.round(platform.biddingPrice / 100d));
                listener.onPlatformStatusChanged(platform, false);
                return false;
            }
        }
        // Non-bidding platforms, and bidding ones with no held ad of this type, use the base class
        // check.
        return super.checkCache(platform, requestType, type, listener);

    }

    @Override
    public void loadRewardVideoAd(final Platform platform, final ad.PlatformListener listener, final int requestType) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        // Start time on the uptime clock, which does not jump with wall-clock changes; every
        // duration event of this load is measured from it.
        final long st = SystemClock.uptimeMillis();
        RewardVideoAD ad = new RewardVideoAD(Utils.getActivity(), posId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - st).build().send();
                // The ad is taken from pendingAds rather than the outer local. A missing entry means
                // onError already removed it, or the entry was consumed, so nothing is cached or
                // reported twice.
                RewardVideoAD ad = (RewardVideoAD) pendingAds.remove(posId);
                if (ad == null) return;
                // On basePrice 2 the ECPM replaces the configured price, and the ad is held rather
                // than cached. It waits for checkCache, sendBidResult or clearBidAds.
                if (platform.basePrice == 2) {
                    platform.biddingPrice = ad.getECPM();
                    platform.originBiddingPrice = ad.getECPM();
                    rewardVideoAds2.put(posId, ad);
                    new Analytics.EventBuilder("ad_bidding_time").put("ID", platform.posName + "_" + (SystemClock.uptimeMillis() - st)).build().send();
                    new Analytics.EventBuilder("ad_bidding_price").put("ID", platform.posName + "_" + platform.originBiddingPrice).build().send();
                } else {
                    cacheRewardVideoAd(posId, ad, requestType, platform.biddingPrice);
                }
                new Analytics.EventBuilder("tsa_ad_fill").put("ID", posName).build().send();
                GdtAdManager.this.reportFill(posId, GameConfigManager.AdType.rewardVideo);
                if (listener != null) {
                    listener.onPlatformStatusChanged(platform, false);
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
                // The game gets notifyAdLoaded only when the video is shown; onADLoad reports the
                // fill to the platform listener alone.
                notifyAdLoaded(GameConfigManager.AdType.rewardVideo, posId, posName);
                trackEvent(GameConfigManager.AdType.rewardVideo, posName, impressionEventKey);
                Utils.track(TrackEvent.rewardVideoShow);
            }

            @Override
            public void onADExpose() {
                new Analytics.EventBuilder("tsa_ad_expose").put("ID", posName).build().send();
                GdtAdManager.this.reportImpression(posId, GameConfigManager.AdType.rewardVideo);
                // Only bidding loads send a win notice, at the price of the model showRewardVideo
                // polled times 100; with no model the price event records 0.
                if (platform.basePrice == 2) {
                    if (rewardVideoModel != null) {
                        onBiddingEvent("激励视频-bidding-sendWin");
                        ((RewardVideoAD) rewardVideoModel.thirdPartAd).sendWinNotification(rewardVideoModel.price * 100);
                    }
                    new Analytics.EventBuilder("ad_impression_price").put("ID", posName + "_" + (rewardVideoModel == null ? 0 : rewardVideoModel.price)).build().send();
                }
            }

            @Override
            public void onADClick() {
                reportOnce(GameConfigManager.AdType.rewardVideo, "tsa_ad_click", posName);
                GdtAdManager.this.reportClick(posId, GameConfigManager.AdType.rewardVideo);
            }

            @Override
            public void onVideoComplete() {
                GdtAdManager.this.reportImpressionDone(posId, GameConfigManager.AdType.rewardVideo);
            }

            @Override
            public void onADClose() {
                notifyAdClose(GameConfigManager.AdType.rewardVideo, posId, posName);
                Utils.track(TrackEvent.rewardVideoClose);
            }

            @Override
            public void onError(AdError adError) {
                // A failed load reports onPlatformSelected, whereas a fill reports
                // onPlatformStatusChanged.
                reportError(adError.getErrorCode(), adError.getErrorMsg(), posName);
                new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - st).build().send();
                if (null != pendingAds && pendingAds.containsKey(posId))
                    pendingAds.remove(posId);
                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }

            @Override
            public void onReward(Map<String, Object> map) {
                new Analytics.EventBuilder("tsa_ad_reward_done").put("ID", posName).build().send();
                Utils.track(TrackEvent.rewardVerified);
            }
        }, false);
        // The ad must be in pendingAds before loadAD, since onADLoad takes it from there and drops
        // the fill if it is absent.
        pendingAds.put(posId, ad);
        if (platform.basePrice == 2) {
            new Analytics.EventBuilder("ad_bidding_request").put("ID", platform.posName).build().send();
        }
        ad.loadAD();
    }

    @Override
    public void loadInterstitialAd(final Platform platform, final ad.PlatformListener listener, final int requestType) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        final long st = SystemClock.uptimeMillis();
        // Interstitial callbacks live in GdtInterstitialListener, which gets this manager and the
        // load's details, with requestType passed as its index.
        UnifiedInterstitialAD ad = new GdtInterstitialAd(platform.interstitialStyle, Utils.getActivity(), posId, new GdtInterstitialListener(GdtAdManager.this, posName, st, posId, platform, requestType, listener));
        pendingAds.put(posId, ad);
        if (platform.basePrice == 2) {
            new Analytics.EventBuilder("ad_bidding_request").put("ID", platform.posName).build().send();
        }
        // interstitialStyle 2 uses loadAD and any other value uses loadFullScreenAD.
        // showInterstitial makes the same split on the ad's getType() == 2, choosing show() or
        // showFullScreenAD.
        if (platform.interstitialStyle == 2) {
            ad.loadAD();
        } else {
            ad.loadFullScreenAD();
        }
    }

    @Override
    protected void showInterstitial(final ad.AdEventListener listener, String posId, String posName) {
        // The polled model is kept in the field so the exposure callback can send the win notice
        // with its price.
        interstitialModel = pollInterstitialAd(posId);
        gdtInterstitialAd = (GdtInterstitialAd) interstitialModel.thirdPartAd;
        if (gdtInterstitialAd != null) {
            new Analytics.EventBuilder("tsa_ad_show").put("ID", posName).build().send();
            if (gdtInterstitialAd.getType() == 2) {
                gdtInterstitialAd.show();
            } else {
                gdtInterstitialAd.showFullScreenAD(Utils.getActivity());
            }
        } else {
            notifyAdFailed(GameConfigManager.AdType.interstitial, posId, posName);
        }
    }

    @Override
    protected void showRewardVideo(final ad.AdEventListener listener, String posId, String posName) {
        rewardVideoModel = pollRewardVideoAd(posId);
        rewardVideoAd = (RewardVideoAD) rewardVideoModel.thirdPartAd;
        // A missing or already shown video fails at once. An unshown one that is no longer valid
        // is first reported as error 5012, an expired cache, and then fails.
        if (rewardVideoAd != null && !rewardVideoAd.hasShown()) {
            if (rewardVideoAd.isValid()) {
                new Analytics.EventBuilder("tsa_ad_show").put("ID", posName).build().send();
                rewardVideoAd.showAD();
            } else {
                reportError(5012, "激励视频缓存过期", posName);
                notifyAdFailed(GameConfigManager.AdType.rewardVideo, posId, posName);
            }
        } else {
            notifyAdFailed(GameConfigManager.AdType.rewardVideo, posId, posName);
        }
    }

    @Override
    protected void notifyAdClose(GameConfigManager.AdType type, String posId, String posName) {
        // Only interstitial and reward video closes reach a game listener here; other types make
        // no call.
        if (type == GameConfigManager.AdType.interstitial) {
            if (interstitialListener != null) {
                interstitialListener.onClose(posId, posName);
            }
        } else if (type == GameConfigManager.AdType.rewardVideo) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onClose(posId, posName);
            }
        }
    }

    // ------------------------------------------------------------
    // Bidding
    // ------------------------------------------------------------
    @Override
    public void requestBid(GameConfigManager.AdType type, Platform platform, ad.PlatformListener listener) {
        // Each new bid first sends loss notices to the ads still held from the previous round of
        // this type and empties that map, then requests a new ad. Types other than reward video
        // and interstitial are ignored.
        switch (type) {
            case rewardVideo:
                clearBidAds(GameConfigManager.AdType.rewardVideo);
                requestAd(platform, listener, platform.basePrice, type);
                break;
            case interstitial:
                clearBidAds(GameConfigManager.AdType.interstitial);
                requestAd(platform, listener, platform.basePrice, type);
                break;
            default:
                break;
        }
    }

    @Override
    public void sendBidResult(GameConfigManager.AdType type, Platform platform) {
        // Nothing is sent without a bid result. A result whose isBidding() is true also sends
        // nothing, and the held ad stays for checkCache.
        if (platform.bidResult == null) {
            return;
        }
        boolean isBidding = platform.bidResult.isBidding();
        if (!isBidding) {
            // The loss notice names the winner as "1" when the result message is exactly "YLH" and
            // "2" otherwise; the result code goes as the first argument.
            String winType = platform.bidResult.getMessage().equals("YLH") ? "1" : "2";
            if (type == GameConfigManager.AdType.interstitial) {
                // The ad is removed before the notice, so it gets at most one loss from here and
                // checkCache no longer finds it.
                if (interstitialAds3.containsKey(platform.posId)) {
                    GdtInterstitialAd adObject = interstitialAds3.remove(platform.posId);
                    if (adObject != null) {
                        onBiddingEvent("全屏视频-bidding-sendLoss");
                        adObject.sendLossNotification(platform.bidResult.getCode(), 1, winType);
                    }
                }
            } else if (type == GameConfigManager.AdType.rewardVideo) {
                if (rewardVideoAds2.containsKey(platform.posId)) {
                    RewardVideoAD adObject = rewardVideoAds2.remove(platform.posId);
                    if (adObject != null) {
                        onBiddingEvent("激励视频-bidding-sendLoss");
                        adObject.sendLossNotification(platform.bidResult.getCode(), 1, winType);
                    }
                }
            }
        }
    }

    @Override
    public void clearBidAds(GameConfigManager.AdType type) {
        // Every held ad of the type gets a loss notice with 0 as the first argument and "2" as the
        // winner. The map is cleared only after the loop, because removing entries inside the
        // for-each would throw ConcurrentModificationException.
        switch (type) {
            case rewardVideo:
                if (rewardVideoAds2.size() > 0) {
                    for (Map.Entry<String, RewardVideoAD> entry : rewardVideoAds2.entrySet()) {
                        if (entry.getValue() != null) {
                            onBiddingEvent("激励视频-bidding-waterfall-sendLoss");
                            entry.getValue().sendLossNotification(0, 1, "2");
                        }
                    }
                    rewardVideoAds2.clear();
                }
                break;
            case interstitial:
                if (interstitialAds3.size() > 0) {
                    for (Map.Entry<String, GdtInterstitialAd> entry : interstitialAds3.entrySet()) {
                        if (entry.getValue() != null) {
                            onBiddingEvent("全屏视频-bidding-waterfall-sendLoss");
                            entry.getValue().sendLossNotification(0, 1, "2");
                        }
                    }
                    interstitialAds3.clear();
                }
                break;
            default:
                break;
        }
    }


    // ------------------------------------------------------------
    // Banner
    // ------------------------------------------------------------

    @Override
    public void showBannerAd(ad.AdEventListener listener, String slotId, final String id) {
        // State for this show replaces any earlier show's before a view is attached.
        bannerListener = listener;
        bannerReported = false;
        bannerAdId = id;
        bannerPosId = slotId;
        // The container is made visible first, because hideBannerAd without close only hides it
        // and keeps the view.
        bannerContainer.setVisibility(View.VISIBLE);
        // With no current view, a cached one is taken, attached and loaded; if takeCachedAd gives
        // null, nothing is shown and no request is reported. A view already attached is reused
        // without reloading, and the request is finished with false at once.
        if (bannerView == null) {
            bannerView = (UnifiedBannerView) takeCachedAd(slotId, false);
            if (bannerView != null) {
                // removeAllViews leaves the container holding only the new banner.
                bannerContainer.removeAllViews();
                bannerContainer.addView(bannerView, buildLayoutParams());
                requestStartTime = SystemClock.uptimeMillis();
                new Analytics.EventBuilder("tsa_ad_request").put("ID", id).build().send();
                reportRequest(slotId, GameConfigManager.AdType.banner);
                bannerView.loadAD();
            }
        } else {
            finishAdRequest(GameConfigManager.AdType.banner, slotId, id, false);
            reportBannerFill(false);
        }
    }

    @Override
    public void hideBannerAd(String slotId, String id, boolean close) {
        // close true destroys the view and drops it from the cache, so the next showBannerAd takes
        // a fresh one. close false only hides the container and keeps the view for reuse.
        super.hideBannerAd(slotId, id, close);
        if (close) {
            if (bannerView != null) {
                removeCachedAd(slotId, bannerView);
                bannerView.destroy();
                bannerView = null;
            }
            bannerContainer.removeAllViews();
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    // ------------------------------------------------------------
    // Splash
    // ------------------------------------------------------------

    @Override
    public void showSplashAd(final ad.AdEventListener listener, String slotId, String id) {
        splashListener = listener;
        splashReported = false;
        // With no cached splash, nothing is shown and the listener gets no call here.
        splashAd = (SplashAD) pollCachedAd(slotId);
        if (splashAd != null) {
            // The container is removed before it is added because a View that already has a parent
            // cannot be added again. This also makes it the last child of rootView, so it is drawn
            // on top.
            rootView.removeView(splashContainer);
            rootView.addView(splashContainer);
            splashAd.showAd(splashContainer);
        }
    }
}
