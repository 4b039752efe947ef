package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Stand-in for the CSJ ad SDK's splash ad: the first getSplashView shows it (onAdShow), then its
 * time runs out (onAdTimeOver). Click-eye never starts.
 */
public class TTSplashAd extends ListenedAd<TTSplashAd.AdInteractionListener> {

    public interface AdInteractionListener {
        void onAdSkip();

        void onAdShow(View view, int type);

        void onAdClicked(View view, int type);

        void onAdTimeOver();
    }

    TTSplashAd(LoadedAd ad) {
        super(ad);
    }

    public View getSplashView() {
        if (ad.show()) {
            post(l -> l.onAdShow(ad.view(false), LoadedAd.INTERACTION_TYPE), AdInteractionListener::onAdTimeOver);
        }
        return ad.view(false);
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return LoadedAd.INTERACTION_TYPE;
    }

    public void setDownloadListener(Object downloadListener) {
    }

    public void setSplashClickEyeListener(ISplashClickEyeListener listener) {
    }

    public void splashClickEyeAnimationFinish() {
    }
}
