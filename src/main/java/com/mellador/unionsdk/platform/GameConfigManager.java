/*
 * Fetches the per-app remote game configuration and uses it to start ad mediation. init resolves
 * the app id from its argument or from the local config, and requestConfig downloads the JSON,
 * caching any non-empty body and otherwise falling back to the cached copy. The chosen text is
 * parsed on the main handler by configCallback: remote platform ids override the local ones, the
 * SDKs are reinitialised, and AdManager is initialised with the parsed Game. The AdType and
 * AdPlatform enums carry the numeric codes used in that configuration.
 */
package com.mellador.unionsdk.platform;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.mellador.httplib.okhttp.FailResponse;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.httplib.okhttp.RequestParams;
import com.mellador.httplib.okhttp.Result;
import com.mellador.httplib.okhttp.SuccessResponse;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.MultiConfig;
import com.mellador.unionsdk.utils.SpUtils;
import com.mellador.unionsdk.utils.Utils;

/**
 * 远程配置获取
 */
public class GameConfigManager {
    private static String className = "com.mellador.unionsdk.platform.d";
    //远程配置回调
    public static GameListener listener;
    //配置类
    private Game game;

    /**
     * The holder class is loaded on the first call, so the single instance is created lazily and
     * class initialisation makes that creation happen once.
     */
    public static GameConfigManager getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static GameConfigManager instance = new GameConfigManager();
    }

    private GameConfigManager() {
    }


    //广告类型：1激励视频，2插屏，3开屏，4banner，5三方信息流
    public enum AdType {
        /**
         * The codes do not follow declaration order, e.g. banner is declared first but has code 4,
         * so code lookups must use getType() rather than ordinal().
         */
        banner(4), splash(3), interstitial(2), rewardVideo(1), feed(5);

        private final int type;

        AdType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    //广告平台类型：1广点通，2穿山甲，3mtg，4快手，8klein，9百度，10sigmob，11inMobi
    public enum AdPlatform {
        /**
         * Each constant binds a numeric platform code to the adapter class that serves it;
         * getAdapterClass() returns that class.
         */
        csj(2, FeedAdPlatform.class),
        /**
         * Codes are not contiguous: 5 to 7 are absent and sigmob, code 10, is declared after
         * inMobi, code 11.
         */
        gdt(1, GdtAdManager.class),
        mtg(3, MtgPlatform.class),
        ks(4, KsAdPlatform.class),
        klein(8, KleinPlatform.class),
        baidu(9, BaiduAdapter.class),
        inMobi(11, InMobiAdPlatform.class),
        sigmob(10, SigmobPlatform.class);
        private final int type;
        private final Class adClass;

        AdPlatform(int type, Class adClass) {
            this.type = type;
            this.adClass = adClass;
        }

        public Class getAdapterClass() {
            return adClass;
        }

        public int getType() {
            return type;
        }
    }

    private interface ConfigCallback {
        void onConfigLoaded(String config);
    }


    /**
     * Parses the remote JSON into game and lets each non-empty remote id replace the locally
     * configured one. An empty string is ignored. Without a platformConfig the local ids stay. Any
     * exception, such as malformed JSON or an absent platform entry, skips initialize and is only
     * printed.
     */
    private ConfigCallback configCallback = new ConfigCallback() {
        @Override
        public void onConfigLoaded(String config) {
            try {
                Gson gson = new Gson();
                // An empty string returns before parsing, leaving game, the local ids and
                // AdManager untouched.
                if (TextUtils.isEmpty(config)) return;
                game = gson.fromJson(config, Game.class);

                // Overrides and reinitSdks() run only when a local config and a platformConfig exist;
                // initialize runs either way.
                if (UnionSdkUtils.getInstance().getConfig() != null && game.platformConfig != null) {
                    Config config1 = UnionSdkUtils.getInstance().getConfig();
                    if (!TextUtils.isEmpty(game.platformConfig.csjAppId)) {
                        config1.csj.appId = game.platformConfig.csjAppId;
                    }
                    if (!TextUtils.isEmpty(game.platformConfig.csjAppName)) {
                        config1.csj.appName = game.platformConfig.csjAppName;
                    }
                    if (!TextUtils.isEmpty(game.platformConfig.gdtAppId)) {
                        config1.gdt.appId = game.platformConfig.gdtAppId;
                    }
                    if (!TextUtils.isEmpty(game.platformConfig.ksAppId)) {
                        config1.ks.appId = game.platformConfig.ksAppId;
                    }
                    if (!TextUtils.isEmpty(game.platformConfig.ksAppName)) {
                        config1.ks.appName = game.platformConfig.ksAppName;
                    }
                    if (!TextUtils.isEmpty(game.platformConfig.mtgAppId)) {
                        // The key is copied whenever the id is, even when the remote key is empty
                        // or absent.
                        config1.mtg.appId = game.platformConfig.mtgAppId;
                        config1.mtg.appKey = game.platformConfig.mtgAppKey;
                    }
                    if (!TextUtils.isEmpty(game.platformConfig.kleinAppId)) {
                        config1.klein.appId = game.platformConfig.kleinAppId;
                    }
                    if (!TextUtils.isEmpty(game.platformConfig.baiduAppId)) {
                        config1.baidu.appId = game.platformConfig.baiduAppId;
                    }
                    // Sigmob differs from the others: both id and key must be non-empty or neither
                    // is replaced, e.g. an id with an empty key changes nothing.
                    if (!TextUtils.isEmpty(game.platformConfig.sigmobAppId) &&
                            !TextUtils.isEmpty(game.platformConfig.sigmobAppKey)) {
                        config1.sigmob.appId = game.platformConfig.sigmobAppId;
                        config1.sigmob.appKey = game.platformConfig.sigmobAppKey;
                    }

                    if(!TextUtils.isEmpty(game.platformConfig.inMobiAppId)){
                        config1.inMobi.appId = game.platformConfig.inMobiAppId;
                    }
                    // Runs after all overrides and before initialize, so the SDKs restart with the
                    // merged ids before ad objects are built from game.
                    AdManager.getInstance().reinitSdks();
                }
                //广告对象初始化
                AdManager.getInstance().initialize(Utils.getContext(), game);
            } catch (Exception e) {
                // Errors end the callback after printing, so AdManager.initialize is skipped for
                // this config.
                e.printStackTrace();
            }
        }
    };
    /**
     * Assigned only by init and read by buildConfigUrl.
     */
    private String unionSdkAppId;


    private String buildConfigUrl() {
        // The app id becomes the file name of the per-app JSON, so a config is requested only
        // after init has set it.
        String url = "https://cdn.example/union_sdk/v1.1/pro/game/" + unionSdkAppId + ".json";
        return url;
    }

    private String buildPlansUrl() {
        String url = "https://cdn.example/union_sdk/pro/union_ad_plans.json";
        return url;
    }

    public void init(String unionSdkAppId) {
        // Runs first, even when no app id is found and no config is requested.
        AdManager.getInstance().init();
        if (TextUtils.isEmpty(unionSdkAppId)) {
            // An empty argument falls back to the app id in the local config, e.g. init("") with a
            // local id abc requests abc's config.
            unionSdkAppId = UnionSdkUtils.getInstance().getConfig().unionSdkAppId;
        }
        // With no id from either source nothing is requested and configCallback never runs.
        if (TextUtils.isEmpty(unionSdkAppId)) return;
        this.unionSdkAppId = unionSdkAppId;
        // 请求配置
        requestConfig(configCallback);
    }

    /**
     * A non-empty body replaces the cached copy, and an empty body falls back to it. Parsing is
     * posted to the main handler either way. Only onResponse acts here: onSuccess and onFail are
     * empty but for onFail passing an empty body on, so a failure falls back to the cache too.
     */
    private void requestConfig(ConfigCallback callback) {
        String url = buildConfigUrl();
        RequestParams.Builder builder = new RequestParams.Builder(RequestParams.RequestType.GET).url(url);
        OkHttp.getInstance().executeGet(builder.build(), new Result() {
            @Override
            public void onResponse(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    // Every non-empty body overwrites the cache before parsing, so a later empty
                    // or failed response reuses the latest successful download.
                    SpUtils.putString("CONFIG_CACHE", msg);
                }
                // 请求结果为空时使用缓存的配置
                if (!TextUtils.isEmpty(msg)) {
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConfigLoaded(msg);
                        }
                    });
                } else if (!TextUtils.isEmpty(SpUtils.getString("CONFIG_CACHE", ""))) {
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The cache is read again when the task runs, so the value parsed is
                            // whatever is stored at that time.
                            callback.onConfigLoaded(SpUtils.getString("CONFIG_CACHE", ""));
                        }
                    });
                }
            }

            @Override
            public void onSuccess(SuccessResponse successResponse) {

            }

            @Override
            public void onFail(FailResponse failResponse) {
                onResponse("");

            }
        });
    }

    /**
     * Game赋值回调
     */
    public interface GameListener {
        void onMultiConfigLoaded(MultiConfig config);

        void onGameLoaded(Game game);
    }

    /**
     * Game赋值回调
     */
    public static void setListener(GameListener gameListener) {
        // Replaces any earlier listener; only one is held, in a static field shared by all
        // callers.
        listener = gameListener;
    }
}
