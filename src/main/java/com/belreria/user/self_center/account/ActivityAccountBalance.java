/*
 * Shows the member's total and available balance fetched from the server, and links to the
 * recharge, withdrawal, bank-card and safety-tip screens. Each onResume reloads the user info and
 * starts a new balance request, so returning from another screen shows fresh numbers. The content
 * scroll view is hidden while the request is pending and shown again by the callback. The last
 * received balance is kept for the recharge screen.
 */
package com.belreria.user.self_center.account;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.lanverel.main.wxapi.WXPayEntryActivity;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * 账户余额
 */

public class ActivityAccountBalance extends UserBaseActivity {

    @ViewInject(R.id.btn_balance_back)
    private Button btn_back;
    @ViewInject(R.id.textview_balance)
    private TextView textview_balance;
    @ViewInject(R.id.textview_balance_2)
    private TextView textview_balance_2;
    @ViewInject(R.id.rl_3)
    private RelativeLayout rl_3;
    @ViewInject(R.id.rl_4)
    private RelativeLayout rl_4;
    @ViewInject(R.id.rl_5)
    private RelativeLayout rl_5;
    @ViewInject(R.id.rl_6)
    private RelativeLayout rl_6;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    private UserInfo mUserInfo;
    /**
     * Both hold the server's strings as received and stay "0" until a BALANCE/AVAILABLE map
     * arrives, so a recharge tapped before that passes "0".
     */
    private String available = "0";
    private String balance = "0";

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_account_balance_layout);
        ViewUtils.inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mUserInfo = MyApplication.getUserInfo();
        getAccountBalance();
        // Only the request callback makes the view visible again, so this relies on the callback
        // running after this line. If memberId is empty no request is sent and the content stays
        // hidden.
        scrollView.setVisibility(View.GONE);

    }

    @Override
    protected void getNetData() {
        super.getNetData();

    }

    private void getAccountBalance() {
        // When the user info is null, memberId keeps whatever value it already held.
        if (mUserInfo != null) {
            memberId = mUserInfo.getMemberId();
        }
        if (!CommonUtils.isTextEmpty(memberId)) {
            DialogFactory.showProgressDialog(ActivityAccountBalance.this, "请稍后...", false);
            AccountDaoNet.getAccountBalance(memberId, new HttpReturnImp() {
                @Override
                public <T> void HttpResult(T result) {
                    if (result instanceof Map) {
                        DialogFactory.dismissDiolog();
                        // Values are read under the keys BALANCE and AVAILABLE and shown after a
                        // yuan sign; for example, BALANCE "12.50" is displayed as ￥12.50.
                        balance = ((Map<String, String>) result).get("BALANCE").toString();
                        available = ((Map<String, String>) result).get("AVAILABLE").toString();
                        textview_balance.setText("￥" + balance);
                        textview_balance_2.setText("￥" + available);
                        scrollView.setVisibility(View.VISIBLE);
                    } else if (result == null || result instanceof NetError) {
                        DialogFactory.dismissDiolog();
                        scrollView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @OnClick(R.id.btn_balance_back)
    public void onBackClick(View v) {
        finish();
    }

    @OnClick(R.id.rl_5)
    public void onRechargeClick(View v) {
        Intent mIntent = new Intent();
        // The recharge screen receives the balance string last loaded, plus this class's fully
        // qualified name under channel.
        mIntent.putExtra("BALANCE", balance);
        mIntent.putExtra("channel", getClass().getName());
        goActivity(this, WXPayEntryActivity.class, mIntent);
    }

    @OnClick(R.id.rl_6)
    public void onCashClick(View v) {
        goActivity(this, ActivityWithdraw.class, null);
    }

    @OnClick(R.id.rl_3)
    public void onCardsClick(View v) {
        goActivity(this, ActivityMyBankCards.class, null);
    }

    @OnClick(R.id.rl_4)
    public void onTipsClick(View v) {
        goActivity(this, ActivitySafeTips.class, null);
    }

}
