package ad;

import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.platform.GameConfigManager;

import java.util.HashMap;
import java.util.List;

/**
 * The ad type is passed as GameConfigManager.AdType, int or String, depending on the method.
 */
public interface AdLoader {

    /**
     * 是否支持该广告类型
     */
    public boolean isSupported(final GameConfigManager.AdType adType);

    /**
     * 该广告位已缓存的广告数量
     */
    int getCachedAdCount(final String posId, final GameConfigManager.AdType adType);

    /**
     * Results are grouped by String key and selected by an int ad type, not the enum that isSupported
     * takes.
     */
    HashMap<String, List<AdModel>> getAds(final int adType);

    void reportError(final int code, final String message, final String posName);

    /**
     * 上报广告错误
     *
     * @param message 错误信息
     * @param posName 广告位名称
     */
    void reportError(String message, String posName);

    void release();

    void reinitSdk();

}
