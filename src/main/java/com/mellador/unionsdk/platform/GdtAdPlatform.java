/*
 * Connects the GDT SDK to the abstract ad platform for splash, banner and feed ads; interstitial
 * and reward-video loading and showing are empty. Each load method builds an SDK ad object with a
 * listener. Its callbacks cache the ad, send analytics events, report fill, impression and click,
 * and tell the platform listener whether this platform served or should be passed over.
 * notifyAdLoaded and notifyAdFailed are routed through finishAdRequest and failAdRequest, which
 * add banner request-duration events measured from requestStartTime. positionFeedView reuses the
 * feed offsets stored by showFeedAd once rendering finishes, and pendingAds holds a splash ad
 * between fetch and load callback so it can be moved into the cache.
 */
package com.mellador.unionsdk.platform;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.Analytics;
import com.mellador.unionsdk.utils.LogUtils;
import com.mellador.unionsdk.utils.TrackEvent;
import com.mellador.unionsdk.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class GdtAdPlatform extends AbstractAdPlatform {
    /**
     * Analytics ID for banner fill and impression events; while it is empty, reportBannerFill
     * sends nothing.
     */
    protected String bannerAdId;
    protected UnifiedBannerView bannerView;
    /**
     * Position ID passed to reportFill and reportImpression for banner events.
     */
    protected String bannerPosId;
    protected NativeExpressADView feedAdView;
    /**
     * Start of the current banner request in uptime milliseconds; banner duration events subtract
     * it from the time the result arrives.
     */
    protected long requestStartTime;
    /**
     * Splash ads keyed by position ID while their fetch is in flight; onADLoaded moves the entry
     * into the cache and onNoAD drops it.
     */
    protected HashMap<String, Object> pendingAds;
    /**
     * Feed position from the last showFeedAd, applied by positionFeedView after the view renders.
     */
    private int feedOffsetX;
    private int feedOffsetY;

    public GdtAdPlatform() {
        this.pendingAds = new HashMap<>();
    }

    @Override
    public void initSdk() {
        Log.e("dbg ", "GDT");
        // Initialisation is skipped when the config has no gdt section or its app ID is empty, and
        // the SDK is then left uninitialised.
        if (UnionSdkUtils.getInstance().getConfig().gdt != null) {
            final String appId = UnionSdkUtils.getInstance().getConfig().gdt.appId;
            if (TextUtils.isEmpty(appId)) {
                return;
            }
            GDTAdSdk.init(this.context, appId);
        }
    }

    @Override
    protected void loadSplashAd(final Platform platform, final ad.PlatformListener platformListener, final int requestType) {
        // Only fetches the splash ad, through fetchAdOnly; onADLoaded caches it for a later show,
        // and onADPresent is where it is reported loaded.
        final String posId = platform.posId;
        final String posName = platform.posName;
        // Uptime clock, so the duration events sent from onNoAD and onADLoaded are unaffected by
        // wall-clock changes.
        final long startTime = SystemClock.uptimeMillis();
        final SplashAD splashAD = new SplashAD(Utils.getActivity(), posId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                Utils.track(TrackEvent.splashDismissed);
                // Dismissal tears down the splash container only when both it and the root view
                // exist.
                if (rootView != null && splashContainer != null) {
                    splashContainer.removeAllViews();
                    rootView.removeView(splashContainer);
                }
            }

            @Override
            public void onNoAD(com.qq.e.comm.util.AdError adError) {
                // On no fill the pending entry is dropped, the failure is reported, and
                // onPlatformSelected is called, the same call the feed path makes for no fill.
                reportError(adError.getErrorCode(), adError.getErrorMsg(), posName);
                new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - startTime).build().send();
                pendingAds.remove(posId);
                notifyAdFailed(GameConfigManager.AdType.splash, posId, posName);
                if (platformListener != null) {
                    platformListener.onPlatformSelected(platform);
                }
            }

            @Override
            public void onADClicked() {
                reportOnce(GameConfigManager.AdType.splash, "tsa_ad_click", posName);
                reportClick(posId, GameConfigManager.AdType.splash);
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
                new Analytics.EventBuilder("tsa_ad_expose").put("ID", posName).build().send();
                reportImpression(posId, GameConfigManager.AdType.splash);
            }

            @Override
            public void onADPresent() {
                notifyAdLoaded(GameConfigManager.AdType.splash, posId, posName);
                new Analytics.EventBuilder("tsa_ad_impression").put("ID", posName).build().send();
                Utils.track(TrackEvent.splashShow);
            }

            @Override
            public void onADLoaded(long l) {
                new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - startTime).build().send();
                // The ad registered in pendingAds before the fetch is moved into the cache under
                // the request type it was loaded for.
                cacheAd(posId, pendingAds.remove(posId), requestType);
                new Analytics.EventBuilder("tsa_ad_fill").put("ID", posName).build().send();
                reportFill(posId, GameConfigManager.AdType.splash);
                if (platformListener != null) {
                    platformListener.onPlatformStatusChanged(platform, false);
                }
            }
        }, 3000);
        // Registered before fetchAdOnly, so the entry already exists when a load callback removes
        // it.
        pendingAds.put(posId, splashAD);
        splashAD.fetchAdOnly();
    }


    protected void notifyFeedFailed(String posId, String posName) {
        notifyAdFailed(GameConfigManager.AdType.feed, posId, posName);
    }

    @Override
    protected GameConfigManager.AdType[] getAdTypes() {
        return GameConfigManager.AdType.values();
    }


    /**
     * Keeps a 6.4 to 1 width-to-height ratio. With a configured size the width is recomputed from
     * the height, so height 100 gives width 640, and the container is resized to match. In
     * landscape the height is 60 dp, which at density 2 gives 768 by 120 pixels. In portrait the
     * full screen width is used, so 1080 gives 1080 by 169.
     */
    protected FrameLayout.LayoutParams buildLayoutParams() {
        if (bannerWidth > 0 && bannerHeight > 0) {
            bannerContainer.getLayoutParams().width = Math.round(bannerHeight * 6.4f);
            bannerContainer.getLayoutParams().height = (int) bannerHeight;
            return new FrameLayout.LayoutParams(Math.round(bannerHeight * 6.4f), (int) bannerHeight);
        }
        Point point = new Point();
        Utils.getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        if (Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            float height = Utils.getActivity().getResources().getDisplayMetrics().density * 60.0f;
            return new FrameLayout.LayoutParams(Math.round(6.4f * height), (int) height);
        }
        return new FrameLayout.LayoutParams(point.x, Math.round(point.x / 6.4f));
    }


    /**
     * Failure for every type goes to the base class, and banners also get a request-duration event
     * unless sendDuration is false; notifyAdFailed always passes true.
     */
    protected void failAdRequest(GameConfigManager.AdType adType, String posId, String posName, boolean sendDuration) {
        super.notifyAdFailed(adType, posId, posName);
        if (adType == GameConfigManager.AdType.banner && sendDuration) {
            new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - this.requestStartTime).build().send();
        }
    }

    /**
     * Loaded is reported to the base class first. For banners the duration event is sent only
     * while a banner listener is set and hasAd is true. The listener is then cleared, so a second
     * loaded report for the same request sends no second duration.
     */
    protected void finishAdRequest(GameConfigManager.AdType adType, String posId, String posName, boolean hasAd) {
        super.notifyAdLoaded(adType, posId, posName);
        if (adType == GameConfigManager.AdType.banner) {
            if (this.bannerListener != null && hasAd) {
                new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - this.requestStartTime).build().send();
            }
            this.bannerListener = null;
        }
    }


    /**
     * Runs after a feed view renders. It reports loaded, then places the container at the offsets
     * stored by showFeedAd, or docks it bottom-centre when neither offset is positive.
     */
    protected void positionFeedView(String posId, String posName) {
        notifyAdLoaded(GameConfigManager.AdType.feed, posId, posName);
        ViewGroup viewGroup = feedContainer;
        if (viewGroup != null) {
            if (this.feedOffsetX > 0 || this.feedOffsetY > 0) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewGroup.getLayoutParams();
                layoutParams.gravity = Gravity.NO_GRAVITY;
                feedContainer.setX(this.feedOffsetX);
                feedContainer.setY(this.feedOffsetY);
            } else {
                ((FrameLayout.LayoutParams) feedContainer.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
        }
    }

    @Override
    protected boolean shouldLoad(GameConfigManager.AdType adType) {
        // Returns false only for banner; every other ad type returns true.
        return adType != GameConfigManager.AdType.banner;
    }

    /**
     * Called with true when a banner is received and with false on exposure, so false sends an
     * impression event and an impression report rather than a failure.
     */
    protected void reportBannerFill(boolean isFilled) {
        if (TextUtils.isEmpty(this.bannerAdId)) {
            return;
        }
        if (isFilled) {
            new Analytics.EventBuilder("tsa_ad_fill").put("ID", this.bannerAdId).build().send();
            reportFill(this.bannerPosId, GameConfigManager.AdType.banner);
            return;
        }
        new Analytics.EventBuilder("tsa_ad_impression").put("ID", this.bannerAdId).build().send();
        reportImpression(this.bannerPosId, GameConfigManager.AdType.banner);
    }

    @Override
    public void reportError(String message, String posName) {

    }

    @Override
    public void showFeedAd(ad.AdEventListener adEventListener, String posId, int x, int y, String posName) {
        // Offsets are stored before any branch so that positionFeedView, called from
        // onRenderSuccess, uses them. With no held view, one is taken from the cache, the
        // container is emptied and rendering starts; the loaded report and positioning then wait
        // for onRenderSuccess. An empty cache reports failure at once.
        this.feedContainer.setVisibility(View.VISIBLE);
        this.feedReported = false;
        this.feedListener = adEventListener;
        this.feedOffsetX = x;
        this.feedOffsetY = y;
        if (this.feedAdView == null) {
            this.feedAdView = (NativeExpressADView) takeCachedAd(posId, false);
            if (this.feedAdView != null) {
                this.feedContainer.removeAllViews();
                this.feedAdView.render();
                return;
            }
            notifyAdFailed(GameConfigManager.AdType.feed, posId, posName);
            return;
        }
        // A held view has already rendered, so it is reported loaded and positioned straight away,
        // and an impression event is sent.
        notifyAdLoaded(GameConfigManager.AdType.feed, posId, posName);
        if (this.feedOffsetX > 0 || this.feedOffsetY > 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) feedContainer.getLayoutParams();
            layoutParams.gravity = Gravity.NO_GRAVITY;
            this.feedContainer.setX(this.feedOffsetX);
            feedContainer.setY(this.feedOffsetY);
        } else {
            ((FrameLayout.LayoutParams) feedContainer.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        new Analytics.EventBuilder("tsa_ad_impression").put("ID", posName).build().send();
    }

    @Override
    public void hideFeedAd(String posId, String posName, boolean isClose) {
        // Closing removes the view from the cache before destroying it and empties the container.
        // A plain hide only sets the container to GONE, so showFeedAd can reuse the held view.
        if (isClose) {
            if (feedAdView != null) {
                removeCachedAd(posId, feedAdView);
                feedAdView.destroy();
                feedAdView = null;
            }
            feedContainer.removeAllViews();
            return;
        }
        feedContainer.setVisibility(View.GONE);
    }


    @Override
    protected void loadBannerAd(final Platform platform, final ad.PlatformListener platformListener, final int requestType) {
        // The banner view is cached as soon as it is built, and onPlatformStatusChanged is called
        // straight away, before the SDK reports any result. Fill, failure and close arrive later
        // through the view's listener.
        final String posId = platform.posId;
        final String posName = platform.posName;
        cacheAd(posId, new UnifiedBannerView(Utils.getActivity(), posId, new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
                reportBannerFill(true);
                notifyAdLoaded(GameConfigManager.AdType.banner, posId, posName);
            }

            @Override
            public void onADExposure() {
                reportBannerFill(false);
            }

            @Override
            public void onADClosed() {
                // A close both destroys the banner through hideBannerAd and calls onCancel;
                // updateShowTime gets false here and true from the feed close.
                AdManager.getInstance().updateShowTime(false);
                hideBannerAd(posId, posName, true);
                if (platformListener != null) {
                    platformListener.onCancel();
                }
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onNoAD(AdError adError) {
                // The error report, teardown and failure notice all happen only while bannerView
                // holds a view.
                if (bannerView != null) {
                    reportError(adError.getErrorCode(), adError.getErrorMsg(), posName);
                    bannerView.destroy();
                    bannerView = null;
                    bannerContainer.removeAllViews();
                    notifyAdFailed(GameConfigManager.AdType.banner, posId, posName);
                }
            }

            @Override
            public void onADClicked() {
                reportOnce(GameConfigManager.AdType.banner, "tsa_ad_click", posName);
                reportClick(posId, GameConfigManager.AdType.banner);
            }
        }), requestType);
        platformListener.onPlatformStatusChanged(platform, false);
    }

    @Override
    protected void loadFeedAd(Platform platform, float width, float height, final ad.PlatformListener listener, final int requestType) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        // Defaults to full width and automatic height. A positive width and height in pixels are
        // converted to dp with rounding, so 720 by 400 at density 2 gives 360 by 200.
        ADSize aDSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        if (width > 0.0f && height > 0.0f) {
            float density = Utils.getActivity().getResources().getDisplayMetrics().density;
            aDSize = new ADSize((int) ((width / density) + 0.5f), (int) ((height / density) + 0.5f));
        }
        long startTime = SystemClock.uptimeMillis();
        NativeExpressAD nativeExpressAD = new NativeExpressAD(this.context, aDSize, posId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - startTime).build().send();
                // An empty or null list is no fill: the listener hears it as a failure.
                if (list == null || list.size() <= 0) {
                    if (listener != null) {
                        listener.onPlatformSelected(platform);
                    }
                    return;
                }
                new Analytics.EventBuilder("tsa_ad_fill").put("ID", posName).build().send();
                reportFill(posId, GameConfigManager.AdType.feed);
                // Only the first view in the list is cached, even when more are returned.
                cacheAd(posId, list.get(0), requestType);
                if (listener != null) {
                    listener.onPlatformStatusChanged(platform, false);
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                // The rendered view is added to the container before positionFeedView reports it
                // loaded and moves the container.
                feedContainer.addView(nativeExpressADView);
                positionFeedView(posId, posName);
                Utils.track(TrackEvent.feedRendered);
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                notifyFeedFailed(posId, posName);
                Utils.track(TrackEvent.feedRenderFailed);
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                new Analytics.EventBuilder("tsa_ad_impression").put("ID", posName).build().send();
                reportImpression(posId, GameConfigManager.AdType.feed);
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                reportOnce(GameConfigManager.AdType.feed, "tsa_ad_click", posName);
                reportClick(posId, GameConfigManager.AdType.feed);
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                // A close tears down the feed through hideFeedAd, then updates the show time and
                // calls onCancel.
                hideFeedAd(posId, posName, true);
                AdManager.getInstance().updateShowTime(true);
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onNoAD(com.qq.e.comm.util.AdError adError) {
                reportError(adError.getErrorCode(), adError.getErrorMsg(), posName);
                new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - startTime).build().send();
                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }
        });
        nativeExpressAD.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(1).setAutoPlayMuted(true).setDetailPageMuted(true).build());
        nativeExpressAD.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(1).setAutoPlayMuted(true).setDetailPageMuted(true).build());
        // Requests one ad, matching the single view that onADLoaded caches.
        nativeExpressAD.loadAD(1);
    }

    @Override
    protected void loadInterstitialAd(Platform platform, ad.PlatformListener platformListener, int requestType) {

    }

    @Override
    protected void loadRewardVideoAd(Platform platform, ad.PlatformListener platformListener, int requestType) {

    }

    @Override
    protected String getPlatformName() {
        return gdtName;
    }

    @Override
    protected void notifyAdLoaded(GameConfigManager.AdType adType, String posId, String posName) {
        finishAdRequest(adType, posId, posName, true);
    }

    @Override
    protected void showInterstitial(ad.AdEventListener listener, String posId, String posName) {
    }

    @Override
    protected void showRewardVideo(ad.AdEventListener listener, String posId, String posName) {
    }

    @Override
    protected void notifyAdFailed(GameConfigManager.AdType adType, String posId, String posName) {
        failAdRequest(adType, posId, posName, true);
    }

    @Override
    public void reportError(int code, String message, String posName) {
        LogUtils.log("广点通", code + "_" + message + "_" + posName);
        if (code == 5012) {
            new Analytics.EventBuilder("tsa_ad_cache_expired").put("ID", posName).build().send();
        } else if (code == 5013) {
            new Analytics.EventBuilder("tsa_ad_request_frequently").put("ID", posName).build().send();
        } else {
            new Analytics.EventBuilder("tsa_ad_error").put("ID", posName + "_" + code + "_" + message).build().send();
        }
    }
}
