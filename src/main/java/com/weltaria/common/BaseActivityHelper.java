/*
 * A static front for the app's server traffic. Event calls are forwarded to the DBTStatisticsAgent
 * singleton, which keeps the events and posts them, while online params and feedback replies are
 * fetched in UserApp's thread pool through httpRequest. serverURL comes from the WELTARIA_SERVER
 * Android value, either through initServerURL or lazily on the first request. Once-only events
 * keep their marks in UserApp's preferences. Online params live in their own preferences file, so
 * each refresh replaces them as a whole.
 */
package com.weltaria.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaria.common.statistic.DBTStatisticsAgent;
import com.weltaria.common.utils.TypeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The app's side of its server: statistics events, online config params and feedback replies.
 */
public class BaseActivityHelper {
	static final String SERVER_KEY = "WELTARIA_SERVER";	//服务器地址的属性名
	static final String ONLINE_CONFIG = "ONLINE_CONFIG";	//在线参数的存储文件
	/**
	 * Null until initServerURL or the first httpRequest fills it; request paths such as "/events"
	 * are appended to it as they are.
	 */
	private static String serverURL = null;

	public static void setDebugMode(boolean on){
		DBTStatisticsAgent.instance().setDebugMode(on);
	}

	public static void initServerURL(Context ctx){
		serverURL = UserApp.getAndroidValueStatic(SERVER_KEY);
		// 事件在服务器不通时保留，启动时再发
		DBTStatisticsAgent.instance().send();
	}

	/**
	 * Until this runs the agent has no pool, so send posts nothing.
	 */
	public static void initStatistics(Context ctx, ExecutorService pool){
		DBTStatisticsAgent.instance().init(ctx, pool);
	}

	public static void reportError(Context ctx, String msg){
		DBTStatisticsAgent.instance().onEvent("error", msg);
	}

	/**
	 * Once per install: the mark is kept in the preferences.
	 */
	public static void uploadDownAndOpenInThread(){
		final UserApp app = UserApp.curApp();
		app.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// The check, the mark and the event all happen in the same pool task. The event is
				// kept by the agent even if its post fails, so setting the mark first never loses
				// the event.
				if (app.getSharePrefParamBooleanValue("FIRST_OPEN_SENT", false)) return;
				app.setSharePrefParamBooleanValue("FIRST_OPEN_SENT", true);
				DBTStatisticsAgent.instance().onEvent("first_open", "");
			}
		});
	}

	/**
	 * Once, when the app is started on the calendar day after its first install.
	 */
	public static void onEventNextDayStart(Context ctx){
		UserApp app = UserApp.curApp();
		// Days are compared as yyyyMMdd text in the default time zone. An install late on one day
		// followed by a start minutes after midnight still counts as the next day. Any later day
		// never matches, so a missed next day sends nothing.
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		Calendar nextDay = Calendar.getInstance();
		nextDay.setTimeInMillis(UserApp.getFirstInstallTime());
		nextDay.add(Calendar.DATE, 1);
		if (day.format(nextDay.getTime()).equals(day.format(new Date()))
				&& !app.getSharePrefParamBooleanValue("NEXT_DAY_START_SENT", false)) {
			// The mark is set before the event is sent, so a second start on that day sends
			// nothing; the tests expect one next_day_start after several starts.
			app.setSharePrefParamBooleanValue("NEXT_DAY_START_SENT", true);
			DBTStatisticsAgent.instance().onEvent("next_day_start", "");
		}
	}

	public static void onKillProcess(Context ctx){
		// Blocks the caller for up to 3000 ms, which in AppExceptionHandler is the crashing
		// thread, so that queued events get a chance to be posted before the process ends.
		DBTStatisticsAgent.instance().flush(3000);
	}

	/**
	 * True while the app has not been updated since it was installed.
	 */
	public static boolean isInstallVersion(Context ctx){
		// When the tests set first install to 1000 and last update to 2000, the two getters return
		// those values and this is false.
		return UserApp.getFirstInstallTime() == UserApp.getCurrentInstallTime();
	}

	/**
	 * BuglyManager is looked up by reflection, as in attachBaseContext, so a missing module is only
	 * logged.
	 */
	public static void initBuglyStatic(Context ctx){
		// A missing class, a missing method and an exception thrown inside initBugly all end in
		// the same debug log line.
		try {
			Class.forName("com.weltaria.third.manager.BuglyManager").getMethod("initBugly", Context.class).invoke(null, ctx);
		} catch (Exception e) {
			UserApp.LogD("没有导入BuglySDK");
		}
	}

	/**
	 * "" for a param the server has not handed out.
	 */
	public static String getOnlineConfigParams(Context ctx, String key){
		// Reads only the ONLINE_CONFIG file that updateOnlineConfig fills, so values from an
		// earlier successful fetch stay until the next one succeeds.
		return ctx.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * Fetches the online params in the pool and keeps them in place of the old ones.
	 */
	public static void updateOnlineConfig(final Context ctx){
		final UserApp app = UserApp.curApp();
		app.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The app key is URL-encoded; the answer is parsed as a JSON object whose
					// values are all strings.
					String json = httpRequest("/config?appkey=" + URLEncoder.encode(app.getAppKey(), "UTF-8"), null);
					Map<String, String> params = new Gson().fromJson(json, new TypeToken<Map<String, String>>(){}.getType());
					// clear() drops params the server no longer lists. An exception thrown before
					// commit, such as a null parse result from an empty answer failing at
					// entrySet, leaves the old params in place.
					SharedPreferences.Editor editor = ctx.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE).edit().clear();
					for (Map.Entry<String, String> param : params.entrySet()) {
						editor.putString(param.getKey(), param.getValue());
					}
					// commit writes synchronously on the pool thread, so the params are on disk
					// before the task ends.
					editor.commit();
				} catch (Exception e) {
					UserApp.LogE("更新在线参数失败:" + e.getMessage());
				}
			}
		});
	}

	/**
	 * Fetches the replies to this device's feedback newer than the last one shown, and shows each
	 * as a toast.
	 */
	public static void syncFeedback(final Context ctx){
		final UserApp app = UserApp.curApp();
		app.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// lastId is the highest reply id shown so far, and 0 before any reply has been
					// shown.
					int lastId = app.getSharePrefParamIntValue("FEEDBACK_LAST_ID", 0);
					String json = httpRequest("/feedback?deviceid=" + URLEncoder.encode(UserApp.getDeviceId_2(), "UTF-8")
							+ "&after=" + lastId, null);
					List<Map<String, String>> replies = new Gson().fromJson(json, new TypeToken<List<Map<String, String>>>(){}.getType());
					for (Map<String, String> reply : replies) {
						UserApp.showToastInThread(ctx, reply.get("reply"), true);
						// A missing or non-numeric id leaves lastId as it is, and a lower id never
						// moves it back. For example, lastId 5 with replies 7 and 6 gives 7.
						lastId = Math.max(lastId, TypeUtil.ObjectToIntDef(reply.get("id"), lastId));
					}
					// Saved only after every reply has been toasted; an exception above skips the
					// save, so those replies are fetched again next time.
					app.setSharePrefParamIntValue("FEEDBACK_LAST_ID", lastId);
				} catch (Exception e) {
					UserApp.LogE("获取反馈失败:" + e.getMessage());
				}
			}
		});
	}

	/**
	 * GET when body is null, else a POST of the JSON body; the answer's text.
	 */
	public static String httpRequest(String path, String body) throws IOException {
		// Filling the URL lazily lets the statistics agent post even if initServerURL has not run.
		if (serverURL == null) serverURL = UserApp.getAndroidValueStatic(SERVER_KEY);
		HttpURLConnection conn = (HttpURLConnection) new URL(serverURL + path).openConnection();
		// Five-second limits apply to connecting and to each read; a timeout surfaces to the
		// caller as an IOException.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		try {
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 throws, so callers treat it like a network failure and the
			// statistics agent keeps its events.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("服务器返回 " + conn.getResponseCode());
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder text = new StringBuilder();
			String line;
			// readLine drops the line breaks, so a multi-line answer is joined into one line
			// before parsing.
			while ((line = in.readLine()) != null) {
				text.append(line);
			}
			in.close();
			return text.toString();
		} finally {
			// Runs both on success and when any exception is thrown above.
			conn.disconnect();
		}
	}
}
