package ad;

/**
 * Joins request callbacks, header bidding and ad loading in one object.
 */
public interface AdManager extends AdRequestCallback,PlatformCallback,AdLoader{

    /**
     * Hides the banner container; clearFeed() does the same for the feed container.
     */
    void clearBanner();

    /**
     * 展示信息流广告
     *
     * @param listener  响应监听器
     * @param posId     广告位 id
     * @param x         横坐标
     * @param y         纵坐标
     * @param posName   广告位名称
     */
    void showFeedAd(AdEventListener listener, String posId, int x, int y, String posName);

    /**
     * 展示插屏（全屏视频）广告
     *
     * @param listener  响应监听器
     * @param posId     广告位 id
     * @param posName   广告位名称
     */
    void loadInterstitial(AdEventListener listener, String posId, String posName);

    /**
     * 隐藏横幅广告
     *
     * @param posId     广告位 id
     * @param posName   广告位名称
     * @param destroy   true 销毁该广告，false 仅隐藏，留待再展示
     */
    void hideBannerAd(String posId, String posName, boolean destroy);

    /**
     * 隐藏信息流容器
     */
    void clearFeed();

    /**
     * 展示激励视频广告
     *
     * @param listener  响应监听器
     * @param posId     广告位 id
     * @param posName   广告位名称
     */
    void loadRewardVideo(AdEventListener listener, String posId, String posName);

    /**
     * 隐藏信息流广告
     *
     * @param posId     广告位 id
     * @param posName   广告位名称
     * @param destroy   true 销毁该广告，false 仅隐藏，留待再展示
     */
    void hideFeedAd(String posId, String posName, boolean destroy);

    /**
     * 展示横幅广告
     *
     * @param listener  响应监听器
     * @param posId     广告位 id
     * @param posName   广告位名称
     */
    void showBannerAd(AdEventListener listener, String posId, String posName);


    /**
     * 展示开屏广告
     *
     * @param listener  响应监听器
     * @param posId     广告位 id
     * @param posName   广告位名称
     */
    void showSplashAd(AdEventListener listener, String posId, String posName);
}
