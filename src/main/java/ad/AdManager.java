package ad;

/**
 * Joins request callbacks, platform authorization and ad loading in one object.
 */
public interface AdManager extends AdRequestCallback,PlatformCallback,AdLoader{

    /**
     * Hides the banner container; clearFeed() does the same for the feed container.
     */
    void clearBanner();

    /**
     * 加载广告
     *
     * @param listener  响应监听器
     * @param adType    广告类型
     * @param quantity  数量
     * @param price     总货币
     * @param placement 授权平台
     */
    void onAdError2(AdEventListener listener, String adType, int quantity, int price, String placement);

    /**
     * 显示广告
     *
     * @param listener  响应监听器
     * @param adType    广告类型
     * @param placement 授权平台
     */
    void loadInterstitial(AdEventListener listener, String adType, String placement);

    /**
     * 上报广告结果
     *
     * @param adType    广告类型
     * @param placement 授权平台
     * @param isSuccess true is success false is failure
     */
    void onAdEvent(String adType, String placement, boolean isSuccess);

    /**
     * 广告停止
     */
    void clearFeed();

    /**
     * 关闭广告
     *
     * @param listener  响应监听器
     * @param adType    广告类型
     * @param placement 授权平台
     */
    void loadRewardVideo(AdEventListener listener, String adType, String placement);

    /**
     * 广告事件上报
     *
     * @param adType    广告类型
     * @param placement 授权平台
     * @param message   message
     */
    void onAdComplete(String adType, String placement, boolean message);

    /**
     * 请求广告
     *
     * @param listener  响应监听器
     * @param adType    广告类型
     * @param placement 授权平台
     */
    void onAdReward(AdEventListener listener, String adType, String placement);


    /**
     * 广告通知
     *
     * @param listener  响应监听器
     * @param adType    广告类型
     * @param placement 授权平台
     */
    void onAdSkip2(AdEventListener listener, String adType, String placement);
}
