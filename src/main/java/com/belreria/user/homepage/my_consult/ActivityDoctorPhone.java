/*
 * Shows the doctor of a phone-consultation order and lets the user ask for a call-back or open the
 * evaluation screen. getNativeData reads the order, doctor, consult and buy-time extras, the
 * evaluation state and the logged-in user's phone, then fetches fresh doctor details through
 * DoctorDaoNet. The reply replaces doctorMap, and setData2View fills the views before the
 * container is shown. The shared key field drives both buttons: 0 means the order is already
 * evaluated, which stops both a new evaluation and a new call, and a successful evaluation sets it
 * to 0.
 */
package com.belreria.user.homepage.my_consult;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.DoctorDaoNet;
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

public class ActivityDoctorPhone extends UserBaseActivity  {

	/**
	 * Content container; getNativeData makes it visible only after a Map reply with the doctor
	 * details arrives.
	 */
	@ViewInject(R.id.ll)
	private LinearLayout ll;
	/**
	 * Starts as the "doctorMap" extra and is then replaced by the server reply before setData2View
	 * reads its keys.
	 */
	private Map doctorMap;
	private String consultId;							//订单号
	/**
	 * Caller phone sent with the call-back request; it stays null when there is no logged-in
	 * UserInfo.
	 */
	private String fromPhone;
	private ImageLoader loader = ImageLoader.getInstance();
	private String memberName;							//医生名称
	@ViewInject(R.id.rating) private MyRatingBar rating;
	@ViewInject(R.id.iv_doctor_simple_head) private ImageView iv_doctor_simple_head;
	@ViewInject(R.id.tv_doctor_name) private TextView tv_doctor_name;
	@ViewInject(R.id.tv_doctor_hospitol) private TextView tv_doctor_hospitol;
	@ViewInject(R.id.tv_doctor_department) private TextView tv_doctor_department;
	@ViewInject(R.id.tv_doctor_hospitol_position) private TextView tv_doctor_hospitol_position;
	@ViewInject(R.id.iv_phone)private ImageView iv_phone;
	private String doctorID;							//接收的医生ID
	private String headPhoto;							//头像
	@ViewInject(R.id.go2prise)private TextView go2prise;
	/**
	 * Evaluation state from the extra named "0": 0 evaluated, 1 not yet, 2 hides the button. When
	 * the extra is absent it is -1, the label keeps its layout text and both buttons act as not
	 * evaluated.
	 */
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
	/**
	 * -1 when the "ordersId" extra is missing; onPhoneClick only logs that case and still sends
	 * -1.
	 */
	private int ordersId;
	/**
	 * Request code that matches the reply from OrderEvaluateActivity in onActivityResult.
	 */
	private int REQUEST_PRISED = 100;
	/**
	 * Passed through to callPhone; it becomes null if the intent carries no "buyTime" extra.
	 */
	private String buyTime = "";

	@Override
	protected void findViewByID() {
		// The layout must be set before ViewUtils.inject so the annotated fields resolve to its
		// views.
		setContentView(R.layout.activity_refer_phone_layout);
		ViewUtils.inject(this);
	}

	@Override
	protected void getNativeData() {
		super.getNativeData();
		Intent mIntent = getIntent();
		UserInfo mInfo = MyApplication.getUserInfo();
		if (mInfo!=null) {
			fromPhone = mInfo.getPhone();
		}
		// Without extras nothing is read or loaded, so the views stay empty and ll is never made
		// visible here.
		if(mIntent!=null && mIntent.getExtras()!=null){
			doctorMap = (Map) mIntent.getExtras().getSerializable("doctorMap");
			ordersId = mIntent.getIntExtra("ordersId", -1);
			doctorID = mIntent.getStringExtra("doctorId");
			consultId = mIntent.getStringExtra("consultid");
			key = mIntent.getIntExtra("0",-1);
			mIntent.getIntExtra("type", -1);
			LogUtils.e("接收的评价的值:"+key);
			buyTime = mIntent.getStringExtra("buyTime");
			LogUtils.e("ReferPhone接收的buyTime = "+buyTime);
			switch (key) {
			case 0:
				go2prise.setText("已评价");
				break;
			case 1:
				go2prise.setText("去评价");
				break;
			case 2:
				go2prise.setText("去评价");
				go2prise.setVisibility(View.GONE);
				break;
			}
			// The progress dialog cannot be cancelled by the user; both branches of the callback
			// below dismiss it.
			DialogFactory.showProgressDialog(this,"请稍后...",false);
			DoctorDaoNet.getDoctorDetails(doctorID, new HttpReturnImp() {
				@Override
				public <T> void HttpResult(T t) {
					// Only a Map reply fills the views; any other type just closes the dialog and
					// leaves the content hidden.
					if (t instanceof Map) {
						doctorMap = (Map) t;
						setData2View();
						ll.setVisibility(View.VISIBLE);
						DialogFactory.dismissDiolog();
					}else {
						DialogFactory.dismissDiolog();
					}
				}
			});
		}
	}

	/**
	 * Copies doctorMap values into fields and views, so doctorMap must be non-null. The "star"
	 * value is cast to Integer and unboxed for the rating bar. Values joined with "" show the text
	 * "null" when a key is missing, while the name and photo go through getNotNullStr. The
	 * department code is turned into a name by MyApplication.getDepartmentByCode.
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
		if (StringUtil.isStrNotNull(headPhoto)) {
			loader.displayImage(headPhoto, iv_doctor_simple_head,ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
		}else {
			loader.displayImage( "drawable://" + R.drawable.icon_default_doctor,iv_doctor_simple_head, ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
		}
	}

	//进入评价界面
	@OnClick(R.id.go2prise)public void onGo2Prise(View view){
		// An evaluated order only shows a toast. Otherwise the doctor map, doctor id, consult id
		// and type 11 go to OrderEvaluateActivity, and the result comes back with REQUEST_PRISED.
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
			startActivityForResult(mIntent, REQUEST_PRISED);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK reply from the evaluation screen counts. setResult passes RESULT_OK on to the
		// screen that opened this one, and key = 0 makes later taps on evaluate and phone take
		// their evaluated branches.
		if (requestCode == REQUEST_PRISED && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			go2prise.setText("已评价");
			key = 0;
		}
	}
	@OnClick(R.id.iv_phone)public void onPhoneClick(View view){
		/**
		 * 打电话接口
		 */
		if (ordersId == -1) {
			LogUtils.e("无订单号 ");
		}
		// For an evaluated order the service counts as ended: a dialog is shown and no request is
		// sent.
		if (key == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您的服务已结束,如需要请重新购买");
			builder.setPositiveButton("我知道了",null);
			builder.create();
			builder.show();
		}else {
			DialogFactory.showProgressDialog(this,"拨打中...",false);
			// Sends doctor id, caller phone, consult id, order id and buy time; the reply arrives
			// through HttpReturnImp.HttpResult.
			DoctorDaoNet.callPhone(doctorID, fromPhone, consultId,ordersId,buyTime, new HttpReturnImp() {
				@Override
				public <T> void HttpResult(T t) {
					if (t instanceof Result) {
						int code = ((Result) t).getCode();
						// Code 1 means the call was placed. Code 0 shows the server message, or a
						// default text when it is empty. Other codes show a failure toast. A reply
						// that is not a Result only closes the progress dialog.
						switch (code) {
						case 0:
							DialogFactory.dismissDiolog();
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDoctorPhone.this);
							builder.setTitle("提示");
							builder.setMessage(((Result) t).getMessage());
							if (((Result) t).getMessage().equals("")) {
								builder.setMessage("拨打失败,请重试！");
							}
							builder.setPositiveButton("我知道了",null);
							builder.create();
							builder.show();
							break;
						case 1:
							DialogFactory.dismissDiolog();
							showLongToast("拨打成功,请等待回拨");
							break;
							
						default:
							DialogFactory.dismissDiolog();
							showLongToast("拨打失败,请重试");
							break;
						}
					}else {
						DialogFactory.dismissDiolog();
					}
				}
			});
		}
	}
	/**
	 * Closes without setting a result here, so the caller sees RESULT_OK only if an evaluation
	 * already succeeded.
	 */
	@OnClick(R.id.btn_balance_back)public void onBackClick(View view){
		finish();
	}
}
