package ad;

/**
 * 广告处理监听接口
 */
public interface AdEventListener {
    /**
     * onAdComplete carries no ad type; the other callbacks report the ad type and a message.
     */
    void onAdComplete();

    void onAdShow(String adType, String message);

    void onAdShowFail(String adType, String message);

    void onClose(String adType, String message);
}
