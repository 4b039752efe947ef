/*
 * Gson fills the fields down to interstitialStyle from the remote tier lists, while the run-time
 * fields start at Java defaults and are changed by the mediation as it requests and shows this
 * source. The three-argument constructor builds a source from the local config instead and marks
 * it with defaultStrategy. getPlatform resolves the numeric network code to an AdPlatform.
 */
package com.mellador.unionsdk.model;

import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mellador.unionsdk.platform.AdResponse;
import com.mellador.unionsdk.platform.GameConfigManager;

/**
 * One ad source in a waterfall tier: a network (type) and its position, with the strategy from
 * the remote game config and the state the mediation keeps while it runs.
 */
public class Platform {
    public String posId;
    public String posName;
    // Network code, as GameConfigManager.AdPlatform.getType().
    public int type;
    // Network code used as the tie-break between equal bids.
    public int adPlatform;
    // 0 waterfall, 1 price floor, 2 bidding.
    public int basePrice;
    public int biddingPrice;
    // Shows allowed before the source is skipped.
    public int limit;
    // Seconds to wait after a show before the source is used again.
    public int repellingTime;
    // Seconds a banner or feed stays before it is replaced.
    public long impression_time_limit;
    // 2 selects the network's other interstitial kind (GDT loadAD, Kuaishou interstitial).
    public int interstitialStyle;

    // Run time only.
    // True for sources built from the local config (no remote game config).
    public boolean defaultStrategy;
    public int adShowCount;
    public int failCount;
    public boolean lastShowFail;
    // uptimeMillis of the last show, 0 when none.
    public long lastTime;
    // Milliseconds shown so far.
    public long countAdShowTime;
    public double originBiddingPrice;
    public String mtgBiddingToken;
    /**
     * transient, so Gson skips these SDK result objects both when writing a Platform out and when
     * reading one in.
     */
    public transient BidResponsed bidResponsed;
    public transient AdResponse bidResult;

    /**
     * Used by Gson; defaultStrategy stays false here, which is what separates parsed sources from
     * locally built ones.
     */
    public Platform() {
    }

    /**
     * A source built from the local config, outside any remote strategy.
     */
    public Platform(int type, String posId, String posName) {
        this.type = type;
        this.posId = posId;
        this.posName = posName;
        this.defaultStrategy = true;
    }

    /**
     * The network of type, or null for an unknown code.
     */
    public GameConfigManager.AdPlatform getPlatform() {
        // Same linear scan as Game.PosInfo.getPosType; a code the enum lacks gives null, so
        // callers must check.
        for (GameConfigManager.AdPlatform platform : GameConfigManager.AdPlatform.values()) {
            if (platform.getType() == type) {
                return platform;
            }
        }
        return null;
    }
}
