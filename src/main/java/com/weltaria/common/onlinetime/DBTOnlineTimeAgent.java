/*
 * Counts started activities across the whole application. The count rising from 0 stamps the start
 * of a foreground span, and falling back to 0 sends that span. elapsedRealtime keeps wall-clock
 * changes from skewing the measured time.
 */
package com.weltaria.common.onlinetime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.weltaria.common.statistic.DBTStatisticsAgent;

/**
 * Times the app in the foreground, from the first started activity to the last stopped one, and
 * reports that time in milliseconds as an "online_time" event.
 */
public class DBTOnlineTimeAgent implements Application.ActivityLifecycleCallbacks {
	private int started = 0;	// 已启动的Activity数
	private long foregroundSince;

	/**
	 * Each call registers a new instance with its own count, so calling it twice sends every span
	 * twice.
	 */
	public static void init(Context ctx){
		((Application) ctx.getApplicationContext()).registerActivityLifecycleCallbacks(new DBTOnlineTimeAgent());
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Only the first start of a span sets the stamp. Switching activities starts the next one
		// before stopping the last, so the count does not reach 0 in between.
		if (started++ == 0) foregroundSince = SystemClock.elapsedRealtime();
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (--started == 0) {
			long onlineTime = SystemClock.elapsedRealtime() - foregroundSince;
			DBTStatisticsAgent.instance().onEvent("online_time", String.valueOf(onlineTime));
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
