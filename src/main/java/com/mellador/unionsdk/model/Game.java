/*
 * Gson model of the remote config in two parts: the positions that drive ad requests, and a block
 * of network ids. Each PosInfo pairs its waterfall with cache counts and has one field, failCount,
 * that the JSON never sets, so it starts at 0 and only running code changes it. getPosType maps
 * the numeric code back to an AdType.
 */
package com.mellador.unionsdk.model;

import com.mellador.unionsdk.platform.GameConfigManager;

import java.util.List;

/**
 * The remote game ad config (parsed with Gson in GameConfigManager): the ad positions with their
 * waterfall tiers, and the network app ids that override the local ones.
 */
public class Game {
    public List<PosInfo> posInfo;
    public PlatformConfig platformConfig;

    /**
     * One ad position. posType: 1 reward video, 2 interstitial, 3 splash, 4 banner, 5 feed.
     * hierarchies are the waterfall tiers, each a list of platforms requested together.
     */
    public static class PosInfo {
        public long id;
        public int posType;
        public String posName;
        /**
         * The outer index is the tier order and each inner list holds that tier's sources, e.g.
         * [[A, B], [C]] requests A and B together before C.
         */
        public List<List<Platform>> hierarchies;
        public int totalCacheCount;
        public int nonPriceCacheCount;
        // Run time only: consecutive failed requests.
        public int failCount;

        /**
         * The ad type of posType, or null for an unknown code.
         */
        public GameConfigManager.AdType getPosType() {
            // Scans every AdType on each call; an unknown code returns null, so callers must check
            // the result before switching on it.
            for (GameConfigManager.AdType type : GameConfigManager.AdType.values()) {
                if (type.getType() == posType) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Network app ids from the back end; a non-empty value replaces the local one.
     */
    public static class PlatformConfig {
        public String csjAppId;
        public String csjAppName;
        public String gdtAppId;
        public String ksAppId;
        public String ksAppName;
        public String mtgAppId;
        public String mtgAppKey;
        public String kleinAppId;
        public String baiduAppId;
        public String sigmobAppId;
        public String sigmobAppKey;
        public String inMobiAppId;
    }
}
