package com.mbridge.msdk.mbbid.out;

/** Stand-in for the Mintegral SDK's bid loss reasons: one shared object per reason, so a test can compare them. */
public class BidLossCode {
    private static final BidLossCode PRICE_NOT_HIGHEST = new BidLossCode();
    private static final BidLossCode TIME_OUT = new BidLossCode();

    private BidLossCode() {
    }

    public static BidLossCode bidPriceNotHighest() {
        return PRICE_NOT_HIGHEST;
    }

    public static BidLossCode bidTimeOut() {
        return TIME_OUT;
    }
}
