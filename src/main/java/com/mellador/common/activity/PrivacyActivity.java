/*
 * Consent screen for the SDK start. onCreate fills dlg_privacy with a message whose two clickable
 * spans open BrowserActivity on the terms and privacy links from the intent. Accepting persists
 * PRIVACY_KEY, finishes and calls SdkInitializer.initStatSdk. Refusing opens a confirmation that
 * either returns here or closes this task and the game activity.
 */
package com.mellador.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mellador.common.R;
import com.mellador.common.SdkInitializer;
import com.mellador.common.utils.ActivityTracker;
import com.mellador.common.utils.ColoredClickableSpan;
import com.mellador.common.utils.PrefsHelper;

/**
 * Privacy consent on the game activity (extras PRIVACY_LINK_KEY, TERMS_LINK_KEY). Accept stores
 * PRIVACY_KEY and continues the SDK start; refuse, once confirmed, closes the game.
 */
public class PrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_privacy);
        SpannableStringBuilder tip = new SpannableStringBuilder("欢迎使用本游戏，在使用本游戏前，请您充分阅读并理解");
        // A missing extra gives a null url; the span still opens BrowserActivity, which then shows
        // nothing.
        tip.append(link("《用户协议》", getIntent().getStringExtra("TERMS_LINK_KEY")));
        tip.append("和");
        tip.append(link("《隐私政策》", getIntent().getStringExtra("PRIVACY_LINK_KEY")));
        tip.append("的内容。");
        TextView msg = (TextView) findViewById(R.id.msg);
        msg.setText(tip);
        // Without LinkMovementMethod, the TextView would not dispatch taps to the clickable spans.
        msg.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.union_btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsHelper.put("PRIVACY_KEY", true);
                finish();
                // initStatSdk runs BaseApplication.consentTasks, which finishes the Umeng init
                // that was waiting for consent.
                SdkInitializer.getInstance().initStatSdk();
            }
        });
        findViewById(R.id.union_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRefuse();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // consent must be answered
    }

    /**
     * dlg_privacy_confirm: sure goes back to the consent, cancel closes the game.
     */
    private void confirmRefuse() {
        View view = LayoutInflater.from(this).inflate(R.layout.dlg_privacy_confirm, null);
        // Non-cancelable like the consent itself, so the refusal must be confirmed or withdrawn
        // with a button.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        view.findViewById(R.id.union_btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the confirmation; the consent screen beneath stays up for another
                // answer.
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.union_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity. The tracked game activity is also finished explicitly, in case it
                // is not among them.
                finishAffinity();
                if (ActivityTracker.getTopActivity() != null) {
                    ActivityTracker.getTopActivity().finish();
                }
            }
        });
        dialog.show();
    }

    private SpannableString link(String title, final String url) {
        SpannableString text = new SpannableString(title);
        // Spans the whole title, and each link captures its own url for the click.
        text.setSpan(new ColoredClickableSpan(Color.TRANSPARENT, Color.parseColor("#1E88E5"), true) {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(PrivacyActivity.this, BrowserActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
