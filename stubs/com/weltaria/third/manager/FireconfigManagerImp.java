// Stand-in for the Firebase remote-config module, a Google service that can't be had here: it only
// logs what it was asked. UserApp creates it through DBTClient.
package com.weltaria.third.manager;

import android.util.Log;

import com.weltaria.common.managers.FireconfigManager;

public class FireconfigManagerImp implements FireconfigManager {
	@Override
	public void init() {
		Log.i("FireconfigManagerImp", "init");
	}
}
