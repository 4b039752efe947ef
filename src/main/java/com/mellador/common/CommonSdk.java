/*
 * Singleton that fans events out to the SDK's back end, Umeng and TA analytics, and holds the
 * channel override and the applied startup config. logEvent is the usual path: it looks up the
 * event description, then calls bmsStatEvent, the TA tracker and, optionally, umengEvent. release
 * drops the config so that the next start loads it again.
 */
package com.mellador.common;

import com.mellador.common.bean.OtherConfig;
import com.mellador.common.utils.ActivityTracker;
import com.mellador.common.utils.AnalyticsHelper;
import com.mellador.common.utils.StatEvents;
import com.mellador.stat.StatSdk;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry point for the SDK's events: StatSdk (the own back end), Umeng and TA analytics.
 */
public class CommonSdk {
    private static String channel;
    private OtherConfig config;

    /**
     * Holder idiom: the JVM builds the instance on the first getInstance call, once and
     * thread-safely.
     */
    private static final class InstanceHolder {
        private static final CommonSdk instance = new CommonSdk();
    }

    public static CommonSdk getInstance() {
        return InstanceHolder.instance;
    }

    private CommonSdk() {
    }

    /**
     * A channel set here takes precedence over the union config file's (SdkConfigManager).
     */
    public static void setChannel(String value) {
        channel = value;
    }

    public static String getChannel() {
        return channel;
    }

    public void setConfig(OtherConfig otherConfig) {
        config = otherConfig;
    }

    /**
     * The config SdkInitializer applied, or null before it is applied.
     */
    public OtherConfig getConfig() {
        return config;
    }

    /**
     * Queues the event for the StatSdk upload; params may be null.
     */
    public void bmsStatEvent(String key, String desc, LinkedHashMap<String, String> params) {
        StatSdk.onEvent(key, desc, params);
    }

    /**
     * Sends the event to Umeng when its library is present; params may be null.
     */
    public void umengEvent(String key, LinkedHashMap<String, Object> params) {
        // Catching Throwable also absorbs NoClassDefFoundError when the Umeng library is absent
        // from the build.
        try {
            // A null params becomes an empty map, so Umeng always receives a map.
            Map<String, Object> map = params == null ? new LinkedHashMap<String, Object>() : params;
            MobclickAgent.onEventObject(ActivityTracker.getContext(), key, map);
        } catch (Throwable e) {
            // Umeng is optional
        }
    }

    /**
     * A StatEvents key with its StatEvents.descriptions text, to StatSdk and TA analytics, and to
     * Umeng too when toUmeng is true.
     */
    public void logEvent(String key, boolean toUmeng, LinkedHashMap<String, String> params) {
        // An unknown key yields a null description.
        bmsStatEvent(key, StatEvents.descriptions.get(key), params);
        AnalyticsHelper.getInstance().track(key, params);
        if (toUmeng) {
            // Copied because Umeng takes Object values while params holds Strings.
            umengEvent(key, params == null ? null : new LinkedHashMap<String, Object>(params));
        }
    }

    /**
     * The game activity is gone: the next one starts the SDK (config, consent, ...) afresh.
     */
    public static void release() {
        // With config null, a loading page that starts afterwards waits instead of closing at
        // once.
        getInstance().config = null;
        SdkInitializer.getInstance().releaseInstance();
    }
}
