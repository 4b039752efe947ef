/*
 * Robolectric helpers for the end-to-end tests. started drains the shadow application's
 * started-activity queue until an intent for the wanted class turns up. find walks the decor view
 * of ShadowDialog's latest dialog depth first; click and submitRealName act on what it finds and
 * then run the main looper. umeng counts the recorded MobclickAgent events.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: the activities the code starts, the views of the dialog on screen, the Umeng events sent. */
public final class Ui {

    private Ui() {
    }

    /** Waits for the code to start an activity of this class (skipping others started before it). */
    public static Intent started(final Class<?> activity) {
        // A one-element array carries the intent out of the lambda, since lambdas can only capture
        // effectively final locals.
        final Intent[] found = new Intent[1];
        Wait.until(activity.getSimpleName() + " started", () -> {
            Intent i;
            // getNextStartedActivity removes each intent it returns, so intents for other classes
            // skipped here are lost to later calls.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The view showing this text (or hint) in the latest dialog, or null. */
    public static View find(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown yet.
        return dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // Matches on the exact text, or on the hint through String.valueOf, where a missing hint
        // becomes "null". The first match in depth-first order wins.
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || text.equals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing this text in the latest dialog. */
    public static void click(String text) {
        View view = find(text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in the latest dialog");
        }
        view.performClick();
        // Idling the main looper lets work posted by the click handler run before the caller
        // continues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Fills in the real-name dialog and submits it. */
    public static void submitRealName(String name, String idCard) {
        ((TextView) find("请输入真实姓名")).setText(name);
        ((TextView) find("请输入身份证号码")).setText(idCard);
        // The name and id fields are found by their hint text, so changing those hints in the
        // dialog breaks this helper.
        click("提交");
    }

    /** Umeng events with this id sent so far. */
    public static long umeng(String id) {
        // Counts every event recorded so far, since nothing here clears the list between tests.
        return MobclickAgent.events.stream().filter(e -> e.id.equals(id)).count();
    }
}
