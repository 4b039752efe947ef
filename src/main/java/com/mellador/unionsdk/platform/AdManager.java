/*
 * Routes ad requests for reward video, interstitial, splash, banner and feed positions to
 * per-platform adapters, and tracks each request until it shows, gives up or times out. A load
 * method records a timeout task in pendingRequests and posts it to a background handler. It then
 * calls a fetch method, which picks a platform from cached ads or registers a listener on the
 * position's waterfall controller. The chosen platform goes to a play or show method, which hands
 * the adapter an AdShowTracker; its callbacks cancel the timeout, update per-platform counters or
 * retry. init must run first because it creates the handler and adapters; initialize supplies the
 * positions.
 */
package com.mellador.unionsdk.platform;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Plan;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.model.PosInfo;
import com.mellador.unionsdk.utils.Analytics;
import com.mellador.unionsdk.utils.AdLoadState;
import com.mellador.unionsdk.utils.LogUtils;
import com.mellador.unionsdk.utils.Tracking;
import com.mellador.unionsdk.utils.TrackEvent;
import com.mellador.unionsdk.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide coordinator reached through getInstance. Its maps and per-platform counters are
 * shared by every request, so a show on one position changes rotation for later requests that use
 * the same Platform objects.
 */
public class AdManager {

    private static String logTag = GameConfigManager.class.getName();

    /**
     * One adapter slot per AdPlatform constant, filled by init in the order of
     * AdPlatform.values(). A slot stays null when the factory returns nothing, and every loop over
     * it checks for null.
     */
    private ad.AdManager[] adapters = new ad.AdManager[GameConfigManager.AdPlatform.values().length];

    /**
     * When true, loadRewardVideo shows a short toast and returns before creating a pending entry.
     * The other load methods do not read this flag.
     */
    private boolean noAd;

    private String appId;

    private Game game;

    private List<Plan> plans;

    /**
     * Holds only positions whose hierarchies list is non-empty, keyed by position id.
     * selectPlatform and the per-position failCount retry limit act only on ids found here.
     */
    private HashMap<Long, Game.PosInfo> posInfoMap = new HashMap<>();

    /**
     * One waterfall controller per position, built by initLoaders. The fetch methods attach their
     * ready listener to it, and shows or valid hides call onCancel on it.
     */
    private HashMap<Long, AdWaterfallController> loaders = new HashMap<>();

    /**
     * Timeout in milliseconds for reward video, interstitial, splash and feed requests.
     */
    public static final long shortTimeout = 4000;

    /**
     * Banner requests get 10000 ms instead of shortTimeout.
     */
    public static final long bannerTimeout = 10000;

    /**
     * For each ad type, the platforms usable for it, in enum order and index-aligned with the
     * Platform list in platformsByType.
     */
    private HashMap<GameConfigManager.AdType, GameConfigManager.AdPlatform[]> channelsByType = new HashMap<>();

    private HashMap<GameConfigManager.AdType, Integer> typeCounts = new HashMap<>();

    /**
     * For each ad type, the Platform entries built from config by buildChannels; getPlatforms
     * returns these lists.
     */
    private HashMap<GameConfigManager.AdType, List<Platform>> platformsByType = new HashMap<>();

    /**
     * Looper of the background thread started in init; timeout tasks run on it. It is null until
     * init runs.
     */
    private AdHandler handler;

    /**
     * Keyed by position id. The load methods add an entry, and reportTimeout overrides, show
     * callbacks and the hide methods remove it. Timeouts run on the handler thread, so a
     * concurrent map is used.
     */
    private Map<Long, AdTimeoutTask> pendingRequests = new ConcurrentHashMap<>();

    public boolean isNoAd() {
        return noAd;
    }
    /**
     * Plain Handler bound to the background looper; it adds no message handling.
     */
    class AdHandler extends Handler {

        public AdHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Lets each created adapter release its own resources; empty slots are skipped.
     */
    public void release() {
        if (adapters != null && adapters.length > 0) {
            for (ad.AdManager adLoader : adapters) {
                if (adLoader != null) {
                    adLoader.release();
                }
            }
        }
    }

    private AdManager() { }

    /**
     * Asks every created adapter to reinitialise its SDK.
     */
    public void reinitSdks() {
        for (ad.AdManager adLoader : adapters) {
            if (adLoader != null) {
                adLoader.reinitSdk();
            }
        }
    }

    /**
     * Feed request with x and y both 0, which loadFeed passes through to the adapter's showFeedAd.
     */
    public void requestFeed(long posId) {
        loadFeed(posId, 0, 0);
    }

    /**
     * Builds a controller for every position in the game, including those left out of posInfoMap
     * for having no hierarchies. A later entry with the same id replaces an earlier one.
     */
    private void initLoaders() {
        for (Game.PosInfo posInfo : game.posInfo) {
            AdWaterfallController loader = new AdWaterfallController(posInfo.getPosType(), posInfo);
            loaders.put(posInfo.id, loader);
        }
    }

    /**
     * For every ad type, scans platforms in enum order. A platform is kept only when its adapter
     * exists, reports support for the type, and the config yields a position with a non-empty
     * posId and posName. Example: if only two platforms pass for banner, both maps get two-element
     * entries in that order.
     */
    private void buildChannels() {
        for (GameConfigManager.AdType type : GameConfigManager.AdType.values()) {
            List<Platform> platforms = new ArrayList<>();
            List<GameConfigManager.AdPlatform> platformList = new ArrayList<>();
            for (GameConfigManager.AdPlatform platform : GameConfigManager.AdPlatform.values()) {
                ad.AdManager adapter = findAdapter(platform);
                if (adapter != null && adapter.isSupported(type)) {
                    PosInfo posInfo = findPosInfo(type, platform);
                    // findPosInfo returns null when the config has no section or list for this
                    // pair, so such platforms are dropped here rather than failing later.
                    if (posInfo != null && !TextUtils.isEmpty(posInfo.posId) && !TextUtils.isEmpty(posInfo.posName)) {
                        Platform data = new Platform(platform.getType(), posInfo.posId, posInfo.posName);
                        platforms.add(data);
                        platformList.add(platform);
                    }
                }
            }
            // Every type gets an entry, possibly an empty array or list, so getPlatforms returns
            // the stored list after init.
            channelsByType.put(type, platformList.toArray(new GameConfigManager.AdPlatform[platformList.size()]));
            platformsByType.put(type, platforms);
        }
    }

    public void setNoAd(boolean noAd) {
        this.noAd = noAd;
    }

    /**
     * Starts the background thread before creating adapters, because the load methods post
     * timeouts to handler without a null check. buildChannels comes last because findAdapter needs
     * the filled adapters array.
     */
    public void init() {
        HandlerThread thread = new HandlerThread(SingletonHolder.class.getName());
        thread.start();
        handler = new AdHandler(thread.getLooper());
        PlatformFactory platformFactory = new PlatformFactory();
        // Index i of adapters matches index i of AdPlatform.values(), so findAdapter can locate an
        // adapter by comparing its class.
        for (int i = 0; i < GameConfigManager.AdPlatform.values().length; i++) {
            GameConfigManager.AdPlatform channel = GameConfigManager.AdPlatform.values()[i];
            adapters[i] = platformFactory.create(channel);
        }
        buildChannels();
    }

    /**
     * Starts a reward video request for a position. The request is tracked by a shortTimeout task
     * and resolved by fetchRewardVideo or by the tracker callbacks in playRewardVideo.
     */
    public void loadRewardVideo(final long posId) {
        // The noAd path returns before any pending entry or timeout is created, so no failure
        // event is tracked for it.
        if (noAd) {
            Toast.makeText(Utils.getContext(), "当前无广告", Toast.LENGTH_SHORT).show();
            return;
        }
        // At most one request per posId is in flight. The entry is removed on show, on a failed
        // show that gives up, on timeout, or by hide. Until then, repeat calls are ignored.
        if (pendingRequests.containsKey(posId)) {
            return;
        }
        // Clears the shared loading flag at the start; reportTimeout and the tracker callbacks
        // later call reset on the same state.
        AdLoadState.getInstance().setLoading(false);
        new Analytics.EventBuilder("ad_request_all").put("AdType", "激励视频").build().send();
        (new Tracking.AdRequestEvent("request_all", "广告触发"))
                .put("ad_t", AbstractAdPlatform.adTypeName(GameConfigManager.AdType.rewardVideo)).build().send();
        // On timeout the override frees the position for new requests, resets the load state and
        // tracks REWARD_VIDEO_FAILED after the base reportTimeout runs.
        final AdTimeoutTask task = new AdTimeoutTask(getAdTypeName(1)) {

            @Override
            public void reportTimeout() {
                super.reportTimeout();
                pendingRequests.remove(posId);
                AdLoadState.getInstance().reset();
                Utils.track(TrackEvent.REWARD_VIDEO_FAILED);
            }
        };
        pendingRequests.put(posId, task);
        // Timeout after 4000 ms. Showing the ad, or giving up after a failed show, removes this
        // callback; otherwise reportTimeout clears the pending entry and dispatches the failure event.
        handler.postDelayed(task, shortTimeout);
        if(posInfoMap != null && posInfoMap.containsKey(posId)) {
            // Restarts the per-position show-failure budget that playRewardVideo checks against 5,
            // so every fresh request gets the full set of retries.
            posInfoMap.get(posId).failCount = 0;
        }
        // startTime is taken from uptimeMillis, the same clock used for lastTime, so elapsed times
        // compare without wall-clock jumps.
        fetchRewardVideo(posId, SystemClock.uptimeMillis(), task);
    }

    /**
     * Same flow as loadRewardVideo without the noAd check or load-state changes. On timeout it
     * tracks SPLASH_FAILED.
     */
    public void loadSplash(final long posId) {
        if (pendingRequests.containsKey(posId)) {
            return;
        }
        new Analytics.EventBuilder("ad_request_all").put("AdType", "开屏").build().send();
        (new Tracking.AdRequestEvent("request_all", "广告触发"))
                .put("ad_t", AbstractAdPlatform.adTypeName(GameConfigManager.AdType.splash)).build().send();
        final AdTimeoutTask task = new AdTimeoutTask(getAdTypeName(3)) {

            @Override
            public void reportTimeout() {
                super.reportTimeout();
                pendingRequests.remove(posId);
                Utils.track(TrackEvent.SPLASH_FAILED);
            }

            // Returns false here, as the banner and feed tasks also do; the reward video and
            // interstitial tasks keep the base behaviour.
            @Override
            protected boolean isToastEnabled() {
                return false;
            }
        };
        pendingRequests.put(posId, task);
        handler.postDelayed(task, shortTimeout);
        fetchSplash(posId, SystemClock.uptimeMillis(), task);
    }

    /**
     * Holder-class idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialisation makes that creation happen once.
     */
    private static final class SingletonHolder {
        private static final AdManager INSTANCE = new AdManager();
    }

    public static AdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Stores the game and indexes positions that have hierarchies. It then notifies the listener
     * registered on GameConfigManager, tracks INIT_SUCCESS and builds one waterfall controller per
     * position.
     */
    public void initialize(Context context, Game game) {
        this.game = game;
        // Positions without hierarchies stay out of posInfoMap, so selectPlatform returns null for
        // them and their fetches always wait on the waterfall controller.
        for (Game.PosInfo posInfo : game.posInfo) {
            if (posInfo.hierarchies != null && posInfo.hierarchies.size() > 0) {
                this.posInfoMap.put(posInfo.id, posInfo);
            }
        }
        if (GameConfigManager.listener != null) {
            GameConfigManager.listener.onGameLoaded(game);
        }
        Utils.track(TrackEvent.INIT_SUCCESS);
        LogUtils.log(logTag, "初始化完成");
        initLoaders();
    }

    /**
     * Returns the stored list for the type, or a new empty list before init has filled the map.
     * The stored list is returned directly, not copied.
     */
    public List<Platform> getPlatforms(GameConfigManager.AdType adType) {
        if (platformsByType != null && platformsByType.containsKey(adType)) {
            return platformsByType.get(adType);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Interstitial counterpart of loadRewardVideo: it uses the same load-state handling, a
     * shortTimeout and a per-position failCount reset, and tracks INTERSTITIAL_FAILED on timeout.
     */
    public void loadInterstitial(final long posId) {
        if (pendingRequests.containsKey(posId)) {
            return;
        }
        AdLoadState.getInstance().setLoading(false);
        new Analytics.EventBuilder("ad_request_all").put("AdType", "全屏视频").build().send();
        (new Tracking.AdRequestEvent("request_all", "广告触发"))
                .put("ad_t", AbstractAdPlatform.adTypeName(GameConfigManager.AdType.interstitial)).build().send();
        final AdTimeoutTask task = new AdTimeoutTask(getAdTypeName(2)) {

            @Override
            public void reportTimeout() {
                super.reportTimeout();
                pendingRequests.remove(posId);
                AdLoadState.getInstance().reset();
                Utils.track(TrackEvent.INTERSTITIAL_FAILED);
            }
        };
        pendingRequests.put(posId, task);
        handler.postDelayed(task, shortTimeout);
        if(posInfoMap != null && posInfoMap.containsKey(posId)) {
            posInfoMap.get(posId).failCount = 0;
        }
        fetchInterstitial(posId, SystemClock.uptimeMillis(), task);
    }

    /**
     * Returns the id of the first position whose posType equals the type code, and 0 when the game
     * is not loaded or no position matches.
     */
    public long getPosId(GameConfigManager.AdType adType) {
        if (this.game != null && this.game.posInfo != null && this.game.posInfo.size() > 0) {
            for (Game.PosInfo posInfo : this.game.posInfo) {
                if (posInfo.posType == adType.getType()) {
                    return posInfo.id;
                }
            }
        }
        return 0;
    }

    /**
     * One attempt to play a reward video for the position, also called again by playRewardVideo
     * after a failed show, with the same task.
     */
    private void fetchRewardVideo(final long posId, final long startTime, final AdTimeoutTask task) {
        // A started task means the request is over, so the attempt only records an ad_fail
        // placement ending in _1.
        if (task.started) {
            (new Analytics.EventBuilder("ad_fail")).put("Placement",
                    getAdTypeName(GameConfigManager.AdType.rewardVideo.getType()) + "_1").build().send();
            return;
        }
        // A platform chosen from ads the adapters already hold is played at once; otherwise the
        // waterfall controller decides later.
        final Platform platform = selectPlatform(posId, 1, startTime);
        if (platform != null) {
            playRewardVideo(platform, task, startTime, posId);
            return;
        }
        // Falls back to a fresh controller with no position when the id has none. Such a
        // controller is not stored, so only the listener set below references it.
        AdWaterfallController waterfallController = null;
        if (loaders != null && loaders.containsKey(posId)) {
            waterfallController = loaders.get(posId);
        } else {
            waterfallController = new AdWaterfallController(GameConfigManager.AdType.rewardVideo, null);
        }
        // setListener replaces any listener from an earlier request on this position. The ready
        // platform is played on the main handler because adapter show calls come from UI code.
        waterfallController.setListener(new AdWaterfallController.Listener() {
            @Override
            public void onPlatformReady(final Platform p) {
                UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AdManager.this.playRewardVideo(p, task, startTime, posId);
                    }
                });
            }
        });
    }

    /**
     * Splash counterpart of fetchRewardVideo. Its ready listener posts only while the task has not
     * started, so a late platform after timeout is ignored.
     */
    private void fetchSplash(final long posId, final long startTime, final AdTimeoutTask task) {
        if (task.started) {
            (new Analytics.EventBuilder("ad_fail")).put("Placement",
                    getAdTypeName(GameConfigManager.AdType.splash.getType()) + "_1").build().send();
            return;
        }
        final Platform platform = selectPlatform(posId, 3, startTime);
        if (platform != null) {
            playSplash(platform, task, startTime, posId);
            return;
        }
        AdWaterfallController waterfallController = null;
        if (loaders != null && loaders.containsKey(posId)) {
            waterfallController = loaders.get(posId);
        } else {
            waterfallController = new AdWaterfallController(GameConfigManager.AdType.splash, null);
        }
        waterfallController.setListener(new AdWaterfallController.Listener() {
            @Override
            public void onPlatformReady(final Platform p) {
                if (!task.started) {
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            playSplash(p, task, startTime, posId);
                        }
                    });
                }
            }
        });
    }

    /**
     * Looks up the configured position for a platform and type by reflection. The Config field is
     * named after the AdPlatform constant, and inside it the Config.Platform field is named after
     * the AdType constant. Only the first list entry is used.
     */
    private PosInfo findPosInfo(GameConfigManager.AdType adType, GameConfigManager.AdPlatform p) {
        String platformName = p.name();
        Config config = UnionSdkUtils.getInstance().getConfig();
        try {
            // A missing field throws NoSuchFieldException, which is printed and ends in null, so a
            // platform without a config section is skipped for every type.
            Field platformField = Config.class.getDeclaredField(platformName);
            Config.Platform platformConfig = (Config.Platform) platformField.get(config);
            if (platformConfig != null) {
                Field posField = Config.Platform.class.getDeclaredField(adType.name());
                Object posInfoObj = posField.get(platformConfig);
                if (posInfoObj != null) {
                    List<PosInfo> posInfoList = (List<PosInfo>) posInfoObj;
                    if (posInfoList != null) {
                        if (posInfoList != null && posInfoList.size() > 0) {
                            // An empty list also falls through to null.
                            return posInfoList.get(0);
                        }
                    }
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Interstitial counterpart of fetchRewardVideo, sharing its started check, direct play and
     * waterfall fallback.
     */
    private void fetchInterstitial(final long posId, final long startTime, final AdTimeoutTask task) {
        if (task.started) {
            (new Analytics.EventBuilder("ad_fail")).put("Placement", getAdTypeName(GameConfigManager.AdType.interstitial.getType()) + "_1").build().send();
            return;
        }
        final Platform platform = selectPlatform(posId, 2, startTime);
        if (platform != null) {
            playInterstitial(platform, task, startTime, posId);
            return;
        }
        AdWaterfallController waterfallController = null;
        if (loaders != null && loaders.containsKey(posId)) {
            waterfallController = loaders.get(posId);
        } else {
            waterfallController = new AdWaterfallController(GameConfigManager.AdType.interstitial, null);
        }
        waterfallController.setListener(new AdWaterfallController.Listener() {
            @Override
            public void onPlatformReady(final Platform p) {
                UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AdManager.this.playInterstitial(p, task, startTime, posId);
                    }
                });
            }
        });
    }

    /**
     * Forwards a bid request to the adapter for the platform's channel; it does nothing when no
     * adapter matches.
     */
    public void requestBid(GameConfigManager.AdType adType, Platform platform, final ad.PlatformListener listener) {
        final ad.PlatformCallback adManager = findAdapter(platform.getPlatform());
        if (adManager != null) {
            adManager.requestBid(adType, platform, listener);
        }
    }

    /**
     * Forwards an ad load to the adapter for the platform's channel, passing index through;
     * playSplash passes the platform's basePrice here.
     */
    public void requestAdAt(GameConfigManager.AdType adType, Platform platform, final ad.PlatformListener listener, int index) {
        final ad.AdRequestCallback adManager = findAdapter(platform.getPlatform());
        if (adManager != null) {
            adManager.requestAd(platform, listener, index, adType);
        }
    }

    /**
     * True when any platform in any hierarchy has basePrice 2. Example: hierarchies [[basePrice
     * 1], [basePrice 1, basePrice 2]] return true at the third platform.
     */
    private boolean hasHighPriority(Game.PosInfo posInfo) {
        for (List<Platform> platforms : posInfo.hierarchies) {
            for (Platform platform : platforms) {
                if (platform.basePrice == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hands the platform to its adapter for a reward video, with a tracker that ends the request
     * on show or retries on failure. Retries re-enter fetchRewardVideo with the same task, so the
     * original timeout still bounds them.
     */
    final void playRewardVideo(Platform platform, final AdTimeoutTask task, final long startTime, final long posId) {
        // The callbacks close over task, platform and posId, so a retry builds a new tracker while
        // counters accumulate on the shared Platform and position objects.
        final AdShowTracker tracker = new AdShowTracker(getAdTypeName(1), startTime) {
            @Override
            public void onAdShow(String placeName, String adSource) {
                super.onAdShow(placeName, adSource);
                task.setSilent(false);
                AdLoadState.getInstance().reset();
                handler.removeCallbacks(task);
                pendingRequests.remove(posId);
                platform.adShowCount++;
                if(loaders.containsKey(posId) && loaders.get(posId) != null) {
                    loaders.get(posId).onCancel();
                }
            }

            // Marks the platform so selectPlatform skips it once. Non-default-strategy platforms
            // retry through the position's failCount; default-strategy ones give up at once.
            @Override
            public void onAdShowFail(String placeName, String adSource) {
                super.onAdShowFail(placeName, adSource);
                task.setSilent(false);
                platform.lastShowFail = true;
                // The retry path needs the position in posInfoMap. Otherwise neither branch runs
                // and the pending entry waits for the timeout.
                if (!platform.defaultStrategy) {
                    if(posInfoMap != null && posInfoMap.containsKey(posId)) {
                        posInfoMap.get(posId).failCount += 1;
                        // failCount was set to 0 by loadRewardVideo. Example: failures 1 through 4
                        // each retry, and the fifth reaches 5 and gives up, cancelling the timeout
                        // and tracking REWARD_VIDEO_FAILED.
                        if (posInfoMap.get(posId).failCount < 5) {
                            fetchRewardVideo(posId, SystemClock.uptimeMillis(), task);
                        } else {
                            handler.removeCallbacks(task);
                            pendingRequests.remove(posId);
                            AdLoadState.getInstance().reset();
                            Utils.track(TrackEvent.REWARD_VIDEO_FAILED);
                            (new Analytics.EventBuilder("ad_fail")).put("Placement",
                                    getAdTypeName(GameConfigManager.AdType.rewardVideo.getType()) + (task.started ? "_1" : "_0")).build().send();
                        }
                    }
                } else {
                    handler.removeCallbacks(task);
                    pendingRequests.remove(posId);
                    AdLoadState.getInstance().reset();
                    Utils.track(TrackEvent.REWARD_VIDEO_FAILED);
                    (new Analytics.EventBuilder("ad_fail")).put("Placement",
                            getAdTypeName(GameConfigManager.AdType.rewardVideo.getType()) + (task.started ? "_1" : "_0")).build().send();
                }
            }

            // Stamps the close time; selectPlatform compares it with repellingTime before choosing
            // this platform again.
            @Override
            public void onClose(String placeName, String adSource) {
                platform.lastTime = SystemClock.uptimeMillis();
            }

            // Completion cancels the position's waterfall controller, as a show does.
            @Override
            public void onAdComplete() {
                if (loaders.containsKey(posId) && loaders.get(posId) != null) {
                    loaders.get(posId).onCancel();
                }
            }
        };

        // A timed-out task blocks the load, so a platform reported after the timeout is not shown.
        if (task.started) {
            return;
        }
        // The task is marked silent while the adapter loads; both onAdShow and onAdShowFail set it
        // back to false.
        task.setSilent(true);
        tracker.markStart();
        ad.AdManager adManager = findAdapter(platform.getPlatform());
        if (adManager != null) {
            adManager.loadRewardVideo(tracker, platform.posId, platform.posName);
        }
    }

    /**
     * Picks the platform whose cached ad ranks highest across all adapters, regardless of
     * hierarchy order. The top key is matched against posId in the hierarchies, and null is
     * returned when nothing is cached or the top key is not listed.
     */
    private Platform selectBestPlatform(
            List<List<Platform>> hierarchies, int type) {
        // Keyed by the adapters' map keys, keeping the first AdModel of each non-empty list. A key
        // found in two adapters keeps the one from the later adapter.
        Map<String, AdModel> validAds = new HashMap<>();
        for (ad.AdManager manager: adapters) {
            if (manager != null && manager.getAds(type).size() > 0) {
                Map<String, List<AdModel>> ads = manager.getAds(type);
                for (Map.Entry<String, List<AdModel>> entry : ads.entrySet()) {
                    if (entry.getValue().size() > 0) {
                        validAds.put(entry.getKey(), entry.getValue().get(0));
                    }
                }
            }
        }
        if (validAds.size() > 0) {
            List<Map.Entry<String, AdModel>> adEntries = new ArrayList<>(validAds.entrySet());
            // Orders by price descending, ties by basePrice descending. Example: prices 50 and 30
            // put 50 first; equal prices 40 with basePrice 2 and 1 put basePrice 2 first.
            Collections.sort(adEntries, new Comparator<Map.Entry<String, AdModel>>() {
                @Override
                public int compare(Map.Entry<String, AdModel> o1, Map.Entry<String, AdModel> o2) {
                    if (o1.getValue().price - o2.getValue().price == 0) {
                        if (o1.getValue().basePrice - o2.getValue().basePrice == 0) {
                            return 0;
                        } else {
                            return o1.getValue().basePrice - o2.getValue().basePrice > 0 ? -1: 1;
                        }
                    } else {
                        return o1.getValue().price - o2.getValue().price > 0 ? -1: 1;
                    }
                }
            });
            // Only the single best key is looked up; lower-ranked keys are not tried if this one
            // matches no listed platform.
            String posId = adEntries.get(0).getKey();
            for (List<Platform> platforms: hierarchies) {
                for (Platform platform : platforms) {
                    if (platform.posId.equals(posId)) {
                        return platform;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Shows a splash on the platform, using a cached ad when the adapter has one, or requesting
     * one first and showing when the adapter reports a status change.
     */
    final void playSplash(final Platform platform, final AdTimeoutTask task, final long startTime, final long posId) {
        final AdShowTracker tracker = new AdShowTracker(getAdTypeName(3), startTime) {
            @Override
            public void onAdShow(String placeName, String adSource) {
                // Cancelling the timeout and removing the pending entry here is what frees the
                // position for the next loadSplash.
                super.onAdShow(placeName, adSource);
                handler.removeCallbacks(task);
                pendingRequests.remove(posId);
                platform.adShowCount++;
                // Splash stamps lastTime at show, since its onClose does nothing.
                platform.lastTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onAdShowFail(String placeName, String adSource) {
                // Same retry scheme as reward video: up to four re-fetches through the position's
                // failCount before SPLASH_FAILED, or an immediate give-up for default-strategy
                // platforms.
                super.onAdShowFail(placeName, adSource);
                platform.lastShowFail = true;
                if (!platform.defaultStrategy) {
                    if(posInfoMap != null && posInfoMap.containsKey(posId)) {
                        posInfoMap.get(posId).failCount += 1;
                        if (posInfoMap.get(posId).failCount < 5) {
                            fetchSplash(posId, SystemClock.uptimeMillis(), task);
                        } else {
                            handler.removeCallbacks(task);
                            pendingRequests.remove(posId);
                            Utils.track(TrackEvent.SPLASH_FAILED);
                            (new Analytics.EventBuilder("ad_fail")).put("Placement",
                                    getAdTypeName(GameConfigManager.AdType.splash.getType()) + (task.started ? "_1" : "_0")).build().send();
                        }
                    }
                } else {
                    handler.removeCallbacks(task);
                    pendingRequests.remove(posId);
                    Utils.track(TrackEvent.SPLASH_FAILED);
                    (new Analytics.EventBuilder("ad_fail")).put("Placement",
                            getAdTypeName(GameConfigManager.AdType.splash.getType()) + (task.started ? "_1" : "_0")).build().send();
                }

            }

            @Override
            public void onClose(String placeName, String adSource) {

            }
        };
        GameConfigManager.AdType adType = GameConfigManager.AdType.splash;
        // getAdCount asks the adapter how many ads it holds for this posId and type; 0, including
        // when no adapter exists, takes the request path.
        if (getAdCount(platform, adType) > 0) {
            showWith(tracker, platform);
        } else {
            // The listener shows on the platform it is handed, and only while the task has not
            // started, so a status report after the timeout is ignored.
            requestAdAt(adType, platform, new ad.PlatformListener() {
                @Override
                public void onPlatformSelected(Platform p) { }

                @Override
                public void onPlatformStatusChanged(Platform p, boolean ready) {
                    if (!task.started) {
                        showWith(tracker, p);
                    }
                }

                @Override
                public void onCancel() { }
            }, platform.basePrice);
        }
    }

    /**
     * Interstitial counterpart of playRewardVideo. Its tracker clears load state and the timeout
     * on show, retries through fetchInterstitial under the same 5-failure limit, and stamps
     * lastTime on close.
     */
    final void playInterstitial(final Platform platform, final AdTimeoutTask task, final long startTime, final long posId) {
        final AdShowTracker tracker = new AdShowTracker(getAdTypeName(2), startTime) {
            @Override
            public void onAdShow(String placeName, String adSource) {
                super.onAdShow(placeName, adSource);
                task.setSilent(false);
                AdLoadState.getInstance().reset();
                handler.removeCallbacks(task);
                pendingRequests.remove(posId);
                platform.adShowCount++;
                if(loaders.containsKey(posId) && loaders.get(posId) != null) {
                    loaders.get(posId).onCancel();
                }
            }

            @Override
            public void onAdShowFail(String placeName, String adSource) {
                super.onAdShowFail(placeName, adSource);
                task.setSilent(false);
                platform.lastShowFail = true;
                if (!platform.defaultStrategy) {
                    if(posInfoMap != null && posInfoMap.containsKey(posId)) {
                        posInfoMap.get(posId).failCount += 1;
                        if (posInfoMap.get(posId).failCount < 5) {
                            fetchInterstitial(posId, SystemClock.uptimeMillis(), task);
                        } else {
                            handler.removeCallbacks(task);
                            pendingRequests.remove(posId);
                            AdLoadState.getInstance().reset();
                            Utils.track(TrackEvent.INTERSTITIAL_FAILED);
                            (new Analytics.EventBuilder("ad_fail")).put("Placement",
                                    getAdTypeName(GameConfigManager.AdType.interstitial.getType()) + (task.started ? "_1" : "_0")).build().send();
                        }
                    }
                } else {
                    handler.removeCallbacks(task);
                    pendingRequests.remove(posId);
                    AdLoadState.getInstance().reset();
                    Utils.track(TrackEvent.INTERSTITIAL_FAILED);
                    (new Analytics.EventBuilder("ad_fail")).put("Placement",
                            getAdTypeName(GameConfigManager.AdType.interstitial.getType()) + (task.started ? "_1" : "_0")).build().send();
                }
            }

            @Override
            public void onClose(String placeName, String adSource) {
                platform.lastTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onAdComplete() {
                if (loaders.containsKey(posId) && loaders.get(posId) != null) {
                    loaders.get(posId).onCancel();
                }
            }
        };

        // Unlike playRewardVideo, markStart runs before setSilent here; both happen only when the
        // task has not started.
        if (task.started) {
            return;
        }
        tracker.markStart();
        task.setSilent(true);
        ad.AdManager adManager = findAdapter(platform.getPlatform());
        if (adManager != null) {
            adManager.loadInterstitial(tracker, platform.posId, platform.posName);
        }
    }

    /**
     * Chooses a platform for a position from ads already cached. Reward video and interstitial go
     * by price in selectBestPlatform. The other types walk hierarchies in order and also report
     * how many ads are cached and how long the check took.
     */
    private Platform selectPlatform(final long posId, int adType, long startTime) {
        // Returns null for positions without hierarchies, so the caller falls back to the
        // waterfall controller.
        if (posInfoMap.containsKey(posId)) {
            Game.PosInfo posInfo = posInfoMap.get(posId);
            if (adType == GameConfigManager.AdType.rewardVideo.getType() || adType == GameConfigManager.AdType.interstitial.getType()) {
                return selectBestPlatform(posInfo.hierarchies, adType);
            }
            Platform selectedPlatform = null;
            int number = 0;
            // The loop always visits every hierarchy and item, even after a pick, so number counts
            // cached ads across the whole position.
            for (List<Platform> platforms : posInfo.hierarchies) {
                List<Platform> validPlatforms = new ArrayList<>();
                for (Platform item : platforms) {
                    // The count uses the position's own type, not the adType argument.
                    int adCount = getAdCount(item, posInfo.getPosType());
                    number = number + adCount;
                    // A platform that failed its last show skips this branch, has the flag cleared
                    // below and its lastTime zeroed, so it becomes eligible on the next selection.
                    // Items seen after a pick take the same path.
                    if ((selectedPlatform == null)
                            && (!item.lastShowFail)) {
                        // splash accepts any platform; others need a cached ad, banners also fewer than 3 failures
                        if ((posInfo.posType == GameConfigManager.AdType.splash.getType()) || !(((posInfo.posType == GameConfigManager.AdType.banner.getType()) || (adCount <= 0))
                                && ((posInfo.posType != GameConfigManager.AdType.banner.getType()) || (item.failCount >= 3) || (adCount <= 0)))) {
                            validPlatforms.add(item);
                        } else {
                            item.lastTime = 0L;
                        }
                        continue;
                    }
                    // After a pick, or for a platform that failed to show, lastShowFail and
                    // lastTime are cleared, so rotation timing restarts for those items.
                    if (item.lastShowFail) {
                        item.lastShowFail = false;
                    }
                    item.lastTime = 0L;
                }
                // Within a hierarchy, candidates are tried in list order, and a later hierarchy is
                // considered only while nothing has been picked.
                if ((platforms.size() > 0) && (validPlatforms.size() > 0)) {
                    for (Platform item : validPlatforms) {
                        if (selectedPlatform == null) {
                            // basePrice 1 bypasses rotation. Otherwise, more seconds than
                            // repellingTime must have passed since lastTime, and adShowCount must
                            // be 0 or below limit. Example: closed 5 s ago with repellingTime 10
                            // gives 5 > 10 false, so the item is skipped and its lastTime zeroed.
                            if (item.basePrice == 1 || (((int) ((SystemClock.uptimeMillis() - item.lastTime) / 1000) > item.repellingTime)
                                    && ((item.adShowCount == 0) || (item.adShowCount < item.limit)))) {
                                selectedPlatform = item;
                            } else {
                                if (item.lastTime > 0L) {
                                    long elapsedTime = (SystemClock.uptimeMillis() - item.lastTime) / 1000L;
                                }
                                item.lastTime = 0L;
                            }
                        } else {
                            if (item.lastTime > 0L)
                            {
                                long elapsedTime = (SystemClock.uptimeMillis() - item.lastTime) / 1000L;
                            }
                            item.lastTime = 0L;
                        }
                    }
                    // When every candidate in the hierarchy failed the rotation test, the first
                    // candidate is used anyway, so a hierarchy with candidates always yields a
                    // platform.
                    if (selectedPlatform == null) {
                        selectedPlatform = validPlatforms.get(0);
                    }
                }
            }
            String typeName = getAdTypeName(posInfo.posType);
            // Sent even when nothing is picked; the placement is the type label, an underscore and
            // the total cached count, for example label_3.
            new Analytics.EventBuilder("ad_cache_number").put("Placement", typeName + "_" + number).build().send();
            long timeout = SystemClock.uptimeMillis() - startTime;
            new Analytics.EventBuilder("ad_cache_check").put("Placement", getAdTypeName(adType)).setDuration(timeout).build().send();
            // The picked platform's lastTime is zeroed, so rotation timing starts again from the
            // next close or show stamp.
            if (selectedPlatform != null) {
                selectedPlatform.lastTime = 0L;
                return selectedPlatform;
            }
        }
        return null;
    }

    /**
     * Hides the current banner, decides whether its display time counted, and drops any pending
     * request for the position.
     */
    public void hideBanner(long posId) {
        // Clearing this makes fetchBanner's ready listener skip showing, so a platform reported
        // after the hide stays hidden.
        bannerRequested = false;
        if (bannerPlatform != null) {
            boolean isValid = true;
            // Only non-default-strategy platforms with a show stamp are measured; others stay
            // valid.
            if(!bannerPlatform.defaultStrategy && bannerPlatform.lastTime > 0) {
                long time = SystemClock.uptimeMillis() - bannerPlatform.lastTime;
                new Analytics.EventBuilder("ad_banner_show").put("ID", bannerPlatform.posName).setDuration(time).build().send();
                bannerPlatform.countAdShowTime += time <= 0 ? 0L : time;
                // countAdShowTime is in milliseconds and impression_time_limit in seconds.
                // Example: 12000 ms against a limit of 30 gives 12 < 30, so the hide is invalid
                // and time keeps accumulating; a later 20000 ms brings it to 32 and the hide is
                // valid.
                if (bannerPlatform.countAdShowTime / 1000 < bannerPlatform.impression_time_limit) {
                    isValid = false;
                }
            }
            // The adapter is told whether the time counted before the accumulated time is reset.
            ad.AdManager adManager = findAdapter(bannerPlatform.getPlatform());
            if (adManager != null) {
                adManager.hideBannerAd(bannerPlatform.posId, bannerPlatform.posName, isValid);
            }
            // resetAdShowTime reads bannerPlatform, so it must run before the field is cleared
            // below.
            if (isValid) {
                resetAdShowTime(false);
            }
            if (isValid && loaders.containsKey(posId) && loaders.get(posId) != null) {
                loaders.get(posId).onCancel();
            }
            bannerPlatform = null;
        }
        // Cancelling the timeout and removing the entry lets loadBanner accept a new request for
        // this position at once.
        if (pendingRequests.containsKey(posId)) {
            AdTimeoutTask task = pendingRequests.get(posId);
            if( handler != null) {
                handler.removeCallbacks(task);
            }
            pendingRequests.remove(posId);
        }
    }

    /**
     * Feed counterpart of hideBanner with the same time accounting, except the accumulated time is
     * reset before the adapter is told to hide.
     */
    public void hideFeed(long posId) {
        boolean isValid = true;
        if (feedPlatform != null) {
            if (!feedPlatform.defaultStrategy && feedPlatform.lastTime > 0) {
                long time = SystemClock.uptimeMillis() - feedPlatform.lastTime;
                new Analytics.EventBuilder("ad_banner_show").put("ID", feedPlatform.posName).setDuration(time).build().send();
                feedPlatform.countAdShowTime += time <= 0 ? 0L : time;
                if (feedPlatform.countAdShowTime / 1000 < feedPlatform.impression_time_limit) {
                    isValid = false;
                }
            }
            // Must run while feedPlatform is still set, because resetAdShowTime reads it.
            if (isValid) {
                resetAdShowTime(true);
            }
            ad.AdManager adManager = findAdapter(feedPlatform.getPlatform());
            if (adManager != null) {
                adManager.hideFeedAd(feedPlatform.posId, feedPlatform.posName, isValid);
            }
            if (isValid && loaders.containsKey(posId) && loaders.get(posId) != null) {
                loaders.get(posId).onCancel();
            }
            feedPlatform = null;
        }
        if (pendingRequests.containsKey(posId)) {
            AdTimeoutTask task = pendingRequests.get(posId);
            if(handler != null) {
                handler.removeCallbacks(task);
            }
            pendingRequests.remove(posId);
        }
    }

    /**
     * Zeroes the accumulated display time of the current feed or banner platform; it does nothing
     * when that platform is null.
     */
    public void resetAdShowTime(boolean isFeed) {
        if (isFeed) {
            if(feedPlatform != null) {
                feedPlatform.countAdShowTime = 0;
            }
        } else {
            if(bannerPlatform != null) {
                bannerPlatform.countAdShowTime = 0;
            }
        }
    }

    /**
     * Returns the entries of second that also appear in first, in second's order, keeping
     * duplicates from second. Example: first [a, b] and second [b, c, b] give [b, b].
     */
    private GameConfigManager.AdPlatform[] intersectChannels(GameConfigManager.AdPlatform[] first, GameConfigManager.AdPlatform[] second) {
        List<GameConfigManager.AdPlatform> total = new LinkedList<GameConfigManager.AdPlatform>();
        List<GameConfigManager.AdPlatform> rtnList = new LinkedList<GameConfigManager.AdPlatform>();
        for (GameConfigManager.AdPlatform value : first) {
            if (!total.contains(value)) {
                total.add(value);
            }
        }
        for (GameConfigManager.AdPlatform value : second) {
            if (total.contains(value)) {
                rtnList.add(value);
            }
        }
        return rtnList.toArray(new GameConfigManager.AdPlatform[rtnList.size()]);
    }

    /**
     * Returns the adapter's cached ad count for the platform's posId, or 0 when no adapter matches
     * the channel.
     */
    public int getAdCount(Platform platform, GameConfigManager.AdType adType) {
        int count = 0;
        ad.AdManager adManager = findAdapter(platform.getPlatform());
        if (adManager != null) {
            count = adManager.getCachedAdCount(platform.posId, adType);
        }
        return count;
    }

    /**
     * True from loadBanner until hideBanner; fetchBanner's ready listener shows only while it is
     * set.
     */
    boolean bannerRequested = false;

    /**
     * Starts a banner request. It uses bannerTimeout, and its timeout only frees the position
     * without tracking a failure event.
     */
    public void loadBanner(final long posId) {
        if (pendingRequests.containsKey(posId)) {
            return;
        }
        bannerRequested = true;
        new Analytics.EventBuilder("ad_request_all").put("AdType", "banner").build().send();
        (new Tracking.AdRequestEvent("request_all", "广告触发"))
                .put("ad_t", AbstractAdPlatform.adTypeName(GameConfigManager.AdType.banner)).build().send();
        final AdTimeoutTask task = new AdTimeoutTask(getAdTypeName(4)) {
            @Override
            protected boolean isToastEnabled() {
                return false;
            }

            @Override
            public void reportTimeout() {
                super.reportTimeout();
                pendingRequests.remove(posId);
            }
        };
        pendingRequests.put(posId, task);
        // Banner waits 10000 ms, longer than the 4000 ms shortTimeout of the other types.
        handler.postDelayed(task, bannerTimeout);
        fetchBanner(posId, SystemClock.uptimeMillis(), task);
    }

    /**
     * One banner attempt, also used for retries from showBanner. A banner with a cached ad, under
     * three failures and passing rotation is shown at once; otherwise it waits on the controller.
     */
    private void fetchBanner(final long posId, final long startTime, final AdTimeoutTask task) {
        if (task.started) {
            return;
        }
        final Platform platform = selectPlatform(posId, 4, startTime);
        if (platform != null) {
            showBanner(platform, task, startTime, posId);
            return;
        }
        AdWaterfallController waterfallController = null;
        if (loaders != null && loaders.containsKey(posId)) {
            waterfallController = loaders.get(posId);
        } else {
            waterfallController = new AdWaterfallController(GameConfigManager.AdType.banner, null);
        }
        waterfallController.setListener(new AdWaterfallController.Listener() {
            @Override
            public void onPlatformReady(final Platform p) {
                // The main-thread post happens only if the request is still live and no hide has
                // occurred since loadBanner.
                if (!task.started && bannerRequested) {
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            AdManager.this.showBanner(p, task, startTime, posId);
                        }
                    });
                }
            }
        });
    }

    /**
     * Banner currently on screen or being shown; hideBanner measures and hides it, then sets it
     * back to null.
     */
    private Platform bannerPlatform = null;

    /**
     * Records the platform before showing so hideBanner can find it. It clears existing banners on
     * three adapters, then asks the platform's adapter to show unless the task has started.
     */
    private void showBanner(final Platform platform, final AdTimeoutTask task, final long startTime, final long posId) {
        bannerPlatform = platform;
        AdShowTracker tracker = new AdShowTracker(getAdTypeName(4), startTime) {
            @Override
            public void onAdShow(String placeName, String adSource) {
                super.onAdShow(placeName, adSource);
                platform.adShowCount += 1;
                platform.lastTime = SystemClock.uptimeMillis();
                platform.failCount = 0;
                handler.removeCallbacks(task);
                pendingRequests.remove(posId);
            }

            @Override
            public void onAdShowFail(String placeName, String adSource) {
                // Marks the platform for one skip and counts a failure; at three failures
                // selectPlatform stops taking it for banners until a show resets the count.
                platform.lastShowFail = true;
                platform.failCount += 1;
                // Only mtg and gdt platforms retry at once; for others the request waits for the
                // banner timeout.
                if (platform.type == GameConfigManager.AdPlatform.mtg.getType()
                        || platform.type == GameConfigManager.AdPlatform.gdt.getType()) {
                    fetchBanner(posId, SystemClock.uptimeMillis(), task);
                }
            }

            @Override
            public void onClose(String placeName, String adSource) {

            }
        };
        // Only these three adapters are cleared; a banner from any other adapter stays until
        // hidden.
        ad.AdManager adCsj = findAdapter(GameConfigManager.AdPlatform.csj);
        ad.AdManager adGdt = findAdapter(GameConfigManager.AdPlatform.gdt);
        ad.AdManager adMtg = findAdapter(GameConfigManager.AdPlatform.mtg);
        if (adCsj != null) {
            adCsj.clearBanner();
        }
        if (adGdt != null) {
            adGdt.clearBanner();
        }
        if (adMtg != null) {
            adMtg.clearBanner();
        }
        // A timed-out task still set bannerPlatform above, but no show is requested.
        if (!task.started) {
            tracker.markStart();
            ad.AdManager adManager = findAdapter(platform.getPlatform());
            if (adManager != null) {
                adManager.showBannerAd(tracker, platform.posId, platform.posName);
            }
        }
    }

    /**
     * Starts the tracker clock and asks the platform's adapter to show a splash.
     */
    private void showWith(AdShowTracker tracker, Platform platform) {
        tracker.markStart();
        ad.AdManager adManager = findAdapter(platform.getPlatform());
        if (adManager != null) {
            adManager.showSplashAd(tracker, platform.posId, platform.posName);
        }
    }

    /**
     * Starts a feed request. x and y are carried unchanged to the adapter's showFeedAd, and the
     * timeout tracks FEED_FAILED.
     */
    public void loadFeed(final long posId, final int x, final int y) {
        if (pendingRequests.containsKey(posId)) {
            return;
        }
        new Analytics.EventBuilder("ad_request_all").put("AdType", "信息流").build().send();
        (new Tracking.AdRequestEvent("request_all", "广告触发"))
                .put("ad_t", AbstractAdPlatform.adTypeName(GameConfigManager.AdType.feed)).build().send();
        final AdTimeoutTask task = new AdTimeoutTask(getAdTypeName(5)) {
            @Override
            protected boolean isToastEnabled() {
                return false;
            }

            @Override
            public void reportTimeout() {
                super.reportTimeout();
                pendingRequests.remove(posId);
                Utils.track(TrackEvent.FEED_FAILED);
            }
        };
        pendingRequests.put(posId, task);
        handler.postDelayed(task, shortTimeout);
        fetchFeed(posId, x, y, SystemClock.uptimeMillis(), task);
    }

    /**
     * Feed counterpart of fetchBanner, choosing from cached ads first and otherwise waiting on the
     * position's controller.
     */
    private void fetchFeed(long posId, final int x, final int y, final long startTime, final AdTimeoutTask task) {
        final Platform platform = selectPlatform(posId, 5, startTime);
        if (platform != null) {
            showFeed(platform, x, y, task, startTime, posId);
            return;
        }

        AdWaterfallController waterfallController = null;
        if (loaders != null && loaders.containsKey(posId)) {
            waterfallController = loaders.get(posId);
        } else {
            waterfallController = new AdWaterfallController(GameConfigManager.AdType.feed, null);
        }
        waterfallController.setListener(new AdWaterfallController.Listener() {
            @Override
            public void onPlatformReady(final Platform p) {
                UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AdManager.this.showFeed(p, x, y, task, startTime, posId);
                    }
                });
            }
        });
    }

    /**
     * Feed currently shown; hideFeed measures and hides it, then sets it back to null.
     */
    private Platform feedPlatform = null;

    /**
     * Records the platform for hideFeed, clears existing feeds on two adapters, then shows at x
     * and y unless the task has started. A failed show only marks lastShowFail.
     */
    final void showFeed(Platform platform, final int x, final int y, final AdTimeoutTask task,
                        final long startTime, final long posId) {

        feedPlatform = platform;
        AdShowTracker tracker = new AdShowTracker(getAdTypeName(5), startTime) {
            @Override
            public void onAdShow(String placeName, String adSource) {
                super.onAdShow(placeName, adSource);
                platform.adShowCount += 1;
                platform.lastTime = SystemClock.uptimeMillis();
                handler.removeCallbacks(task);
                pendingRequests.remove(posId);
            }

            @Override
            public void onAdShowFail(String placeName, String adSource) {
                platform.lastShowFail = true;
            }

            @Override
            public void onClose(String placeName, String adSource) {

            }
        };

        // Only these two adapters have their feed cleared before the new show.
        ad.AdManager adCsj = findAdapter(GameConfigManager.AdPlatform.csj);
        ad.AdManager adGdt = findAdapter(GameConfigManager.AdPlatform.gdt);
        if (adCsj != null) {
            adCsj.clearFeed();
        }
        if (adGdt != null) {
            adGdt.clearFeed();
        }
        if (!task.started) {
            tracker.markStart();
            ad.AdManager adManager = findAdapter(platform.getPlatform());
            if (adManager != null) {
                adManager.showFeedAd(tracker, platform.posId, x, y, platform.posName);
            }
        }
    }

    /**
     * Same as resetAdShowTime.
     */
    public void updateShowTime(boolean isFeed) {
        resetAdShowTime(isFeed);
    }

    /**
     * Finds the created adapter whose runtime class equals the channel's adapter class. It returns
     * null when the channel declares no class or no adapter of that class exists.
     */
    private ad.AdManager findAdapter(GameConfigManager.AdPlatform channel) {
        if (adapters != null && adapters.length > 0) {
            for (ad.AdManager adapter : adapters) {
                if (adapter != null && channel.getAdapterClass() != null && adapter.getClass() == channel.getAdapterClass()) {
                    return adapter;
                }
            }
        }
        return null;
    }

    /**
     * Forwards the bid outcome to the adapter for the platform's channel, if one exists.
     */
    public void sendBidResult(GameConfigManager.AdType adType, Platform platform) {
        ad.PlatformCallback adManager = findAdapter(platform.getPlatform());
        if (adManager != null){
            adManager.sendBidResult(adType, platform);
        }
    }

    /**
     * Lets every created adapter drop its bid ads for the type.
     */
    public void clearBidAds(GameConfigManager.AdType adType) {
        for (ad.AdManager adapter: adapters) {
            if (adapter != null) {
                adapter.clearBidAds(adType);
            }
        }
    }

    /**
     * Maps type codes 1 to 5 to the labels used in tracker names and analytics placements. Any
     * other code gives an empty string.
     */
    public String getAdTypeName(int type) {
        String adType = "";
        switch (type) {
            case 1:
                adType = "激励视频";
                break;
            case 2:
                adType = "全屏视频";
                break;
            case 3:
                adType = "开屏";
                break;
            case 4:
                adType = "Banner";
                break;
            case 5:
                adType = "信息流";
                break;
            default:
                break;
        }
        return adType;
    }

}
