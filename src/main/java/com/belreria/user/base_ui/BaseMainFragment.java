/*
 * Base for main-screen fragments with the same visibility-gated lazy loading as the consult
 * fragments, except that loadData is deferred by 200 ms on the window's decor view. It also offers
 * helpers that start an activity while copying extras, and that redirect to login when no user is
 * signed in.
 */
package com.belreria.user.base_ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belreria.user.MyApplication;
import com.belreria.user.common.ActivityLogin;
import com.belreria.user.util.ShowToast;

public abstract class BaseMainFragment extends BaseFragment {

	/** 上下文 **/
	protected Activity context;
	/** 是否创建 **/
	protected boolean isPrepared;

	/**
	 * 设置显示时可见
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			onVisible();
		} else {
			onInvisible();
		}
	}

	/**
	 * 显示的时候调用
	 */
	protected void onVisible() {
		lazyLoad();
	}

	/**
	 * 找到View调用
	 * 
	 * @param v
	 * @return
	 */
	protected View onCreateView(View v) {

		findViewByID(v);

		lazyLoad();
		return v;
	}

	/**
	 * 不显示的时候调用
	 */
	protected void onInvisible() {
	}

	/**
	 * 找到View
	 * 
	 * @param v
	 */
	protected abstract void findViewByID(View v);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isPrepared = true;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * 懒加载，每次请求都要在显示时进行，而不是在onCreate
	 */
	protected void lazyLoad() {
		// isPrepared is cleared at once rather than inside the runnable, so repeated visible calls
		// within the delay post only one load; the body only runs after onCreateView, by which
		// time onCreate has set context.
		if (isPrepared && getUserVisibleHint()) {

			context.getWindow().getDecorView().postDelayed(new Runnable() {

				@Override
				public void run() {
					loadData();
				}
			}, 200);
			isPrepared = false;
		}
	}

	// 需要重写
	protected abstract void loadData();

	protected void showLongToast(String info) {
		ShowToast.showToast(info);
	}

	protected void goActivity(Context context, Class<?> mClass, Intent mIntent) {
		Intent intent = new Intent(context, mClass);
		// A null intent, or one without extras, starts the target with a bare intent.
		if (mIntent != null && mIntent.getExtras() != null) {
			intent.putExtras(mIntent.getExtras());
		}
		context.startActivity(intent);
	}

	/** 去登陆 **/
	protected boolean go2Log() {
		// Returns true when logged in; otherwise opens ActivityLogin, shows a toast and returns
		// false so callers can stop.
		boolean result = true;
		if (!MyApplication.isLogin()) {
			goActivity(getActivity(), ActivityLogin.class, null);
			ShowToast.showToast("您还未登录哦!");
			result = false;
		}

		return result;
	}
}
