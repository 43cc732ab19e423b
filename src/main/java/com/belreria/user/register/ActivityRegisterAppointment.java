/*
 * Confirm-booking screen for a clinic appointment: it shows the hospital, department, doctor,
 * title and fee passed in by the caller, loads the schedule's time slots from the server, and lets
 * the user pick a patient and a slot before posting a booking request. The spinner listener writes
 * DETL_ID and origainDate, and the patient picker result writes sex and birthday; onSubmitClick
 * reads all four, so a slot must be loaded and selected before a submit carries a slot id. Balance
 * and Alipay requests hand their raw replies to a main-thread Handler under codes 200 and 300.
 * Code 300 starts Alipay on a worker thread, which reports back as code 400.
 */
package com.belreria.user.register;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alipay.sdk.app.PayTask;
import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.adapter.SchDetlAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpConfig;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.AlipayResult;
import com.belreria.user.dao.entity.CategoryList;
import com.belreria.user.dao.entity.Detl;
import com.belreria.user.dao.entity.NYRegisterResult;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.Schedule;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.online_clinic.doctor.ChoosePatientActivity;
import com.belreria.user.util.HttpManager;
import com.belreria.user.util.ShowToast;
import com.belreria.user.views.CustomedDialog;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 挂号-预约-确认预约信息
 *
 */
public class ActivityRegisterAppointment extends UserBaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Filled nowhere in this class; only logged and sent by addQuestion, like seetime, orderId and
	 * getkey.
	 */
	private String money = "";
	/**
	 * Id of the selected time slot, set by the spinner listener and sent as detl_id; null until a
	 * slot is selected.
	 */
	private String DETL_ID;
	private String patientName = "";
	private String patientId;
	private String sex = "";
	private String birthday = "";
	private String balance = "0";
	// 是否设置了支付密码
	private boolean hasPayPwd = false;
	// 当前 支付密码
	private String password = "-";
	private String patient = "";
	private String idcode = "";
	private String phone = "";

	// 0 - 余额支付
	private int payType = 0;

	/**
	 * Request code for the patient picker; onActivityResult only reads extras when the result
	 * carries this code.
	 */
	private static final int CHOOSE_PATIENT = 10;

	private UserInfo mUserInfo;

	@ViewInject(R.id.rl_patient)
	private RelativeLayout rl_patient;

	@ViewInject(R.id.appoint_hosptial)
	private TextView appoint_hosptial;// 医院

	@ViewInject(R.id.appoint_room)
	private TextView appoint_room;// 科室

	@ViewInject(R.id.appoint_doctor)
	private TextView appoint_doctor;// 医生

	@ViewInject(R.id.appoint_position)
	private TextView appoint_position;// 职称

	@ViewInject(R.id.appoint_time)
	private Spinner appoint_time;// 时间段

	@ViewInject(R.id.appoint_cost)
	private TextView appoint_cost;// 费用

	@ViewInject(R.id.textview_patient)
	private TextView textview_patient;// 就诊人

	@ViewInject(R.id.appoint_card)
	private EditText appoint_card;// 身份证号码

	@ViewInject(R.id.appoint_mobile)
	private EditText appoint_mobile;// 手机号码

	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;

	@ViewInject(R.id.cb_account_1)
	private CheckBox cb_account_1;// 账户支付

	@ViewInject(R.id.cb_account_2)
	private CheckBox cb_account_2;// 支付宝支付

	@ViewInject(R.id.btn_sumbit)
	private Button btn_sumbit;// 提交

	/**
	 * Titles indexed by the doctor's ZCID; index 0 is empty and there are 29 entries, so ZCID must
	 * parse to an integer from 0 to 28. For example, ZCID "3" shows the entry at index 3.
	 */
	private String[] zicArr = { "", "主任医师", "副主任医师", "主治医师", "医师", "医士",
			"副主任药师", "主任药师", "主管药师", "药师", "药士", "暂无", "技师", "副主任护师",
			"主任护师", "主管护师", "护师", "护士", "副主任检验技师", "主管检验师", "检验师", "副主任技师",
			"主任技师", "主管技师", "技士", "研究员", "教授", "副教授", "住院医师" };

	private CategoryList hospital;
	private CategoryList doctor;
	private Schedule schedule;
	private String seetime;
	private String orderid;
	private String UNIT_NAME;
	private String DEP_NAME;
	private String DOCTOR_NAME;
	private String ZCID;
	private String getkey;
	private String orderId;
	private int typeid = -1;
	/**
	 * Starts as the schedule date once slots load, then becomes date plus slot range on selection;
	 * sent as begin_time.
	 */
	private String origainDate;

	/**
	 * The slot and booking calls use remoteUrl, while the two payment calls below use userBaseUrl.
	 */
	private String url_detl = HttpConfig.remoteUrl + "getSchDetl";// 分时段获取
	private String url_yuyue = HttpConfig.remoteUrl + "setYuyue";// 挂号

	private String url_balance = HttpConfig.userBaseUrl + "registrationAdd.do";
	private String url_alipay = HttpConfig.userBaseUrl
			+ "alipayRegistrationSign.do";

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_appoint_book_sure);
		// Injection runs after setContentView so the annotated views can be found in the inflated
		// layout.
		ViewUtils.inject(this);

		Intent intent = getIntent();
		// All three extras are required: a missing one comes back null and the setText calls below
		// would throw.
		hospital = (CategoryList) intent.getSerializableExtra("hospital");
		doctor = (CategoryList) intent.getSerializableExtra("doctor");
		schedule = (Schedule) intent.getSerializableExtra("schedule");

		appoint_hosptial.setText(hospital.getUNIT_NAME());
		appoint_room.setText(doctor.getDEP_NAME());
		appoint_doctor.setText(doctor.getDOCTOR_NAME());
		// parseInt throws on a non-numeric ZCID, and an index outside 0 to 28 throws when zicArr
		// is indexed.
		appoint_position.setText(zicArr[Integer.parseInt(doctor.getZCID())]);
		appoint_cost.setText(schedule.getGUAHAO_AMT());
		mUserInfo = MyApplication.getUserInfo();
		// Balance payment is the default choice; onCheckedChanged keeps the two boxes exclusive.
		cb_account_1.setChecked(true);
		
		// Loads the open slots for this schedule; until that reply arrives and a slot is selected,
		// DETL_ID stays null.
		getSchDetlNet(hospital.getUNIT_ID(), schedule.getSCHEDULE_ID(), 1);
	}

	@OnClick(R.id.rl_patient)
	public void onPatientClick(View view) {
		Intent mIntent = new Intent(this, ChoosePatientActivity.class);
		// The chosen patient comes back through onActivityResult under CHOOSE_PATIENT.
		startActivityForResult(mIntent, CHOOSE_PATIENT);
	}

	@Override
	protected void setListener() {
		super.setListener();
		cb_account_1.setOnCheckedChangeListener(this);
		cb_account_2.setOnCheckedChangeListener(this);
	}

	@OnClick(R.id.btn_sumbit)
	public void onSubmitClick(View view) {// 确认预约
		// If both boxes are clear, payType keeps its previous value.
		if (this.cb_account_1.isChecked()) {
			payType = 0;
		}
		if (this.cb_account_2.isChecked()) {
			payType = 1;
		}

		// Checks run in order (patient, ID number, phone); the first failure shows a toast and
		// stops the submit.
		if (textview_patient.getText() == null
				|| textview_patient.getText().toString().length() < 1) {
			showLongToast("请选择就诊人");
			return;
		}

		// Only the length is checked: any 18 characters pass, with no checksum or digit test.
		if ((appoint_card.getText() == null)
				|| appoint_card.getText().toString().length() != 18) {
			// 此处有效性直接校验18位
			showLongToast("请填写正确的身份证号码");
			return;
		}

		if (appoint_mobile.getText() == null
				|| (appoint_mobile.getText().toString().length() != 11)) {
			showLongToast("请填写正确的手机号码");
			return;
		}

		patient = textview_patient.getText().toString();
		idcode = appoint_card.getText().toString();
		phone = appoint_mobile.getText().toString();

		RequestParams params = new RequestParams();
		params.addBodyParameter("unit_id", hospital.getUNIT_ID());
		params.addBodyParameter("dep_id", doctor.getDEP_ID());
		params.addBodyParameter("doctor_id", doctor.getDOCTOR_ID());
		params.addBodyParameter("dep_name", doctor.getDEP_NAME());
		params.addBodyParameter("unit_name", hospital.getUNIT_NAME());
		// Sends the doctor's name and displayed title joined by four spaces, e.g. name plus "    "
		// plus the title text.
		params.addBodyParameter("doctor_name", doctor.getDOCTOR_NAME() + "    "
				+ appoint_position.getText().toString());
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("card", idcode);
		params.addBodyParameter("card_type", "01");
		params.addBodyParameter("truename", patient);
		// sex and birthday come from the patient picker and stay empty strings if no patient was
		// picked there.
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("birth", birthday);
		params.addBodyParameter("detl_id", DETL_ID);
		params.addBodyParameter("member_id", memberId);
		params.addBodyParameter("money", schedule.getGUAHAO_AMT());
		params.addBodyParameter("begin_time", origainDate);
		// The reply is handled entirely inside setYuYueNet's callback.
		setYuYueNet(params, 2);

	}

	// ---------------------------输入支付密码------设置支付密码---------------------------

	private void inputPayPwd(final RequestParams param, final int type) {
		// The text entered in the dialog is stored in password; nothing else happens here.
		DialogFactory.showInputDialog(ActivityRegisterAppointment.this, "", "",
				new DialogFactory.ReturnResultImp() {
					@Override
					public void returnEditTextResult(String result) {
						password = result;
						Log.e("111", "=========***=======");

					}
				});
	}

	private void showResultDialog() {
		// Marks the screen as paid before the message that closes it on confirm.
		isPay = true;
		DialogFactory.showMessageThenFinish(ActivityRegisterAppointment.this, "提示",
				"您的预约挂号申请已经成功付款", new DialogFactory.ReturnResultImp() {
					@Override
					public void returnEditTextResult(String result) {
						finish();
					}
				});
	}

	private boolean isPay = false;

	@OnClick(R.id.back)
	public void onBackClick(View view) {
		finish();
	}

	private void addQuestion() {
		LogUtils.i("money =" + money);
		LogUtils.i("seetime =" + seetime);
		LogUtils.i("orderId =" + orderId);
		LogUtils.i("getkey =" + getkey);
		// Every value is sent as a string, with "" prefixes turning null fields into the text
		// "null". The callback dismisses the progress dialog and shows a retry toast for a
		// NetError or a Result reply.
		AccountDaoNet.sendAppointReward("" + memberId, UNIT_NAME, DEP_NAME,
				"" + DOCTOR_NAME, "" + ZCID, seetime,

				money, orderId, getkey, new HttpReturnImp() {

					@Override
					public <T> void HttpResult(T t) {
						LogUtils.e("Result======" + t);
						if (t instanceof NetError) {
							DialogFactory.dismissDiolog();
							showShortToast("提交失败,请重试");

						} else if (t instanceof Result) {
							DialogFactory.dismissDiolog();
							showShortToast("预约失败,请重试");
						}
					}
				});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps the two payment boxes exclusive and records the choice: 0 for balance, 1 for
		// Alipay.
		if (buttonView == this.cb_account_1 && isChecked) {// 余额支付
			payType = 0;
			// Unchecking the other box fires this listener again with isChecked false, which
			// matches neither branch, so the calls do not loop.
			cb_account_2.setChecked(false);
			LogUtils.e("余额支付==========paytype = " + payType);
		} else if (buttonView == this.cb_account_2 && isChecked) {
			payType = 1;
			cb_account_1.setChecked(false);
			LogUtils.e("支付宝支付==========paytype = " + payType);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled pick keeps the current patient.
		if (resultCode == RESULT_CANCELED)
			return;

		// A result with no Intent carries no patient data, so nothing changes.
		if (data == null)
			return;

		if (requestCode == CHOOSE_PATIENT) {
			if (data.getExtras() != null) {
				// The picker returns the name, id, sex and birthday under these keys; only the
				// name is shown, while sex and birthday are sent on submit.
				patientName = data.getExtras().getString("1006");
				patientId = data.getExtras().getString("1005");
				sex = data.getExtras().getString("1007");
				birthday = data.getExtras().getString("BIRTHDAY");
				textview_patient.setText(patientName);
			}
		}
	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	/**
	 * 分时段
	 * 
	 * @param schid
	 * @param type
	 */
	private void getSchDetlNet(String uid, String schid, final int type) {
		// Shows a blocking progress dialog first; both success and failure callbacks dismiss it.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("schedule_id", schid);
		DialogFactory.showProgressDialog(ActivityRegisterAppointment.this,
				"请稍后...", false);
		HttpUtils mHttpUtils = HttpManager.getHttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url_detl, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						DialogFactory.dismissDiolog();
						Result result = Result.parseResult(responseInfo.result);
						// Any code other than 1 only closes the progress dialog, leaving the
						// spinner empty with no message.
						if (result.getCode() == 1) {
							List<Detl> templist = getDetlList(result
									.getMessage());
							// The list is used only if at least one slot has places left;
							// otherwise the dialog below ends the screen.
							if (templist != null && hasOpenSlot(templist)) {
								origainDate = schedule.getTO_DATE();
								// Only slots with LEFT_NUM above zero go into the adapter, so
								// every spinner entry is bookable.
								List<Detl> validData = new ArrayList<Detl>();
								for (Detl detl : templist) {
									if (detl.getLEFT_NUM() > 0) {
										validData.add(detl);
									}
								}
								final SchDetlAdapter adapter = new SchDetlAdapter(
										context, validData, origainDate);
								appoint_time.setAdapter(adapter);
								appoint_time
										.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

											@Override
											public void onItemSelected(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												Detl detl = adapter
														.getItem(position);
												DETL_ID = detl.getDETL_ID();
												// Builds the begin_time text, e.g. a BEGIN_TIME of
												// "08:00" and an END_TIME of "08:30" give the
												// schedule date followed by " 08:00—08:30".
												origainDate = schedule.getTO_DATE()
														+ " "
														+ detl.getBEGIN_TIME()
														+ "—"
														+ detl.getEND_TIME();

											}

											@Override
											public void onNothingSelected(
													AdapterView<?> parent) {

											}
										});
								// Selects the first open slot; this listener is what copies a
								// selected slot's id and time into DETL_ID and origainDate.
								appoint_time.setSelection(0, true);
							} else {
								// When the server returns no slot with places left, the dialog
								// closes the screen on confirm, since there is nothing to book.
								CustomedDialog.getInstance(context, "提示",
										"这个时段没有号源了，请重新选择就诊时段", "确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										});
							}
						}
					}

					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						DialogFactory.dismissDiolog();
					}
				});
	}

	/**
	 * 挂号
	 * 
	 * @param param
	 * @param type
	 */
	private void setYuYueNet(RequestParams param, final int type) {
		HttpUtils mHttpUtils = HttpManager.getHttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url_yuyue, param,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						DialogFactory.dismissDiolog();
						Result result = Result.parseResult(responseInfo.result);
						// A code other than 1 closes the progress dialog and shows nothing.
						if (result.getCode() == 1) {
							NYRegisterResult nyRegisterResult = JSON.parseObject(
									result.getMessage(),
									NYRegisterResult.class);
							// A positive state means the booking was accepted; the success dialog
							// closes the screen on confirm.
							if(nyRegisterResult.getState() > 0){
								CustomedDialog.getInstance(context, "预约结果",
										"挂号预约成功！", "确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										});	
							}else{
								// On a zero or negative state, the server's msg is shown inside
								// the failure text and the screen stays open for another try.
								CustomedDialog.getInstance(context, "预约结果",
										"挂号失败，"+nyRegisterResult.getMsg()+"，请重新选择！", "确定",
										null);
								DialogFactory.dismissDiolog();
							}
						}
					}

					public void onStart() {
						super.onStart();
						// The progress dialog opens when the request starts; every reply dismisses it.
						DialogFactory.showProgressDialog(ActivityRegisterAppointment.this,
								"请稍后...", false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failures show a retry toast; the screen stays open.
						DialogFactory.dismissDiolog();
						ShowToast.showToast("囧，失败了，请重试!");
					}
				});
	}

	/**
	 * 余额支付
	 * 
	 * @param param
	 * @param type
	 */
	private void balancePay(RequestParams param, final int type) {
		// Posts to the balance endpoint and passes the raw body to the handler as message 200,
		// with type in arg1. The handler then shows the result on the main thread.
		HttpUtils mHttpUtils = HttpManager.getHttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url_balance, param,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						handler.sendMessage(handler.obtainMessage(
								200, type, 0,
								responseInfo.result));

						LogUtils.e("balancePay()==========="
								+ responseInfo.result);
					}

					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only the progress dialog is closed; no message is shown.
						DialogFactory.dismissDiolog();
					}
				});
	}

	/**
	 * 支付宝支付
	 * 
	 * @param param
	 * @param type
	 */
	private void alipayPay(RequestParams param, final int type) {
		// Posts to the Alipay signing endpoint and passes the raw body, expected to be the order
		// string for PayTask, to the handler as message 300.
		HttpUtils mHttpUtils = HttpManager.getHttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url_alipay, param,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						handler.sendMessage(handler.obtainMessage(
								300, type, 0,
								responseInfo.result));
						LogUtils.e("alipayPay()==========="
								+ responseInfo.result);
					}

					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						DialogFactory.dismissDiolog();
					}
				});

	}

	/**
	 * The server message is a JSON object whose data field is itself a JSON array text of Detl
	 * entries, so it is parsed in two steps.
	 */
	private List<Detl> getDetlList(String result) {
		NYRegisterResult registerResult = JSON.parseObject(result,
				NYRegisterResult.class);
		return JSONArray.parseArray(registerResult.getData(), Detl.class);
	}

	/**
	 * Returns true as soon as one slot has places left; an empty list gives false.
	 */
	private boolean hasOpenSlot(List<Detl> list) {
		for (Detl detl : list) {
			if (detl.getLEFT_NUM() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A Handler made with no Looper argument binds to the thread that creates it, here the main
	 * thread, so the network and Alipay threads use it to reach the UI.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlipayResult rs;
			switch (msg.what) {
			case 200:

				DialogFactory.dismissDiolog();
				String result = (String) msg.obj;
				// A reply code of 1 means the balance booking succeeded; any other code shows a
				// retry message and keeps the screen open.
				Result r = JSON.parseObject(result, Result.class);
				if (r.getCode() == 1) {
					CustomedDialog.getInstance(context, "预约结果",
							"您的挂号预约成功！", "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									finish();
								}
							});	
				} else {
					CustomedDialog.getInstance(context, "预约结果",
							"挂号预约失败，请重试", "确定",null);
				}

				break;
			case 300:

				DialogFactory.dismissDiolog();
				String sign = (String) msg.obj;
				LogUtils.e("alipayPay()=======30000====" + sign);
				// A null sign or one shorter than 10 characters counts as a failed order, e.g. an
				// empty reply.
				if (sign == null || sign.length() < 10) {

					DialogFactory.showRewardMessage(
							ActivityRegisterAppointment.this, "预约结果", "您的挂号预约失败，请重试！");
					return;
				}

				startAlipay(sign);
				break;

			case 400:

				DialogFactory.dismissDiolog();
				String payResult = (String) msg.obj;
				if (payResult == null) {
					DialogFactory.showRewardMessage(
							ActivityRegisterAppointment.this, "预约结果", "您的挂号预约失败，请重试！");
					return;
				}

				// resultStatus 9000 is shown as success and 6001 as the user cancelling payment;
				// any other status is shown as a failure. Each outcome goes through
				// showMessageThenFinish.
				rs = new AlipayResult(payResult);
				if (rs.resultStatus.equals("9000")) {
					DialogFactory.showMessageThenFinish(
							ActivityRegisterAppointment.this, "预约结果",
							"您的挂号预约成功！", null);
				} else if (rs.resultStatus.equals("6001")) {
					DialogFactory.showMessageThenFinish(
							ActivityRegisterAppointment.this, "预约结果",
							"您已经取消了订单支付！", null);
				} else {
					DialogFactory.showMessageThenFinish(
							ActivityRegisterAppointment.this, "预约结果",
							"预约失败，请重试！", null);
				}
				LogUtils.e("alipayPay()=======4444000====" + payResult);
				break;
			}
		}

	};

	/**
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread; its result
	 * returns to the main thread as handler message 400.
	 */
	private void startAlipay(final String sign) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ActivityRegisterAppointment.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(sign);

				Message msg = new Message();
				msg.what = 400;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 在后台线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

}
