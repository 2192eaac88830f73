/*
 * Being a subclass of AppRuntimeException, it is also caught by any handler of the base type.
 */
package com.weltaria.common.utils;

/**
 * A cancelled task; UserApp.isTaskCancelMessage counts it as a cancellation.
 */
public class AppRuntimeCancelException extends AppRuntimeException {
	public AppRuntimeCancelException(String msg){
		super(msg);
	}
}
