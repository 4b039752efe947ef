package com.mbridge.msdk.mbbid.out;

/** Stand-in for the Mintegral SDK's bid request parameters (the stand-in bids the same for every unit). */
public class CommonBidRequestParams {

    public CommonBidRequestParams(String placementId, String unitId) {
    }
}
