package com.bytedance.sdk.openadsdk.mediation.custom;

/** Stand-in for the GroMore SDK's settings of a custom adapter: the network's own code id. */
public class MediationCustomServiceConfig {
    private final String adnNetworkSlotId;

    public MediationCustomServiceConfig(String adnNetworkSlotId) {
        this.adnNetworkSlotId = adnNetworkSlotId;
    }

    public String getADNNetworkSlotId() {
        return adnNetworkSlotId;
    }
}
