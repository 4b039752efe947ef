/*
 * Builds stats events the way Analytics does for Umeng, with a label added and string-only values:
 * AdRequestEvent collects parameters in insertion order, build copies them into an Event that
 * nothing changes afterwards, and send passes key, label and map to CommonSdk.bmsStatEvent. The
 * copy lets a builder be extended and built again without touching events built earlier.
 */
package com.mellador.unionsdk.utils;

import com.mellador.common.CommonSdk;

import java.util.LinkedHashMap;

/**
 * Ad request/fill/show events for the own stats back end, through CommonSdk.bmsStatEvent, e.g.
 * {@code new Tracking.AdRequestEvent("request_all", "广告触发").put("ad_t", type).build().send()}.
 */
public class Tracking {

    public static class AdRequestEvent {
        private final String key;
        private final String label;
        private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

        /**
         * key names the event, label describes it (sent as the event's description).
         */
        public AdRequestEvent(String key, String label) {
            this.key = key;
            this.label = label;
        }

        /**
         * A tab parameter (tab1, tab2, ad_t, ...).
         */
        public AdRequestEvent put(String name, String value) {
            // A repeated name overwrites the earlier value but keeps its first position, as
            // LinkedHashMap does.
            params.put(name, value);
            return this;
        }

        public Event build() {
            return new Event(key, label, new LinkedHashMap<>(params));
        }
    }

    public static class Event {
        private final String key;
        private final String label;
        private final LinkedHashMap<String, String> params;

        private Event(String key, String label, LinkedHashMap<String, String> params) {
            this.key = key;
            this.label = label;
            this.params = params;
        }

        public void send() {
            CommonSdk.getInstance().bmsStatEvent(key, label, params);
        }
    }
}
