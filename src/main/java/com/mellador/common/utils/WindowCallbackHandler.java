/*
 * Used as the InvocationHandler of a dynamic proxy. It recognises each Window.Callback call by
 * method name and argument shape, and delegates everything except Back key events by reflection.
 * The handler keeps one dialog reference, which the guard in showExitDialog checks. exitApp is
 * public and static, so it can be called without a handler instance.
 */
package com.mellador.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handler of the proxy that replaces the game window's callback: Back opens an exit confirm dialog,
 * every other call goes to the original callback.
 */
public class WindowCallbackHandler implements InvocationHandler {
    private final Activity activity;
    private final Window.Callback original;
    private AlertDialog exitDialog;

    public WindowCallbackHandler(Activity activity, Window.Callback original) {
        this.activity = activity;
        this.original = original;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // A match needs the method name, exactly one argument and a KeyEvent with KEYCODE_BACK;
        // any other dispatchKeyEvent call falls through to the original callback.
        if ("dispatchKeyEvent".equals(method.getName()) && args != null && args.length == 1
                && args[0] instanceof KeyEvent && ((KeyEvent) args[0]).getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Down and up are both consumed; the dialog opens on up.
            if (((KeyEvent) args[0]).getAction() == KeyEvent.ACTION_UP) {
                showExitDialog();
            }
            // Returning true marks the key as handled, so the original callback never sees Back,
            // for either the down or the up action.
            return true;
        }
        try {
            // method.invoke wraps whatever the target throws in InvocationTargetException;
            // rethrowing the cause gives callers the original exception type instead of the
            // reflection wrapper.
            return method.invoke(original, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private void showExitDialog() {
        // Stops dialogs from stacking when Back is released again while one is visible; a
        // dismissed dialog is replaced by a new one.
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        exitDialog = new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp(activity);
                    }
                })
                .create();
        exitDialog.show();
    }

    /**
     * Finishes the task's activities, then kills the process once their onDestroy has run.
     */
    public static void exitApp(Activity activity) {
        // finishAffinity ends this activity and the ones below it in the task that share its
        // affinity. The tracked top activity, which may differ from the one passed in, is finished
        // as well.
        activity.finishAffinity();
        if (ActivityTracker.getTopActivity() != null) {
            ActivityTracker.getTopActivity().finish();
        }
        // killProcess ends the process with no further callbacks, so it is posted 500 ms later on
        // the main looper instead of running here. The process dies then, whether or not every
        // onDestroy has finished.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Process.killProcess(Process.myPid());
            }
        }, 500);
    }
}
