/*
 * Back-end real-name settings from which SdkConfigManager derives OtherConfig's flags.
 */
package com.mellador.common.bean;

/**
 * The "data" of the back-end business config (common/config/v2/info).
 */
public class BmsConfig {
    public int rnAuth;
    public int rnAuthApi;
    public int rnNoAuthBtn;
}
