/*
 * Base for fragments inside ActivityMyConsult whose data loads lazily: loadData runs once per
 * created view, and only while the fragment is visible. onCreateView marks the fragment prepared,
 * and both visibility changes and the view-setup helper go through lazyLoad, so whichever of the
 * two happens last triggers the load. getStateText turns an order state and a review state into a
 * status label.
 */
package com.belreria.user.base_ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belreria.user.MyApplication;
import com.belreria.user.homepage.my_consult.ActivityMyConsult;
import com.belreria.user.util.ShowToast;

public abstract class BaseConsultFragment extends BaseFragment {

	/** 上下文 **/
	protected ActivityMyConsult context;
	/** 是否创建 **/
	protected boolean isPrepared;
	/** 用户ID **/
	protected String memberId;

	/**
	 * 根据订单状态和审核状态返回显示的文字，无匹配时返回空串
	 */
	public static String getStateText(int state, int checkState) {
		// Unmatched pairs return the empty string: state 1 with checkState 0 gives "", while
		// states 4 to 6 ignore checkState entirely.
		String result = "";
		switch (state) {
		case 0:
			switch (checkState) {
			case 0:
				result = "等待医生确认";
				break;
			case 1:
				result = "待付款";
				break;
			case 2:
				result = "医生已经拒绝";
				break;
			}

			break;
		case 1:
			switch (checkState) {
			case 1:
				result = "等待医生上门";
				break;
			case 3:
				result = "去评价";
				break;
			}
			break;
		case 3:
			switch (checkState) {
			case 3:
				result = "已评价";
				break;
			}
			break;
		case 4:
			result = "您已申请退款";
			break;
		case 5:
			result = "医生拒绝退款";
			break;
		case 6:
			result = "已退款";
			break;
		}
		return result;
	}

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

		// Views are bound before lazyLoad so loadData can already use them.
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
		// Throws ClassCastException unless the host activity is an ActivityMyConsult.
		context = (ActivityMyConsult) this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isPrepared = true;
		memberId = MyApplication.getMemberId();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * 懒加载，每次请求都要在显示时进行，而不是在onCreate
	 */
	protected void lazyLoad() {
		// Clearing isPrepared after loading means later visibility toggles do not reload until a
		// new view is created.
		if (isPrepared && getUserVisibleHint()) {
			loadData();
			isPrepared = false;
		}
	}

	// 需要重写
	protected abstract void loadData();

	protected void showLongToast(String info) {
		ShowToast.showToast(info);
	}
}
