/*
 * One Robolectric test follows the stats path in the order a player meets it, against the local
 * BackendServer; the Umeng and TA classes on the test classpath record calls in static lists that
 * the assertions read. Events sent before consent must reach Umeng, which is only pre-initialised,
 * and later reach the back end; initStatSdk then completes Umeng and uploads, first to a closed
 * port and then to the live server; enter-game is reported twice; finally the launch screen's
 * consent button starts TA and logEvent reaches it.
 */
package com.mellador.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellador.common.activity.SplashActivity;
import com.mellador.common.utils.StatEvents;
import com.mellador.stat.StatSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.net.ServerSocket;
import java.util.LinkedHashMap;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ta.TaAnalytics;

import testsupport.Wait;

/** Stats to the own back end, Umeng and TA, around the privacy consent. */
@RunWith(RobolectricTestRunner.class)
public class CommonSdkTest {

    /**
     * True if any recorded upload body contains text, by plain substring match.
     */
    private static boolean uploaded(BackendServer server, String text) {
        for (String upload : server.statUploads()) {
            if (upload.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsReachTheBackEndAndUmengWhoseFullInitWaitsForConsent() throws Exception {
        final BackendServer server = Wait.backend();
        // launched without consent: Umeng is only pre-initialised
        assertTrue(UMConfigure.preInitialized);
        assertFalse(UMConfigure.initialized);

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("tab1", "值");
        CommonSdk.getInstance().bmsStatEvent("test_event", "测试事件", params);
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("tab", "值");
        CommonSdk.getInstance().umengEvent("test_umeng", map);
        // Takes the last recorded event, so umengEvent must record synchronously and nothing else
        // may record in between.
        MobclickAgent.Event umeng = MobclickAgent.events.get(MobclickAgent.events.size() - 1);
        assertEquals("test_umeng", umeng.id);
        assertEquals(map, umeng.map);

        // consent: Umeng's full init and the first upload, which fails and keeps its events
        String live = System.getProperty("httplib.baseUrl");
        // Port 0 picks a free port, and closing the socket at the end of the try leaves nothing
        // listening there, so the first upload is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("httplib.baseUrl", "http://127.0.0.1:" + closed.getLocalPort());
        }
        SdkInitializer.getInstance().initStatSdk();
        assertTrue(UMConfigure.initialized);
        assertEquals("umeng_init", MobclickAgent.events.get(MobclickAgent.events.size() - 1).id);
        // Restored only after initStatSdk, so the failed attempt has already happened and the
        // events sent before consent can arrive only if that attempt kept them.
        System.setProperty("httplib.baseUrl", live);
        Wait.until("events uploaded", () -> {
            // Forces an upload attempt on every poll instead of waiting for the SDK's own
            // schedule.
            StatSdk.sendImmediately();
            // The quoted forms match a JSON key or value, so the name appearing elsewhere in a
            // body does not count.
            return uploaded(server, "\"test_event\"") && uploaded(server, "测试事件") && uploaded(server, "\"tab1\":\"值\"");
        });

        // enter-game reports: first, then not first, each sent at once
        SdkInitializer.getInstance().onGameStart();
        SdkInitializer.getInstance().onGameStart();
        // The two reports must be the last two Umeng events, so the first call's tab is read at n
        // - 2 and the second at n - 1.
        int n = MobclickAgent.events.size();
        assertEquals("首次", MobclickAgent.events.get(n - 2).map.get("tab"));
        assertEquals("非首次", MobclickAgent.events.get(n - 1).map.get("tab"));
        Wait.until("enter-game uploaded", () -> uploaded(server, "非首次"));

        // the player's consent on the launch screen starts TA with UnionConfig.json's app id and server
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog appears asynchronously, so its button is polled for before the click.
        Wait.until("privacy dialog", () -> splash.findViewById(R.id.union_btn_sure) != null);
        splash.findViewById(R.id.union_btn_sure).performClick();
        assertEquals("demo_ta", TaAnalytics.appId);
        assertEquals("https://ta.demo-game.example", TaAnalytics.serverUrl);
        CommonSdk.getInstance().logEvent(StatEvents.realnameApi, false, params);
        TaAnalytics.Event ta = TaAnalytics.events.get(TaAnalytics.events.size() - 1);
        assertEquals(StatEvents.realnameApi, ta.name);
        assertEquals(params, ta.properties);
    }
}
