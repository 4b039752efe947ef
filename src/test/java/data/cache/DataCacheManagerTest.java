/*
 * Checks that the application's onCreate purges the mma.viewabilityjs.data preferences. Entries
 * whose expired_time is in the past are removed and entries whose expired_time is in the future
 * are kept.
 */
package data.cache;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start clears the expired cache entries and keeps live ones. */
@RunWith(RobolectricTestRunner.class)
public class DataCacheManagerTest {

    @Test
    public void appStartClearsOnlyExpiredEntries() {
        Application context = RuntimeEnvironment.getApplication();
        SharedPreferences sp = context.getSharedPreferences("mma.viewabilityjs.data", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // The old entry expired one second ago. The live one expires in one hour (3600000 ms).
        sp.edit().putString("old", "{\"expired_time\":" + (now - 1000) + "}")
                .putString("live", "{\"expired_time\":" + (now + 3600000) + "}").commit();
        context.onCreate();
        assertEquals("[live]", sp.getAll().keySet().toString());
    }
}
