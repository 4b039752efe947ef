/*
 * Shows each ad type through AdSettingsManager's refresh calls on the game config that
 * GameConfigManager loads for game 10001. It then checks the ordered messages the game's
 * JsEventListener received and how often the chosen Platform was shown. The @Before waits for
 * INIT_SUCCESS and clears events, so each test sees only its own messages. Before refreshing,
 * reward, interstitial, banner and feed wait until their platform has an ad cached. Banner and
 * feed also count on-screen views with shownAds, both before and after hiding.
 */
package com.mellador.unionsdk.platform;

import static org.junit.Assert.assertEquals;

import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.platform.GameConfigManager.AdType;
import com.mellador.unionsdk.utils.Utils;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import testsupport.Wait;

/**
 * Each ad type shown through AdSettingsManager, on the ads the served game config
 * preloads; the game's listener gets the events.
 */
public class AdShowTest extends AdTestBase {

    @Before
    public void startAds() {
        GameConfigManager.getInstance().init("10001");
        waitFor("INIT_SUCCESS");
        events.clear();
    }

    /** The served config's platform, once its position's waterfall has cached an ad for it. */
    private Platform preloaded(String posName, AdType type) {
        Platform p = platforms.get(posName);
        // Polls AdManager's cache count because the waterfall loads in the background; without
        // this wait the refresh could find no ad to show.
        Wait.until(posName, () -> AdManager.getInstance().getAdCount(p, type) > 0);
        return p;
    }

    @Test
    public void rewardVideoShowsRewardsAndCloses() {
        Platform csj = preloaded("csj_reward", AdType.rewardVideo);
        AdSettingsManager.getInstance().refreshRewardVideo();
        waitFor("rewardVideoClose");
        // events is a list, so this also checks the order: show, then reward verification, then
        // close.
        assertEquals(Arrays.asList("rewardVideoShow", "rewardVerified", "rewardVideoClose"), events);
        assertEquals(1, csj.adShowCount);
    }

    @Test
    public void interstitialShowsAndCloses() {
        Platform csj = preloaded("csj_interstitial", AdType.interstitial);
        AdSettingsManager.getInstance().refreshInterstitial();
        waitFor("interstitialClose");
        assertEquals(Arrays.asList("interstitialShow", "interstitialClose"), events);
        assertEquals(1, csj.adShowCount);
    }

    @Test
    public void splashShowsAndIsDismissed() {
        // Splash is refreshed with no preload wait, and once it is dismissed it leaves no ad view
        // on screen.
        AdSettingsManager.getInstance().refreshSplash();
        waitFor("splashDismissed");
        assertEquals(Arrays.asList("splashShow", "splashDismissed"), events);
        assertEquals(1, platforms.get("csj_splash").adShowCount);
        assertEquals(0, shownAds());
    }

    @Test
    public void bannerShowsAndHides() {
        Platform csj = preloaded("csj_banner", AdType.banner);
        AdSettingsManager.getInstance().refreshBanner();
        waitFor("BANNER_LOADED");
        assertEquals(1, csj.adShowCount);
        // The banner is the only creative in the content view until closeCurrentBanner removes it
        // from the screen.
        assertEquals(1, shownAds());
        AdSettingsManager.getInstance().closeCurrentBanner();
        waitFor("BANNER_CLOSE");
        assertEquals(0, shownAds());
    }

    @Test
    public void feedShowsAndHides() {
        Platform csj = preloaded("csj_feed", AdType.feed);
        AdSettingsManager.getInstance().refreshFeed();
        waitFor("feedRendered");
        // feedRendered can arrive before adShowCount is raised, so the count is polled rather than
        // asserted once.
        Wait.until("feed shown", () -> csj.adShowCount == 1);
        assertEquals(1, shownAds());
        AdSettingsManager.getInstance().closeCurrentFeed();
        Wait.until("feed hidden", () -> shownAds() == 0);
    }

    /** A banner or feed hidden (time on screen short of its limit) on an adapter made before the game activity, so with no containers, is only marked stopped. */
    @Test
    public void hideWithoutContainers() {
        // The activity is cleared before FeedAdPlatform is constructed, so the adapter has no
        // containers and the hides can only mark the ads stopped.
        Utils.setActivity(null);
        FeedAdPlatform csj = new FeedAdPlatform();
        csj.hideBannerAd("230001", "csj_banner", false);
        csj.hideFeedAd("230002", "csj_feed", false);
        settle();
        // Only the banner hide sends a message; the feed hide sends none.
        assertEquals(Arrays.asList("BANNER_CLOSE"), events);
    }

}
