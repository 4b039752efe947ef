/*
 * Process-wide singleton around one volatile flag, so a write from an SDK callback thread is seen
 * by other threads without locking; the nested Holder class creates the instance lazily and once,
 * on the first getInstance.
 */
package com.mellador.unionsdk.utils;

/**
 * The loading flag of reward video and interstitial requests as AdManager sets it: it passes
 * false when a request starts and resets the flag when the ad shows or the request ends.
 */
public class AdLoadState {
    private volatile boolean loading = false;

    public static AdLoadState getInstance() {
        return Holder.INSTANCE;
    }

    private AdLoadState() {
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void reset() {
        loading = false;
    }

    private static class Holder {
        private static final AdLoadState INSTANCE = new AdLoadState();
    }
}
