package com.sigmob.windad.interstitial;

import java.util.Map;

/** Stand-in for the Sigmob SDK's interstitial request: only the placement id is kept. */
public class WindInterstitialAdRequest {
    final String placementId;

    public WindInterstitialAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }
}
