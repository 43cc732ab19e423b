/*
 * Base activity that hides the title bar, registers itself with MyApplication, and reads the login
 * flag and member id when it is created. It also tracks connectivity: getNetState runs once in
 * onCreate, and again on every connectivity-change broadcast through NetBroadcastReceiver. Each
 * run updates isNetEnable and reports the value to the listener, if one is set. onDestroy
 * unregisters the receiver and cancels the toasts. The static toast helpers build toasts from the
 * application context stored in onCreate, so an activity must have been created before they are
 * called.
 */
package com.belreria.user.base_ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.belreria.user.MyApplication;
import com.belreria.user.config.AscertainNetStatusListener;
import com.belreria.user.common.CommonInterface;
import com.lidroid.xutils.util.LogUtils;

public class SuperActivity extends FragmentActivity {
	protected IntentFilter filter;
	protected NetBroadcastReceiver mbr;
	/** 是否允许实现联网刷新 */
	protected boolean isGetDataFromNet;
	public boolean isNetEnable;
	protected static Toast mLongToast;
	protected static Toast mShortToast;
	protected static Context mContext;
	/** 确认网络状态的接口 */
	protected AscertainNetStatusListener listener;
	protected  String memberId;//用户信息
	
	protected static boolean isLog = false;//是否已经登录

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// requestWindowFeature only works before content is added, so subclasses must call
		// setContentView after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.addActivity(this);
		//获取用户登录信息
		isLog = MyApplication.isLogin();
		// This first check runs before any subclass has set a listener, so it only sets
		// isNetEnable; later broadcasts reach the listener.
		getNetState();
		memberId = MyApplication.getUserInfo().getMemberId();
		// Registered here and unregistered in onDestroy; each connectivity broadcast re-runs
		// getNetState.
		filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mbr = new NetBroadcastReceiver();
		registerReceiver(mbr, filter);
		// Static: holds the application context. Both static toast methods build their
		// toasts from it.
		mContext = getApplicationContext();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 用户信息改变的监听
	 */
	public void setUserInfoListener(CommonInterface.UserInfoIpl mInfoIpl) {
		MyApplication.setUserChangeInfoListener(mInfoIpl);
		LogUtils.e("父类set了用户信息改变的监听");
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

	/**
	 * isLog is static and shared by every activity; each onCreate overwrites it with
	 * MyApplication.isLogin(), and setLog changes it for all.
	 */
	public static boolean isLog() {
		return isLog;
	}

	public static void setLog(boolean isLog) {
		SuperActivity.isLog = isLog;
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
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mbr != null) {
			unregisterReceiver(mbr);
		}
		// The toast fields are static, so this also cancels a toast shown from another activity.
		if (mLongToast != null) {
			mLongToast.cancel();
		}
		if (mShortToast != null) {
			mShortToast.cancel();
		}
	}
	/**
	 * 显示LongToast
	 * 
	 * @param content
	 */
	public static void showLongToast(String content) {
		// The old toast is cancelled and replaced so that a quick second message shows at once
		// instead of queueing behind the first.
		if (mLongToast == null) {
			mLongToast = Toast.makeText(mContext, content, Toast.LENGTH_LONG);
		} else {
			mLongToast.cancel();
			mLongToast = Toast.makeText(mContext, content, Toast.LENGTH_LONG);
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
			mShortToast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT);
		} else {
			mShortToast.cancel();
			mShortToast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT);
		}
		mShortToast.show();
	}	
	/**
	 * Only the extras of mIntent are copied, not its action, data or flags; a null mIntent, or one
	 * without extras, starts mClass with an empty intent.
	 */
	protected void goActivity(Context context, Class<?> mClass, Intent mIntent){
		Intent intent = new Intent(context, mClass);
		if(mIntent != null){
			if(mIntent.getExtras() != null){
				intent.putExtras(mIntent.getExtras());
			}
		}
		context.startActivity(intent);
	}
}
