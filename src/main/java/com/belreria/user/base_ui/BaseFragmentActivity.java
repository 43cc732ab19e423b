/*
 * Sets context to itself after the parent's onCreate and copies each getNetState result into
 * NetworkChecker.currentNetState after the parent call. On destroy it asks AppManager to drop the
 * activity.
 */
package com.belreria.user.base_ui;

import android.content.Context;
import android.os.Bundle;

import com.belreria.user.util.AppManager;
import com.belreria.user.util.NetworkChecker;

/**
 * 带Fragment的界面的基类：在SuperActivity上加context，出栈，并同步全局网络状态
 */
public abstract class BaseFragmentActivity extends SuperActivity {

	/** 上下文 **/
	protected Context context;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		context = this;
	}

	@Override
	protected void getNetState() {
		super.getNetState();
		NetworkChecker.currentNetState = isNetEnable;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.removeActivity(this);
	}
}
