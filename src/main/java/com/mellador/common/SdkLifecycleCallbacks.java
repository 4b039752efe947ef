/*
 * Hooks into every activity's lifecycle through the application-wide callbacks, and mostly acts
 * only for the game's entry activity, whose class name is read once in the constructor from
 * ActivityTracker. When that activity is created, this class applies the TEST_AUTH manifest flag
 * to PlayTimeManager, wraps the window callback in a proxy and starts SdkInitializer. On resume
 * and pause it starts or stops the play timer, and on destroy it releases the SDKs. Resume and
 * pause of any activity are forwarded to StatSdk by reflection once consent is stored under
 * PRIVACY_KEY. The constructor sets up Umeng fully when consent already exists, otherwise only
 * pre-initialises it so that initUmengIfNeeded can finish later.
 */
package com.mellador.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.mellador.common.utils.ActivityTracker;
import com.mellador.common.utils.PrefsHelper;
import com.mellador.common.utils.SdkConfigManager;
import com.mellador.common.utils.StatEvents;
import com.mellador.common.utils.UnionLog;
import com.mellador.common.utils.WindowCallbackHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

/**
 * 1.应用级Activity回调，拦截所有Activity的生命周期
 * 2.设置全局Window.Callback拦截退出弹窗
 */
public class SdkLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Set only after UMConfigure.init has run in initUmeng; stays false when the Umeng classes or
     * a key are missing.
     */
    private boolean umengInitialized=false;
    private Context appContext;
    /**
     * Static and rewritten on every availability check, so it holds the result of the latest
     * isUmengAvailable call from any instance.
     */
    public static boolean umengAvailable=false;
    /**
     * Fully qualified class name of the game's entry activity; when it is empty, none of the
     * entry-specific branches in the callbacks run.
     */
    private String gameEntryName;
    private String logTag="";

    public SdkLifecycleCallbacks(Context context){
        gameEntryName=ActivityTracker.getGameEntry(context);
        appContext=context;
        // Stored consent selects the mode: true runs preInit followed by init, false runs preInit
        // only and leaves initUmengIfNeeded to finish after consent.
        initUmeng(PrefsHelper.getBoolean("PRIVACY_KEY",false),true);
    }

    /**
     * Probes for UMConfigure by name so that this class still works when the Umeng library is not
     * packaged; any lookup failure reports it as unavailable.
     */
    private boolean isUmengAvailable(){
        umengAvailable=false;
        try{
            Class.forName("com.umeng.commonsdk.UMConfigure");
            umengAvailable=true;
        }catch (Exception e){

        }
        return umengAvailable;
    }

    public boolean isUmengInitialized(){
        return umengInitialized;
    }

    /**
     * Finishes initialisation after consent without calling preInit a second time; does nothing
     * once umengInitialized is true.
     */
    protected void initUmengIfNeeded(){
        if(!umengInitialized){
            initUmeng(true,false);
        }
    }

    //创建activity
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try{
            //游戏入口Activity走下面的代码
            if(!TextUtils.isEmpty(gameEntryName) && activity.getClass().getName().equals(gameEntryName)){
                try{
                    // TEST_AUTH defaults to false when absent; with no meta-data at all,
                    // PlayTimeManager is left unchanged.
                    Bundle metaData = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
                    if(metaData!=null){
                        boolean testAuth = metaData.getBoolean("TEST_AUTH", false);
                        PlayTimeManager.getInstance().setUseLocalTime(testAuth);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                installExitDialogCallback(activity,activity.getWindow());

                SdkInitializer.getInstance().onActivityStart(activity);

            }
        }catch(Exception e){
        }

    }

    //activity销毁
    @Override
    public void onActivityDestroyed(Activity activity) {
        try{
            // One try covers all four release steps, so if one throws, for example because a
            // reflected class is absent, the steps after it are skipped silently.
            if(!TextUtils.isEmpty(gameEntryName) && activity.getClass().getName().equals(gameEntryName)){
                CommonSdk.release();
                ActivityTracker.reset();
                // The static no-argument methods are reached by reflection, so these modules need
                // not be on the compile classpath.
                Class.forName("com.mellador.unionsdk.UnionSdkUtils").getMethod("release").invoke(null);
                Class.forName("com.mellador.stat.StatSdk").getMethod("onDestroy").invoke(null);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        try{
            // Play-time tracking is tied to the entry activity, and only when SdkConfigManager
            // reports that real-name is required; onActivityPaused stops the same timer.
            if(!TextUtils.isEmpty(gameEntryName) && activity.getClass().getName().equals(gameEntryName)){
                if(SdkConfigManager.getInstance().isRealNameRequired()){
                    PlayTimeManager.getInstance().startTimer();
                }
            }
            try{
                // Resume, like pause, is reported only after privacy consent.
                if(PrefsHelper.getBoolean("PRIVACY_KEY",false)){
                    // A null receiver works only because onResume is static; the activity is
                    // passed as its Context argument.
                    Class.forName("com.mellador.stat.StatSdk").getMethod("onResume", Context.class).invoke(null,activity);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try{
            if(!TextUtils.isEmpty(gameEntryName) && activity.getClass().getName().equals(gameEntryName)){
                if(SdkConfigManager.getInstance().isRealNameRequired()){
                    PlayTimeManager.getInstance().stopTimer();
                }
            }
            // Pause, like resume, is forwarded only after privacy consent.
            if(PrefsHelper.getBoolean("PRIVACY_KEY",false)){
                try{
                    Class.forName("com.mellador.stat.StatSdk").getMethod("onPause", Context.class).invoke(null, activity);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }catch (Exception e){

        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    /**
     * Unless manifest meta-data W_EXIT_DIALOG is present and false, the window's callback is
     * replaced with a dynamic proxy whose calls go to WindowCallbackHandler. The handler is given
     * the activity and the previous callback. A failed meta-data lookup keeps the default of true.
     */
    private void installExitDialogCallback(Activity activity,Window target){
        boolean exitDialogOn=true;
        try{
            ApplicationInfo applicationInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if(metaData!=null && metaData.containsKey("W_EXIT_DIALOG")){
                exitDialogOn = applicationInfo.metaData.getBoolean("W_EXIT_DIALOG");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(exitDialogOn){
            Window.Callback originalCallback=target.getCallback();
            InvocationHandler handler=new WindowCallbackHandler(activity,originalCallback);
            // The proxy implements only Window.Callback, so the window still receives the
            // interface type it expects.
            Window.Callback proxy=(Window.Callback)(Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),new Class[]{Window.Callback.class},handler));
            target.setCallback(proxy);
        }

    }

    /**
     * Looks up the key and channel first in the union config JSON (UMKey, UMChannel), then in
     * manifest meta-data (UM_KEY, UM_CHANNEL) if the key is still empty. init and preInit both
     * true runs preInit then init; init alone runs init; init false runs preInit only. Only a
     * completed init sets umengInitialized and reports the umengInit event.
     */
    private void initUmeng(boolean init,boolean preInit){

        /**********日志分析初始化*******/
        if(!isUmengAvailable()){
            return ;
        }

        UMConfigure.setLogEnabled(true);
        String key="";
        String channel="";
        try{
            String unionConfigJson = SdkConfigManager.getInstance().readUnionConfigJson();
            if(!TextUtils.isEmpty(unionConfigJson)){
                JSONObject unionConfig=new JSONObject(unionConfigJson);
                key=unionConfig.getString("UMKey");
                // If UMKey is present but UMChannel is missing, getString throws after key is set,
                // so the key is kept with an empty channel and the manifest is not consulted.
                channel=unionConfig.getString("UMChannel");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo applicationInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = applicationInfo.metaData;
                if (metaData != null) {
                    // Bundle.getString returns null for absent keys; the TextUtils.isEmpty check
                    // below treats null the same as empty.
                    key = metaData.getString("UM_KEY");
                    channel = applicationInfo.metaData.getString("UM_CHANNEL");
                }
            } catch (Exception e) {
                e.printStackTrace();
                key = "";
                channel = "";
            }
        }
        if(TextUtils.isEmpty(key)){
            UnionLog.log(logTag,"友盟初始化失败,请检查Manifest中是否配置了UM_KEY");
            return ;
        }
        if(init){
            if(preInit){
                UMConfigure.preInit(appContext,key, channel);
            }
            UMConfigure.init(appContext,key, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            umengInitialized=true;
            CommonSdk.getInstance().umengEvent(StatEvents.umengInit,null);
        }else {
            UMConfigure.preInit(appContext,key, channel);
        }
    }

}
