package com.baidu.mobads.sdk.api;

import android.content.Context;

import standin.AdStandIn;

/**
 * Stand-in for the Baidu ad SDK's reward video: load answers onAdLoaded and onVideoDownloadSuccess (or
 * onAdFailed); show runs show, reward verify, play completion and close.
 */
public class RewardVideoAd {
    private final RewardVideoAdListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdStandIn.load(() -> listener.onAdFailed(AdStandIn.NO_FILL_MSG), () -> {
            loaded = true;
            listener.onAdLoaded();
        }, listener::onVideoDownloadSuccess);
    }

    public boolean isReady() {
        return loaded && !shown;
    }

    public void show() {
        shown = true;
        // Reward is always verified and play always completes, unlike Baidu's SDK, where an early
        // skip or close withholds the reward.
        AdStandIn.post(listener::onAdShow, () -> listener.onRewardVerify(true), listener::playCompletion,
                () -> listener.onAdClose(1f));
    }

    /** Stand-in for the Baidu ad SDK's reward video callbacks. */
    public interface RewardVideoAdListener {
        void onAdClose(float playScale);

        void onAdShow();

        void onAdClick();

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdLoaded();

        void onRewardVerify(boolean rewardVerify);

        void onAdSkip(float playScale);
    }
}
