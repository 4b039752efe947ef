package com.tencent.klevin;

/** Stand-in for the Klevin ad SDK's init configuration (nothing in it is used by the stand-in). */
public class KlevinConfig {

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder debugMode(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int networkTypes) {
            return this;
        }

        public KlevinConfig build() {
            return new KlevinConfig();
        }
    }
}
