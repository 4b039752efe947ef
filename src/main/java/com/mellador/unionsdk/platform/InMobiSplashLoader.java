/*
 * Starts one InMobi native request for a splash slot when run. run wraps this loader in a
 * SplashListener, so the callbacks can read the platform, start time and request index stored
 * here, then builds the native ad on the current game activity and loads it.
 */
package com.mellador.unionsdk.platform;

import ad.PlatformListener;

import com.inmobi.ads.InMobiNative;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.Utils;

/**
 * Same as InterstitialLoader, but results go to SplashListener.
 */
class InMobiSplashLoader implements Runnable {
    final InMobiAdPlatform adPlatform;
    final Platform platform;
    final long startTime;
    final int requestIndex;
    final PlatformListener listener;

    InMobiSplashLoader(InMobiAdPlatform adPlatform,Platform platform,long startTime,int requestIndex,PlatformListener listener){
        this.adPlatform = adPlatform;
        this.platform = platform;
        this.startTime = startTime;
        this.requestIndex = requestIndex;
        this.listener = listener;
    }

    @Override
    public void run() {
        SplashListener ad = new SplashListener(this);
        // A non-numeric posId throws NumberFormatException here.
        InMobiNative nativeAd = new InMobiNative(Utils.getActivity(), Long.parseLong(platform.posId), ad);
        // Set before load, so the flag already reads true for any result the SDK reports during
        // the load call itself.
        adPlatform.loading = true;
        nativeAd.load();
    }
}
