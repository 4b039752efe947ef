/*
 * All state is static and shared: a synchronized in-memory queue of JSON events, a main-looper
 * handler and an upload task that reschedules itself. onEvent only adds to the queue.
 * sendImmediately drains the whole queue into one POST. The started flag, set by initInternal and
 * cleared by onDestroy, gates every upload. onResume and onPause pair up through resumeTime, and
 * queued events exist only in memory.
 */
package com.mellador.stat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mellador.common.utils.ActivityTracker;
import com.mellador.common.utils.PrefsHelper;
import com.mellador.httplib.okhttp.FailResponse;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.httplib.okhttp.RequestParams;
import com.mellador.httplib.okhttp.Result;
import com.mellador.httplib.okhttp.SuccessResponse;
import com.mellador.stat.callback.UuidListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's own stats: events are queued and, once initInternal has run (after privacy
 * consent), uploaded every interval seconds and on sendImmediately. A failed upload puts its
 * events back in front of the queue.
 */
public class StatSdk {
    private static final String UPLOAD_URL = "https://stat.sdk-config.example/stat/v1/upload";
    private static final String UUID_KEY = "STAT_UUID";

    /**
     * Holds the application context, so keeping it in a static field does not hold an activity.
     */
    private static Context context;
    /**
     * Seconds between uploads; stays 40 until preInit or setInterval supplies a positive value.
     */
    private static int interval = 40;
    private static boolean started = false;
    private static long resumeTime = 0;
    private static final List<JSONObject> queue = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main thread and only builds the request, while OkHttp threads do the network
     * call. It then posts itself again one interval later.
     */
    private static final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            sendImmediately();
            handler.postDelayed(this, interval * 1000L);
        }
    };

    /**
     * Before consent: keeps the context and interval; events are queued, nothing is uploaded.
     */
    public static void preInit(Context ctx, int intervalSeconds) {
        // ctx must be non-null here, unlike initInternal, which accepts null and keeps the earlier
        // context.
        context = ctx.getApplicationContext();
        setInterval(intervalSeconds);
    }

    /**
     * After consent: starts the periodic upload.
     */
    public static void initInternal(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
        started = true;
        // Removing first leaves a single pending upload even when initInternal is called
        // repeatedly; the first upload comes one full interval later, not at once.
        handler.removeCallbacks(uploadTask);
        handler.postDelayed(uploadTask, interval * 1000L);
    }

    public static void setInterval(int intervalSeconds) {
        // A zero or negative interval is ignored, and the previous value is kept.
        if (intervalSeconds <= 0) {
            return;
        }
        interval = intervalSeconds;
        // Before start, only the value changes. Once started, the pending upload moves to one new
        // interval from now: setInterval(10) called 35 s into a 40 s wait uploads 10 s later, not
        // 5.
        if (started) {
            handler.removeCallbacks(uploadTask);
            handler.postDelayed(uploadTask, interval * 1000L);
        }
    }

    public static void onEvent(String key, String desc, Map<String, String> params) {
        try {
            JSONObject event = new JSONObject();
            event.put("key", key);
            event.put("desc", desc == null ? "" : desc);
            event.put("params", params == null ? new JSONObject() : new JSONObject(params));
            event.put("time", System.currentTimeMillis());
            // Each event carries the device UUID, which is empty while there is no context;
            // getUuid may create and store it on first use.
            event.put("uuid", getUuid());
            // Events are queued whether or not the SDK has started, so events from before consent
            // wait for the first upload.
            synchronized (queue) {
                queue.add(event);
            }
        } catch (Exception e) {
            // A JSONException, such as one from a null key, drops only this event.
            e.printStackTrace();
        }
    }

    public static void onResume(Context ctx) {
        resumeTime = SystemClock.elapsedRealtime();
        onEvent("session_start", "会话开始", null);
    }

    public static void onPause(Context ctx) {
        Map<String, String> params = new LinkedHashMap<>();
        // duration is in milliseconds since the last onResume, or 0 if none is pending. Resetting
        // resumeTime stops a second onPause from counting the same span. Resume at 1000 ms and
        // pause at 6000 ms give 5000.
        params.put("duration", String.valueOf(resumeTime == 0 ? 0 : SystemClock.elapsedRealtime() - resumeTime));
        resumeTime = 0;
        onEvent("session_end", "会话结束", params);
    }

    /**
     * Uploads everything queued, if started.
     */
    public static void sendImmediately() {
        // Falls back to ActivityTracker's context when neither preInit nor initInternal has set
        // one.
        Context ctx = context != null ? context : ActivityTracker.getContext();
        if (!started || ctx == null) {
            return;
        }
        final List<JSONObject> batch;
        synchronized (queue) {
            if (queue.isEmpty()) {
                return;
            }
            // The batch is copied and the queue cleared under the lock, so events added during the
            // upload go into the next batch.
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        // The events travel as one form field that holds a JSON array string, next to the package
        // name.
        RequestParams params = new RequestParams.Builder(RequestParams.RequestType.POST).url(UPLOAD_URL)
                .addParams("app", ctx.getPackageName())
                .addParams("events", new JSONArray(batch).toString())
                .build();
        // The callbacks run on an OkHttp thread, which is why onFail takes the queue lock.
        OkHttp.getInstance().executePost(params, new Result<Object>() {
            @Override
            public void onSuccess(SuccessResponse<Object> response) {
            }

            @Override
            public void onFail(FailResponse<Object> response) {
                synchronized (queue) {
                    // Reinserting at index 0 keeps the failed events ahead of newer ones, in time
                    // order. Failure here includes a non-zero envelope code as well as network and
                    // HTTP errors.
                    queue.addAll(0, batch);
                }
            }
        });
    }

    /**
     * Flushes and stops the periodic upload.
     */
    public static void onDestroy() {
        // The final upload is started, not awaited. If it fails, its events go back into the queue
        // and wait for a later initInternal.
        sendImmediately();
        handler.removeCallbacks(uploadTask);
        started = false;
    }

    public static void getUuidAsync(final UuidListener listener) {
        // Runs on the main thread; the listener gets the UUID there, or onFail when getUuid
        // returns an empty value because no context exists.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String uuid = getUuid();
                if (TextUtils.isEmpty(uuid)) {
                    listener.onFail("no context");
                } else {
                    listener.onSuccess(uuid);
                }
            }
        });
    }

    /**
     * The device's UUID, made once and kept in preferences; "" without a context.
     */
    private static synchronized String getUuid() {
        // synchronized, so two first calls from different threads cannot create and store two
        // different UUIDs. The check uses the same context as PrefsHelper, so a UUID is never
        // created without somewhere to store it.
        if (ActivityTracker.getContext() == null) {
            return "";
        }
        String uuid = PrefsHelper.getString(UUID_KEY, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PrefsHelper.put(UUID_KEY, uuid);
        }
        return uuid;
    }
}
