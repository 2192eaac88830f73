// Stand-in for the Bugly crash-reporting module (with Tinker), a service that can't be had here: it
// only logs what it was asked. UserApp.attachBaseContext and BaseActivityHelper.initBuglyStatic find
// it by reflection.
package com.weltaria.third.manager;

import android.content.Context;
import android.util.Log;

public class BuglyManager {
	public static void installTinker(Context base) {
		Log.i("BuglyManager", "installTinker");
	}

	public static void initBugly(Context ctx) {
		Log.i("BuglyManager", "initBugly " + ctx.getPackageName());
	}
}
