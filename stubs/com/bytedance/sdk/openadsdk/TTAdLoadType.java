package com.bytedance.sdk.openadsdk;

/** Stand-in for the CSJ ad SDK's load type of a splash request. */
public enum TTAdLoadType {
    LOAD
}
