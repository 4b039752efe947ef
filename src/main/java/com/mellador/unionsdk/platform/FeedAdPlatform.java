/*
 * Runs banner, feed, splash, full-screen and reward-video ads from cached ad objects, on top of
 * CsjAdPlatform, whose inherited fields hold each slot's container, listener and stopped or
 * reported flags. Show calls reset the reported flag and store the listener. They then either
 * reuse an ad already held in a field or take one from the cache and render it. Hide calls either
 * only hide the container or, when closing, drop the ad from the cache, destroy it and empty the
 * container. A feed position given to showFeedAd is saved in offsetX and offsetY, so the later
 * showFeedView call places the view there instead of at the coordinates it receives.
 */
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

    /**
     * Feed position saved by showFeedAd when a new feed has to be loaded; showFeedView uses these
     * in place of its own left and top arguments.
     */
    private int offsetX;
    private int offsetY;

    @Override
    public void hideBannerAd(String posId, String posName, boolean isClose) {
        super.hideBannerAd(posId, posName, isClose);
        // Set before the container check, so the banner counts as stopped even when there is no
        // container.
        this.bannerStopped = true;
        if (this.bannerContainer == null) {
            return;
        }
        // A plain hide keeps the ad held for reuse by the next showBannerAd; only a close destroys
        // it.
        if (!isClose) {
            this.bannerContainer.setVisibility(View.GONE);
            return;
        }
        if (this.bannerAd != null) {
            // Removed from the cache before destroy, so takeCachedAd cannot hand back a destroyed
            // ad.
            removeCachedAd(posId, bannerAd);
            this.bannerAd.destroy();
            this.bannerAd = null;
        }
        this.bannerContainer.removeAllViews();
    }

    @Override
    public void hideFeedAd(String posId, String posName, boolean isClose) {
        this.feedStopped = true;
        if (isClose) {
            if (this.expressAd != null) {
                removeCachedAd(posId, expressAd);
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
    public void showBannerAd(ad.AdEventListener adEventListener, String posId, String posName) {
        this.bannerReported = false;
        bannerListener = adEventListener;
        bannerStopped = false;
        bannerContainer.setVisibility(View.VISIBLE);
        // With no held banner, one is taken from the cache and rendered, and nothing is reported
        // here if the cache is empty. A held banner was already rendered, so it is reported loaded
        // at once.
        if (bannerAd == null) {
            bannerAd = (TTNativeExpressAd) takeCachedAd(posId, false);
            if (bannerAd != null) {
                bannerAd.render();
            }
        } else {
            notifyAdLoaded(GameConfigManager.AdType.banner, posId, posName);
        }
    }

    @Override
    protected void showInterstitial(ad.AdEventListener adEventListener, String posId, String posName) {
        TTFullScreenVideoAd ad = (TTFullScreenVideoAd) pollInterstitialAd(posId).thirdPartAd;
        // The show event is sent, and the ad shown on the current activity, only when the polled
        // entry holds an ad.
        if (ad != null) {
            new Analytics.EventBuilder("union_ad_show").put("ID", posName).build().send();
            ad.showFullScreenVideoAd(Utils.getActivity());
        }
    }

    @Override
    protected void showRewardVideo(ad.AdEventListener adEventListener, String posId, String posName) {
        TTRewardVideoAd ad = (TTRewardVideoAd) pollRewardVideoAd(posId).thirdPartAd;
        if (ad != null) {
            new Analytics.EventBuilder("union_ad_show").put("ID", posName).build().send();
            ad.showRewardVideoAd(Utils.getActivity());
        }
    }

    @Override
    protected void notifyAdClose(GameConfigManager.AdType adType, String posId, String posName) {
        // Only interstitial and reward-video closes are forwarded to a listener; other ad types
        // are ignored.
        if (adType == GameConfigManager.AdType.interstitial) {
            ad.AdEventListener adEventListener = this.interstitialListener;
            if (adEventListener != null) {
                adEventListener.onClose(posId, posName);
            }
        } else {
            if (adType == GameConfigManager.AdType.rewardVideo) {
                ad.AdEventListener adEventListener2 = this.rewardVideoListener;
                if (adEventListener2 != null) {
                    adEventListener2.onClose(posId, posName);
                }
            }
        }
    }

    @Override
    public void showSplashAd(ad.AdEventListener adEventListener, String posId, String posName) {
        this.splashListener = adEventListener;
        splashReported = false;
        showSplash(posId, posName);
    }

    @Override
    protected void showFeedView(View view, int left, int top, float width, float height) {
        // The stored offsets replace left and top, so the view lands where the last showFeedAd
        // asked for.
        super.showFeedView(view, this.offsetX, this.offsetY, width, height);
    }

    @Override
    public void showFeedAd(ad.AdEventListener adEventListener, String posId, int x, int y, String posName) {
        this.feedStopped = false;
        this.feedContainer.setVisibility(View.VISIBLE);
        this.feedReported = false;
        this.feedListener = adEventListener;
        // With no held feed, the coordinates are saved for showFeedView and a sized load is
        // started. This path returns before any loaded report.
        if (expressAd == null) {
            this.offsetX = x;
            this.offsetY = y;
            loadFeedWithSize(posId, x, y);
            return;
        }
        // Either offset positive means absolute placement, and gravity is cleared so setX and setY
        // position the container. For example, (0, 200) puts it at y 200, while (0, 0) docks it
        // bottom-centre.
        if (x > 0 || y > 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) feedContainer.getLayoutParams();
            layoutParams.gravity = Gravity.NO_GRAVITY;
            feedContainer.setX(x);
            feedContainer.setY(y);
        } else {
            ((FrameLayout.LayoutParams) feedContainer.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        this.notifyAdLoaded(GameConfigManager.AdType.feed, posId, posName);
    }
}
