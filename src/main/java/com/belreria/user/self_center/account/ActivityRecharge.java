/*
 * Lets the user top up the account balance through Alipay. The screen shows the balance passed in
 * the intent and validates the entered amount. It then asks the server for a signed order string,
 * runs the Alipay payment on a background thread and hands the raw result back to the main thread
 * through mHandler. A success status clears the amount field and reloads the balance from the
 * server, while payType, driven by the checkbox, decides whether a recharge may start at all.
 */
package com.belreria.user.self_center.account;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.AlipayResult;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.RegularUtil;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * 充值界面
 *
 */
public class ActivityRecharge extends UserBaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	@ViewInject(R.id.btn_recharge)
	private Button btn_recharge;
	@ViewInject(R.id.btn_balance_back)
	private Button btn_rcback;
	@ViewInject(R.id.textview_balance)
	private TextView textview_balance;
	@ViewInject(R.id.et_money)
	private EditText et_money;
	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;
	@ViewInject(R.id.cb_pay)
	private CheckBox cb_pay;
	/**
	 * Starts at 1, so a recharge can proceed until onCheckedChanged reports an unchecked box and
	 * sets it to 0.
	 */
	private int payType = 1;

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_account_recharge_layout);
		ViewUtils.inject(this);
		// The intent's BALANCE string is shown exactly as given, while later reloads in
		// getAccountBalance append the "元" suffix.
		String balance = getIntent().getStringExtra("BALANCE");
		textview_balance.setText(balance);
		cb_pay.setOnCheckedChangeListener(this);
	}

	/**
	 * 充值
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_recharge)
	public void onBtnRechargeClick(View view) {
		String amount = et_money.getText().toString().trim();
		// An empty field and any amount starting with "0" both fall through to the "enter an
		// amount" toast, so "0" and "05" are rejected here before the integer check runs.
		if (StringUtil.getIsStrNotNull(amount) && amount.indexOf("0") != 0) {
			if (RegularUtil.checkIntMoney(amount)) {
				if(payType==1){
					DialogFactory.showProgressDialog(this, "请稍后", false);
					// The callback treats a String result as the signed order text to hand to
					// Alipay; any other type only dismisses the dialog and shows the failure
					// toast.
					AccountDaoNet.rechargeSign(memberId, amount,
							new HttpReturnImp() {
								public <T> void HttpResult(final T t) {
									if (t instanceof String) {
										DialogFactory.dismissDiolog();
										final String rs = "" + t;
										LogUtils.e("--------------"+t);
										Runnable payRunnable = new Runnable() {

											@Override
											public void run() {
												PayTask alipay = new PayTask(
														ActivityRecharge.this);
												// pay blocks until Alipay finishes, which is why it
												// runs on payThread; its result string is posted as
												// message 100 so that mHandler handles it on the
												// main thread, where views may be touched.
												String result = alipay.pay(rs);
												Message msg = new Message();
												msg.what = 100;
												msg.obj = result;
												mHandler.sendMessage(msg);
											}
										};
										// 在子线程中调用支付
										Thread payThread = new Thread(
												payRunnable);
										payThread.start();
									} else {
										DialogFactory.dismissDiolog();
										showLongToast("充值失败,请重试");
									}
								};
							});
				}else{
					showLongToast("请选择支付方式");
				}
			} else {
				showLongToast("请输入正确的整数金额");
			}
		} else {
			showLongToast("请输入充值金额");
		}
	}

	/**
	 * Built with the no-argument constructor while the activity object is created, so it is bound
	 * to the main thread's looper; only message 100 is acted on.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				AlipayResult payResult = new AlipayResult((String) msg.obj);
				String resultStatus = payResult.resultStatus;
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(ActivityRecharge.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					et_money.setText("");
					// 获取账户余额
					getAccountBalance();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// Status "8000" only reports that confirmation is pending, so the amount field
					// and balance are left as they are.
					Toast.makeText(ActivityRecharge.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
				} else {
					// 其他状态均按支付失败处理
					Toast.makeText(ActivityRecharge.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 获取账户余额
	 */

	private void getAccountBalance() {
		// When memberId is empty nothing happens, and the balance already on screen stays.
		if (!CommonUtils.isTextEmpty(memberId)) {
			
			// Content stays hidden while loading and is shown again once any result arrives.
			scrollview.setVisibility(View.GONE);
			DialogFactory.showProgressDialog(this, "请稍后...", false);
			AccountDaoNet.getAccountBalance(memberId, new HttpReturnImp() {
				@SuppressWarnings("unchecked")
				public <T> void HttpResult(T t) {
					// Each handled outcome dismisses the dialog and shows the scrollview again; a
					// Map carries the new balance under the BALANCE key.
					if (t instanceof Map) {
						DialogFactory.dismissDiolog();
						scrollview.setVisibility(View.VISIBLE);
						Map<String, Object> result = (Map<String, Object>) t;
						String balance = result.get("BALANCE").toString();
						textview_balance.setText(balance+"元");
					} else if (t instanceof NetError) {
						DialogFactory.dismissDiolog();
						scrollview.setVisibility(View.VISIBLE);
						showLongToast("获取余额失败,请重试");
					}
					// A null result shows "￥0" instead of an error toast.
					if (t == null) {
						DialogFactory.dismissDiolog();
						scrollview.setVisibility(View.VISIBLE);
						textview_balance.setText("￥0");
					}
				};
			});
		}
	}

	@OnClick(R.id.btn_top_back)
	public void onBackClick(View view) {
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking makes onBtnRechargeClick show the choose-payment toast instead of requesting
		// a sign.
		if(isChecked){
			payType = 1;
		}else{
			payType = 0;
		}
	}
}
