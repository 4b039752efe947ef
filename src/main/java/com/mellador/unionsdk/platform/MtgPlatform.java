/*
 * Connects the MBridge ad SDK to the AbstractAdPlatform contract for rewarded video, interstitial,
 * banner and splash. Rewarded and interstitial loads run on the main handler. They use the bid
 * handler when requestBid has left a token on the Platform and the plain handler otherwise, then
 * cache the loaded handler with a price that showRewardVideo and showInterstitial later poll.
 * Banner and splash loads only build and cache the SDK object; showBannerAd and showSplashAd start
 * the real load and show. The banner fields are shared state: showBannerAd fills them, and the
 * load callbacks, BannerTimeoutRelease and hideBannerAd release and clear them. sendBidResult must
 * follow requestBid, since it needs the response object that requestBid stored.
 */
package com.mellador.unionsdk.platform;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams;
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.Analytics;
import com.mellador.unionsdk.utils.LogUtils;
import com.mellador.unionsdk.utils.TrackEvent;
import com.mellador.unionsdk.utils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

public class MtgPlatform extends AbstractAdPlatform {
    /**
     * Uptime in milliseconds when showBannerAd last started a banner load. finishAdRequest and
     * notifyAdFailed measure banner durations from it, and it stays 0 until the first such load.
     */
    private long bannerRequestTime;
    /**
     * Set only in initSdk when an mtg config exists. The banner view and the rewarded handlers are
     * built with it, while the interstitial handlers use context.
     */
    private Activity activity;

    private static final String TAG = "MTG";
    /**
     * The banner view now in bannerContainer, or null when none is live. It is package-private so
     * BannerTimeoutRelease can release and clear it. The null value is what lets the timeout,
     * onLoadFailed and hideBannerAd skip a banner that another path has already released.
     */
    MBBannerView banner;
    /**
     * The timeout posted by the latest showBannerAd load. finishAdRequest, onLoadFailed and the
     * next showBannerAd remove it from handler; the reference itself is never cleared, and
     * removing a task that has already run has no effect.
     */
    private Runnable bannerTimeoutTask;

    /**
     * Position of the latest showBannerAd; reportBannerFill reports against these fields rather
     * than ids passed by its caller.
     */
    private String bannerPosId;
    private String bannerPosName;


    @Override
    public void initSdk() {
        // Without an mtg section nothing is set up, activity included. The debug flag is set
        // before the key check, and the SDK init only runs when both appId and appKey are
        // non-empty; if either is empty the SDK stays uninitialised and no error is reported.
        if (UnionSdkUtils.getInstance().getConfig().mtg != null) {
            activity = Utils.getActivity();
            String appId = UnionSdkUtils.getInstance().getConfig().mtg.appId;
            String appKey = UnionSdkUtils.getInstance().getConfig().mtg.appKey;
            MBridgeConstans.DEBUG = true;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
                // The SDK builds its own configuration map from the id and key, and that map is
                // passed unchanged to init together with the platform context.
                Map<String, String> initMap = sdk.getMBConfigurationMap(appId, appKey);
                sdk.init(initMap, context);
            }
        }
    }

    @Override
    public void showBannerAd(final ad.AdEventListener adListener, final String posId, final String posName) {
        // A timeout left from an earlier load is cancelled first; otherwise it could fire after
        // the old request and release the banner this call is about to show.
        if (bannerTimeoutTask != null) {
            handler.removeCallbacks(bannerTimeoutTask);
        }
        // A non-null bannerListener marks a request still waiting for its first completion.
        // finishAdRequest sends the load duration only while it is set, then clears it.
        bannerListener = adListener;
        bannerReported = false;

        // hideBannerAd with isClose false leaves the container GONE, so it is made visible again
        // on every call, even when the cache turns out empty below.
        bannerContainer.setVisibility(View.VISIBLE);

        bannerPosName = posName;
        bannerPosId = posId;
        // With no live banner, take the cached view, attach it and start a fresh load. A banner
        // kept after a hide (hideBannerAd with isClose false) takes the else branch: it is shown
        // again and the request is finished without reloading.
        if (banner == null) {
            // With no cached view for this position the call returns without reporting a request
            // or notifying the listener, and the container is left as it is.
            banner = (MBBannerView) takeCachedAd(posId, false);
            if (banner == null) {
                return;
            }
            bannerContainer.removeAllViews();
            bannerContainer.addView(banner);
            // Timing starts before the request events and the SDK load.
            bannerRequestTime = SystemClock.uptimeMillis();
            new Analytics.EventBuilder("mtg_ad_request").put("ID", posName).build().send();
            reportRequest(posId, GameConfigManager.AdType.banner);
            banner.load();
            // If neither onLogImpression (through notifyAdLoaded and finishAdRequest) nor
            // onLoadFailed cancels it within 3000 ms, BannerTimeoutTask posts
            // BannerTimeoutRelease, which releases the banner and reports a failure.
            // onLoadSuccessed alone does not cancel it.
            bannerTimeoutTask = new BannerTimeoutTask(this, posId, posName);
            handler.postDelayed(bannerTimeoutTask, 3000L);
        } else {
            // A kept banner counts as served at once: hasAd false skips the duration event, and
            // reportBannerFill(false) sends an impression event rather than a fill.
            finishAdRequest(GameConfigManager.AdType.banner, posId, posName, false);
            reportBannerFill(false);
        }
    }

    @Override
    protected GameConfigManager.AdType[] getAdTypes() {
        return new GameConfigManager.AdType[]{
                GameConfigManager.AdType.rewardVideo,
                GameConfigManager.AdType.interstitial,
                GameConfigManager.AdType.banner,
                GameConfigManager.AdType.splash};
    }

    @Override
    protected void showRewardVideo(final ad.AdEventListener adListener, final String posId, final String posName) {
        // thirdPartAd is whichever handler loadRewardVideo cached: the bid handler when a token
        // was present, the plain one otherwise. A null handler, or one of neither type, returns
        // with no listener call. A handler that is not ready reports a failure instead of showing.
        AdModel ad = pollRewardVideoAd(posId);
        Object obj = ad.thirdPartAd;
        if (obj != null) {
            if (obj instanceof MBRewardVideoHandler) {
                MBRewardVideoHandler mvHandler = (MBRewardVideoHandler) obj;
                if (mvHandler.isReady()) {
                    new Analytics.EventBuilder("mtg_ad_show").put("ID", posName).build().send();
                    mvHandler.show("1");
                } else {
                    notifyAdFailed(GameConfigManager.AdType.rewardVideo, posId, posName);
                }
            } else if (obj instanceof MBBidRewardVideoHandler) {
                MBBidRewardVideoHandler bidHandler = (MBBidRewardVideoHandler) obj;
                if (bidHandler.isBidReady()) {
                    new Analytics.EventBuilder("mtg_ad_show").put("ID", posName).build().send();
                    bidHandler.showFromBid("1");
                } else {
                    notifyAdFailed(GameConfigManager.AdType.rewardVideo, posId, posName);
                }
            }
        }
    }

    @Override
    protected void notifyAdLoaded(GameConfigManager.AdType adType, String posId, String posName) {
        // Every load or impression callback goes through finishAdRequest with hasAd true, so a
        // banner impression also cancels the timeout and ends the request timing.
        finishAdRequest(adType, posId, posName, true);
    }


    /**
     * Runs on the main thread, posted by loadRewardVideoAd. Success caches the handler and calls
     * onPlatformStatusChanged; a load failure calls onPlatformSelected instead and caches nothing.
     * The two branches differ in handler type, loadFromBid versus load, the cached price and the
     * extra impression price event on the bid path.
     */
    private void loadRewardVideo(final Platform platform, final ad.PlatformListener listener, final int requestType, String biddingToken, final double originBiddingPrice) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        // Each load keeps its own start time for the ad_click_request_time duration, unlike the
        // banner, which shares one field.
        final long requestTime = SystemClock.uptimeMillis();
        // An empty token covers both "never bid" and "bid cleared after a loss" (requestBid and
        // sendBidResult set it to ""), so either case falls back to the plain handler.
        if (!TextUtils.isEmpty(biddingToken)) {
            final MBBidRewardVideoHandler rewardHandler = new MBBidRewardVideoHandler(activity, "", posId);
            rewardHandler.playVideoMute(1);
            rewardHandler.setRewardVideoListener(new RewardVideoListener() {
                @Override
                public void onLoadSuccess(MBridgeIds mBridgeIds) {
                }

                @Override
                public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
                    // Measures from requestTime to the video being ready; the failure callback
                    // sends the same event.
                    new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - requestTime).build().send();
                    new Analytics.EventBuilder("mtg_ad_fill").put("ID", posName).build().send();
                    reportFill(posId, GameConfigManager.AdType.rewardVideo);
                    // biddingPrice holds the bid price ×600 (see requestBid). This brings it
                    // back to cache units: 742 / 100.0 rounds to 7.
                    cacheRewardVideoAd(posId, rewardHandler, requestType, (int) Math.round(platform.biddingPrice / 100.0));
                    if (listener != null) {
                        listener.onPlatformStatusChanged(platform, false);
                    }
                }

                @Override
                public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
                    reportError(posName, s);
                    new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - requestTime).build().send();
                    if (listener != null) {
                        // The failure goes to the same listener method as a failed bid in
                        // requestBid.
                        listener.onPlatformSelected(platform);
                    }
                }

                @Override
                public void onAdShow(MBridgeIds mBridgeIds) {
                    // The impression doubles as completion: notifyAdLoaded ends the request
                    // through finishAdRequest before the impression is tracked.
                    notifyAdLoaded(GameConfigManager.AdType.rewardVideo, posId, posName);
                    trackEvent(GameConfigManager.AdType.rewardVideo, posName, impressionEventKey);
                    reportImpression(posId, GameConfigManager.AdType.rewardVideo);
                    // originBiddingPrice was read when the posted runnable ran, so a bid stored as
                    // 1.24 is sent with an ID of the position name, an underscore and 1.24.
                    new Analytics.EventBuilder("ad_impression_price").put("ID", posName + "_" + originBiddingPrice).build().send();
                    Utils.track(TrackEvent.rewardVideoShow);
                }

                @Override
                public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                    // The RewardInfo argument is not read; the reward events come from
                    // onVideoComplete.
                    notifyAdClose(GameConfigManager.AdType.rewardVideo, posId, posName);
                    Utils.track(TrackEvent.rewardVideoClose);
                }

                @Override
                public void onShowFail(MBridgeIds mBridgeIds, String s) {
                    reportError(posName, s);
                    notifyAdFailed(GameConfigManager.AdType.rewardVideo, posId, posName);
                }

                @Override
                public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                    reportOnce(GameConfigManager.AdType.rewardVideo, "mtg_ad_click", posName);
                    reportClick(posId, GameConfigManager.AdType.rewardVideo);
                }

                @Override
                public void onVideoComplete(MBridgeIds mBridgeIds) {
                    // Completion, not close, marks the reward as earned: the reward event,
                    // rewardVerified and reportImpressionDone are all sent here.
                    new Analytics.EventBuilder("mtg_ad_reward_done").put("ID", posName).build().send();
                    Utils.track(TrackEvent.rewardVerified);
                    reportImpressionDone(posId, GameConfigManager.AdType.rewardVideo);
                }

                @Override
                public void onEndcardShow(MBridgeIds mBridgeIds) {

                }
            });
            // Uses the token read inside the posted runnable; sendBidResult clears it only after a
            // loss.
            rewardHandler.loadFromBid(biddingToken);
        } else {
            final MBRewardVideoHandler rewardHandler = new MBRewardVideoHandler(activity, "", posId);
            rewardHandler.playVideoMute(1);
            rewardHandler.setRewardVideoListener(new RewardVideoListener() {
                @Override
                public void onLoadSuccess(MBridgeIds mBridgeIds) {
                }

                @Override
                public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
                    new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - requestTime).build().send();
                    new Analytics.EventBuilder("mtg_ad_fill").put("ID", posName).build().send();
                    reportFill(posId, GameConfigManager.AdType.rewardVideo);
                    // The plain path caches the configured biddingPrice without scaling. Once a bid
                    // has answered (originBiddingPrice set), biddingPrice holds that bid ×600, for
                    // example after a loss cleared the token, and goes back to cache units as on
                    // the bid path.
                    cacheRewardVideoAd(posId, rewardHandler, requestType, platform.originBiddingPrice > 0 ? (int) Math.round(platform.biddingPrice / 100.0) : platform.biddingPrice);
                    if (listener != null) {
                        listener.onPlatformStatusChanged(platform, false);
                    }
                }

                @Override
                public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
                    reportError(posName, s);
                    new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - requestTime).build().send();
                    if (listener != null) {
                        listener.onPlatformSelected(platform);
                    }
                }

                @Override
                public void onAdShow(MBridgeIds mBridgeIds) {
                    notifyAdLoaded(GameConfigManager.AdType.rewardVideo, posId, posName);
                    trackEvent(GameConfigManager.AdType.rewardVideo, posName, impressionEventKey);
                    reportImpression(posId, GameConfigManager.AdType.rewardVideo);
                    // Unlike the bid path, no ad_impression_price event is sent on show.
                    Utils.track(TrackEvent.rewardVideoShow);
                }

                @Override
                public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                    notifyAdClose(GameConfigManager.AdType.rewardVideo, posId, posName);
                    Utils.track(TrackEvent.rewardVideoClose);
                }

                @Override
                public void onShowFail(MBridgeIds mBridgeIds, String s) {
                    reportError(posName, s);
                    notifyAdFailed(GameConfigManager.AdType.rewardVideo, posId, posName);
                }

                @Override
                public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                    reportOnce(GameConfigManager.AdType.rewardVideo, "mtg_ad_click", posName);
                    reportClick(posId, GameConfigManager.AdType.rewardVideo);
                }

                @Override
                public void onVideoComplete(MBridgeIds mBridgeIds) {
                    new Analytics.EventBuilder("mtg_ad_reward_done").put("ID", posName).build().send();
                    Utils.track(TrackEvent.rewardVerified);
                    reportImpressionDone(posId, GameConfigManager.AdType.rewardVideo);
                }

                @Override
                public void onEndcardShow(MBridgeIds mBridgeIds) {
                }
            });
            rewardHandler.load();
        }

    }


    protected void finishAdRequest(GameConfigManager.AdType adType, String posId, String posName, boolean hasAd) {
        // The base notification runs first for every ad type; the banner handling below only adds
        // to it.
        super.notifyAdLoaded(adType, posId, posName);
        if (adType == GameConfigManager.AdType.banner) {
            if (bannerTimeoutTask != null) {
                // Cancelling here is what stops BannerTimeoutRelease once an impression arrives
                // within the 3000 ms.
                handler.removeCallbacks(bannerTimeoutTask);
            }
            // The duration is sent only for a real ad (hasAd) on the first completion after
            // showBannerAd.
            if (bannerListener != null && hasAd) {
                new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - bannerRequestTime).build().send();
            }
            // Cleared even when hasAd is false, so any later onLogImpression for the same banner
            // finds no listener and sends no second duration.
            bannerListener = null;
        }
    }

    @Override
    protected boolean shouldLoad(GameConfigManager.AdType adType) {
        // Banner and splash are excluded because loadBanner and SplashLoader only prepare and
        // cache the SDK object; loading happens in showBannerAd and showSplashAd.
        return adType != GameConfigManager.AdType.banner && adType != GameConfigManager.AdType.splash;
    }

    @Override
    public void loadInterstitialAd(final Platform platform, final ad.PlatformListener listener, final int requestType) {
        // Loading is posted to the main handler. The token and origin price are read inside run,
        // not at call time, so a bid answered before the runnable runs is used, and a token
        // cleared by sendBidResult falls back to the plain handler.
        UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                loadInterstitial(platform, listener, requestType, platform.mtgBiddingToken, platform.originBiddingPrice);
            }
        });
    }

    @Override
    protected void notifyAdFailed(GameConfigManager.AdType adType, String posId, String posName) {
        // Banner failures also send the load duration from bannerRequestTime, both for an SDK load
        // failure and for the timeout release. Cancelling the timeout is left to the callers.
        if (adType == GameConfigManager.AdType.banner) {
            new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - bannerRequestTime).build().send();
        }
        super.notifyAdFailed(adType, posId, posName);
    }

    /**
     * true sends the fill event; false sends the impression event. Nothing is sent before
     * showBannerAd has recorded a banner position name.
     */
    protected void reportBannerFill(boolean isFilled) {
        if (TextUtils.isEmpty(bannerPosName)) {
            return;
        }
        if (isFilled) {
            new Analytics.EventBuilder("mtg_ad_fill").put("ID", bannerPosName).build().send();
            // Uses bannerPosId and bannerPosName from the latest show, not ids passed by the
            // caller.
            reportFill(bannerPosId, GameConfigManager.AdType.banner);
        } else {
            new Analytics.EventBuilder("mtg_ad_impression").put("ID", bannerPosName).build().send();
            reportImpression(bannerPosId, GameConfigManager.AdType.banner);
        }
    }

    @Override
    protected void loadBannerAd(Platform platform, ad.PlatformListener listener, int requestType) {
        loadBanner(platform, listener, requestType);
    }

    /**
     * 拉 Banner 广告
     */
    private void loadBanner(Platform platform, ad.PlatformListener listener, final int requestType) {
        String posId = platform.posId;
        final String posName = platform.posName;
        // The view is built with the Activity stored by initSdk, while the size and orientation
        // below are read from Utils.getActivity().
        MBBannerView bannerView = new MBBannerView(activity);

        // Without an explicit size the banner is 60 dp tall: at density 2.75, Math.round(2.75 ×
        // 60) gives 165 px. In landscape the width wraps the content; in portrait it fills the
        // parent.
        if (!(bannerWidth > 0 && bannerHeight > 0)) {
            Resources resources = Utils.getActivity().getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            float density = dm.density;
            int config = Utils.getActivity().getResources().getConfiguration().orientation;
            if (config == Configuration.ORIENTATION_LANDSCAPE) {
                bannerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Math.round(density * 60.0F)));
            } else {
                bannerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(density * 60.0F)));
            }
        } else {
            // An explicit size is truncated to int pixels and written to both the view and the
            // container's existing layout params, so the container takes the banner's size. With
            // no explicit size, the container's params are left unchanged.
            bannerView.setLayoutParams(new FrameLayout.LayoutParams((int) bannerWidth, (int) bannerHeight));
            bannerContainer.getLayoutParams().width = (int) bannerWidth;
            bannerContainer.getLayoutParams().height = (int) bannerHeight;

        }
        // Orientation is read again here, and the BannerSize passed to init differs between
        // landscape and portrait.
        int config = Utils.getActivity().getResources().getConfiguration().orientation;
        if (config == Configuration.ORIENTATION_LANDSCAPE) {
            bannerView.init(new BannerSize(4, 0, 0), "", posId);
        } else {
            bannerView.init(new BannerSize(3, 0, 0), "", posId);
        }

        // A press on the close button arrives in onCloseBanner, which closes the banner for good.
        bannerView.setAllowShowCloseBtn(true);
        bannerView.setRefreshTime(15);

        BannerAdListener bannerAdListener = new BannerAdListener() {
            @Override
            public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                // A successful load only sends the fill event; the 3000 ms timeout keeps running
                // until onLogImpression ends the request.
                reportBannerFill(true);

            }

            @Override
            public void onLoadFailed(MBridgeIds mBridgeIds, String reason) {
                // Acting only while a banner is held makes the failure report happen once.
                // BannerTimeoutRelease and hideBannerAd set the field to null first, so a late
                // failure after either of them is ignored.
                if (MtgPlatform.this.banner != null) {
                    if (bannerTimeoutTask != null) {
                        // The timeout is cancelled before the release so BannerTimeoutRelease
                        // cannot release the banner and report a failure a second time.
                        handler.removeCallbacks(bannerTimeoutTask);
                    }
                    reportError(posName,reason);
                    MtgPlatform.this.banner.release();
                    MtgPlatform.this.banner = null;
                    MtgPlatform.this.bannerContainer.removeAllViews();
                    notifyAdFailed(GameConfigManager.AdType.banner, posId, posName);
                }
            }

            @Override
            public void onLogImpression(MBridgeIds mBridgeIds) {
                // Each impression ends the pending request and sends an impression event. Only the
                // first one after showBannerAd also sends the duration, because finishAdRequest
                // clears bannerListener.
                notifyAdLoaded(GameConfigManager.AdType.banner, posId, posName);
                reportBannerFill(false);
            }

            @Override
            public void onClick(MBridgeIds mBridgeIds) {
                reportOnce(GameConfigManager.AdType.banner, "mtg_ad_click", posName);
                reportClick(posId, GameConfigManager.AdType.banner);
            }

            @Override
            public void closeFullScreen(MBridgeIds mBridgeIds) {
            }

            @Override
            public void onLeaveApp(MBridgeIds mBridgeIds) {

            }

            @Override
            public void showFullScreen(MBridgeIds mBridgeIds) {
            }

            @Override
            public void onCloseBanner(MBridgeIds mBridgeIds) {
                // A user close releases the banner and drops it from the cache through hideBannerAd,
                // so the next showBannerAd needs a newly cached view.
                AdManager.getInstance().updateShowTime(false);
                new Analytics.EventBuilder("ad_banner_close").put("ID", posName).build().send();
                hideBannerAd(posId, posName, true);
                // Notifies the PlatformListener given to loadBanner, not the ad listener passed at
                // show time.
                listener.onCancel();
            }
        };

        bannerView.setBannerAdListener(bannerAdListener);
        // requestType is stored with the cached view. The listener is told the platform is ready as
        // soon as the view is cached, before any ad has loaded.
        cacheAd(posId, bannerView, requestType);
        listener.onPlatformStatusChanged(platform, false);
    }

    @Override
    public void hideBannerAd(String posId, String posName, boolean isClose) {
        super.hideBannerAd(posId, posName, isClose);
        // Close destroys the banner. Hide only makes the container GONE and keeps the banner, so
        // showBannerAd can show it again.
        if (isClose) {
            if (MtgPlatform.this.banner != null) {
                // The view is removed from the cache before it is released and dropped.
                removeCachedAd(posId, banner);
                MtgPlatform.this.banner.release();
                MtgPlatform.this.banner = null;
            }
            // Runs even when no banner is held, so the container is emptied on every close.
            bannerContainer.removeAllViews();
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void notifyAdClose(GameConfigManager.AdType adType, String posId, String posName) {
        // Only interstitial and rewarded closes reach a listener. Other types do nothing, and the
        // base method is not called: banner closes go through hideBannerAd, and splash dismissal
        // never calls this.
        if (adType == GameConfigManager.AdType.interstitial) {
            if (interstitialListener != null) {
                interstitialListener.onClose(posId, posName);
            }
        } else if (adType == GameConfigManager.AdType.rewardVideo) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onClose(posId, posName);
            }
        }
    }

    @Override
    public void loadRewardVideoAd(final Platform platform, final ad.PlatformListener listener, final int requestType) {
        // Same main-thread posting and run-time token read as loadInterstitialAd.
        UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                loadRewardVideo(platform, listener, requestType, platform.mtgBiddingToken, platform.originBiddingPrice);
            }
        });
    }

    @Override
    public void requestBid(GameConfigManager.AdType adType, final Platform platform, ad.PlatformListener listener) {
        // A new BidManager is created on each call for the platform's position.
        BidManager bidManager = new BidManager(new CommonBidRequestParams("", platform.posId));
        final long requestTime = SystemClock.uptimeMillis();
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                // A null response sends nothing and calls neither listener method, so the caller
                // gets no answer for that bid.
                if (bidResponsed != null) {
                    new Analytics.EventBuilder("ad_bidding_time")
                            .put("ID", platform.posName + "_" + (SystemClock.uptimeMillis() - requestTime))
                            .build().send();
                    // The parsed raw price feeds biddingPrice, and the rounded text feeds
                    // originBiddingPrice.
                    double originPrice = Double.parseDouble(bidResponsed.getPrice());
                    // "#.##" keeps at most two decimals. For example, 1.2378 is logged as "1.24"
                    // and stored as originBiddingPrice 1.24. The symbols are fixed to Locale.US so
                    // the text parses back whatever the device locale is.
                    NumberFormat formatter = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                    new Analytics.EventBuilder("ad_bidding_price")
                            .put("ID", platform.posName + "_" + formatter.format(originPrice))
                            .build().send();
                    platform.mtgBiddingToken = bidResponsed.getBidToken();
                    // The response is kept for sendBidResult, which sends the win or loss notice
                    // on it.
                    platform.bidResponsed = bidResponsed;
                    platform.originBiddingPrice = Double.parseDouble(formatter.format(originPrice));
                    // Truncated from the unrounded price: 1.2378 × 100 × 6 = 742.68 becomes 742.
                    platform.biddingPrice = (int) (originPrice * 100.0 * 6.0);
                    if (listener != null) {
                        listener.onPlatformStatusChanged(platform, false);
                    }
                }
            }

            @Override
            public void onFailed(String s) {
                if (listener != null) {
                    // A failed bid leaves the token empty, so the next load takes the plain
                    // handler path.
                    listener.onPlatformSelected(platform);
                }
            }
        });
        new Analytics.EventBuilder("ad_bidding_request").put("ID", platform.posName).build().send();
        // The old token is cleared before bidding, so a failed or unanswered bid cannot reuse the
        // previous round's token.
        platform.mtgBiddingToken = "";
        bidManager.bid();

    }

    @Override
    protected void loadSplashAd(final Platform platform, final ad.PlatformListener listener, final int requestType) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        // The splash handler must be created on the main handler. requestType is passed on as
        // SplashLoader.index.
        UnionSdkUtils.getInstance().getMainHandler().post(new SplashLoader(this, posId, posName, requestType, listener, platform));
    }

    @Override
    protected String getPlatformName() {
        return mtgName;
    }

    @Override
    protected void showInterstitial(ad.AdEventListener adListener, String posId, String posName) {
        // Mirrors showRewardVideo for the two interstitial handler types. A null handler returns
        // early with no listener call.
        AdModel ad = pollInterstitialAd(posId);
        Object obj = ad.thirdPartAd;
        if (obj == null) {
            return;
        }
        if (obj instanceof MBNewInterstitialHandler) {
            MBNewInterstitialHandler diHandler = (MBNewInterstitialHandler) obj;
            if (diHandler.isReady()) {
                new Analytics.EventBuilder("mtg_ad_show").put("ID", posName).build().send();
                diHandler.show();
            } else {
                notifyAdFailed(GameConfigManager.AdType.interstitial, posId, posName);
            }
        } else if (obj instanceof MBBidNewInterstitialHandler) {
            MBBidNewInterstitialHandler diHandler = (MBBidNewInterstitialHandler) obj;
            if (diHandler.isBidReady()) {
                new Analytics.EventBuilder("mtg_ad_show").put("ID", posName).build().send();
                diHandler.showFromBid();
            } else {
                notifyAdFailed(GameConfigManager.AdType.interstitial, posId, posName);
            }
        }
    }

    @Override
    public void sendBidResult(GameConfigManager.AdType adType, Platform platform) {
        // Both the result and the stored response are needed; without an earlier successful
        // requestBid, nothing is sent.
        if (platform.bidResult == null) return;
        if (platform.bidResponsed == null) return;
        // A win keeps the token and the response, so the next load goes through loadFromBid.
        if (platform.bidResult.isBidding()) {
            //告诉MTG我是数据最高的
            platform.bidResponsed.sendWinNotice(Utils.getActivity());
        } else {
            //竞价失败，通知MTG失败原因
            BidLossCode bidLossCode;
            // Loss type 1 maps to not-highest, and any other type is sent as a timeout.
            if (platform.bidResult.getType() == 1) {
                bidLossCode = BidLossCode.bidPriceNotHighest();
            } else {
                bidLossCode = BidLossCode.bidTimeOut();
            }
            platform.bidResponsed.sendLossNotice(Utils.getActivity(), bidLossCode);
            //清除对象
            platform.bidResponsed = null;
            // biddingPrice and originBiddingPrice are left as the bid set them.
            platform.mtgBiddingToken = "";
        }
    }

    /**
     * Same shape as loadRewardVideo, except that the handlers are built with context rather than
     * activity and onVideoComplete only reports the finished impression.
     */
    private void loadInterstitial(final Platform platform, final ad.PlatformListener listener, final int requestType, String biddingToken, final double originBiddingPrice) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        final long requestTime = SystemClock.uptimeMillis();
        if (!TextUtils.isEmpty(biddingToken)) {
            final MBBidNewInterstitialHandler diHandler = new MBBidNewInterstitialHandler(context, "", posId);
            diHandler.playVideoMute(1);
            diHandler.setInterstitialVideoListener(new NewInterstitialListener() {
                @Override
                public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                    new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - requestTime).build().send();
                    new Analytics.EventBuilder("mtg_ad_fill").put("ID", posName).build().send();
                    reportFill(posId, GameConfigManager.AdType.interstitial);
                    // biddingPrice holds the bid ×600 here, as on the rewarded bid path, and is
                    // brought back to cache units the same way.
                    cacheInterstitialAd(posId, diHandler, requestType, (int) Math.round(platform.biddingPrice / 100.0));
                    if (listener != null) {
                        listener.onPlatformStatusChanged(platform, false);
                    }
                }

                @Override
                public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onResourceLoadFail(MBridgeIds mBridgeIds, String s) {
                    reportError(posName, s);
                    if (listener != null) {
                        listener.onPlatformSelected(platform);
                    }
                    new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - requestTime).build().send();

                }

                @Override
                public void onAdShow(MBridgeIds mBridgeIds) {
                    notifyAdLoaded(GameConfigManager.AdType.interstitial, posId, posName);
                    trackEvent(GameConfigManager.AdType.interstitial, posName, impressionEventKey);
                    reportImpression(posId, GameConfigManager.AdType.interstitial);
                    new Analytics.EventBuilder("ad_impression_price").put("ID", posName + "_" + originBiddingPrice).build().send();
                    Utils.track(TrackEvent.interstitialShow);

                }

                @Override
                public void onShowFail(MBridgeIds mBridgeIds, String s) {
                    reportError(posName, s);
                    notifyAdFailed(GameConfigManager.AdType.interstitial, posId, posName);
                }

                @Override
                public void onAdClicked(MBridgeIds mBridgeIds) {
                    reportOnce(GameConfigManager.AdType.interstitial, "mtg_ad_click", posName);
                    reportClick(posId, GameConfigManager.AdType.interstitial);
                }

                @Override
                public void onVideoComplete(MBridgeIds mBridgeIds) {
                    reportImpressionDone(posId, GameConfigManager.AdType.interstitial);
                }

                @Override
                public void onEndcardShow(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                }

                @Override
                public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                    notifyAdClose(GameConfigManager.AdType.interstitial, posId, posName);
                    Utils.track(TrackEvent.interstitialClose);
                }
            });
            diHandler.loadFromBid(biddingToken);
        } else {
            final MBNewInterstitialHandler diHandler = new MBNewInterstitialHandler(context, "", posId);
            diHandler.playVideoMute(1);
            diHandler.setInterstitialVideoListener(new NewInterstitialListener() {
                @Override
                public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                    new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - requestTime).build().send();
                    new Analytics.EventBuilder("mtg_ad_fill").put("ID", posName).build().send();
                    reportFill(posId, GameConfigManager.AdType.interstitial);
                    // The price is cached as on the plain rewarded path.
                    cacheInterstitialAd(posId, diHandler, requestType, platform.originBiddingPrice > 0 ? (int) Math.round(platform.biddingPrice / 100.0) : platform.biddingPrice);
                    if (listener != null) {
                        listener.onPlatformStatusChanged(platform, false);
                    }
                }

                @Override
                public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onResourceLoadFail(MBridgeIds mBridgeIds, String s) {
                    reportError(posName, s);
                    if (listener != null) {
                        listener.onPlatformSelected(platform);
                    }
                    new Analytics.EventBuilder("ad_click_request_time").put("ID", posName).setDuration(SystemClock.uptimeMillis() - requestTime).build().send();

                }

                @Override
                public void onAdShow(MBridgeIds mBridgeIds) {
                    notifyAdLoaded(GameConfigManager.AdType.interstitial, posId, posName);
                    trackEvent(GameConfigManager.AdType.interstitial, posName, impressionEventKey);
                    reportImpression(posId, GameConfigManager.AdType.interstitial);
                    Utils.track(TrackEvent.interstitialShow);

                }

                @Override
                public void onShowFail(MBridgeIds mBridgeIds, String s) {
                    reportError(posName, s);
                    notifyAdFailed(GameConfigManager.AdType.interstitial, posId, posName);
                }

                @Override
                public void onAdClicked(MBridgeIds mBridgeIds) {
                    reportOnce(GameConfigManager.AdType.interstitial, "mtg_ad_click", posName);
                    reportClick(posId, GameConfigManager.AdType.interstitial);
                }

                @Override
                public void onVideoComplete(MBridgeIds mBridgeIds) {
                    reportImpressionDone(posId, GameConfigManager.AdType.interstitial);
                }

                @Override
                public void onEndcardShow(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                }

                @Override
                public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                    notifyAdClose(GameConfigManager.AdType.interstitial, posId, posName);
                    Utils.track(TrackEvent.interstitialClose);
                }
            });
            diHandler.load();
        }

    }

    @Override
    protected void loadFeedAd(Platform platform, float width, float height, ad.PlatformListener listener, int requestType) {
        //没有信息流
    }

    @Override
    public void showSplashAd(ad.AdEventListener adListener, final String posId, final String posName) {

        // splashListener receives the outcome through notifyAdLoaded or notifyAdFailed, which the
        // splash listeners call; splashReported is reset for this show.
        splashListener = adListener;
        splashReported = false;
        new Analytics.EventBuilder("mtg_ad_request").put("ID", posName).build().send();

        reportRequest(posId, GameConfigManager.AdType.splash);
        // This local handler shadows the inherited handler field that the banner code uses. The
        // cached MBSplashHandler was built by SplashLoader.
        MBSplashHandler handler = (MBSplashHandler) pollCachedAd(posId);

        // Orientation is only adjusted when an Activity is available; portrait leaves the handler
        // as it is.
        if (null != handler && null != Utils.getActivity()) {
            int config = Utils.getActivity().getResources().getConfiguration().orientation;
            if (config == Configuration.ORIENTATION_LANDSCAPE) {
                handler.setOrientation(2);
            }
        }
        if (handler != null) {
            // loadAndShow loads into splashContainer, and SplashLoadListener attaches the
            // container to rootView once the load succeeds.
            handler.loadAndShow(splashContainer);
        } else {
            // With no cached handler the show fails at once; as the type is splash, no banner
            // duration is sent.
            notifyAdFailed(GameConfigManager.AdType.splash, posId, posName);
        }
    }

    @Override
    public void reportError(String desc, String ext) {
        // Logged under the MTG tag and sent as one mtg_ad_error event whose ID joins both parts
        // with an underscore.
        LogUtils.log(TAG, desc + "_" + ext);
        new Analytics.EventBuilder("mtg_ad_error")
                .put("ID", desc + "_" + ext)
                .build().send();
    }

    @Override
    public void reportError(int type, String desc, String ext) {

    }


}
