package com.mellador.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.utils.PrefsHelper;
import com.mellador.common.utils.SdkConfigManager;

import java.time.Duration;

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

/** Job 4: the real-name gate and the play timer. */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeManagerTest {
    private final PlayTimeManager manager = PlayTimeManager.getInstance();

    @BeforeClass
    public static void backend() throws Exception {
        Wait.backend();
    }

    /** Opens the real-name page the code started. */
    private static AuthDialogActivity gate() {
        Intent gate = Ui.started(AuthDialogActivity.class);
        assertEquals("realName", gate.getStringExtra("DIALOG_TYPE"));
        return Robolectric.buildActivity(AuthDialogActivity.class, gate).setup().get();
    }

    private Boolean verify(String name, String idCard) {
        final Boolean[] result = new Boolean[1];
        manager.verify(name, idCard, valid -> result[0] = valid);
        Wait.until("verify", () -> result[0] != null);
        return result[0];
    }

    @Test
    public void gateOnGameStartVerifiesThroughTheApiAndContinues() {
        // consent given and permissions granted earlier: the start goes straight to the gate
        PrefsHelper.putBoolean("PRIVACY_KEY", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        final AuthDialogActivity page = gate();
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
        manager.setUseApi(false);
        assertTrue(verify("张三", "110101199003070011"));
        assertTrue(verify("张三", "11010119900307002x"));
        assertFalse(verify("张三", "110101199003070012")); // check digit
        assertFalse(verify("张三", "110101199002300014")); // no such day
        assertFalse(verify("张三", "110101209901010017")); // born in the future
        assertFalse(verify("张三", "11010119900307001"));

        manager.setUseApi(true);
        assertFalse(verify("李四", "110101199003070011"));
    }

    @Test
    public void skipOnlyWhenAllowedAndAMinorIsStoppedAfterTheDailyLimit() {
        final boolean[] loaded = new boolean[1];
        SdkConfigManager.getInstance().init(config -> loaded[0] = true);
        Wait.until("config", () -> loaded[0]);
        manager.setCanSkipAuth(false);
        manager.setUseApi(true);
        assertTrue(manager.needAuth());
        AuthDialogActivity page = gate();
        assertNull(Ui.find("暂不认证"));
        Ui.submitRealName("李小明", "110101201506070013");

        Wait.until("minors reminder", () -> Ui.find("我知道了") != null);
        assertTrue(manager.isMinor());
        Ui.click("我知道了");
        assertTrue(page.isFinishing());

        // onGameStart started the timer; 90 minutes of play end in the anti-addiction stop
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(89));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Intent stop = Ui.started(AuthDialogActivity.class);
        assertEquals("antiAddiction", stop.getStringExtra("DIALOG_TYPE"));
        Robolectric.buildActivity(AuthDialogActivity.class, stop).setup();
        Ui.click("退出游戏");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
