package com.mellador.unionsdk.platform;

import android.os.SystemClock;

import com.mbridge.msdk.out.MBSplashHandler;
import com.mellador.unionsdk.model.Platform;

/**
 * Builds and caches a splash handler on the main thread. index is the request type stored with the
 * cache entry. No ad is requested here; showSplashAd loads and shows it later.
 */
class SplashLoader implements Runnable {
    final MtgPlatform mtgPlatform;
    final String posId;
    final String posName;
    final int index;
    final ad.PlatformListener listener;
    final Platform platform;

    SplashLoader(MtgPlatform mtgPlatform, String posId, String posName, int index, ad.PlatformListener listener, Platform platform) {
        this.mtgPlatform = mtgPlatform;
        this.posId = posId;
        this.posName = posName;
        this.index = index;
        this.listener = listener;
        this.platform = platform;
    }

    @Override
    public void run() {
        final long requestTime = SystemClock.uptimeMillis();
        MBSplashHandler splashAd = new MBSplashHandler("", posId);
        // Load timeout of 2 in the SDK's units.
        splashAd.setLoadTimeOut(2L);
        splashAd.setSplashLoadListener(new SplashLoadListener(this, requestTime));
        splashAd.setSplashShowListener(new SplashShowListener(this));
        mtgPlatform.cacheAd(posId, splashAd, index);
        if (listener != null) {
            listener.onPlatformStatusChanged(platform, false);
        }
    }
}
