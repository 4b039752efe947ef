/*
 * Gives every ad test a Robolectric game activity and an SDK initialised from the asset
 * UnionConfig.json. It also sets two capture points: events collects every
 * JsEventListener.onMessage, and the GameConfigManager listener keeps the loaded Game and indexes
 * its platforms by posName. setUpAds runs before each subclass's own @Before, so both listeners
 * are in place when a test starts the SDK. Tests then poll with waitFor, or move time with advance
 * and drain loopers with settle. waterfall and gameConfig build a config with one position from a
 * compact tier string and hand it to AdManager, started afresh.
 */
package com.mellador.unionsdk.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.MultiConfig;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import listener.JsEventListener;
import standin.AdStandIn;
import testsupport.Wait;

/**
 * Shared setup of the ad tests: the back-end stand-in, a game activity the ads show on, the local
 * UnionConfig.json, the events the game's JsEventListener receives, and the game config AdManager
 * takes (its platforms by posName, as they were before the waterfalls moved them).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    /**
     * Static, so Wait.backend is called once rather than before every test.
     */
    private static boolean backendStarted;
    protected Activity activity;
    /**
     * A copy-on-write list, because onMessage may add entries while Wait.until reads the list and
     * later assertions iterate it.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected Game game;
    /**
     * These entries stay the Platform objects as parsed, so tests can read bidResult and
     * adShowCount even after the waterfall reorders or drops them in game.posInfo.
     */
    protected final Map<String, Platform> platforms = new HashMap<>();

    @Before
    public void setUpAds() throws Exception {
        if (!backendStarted) {
            Wait.backend();
            backendStarted = true;
        }
        // These static flags and MobclickAgent.events outlive a test, so they are reset before
        // each one.
        AdStandIn.noFill = false;
        MobclickAgent.events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.setActivity(activity);
        try (InputStream in = activity.getAssets().open("UnionConfig.json")) {
            // The delimiter \A makes next() return the whole asset as one string.
            UnionSdkUtils.init(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        Utils.setJsEventListener(new JsEventListener() {
            public void onEvent(Bundle data, View view) {
            }

            public void onMessage(String message) {
                events.add(message);
            }

            public void onError(String error) {
            }
        });
        GameConfigManager.setListener(new GameConfigManager.GameListener() {
            public void onMultiConfigLoaded(MultiConfig config) {
            }

            public void onGameLoaded(Game g) {
                game = g;
                // Flattens position, tier and platform into one map; if a posName appears twice,
                // only the last Platform is kept.
                for (Game.PosInfo pos : g.posInfo) {
                    for (List<Platform> tier : pos.hierarchies) {
                        for (Platform p : tier) {
                            platforms.put(p.posName, p);
                        }
                    }
                }
            }
        });
    }

    /** AdManager started afresh on the game config of one position (see gameConfig). */
    protected AdManager waterfall(long id, int posType, String tiers) {
        AdManager m = AdManager.getInstance();
        // init comes before initialize so that the singleton starts from nothing instead of
        // keeping the previous test's waterfall.
        m.init();
        m.initialize(activity, gameConfig(id, posType, tiers));
        return m;
    }

    /**
     * A game config of one position of the type, caching two ads, up to two without price. In tiers
     * each platform is (posName,network,posId,basePrice,biddingPrice[,more JSON fields]).
     */
    protected static Game gameConfig(long id, int posType, String tiers) {
        // Example: the tier (csj_a,2,210001,1,50) becomes
        // {"posName":"csj_a","type":2,"adPlatform":2,"posId":"210001","basePrice":1,"biddingPrice":50,"limit":100}.
        // basePrice matches a single digit only, and any extra fields are copied verbatim after
        // limit, so they must start with a comma. The caller supplies the square brackets around
        // each tier.
        return new Gson().fromJson("{\"posInfo\":[{\"id\":" + id + ",\"posType\":" + posType
                + ",\"totalCacheCount\":2,\"nonPriceCacheCount\":2,\"hierarchies\":["
                + tiers.replaceAll("\\((\\w+),(\\d+),(\\d+),(\\d),(\\d+)([^)]*)\\)",
                "{\"posName\":\"$1\",\"type\":$2,\"adPlatform\":$2,\"posId\":\"$3\",\"basePrice\":$4,\"biddingPrice\":$5,\"limit\":100$6}")
                + "]}]}", Game.class);
    }

    protected void waitFor(String event) {
        Wait.until(event, () -> events.contains(event));
    }

    /** Moves the clock on and lets the SDK's handler threads run what fell due. */
    protected static void advance(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        settle();
    }

    /** Runs every looper (the SDK's handler threads and the main one) until nothing is due. */
    protected static void settle() {
        // Three passes, since idling one looper can post work to a looper that has already been
        // idled in this pass.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Ad creatives (plain views) on screen in the game activity. */
    protected int shownAds() {
        return count(activity.findViewById(android.R.id.content));
    }

    /**
     * Counts only visible leaf views; ViewGroups never count themselves, so empty containers add
     * 0.
     */
    private static int count(View v) {
        if (!(v instanceof ViewGroup)) {
            return v.isShown() ? 1 : 0;
        }
        int n = 0;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            n += count(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }
}
