/*
 * Looks up a boolean flag in the application's manifest meta-data, reading it afresh from the
 * package manager on every call.
 */
package com.weltaria.common;

import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's constants from the manifest's meta-data.
 */
public class ContantReader {
	/**
	 * The value may be stored as a boolean or as the text "true"/"false"; def when it is absent.
	 */
	public static boolean getAdsContantValueBool(String key, boolean def){
		UserApp ctx = UserApp.curApp();
		try {
			Bundle metaData = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(key);
			// Any stored type is read through its text, so Boolean true or "TRUE" give true. Any
			// other value that is present, such as the int 1, gives false rather than def.
			if (value != null) return Boolean.parseBoolean(value.toString());
		} catch (PackageManager.NameNotFoundException e) {
			UserApp.LogE("读取常量出错:" + e.getMessage());
		}
		return def;
	}
}
