package com.mellador.unionsdk.utils;

/**
 * Whether a reward video or interstitial request is under way; AdManager marks the start of a
 * request and resets the state when the ad shows or the request ends.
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
