/*
 * Gives an ActivityGroup host the same start-up and resume reporting as MainAct; finishAct lets
 * callers close it through UserApp's main activity.
 */
package com.weltaria.common;

import android.app.ActivityGroup;
import android.os.Bundle;

public class MainActGroup extends ActivityGroup {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserApp.curApp().onAppStart();
		UserApp.curApp().setMainAct(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserApp.curApp().onResume(this);
	}

	public void finishAct(){
		finish();
	}
}
