/*
 * Lets the signed-in user reset the pay password. The account's stored phone number is shown
 * read-only. A code-request click asks AccountDaoNet for a verification code for that number and
 * starts a countdown through MyApplication. A submit click checks the inputs locally before
 * sending the new password. The isAllowGetCode flag is shared by the request handler, the
 * countdown callbacks and getNativeData; getNativeData picks up a countdown already running in
 * MyApplication when the screen opens. authCodeFromNet holds the code text returned by the
 * request, and authNecessaryArgs compares the typed code with it, so a code must be requested
 * before a submit can pass.
 */
package com.belreria.user.self_center.info;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
 * 重设支付密码界面<br>
 * <br>
 */
public class ActivityResettingPayPwd extends UserBaseActivity {


    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.tv_resetting_get_authcode)
    private TextView tv_resetting_get_authcode;
    @ViewInject(R.id.et_resetting_authcode)
    private EditText et_resetting_authcode;


    @ViewInject(R.id.et_resetting_pwd)
    private EditText et_resetting_pwd;
    @ViewInject(R.id.et_resetting_repeat_pwd)
    private EditText et_resetting_repeat_pwd;

    @ViewInject(R.id.btn_sbumit)
    private Button btn_sbumit;

    /**
     * Countdown state read from MyApplication in getNativeData; null there means no known
     * countdown, so requests are allowed at once.
     */
    private KeepTime mKeepTime;

    //---------------------
    private boolean isAllowGetCode;
    /**
     * Copied from the cached user info in getNativeData and used as the number the code request
     * goes to, so getNativeData must run before a code can be requested.
     */
    private String mobile;
    /**
     * Message of the last successful code request; it stays null until one succeeds, and
     * authNecessaryArgs treats null as "no code requested yet".
     */
    private String authCodeFromNet;
    private int authTime = Constant.AUTH_CODE_TIME;
    private  @ViewInject(R.id.btn_balance_back) Button btn_back;


    /**
     * While isAllowGetCode is false a click only shows a wait toast, so repeated clicks during a
     * countdown send no further request.
     */
    private View.OnClickListener tv_resetting_get_authcode_listener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            if (isAllowGetCode){		//可以获取验证码才可以，否则提示用户

                // The offline check returns before the progress dialog is shown, so no dialog is
                // left open when there is no network.
                if (!NetworkChecker.isNetworkConnected(ActivityResettingPayPwd.this)) {
                    DialogFactory.dismissDiolog();
                    showLongToast("请检查网络连接");
                    return;
                } else {
                    LogUtils.e("===================================================");
                    DialogFactory.showProgressDialog(ActivityResettingPayPwd.this, "请等待...", false);
                }

                // Any reply that is not a Result only closes the dialog. A Result with a code
                // other than 1 shows a failure toast, and the button stays usable for a retry.
                AccountDaoNet.getAuthCode(mobile, Constant.TYPE_AUTH_CODE_UPDATE_PAY_PWD, new HttpReturnImp() {
                    @Override
                    public <T> void HttpResult(T t) {
                        if (t instanceof Result){
                            DialogFactory.dismissDiolog();
                            Result mResult = (Result) t;
                            if (mResult.getCode() != 1){
                                showLongToast("获取验证码失败,请重试");
                                return;
                            }
                            // The server's message is kept as the expected code that the submit
                            // check compares against.
                            authCodeFromNet = mResult.getMessage();

                            // The button is disabled and the flag is cleared before the timer
                            // starts, so a click during this gap cannot send a second request.
                            tv_resetting_get_authcode.setEnabled(false);
                            isAllowGetCode = false;

                            // A new KeepTime starting at Constant.AUTH_CODE_TIME with allowGet
                            // false. This local hides the mKeepTime field, which keeps the value
                            // read in getNativeData.
                            final KeepTime mKeepTime = new KeepTime();
                            mKeepTime.setTime(Constant.AUTH_CODE_TIME);
                            mKeepTime.setAllowGet(false);
                            MyApplication.startTimer(mKeepTime, new CommonInterface.AuthCodeIpl() {

                                @Override
                                public void returnKeepTime(KeepTime mKeepTime) {
                                    // Each tick writes the remaining time as the button text, e.g.
                                    // "3", then "2". At 0 the button is enabled again, relabelled,
                                    // and the flag is set to true, so the next click may request a
                                    // new code.
                                    int time = mKeepTime.getTime();
                                    isAllowGetCode = mKeepTime.isAllowGet();

                                    tv_resetting_get_authcode.setText(time+"");
                                    if (time == 0){
                                        tv_resetting_get_authcode.setEnabled(true);
                                        tv_resetting_get_authcode.setText("验证码");
                                        isAllowGetCode = true;
                                    }
                                    LogUtils.e("监听回调时间 = " + time);
                                }
                            });
                        }
                        else{
                            DialogFactory.dismissDiolog();
                        }
                    }
                });


            }else {
                showLongToast("请耐心等待");
            }
        }
    };

    /**
     * Trims both password fields and the code, and calls the server only when authNecessaryArgs
     * returns true.
     */
    private View.OnClickListener btn_resetting_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String mobilyPayPassword = et_resetting_pwd.getText().toString().trim();
            String mobilyPayPasswordRepeat = et_resetting_repeat_pwd.getText().toString().trim();
            String authCode = et_resetting_authcode.getText().toString().trim();

            if (authNecessaryArgs(mobilyPayPassword, mobilyPayPasswordRepeat, authCode)){
                DialogFactory.showProgressDialog(ActivityResettingPayPwd.this, "修改中...", false);
                // memberId is not declared in this class, so it comes from UserBaseActivity. A
                // NetError or a Result with a code other than 1 closes the dialog and shows a
                // failure toast.
                AccountDaoNet.mobilyPayPassword(memberId, mobilyPayPassword, new HttpReturnImp() {
                    @Override
                    public <T> void HttpResult(T t) {
                        if (t instanceof NetError){
                            DialogFactory.dismissDiolog();
                            showLongToast("失败,请重试");
                        }else if (t instanceof Result){
                            Result mResult = (Result) t;
                            int code = mResult.getCode();
                            switch (code) {
                                case 1:				//成功
                                    DialogFactory.dismissDiolog();

                                    // On success the cached user info gets the fixed string "pwd"
                                    // as its pay password, not the typed one, and is written back
                                    // to MyApplication.
                                    UserInfo mUserInfo = MyApplication.getUserInfo();
                                    mUserInfo.setPayPwd("pwd");
                                    MyApplication.setUserInfo(mUserInfo);

                                    // RESULT_OK is set before finish() so the calling activity can
                                    // see that the reset succeeded.
                                    setResult(RESULT_OK);
                                    Toast.makeText(ActivityResettingPayPwd.this,"保存成功",Toast.LENGTH_LONG).show();
                                    ActivityResettingPayPwd.this.finish();
                                    break;
                                default:
                                    DialogFactory.dismissDiolog();
                                    showLongToast("修改失败,请重试");
                                    break;
                            }

                        }
                    }
                });
            }
        }
    };


    private View.OnClickListener btn_back_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityResettingPayPwd.this.finish();
        }
    };

    /**
     * Inflates the layout and then binds the annotated views; the other hooks dereference those
     * views, so this must run first.
     */
    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_account_resetting_paypwd_layout);
        ViewUtils.inject(this);
    }

    /**
     * Expects MyApplication.getUserInfo() to return a user, because it calls getPhone() on the
     * result with no null check.
     */
    @Override
    protected void getNativeData() {
        UserInfo mUserInfo = MyApplication.getUserInfo();
        mobile = mUserInfo.getPhone();
        et_phone.setText(mobile);
        // Editing is disabled so the code can only be sent to the account's own number.
        et_phone.setEnabled(false);
        mKeepTime = MyApplication.getmKeepTime();
        // A shared KeepTime with allowGet false means an earlier request's countdown is still
        // running. A callback is attached that keeps the button disabled and shows the remaining
        // time until it reaches 0.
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
            // No shared countdown exists, so the first click may request a code.
            isAllowGetCode = true;
        }
        LogUtils.e("重新设置密码  isAllowGetCode = " + isAllowGetCode);
    }

    /**
     * Requires findViewByID to have run already, or these view fields are null.
     */
    @Override
    protected void setListener() {
        tv_resetting_get_authcode.setOnClickListener(tv_resetting_get_authcode_listener);
        btn_sbumit.setOnClickListener(btn_resetting_listener);
        btn_back.setOnClickListener(btn_back_listener);
    }

    /** 验证所有的必需参数是否正确*/
    private boolean authNecessaryArgs(String mobilyPayPassword, String mobilyPayPasswordRepeat, String authCode){
        // Checks stop at the first failure and show one toast: the code must be six characters, a
        // code must have been requested and must equal authCodeFromNet, and the password must be
        // present, 6–20 characters long, and equal to the repeat. E.g. a matching code "123456"
        // with the password "abc12" fails on length and returns false.
        boolean isAuthNecessaryArgsCorrect = false;
        if (StringUtil.isStrNotNull(authCode) && authCode.length() == 6){
            // A six-character code typed before any request has nothing to compare against, so it
            // is rejected here.
            if (!StringUtil.isStrNotNull(authCodeFromNet)){	//防止用户直接填入验证码就提交
                showShortToast("您还未获取验证码,点击按钮获取吧!");
            }else if (!authCodeFromNet.equals(authCode)){
                showShortToast("您填写的验证码不正确,请重试");
            }else{	//验证码输入正确
                if (!StringUtil.isStrNotNull(mobilyPayPassword)){
                    showShortToast("请输入支付密码");
                }else if (!(mobilyPayPassword.length() >= 6 && mobilyPayPassword.length() <= 20)){
                    showShortToast("请输入6至20位的支付密码");
                }else if (!StringUtil.isStrNotNull(mobilyPayPasswordRepeat)){
                    showShortToast("请输入确认密码");
                }else if (!mobilyPayPasswordRepeat.equals(mobilyPayPassword)){
                    showShortToast("两次输入的支付密码不一致");
                }else{
                    isAuthNecessaryArgsCorrect = true;
                }
            }
        }else{
            showShortToast("请输入正确的6位验证码");
        }
        return isAuthNecessaryArgsCorrect;
    }


}
