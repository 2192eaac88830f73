/*
 * Holds a static application context field and the running UserApp that initStaticLibrary stores;
 * the one shared instance from getAppEnv answers jniCall from that stored app.
 */
package com.weltaria.common;

import android.content.Context;

/**
 * The app's environment. jniCall was served by a native library, which can't be had, so it is
 * answered here in Java.
 */
public class UserAppEnv {
	public static Context appContext;
	private static final UserAppEnv appEnv = new UserAppEnv();
	private static UserApp app;

	public static void initStaticLibrary(UserApp userApp){
		app = userApp;
	}

	public static UserAppEnv getAppEnv(){
		return appEnv;
	}

	/**
	 * "0" answers the running UserApp (null before initStaticLibrary); any other code answers null.
	 */
	public Object jniCall(String code, Object arg){
		if ("0".equals(code)) return app;
		return null;
	}
}
