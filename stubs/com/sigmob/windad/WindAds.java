package com.sigmob.windad;

import android.app.Activity;

/** Stand-in for the Sigmob SDK entry point: start has nothing to set up. */
public class WindAds {
    private static final WindAds SHARED = new WindAds();

    public static WindAds sharedAds() {
        return SHARED;
    }

    public void startWithOptions(Activity activity, WindAdOptions options) {
    }
}
