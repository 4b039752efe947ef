/*
 * Singleton that gates play behind real-name verification and meters daily play for minors.
 * needAuth opens the real-name dialog, whose verify call stores the verified flag and birth date
 * in prefs; isMinor reads them back. startTimer and stopTimer drive a main-looper tick that adds
 * elapsed time to a per-day counter in prefs and opens the anti-addiction dialog once a minor
 * passes the limit. Dates come from now(), which prefers back-end time over the device clock.
 */
package com.mellador.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.utils.ActivityTracker;
import com.mellador.common.utils.PrefsHelper;
import com.mellador.common.utils.SdkConfigManager;
import com.mellador.common.utils.StatEvents;
import com.mellador.httplib.okhttp.FailResponse;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.httplib.okhttp.RequestParams;
import com.mellador.httplib.okhttp.Result;
import com.mellador.httplib.okhttp.SuccessResponse;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Real-name gate and anti-addiction play timer. A verification is stored; a skip lasts for this run.
 * Play time is counted per day while the timer runs; a verified minor past the day's limit gets
 * the anti-addiction dialog.
 */
public class PlayTimeManager {
    private static final String CHECK_URL = "https://game.sdk-config.example/common/realname/v1/check";
    /**
     * 90 minutes, which is 5,400,000 ms.
     */
    public static final long DAILY_LIMIT_MS = 90 * 60 * 1000L;
    /**
     * Counting granularity: the limit is noticed at the first tick at or after it, so the dialog
     * can come up to a minute late.
     */
    private static final long TICK_MS = 60 * 1000L;
    private static final String VERIFIED_KEY = "REALNAME_VERIFIED";
    private static final String BIRTHDAY_KEY = "REALNAME_BIRTHDAY";
    private static final String PLAY_DAY_KEY = "PLAY_TIME_DAY";
    private static final String PLAY_TIME_KEY = "PLAY_TIME_MS";

    private boolean useLocalTime;
    private boolean useApi;
    private boolean canSkipAuth;
    /**
     * Kept only in memory, so a skip is gone after the process restarts.
     */
    private boolean skipped;
    private boolean running;
    /**
     * Nothing in this class resets it, so the anti-addiction dialog opens at most once per
     * instance.
     */
    private boolean blocked;
    private long lastTick;
    /**
     * Back-end epoch ms, paired with the elapsedRealtime at which it arrived; 0 means none has
     * arrived yet.
     */
    private long serverTime;
    private long serverTimeElapsed;
    /**
     * Main looper, so ticks, counting and the dialogs they open all run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            countPlayTime();
            // Re-posts itself only while running; countPlayTime clears running on a block, which
            // ends the loop.
            if (running) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public interface VerifyListener {
        void onResult(boolean valid);
    }

    private static final class InstanceHolder {
        private static final PlayTimeManager instance = new PlayTimeManager();
    }

    public static PlayTimeManager getInstance() {
        return InstanceHolder.instance;
    }

    private PlayTimeManager() {
    }

    public void setUseLocalTime(boolean useLocalTime) {
        this.useLocalTime = useLocalTime;
    }

    public void setUseApi(boolean useApi) {
        this.useApi = useApi;
    }

    public void setCanSkipAuth(boolean canSkipAuth) {
        this.canSkipAuth = canSkipAuth;
    }

    public boolean canSkipAuth() {
        return canSkipAuth;
    }

    /**
     * True while verification is required and the player has neither verified nor skipped; it
     * then opens the real-name dialog, which continues with SdkInitializer.onGameStart.
     */
    public boolean needAuth() {
        if (!SdkConfigManager.getInstance().isRealNameRequired() || skipped || PrefsHelper.getBoolean(VERIFIED_KEY, false)) {
            return false;
        }
        open(AuthDialogActivity.DialogType.realName);
        return true;
    }

    public void skipAuth() {
        skipped = true;
    }

    /**
     * Checks name and ID number through the back end (setUseApi) or by format and check digit, and
     * stores a valid result. The listener is called on the main thread.
     */
    public void verify(String name, final String idCard, final VerifyListener listener) {
        // Empty input fails at once, on the caller's thread, without sending a request.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            listener.onResult(false);
            return;
        }
        if (!useApi) {
            boolean valid = isValidIdCard(idCard);
            if (valid) {
                saveVerified(idCard);
            }
            listener.onResult(valid);
            return;
        }
        CommonSdk.getInstance().logEvent(StatEvents.realnameApi, true, null);
        RequestParams params = new RequestParams.Builder(RequestParams.RequestType.POST).url(CHECK_URL)
                .addParams("name", name).addParams("id_card", idCard).build();
        OkHttp.getInstance().executePost(params, new Result<Object>() {
            @Override
            public void onSuccess(SuccessResponse<Object> response) {
                // A successful response also refreshes the back-end time used by isMinor and the
                // day counter.
                readServerTime(response.jsonString);
                saveVerified(idCard);
                post(listener, true);
            }

            @Override
            public void onFail(FailResponse<Object> response) {
                post(listener, false);
            }
        });
    }

    private void post(final VerifyListener listener, final boolean valid) {
        // Hands the result to the main looper whatever thread delivers the response, so the
        // listener can touch views.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(valid);
            }
        });
    }

    private void saveVerified(String idCard) {
        PrefsHelper.put(VERIFIED_KEY, true);
        // Characters 7 to 14 of an 18-character ID are kept as the yyyyMMdd birth date. Any other
        // length stores "", which isMinor treats as an adult.
        PrefsHelper.put(BIRTHDAY_KEY, idCard.length() == 18 ? idCard.substring(6, 14) : "");
    }

    /**
     * 18 characters: 17 digits with a valid birth date, then the ISO 7064 MOD 11-2 check character.
     */
    private boolean isValidIdCard(String id) {
        // Upper-casing lets a trailing lowercase x match. Anything that is not 17 digits followed
        // by a digit or X fails here.
        if (id == null || !id.toUpperCase(Locale.US).matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // Weighted sum of the first 17 digits. For example, if the sum is 13, then 13 % 11 = 2,
        // and the table below gives X as the required last character.
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // Non-lenient, so impossible dates such as month 13 or day 32 throw instead of rolling
            // over.
            format.setLenient(false);
            return !format.parse(id.substring(6, 14)).after(new Date(now()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A verified player under 18 today; an unknown birth date counts as adult.
     */
    public boolean isMinor() {
        String birthday = PrefsHelper.getString(BIRTHDAY_KEY, "");
        // Only a verified flag together with an 8-character birthday is examined; anything else
        // returns false.
        if (!PrefsHelper.getBoolean(VERIFIED_KEY, false) || birthday == null || birthday.length() != 8) {
            return false;
        }
        try {
            Calendar adult = Calendar.getInstance();
            adult.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(birthday));
            // The player counts as a minor until midnight, in the device time zone, of the 18th
            // birthday, as measured against now().
            adult.add(Calendar.YEAR, 18);
            return adult.getTimeInMillis() > now();
        } catch (Exception e) {
            return false;
        }
    }

    public void startTimer() {
        // A second start is ignored so that lastTick is not reset in the middle of a stretch.
        if (running) {
            return;
        }
        running = true;
        lastTick = SystemClock.elapsedRealtime();
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stopTimer() {
        if (!running) {
            return;
        }
        // Counted before running goes false, because countPlayTime skips its work when not
        // running; otherwise the last partial minute would be lost.
        countPlayTime();
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Adds the stretch since the last count to today's stored play time; a minor past the daily
     * limit is stopped.
     */
    private void countPlayTime() {
        if (!running) {
            return;
        }
        // A new day, as given by today(), starts from 0. A stretch that spans midnight is
        // therefore counted entirely toward the new day.
        long played = today().equals(PrefsHelper.getString(PLAY_DAY_KEY, "")) ? PrefsHelper.getLong(PLAY_TIME_KEY, 0L) : 0L;
        played += SystemClock.elapsedRealtime() - lastTick;
        lastTick = SystemClock.elapsedRealtime();
        PrefsHelper.put(PLAY_DAY_KEY, today());
        PrefsHelper.put(PLAY_TIME_KEY, played);
        // For example, 89 minutes stored plus a 60,000 ms tick gives 5,400,000 ms, which meets the
        // limit. An adult passes through and keeps counting.
        if (played >= DAILY_LIMIT_MS && !blocked && isMinor()) {
            blocked = true;
            // running is cleared so that tick stops re-posting and a later startTimer can run
            // again, but blocked keeps the dialog from reopening.
            running = false;
            handler.removeCallbacks(tick);
            open(AuthDialogActivity.DialogType.antiAddiction);
        }
    }

    private void open(AuthDialogActivity.DialogType type) {
        // Prefers the game activity. With only the application context, createIntent adds
        // FLAG_ACTIVITY_NEW_TASK.
        Context context = ActivityTracker.getTopActivity() != null ? ActivityTracker.getTopActivity() : ActivityTracker.getContext();
        Intent intent = AuthDialogActivity.createIntent(context, type);
        context.startActivity(intent);
    }

    /**
     * Remembers the "time" (epoch s or ms) of a back-end response body, if it has one: the start's
     * bms config and the real-name check.
     */
    public void readServerTime(String json) {
        try {
            long time = new JSONObject(json).optLong("time");
            if (time > 0) {
                // Values under 100,000,000,000 are taken as seconds, so 5,000,000,000 becomes
                // 5,000,000,000,000 ms; larger values are taken as ms already.
                serverTime = time < 100000000000L ? time * 1000 : time;
                // Stamped so that now() can advance the back-end time by monotonic elapsed time,
                // which ignores device clock changes.
                serverTimeElapsed = SystemClock.elapsedRealtime();
            }
        } catch (Exception e) {
            // no server time
        }
    }

    /**
     * "Now" from the last back-end time plus the time since, or the device clock with
     * setUseLocalTime(true) or before any back-end time.
     */
    private long now() {
        if (useLocalTime || serverTime == 0) {
            return System.currentTimeMillis();
        }
        return serverTime + SystemClock.elapsedRealtime() - serverTimeElapsed;
    }

    private String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now()));
    }
}
