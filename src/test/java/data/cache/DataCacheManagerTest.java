package data.cache;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: the cache cleanup drops expired entries and keeps live ones. */
@RunWith(RobolectricTestRunner.class)
public class DataCacheManagerTest {

    @Test
    public void schedulerStartClearsOnlyExpiredEntries() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences sp = context.getSharedPreferences("mma.viewabilityjs.data", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        sp.edit().putString("old", "{\"expired_time\":" + (now - 1000) + "}")
                .putString("live", "{\"expired_time\":" + (now + 3600000) + "}").commit();
        new CacheScheduler(context);
        assertEquals("[live]", sp.getAll().keySet().toString());
    }
}
