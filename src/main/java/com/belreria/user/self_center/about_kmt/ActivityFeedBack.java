/*
 * Shows a feedback form and sends its trimmed text to the server with the current member id.
 * onCreate reads the id once and wires both buttons to onClick, which either closes the screen or
 * calls submit. submit checks the text, shows a blocking progress dialog and passes the text to
 * AccountDaoNet.addopinion. That call's callback dismisses the dialog and reports the outcome in a
 * toast.
 */
package com.belreria.user.self_center.about_kmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.BaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;

/**
 * 意见反馈
 *
 */

public class ActivityFeedBack extends BaseActivity implements View.OnClickListener {

    private Intent intent;
    /**
     * Starts at -1 and is replaced in onCreate; every submission made from this screen then uses
     * that same value.
     */
    private int memberId = -1;
    private Button btn_fedcomit, btn_feback;
    private EditText edtxt_fedcontent;
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        // getMemberId must return a decimal integer string here, because Integer.parseInt
        // otherwise throws NumberFormatException and onCreate fails.
        memberId = Integer.parseInt(MyApplication.getMemberId());
        btn_fedcomit = (Button) findViewById(R.id.btn_fedcmit);
        btn_feback = (Button) findViewById(R.id.btn_feback);
        edtxt_fedcontent = (EditText) findViewById(R.id.etxt_fedcontent);
        btn_fedcomit.setOnClickListener(this);
        btn_feback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feback:
                this.finish();
                break;
            case R.id.btn_fedcmit:
                submit();
                break;
            default:
                break;
        }

    }

    private void submit() {
        String content = edtxt_fedcontent.getText().toString().trim();
        // The empty-input toast shows when isStrNotNull returns false, so a true result is what lets
        // the text be sent. The text is trimmed first, so surrounding whitespace is never sent.
        if (!StringUtil.isStrNotNull(content)) {
            Toast.makeText(this, "请输入意见反馈", Toast.LENGTH_LONG).show();
        } else {
            // The dialog is shown with false as its last argument so the user cannot dismiss it
            // and send a second copy while the request is pending; each callback branch below
            // dismisses it.
            DialogFactory.showProgressDialog(this, "提交中...", false);
            AccountDaoNet.addopinion(memberId, content,
                    new HttpReturnImp() {
                        @Override
                        public <T> void HttpResult(T r) {
                            // A NetError means the request itself failed; the screen stays open
                            // with the text still typed so the user can try again.
                            if (r instanceof NetError) {
                                DialogFactory.dismissDiolog();
                                Toast.makeText(ActivityFeedBack.this, "提交失败，请重试", Toast.LENGTH_LONG).show();
                            } else if (r instanceof Result) {
                                DialogFactory.dismissDiolog();
                                int code = ((Result) r).getCode();
                                // Only code 1 counts as accepted and closes the screen; any other
                                // code, for example 0, shows the failure toast and leaves the
                                // input in place.
                                switch (code) {
                                    case 1:
                                        Toast.makeText(ActivityFeedBack.this, "提交成功，感谢您的意见", Toast.LENGTH_LONG).show();
                                        ActivityFeedBack.this.finish();
                                        break;
                                    default:
                                        Toast.makeText(ActivityFeedBack.this, "提交失败，请重试", Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }
                        }
                    });
        }
    }
}
