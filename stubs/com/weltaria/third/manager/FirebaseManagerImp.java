// Stand-in for the Firebase analytics module, a Google service that can't be had here: it only logs
// what it was asked. UserApp creates it through DBTClient.
package com.weltaria.third.manager;

import android.content.Context;
import android.util.Log;

import com.weltaria.common.managers.FirebaseManager;

public class FirebaseManagerImp implements FirebaseManager {
	@Override
	public void init(Context ctx) {
		Log.i("FirebaseManagerImp", "init " + ctx.getPackageName());
	}
}
