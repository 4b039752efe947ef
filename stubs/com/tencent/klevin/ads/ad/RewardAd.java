package com.tencent.klevin.ads.ad;

import standin.AdStandIn;

/**
 * Stand-in for the Klevin ad SDK's reward video: load answers onAdLoaded and onVideoPrepared (or
 * onAdLoadError); show runs show, reward, video complete and closed.
 */
public class RewardAd {
    private RewardAdListener listener;

    private RewardAd() {
    }

    public static void load(RewardAdRequest request, RewardAdLoadListener listener) {
        if (AdStandIn.noFill) {
            AdStandIn.post(() -> listener.onAdLoadError(AdStandIn.NO_FILL_CODE, AdStandIn.NO_FILL_MSG));
            return;
        }
        RewardAd ad = new RewardAd();
        AdStandIn.post(() -> listener.onAdLoaded(ad));
        AdStandIn.post(() -> listener.onVideoPrepared(ad));
    }

    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void show() {
        AdStandIn.post(listener::onAdShow);
        AdStandIn.post(listener::onReward);
        AdStandIn.post(listener::onVideoComplete);
        AdStandIn.post(listener::onAdClosed);
    }

    /** Stand-in for the Klevin ad SDK's reward video load callbacks. */
    public interface RewardAdLoadListener {
        void onVideoPrepared(RewardAd ad);

        void onAdLoaded(RewardAd ad);

        void onAdLoadError(int code, String msg);
    }

    /** Stand-in for the Klevin ad SDK's reward video show callbacks. */
    public interface RewardAdListener {
        void onAdShow();

        void onAdError(int code, String msg);

        void onAdSkip();

        void onVideoComplete();

        void onAdClosed();

        void onAdDetailClosed(int code);

        void onAdClick();

        void onReward();
    }
}
