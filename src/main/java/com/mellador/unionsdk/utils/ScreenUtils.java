/*
 * Stateless static helpers that read the display metrics of the given context's resources, so
 * values follow that context's current configuration, plus a dp conversion and a guarded view
 * detach.
 */
package com.mellador.unionsdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Screen sizes in pixels and small view helpers.
 */
public class ScreenUtils {

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest, e.g. 15 dp at density 1.5 is 22.5 + 0.5 =
        // 23.0, giving 23 pixels instead of 22.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Detaches view from its parent, if it has one.
     */
    public static void removeFromParent(View view) {
        // Null is ignored, so the result of a weak reference's get() can be passed straight in.
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // A view with no parent, or whose parent is not a ViewGroup, is left where it is.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
