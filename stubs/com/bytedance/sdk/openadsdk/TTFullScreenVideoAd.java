package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.function.Consumer;

import standin.AdStandIn;

/** Stand-in for the CSJ/GroMore ad SDK's full-screen video ad: a show plays through to close. */
public class TTFullScreenVideoAd {
    private final LoadedAd ad;
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd(LoadedAd ad) {
        this.ad = ad;
    }

    public MediationBaseManager getMediationManager() {
        return ad;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Once ready: onAdShow, onVideoComplete, onAdClose, each posted to the main looper. */
    public void showFullScreenVideoAd(Activity activity) {
        if (!ad.show()) {
            return;
        }
        post(FullScreenVideoAdInteractionListener::onAdShow);
        post(FullScreenVideoAdInteractionListener::onVideoComplete);
        post(FullScreenVideoAdInteractionListener::onAdClose);
    }

    /** Calls the listener set at the time the call runs, posted to the main looper. */
    private void post(Consumer<FullScreenVideoAdInteractionListener> call) {
        AdStandIn.post(() -> {
            if (listener != null) {
                call.accept(listener);
            }
        });
    }
}
