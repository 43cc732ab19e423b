/*
 * Registration screen: collects phone, SMS code, password twice, optional inviter and nickname,
 * then calls the server to create an account. Asking for a code starts a countdown held in the
 * application object, so a cooldown still running when the screen reopens is picked up in
 * getNativeData and the code button stays disabled until it reaches zero. The code the server
 * returns is kept and compared locally against what the user typed before registering. An inviter
 * value can also be filled in by scanning a QR code.
 */
package com.belreria.user.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.KeepTime;
import com.belreria.user.dao.entity.Result;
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

import google.android.zxing.CaptureActivity;
import com.belreria.user.config.Constant;

public class ActivitySignUp extends Activity {

    @ViewInject(R.id.btn_register_back)
    private Button btn_back;
    @ViewInject(R.id.btn_add)
    private Button btn_add;
    @ViewInject(R.id.tv_user_agreement)
    private TextView tv_user_agreement;
    @ViewInject(R.id.et_register_phone)
    private EditText et_register_phone;
    @ViewInject(R.id.et_register_auth_code)
    private EditText et_register_auth_code;
    @ViewInject(R.id.et_register_pwd)
    private EditText et_register_pwd;
    @ViewInject(R.id.et_register_pwd2)
    private EditText et_register_pwd2;
    @ViewInject(R.id.cb_register)
    private CheckBox cb_register;
    @ViewInject(R.id.tv_register_auth_code)
    private TextView tv_register_auth_code;
    @ViewInject(R.id.et_register_fridend_phone)
    private EditText et_register_fridend_phone;
    @ViewInject(R.id.et_register_nickname)
    private EditText et_register_nickname;
    @ViewInject(R.id.btn_account_register)
    private Button btn_account_register;

    /**
     * Code returned by the server's message on a successful request; authNecessaryArgs refuses to
     * register while it is empty or does not match the typed code.
     */
    private String authCodeFromNet;
    /**
     * Gates the code button. It is false while a countdown runs and true once a countdown hits
     * zero or when no countdown exists.
     */
    private boolean isAllowGetCode = false;
    /**
     * Countdown shared through MyApplication; null means no code has been requested yet in this
     * process.
     */
    private KeepTime mKeepTime;

    /**
     * Request code for the QR scanner; onActivityResult ignores results under any other code.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view injection must come first, because setListener and getNativeData use the
        // injected views.
        findViewByID();
        setListener();
        getNativeData();
    }

    protected void findViewByID() {
        setContentView(R.layout.activity_account_register_layout);
        ViewUtils.inject(this);
    }

    protected void getNativeData() {
        mKeepTime = MyApplication.getmKeepTime();
        if (mKeepTime != null) {
            // Resumes an unfinished cooldown: each timer callback writes the remaining seconds on
            // the button, and at 0 the button is enabled again with its original label.
            isAllowGetCode = mKeepTime.isAllowGet();
            if (!isAllowGetCode) {
                MyApplication.startTimer(mKeepTime, new CommonInterface.AuthCodeIpl() {
                    @Override
                    public void returnKeepTime(KeepTime mKeepTime) {
                        int time = mKeepTime.getTime();
                        tv_register_auth_code.setEnabled(false); // 不可点击
                        tv_register_auth_code.setText(time + "");
                        if (time == 0) {
                            isAllowGetCode = true; // 可以获得验证码
                            tv_register_auth_code.setEnabled(true); //可以点击
                            tv_register_auth_code.setText("验证码");
                        }
                    }
                });
            }
        } else {
            isAllowGetCode = true;
        }
    }

    protected void setListener() {
        tv_register_auth_code.setOnClickListener(tv_register_auth_code_listener);
        btn_account_register.setOnClickListener(btn_account_register_listener);
    }

    @OnClick(R.id.btn_register_back)
    public void onBackClick(View view) {
        finish();
    }

    /**
     * tv_register_auth_code 监听器
     */
    private View.OnClickListener tv_register_auth_code_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isAllowGetCode) {
                final String mobile = et_register_phone.getText().toString();
                // The code is requested only for a non-empty phone number that AuthUtils accepts;
                // the stricter 11-digit rule is enforced later, at registration.
                if (!CommonUtils.isTextEmpty(mobile) && AuthUtils.authPhone(mobile)) {
                    if (!NetworkChecker.isNetworkConnected(ActivitySignUp.this)) {
                        ShowToast.showToast("请检查网络连接");
                        return;
                    } else {
                        DialogFactory.showProgressDialog(ActivitySignUp.this, "请等待...", false);
                    }
                    // The progress dialog stays up until this callback runs; it is dismissed both
                    // inside the Result branch and after it, so any other reply type also clears
                    // it.
                    AccountDaoNet.getAuthCode(mobile, Constant.TYPE_AUTH_CODE_REGISTER, new HttpReturnImp() {
                        @Override
                        public <T> void HttpResult(T t) {
                            if (t instanceof Result) {
                                DialogFactory.dismissDiolog();
                                Result mResult = (Result) t;
                                int code = mResult.getCode();
                                String msg = mResult.getMessage();
                                switch (code) {
                                    // Code 0 means the server refused; its message is shown as is.
                                    case 0:
                                        showLongToast(msg);
                                        break;
                                    case 1:
                                        // On success the message field carries the code itself,
                                        // which is stored for the local match done in
                                        // authNecessaryArgs.
                                        authCodeFromNet = mResult.getMessage();
                                        LogUtils.e("已获取验证码");
                                        tv_register_auth_code.setEnabled(false);
                                        isAllowGetCode = false;
                                        // Starts a new countdown from Constant.AUTH_CODE_TIME with
                                        // requests blocked; each tick updates the button, and at 0
                                        // it re-enables it and allows a new request.
                                        KeepTime mKeepTime = new KeepTime();
                                        mKeepTime.setTime(Constant.AUTH_CODE_TIME);
                                        mKeepTime.setAllowGet(false);
                                        MyApplication.startTimer(mKeepTime, new CommonInterface.AuthCodeIpl() {
                                            @Override
                                            public void returnKeepTime(KeepTime mKeepTime) {
                                                int time = mKeepTime.getTime();
                                                isAllowGetCode = mKeepTime.isAllowGet();
                                                tv_register_auth_code.setText(time + "");
                                                if (time == 0) {
                                                    tv_register_auth_code.setEnabled(true);
                                                    tv_register_auth_code.setText("验证码");
                                                    isAllowGetCode = true;
                                                }
                                                LogUtils.e("监听回调时间 = " + time);
                                            }
                                        });
                                        break;
                                }
                            }
                            DialogFactory.dismissDiolog();
                        }
                    });
                } else {
                    showLongToast("请输入正确的电话号码");
                }
            } else {
                showLongToast("请耐心等待");
            }
        }
    };

    private View.OnClickListener btn_account_register_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkChecker.isNetworkConnected(ActivitySignUp.this)) {
                showLongToast("网络状态不佳,请设置您的网络");
            } else {
                // Phone, password and nickname are trimmed, but the inviter field is sent as
                // typed.
                String phone = et_register_phone.getText().toString().trim();
                String pwd = et_register_pwd.getText().toString().trim();
                String friendPhone = et_register_fridend_phone.getText().toString();
                String nickname = et_register_nickname.getText().toString().trim();

                // Registration is sent only when every field check passes; otherwise
                // authNecessaryArgs has already shown the reason.
                if (authNecessaryArgs()) {
                    DialogFactory.showProgressDialog(ActivitySignUp.this, "注册中...", false);
                    AccountDaoNet.registerAccount(phone, pwd, friendPhone, nickname, new HttpReturnImp() {
                        @Override
                        public <T> void HttpResult(T t) {
                            // A String reply is treated as a transport failure; a Result with code
                            // 0 shows the server's reason, and code 1 closes the screen after a
                            // success toast.
                            if (t instanceof String) {
                                showLongToast("注册失败,请重试");
                                DialogFactory.dismissDiolog();
                            } else if (t instanceof Result) {
                                DialogFactory.dismissDiolog();
                                Result mResult = (Result) t;
                                int code = mResult.getCode();
                                String msg = mResult.getMessage();
                                switch (code) {
                                    case 0:
                                        showLongToast("注册失败 " + msg);
                                        break;
                                    case 1:
                                        Toast.makeText(ActivitySignUp.this, "注册成功", Toast.LENGTH_LONG).show();
                                        finish();
                                        break;
                                }
                            }
                        }
                    });
                }
            }
        }
    };

    protected void showLongToast(String string) {
        ShowToast.showToast(string);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing a toast and
     * usually focusing the bad field; returns true only when all checks pass. For example, a valid
     * 11-digit phone with code "12345" fails the 6-digit rule, so the code field gets focus and
     * false is returned.
     */
    private boolean authNecessaryArgs() {
        boolean isWrong = false;
        String phone = et_register_phone.getText().toString().trim();
        String pwd = et_register_pwd.getText().toString().trim();
        String pwd2 = et_register_pwd2.getText().toString().trim();
        String authCode = et_register_auth_code.getText().toString().trim();
        if (!CommonUtils.isTextEmpty(phone) && AuthUtils.authPhone(phone) && phone.length() == 11) {
            if (!CommonUtils.isTextEmpty(authCode) && authCode.length() == 6) {
                // The typed code must match the last code the server sent, so registering without
                // first requesting one is rejected here.
                if (CommonUtils.isTextEmpty(authCodeFromNet)) {
                    showLongToast("您还未获取验证码,点击按钮获取吧!");
                } else if (!authCodeFromNet.equals(authCode)) {
                    showLongToast("您填写的验证码不正确，请重新输入");
                    et_register_auth_code.requestFocus();
                } else if (!CommonUtils.isTextEmpty(pwd) && pwd.length() >= 6 && pwd.length() <= 20) {
                    if (!CommonUtils.isTextEmpty(pwd2) && pwd2.length() >= 6 && pwd2.length() <= 20) {
                        if (!pwd2.equals(pwd)) {
                            showLongToast("两次密码输入不一致，请重新输入");
                        } else {
                            if (!cb_register.isChecked()) {
                                showLongToast("请同意用户协议");
                            } else {
                                isWrong = true;
                            }
                        }
                    } else {
                        showLongToast("请再次输入密码");
                        et_register_pwd2.requestFocus();
                    }

                } else {
                    showLongToast("请输入正确的6至20位密码");
                    et_register_pwd.requestFocus();
                }
            } else {
                showLongToast("请输入正确的6位验证码");
                et_register_auth_code.requestFocus();
            }
        } else {
            showLongToast("请输入正确的11位手机号码");
            et_register_phone.requestFocus();
        }
        return isWrong;
    }

    @OnClick(R.id.tv_user_agreement)
    public void onAgreeMentClick(View view) {
        startActivity(new Intent(this, ActivityUserAgreement.class));
    }

    @OnClick(R.id.btn_add)
    public void onAddClick(View view) {
        // 选中二维码的取景框
        Intent intent = new Intent();
        // Opens the QR scanner; its text comes back through onActivityResult under
        // SCANNIN_GREQUEST_CODE.
        intent.setClass(this, CaptureActivity.class);
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SCANNIN_GREQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Reads the scanned text from the "result" extra; a canceled scan is ignored
                // without a message.
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String result = bundle.getString("result");
                    LogUtils.e("result = " + result);
                    if (result != null && !"".equals(result)) {
                        // Only text containing "kmt" is accepted; it is split on "-" and the third
                        // part fills the inviter field, so "kmt-a-b" yields "b". Fewer than three
                        // parts, or no marker, shows the no-invite-code toast.
                        if (result.indexOf("kmt") != -1) {
                            String str[] = result.split("-");
                            if (str != null && str.length >= 3) {
                                String invate = str[2];
                                et_register_fridend_phone.setText(invate);
                            } else {
                                showLongToast("该二维码中未包含邀请码,请重试");
                            }
                        } else {
                            showLongToast("该二维码中未包含邀请码,请重试");
                        }
                    } else {
                        showLongToast("该二维码中未包含邀请码,请重试");
                    }
                } else {
                    showLongToast("该二维码中未包含邀请码,请重试");
                }
            }
        }
    }
}
