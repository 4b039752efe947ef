package com.baidu.mobads.sdk.api;

import android.content.Context;

import standin.AdStandIn;

/**
 * Stand-in for the Baidu ad SDK's full-screen video: load answers onAdLoaded and onVideoDownloadSuccess
 * (or onAdFailed); show runs show, play completion and close.
 */
public class FullScreenVideoAd {
    private final FullScreenVideoAdListener listener;
    private boolean loaded;
    private boolean shown;

    public FullScreenVideoAd(Context context, String adPlaceId, FullScreenVideoAdListener listener) {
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
        // Always completes and closes at playScale 1; Baidu's SDK reports the share watched and
        // can call onAdSkip instead.
        AdStandIn.post(listener::onAdShow, listener::playCompletion, () -> listener.onAdClose(1f));
    }

    /** Stand-in for the Baidu ad SDK's full-screen video callbacks. */
    public interface FullScreenVideoAdListener {
        void onAdClose(float playScale);

        void onAdShow();

        void onAdClick();

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdLoaded();

        void onAdSkip(float playScale);
    }
}
