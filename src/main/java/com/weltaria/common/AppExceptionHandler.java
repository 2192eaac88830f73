/*
 * Installs one process-wide uncaught-exception handler that turns a crash's stack trace into an
 * error report through UserApp.onAppError, waits briefly for queued events to be posted, and then
 * passes the crash on to the handler it replaced. init must run before a crash so that the context
 * and the chain are in place.
 */
package com.weltaria.common;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports an uncaught exception to the server as an error event, then hands it on to the handler
 * that was the default before.
 */
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final AppExceptionHandler instance = new AppExceptionHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static AppExceptionHandler getInstance(){
		return instance;
	}

	public void init(Context ctx){
		context = ctx;
		// A second init keeps the first previous handler, so the chain never points at itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this){
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex){
		StringWriter trace = new StringWriter();
		// The trace is printed into memory so that the whole of it can travel as one message
		// string.
		ex.printStackTrace(new PrintWriter(trace));
		UserApp.curApp().onAppError(trace.toString());
		BaseActivityHelper.onKillProcess(context);	//进程结束前发出错误事件
		if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
	}
}
