/*
 * Shows toasts through the application context and cancels the previous toast first, so quick
 * calls replace each other rather than queue.
 */
package com.belreria.user.util;

import android.widget.Toast;

import com.belreria.user.MyApplication;

/**
 * 用应用上下文显示Toast，新的提示替换正在显示的提示
 */
public class ShowToast {

	private static Toast mToast;

	public static void showToast(String content) {
		showToast(content, Toast.LENGTH_SHORT);
	}

	public static void showToast(String content, int duration) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(MyApplication.getAppContext(), content, duration);
		mToast.show();
	}
}
