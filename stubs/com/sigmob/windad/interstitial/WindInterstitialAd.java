package com.sigmob.windad.interstitial;

import com.sigmob.windad.WindAdError;

import java.util.Map;

import standin.AdStandIn;

/**
 * Stand-in for the Sigmob SDK's interstitial: loadAd answers pre-load and load success (or load error);
 * show runs play start, play end and closed.
 */
public class WindInterstitialAd {
    private final String placementId;
    private WindInterstitialAdListener listener;
    private boolean loaded;
    private boolean shown;

    public WindInterstitialAd(WindInterstitialAdRequest request) {
        placementId = request.placementId;
    }

    public void setWindInterstitialAdListener(WindInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (AdStandIn.noFill) {
            AdStandIn.post(() -> listener.onInterstitialAdLoadError(new WindAdError(AdStandIn.NO_FILL_CODE, AdStandIn.NO_FILL_MSG), placementId));
            return;
        }
        AdStandIn.post(() -> {
            loaded = true;
            listener.onInterstitialAdPreLoadSuccess(placementId);
        });
        AdStandIn.post(() -> listener.onInterstitialAdLoadSuccess(placementId));
    }

    public boolean isReady() {
        return loaded && !shown;
    }

    public void show(Map<String, Object> options) {
        shown = true;
        AdStandIn.post(() -> listener.onInterstitialAdPlayStart(placementId));
        AdStandIn.post(() -> listener.onInterstitialAdPlayEnd(placementId));
        AdStandIn.post(() -> listener.onInterstitialAdClosed(placementId));
    }
}
