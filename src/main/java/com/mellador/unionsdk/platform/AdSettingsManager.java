/*
 * Decides, from server responses, whether ads go through AdManager, which uses numeric position
 * ids, or through AdManagerHolder, and then sends each show, hide and load request down the chosen
 * path. checkBlocked starts the chain: a block check, then fetchSettings for a uuid, then
 * requestSettings and loadSettingUnits, each ending in GameConfigManager.init or
 * AdManagerHolder.init. The shared state is the useGromore flag and the setting id stored under
 * UNIONSDK_SETTING_ID in SpUtils. The flag starts false, so requests made before the chain
 * finishes take the AdManager path. The public show, close and load methods post their work to the
 * main handler, so the ad calls run on that handler's thread.
 */
package com.mellador.unionsdk.platform;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.mellador.gromore.AdManagerHolder;
import com.mellador.httplib.okhttp.FailResponse;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.httplib.okhttp.RequestParams;
import com.mellador.httplib.okhttp.Result;
import com.mellador.httplib.okhttp.SuccessResponse;
import com.mellador.stat.StatSdk;
import com.mellador.stat.callback.UuidListener;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.MultiConfig;
import com.mellador.unionsdk.platform.GameConfigManager.AdType;
import com.mellador.unionsdk.utils.SpUtils;
import com.mellador.unionsdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached only through getInstance, so one useGromore flag governs all ad routing in the
 * process.
 */
public class AdSettingsManager {
    // True when the server setting routes ads through GroMore instead of the own mediation.
    private boolean useGromore = false;

    /**
     * The instance is built when InstanceHolder is first loaded, which the JVM does once, so no
     * locking is needed here.
     */
    public static AdSettingsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AdSettingsManager() {
    }

    /**
     * When unionSdkAppId is empty this returns at once and no settings are fetched. Otherwise it
     * posts the device id, app id and channel to the block check. The body is handled in
     * onResponse; onSuccess is empty.
     */
    public void checkBlocked() {
        final String appName = UnionSdkUtils.getInstance().getConfig().unionSdkAppId;
        if (!TextUtils.isEmpty(appName)) {
            OkHttp.getInstance().executePost(new RequestParams.Builder(RequestParams.RequestType.POST)
                    .url("https://game.ads-service.example/common/user_op/is_bl_opi")
                    .addParams("open_id", DeviceConfig.getDeviceId(Utils.getContext()))
                    .addParams("app_name", appName)
                    .addParams("platform_name", UnionSdkUtils.getInstance().getConfig().UMChannel).build(), new Result<Object>() {
                @Override
                public void onSuccess(SuccessResponse<Object> res) {
                }

                @Override
                public void onFail(FailResponse<Object> response) {
                    // A failed block check is treated as not blocked, and settings are still
                    // fetched.
                    fetchSettings();
                }

                @Override
                public void onResponse(String res) {
                    // Reads data.is_block from the raw body. A blocked user gets setNoAd(true) and
                    // the chain stops here. An unblocked user gets setNoAd(false) and the chain
                    // continues, for example {"data":{"is_block":false}} leads to fetchSettings.
                    try {
                        JSONObject object = new JSONObject(res);
                        JSONObject data = object.getJSONObject("data");
                        boolean isBlocked = data.getBoolean("is_block");
                        AdManager.getInstance().setNoAd(isBlocked);
                        if (!isBlocked) {
                            fetchSettings();
                        }
                    } catch (JSONException e) {
                        fetchSettings();
                    }
                }
            });
        }
    }

    /**
     * Calls release on the manager of the current path only: AdManagerHolder when useGromore is
     * set, AdManager otherwise.
     */
    public void initAds() {
        if (useGromore) {
            AdManagerHolder.release();
        } else {
            AdManager.getInstance().release();
        }
    }

    /**
     * Each closeCurrent, refresh and load method passes the AdManager position id for its type
     * only on the own path. On the AdManagerHolder path it passes an empty string, because no
     * runnable parses posId there. The id is made text with + "" and parsed back with
     * Long.parseLong inside the posted runnable.
     */
    public void closeCurrentBanner() {
        if (useGromore) {
            closeBanner("");
        } else {
            closeBanner(AdManager.getInstance().getPosId(AdType.banner) + "");
        }
    }

    public void closeCurrentFeed() {
        if (useGromore) {
            closeFeed("");
        } else {
            closeFeed(AdManager.getInstance().getPosId(AdType.feed) + "");
        }
    }

    /**
     * width and height pass through unchanged. On the AdManagerHolder path nothing is loaded,
     * because loadFeedWithSize acts only when useGromore is false.
     */
    public void loadFeed(int width, int height) {
        if (useGromore) {
            loadFeedWithSize("", width, height);
        } else {
            loadFeedWithSize(AdManager.getInstance().getPosId(AdType.feed) + "", width, height);
        }
    }

    public void refreshBanner() {
        if (useGromore) {
            showBanner("");
        } else {
            showBanner(AdManager.getInstance().getPosId(AdType.banner) + "");
        }
    }

    public void refreshFeed() {
        if (useGromore) {
            showFeed("");
        } else {
            showFeed(AdManager.getInstance().getPosId(AdType.feed) + "");
        }
    }

    public void refreshInterstitial() {
        if (useGromore) {
            showInterstitial("");
        } else {
            showInterstitial(AdManager.getInstance().getPosId(AdType.interstitial) + "");
        }
    }

    public void refreshRewardVideo() {
        if (useGromore) {
            showRewardVideo("");
        } else {
            showRewardVideo(AdManager.getInstance().getPosId(AdType.rewardVideo) + "");
        }
    }

    public void refreshSplash() {
        if (useGromore) {
            showSplash("");
        } else {
            showSplash(AdManager.getInstance().getPosId(AdType.splash) + "");
        }
    }

    /**
     * A uuid is needed before any settings request. If none can be had, routing falls back to the
     * own path and GameConfigManager.init gets an empty app id. If one arrives, requestSettings
     * carries on the chain from the listener callback.
     */
    private void fetchSettings() {
        StatSdk.getUuidAsync(new UuidListener() {
            @Override
            public void onFail(String s) {
                useGromore = false;
                GameConfigManager.getInstance().init("");
            }

            @Override
            public void onSuccess(String uuid) {
                requestSettings(uuid);
            }
        });
    }

    /**
     * Second stage: loads the units for a known setting id. The sdk field picks the path. "wonder"
     * keeps the own path and starts it with app_id. Any other value sets useGromore and hands the
     * whole MultiConfig to AdManagerHolder.init.
     */
    private void loadSettingUnits(String settingId) {
        OkHttp.getInstance().executePost(new RequestParams.Builder(RequestParams.RequestType.POST)
                .url("https://game.ads-service.example/common/w-sdk/ad-sdk-setting-units")
                .addParams("setting_id", settingId).build(), new Result<MultiConfig>() {
            @Override
            public void onSuccess(SuccessResponse<MultiConfig> res) {
                // equals is called on res.data.sdk, so a response that reaches onSuccess must
                // carry data with a non-null sdk.
                if (res.data.sdk.equals("wonder")) {
                    useGromore = false;
                    GameConfigManager.getInstance().init(res.data.app_id);
                } else {
                    useGromore = true;
                    AdManagerHolder.init(res.data);
                }
            }

            @Override
            public void onFail(FailResponse<MultiConfig> response) {
                // Code 4000 clears the stored setting id and restarts at fetchSettings, so
                // requestSettings asks the server for a new id instead of reusing the refused one.
                // Any other failure falls back to the own path with an empty app id.
                if (response.code == 4000) {
                    SpUtils.putString("UNIONSDK_SETTING_ID", "");
                    fetchSettings();
                } else {
                    useGromore = false;
                    GameConfigManager.getInstance().init("");
                }
            }
        });
    }

    /**
     * First stage. A setting id stored by an earlier run skips the settings request and goes
     * straight to loadSettingUnits. Otherwise the app name, versionName, platform, channel and
     * uuid are posted. A returned setting_id is stored before its units are loaded.
     */
    private void requestSettings(String uuid) {
        String version = "";
        // If the package lookup fails, version is sent as an empty string.
        try {
            PackageInfo packageInfo = Utils.getContext().getPackageManager().getPackageInfo(Utils.getContext().getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String settingId = SpUtils.getString("UNIONSDK_SETTING_ID", "");
        if (!TextUtils.isEmpty(settingId)) {
            loadSettingUnits(settingId);
            return;
        }
        OkHttp.getInstance().executePost(new RequestParams.Builder(RequestParams.RequestType.POST)
                .url("https://game.ads-service.example/common/w-sdk/ad-sdk-setting")
                .addParams("app_name", UnionSdkUtils.getInstance().getConfig().bmsAppName)
                .addParams("version", version)
                .addParams("platform", "android")
                .addParams("channel", UnionSdkUtils.getInstance().getConfig().UMChannel)
                .addParams("uuid", uuid).build(), new Result<MultiConfig>() {
            @Override
            public void onSuccess(SuccessResponse<MultiConfig> res) {
                // The stored id is read again. If one was stored while this request was in flight,
                // the response is ignored and nothing more starts from here.
                String storedSettingId = SpUtils.getString("UNIONSDK_SETTING_ID", "");
                if (!TextUtils.isEmpty(storedSettingId)) {
                    return;
                }
                // Without a setting_id there is no unit lookup. The own path is started with the
                // response's app_id, or with an empty one when data is null.
                if (res.data != null && !TextUtils.isEmpty(res.data.setting_id)) {
                    SpUtils.putString("UNIONSDK_SETTING_ID", res.data.setting_id);
                    loadSettingUnits(res.data.setting_id);
                } else {
                    useGromore = false;
                    GameConfigManager.getInstance().init(res.data != null ? res.data.app_id : "");
                }
            }

            @Override
            public void onFail(FailResponse<MultiConfig> response) {
                useGromore = false;
                GameConfigManager.getInstance().init("");
            }
        });
    }

    /**
     * Errors are caught at two levels. The outer catch covers getting the handler and posting. The
     * inner one covers the ad call, including the NumberFormatException from a posId that is not a
     * number. useGromore is read when the runnable runs, not when it is posted. For example, on
     * the own path closeBanner("12") hides banner 12, while closeBanner("") fails to parse and
     * only prints the trace.
     */
    public void closeBanner(final String posId) {
        try {
            UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (useGromore) {
                            AdManagerHolder.getAdManager().hideBanner();
                        } else {
                            long pid = Long.parseLong(posId);
                            AdManager.getInstance().hideBanner(pid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the own path hides a feed. With useGromore set, the runnable does nothing.
     */
    public void closeFeed(final String posId) {
        try {
            UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!useGromore) {
                            long pid = Long.parseLong(posId);
                            AdManager.getInstance().hideFeed(pid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a feed of the given size for the parsed id, on the own path only.
     */
    public void loadFeedWithSize(final String posId, final int width, final int height) {
        try {
            UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!useGromore) {
                            long pid = Long.parseLong(posId);
                            AdManager.getInstance().loadFeed(pid, width, height);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the AdManagerHolder path posId is ignored and the banner type is shown. On the own path a
     * banner is loaded for the parsed id.
     */
    public void showBanner(final String posId) {
        try {
            UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (useGromore) {
                            AdManagerHolder.getAdManager().show(AdType.banner);
                        } else {
                            long pid = Long.parseLong(posId);
                            AdManager.getInstance().loadBanner(pid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a feed for the parsed id, on the own path only.
     */
    public void showFeed(final String posId) {
        try {
            UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!useGromore) {
                            long pid = Long.parseLong(posId);
                            AdManager.getInstance().requestFeed(pid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same split as showBanner: a type-based show on the AdManagerHolder path, an id-based load on
     * the own path.
     */
    public void showInterstitial(final String posId) {
        try {
            UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (useGromore) {
                            AdManagerHolder.getAdManager().show(AdType.interstitial);
                        } else {
                            long pid = Long.parseLong(posId);
                            AdManager.getInstance().loadInterstitial(pid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRewardVideo(final String posId) {
        try {
            UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (useGromore) {
                            AdManagerHolder.getAdManager().show(AdType.rewardVideo);
                        } else {
                            long pid = Long.parseLong(posId);
                            AdManager.getInstance().loadRewardVideo(pid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSplash(final String posId) {
        try {
            UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (useGromore) {
                            AdManagerHolder.getAdManager().show(AdType.splash);
                        } else {
                            long pid = Long.parseLong(posId);
                            AdManager.getInstance().loadSplash(pid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INSTANCE is created the first time getInstance touches this holder class.
     */
    private static class InstanceHolder {
        private static AdSettingsManager INSTANCE = new AdSettingsManager();
    }
}
