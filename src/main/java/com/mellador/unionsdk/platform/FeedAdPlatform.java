package com.mellador.unionsdk.platform;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mellador.unionsdk.utils.Analytics;
import com.mellador.unionsdk.utils.Utils;

public class FeedAdPlatform extends CsjAdPlatform {

    private int offsetX;
    private int offsetY;

    @Override
    public void hideBannerAd(String str, String str2, boolean z) {
        super.hideBannerAd(str, str2, z);
        this.bannerStopped = true;
        if (this.bannerContainer == null) {
            return;
        }
        if (!z) {
            this.bannerContainer.setVisibility(View.GONE);
            return;
        }
        if (this.bannerAd != null) {
            removeCachedAd(str, bannerAd);
            this.bannerAd.destroy();
            this.bannerAd = null;
        }
        this.bannerContainer.removeAllViews();
    }

    @Override
    public void hideFeedAd(String str, String str2, boolean z) {
        this.feedStopped = true;
        if (z) {
            if (this.expressAd != null) {
                removeCachedAd(str, expressAd);
                this.expressAd.destroy();
                this.expressAd = null;
            }
            if (this.feedContainer != null) {
                this.feedContainer.removeAllViews();
                return;
            }
            return;
        }
        if (this.feedContainer != null) {
            this.feedContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBannerAd(ad.AdEventListener adEventListener, String str, String str2) {
        this.bannerReported = false;
        bannerListener = adEventListener;
        bannerStopped = false;
        bannerContainer.setVisibility(View.VISIBLE);
        if (bannerAd == null) {
            bannerAd = (TTNativeExpressAd) takeCachedAd(str, false);
            if (bannerAd != null) {
                bannerAd.render();
            }
        } else {
            notifyAdLoaded(GameConfigManager.AdType.banner, str, str2);
        }
    }

    @Override
    protected void showInterstitial(ad.AdEventListener adEventListener, String str, String str2) {
        TTFullScreenVideoAd ad = (TTFullScreenVideoAd) pollInterstitialAd(str).thirdPartAd;
        if (ad != null) {
            new Analytics.EventBuilder("union_ad_show").put("ID", str2).build().send();
            ad.showFullScreenVideoAd(Utils.getActivity());
        }
    }

    @Override
    protected void showRewardVideo(ad.AdEventListener adEventListener, String str, String str2) {
        TTRewardVideoAd ad = (TTRewardVideoAd) pollRewardVideoAd(str).thirdPartAd;
        if (ad != null) {
            new Analytics.EventBuilder("union_ad_show").put("ID", str2).build().send();
            ad.showRewardVideoAd(Utils.getActivity());
        }
    }

    @Override
    protected void notifyAdClose(GameConfigManager.AdType adType, String str, String str2) {
        if (adType == GameConfigManager.AdType.interstitial) {
            ad.AdEventListener adEventListener = this.interstitialListener;
            if (adEventListener != null) {
                adEventListener.onClose(str, str2);
            }
        } else {
            if (adType == GameConfigManager.AdType.rewardVideo) {
                ad.AdEventListener adEventListener2 = this.rewardVideoListener;
                if (adEventListener2 != null) {
                    adEventListener2.onClose(str, str2);
                }
            }
        }
    }

    @Override
    public void showSplashAd(ad.AdEventListener adEventListener, String str, String str2) {
        this.splashListener = adEventListener;
        splashReported = false;
        showSplash(str, str2);
    }

    @Override
    protected void showFeedView(View view, int i7, int i8, float f, float f2) {
        super.showFeedView(view, this.offsetX, this.offsetY, f, f2);
    }

    @Override
    public void showFeedAd(ad.AdEventListener adEventListener, String str, int i7, int i8, String str2) {
        this.feedStopped = false;
        this.feedContainer.setVisibility(View.VISIBLE);
        this.feedReported = false;
        this.feedListener = adEventListener;
        if (expressAd == null) {
            this.offsetX = i7;
            this.offsetY = i8;
            loadFeedWithSize(str, i7, i8);
            return;
        }
        if (i7 > 0 || i8 > 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) feedContainer.getLayoutParams();
            layoutParams.gravity = 0;
            feedContainer.setX(i7);
            feedContainer.setY(i8);
        } else {
            ((FrameLayout.LayoutParams) feedContainer.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        this.notifyAdLoaded(GameConfigManager.AdType.feed, str, str2);
    }
}
