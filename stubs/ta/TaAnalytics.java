package ta;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the TA analytics SDK (not the real service): init records the app id and server
 * URL; each event tracked after init is kept, with a copy of its properties, in {@link #events}.
 */
public class TaAnalytics {
    public static volatile String appId;
    public static volatile String serverUrl;
    /** Every event tracked after init, in order; a test reads (and clears) it. */
    public static final List<Event> events = new CopyOnWriteArrayList<>();

    /** One recorded event: its name and a copy of its properties (null when sent without any). */
    public static class Event {
        public final String name;
        public final Map<String, String> properties;

        Event(String name, Map<String, String> properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    public static void init(Context context, String appId, String serverUrl) {
        TaAnalytics.appId = appId;
        TaAnalytics.serverUrl = serverUrl;
    }

    /** Before init there is no app to send for: the event is dropped. */
    public static void track(String event, Map<String, String> properties) {
        if (appId != null) {
            events.add(new Event(event, properties == null ? null : new LinkedHashMap<>(properties)));
        }
    }
}
