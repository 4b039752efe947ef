package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.mellador.common.R;
import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.activity.RequestActivity;
import com.mellador.common.activity.SplashActivity;

import backend.BackendServer;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Ui;
import testsupport.Wait;

/**
 * The example run (README "Start"): the app as Android would start it, with the back-end
 * stand-in, from the launch screen through consent, the SDK start and each ad type, printing
 * each step and every event the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        BackendServer backend = Wait.backend();
        Application app = RuntimeEnvironment.getApplication();
        step("application " + app.getClass().getSimpleName() + ", back end stand-in at " + backend.baseUrl());

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The privacy dialog appears only after main-looper work, so the test polls for its button
        // rather than looking it up once.
        Wait.until("the privacy dialog", () -> splash.findViewById(R.id.union_btn_sure) != null);
        step("SplashActivity shows the privacy dialog; the player agrees");
        splash.findViewById(R.id.union_btn_sure).performClick();

        // Builds GameActivity from the intent the app actually started, so it receives the same
        // extras the app passed.
        final GameActivity game = Robolectric.buildActivity(GameActivity.class, Ui.started(GameActivity.class)).setup().get();
        step("GAME_ENTRY " + game.getClass().getSimpleName() + " started; the SDK starts");

        Activity permissions = Robolectric.buildActivity(RequestActivity.class, Ui.started(RequestActivity.class)).setup().get();
        step("RequestActivity asks for permissions; the player grants them");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Permissions are granted on the shadow application first. The callback then gets request
        // code 1 with empty arrays.
        permissions.onRequestPermissionsResult(1, new String[0], new int[0]);

        // The activity is not kept: Ui finds its dialog through ShadowDialog's latest dialog.
        Robolectric.buildActivity(AuthDialogActivity.class, Ui.started(AuthDialogActivity.class)).setup();
        step("the real-name dialog asks for identity; the player submits it");
        Ui.submitRealName("张三", "110101199003070011");

        // The ad requests are made only once the game has received INIT_SUCCESS.
        Wait.until("the ads to be ready", () -> GameActivity.events.contains("INIT_SUCCESS"));
        show(game, "reward video", "rewardVideoClose", game::showRewardVideo);
        show(game, "full-screen video", "interstitialClose", game::showFullScreenVideo);
        show(game, "splash", "splashDismissed", game::showSplash);
        show(game, "banner", "BANNER_LOADED", game::showBanner);
        // Banner and feed are closed without waiting for any close event.
        game.closeBanner();
        show(game, "feed", "feedRendered", game::showFeed);
        game.closeFeed();
        step("events received by the game: " + GameActivity.events);
        backend.stop();
        step("done");
    }

    /**
     * Asks for one ad and waits for lastEvent among the game events added after the request, so an
     * event left over from an earlier ad cannot satisfy the wait. It then prints the stats events
     * sent in the meantime.
     */
    private void show(GameActivity game, String what, final String lastEvent, Runnable ask) {
        step("the game asks for a " + what);
        final int before = GameActivity.events.size();
        // Remembering the stats count lets only this ad's Umeng events be printed.
        int stats = MobclickAgent.events.size();
        ask.run();
        Wait.until(lastEvent, () -> GameActivity.events.subList(before, GameActivity.events.size()).contains(lastEvent));
        StringBuilder networkEvents = new StringBuilder();
        for (MobclickAgent.Event event : MobclickAgent.events.subList(stats, MobclickAgent.events.size())) {
            // Keeps ids with "_ad_" inside that don't start with "ad_". A hypothetical
            // "csj_ad_show" is printed; "ad_show" is not.
            if (!event.id.startsWith("ad_") && event.id.contains("_ad_")) {
                networkEvents.append(' ').append(event.id);
            }
        }
        step("the network's stats events:" + networkEvents);
    }

    private static void step(String line) {
        System.out.println("[example] " + line);
    }
}
