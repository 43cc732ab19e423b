/*
 * Runs a fixed set-up sequence once the host activity is created. findViewByID is required and
 * runs first, so the optional hooks that follow can use the views it found. Subclasses override
 * only the hooks they need.
 */
package com.belreria.user.base_ui;

import android.os.Bundle;
import android.view.View;

/**
 * 用户界面Fragment的基类：视图创建后依次调用findViewByID、getNativeData、setListener、getNetData
 */
public abstract class UserBaseFragment extends BaseFragment {

	/** 根布局，子类在onCreateView中赋值 **/
	protected View rootView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViewByID();
		getNativeData();
		setListener();
		getNetData();
	}

	/** 找到控件 **/
	protected abstract void findViewByID();

	/** 获取本地数据 **/
	protected void getNativeData() {
	}

	/** 设置监听 **/
	protected void setListener() {
	}

	/** 获取网络数据 **/
	protected void getNetData() {
	}

	/** 结束宿主Activity **/
	protected void finish() {
		getActivity().finish();
	}
}
