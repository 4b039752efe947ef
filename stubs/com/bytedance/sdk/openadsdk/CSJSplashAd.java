package com.bytedance.sdk.openadsdk;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.function.Consumer;

import standin.AdStandIn;

/**
 * Stand-in for the CSJ/GroMore ad SDK's splash ad: the first getSplashView shows it (onSplashAdShow),
 * then it closes (onSplashAdClose, close type 1: time over).
 */
public class CSJSplashAd {
    private final LoadedAd ad;
    private SplashAdListener listener;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    CSJSplashAd(LoadedAd ad) {
        this.ad = ad;
    }

    public MediationBaseManager getMediationManager() {
        return ad;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        if (ad.show()) {
            post(l -> l.onSplashAdShow(this));
            post(l -> l.onSplashAdClose(this, 1));
        }
        return ad.view(false);
    }

    /** Calls the listener set at the time the call runs, posted to the main looper. */
    private void post(Consumer<SplashAdListener> call) {
        AdStandIn.post(() -> {
            if (listener != null) {
                call.accept(listener);
            }
        });
    }
}
