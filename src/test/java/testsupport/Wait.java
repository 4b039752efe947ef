package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.util.concurrent.Callable;

/**
 * Test helpers: the back-end stand-in with the httplib pointed at it, and waiting for work that
 * finishes on OkHttp's threads and then posts to the main looper.
 */
public final class Wait {

    private Wait() {
    }

    /** Starts the back-end stand-in on a free port and sends every request of the httplib to it. */
    public static BackendServer backend() throws Exception {
        // Port 0 lets the OS pick a free port, so parallel runs don't collide.
        BackendServer server = BackendServer.start(0);
        // This must be set before the SDK makes its first request, or that request goes elsewhere.
        System.setProperty("httplib.baseUrl", server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Idling first runs callbacks already posted from background threads before the
                // condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The deadline is checked only after the condition, so a condition that turns true
                // at the last moment still passes.
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Only Exceptions from the condition are wrapped. The AssertionError from a timeout is
            // an Error and propagates unchanged.
            throw new AssertionError(e);
        }
    }
}
