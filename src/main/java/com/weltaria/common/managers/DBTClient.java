/*
 * Both maps are guarded by the class lock through the synchronized methods, so registration and
 * lazy creation never race. Once a manager has been created, it is returned for that interface
 * from then on, even if another class name is registered later.
 */
package com.weltaria.common.managers;

import com.weltaria.common.UserApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the managers of the optional modules. Each is registered under its interface with the name
 * of the class that implements it, and created by reflection on first use.
 */
public class DBTClient {
	private static final Map<Class<?>, String> classNames = new HashMap<Class<?>, String>();
	private static final Map<Class<?>, Object> managers = new HashMap<Class<?>, Object>();

	public static synchronized void registerManager(Class<?> type, String className){
		classNames.put(type, className);
	}

	/**
	 * Null when the registered class can't be created.
	 */
	public static synchronized <T> T getManager(Class<T> type){
		Object manager = managers.get(type);
		if (manager == null){
			try {
				// A type that was never registered passes null to Class.forName, which throws and
				// is logged like any other failure. Failures are not cached, so every later call
				// tries again.
				manager = Class.forName(classNames.get(type)).getDeclaredConstructor().newInstance();
				managers.put(type, manager);
			} catch (Exception e) {
				UserApp.LogE("创建管理器失败:" + classNames.get(type));
			}
		}
		return type.cast(manager);
	}
}
