/*
 * Shows InMobi native ads as a full-screen interstitial or as a splash. A load is posted as a
 * loader Runnable whose listener caches the ad and reports back. Showing later fetches that cached
 * ad and puts its primary view into a container attached to rootView. The shared loading flag is
 * set by a loader and cleared by either listener, and while it is set checkCache returns false.
 * Close controls come late: the interstitial gets one after a three-second countdown that starts
 * on impression, and the splash gets one on impression or after a three-second fallback.
 */
package com.mellador.unionsdk.platform;

import ad.AdEventListener;
import ad.PlatformListener;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;
import com.mellador.unionsdk.R;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.platform.GameConfigManager.AdType;
import com.mellador.unionsdk.utils.Analytics;
import com.mellador.unionsdk.utils.Utils;

/**
 * Serves InMobi native ads as interstitial and splash. Each load is posted to the main handler
 * through InterstitialLoader or InMobiSplashLoader.
 */
public class InMobiAdPlatform extends AbstractAdPlatform {

    // Fallback: adds the splash close button if no impression arrives in time
    Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            addCloseButton();
        }
    };

    /**
     * Container built by showInterstitial for the current interstitial. showCountdown and its
     * close icon work on whatever this field holds, so showInterstitial must run before the
     * impression callback calls showCountdown.
     */
    private FrameLayout adContainer;

    /**
     * Set by a loader just before load() and cleared by its listener on success or failure. The
     * one flag covers both interstitial and splash, so a pending load of either kind makes
     * checkCache return false for both.
     */
    boolean loading = false;

    @Override
    protected String getPlatformName() {
        return inmobiName;
    }

    @Override
    protected AdType[] getAdTypes() {
        return new AdType[]{AdType.interstitial, AdType.splash};
    }

    @Override
    public void initSdk() {
        // The SDK is initialised only when the config has an InMobi section with a non-empty
        // appId; otherwise the call does nothing.
        if (UnionSdkUtils.getInstance().getConfig().inMobi != null
                && !TextUtils.isEmpty(UnionSdkUtils.getInstance().getConfig().inMobi.appId)) {
            InMobiSdk.init(context, UnionSdkUtils.getInstance().getConfig().inMobi.appId);
        }
    }

    @Override
    protected void loadInterstitialAd(Platform platform, PlatformListener listener, int requestIndex) {
        // The start time is taken before posting, so the request-time events sent by the listeners
        // include the wait in the main handler queue.
        long l = SystemClock.uptimeMillis();
        UnionSdkUtils.getInstance().getMainHandler().post(new InterstitialLoader(this,platform,l,requestIndex,listener));
    }

    @Override
    protected void showRewardVideo(AdEventListener callback, String posId, String posName) {

    }

    @Override
    protected void loadRewardVideoAd(Platform platform, PlatformListener listener, int requestIndex) {

    }

    @Override
    protected void showInterstitial(final AdEventListener callback, final String posId, final String posName) {
        // Fetches the cached entry for posId. The cast relies on InterstitialListener having
        // stored an InMobiNative there.
        InMobiNative nativeAd = (InMobiNative) pollInterstitialAd(posId).thirdPartAd;
        if (nativeAd.isReady()) {
            new Analytics.EventBuilder("inmobi_ad_show").put("ID", posName).build().send();

            // A new container is made on every show and replaces the field, so the countdown and
            // close icon attach to this show's view.
            adContainer = new FrameLayout(Utils.getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(params);
            layoutParams.gravity = Gravity.CENTER;
            adContainer.setLayoutParams(layoutParams);
            adContainer.removeAllViews();
            // The ad's primary view is requested at the full display width and height in pixels.
            adContainer.addView(nativeAd.getPrimaryViewOfWidthAndHeight(Utils.getActivity(),adContainer,adContainer, Utils.getActivity().getResources().getDisplayMetrics().widthPixels, Utils.getActivity().getResources().getDisplayMetrics().heightPixels));
            rootView.addView(adContainer);
        } else {
            // If the ad is not ready, it is reported as failed and nothing is added to rootView.
            notifyAdFailed(AdType.interstitial, posId, posName);
        }
    }

    @Override
    protected boolean shouldLoad(AdType adType) {
        return true;
    }

    @Override
    protected void loadFeedAd(Platform platform, float width, float height, PlatformListener listener, int requestIndex) {

    }

    @Override
    protected void loadBannerAd(Platform platform, PlatformListener listener, int requestIndex) {

    }

    @Override
    protected boolean checkCache(Platform platform, int requestIndex, AdType type, PlatformListener listener) {
        // While a load is in flight, the base cache check is skipped and false is returned.
        if (loading){
            return false;
        }
        return super.checkCache(platform, requestIndex, type, listener);
    }

    @Override
    protected void loadSplashAd(Platform platform, PlatformListener listener, int requestIndex) {
        long l = SystemClock.uptimeMillis();
        UnionSdkUtils.getInstance().getMainHandler().post(new InMobiSplashLoader(this,platform,l,requestIndex,listener));
    }

    @Override
    public void showSplashAd(AdEventListener listener, String posId, String posName) {
        // The listener and the reported flag are reset before the ready check, so a failed show
        // also replaces the previous listener.
        splashListener = listener;
        splashReported = false;

        InMobiNative nativeAd = (InMobiNative) pollCachedAd(posId);
        if (nativeAd != null && nativeAd.isReady()) {

            splashContainer.setBackgroundColor(Color.parseColor("#000000"));

            int width = Utils.getActivity().getResources().getDisplayMetrics().widthPixels;
            int height = Utils.getContext().getResources().getDisplayMetrics().heightPixels;

            View view = nativeAd.getPrimaryViewOfWidthAndHeight(Utils.getActivity(),splashContainer,splashContainer,width,height);
            splashContainer.addView(view);

            // Removing and then re-adding puts splashContainer last among rootView's children, so
            // it draws above views added since. If the container is not attached, removeView has
            // no effect.
            rootView.removeView(splashContainer);
            rootView.addView(splashContainer);
            // After 3000 ms, dismissTask adds the close button, unless
            // SplashListener.onAdImpressed removes the task first and adds the button itself.
            UnionSdkUtils.getInstance().getMainHandler().postDelayed(dismissTask,3000);
        } else {
            // On a missing or unready ad, the failure is reported and the container is emptied and
            // detached, so no empty container stays on screen.
            notifyAdFailed(AdType.splash, posId, posName);
            splashContainer.removeAllViews();
            rootView.removeView(splashContainer);
        }
    }
    @Override
    public void reportError(String code, String posName) {
        // Logs the error and sends one analytics event whose ID is posName then code, joined by an
        // underscore; for example, posName home and code X give home_X.
        Log.e("InMobi",code+"_"+posName);
        new Analytics.EventBuilder("inmobi_ad_error").put("ID", posName+"_"+code).build().send();
    }

    @Override
    public void reportError(int code, String message, String posName) {
        // Same event name as the other overload, with the ID ordered posName, code, message; for
        // example, home, 3 and msg give home_3_msg.
        Log.e("InMobi",code+"_"+message+"_"+posName);
        new Analytics.EventBuilder("inmobi_ad_error").put("ID", posName+"_"+code+"_"+message).build().send();
    }

    /**
     * Called from InterstitialListener on impression. It puts a seconds counter at the top right
     * of adContainer. After three seconds it hides the counter and adds a close icon in the same
     * spot, which detaches adContainer from rootView.
     */
    final void showCountdown(){
        final DisplayMetrics metrics = Utils.getActivity().getResources().getDisplayMetrics();
        //Add Timer
        final TextView adTimer = new TextView(Utils.getActivity());
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );

        // Sizes scale with screen density: at density 2.0 the margin is 30 px and the padding is
        // 12 px horizontally and 6 px vertically.
        int marginSize = (int) (15 * metrics.density);
        params1.rightMargin = marginSize;
        params1.topMargin = marginSize;
        params1.gravity = Gravity.TOP | Gravity.RIGHT;
        adTimer.setLayoutParams(params1);

        int paddintSize = (int) (6 * metrics.density);
        adTimer.setPadding(paddintSize, paddintSize / 2, paddintSize, paddintSize / 2);
        adTimer.setTextColor(Color.parseColor("#ffffff"));
        adTimer.setBackgroundColor(Color.parseColor("#000000"));

        adContainer.addView(adTimer, params1);

        // Counts down 3000 ms in 1000 ms ticks; onFinish swaps the counter for the close icon.
        CountDownTimer timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
                // Remaining time is rounded up to whole seconds, so 2999 ms shows 3s and 1999 ms
                // shows 2s.
                adTimer.setText((int) Math.ceil((double)l / 1000) + "s");
            }

            @Override
            public void onFinish() {
                adTimer.setVisibility(View.GONE);
                final ImageView closeIcon = new ImageView(Utils.getActivity());
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click detaches only the container from rootView; no platform notify
                        // call is made here.
                        rootView.removeView(adContainer);
                    }
                });
                final Drawable iconDrawable = Utils.getActivity().getResources().getDrawable(R.drawable.bg_round);
                closeIcon.setBackground(iconDrawable);
                closeIcon.setImageResource(R.drawable.ic_close);
                closeIcon.setPadding(paddintSize, paddintSize, paddintSize, paddintSize);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
                );
                params.topMargin = params.rightMargin = marginSize;
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                adContainer.addView(closeIcon, params);
            }
        };
        timer.start();
    }

    /**
     * Adds a top-right close icon to splashContainer; a click empties and detaches the container.
     * It is called by dismissTask after 3000 ms or by SplashListener on impression.
     */
    final void addCloseButton() {
        final ImageView closeIcon = new ImageView(Utils.getActivity());
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing when either field is null.
                if (rootView != null && splashContainer != null) {
                    splashContainer.removeAllViews();
                    rootView.removeView(splashContainer);
                }
            }
        });
        final DisplayMetrics metrics = Utils.getActivity().getResources().getDisplayMetrics();

        int marginSize = (int) (15 * metrics.density);
        int paddintSize = (int) (6 * metrics.density);
        final Drawable iconDrawable = Utils.getActivity().getResources().getDrawable(R.drawable.bg_round);
        closeIcon.setBackground(iconDrawable);
        closeIcon.setImageResource(R.drawable.ic_close);
        closeIcon.setPadding(paddintSize, paddintSize, paddintSize, paddintSize);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.topMargin = params.rightMargin = marginSize;
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        splashContainer.addView(closeIcon, params);
    }
}
