/*
 * Plain mutable bean shared through CommonSdk.getConfig. Fields absent from the JSON keep Java
 * defaults, 0 or null, so an absent flag reads as off.
 */
package com.mellador.common.bean;

/**
 * Startup config: the union config JSON (privacy and stat fields, parsed by Gson) merged with the
 * real-name flags SdkConfigManager derives from the back-end config. Flags are 0 or 1.
 */
public class OtherConfig {
    public int privacyOpen;
    public String privacyLink;
    public String termsLink;
    /** Stat upload interval in seconds; 0 means the default. */
    public int statInterval;
    public int realNameAuthOpen;
    public int apiAuth;
    public int skipAuth;
    /** 1 when the real-name flags came from the back end. */
    public int fromServer;
}
