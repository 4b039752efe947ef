package com.bytedance.sdk.openadsdk;

/** Stand-in for the CSJ/GroMore ad SDK's error of a failed splash load. */
public class CSJAdError {
    private final int code;
    private final String msg;

    CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
