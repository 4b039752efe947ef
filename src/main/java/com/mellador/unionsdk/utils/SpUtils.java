/*
 * Static pass-throughs to PrefsHelper for string values only; key, value and default reach it
 * unchanged.
 */
package com.mellador.unionsdk.utils;

import com.mellador.common.utils.PrefsHelper;

/**
 * The ad SDK's preferences (setting id, cached game config), kept with the base SDK's.
 */
public class SpUtils {

    public static void putString(String key, String value) {
        PrefsHelper.put(key, value);
    }

    public static String getString(String key, String defValue) {
        return PrefsHelper.getString(key, defValue);
    }
}
