package com.kwad.sdk.api;

import java.util.Collections;
import java.util.List;

import standin.AdStandIn;

/**
 * Stand-in for the Kuaishou ad SDK's load manager: each load answers the result and then the loaded list
 * of one ad (or onError on no fill).
 */
public class KsLoadManager {

    KsLoadManager() {
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        if (AdStandIn.noFill) {
            AdStandIn.post(() -> listener.onError(AdStandIn.NO_FILL_CODE, AdStandIn.NO_FILL_MSG));
            return;
        }
        List<KsRewardVideoAd> ads = Collections.singletonList(new KsRewardVideoAd());
        AdStandIn.post(() -> listener.onRewardVideoResult(ads));
        AdStandIn.post(() -> listener.onRewardVideoAdLoad(ads));
    }

    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        if (AdStandIn.noFill) {
            AdStandIn.post(() -> listener.onError(AdStandIn.NO_FILL_CODE, AdStandIn.NO_FILL_MSG));
            return;
        }
        AdStandIn.post(() -> listener.onRequestResult(1));
        AdStandIn.post(() -> listener.onInterstitialAdLoad(Collections.singletonList(new KsInterstitialAd())));
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        if (AdStandIn.noFill) {
            AdStandIn.post(() -> listener.onError(AdStandIn.NO_FILL_CODE, AdStandIn.NO_FILL_MSG));
            return;
        }
        List<KsFullScreenVideoAd> ads = Collections.singletonList(new KsFullScreenVideoAd());
        AdStandIn.post(() -> listener.onFullScreenVideoResult(ads));
        AdStandIn.post(() -> listener.onFullScreenVideoAdLoad(ads));
    }

    /** Stand-in for the Kuaishou ad SDK's reward video load callbacks. */
    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);

        void onRewardVideoResult(List<KsRewardVideoAd> ads);
    }

    /** Stand-in for the Kuaishou ad SDK's interstitial load callbacks. */
    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onInterstitialAdLoad(List<KsInterstitialAd> ads);
    }

    /** Stand-in for the Kuaishou ad SDK's full-screen video load callbacks. */
    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);

        void onFullScreenVideoResult(List<KsFullScreenVideoAd> ads);
    }
}
