/*
 * Holds the parsed local Config and a main-thread handler for the ad code, and passes the base
 * SDK's static calls on to StatSdk and AdSettingsManager. init replaces the config entirely, so a
 * later init with bad text clears a config that was good before. Each static entry point delegates
 * at once, with no checks and no state of its own.
 */
package com.mellador.unionsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mellador.common.utils.MainHandler;
import com.mellador.stat.StatSdk;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.platform.AdSettingsManager;
import com.mellador.unionsdk.utils.LogUtils;

/**
 * Entry of the union ad SDK. The base SDK finds it by reflection and calls the static init,
 * initStat, initAdv and release; the ad code reads the local config and posts to the main thread
 * through getInstance().
 */
public class UnionSdkUtils {
    private static final String TAG = "UnionSdkUtils";

    /**
     * volatile, so a config set on one thread is visible to ad code that reads it on another.
     */
    private volatile Config config;
    /**
     * Bound to the main looper when the singleton is first created.
     */
    private final Handler mainHandler = new MainHandler(Looper.getMainLooper());

    public static UnionSdkUtils getInstance() {
        return Holder.INSTANCE;
    }

    private UnionSdkUtils() {
    }

    /**
     * The config parsed from UnionConfig.json; null before init or when the text was empty or
     * malformed.
     */
    public Config getConfig() {
        return config;
    }

    /**
     * Runs posted work on the UI thread, whatever thread posts it.
     */
    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Parses the text of the UnionConfig.json asset into the config.
     */
    public static void init(String json) {
        Config parsed = null;
        // Null or empty text skips parsing and leaves the config null. A parse error is logged,
        // not thrown, so init never fails the caller.
        if (!TextUtils.isEmpty(json)) {
            try {
                parsed = new Gson().fromJson(json, Config.class);
            } catch (Exception e) {
                LogUtils.log(TAG, "UnionConfig.json unreadable: " + e);
            }
        }
        getInstance().config = parsed;
    }

    /**
     * Stats upload interval (seconds) for StatSdk.
     */
    public static void initStat(int interval) {
        // StatSdk.setInterval ignores non-positive values and keeps its current interval.
        StatSdk.setInterval(interval);
    }

    /**
     * Starts the ad settings chain (block check, settings, then own mediation or GroMore).
     */
    public static void initAdv() {
        AdSettingsManager.getInstance().checkBlocked();
    }

    /**
     * Releases the ads of whichever mediation is in use (AdSettingsManager.initAds releases).
     */
    public static void release() {
        AdSettingsManager.getInstance().initAds();
    }

    private static class Holder {
        private static final UnionSdkUtils INSTANCE = new UnionSdkUtils();
    }
}
