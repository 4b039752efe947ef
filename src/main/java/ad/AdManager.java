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
     * @param adType    广告类型
     * @param quantity  数量
     * @param price     总货币
     * @param placement 授权平台
     */
    void showFeedAd(AdEventListener listener, String adType, int quantity, int price, String placement);

    /**
     * 展示插屏（全屏视频）广告
     *
     * @param listener  响应监听器
     * @param adType    广告类型
     * @param placement 授权平台
     */
    void loadInterstitial(AdEventListener listener, String adType, String placement);

    /**
     * 隐藏横幅广告
     *
     * @param adType    广告类型
     * @param placement 授权平台
     * @param isSuccess true is success false is failure
     */
    void hideBannerAd(String adType, String placement, boolean isSuccess);

    /**
     * 隐藏信息流容器
     */
    void clearFeed();

    /**
     * 展示激励视频广告
     *
     * @param listener  响应监听器
     * @param adType    广告类型
     * @param placement 授权平台
     */
    void loadRewardVideo(AdEventListener listener, String adType, String placement);

    /**
     * 隐藏信息流广告
     *
     * @param adType    广告类型
     * @param placement 授权平台
     * @param message   message
     */
    void hideFeedAd(String adType, String placement, boolean message);

    /**
     * 展示横幅广告
     *
     * @param listener  响应监听器
     * @param adType    广告类型
     * @param placement 授权平台
     */
    void showBannerAd(AdEventListener listener, String adType, String placement);


    /**
     * 展示开屏广告
     *
     * @param listener  响应监听器
     * @param adType    广告类型
     * @param placement 授权平台
     */
    void showSplashAd(AdEventListener listener, String adType, String placement);
}
