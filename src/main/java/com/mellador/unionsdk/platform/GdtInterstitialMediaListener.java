/*
 * Reports the video-level events of one interstitial through the owning GdtInterstitialListener's
 * manager, posId and posName; every other video event is ignored.
 */
package com.mellador.unionsdk.platform;

import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

class GdtInterstitialMediaListener implements UnifiedInterstitialMediaListener{

    final GdtInterstitialListener listener;

    GdtInterstitialMediaListener(GdtInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void onVideoInit() {

    }

    @Override
    public void onVideoLoading() {

    }

    @Override
    public void onVideoReady(long l) {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoComplete() {
        // Video completion counts as a finished impression.
        listener.manager.reportImpressionDone(listener.posId, GameConfigManager.AdType.interstitial);

    }

    @Override
    public void onVideoError(AdError adError) {
        // A playback error is reported, and the game is told the interstitial failed.
        listener.manager.reportError(adError.getErrorCode(), adError.getErrorMsg(), listener.posName);
        listener.manager.notifyAdFailed(GameConfigManager.AdType.interstitial, listener.posId, listener.posName);
    }

    @Override
    public void onVideoPageOpen() {

    }

    @Override
    public void onVideoPageClose() {

    }
}
