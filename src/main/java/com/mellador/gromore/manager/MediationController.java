/*
 * Callers drive ads by AdType alone; the per-unit controllers stay behind this interface, and
 * destroy ends their lifecycle.
 */
package com.mellador.gromore.manager;

import com.mellador.unionsdk.platform.GameConfigManager.AdType;

/**
 * The GroMore mediation as a whole: creates one controller per unit, shows an ad by type, hides
 * the banner and destroys the controllers.
 */
public interface MediationController {
    void hideBanner();

    void createControllers();

    void destroy();

    void show(AdType adType);
}
