/*
 * Password-reset screen. Tapping the code button validates the phone number, requests a code
 * through AccountDaoNet, keeps the returned message as the expected code, and starts an app-wide
 * countdown through MyApplication.startTimer that disables the button until it reaches zero. On
 * open, any countdown saved in MyApplication is resumed, so reopening the screen cannot skip the
 * wait. The submit button checks phone, code and password locally, then calls findBackPWd and
 * closes the screen on result code 1.
 */
package com.belreria.user.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.KeepTime;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.AuthUtils;
import com.belreria.user.util.NetworkChecker;
import com.belreria.user.util.ShowToast;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belreria.user.config.Constant;

/**
 * <p>
 * Description : 忘记密码
 * </p>
 */
public class ActivityFindBackPwd extends Activity {

	/**
	 * 手机号,验证码,新密码
	 */
	/** 手机号码 **/
	@ViewInject(R.id.et_findback_phone)
	private EditText et_findback_phone;
	/** 验证码 **/
	@ViewInject(R.id.et_findback_authcode)
	private EditText et_findback_authcode;
	/** 新密码 **/
	@ViewInject(R.id.et_newpwd)
	private TextView et_newpwd;
	// 获取验证码
	@ViewInject(R.id.tv_findback_get_authcode)
	private TextView tv_findback_get_authcode;
	// 确定按钮
	@ViewInject(R.id.btn_findback)
	private Button btn_findback;

	/** 是否允许获取验证码 **/
	private boolean isAllowGet = false;

	/** 从网络返回的验证码 **/
	private String authCodeFromNet = "";

	/**
	 * Countdown state shared through MyApplication; setKeepTime treats null as free to request a
	 * code.
	 */
	private KeepTime mKeepTime;

	/** 重新获可倒计时时间,默认为60s **/
	private int authTime = Constant.AUTH_CODE_TIME;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		findViewByID();
		getNativeData();
	}

	protected void findViewByID() {
		setContentView(R.layout.activity_account_findback_pwd_layout);
		ViewUtils.inject(this);
	}

	protected void getNativeData() {
		// 1.恢复验证码倒计时状态
		mKeepTime = MyApplication.getmKeepTime();
		setKeepTime(mKeepTime);

	}

	/**
	 * 根据保存的倒计时状态设置获取验证码按钮
	 */
	private void setKeepTime(KeepTime mKeepTime) {
		if (mKeepTime != null) {
			int time = mKeepTime.getTime();
			boolean isAllowGetTemp = mKeepTime.isAllowGet();
			// Only a finished countdown that also allows requests enables the button; any other
			// saved state resumes the timer, and isAllowGet stays false until the callback reports
			// zero.
			if (time == 0 && isAllowGetTemp) {
				tv_findback_get_authcode.setEnabled(true);
				isAllowGet = true;
			} else {
				tv_findback_get_authcode.setEnabled(false);
				// 设置不可获取
				isAllowGet = false;
				MyApplication.startTimer(mKeepTime, new CommonInterface.AuthCodeIpl() {

					@Override
					public void returnKeepTime(KeepTime mKeepTime) {
						int time = mKeepTime.getTime();
						// Each tick shows the remaining time; at zero the label text and
						// clickability are restored.
						tv_findback_get_authcode.setText("" + time);
						if (time == 0) {
							tv_findback_get_authcode.setEnabled(true);
							tv_findback_get_authcode.setText("验证码");
							isAllowGet = true;
						}
					}
				});
			}
		} else {
			isAllowGet = true;
		}
	}

	protected void showLongToast(String string) {
		ShowToast.showToast(string);
	}

	@OnClick(R.id.tv_findback_get_authcode)
	public void onGetAuthClick(View view) {
		// The phone is not trimmed here, unlike on submit.
		String phone = et_findback_phone.getText().toString();

		if (!StringUtil.isStrNotNull(phone)) {
			showLongToast("您还没输入手机号码");
			return;
		}

		// Any length other than 11 fails before the format check, so a 10-digit number is rejected
		// here.
		if (phone.length() != 11 || !AuthUtils.authPhone(phone)) {
			showLongToast("请输入正确的11位手机号码");
			return;
		}

		if (!NetworkChecker.isNetworkConnected(this)) {
			showLongToast("请设置您的网络");
			return;
		}

		// 是否允许获取
		if (isAllowGet) {
			// 检测网络
			if (!NetworkChecker.isNetworkConnected(this)) {
				ShowToast.showToast("请检查网络连接");
			} else {

				DialogFactory.showProgressDialog(this, "获取中", false);
			}

			// Code 1 means success, and its message is kept as the code the user must later type.
			AccountDaoNet.getAuthCode(phone, Constant.TYPE_AUTH_CODE_FIND_BACK_PWD, new HttpReturnImp() {
				@Override
				public <T> void HttpResult(T param) {

					// 成功获取验证码
					if (param instanceof Result) {
						int code = ((Result) param).getCode();

						switch (code) {
						case 1:
							DialogFactory.dismissDiolog();

							// 保存验证码
							authCodeFromNet = ((Result) param).getMessage();
							LogUtils.e("获取验证码成功");
							tv_findback_get_authcode.setEnabled(false);
							// 开始倒计时
							sucessGetCode();
							break;

						default:
							DialogFactory.dismissDiolog();
							showLongToast("获取验证码失败,请重试");
							break;
						}
					} else {
						DialogFactory.dismissDiolog();
						showLongToast("获取验证码失败,请重试");
						// A non-Result response leaves requests allowed so the user can retry.
						isAllowGet = true;
					}
				}
			});
		}
	}

	/** 成功验证码 **/
	private void sucessGetCode() {
		// A fresh countdown starts at authTime with requests blocked; each tick copies the allow
		// flag back into isAllowGet, which re-enables the get-code click once the timer allows it.
		KeepTime mKeepTime = new KeepTime();
		mKeepTime.setTime(authTime);
		mKeepTime.setAllowGet(false);
		MyApplication.startTimer(mKeepTime, new CommonInterface.AuthCodeIpl() {

			@Override
			public void returnKeepTime(KeepTime mKeepTime) {
				int time = mKeepTime.getTime();
				isAllowGet = mKeepTime.isAllowGet();
				tv_findback_get_authcode.setText("" + time);
				if (time == 0) {
					tv_findback_get_authcode.setEnabled(true);
					tv_findback_get_authcode.setText("验证码");
				}
				LogUtils.e("监听回调时间 = " + time);
			}
		});
	}

	@OnClick(R.id.btn_findback)
	public void onBtnClick(View view) {

		String phone = et_findback_phone.getText().toString().trim();
		String authCode = et_findback_authcode.getText().toString().trim();
		// The password is not trimmed, so spaces count toward its length.
		String pwd = et_newpwd.getText().toString();

		boolean isPassAuth = authNecessaryArgs(phone, authCode);
		if (!isPassAuth) {
			return;
		}

		if (!StringUtil.isStrNotNull(authCode)) {
			showLongToast("请输入正确的验证码");
			return;
		}

		if (authCode.length() != 6 || !authCode.equals(authCodeFromNet)) {
			showLongToast("请输入正确的验证码");
			return;
		}

		// Lengths 6 to 20 are accepted, inclusive: 5 characters is rejected and 20 passes.
		if (pwd.length() < 6 || pwd.length() > 20) {
			showLongToast("请输入正确的6至20位密码");
			return;
		}

		DialogFactory.showProgressDialog(this, "修改中...", false);
		// 2.网络请求
		AccountDaoNet.findBackPWd(phone, pwd, new HttpReturnImp() {
			@Override
			public <T> void HttpResult(T param) {
				// NetError means the request failed; a Result with code 1 confirms the reset and
				// finishes the activity, while any other code keeps the user here to retry.
				if (param instanceof NetError) {
					showLongToast("网络错误,请重试");
					DialogFactory.dismissDiolog();
				} else if (param instanceof Result) {
					int code = ((Result) param).getCode();
					switch (code) {
					case 1:
						Toast.makeText(ActivityFindBackPwd.this, "密码修改成功", Toast.LENGTH_LONG).show();
						DialogFactory.dismissDiolog();
						ActivityFindBackPwd.this.finish();
						break;

					default:
						showLongToast("密码修改失败,请重试");
						DialogFactory.dismissDiolog();
						break;
					}
				}
			}
		});
	}

	/**
	 * 校验手机号、验证码和网络，不通过时提示并返回false
	 */
	private boolean authNecessaryArgs(String phone, String authCode) {
		// Checks run in order and stop at the first failure, each with its own toast: phone
		// format, code length, whether a code was received, whether it matches, then connectivity.
		boolean result = false;

		// 手机号码
		if (!StringUtil.isStrNotNull(phone) || phone.length() != 11
				|| !AuthUtils.authPhone(phone)) {
			showLongToast("请输入正确的11位手机号码");
			return false;
		}

		if (!StringUtil.isStrNotNull(authCode) || authCode.length() != 6) {
			showLongToast("请输入正确的6位验证码");
			return false;
		}

		// authCodeFromNet stays empty until a code request succeeds, so this catches a submit made
		// before any code was requested.
		if (!StringUtil.isStrNotNull(authCodeFromNet)) {
			showLongToast("您还未获取验证码,点击按钮获取吧!");
			return false;
		}

		if (!authCodeFromNet.equals(authCode)) {
			showLongToast("您填写的验证码不正确,请重试");
			return false;
		}

		// 检查网络
		if (!NetworkChecker.isNetworkConnected(this)) {
			showLongToast("无网络连接");
			return false;
		}

		result = true;

		return result;
	}
}
