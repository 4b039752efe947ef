/*
 * Runs AdSettingsManager.checkBlocked through its chain of back-end calls and checks where the
 * chain ends. It looks at three results: the setting id stored under SETTING_ID, AdManager's no-ad
 * flag and reward position id, and whether AdManagerHolder holds a manager. Each test waits for
 * INIT_SUCCESS, or for the no-ad flag, before reading SpUtils, so the assertions never race the
 * asynchronous chain. The fallback test runs three chains in one method and clears events between
 * them, because otherwise waitFor would match the previous run's INIT_SUCCESS.
 */
package com.mellador.unionsdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.mellador.gromore.AdManagerHolder;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.platform.GameConfigManager.AdType;
import com.mellador.unionsdk.utils.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import testsupport.Wait;

public class AdSettingsManagerTest extends AdTestBase {
    /**
     * Preference key for the fetched setting id; the tests read it with an empty default, so an
     * empty string means no id is stored.
     */
    private static final String SETTING_ID = "UNIONSDK_SETTING_ID";

    /** The settings chain (block check, uuid, setting, units) with sdk "wonder" starts the own mediation. */
    @Test
    public void settingsChainStartsOwnMediation() {
        AdSettingsManager.getInstance().checkBlocked();
        // INIT_SUCCESS comes at the end of the chain, so the setting id is already stored when it
        // is read below.
        waitFor("INIT_SUCCESS");
        assertEquals("s1", SpUtils.getString(SETTING_ID, ""));
        assertFalse(AdManager.getInstance().isNoAd());
        // A null holder manager together with a real reward posId shows that AdManager, not
        // AdManagerHolder, took over the setting.
        assertNull(AdManagerHolder.getAdManager());
        assertEquals(101, AdManager.getInstance().getPosId(AdType.rewardVideo));
    }

    /** A blocked user gets no settings and no reward video. */
    @Test
    public void blockedUserGetsNoAds() {
        // The ANDROID_ID is set before checkBlocked so that the block check sees this id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "blocked-open-id-0001");
        AdSettingsManager.getInstance().checkBlocked();
        Wait.until("blocked", () -> AdManager.getInstance().isNoAd());
        AdSettingsManager.getInstance().refreshRewardVideo();
        // With the no-ad flag set, the refresh only raises the toast: no message reaches the game
        // and no setting id is stored.
        Wait.until("toast", () -> "当前无广告".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(events.isEmpty());
        assertEquals("", SpUtils.getString(SETTING_ID, ""));
    }

    /** Failures along the chain still end in the own mediation. */
    @Test
    public void chainFailuresFallBackToOwnMediation() {
        // a stored setting id the back end no longer knows (4000): cleared, and a new one fetched
        SpUtils.putString(SETTING_ID, "gone");
        AdSettingsManager.getInstance().checkBlocked();
        waitFor("INIT_SUCCESS");
        assertEquals("s1", SpUtils.getString(SETTING_ID, ""));
        // no setting for the app: the local union app id is used
        events.clear();
        // Clearing both the stored id and CONFIG_CACHE, then naming an app with no setting, forces
        // the fallback to the local union app id, so the stored id stays empty.
        SpUtils.putString(SETTING_ID, "");
        SpUtils.putString("CONFIG_CACHE", "");
        UnionSdkUtils.getInstance().getConfig().bmsAppName = "unknown_game";
        AdSettingsManager.getInstance().checkBlocked();
        waitFor("INIT_SUCCESS");
        assertEquals("", SpUtils.getString(SETTING_ID, ""));
        // block check unanswered (app unknown to it): the settings are fetched all the same
        events.clear();
        UnionSdkUtils.getInstance().getConfig().bmsAppName = "demo_game";
        // With a union app id the block check does not know, it gives no answer, yet the chain
        // still goes on and stores s1.
        UnionSdkUtils.getInstance().getConfig().unionSdkAppId = "other";
        AdSettingsManager.getInstance().checkBlocked();
        waitFor("INIT_SUCCESS");
        assertEquals("s1", SpUtils.getString(SETTING_ID, ""));
    }
}
