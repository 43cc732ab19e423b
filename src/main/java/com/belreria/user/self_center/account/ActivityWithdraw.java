/*
 * Lets a signed-in member withdraw a whole-number amount from their account balance to one of
 * their bound bank cards. getNetData loads the user and fetches the available balance. If a user
 * is loaded, onResume re-reads the pay-password flag and reloads the card list, offering a
 * bind-card dialog the first time no card is found. Tapping the bank row opens a popup list that
 * MyCardAdapter builds from the shared cardList, and picking a row sets cardid, bankName and
 * cardcode. Confirm checks the input, asks for the pay password, then submit signs and posts the
 * request and opens the result screen on code 1.
 */
package com.belreria.user.self_center.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.MessageSign;
import com.belreria.user.util.NetworkChecker;
import com.belreria.user.util.RegularUtil;
import com.belreria.user.util.StringUtil;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 账户--提现
 * 
 */
public class ActivityWithdraw extends UserBaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.btn_account_withdraw_back)
	private Button btn_back;
	@ViewInject(R.id.et_input_money)
	private EditText et_input_money;
	/** 显示可提现金额 */
	@ViewInject(R.id.tv_money)
	private TextView tv_money;
	/** 提现按钮 */
	@ViewInject(R.id.btn_restore)
	private Button btn_confirm;
	@ViewInject(R.id.ll_bankName)
	private LinearLayout ll_bankName;
	@ViewInject(R.id.tv_bank_name)
	private TextView tv_bank_name;
	private PopupWindow mPopupWindow;		// 弹窗选择银行卡
	private int screenWidth;
	private ListView listView;
	private MyCardAdapter adapter;
	/**
	 * available starts at "0", so exceedsAvailable compares against that value until the balance
	 * response replaces it.
	 */
	private String memberid,available="0";	// 账户可提现金额
	private UserInfo mUserInfo;
	/**
	 * Each card-list response replaces this list as a whole; the adapter and onItemClick both
	 * index into it by position.
	 */
	private List<Map> cardList = new ArrayList<Map>();
	private String amount, cardcode = "", bankName = "", accountname = "", pwd = "", paypassword = "";
	/**
	 * Stays -1 until a card is picked in onItemClick; it is sent in the request and is part of the
	 * signed message.
	 */
	private int cardid = -1;
	private boolean hasCard = false, hasPayPwd = false;
	/**
	 * Makes the automatic "no bank card" prompt appear at most once per activity instance, however
	 * many times onResume reloads the cards.
	 */
	private boolean isFirst = true;	//是否第一次进这个页面

	
	@Override
	protected void findViewByID() {
		setContentView(R.layout.account_withdraw_layout2);
		ViewUtils.inject(this);	
	}

	@Override
	public void onResume() {
		super.onResume();
		DialogFactory.dismissDiolog();
		// Clearing the label means a card must be picked again after each return to this screen;
		// until then confirm stops with "请选择银行卡".
		tv_bank_name.setText("");		//清除界面
		if (mUserInfo != null) {
			String payPwd = mUserInfo.getPayPwd();
			// An empty pay password from UserInfo counts as having none.
			if (!"".equals(payPwd)) {
				hasPayPwd = true;
				LogUtils.e("有支付密码  hasPayPwd = " + hasPayPwd);
			} else {
				LogUtils.e("无支付密码");
				hasPayPwd = false;
			}
			getBankCardList();
		}
	}

	@Override
	protected void getNetData(){
		super.getNetData();
		mUserInfo = MyApplication.getUserInfo();
		if (mUserInfo != null) {
			memberid = mUserInfo.getMemberId();
			getAccountBalance();	//获取可提现金额
		}
	}

	/*** 网络接口 */
	private void getAccountBalance() {
		if (!CommonUtils.isTextEmpty(memberid)) {
			// Each result branch of the callback closes this progress dialog.
			DialogFactory.showProgressDialog(this, "请稍后...", false);
			AccountDaoNet.getAccountBalance(memberid, new HttpReturnImp() {
				@Override
				public <T> void HttpResult(T t) {
					if (t instanceof Map) {
						DialogFactory.dismissDiolog();
						// The balance comes back under the Map key "AVAILABLE"; its string form is
						// kept in available and shown after a yen sign.
						available = ((Map) t).get("AVAILABLE").toString();
						tv_money.setText("￥" + available);
					} else if (t  instanceof NetError) {
						DialogFactory.dismissDiolog();
						showLongToast("获取可提现余额失败,请重试");
					}
					// A null result shows ￥0 but leaves available unchanged.
					if (t == null) {
						DialogFactory.dismissDiolog();
						tv_money.setText("￥" + 0);
					}
				}
			});
		}
	}

	/** 查询账户银行卡 */
	private void getBankCardList() {
		if (CommonUtils.isTextEmpty(memberid)) {
			LogUtils.e("memberid不合法,无法获取余额");
		} else {
			AccountDaoNet.getBankCard(memberid, new HttpReturnImp() {
				@Override
				public <T> void HttpResult(T t) {
					// A NetError only shows a toast; hasCard and the label keep their earlier
					// values.
					if (t instanceof NetError ) {
						showLongToast("获取银行卡列表失败,请重试");
					} else {
						// A null result counts as having no bound card.
						if (t == null) {
							hasCard = false;
							tv_bank_name.setText("暂无绑定的银行卡");
							if(isFirst){
								showDialog();
								isFirst = false;
							}
						}
						if (t instanceof List) {
							DialogFactory.dismissDiolog();
							cardList = (List<Map>) t;
							// An empty list is treated the same as null, and the bind prompt is
							// offered the first time.
							if(cardList != null && cardList.size() != 0) {
								hasCard = true;
							}else{
								hasCard = false;
								if(isFirst){
									showDialog();
									isFirst = false;
								}
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * The positive button opens ActivityBindBankCard with an empty Intent through goActivity; the
	 * negative button only closes the dialog.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您还未绑定银行卡");
		builder.setPositiveButton("去绑卡", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent mIntent = new Intent();
				goActivity(ActivityWithdraw.this, ActivityBindBankCard.class, mIntent);
			}
		});
		builder.setNegativeButton("下次再说", null);
		builder.create();
		builder.show();
	}

	/** 弹窗选择银行卡 */
	@OnClick(R.id.ll_bankName)
	public void onBankClick(View view) {
		showPopu();
	}

	/** 点击提现按钮 */
	@OnClick(R.id.btn_restore)
	public void onConfirmClick(View view) {
		// Checks run in this order: a card is bound, a card is chosen, an amount is entered, the
		// amount is a whole number, it does not exceed available, and it passes
		// RegularUtil.checkIntMoney. Each failed check shows a toast and stops.
		if (!hasCard) {
			showDialog();
		} else {
			String bank_name = tv_bank_name.getText().toString().trim();	//获取TextView内容
			amount = et_input_money.getText().toString().trim();			//获取输入的金额
			if (!hasCard) {
				showDialog();
			} else if (bank_name == null || "".equals(bank_name)) {	
				showLongToast("请选择银行卡");
			} else if (amount == null || "".equals(amount)) {
				showLongToast("请输入提现金额");
			} else if (amount.indexOf("0") == 0 || amount.indexOf(".") != -1) {
				showLongToast("请输入正确的整数金额");//0开头和有小数点都认为是不合法的
			} else {
				if (CommonUtils.exceedsAvailable(available, amount)) {
					showLongToast("提现金额输入大于可提现金额！");
				} else if (!RegularUtil.checkIntMoney(amount)) {
					showLongToast("请输入正确的整数金额");
				} else {
					hasPayPwd = false;
					inputPayPwd();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request 1011 with RESULT_OK marks a card as bound and goes straight to the
		// password dialog.
		if (resultCode == RESULT_OK && requestCode == 1011) {
			hasCard = true;
			inputPayPwd();
		}
	}

	private void inputPayPwd() {
		// bankName followed by cardcode, both set in onItemClick, and pwd are passed to the input
		// dialog. Only a result that passes StringUtil.isStrNotNull is stored in paypassword and
		// submitted.
		DialogFactory.showInputDialog(this,  bankName + cardcode, pwd, new DialogFactory.ReturnResultImp() {
			@Override
			public void returnEditTextResult(String result) {
				if (StringUtil.isStrNotNull(result)) {
					paypassword = result;
					authPayCode(paypassword);
				}
			}
		});
	}

	/**
	 * 直接提交提现，支付密码由服务端校验
	 */
	private void authPayCode(String pwd) {
		// submit reads the paypassword field, which inputPayPwd sets just before this call.
		submit();
	}

	/**
	 * 提交帐户提现
	 */
	private void submit() {
		// NetworkChecker.currentNetState is a static flag; when it is false, nothing is sent.
		if (!NetworkChecker.currentNetState) {
			showLongToast("请检查网络连接");
		} else {
			DialogFactory.showProgressDialog(this, "请稍后...", false);
			// The millisecond timestamp is used as the serial number. It goes into the signed
			// message and is also passed to getSignString on its own.
			String series = System.currentTimeMillis() + "";// 以当前时间戳作为流水号
			// The fields are joined with no separators in a fixed order. For example, amount
			// "500", cardid 12, memberid "m1", password "p" and series "1700" give "50012m1p1700".
			// Reordering them changes the signature.
			String message = amount + cardid + memberid + paypassword + series;
			String sign = MessageSign.getSignString(message, series);
			LogUtils.e("sign = " + sign);
			AccountDaoNet.accountWithdraw(memberid, amount, paypassword, cardid + "",series, sign, new HttpReturnImp() {
						@Override
						public <T> void HttpResult(T t) {
							// A NetError, a null or an empty string all show the same failure
							// toast.
							if (t instanceof NetError || t == null || t.equals("")) {
								DialogFactory.dismissDiolog();
								showLongToast("提现失败,请检查银行卡号,或者支付密码");
							} else {
								if (t instanceof Map) {
									DialogFactory.dismissDiolog();
									// The response map must hold an Integer "code" and a String
									// "message". Code 0 shows the server's message. Code 1 opens
									// ActivityWithdrawResult and finishes this screen, so Back
									// does not return here. Any other code shows a generic
									// failure.
									int code = (Integer) ((Map) t).get("code");
									String msg = (String) ((Map) t).get("message");
									switch (code) {
									case 0:
										showLongToast(msg + "");
										break;
									case 1:// 账户提现成功
										Toast.makeText(ActivityWithdraw.this, "提现成功", Toast.LENGTH_LONG).show();
										startActivity(new Intent(ActivityWithdraw.this,ActivityWithdrawResult.class));
										finish();
										break;
									default:
										showLongToast("提现失败请重试");
										break;
									}
								}
							}
						}
					});
		}
	}

	private void showPopu() {
		// Without a bound card, tapping the row offers binding instead of the list.
		if (!hasCard) {
			showDialog();
		} else {
			adapter = null;
			// The popup and its list take the bank row's width, read at tap time after the row has
			// been laid out.
			screenWidth = ll_bankName.getWidth();
			LayoutInflater inflater = LayoutInflater.from(this);
			View contentView = inflater.inflate(R.layout.popuwindown_search_2_layout, null);
			// One PopupWindow is reused across taps, but each tap gives it a new content view and
			// a new adapter.
			if (mPopupWindow == null) {
				mPopupWindow = new PopupWindow(this);
			}
			mPopupWindow.setContentView(contentView);
			contentView.getBackground().setAlpha(80);//透明度
			mPopupWindow.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0x00000000);//设置背景
			mPopupWindow.setBackgroundDrawable(dw);
			// This call replaces the transparent ColorDrawable set just before, so the
			// BitmapDrawable is the background in effect.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());//设置背景
			mPopupWindow.setOutsideTouchable(false);	//不允许点击外部区域
			mPopupWindow.setWidth(screenWidth);
			// The popup fills the space below the row, and a touch that reaches the content view
			// rather than a list row dismisses it through the listener below.
			mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupWindow.showAsDropDown(ll_bankName);	//显示popwindow
			
			listView = (ListView) contentView.findViewById(R.id.list_all);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			listView.setLayoutParams(params);
			adapter = new MyCardAdapter();
			listView.setAdapter(adapter);
			// Row taps go to this activity's onItemClick, which records the card and closes the
			// popup.
			listView.setOnItemClickListener(this);

			mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mPopupWindow.setFocusable(false);//外部区域
					mPopupWindow.dismiss();
					return true;
				}
			});
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
			mPopupWindow.update();
			Log.e("", "设置完毕");
		}
	}
	
	/** 返回按钮  */
	@OnClick(R.id.btn_account_withdraw_back)
	public void onBackClick(View view){
		finish();
	}
	
	/*** 格式化银行卡号,前四后三 */
	private String getCardCode(String cardCode) {
		// Keeps the first four and last three characters, for example "6222021234567890123"
		// becomes "6222***123". The string needs at least four characters, or substring throws.
		int length = cardCode.length();
		String resul_1 = cardCode.substring(0, 4);
		String result_2 = cardCode.substring(length - 3);
		return resul_1 + "***" + result_2;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes cardList directly, which matches MyCardAdapter showing the list in
		// order. Each map must hold a String "CARDCODE" and "ACCOUNTNAME", a "BANK" value and an
		// Integer "CARDID".
		Map map = cardList.get(position);
		cardcode = (String) cardList.get(position).get("CARDCODE");
		accountname = (String) cardList.get(position).get("ACCOUNTNAME");
		bankName = map.get("BANK").toString();
		cardid = (Integer) map.get("CARDID");
		tv_bank_name.setText(bankName + " " + getCardCode(cardcode));
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog still open so it does not outlive the activity.
		DialogFactory.dismissDiolog();
	}

	
	/**
	 * @类说明：自定义的选择银行卡的adapter
	 */
	public class MyCardAdapter extends BaseAdapter {

		public MyCardAdapter() {
		}

		@Override
		public int getCount() {
			// Reads the activity's current cardList field on every call instead of keeping its own
			// copy.
			return cardList.size();
		}

		@Override
		public Object getItem(int position) {
			return cardList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in; ViewHolder.getView then
			// finds the children on the reused view.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityWithdraw.this).inflate(R.layout.item_bankcard, null);
			}
			TextView tv_bank_name = ViewHolder.getView(convertView, R.id.tv_bank_name);
			TextView tv_bank_num = ViewHolder.getView(convertView, R.id.tv_bank_num);
			ImageView view = ViewHolder.getView(convertView, R.id.iv);

			// Appending "" turns a missing value into the text "null" instead of throwing.
			tv_bank_name.setText(cardList.get(position).get("BANK") + "");
			String cardCode = cardList.get(position).get("CARDCODE") + "";
			tv_bank_num.setText(getCardCode(cardCode));
			
			return convertView;
		}

	}

}
