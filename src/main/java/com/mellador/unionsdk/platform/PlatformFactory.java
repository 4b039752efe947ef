/*
 * Maps each GameConfigManager.AdPlatform value to a new ad.AdManager implementation, building a
 * fresh object on every call. A value without a case returns null, so callers must check for it.
 */
package com.mellador.unionsdk.platform;

public class PlatformFactory {
    /**
     * A null adPlatform throws NullPointerException at the switch.
     */
    public ad.AdManager create(GameConfigManager.AdPlatform adPlatform) {
        switch (adPlatform) {
            case gdt: {
                return new GdtAdManager();
            }
            case csj: {
                return new FeedAdPlatform();
            }
            case ks: {
                return new KsAdPlatform();
            }
            case klein: {
                return new KleinPlatform();
            }
            case sigmob: {
                return new SigmobPlatform();
            }
            case baidu: {
                return new BaiduAdapter();
            }
            case inMobi: {
                return new InMobiAdPlatform();
            }
            case mtg: {
                return new MtgPlatform();
            }

            default: {
                return null;
            }
        }
    }
}
