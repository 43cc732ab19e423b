/*
 * Runs the about screen: a version label and rows for safety tips, feedback, store rating, a
 * customer-service call and an app update. onCreate inflates the layout, injects the back button,
 * finds the rows and registers this activity as their click listener. An update takes one of two
 * download paths. If the system download provider is disabled, it binds DownloadService and waits
 * for a local broadcast carrying the file path. Otherwise it enqueues a DownloadManager request
 * and waits for the completion broadcast with the matching id. Both paths end by dismissing the
 * progress dialog and starting the package installer.
 */
package com.belreria.user.self_center.about_kmt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.BaseActivity;
import com.belreria.user.common.ActivityLogin;
import com.belreria.user.self_center.account.ActivitySafeTips;
import com.belreria.user.service.DownloadService;
import com.belreria.user.util.AppManager;
import com.belreria.user.util.ShowToast;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

public class ActivityAboutKMT extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.btn_balance_back)
	private Button btn_balance_back;
	private LinearLayout lay_safetips;
	private LinearLayout lay_feedback;
	private LinearLayout lay_askmt;
	private LinearLayout lay_custorsevics;
	/**
	 * Reused by the feedback and safety-tips rows to build their launch intents.
	 */
	private Intent intent;
	private String phone = "4000000000";
	private LinearLayout lay_update;
	private String url;
	private TextView txt_version;
	private String version;
	/**
	 * Receivers and the download id are kept as fields so the completion receiver can compare ids
	 * and use mDownloadManager.
	 */
	private DownLoadReceiverCustom mDownLoadReceiverCustom;
	private DownloadManager mDownloadManager;
	private DownLoadReceiver mDownLoadReceiver;
	private long mDownLoadId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutkmt);
		ViewUtils.inject(this);
		init();
		// This no-argument overload only attaches listeners; the taps themselves are handled by
		// onClick(View).
		onClick();
	}

	private void init() {
		lay_safetips = (LinearLayout) findViewById(R.id.lay_safetips);
		lay_feedback = (LinearLayout) findViewById(R.id.lay_feedback);
		lay_askmt = (LinearLayout) findViewById(R.id.lay_ASscore);
		lay_custorsevics = (LinearLayout) findViewById(R.id.lay_custorServics);
		lay_update = (LinearLayout) findViewById(R.id.lay_update);
		txt_version = (TextView) findViewById(R.id.txt_version);
 
		// The label adds a "V" prefix, so version name "1.2" shows as "V1.2".
		version = AppManager.getVersionName(context);
		txt_version.setText("V"+version);
	}

	private void onClick() {
		lay_safetips.setOnClickListener(this);
		lay_feedback.setOnClickListener(this);
		lay_askmt.setOnClickListener(this);
		lay_custorsevics.setOnClickListener(this);
		lay_update.setOnClickListener(this);
	}
	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.lay_feedback:
			// Feedback needs a login; go2Log opens the login screen instead when there is none.
			if (go2Log()) {
				intent = new Intent(this, ActivityFeedBack.class);
				startActivity(intent);
			}
			break;
		case R.id.lay_safetips:
			intent = new Intent(this, ActivitySafeTips.class);
			startActivity(intent);
			break;

		case R.id.lay_custorServics:
			// A confirmation dialog comes first; only the positive button places the call.
			new AlertDialog.Builder(this)
					.setTitle("")
					// 设置提示对框的标题
					.setMessage(
							"您确定要拨打:" + phone + "?")
					// 设置提示对轿框的主要内容
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).setPositiveButton("确认",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// 拨打电话
									Intent intent = new Intent();
									// ACTION_CALL dials the number directly instead of only
									// opening the dialer.
									intent.setAction(Intent.ACTION_CALL);
									Uri data = Uri.parse("tel:"+ phone);
									intent.setData(data);
									startActivity(intent);
									dialog.dismiss();
								}
							}).create().show();
			break;
		case R.id.lay_update:
			updateApp(url,version);
			break;
		case R.id.lay_ASscore:
			  Uri uri = Uri.parse("market://details?id=" + getPackageName());
	          Intent it = new Intent(Intent.ACTION_VIEW, uri);
	          it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	          startActivity(it);
	          break;
		}
	}

	/**
	 * [判断用户是否已经登入,未登入跳到登入界面] <br/>
	 * @return
	 */
	private boolean go2Log() {
		// When logged out, this opens the login screen and shows a toast, and the caller skips its
		// target screen on the false return.
		boolean isLog = MyApplication.isLogin();
		if (!isLog) {
			startActivity(new Intent(this, ActivityLogin.class));
			ShowToast.showToast("您还未登录哦!");
			isLog = false;
		}
		return isLog;
	}

	@OnClick(R.id.btn_balance_back)
	public void onBackClick(View view) {
		finish();
	}


	/**
	 * [更新app]<br/>
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void updateApp(String url,String version) {
		LogUtils.e("app更新时的url = "+url+" vsersion = "+version);
		// Both url and version must be non-empty; otherwise it only logs and returns, before any
		// dialog is shown.
		if(!StringUtil.isStrNotNull(url)||!StringUtil.isStrNotNull(version)){
			LogUtils.e("下载地址或者版本错误");
			return ;
		}else{
			// The progress dialog opens before the path is chosen and is dismissed by whichever
			// receiver gets the result.
			DialogFactory.showProgressDialog(this, "下载中...",false);
			// Reads the enabled state of the system download provider package; disabled by the
			// system or by the user sends the download through DownloadService.
			int state = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
			if(state==PackageManager.COMPONENT_ENABLED_STATE_DISABLED||state==PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER){
				LogUtils.e("当前手机没有下载权限,被阉割了");
				downCustom();//自己下载更新
			}else{
				mDownloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
				IntentFilter mFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				mDownLoadReceiver = new DownLoadReceiver();
				// The receiver is registered on this activity before enqueue, so a fast completion
				// is not missed.
				registerReceiver(mDownLoadReceiver, mFilter);
				Uri mUri = Uri.parse(url);
				DownloadManager.Request mRequest = new DownloadManager.Request(mUri);
				mRequest.allowScanningByMediaScanner();
				mRequest.setDescription("示例健康v"+version);
				mRequest.setTitle("示例健康");
				mRequest.setVisibleInDownloadsUi(true);
				// The file is saved as "ktm.apk" in the public Downloads directory.
				mRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS , "ktm.apk");
				// The returned id is kept so that only the completion broadcast for this request
				// triggers the install.
				mDownLoadId = mDownloadManager.enqueue(mRequest);
				Log.e("", "开始下载");
				Log.e("", "下载位置"+Environment.DIRECTORY_DOWNLOADS);
			}
		}
	}
	/**
	 * [自定义下载] <br/>
	 */
	private void downCustom() {
		//注册广播接收者,接收下载情况
		mDownLoadReceiverCustom = new DownLoadReceiverCustom();
		// Registered on LocalBroadcastManager, so only broadcasts sent within this app with this
		// action reach the receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(mDownLoadReceiverCustom, new IntentFilter("com.belreria.action.download"));
		//启动服务,下载更新apk
		Intent mIntent = new Intent(this,DownloadService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; the download itself starts in
		// onServiceConnected.
		bindService(mIntent, mServiceConnection, BIND_AUTO_CREATE);
	}
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to DownloadService.DownloadBind and given the url, the version
			// and this activity.
			DownloadService.DownloadBind mBind = (DownloadService.DownloadBind) service;
			if(mBind==null){
				LogUtils.e("绑定错误==========");
			}else{
				mBind.downLoad(url,version,ActivityAboutKMT.this);
				LogUtils.e("绑定服务成功,开始下载");
			}
		}

	};
	private class DownLoadReceiverCustom extends BroadcastReceiver{
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.belreria.action.download".equals(action)){
			}
			// Whatever the action, it dismisses the dialog and installs from the path in the extra
			// named like the action string.
			DialogFactory.dismissDiolog();
			//根据路径安装
			String filePat = intent.getStringExtra("com.belreria.action.download");
			installApk(Uri.fromFile(new File(filePat)));
			
			Toast.makeText(context, "示例健康下载完成", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * [安装] <br/>
	 * @param mUri
	 */
	private void installApk(Uri mUri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The APK MIME type routes the intent to the package installer, which is started in a new
		// task.
		intent.setDataAndType(mUri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	/**
	 * [下载成功后接收广播的广播接收者]<br/>
	 */
	private class DownLoadReceiver extends BroadcastReceiver{
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without an id yields -1, which never equals a real enqueue id, so it is
			// ignored.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			String strAction = intent.getAction();
			Log.e("", "strAction = "+strAction);
			if (mDownLoadId == id) {
				DialogFactory.dismissDiolog();
				Toast.makeText(context, "示例健康下载完成", Toast.LENGTH_SHORT).show();
				// Asks DownloadManager for the URI of the finished file with this id and hands it
				// to installApk.
				Uri uriForDownloadedFile = mDownloadManager.getUriForDownloadedFile(mDownLoadId);
				installApk(uriForDownloadedFile);
			}

		}
	}
}
