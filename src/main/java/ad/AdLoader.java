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
     * 广告是否已经加载完毕
     */
    public boolean isSupported(final GameConfigManager.AdType adType);

    /**
     * 根据广告类型提前加载广告
     */
    int requestAds(final String placement, final GameConfigManager.AdType adType);

    /**
     * Results are grouped by String key and selected by an int ad type, not the enum that isSupported
     * takes.
     */
    HashMap<String, List<AdModel>> getAds(final int adType);

    void reportError(final int index, final String placement, final String platform);

    /**
     * 更新广告状态
     *
     * @param adType    广告类型
     * @param placement 授权平台信息
     */
    void reportError(String adType, String placement);

    void release();

    void pause();

}
