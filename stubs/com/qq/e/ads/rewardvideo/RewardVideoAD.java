package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;

import standin.AdStandIn;

/**
 * Stand-in for the GDT SDK's reward video: loadAD answers onADLoad and onVideoCached (or onError); a show
 * runs show, expose, reward, video complete and close. Win/loss notices are kept in the public fields.
 */
public class RewardVideoAD {
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;
    /** Price of the last win notice, null until one is sent. */
    public Integer winPrice;
    /** Price, reason and winner of the last loss notice, null until one is sent. */
    public Integer lossPrice;
    public Integer lossReason;
    public String lossAdnId;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        if (AdStandIn.noFill) {
            AdStandIn.post(() -> listener.onError(new AdError(AdStandIn.NO_FILL_CODE, AdStandIn.NO_FILL_MSG)));
            return;
        }
        AdStandIn.post(() -> {
            loaded = true;
            listener.onADLoad();
        });
        AdStandIn.post(listener::onVideoCached);
    }

    public int getECPM() {
        return AdStandIn.PRICE;
    }

    public boolean hasShown() {
        return shown;
    }

    public boolean isValid() {
        return loaded && !shown;
    }

    public void showAD() {
        shown = true;
        AdStandIn.post(listener::onADShow);
        AdStandIn.post(listener::onADExpose);
        AdStandIn.post(() -> listener.onReward(new HashMap<>()));
        AdStandIn.post(listener::onVideoComplete);
        AdStandIn.post(listener::onADClose);
    }

    public void showAD(Activity activity) {
        showAD();
    }

    public void sendWinNotification(int price) {
        winPrice = price;
    }

    public void sendLossNotification(int price, int reason, String adnId) {
        lossPrice = price;
        lossReason = reason;
        lossAdnId = adnId;
    }
}
