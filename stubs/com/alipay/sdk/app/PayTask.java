// Stand-in for the Alipay SDK's PayTask (not served by Maven Central). No payment service can be reached here, so
// pay() never reports a payment as made: it answers as a user who cancelled, resultStatus 6001.
// Test hook: PayTask.setResultForTest(String) replaces that answer; only a test calls it, the app never does.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String USER_CANCELLED = "resultStatus={6001};memo={操作已经取消。};result={}";

	private static volatile String resultForTest;

	public PayTask(Activity activity) {
	}

	/** Called on a worker thread; returns the result string "resultStatus={..};memo={..};result={..}". */
	public String pay(String orderInfo) {
		String result = resultForTest;
		return result != null ? result : USER_CANCELLED;
	}

	/** For tests only: the string that pay() returns from now on; null restores the cancelled answer. */
	public static void setResultForTest(String result) {
		resultForTest = result;
	}
}
