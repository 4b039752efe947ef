/*
 * Exercises the network adapters directly, without AdManager in between. Each test takes a
 * Platform from the local config, loads it through requestAd with loadListener, shows it through
 * the adapter's own show call with showListener, and asserts on the words the two listeners
 * recorded. Bidding tests call requestBid and sendBidResult with a hand-made AdResponse, then read
 * fields of the held third-party ad. Reflection reaches state the adapters do not expose. loads
 * and shows are cleared before each step, so every assertion sees only that step's answers.
 */
package com.mellador.unionsdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.inmobi.ads.InMobiNative;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.model.PosInfo;
import com.mellador.unionsdk.platform.GameConfigManager.AdPlatform;
import com.mellador.unionsdk.platform.GameConfigManager.AdType;
import com.mellador.unionsdk.platform.gdt.GdtInterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.RewardAd;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ad.AdEventListener;
import ad.PlatformListener;
import standin.AdStandIn;
import testsupport.Wait;

/**
 * The eight network adapters as PlatformFactory creates them: loads, shows, price order, GDT and MTG
 * bidding, and what a load or show does with an odd answer.
 */
public class AdapterTest extends AdTestBase {
    private final List<String> loads = new ArrayList<>();
    private final List<String> shows = new ArrayList<>();

    /**
     * onPlatformSelected is recorded as "fail" and onPlatformStatusChanged as "loaded", whatever
     * its success flag; every load assertion relies on this mapping.
     */
    private final PlatformListener loadListener = new PlatformListener() {
        public void onPlatformSelected(Platform p) {
            loads.add("fail");
        }

        public void onPlatformStatusChanged(Platform p, boolean success) {
            loads.add("loaded");
        }

        public void onCancel() {
        }
    };

    /**
     * onAdComplete records nothing, so these tests never check reward completion.
     */
    private final AdEventListener showListener = new AdEventListener() {
        public void onAdComplete() {
        }

        public void onAdShow(String posId, String posName) {
            shows.add("show");
        }

        public void onAdShowFail(String posId, String posName) {
            shows.add("fail");
        }

        public void onClose(String posId, String posName) {
            shows.add("close");
        }
    };

    /** The local config's first position of the network for the type. */
    private static Platform platform(AdPlatform network, AdType type) throws Exception {
        // Reads the Config field named after the network, then the list named after the ad type; a
        // name mismatch throws NoSuchFieldException, and an empty list throws on get(0).
        Config.Platform local = (Config.Platform) Config.class.getField(network.name()).get(UnionSdkUtils.getInstance().getConfig());
        PosInfo pos = ((List<PosInfo>) Config.Platform.class.getField(type.name()).get(local)).get(0);
        // A new Platform on each call, so tests that change biddingPrice or basePrice leave the
        // config untouched.
        return new Platform(network.getType(), pos.posId, pos.posName);
    }

    private void load(ad.AdManager adapter, Platform p, AdType type, int requestType) {
        loads.clear();
        adapter.requestAd(p, loadListener, requestType, type);
        Wait.until(p.posName + " load", () -> !loads.isEmpty());
        // Demands exactly one success; a fail, or a second answer that arrives before this line,
        // breaks the match, and the posName is used as the message.
        assertEquals(p.posName, "[loaded]", loads.toString());
    }

    /**
     * A Baidu load answer caches its own ad, even while an earlier load for the position is still
     * unanswered; an empty CSJ feed list is a failed load.
     */
    @Test
    public void loadAnswerCachesItsOwnAdAndEmptyFeedListFails() throws Exception {
        BaiduAdapter baidu = new BaiduAdapter();
        Platform p = platform(AdPlatform.baidu, AdType.rewardVideo);
        // pendingRewardVideoAds has no accessor, so it is seeded by reflection with an unanswered
        // ad for the same posId; the new load must still cache and show its own ad.
        Field pending = BaiduAdapter.class.getDeclaredField("pendingRewardVideoAds");
        pending.setAccessible(true);
        // an earlier load for the position, not answered yet
        List<RewardVideoAd> earlier = new ArrayList<>();
        earlier.add(new RewardVideoAd(activity, p.posId, null));
        ((Map<String, List<RewardVideoAd>>) pending.get(baidu)).put(p.posId, earlier);
        load(baidu, p, AdType.rewardVideo, 0);
        shows.clear();
        baidu.loadRewardVideo(showListener, p.posId, p.posName);
        Wait.until("baidu show", () -> !shows.isEmpty());
        assertEquals("show", shows.get(0));

        FeedAdPlatform csj = new FeedAdPlatform();
        Platform feed = platform(AdPlatform.csj, AdType.feed);
        // emptyFill is static, so the finally block resets it even when the assertion fails;
        // without that, later tests would also get empty lists.
        AdStandIn.emptyFill = true;
        try {
            loads.clear();
            csj.requestAd(feed, loadListener, 0, AdType.feed);
            Wait.until("csj feed load", () -> !loads.isEmpty());
            // An empty list arrives as onPlatformSelected, which loadListener records as "fail".
            assertEquals("[fail]", loads.toString());
        } finally {
            AdStandIn.emptyFill = false;
        }
    }

    /** Every adapter loads and shows each type it lists; reward video and interstitial close. */
    @Test
    public void eachAdapterShowsEveryTypeItServes() throws Exception {
        int shown = 0;
        for (AdPlatform network : AdPlatform.values()) {
            // A fresh adapter per network, so ads cached by one network are never shown by
            // another.
            ad.AdManager adapter = new PlatformFactory().create(network);
            for (AdType type : AdType.values()) {
                // isSupported alone decides which types run; the final count checks that the
                // supported sets add up.
                if (!adapter.isSupported(type)) {
                    continue;
                }
                Platform p = platform(network, type);
                load(adapter, p, type, 0);
                shows.clear();
                switch (type) {
                    case rewardVideo:
                        adapter.loadRewardVideo(showListener, p.posId, p.posName);
                        break;
                    case interstitial:
                        adapter.loadInterstitial(showListener, p.posId, p.posName);
                        break;
                    case banner:
                        adapter.showBannerAd(showListener, p.posId, p.posName);
                        break;
                    case splash:
                        adapter.showSplashAd(showListener, p.posId, p.posName);
                        break;
                    case feed:
                        adapter.showFeedAd(showListener, p.posId, 0, 0, p.posName);
                        break;
                }
                // Banner, splash and feed only need to show; reward video and interstitial must
                // also close.
                Wait.until(p.posName + " show", () -> shows.contains("show"));
                if (type == AdType.rewardVideo || type == AdType.interstitial) {
                    if (adapter instanceof InMobiAdPlatform) {
                        // the close button comes after a 3 s countdown
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                        closeButton(activity.findViewById(android.R.id.content)).performClick();
                    }
                    Wait.until(p.posName + " close", () -> shows.contains("close"));
                }
                assertFalse(p.posName, shows.contains("fail"));
                shown++;
            }
        }
        // csj and gdt serve all five types, mtg four, ks, klein, baidu, sigmob and inMobi two
        assertEquals(24, shown);
    }

    /**
     * Searches depth first, with children last to first, so the most recently added ImageView
     * wins. It returns null if there is none, and performClick would then throw.
     */
    private static View closeButton(View v) {
        if (v instanceof ImageView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = closeButton(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reward and interstitial requests load their own kind of ad (AdShowTest covers the refresh*
     * calls); click reports count against their own type.
     */
    @Test
    public void requestsLoadTheirOwnKindAndClicksCountForTheirType() throws Exception {
        // cached returns the class of the first cached third-party ad, which shows what kind of ad
        // each request type actually loaded.
        assertEquals(TTRewardVideoAd.class, cached(new FeedAdPlatform(), AdPlatform.csj, AdType.rewardVideo));
        assertEquals(TTFullScreenVideoAd.class, cached(new FeedAdPlatform(), AdPlatform.csj, AdType.interstitial));
        assertEquals(RewardAd.class, cached(new KleinPlatform(), AdPlatform.klein, AdType.rewardVideo));
        assertEquals(InterstitialAd.class, cached(new KleinPlatform(), AdPlatform.klein, AdType.interstitial));
        assertEquals(InMobiNative.class, cached(new InMobiAdPlatform(), AdPlatform.inMobi, AdType.interstitial));

        InMobiAdPlatform inMobi = new InMobiAdPlatform();
        // The listener wraps a loader built with zero sizes and a null callback; onAdClicked(null)
        // is enough to set the reported flag for the loader's own type only.
        new SplashListener(new InMobiSplashLoader(inMobi, platform(AdPlatform.inMobi, AdType.splash), 0, 0, null)).onAdClicked(null);
        assertTrue(inMobi.splashReported);
        assertFalse(inMobi.interstitialReported);
        // A fresh adapter for each case, so a flag left over from the previous case cannot pass
        // the next assertion.
        inMobi = new InMobiAdPlatform();
        new InterstitialListener(new InterstitialLoader(inMobi, platform(AdPlatform.inMobi, AdType.interstitial), 0, 0, null)).onAdClicked(null);
        assertTrue(inMobi.interstitialReported);
        assertFalse(inMobi.splashReported);
        KsAdPlatform ks = new KsAdPlatform();
        new RewardVideoInteractionListener(new RewardVideoLoadListener(ks, "ks_reward", 0, null, null, "410001", 0)).onAdClicked();
        assertTrue(ks.rewardVideoReported);
        assertFalse(ks.interstitialReported);
    }

    /** An adapter keeps its reward ads highest price first; a request of type 0 takes a cached one. */
    @Test
    public void cacheKeepsHighestPriceFirst() throws Exception {
        FeedAdPlatform csj = new FeedAdPlatform();
        Platform p = platform(AdPlatform.csj, AdType.rewardVideo);
        // Loaded at prices 5, 9 and 7 with request type 1; the cache must reorder them to 9, 7, 5.
        for (int price : new int[]{5, 9, 7}) {
            p.biddingPrice = price;
            load(csj, p, AdType.rewardVideo, 1);
        }
        assertEquals("[9, 7, 5]", prices(csj, p));
        loads.clear();
        // Type 0 answers from the cache at once, so loads is checked without a wait.
        csj.requestAd(p, loadListener, 0, AdType.rewardVideo);
        assertEquals("[loaded]", loads.toString());
        // Showing takes the head of the list, 9, leaving [7, 5].
        csj.loadRewardVideo(showListener, p.posId, p.posName);
        assertEquals("[7, 5]", prices(csj, p));
    }

    private static String prices(AbstractAdPlatform adapter, Platform p) {
        List<Integer> prices = new ArrayList<>();
        // p.type 2 reads map 1 and any other type reads map 2, which fits the two callers here:
        // csj reward video and gdt interstitial.
        for (AdModel ad : adapter.getAds(p.type == 2 ? 1 : 2).get(p.posId)) {
            prices.add(ad.price);
        }
        return prices.toString();
    }

    /**
     * GDT's ECPM bid: the ad is held until the bid settles; a lost bid gets the settled price in its
     * loss notice, a won one is cached at its price in tier units, sent back ×100 on exposure.
     */
    @Test
    public void gdtBidNotices() throws Exception {
        GdtAdManager gdt = new GdtAdManager();
        Platform lost = platform(AdPlatform.gdt, AdType.interstitial);
        lost.basePrice = 2;
        GdtInterstitialAd lostAd = bid(gdt, lost);
        // Lost: the settled price 6000 reaches the ad's loss notice along with lossAdnId "2", and
        // the held ad is removed from interstitialAds3.
        lost.bidResult = AdResponse.ofLoaded(6000, "MTG");
        gdt.sendBidResult(AdType.interstitial, lost);
        assertEquals(Integer.valueOf(6000), lostAd.lossPrice);
        assertEquals("2", lostAd.lossAdnId);
        assertTrue(gdt.interstitialAds3.isEmpty());

        Platform won = platform(AdPlatform.gdt, AdType.interstitial);
        won.basePrice = 2;
        GdtInterstitialAd wonAd = bid(gdt, won);
        // Won at 1000: the ad is cached as 1000 / 100 = 10 in tier units, and on exposure the win
        // notice sends 10 × 100 = 1000 back.
        won.bidResult = AdResponse.ofBidding(1000, "YLH");
        gdt.sendBidResult(AdType.interstitial, won);
        // Request type 2 after a won bid caches the held ad.
        load(gdt, won, AdType.interstitial, 2);
        assertEquals("[10]", prices(gdt, won));
        gdt.loadInterstitial(showListener, won.posId, won.posName);
        Wait.until("win notice", () -> wonAd.winPrice != null);
        assertEquals(Integer.valueOf(1000), wonAd.winPrice);
        // Only the ad that won the bid gets a win notice.
        assertNull(lostAd.winPrice);
    }

    private GdtInterstitialAd bid(GdtAdManager gdt, Platform p) {
        loads.clear();
        gdt.requestBid(AdType.interstitial, p, loadListener);
        Wait.until("bid", () -> !loads.isEmpty());
        // Returns the ad that stays held under the posId until sendBidResult settles it.
        return gdt.interstitialAds3.get(p.posId);
    }

    private Class<?> cached(AbstractAdPlatform adapter, AdPlatform network, AdType type) throws Exception {
        Platform p = platform(network, type);
        load(adapter, p, type, 0);
        // get(0) throws if nothing was cached, which fails the test before the classes are
        // compared.
        AdModel ad = adapter.getAds(type.getType()).get(p.posId).get(0);
        return ad.thirdPartAd.getClass();
    }

    /**
     * A show with nothing to show, or no current activity, tells the listener it failed (Kuaishou
     * reward video and interstitial, GDT feed).
     */
    @Test
    public void showsWithNothingToShowFail() throws Exception {
        KsAdPlatform ks = new KsAdPlatform();
        Platform reward = platform(AdPlatform.ks, AdType.rewardVideo);
        load(ks, reward, AdType.rewardVideo, 0);
        // With no activity, the loaded reward ad cannot show; the interstitial call reuses the
        // reward posId, which has nothing loaded for it, and both report fail.
        com.mellador.unionsdk.utils.Utils.setActivity(null);
        shows.clear();
        ks.loadRewardVideo(showListener, reward.posId, reward.posName);
        ks.loadInterstitial(showListener, reward.posId, reward.posName);
        settle();
        assertEquals("[fail, fail]", shows.toString());

        com.mellador.unionsdk.utils.Utils.setActivity(activity);
        shows.clear();
        // posId "0" was never loaded, so the feed show has nothing to show and reports fail.
        new GdtAdManager().showFeedAd(showListener, "0", 0, 0, "gdt_feed_none");
        settle();
        assertEquals("[fail]", shows.toString());
    }

    /**
     * MTG bid: the bid price parses whatever the device's number format, and a rewarded video that
     * loads through the plain handler after a lost bid is cached in tier units (the stand-in's 10.00
     * bid is 6000 ×600, cached as 60), like a won one.
     */
    @Test
    public void mtgBidPriceParsesInAnyLocaleAndIsCachedInTierUnits() throws Exception {
        java.util.Locale before = java.util.Locale.getDefault();
        // A locale whose default number format uses non-ASCII digits; the bid must still parse to
        // 10.0. The finally block restores the default locale so later tests are unaffected.
        java.util.Locale.setDefault(java.util.Locale.forLanguageTag("ar-EG"));
        MtgPlatform mtg = new MtgPlatform();
        Platform p = platform(AdPlatform.mtg, AdType.rewardVideo);
        p.basePrice = 2;
        try {
            loads.clear();
            mtg.requestBid(AdType.rewardVideo, p, loadListener);
            Wait.until("bid", () -> !loads.isEmpty());
        } finally {
            java.util.Locale.setDefault(before);
        }
        assertEquals("[loaded]", loads.toString());
        assertEquals(10.0, p.originBiddingPrice, 0.0);

        // After this loss notice, a plain load with request type 1 still caches the ad, and at the
        // tier price 60 rather than the raw 10.0.
        p.bidResult = AdResponse.ofLoaded(7000, "YLH");
        mtg.sendBidResult(AdType.rewardVideo, p);
        load(mtg, p, AdType.rewardVideo, 1);
        assertEquals(60, mtg.getAds(AdType.rewardVideo.getType()).get(p.posId).get(0).price);
    }
}
