/*
 * The entry activity: it announces the app start, registers itself with UserApp as the main
 * activity, and reports every resume to UserApp.
 */
package com.weltaria.common;

import android.app.Activity;
import android.os.Bundle;

public class MainAct extends Activity {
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
