package com.mbridge.msdk.out;

/** Stand-in for the Mintegral SDK's splash load callbacks. */
public interface MBSplashLoadListener {
    void isSupportZoomOut(MBridgeIds ids, boolean supported);

    void onLoadSuccessed(MBridgeIds ids, int reqType);

    void onLoadFailed(MBridgeIds ids, String errorMsg, int errorCode);
}
