package com.kwad.sdk.api;

/** Stand-in for the Kuaishou ad SDK's play options: the stand-in plays no video, so the options are not kept. */
public class KsVideoPlayConfig {

    public static class Builder {
        public Builder showLandscape(boolean landscape) {
            return this;
        }

        public Builder videoSoundEnable(boolean enable) {
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig();
        }
    }
}
