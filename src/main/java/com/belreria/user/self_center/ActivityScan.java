/*
 * Shows the user's own ID as a QR code and scans another code to follow a doctor. A scanned text
 * counts only if it contains kmt and splits on hyphens into at least three parts. The third part
 * is sent as the doctor ID to the follow request, whose result code picks the toast and whether to
 * open the doctor list.
 */
package com.belreria.user.self_center;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.homepage.ActivityMyDoctor;
import com.belreria.user.util.ZxingUtil;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import google.android.zxing.CaptureActivity;

public class ActivityScan extends UserBaseActivity {

	@ViewInject(R.id.btn_scan)
	private Button btn_scan;

	/**
	 * Request code matched in onActivityResult to recognise the scanner's reply.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	@ViewInject(R.id.iv_2code)
	private ImageView iv_2code;

	private void get2Code() {
		// Encodes memberId as text, so the code carries only the user's ID.
		Bitmap mBitmap = ZxingUtil.createQrCodeBitmap("" + memberId);
		iv_2code.setImageBitmap(mBitmap);
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.scan);
		ViewUtils.inject(this);
		get2Code();
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing CaptureActivity in the task
	 * before the scanner is shown.
	 */
	@OnClick(R.id.btn_scan)
	public void onScanClcik(View view) {
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String result = bundle.getString("result");
					LogUtils.e("result = " + result);
					if (result == null || "".equals(result)) {
						showLongToast("该二维码中未包含医生信息,请重试");
					} else {
						// Results that are empty, lack kmt, or split into fewer than three hyphen
						// parts all get the same toast.
						if (result.indexOf("kmt") == -1) {
							showLongToast("该二维码中未包含医生信息,请重试");
						} else {
							// Example: the text a-kmt-17 splits into a, kmt and 17, so 17 becomes
							// doctorId.
							String[] s = result.split("-");
							if (s != null && s.length >= 3) {
								// 关注该医生
								final String doctorId = s[2];
								LogUtils.e("doctorId = " + doctorId);
								DialogFactory.showProgressDialog(this,
										"请稍后...", false);
								DoctorDaoNet.fouseDoctor(memberId, doctorId,
										new HttpReturnImp() {
											@Override
											public <T> void HttpResult(T t) {
												if (t instanceof Result) {
													Result result = (Result) t;
													int code = result.getCode();
													// Code 0 opens ActivityMyDoctor with foucse set to 0
													// and shows the server message. Code 1 only toasts
													// success, and any other code shows the server
													// message. A reply that is not a Result closes the
													// dialog without a toast.
													switch (code) {
													case 0:
														DialogFactory
																.dismissDiolog();
														Intent mIntent = new Intent(
																ActivityScan.this,
																ActivityMyDoctor.class);
														mIntent.putExtra(
																"foucse", 0);
														goActivity(
																ActivityScan.this,
																ActivityMyDoctor.class,
																mIntent);
														Toast.makeText(
																ActivityScan.this,
																result.getMessage(),
																Toast.LENGTH_LONG)
																.show();
														break;
													case 1:
														DialogFactory
																.dismissDiolog();
														Toast.makeText(
																ActivityScan.this,
																"关注成功",
																Toast.LENGTH_LONG)
																.show();
														break;
													default:
														DialogFactory
																.dismissDiolog();
														Toast.makeText(
																ActivityScan.this,
																result.getMessage(),
																Toast.LENGTH_LONG)
																.show();
														break;
													}
												} else {
													DialogFactory
															.dismissDiolog();
												}
											}
										});
							} else {
								showLongToast("该二维码中未包含医生信息,请重试");
							}
						}
					}
				} else {
					showLongToast("该二维码中未包含医生信息,请重试");
				}
			}
			break;
		}
	}
}
