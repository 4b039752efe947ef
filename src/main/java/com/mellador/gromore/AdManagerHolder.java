/*
 * Static holder that connects the ad SDK to the union SDK. init builds the TTAdSdk config from the
 * back-end app id and the app's label, notifies GameConfigManager's listener, creates the
 * GromoreAdManager and starts the SDK asynchronously. Controller creation waits for the start
 * callback and is moved to the main thread. getAdManager and release share the single static
 * field. A start failure is only logged, and the manager stays in place.
 */
package com.mellador.gromore;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.MultiConfig;
import com.mellador.unionsdk.platform.GameConfigManager;
import com.mellador.unionsdk.platform.GromoreAdManager;
import com.mellador.unionsdk.utils.LogUtils;
import com.mellador.unionsdk.utils.Utils;

/**
 * Starts GroMore mediation for the settings the back end returned (app id and ad units) and
 * holds the GromoreAdManager that serves the ad commands.
 */
public class AdManagerHolder {
    private static final String TAG = "Gromore";

    private static GromoreAdManager adManager;

    /**
     * Inits and starts the SDK with config.app_id. The manager exists at once; its controllers
     * are created and loaded once the SDK has started, so commands before that do nothing.
     */
    public static void init(MultiConfig config) {
        // init needs Utils.getContext() to return a context, because it is used for the package
        // manager without a null check.
        Context context = Utils.getContext();
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(config.app_id)
                .appName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString())
                .useTextureView(false)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .build());
        // The listener receives the config before the manager exists, and whether or not the SDK
        // start later succeeds.
        if (GameConfigManager.listener != null) {
            GameConfigManager.listener.onMultiConfigLoaded(config);
        }
        // The manager is stored before start, so getAdManager returns it at once. The final local
        // lets the callback reach this exact instance even if a later init replaces the field.
        final GromoreAdManager manager = new GromoreAdManager(config);
        adManager = manager;
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                LogUtils.log(TAG, "start success");
                // createControllers always runs on the UI thread, posted through the main handler,
                // whatever thread calls success.
                UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        manager.createControllers();
                    }
                });
            }

            @Override
            public void fail(int code, String msg) {
                LogUtils.log(TAG, "start fail: code = " + code + " msg = " + msg);
            }
        });
    }

    /**
     * The GroMore manager, or null before init or after release.
     */
    public static GromoreAdManager getAdManager() {
        return adManager;
    }

    /**
     * Destroys every loaded controller.
     */
    public static void release() {
        // Clearing the field makes later getAdManager calls return null, so a second release does
        // nothing.
        if (adManager != null) {
            adManager.destroy();
            adManager = null;
        }
    }
}
