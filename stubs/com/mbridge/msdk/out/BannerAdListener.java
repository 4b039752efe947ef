package com.mbridge.msdk.out;

/** Stand-in for the Mintegral SDK's banner callbacks. */
public interface BannerAdListener {
    void onLoadSuccessed(MBridgeIds ids);

    void onLoadFailed(MBridgeIds ids, String reason);

    void onLogImpression(MBridgeIds ids);

    void onClick(MBridgeIds ids);

    void closeFullScreen(MBridgeIds ids);

    void onLeaveApp(MBridgeIds ids);

    void showFullScreen(MBridgeIds ids);

    void onCloseBanner(MBridgeIds ids);
}
