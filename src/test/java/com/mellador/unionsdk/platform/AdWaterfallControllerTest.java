/*
 * Checks the waterfall's decisions through the state left on the Platform objects that AdTestBase
 * indexed. That state is bidResult and biddingPrice after header bidding, the posName order left
 * in game.posInfo after tiering, and AdManager.getAdCount as rounds run. The served config comes
 * from GameConfigManager.init; the other tests build theirs with waterfall. advance moves the
 * clock so that the 2 s bid, tier and round timers fire in the order the assertions expect.
 */
package com.mellador.unionsdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.platform.GameConfigManager.AdType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import testsupport.Wait;

/** The waterfall's rules: header bidding against the floor, tiers and rounds. */
public class AdWaterfallControllerTest extends AdTestBase {

    /** In the served reward waterfall MTG bids 10.0 and GDT's ECPM is 1000; both lose to csj's floor of 500. */
    @Test
    public void servedBiddersLoseToTheFloor() {
        GameConfigManager.getInstance().init("10001");
        waitFor("INIT_SUCCESS");
        Platform mtg = platforms.get("mtg_reward");
        Platform gdt = platforms.get("gdt_reward");
        // Bids settle asynchronously, so both results must exist before the loss checks.
        Wait.until("bids", () -> mtg.bidResult != null && gdt.bidResult != null);
        assertEquals(6000, mtg.biddingPrice);
        for (Platform bidder : new Platform[]{mtg, gdt}) {
            assertEquals(AdResponse.TYPE_LOADED, bidder.bidResult.getType());
            // Both bidders end with the same loaded result, so neither was taken as the bid
            // winner.
            assertEquals(50000, bidder.bidResult.getCode());
        }
        // MTG was sent its loss notice and its bid dropped
        assertNull(mtg.bidResponsed);
        assertEquals("", mtg.mtgBiddingToken);
        // The bidders are gone from the tiers, and the remaining platforms keep the config's own
        // order.
        assertEquals("[csj_reward, ks_reward, klein_reward, baidu_reward, sigmob_reward]", names(game.posInfo.get(0)));
    }

    /**
     * The best bid beats a lower floor and is tiered by its price; a bidder that never answers is
     * settled by the 2 s bid timeout.
     */
    @Test
    public void bestBidBeatsALowerFloor() {
        // Five tiers of one platform each. As the assertions show, mtg_a wins the bid, gdt_a loses
        // to it, ks_a never gets a result, and csj_a's price of 50 is the floor.
        AdManager m = waterfall(1, 1, "[(mtg_a,3,310001,2,0)],[(gdt_a,1,110001,2,0)],[(ks_a,4,410001,2,0)],[(csj_a,2,210001,1,50)],[(klein_a,8,810001,0,0)]");
        Platform mtg = platforms.get("mtg_a");
        Wait.until("answers", () -> mtg.bidResponsed != null && platforms.get("gdt_a").biddingPrice == 1000);
        // mtg_a has answered, but its result is set only when the 2 s timeout settles the bidding,
        // because one bidder is still silent.
        assertNull(mtg.bidResult);
        advance(2000);
        assertTrue(mtg.bidResult.isBidding());
        assertTrue(mtg.bidResponsed.winNoticeSent);
        // gdt_a's loss carries the winning price, 6000, and the winner's name.
        assertEquals(6000, platforms.get("gdt_a").bidResult.getCode());
        assertEquals("MTG", platforms.get("gdt_a").bidResult.getMessage());
        assertNull(platforms.get("ks_a").bidResult);
        // 6000 is 60 in tier prices: a tier of its own before csj's 50; loaded by its bid
        assertEquals("[mtg_a, csj_a, klein_a]", names(game.posInfo.get(0)));
        Wait.until("bid ad", () -> m.getAdCount(mtg, AdType.rewardVideo) == 1);
    }

    /**
     * A tier that does not answer is left after 2 s for the next one; a new round starts 2 s after a
     * round ends, a cached tier hands on to the next, and rounds stop at the non-price cache count.
     */
    @Test
    public void tiersAndRounds() {
        // inMobi serves no reward video: its tier never answers
        AdManager m = waterfall(3, 1, "[(mute,11,1120001,0,0)],[(csj_c,2,210001,0,0)],[(klein_c,8,810001,0,0)]");
        Platform csj = platforms.get("csj_c");
        Platform klein = platforms.get("klein_c");
        // The first tier never answers, so after settle nothing is cached; only the 2 s timeout
        // moves the waterfall on to csj_c.
        settle();
        assertEquals(0, m.getAdCount(csj, AdType.rewardVideo));
        advance(2000);
        Wait.until("tier 2", () -> m.getAdCount(csj, AdType.rewardVideo) == 1);
        assertEquals(0, m.getAdCount(klein, AdType.rewardVideo));
        // Two more 2 s steps end the round and start the next one, in which the cached csj_c tier
        // hands on to klein_c.
        advance(2000);
        advance(2000);
        Wait.until("round 2", () -> m.getAdCount(klein, AdType.rewardVideo) == 1);
        // Five more steps add nothing, because two ads are cached and that is the non-price cache
        // count of 2, so no further round starts.
        for (int i = 0; i < 5; i++) {
            advance(2000);
        }
        assertEquals(1, m.getAdCount(csj, AdType.rewardVideo));
        assertEquals(1, m.getAdCount(klein, AdType.rewardVideo));
    }

    private static String names(Game.PosInfo pos) {
        // Flattens the tiers in order, so the string shows both the order of tiers and the order
        // within each tier.
        List<String> names = new ArrayList<>();
        for (List<Platform> tier : pos.hierarchies) {
            for (Platform p : tier) {
                names.add(p.posName);
            }
        }
        return names.toString();
    }
}
