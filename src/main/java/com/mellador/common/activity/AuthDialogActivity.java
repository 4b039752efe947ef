/*
 * One activity hosts every blocking SDK dialog, chosen by the DIALOG_TYPE extra that createIntent
 * sets. onCreate picks a builder method. Each builder makes a titled panel with panel, input and
 * addButton and shows it through show, which keeps a single non-cancelable AlertDialog. Real-name
 * submits to PlayTimeManager.verify and, on success, either shows the minors reminder or resumes
 * SdkInitializer.onGameStart. Network error retries initOnce, and anti-addiction can only exit the
 * app.
 */
package com.mellador.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellador.common.CommonSdk;
import com.mellador.common.PlayTimeManager;
import com.mellador.common.SdkInitializer;
import com.mellador.common.utils.LoadingDialogManager;
import com.mellador.common.utils.NetworkMonitor;
import com.mellador.common.utils.StatEvents;
import com.mellador.common.utils.WindowCallbackHandler;

/**
 * Hosts the SDK's blocking dialogs: loading (config timeout), network error with retry, real-name
 * verification (followed by the minors reminder for a minor) and the anti-addiction stop.
 */
public class AuthDialogActivity extends Activity {
    public enum DialogType {
        loading, networkError, realName, antiAddiction
    }

    private static final String TYPE_KEY = "DIALOG_TYPE";
    /**
     * Also the fallback when the extra is missing or unknown.
     */
    private DialogType dialogType = DialogType.loading;
    /**
     * The one dialog on screen; show and onDestroy dismiss it so that no window outlives the
     * activity.
     */
    private AlertDialog dialog;

    public static Intent createIntent(Context context, DialogType type) {
        Intent intent = new Intent(context, AuthDialogActivity.class);
        // Passed as the enum name and read back with valueOf in onCreate.
        intent.putExtra(TYPE_KEY, type.name());
        if (!(context instanceof Activity)) {
            // Android requires a new task when an activity is started from a non-activity context
            // such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * The loading page shown while the config is late; it closes when the config is applied.
     */
    public static Intent createTimeoutIntent(Activity activity) {
        return createIntent(activity, DialogType.loading);
    }

    public static Intent createNetworkErrorIntent(Activity activity) {
        return createIntent(activity, DialogType.networkError);
    }

    /**
     * Reports which dialog this instance hosts, as read in onCreate.
     */
    public DialogType getDialogType() {
        return dialogType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing extra makes valueOf(null) throw, and an unknown name throws too; both land
            // on loading.
            dialogType = DialogType.valueOf(getIntent().getStringExtra(TYPE_KEY));
        } catch (Exception e) {
            dialogType = DialogType.loading;
        }
        switch (dialogType) {
            case networkError:
                showNetworkError();
                break;
            case realName:
                // Opened by PlayTimeManager.needAuth when verification is required.
                showRealName();
                break;
            case antiAddiction:
                showAntiAddiction();
                break;
            default:
                // A config applied before this page came up leaves nothing to wait for.
                if (CommonSdk.getInstance().getConfig() != null) {
                    finish();
                    break;
                }
                // LoadingDialogManager finishes this activity when the dialog is dismissed.
                LoadingDialogManager.getInstance().showLoading(false, this);
        }
    }

    @Override
    public void onBackPressed() {
        // each dialog must be answered
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so that the dialog's window is not leaked when the activity is destroyed
        // under it.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    private void showNetworkError() {
        LinearLayout panel = panel("网络异常", "网络连接失败，请检查网络设置后重试。");
        addButton(panel, "重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only leaves the page once a connection exists; otherwise a toast keeps the
                // user here.
                if (NetworkMonitor.getInstance().hasInternetConnection(AuthDialogActivity.this)) {
                    finish();
                    SdkInitializer.getInstance().initOnce();
                } else {
                    Toast.makeText(AuthDialogActivity.this, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            }
        });
        show(panel);
    }

    private void showRealName() {
        CommonSdk.getInstance().logEvent(StatEvents.realnameInfoShow, true, null);
        LinearLayout panel = panel("实名认证", "根据国家相关规定，游戏用户需使用有效身份信息进行实名认证。");
        final EditText name = input(panel, "请输入真实姓名");
        final EditText idCard = input(panel, "请输入身份证号码");
        addButton(panel, "提交", new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                CommonSdk.getInstance().logEvent(StatEvents.realnameInfoClick, true, null);
                // Disabled during the check so that repeated taps can't send several requests.
                // Every result, valid or not, re-enables it.
                v.setEnabled(false);
                // Trimmed so that surrounding spaces don't fail the emptiness and format checks.
                PlayTimeManager.getInstance().verify(name.getText().toString().trim(), idCard.getText().toString().trim(),
                        new PlayTimeManager.VerifyListener() {
                            @Override
                            public void onResult(boolean valid) {
                                v.setEnabled(true);
                                if (!valid) {
                                    // Failure keeps the form open for a corrected entry.
                                    CommonSdk.getInstance().logEvent(StatEvents.realnameVerifyFail, true, null);
                                    Toast.makeText(AuthDialogActivity.this, "身份信息有误，请核对后重新输入", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                CommonSdk.getInstance().logEvent(StatEvents.realnameVerifySuccess, true, null);
                                // isMinor reads the birth date that verify has just stored, so the
                                // reminder follows directly for a minor.
                                if (PlayTimeManager.getInstance().isMinor()) {
                                    // show replaces the form with the reminder in the same
                                    // activity, and the game resumes from the reminder's button.
                                    showMinors();
                                } else {
                                    continueGame();
                                }
                            }
                        });
            }
        });
        // Without this option, the form has no way out except a valid submission, because back and
        // outside taps are ignored.
        if (PlayTimeManager.getInstance().canSkipAuth()) {
            addButton(panel, "暂不认证", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonSdk.getInstance().logEvent(StatEvents.realnameInfoClose, true, null);
                    PlayTimeManager.getInstance().skipAuth();
                    continueGame();
                }
            });
        }
        show(panel);
    }

    private void showMinors() {
        CommonSdk.getInstance().logEvent(StatEvents.minorsShow, true, null);
        LinearLayout panel = panel("未成年人提醒", "您已完成实名认证。根据国家防沉迷规定，未成年人每日游戏时间不超过"
                + PlayTimeManager.DAILY_LIMIT_MS / 60000 + "分钟，请合理安排游戏时间。");
        addButton(panel, "我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonSdk.getInstance().logEvent(StatEvents.minorsClick, true, null);
                continueGame();
            }
        });
        show(panel);
    }

    private void showAntiAddiction() {
        // Reached from PlayTimeManager.countPlayTime once a minor passes the daily limit.
        CommonSdk.getInstance().logEvent(StatEvents.antiaddictionShow, true, null);
        LinearLayout panel = panel("防沉迷提醒", "您今日的游戏时间已达上限，请注意休息，合理安排游戏时间。");
        addButton(panel, "退出游戏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonSdk.getInstance().logEvent(StatEvents.antiaddictionClick, true, null);
                // The only way out of this dialog: back is ignored and the panel can't be
                // cancelled.
                WindowCallbackHandler.exitApp(AuthDialogActivity.this);
            }
        });
        show(panel);
    }

    private void continueGame() {
        // Shared end of the real-name flow for a valid adult, a skip, or the minors reminder.
        finish();
        SdkInitializer.getInstance().onGameStart();
    }

    private LinearLayout panel(String title, String message) {
        // 20 dp in pixels. At density 2.0 that is 40 px, and the message gets 20 px above and
        // below.
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        panel.addView(titleView);
        TextView messageView = new TextView(this);
        messageView.setText(message);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        panel.addView(messageView);
        return panel;
    }

    private EditText input(LinearLayout panel, String hint) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        // Single line, so Enter doesn't add line breaks to a name or ID number.
        editText.setSingleLine(true);
        panel.addView(editText);
        return editText;
    }

    private void addButton(LinearLayout panel, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        panel.addView(button);
    }

    private void show(LinearLayout panel) {
        if (dialog != null) {
            // Replacing rather than stacking keeps exactly one dialog, for example the reminder in
            // place of the real-name form.
            dialog.dismiss();
        }
        // Non-cancelable, so neither back nor a tap outside closes it; only the panel's buttons
        // act.
        dialog = new AlertDialog.Builder(this).setView(panel).setCancelable(false).create();
        dialog.show();
    }
}
