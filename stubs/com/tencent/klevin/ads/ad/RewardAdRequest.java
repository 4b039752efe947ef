package com.tencent.klevin.ads.ad;

/** Stand-in for the Klevin ad SDK's reward video request (the stand-in fills every position alike). */
public class RewardAdRequest {

    public static class Builder {
        public Builder autoMute(boolean mute) {
            return this;
        }

        public Builder setPosId(long posId) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public RewardAdRequest build() {
            return new RewardAdRequest();
        }
    }
}
