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
        if (AdStandIn.noFill) {
            AdStandIn.post(() -> listener.onAdFailed(AdStandIn.NO_FILL_MSG));
            return;
        }
        AdStandIn.post(() -> {
            loaded = true;
            listener.onAdLoaded();
        });
        AdStandIn.post(listener::onVideoDownloadSuccess);
    }

    public boolean isReady() {
        return loaded && !shown;
    }

    public void show() {
        shown = true;
        AdStandIn.post(listener::onAdShow);
        AdStandIn.post(listener::playCompletion);
        AdStandIn.post(() -> listener.onAdClose(1f));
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
