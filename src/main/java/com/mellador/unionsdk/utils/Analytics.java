/*
 * Builds events in two steps: EventBuilder collects parameters in insertion order, build copies
 * them into an Event that nothing changes afterwards, and send passes key and map to CommonSdk.
 * Because of the copy, a builder can take more parameters and build again without altering an
 * event built earlier.
 */
package com.mellador.unionsdk.utils;

import com.mellador.common.CommonSdk;

import java.util.LinkedHashMap;

/**
 * Ad analytics events sent to Umeng through CommonSdk.umengEvent, e.g.
 * {@code new Analytics.EventBuilder("ad_fill").put("ID", posName).build().send()}.
 */
public class Analytics {

    public static class EventBuilder {
        private final String key;
        private final LinkedHashMap<String, Object> params = new LinkedHashMap<>();

        public EventBuilder(String key) {
            this.key = key;
        }

        public EventBuilder put(String name, String value) {
            // A repeated name overwrites the earlier value but keeps its first position, as
            // LinkedHashMap does.
            params.put(name, value);
            return this;
        }

        /**
         * Elapsed milliseconds, sent as the value "duration" (a Long) in the event's map.
         */
        public EventBuilder setDuration(long duration) {
            // Writes the same map as put, so put with the name duration and setDuration overwrite
            // each other, the later call winning.
            params.put("duration", duration);
            return this;
        }

        public Event build() {
            return new Event(key, new LinkedHashMap<>(params));
        }
    }

    public static class Event {
        private final String key;
        private final LinkedHashMap<String, Object> params;

        private Event(String key, LinkedHashMap<String, Object> params) {
            this.key = key;
            this.params = params;
        }

        public void send() {
            CommonSdk.getInstance().umengEvent(key, params);
        }
    }
}
