/*
 * Walks from WifiManager to its connection info to the address, and stops with "" at the first
 * null; the service is always taken from the application context.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class MacAddress {
	/**
	 * The Wi-Fi MAC address, "" when there is none.
	 */
	public static String getMac(Context ctx){
		WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}
}
