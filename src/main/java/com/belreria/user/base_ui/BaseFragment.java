/*
 * Adds lifecycle bookkeeping to SuperFragment: context comes from the host activity in onCreate,
 * and isViewInit follows the view between onViewCreated and onDestroyView.
 */
package com.belreria.user.base_ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belreria.user.util.NetworkChecker;

/**
 * Fragment基类：在SuperFragment上加context、视图是否已创建，并同步全局网络状态
 */
public abstract class BaseFragment extends SuperFragment {

	/** 上下文（宿主Activity） **/
	protected Context context;
	/** 视图是否已创建 **/
	protected boolean isViewInit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isViewInit = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isViewInit = false;
	}

	@Override
	protected void getNetState() {
		super.getNetState();
		// Runs after the parent's getNetState, so whatever value that call leaves in isNetEnable
		// is what gets published to NetworkChecker.currentNetState.
		NetworkChecker.currentNetState = isNetEnable;
	}
}
