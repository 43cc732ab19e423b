/*
 * On create it stores itself as context and registers with MyApplication. On destroy it asks
 * AppManager to drop it, after the parent's own teardown.
 */
package com.belreria.user.base_ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.belreria.user.MyApplication;
import com.belreria.user.util.AppManager;

/**
 * 不用Fragment的界面的基类：入栈出栈，提供context
 */
public class BaseActivity extends Activity {

	/** 上下文 **/
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		MyApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.removeActivity(this);
	}
}
