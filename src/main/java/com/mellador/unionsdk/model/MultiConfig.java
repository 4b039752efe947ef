/*
 * Gson model whose snake-case field names are the JSON keys themselves; units stays null when the
 * response has none, and each unit carries only a type code and an id.
 */
package com.mellador.unionsdk.model;

import java.util.List;

/**
 * Ad settings from the back end (ad-sdk-setting and ad-sdk-setting-units). sdk "wonder" keeps
 * the own mediation with app_id; any other value hands units to GroMore.
 */
public class MultiConfig {
    public String sdk;
    public String app_id;
    public String setting_id;
    public List<Units> units;

    /**
     * One GroMore ad unit. unit_type: 2 banner, 3 splash, 5 reward video, 6 or 10 interstitial.
     */
    public static class Units {
        public int unit_type;
        public String unit_id;
    }
}
