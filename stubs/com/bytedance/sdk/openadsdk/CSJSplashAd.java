package com.bytedance.sdk.openadsdk;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/**
 * Stand-in for the CSJ/GroMore ad SDK's splash ad: the first getSplashView shows it (onSplashAdShow),
 * then it closes (onSplashAdClose, close type 1: time over).
 */
public class CSJSplashAd extends ListenedAd<CSJSplashAd.SplashAdListener> {

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    CSJSplashAd(LoadedAd ad) {
        super(ad);
    }

    public MediationBaseManager getMediationManager() {
        return ad;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        if (ad.show()) {
            post(l -> l.onSplashAdShow(this), l -> l.onSplashAdClose(this, 1));
        }
        return ad.view(false);
    }
}
