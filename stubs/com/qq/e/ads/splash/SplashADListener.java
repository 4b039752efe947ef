package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/** Stand-in for the GDT SDK's splash callbacks. */
public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError adError);

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    void onADPresent();

    void onADLoaded(long expireTimestamp);
}
