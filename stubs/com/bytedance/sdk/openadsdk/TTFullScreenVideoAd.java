package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/** Stand-in for the CSJ/GroMore ad SDK's full-screen video ad: a show plays through to close. */
public class TTFullScreenVideoAd extends ListenedAd<TTFullScreenVideoAd.FullScreenVideoAdInteractionListener> {

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd(LoadedAd ad) {
        super(ad);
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
        post(FullScreenVideoAdInteractionListener::onAdShow, FullScreenVideoAdInteractionListener::onVideoComplete,
                FullScreenVideoAdInteractionListener::onAdClose);
    }
}
