/*
 * Runs on the main handler once a banner load times out. If a banner is still held, it is
 * released, the container is emptied and a banner failure is reported; otherwise nothing happens.
 */
package com.mellador.unionsdk.platform;

class BannerTimeoutRelease implements Runnable {
    BannerTimeoutTask task;

    BannerTimeoutRelease(BannerTimeoutTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.mtgPlatform.banner != null) {
            task.mtgPlatform.banner.release();
            task.mtgPlatform.banner = null;

            task.mtgPlatform.bannerContainer.removeAllViews();
            task.mtgPlatform.notifyAdFailed(GameConfigManager.AdType.banner, task.posId, task.posName);
        }
    }
}
