package com.bytedance.sdk.openadsdk.mediation;

/** Stand-in for the GroMore SDK's constants: whether a custom adapter's ad is ready. */
public class MediationConstant {

    public enum AdIsReadyStatus {
        AD_IS_READY,
        AD_IS_NOT_READY
    }
}
