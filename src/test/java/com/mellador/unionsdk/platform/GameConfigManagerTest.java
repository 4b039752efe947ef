/*
 * Tests that GameConfigManager.init turns a game config into AdManager and UnionSdkUtils state:
 * first the config served for game id 10001, then the cached config used when the request for
 * 99999 fails. Each test calls init, waits for the INIT_SUCCESS event and only then reads
 * AdManager and the SDK config. The `game` field and `waitFor` come from AdTestBase.
 */
package com.mellador.unionsdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.platform.GameConfigManager.AdType;
import com.mellador.unionsdk.utils.SpUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import testsupport.Wait;

public class GameConfigManagerTest extends AdTestBase {
    /** The config the back end serves sets up the positions, channels and preloads. */
    @Test
    public void servedConfigInitialisesAdManagerAndPreloadsPositions() {
        GameConfigManager.getInstance().init("10001");
        waitFor("INIT_SUCCESS");
        AdManager m = AdManager.getInstance();
        // Position ids come straight from the config's posInfo entries, keyed by ad type.
        assertEquals(101, m.getPosId(AdType.rewardVideo));
        assertEquals(103, m.getPosId(AdType.splash));
        // channels: the networks whose adapter serves the type and that have a local posId
        assertEquals("[2, 1, 3, 4, 8, 9, 10]", types(m.getPlatforms(AdType.rewardVideo)));
        assertEquals("[2, 1, 3, 11]", types(m.getPlatforms(AdType.splash)));
        assertEquals("[2, 1]", types(m.getPlatforms(AdType.feed)));
        // each position but splash loads its first tier at once
        Wait.until("preload", () -> cached(m, 0) + cached(m, 1) + cached(m, 3) + cached(m, 4) == 4);
        // Index 2 of game.posInfo stays empty, matching the splash exception above.
        assertEquals(0, cached(m, 2));
        // The served config is stored under CONFIG_CACHE, which is the fallback the second test
        // seeds by hand.
        assertTrue(SpUtils.getString("CONFIG_CACHE", "").contains("demo_reward"));
    }

    /** A failed request falls back to the cached config; its non-empty ids replace the local ones. */
    @Test
    public void failedRequestUsesCachedConfigAndItsIdOverrides() {
        // Seeds the cache: id 7 with posType 1 must come back as the rewardVideo position.
        // Non-empty csj and mtg app ids are given, and gdtAppId is empty.
        SpUtils.putString("CONFIG_CACHE", "{\"posInfo\":[{\"id\":7,\"posType\":1,\"hierarchies\":[]}],"
                + "\"platformConfig\":{\"csjAppId\":\"c2\",\"gdtAppId\":\"\",\"mtgAppId\":\"m2\",\"sigmobAppId\":\"s2\"}}");
        GameConfigManager.getInstance().init("99999");
        waitFor("INIT_SUCCESS");
        assertEquals(7, AdManager.getInstance().getPosId(AdType.rewardVideo));
        Config c = UnionSdkUtils.getInstance().getConfig();
        // The assertions pin the merge. csj.appId becomes c2 while csj.appName keeps its local
        // demo_game. The empty gdtAppId leaves gdt.appId at 1200000001. mtg.appKey ends up null.
        // sigmob.appId stays 6001 even though the cache holds s2.
        assertEquals("c2", c.csj.appId);
        assertEquals("demo_game", c.csj.appName);
        assertEquals("1200000001", c.gdt.appId);
        assertEquals("m2", c.mtg.appId);
        assertNull(c.mtg.appKey);
        assertEquals("6001", c.sigmob.appId);
    }

    /**
     * Counts the ads AdManager holds for one position, summing getAdCount over every platform in
     * every tier under the position's posType. For example, one loaded ad in the first tier gives
     * 1.
     */
    private int cached(AdManager m, int pos) {
        int n = 0;
        Game.PosInfo info = game.posInfo.get(pos);
        for (List<Platform> tier : info.hierarchies) {
            for (Platform p : tier) {
                n += m.getAdCount(p, info.getPosType());
            }
        }
        return n;
    }

    /**
     * Renders the platforms' type numbers in list order, such as "[2, 1]", so the channel order
     * can be compared as one string.
     */
    private static String types(List<Platform> platforms) {
        List<Integer> t = new ArrayList<>();
        for (Platform p : platforms) {
            t.add(p.type);
        }
        return t.toString();
    }
}
