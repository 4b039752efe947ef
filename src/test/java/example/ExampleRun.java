package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mellador.common.R;
import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.activity.RequestActivity;
import com.mellador.common.activity.SplashActivity;

import backend.BackendServer;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Wait;

/**
 * The example run (README "Start"): the app as Android would start it, with the back-end
 * stand-in, from the launch screen through consent, the SDK start and each ad type, printing
 * each step and every event the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private Application app;

    @Test
    public void run() throws Exception {
        BackendServer backend = Wait.backend();
        app = RuntimeEnvironment.getApplication();
        step("application " + app.getClass().getSimpleName() + ", back end stand-in at " + backend.baseUrl());

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Wait.until("the privacy dialog", () -> splash.findViewById(R.id.union_btn_sure) != null);
        step("SplashActivity shows the privacy dialog; the player agrees");
        splash.findViewById(R.id.union_btn_sure).performClick();

        final GameActivity game = Robolectric.buildActivity(GameActivity.class, next(GameActivity.class)).setup().get();
        step("GAME_ENTRY " + game.getClass().getSimpleName() + " started; the SDK starts");

        Intent request = next(RequestActivity.class);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity permissions = Robolectric.buildActivity(RequestActivity.class, request).setup().get();
        step("RequestActivity asks for permissions; the player grants them");
        permissions.onRequestPermissionsResult(1, new String[0], new int[0]);

        Intent auth = next(AuthDialogActivity.class);
        Robolectric.buildActivity(AuthDialogActivity.class, auth).setup();
        step("the real-name dialog asks for identity; the player submits it");
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = views(dialog.getWindow().getDecorView());
        List<EditText> fields = new ArrayList<>();
        for (View view : views) {
            if (view instanceof EditText) {
                fields.add((EditText) view);
            }
        }
        fields.get(0).setText("张三");
        fields.get(1).setText("110101199003070011");
        button(views, "提交").performClick();

        Wait.until("the ads to be ready", () -> GameActivity.events.contains("INIT_SUCCESS"));
        show(game, "reward video", "rewardVideoClose", game::showRewardVideo);
        show(game, "full-screen video", "interstitialClose", game::showFullScreenVideo);
        show(game, "splash", "splashDismissed", game::showSplash);
        show(game, "banner", "BANNER_LOADED", game::showBanner);
        game.closeBanner();
        show(game, "feed", "feedRendered", game::showFeed);
        game.closeFeed();
        step("events received by the game: " + GameActivity.events);
        backend.stop();
        step("done");
    }

    private void show(GameActivity game, String what, final String lastEvent, Runnable ask) {
        step("the game asks for a " + what);
        final int before = GameActivity.events.size();
        int stats = MobclickAgent.events.size();
        ask.run();
        Wait.until(lastEvent, () -> GameActivity.events.subList(before, GameActivity.events.size()).contains(lastEvent));
        StringBuilder networkEvents = new StringBuilder();
        for (MobclickAgent.Event event : MobclickAgent.events.subList(stats, MobclickAgent.events.size())) {
            if (!event.id.startsWith("ad_") && event.id.contains("_ad_")) {
                networkEvents.append(' ').append(event.id);
            }
        }
        step("the network's stats events:" + networkEvents);
    }

    private Intent next(Class<?> activity) {
        Wait.until(activity.getSimpleName(), () -> {
            Intent intent = shadowOf(app).peekNextStartedActivity();
            if (intent != null && !activity.getName().equals(intent.getComponent().getClassName())) {
                shadowOf(app).getNextStartedActivity();
                step("(" + intent.getComponent().getShortClassName() + " started)");
            }
            return intent != null && activity.getName().equals(intent.getComponent().getClassName());
        });
        return shadowOf(app).getNextStartedActivity();
    }

    private static Button button(List<View> views, String text) {
        for (View view : views) {
            if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
                return (Button) view;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    private static void step(String line) {
        System.out.println("[example] " + line);
    }
}
