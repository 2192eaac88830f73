/*
 * Every event is appended to a JSON list in the DBT_STATISTICS preferences before any post is
 * tried, and each append schedules a send in the pool given to init. postEvents posts a snapshot
 * of the list and, only on success, removes that many entries from the front of the current list,
 * so events added during the post survive. The instance lock guards reads and writes of the list,
 * while sendLock keeps posts to one at a time.
 */
package com.weltaria.common.statistic;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the app's statistics events in preferences and posts them to the server in the thread
 * pool. Events that the server has not taken stay kept and go with the next send.
 */
public class DBTStatisticsAgent {
	static final String TAG = "DBTStatisticsAgent";
	private static final DBTStatisticsAgent agent = new DBTStatisticsAgent();
	/**
	 * Built once and shared, since every load uses the same list-of-maps type.
	 */
	private static final Type EVENTS_TYPE = new TypeToken<List<Map<String, String>>>(){}.getType();
	private final Object sendLock = new Object();
	private Context context;
	private ExecutorService pool;
	/**
	 * Written from the caller's thread and read only by the logging in onEvent.
	 */
	private boolean debugMode = false;

	public static DBTStatisticsAgent instance(){
		return agent;
	}

	public synchronized void init(Context ctx, ExecutorService threadPool){
		context = ctx;
		pool = threadPool;
	}

	public void setDebugMode(boolean on){
		debugMode = on;
	}

	public void startRun(Context ctx){
		onEvent("start", "");
	}

	/**
	 * Every event carries the app key, the channel and the device id.
	 */
	public void onEvent(String event, String msg){
		UserApp app = UserApp.curApp();
		Map<String, String> data = new HashMap<String, String>();
		data.put("event", event);
		data.put("msg", msg);
		// This is the time the event happened, not the time it is posted, so kept events keep
		// their real times.
		data.put("time", String.valueOf(System.currentTimeMillis()));
		data.put("appkey", app.getAppKey());
		data.put("channel", app.getAppChannel());
		data.put("deviceid", UserApp.getDeviceId_2());
		if (debugMode) Log.d(TAG, "事件:" + new Gson().toJson(data));
		// Load, add and save happen under one lock, so two events arriving together cannot both
		// read the old list and drop one of them.
		synchronized (this) {
			List<Map<String, String>> events = loadEvents(context);
			events.add(data);
			saveEvents(context, events);
		}
		// Each event schedules its own send; if a post is already running, this task waits on
		// sendLock and then posts whatever is left.
		send();
	}

	/**
	 * Posts the kept events in the pool; null before init.
	 */
	public synchronized Future<?> send(){
		if (pool == null) return null;
		// The context is captured at submit time, so the task uses the one set when it was
		// scheduled.
		final Context ctx = context;
		return pool.submit(new Runnable() {
			@Override
			public void run() {
				postEvents(ctx);
			}
		});
	}

	/**
	 * Sends the kept events and waits at most timeoutMs for the server to take them.
	 */
	public void flush(long timeoutMs){
		Future<?> task = send();
		try {
			// A timeout or failure is only logged; the task is not cancelled, and its events stay
			// kept until a post succeeds.
			if (task != null) task.get(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			Log.e(TAG, "事件发送未完成:" + e);
		}
	}

	private void postEvents(Context ctx){
		// One send at a time, so no event is posted twice.
		synchronized (sendLock) {
			List<Map<String, String>> events;
			synchronized (this) {
				// The snapshot is taken under the lock, but the network call runs outside it, so
				// onEvent never waits on the server.
				events = loadEvents(ctx);
			}
			// An empty list makes no request at all.
			if (events.isEmpty()) return;
			try {
				BaseActivityHelper.httpRequest("/events", new Gson().toJson(events));
			} catch (IOException e) {
				Log.d(TAG, "事件未发出,留待下次:" + e.getMessage());
				return;
			}
			synchronized (this) {
				List<Map<String, String>> kept = loadEvents(ctx);
				// For example, if 3 events were posted while 2 more were added, kept has 5 and
				// subList(3, 5) keeps the 2 new ones. This holds because only this block removes
				// entries, only from the front, and only under sendLock.
				saveEvents(ctx, kept.subList(events.size(), kept.size()));
			}
		}
	}

	private List<Map<String, String>> loadEvents(Context ctx){
		List<Map<String, String>> events = new Gson().fromJson(
				ctx.getSharedPreferences("DBT_STATISTICS", Context.MODE_PRIVATE).getString("events", "[]"), EVENTS_TYPE);
		// Copied into an ArrayList so that add and subList work on whatever list type Gson
		// returned.
		return new ArrayList<Map<String, String>>(events);
	}

	private void saveEvents(Context ctx, List<Map<String, String>> events){
		// commit writes synchronously, so the list is on disk before the caller's lock is
		// released.
		ctx.getSharedPreferences("DBT_STATISTICS", Context.MODE_PRIVATE).edit().putString("events", new Gson().toJson(events)).commit();
	}
}
