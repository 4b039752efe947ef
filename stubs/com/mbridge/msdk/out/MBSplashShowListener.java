package com.mbridge.msdk.out;

/** Stand-in for the Mintegral SDK's splash show callbacks. */
public interface MBSplashShowListener {
    void onShowFailed(MBridgeIds ids, String errorMsg);

    void onShowSuccessed(MBridgeIds ids);

    void onAdTick(MBridgeIds ids, long millisUntilFinished);

    void onDismiss(MBridgeIds ids, int type);

    void onAdClicked(MBridgeIds ids);

    void onZoomOutPlayStart(MBridgeIds ids);

    void onZoomOutPlayFinish(MBridgeIds ids);
}
