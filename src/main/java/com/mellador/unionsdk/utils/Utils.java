/*
 * Static holder of the ad SDK's shared state: the game activity, held weakly, and the game's event
 * listener. findAct replaces an unusable held activity with ActivityTracker's current one, and
 * track sends every TrackEvent to the listener through the main handler, so game code always
 * receives events on the main thread whichever thread reported them.
 */
package com.mellador.unionsdk.utils;

import android.app.Activity;
import android.content.Context;

import com.mellador.common.utils.ActivityTracker;
import com.mellador.unionsdk.UnionSdkUtils;

import java.lang.ref.WeakReference;

import listener.JsEventListener;

/**
 * Context and current game activity for the ad SDK, and the one way ad events reach the game.
 * setActivity and findAct are called by reflection from SdkInitializer.onActivityStart.
 */
public class Utils {
    // Weak, so a finished game activity is not kept alive by the SDK.
    private static WeakReference<Activity> activityRef;
    private static JsEventListener jsEventListener;

    public static Context getContext() {
        // Independent of the held game activity; ActivityTracker supplies it.
        return ActivityTracker.getContext();
    }

    /**
     * The game activity ads are shown on; null before one was set or after it was collected.
     */
    public static Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public static void setActivity(Activity activity) {
        // Null clears the field instead of wrapping null, and getActivity's null check covers both
        // that case and a collected referent.
        activityRef = activity == null ? null : new WeakReference<>(activity);
    }

    /**
     * Drops a held activity that is gone or finishing and takes the tracker's current (last
     * resumed) activity instead, if that one is not finishing. SdkInitializer then hands over the
     * starting game activity through setActivity.
     */
    public static void findAct() {
        Activity activity = getActivity();
        // A held activity that is alive and not finishing is kept, even when another activity has
        // since become current.
        if (activity == null || activity.isFinishing()) {
            Activity current = ActivityTracker.getCurrentActivity();
            // If the current activity is finishing too, the field is cleared and getActivity
            // returns null until setActivity is called.
            setActivity(current != null && !current.isFinishing() ? current : null);
        }
    }

    /**
     * The game's listener for ad events; null stops delivery.
     */
    public static void setJsEventListener(JsEventListener listener) {
        jsEventListener = listener;
    }

    /**
     * Hands the event's name to the game's listener on the main thread, whatever thread reports
     * it. Without a listener the event is only logged.
     */
    public static void track(final TrackEvent event) {
        LogUtils.log("Utils", "track: " + event.name());
        // Read once into a local, so a concurrent setJsEventListener(null) cannot null it between
        // the check and the posted run; the event goes to the listener present when track was
        // called.
        final JsEventListener listener = jsEventListener;
        if (listener != null) {
            UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onMessage(event.name());
                }
            });
        }
    }
}
