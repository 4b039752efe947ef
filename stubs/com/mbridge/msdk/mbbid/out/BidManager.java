package com.mbridge.msdk.mbbid.out;

import standin.AdStandIn;

/** Stand-in for the Mintegral SDK's header bidding: bid answers onSuccessed with a price and a token (or onFailed on no fill). */
public class BidManager {
    /** The token every stand-in bid answers with. */
    public static final String BID_TOKEN = "standin-bid-token";
    private BidListennning listener;

    public BidManager(CommonBidRequestParams params) {
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        if (AdStandIn.noFill) {
            AdStandIn.post(() -> listener.onFailed(AdStandIn.NO_FILL_MSG));
            return;
        }
        AdStandIn.post(() -> listener.onSuccessed(new BidResponsed(String.valueOf(AdStandIn.PRICE / 100.0), BID_TOKEN)));
    }
}
