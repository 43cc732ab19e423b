/*
 * Runs the checkout for one service order, paying either from the account balance or through
 * Alipay. The order fields come from one of two places: a server lookup by consult id when opened
 * from a consult list, or intent extras otherwise. The balance is refreshed on every resume. A buy
 * click checks for service type 17, or else checks that the doctor's matching service is switched
 * on, before payService branches on payType. Both payment paths end in go2Refer, which routes to
 * the next screen according to the channel and the service type.
 */
package com.belreria.user.common;

import android.annotation.SuppressLint;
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
import com.belreria.user.config.ServiceType;
import com.belreria.user.dao.entity.AlipayResult;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.dao.net.AlipayService;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.dao.net.ServiceDaoNet;
import com.belreria.user.homepage.my_consult.FragmentConsultOnline;
import com.belreria.user.homepage.my_consult.FragmentConsultVisit;
import com.belreria.user.homepage.my_consult.ReferVisitActivity;
import com.belreria.user.homepage.my_consult.im.ActivityChat;
import com.belreria.user.online_clinic.doctor.ActivityInputPatientInfoAfterBuy;
import com.belreria.user.self_center.info.ActivityResettingPayPwd;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.MessageSign;
import com.belreria.user.util.ShowToast;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.Map;
import com.belreria.user.config.IntentKey;

/**
 * 账户支付界面
 */
public class ActivityPay extends UserBaseActivity implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * Filled by getNativeData, either from the server's order record or from intent extras, and
	 * then reused for signing, payment and routing.
	 */
	private int doctorid, typeid, orderid ,consultId;
	/**
	 * amount is kept as text for display and for the requests; balance is set only by
	 * getAccountBalance and is forced to "0" when the server returns null.
	 */
	private String amount ,buyTime,balance;// ,服务金额 月/周/天
	/**
	 * 0 means account balance and 1 means Alipay; only onCheckedChanged changes it.
	 */
	private int payType = 0;// 默认为使用账户余额支付
	@ViewInject(R.id.btn_buy_rightnow)
	private Button btn_buy_rightnow;// 立即购买
	@ViewInject(R.id.tv_account)
	private TextView tv_account_num;
	@ViewInject(R.id.tv_service_type)
	private TextView tv_service_type;
	@ViewInject(R.id.tv_service_price)
	private TextView tv_service_price;
	@ViewInject(R.id.btn_balance_back)
	private Button btn_balance_back;
	@ViewInject(R.id.tv_recharge)
	private TextView  tv_recharge;// 充值
	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;//支付
	@ViewInject(R.id.tv_account_balance)
 	private TextView tv_account_balance;//帐户金额
	@ViewInject(R.id.cb_account_1)
	private CheckBox cb_account_1;//账户余额
	@ViewInject(R.id.cb_account_2)
	private CheckBox cb_account_2;//阿里支付
	/**
	 * Comes from the extras, or is replaced by the doctor details fetched on a buy click, and is
	 * forwarded to the next screen in go2Refer.
	 */
	private Map doctorMap;
	/**
	 * paypassword is set by the input dialog and read by accountPay; subject is the service name
	 * set in setData2View and sent as the Alipay subject.
	 */
	private String paypassword = "" , subject = ""; 
	@Override
	protected void findViewByID()
	{
		// ViewUtils.inject must run after setContentView so the @ViewInject fields resolve against
		// this layout.
		setContentView(R.layout.activity_account_pay_layout);
		ViewUtils.inject(this);
	}
	@Override
	protected void setListener()
	{
		super.setListener();
		cb_account_1.setOnCheckedChangeListener(this);
		cb_account_2.setOnCheckedChangeListener(this);
	}

	@Override
	protected void getNativeData()
	{
		super.getNativeData();
		  // Consult-list channels carry only a consult id, so the order details must be fetched;
		  // other callers pass every field as extras.
		  String channel = getIntent().getStringExtra("CHANNEL");
		  if(FragmentConsultVisit.class.getName().equals(channel)||FragmentConsultOnline.class.getName().equals(channel)){
			 consultId = getIntent().getIntExtra("CONSULTID", 0);
			 //根据会诊id获取订单详情
			 DialogFactory.showProgressDialog(this, "获取订单信息...", false);
			 AccountDaoNet.getOrderByconsultID(consultId+"", new HttpReturnImp() {
				@Override
				public <T> void HttpResult(T t) {
					 DialogFactory.dismissDiolog();
				  if(t instanceof NetError){
					 ShowToast.showToast("获取失败，请重试！");
				  }else if(t instanceof String || t == null || t.equals("[]")){
				     ShowToast.showToast("获取失败，请重试！");
				  }else if(t instanceof Map){
					  Map data = (Map) t;
					  // The response must hold sellerId, orderId and typeId as Integer values;
					  // money is converted with toString.
					  doctorid  = (Integer) data.get("sellerId");
					  orderid = (Integer) data.get("orderId");
					  typeid  = (Integer) data.get("typeId");
					  amount = data.get("money").toString();
					  setData2View();
				  }
				}
			});
		  }else{
			  // When the intent has no extras, nothing is filled and the views stay empty.
			  Bundle mBundle = getIntent().getExtras();
				if (mBundle != null)
				{
					doctorMap = (Map) mBundle.getSerializable("doctorMap");
					doctorid = mBundle.getInt("doctorID");
					typeid = mBundle.getInt("type");
					amount = mBundle.getString("price");
					LogUtils.e("PayActivity获取的价格========================" + amount);
					buyTime = mBundle.getString("buyTime");
					consultId = mBundle.getInt("consultId");
					orderid = mBundle.getInt("ordersId");
					setData2View();
				}
		  }
	}
    /**
     * Shows the user's phone, the price with a yuan sign, and the service name for typeid, which
     * also becomes the Alipay subject.
     */
    private void setData2View(){
    	tv_account_num.setText(MyApplication.getUserInfo().getPhone());
		tv_service_price.setText("￥" + amount);
		subject = ServiceType.getServiceName(typeid);
		tv_service_type.setText(subject);
    }
	@OnClick({ R.id.btn_buy_rightnow })
	public void onBuyClick(View v)
	{
      // Type 17 goes straight to payment without checking the doctor's service switches.
      if(typeid == 17){
    	  payService();  
      }else{
		DoctorDaoNet.getDoctorDetails(doctorid, new HttpReturnImp()
		{
			@Override
			public <T> void HttpResult(T t)
			{
				if (t instanceof NetError)
				{
					DialogFactory.dismissDiolog();
					showLongToast("请求失败请重试");
				}
				else if (t instanceof Map)
				{
					DialogFactory.dismissDiolog();
					doctorMap = (Map) t;
					// 医生各项服务的开关状态，"0" 表示已关闭
					String services[] = ((String) doctorMap.get("SERVICE")).split(",");
					switch (typeid)
					{
						case 10:
							if (services[0].equals("0"))
							{
								showCheckService();
							}
							else
							{
								payService();
							}
							break;
						case 11:
							if (services[1].equals("0"))
							{
								showCheckService();
							}
							else
							{
								payService();
							}
							break;
						case 12:
							// Types 12 and 13 overwrite the label set by setData2View with a fixed
							// name.
							tv_service_type.setText("私人医生");
							if (services[2].equals("0"))
							{
								showCheckService();
							}
							else
							{
								payService();
							}
							break;
						case 13:
							tv_service_type.setText("医生上门");
							if (services[3].equals("0"))
							{
								showCheckService();
							}
							else
							{
								payService();
							}
							break;
						// Any type other than 10 to 13 here is refused as incomplete data.
						default:
							showLongToast("数据不完整,无法购买");
							break;
					}

				}
			}
		});
      }
	}

	/**
	 * Informs the user that the doctor has closed this service; the only button dismisses the
	 * dialog and does nothing else.
	 */
	public void showCheckService()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("医生已经关闭了该服务!");
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		builder.create();
		builder.show();
	}

	@OnClick({ R.id.tv_recharge })
	public void onRechargeClicl(View v)
	{
		
	}

	@OnClick(R.id.btn_balance_back)
	public void onBackClick(View v)
	{
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so the balance is current again after returning from the
		// pay-password screen or from Alipay.
		getAccountBalance();
	}

	/**
	 * 支付处理
	 */
	private void payService()
	{
		// The check compares text, not numbers: only null, an empty string or exactly "0" stops a
		// balance payment. Alipay skips this check.
		if((balance == null || "".equals(balance)|| "0".equals(balance))&&payType == 0){
			showLongToast("您的余额不足");
			return;
		}
		// Both boxes can be unchecked, because unchecking fires onCheckedChanged with isChecked
		// false, which leaves payType as it was.
		if(!cb_account_1.isChecked()&&!cb_account_2.isChecked()){
			showLongToast("请选择支付方式");
        	return;
		}
		if (payType == 0)// 使用账户余额支付
		{
			// With no pay password stored, the user is offered the reset screen; onActivityResult
			// then continues to the password prompt.
			String payPwd = MyApplication.getUserInfo().getPayPwd();
			if (CommonUtils.isTextEmpty(payPwd))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示").setMessage("您还未设置支付密码,您确定去设置支付密码吗?").setPositiveButton("去设置", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						startActivityForResult(new Intent(ActivityPay.this, ActivityResettingPayPwd.class), IntentKey.REQUEST_PAY_PWD);
					}
				}).create();
				builder.show();
			}
			 else
			 { 
				inputPayPwd();
			 }
		}
		else if (payType == 1)// 支付宝
		{
			aliPay();
		}
	}

	/**
	 * 输入支付密码
	 */
	private void inputPayPwd()
	{
		// An empty entry is ignored, so closing the dialog without input sends no payment.
		DialogFactory.showInputDialog(ActivityPay.this, "", "", new DialogFactory.ReturnResultImp()
		{
			@Override
			public void returnEditTextResult(String result)
			{
				if (StringUtil.getIsStrNotNull(result))
				{
					paypassword = result;
					if (payType == 0)
					{
						accountPay();
					}
				}
			}
		});
	}

	/**
	 * 设置支付密码后返回的结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The password prompt reopens only when the reset screen returns RESULT_OK for
		// REQUEST_PAY_PWD.
		if (resultCode == RESULT_OK && requestCode == IntentKey.REQUEST_PAY_PWD)
		{
			DialogFactory.dismissDiolog();
			inputPayPwd();
		}
	}

	/**
	 * 获取签名串
	 */
	@SuppressWarnings("unused")
	private void aliPay()
	{
			LogUtils.i("doctorID = " + doctorid);
			LogUtils.i("ordersId" + orderid);
			LogUtils.i("type" + typeid);
			LogUtils.i("支付宝==============price =" + amount);

			DialogFactory.showProgressDialog(ActivityPay.this, "支付中...", false);
			// The server signs orderid, subject and amount, and returns the order string that
			// PayTask expects.
			AlipayService.getAlipaySign(orderid + "", subject,amount, new HttpReturnImp()
			{
				@Override
				public <T> void HttpResult(T t)
				{
					if (t instanceof NetError)
					{
						DialogFactory.dismissDiolog();
						LogUtils.e("购买失败");
					}
					else if (t instanceof String)
					{
						DialogFactory.dismissDiolog();
						final String rs = "" + t;
						LogUtils.e("--------------" + t);
						// PayTask.pay blocks until the Alipay flow ends, so it runs on a new
						// thread; its result reaches the UI thread through mHandler as message
						// 100.
						final Runnable payRunnable = new Runnable()
						{

							@Override
							public void run()
							{
								PayTask alipay = new PayTask(ActivityPay.this);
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

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 100:
					AlipayResult payResult = new AlipayResult((String) msg.obj);

					String resultStatus = payResult.resultStatus;
					// "9000" is treated as success and moves on through go2Refer; "8000" only
					// reports that the result is pending; any other status counts as failure.
					if (TextUtils.equals(resultStatus, "9000"))
					{
						Toast.makeText(ActivityPay.this, "支付成功", Toast.LENGTH_SHORT).show();
						go2Refer();
						
					}
					else
					{
						// 返回状态为8000时，支付结果仍在确认中
						if (TextUtils.equals(resultStatus, "8000"))
						{
							Toast.makeText(ActivityPay.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
						}
						else
						{
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							Toast.makeText(ActivityPay.this, "支付失败", Toast.LENGTH_SHORT).show();
						}
					}
					break;
			}
		}
	};

	/**
	 * 使用账户余额要支付
	 */
	private void accountPay()
	{
		DialogFactory.showProgressDialog(ActivityPay.this, "支付中...", false);
		LogUtils.e("使用余额支付的参数");
		LogUtils.i("doctorID = " + doctorid);
	    LogUtils.i("ordersId" + orderid);
		LogUtils.i("type" + typeid);
		LogUtils.i("price =" + amount);
		// A single timestamp goes into both the signed string and the request, so the two must
		// match.
		String time = System.currentTimeMillis() + "";
		// The fields are joined with no separators in this fixed order; for example, amount "50",
		// consultId 3, doctorid 7, memberId "9", orderid 12, password "123456", time T and typeid
		// 10 give "5037912123456" + T + "10".
		String data = amount + consultId + doctorid  + memberId + orderid + paypassword + time+ typeid;
		String kmtSign = MessageSign.getSignString(data, time);
		ServiceDaoNet.payAccountService(consultId+"", memberId+"", doctorid + "", orderid + "", typeid + "", amount + "", paypassword,
				time, kmtSign, new HttpReturnImp()
				{
					@Override
					public <T> void HttpResult(T t)
					{
						if (t instanceof NetError)
						{
							DialogFactory.dismissDiolog();
							LogUtils.e("购买失败");
						}
						else
						{
							if(t instanceof Map){
								DialogFactory.dismissDiolog();
								Map map = (Map) t;
							}
							if (t instanceof Result)
							{
								DialogFactory.dismissDiolog();
								String msg = ((Result) t).getMessage();
								LogUtils.e(msg);
								// Only code 1 counts as success; any other code shows the server's
								// message after "支付失败".
								switch (((Result) t).getCode())
								{
									case 1:
										LogUtils.e("成功");
										go2Refer();
										Toast.makeText(ActivityPay.this, "支付成功", Toast.LENGTH_SHORT).show();
										break;
									default:
										LogUtils.e("失败");
										showLongToast("支付失败 "+msg);
										break;
								}
							}
						}
					}

				});
	}
	/**
	 * Visit-list callers only get RESULT_OK and the activity closes. Online-list callers also get
	 * RESULT_OK but then continue to the same routing as every other caller.
	 */
	private void go2Refer(){
    	String channel = getIntent().getStringExtra("CHANNEL");
    	if(FragmentConsultVisit.class.getName().equals(channel)){
    		setResult(RESULT_OK);
			finish();
    	}else{
    		if(FragmentConsultOnline.class.getName().equals(channel)){
    			setResult(RESULT_OK);
      		}
    	 Intent mIntent = new Intent();
		 Bundle mBundle = new Bundle(); 
		 // Patient id, name and sex are read from the extras under keys "1005", "1006" and "1007",
		 // then copied into the forwarded bundle under the same keys.
		 String patientId = getIntent().getExtras().getString("1005");
		 String patientName=getIntent().getExtras().getString("1006");
		 String patientSex = getIntent().getExtras().getString("1007");
		 mBundle.putString("1005", patientId);
		 mBundle.putString("1006", patientName);
		 mBundle.putString("1007", patientSex);
		 mBundle.putSerializable("doctorMap", (Serializable) doctorMap);
		 mIntent.putExtras(mBundle);
		 mIntent.putExtra("otherid", doctorid+"");
		 mIntent.putExtra("consultid", consultId+"");
		 mIntent.putExtra("memberid", memberId+"");
		 mIntent.putExtra("ordersId", orderid);
		 mIntent.putExtra("type", typeid);
		// Type 10 opens the chat, 11 and 12 open patient input (11 also carries buyTime), 13 opens
		// the visit screen with both states set to 1, and 17 just closes. Any other type leaves
		// this activity open.
		switch (typeid)
		{
			case 10:// 在线问诊
				ActivityChat.goChatActivity(ActivityPay.this, consultId, patientId, patientName, patientSex, doctorid,
						1, typeid);
				finish();
				break;
			case 11:
				mIntent.putExtra("buyTime", buyTime);
				goActivity(ActivityPay.this, ActivityInputPatientInfoAfterBuy.class, mIntent);
				finish();
				break;
			case 12:// 私人医生
				goActivity(ActivityPay.this, ActivityInputPatientInfoAfterBuy.class, mIntent);
				finish();
				break;
			case 13:// 医生上门
				mIntent.putExtra("visit_state", 1);
				mIntent.putExtra("check_state", 1);
				goActivity(ActivityPay.this, ReferVisitActivity.class, mIntent);
				finish();
				break;
				case 17:// 在线预约
				finish();
				ShowToast.showToast("等待医生接单...");
				break;
    	  }
    	}
    }
	/**
	 * 支付选择
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Checking one box unchecks the other, so at most one method stays selected, and payType
		// follows the box that was checked last.
		if(buttonView == cb_account_1 && isChecked){
			payType = 0;
			cb_account_2.setChecked(false);
			LogUtils.e("余额支付==========paytype = " + payType);
		}else if(buttonView == cb_account_2 && isChecked){
			payType = 1;
			cb_account_1.setChecked(false);
			LogUtils.e("支付宝支付==========paytype = " + payType);
		}
	}
	/**
	 * 获取账户余额
	 */
	private void getAccountBalance()
	{
		// The scroll view is hidden until the balance arrives. On a NetError it stays hidden and
		// only a toast is shown; other non-Map, non-null results change nothing.
		if (!CommonUtils.isTextEmpty(memberId))
		{
			DialogFactory.showProgressDialog(this, "请稍后...", false);
			scrollview.setVisibility(View.GONE);
			AccountDaoNet.getAccountBalance(memberId, new HttpReturnImp()
			{
				@Override
				public <T> void HttpResult(T t)
				{
					if (t instanceof Map)
					{
						DialogFactory.dismissDiolog();
						scrollview.setVisibility(View.VISIBLE);
						Map data = (Map) t;
						balance =data.get("BALANCE").toString();
						tv_account_balance.setText("￥"+balance);
					}
					else
					{
						if (t instanceof NetError)
						{
							DialogFactory.dismissDiolog();
							showLongToast("获取余额失败,请重试");
						}
						// A null response is taken as a zero balance, which then blocks balance
						// payments in payService.
						if(t == null){
							DialogFactory.dismissDiolog();
							scrollview.setVisibility(View.VISIBLE);
							tv_account_balance.setText("￥0");
							balance ="0";
						}
					}
				}
			});
		}
	}
}
