/*
 * Lets the signed-in user change their login password. findViewByID inflates the layout and fills
 * the @ViewInject fields, and setListener attaches the two button listeners, so setListener relies
 * on findViewByID having run first. On the submit tap, the three trimmed inputs go through
 * authNecessaryArgs. Only when they pass are the old and new passwords sent with memberId to
 * AccountDaoNet.modifyPassword while a progress dialog shows. A result code of 1 writes the new
 * password into the cached UserInfo in MyApplication and closes the screen; anything else shows a
 * retry toast.
 */
package com.belreria.user.self_center.info;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * @description：重置登录密码
 */
public class ActivityResettingPwd extends UserBaseActivity {

    @ViewInject(R.id.et_resetting_pwd)
    private EditText et_resetting_pwd;

    @ViewInject(R.id.et_resetting_new)
    private EditText et_resetting_new;

    @ViewInject(R.id.et_resetting_repeat)
    private EditText et_resetting_repeat;

    @ViewInject(R.id.btn_resetting)
    private Button btn_resetting;

    @ViewInject(R.id.btn_balance_back)
    private Button btn_back;

    private String phone;


    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_account_resetting_pwd_layout);
        // Injection has to follow setContentView, because the views are looked up by ID in the
        // content that was just set.
        ViewUtils.inject(this);
    }

    @Override
    protected void setListener() {
        btn_resetting.setOnClickListener(btn_resetting_listener);
        btn_back.setOnClickListener(btn_back_listener);
    }

    @Override
    protected void getNetData() {
        UserInfo mUserInfo = MyApplication.getUserInfo();
        phone =mUserInfo.getPhone();
    }

    private View.OnClickListener btn_resetting_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Trimming means spaces around the input do not count toward the 6 to 20 length, so "
            // abc123  " is checked and sent as "abc123".
            final String oldPWd = et_resetting_pwd.getText().toString().trim();
            final String newPWd = et_resetting_new.getText().toString().trim();
            String repeat = et_resetting_repeat.getText().toString().trim();
            if (authNecessaryArgs(oldPWd,newPWd,repeat)){
                // The dialog opens before the request, and each handled callback branch dismisses
                // it before showing a toast.
                DialogFactory.showProgressDialog(ActivityResettingPwd.this,"修改中...",false);
                // The passwords are final so that the anonymous callback can still read newPWd
                // when the response arrives.
                AccountDaoNet.modifyPassword(memberId, oldPWd, newPWd, new HttpReturnImp() {
                    @Override
                    public <T> void HttpResult(T t) {
                        if (t instanceof NetError){
                            DialogFactory.dismissDiolog();
                            showLongToast("修改失败,请重试!");

                        }else if (t instanceof Result){
                            DialogFactory.dismissDiolog();
                            Result mResult = (Result)t;
                            int code = mResult.getCode();
                            switch (code){
                                // Only code 1 counts as success; any other code, for example 0,
                                // gets the same retry toast as a network error.
                                case 1:
                                    Toast.makeText(ActivityResettingPwd.this, "登录密码修改成功", Toast.LENGTH_LONG).show();
                                    UserInfo info = MyApplication.getUserInfo();
                                    // Storing newPWd back into the cached UserInfo means later
                                    // calls to MyApplication.getUserInfo see the password the
                                    // server now holds.
                                    info.setPwd(newPWd);
                                    MyApplication.setUserInfo(info);
                                    // The screen closes only on success, so after a failure the
                                    // user can edit the fields and tap again.
                                    finish();
                                    break;
                                default:
                                    showLongToast("修改失败,请重试!");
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
            finish();
        }
    };
    /**
     * Checks run in order; the first failing one shows its toast and returns false, so only one
     * message appears per tap. A branch fires when StringUtil.isStrNotNull returns false or the
     * length is outside 6 to 20 inclusive, e.g. 5 characters fail and 20 pass. Because of
     * short-circuiting, length() is only read when isStrNotNull returned true.
     */
    private boolean authNecessaryArgs(String oldPWd,String newPWd, String repeat) {
        // valid becomes true only in the final else, which is reached only after every check above
        // has passed.
        boolean valid = false;
        if (!StringUtil.isStrNotNull(oldPWd)) {
            showShortToast("请输入原始密码");
        }else if (!StringUtil.isStrNotNull(newPWd)||newPWd.length()<6||newPWd.length()>20){
            showShortToast("请输入6至20位密码");
        } else if (!StringUtil.isStrNotNull(newPWd)||newPWd.length()<6||newPWd.length()>20){
            showShortToast("请输入6至20位密码");
        } else if (!StringUtil.isStrNotNull(repeat)||repeat.length()<6||repeat.length()>20){
            showShortToast("请输入6至20位密码");
        } else if (!repeat.equals(newPWd)){
            showShortToast("两次输入的新密码不一致");
        } else {
            valid = true;
        }
        return valid;
    }

}
