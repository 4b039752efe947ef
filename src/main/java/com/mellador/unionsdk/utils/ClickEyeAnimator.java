/*
 * Singleton driving the CSJ splash shrink in a fixed order: setSupported and attach first, since
 * start reads the support flag and the remembered decor view; then start; then dismiss, which
 * removes the view and clears all state so the next splash begins unsupported. start animates one
 * ValueAnimator from 0 to 1 over DURATION_MS and derives scale and both translations from that
 * single fraction, reporting progress and the end to the optional callback.
 */
package com.mellador.unionsdk.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.lang.ref.WeakReference;

/**
 * CSJ splash "click-eye": when the splash ends, the splash view shrinks into a small window in
 * the bottom-right corner instead of disappearing at once; dismiss removes it.
 */
public class ClickEyeAnimator {
    // Size of the small window relative to the splash view.
    private static final float END_SCALE = 0.3f;
    private static final long DURATION_MS = 300L;
    private static final float MARGIN_DP = 16f;

    /**
     * Told the animation's progress (0 to 100) and its end.
     */
    public interface ClickEyeAnimationCallback {
        void onFinish();

        void onProgress(int value);
    }

    private boolean supported = false;
    /**
     * Weak, so the singleton does not keep a finished splash or its activity in memory; either
     * reference may read null later.
     */
    private WeakReference<View> splashViewRef;
    private WeakReference<View> decorViewRef;
    private ValueAnimator animator;

    public static ClickEyeAnimator getInstance() {
        return Holder.INSTANCE;
    }

    private ClickEyeAnimator() {
    }

    /**
     * Whether the shown splash ad supports click-eye, as the SDK reports it.
     */
    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    /**
     * Remembers the splash ad's view and the window's decor view (which bounds the small
     * window) for the animation to come.
     */
    public void attach(TTSplashAd splashAd, View splashView, View decorView) {
        splashViewRef = new WeakReference<>(splashView);
        decorViewRef = new WeakReference<>(decorView);
    }

    /**
     * Shrinks splashView into the bottom-right corner of the attached decor view (or of to). The
     * caller passes the same container as from and to, so the view stays where it is. Without
     * click-eye support, or without a view, it only reports the end.
     */
    public void start(final View splashView, ViewGroup from, ViewGroup to, final ClickEyeAnimationCallback callback) {
        // Any running shrink stops first, so two animators never drive the same view, and this
        // holds even when start returns early below.
        cancelAnimation();
        // In this early case onFinish is still called at once, so a caller waiting for it is never
        // left waiting.
        if (!supported || splashView == null || to == null) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }
        View bounds = decorViewRef == null ? null : decorViewRef.get();
        // Falls back to the target container when no decor view was attached, it was collected, or
        // it is not laid out yet (width 0).
        if (bounds == null || bounds.getWidth() == 0) {
            bounds = to;
        }
        int margin = ScreenUtils.dp2px(splashView.getContext(), MARGIN_DP);
        // Translation that puts the scaled view's right edge margin pixels inside the bounds; e.g.
        // bounds and view both 1080 wide, left 0, margin 48: 1080 - 48 - 324 - 0 = 708.
        final float endX = bounds.getWidth() - margin - splashView.getWidth() * END_SCALE - splashView.getLeft();
        final float endY = bounds.getHeight() - margin - splashView.getHeight() * END_SCALE - splashView.getTop();
        // Pivot at the top-left corner, so scaling keeps the view's origin fixed and endX and endY
        // alone decide where it ends; with the default centre pivot the end position would shift.
        splashView.setPivotX(0);
        splashView.setPivotY(0);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Linear from 1 at fraction 0 to END_SCALE at fraction 1; at 0.5 it is 1 - 0.7 ×
                // 0.5 = 0.65.
                float scale = 1f - (1f - END_SCALE) * fraction;
                splashView.setScaleX(scale);
                splashView.setScaleY(scale);
                splashView.setTranslationX(endX * fraction);
                splashView.setTranslationY(endY * fraction);
                if (callback != null) {
                    // The cast truncates, so 100 is reported only for a fraction of exactly 1.
                    callback.onProgress((int) (fraction * 100));
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
        animator.start();
    }

    /**
     * Stops the animation and removes the attached splash view from the screen.
     */
    public void dismiss() {
        cancelAnimation();
        if (splashViewRef != null) {
            ScreenUtils.removeFromParent(splashViewRef.get());
        }
        // Clearing supported means a later splash shrinks only after setSupported(true) is called
        // again.
        splashViewRef = null;
        decorViewRef = null;
        supported = false;
    }

    private void cancelAnimation() {
        if (animator != null) {
            // Listeners go first because cancel also ends the animation, which would otherwise
            // deliver a stale onFinish to the previous caller.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    private static class Holder {
        private static final ClickEyeAnimator INSTANCE = new ClickEyeAnimator();
    }
}
