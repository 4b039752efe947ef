package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.content.Context;

import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.pi.UIADI;
import com.qq.e.comm.util.AdError;

import standin.AdStandIn;

/**
 * Stand-in for the GDT SDK's interstitial (half or full screen): a load answers onADReceive, onVideoCached
 * and onRenderSuccess (or onNoAD); a show runs opened, exposure, video start/complete and closed.
 * Win/loss notices are kept in the public fields.
 */
public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    /** Price of the last win notice, null until one is sent. */
    public Integer winPrice;
    /** Price, reason and winner of the last loss notice, null until one is sent. */
    public Integer lossPrice;
    public Integer lossReason;
    public String lossAdnId;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    /** Internal factory hook of the SDK that subclasses override; the stand-in builds nothing. */
    protected UIADI a(Context context, POFactory factory, String s1, String s2, String s3) {
        return null;
    }

    public void loadAD() {
        if (AdStandIn.noFill) {
            AdStandIn.post(() -> listener.onNoAD(new AdError(AdStandIn.NO_FILL_CODE, AdStandIn.NO_FILL_MSG)));
            return;
        }
        AdStandIn.post(listener::onADReceive);
        AdStandIn.post(listener::onVideoCached);
        AdStandIn.post(listener::onRenderSuccess);
    }

    public void loadFullScreenAD() {
        loadAD();
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void show() {
        AdStandIn.post(listener::onADOpened);
        AdStandIn.post(listener::onADExposure);
        AdStandIn.post(() -> {
            if (mediaListener != null) {
                mediaListener.onVideoStart();
                mediaListener.onVideoComplete();
            }
        });
        AdStandIn.post(listener::onADClosed);
    }

    public void showFullScreenAD(Activity activity) {
        show();
    }

    public int getECPM() {
        return AdStandIn.PRICE;
    }

    public void sendWinNotification(int price) {
        winPrice = price;
    }

    public void sendLossNotification(int price, int reason, String adnId) {
        lossPrice = price;
        lossReason = reason;
        lossAdnId = adnId;
    }

    public void destroy() {
    }
}
