/*
 * Holds one interstitial request's context. When run on the main handler, it creates an
 * InMobiNative with an InterstitialListener that reads this context back, marks the platform as
 * loading and starts the load.
 */
package com.mellador.unionsdk.platform;

import ad.PlatformListener;

import com.inmobi.ads.InMobiNative;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.Utils;

class InterstitialLoader implements Runnable {
    final InMobiAdPlatform adPlatform;
    final Platform platform;
    final long startTime;
    final int requestIndex;
    final PlatformListener listener;

    InterstitialLoader(InMobiAdPlatform adPlatform,Platform platform,long startTime,int requestIndex,PlatformListener listener){
        this.adPlatform = adPlatform;
        this.platform = platform;
        this.startTime = startTime;
        this.requestIndex = requestIndex;
        this.listener = listener;
    }

    @Override
    public void run() {
        InterstitialListener ad = new InterstitialListener(this);
        // posId must be a decimal number; otherwise Long.parseLong throws NumberFormatException
        // before loading is set.
        InMobiNative nativeAd = new InMobiNative(Utils.getActivity(), Long.parseLong(platform.posId), ad);
        adPlatform.loading = true;
        nativeAd.load();
    }
}
