package com.mellador.common.utils;

import android.content.Context;

import java.util.Map;

/**
 * TA analytics. No TA SDK is bundled, so after init the events are only logged; before init they
 * are dropped.
 */
public class AnalyticsHelper {
    private String appId;

    private static final class InstanceHolder {
        private static final AnalyticsHelper instance = new AnalyticsHelper();
    }

    public static AnalyticsHelper getInstance() {
        return InstanceHolder.instance;
    }

    private AnalyticsHelper() {
    }

    public void init(Context context, String appId, String serverUrl) {
        this.appId = appId;
        UnionLog.log("AnalyticsHelper", "TA init " + appId + " " + serverUrl);
    }

    public void track(String event, Map<String, String> properties) {
        if (appId != null) {
            UnionLog.log("AnalyticsHelper", "TA " + event + " " + properties);
        }
    }
}
