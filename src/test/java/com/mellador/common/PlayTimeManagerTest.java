/*
 * Robolectric tests of PlayTimeManager against the local back end, started once for the class.
 * They cover the real-name gate opened when the game starts, the local and back-end ID card
 * checks, a gate that cannot be skipped followed by the minors reminder, and which clock the daily
 * play timer follows. Each scenario is set up by writing prefs and the package's manifest
 * meta-data directly; GameActivity is then started and the AuthDialogActivity it opens is driven
 * through the Ui helpers.
 */
package com.mellador.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.utils.PrefsHelper;
import com.mellador.common.utils.SdkConfigManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import example.GameActivity;
import testsupport.Ui;
import testsupport.Wait;

/** The real-name gate and the play timer. */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeManagerTest {
    private final PlayTimeManager manager = PlayTimeManager.getInstance();

    @BeforeClass
    public static void backend() throws Exception {
        // Every test's API calls and config fetch go to this server, so it must be running before
        // any of them.
        Wait.backend();
    }

    /** Opens the real-name page the code started. */
    private static AuthDialogActivity gate() {
        Intent gate = Ui.started(AuthDialogActivity.class);
        // The same activity also shows the anti-addiction stop, so DIALOG_TYPE tells which page
        // was opened.
        assertEquals("realName", gate.getStringExtra("DIALOG_TYPE"));
        return Robolectric.buildActivity(AuthDialogActivity.class, gate).setup().get();
    }

    private Boolean verify(String name, String idCard) {
        // A one-element array lets the callback lambda store its answer; verify reports
        // asynchronously, so the result is polled for.
        final Boolean[] result = new Boolean[1];
        manager.verify(name, idCard, valid -> result[0] = valid);
        Wait.until("verify", () -> result[0] != null);
        return result[0];
    }

    @Test
    public void gateOnGameStartVerifiesThroughTheApiAndContinues() {
        // consent given and permissions granted earlier: the start goes straight to the gate
        PrefsHelper.put("PRIVACY_KEY", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        final AuthDialogActivity page = gate();
        // The gate closing alone does not prove success: the two Umeng counts and needAuth
        // returning false show that verification finished and the game went on.
        Ui.submitRealName("张三", "110101199003070011");
        Wait.until("gate closed", page::isFinishing);
        assertTrue(Ui.umeng("realname_verify_success") > 0);
        assertTrue(Ui.umeng("base_game_start") > 0);
        assertFalse(manager.needAuth());
        // the game activity gone: the next one starts the SDK afresh
        game.pause().stop().destroy();
    }

    @Test
    public void idCardsAreCheckedLocallyOrByTheBackEnd() {
        // Local check only, with no back-end call: length, check character and birth date decide.
        manager.setUseApi(false);
        assertTrue(verify("张三", "110101199003070011"));
        // A lowercase x in the last place is accepted.
        assertTrue(verify("张三", "11010119900307002x"));
        assertFalse(verify("张三", "110101199003070012")); // check digit
        assertFalse(verify("张三", "110101199002300014")); // no such day
        assertFalse(verify("张三", "110101209901010017")); // born in the future
        // Seventeen characters: a number that is too short fails.
        assertFalse(verify("张三", "11010119900307001"));

        manager.setUseApi(true);
        // With the API on the back end decides, and a number that passed the local check is
        // rejected for another name.
        assertFalse(verify("李四", "110101199003070011"));
    }

    @Test
    public void skipOnlyWhenAllowedAndAMinorIsReminded() {
        final boolean[] loaded = new boolean[1];
        // The flags below are set only after the config callback has run.
        SdkConfigManager.getInstance().init(config -> loaded[0] = true);
        Wait.until("config", () -> loaded[0]);
        manager.setCanSkipAuth(false);
        manager.setUseApi(true);
        assertTrue(manager.needAuth());
        AuthDialogActivity page = gate();
        // With skipping not allowed, the skip option must not be on the page at all.
        assertNull(Ui.find("暂不认证"));
        Ui.submitRealName("李小明", "110101201506070013");

        Wait.until("minors reminder", () -> Ui.find("我知道了") != null);
        assertTrue(manager.isMinor());
        Ui.click("我知道了");
        // Acknowledging the reminder also closes the gate.
        assertTrue(page.isFinishing());
        // onGameStart started the timer; no game activity here stops it
        manager.stopTimer();
    }

    /** Starts the game activity (consent and permissions given earlier) until the play timer runs. */
    private static ActivityController<GameActivity> startGame() {
        // Counted before building, so the wait ends only on a new game-start event rather than on
        // one left from an earlier start.
        final long started = Ui.umeng("base_game_start");
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        Wait.until("game start", () -> Ui.umeng("base_game_start") > started);
        return game;
    }

    /**
     * A verified minor's day and daily limit follow the back end's time from the start's config, a
     * day behind the device clock here; with TEST_AUTH they follow the device clock.
     */
    @Test
    public void playTimeFollowsTheBackEndsClockUnlessTestAuth() {
        long day = Duration.ofDays(1).toMillis();
        // The back end now runs one day behind the device; backEndDay is its date in the yyyyMMdd
        // form that is compared against PLAY_TIME_DAY.
        System.setProperty("backend.clockOffsetMs", String.valueOf(-day));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String backEndDay = format.format(new Date(System.currentTimeMillis() - day));
        Calendar birth = Calendar.getInstance();
        // Exactly 18 years before the device's today, so whether the player is an adult depends on
        // which clock supplies today.
        birth.add(Calendar.YEAR, -18);
        // 18 today by the device clock, still 17 by the back end's; verified on an earlier start
        PrefsHelper.put("REALNAME_VERIFIED", true);
        PrefsHelper.put("REALNAME_BIRTHDAY", format.format(birth.getTime()));
        PrefsHelper.put("PRIVACY_KEY", true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The installed package's meta-data is edited in place, so each startGame below reads the
        // TEST_AUTH value set just before it.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;

        // TEST_AUTH: the device's day, on which nothing was played yet, and an adult
        metaData.putBoolean("TEST_AUTH", true);
        PrefsHelper.put("PLAY_TIME_DAY", backEndDay);
        // Both runs start from the same seed, the back end's day with one minute left, so only the
        // clock source differs between them.
        PrefsHelper.put("PLAY_TIME_MS", PlayTimeManager.DAILY_LIMIT_MS - 60000);
        ActivityController<GameActivity> game = startGame();
        assertFalse(manager.isMinor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The counter below the seeded amount shows a fresh count; carrying the seed over would
        // have reached the limit within the idle minute.
        assertEquals(format.format(new Date()), PrefsHelper.getString("PLAY_TIME_DAY", ""));
        assertTrue(PrefsHelper.getLong("PLAY_TIME_MS", 0) < PlayTimeManager.DAILY_LIMIT_MS - 60000);
        game.pause().stop().destroy();

        // the back end's time: its day's 89 minutes and one more end in the anti-addiction stop
        metaData.putBoolean("TEST_AUTH", false);
        PrefsHelper.put("PLAY_TIME_DAY", backEndDay);
        PrefsHelper.put("PLAY_TIME_MS", PlayTimeManager.DAILY_LIMIT_MS - 60000);
        game = startGame();
        assertTrue(manager.isMinor());
        // Seeded DAILY_LIMIT_MS - 60000 plus one simulated minute reaches DAILY_LIMIT_MS exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Intent stop = Ui.started(AuthDialogActivity.class);
        assertEquals("antiAddiction", stop.getStringExtra("DIALOG_TYPE"));
        assertEquals(backEndDay, PrefsHelper.getString("PLAY_TIME_DAY", ""));
        // Cleared once the back end's clock is no longer needed, so later tests see the normal
        // time.
        System.clearProperty("backend.clockOffsetMs");
        Robolectric.buildActivity(AuthDialogActivity.class, stop).setup();
        Ui.click("退出游戏");
        // Lets queued main-thread work run before the check; ShadowProcess records the kill
        // instead of ending the test run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        game.pause().stop().destroy();
    }
}
