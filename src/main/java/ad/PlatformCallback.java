package ad;

import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.platform.GameConfigManager;

/**
 * 平台授权
 */

public interface PlatformCallback {

    /**
     * Returns nothing, whereas onAdAvailable reports the outcome through a
     * PlatformListener.
     */
    void onPlatformReady(final GameConfigManager.AdType adType, final Platform platform);

    void onAdAvailable(final GameConfigManager.AdType adType, final Platform platform, PlatformListener listener);

    /**
     * Cancels by ad type alone, with no Platform.
     */
    void onAdDismiss(final GameConfigManager.AdType adType);
}
