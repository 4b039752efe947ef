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
import android.widget.TextView;

import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.utils.PrefsHelper;
import com.mellador.common.utils.SdkConfigManager;
import com.umeng.analytics.MobclickAgent;

import java.time.Duration;

import org.junit.After;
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
    private ActivityController<GameActivity> game;

    @BeforeClass
    public static void backend() throws Exception {
        Wait.backend();
    }

    @After
    public void closeGame() {
        if (game != null) {
            game.pause().stop().destroy();
        }
    }

    /** Opens the real-name page the code started. */
    private static AuthDialogActivity gate() {
        Intent gate = Ui.started(AuthDialogActivity.class);
        assertEquals("realName", gate.getStringExtra("DIALOG_TYPE"));
        return Robolectric.buildActivity(AuthDialogActivity.class, gate).setup().get();
    }

    private static void submit(String name, String idCard) {
        ((TextView) Ui.find("请输入真实姓名")).setText(name);
        ((TextView) Ui.find("请输入身份证号码")).setText(idCard);
        Ui.click("提交");
    }

    private static boolean event(String id) {
        for (MobclickAgent.Event e : MobclickAgent.events) {
            if (e.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gateOnGameStartVerifiesThroughTheApiAndContinues() {
        // consent given and permissions granted earlier: the start goes straight to the gate
        PrefsHelper.putBoolean("PRIVACY_KEY", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(GameActivity.class).setup();
        final AuthDialogActivity page = gate();
        submit("张三", "110101199003070011");
        Wait.until("gate closed", page::isFinishing);
        assertTrue(event("realname_verify_success"));
        assertTrue(event("base_game_start"));
        assertFalse(manager.needAuth());
    }

    @Test
    public void idCardsAreCheckedLocallyOrByTheBackEnd() {
        manager.setUseApi(false);
        assertTrue(manager.isValidIdCard("110101199003070011"));
        assertTrue(manager.isValidIdCard("11010119900307002x"));
        assertFalse(manager.isValidIdCard("110101199003070012")); // check digit
        assertFalse(manager.isValidIdCard("110101199002300014")); // no such day
        assertFalse(manager.isValidIdCard("110101209901010017")); // born in the future
        assertFalse(manager.isValidIdCard("11010119900307001"));

        final Boolean[] result = new Boolean[1];
        manager.setUseApi(true);
        manager.verify("李四", "110101199003070011", valid -> result[0] = valid);
        Wait.until("back-end answer", () -> result[0] != null);
        assertFalse(result[0]);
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
        submit("李小明", "110101201506070012");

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
