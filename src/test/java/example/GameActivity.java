/*
 * Minimal game activity for the example run. onCreate installs a JsEventListener through Utils,
 * and each show or close method forwards one call to AdSettingsManager's singleton. Only onMessage
 * strings go into the static events list that ExampleRun polls; event bundles and errors are only
 * printed.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.mellador.unionsdk.platform.AdSettingsManager;
import com.mellador.unionsdk.utils.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listener.JsEventListener;

/**
 * The example game's activity (its GAME_ENTRY), doing the game's part and no more: it registers a
 * JsEventListener that logs every event it receives, and asks for each ad through AdSettingsManager.
 */
public class GameActivity extends Activity {

    /** Every event the SDK sent to the game, in order. */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty FrameLayout is enough because the game draws nothing itself.
        setContentView(new FrameLayout(this));
        // The listener is set in onCreate, so no message sent before this activity is created
        // reaches the events list.
        Utils.setJsEventListener(new JsEventListener() {
            @Override
            public void onEvent(Bundle data, View view) {
                log("event: " + data);
            }

            @Override
            public void onMessage(String message) {
                // The list is static, so it keeps messages across activity instances within one
                // test process.
                events.add(message);
                log("event: " + message);
            }

            @Override
            public void onError(String error) {
                log("error: " + error);
            }
        });
    }

    /**
     * Asking for an ad is a refresh call. The outcome arrives only later as messages, which is why
     * callers wait on the events list.
     */
    public void showRewardVideo() {
        AdSettingsManager.getInstance().refreshRewardVideo();
    }

    public void showFullScreenVideo() {
        AdSettingsManager.getInstance().refreshInterstitial();
    }

    public void showSplash() {
        AdSettingsManager.getInstance().refreshSplash();
    }

    public void showBanner() {
        AdSettingsManager.getInstance().refreshBanner();
    }

    /**
     * Closes whatever banner is current; nothing here checks that one was shown.
     */
    public void closeBanner() {
        AdSettingsManager.getInstance().closeCurrentBanner();
    }

    public void showFeed() {
        AdSettingsManager.getInstance().refreshFeed();
    }

    public void closeFeed() {
        AdSettingsManager.getInstance().closeCurrentFeed();
    }

    /**
     * The "[game]" prefix keeps these lines apart from the runner's "[example]" lines in the
     * output.
     */
    static void log(String line) {
        System.out.println("[game] " + line);
    }
}
