/*
 * Drives ads through the gromore controllers, keeping one AdController per configured unit in
 * unitMap, keyed by unit id. The constructor sorts config.units by unit_type ascending, in place,
 * and findUnitId relies on that order to map an ad type to a unit id. show and hideBanner look
 * that id up in unitMap. createControllers must run before show or hideBanner do anything, and
 * destroy empties the map again.
 */
package com.mellador.unionsdk.platform;

import android.os.Handler;
import android.text.TextUtils;

import com.mellador.gromore.manager.AdController;
import com.mellador.gromore.manager.MediationController;
import com.mellador.gromore.manager.BannerManager;
import com.mellador.gromore.manager.InterstitialManager;
import com.mellador.gromore.manager.RewardVideoManager;
import com.mellador.gromore.manager.SplashManager;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.MultiConfig;
import com.mellador.unionsdk.utils.Tracking;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GromoreAdManager implements MediationController {

    private static final String TAG = "Gromore";

    private MultiConfig config;

    private Handler handler;

    private Map<String, AdController> unitMap = new HashMap<>();

    public GromoreAdManager(MultiConfig config) {
        // Collections.sort is stable, so units of the same type keep their configured order; the
        // sort changes the caller's list itself.
        Collections.sort(config.units, new Comparator<MultiConfig.Units>() {
            @Override
            public int compare(MultiConfig.Units o1, MultiConfig.Units o2) {
                return o1.unit_type - o2.unit_type;
            }
        });
        this.config = config;
        this.handler = UnionSdkUtils.getInstance().getMainHandler();
    }

    /**
     * Example: for rewardVideo with units of types 2 and 3 only, the type 5 and the 6/10 searches
     * find nothing, and the banner search returns the type 2 id. splash goes straight to the type
     * 3 search, types outside the switch give "", and any exception, such as null units, also
     * gives "".
     */
    private String findUnitId(GameConfigManager.AdType type) {
        try {
            // when no unit of the requested type exists, the search falls through to the following types
            switch (type) {
                case rewardVideo:
                    for (MultiConfig.Units unit : config.units) {
                        if (unit.unit_type == 5) {
                            return unit.unit_id;
                        }
                    }
                case interstitial:
                    // The search runs from the end, so after the sort a type 10 unit is picked
                    // before a type 6, and among equal types the last one configured wins.
                    for (int i = config.units.size() - 1; i >= 0; i--) {
                        if (config.units.get(i).unit_type == 10 || config.units.get(i).unit_type == 6) {
                            return config.units.get(i).unit_id;
                        }
                    }
                case banner:
                    for (MultiConfig.Units unit : config.units) {
                        if (unit.unit_type == 2) {
                            return unit.unit_id;
                        }
                    }
                    break;
                case splash:
                    break;
                default:
                    return "";
            }
            for (MultiConfig.Units unit : config.units) {
                if (unit.unit_type == 3) {
                    return unit.unit_id;
                }
            }
            return "";
        } catch (Exception e) {
            // ignore
        }
        return "";
    }

    @Override
    public void show(GameConfigManager.AdType type) {
        String unitId = findUnitId(type);
        if (TextUtils.isEmpty(unitId)) {
            return;
        }
        AdController controller = unitMap.get(unitId);
        // Before createControllers() has run, unitMap is empty and nothing is tracked or shown.
        if (controller == null) {
            return;
        }
        new Tracking.AdRequestEvent("request_all", "广告触发").put("ad_t", AbstractAdPlatform.adTypeName(type)).build().send();
        controller.show();
    }

    @Override
    public void createControllers() {
        // Each unit's controller starts loading as soon as it is made, and types other than 2, 3,
        // 5, 6 and 10 get none. When two units share an id, only the later controller stays in
        // unitMap.
        if (config != null && config.units != null && config.units.size() > 0) {
            for (MultiConfig.Units unit : config.units) {
                AdController manager = null;
                switch (unit.unit_type) {
                    case 2:
                        manager = new BannerManager(unit.unit_id);
                        break;
                    case 3:
                        manager = new SplashManager(unit.unit_id);
                        break;
                    case 6:
                    case 10:
                        manager = new InterstitialManager(unit.unit_id);
                        break;
                    case 5:
                        manager = new RewardVideoManager(unit.unit_id);
                        break;
                    default:
                        break;
                }
                if (manager != null) {
                    manager.load();
                    unitMap.put(unit.unit_id, manager);
                }
            }
        }
    }

    @Override
    public void hideBanner() {
        String unitId = findUnitId(GameConfigManager.AdType.banner);
        if (TextUtils.isEmpty(unitId)) {
            return;
        }
        AdController controller = unitMap.get(unitId);
        if (controller == null) {
            return;
        }
        // With no type 2 unit, findUnitId returns a type 3 id. The cast to BannerManager then
        // throws, the catch only prints it, and nothing is reset.
        try {
            BannerManager bannerManager = (BannerManager) controller;
            bannerManager.resetAndReload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        if (unitMap == null) {
            return;
        }
        for (Map.Entry<String, AdController> entry : unitMap.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            entry.getValue().onDestroy();
        }
        // Cleared after destroying, so show and hideBanner find no controllers until
        // createControllers() runs again.
        unitMap.clear();
    }
}
