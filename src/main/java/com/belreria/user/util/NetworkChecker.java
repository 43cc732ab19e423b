/*
 * Reads connectivity state from ConnectivityManager and stores the last overall result in a shared
 * static flag.
 */
package com.belreria.user.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class NetworkChecker {

	/**
	 * 最近一次检查到的网络状态：isNetworkConnected和基类Activity/Fragment的网络广播都会更新它
	 */
	public static boolean currentNetState = true;

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, info is null and the result is false. The static flag is
		// overwritten on every call.
		currentNetState = info != null && info.isConnected();
		return currentNetState;
	}

	/**
	 * 是否连接着WIFI
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Checks only the Wi-Fi network, whichever network is active, and leaves currentNetState
		// unchanged.
		return info != null && info.isConnected();
	}
}
