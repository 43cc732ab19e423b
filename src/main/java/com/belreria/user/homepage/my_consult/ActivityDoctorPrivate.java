/*
 * Shows the doctor of a private-doctor service, with the service's remaining days and validity
 * period, and offers call-back, chat and evaluation actions. getNativeData reads the extras and
 * fills the profile straight from the passed doctorMap without fetching it again, then loads the
 * service period from AccountDaoNet by consult id. The key field holds the evaluation state (0 =
 * evaluated). It is passed to ActivityChat and returned to the caller as result extra "0" from
 * back and chat. The evaluation button is hidden as soon as the views are injected, although the
 * evaluation flow is still handled.
 */
package com.belreria.user.homepage.my_consult;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.homepage.my_consult.im.ActivityChat;
import com.belreria.user.homepage.my_consult.im.OrderEvaluateActivity;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.MyRatingBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.Map;

public class ActivityDoctorPrivate extends UserBaseActivity  {
	private Map doctorMap;
	private String consultId;							//订单号
	private ImageLoader loader = ImageLoader.getInstance();
	private String memberName;							//医生名称
	@ViewInject(R.id.rating) private MyRatingBar rating;
	@ViewInject(R.id.iv_doctor_simple_head) private ImageView iv_doctor_simple_head;
	@ViewInject(R.id.tv_doctor_name) private TextView tv_doctor_name;
	@ViewInject(R.id.tv_doctor_hospitol) private TextView tv_doctor_hospitol;
	@ViewInject(R.id.tv_doctor_department) private TextView tv_doctor_department;
	@ViewInject(R.id.tv_doctor_hospitol_position) private TextView tv_doctor_hospitol_position;
	private String doctorID;							//接收的医生ID
	private String headPhoto;							//头像
	@ViewInject(R.id.go2prise)private TextView go2prise;
	private int key = -1;
	private String title;
	private int starts;
	private String hostptial;
	private String departments;
	private String offerService;
	private String introduce;
	private String specialty;
	private String sales;
	private String price;
	private String service;
	private int ordersId;
	/**
	 * Starts as "" and stays so when there is no logged-in UserInfo, unlike the phone screen where
	 * it stays null.
	 */
	private String fromPhone = "";
	/**
	 * Request code that matches the reply from OrderEvaluateActivity in onActivityResult.
	 */
	private int myRequestCode = 100;
	private UserInfo mUserInfo;
	@ViewInject(R.id.tv_time)private TextView tv_time;
	@ViewInject(R.id.tv_day)private TextView tv_day;
	/**
	 * These period strings stay "" until the service details reply fills them.
	 */
	private String days = "";
	private String allTime = "";
	private String useTime = "";
	private String startTime = "";
	private String endTime = "";
	private int type;
	@ViewInject(R.id.btn_balance_back)private Button btn_back;
	private boolean isPic = false;
	private int caseHistory = -1;
	private int state = -1;

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_refer_private_layout);
		ViewUtils.inject(this);
		// This must follow ViewUtils.inject, since go2prise is null before injection.
		go2prise.setVisibility(View.GONE);
	}

	@Override
	protected void getNativeData() {
		super.getNativeData();
		Intent mIntent = getIntent();
		UserInfo mInfo = MyApplication.getUserInfo();
		//接受从前面跳转来的数据
		if (mInfo!=null) {
			fromPhone = mInfo.getPhone();
		}
		// setData2View runs at once on the "doctorMap" extra, so that extra must be present; there
		// is no server fetch as on the phone screen.
		if(mIntent!=null && mIntent.getExtras()!=null){
			doctorMap = (Map) mIntent.getExtras().getSerializable("doctorMap");
			doctorID = mIntent.getStringExtra("doctorId");
			consultId = mIntent.getStringExtra("consultid");
			type = mIntent.getIntExtra("type", 0);
			key = mIntent.getIntExtra("0",-1);
			ordersId = mIntent.getIntExtra("ordersId", -1);
			//接受医生的详细信息
			setData2View();
			//获取医生剩余服务天数和服务时长和开始、结束时间
			gePrivateDoctorDetails(consultId);
		}
	}
	/**
	 * 获取医生剩余服务天数和服务时长和开始、结束时间
	 * @param consultId
	 */
	private void gePrivateDoctorDetails(String consultId) {
		LogUtils.e("consultId = "+consultId);
		// A null or empty consult id skips the request, so tv_time and tv_day keep their layout
		// text.
		if (consultId!=null && !"".equals(consultId)) {
			DialogFactory.showProgressDialog(this,"请稍后...",false);
			AccountDaoNet.getPrivateDoctorDetails(consultId, new HttpReturnImp() {
				@Override
				public <T> void HttpResult(T t) {
					// Each of SURPLUS, CANLENGTH, STARTTIME and ENDTIME is turned into a string
					// with toString, so the reply is expected to contain them all. Any other reply
					// type shows a failure toast.
					if (t instanceof Map) {
						LogUtils.e("获取map = ");
						DialogFactory.dismissDiolog();
						Map map = (Map)t;
						//拿到剩余天数、总时长、已拨电话、开始时间、结束时间
						days = map.get("SURPLUS").toString();
						allTime = map.get("CANLENGTH").toString();
						map.get("PHONEDETAILS").toString();
						startTime = map.get("STARTTIME").toString();
						endTime = map.get("ENDTIME").toString();
						LogUtils.e("days = "+days);
						LogUtils.e("startTime = "+startTime);
						LogUtils.e("endTime = "+endTime);

						// Example: with STARTTIME "a", ENDTIME "b" and SURPLUS 5, the views show
						// "a至b" and "5天".
						tv_time.setText(startTime+"至"+endTime);
						tv_day.setText(days+"天");
						LogUtils.e("==========================");
					} else {
						DialogFactory.dismissDiolog();
						showLongToast("获取失败,请重试");
					}
				}
			});
		}
	}
	/**
	 * 接受医生详细信息
	 */
	private void setData2View() {
		memberName = StringUtil.getNotNullStr((String) doctorMap.get("MEMBERNAME"));
		LogUtils.e("memberName = "+memberName);
		headPhoto = StringUtil.getNotNullStr((String) doctorMap.get("PHOTOURL"));
		LogUtils.e("headPhoto = "+headPhoto);
		starts = (Integer) doctorMap.get("star");
		LogUtils.e("starts = "+starts);
		title = ""+doctorMap.get("TITLE");
		LogUtils.e("title = "+title);
		hostptial = ""+doctorMap.get("HOSPITAL");
		LogUtils.e("hostptial = "+hostptial);
		departments = MyApplication.getDepartmentByCode(""+doctorMap.get("DEPARTMENT"));
		LogUtils.e("department = "+departments);
		offerService = (String) doctorMap.get("SERVICE");
		LogUtils.e("offerService = "+offerService);
		introduce = ""+doctorMap.get("INTRO");
		LogUtils.e("introduce = "+introduce);
		specialty = ""+doctorMap.get("SPECIALTY");
		LogUtils.e("specialty = "+specialty);
		LogUtils.e("doctorID = "+doctorID);
		LogUtils.e("GOOD = "+doctorMap.get("GOOD"));
		LogUtils.e("comment = "+doctorMap.get("comment"));
		sales = (String) doctorMap.get("SALES");
		price = (String) doctorMap.get("PRICE");
		service = (String) doctorMap.get("SERVICE");
		LogUtils.e("BuyLine获取数据 ===============price = "+price+" service="+service+" doctorID = "+doctorID);
		tv_doctor_name.setText(""+memberName);
		tv_doctor_department.setText(""+title);
		rating.setStars(starts);
		tv_doctor_hospitol.setText(""+hostptial);
		tv_doctor_hospitol_position.setText(""+departments);
		//显示头像
		if (headPhoto!=null&&!"".equals(headPhoto)) {
			loader.displayImage(headPhoto, iv_doctor_simple_head,ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
		}else {
			loader.displayImage( "drawable://" + R.drawable.icon_default_doctor,iv_doctor_simple_head, ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
		}
	}
	/**
	 * 返回按钮
	 * @param view
	 */
	@OnClick(R.id.btn_balance_back)public void onBackClick(View view){
		// When evaluated, the caller receives RESULT_OK with extra "0" = 0 so it can mark the
		// order. Otherwise no result is set here before finishing.
		if (key == 0) {//是否已经评价
			Intent mIntent = new Intent();
			mIntent.putExtra("0", 0);
			setResult(RESULT_OK,mIntent);
		}
		finish();
	}
	/**
	 * 评价按钮
	 * @param view
	 */
	@OnClick(R.id.go2prise)public void onGo2Prise(View view){
		// An evaluated order only shows a toast. Otherwise the map, ids and type 11 go to
		// OrderEvaluateActivity, and its reply comes back with myRequestCode.
		if (key == 0) {
			Toast.makeText(this, "您已经评价过了!", Toast.LENGTH_SHORT).show();
		}else {
			Intent mIntent = new Intent(this, OrderEvaluateActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("map", (Serializable)doctorMap);
			mIntent.putExtras(mBundle);
			mIntent.putExtra("doctorId", doctorID);
			mIntent.putExtra("consultid", consultId);
			mIntent.putExtra("type", 11);
			LogUtils.i("consultid ="+consultId);
			LogUtils.i("otherid ="+doctorID);
			LogUtils.i("memberid ="+memberId);
			startActivityForResult(mIntent, myRequestCode);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs an OK reply with data for this request code. Only an extra "0" equal to 0 marks
		// the order as evaluated; other values are ignored.
		if (resultCode!=RESULT_CANCELED&&requestCode == myRequestCode&&resultCode==RESULT_OK&&data!=null) {
			int key = data.getIntExtra("0", -1);
			switch (key) {
			case 0:
				go2prise.setText("已评价");
				// The local key shadows the field, so the field is assigned through this.
				this.key = key;
				state = 0;
				break;
			}

		}
	}
	/**
	 * 打电话
	 * @param view
	 */
	@OnClick(R.id.iv_phone)public void onPhoneClick(View view){
		// There is no evaluation-state check before the request, and the buy time is sent as an
		// empty string.
		DialogFactory.showProgressDialog(this,"拨打中...",false);
		DoctorDaoNet.callPhone(doctorID, fromPhone, consultId,ordersId,"", new HttpReturnImp() {
			@Override
			public <T> void HttpResult(T t) {
				if (t instanceof Result) {

					int code = ((Result) t).getCode();
					switch (code) {
					// Code 0 shows a fixed message asking the user to call within the valid time
					// period, rather than the server message.
					case 0:
						DialogFactory.dismissDiolog();
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDoctorPrivate.this);
						builder.setTitle("提示");
						builder.setMessage("请在有效时间段拨打");
						builder.setPositiveButton("我知道了",null);
						builder.show();
						break;
					case 1:
						DialogFactory.dismissDiolog();
						showLongToast("拨打成功,请等待医生回拨");
						break;

					default:
						DialogFactory.dismissDiolog();
						showLongToast("拨打失败,请重试");
						break;
					}
				} else {
					DialogFactory.dismissDiolog();
					showLongToast("拨打失败,请重试");
				}
			}
		});
	}

	@OnClick(R.id.iv_private_talk) public void onTalkClick(View view){
		// The patient id, name and sex come from the extras "1005", "1006" and "1007", and are
		// null when those are absent.
		String patientId = getIntent().getStringExtra("1005"); // 患者id
		String patientName = getIntent().getStringExtra("1006"); // 患者姓名
		String sex = getIntent().getStringExtra("1007"); // 患者性别

		// Passes the consult, patient and doctor data, the evaluation key and type 12 to the chat
		// screen.
		ActivityChat.goChatActivity(context, consultId, patientId,patientName, sex,  doctorID, key, 12);
		// The result is only stored; this screen stays open, and the caller gets the evaluated
		// flag once it finishes.
		if (key == 0) {//是否已经评价
			Intent mIntent = new Intent();
			mIntent.putExtra("0", 0);
			setResult(RESULT_OK,mIntent);
		}

	}

}
