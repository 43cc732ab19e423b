/*
 * Checks the phone and password fields locally, then sends them through AccountDaoNet with a
 * progress dialog shown until the callback returns. A Result with code 1 carries the member data
 * as JSON text in its message; onLoginSuccess parses it into a UserInfo and stores it through
 * MyApplication. Any other outcome shows a toast and leaves the screen open.
 */
package com.belreria.user.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.BaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.AuthUtils;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.NetworkChecker;
import com.belreria.user.util.ShowToast;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * 登录：手机号+密码，可去注册和找回密码
 */
public class ActivityLogin extends BaseActivity {

	/** 手机号码 **/
	@ViewInject(R.id.ed_log_edit_phone)
	private EditText ed_log_edit_phone;
	/** 密码 **/
	@ViewInject(R.id.ed_log_edit_pwd)
	private EditText ed_log_edit_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_login_layout);
		// Injection must follow setContentView, since the annotated fields and click handlers are
		// looked up in that layout.
		ViewUtils.inject(this);
	}

	@OnClick(R.id.tv_find_pwd)
	public void onFindPwdClick(View view) {
		startActivity(new Intent(this, ActivityFindBackPwd.class));
	}

	@OnClick(R.id.btn_register)
	public void onRegisterClick(View view) {
		startActivity(new Intent(this, ActivitySignUp.class));
	}

	@OnClick(R.id.btn_log)
	public void onLoginClick(View view) {
		final String phone = ed_log_edit_phone.getText().toString().trim();
		final String pwd = ed_log_edit_pwd.getText().toString().trim();
		// Validation stops at the first failing field, shows its message and moves focus there.
		// The phone must be exactly 11 characters and pass AuthUtils.authPhone. The trimmed
		// password must be 6 to 20 characters long, so "12345" fails and "123456" passes.
		if (CommonUtils.isTextEmpty(phone) || phone.length() != 11 || !AuthUtils.authPhone(phone)) {
			ShowToast.showToast("请输入正确的11位手机号码");
			ed_log_edit_phone.requestFocus();
			return;
		}
		if (CommonUtils.isTextEmpty(pwd) || pwd.length() < 6 || pwd.length() > 20) {
			ShowToast.showToast("请输入正确的6至20位密码");
			ed_log_edit_pwd.requestFocus();
			return;
		}
		if (!NetworkChecker.isNetworkConnected(this)) {
			ShowToast.showToast("网络状态不佳,请设置您的网络");
			return;
		}
		DialogFactory.showProgressDialog(this, "登录中...", false);
		AccountDaoNet.loginAccount(phone, pwd, new HttpReturnImp() {
			@Override
			public <T> void HttpResult(T t) {
				// The dialog is closed before any branch runs, so it cannot stay open after a
				// failure.
				DialogFactory.dismissDiolog();
				if (t instanceof Result) {
					Result mResult = (Result) t;
					String msg = mResult.getMessage();
					switch (mResult.getCode()) {
					case 1:
						onLoginSuccess(phone, pwd, msg);
						break;
					default:
						// 服务器拒绝时显示服务器的提示
						ShowToast.showToast(CommonUtils.isTextEmpty(msg) ? "登录失败,请重试" : msg);
						break;
					}
				} else {
					// A callback value that is not a Result is treated as a failed login.
					ShowToast.showToast("登录失败,请重试");
				}
			}
		});
	}

	/**
	 * 保存用户信息（含手机号和密码，下次启动自动登录），从引导页来的进入主页
	 */
	private void onLoginSuccess(String phone, String pwd, String msg) {
		Map map;
		try {
			map = JSON.parseObject(msg, Map.class);
		} catch (Exception e) {
			map = null;
		}
		// A message that is not JSON, parses to nothing, or lacks MEMBERID counts as a failure
		// even though the server code was 1.
		if (map == null || map.get("MEMBERID") == null) {
			ShowToast.showToast("登录失败,请重试");
			return;
		}
		String name = (String) map.get("MEMBERNAME");
		String headPhoto = (String) map.get("PHOTOURL");
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.setMemberId(map.get("MEMBERID") + "");
		mUserInfo.setName(name == null ? "" : name);
		mUserInfo.setPhone(phone);
		mUserInfo.setPwd(pwd);
		mUserInfo.setHeadPhoto(headPhoto == null ? "" : headPhoto);
		mUserInfo.setStrSwitch(map.get("SWICH") + "");
		Object payPwd = map.get("PAYPASSWORD");
		mUserInfo.setPayPwd(payPwd == null ? "" : payPwd + "");
		MyApplication.setUserInfo(mUserInfo);
		LogUtils.i("登录成功 memberId = " + mUserInfo.getMemberId());
		ShowToast.showToast("登录成功");
		// The main screen is started only when this is the task's root activity; otherwise
		// finishing returns to whatever screen opened the login.
		if (isTaskRoot()) {
			startActivity(new Intent(this, ActivityMain.class));
		}
		finish();
	}
}
