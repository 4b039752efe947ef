/*
 * Gson fills these classes by field name from the local JSON: three app-level ids, one Platform
 * block per network, and the banner and feed sizes. A network whose key is absent from the JSON
 * stays null, and so does any list or size missing from it, so readers must check before use.
 */
package com.mellador.unionsdk.model;

import java.util.List;

/**
 * The local union config, parsed with Gson from the UnionConfig.json asset by
 * UnionSdkUtils.init. AdManager.findPosInfo reads the network fields and the per-type lists by
 * reflection, so their names must stay those of GameConfigManager.AdPlatform and AdType.
 */
public class Config {
    /**
     * Kept exactly as Gson read them; nothing here checks them, so an absent key leaves the field
     * null.
     */
    public String unionSdkAppId;
    public String UMChannel;
    public String bmsAppName;

    public Platform csj;
    public Platform gdt;
    public Platform mtg;
    public Platform ks;
    public Platform klein;
    public Platform baidu;
    public Platform inMobi;
    public Platform sigmob;

    public Size bannerSize;
    public Size feedConfig;

    /**
     * One network's ids (app id, name and key may be overwritten by the remote game config) and
     * its positions per ad type; only the first position of each list is used.
     */
    public static class Platform {
        public String appId;
        public String appName;
        public String appKey;
        public List<PosInfo> banner;
        public List<PosInfo> splash;
        public List<PosInfo> interstitial;
        public List<PosInfo> rewardVideo;
        public List<PosInfo> feed;
    }

    /**
     * Size of a banner or feed in design pixels. mode 1 scales by screen width against
     * designResolutionWidth, mode 2 by screen height against designResolutionHeight.
     */
    public static class Size {
        public int mode;
        public int designResolutionWidth;
        public int designResolutionHeight;
        public int width;
        public int height;
    }
}
