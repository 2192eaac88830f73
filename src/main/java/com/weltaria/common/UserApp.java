/*
 * Serves as the application object that the app's activities share. It starts shared services once
 * per main process and keeps in-memory user and global parameter maps that can be saved to and
 * restored from SharedPreferences. It also offers static helpers for dialogs, toasts, logging,
 * device details and package details, and most of these reach the live instance through curApp(),
 * so they expect it to exist already. Channel lookup tries an old preference, a JSON file under
 * the public Downloads folder, the APP_PARAM preferences and then manifest metadata, and writes
 * its pick back to the preferences and the file. A lifecycle callback keeps a newest-first
 * activity list and a started-activity count that drives the background flag.
 */
package com.weltaria.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weltaria.common.ct.CtUrlParser;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.managers.FireconfigManager;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.statistic.DBTStatisticsAgent;
import com.weltaria.common.utils.AppRuntimeCancelException;
import com.weltaria.common.utils.AppRuntimeException;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.MacAddress;
import com.weltaria.common.utils.TypeUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class UserApp extends Application{
	/**
	 * Turns logging on in release builds. getLogSwitch() sets it during main-process init, and
	 * every Log* helper reads it together with isDebugVersion(), so logs written before init
	 * appear only in debug builds.
	 */
	private static boolean showLog = false;
	/**
	 * Set by onResume(Activity) to the fully qualified class name of the activity that resumed
	 * last; it starts empty.
	 */
	public static String lastActName = "";	//最后一个显示的界面
	/**
	 * While true the build counts as release, because isDebugVersion() returns its negation; it is
	 * protected, so code in this package can flip it to enable debug logging.
	 */
	protected static boolean IS_PRO_MODE = true;
	/**
	 * Lookup table for digest(): each hash byte becomes two of these lowercase characters, high
	 * nibble first.
	 */
	private static char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
	static final String TAG = "com.weltaria.common.UserApp";
	/**
	 * doAppExit sets appExited, and onAppStart re-runs initApp when it finds it set and then
	 * clears it; appStarted guards the one-time start work in onAppStart and is also set by
	 * setMainAct.
	 */
	protected boolean appExited = false;
	protected boolean appStarted = false;
	/**
	 * Set through setMainAct; exitApp uses its runtime type to decide how to close the app, and
	 * mainActInit passes it to isEmulator.
	 */
	protected Context mainActivity = null;
	/**
	 * Keys are upper-case names such as USERID. updateUserInfo only overwrites keys that are
	 * already present, so initDefUserProps or restoreUserInfo must fill the map first.
	 */
	protected Map<String, Object> userProps = new HashMap<String, Object>();
	/**
	 * Free-form values for any key, but only string, character, string buffer and numeric values
	 * are written by saveGParamMap.
	 */
	protected Map<String, Object> globalParams = new HashMap<String, Object>();
	protected List<CtUrlParser> urlParsers = new ArrayList<CtUrlParser>();
	protected Map<String, String> actParsers = new HashMap<String, String>();
	/**
	 * Gets the instance from UserAppEnv's jniCall with code "0", passing the context through. Many
	 * static helpers call this without a null check, so they assume the application has already
	 * been created.
	 */
	public static UserApp curApp(Context activity){
		return (UserApp)UserAppEnv.getAppEnv().jniCall("0", activity);
	}
	/**
	 * Same lookup with no context.
	 */
	public static UserApp curApp(){
		return curApp(null);
	}
	/**
	 * Handle to the "APP_PARAM" preferences. Each instance getter and setter opens it lazily when
	 * it is null, and doAppExit sets it back to null, so the next access reopens the same file.
	 */
	protected SharedPreferences app_params;
	public void setAppParams(SharedPreferences pref){
		this.app_params = pref;
	}
	/**
	 * One shared toast that showToastEx reuses: each message updates this object's text and
	 * duration instead of making a new toast. doInitAppInMainProcess creates it on the application
	 * context.
	 */
	protected static Toast toast;
	/**
	 * Key names for manifest metadata and preferences; CHANNEL_KEY, CHANNEL_ID_KEY and
	 * CHANNEL_AD_ID_KEY are also keys inside the Downloads JSON parameter file.
	 */
	static final String CHANNEL_KEY = "UMENG_CHANNEL";
	static final String WELTARIA_KEY = "WELTARIA_KEY";
	static final String VERTYPE_KEY = "APPVER_TYPE";
	static final String CHANNEL_ID_KEY = "UMENG_CHANNEL_ID";//渠道ID的屬性名
	static final String CHANNEL_AD_ID_KEY = "UMENG_CHANNEL_AD_ID"; // 广告渠道id的属性名
	/**
	 * Guard for restoreAppInfo, so saved data is merged back only once for each instance.
	 */
	protected boolean isRestored = false;
	/**
	 * Read only by mainActInit; when true, setting the main activity runs isEmulator.
	 */
	public boolean checkEmulator = false;
	protected boolean isGameApp = true;
	static final String FINDPWD_HINT_PARAM = "FINDPWD_HINT";	//找回密码的提示
	/**
	 * In-memory cache for getDeviceId; once set, getDeviceId returns it without touching
	 * preferences.
	 */
	public String g_dbt_devceid = null;

	/**
	 * Kept newest first by the lifecycle callbacks: created activities go in at index 0 and
	 * destroyed ones are removed, so getTopAct returns the most recently created live activity.
	 */
	private static List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Set true when the started-activity count falls to zero and false when the first activity
	 * starts again.
	 */
	private static boolean isBackground;
	public static boolean isBackground(){
		return isBackground;
	}
	/**
	 * The exception handler is registered before initApp, so it is in place for the rest of
	 * start-up; initApp itself does work only in the main process.
	 */
	@Override
	public void onCreate() {
		LogD("app create");
		super.onCreate();
		UserAppEnv.initStaticLibrary(this);
		AppExceptionHandler.getInstance().init(this);	//注册Exception监听
		
		initApp();
	}

	/**
	 * Runs before onCreate. The multidex installer and the installTinker hook of a manager class
	 * are found by reflection, so the app runs whether or not those classes are present, and a
	 * missing class only logs. showLog is still false here, so these logs appear only in debug
	 * builds.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		try {
			Class multiDexClass = Class.forName("android.support.multidex.MultiDex");
			Method methodFromName = multiDexClass.getMethod("install",Context.class);
			methodFromName.invoke(null, this);
		} catch (Exception e) {
			LogE("没有导入分包jar");
		}
		try {
			Class buglyManagerClass = Class.forName("com.weltaria.third.manager.BuglyManager");
			Method methodFromName = buglyManagerClass.getMethod("installTinker",Context.class);
			methodFromName.invoke(null, base);
		} catch (Exception e) {
			LogD("没有导入TinkerSDK");
		}

	}

	@Override
	public void onLowMemory() {
		LogD("mem low");
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		LogD("app term");
		doAppExit();
		super.onTerminate();
	}
	
	/**
	 * Called when an entry activity starts. If the app was exited it first re-runs initApp; the
	 * helper start-up calls run only when appStarted is false, and clearing appExited afterwards
	 * keeps a later call from initialising again.
	 */
	public void onAppStart(){
		if (appExited) initApp();
		if (!appStarted){
			LogD("app on start...");
			BaseActivityHelper.setDebugMode(isDebugVersion());
			BaseActivityHelper.syncFeedback(this);	//获取新反馈
			BaseActivityHelper.updateOnlineConfig(this);	//更新参数列表
			BaseActivityHelper.initServerURL(this);	//初始化服务器参数
			appStarted = true;
			LogD("app started...");
		}
		appExited = false;
	}
	
	/**
	 * A null activity leaves lastActName unchanged.
	 */
	public void onResume(Activity activity){
		if (activity != null){
			lastActName = activity.getClass().getName();
		}
	}
	
	public void onAppError(String msg){
		BaseActivityHelper.reportError(this, msg);
	}
	
	/**
	 * Synchronized so two callers cannot run main-process init at once. It compares the current
	 * process name with the package name, so a secondary process, for example one named
	 * "<pkg>:remote", skips init. If the process name cannot be found, getProcessName gives null,
	 * equals returns false and nothing is initialised.
	 */
	public synchronized void initApp(){
		LogD("app init...");

		// 只在主进程中初始化
		String curProcess = UserApp.getProcessName(this, android.os.Process.myPid());
		String pkName = getAppPkgName(this);
		if (pkName.equals(curProcess)) {
			doInitAppInMainProcess();
		}
	}
	/**
	 * The order matters. appContext and the lifecycle callbacks come first. The two managers are
	 * registered with DBTClient before DBTClient.getManager is called for them at the end. showLog
	 * is read early so later logs follow it. getLogSwitch calls getAppChannel, so the channel may
	 * be resolved and saved here as well.
	 */
	public void doInitAppInMainProcess() {
		LogD("app init ex...");
		UserAppEnv.appContext = this;
		registerActivityLifecycleCallbacks();
		UserAppEnv.getAppEnv().jniCall("1","1");
        showLog  = getLogSwitch();
		LogD("test, doInitAppInMainProcess initStatistics start");
		DBTClient.registerManager(FirebaseManager.class,"com.weltaria.third.manager.FirebaseManagerImp");
		DBTClient.registerManager(FireconfigManager.class,"com.weltaria.third.manager.FireconfigManagerImp");
		BaseActivityHelper.initStatistics(this, getThreadPool());
		LogD("test, doInitAppInMainProcess initStatistics end");
		BaseActivityHelper.uploadDownAndOpenInThread();

		UserAppHelperTemplate.getInstance().init(this);
		// 初始化 bugly
		BaseActivityHelper.initBuglyStatic(this);
		// 初始化在线时长模块
		DBTOnlineTimeAgent.init(this);

		// Created here on the application context so that later toasts from any context can reuse
		// one object.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		BaseActivityHelper.onEventNextDayStart(this);	//次日开启
		DBTStatisticsAgent.instance().startRun(this);
		DBTClient.getManager(FirebaseManager.class).init(this);
		DBTClient.getManager(FireconfigManager.class).init();
		LogD("app init ex End...");
	}
	/**
	 * Looks through the running processes for a matching pid. It returns null when the system
	 * gives no list or when no entry has that pid.
	 */
	public static String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}
	
	/**
	 * Marks the app started without running onAppStart's helper calls, stores the context and then
	 * runs mainActInit, which does the emulator check only when checkEmulator is true.
	 */
	public void setMainAct(Context act){
		if (!appStarted){
			LogD("app started...");
			appStarted = true;
		}
		mainActivity = act;
		mainActInit();
	}
	
	public Context getMainAct(){
		return mainActivity;
	}
	
	/**
	 * With no app instance it reports false, while isAppExited reports true, so both treat a
	 * missing instance as not running.
	 */
	public static boolean isAppStarted(){
		if (curApp() == null) return false;
		return curApp().appStarted;
	}
	
	public static boolean isAppExited(){
		if (curApp() == null) return true;
		return curApp().appExited;
	}	
	
	/**
	 * Clears the saved global parameters, marks the app exited and drops the preference handle
	 * before notifying the helper. System.exit(0) then ends the process, so no statement after a
	 * call to this method runs.
	 */
	public void doAppExit(){
		LogD("app exit..");
		clearSaveAppInfo();
		appExited = true;
		app_params = null;
		BaseActivityHelper.onKillProcess(this);
		System.exit(0);
	}
	
	/**
	 * Resets the map to guest defaults. These three keys are the only ones updateUserInfo can
	 * overwrite until restoreUserInfo adds more.
	 */
	public void initDefUserProps(){
		userProps.clear();
		userProps.put("USERID", 0);
		userProps.put("USERNAME", "guest");
		userProps.put("REALNAME", "游客");
	}
	
	public Map<String, Object> getUserProps(){
		return userProps;
	}
	
	/**
	 * Every value is stored as a string, and null becomes "", so restoreUserInfo brings values
	 * back as strings, not as their original types.
	 */
	public void saveUserInfo(){
		//保存用户属性
		SharedPreferences prefs = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : userProps.keySet()){
			String val = TypeUtil.ObjectToString(userProps.get(key));
			if (val == null) val = "";
			editor.putString(key, val);
		}
		// commit writes synchronously, so the data is on disk when this returns.
		editor.commit();
	}
	
	/**
	 * Keys are matched after upper-casing: {"userName": "a"} overwrites USERNAME, keys not already
	 * in userProps are ignored, and a null or empty map changes nothing.
	 */
	public void updateUserInfo(Map<String, Object> userinfo){
		if (userinfo == null || userinfo.isEmpty()) return;
		for (String key : userinfo.keySet()){
			if (userProps.containsKey(key.toUpperCase())){
				userProps.put(key.toUpperCase(), userinfo.get(key));
			}
		}
	}
	
	public void initGlobalParams(){
		globalParams.clear();
	}
	
	/**
	 * Returns the TypeUtil string form of the stored object; a missing key passes null to
	 * TypeUtil.
	 */
	public String getGParamValue(String key){
		return TypeUtil.ObjectToString(globalParams.get(key));
	}
	
	public Object getGParamObject(String key){
		return globalParams.get(key);
	}
	
	public void removeGParam(String key){
		globalParams.remove(key);
	}
	
	public void setGParamValue(String key, Object val){
		globalParams.put(key, val);
	}
	
	public Map<String, Object> getGParamMap(){
		return globalParams;
	}
	
	/**
	 * Only String, Character, StringBuffer and Number values are written, each as a string, so
	 * maps, lists and other objects are lost on restore. The file is not cleared first, so keys
	 * removed from globalParams stay in it until clearSaveGParamMap runs.
	 */
	public void saveGParamMap(){
		//保存GParam属性
		SharedPreferences prefs = getSharedPreferences("GPARAM_DATA", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : globalParams.keySet()){
			Object val = globalParams.get(key);
			if (!(val instanceof String)
					&& !(val instanceof Character)
					&& !(val instanceof StringBuffer)
					&& !(val instanceof Number))
				continue;
			String str = TypeUtil.ObjectToString(val);
			if (str == null) str = "";
			editor.putString(key, str);
		}
		editor.commit();
	}

	/**
	 * Static variant that opens "APP_PARAM" on every call instead of using the cached handle; both
	 * reach the same file.
	 */
	public static String getSharePrefParamValue(Context act, String key, String defval){
		return act.getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE).getString(key, defval);
	}
	
	/**
	 * The instance getters and setters share the lazily opened app_params handle.
	 */
	public String getSharePrefParamValue(String key, String defval){
		if (app_params == null) app_params = getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);
		return app_params.getString(key, defval);
	}
	
	public int getSharePrefParamIntValue(String key, int defval){
		if (app_params == null) app_params = getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);
		return app_params.getInt(key, defval);
	}
	
	public boolean getSharePrefParamBooleanValue(String key,boolean defval){
		if (app_params == null) app_params = getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);
		return app_params.getBoolean(key, defval);
	}
	
	/**
	 * Writes with commit, so the value is saved before this returns; it uses the same "APP_PARAM"
	 * file as the instance setters.
	 */
	public static void setSharePrefParamValue(Context act, String key, String value){
		act.getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
	
	public void setSharePrefParamValue(String key, String value){
		if (app_params == null) app_params = getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);
		app_params.edit().putString(key, value).commit();
	}
	
	public void setSharePrefParamIntValue(String key, int value){
		if (app_params == null) app_params = getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);
		app_params.edit().putInt(key, value).commit();
	}
	
	public void setSharePrefParamBooleanValue(String key, boolean value){
		if (app_params == null) app_params = getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);
		app_params.edit().putBoolean(key, value).commit();
	}
	
	public void removeSharePrefParam(String key){
		if (app_params == null) app_params = getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);
		app_params.edit().remove(key).commit();
	}			
	
	public static void removeSharePrefParam(Context ctx, String key){
		ctx.getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE).edit().remove(key).commit();
	}			
	
	/**
	 * Treats null, a cancel exception and an interrupt as cancellation, so a task that ends with
	 * no message counts as cancelled, not failed.
	 */
	public static boolean isTaskCancelMessage(Object msg){
		if (msg == null 
				|| msg instanceof AppRuntimeCancelException 
				|| msg instanceof InterruptedException){
			return true;
		}
		return false;
	}

	/**
	 * The title is skipped when null or empty, and the only button dismisses the dialog; ctx must
	 * be able to show a dialog.
	 */
	public static void showMessage(Context ctx, String title, String msg){
		 AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		 if (title != null && title.length()>0) builder.setTitle(title);
		 builder.setMessage(msg);
		 builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		 builder.show();
	}

	/**
	 * Uses the material light alert theme from API 21. The dialog cannot be cancelled by back or
	 * an outside touch, so only its buttons close it. The positive button is added only when msg
	 * is non-empty and positive is non-null, while the cancel button is always added, even if
	 * cancelListener is null.
	 */
	@TargetApi(21)
	public static void showMessage2(final Context context, final String title, final String msg, final String positiveMsg, final DialogInterface.OnClickListener positive,
							final DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder;
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(context);
		}
		if(!TextUtils.isEmpty(title)) builder.setTitle(title);
		if(!TextUtils.isEmpty(msg)) builder.setMessage(msg);
		builder.setCancelable(false);
		if (!TextUtils.isEmpty(msg) && positive != null) builder.setPositiveButton(positiveMsg, positive);
		builder.setNeutralButton("取消", cancelListener);
		AlertDialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	public static void showToast(Context context, String message){
		showToastEx(context, message, false);
	}
	
	public static void showToast(String message){
		showToastEx(null, message, false);
	}	
	
	/**
	 * Falls back to the app instance when context is null and returns quietly if that is null too.
	 * The shared toast is created only once, but text and duration are set on every call, so a
	 * long request after a short one shows long.
	 */
	public static void showToastEx(Context context, String message, boolean longtime){
		Context cxt = context;
		if (cxt == null) cxt = curApp(null);
		if (cxt == null) return;
		if(toast == null)
			toast = Toast.makeText(cxt, "", longtime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		
		toast.setText(message);
		toast.setDuration(longtime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static void showToastLong(Context context, String message){
		showToastEx(context, message, true);
	}
	
	public static void showToastLong(String message){
		showToastEx(null, message, true);
	}
	
	/**
	 * Posts the toast to the UI thread of the newest tracked activity; if no activity is tracked
	 * it only logs and shows nothing.
	 */
	public static void showToastInThread(final Context context, final String message, final boolean longtime){
		if (getTopAct() != null) {
			getTopAct().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToastEx(context, message, longtime);
				}
			});
		} else {
			LogD(UserApp.TAG, "没有有效的activity");
		}
	}
	
	/**
	 * ctx must be an Activity because of the casts. With finish true the current activity closes
	 * after the new one is launched, and the slide-in transition is applied either way.
	 */
	public static void startActivity(Context ctx, Class<?> cls, boolean finish, Bundle extras){
		Intent it = new Intent(ctx, cls);
		if (extras != null) it.putExtras(extras);
		ctx.startActivity(it);
		if (finish) ((Activity)ctx).finish();
		((Activity)ctx).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}	
	
	/**
	 * Uses request code 0 and no custom transition; ctx must be an Activity.
	 */
	public static void startActivityForResult(Context ctx, Class<?> cls, boolean finish, Bundle extras){
		Intent it = new Intent(ctx, cls);
		if (extras != null) it.putExtras(extras);
		((Activity)ctx).startActivityForResult(it, 0);
		if (finish) ((Activity)ctx).finish();
	}	

    public static boolean isDebugVersion(){
    	return !IS_PRO_MODE;
    }
	
	/**
	 * Reads the generated BuildConfig.DEBUG of the app's package by reflection; any failure, such
	 * as no class under that package name, gives false.
	 */
	public static boolean isDevVersion(){
		try{
			String packageName=getAppPkgName(null);
			Class classE = Class.forName(packageName+".BuildConfig");
			Field mField = classE.getField("DEBUG");
			return (Boolean) mField.get(classE);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}	
	
	public static void LogI(String msg){
		LogI(TAG, msg);
	}	
    
	/**
	 * Prints only in debug builds or when showLog is on; LogE uses the same gate.
	 */
	public static void LogI(String tag, String msg){
        if (isDebugVersion() || UserApp.showLog){
            Log.i(tag, msg);
        }
    }
    
	public static void LogE(String msg){
		LogE(TAG, msg);
	}
	
	public static void LogE(String tag, String msg){
        if (isDebugVersion() || UserApp.showLog){
            Log.e(tag, msg);
        }
    }
	
	public static void LogD(String msg){
		LogD(TAG, msg);
	}
    
	/**
	 * Also drops a message whose tag or text is null, so a null message cannot reach the Android
	 * logger.
	 */
	public static void LogD(String tag, String msg){
        if ((isDebugVersion() || UserApp.showLog) && tag != null && msg != null){
            Log.d(tag, msg);
        }
    }
	
	public static String getDeviceId_2() {
		return getDeviceId(false);
	}

	/**
	 * Synchronized on the class. It checks the in-memory cache, then the DBT_DEVICEID preference,
	 * then builds a name-based UUID from the Android ID. When the Android ID equals one fixed
	 * value it uses the telephony device id instead, or a random UUID when that id is empty, "0"
	 * or starts with "000". The result is cached and saved, so it stays the same until app data is
	 * cleared.
	 */
	public static synchronized String getDeviceId(boolean showException){
		String g_dbt_devceid = curApp().g_dbt_devceid;
		if (!TextUtils.isEmpty(g_dbt_devceid)) {
			return g_dbt_devceid;
		}
		g_dbt_devceid = curApp().getSharePrefParamValue("DBT_DEVICEID", "");
		if (!TextUtils.isEmpty(g_dbt_devceid)) {
			curApp().g_dbt_devceid = g_dbt_devceid;
			return g_dbt_devceid;
		}
		try{
			String android_id = getAndroidId();
			if (android_id == null || android_id.length() == 0){
				// With showException true the thrown exception is caught below, which leaves
				// g_dbt_devceid at the empty preference value; the empty check then shows a toast
				// and kills the process. With it false, an empty Android ID still produces a UUID
				// from the empty string.
				if (showException) 
					throw new AppRuntimeException("错误：不支持的设备");
				else 
					android_id = "";
			}
			if (!"9774d56d682e549c".equals(android_id))
				g_dbt_devceid = UUID.nameUUIDFromBytes(android_id.getBytes("UTF-8")).toString();
			else {
				TelephonyManager TelephonyMgr = (TelephonyManager)curApp().getSystemService(Context.TELEPHONY_SERVICE);
				String szImei = TelephonyMgr.getDeviceId();
				if (szImei != null && szImei.length() > 0 && !"0".equals(szImei) && !szImei.startsWith("000"))
					g_dbt_devceid = UUID.nameUUIDFromBytes(szImei.getBytes("UTF-8")).toString();
				else {
					g_dbt_devceid = java.util.UUID.randomUUID().toString();
				}
			}
		} catch (Exception e) {
			if (isDebugVersion())
				e.printStackTrace();
		}
		
		// Only reached empty when every source failed; in lenient mode a random UUID is used, so
		// this method never returns empty then.
		if (g_dbt_devceid == null || g_dbt_devceid.length() == 0){
			if (showException){
				showToast("错误：不支持的设备");
				UserApp.killProcess();
			} else {
				g_dbt_devceid = java.util.UUID.randomUUID().toString();
			}
		}
		curApp().g_dbt_devceid = g_dbt_devceid;

		curApp().setSharePrefParamValue("DBT_DEVICEID", g_dbt_devceid);
		return g_dbt_devceid;
	}

	/**
	 * A new random UUID on every call; nothing is stored.
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	@TargetApi(21)
	public static String getPhoneInfo(){
		String phoneStr = "";
		String mImsi = getIMSI();
		if (!TextUtils.isEmpty(mImsi)) {
			if (mImsi.startsWith("46000") || mImsi.startsWith("46002")) {
				// 中国移动
				phoneStr = "China Mobile";
			} else if (mImsi.startsWith("46001")) {
				// 中国联通
				phoneStr = "China Unicom";
			} else if (mImsi.startsWith("46003")) {
				// 中国电信
				phoneStr = "China Telecom";
			}
		}
		String android_id = getAndroidId();
		String cpuAbi = getCpuAbi();
	    return String.format(Locale.ENGLISH,
	    		"ANDROID:%s,MANUFACTURER:%s,BRAND:%s,BOARD:%s,MODEL:%s,PRODUCT:%s,DISPLAY:%s,HARDWARE:%s,CPU_ABI:%s," +
	    				"DEVICE:%s,FINGERPRINT:%s,BOOTLOADER:%s,HOST:%s,RADIO:%s,TAGS:%s,TIME:%s,TYPE:%s,USER:%s,SDK:%s,RELEASE:%s," +
	    				"INCREMENTAL:%s,PhoneNo:%s,IMSI:%s,SP:%s"
	    		, android_id, Build.MANUFACTURER, Build.BRAND, Build.BOARD, Build.MODEL, Build.PRODUCT, Build.DISPLAY,
	    		Build.HARDWARE, cpuAbi, Build.DEVICE, Build.FINGERPRINT, Build.BOOTLOADER, Build.HOST, Build.getRadioVersion(),
	    		Build.TAGS, Build.TIME, Build.TYPE, Build.USER, Build.VERSION.SDK_INT,Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL,
	    		"", mImsi, phoneStr);
	}

	@TargetApi(21)
	public static String getPhoneInfo2(){
		String phoneStr = "";
		String mImsi = getIMSI();
		if (!TextUtils.isEmpty(mImsi)) {
			if (mImsi.startsWith("46000") || mImsi.startsWith("46002")) {
				// 中国移动
				phoneStr = "China Mobile";
			} else if (mImsi.startsWith("46001")) {
				// 中国联通
				phoneStr = "China Unicom";
			} else if (mImsi.startsWith("46003")) {
				// 中国电信
				phoneStr = "China Telecom";
			}
		}
		String cpuAbi = getCpuAbi();
		return String.format(Locale.ENGLISH,
				"MANUFACTURER:%s,BRAND:%s,BOARD:%s,MODEL:%s,PRODUCT:%s,DISPLAY:%s,HARDWARE:%s,CPU_ABI:%s," +
						"DEVICE:%s,FINGERPRINT:%s,BOOTLOADER:%s,HOST:%s,RADIO:%s,TAGS:%s,TIME:%s,TYPE:%s,USER:%s,SDK:%d,RELEASE:%s," +
						"INCREMENTAL:%s,SP:%s,LANG:%s"
				, Build.MANUFACTURER, Build.BRAND, Build.BOARD, Build.MODEL, Build.PRODUCT, Build.DISPLAY,
				Build.HARDWARE, cpuAbi, Build.DEVICE, Build.FINGERPRINT, Build.BOOTLOADER, Build.HOST, Build.getRadioVersion(),
				Build.TAGS, Build.TIME, Build.TYPE, Build.USER, Build.VERSION.SDK_INT,Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL,
				phoneStr, getOsLanguage(null));
	}
	
	/**
	 * Any exception, for example from a missing telephony permission, leaves the result as "".
	 */
	public static String getPhoneNo(){
		TelephonyManager mTelephonyMgr = (TelephonyManager)curApp().getSystemService(Context.TELEPHONY_SERVICE);
		String number = "";
		try {
			String line = mTelephonyMgr.getLine1Number();
			if (line != null){
				number = mTelephonyMgr.getLine1Number();
			}
		}
		catch (Exception ex) {
		}
		return number;
	}
	
    @Deprecated
	public static String getLocalMacAddress() {
		String storeString = "";
		String Mac = "";
		try {
			// 行模拟命令执行
			java.lang.Process ph = java.lang.Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(ph.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			// 取结果中的第一行
			while (Mac != null) {
				Mac = input.readLine();
				if (Mac != null) {
					storeString = Mac.trim();// 去空格
					break;
				}
			}
			input.close();
			ph.destroy();
		} catch (Exception re) {
			re.printStackTrace();
		}

		if (storeString == null || "".equals(storeString)) {
			try {
				String address = "/sys/class/net/eth0/address";
				storeString = loadFileAsString(address).toUpperCase()
						.substring(0, 17);
			} catch (Exception re) {
				re.printStackTrace();
			}
		}

		return storeString;
	}

	/**
	 * Delegates to MacAddress.getMac with the given context or the app; it returns "" only when
	 * neither is available.
	 */
	public static String getLocalMacAddress(Context ctx) {
		Context context = ctx;
		if (context == null) context = curApp();
		if (context != null){
			LogD("test, doInitAppInMainProcess getLocalMacAddress end");
			return MacAddress.getMac(context);
		}
		return "";
	}

	/**
	 * Reads in 4096-character chunks until read returns -1, appending only the characters actually
	 * read each time.
	 */
	private static String loadFileAsString(String fileName) throws Exception {
		FileReader reader = new FileReader(fileName);
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		int readLength = reader.read(buffer);
		while (readLength >= 0) {
			builder.append(buffer, 0, readLength);
			readLength = reader.read(buffer);
		}
		reader.close();
		return builder.toString();
	}

	/**
	 * Never returns null: exceptions and a null setting both give "".
	 */
	public static String getAndroidId(){
		String andrid_id = "";
		try{
			andrid_id = Settings.Secure.getString(curApp().getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e){}
		if (andrid_id == null) andrid_id = "";
		return andrid_id;
	}
	
    /**
     * Returns Build.SERIAL, or "" when it is null or "unknown" (any case).
     */
    public static String getCpuId() {
        String serial = "";
		try{
			serial = Build.SERIAL;
		}
		catch (Exception ex)
		{ 
		}
        if (serial == null || serial.equalsIgnoreCase("unknown")) serial = "";
        return serial;
    }

	/**
	 * Below API 21 it joins CPU_ABI and CPU_ABI2 when the second is set. From API 21 it
	 * comma-joins all 64-bit ABIs, or the 32-bit ones only when there are no 64-bit ABIs, so
	 * {"arm64-v8a"} gives "arm64-v8a" even if 32-bit ABIs also exist.
	 */
	public static String getCpuAbi(){
    	String abi = "";
		try{
			if (Build.VERSION.SDK_INT < 21){
				if (TextUtils.isEmpty(Build.CPU_ABI2)) {
					abi = Build.CPU_ABI;
				} else {
					abi = String.format("%s,%s", Build.CPU_ABI, Build.CPU_ABI2);
				}
			} else {
				if (Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
					for (int i = 0; i < Build.SUPPORTED_64_BIT_ABIS.length; i++) {
						if (i == 0) {
							abi = Build.SUPPORTED_64_BIT_ABIS[i];
						} else {
							abi = String.format("%s,%s", abi, Build.SUPPORTED_64_BIT_ABIS[i]);
						}
					}
				} else if (Build.SUPPORTED_32_BIT_ABIS != null) {
					for (int i = 0; i < Build.SUPPORTED_32_BIT_ABIS.length; i++) {
						if (i == 0) {
							abi = Build.SUPPORTED_32_BIT_ABIS[i];
						} else {
							abi = String.format("%s,%s", abi, Build.SUPPORTED_32_BIT_ABIS[i]);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        return abi;
	}
	
	//需要权限
	public static String getIMEI(){
		String imei = "";
		try{
			TelephonyManager tm = (TelephonyManager)curApp().getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e){}
		if (imei == null) imei = "";
		return imei;
	}
	
	//需要权限
	public static String getIMSI(){
		String imsi = "";
		try{
			TelephonyManager tm = (TelephonyManager)curApp().getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (Exception e){}
		if (imsi == null) imsi = "";
		return imsi;
	}

    /**
     * Returns a comma-joined list of installed non-system packages, excluding this app. On an
     * exception it returns whatever was built so far, which may be "".
     */
    public static String getInstallInfo(){
        List<PackageInfo> packages = null;
        String strPackages = "";
        try {
        	packages = curApp().getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0// 过滤系统应用
                		&& (!curApp().getPackageName().equals(packageInfo.packageName))) {	//过滤当前应用
        			if (strPackages.isEmpty())
        				strPackages = packageInfo.packageName;
        			else
        				strPackages += "," + packageInfo.packageName;
                }
             }
        	return strPackages;
        } catch (Exception e) {
        	LogD("===============获取应用包信息失败");
        	return strPackages;
        }
    }	
    
    // 检查常见路径下是否存在su
    public static boolean isRootSystem(){
    	if (!ContantReader.getAdsContantValueBool("allowCheckRoot", true)) return false;
    	try{
    		String paths[] = {"/system/bin/","/system/xbin/","/system/sbin/","/sbin/","/vendor/bin/"};
    		for (int i = 0; i < paths.length; i++){
    			File f = new File(paths[i] + "su");
    			if(f.exists()) return true;
    		}
    	}catch(Exception ex){
    		return false;
    	}
    	return false;
    }
    
    /**
     * Static cache of the Downloads JSON file, shared by all instances and loaded at most once by
     * getSDCardParamCacheMap.
     */
    private static Map sdCardParamMap;
    /**
     * Keeps a second write task from being queued while one is pending. A save requested in that
     * window is skipped, and its cached value reaches the file only if the pending task has not
     * yet serialised the map, or at a later save.
     */
    private boolean isSaveSDCardParamsIng; // 是否正在写SD卡参数
    
    
    /**
     * Ignores ctx and returns the SDK level as text, for example "28".
     */
    public static String getOsVersion(Context ctx){
		return TypeUtil.ObjectToString(Build.VERSION.SDK_INT);
    }
    
    /**
     * Returns the default locale's toString form, for example "zh_CN" or "en_US".
     */
    public static String getOsLanguage(Context ctx){
		return Locale.getDefault().toString();
    }
    
    /**
     * Maps "zh" and "zh_CN" to "zh_CN" and "zh_TW" and "zh_HK" to "zh_TW"; any other form,
     * including ones with extra script parts, gives "".
     */
    public static String getAppLanguage(Context ctx){
    	String lang = getOsLanguage(ctx);
    	if ("zh".equals(lang) || "zh_CN".equals(lang))
    		return "zh_CN";
    	if ("zh_TW".equals(lang) || "zh_HK".equals(lang))
    		return "zh_TW";
    	return "";
    }
    
    public static Boolean canReceiverBootStart(Context ctx, String receiverName){
    	return isReceiverEnable(ctx, receiverName, Intent.ACTION_BOOT_COMPLETED);
    }
    
    /**
     * Asks for the receivers of every installed app for this action and matches on class name
     * alone, not on package.
     */
    public static Boolean isReceiverEnable(Context ctx, String receiverName, String actionName){
    	if (ctx == null) ctx = curApp();
    	PackageManager packageManager = ctx.getPackageManager();
    	List<ResolveInfo> listInfo = packageManager.queryBroadcastReceivers(new Intent(actionName, null), 0);	//搜索接收该广播的所有应用
    	for (ResolveInfo info : listInfo){
			if (info.activityInfo != null
					&& info.activityInfo.name.equals(receiverName)){
				return true;
			}
    	}
    	return false;
    }
    
    //获取应用版本名
	public static String getVersionName(Context ctx) {
		if (ctx == null) ctx = curApp();
		String versionname = "";
		try {
			PackageManager packageChecker = ctx.getPackageManager();
			String packageName = ctx.getPackageName();

			PackageInfo packageInfo;
			packageInfo = packageChecker.getPackageInfo(packageName, 0);
			versionname = packageInfo.versionName;

		 } catch (PackageManager.NameNotFoundException e) {
			 e.printStackTrace();
		 }
		return versionname;
	 }
	
	/**
	 * Falls back to the app instance when ctx is null.
	 */
	public static String getAppPkgName(Context ctx){
		if (ctx == null) ctx = curApp();
		ApplicationInfo appInfo = ctx.getApplicationInfo();
		return appInfo.packageName;
	}
	
	//获取应用版本号
	public static int getVersionCode(Context ctx) {
		if (ctx == null) ctx = curApp();
		int versioncode = 0;
		PackageManager packageChecker;
		try {
			packageChecker = ctx.getPackageManager();
			String packageName = ctx.getPackageName();

			PackageInfo packageInfo = packageChecker.getPackageInfo(packageName,
					0);
			versioncode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versioncode = -1;
		}
		return versioncode;
	}
	
	//当前打包的数据版本
	public static String getDataVersion() {
		return curApp().getString(R.string.data_ver);
	}
	
	//当前打包的应用类型
	public static String getAppType(){
		return curApp().getString(R.string.app_type);
	}
	
	/**
	 * Reads APPVER_TYPE from manifest metadata as a string, then as a positive int, then as a
	 * positive long, because a typed Bundle getter returns its default when the stored type
	 * differs. An absent or non-positive value, or missing metadata, gives "".
	 */
	public static String getAppVerType(){
		Context ctx = curApp();
		String ver_type = "";
		try {
			ApplicationInfo appInfo = ctx
					.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo.metaData.getString(VERTYPE_KEY) != null) {
				ver_type = appInfo.metaData.getString(VERTYPE_KEY);
			} else {
				if (appInfo.metaData.getInt(VERTYPE_KEY) > 0) {
					ver_type = String.format(Locale.ENGLISH, "%d", appInfo.metaData.getInt(VERTYPE_KEY));
				} else {
					if (appInfo.metaData.getLong(VERTYPE_KEY) > 0) {
						ver_type = TypeUtil.ObjectToString(appInfo.metaData.getLong(VERTYPE_KEY));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver_type;
	}

	/**
	 * True until setLastVer saves the current version name under LAST_USE_VERSION; on first launch
	 * the stored value is "", so it returns true.
	 */
	public static boolean isFirstStartVer(Context activity) {
		// 获取当前的版本号
		String ver = getVersionName(activity == null ? UserApp.curApp()
				: activity);
		String lastUseVer = UserApp.curApp().getSharePrefParamValue("LAST_USE_VERSION", "");
		return !ver.equals(lastUseVer);
	}

	public static void setLastVer(Context activity) {
		String ver = getVersionName(activity == null ? UserApp.curApp()
				: activity);
		UserApp.curApp().setSharePrefParamValue("LAST_USE_VERSION", ver);
	}
	
	//应用首次安装的时间
	public static long getFirstInstallTime(){
		long firstInstallTime = 0;
		try {
			PackageInfo info = curApp().getPackageManager().getPackageInfo(curApp().getPackageName(), 0);
			firstInstallTime = info.firstInstallTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return firstInstallTime;
	}
	
	//应用当前安装或升级到当前版本的更新时间
	public static long getCurrentInstallTime(){
		long lastUpdateInstallTime = 0;
		try {
			PackageInfo info = curApp().getPackageManager().getPackageInfo(curApp().getPackageName(), 0);
			lastUpdateInstallTime = info.lastUpdateTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastUpdateInstallTime;
	}	
	
	/**
	 * Tests four signs in order and reports the first match through
	 * BaseActivityHelper.reportError: an empty Android ID (1), known SDK build values (2, with the
	 * Build fields), an attached debugger in a release build (3) and the operator name "Android"
	 * (5). Any exception also counts as an emulator.
	 */
	public boolean isEmulator(Context ctx) {
		try {
			String deviceId = "";
			try {
				deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
			}
			TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String operatorName = manager.getNetworkOperatorName();
			boolean isEmulator = TextUtils.isEmpty(deviceId);
			if (isEmulator) {
				BaseActivityHelper.reportError(ctx, "测试到模拟器了,原因:1");
				return isEmulator;
			}

			isEmulator = "google_sdk".equals(Build.PRODUCT)
					|| "sdk".equals(Build.PRODUCT)
					|| "generic".equals(Build.BOARD)
					|| "goldfish".equals(Build.HARDWARE)
					|| "generic".equals(Build.VERSION.CODENAME)
					|| "sdk".equals(Build.MODEL)
					|| Build.MODEL.contains("Android SDK built for x86");

			if (isEmulator) {
				BaseActivityHelper.reportError(ctx,
						String.format(Locale.ENGLISH, "测试到模拟器了,原因:2 %s,%s,%s,%s,%s,%s,%s",
								Build.PRODUCT,
								Build.BOARD,
								Build.BRAND,
								Build.DEVICE,
								Build.MODEL,
								Build.HARDWARE,
								Build.VERSION.CODENAME));
				return isEmulator;
			}

			isEmulator = Debug.isDebuggerConnected() && !isDebugVersion();
			if (isEmulator) {
				BaseActivityHelper.reportError(ctx, "测试到模拟器了,原因:3");
				return isEmulator;
			}

			isEmulator = "Android".equalsIgnoreCase(operatorName);
			if (isEmulator) {
				BaseActivityHelper.reportError(ctx, "测试到模拟器了,原因:5");
				return isEmulator;
			}

			return isEmulator;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Runs getprop for ro.kernel.qemu and parses the first output line as an int; only 1 gives
	 * true. Empty output, a parse error or a failed command all give false.
	 */
	boolean isRunningInEmualtor() {
		boolean qemuKernel = false;
		DataOutputStream os = null;
		Process p = null;
		try {
			p = Runtime.getRuntime().exec("getprop ro.kernel.qemu");
			os = new DataOutputStream(p.getOutputStream());
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), "GBK"));
			os.writeBytes("exit\n");
			os.flush();
			p.waitFor();
			int qemuProp = Integer.valueOf(reader.readLine());
			if (qemuProp == 1) {
				qemuKernel = true;
			}
		} catch (Exception e) {
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				p.destroy();
			} catch (Exception ex) {
			}
			LogD("com.droider.checkqemu", "run finally");
		}
		return qemuKernel;
	}

	//判断是否安装指定的包
    public static boolean checkInstallPkg(Context ctx, String pkgname){
    	boolean bInstalled = false;
   		if (ctx == null) ctx = curApp();
		PackageManager packageChecker;
		try {
			packageChecker = ctx.getPackageManager();
			packageChecker.getPackageInfo(pkgname, 0);
			bInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			bInstalled = false;
		}
		return bInstalled;
    }
    
    /**
     * Turns off interstitial ads first, and they stay off even if the launch fails. A missing
     * package shows a toast and returns false. Otherwise it starts the package's first launcher
     * activity in a new task, which is needed when starting from an application context. Any
     * exception while resolving or starting it shows a toast and returns false.
     */
    public boolean doOpenApp(String pkgName){
		setAllowShowInter(false);
		PackageManager packageManager = getPackageManager();
		PackageInfo pkgInfo = null;

		try {
			pkgInfo = packageManager.getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			showToast(getString(R.string.no_app));
			e.printStackTrace();
			return false;
		}
		try{
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pkgInfo.packageName);
	
			List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);
	
			ResolveInfo ri = apps.iterator().next();
			if (ri != null) {
				String packageName = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;
	
				Intent mainIntent = new Intent(Intent.ACTION_MAIN);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	
				ComponentName cn = new ComponentName(packageName, className);
	
				mainIntent.setComponent(cn);
				startActivity(mainIntent);
				
				return true;
			}
		}catch(Exception e){
			showToastInThread(this, "启动程序出现错误", false);
			e.printStackTrace();
		}
		return false;
	}

	public void openApp(String pkgName) {
		doOpenApp(pkgName);
	}
	
	public List<CtUrlParser> getUrlParsers(){
		return urlParsers;
	}
	
	public Map<String, String> getActParsers(){
		return actParsers;
	}
	
	/**
	 * A main activity of either known type closes through its own finishAct, and any other is cast
	 * to Activity and finished. With no main activity the process exits through doAppExit.
	 */
	public void exitApp() {
		if (mainActivity != null) {
			if (mainActivity instanceof MainAct) {
				((MainAct) mainActivity).finishAct();
			}else if(mainActivity instanceof MainActGroup){
				((MainActGroup) mainActivity).finishAct();
			} else {
				((Activity) mainActivity).finish();
			}
		} else
			curApp().doAppExit();
	}

	/**
	 * doAppExit already ends the process, so the app's exit steps run before the exit.
	 */
	public void finishApp() { // 退出进程
		curApp().doAppExit();
		System.exit(0);
	}

	/**
	 * getDeviceId calls this in strict mode when no device id can be made.
	 */
	public static void killProcess() {
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 平台Appkey
	 */
	public String getAppKey() {
		Context ctx = this;
		String key = "";
		try {
			ApplicationInfo appInfo = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA);

			if (appInfo.metaData.getString(WELTARIA_KEY) != null) {
				key = appInfo.metaData.getString(WELTARIA_KEY);
			} else {
				if (appInfo.metaData.getInt(WELTARIA_KEY) > 0) {
					key = String.format("%04d", appInfo.metaData.getInt(WELTARIA_KEY));
				} else {
					if (appInfo.metaData.getLong(WELTARIA_KEY) > 0) {
						key = TypeUtil.ObjectToString(appInfo.metaData.getLong(WELTARIA_KEY));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}

	/**
	 * Checks the old apptool_channel preference, then the Downloads file, then the CHANNEL_KEY
	 * preference (copied into the file), and only then parses the manifest. The manifest result is
	 * saved, so later calls return the same channel. Three formats are handled: one alphanumeric
	 * name, names joined by "|", and name:weight pairs; any other format or an exception gives "".
	 */
	public String getAppChannel() {
		// 老渠道id
		String aiwanjiChannelId = getSharePrefParamValue(this, "apptool_channel", "");
		if(!TextUtils.isEmpty(aiwanjiChannelId)) {
			return aiwanjiChannelId;
		}

		String sdChannel = getSDCardParamValue(CHANNEL_KEY, "");
		if(!TextUtils.isEmpty(sdChannel)) {
			return sdChannel;
		}

		String channel = getSharePrefParamValue(CHANNEL_KEY, "");
		if(!TextUtils.isEmpty(channel)) {
			saveSDCardParamValue(CHANNEL_KEY, channel);
			return channel;
		}

		Context ctx = this;
		int channelid = -1;

        try {
			ApplicationInfo appInfo = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA);

            String umengChannel = TypeUtil.ObjectToString(appInfo.metaData.get(CHANNEL_KEY));

			// 判断渠道为空
			if (TextUtils.isEmpty(umengChannel)) {
				Log.e(TAG, "渠道(channel)为空");
				return "";
			}

			// 如果是纯字母数字组成的渠道
			if (umengChannel.matches("^[a-zA-Z0-9]+$")) {
				Log.d(TAG, "只有单一渠道：" + umengChannel);
				channelid = -1;
				// 随机决定是否在渠道名称结尾追加"9"（9为广告渠道）
                int random360 = CommonUtil.getRandom(0, 1);
                if (random360 != 0) {
                    umengChannel = getChannelEndWith9(umengChannel);
                }
                return saveChannelToSP(umengChannel, channelid, random360);
			} else if (umengChannel.contains("|") && !umengChannel.contains(":")) {	//多渠道。没有比例
				Log.d(TAG, "多渠道。没有比例" + umengChannel);
				String[] splitArray = umengChannel.split("\\|");
				int random = CommonUtil.getRandom(0, splitArray.length - 1);
				umengChannel = splitArray[random];
				channelid = random;

				if (random == 0) {
					// 0渠道随机决定是否在渠道名称结尾追加"9"（9为广告渠道）
					int random360 = CommonUtil.getRandom(0, 1);
					if (random360 != 0) {
						umengChannel = getChannelEndWith9(umengChannel);
					}
					return saveChannelToSP(umengChannel, channelid, random360);
				} else {
					return saveChannelToSP(umengChannel, channelid, -1);
				}
			} else if (umengChannel.contains("|") && umengChannel.contains(":")) {
				// 多渠道。有比例：格式如：a:3|b:2|c:2
				Log.d(TAG, "多渠道。有比例：" + umengChannel);
				// 比例切割
				Pattern p = Pattern.compile("([a-zA-Z0-9]+):([0-9]+)");
				Matcher m = p.matcher(umengChannel);

				ArrayList<ChannelRendomBean> list = new ArrayList<ChannelRendomBean>();

                int total = 0;

                int index = 0;
                while (m.find()) {
                    String channel_key = m.group(1);
                    int maxVal = Integer.valueOf(m.group(2));

                    list.add(new ChannelRendomBean(index, maxVal, channel_key));
                    index ++;

                    total += maxVal;
                }

                // 计算渠道几率
                double random = Math.random();
                Log.d(TAG, "渠道随机数：" + random);

                int index2 = 0;
                for (int j = 0; j < list.size(); j++) {
                    ChannelRendomBean bean = list.get(j);

                    bean.setRateBegin(index2 * 1.0 / total);
                    index2 += bean.getRateNum();
                    bean.setRateEnd(index2 * 1.0 / total);

                    if (random >= bean.getRateBegin() && random <= bean.getRateEnd()) {
                    	Log.d(TAG, "渠道随机数匹配到的区间：" + bean.getRateBegin() + "到" + bean.getRateEnd());
                        channelid = bean.getId();
                        Log.d(TAG, "渠道随机数匹配到的id：" + channelid);
                        umengChannel = bean.getChannel();
                        Log.d(TAG, "渠道随机数匹配到的渠道：" + umengChannel);
                        if (channelid == 0) {
                            // 0渠道随机决定是否在渠道名称结尾追加"9"（9为广告渠道）
                            int random360 = CommonUtil.getRandom(0, 1);
                            if (random360 == 0) {
                                return saveChannelToSP(umengChannel, channelid, random360);
                            } else {
                                return saveChannelToSP(getChannelEndWith9(umengChannel), channelid, random360);
                            }
                        } else {
                            return saveChannelToSP(umengChannel, channelid, -1);
                        }
                    }
                }

			}
        } catch (Exception e) {
            Log.d(TAG, "渠道读取异常：" + e.getMessage());
            showToastInThread(curApp(), "渠道读取异常:" + e.getMessage(), true);
        }

		return "";
	}

    /**
     * A name ending in a digit has that digit replaced and any other name gets a 9 added: "abc1"
     * becomes "abc9" and "abc" becomes "abc9". "5" becomes "59" because the pattern needs a
     * character before the final digit.
     */
    private String getChannelEndWith9(String umengChannel) {
		// 以数字结尾时替换最后一位，否则追加
		if (umengChannel.matches("^[a-zA-Z0-9]+[0-9]$")) {
			umengChannel = umengChannel.substring(0, umengChannel.length() - 1) + "9";
		} else {
			umengChannel += "9";
		}
		return umengChannel;
    }

    /**
     * Changes only the in-memory cache, with no file write, and does nothing without storage
     * permission.
     */
    private void setSDCardParamCache(String key, String value) {
        if (!hasStoragePermission()) {
            return;
        }
        getSDCardParamCacheMap().put(key, value);
    }

    /**
     * Updates the cache and then schedules the write of the whole file.
     */
    private void saveSDCardParamValue(String key, String value) {
        if (!hasStoragePermission()) {
            return;
        }
        setSDCardParamCache(key, value);
        saveSDCardParams();
    }

    /**
     * Serialises the entire cache to JSON on the shared thread pool and replaces params.json under
     * the Downloads package folder.
     */
    private void saveSDCardParams() {
        if (!hasStoragePermission()) {
            return;
        }

        if (isSaveSDCardParamsIng) return;
        isSaveSDCardParamsIng = true;
        curApp().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String jsonStr = new Gson().toJson(getSDCardParamCacheMap());
                boolean success = writeJsonToFile(getSDCardParamPath(curApp()), "params.json", jsonStr);

                isSaveSDCardParamsIng = false;

                if (!success) LogE("写SD没有成功");
            }
        });
    }

    /**
     * Loads once. With storage permission it parses params.json, and Gson's null result for empty
     * or "null" input falls back to an empty map. Without permission the empty map is cached, so a
     * permission granted later does not reload the file.
     */
    private Map getSDCardParamCacheMap() {
        if (sdCardParamMap == null) {
            if (hasStoragePermission()) {
                String rootPath = getSDCardParamPath(curApp());
                String xjson = readSDCardParamFile(rootPath, "params.json");
                sdCardParamMap = new Gson().fromJson(xjson, Map.class);
            }
        }

        if (sdCardParamMap == null) {
            sdCardParamMap = new HashMap();
        }

        return sdCardParamMap;
	}

	/**
	 * A missing key or a value whose string form is empty gives the default; other values are
	 * returned through toString.
	 */
	private String getSDCardParamValue(String key, String defaultValue) {
		Map map = getSDCardParamCacheMap();
		Object param = map.get(key);

		if (param == null || TextUtils.isEmpty(param.toString())) {
			return defaultValue;
		} else {
			return param.toString();
		}
	}

    /**
     * Gives "<Downloads>/<package name>" when external storage is mounted or not removable,
     * otherwise "".
     */
    public String getSDCardParamPath(Context ctx) {
        String rootPath = "";
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || !Environment.isExternalStorageRemovable()) {//MEDIA_MOUNTED = "mounted";
            try {
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);//下载目录
                rootPath = file.getAbsolutePath() + "/"
                        + ctx.getPackageName();    //公共下载目录下的文件在卸载和重装后仍然存在
            } catch (Exception e) {
                LogE("读取DIRECTORY_DOWNLOADS异常：" + e.getMessage());
            }
        }

		return rootPath;
	}

    /**
     * Encodes as UTF-8 and returns false only on an IOException while writing.
     */
    public boolean writeJsonToFile(String filePath, String fileName, String json) {
        try {
            byte[] transByte = json.getBytes("utf-8");
            writeBytes(transByte, filePath, fileName);
        } catch (IOException e) {
            LogE("写数据writeJsonToFile异常：" + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * mkdir creates only the last folder level. FileOutputStream truncates an existing file, so
     * each write replaces the whole contents.
     */
    public static void writeBytes(byte[] bytes, String filePath, String fileName) throws IOException {
        File saveDir = new File(filePath);
        if (!saveDir.exists()){
            saveDir.mkdir();
        }
        File file = new File(filePath, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream fileOutputStream = null;
        BufferedOutputStream output = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            output = new BufferedOutputStream(fileOutputStream);
            output.write(bytes);
        } finally {
            if (output != null) output.close();
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    /**
     * Returns "" for a missing or empty file. Lines are joined with no separator, which keeps JSON
     * valid. If opening fails before the builder exists, String.valueOf gives "null", which Gson
     * turns into null, so the caller falls back to an empty map.
     */
    private String readSDCardParamFile(String rootPath, String fileName) {
        FileInputStream fileInput = null;
        InputStreamReader inReader = null;
        BufferedReader buffReader = null;

        File f = new File(rootPath, fileName);
        if (!f.exists()) {
            return "";
        }

        if (f.length() == 0) return "";

        StringBuilder xjson = null;
        try {
            fileInput = new FileInputStream(f);
            inReader = new InputStreamReader(fileInput, "utf-8");
            buffReader = new BufferedReader(inReader);

            xjson = new StringBuilder();
            String content;
            while ((content = buffReader.readLine()) != null) {
                xjson.append(content);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (buffReader != null) buffReader.close();
                if (inReader != null) inReader.close();
                if (fileInput != null) fileInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return String.valueOf(xjson);
    }

    /**
	 * 保存渠道到本地存储
	 * @param umengChannel 渠道名
	 * @param channelid 渠道id
	 * @param adchannelid 广告渠道id
	 * @return 保存的渠道
	 */
	public String saveChannelToSP(String umengChannel, int channelid, int adchannelid) {
		setSharePrefParamValue(CHANNEL_KEY, umengChannel);
		setSharePrefParamIntValue(CHANNEL_ID_KEY, channelid);
		setSharePrefParamIntValue(CHANNEL_AD_ID_KEY, adchannelid);

        Log.d(TAG, "渠道,channel=" + umengChannel + ", channel id = " + channelid + ", 广告渠道 id = " + adchannelid);

        setSDCardParamCache(CHANNEL_KEY, umengChannel);
        setSDCardParamCache(CHANNEL_ID_KEY, channelid + "");
        setSDCardParamCache(CHANNEL_AD_ID_KEY, adchannelid + "");
        saveSDCardParams();

		return umengChannel;
	}

	/**
	 * Returns the first manifest entry without any weight suffix, so "a:3|b:2" gives "a"; there is
	 * no random pick and nothing is saved.
	 */
	public String getUmengChannel(){
		Context ctx = this;
		String umengChannel = "";
		try {
			ApplicationInfo appInfo = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA);

			umengChannel = TypeUtil.ObjectToString(appInfo.metaData.get(CHANNEL_KEY));

			if (umengChannel != null && !umengChannel.isEmpty()){
				String[] arr = umengChannel.split("\\|");
				umengChannel = arr[0];
				if (umengChannel.contains(":")){
					umengChannel = umengChannel.substring(0,umengChannel.indexOf(":"));
				}
				LogD("友盟渠道:"+umengChannel);
			} else {
				LogD("友盟渠道为空");
			}
		} catch (Exception e) {
			LogE("获取友盟渠道出错:"+e.getMessage());
		}
		return umengChannel;
	}
	/**
	 * Prefers the Downloads file. When the file has no id it takes the preference value, -1 by
	 * default, and copies it into the file; a string that cannot be parsed becomes -1.
	 */
	public int getAppChannelId(){
		int channelid = -1;

		// sd卡读取渠道id
        try {
            String channelStr = getSDCardParamValue(CHANNEL_ID_KEY, "");
            if (!channelStr.isEmpty()) {
                channelid = TypeUtil.ObjectToIntDef(channelStr, -1);
            } else {
                channelid = getSharePrefParamIntValue(CHANNEL_ID_KEY, -1);
                saveSDCardParamValue(CHANNEL_ID_KEY, channelid + "");
            }
        } catch (Exception e) {
            LogE("获取渠道ID出错:"+e.getMessage());
            try {
                channelid = TypeUtil.ObjectToIntDef(getSharePrefParamValue(CHANNEL_ID_KEY, "-1"),-1);
                saveSDCardParamValue(CHANNEL_ID_KEY, channelid + "");
            } catch (Exception e1) {
                LogE("获取渠道ID出错2:"+e1.getMessage());
            }
        }
        return channelid;
	}

	// 获取广告渠道id
	public int getAdChannelId(){
		if (!BaseActivityHelper.isInstallVersion(this)) {
			return -1;
		}

		int channelid = -1;
		try {
			String channelStr = getSDCardParamValue(CHANNEL_AD_ID_KEY, "");
			if (!channelStr.isEmpty()) {
				channelid = TypeUtil.ObjectToIntDef(channelStr, -1);
			} else {
				channelid = getSharePrefParamIntValue(CHANNEL_AD_ID_KEY, -1);
				saveSDCardParamValue(CHANNEL_AD_ID_KEY, channelid + "");
			}
		} catch (Exception e) {
			LogE("获取渠道ID出错:"+e.getMessage());
			try {
				channelid = TypeUtil.ObjectToIntDef(getSharePrefParamValue(CHANNEL_AD_ID_KEY, "-1"),-1);
				saveSDCardParamValue(CHANNEL_AD_ID_KEY, channelid + "");
			} catch (Exception e1) {
				LogE("获取渠道ID出错2:"+e1.getMessage());
			}
		}
		return channelid;
	}
	
	public static String getAppChannelStatic() {
		return curApp().getAppChannel();
	}
	
	/**
	 * Updates only the preference. Once the Downloads file holds an id, getAppChannelId keeps
	 * returning the file value.
	 */
	public static void setAppChannelIdStatic(int channel_id) {
		if (curApp() != null) {
			curApp().setSharePrefParamIntValue(CHANNEL_ID_KEY, channel_id);
			LogD("外部设置渠道ID为:"+channel_id);
		}
	}

	public static int getAppChannelIdStatic() {
		return curApp().getAppChannelId();
	}
	
	/**
	 * Same string, then int, then long order as getAppKey, but int values are not zero-padded; any
	 * failure gives "".
	 */
	public String getAndroidValue(String key){
		Context ctx = this;
		String value = "";
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo.metaData.getString(key) != null) {
				value = appInfo.metaData.getString(key);
			}
			else if (appInfo.metaData.getInt(key) > 0) {
				value = String.format(Locale.ENGLISH, "%d", appInfo.metaData.getInt(key));
			}
			else if (appInfo.metaData.getLong(key) > 0) {
				value = TypeUtil.ObjectToString(appInfo.metaData.getLong(key));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static String getAndroidValueStatic(String key){
		return curApp().getAndroidValue(key);
	}
	
	/**
	 * Reads every key back as a string, which is how saveUserInfo writes them, and merges into
	 * userProps without clearing it first.
	 */
	public void restoreUserInfo(){
		//还原用户信息
		SharedPreferences prefs = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
		Map<String,?> keys = prefs.getAll();
		Map<String, Object> m = new HashMap<String, Object>();
		for (String key : keys.keySet()) {
			m.put(key, prefs.getString(key, ""));
		} 
		userProps.putAll(m);
	}
	
	/**
	 * Merges the saved values, all strings, into globalParams without removing keys that are
	 * already there.
	 */
	public void restoreGParamMap(){
		//还原GParamMap信息
		SharedPreferences prefs = getSharedPreferences("GPARAM_DATA", Context.MODE_PRIVATE);
		Map<String,?> keys = prefs.getAll();
		Map<String, Object> m = new HashMap<String, Object>();
		for (String key : keys.keySet()) {
			m.put(key, prefs.getString(key, null));
		} 
		globalParams.putAll(m);
	}
	
	public void clearSaveGParamMap(){
		//清除保存的GParam属性
		SharedPreferences prefs = getSharedPreferences("GPARAM_DATA", Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
	}
	
	/**
	 * Skipped once the app is marked exited, so the state is not saved after doAppExit.
	 */
	public void saveAppInfo(){
		if (!isAppExited()){
			saveUserInfo();
			saveGParamMap();
			LogD("保存应用信息了");
		}
	}
	
	/**
	 * Runs only on the first call for each instance.
	 */
	public void restoreAppInfo(){
		if (!isRestored){
			restoreUserInfo();			
			restoreGParamMap();
			isRestored = true;
			LogD("还原应用信息了");
		}
	}
	
	/**
	 * Clears only the saved global parameters; the saved user info stays.
	 */
	public void clearSaveAppInfo(){
		clearSaveGParamMap();
	}
	
	/**
	 * An online config value under FINDPWD_HINT takes priority over the packaged string resource.
	 */
	public void findPassword(Context ctx){
		String hint = BaseActivityHelper.getOnlineConfigParams(ctx, FINDPWD_HINT_PARAM);
		if (hint == null || hint.length() == 0) hint = ctx.getString(R.string.findpwd_hint);
		showMessage(ctx, "提示", hint);
	}
	
	public boolean isRestored(){
		return isRestored;
	}
	
	public boolean isGameApp(){
		return isGameApp;
	}
	
	/**
	 * Joins manufacturer, product, brand and model with commas, in that order.
	 */
	public static String getMode(){
		return String.format(Locale.ENGLISH, "%s,%s,%s,%s",
				Build.MANUFACTURER, Build.PRODUCT, Build.BRAND, Build.MODEL);
	}
	
	public static String getOsVersion() {
		return String.format(Locale.ENGLISH, "%s,%s",
				android.os.Build.VERSION.SDK_INT, 
				Build.VERSION.RELEASE);
	}

    /**
     * Returns the MD5 hex of the first signing certificate, 32 lowercase characters. It is "" when
     * the package is not found and null when digest fails.
     */
    public static String getAppSecret(Context context) {
        String skey = "";

        try {
            skey = digest(context.getPackageManager().getPackageInfo(UserApp.getAppPkgName(context), PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        return skey;
    }

    /**
     * The byte 0xAB gives index (0xAB >>> 4) & 0x0f = 10, which is 'a', then 0xAB & 0x0f = 11,
     * which is 'b'. The mask is needed because a negative byte is sign-extended before the shift.
     */
    private static String digest(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(data);
            data = md.digest();
            int len = data.length;
            StringBuilder result = new StringBuilder(len * 2);

            for (int i = 0; i < len; i++) {
                byte byte0 = data[i];
                result.append(hexDigits[(byte0 >>> 4) & 0x0f]);
                result.append(hexDigits[byte0 & 0x0f]);
            }
            return result.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Logging is on if the apptool_log preference is "true", if the channel name contains
     * "google", or if a trimmed line of Downloads/ProductionApp.txt equals this app's key. Read
     * errors leave it off.
     */
    private static boolean getLogSwitch() {
    	if ("true".equals(getSharePrefParamValue(UserApp.curApp(), "apptool_log", ""))) return true;
    	String appChannel = UserApp.getAppChannelStatic();
    	if (appChannel != null && appChannel.contains("google")){
    		return true;
    	}
    	String filename="ProductionApp.txt";
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
		if(!file.exists()) return false;
        try {
			BufferedReader in =new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
            String key = UserApp.curApp().getAppKey();
            while (true) {
                String text = in.readLine();
                if (text == null)
                    break;
                if (key.equals(text.trim())) {
                    in.close();
                    return true;
                }
            }
            in.close();
        } catch (Exception e) {
        }
        return false;
    }

	private ExecutorService cachedThreadPool;
	/**
	 * Created lazily on first use without locking; the statistics setup and the parameter-file
	 * writes share this one pool.
	 */
	public ExecutorService getThreadPool(){
		if (cachedThreadPool == null)
			cachedThreadPool = Executors.newCachedThreadPool();
		return cachedThreadPool;
	}

	public static boolean isShowLog(){
		return showLog;
	}

	/**
	 * Returns the most recently created activity that has not been destroyed, which is not always
	 * the one on screen.
	 */
	public static Activity getTopAct() {
		if (activities == null || activities.isEmpty()) return null;
		return activities.get(0);
	}

	public static List<Activity> getActivitiesList() {
		return activities;
	}

	/**
	 * Starts minus stops; it goes from 0 to 1 on the first visible activity and back to 0 when the
	 * last one stops.
	 */
	private int count;	// 已启动的Activity数

	/**
	 * Registered once during main-process init, so activities created before that are not in the
	 * list or the count.
	 */
	private void registerActivityLifecycleCallbacks(){
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStopped(Activity activity) {
				LogD(TAG,  activity.getClass().getName() + ", onActivityStopped");
				if(-- count == 0)
				{
					LogD(TAG, ">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
					isBackground = true;
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
				LogD(TAG,  activity.getClass().getName() + ", onActivityStarted");
				if(count == 0)
				{
					LogD(TAG, ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
					isBackground = false;
				}
				count ++;
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
				LogD(TAG,  activity.getClass().getName() + ", onActivitySaveInstanceState");
			}

			@Override
			public void onActivityResumed(Activity activity) {
				LogD(TAG,  activity.getClass().getName() + ", onActivityResumed");
			}

			@Override
			public void onActivityPaused(Activity activity) {
				LogD(TAG,  activity.getClass().getName() + ", onActivityPaused");
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				LogD(TAG,  activity.getClass().getName() + ", onActivityDestroyed");
				if(activities != null)
				{
					activities.remove(activity);
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle bundle) {
				LogD(TAG,  activity.getClass().getName() + ", onActivityCreated");
				if(activities != null)
				{
					activities.add(0, activity);
				}
			}
		});
	}

	/**
	 * Holds one weighted channel choice; the selection loop in getAppChannel sets its range
	 * bounds.
	 */
	static class ChannelRendomBean{
        private double rateBegin;
        private double rateEnd;
        
        private int id;
        private int rateNum;	//几率
        private String channel;	//渠道

        /**
         * This constructor leaves the channel null.
         */
        public ChannelRendomBean(int id, int rateNum) {
            this.id = id;
            this.rateNum = rateNum;
        }
        public ChannelRendomBean(int id, int rateNum, String channel) {
            this.id = id;
            this.rateNum = rateNum;
            this.channel = channel;
        }

        public String getChannel() {
			return channel;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}

		public double getRateBegin() {
            return rateBegin;
        }

        public void setRateBegin(double rateBegin) {
            this.rateBegin = rateBegin;
        }

        public double getRateEnd() {
            return rateEnd;
        }

        public void setRateEnd(double rateEnd) {
            this.rateEnd = rateEnd;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getRateNum() {
            return rateNum;
        }

        public void setRateNum(int rateNum) {
            this.rateNum = rateNum;
        }
    }

	/**
	 * 获取设计模式：开启市场审核时返回在线参数inreview（默认1），否则返回0
	 * @param ctx
	 * @return
	 */
	public static int getDesignMode(Context ctx) {
		if (ctx == null) {
			ctx = curApp();
		}
		boolean openMarketReview = ContantReader.getAdsContantValueBool("OpenMarketReview", false);
		if (openMarketReview) {
			return TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(ctx, "inreview"), 1);
		}

		return 0;
	}

	/**
	 * Static flag shared by every caller; doOpenApp sets it false and only setAllowShowInter
	 * changes it otherwise.
	 */
	private static boolean mAllowShowInter = true; // 是否允许显示插屏广告

	public static boolean isAllowShowInter() {
		return mAllowShowInter;
	}

	public static void setAllowShowInter(boolean allowShowInter) {
		UserApp.mAllowShowInter = allowShowInter;
	}

	/**
	 * Checked before every read or write of the Downloads parameter file and its cache.
	 */
	private boolean hasStoragePermission() {
		return checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Runs the emulator check only when checkEmulator is set; any finding is reported inside
	 * isEmulator through reportError.
	 */
	private void mainActInit(){
		if (checkEmulator) isEmulator(mainActivity);
	}

}
