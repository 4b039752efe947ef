package com.mellador.unionsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellador.common.utils.ActivityTracker;

/**
 * The ad SDK's SharedPreferences (setting id, cached game config).
 */
public class SpUtils {
    private static final String PREFS_NAME = "union_sdk";

    /**
     * Null while no application context is known.
     */
    private static SharedPreferences prefs() {
        Context context = ActivityTracker.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public static String getString(String key, String defValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defValue : prefs.getString(key, defValue);
    }
}
