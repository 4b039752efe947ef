package com.mellador.unionsdk.platform;

import com.mellador.unionsdk.UnionSdkUtils;

/**
 * Fires after the 3000 ms delay set in showBannerAd, then hands the release to the main handler.
 */
class BannerTimeoutTask implements Runnable {
    MtgPlatform mtgPlatform;
    String posId;
    String posName;

    BannerTimeoutTask(MtgPlatform mtgPlatform, String posId, String posName) {
        this.mtgPlatform = mtgPlatform;
        this.posId = posId;
        this.posName = posName;
    }

    @Override
    public void run() {
        UnionSdkUtils.getInstance().getMainHandler().post(new BannerTimeoutRelease(this));
    }
}
