package com.mellador.common.utils;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * TA analytics. No TA SDK is bundled, so after init the events are only kept, in the order
 * received, as JSON {"event", "properties", "time"}; before init they are dropped.
 */
public class AnalyticsHelper {
    private String appId;
    private String serverUrl;
    private final List<String> events = new ArrayList<>();

    private static final class InstanceHolder {
        private static final AnalyticsHelper instance = new AnalyticsHelper();
    }

    public static AnalyticsHelper getInstance() {
        return InstanceHolder.instance;
    }

    private AnalyticsHelper() {
    }

    public void init(Context context, String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
        UnionLog.log("AnalyticsHelper", "TA init " + appId + " " + serverUrl);
    }

    public boolean isInitialized() {
        return appId != null;
    }

    public void track(String event, Map<String, String> properties) {
        if (!isInitialized()) {
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("event", event);
            jo.put("properties", properties == null ? new JSONObject() : new JSONObject(properties));
            jo.put("time", System.currentTimeMillis());
            synchronized (events) {
                events.add(jo.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
