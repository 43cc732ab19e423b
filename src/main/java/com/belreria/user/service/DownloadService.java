/*
 * Downloads an APK through a bound Binder and shows its progress in a system notification. A
 * client binds, receives DownloadBind from onBind and calls downLoad. onCreate must already have
 * run, because it builds the NotificationManager and Notification.Builder that every download
 * callback reuses. The HttpManager callback rewrites the same builder and reposts notification id
 * 0 at start, on each progress step, on success and on failure. On success it sends a local
 * broadcast with the saved file path and then cancels all of the app's notifications.
 */
package com.belreria.user.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lanverel.main.R;
import com.belreria.user.util.HttpManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

public class DownloadService extends Service
{
	private DownloadBind mBind = new DownloadBind();
	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder;
	/**
	 * Last computed percentage, written by onLoading and reused by onStart and onSuccess; nothing
	 * shown here resets it, so a new download starts from the previous value.
	 */
	private int progress = 0;
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate()
	{
		// 获取系统默认的通知栏
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Built once and shared by every download, so each update changes this single builder and
		// reposts it.
		mBuilder = new Notification.Builder(getApplicationContext());
		mBuilder.setWhen(System.currentTimeMillis())
				.setContentIntent(getDefalutIntent(0))
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setAutoCancel(true).setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE)
				.setSmallIcon(R.drawable.icon_app_log_desk);
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return mBind;
	}

	public class DownloadBind extends Binder
	{
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void downLoad(String url, String vsersion, Context context)
		{
			// Target path is on the external storage root and depends only on the version. For
			// example, version 2.1 gives kmt_2.1.apk, so downloading the same version again reuses
			// that file.
			File file = new File(Environment.getExternalStorageDirectory() + "/kmt_" + vsersion + ".apk");
			if (!file.exists()) {
				try {
					// Creates an empty file so the path exists before the download starts; if
					// creation fails the error is only printed and the download still runs.
					file.createNewFile();
					Log.e("", "文件夹不存在，创建文件夹，设置的下载地址 = " + file.getPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String flieName = file.getPath();
			HttpManager.getMethodDownLoad(url, flieName,
					new RequestCallBack<File>() {

						@Override
						public void onStart() {
							super.onStart();
							mBuilder.setContentTitle(
									"等待下载康美医疗v" + vsersion).setContentText(
									"进度:").setTicker("开始下载");
							// The indeterminate bar stays until the first onLoading call with a
							// known total.
							mBuilder.setProgress(100, progress,
									true);
							mNotificationManager.notify(0, mBuilder
									.build());
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
							// An unknown or zero total keeps the bar indeterminate and returns
							// before the division below, which would otherwise divide by zero.
							if (total <= 0) {
								mBuilder.setProgress(100, progress, true);
								mNotificationManager.notify(0, mBuilder.build());
								return;
							}

							BigDecimal mTotal = new BigDecimal(
									Long.valueOf(total));
							BigDecimal mCurrent = new BigDecimal(Long
									.valueOf(current));
							
							// The ratio is rounded half-even to two decimals. For example, 1003 of
							// 4000 bytes gives 0.25075, which becomes 0.25 and then progress 25.
							String strProgress = mCurrent
									.divide(mTotal, 2, BigDecimal.ROUND_HALF_EVEN)
									.toString();
							LogUtils.e("strProgress = " + strProgress);
							double doubleProgress = Double
									.parseDouble(strProgress);
							LogUtils.e("doubleProgress = " + doubleProgress);
							// The cast truncates toward zero, so the bar moves in whole percent
							// steps from 0 to 100.
							progress = (int) (doubleProgress * 100);
							LogUtils.e("progress = " + progress);

							mBuilder.setContentTitle("正在下载康美医疗v" + vsersion)
									.setContentText(
											"进度:" + progress + "%");
							mBuilder
									.setProgress(100, progress, false);
							mNotificationManager
									.notify(0, mBuilder.build());

						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							File resutFile = responseInfo.result;
							// A null result is logged and ignored, which leaves the last progress
							// notification on screen.
							if (resutFile == null || "".equals(resutFile)) {
								LogUtils.e("下载失败  在onSuccess中");
								return;
							}
							LogUtils.e("onSuccess ===============" + progress);
							mBuilder.setContentTitle("康美医疗v" + vsersion + "下载完成")
									.setContentText(
											"进度:" + progress + "%");
							mBuilder
									.setProgress(100, progress, false);
							mNotificationManager
									.notify(0, mBuilder.build());
							String strResut = resutFile.getPath();
							// The action and the extra key are the same string. Receivers must
							// register with LocalBroadcastManager to see it, because a global
							// receiver never gets it.
							Intent mIntent = new Intent(
									"com.belreria.action.download");
							mIntent.putExtra("com.belreria.action.download",
									strResut);
							LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(mIntent);
							LogUtils.e("下载成功发送com.kmt.action.download的广播");
							// This also removes the completion notification posted just above, so
							// the finished state shows only briefly.
							clearAllNotify();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.e("下载失败了===================" + msg);
							// setProgress(0, 0, false) hides the bar; the title keeps whatever
							// text was last set.
							mBuilder.setContentText("下载失败,请重试")
									.setProgress(0, 0, false);
							mNotificationManager
									.notify(0, mBuilder.build());
						}

					});
		}
	}

	public PendingIntent getDefalutIntent(int flags)
	{
		// Request code 1 with an empty Intent, so tapping the notification opens no particular
		// activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), flags);
		return pendingIntent;
	}

	/**
	 * 清楚所有消息通知
	 */
	public void clearAllNotify()
	{
		mNotificationManager.cancelAll();
	}


}
