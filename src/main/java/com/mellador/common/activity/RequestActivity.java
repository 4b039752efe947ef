/*
 * Asks only for the permissions not yet granted, then hands control back to
 * SdkInitializer.onSplashStart, whatever the user answers.
 */
package com.mellador.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.mellador.common.CommonSdk;
import com.mellador.common.SdkInitializer;
import com.mellador.common.utils.StatEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the runtime permissions still missing, then continues with SdkInitializer.onSplashStart.
 */
public class RequestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            // READ_PHONE_STATE only below API 29, as SdkInitializer checks it
            if (Manifest.permission.READ_PHONE_STATE.equals(permission) && Build.VERSION.SDK_INT >= 29) {
                continue;
            }
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing to ask, no dialog is shown and no event is logged; the start continues at
        // once.
        if (missing.isEmpty()) {
            proceed();
            return;
        }
        // Logged only when the system dialog is actually shown.
        CommonSdk.getInstance().bmsStatEvent(StatEvents.basePermission, "展示权限弹窗", null);
        // Request code 1 is not checked in the result callback.
        requestPermissions(missing.toArray(new String[0]), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grants and denials are not read, so a refusal never stops the start.
        proceed();
    }

    private void proceed() {
        // Called exactly once per path: from onCreate when nothing is missing, otherwise from the
        // result callback.
        SdkInitializer.getInstance().onSplashStart();
        finish();
    }
}
