/*
 * Adapts the Klevin ad SDK to AbstractAdPlatform for two ad types, reward video and interstitial;
 * the splash, feed and banner loaders are empty. initSdk has to run first, and it starts
 * KlevinManager only when the config has a klein entry with a non-empty appId. A load parses the
 * Platform posId and requests one ad. It caches the loaded ad under posId through the base class
 * and then tells the PlatformListener: onPlatformStatusChanged(platformInfo, false) on success,
 * onPlatformSelected(platformInfo) on failure. A show polls the cached ad by tag, attaches a
 * listener that turns SDK callbacks into analytics, reports and notify calls, and then shows the
 * ad.
 */
package com.mellador.unionsdk.platform;

import ad.AdEventListener;
import ad.PlatformListener;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.listener.InitializationListener;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.platform.GameConfigManager.AdType;
import com.mellador.unionsdk.utils.Analytics;
import com.mellador.unionsdk.utils.LogUtils;
import com.mellador.unionsdk.utils.TrackEvent;
import com.mellador.unionsdk.utils.Utils;

public class KleinPlatform extends AbstractAdPlatform {
    private static final String TAG = "Klein";


    /**
     * Logs code, message and posName joined by underscores, and sends the same three values,
     * posName first, as the ID of a klein_ad_error event. For example, code 3, message "timeout"
     * and posName "main" log 3_timeout_main and send main_3_timeout.
     */
    @Override
    public void reportError(int code, String message, String posName) {
        LogUtils.log(TAG, code + "_" + message + "_" + posName);
        new Analytics.EventBuilder("klein_ad_error")
                .put("ID", posName + "_" + code + "_" + message).build().send();
    }



    /**
     * Does nothing when the klein config is null or its appId is empty. Both init callbacks are
     * empty, so the outcome of KlevinManager.init is not acted on here.
     */
    @Override
    public void initSdk() {
        if (UnionSdkUtils.getInstance().getConfig().klein != null) {
            String appId = UnionSdkUtils.getInstance().getConfig().klein.appId;
            if (!TextUtils.isEmpty(appId)) {
                KlevinConfig.Builder builder =
                        new KlevinConfig.Builder()
                                .appId(appId)
                                .debugMode(false)
                                .directDownloadNetworkType(31);
                KlevinManager.init(Utils.getContext(), builder.build(), new InitializationListener() {
                    @Override
                    public void onError(int code, String message) {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            }
        }
    }

    /**
     * Returns the kleinName field held by the base class.
     */
    @Override
    protected String getPlatformName() {
        return kleinName;
    }

    @Override
    protected void loadSplashAd(Platform platformInfo, PlatformListener listener, int requestType) {

    }

    /**
     * Only the two types whose loaders and shows are filled in here are listed.
     */
    @Override
    protected AdType[] getAdTypes() {
        return new AdType[]{AdType.rewardVideo, AdType.interstitial};
    }


    /**
     * Takes the ad cached under tag out of the cache through pollRewardVideoAd. A null ad is
     * reported at once with notifyAdFailed. The listener is attached before show, so no show-time
     * callback can be missed.
     */
    @Override
    protected void showRewardVideo(AdEventListener listener, String tag, String posName) {
        final RewardAd rewardVideoAd = (RewardAd) pollRewardVideoAd(tag).thirdPartAd;
        if (rewardVideoAd != null) {
            new Analytics.EventBuilder("klein_ad_show")
                    .put("ID", posName).build().send();
            rewardVideoAd.setListener(new RewardAd.RewardAdListener() {
                @Override
                public void onAdShow() {
                    // The caller hears notifyAdLoaded only once the ad is on screen, not when it
                    // finished loading.
                    trackEvent(AdType.rewardVideo, posName, impressionEventKey);
                    reportImpression(tag, AdType.rewardVideo);
                    notifyAdLoaded(AdType.rewardVideo, tag, posName);
                    Utils.track(TrackEvent.rewardVideoShow);
                }

                @Override
                public void onAdError(int i, String s) {
                    reportError(i, s, posName);
                    notifyAdFailed(AdType.rewardVideo, tag, posName);
                }

                @Override
                public void onAdSkip() {

                }

                // Finishing the video, not onReward, is what marks the impression done.
                @Override
                public void onVideoComplete() {
                    reportImpressionDone(tag, AdType.rewardVideo);
                }

                @Override
                public void onAdClosed() {
                    Utils.track(TrackEvent.rewardVideoClose);
                    notifyAdClose(AdType.rewardVideo, tag, posName);
                }

                @Override
                public void onAdDetailClosed(int i) {

                }

                // The click analytics event goes through reportOnce, and the click report for the
                // tag goes through reportClick.
                @Override
                public void onAdClick() {
                    reportOnce(AdType.rewardVideo, "klein_ad_click", posName);
                    reportClick(tag, AdType.rewardVideo);
                }

                // Sends klein_ad_reward_done with posName and tracks rewardVerified; it makes no
                // notify call.
                @Override
                public void onReward() {
                    new Analytics.EventBuilder("klein_ad_reward_done")
                            .put("ID", posName).build().send();
                    Utils.track(TrackEvent.rewardVerified);
                }
            });
            rewardVideoAd.show();
        } else {
            notifyAdFailed(AdType.rewardVideo, tag, posName);
        }
    }

    @Override
    protected void loadFeedAd(Platform platformInfo, float width, float height, PlatformListener listener, int requestType) {

    }

    @Override
    public void reportError(String message, String posName) {

    }

    @Override
    protected void loadBannerAd(Platform platformInfo, PlatformListener listener, int requestType) {

    }

    /**
     * start feeds the elapsed uptime in milliseconds into an ad_click_request_time event, which is
     * sent on both load outcomes.
     */
    @Override
    public void loadInterstitialAd(final Platform platformInfo, final PlatformListener listener, final int requestType) {
        final long start = SystemClock.uptimeMillis();
        long posId;
        try {
            posId = Long.parseLong(platformInfo.posId);
        } catch (NumberFormatException e) {
            // As in loadRewardVideoAd: a posId that is not a number makes no request and fails.
            if (listener != null) {
                listener.onPlatformSelected(platformInfo);
            }
            return;
        }
        // Requests a single ad for the parsed position id.
        InterstitialAdRequest.Builder builder = new InterstitialAdRequest.Builder();
        builder.setAdCount(1).setPosId(posId);
        InterstitialAd.load(builder.build(), new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(final InterstitialAd interstitialAd) {
                new Analytics.EventBuilder("ad_click_request_time").put("ID", platformInfo.posName).setDuration(
                        SystemClock.uptimeMillis() - start).build().send();
                sendEvent(platformInfo.posName, fillEventKey);
                reportFill(platformInfo.posId, AdType.interstitial);
                // The ad is cached under posId with its requestType and bidding price before the
                // listener is told of success, so it can already be polled when the listener
                // reacts.
                cacheInterstitialAd(platformInfo.posId, interstitialAd, requestType, platformInfo.biddingPrice);
                if (listener != null) {
                    listener.onPlatformStatusChanged(platformInfo, false);
                }
            }

            // A load error is logged and reported through reportError, and the listener gets
            // onPlatformSelected with nothing cached.
            @Override
            public void onAdLoadError(int i, String s) {
                new Analytics.EventBuilder("ad_click_request_time").put("ID", platformInfo.posName).setDuration(
                        SystemClock.uptimeMillis() - start).build().send();
                reportError(i, s, platformInfo.posName);
                if (listener != null) {
                    listener.onPlatformSelected(platformInfo);
                }
            }
        });
    }

    /**
     * posId stays 0 when platformInfo.posId does not parse as a long, and also when it parses to
     * 0. In that case no request is made and the listener is told the load failed.
     */
    @Override
    public void loadRewardVideoAd(final Platform platformInfo, final PlatformListener listener, final int requestType) {
        final long start = SystemClock.uptimeMillis();
        long posId = 0;
        try {
            posId = Long.parseLong(platformInfo.posId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (posId != 0) {
            RewardAdRequest.Builder builder = new RewardAdRequest.Builder();
            // posId is parsed again from the same text; this parse succeeds because the one above
            // already did.
            builder.autoMute(true).setPosId(Long.parseLong(platformInfo.posId)).setAdCount(1);
            RewardAd.load(builder.build(), new RewardAd.RewardAdLoadListener() {
                @Override
                public void onVideoPrepared(RewardAd rewardAd) {
                }

                // Fill reporting and caching happen here; onVideoPrepared above does nothing.
                @Override
                public void onAdLoaded(RewardAd rewardAd) {
                    new Analytics.EventBuilder("ad_click_request_time").put("ID", platformInfo.posName).setDuration(
                            SystemClock.uptimeMillis() - start).build().send();
                    sendEvent(platformInfo.posName, fillEventKey);
                    reportFill(platformInfo.posId, AdType.rewardVideo);
                    cacheRewardVideoAd(platformInfo.posId, rewardAd, requestType, platformInfo.biddingPrice);
                    if (listener != null) {
                        listener.onPlatformStatusChanged(platformInfo, false);
                    }
                }

                @Override
                public void onAdLoadError(int i, String s) {
                    new Analytics.EventBuilder("ad_click_request_time").put("ID", platformInfo.posName).setDuration(
                            SystemClock.uptimeMillis() - start).build().send();
                    reportError(i, s, platformInfo.posName);
                    if (listener != null) {
                        listener.onPlatformSelected(platformInfo);
                    }
                }
            });
        } else if (listener != null) {
            listener.onPlatformSelected(platformInfo);
        }
    }

    /**
     * Polls the interstitial cached under tag. When the polled ad is null, the method returns
     * without a notify call or a show event.
     */
    @Override
    protected void showInterstitial(AdEventListener listener, String tag, String posName) {
        final InterstitialAd interstitialAd = (InterstitialAd) pollInterstitialAd(tag).thirdPartAd;
        if (interstitialAd != null) {
            interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
                @Override
                public void onAdShow() {
                    trackEvent(AdType.interstitial, posName, impressionEventKey);
                    reportImpression(tag, AdType.interstitial);
                    notifyAdLoaded(AdType.interstitial, tag, posName);
                    Utils.track(TrackEvent.interstitialShow);
                }

                @Override
                public void onAdError(int i, String s) {
                    reportError(i, s, posName);
                    notifyAdFailed(AdType.interstitial, tag, posName);
                }

                @Override
                public void onAdClick() {
                    reportOnce(AdType.interstitial, "klein_ad_click", posName);
                    reportClick(tag, AdType.interstitial);
                }

                @Override
                public void onAdClosed() {
                    Utils.track(TrackEvent.interstitialClose);
                    notifyAdClose(AdType.interstitial, tag, posName);
                }

                @Override
                public void onAdDetailClosed(int i) {

                }
            });
            // The show event is sent after the listener is attached and just before show.
            new Analytics.EventBuilder("klein_ad_show")
                    .put("ID", posName).build().send();
            interstitialAd.show();
        }
    }
}
