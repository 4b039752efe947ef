/*
 * Drives the SDK start-up chain for a game app. onActivityStart checks the network and calls
 * initOnce, which fetches remote configuration with a three-second timeout screen. Once the config
 * arrives, applyConfig initialises the union SDK through reflection, or the stat SDK if the union
 * class is absent, then shows the privacy screen or goes straight to initStatSdk. initStatSdk then
 * asks for storage and phone permissions, and the chain ends in onGameStart or onSplashStart,
 * which start the play timer, ads and the enter-game report. State is shared through the
 * singleton, PrefsHelper flags and ActivityTracker.
 */
package com.mellador.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import callback.ConfigCallback;
import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.activity.PrivacyActivity;
import com.mellador.common.activity.RequestActivity;
import com.mellador.common.bean.OtherConfig;
import com.mellador.common.utils.ActivityTracker;
import com.mellador.common.utils.LifecycleState;
import com.mellador.common.utils.LoadingDialogManager;
import com.mellador.common.utils.NetworkMonitor;
import com.mellador.common.utils.PrefsHelper;
import com.mellador.common.utils.SdkConfigManager;
import com.mellador.common.utils.StatEvents;
import com.mellador.common.utils.UnionLog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SdkInitializer {
    private static volatile SdkInitializer instance;
    /**
     * Guards initOnce so the config fetch starts at most once per instance. It is set only after
     * fetchConfig returns without throwing, so a failed start lets a later onActivityStart try
     * again.
     */
    private boolean installed =false;

    private SdkInitializer() {

    }

    /**
     * The permission screen depends on this. When REQUEST_PERMISSION is still false, the flag is
     * set true only if the named asset opens. A bundled asset therefore makes
     * requestRequiredPermissions skip RequestActivity. Once the flag is true it is never written
     * false here, so it stays true.
     */
    private void checkXiaomiConfig(Context context){
        if (PrefsHelper.getBoolean("REQUEST_PERMISSION",false)){
            return;
        }
        boolean hasConfig = false;
        try {
            InputStream inputStream = context.getAssets().open("XiaomiConfig.json");
            hasConfig = true;
            if (inputStream!=null){
                inputStream.close();
            }
        }catch (Exception e){
            hasConfig = false;
        }

        PrefsHelper.put("REQUEST_PERMISSION",hasConfig);
    }

    /**
     * Double-checked locking. The volatile field keeps other threads from seeing a half-built
     * instance, and the inner null check stops two threads that both passed the outer check from
     * creating two instances.
     */
    public static SdkInitializer getInstance() {
        if (instance == null) {
            synchronized (SdkInitializer.class) {
                if (instance == null) {
                    instance = new SdkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Posted by fetchConfig and removed in onConfigLoaded, so the timeout screen appears only if
     * the config is not back within 3000 ms. If no top activity is tracked when it fires, nothing
     * is shown.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (ActivityTracker.getTopActivity()!=null){
                ActivityTracker.getTopActivity().startActivity(AuthDialogActivity.createTimeoutIntent(ActivityTracker.getTopActivity()));
            }
        }
    };

    /**
     * The timeout is posted before init starts, so even a callback that arrives at once finds a
     * runnable to remove. The API-auth and skip-auth flags are set from the config (value 1 means
     * on) before applyConfig runs, so later needAuth checks see them.
     */
    private synchronized void fetchConfig(){
        // 延迟3秒，若仍未加载到配置，打开提示页面
        getMainHandler().postDelayed(timeoutRunnable, 3000);
        SdkConfigManager.getInstance().init(new ConfigCallback() {
            @Override
            public void onConfigLoaded(OtherConfig otherConfig) {
                // 超时逻辑，如果在超时前获取到配置移除超时逻辑，不执行
                getMainHandler().removeCallbacks(timeoutRunnable);
                PlayTimeManager.getInstance().setUseApi(otherConfig.apiAuth ==1);
                PlayTimeManager.getInstance().setCanSkipAuth(otherConfig.skipAuth ==1);
                String unionConfigJson = SdkConfigManager.getInstance().readUnionConfigJson();
                applyConfig(unionConfigJson,otherConfig);
                UnionLog.setEnabled(false);
            }
        });
    }

    private void finishInit() {
        requestPermissions();
    }



    /**
     * Clears the singleton so the next getInstance builds a fresh object with installed false and
     * a new handler.
     */
    protected void releaseInstance() {
        instance = null;
    }

    /**
     * Bound to the main looper, so every Runnable posted through it runs on the UI thread.
     * Activities are started and the ad SDKs initialised from there.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    protected Handler getMainHandler() {
        return mainHandler;
    }

    /* 广告和统计初始化 */
    protected void initAdvertising() {
        // Running in a posted Runnable means ad init happens on the main thread after the current
        // message, not inside the caller's stack. initAdv and initInternal are static, so invoke
        // gets a null receiver.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The union SDK is preferred. StatSdk.initInternal is the fallback only when the union
                // class is absent. Any other union failure is just printed, with no fallback.
                try {
                    // 联运
                    Class<?> aClass = Class.forName("com.mellador.unionsdk.UnionSdkUtils");
                    Method initAdv = aClass.getMethod("initAdv");
                    initAdv.invoke(null);
                } catch (ClassNotFoundException e) {
                    try {
                        // 渠道
                        Class<?> statSdkClass = Class.forName("com.mellador.stat.StatSdk");
                        Method statMethod = statSdkClass.getMethod("initInternal", Context.class);
                        statMethod.invoke(null, ActivityTracker.getContext());
                    } catch (Exception ign) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /* 上报进入游戏 */
    protected void reportEnterGame() {
        // The flag defaults to true, so the first call in an install sends the first-time tag and
        // then stores false. Every later call sends the non-first tag. The two event calls use
        // different keys: tab1 for the stat event and tab for the other event.
        if (PrefsHelper.getBoolean("WONDER_SDK_FIRST_ENTER_GAME",true)){
            LinkedHashMap<String, String> statParams = new LinkedHashMap<>();
            statParams.put("tab1","首次");

            LinkedHashMap<String, Object> umengParams = new LinkedHashMap<>();
            umengParams.put("tab","首次");
            CommonSdk.getInstance().bmsStatEvent(StatEvents.baseGameStart,"用户进入游戏",statParams);
            CommonSdk.getInstance().umengEvent(StatEvents.baseGameStart,umengParams);

            PrefsHelper.put("WONDER_SDK_FIRST_ENTER_GAME",false);
        }else {
            LinkedHashMap<String, String> statParams = new LinkedHashMap<>();
            statParams.put("tab1","非首次");

            LinkedHashMap<String, Object> umengParams = new LinkedHashMap<>();
            umengParams.put("tab","非首次");
            CommonSdk.getInstance().bmsStatEvent(StatEvents.baseGameStart,"用户进入游戏",statParams);
            CommonSdk.getInstance().umengEvent(StatEvents.baseGameStart,umengParams);
        }

        // 立即上报
        try {
            Class<?> statSdkClass = Class.forName("com.mellador.stat.StatSdk");
            // getDeclaredMethod with setAccessible reaches sendImmediately even if it is not
            // public, but only if StatSdk declares it itself. Any failure, including an absent
            // StatSdk class, is printed and ignored.
            Method statMethod = statSdkClass.getDeclaredMethod("sendImmediately");
            statMethod.setAccessible(true);
            statMethod.invoke(null);
        } catch ( Exception e  ) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from applyConfig when privacy is off, or from showPrivacyDialog when privacy was
     * already accepted. It initialises the stat SDK (failures ignored), marks the INIT state,
     * starts consent tasks, flushes pending stats, then moves on to the permission step through
     * finishInit.
     */
    public void initStatSdk(){

        try {
            // 初始化
            Class<?> statSdkClass = Class.forName("com.mellador.stat.StatSdk");
            Method initMethod = statSdkClass.getMethod("initInternal", Context.class);
            initMethod.invoke(null, ActivityTracker.getContext());
        } catch ( Exception e  ) {

        }
        ActivityTracker.setState(LifecycleState.INIT);

        // consentTasks exists only on BaseApplication, so any other context type skips it.
        if (ActivityTracker.getContext() instanceof BaseApplication){
            ((BaseApplication)(ActivityTracker.getContext())).consentTasks.init();
        }

        // 立即上报
        try {
            Class<?> statSdkClass = Class.forName("com.mellador.stat.StatSdk");
            Method statMethod = statSdkClass.getDeclaredMethod("sendImmediately");
            statMethod.setAccessible(true);
            statMethod.invoke(null);
        } catch ( Exception e  ) {
            e.printStackTrace();
        }

        finishInit();

    }

    /**
     * Records only the LAUNCH lifecycle state. It does not start any part of the init chain.
     */
    public void onLaunch(){
       ActivityTracker.setState(LifecycleState.LAUNCH);
    }

    public void onSplashStart(){

        ActivityTracker.setState(LifecycleState.SPLASH);
        // When real-name verification is required and the player still needs it, the method
        // returns early: no timer, no ads and no enter-game report. Otherwise the play timer
        // starts before ads and the report.
        if (SdkConfigManager.getInstance().isRealNameRequired()){
            if (PlayTimeManager.getInstance().needAuth()){
                return;
            }
            PlayTimeManager.getInstance().startTimer();
        }
        initAdvertising();
        reportEnterGame();

    }


    /**
     * Works like onSplashStart except for the state it records. It is the end of the chain when no
     * permission is missing, or when the device is below API 23.
     */
    public void onGameStart(){

        ActivityTracker.setState(LifecycleState.GAME_START);
        if (SdkConfigManager.getInstance().isRealNameRequired()){
            if (PlayTimeManager.getInstance().needAuth()){
                return;
            }
            PlayTimeManager.getInstance().startTimer();
        }
        initAdvertising();
        reportEnterGame();

    }

    protected void onActivityStart(Activity activity) {
        ActivityTracker.clear();
        // 联运
        try {
            Class<?> utilsClass = Class.forName("com.mellador.unionsdk.utils.Utils");

            Method findAct = utilsClass.getMethod("findAct");
            findAct.invoke(null);
        } catch (Exception e) {
        }
        // An activity is registered as top, and passed to the union Utils, only when none is
        // tracked after the lookup above. Reflection failures are ignored.
        if (ActivityTracker.getTopActivity() == null) {
            ActivityTracker.setTopActivity(activity);

            // 联运
            try {
                Class<?> aClass = Class.forName("com.mellador.unionsdk.utils.Utils");
                Method setActivity = aClass.getMethod("setActivity", Activity.class);
                setActivity.invoke(null, activity);
            } catch (Exception e) {
            }
        }

        // Without a connection the network-error screen is shown and initOnce is not called, so
        // start-up waits for a later onActivityStart with network.
        if (NetworkMonitor.getInstance().hasInternetConnection(activity)){
            initOnce();
        }else {
            activity.startActivity(AuthDialogActivity.createNetworkErrorIntent(activity));
        }

    }

    private void requestPermissions() {
        // Runtime permissions exist only from API 23 (M). Below that they are granted at install,
        // so the chain goes straight to onGameStart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRequiredPermissions(ActivityTracker.getContext());
        } else {
            onGameStart();
        }
    }

    public void initOnce(){
        try {
            if (installed){
                return;
            }
            fetchConfig();

            installed = true;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Runs inside the config callback. The union SDK gets the raw JSON and a stat interval. If the
     * union class is missing, the stat SDK's preInit gets the same interval instead. The interval
     * falls back to 40 when the config gives 0 or less; for example, 15 stays 15 and 0 becomes 40.
     */
    private void applyConfig(String json, OtherConfig otherConfig) {

                try {
                    CommonSdk.getInstance().setConfig(otherConfig);

                    // 1、联运
                    Class<?> aClass = Class.forName("com.mellador.unionsdk.UnionSdkUtils");
                    Method init = aClass.getMethod("init",String.class);
                    // 2、初始化
                    init.invoke(null,json);
                    // 3、注入统计
                    Method initStat = aClass.getMethod("initStat",int.class);
                    // 4、初始化
                    initStat.invoke(null,otherConfig.statInterval>0 ? otherConfig.statInterval:40);

                } catch (ClassNotFoundException e) {
                    try {
                        // 1、渠道
                        Class<?> statSdkClass = Class.forName("com.mellador.stat.StatSdk");
                        Method statMethod = statSdkClass.getMethod("preInit",Context.class,int.class);
                        // 2、初始化 数据上报间隔
                        statMethod.invoke(null, ActivityTracker.getContext(),otherConfig.statInterval>0?otherConfig.statInterval:40);
                    } catch (Exception ign) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    // The finally block runs whether union init worked, fell back or threw, so the
                    // loading dialog is always dismissed and the privacy or stat step always
                    // follows.
                    LoadingDialogManager.getInstance().dismissLoading();
                    // 1、首次安装上报
                    boolean firstInstall = PrefsHelper.getBoolean("WONDER_SDK_INSTALL", true);
                    if (firstInstall){
                        CommonSdk.getInstance().umengEvent(StatEvents.baseInstall,null);
                        PrefsHelper.put("WONDER_SDK_INSTALL",false);
                    }

                    // 2、广告AppID
                    LinkedHashMap<String,String> appIdParams = new LinkedHashMap<>();
                    appIdParams.put("tab1",SdkConfigManager.getInstance().getUnionAppId());
                    CommonSdk.getInstance().bmsStatEvent("ad_appid","获取下发配置-广告AppID",appIdParams);

                    // 3、是否开启隐私、实名认证
                    CommonSdk.getInstance().bmsStatEvent(StatEvents.baseJson,"获取下发配置-是否打开隐私协议/实名认证",null);
                    if (otherConfig.fromServer ==1){
                        LinkedHashMap<String,String> authFlags = new LinkedHashMap<>();
                        // Packs the three switches into one tag, in the order real-name, API-auth,
                        // skip-auth. For example, values 1, 0, 1 give "ON:OFF:ON". Any non-zero
                        // value counts as ON.
                        authFlags.put("tab1",(otherConfig.realNameAuthOpen == 0?"OFF:":"ON:")+(otherConfig.apiAuth == 0?"OFF:":"ON:")+(otherConfig.skipAuth ==0 ?"OFF":"ON"));
                        CommonSdk.getInstance().logEvent(StatEvents.realnameJson,true,authFlags);
                    }

                    // 4、开启隐私协议
                    if (otherConfig.privacyOpen ==1){
                        showPrivacyDialog(otherConfig.privacyLink,otherConfig.termsLink);
                    }else {
                        initStatSdk();
                    }
                }
    }



    /**
     * Posted to the main handler. When PRIVACY_KEY is still false, PrivacyActivity opens with both
     * links. Otherwise the chain moves on at once to initStatSdk. FLAG_ACTIVITY_NEW_TASK is needed
     * because the tracked context may not be an Activity.
     */
    protected void showPrivacyDialog(final String privacyLink,final String termsLink) {
        try {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!PrefsHelper.getBoolean("PRIVACY_KEY",false)) {
                            Intent intent = new Intent(ActivityTracker.getContext(), PrivacyActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("PRIVACY_LINK_KEY",privacyLink);
                            intent.putExtra("TERMS_LINK_KEY",termsLink);
                            ActivityTracker.getContext().startActivity(intent);
                        } else {
                            initStatSdk();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(23)
    private void requestRequiredPermissions(Context context) {
        List<String> missingPermissions = new ArrayList<>();
        // READ_PHONE_STATE is checked only below API 29. Both storage permissions are checked on
        // every version.
        if (Build.VERSION.SDK_INT<29 && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // With nothing missing the game starts directly. Otherwise RequestActivity is started at
        // most once per install, because REQUEST_PERMISSION is set true after it starts. Later
        // runs, or an install with the asset flag already true, go to onSplashStart without asking
        // again.
        if (missingPermissions.size() == 0) {
            onGameStart();
        } else {
            try {
                checkXiaomiConfig(context);

                if (!PrefsHelper.getBoolean("REQUEST_PERMISSION",false)) {
                    Intent intent = new Intent(ActivityTracker.getContext(), RequestActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    PrefsHelper.put("REQUEST_PERMISSION",true);
                }else {
                    onSplashStart();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
