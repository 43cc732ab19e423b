/*
 * Confirmation screen that ActivityWithdraw opens after a successful withdrawal. The OK text and
 * the back button both just finish it, which returns to the screen below, because the withdraw
 * screen has already finished itself.
 */
package com.belreria.user.self_center.account;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ActivityWithdrawResult extends UserBaseActivity {
	@ViewInject(R.id.btn_account_withdraw_back)private Button btn_back;
	@ViewInject(R.id.tv_ok) private TextView tv_ok;

	@Override
	protected void findViewByID() {
		setContentView(R.layout.account_withdraw_layout3);
		ViewUtils.inject(this);
		
	}
	
	@OnClick(R.id.tv_ok)
	public void onOkClick(View view){
		finish();
	}

	@OnClick(R.id.btn_account_withdraw_back)
	public void onBackClick(View view) {
		finish();
	}
	
	
}
