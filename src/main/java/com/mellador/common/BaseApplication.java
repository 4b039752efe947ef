/*
 * Boots the SDK along with the process. onCreate stores the context, clears expired cache,
 * registers the SDK's activity callbacks and signals the launch to SdkInitializer. ConsentTasks
 * lets the consent step finish the analytics setup that those callbacks hold back.
 */
package com.mellador.common;

import android.app.Application;

import com.mellador.common.utils.ActivityTracker;

import data.cache.CacheScheduler;

/**
 * The app's Application: sets up the tracked context and the SDK's activity callbacks, and clears
 * the expired cache entries.
 */
public class BaseApplication extends Application {
    private SdkLifecycleCallbacks lifecycleCallbacks;
    /**
     * What waits for privacy consent; SdkInitializer.initStatSdk runs it.
     */
    public final ConsentTasks consentTasks = new ConsentTasks();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that ActivityTracker.getContext is ready before the callbacks or
        // SdkInitializer can need it.
        ActivityTracker.setContext(this);
        new CacheScheduler(this);
        lifecycleCallbacks = new SdkLifecycleCallbacks(this);
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        SdkInitializer.getInstance().onLaunch();
    }

    public class ConsentTasks {
        /**
         * Finishes the Umeng init that waited for consent.
         */
        public void init() {
            // It is null if called before onCreate, because consentTasks exists from construction.
            if (lifecycleCallbacks != null) {
                lifecycleCallbacks.initUmengIfNeeded();
            }
        }
    }
}
