package standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in helper shared by the ad SDK stand-ins in stubs/ (not a vendor class): the no-fill switch a test
 * sets, main-looper posting for callbacks, and the plain placeholder view an ad shows as.
 */
public final class AdStandIn {

    /** When true, every following load of every stand-in ad SDK fails with NO_FILL_CODE (no fill). */
    public static volatile boolean noFill;
    public static final int NO_FILL_CODE = 20001;
    public static final String NO_FILL_MSG = "no fill";
    /** The price (in cents) a stand-in bid or ECPM answers with. */
    public static final int PRICE = 1000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdStandIn() {
    }

    /** Runs the callback later on the main looper, never inside the caller's own call. */
    public static void post(Runnable callback) {
        MAIN.post(callback);
    }

    /** A plain solid view standing for an ad's creative, sized as asked (0 or less: match parent). */
    public static View placeholder(Context context, int width, int height) {
        View view = new View(context);
        view.setBackgroundColor(0xFF2E7D32);
        view.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
