/*
 * An eager singleton that only remembers the context given to init; subclasses and package code
 * reach it through the protected field.
 */
package com.weltaria.common;

import android.content.Context;

public class UserAppHelperTemplate {
	private static final UserAppHelperTemplate instance = new UserAppHelperTemplate();
	protected Context context;

	public static UserAppHelperTemplate getInstance(){
		return instance;
	}

	public void init(Context ctx){
		context = ctx;
	}
}
