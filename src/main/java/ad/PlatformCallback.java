package ad;

import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.platform.GameConfigManager;

/**
 * Header bidding of one network: the bid request, its outcome, and the bid ads a round leaves.
 */

public interface PlatformCallback {

    /**
     * Tells the network the outcome of its bid (platform.bidResult), as a win or loss notice.
     */
    void sendBidResult(final GameConfigManager.AdType adType, final Platform platform);

    void requestBid(final GameConfigManager.AdType adType, final Platform platform, PlatformListener listener);

    /**
     * Drops the ads of the type still held from bids, when a waterfall round ends.
     */
    void clearBidAds(final GameConfigManager.AdType adType);
}
