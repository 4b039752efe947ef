package com.bytedance.sdk.openadsdk;

import java.util.function.Consumer;

import standin.AdStandIn;

/**
 * Stand-in base of the CSJ/GroMore ad SDK's ads (not a vendor class): the loaded ad and the listener its
 * callbacks go to.
 */
abstract class ListenedAd<L> {
    final LoadedAd ad;
    L listener;

    ListenedAd(LoadedAd ad) {
        this.ad = ad;
    }

    /** Calls the listener set at the time each call runs, posted to the main looper in order. */
    @SafeVarargs
    final void post(Consumer<L>... calls) {
        for (Consumer<L> call : calls) {
            AdStandIn.post(() -> {
                if (listener != null) {
                    call.accept(listener);
                }
            });
        }
    }
}
