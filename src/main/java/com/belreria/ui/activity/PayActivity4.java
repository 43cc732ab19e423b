/*
 * Pays for an order whose price, type and record id arrive as intent extras, using either the
 * account balance or Alipay. onResume refreshes whether a pay password exists and reloads the
 * balance, which also reveals the hidden content. A buy click runs payService, which checks the
 * balance, the chosen method and the password, and may detour through the password-setting screen.
 * The entered password then drives accountPay, which goes to the server, or aliPay, which gets a
 * sign and runs the Alipay SDK on a worker thread. A success path from either one ends in a dialog
 * that finishes the activity.
 */
package com.belreria.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.AlipayResult;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.PhoneService;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.dao.net.AlipayService;
import com.belreria.user.dao.net.ServiceDaoNet;
import com.belreria.user.self_center.info.ActivityResettingPayPwd;
import com.belreria.user.util.MessageSign;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;
import com.belreria.user.config.IntentKey;

public class PayActivity4 extends UserBaseActivity implements CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.tv_service_type)
	private TextView tv_service_type;

	@ViewInject(R.id.tv_service_price)
	private TextView tv_service_price;

	@ViewInject(R.id.tv_account)
	private TextView tv_account_num;
	
	@ViewInject(R.id.tv_account_balance)
	private TextView tv_account_balance;

	@ViewInject(R.id.cb_account_1)
	private CheckBox cb_account_1;
	
	@ViewInject(R.id.cb_account_2)
	private CheckBox cb_account_2;

	@ViewInject(R.id.tv_recharge)
	private TextView tv_recharge;

	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;


	private Map doctorMap;
	
	private String ordername,buyTime,consultid,orderid;
	private int typeid = -1;
	private String balance = "0"; //账户余额
	private String doctorid = "";
	private String memberPhone = "";
	
	// 提交按钮
	@ViewInject(R.id.btn_buy_rightnow)
	private Button btn_buy_rightnow;
	@ViewInject(R.id.btn_balance_back)
	private Button btn_balance_back;

	/**
	 * 0 means balance payment and 1 means Alipay; it is set only by onCheckedChanged and keeps its
	 * last value when a box is unchecked.
	 */
	private int payType = 0;
	private PhoneService mPhoneService;
	/**
	 * Recomputed on each onResume from the stored user info, and forced true after the password
	 * screen returns RESULT_OK.
	 */
	private boolean hasPayPwd = false;
	private UserInfo mUserInfo;
	private String recordid = "";
	private String password = "";
	private String amount = "";
	private boolean isPay = false;

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_account_pay_layout4);
		ViewUtils.inject(this);
		// The content stays hidden until getAccountBalance gets a Map or null reply; after a
		// network error it remains hidden.
		scrollview.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		super.setListener();
		cb_account_1.setOnCheckedChangeListener(this);
		cb_account_2.setOnCheckedChangeListener(this);
	}

	@Override
	protected void getNativeData() {
		super.getNativeData();
		mUserInfo = MyApplication.getUserInfo();
		if(mUserInfo!=null){
			memberPhone = mUserInfo.getPhone();
		}
		Intent mIntent = getIntent();
		// setData2View runs only when extras exist, so without them the account and price labels
		// are never filled.
		if (mIntent != null && mIntent.getExtras() != null) {
			Bundle mBundle = mIntent.getExtras();
			amount = mBundle.getString("price");
			typeid = mBundle.getInt("type");
			recordid = mBundle.getString("key_hungnum_recordid");
			setData2View();
		}
	}
	
	/**
	 * 设置数据到控件上
	 */
	private void setData2View() {
		tv_account_num.setText(new StringBuilder().append(memberPhone).toString());
		tv_service_price.setText("\uffe5"+amount);
	}

	// 去支付
	@OnClick(R.id.btn_buy_rightnow)
	public void onBuyClick(View v) {
		payService();
	}

	// 返回按钮
	@OnClick(R.id.btn_balance_back)
	public void onBackClick(View v) {
		finish();
	}

	// 点击余额充值
	@OnClick(R.id.tv_recharge)
	public void onRechargeClicl(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading on every resume keeps hasPayPwd current after returning from other screens
		// that may have set a password.
		mUserInfo = MyApplication.getUserInfo();
		if(mUserInfo!=null){
			String payPwd = mUserInfo.getPayPwd();
			if(!"".equals(payPwd)){
				hasPayPwd = true;
				LogUtils.e("有支付密码  hasPayPwd = "+hasPayPwd);
			}else{
				LogUtils.e("无支付密码");
				hasPayPwd = false;
			}
		}
		getAccountBalance();
	}
	
	/**
	 * 购买呼叫
	 */
	private void payService() {
		// The checks run in this order: a balance string of null, empty or exactly "0" stops here,
		// then a missing payment method, then a missing password; only when all pass is the
		// password dialog shown.
		if(balance==null || "".equals(balance) || "0".equals(balance)){
			showLongToast("您的余额不足");
		}else{
			if(!cb_account_1.isChecked() && !cb_account_2.isChecked()){
				showLongToast("请选择支付方式");
			}else{
				if(!hasPayPwd){
					LogUtils.e("hasPayPwd == false");
					//没有密码先去设置密码
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("提示");
					builder.setMessage("您还未设置支付密码,您确定去设置支付密码吗?");
					builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The request code is matched in onActivityResult, which opens the
							// password input on success.
							startActivityForResult(new Intent(PayActivity4.this, ActivityResettingPayPwd.class),IntentKey.REQUEST_PAY_PWD);
						}
					});
					builder.create();
					builder.show();
				}else{
					inputPayPwd();
				}
			}
		}
	}

	private void inputPayPwd() {
		DialogFactory.showInputDialog(PayActivity4.this ,"" ,"", new DialogFactory.ReturnResultImp() {
			@Override
			public void returnEditTextResult(String result) {
				// Blank input is ignored silently; otherwise payType picks the route, and any
				// value other than 0 or 1 does nothing.
				if(StringUtil.getIsStrNotNull(result)){
					password = result;
					if(payType==0){//余额支付
						LogUtils.e("账户余额支付");
						accountPay();
						return;
					}
					if(payType==1){//支付宝支付
						aliPay();
						return;
					}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the password screen leaves hasPayPwd unchanged and shows no input dialog.
		if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IntentKey.REQUEST_PAY_PWD:
					hasPayPwd = true;
					inputPayPwd();
                    break;
                default:
                    break;
            }
        }
	}

	/**
	 * 支付宝支付
	 */
	private void aliPay() {
		LogUtils.i("type"+typeid);
		LogUtils.i("支付宝==============price ="+amount);
		DialogFactory.showProgressDialog(PayActivity4.this, "支付中...", false);
		// The progress dialog is dismissed on either a NetError or String reply; the String is the
		// signed order string handed to the SDK.
		AlipayService.getAlipaySign(
				orderid, 
				"悬赏订单", 
				amount, 
				new HttpReturnImp() {
					@Override
					public <T> void HttpResult(T t) {
						if(t instanceof NetError){
							DialogFactory.dismissDiolog();
							LogUtils.e("购买失败");
						}else if(t instanceof String){
							DialogFactory.dismissDiolog();
							final String rs = t + "";
							LogUtils.e("--------------"+t);
							// PayTask.pay blocks until the user finishes in the Alipay flow, so it
							// runs on a new thread; the result goes back through mHandler, and the
							// what value 100 equals SDK_PAY_FLAG.
							Runnable payRunnable = new Runnable() {
								@Override
								public void run() {
									PayTask alipay = new PayTask(PayActivity4.this);
									String result = alipay.pay(rs);
									Message msg = new Message();
									msg.what = 100;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
							};
							Thread payThread = new Thread(payRunnable);
							payThread.start();
						}
					}
				});
	}

	/**
	 * 账户余额支付
	 */
	private void accountPay() {
		DialogFactory.showProgressDialog(PayActivity4.this, "支付中...", false);
		LogUtils.e("使用余额支付的参数");
		LogUtils.i("type"+typeid);
		LogUtils.i("price ="+amount);
		LogUtils.i("recordid ="+recordid);
		// The current time in milliseconds serves as the series value, which is appended last to
		// the message and also passed to getSignString.
		String series = new StringBuilder().append(System.currentTimeMillis()).toString();
		String message = new StringBuilder().append(memberId).append(password).append(recordid).append(series).toString();
		String sign = MessageSign.getSignString(message ,series);
		LogUtils.e("sign = "+ sign);
		ServiceDaoNet.payWithPlusSign(new StringBuilder().append(memberId).toString(), recordid, password, new HttpReturnImp() {
			@Override
			public <T> void HttpResult(T t) {
				if(t instanceof NetError){
					DialogFactory.dismissDiolog();
					LogUtils.e("购买失败");
				} else if (t instanceof Map) {
					DialogFactory.dismissDiolog();
					Map map = (Map) t;
				} // 返回支付结果
				// This check is a separate if after the chain above, so a Result reply is handled
				// here whether or not an earlier branch matched.
				if (t instanceof Result) {
					DialogFactory.dismissDiolog();
					String msg = ((Result) t).getMessage();
					LogUtils.e(msg);
					switch (((Result) t).getCode()) {
					case 1: // 成功
						LogUtils.e("成功");
						isPay = true;
						// Listeners for this action can refresh their data; code 1 is the only
						// success code, and any other code shows the server message as a toast.
						sendBroadcast(new Intent("com.belreria.action.plusnum.refresh"));
						showResultDialog();
						break;
					default: // 失败
						LogUtils.e("失败");
						showLongToast(new StringBuilder().append(msg).toString());
						break;
					}
				}
			}
		});
	}

	/**
	 * 弹出支付结果界面
	 */
	private void showResultDialog() {
		// The dialog callback finishes the activity, so both payment routes leave the screen after
		// success.
		isPay = true;
		DialogFactory.showMessageThenFinish(PayActivity4.this ,
				"提示" ,
				"您的加号申请已经成功付款", 
				new DialogFactory.ReturnResultImp() {
			@Override
			public void returnEditTextResult(String result) {
				finish();
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The two boxes act as a radio pair: checking cb_account_2 sets payType 1 and unchecks
		// cb_account_1, whose listener call then sees isChecked false and changes nothing.
		if(buttonView==cb_account_1){
			if(isChecked){
				payType = 0;
				cb_account_2.setChecked(false);
				LogUtils.e("余额支付==========paytype = "+payType);
			}
		}
		if(buttonView==cb_account_2){
			if(isChecked){
				payType = 1;
				cb_account_1.setChecked(false);
				LogUtils.e("支付宝支付==========paytype = "+payType);
			}
		}
	}

	/**
	 * 获取用户账户余额
	 */
	private void getAccountBalance() {
		DialogFactory.showProgressDialog(PayActivity4.this, "请稍后...", false);
		AccountDaoNet.getAccountBalance(memberId, new HttpReturnImp() {
			@Override
			public <T> void HttpResult(T t) {
				// 成功
				if(t instanceof Map){
					DialogFactory.dismissDiolog();
					Map map = (Map) t;
					// The balance is kept as a string taken from the "BALANCE" key, and payService
					// compares that string.
					balance = map.get("BALANCE").toString();
					tv_account_balance.setText("\uffe5"+balance);
					scrollview.setVisibility(View.VISIBLE);
				}
				// 失败
				else if(t instanceof NetError){
					DialogFactory.dismissDiolog();
					showLongToast("获取余额失败,请重试");
				}
				// 账户为空
				else if(t == null){
					DialogFactory.dismissDiolog();
					scrollview.setVisibility(View.VISIBLE);
					tv_account_balance.setText("\uffe50");
					balance = "0";
				}
			}
		});
	}
	
	protected static final int SDK_PAY_FLAG = 100;
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and can show toasts and dialogs.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SDK_PAY_FLAG: {
				AlipayResult payResult = new AlipayResult((String) msg.obj);
				String resultStatus = payResult.resultStatus;
				// 判断resultStatus 为"9000"则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayActivity4.this, "支付成功", Toast.LENGTH_SHORT).show();
					isPay = true;
					showResultDialog();
				} else {
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayActivity4.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PayActivity4.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};
}
