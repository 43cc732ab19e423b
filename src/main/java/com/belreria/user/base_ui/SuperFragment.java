/*
 * Base fragment that tracks connectivity the same way as its activity counterpart, but registers
 * its receiver on the host activity. onCreate checks the network once, then calls initUIAndData to
 * register the receiver, and onDetach unregisters it. The login flag is refreshed on each
 * onResume. Toasts are built from MyApplication's application context and kept in static fields,
 * which all fragments share.
 */
package com.belreria.user.base_ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belreria.user.MyApplication;
import com.belreria.user.config.AscertainNetStatusListener;
import com.lidroid.xutils.util.LogUtils;

public class SuperFragment extends Fragment{
	protected IntentFilter filter;
	protected NetBroadcastReceiver mbr;
	/** 是否允许实现联网刷新 */
	protected boolean isGetDataFromNet;
	protected boolean isNetEnable;
	protected static Toast mLongToast;
	protected static Toast mShortToast;
	protected Context mContext;
	/** 确认网络状态的接口 */
	protected AscertainNetStatusListener listener;
	protected boolean isLog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNetState();
		// Subclasses that override initUIAndData must call super, or mbr stays null and no network
		// broadcasts arrive.
		initUIAndData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContext is still null during onCreate and initUIAndData, which is why those use
		// getActivity() directly.
		mContext = getActivity();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	protected void initUIAndData() {
		mbr = new NetBroadcastReceiver();
		filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mbr, filter);
	}
	/**
	 * 设置确认网络状态的监听
	 */
	public void setAscertainNetStatusListener(AscertainNetStatusListener listener) {
		this.listener = listener;
	}
	/**
	 * 监听网络状态是否有改变 通过{@code listener}方法回调
	 */
	protected void getNetState() {
		// getActivity() must be non-null here, so this only works while the fragment is attached.
		ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// 设备可能不支持某种网络类型，此时对应的NetworkInfo为null
		if ((mobNetInfo == null || !mobNetInfo.isConnected())
				&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
			isNetEnable = false;
			if (listener != null) {
				listener.ascertainNetStatus(isNetEnable);
			}
		} else {
			isNetEnable = true;
			if (listener != null) {
				listener.ascertainNetStatus(isNetEnable);
			}
		}
	}
	protected void goActivity(Context context, Class<?> mClass, Intent mIntent){
		Intent intent = new Intent(context, mClass);
		if(mIntent != null){
			if(mIntent.getExtras() != null){
				intent.putExtras(mIntent.getExtras());
			}
		}
		context.startActivity(intent);
	}
	/** 
	 * 广播接收者，用來實現網絡監聽需要
	 */
	protected class NetBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			getNetState();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume, so a login or logout on another screen is seen when the user
		// returns.
		isLog = MyApplication.isLogin();
		LogUtils.e("是否已经登录==========="+isLog) ;
	}
	
	/**
	 * 显示LongToast
	 * 
	 * @param content
	 */
	protected void showLongToast(String content) {
		// Replacing the toast instead of queueing makes the newest message appear immediately.
		if (mLongToast == null) {
			mLongToast = Toast.makeText(MyApplication.getAppContext(), content, Toast.LENGTH_LONG);
		} else {
			mLongToast.cancel();
			mLongToast = Toast.makeText(MyApplication.getAppContext(), content, Toast.LENGTH_LONG);
		}
		mLongToast.show();
	}	
	
	/**
	 * 显示ShortToast
	 * 
	 * @param content
	 */
	public static void showShortToast(String content) {
		if (mShortToast == null) {
			mShortToast = Toast.makeText(MyApplication.getAppContext(), content, Toast.LENGTH_SHORT);
		} else {
			mShortToast.cancel();
			mShortToast = Toast.makeText(MyApplication.getAppContext(), content, Toast.LENGTH_SHORT);
		}
		mShortToast.show();
	}	
	
	@Override
	public void onDetach() {
		super.onDetach();
		// This must be the same host activity the receiver was registered on in initUIAndData.
		// Cancelling the static toasts also hides toasts shown by other fragments.
		if (mbr != null) {
			getActivity().unregisterReceiver(mbr);
		}
		if (mLongToast != null) {
			mLongToast.cancel();
		}
		if (mShortToast != null) {
			mShortToast.cancel();
		}
	}

}
