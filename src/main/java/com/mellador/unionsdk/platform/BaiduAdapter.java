/*
 * Connects the mediation framework to the Baidu ad SDK for two formats: reward video and
 * interstitial. initSdk configures the SDK from the local config. Each load call creates an SDK ad
 * object and parks it in a per-posId pending list. On success its listener moves the ad into the
 * base class cache; on failure it drops the ad and hands control back to the PlatformListener. The
 * show methods take a cached ad back out and play it, while the show and close callbacks toggle
 * adShowing, which checkCache reads to refuse cache hits while an ad is on screen.
 */
package com.mellador.unionsdk.platform;

import ad.AdEventListener;
import ad.PlatformListener;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.Analytics;
import com.mellador.unionsdk.utils.TrackEvent;
import com.mellador.unionsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BaiduAdapter extends AbstractAdPlatform {
    /**
     * Maps posId to the ad objects whose load has not yet answered, keeping each one referenced
     * until its callback runs; a list is created on the first load for a posId and the map entry
     * itself is never removed here.
     */
    private HashMap<String, List<RewardVideoAd>> pendingRewardVideoAds = new HashMap<>();
    private HashMap<String, List<FullScreenVideoAd>> pendingInterstitialAds = new HashMap<>();
    /**
     * Shared by both formats: onAdShow of either a reward or an interstitial ad sets it, and
     * onAdClose of either clears it.
     */
    private boolean adShowing = false;

    @Override
    public void initSdk() {
        // When the baidu section is missing or its appId is empty the SDK is left uninitialised
        // and nothing is logged.
        if (UnionSdkUtils.getInstance().getConfig().baidu != null) {
            String appId = UnionSdkUtils.getInstance().getConfig().baidu.appId;
            if (!TextUtils.isEmpty(appId)) {
                BDAdConfig config = new BDAdConfig.Builder()
                        // app的名称，必填
                        .setAppName(getAppName(context))
                        // 百度联盟给app分配的id，必填
                        .setAppsid(appId)
                        .build(context.getApplicationContext());
                // The four permission flags are set only after init() has run, and all of them are
                // enabled.
                config.init();
                MobadsPermissionSettings.setPermissionReadDeviceID(true);
                MobadsPermissionSettings.setPermissionLocation(true);
                MobadsPermissionSettings.setPermissionStorage(true);
                MobadsPermissionSettings.setPermissionAppList(true);
            }
        }
    }

    /**
     * @return 获取Manifest.xml中"application"标签内的label
     */
    public static String getAppName(Context context) {
        try {
            // A label given as a plain string rather than a resource leaves labelRes at 0, so
            // getString throws and the SDK receives an empty app name instead of the call failing.
            return context.getString(context.getApplicationInfo().labelRes);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected boolean checkCache(Platform platform, int requestType, GameConfigManager.AdType adType, PlatformListener listener) {
        // While any Baidu ad is visible no cached ad is offered, so a second show cannot start
        // over the first; otherwise the base class decides.
        if (adShowing) return false;
        return super.checkCache(platform, requestType, adType, listener);
    }

    @Override
    public void reportError(int errorCode, String msg, String posName) {

    }

    @Override
    public void reportError(String msg, String posName) {
        // The ID joins position and message, e.g. posName reward1 and message timeout send
        // reward1_timeout.
        Log.e("Baidu", msg + "_" + posName);
        new Analytics.EventBuilder("baidu_ad_error").put("ID", posName + "_" + msg).build().send();
    }

    @Override
    protected GameConfigManager.AdType[] getAdTypes() {
        // Only these two formats are announced by this adapter, matching the two load methods that
        // create SDK ads.
        return new GameConfigManager.AdType[]{GameConfigManager.AdType.rewardVideo, GameConfigManager.AdType.interstitial};
    }

    @Override
    protected void loadBannerAd(Platform platform, PlatformListener listener, int requestType) {

    }

    @Override
    protected void loadSplashAd(Platform platform, PlatformListener listener, int requestType) {

    }

    @Override
    protected void loadFeedAd(Platform platform, float width, float height, PlatformListener listener, int requestType) {

    }

    @Override
    public void loadRewardVideoAd(Platform platform, PlatformListener listener, int requestType) {
        // Pending loads for each posId are kept in request order. Every load or failure callback
        // takes out its own entry, thisAd[0], as answers may come in any order.
        if (!pendingRewardVideoAds.containsKey(platform.posId)) {
            pendingRewardVideoAds.put(platform.posId, Collections.synchronizedList(new ArrayList<RewardVideoAd>()));
        }
        // Uptime is monotonic, so the reported duration is immune to clock changes; a start at
        // 1000 ms and a load at 3500 ms send a duration of 2500 ms.
        final long startRequestTime = SystemClock.uptimeMillis();
        // A one-element array lets the listener, which must be built before the ad because the
        // constructor takes it, refer later to the very ad object it belongs to.
        final RewardVideoAd[] thisAd = new RewardVideoAd[1];
        final RewardVideoAd.RewardVideoAdListener adListener = new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onAdClose(float v) {
                // Cleared before notifying so that any new request triggered by the close notice
                // already passes checkCache.
                adShowing = false;
                notifyAdClose(GameConfigManager.AdType.rewardVideo, platform.posId, platform.posName);
                Utils.track(TrackEvent.rewardVideoClose);
            }

            @Override
            public void onAdShow() {
                // Set before notifying, so checkCache refuses cache hits from this moment until
                // onAdClose.
                adShowing = true;
                notifyAdLoaded(GameConfigManager.AdType.rewardVideo, platform.posId, platform.posName);
                trackEvent(GameConfigManager.AdType.rewardVideo, platform.posName, impressionEventKey);
                reportImpression(platform.posId, GameConfigManager.AdType.rewardVideo);
                Utils.track(TrackEvent.rewardVideoShow);
            }

            @Override
            public void onAdClick() {
                reportOnce(GameConfigManager.AdType.rewardVideo, "baidu_ad_click", platform.posName);
                reportClick(platform.posId, GameConfigManager.AdType.rewardVideo);
            }

            @Override
            public void onAdFailed(String s) {
                reportError(s, platform.posName);
                // Failures send the same timing event as loads, so ad_click_request_time measures
                // the wait for any answer, not just for a fill.
                Analytics.EventBuilder eventBuilder = new Analytics.EventBuilder("ad_click_request_time").put("ID", platform.posName);
                eventBuilder.setDuration(SystemClock.uptimeMillis() - startRequestTime).build().send();
                // Removal happens only when a non-empty list exists for this posId; removing an
                // entry that is already gone leaves the list unchanged.
                if (pendingRewardVideoAds != null && pendingRewardVideoAds.containsKey(platform.posId) && pendingRewardVideoAds.get(platform.posId).size() > 0) {
                    pendingRewardVideoAds.get(platform.posId).remove(thisAd[0]);
                }
                if (listener != null) {
                    // Failure is signalled through onPlatformSelected, whereas a fill uses
                    // onPlatformStatusChanged with false.
                    listener.onPlatformSelected(platform);
                }
            }

            @Override
            public void onVideoDownloadSuccess() {

            }

            @Override
            public void onVideoDownloadFailed() {

            }

            @Override
            public void playCompletion() {
                // The reward signal is tied to playback completion: finishing the video sends
                // baidu_ad_reward_done, tracks rewardVerified and reports the impression as done.
                new Analytics.EventBuilder("baidu_ad_reward_done").put("ID", platform.posName).build().send();
                Utils.track(TrackEvent.rewardVerified);
                reportImpressionDone(platform.posId, GameConfigManager.AdType.rewardVideo);
            }

            @Override
            public void onAdLoaded() {
                Analytics.EventBuilder eventBuilder = new Analytics.EventBuilder("ad_click_request_time").put("ID", platform.posName);
                eventBuilder.setDuration(SystemClock.uptimeMillis() - startRequestTime).build().send();
                // Moves the ad out of the pending list and into the base class cache along with
                // requestType and biddingPrice, so it sits in only one of the two.
                pendingRewardVideoAds.get(platform.posId).remove(thisAd[0]);
                cacheRewardVideoAd(platform.posId, thisAd[0], requestType, platform.biddingPrice);
                sendEvent(platform.posName, fillEventKey);
                reportFill(platform.posId, GameConfigManager.AdType.rewardVideo);
                if (listener != null) {
                    listener.onPlatformStatusChanged(platform, false);
                }
            }

            @Override
            public void onRewardVerify(boolean b) {

            }

            @Override
            public void onAdSkip(float v) {

            }
        };
        // The ad is stored in thisAd[0] and added to the pending list before load() starts, so
        // whichever callback arrives first finds its own entry.
        RewardVideoAd mRewardVideoAd = thisAd[0] = new RewardVideoAd(context, platform.posId, adListener);
        pendingRewardVideoAds.get(platform.posId).add(mRewardVideoAd);
        mRewardVideoAd.load();
    }

    @Override
    public void loadInterstitialAd(Platform platform, PlatformListener listener, int requestType) {
        // Same pending-list scheme as the reward path, kept in a separate map so both formats can
        // share a posId.
        if (!pendingInterstitialAds.containsKey(platform.posId)) {
            pendingInterstitialAds.put(platform.posId, Collections.synchronizedList(new ArrayList<FullScreenVideoAd>()));
        }
        final long startRequestTime = SystemClock.uptimeMillis();
        final FullScreenVideoAd[] thisAd = new FullScreenVideoAd[1];
        final FullScreenVideoAd.FullScreenVideoAdListener adListener = new FullScreenVideoAd.FullScreenVideoAdListener() {
            @Override
            public void onAdClose(float v) {
                adShowing = false;
                notifyAdClose(GameConfigManager.AdType.interstitial, platform.posId, platform.posName);
                Utils.track(TrackEvent.interstitialClose);
            }

            @Override
            public void onAdShow() {
                adShowing = true;
                notifyAdLoaded(GameConfigManager.AdType.interstitial, platform.posId, platform.posName);
                trackEvent(GameConfigManager.AdType.interstitial, platform.posName, impressionEventKey);
                reportImpression(platform.posId, GameConfigManager.AdType.interstitial);
                Utils.track(TrackEvent.interstitialShow);
            }

            @Override
            public void onAdClick() {
                reportOnce(GameConfigManager.AdType.interstitial, "baidu_ad_click", platform.posName);
                reportClick(platform.posId, GameConfigManager.AdType.interstitial);
            }

            @Override
            public void onAdFailed(String s) {
                reportError(s, platform.posName);
                Analytics.EventBuilder eventBuilder = new Analytics.EventBuilder("ad_click_request_time").put("ID", platform.posName);
                eventBuilder.setDuration(SystemClock.uptimeMillis() - startRequestTime).build().send();
                // Same guarded removal as the reward path: a missing or empty list for this posId
                // is skipped.
                if (pendingInterstitialAds != null && pendingInterstitialAds.containsKey(platform.posId) && pendingInterstitialAds.get(platform.posId).size() > 0) {
                    pendingInterstitialAds.get(platform.posId).remove(thisAd[0]);
                }
                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }

            @Override
            public void onVideoDownloadSuccess() {

            }

            @Override
            public void onVideoDownloadFailed() {

            }

            @Override
            public void playCompletion() {
                // Unlike the reward path, completion here sends no reward event and only reports
                // the impression as done.
                reportImpressionDone(platform.posId, GameConfigManager.AdType.interstitial);
            }

            @Override
            public void onAdLoaded() {
                Analytics.EventBuilder eventBuilder = new Analytics.EventBuilder("ad_click_request_time").put("ID", platform.posName);
                eventBuilder.setDuration(SystemClock.uptimeMillis() - startRequestTime).build().send();
                // Takes this ad out of pending before caching it, as on the reward path.
                pendingInterstitialAds.get(platform.posId).remove(thisAd[0]);
                cacheInterstitialAd(platform.posId, thisAd[0], requestType, platform.biddingPrice);
                sendEvent(platform.posName, fillEventKey);
                reportFill(platform.posId, GameConfigManager.AdType.interstitial);
                if (listener != null) {
                    listener.onPlatformStatusChanged(platform, false);
                }
            }

            @Override
            public void onAdSkip(float v) {

            }
        };
        // Created, recorded and only then loaded, in the same order as the reward path.
        FullScreenVideoAd mInterstitialAd = thisAd[0] = new FullScreenVideoAd(context, platform.posId, adListener);
        pendingInterstitialAds.get(platform.posId).add(mInterstitialAd);
        mInterstitialAd.load();
    }

    @Override
    protected void showRewardVideo(AdEventListener listener, String posId, String posName) {
        // The cached entry is taken out by pollRewardVideoAd, so a failed show below does not put
        // it back.
        AdModel loadedAd = pollRewardVideoAd(posId);
        RewardVideoAd rewardVideoAd = (RewardVideoAd) loadedAd.thirdPartAd;
        // An ad that is null or not yet ready is reported through notifyAdFailed and never shown.
        if (rewardVideoAd == null || rewardVideoAd.isReady() == false) {
            notifyAdFailed(GameConfigManager.AdType.rewardVideo, posId, posName);
            return;
        }
        new Analytics.EventBuilder("baidu_ad_show").put("ID", posName).build().send();
        // adShowing is not set here; it changes only when the SDK calls onAdShow.
        rewardVideoAd.show();
    }

    @Override
    protected void showInterstitial(AdEventListener listener, String posId, String posName) {
        AdModel loadedAd = pollInterstitialAd(posId);
        FullScreenVideoAd interstitialAd = (FullScreenVideoAd) loadedAd.thirdPartAd;
        // Same readiness check as for reward video: a null or unready ad ends in notifyAdFailed.
        if (interstitialAd == null || interstitialAd.isReady() == false) {
            notifyAdFailed(GameConfigManager.AdType.interstitial, posId, posName);
            return;
        }
        new Analytics.EventBuilder("baidu_ad_show").put("ID", posName).build().send();
        interstitialAd.show();
    }

    @Override
    protected String getPlatformName() {
        // Returns the shared Baidu name constant from the base class.
        return AbstractAdPlatform.baiduName;
    }
}
