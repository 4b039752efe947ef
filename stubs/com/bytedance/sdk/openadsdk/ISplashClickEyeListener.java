package com.bytedance.sdk.openadsdk;

/** Stand-in for the CSJ ad SDK's splash click-eye listener (the stand-in never starts click-eye). */
public interface ISplashClickEyeListener {
    boolean isSupportSplashClickEye(boolean isSupport);

    void onSplashClickEyeAnimationStart();

    void onSplashClickEyeAnimationFinish();
}
