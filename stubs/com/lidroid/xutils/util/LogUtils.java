// Stand-in for the xUtils 2 library (not served by Maven Central): LogUtils, android.util.Log with a caller tag.
package com.lidroid.xutils.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

	public static String customTagPrefix = "";

	public static boolean allowD = true;
	public static boolean allowE = true;
	public static boolean allowI = true;
	public static boolean allowV = true;
	public static boolean allowW = true;

	private LogUtils() {
	}

	/** Tag "[prefix:]Class.method(L:line)" of the code that called e/i/v. */
	private static String generateTag() {
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		String className = caller.getClassName();
		className = className.substring(className.lastIndexOf('.') + 1);
		String tag = className + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
		return TextUtils.isEmpty(customTagPrefix) ? tag : customTagPrefix + ":" + tag;
	}

	public static void e(String content) {
		if (allowE) {
			Log.e(generateTag(), content);
		}
	}

	public static void i(String content) {
		if (allowI) {
			Log.i(generateTag(), content);
		}
	}

	public static void v(String content) {
		if (allowV) {
			Log.v(generateTag(), content);
		}
	}
}
