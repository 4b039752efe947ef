package ad;

/**
 * 广告处理监听接口
 */
public interface AdEventListener {
    /**
     * onAdComplete carries nothing; the other callbacks report the ad's posId and posName.
     */
    void onAdComplete();

    void onAdShow(String posId, String posName);

    void onAdShowFail(String posId, String posName);

    void onClose(String posId, String posName);
}
