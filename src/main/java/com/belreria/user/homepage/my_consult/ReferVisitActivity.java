/*
 * Shows a visit referral screen: a QR code built from the consult id, the visit status, the
 * delivery contact, and a doctor card loaded over the network. Intent extras supply the ids, the
 * address and two state codes, and setState and hide2Code turn those codes into a status label, an
 * evaluate link and the QR code's visibility. getDoctorInfo fetches the doctor details into
 * doctorMap, then setData2View fills the card from that map. The evaluate link opens
 * OrderEvaluateActivity for a result, and a returned flag of 0 is stored in key so later taps only
 * show a toast. findViewByID must inject the views before getNativeData writes to them.
 */
package com.belreria.user.homepage.my_consult;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.homepage.my_consult.im.OrderEvaluateActivity;
import com.belreria.user.online_clinic.doctor.BuyVisitActivity;
import com.belreria.user.util.StringUtil;
import com.belreria.user.util.ZxingUtil;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.MyRatingBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.Map;

/**
 * 转诊2码页面
 */
public class ReferVisitActivity extends UserBaseActivity{
	@ViewInject(R.id.btn_balance_back) private Button btn_balance_back;
	@ViewInject(R.id.iv_doctor_simple_head) private ImageView iv_doctor_simple_head;
	@ViewInject(R.id.tv_doctor_name) private TextView tv_doctor_name;// 医生名字
	@ViewInject(R.id.tv_doctor_department) private TextView tv_doctor_department;
	@ViewInject(R.id.rating) private MyRatingBar rating;
	@ViewInject(R.id.tv_doctor_hospitol) private TextView tv_doctor_hospitol;// 医院名称
	@ViewInject(R.id.tv_doctor_hospitol_position) private TextView tv_doctor_hospitol_position;// 科室
	@ViewInject(R.id.tv_1) private TextView tv_1;//收件人
	@ViewInject(R.id.tv_2) private TextView tv_2;//手机号码
	@ViewInject(R.id.tv_3) private TextView tv_3;//配送地址
	@ViewInject(R.id.go2prise) private TextView go2prise;
	@ViewInject(R.id.iv_2code) private ImageView iv_2code;//二维码
	@ViewInject(R.id.tv_state) private TextView tv_state;//状态
	/**
	 * Raw doctor details from the network; it stays null until the request succeeds, and it is
	 * forwarded unchanged to the evaluation screen.
	 */
	private Map doctorMap;
	private boolean isPic = false;
	private String doctorID;// 医生id
	private String consultId;// 咨询id
	private int caseHistory = -1;
	private int photoCount;
	private String memberId = "";
	private float percent;
	private String memberName;
	private String headPhoto;
	private int starts;
	private String title;
	private String hostptial;
	private String departments;
	private String offerService;
	private String introduce;
	private String specialty;
	private int fans;
	private String sales;
	private String price;
	private String service;
	private float good;
	private ImageLoader loader = ImageLoader.getInstance();
	private int type;
	/**
	 * Request code that onActivityResult matches to recognise the evaluation screen's reply.
	 */
	private int myRequestCode = 100;//requestCode 
	/**
	 * A value of 0 means the visit is already evaluated; it starts from the extra named "0" and is
	 * updated by onActivityResult.
	 */
	private int key = -1;
	private String address = "";
	private String phone = "";
	private String contact = "";
	/**
	 * Visit state code from the extra "visit_state"; together with checkState it selects the
	 * status text, the evaluate link and the QR visibility.
	 */
	private int state = -1;
	private int checkState = -1;
	private String days = "";
	private String allTime = "";
	private String useTime = "";
	private String startTime = "";
	private String endTime = "";
	@Override
	protected void findViewByID() {
		setContentView(R.layout.refer_visit_layout);
		ViewUtils.inject(this);
		// Hidden by default; setState shows the link only for state 1 with check 3, so without
		// extras it stays hidden.
		go2prise.setVisibility(View.GONE);
	}
	@Override
	protected void getNativeData() {
		super.getNativeData();
		final Intent mIntent = getIntent();
		// State codes and the QR code are applied only when extras exist; otherwise the QR view
		// keeps its layout default.
		if (mIntent != null && mIntent.getExtras() != null) {
			mIntent.getExtras();
			doctorID = mIntent.getStringExtra("otherid");
			consultId = mIntent.getStringExtra("consultid");
			memberId = mIntent.getStringExtra("memberid");
			type = mIntent.getIntExtra("type", 0);
			address = mIntent.getStringExtra("address");
			phone = mIntent.getStringExtra("phone");
			contact = mIntent.getStringExtra("contact");
			state = mIntent.getIntExtra("visit_state", -1);
			checkState = mIntent.getIntExtra("check_state", -1);
			// Reads the already-evaluated flag under the extra key "0", the same key the
			// evaluation screen returns in onActivityResult.
			key = mIntent.getIntExtra("0", -1);
			LogUtils.e("consultId ="+consultId);
			setState(state, checkState);
			get2Code();
			hide2Code();
		}
		// Contact lines first take the static values left by BuyVisitActivity, and are replaced
		// below only when the intent carries a non-empty address.
		tv_1.setText(BuyVisitActivity.name);
		tv_2.setText(BuyVisitActivity.phone);
		tv_3.setText(BuyVisitActivity.place);
		if (address != null && !"".equals(address)) {
			tv_3.setText(address);//配送地址
			tv_1.setText(contact);//收件人
			tv_2.setText(phone);//电话
		}
	}
	
	private void get2Code() {
		// The QR payload is the consult id with the prefix "consultid-", e.g. consult 57 gives
		// "consultid-57".
		Bitmap mBitmap = ZxingUtil.createQrCodeBitmap("consultid-"+consultId);
		LogUtils.e("consultId ="+consultId);
		iv_2code.setImageBitmap(mBitmap);
	}
	
	private void setState(int state,int check)
	{
		go2prise.setVisibility(View.GONE);
		tv_state.setText(FragmentConsultVisit.getStateText(state,check));
		// Only state 1 with check state 3 offers the evaluate link, the same pair for which
		// hide2Code hides the QR code.
		if(state==1&&check==3)
		{
			go2prise.setVisibility(View.VISIBLE);
			go2prise.setText("去评价");
		}
	}
	@Override
	protected void getNetData() {
		super.getNetData();
		// 获取医生信息
		getDoctorInfo(doctorID);
	}
	/**
	 * 获取医生信息
	 */
	private void getDoctorInfo(String doctorId) {
		// With no doctor id no request is sent and the doctor card keeps its layout defaults.
		if(doctorId != null&&!"".equals(doctorId)){
			DialogFactory.showProgressDialog(this, "请稍后...", false);
			// The id must be a decimal integer string, since Integer.parseInt throws
			// NumberFormatException on anything else.
			DoctorDaoNet.getDoctorDetails(Integer.parseInt(doctorId), new HttpReturnImp() {
				
				@Override
				public <T> void HttpResult(T t) {
					// The callback gets either a NetError or the details map, and both branches
					// close the progress dialog opened above.
					if(t instanceof NetError){
						DialogFactory.dismissDiolog();
						ReferVisitActivity.showLongToast("请求失败请重试");
					}else if(t instanceof Map){
						DialogFactory.dismissDiolog();
						doctorMap = (Map) t;
						memberName = StringUtil.getNotNullStr((String) doctorMap.get("MEMBERNAME"));
						headPhoto = StringUtil.getNotNullStr((String) doctorMap.get("PHOTOURL"));
						// "star", "FANS", "GOOD" and "comment" are expected to hold Integer
						// values; a missing key fails on unboxing.
						starts=(Integer)doctorMap.get("star");
						title = ""+ String.valueOf(doctorMap.get("TITLE"));
						hostptial = ""+String.valueOf(doctorMap.get("HOSPITAL"));
						departments = MyApplication.getDepartmentByCode(""+String.valueOf(doctorMap.get("DEPARTMENT")));
						offerService = (String) doctorMap.get("SERVICE");
						introduce = ""+ String.valueOf(doctorMap.get("INTRO"));
						specialty = ""+ String.valueOf(doctorMap.get("SPECIALTY"));
						fans=(Integer)doctorMap.get("FANS");
						LogUtils.e("fans = "+fans);
						LogUtils.e("GOOD = "+String.valueOf(doctorMap.get("GOOD")));
						LogUtils.e("comment = "+String.valueOf(doctorMap.get("comment")));
						int good=(Integer) doctorMap.get("GOOD");
						int comment=(Integer) doctorMap.get("comment");
						sales=(String)doctorMap.get("SALES");
						price=(String)doctorMap.get("PRICE");
						service=(String)doctorMap.get("SERVICE");
						LogUtils.e("price = "+price+" service="+service);
						float f=(float)good;
						// A zero comment count gives 0% instead of dividing by zero, which in
						// float arithmetic would yield NaN or Infinity.
						if(comment==0){
							percent=0.0f;
						}else{
							// Positive-review percentage, e.g. good 45 and comment 50 give
							// 45/50*100 = 90.0.
							percent=f/(float)comment*100;
						}
						LogUtils.e("percent = "+percent);
						setData2View();
					}
				}
			});
		}
	}
	/**
	 * 设置数据
	 */
	private void setData2View() {
		// Re-reads the same fields from doctorMap, so it needs getDoctorInfo to have stored the
		// map first.
		memberName = StringUtil.getNotNullStr((String) doctorMap.get("MEMBERNAME"));
		LogUtils.e("memberName = "+memberName);
		headPhoto = StringUtil.getNotNullStr((String) doctorMap.get("PHOTOURL"));
		LogUtils.e("headPhoto = "+headPhoto);
		starts=(Integer)doctorMap.get("star");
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
		sales=(String)doctorMap.get("SALES");
		price=(String)doctorMap.get("PRICE");
		service=(String)doctorMap.get("SERVICE");
		LogUtils.e("BuyLine获取数据 ===============price = "+price+" service="+service+" doctorID = "+doctorID);
		tv_doctor_name.setText(new StringBuilder().append(memberName).toString());
		tv_doctor_department.setText(new StringBuilder().append(title).toString());
		rating.setStars(starts);
		tv_doctor_hospitol.setText(""+hostptial);
		tv_doctor_hospitol_position.setText(""+departments);
		// When getIsStrNotNull returns true, the fetched photo URL is loaded; otherwise the bundled
		// default doctor image is shown.
		if(StringUtil.getIsStrNotNull(headPhoto)) {
			loader.displayImage(headPhoto, iv_doctor_simple_head,ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());}
		else {
			loader.displayImage("drawable://" + R.drawable.default_doctor_half, iv_doctor_simple_head,ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
		}
	}
	@OnClick(R.id.go2prise)
	public void onGo2Prise(View view)
	{
		// When key is 0, a toast says the visit has already been evaluated and no evaluation
		// screen opens.
		if(key==0)
		{
			Toast.makeText(this, "您已经评价过了!", Toast.LENGTH_SHORT).show();
		}else{
			Intent mIntent = new Intent(this, OrderEvaluateActivity.class);
			Bundle mBundle = new Bundle();
			// The details map is passed as a Serializable extra, so the map instance returned by
			// the network layer must be serializable.
			mBundle.putSerializable("map", (Serializable)doctorMap);
			mIntent.putExtras(mBundle);
			mIntent.putExtra("doctorId", doctorID);
			mIntent.putExtra("consultId", consultId);
			mIntent.putExtra("memberId", memberId);
			// Type 13 is the fixed value this screen sends to OrderEvaluateActivity.
			mIntent.putExtra("type", 13);
			LogUtils.i("consultid ="+consultId);
			LogUtils.i("otherid ="+doctorID);
			LogUtils.i("memberid ="+memberId);
			startActivityForResult(mIntent, myRequestCode);
		}
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled evaluation changes nothing.
            if (resultCode == RESULT_CANCELED) {
                    return;
            }
            // Only replies to this screen's own request code with RESULT_OK and a data intent are
            // handled.
            if (requestCode == myRequestCode) {
                    if (resultCode == Activity.RESULT_OK) {
                            if (data != null) {
                                    // A local key shadows the field; only a returned 0 is copied
                                    // into this.key, which makes later taps on the link show the
                                    // toast.
                                    int key = data.getIntExtra("0", -1);
                                    switch (key) {
                                    case 0:
                                    	go2prise.setText("已评价");
                                    	this.key = key;
                                    	// The state field changes without calling setState or
                                    	// hide2Code again, so the status text and the QR
                                    	// visibility stay as they are.
                                    	state = 0;
                                    	break;
                                    default:
                                            break;
                                    }
                            }
                    }
            }
    }
	@OnClick(R.id.btn_balance_back)
	public void onBackClick(View v) {
		finish();
	}
	/**
	 * 隐藏2码
	 */
	public void hide2Code()
	{
		// The QR code is hidden for the state/check pairs 0/2, 1/3 and 3/3, and for states 4, 5
		// and 6 whatever the check state; INVISIBLE keeps its space in the layout.
		switch (state) {
		case 0:
			switch (checkState) {
			case 2:
				iv_2code.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
			break;
		case 1:
			switch (checkState) {
			case 3:
				iv_2code.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
			break;
		case 3:		//取消
			if(checkState == 3){
				iv_2code.setVisibility(View.INVISIBLE);
			}
			break;
		case 4://超时
			
			iv_2code.setVisibility(View.INVISIBLE);
			break;
		case 5://转病理
			
			iv_2code.setVisibility(View.INVISIBLE);
			break;
		case 6://同意退款
			iv_2code.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
}
