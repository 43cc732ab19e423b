/*
 * Keeps a process-wide stack of open Activities, so the most recently added one can be finished
 * from anywhere. It also reads the app's version name. Callers push with addActivity and remove
 * with removeActivity, and dropDestroyed prunes destroyed entries before each push and pop.
 */
package com.belreria.user.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Stack;

/**
 * Activity栈管理，以及应用版本信息
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * 添加Activity到栈顶
	 */
	public static void addActivity(Activity activity) {
		dropDestroyed();
		activityStack.push(activity);
	}

	/**
	 * 从栈中移除Activity（在onDestroy时调用）
	 */
	public static void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束栈顶（最后压入）的Activity；栈为空时什么也不做
	 */
	public static void finishLastActivity() {
		dropDestroyed();
		if (!activityStack.isEmpty()) {
			// pop takes the entry off before finish, so the later removeActivity call for it finds
			// nothing to remove.
			activityStack.pop().finish();
		}
	}

	/** Activities that never removed themselves are dropped once destroyed. */
	private static void dropDestroyed() {
		// Iterates from the top down, so removing index i does not shift the entries still to be
		// checked.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i).isDestroyed()) {
				activityStack.remove(i);
			}
		}
	}

	/**
	 * 获取当前应用的版本名，取不到时返回空串
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
