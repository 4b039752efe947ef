/*
 * Adapts one mobile ad SDK to the shared AbstractAdPlatform flow for splash, interstitial, banner,
 * feed and reward-video slots. initSdk must run first, because every load method uses adManager,
 * and the download listener it creates is shared by later ads. Each load method builds an AdSlot
 * from the Platform entry and starts a request. On success it sends fill and request-time
 * analytics, caches the ad and calls listener.onPlatformStatusChanged; on error or an empty result
 * it calls listener.onPlatformSelected. Showing happens later: showSplash and loadFeedWithSize
 * take cached ads and place their views in containers held by the base class, and SDK callbacks
 * report impressions, clicks and closes.
 */
package com.mellador.unionsdk.platform;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ISplashClickEyeListener;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.Analytics;
import com.mellador.unionsdk.utils.ClickEyeAnimator;
import com.mellador.unionsdk.utils.LogUtils;
import com.mellador.unionsdk.utils.ScreenUtils;
import com.mellador.unionsdk.utils.TrackEvent;
import com.mellador.unionsdk.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Holds per-instance state that every load shares: the SDK manager, one download listener reused
 * for each download-type ad, the reward flag and the stop flags read by render callbacks.
 */
public class CsjAdPlatform extends AbstractAdPlatform {
    private static final String LOG_TAG = "穿山甲";
    /**
     * Timeout in milliseconds, passed only to the splash load; the other loads here give the SDK
     * no timeout of their own.
     */
    private final int timeoutMs = 3000;
    /**
     * Null until initSdk runs with a csj config section present; every load method calls it
     * directly, so loading before that fails.
     */
    private TTAdManager adManager;
    /**
     * Created once in initSdk and registered on download-type splash, banner and feed ads, and on
     * every reward video regardless of type.
     */
    AppDownloadListener downloadListener;

    /**
     * Read and cleared by the banner render-failure callback; while it is null that callback does
     * nothing.
     */
    protected TTNativeExpressAd bannerAd;
    /**
     * When true, a banner that finishes rendering is not put into bannerContainer, so a late
     * render cannot bring back a stopped banner.
     */
    protected boolean bannerStopped = false;

    /**
     * Set only by a passing reward verification and reset on every reward-video close;
     * onSkippedVideo reads it to decide whether a skip is tracked. One flag serves all reward ads
     * of this instance.
     */
    boolean rewardVerified = false;

    /**
     * Set by loadFeedWithSize to the cached feed ad it renders, or to null when the cache held
     * none for that posId.
     */
    protected TTNativeExpressAd expressAd;
    /**
     * When true, a feed ad that finishes rendering is neither bound to listeners nor shown.
     */
    protected boolean feedStopped = false;

    @Override
    public void initSdk() {
        if (UnionSdkUtils.getInstance().getConfig().csj != null) {
            String appId = UnionSdkUtils.getInstance().getConfig().csj.appId;
            String appName = UnionSdkUtils.getInstance().getConfig().csj.appName;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appName)) {
                TTAdSdk.init(context, new TTAdConfig.Builder()
                        .appId(appId)
                        .useTextureView(false)
                        .appName(appName)
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .debug(false)
                        .directDownloadNetworkType(4, 3)
                        .supportMultiProcess(false)
                        .build());
                // start reports its result through this callback; success and failure are only
                // logged, and loads do not wait for either.
                TTAdSdk.start(new TTAdSdk.Callback() {
                    @Override
                    public void success() {
                        Log.i(LOG_TAG, "success: " + TTAdSdk.isInitSuccess());
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Log.i(LOG_TAG, "fail:  code = " + code + " msg = " + msg);
                    }
                });
            }
            adManager = TTAdSdk.getAdManager();
            downloadListener = new AppDownloadListener();
        }
    }

    @Override
    protected void loadSplashAd(Platform platformLink, ad.PlatformListener listener, int requestType) {
        final String posId = platformLink.posId;
        final String posName = platformLink.posName;
        final int[] screenSize = ScreenUtils.getScreenSize(Utils.getContext());
        final int screenWidth = screenSize[0];
        final int screenHeight = screenSize[1];
        // Dividing pixels by density gives dp; the density comes from the current activity, so it
        // must not be null here.
        final float expressViewWidth = (float) screenWidth / (float) Utils.getActivity().getResources().getDisplayMetrics().density;
        final float expressViewHeight = (float) screenHeight / (float) Utils.getActivity().getResources().getDisplayMetrics().density;
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(screenWidth, screenHeight)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        // Start time for the request-time events of this load, measured on the uptime clock until
        // the first success or error callback.
        long platformLoadStartTime = SystemClock.uptimeMillis();
        // timeoutMs is the last argument of this call; if it expires, the request ends in
        // onTimeout, which hands over without analytics.
        adManager.createAdNative(context)
                .loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // reportError logs the failure and picks its analytics event by error code
                        // before the request time is sent.
                        reportError(errorCode, errorMsg, posName);
                        new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - platformLoadStartTime).build().send();
                        if (listener != null) {
                            listener.onPlatformSelected(platformLink);
                        }
                    }

                    // A timeout sends no analytics event; it only hands over to the listener.
                    @Override
                    public void onTimeout() {
                        if (listener != null) {
                            listener.onPlatformSelected(platformLink);
                        }
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd splashAd) {
                        // A null ad is handled like a failure so the listener can pick another
                        // platform.
                        if (splashAd == null) {
                            if (listener != null) {
                                listener.onPlatformSelected(platformLink);
                            }
                            return;
                        }
                        //数据上报 - 请求成功时间
                        new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - platformLoadStartTime).build().send();
                        //数据上报 - 填充
                        new Analytics.EventBuilder("union_ad_fill").put("ID", posName).build().send();
                        // Fill goes both to the analytics event above and to the base class
                        // through reportFill.
                        reportFill(posId, GameConfigManager.AdType.splash);
                        // The ad is only stored here; showSplash later removes it from the cache
                        // with pollCachedAd and places its view.
                        cacheAd(posId, splashAd, requestType);
                        if (null != listener) {
                            listener.onPlatformStatusChanged(platformLink, false);
                        }
                    }
                }, timeoutMs);
    }

    /**
     * Takes the cached splash ad for posId. If it yields a view, the view is placed on screen and
     * loaded is reported; with no view the splash container is cleared and failure is reported.
     * With no cached ad nothing happens and no notice is sent. Interaction and download listeners
     * are attached after this choice, even when the view was null.
     */
    protected void showSplash(final String posId, final String posName) {
        //这里去数据加载完成之后再添加的视图
        TTSplashAd splashAd = (TTSplashAd) pollCachedAd(posId);
        if (null != splashAd) {
            View splashView = splashAd.getSplashView();
            if (null != splashView) { //成功把view拿到上报加载成功
                // Click-eye setup reads the current activity's window, so an activity must be
                // available when a splash is shown.
                setupSplashClickEye(splashAd, splashView);
                Utils.track(TrackEvent.splashShow);
                if (rootView != null && splashContainer != null) {
                    // Removing and re-adding the container makes it the last child of rootView, so
                    // it draws above the other views; clearing it first drops any earlier splash
                    // view.
                    splashContainer.removeAllViews();
                    rootView.removeView(splashContainer);
                    splashContainer.addView(splashView);
                    rootView.addView(splashContainer);
                }
                // Loaded is reported even when rootView or splashContainer is null and no view was
                // attached.
                notifyAdLoaded(GameConfigManager.AdType.splash, posId, posName);
            } else { //失败直接回调SDK加载失败
                Utils.track(TrackEvent.splashDismissed);
                if (rootView != null && splashContainer != null) {
                    splashContainer.removeAllViews();
                    rootView.removeView(splashContainer);
                }
                notifyAdFailed(GameConfigManager.AdType.splash, posId, posName);
            }
            // Skip and time-over end the splash the same way: splashDismissed is tracked and the
            // container is detached from rootView.
            splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                @Override
                public void onAdSkip() {
                    Utils.track(TrackEvent.splashDismissed);
                    if (rootView != null && splashContainer != null) {
                        splashContainer.removeAllViews();
                        rootView.removeView(splashContainer);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    //数据上报 - 展示
                    new Analytics.EventBuilder("union_ad_impression").put("ID", posName).build().send();
                    // The impression goes both to the union_ad_impression event and to
                    // reportImpression with the posId.
                    reportImpression(posId, GameConfigManager.AdType.splash);
                }

                @Override
                public void onAdClicked(View view, int type) {
                    reportOnce(GameConfigManager.AdType.splash, "union_ad_click", posName);
                    reportClick(posId, GameConfigManager.AdType.splash);
                }

                @Override
                public void onAdTimeOver() {
                    Utils.track(TrackEvent.splashDismissed);
                    if (rootView != null && splashContainer != null) {
                        splashContainer.removeAllViews();
                        rootView.removeView(splashContainer);
                    }
                }
            });
            // 4: 下载类广告
            if (splashAd.getInteractionType() == 4) {
                splashAd.setDownloadListener(downloadListener); // 注册下载监听器
            }
        }
    }

    @Override
    protected GameConfigManager.AdType[] getAdTypes() {
        // This platform offers every ad type that GameConfigManager.AdType defines.
        return GameConfigManager.AdType.values();
    }

    @Override
    public void loadInterstitialAd(Platform platformLink, ad.PlatformListener listener, int requestType) {
        final String posId = platformLink.posId;
        final String posName = platformLink.posName;
        // With no current activity the check is false, so the request is made as portrait instead
        // of failing.
        final boolean horizontal = Utils.getActivity() != null && Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(1080, 1920)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(horizontal ? 2 : 1)
                .build();
        TTAdNative mTTAdNative = adManager.createAdNative(context);
        long platformLoadStartTime = SystemClock.uptimeMillis();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                reportError(errorCode, errorMsg, posName);
                new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - platformLoadStartTime).build().send();
                if (listener != null) {
                    listener.onPlatformSelected(platformLink);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // Here fill is sent before the request time, the reverse of the splash, banner and
                // feed loads; both events are still sent once for each successful load.
                new Analytics.EventBuilder("union_ad_fill").put("ID", posName).build().send();
                reportFill(posId, GameConfigManager.AdType.interstitial);
                new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - platformLoadStartTime).build().send();
                ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        GameConfigManager.AdType interstitial = GameConfigManager.AdType.interstitial;
                        // Loaded is reported here at show time, not when the load finished; load
                        // completion only reaches the listener through onPlatformStatusChanged.
                        notifyAdLoaded(interstitial, posId, posName);
                        // The impression is recorded under the base class's impressionEventKey as
                        // well as through reportImpression.
                        trackEvent(interstitial, posName, impressionEventKey);
                        reportImpression(posId, interstitial);
                        Utils.track(TrackEvent.interstitialShow);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        reportOnce(GameConfigManager.AdType.interstitial, "union_ad_click", posName);
                        reportClick(posId, GameConfigManager.AdType.interstitial);
                    }

                    @Override
                    public void onAdClose() {
                        // The base class learns of the close first; interstitialClose tracking
                        // follows.
                        notifyAdClose(GameConfigManager.AdType.interstitial, posId, posName);
                        Utils.track(TrackEvent.interstitialClose);
                    }

                    @Override
                    public void onVideoComplete() {
                        // A finished video is reported on its own, apart from the impression sent
                        // at show time.
                        reportImpressionDone(posId, GameConfigManager.AdType.interstitial);
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                // The bidding price of the Platform entry is stored with the ad, which cacheAd for
                // splash, banner and feed does not take.
                cacheInterstitialAd(posId, ttFullScreenVideoAd, requestType, platformLink.biddingPrice);
                if (listener != null) {
                    listener.onPlatformStatusChanged(platformLink, false);
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }
        });
    }

    /**
     * Kept in fields so the latest splash's click-eye listener and the shared animator outlive
     * setupSplashClickEye.
     */
    private SplashClickEyeListener clickEyeListener;
    private ClickEyeAnimator clickEyeHelper;

    /**
     * Bridges the SDK's click-eye callbacks to the shared ClickEyeAnimator; the start and finish
     * callbacks act only when clickEyeEnabled, fixed at construction, is true.
     */
    public class SplashClickEyeListener implements ISplashClickEyeListener {
        /**
         * A SoftReference lets the activity be reclaimed while the SDK still holds this listener,
         * so each use must check get() for null.
         */
        private SoftReference<Activity> activityRef;
        private TTSplashAd splashAd;
        private View splashView;
        private boolean clickEyeEnabled = false;

        public SplashClickEyeListener(Activity activity, TTSplashAd splashAd, View splashView, boolean enabled) {
            activityRef = new SoftReference<>(activity);
            this.splashAd = splashAd;
            this.splashView = splashView;
            this.clickEyeEnabled = enabled;
        }

        /**
         * Returns quietly when the activity was reclaimed or either ad object is missing. The
         * content root is passed as both parent arguments of start, and onFinish tells the splash
         * ad that its click-eye animation ended.
         */
        private void startClickEyeAnimation() {
            if (activityRef.get() == null ||
                    splashAd == null ||
                    splashView == null) {
                return;
            }
            ClickEyeAnimator clickEyeHelper = ClickEyeAnimator.getInstance();
            ViewGroup root = (ViewGroup) activityRef.get().findViewById(android.R.id.content);
            clickEyeHelper.start(splashView, root, root, new ClickEyeAnimator.ClickEyeAnimationCallback() {
                @Override
                public void onFinish() {
                    if (splashAd != null) {
                        splashAd.splashClickEyeAnimationFinish();
                    }
                }

                @Override
                public void onProgress(int value) {
                }
            });
        }

        @Override
        public boolean isSupportSplashClickEye(boolean isSupport) {
            ClickEyeAnimator.getInstance().setSupported(isSupport);
            return false;
        }

        @Override
        public void onSplashClickEyeAnimationStart() {
            if (clickEyeEnabled) {
                startClickEyeAnimation();
            }
        }

        @Override
        public void onSplashClickEyeAnimationFinish() {
            if (clickEyeEnabled) {
                ClickEyeAnimator.getInstance().dismiss();
                removeSplashView();
            }
        }

        private void removeSplashView() {
            if (rootView != null && splashContainer != null) {
                splashContainer.removeAllViews();
                rootView.removeView(splashContainer);
            }
        }
    }

    /**
     * Registers a new click-eye listener with animation enabled and attaches the animator to the
     * activity's decor view. Does nothing when the ad or view is null; the current activity must
     * exist, since its window is read.
     */
    private void setupSplashClickEye(TTSplashAd splashAd, View splashView) {
        if (null == splashAd || splashView == null) {
            return;
        }
        // 设置开屏双击眼回调
        clickEyeListener = new SplashClickEyeListener(Utils.getActivity(), splashAd, splashContainer, true);
        splashAd.setSplashClickEyeListener(clickEyeListener);
        clickEyeHelper = ClickEyeAnimator.getInstance();
        // 使用双击眼功能
        ClickEyeAnimator.getInstance().attach(splashAd, splashView, Utils.getActivity().getWindow().getDecorView());
    }

    @Override
    protected void loadBannerAd(Platform platformLink, ad.PlatformListener listener, int requestType) {
        final String posId = platformLink.posId;
        final String posName = platformLink.posName;
        float density = context.getResources().getDisplayMetrics().density;
        final boolean landscape = Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int expressViewHeight = 60;
        int expressViewWidth = landscape ? 400 : 600;
        // Both sizes must be positive; if either is zero, the defaults above stay in effect and
        // the container is not resized.
        if (bannerWidth > 0 && bannerHeight > 0) {
            expressViewHeight = (int) (this.bannerHeight / density + 0.5f);
            expressViewWidth = (int) (this.bannerWidth / density + 0.5f);
            //bandAdContainer size
            bannerContainer.getLayoutParams().width = (int) bannerWidth;
            bannerContainer.getLayoutParams().height = (int) bannerHeight;
        }
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)//期望模板广告view的size,单位dp
                .setImageAcceptedSize(600, (int) (60 * density + 0.5f))
                .build();
        long platformLoadStartTime = SystemClock.uptimeMillis();
        adManager.createAdNative(context)
                .loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        reportError(errorCode, errorMsg, posName);
                        new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - platformLoadStartTime).build().send();
                        if (listener != null) {
                            listener.onPlatformSelected(platformLink);
                        }
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // An empty or null list is treated like an error: listener is told to
                        // move on to another platform.
                        if (null == ads || ads.size() == 0) {
                            if (listener != null) {
                                listener.onPlatformSelected(platformLink);
                            }
                            return;
                        }
                        new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - platformLoadStartTime).build().send();
                        new Analytics.EventBuilder("union_ad_fill").put("ID", posName).build().send();
                        reportFill(posId, GameConfigManager.AdType.banner);
                        TTNativeExpressAd bannerForStaticBanner = ads.get(0);
                        bannerForStaticBanner.setSlideIntervalTime(30 * 1000);//设置轮播间隔 ms
                        bannerForStaticBanner.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int i) {
                                reportOnce(GameConfigManager.AdType.banner, "union_ad_click", posName);
                                reportClick(posId, GameConfigManager.AdType.banner);
                            }

                            @Override
                            public void onAdShow(View view, int i) {
                                new Analytics.EventBuilder("union_ad_impression").put("ID", posName).build().send();
                                reportImpression(posId, GameConfigManager.AdType.banner);
                            }

                            @Override
                            public void onRenderFail(View view, String s, int i) {
                                // Failure is handled only while the bannerAd field holds an ad; it
                                // is destroyed and cleared before the failure notice.
                                if (bannerAd != null) {
                                    bannerAd.destroy();
                                    bannerAd = null;
                                    notifyAdFailed(GameConfigManager.AdType.banner, posId, posName);
                                }
                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                //返回view的宽高 单位 dp
                                if (!bannerStopped) {
                                    // The earlier banner view is removed first, so the container
                                    // holds a single banner.
                                    bannerContainer.removeAllViews();
                                    bannerContainer.addView(view);
                                    notifyAdLoaded(GameConfigManager.AdType.banner, posId, posName);
                                }
                            }
                        });
                        // isBanner true makes a dislike hide the banner; the listener passed to
                        // this load also gets onCancel.
                        bindDislikeCallback(bannerForStaticBanner, false, true, posId, posName, listener);
                        if (bannerForStaticBanner.getInteractionType() == 4) { // 可选，下载APP类要注册下载状态回调
                            bannerForStaticBanner.setDownloadListener(downloadListener); // 注册下载监听器
                        }
                        // Cached before any view is placed; the view reaches bannerContainer only
                        // when onRenderSuccess fires for this ad.
                        cacheAd(posId, bannerForStaticBanner, requestType);
                        if (null != listener) {
                            listener.onPlatformStatusChanged(platformLink, false);
                        }
                    }
                });
    }

    @Override
    protected String getPlatformName() {
        return AbstractAdPlatform.csjName;
    }

    /**
     * Attaches the SDK's dislike dialog to the current activity; without an activity no callback
     * is bound and a dislike cannot hide the ad. Only onSelected acts: it sends the close event,
     * records show time, hides the ad under its posId and calls listener.onCancel when a listener
     * was given.
     */
    final void bindDislikeCallback(TTNativeExpressAd ad, boolean fromActivity, boolean isBanner, String posId, String posName, ad.PlatformListener listener) {
        if (Utils.getActivity() == null) return;
        ad.setDislikeCallback(Utils.getActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                //数据上报 - 关闭
                new Analytics.EventBuilder("ad_banner_close").put("ID", posName).build().send();
                // Banners report updateShowTime(false) and hideBannerAd; feed ads report
                // updateShowTime(true) and hideFeedAd.
                if (isBanner) {
                    AdManager.getInstance().updateShowTime(false);
                    hideBannerAd(posId, posName, true);
                } else {
                    AdManager.getInstance().updateShowTime(true);
                    hideFeedAd(posId, posName, true);
                }
                if (listener != null) {
                    // onCancel comes after the ad is hidden, so the listener sees it already gone.
                    listener.onCancel();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void loadFeedAd(Platform platformLink, float width, float height, ad.PlatformListener listener, int requestType) {
        final String posId = platformLink.posId;
        final String posName = platformLink.posName;
        float resultHeight = 0;
        float resultWidth = (float) (context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density + 0.5f);
        // One positive size is enough to take this branch; the other is still divided and gets the
        // 0.5 added, so a zero becomes 0.5.
        if (width > 0 || height > 0) {
            float density = Utils.getActivity().getResources().getDisplayMetrics().density;
            resultHeight = height / density + 0.5f;
            resultWidth = width / density + 0.5f;
        }

        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(resultWidth, resultHeight)
                .setAdCount(1)
                .build();
        final long platformLoadStartTime = SystemClock.uptimeMillis();
        adManager.createAdNative(context)
                .loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        reportError(errorCode, errorMsg, posName);
                        new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - platformLoadStartTime).build().send();
                        if (listener != null) {
                            listener.onPlatformSelected(platformLink);
                        }
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // An empty or null list is treated like an error, as in the banner load:
                        // listener is told to move on to another platform.
                        if (null == ads || ads.isEmpty()) {
                            if (listener != null) {
                                listener.onPlatformSelected(platformLink);
                            }
                            return;
                        }
                        new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - platformLoadStartTime).build().send();
                        new Analytics.EventBuilder("union_ad_fill").put("ID", posName).build().send();
                        reportFill(posId, GameConfigManager.AdType.feed);
                        TTNativeExpressAd ad = ads.get(0);
                        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                reportOnce(GameConfigManager.AdType.feed, "union_ad_click", posName);
                                reportClick(posId, GameConfigManager.AdType.feed);
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                new Analytics.EventBuilder("union_ad_impression").put("ID", posName).build().send();
                                reportImpression(posId, GameConfigManager.AdType.feed);
                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                                Utils.track(TrackEvent.feedRenderFailed);
                                notifyAdFailed(GameConfigManager.AdType.feed, posId, posName);
                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                if (!feedStopped) {
                                    Utils.track(TrackEvent.feedRendered);
                                    // Dislike and download listeners are bound only after a render
                                    // succeeds while the feed is not stopped; a failed render
                                    // binds neither.
                                    bindDislikeCallback(ad, false, false, posId, posName, listener);
                                    if (ad.getInteractionType() == 4) { // 可选，下载APP类要注册下载状态回调
                                        ad.setDownloadListener(downloadListener); // 注册下载监听器
                                    }
                                    // Left and top of 0 dock the feed bottom-centred; the width
                                    // and height from this callback are in dp and showFeedView
                                    // turns them back into pixels.
                                    showFeedView(view, 0, 0, width, height);
                                    notifyAdLoaded(GameConfigManager.AdType.feed, posId, posName);
                                }
                            }
                        });
                        // The ad is cached before it is rendered; loadFeedWithSize later takes it
                        // and calls render, and the result comes back through the listener above.
                        cacheAd(posId, ad, requestType);
                        if (null != listener) {
                            listener.onPlatformStatusChanged(platformLink, false);
                        }
                    }
                });
    }

    @Override
    public void loadRewardVideoAd(Platform platformLink, ad.PlatformListener listener, int requestType) {
        final String posId = platformLink.posId;
        final String posName = platformLink.posName;
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setExpressViewAcceptedSize(1080, 1920)
                .setUserID("123")
                .setMediaExtra("media_extra")
                .setOrientation(1)
                .build();
        final long platformLoadStartTime = SystemClock.uptimeMillis();
        adManager.createAdNative(context)
                .loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        reportError(errorCode, errorMsg, posName);
                        new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - platformLoadStartTime).build().send();
                        if (listener != null) {
                            listener.onPlatformSelected(platformLink);
                        }
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        new Analytics.EventBuilder("union_ad_fill").put("ID", posName).build().send();
                        reportFill(posId, GameConfigManager.AdType.rewardVideo);
                        new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - platformLoadStartTime).build().send();
                        ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                GameConfigManager.AdType rewardVideo = GameConfigManager.AdType.rewardVideo;
                                notifyAdLoaded(rewardVideo, posId, posName);
                                // The impression is recorded under impressionEventKey as well as
                                // through reportImpression, matching the interstitial.
                                trackEvent(rewardVideo, posName, impressionEventKey);
                                reportImpression(posId, rewardVideo);
                                Utils.track(TrackEvent.rewardVideoShow);
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                reportOnce(GameConfigManager.AdType.rewardVideo, "union_ad_click", posName);
                                reportClick(posId, GameConfigManager.AdType.rewardVideo);
                            }

                            @Override
                            public void onAdClose() {
                                // Reset on close so the next reward video starts out unverified.
                                rewardVerified = false;
                                notifyAdClose(GameConfigManager.AdType.rewardVideo, posId, posName);
                                Utils.track(TrackEvent.rewardVideoClose);
                            }

                            @Override
                            public void onVideoComplete() {
                                reportImpressionDone(posId, GameConfigManager.AdType.rewardVideo);
                            }

                            @Override
                            public void onVideoError() {
                                // 10086 matches neither -8 nor -11 in reportError, so it is sent as
                                // the generic union_ad_error event with this message.
                                reportError(10086, "custom err, onVideoError", posName);
                                // After the error is reported, the base class is told the reward
                                // video failed.
                                notifyAdFailed(GameConfigManager.AdType.rewardVideo, posId, posName);
                            }

                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                                // A failed verification or an error code earns no reward.
                                if (!rewardVerify || errorCode != 0) {
                                    return;
                                }
                                // The flag is set before the reward-done event, so a skip after
                                // this point is not tracked as skipped.
                                rewardVerified = true;
                                new Analytics.EventBuilder("union_ad_reward_done").put("ID", posName).build().send();
                                Utils.track(TrackEvent.rewardVerified);
                            }

                            @Override
                            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                            }

                            @Override
                            public void onSkippedVideo() {
                                // A skip counts as rewardVideoSkipped only if no passed verification
                                // arrived since the last close.
                                if (!rewardVerified) {
                                    Utils.track(TrackEvent.rewardVideoSkipped);
                                }
                            }
                        });
                        // Registered on every reward video with no interaction-type check, unlike
                        // the splash, banner and feed paths.
                        ttRewardVideoAd.setDownloadListener(downloadListener);
                        cacheRewardVideoAd(posId, ttRewardVideoAd, requestType, platformLink.biddingPrice);
                        if (null != listener) {
                            listener.onPlatformStatusChanged(platformLink, false);
                        }
                    }

                    @Override
                    public void onRewardVideoCached() {

                    }

                    @Override
                    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

                    }
                });
    }

    @Override
    protected void showInterstitial(ad.AdEventListener listener, String posId, String posName) {
    }

    @Override
    protected void showRewardVideo(ad.AdEventListener listener, String posId, String posName) {
    }

    /**
     * Adds the view to feedContainer and sizes the container from dp to rounded pixels, so 300x150
     * dp at density 3.0 gives 900x450 px. The casts require feedContainer's layout params to be
     * FrameLayout params. Does nothing when the container is null.
     */
    protected void showFeedView(View view, int left, int top, float width, float height) {
        if (feedContainer != null) {
            feedContainer.addView(view);
            // Only when both left and top are at most 0 is the feed docked bottom-centre;
            // otherwise gravity is cleared and setX and setY place it at those pixel offsets.
            if (left <= 0 && top <= 0) {
                ((FrameLayout.LayoutParams) feedContainer.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            } else {
                ((FrameLayout.LayoutParams) feedContainer.getLayoutParams()).gravity = Gravity.NO_GRAVITY;
                feedContainer.setX(left);
                feedContainer.setY(top);
            }
            final float density = Utils.getActivity().getResources().getDisplayMetrics().density;
            feedContainer.getLayoutParams().width = (int) (width * density + 0.5f);
            feedContainer.getLayoutParams().height = (int) (height * density + 0.5f);
        }
    }

    /**
     * Clears any feed view already shown, then takes the ad cached for posId and renders it. If no
     * ad is cached, expressAd becomes null and the container stays empty.
     */
    protected void loadFeedWithSize(String posId, int feedScreenWidth, int feedScreenHeight) {
        if (feedContainer != null) {
            feedContainer.removeAllViews();
        }
        expressAd = (TTNativeExpressAd) takeCachedAd(posId, false);
        if (null != expressAd) {
            // The rendered view arrives through the onRenderSuccess set in loadFeedAd, which
            // checks feedStopped before showing it.
            expressAd.render();
        }
    }

    @Override
    public void reportError(String posId, String posName) {

    }

    @Override
    public void reportError(int errorCode, String errorMsg, String extra) {
        LogUtils.log(LOG_TAG, errorCode + "_" + errorMsg + "_" + extra);
        if (errorCode == -8) {
            new Analytics.EventBuilder("union_ad_request_frequently").put("ID", extra).build().send();
        } else if (errorCode == -11) {
            new Analytics.EventBuilder("union_ad_cache_expired").put("ID", extra).build().send();
        } else {
            new Analytics.EventBuilder("union_ad_error").put("ID", extra + "_" + errorCode + "_" + errorMsg).build().send();
        }
    }
}
