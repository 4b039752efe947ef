package com.bytedance.sdk.openadsdk;

/** Stand-in for the CSJ/GroMore ad SDK's constants: the video orientations a request asks for. */
public class TTAdConstant {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;
}
