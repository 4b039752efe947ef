/*
 * Launcher screen that decides whether privacy consent must be asked before opening the game's
 * entry activity. If consent is stored under PRIVACY_KEY and the app has not been updated since
 * the last launch, the user goes straight on. Otherwise, when a union app id is configured,
 * SdkConfigManager loads the config, and its privacyOpen flag chooses between the consent screen
 * and going straight on. An update detected by isAppUpdated clears stored consent, so consent is
 * asked again whenever the config enables it. Every path into the game passes through
 * startGameEntry, which also initialises tracking analytics from the union config.
 */
package com.mellador.common.activity;

import callback.ConfigCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.mellador.common.CommonSdk;
import com.mellador.common.R;
import com.mellador.common.bean.OtherConfig;
import com.mellador.common.utils.ActivityTracker;
import com.mellador.common.utils.AnalyticsHelper;
import com.mellador.common.utils.ColoredClickableSpan;
import com.mellador.common.utils.PrefsHelper;
import com.mellador.common.utils.SdkConfigManager;
import com.mellador.common.utils.StatEvents;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class SplashActivity extends Activity{

    /**
     * Throws when no GAME_ENTRY is configured. Otherwise it starts the entry activity as an
     * explicit component of this package and finishes the splash, applying
     * overridePendingTransition(0,0) after both startActivity and finish. On
     * ActivityNotFoundException only a toast is shown and the splash stays open;
     * initTrackingAnalytics runs in every case that does not throw.
     */
    private void startGameEntry(){
        String entry = ActivityTracker.getGameEntry(this);
        if(TextUtils.isEmpty(entry)){
            throw new RuntimeException("GAME_ENTRY为空，请检查GAME_ENTRY配置");
        }
        try{
            Intent intent=new Intent();
            intent.setComponent(new ComponentName(this, entry));
            startActivity(intent);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                overridePendingTransition(0,0);
            }
            finish();
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                overridePendingTransition(0,0);
            }
        }catch (ActivityNotFoundException e){
            Toast.makeText(this,"未找到Activity，请确认包名类名是否正确",Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            e.printStackTrace();
        }

        initTrackingAnalytics();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            // 当前Activity不是任务栈的根Activity,该Activity已经被打开过
            finish();
            return;
        }
        // Runs on every launch, before the consent check, because it also stores the new update
        // time and, after an update, clears PRIVACY_KEY; the consent read that follows therefore
        // sees false.
        boolean updated=isAppUpdated(this);

       if(!updated && PrefsHelper.getBoolean("PRIVACY_KEY",false)){
           //非更新+同意隐私,直接进入游戏界面
           startGameEntry();
       }else{
           //请求运营配置
           if(!TextUtils.isEmpty(SdkConfigManager.getInstance().getUnionAppId())){
               // Reached only when a union app id exists; without one, nothing further happens and
               // the splash stays open with no content set.
               SdkConfigManager.getInstance().init(new ConfigCallback() {
                   @Override
                   public void onConfigLoaded(final OtherConfig otherConfig) {
                       // The decision is posted to the UI thread because it sets the content view
                       // or starts an activity.
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               // Only privacyOpen equal to 1 shows the consent screen; any other
                               // value enters the game without storing consent, so the config is
                               // requested again on the next launch.
                               if(otherConfig.privacyOpen==1){
                                   showPrivacyDialog(otherConfig.privacyLink,otherConfig.termsLink);
                               }else{
                                   startGameEntry();
                               }
                           }
                       });
                   }
               });
           }
       }

    }

    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * Together with onBackPressed, this consumes the back key on press, so neither the splash nor
     * the consent screen can be left with it; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Example: saved 1000 and lastUpdateTime 2000 gives true, stores 2000 and withdraws the
     * consent given before the update. The next launch compares 2000 > 2000 and gives false. A
     * failed lookup counts as not updated.
     */
    private boolean isAppUpdated(Context context){
        long savedTime = PrefsHelper.getSavedUpdateTime();
        try {
            final PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long updateTime = pi.lastUpdateTime;
            //最后更新时间
            PrefsHelper.saveUpdateTime(updateTime);
            if (updateTime > savedTime) {
                //版本更新
                PrefsHelper.put("PRIVACY_KEY",false);
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Takes a color resource id, not a color value. The flags mask covers both bits while the
     * value holds only FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, so that flag is set and
     * FLAG_TRANSLUCENT_STATUS is cleared; setStatusBarColor needs both for the color to show.
     * Below Lollipop nothing changes.
     */
    public void setStatusBarColorRes(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(color));
        }

    }

    /**
     * Replaces the splash content with the consent layout and reports the display to both event
     * channels before the buttons are wired. Confirm stores consent and enters the game. Cancel
     * opens a second, non-cancelable confirmation, whose sure button returns to this screen and
     * whose cancel button closes the splash.
     */
    private void showPrivacyDialog(String privacyLink,String termsLink)
    {
        setContentView(R.layout.dlg_privacy);
        CommonSdk.getInstance().bmsStatEvent(StatEvents.basePrivacy, "隐私弹窗显示", null);
        CommonSdk.getInstance().umengEvent(StatEvents.basePrivacy,null);

        try{
            // getDeclaredMethod with setAccessible also reaches a non-public static method, which
            // is invoked with no arguments; any failure, such as a missing class, only prints a
            // trace.
            Method method = Class.forName("com.mellador.stat.StatSdk").getDeclaredMethod("sendImmediately");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){
            e.printStackTrace();
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setStatusBarColorRes(android.R.color.transparent);
        SdkConfigManager.getInstance().readUnionConfigJson();

        // Each span runs from 0 to the title's length of 6 characters, brackets included, so the
        // whole title is clickable and opens its own link.
        SpannableString protocol = new SpannableString("《用户协议》");
        UrlClickableSpan termsSpan = new UrlClickableSpan(termsLink,
                Color.parseColor("#000000"), Color.parseColor("#000000"));
        protocol.setSpan(termsSpan, 0, "《用户协议》".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacyPolicy = new SpannableString("《隐私政策》");
        UrlClickableSpan privacySpan = new UrlClickableSpan(privacyLink,
                Color.parseColor("#000000"), Color.parseColor("#000000"));
        privacyPolicy.setSpan(privacySpan, 0, "《隐私政策》".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder tip = new SpannableStringBuilder();
        tip.append("欢迎使用本游戏，在使用本游戏前，请您充分阅读并理解");
        tip.append(protocol);
        tip.append("和");
        tip.append(privacyPolicy);
        tip.append("的内容。");

        findViewById(R.id.union_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    LinkedHashMap<String,String> params=new LinkedHashMap<>();
                    params.put("tab1","取消");
                    CommonSdk.getInstance().bmsStatEvent(StatEvents.basePrivacyClick, "隐私弹窗操作",params);
                    LinkedHashMap<String,Object> umengParams=new LinkedHashMap<>();
                    umengParams.put("tab","取消");
                    CommonSdk.getInstance().umengEvent(StatEvents.basePrivacyClick,umengParams);
                    final View msgView = LayoutInflater.from(SplashActivity.this).inflate(R.layout.dlg_privacy_confirm, null);
                    // setCancelable(false) stops back presses and outside taps from dismissing it,
                    // so the user must choose one of its two buttons.
                    final AlertDialog dialog = new AlertDialog.Builder(SplashActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                            .setView(msgView)
                            .setCancelable(false)
                            .create();

                    msgView.findViewById(R.id.union_btn_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Dismissing alone returns to the consent screen, which is still
                            // showing underneath.
                            dialog.dismiss();
                        }
                    });
                    msgView.findViewById(R.id.union_btn_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();

                            // Closes the splash without storing consent, so the consent screen
                            // appears again on the next launch if the config still enables it.
                            finish();
                        }
                    });
                    // A transparent background lets the custom layout's own shape show in place of
                    // the default dialog frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.show();

                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        });
        findViewById(R.id.union_btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkedHashMap<String,String> params=new LinkedHashMap<>();
                params.put("tab1","确定");
                CommonSdk.getInstance().bmsStatEvent(StatEvents.basePrivacyClick, "隐私弹窗操作",params);
                LinkedHashMap<String,Object> umengParams=new LinkedHashMap<>();
                umengParams.put("tab","确定");
                CommonSdk.getInstance().umengEvent(StatEvents.basePrivacyClick,umengParams);

                // Consent must be stored before startGameEntry, because the lifecycle callbacks
                // and the next launch read PRIVACY_KEY to decide what is reported and whether to
                // ask again.
                PrefsHelper.put("PRIVACY_KEY",true);
                startGameEntry();
            }
        });

        TextView msg = findViewById(R.id.msg);
        msg.setText(tip);
        // Without LinkMovementMethod, the clickable spans in the text would not receive taps.
        msg.setMovementMethod(LinkMovementMethod.getInstance());


        try{
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if(applicationInfo!=null){
                Bundle metaData = applicationInfo.metaData;
                // Meta-data PRIVACY_BUTTON equal to HORIZONTAL, in any letter case, places the
                // buttons side by side; any other value keeps the layout file's arrangement, and
                // lookup errors are ignored.
                if(metaData!=null && metaData.containsKey("PRIVACY_BUTTON") &&
                        applicationInfo.metaData.getString("PRIVACY_BUTTON").equalsIgnoreCase("HORIZONTAL")){
                    LinearLayout buttonBar=findViewById(R.id.ll_bottom_btn);
                    buttonBar.setOrientation(LinearLayout.HORIZONTAL);
                    TextView cancelButton=findViewById(R.id.union_btn_cancel);
                    cancelButton.setBackground(getResources().getDrawable(R.drawable.btn_white_bg));
                    cancelButton.setPadding(0,0,0,0);
                    TextView sureButton=findViewById(R.id.union_btn_sure);
                    // Sizes are dp converted to pixels by density: at density 2.0 each button is
                    // 150 by 70 px, with 30 px side margins and a 2 px bottom margin. The same
                    // params object is given to both buttons.
                    int width=(int)(75* getResources().getDisplayMetrics().density);
                    int height=(int)(35* getResources().getDisplayMetrics().density);
                    LinearLayout.LayoutParams buttonParams=new LinearLayout.LayoutParams(width,height);
                    buttonParams.topMargin=0;
                    buttonParams.bottomMargin=(int)(1* getResources().getDisplayMetrics().density);
                    buttonParams.leftMargin=(int)(15* getResources().getDisplayMetrics().density);
                    buttonParams.rightMargin=(int)(15* getResources().getDisplayMetrics().density);
                    sureButton.setLayoutParams(buttonParams);
                    cancelButton.setLayoutParams(buttonParams);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Inner, non-static class so that onClick can start BrowserActivity from this activity,
     * passing the link under the extra key url.
     */
    public class UrlClickableSpan extends ColoredClickableSpan {
        private String url;

        public UrlClickableSpan(String url, int bgColor, int color) {
            super(bgColor, color, true);
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(SplashActivity.this, BrowserActivity.class);
            intent.putExtra("url", this.url);
            startActivity(intent);
        }
    }

    /**
     * Site id and server come from the union config keys TAAppId and TAUrl, with a built-in
     * default server when TAUrl is empty. If TAUrl is absent, getString throws after the site id
     * is set, so init still runs with the default server. Without a site id, nothing is
     * initialised.
     */
    private void initTrackingAnalytics(){
        /********上报-初始化***********/
        String taSiteId = "";
        String taServer = "https://ta-data.analytics.example";
        try {
            String unionConfigJson = SdkConfigManager.getInstance().readUnionConfigJson();
            if (!TextUtils.isEmpty(unionConfigJson)) {
                JSONObject unionConfig = new JSONObject(unionConfigJson);
                taSiteId = unionConfig.getString("TAAppId");
                String taServerTmp = unionConfig.getString("TAUrl");
                if (!TextUtils.isEmpty(taServerTmp)) {
                    taServer = taServerTmp;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(taSiteId)){
            AnalyticsHelper.getInstance().init(this, taSiteId, taServer);
        }
    }

}
