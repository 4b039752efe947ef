/*
 * Process-wide singleton that passes analytics setup and events to TaAnalytics without changing
 * them; it holds no state of its own, so each call depends only on its arguments.
 */
package com.mellador.common.utils;

import android.content.Context;

import java.util.Map;

import ta.TaAnalytics;

/**
 * TA analytics: init and each event are handed on to the TA SDK.
 */
public class AnalyticsHelper {

    /**
     * Holder idiom: the JVM creates the instance lazily, exactly once, on the first getInstance
     * call, with no explicit locking.
     */
    private static final class InstanceHolder {
        private static final AnalyticsHelper instance = new AnalyticsHelper();
    }

    public static AnalyticsHelper getInstance() {
        return InstanceHolder.instance;
    }

    private AnalyticsHelper() {
    }

    public void init(Context context, String appId, String serverUrl) {
        TaAnalytics.init(context, appId, serverUrl);
    }

    public void track(String event, Map<String, String> properties) {
        TaAnalytics.track(event, properties);
    }
}
