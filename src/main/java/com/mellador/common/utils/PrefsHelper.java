/*
 * Static wrapper over one private SharedPreferences file, which is looked up again from
 * ActivityTracker.getContext() on every call. The typed getters fall back to the caller's default.
 * put picks the editor method from the value's runtime type and saves with apply. The helper also
 * keeps one long, the saved app update time, under a fixed key.
 */
package com.mellador.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, on ActivityTracker's context. Without a context, reads give the default
 * and writes are dropped.
 */
public class PrefsHelper {
    private static final String NAME = "mellador_sdk";
    private static final String UPDATE_TIME_KEY = "APP_UPDATE_TIME";

    /**
     * Null while ActivityTracker has no context; every caller checks for null before using the
     * preferences.
     */
    private static SharedPreferences prefs() {
        Context context = ActivityTracker.getContext();
        return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = prefs();
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static String getString(String key, String defValue) {
        SharedPreferences sp = prefs();
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences sp = prefs();
        return sp == null ? defValue : sp.getLong(key, defValue);
    }

    /**
     * Stores a Boolean, Long or String (null too) under its own type.
     */
    public static void put(String key, Object value) {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // Any other type, such as an Integer, reaches the String cast and throws
        // ClassCastException; a null value passes that cast.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    /**
     * 0 when nothing was saved or no context is available.
     */
    public static long getSavedUpdateTime() {
        return getLong(UPDATE_TIME_KEY, 0L);
    }

    public static void saveUpdateTime(long updateTime) {
        put(UPDATE_TIME_KEY, updateTime);
    }
}
