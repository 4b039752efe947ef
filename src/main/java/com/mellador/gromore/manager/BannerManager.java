package com.mellador.gromore.manager;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.mellador.unionsdk.platform.GameConfigManager;
import com.mellador.unionsdk.utils.LogUtils;
import com.mellador.unionsdk.utils.ScreenUtils;
import com.mellador.unionsdk.utils.TrackEvent;
import com.mellador.unionsdk.utils.Utils;

import java.util.List;

/**
 * Keeps one banner in a container docked at the bottom center of the activity's content view, and
 * reloads it on failure or dismissal.
 */
public class BannerManager extends AdManagerBase implements AdController {

    private static final String TAG = "a";

    private final String slotId;
    private Activity activity;
    private final FrameLayout container;

    private TTNativeExpressAd bannerAd;
    private int loadCount = 0;
    /**
     * Records a show request made while no ad is ready. The next successful load consumes it and
     * shows the ad; a load burst that fails drops it.
     */
    private Boolean pendingShow = false;

    public BannerManager(String slotId) {
        this.slotId = slotId;
        this.activity = Utils.getActivity();

        // Requires Utils.getActivity() to be non-null and its content view to be a FrameLayout.
        // The container is added once, here.
        ViewGroup rootView = (FrameLayout) Utils.getActivity().findViewById(android.R.id.content);
        container = new FrameLayout(Utils.getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        boolean isLandSpace = Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandSpace) {
            // loadBannerAd later overwrites this width with an explicit pixel value.
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        }
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        container.setLayoutParams(params);
        rootView.addView(container);
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        activity = null;
        bannerAd = null;
        loadListener = null;
        interactionListener = null;
    }

    @Override
    public void load() {
        loadBannerAd(slotId);
    }

    @Override
    MediationBaseManager getMediationManager() {
        return bannerAd != null ? bannerAd.getMediationManager() : null;
    }

    private TTAdNative.NativeExpressAdListener loadListener = new TTAdNative.NativeExpressAdListener() {
        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            if (ads != null && ads.size() > 0) {
                LogUtils.log(TAG, "banner load success");
                // Only the first ad in the list is used. Its listeners are attached before any
                // show. The ad it replaces is destroyed unless its view may still be on screen: a
                // pending show replaces that view at once, and an empty container shows none.
                if (bannerAd != null && (pendingShow || container.getChildCount() == 0)) {
                    bannerAd.destroy();
                }
                bannerAd = ads.get(0);
                bannerAd.setExpressInteractionListener(interactionListener);
                bannerAd.setDislikeCallback(activity, dislikeCallback);

                reportAdEvent(slotId, fillEvent, GameConfigManager.AdType.banner);
                // Resetting here starts a new retry burst for the next failure.
                loadCount = 0;

                if (pendingShow) {
                    pendingShow = false;
                    show();
                }
            } else {
                LogUtils.log(TAG, "banner load success, but list is null");
            }
        }

        @Override
        public void onError(int code, String message) {
            reportLoadErrors(slotId, GameConfigManager.AdType.banner);
            // loadCount rises after each request, and a failure retries unless the count is a
            // multiple of 3. Count 1 fails and retries, count 2 fails and retries, count 3 fails
            // and stops, so a burst is at most 3 requests. A show waiting for the burst is dropped
            // when it stops, so no later load shows the banner unasked.
            if (loadCount % 3 != 0) {
                loadBannerAd(slotId);
            } else {
                pendingShow = false;
            }
        }
    };

    private TTNativeExpressAd.ExpressAdInteractionListener interactionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
        @Override
        public void onAdClicked(View view, int type) {
            LogUtils.log(TAG, "banner onAdClicked");
            reportAdEvent(slotId, clickEvent, GameConfigManager.AdType.banner);
        }

        @Override
        public void onAdShow(View view, int type) {
            LogUtils.log(TAG, "banner onAdShow");
            reportAdEvent(slotId, impressionEvent, GameConfigManager.AdType.banner);
            Utils.track(TrackEvent.BANNER_LOADED);
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            LogUtils.log(TAG, "banner renderFail, errCode" + code + ", errMsg: " + msg);
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            LogUtils.log(TAG, "banner render success");
        }
    };

    private TTAdDislike.DislikeInteractionCallback dislikeCallback = new TTAdDislike.DislikeInteractionCallback() {
        @Override
        public void onSelected(int position, String value, boolean enforce) {
            LogUtils.log(TAG, "banner closed");
            Utils.track(TrackEvent.BANNER_CLOSE);
            // Clears and hides the container, then requests a fresh banner to replace the
            // dismissed one.
            resetAndReload();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onShow() {

        }
    };

    public void resetAndReload() {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
        loadBannerAd(slotId);
    }

    @Override
    public void show() {
        // Set before checking, so any path below that ends in a load shows the banner once it
        // arrives. It is cleared only when a ready ad's view is shown.
        pendingShow = true;
        if (bannerAd != null && bannerAd.getMediationManager().isReady()) {
            View adView = bannerAd.getExpressAdView();
            if (adView != null) {
                pendingShow = false;
                container.removeAllViews();
                container.addView(adView);
                container.setVisibility(View.VISIBLE);
            } else {
                if (container.getChildCount() == 0) {
                    resetAndReload();
                } else {
                    loadBannerAd(slotId);
                }
            }
        } else {
            // With no ready ad, pendingShow stays true, so onNativeExpressAdLoad calls show again.
            loadBannerAd(slotId);
        }
    }

    private void loadBannerAd(String slotId) {
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        int bannerWidth = screenWidth;
        boolean isLandSpace = Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandSpace) {
            // In landscape the width is taken from the screen height instead.
            bannerWidth = ScreenUtils.getScreenHeight(activity);
        }
        // The height is always 60 dp in pixels, for example 180 px at density 3.0.
        int height = ScreenUtils.dp2px(activity, 60f);
        // The container is resized to exactly the size requested from the SDK.
        container.getLayoutParams().width = bannerWidth;
        container.getLayoutParams().height = height;

        LogUtils.log(TAG, "loadBannerAd width: " + bannerWidth + " height: " + height);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setExpressViewAcceptedSize(bannerWidth, height)
                .setImageAcceptedSize(bannerWidth, height)
                .setMediationAdSlot(new MediationAdSlot.Builder().setAllowShowCloseBtn(true).build())
                .build();

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adNative.loadBannerExpressAd(adSlot, loadListener);
        // Counted after the request is issued. The retry rule in onError depends on this order.
        loadCount++;
    }
}
