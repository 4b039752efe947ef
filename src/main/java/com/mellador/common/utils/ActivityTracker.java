/*
 * Static holder that lets SDK code find a context and an activity to show UI on. setContext,
 * called from BaseApplication.onCreate, keeps the application context and hooks lifecycle
 * callbacks that follow the resumed activity. SdkInitializer sets the top activity, and clear and
 * reset drop it. Two helpers read the GAME_ENTRY meta-data and a stream.
 */
package com.mellador.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Process-wide context and activity bookkeeping. The top activity is the one SdkInitializer
 * started on (the game activity); the current activity is the last resumed one.
 */
public class ActivityTracker {
    private static Context context;
    /**
     * A strong reference, so the activity stays alive until clear or reset drops it.
     */
    private static Activity topActivity;
    /**
     * Weak, so the tracker never keeps a closed activity alive; get() may return null.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static LifecycleState state;

    /**
     * Keeps the application context; given the Application, it also follows the resumed activity.
     */
    public static void setContext(Context ctx) {
        // Using the application context avoids holding an activity; a context without one is kept
        // as is.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    // Every resume replaces it, so it names the latest resumed activity.
                    currentActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Compared first, so destroying an older activity doesn't clear a newer one
                    // that has already resumed.
                    if (currentActivity.get() == activity) {
                        currentActivity = new WeakReference<>(null);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }
            });
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getTopActivity() {
        return topActivity;
    }

    public static void setTopActivity(Activity activity) {
        topActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static void setState(LifecycleState lifecycleState) {
        state = lifecycleState;
    }

    /**
     * Forgets the top activity, so the next activity SdkInitializer sees becomes the top one.
     */
    public static void clear() {
        topActivity = null;
    }

    /**
     * The game activity is gone: forgets the activities and the state; the context stays.
     */
    public static void reset() {
        topActivity = null;
        currentActivity = new WeakReference<>(null);
        state = null;
    }

    /**
     * The entry activity's class name from meta-data GAME_ENTRY, or "" when it is not set.
     */
    public static String getGameEntry(Context ctx) {
        try {
            // Meta-data is read from the application element of the manifest.
            Bundle metaData = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.getString("GAME_ENTRY") != null) {
                return metaData.getString("GAME_ENTRY");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Missing meta-data, a missing key and a lookup failure all end here with an empty string.
        return "";
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String readStream(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            // Bytes are collected first and decoded once, so a multi-byte character split across
            // chunks still decodes correctly.
            return bos.toString("UTF-8");
        } finally {
            // Closed in finally, on success and on read failure alike, so the stream can't be
            // reused afterwards.
            is.close();
        }
    }
}
