/*
 * Changes the account phone number. The user types a new number, requests a verification code for
 * it, then submits that code together with the account password. It uses the same shared
 * MyApplication countdown and isAllowGetCode flag as the pay-password screen, including resuming a
 * running countdown in getNativeData. The code request stores both the returned code and the
 * number it was sent to, and authNecessaryArgs accepts a submission only when the typed code and
 * the current number both match them, so editing the number after a request needs a new code. On
 * success the cached user info gets the new phone number and the screen closes.
 */
package com.belreria.user.self_center.info;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.common.CommonInterface;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.KeepTime;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.AuthUtils;
import com.belreria.user.util.NetworkChecker;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.belreria.user.config.Constant;

/**
 * 功能介绍_______<br>
 * <br>
 * 修改手机号界面<br>
 * <br>
 */
public class ActivityResettingPhone extends UserBaseActivity {

    /**
     * Holds the new phone number; both the code request and the submission read it from this
     * field.
     */
    @ViewInject(R.id.et_resetting_repeat_phone)
    private EditText et_resetting_repeat_phone;
    @ViewInject(R.id.tv_resetting_get_authcode)
    private TextView tv_resetting_get_authcode;
    @ViewInject(R.id.et_resetting_authcode)
    private EditText et_resetting_authcode;

    @ViewInject(R.id.et_resetting_pwd)
    private EditText et_resetting_pwd;

    @ViewInject(R.id.btn_resetting)
    private Button btn_resetting;

    /**
     * Countdown state read from MyApplication in getNativeData; null means no countdown is known.
     */
    private KeepTime mKeepTime;

	/**
	 * Set in getNativeData; the success path reads MyApplication.getUserInfo() again instead of
	 * this field.
	 */
	private UserInfo mUserInfo;

    //---------------------
    private boolean isAllowGetCode;

    /**
     * Message of the last successful code request, which serves as the expected code; null until a
     * request succeeds.
     */
    private String authCodeFromNet;
    /**
     * Trimmed number the last code was sent to; it ties the stored code to that number for the
     * submit check.
     */
    private String authPhoneFromNet;
    private int authTime = Constant.AUTH_CODE_TIME;
    private  @ViewInject(R.id.btn_balance_back) Button btn_back;

    /**
     * While isAllowGetCode is false a click only shows a wait toast. Otherwise the typed number
     * must pass the checks below before any network or dialog work starts.
     */
    private View.OnClickListener tv_resetting_get_authcode_listener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            if (isAllowGetCode){		//可以获取验证码才可以，否则提示用户
                // The untrimmed text is checked and sent; only the copy kept in authPhoneFromNet
                // is trimmed.
                final String mobile = et_resetting_repeat_phone.getText().toString();
                if (StringUtil.isStrNotNull(mobile) && AuthUtils.authPhone(mobile)){

                    if (!NetworkChecker.isNetworkConnected(ActivityResettingPhone.this)) {
                        DialogFactory.dismissDiolog();
                        showLongToast("请检查网络连接");
                        return;
                    } else {
                        LogUtils.e("===================================================");
                        DialogFactory.showProgressDialog(ActivityResettingPhone.this, "请等待...", false);
                    }


                    // Result code 0 shows the server's message. Code 1 stores the code and number
                    // and starts the countdown. Any other code does nothing except close the
                    // dialog.
                    AccountDaoNet.getAuthCode(mobile, Constant.TYPE_AUTH_CODE_UPDATE_PHONE, new HttpReturnImp() {
                        @Override
                        public <T> void HttpResult(T t) {
                            if (t instanceof Result) {
                                DialogFactory.dismissDiolog();
                                Result mResult = (Result) t;
                                int code = mResult.getCode();
                                String msg = mResult.getMessage();
                                switch (code) {
                                    case 0:
                                        showLongToast(msg);
                                        break;
                                    case 1:
                                        // The code and the number are recorded together, so a code
                                        // counts only for the number it was requested for.
                                        authCodeFromNet = mResult.getMessage();
                                        authPhoneFromNet = mobile.trim();

                                        // The button is disabled and the flag is cleared before
                                        // the timer starts, so a second click in between sends
                                        // nothing.
                                        tv_resetting_get_authcode.setEnabled(false);
                                        isAllowGetCode = false;

                                        final KeepTime mKeepTime = new KeepTime();
                                        mKeepTime.setTime(Constant.AUTH_CODE_TIME);
                                        mKeepTime.setAllowGet(false);
                                        MyApplication.startTimer(mKeepTime, new CommonInterface.AuthCodeIpl() {

                                            @Override
                                            public void returnKeepTime(KeepTime mKeepTime) {
                                                // Each tick shows the remaining time on the button.
                                                // At 0 the button is enabled and relabelled and the
                                                // flag is set to true, allowing another request.
                                                int time = mKeepTime.getTime();
                                                isAllowGetCode = mKeepTime.isAllowGet();

                                                tv_resetting_get_authcode.setText(time + "");
                                                if (time == 0) {
                                                    tv_resetting_get_authcode.setEnabled(true);
                                                    tv_resetting_get_authcode.setText("验证码");
                                                    isAllowGetCode = true;
                                                }
                                                LogUtils.e("监听回调时间 = " + time);
                                            }
                                        });

                                        break;
                                }
                            }
                            // Runs after every reply, including ones that are not a Result, so the
                            // progress dialog is always closed; for a Result it is dismissed
                            // twice.
                            DialogFactory.dismissDiolog();
                        }
                    });
                }else{
                    showLongToast("请输入正确的电话号码");
                }
            }else {
                showLongToast("请耐心等待");
            }
        }
    };

    /**
     * phone is final because the success callback writes it into the user info.
     */
    private View.OnClickListener btn_resetting_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String pwd = et_resetting_pwd.getText().toString().trim();
            final String phone = et_resetting_repeat_phone.getText().toString().trim();
            String authCode = et_resetting_authcode.getText().toString().trim();

            if (authNecessaryArgs(phone, pwd, authCode)){
                DialogFactory.showProgressDialog(ActivityResettingPhone.this, "修改中", false);
                // A NetError, any reply that is neither NetError nor Result, or a Result with a
                // code other than 1 each close the dialog and show a failure toast.
                AccountDaoNet.modifyPhone(memberId, pwd, phone, new HttpReturnImp() {
                    @Override
                    public <T> void HttpResult(T t) {
                        if (t instanceof NetError){
                            DialogFactory.dismissDiolog();
                            showShortToast("修改失败,请重试");
                        }else if (t instanceof Result){

                            Result mResult = (Result) t;
                            int code = mResult.getCode();
                            switch (code) {
                                case 1:				//成功
                                    DialogFactory.dismissDiolog();

                                    // The cached user info is updated, so later reads of
                                    // MyApplication.getUserInfo() return the new number. No result
                                    // code is set before finish().
                                    UserInfo mUserInfo = MyApplication.getUserInfo();
                                    mUserInfo.setPhone(phone);
                                    MyApplication.setUserInfo(mUserInfo);
                                    ActivityResettingPhone.this.finish();
                                    break;
                                default:
                                    DialogFactory.dismissDiolog();
                                    showShortToast("修改失败,请重试");
                                    break;
                            }

                        }else {
                            DialogFactory.dismissDiolog();
                            showShortToast("修改失败,请重试");
                        }
                    }
                });
            }
        }
    };

    private View.OnClickListener btn_back_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityResettingPhone.this.finish();
        }
    };

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_account_resetting_phone_layout);
        ViewUtils.inject(this);
    }

    /**
     * Calls getPhone() on the user from MyApplication, so that user must not be null.
     */
    @Override
    protected void getNativeData() {
        mUserInfo = MyApplication.getUserInfo();
        mUserInfo.getPhone();
        mKeepTime = MyApplication.getmKeepTime();
        // A shared KeepTime with allowGet false means a countdown is still running. The attached
        // callback keeps the button disabled and counting down until 0, then allows requests
        // again.
        if (mKeepTime != null){			//keepTime 不等于空，判断后台是否在计时
            isAllowGetCode = mKeepTime.isAllowGet();
            if (!isAllowGetCode){		//不能获取数据，证明后台正在计时
                //设置开始计时器
                MyApplication.startTimer(mKeepTime, new CommonInterface.AuthCodeIpl() {

                    @Override
                    public void returnKeepTime(KeepTime mKeepTime) {
                        int time = mKeepTime.getTime();
                        tv_resetting_get_authcode.setEnabled(false);
                        tv_resetting_get_authcode.setText(time+"");
                        if (time == 0){
                            isAllowGetCode = true;
                            tv_resetting_get_authcode.setEnabled(true);
                            tv_resetting_get_authcode.setText("验证码");
                        }
                    }
                });
            }
        }else {
            // No shared countdown exists, so a code may be requested at once.
            isAllowGetCode = true;
        }
        LogUtils.e("重新设置密码  isAllowGetCode = " + isAllowGetCode);
    }

    /**
     * Nothing is loaded from the network when this screen opens.
     */
    @Override
    protected void getNetData() {

    }

    /**
     * Needs the views bound by findViewByID, or these calls dereference null fields.
     */
    @Override
    protected void setListener() {
        tv_resetting_get_authcode.setOnClickListener(tv_resetting_get_authcode_listener);
        btn_resetting.setOnClickListener(btn_resetting_listener);
        btn_back.setOnClickListener(btn_back_listener);
    }

    /** 验证所有的必需参数是否正确*/
    private boolean authNecessaryArgs(String phone, String pwd, String authCode) {
        // Checks run in a fixed order and stop at the first failure with one toast: the password
        // is 6–20 characters; the phone is 11 characters and passes AuthUtils.authPhone; the code
        // is six characters; a code was requested; and the code and phone equal the stored pair.
        // E.g. requesting a code for one number, then editing the field to another and submitting
        // the right code, fails the phone comparison and shows the wrong-code toast.
        boolean isAuthNecessaryArgsCorrect = false;

        // Both length bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail.
        if (StringUtil.isStrNotNull(pwd) && (pwd.length() >= 6 && pwd.length() <= 20)){
            if (StringUtil.isStrNotNull(phone) && phone.length() == 11 &&  AuthUtils.authPhone(phone)){
                if (StringUtil.isStrNotNull(authCode) && authCode.length() == 6){
                    // A six-character code typed before any request has no stored value to compare
                    // against, so it is rejected here.
                    if (!StringUtil.isStrNotNull(authCodeFromNet)){		//防止用户直接填入验证码就提交
                        showShortToast("您还未获取验证码,点击按钮获取吧!");
                    }else if (!authCodeFromNet.equals(authCode) || !phone.equals(authPhoneFromNet)){
                        showShortToast("您填写的验证码不正确,请重试");
                    }
                    else{
                        isAuthNecessaryArgsCorrect = true;
                    }
                }else{
                    showShortToast("请输入正确的6位验证码");
                }
            }else {
                showShortToast("请输入正确的11位手机号码");
            }
        }else
            showShortToast("请输入正确的6至20位密码");

        return isAuthNecessaryArgsCorrect;
    }

}
