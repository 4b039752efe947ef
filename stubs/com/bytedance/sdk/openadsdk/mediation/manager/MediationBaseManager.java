package com.bytedance.sdk.openadsdk.mediation.manager;

import java.util.List;

/** Stand-in for the GroMore SDK's per-ad mediation manager: readiness, prices and load records. */
public interface MediationBaseManager {
    boolean isReady();

    void destroy();

    List<MediationAdEcpmInfo> getCacheList();

    MediationAdEcpmInfo getShowEcpm();

    List<MediationAdLoadInfo> getAdLoadInfo();

    List<MediationAdEcpmInfo> getMultiBiddingEcpm();

    MediationAdEcpmInfo getBestEcpm();
}
