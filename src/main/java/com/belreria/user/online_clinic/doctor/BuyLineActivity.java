/*
 * Order screen for a doctor's online consultation. getNativeData reads the logged-in member and
 * the doctor map passed in as the "doctorMap" extra, then setData2View fills the fields and views
 * from it. The user picks a patient and case histories in two child activities, and
 * onActivityResult stores those choices. onBuyClick validates the input and calls
 * orderLineService; on success that forwards the order, doctor and patient data to
 * WXPayEntryActivity and closes this screen. Case histories can only be picked once a patient is
 * chosen, and choosing a different patient clears them.
 */
package com.belreria.user.online_clinic.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverel.main.R;
import com.lanverel.main.wxapi.WXPayEntryActivity;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.CaseHistory;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.ServiceDaoNet;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.NetworkChecker;
import com.belreria.user.util.ShowToast;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.MyRatingBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class BuyLineActivity extends UserBaseActivity {
	/**
	 * Request codes that tell onActivityResult which child activity returned.
	 */
	private static final int CHOOSE_PATIENT = 10;
	private static final int CHOOSE_CASE = 11;
	
	private String headPhoto;
	private String service;

	private ImageLoader loader = ImageLoader.getInstance();
	private Map doctorMap;

	@ViewInject(R.id.iv_doctor_simple_head) private ImageView doctorPhoto;
	@ViewInject(R.id.tv_doctor_name) private TextView tv_doctor_name;
	@ViewInject(R.id.tv_doctor_department) private TextView tv_doctor_department;
	@ViewInject(R.id.tv_doctor_goodat) private TextView tv_doctor_goodat;
	@ViewInject(R.id.tv_doctor_hospitol) private TextView tv_doctor_hospitol;
	@ViewInject(R.id.tv_doctor_hospital_position) private TextView tv_doctor_hospital_position;
	@ViewInject(R.id.rating) private MyRatingBar rating;
	@ViewInject(R.id.tv_buy_phone_num) private TextView tv_buy_phone_num;
	@ViewInject(R.id.tv_buy_phone_price) private TextView tv_buy_phone_price;
	@ViewInject(R.id.rl_patient) private RelativeLayout rl_patient;
	@ViewInject(R.id.rl_case_history) private RelativeLayout rl_case_history;
	@ViewInject(R.id.et) private EditText ed;
	@ViewInject(R.id.tv_buyphone_rightnow) private TextView tv_buyphone_rightnow;
	@ViewInject(R.id.iv_phone_1) private ImageView iv_phone_1;
	@ViewInject(R.id.btn_balance_back) private TextView btn_balance_back;
	@ViewInject(R.id.textview_case) private TextView textview_case;
	@ViewInject(R.id.textview_patient) private TextView textview_patient;
	
	
	private int starts;
	private float good;
	private float percent;
	private int fans;
	private String title;
	private String hostptial;
	private String department;
	private String specialty;
	private String introduce;
	private String offerService;
	private String doctorID;
	private String memberID;
	private int typeid;
	private String sales;
	private String price;
	private String memberName;
	private String patientDescription;
	private String patientId; //就诊人ID
	private String patientName; //就诊人的姓名
	private String patientSex; //就诊人的性别
	/**
	 * Comma-joined history ids of the chosen cases, sent with the order. It is empty when no case
	 * is chosen.
	 */
	private String caseHistory = "";

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_service_buy_line_layout);
		// Binds the @ViewInject fields and @OnClick methods to the layout just set. Those fields
		// stay null before this call.
		ViewUtils.inject(this);
	}
	
	@Override
	protected void getNativeData() {
		super.getNativeData();
		Intent mIntent = getIntent();
		UserInfo mInfo = MyApplication.getUserInfo();
		// memberID stays null when there is no logged-in user info.
		if(mInfo !=null){
			memberID = mInfo.getMemberId();
		}
		// setData2View runs only when extras are present, because it reads doctorMap directly.
		if (mIntent != null && mIntent.getExtras() != null) {
			doctorMap = (Map) mIntent.getExtras().getSerializable("doctorMap");
			setData2View();
		}
	}
	
	private void setData2View() {
    			memberName = StringUtil.getNotNullStr((String)doctorMap.get("MEMBERNAME"));
    			LogUtils.e("memberName = " + memberName);
    			headPhoto = StringUtil.getNotNullStr((String)doctorMap.get("PHOTOURL"));
    			LogUtils.i("headPhoto =================================================================== " + headPhoto);
    			LogUtils.e("headPhoto = " + headPhoto);
    			// The "star" entry must hold an Integer. Any other type makes this cast throw.
    			starts = (Integer) doctorMap.get("star");
    			LogUtils.e("starts = " + starts);
    			// Concatenating with "" gives a non-null string even when the key is missing.
    			title = ""+doctorMap.get("TITLE");
    			LogUtils.e("title = " + title);
    			hostptial = ""+doctorMap.get("HOSPITAL");
    			LogUtils.e("hostptial = " + hostptial);
    			department = MyApplication.getDepartmentByCode("" + doctorMap.get("DEPARTMENT"));
    			LogUtils.e("department = " + department);
    			offerService =(String) doctorMap.get("SERVICE");
    			LogUtils.e("offerService = " + offerService);
    			LogUtils.e("introduce = " + introduce);
    			specialty =  ""+ doctorMap.get("SPECIALTY");
    			LogUtils.e("specialty = " + specialty);
    			doctorID = doctorMap.get("MEMBERID").toString();
    			LogUtils.e("doctorID = " + doctorID);
    			LogUtils.e("typeid = " + typeid);
    			LogUtils.e("GOOD = " + doctorMap.get("GOOD"));
    			LogUtils.e("comment = " + doctorMap.get("comment"));
    				// PRICE and SALES are comma-separated strings, and only their first element is
    				// shown. For example, a price of "30,50" is shown as ￥30元, and the same first
    				// element is the amount sent with the order.
    				sales = (String) doctorMap.get("SALES");
    				 price = (String)doctorMap.get("PRICE");
    				 service = (String) doctorMap.get("SERVICE");
    				LogUtils.e("BuyLine获取数据 ===============price = " + price + " service=" + service + " doctorID = " + doctorID);
    			
    				tv_doctor_name.setText(""+memberName);
    			 	tv_doctor_department.setText(""+title);
    				rating.setStars(starts);
    				tv_doctor_hospitol.setText(""+hostptial);
    				tv_doctor_hospital_position.setText(""+department);
    				// The "good at" line is shown only when ADEPT is present and non-empty;
    				// otherwise it is hidden.
    				if(!"".equals(doctorMap.get("ADEPT")) && doctorMap.get("ADEPT") != null){
    					tv_doctor_goodat.setVisibility(View.VISIBLE);
    					tv_doctor_goodat.setText("" + doctorMap.get("ADEPT"));
    				} else {
    					tv_doctor_goodat.setVisibility(View.GONE);
    				}
    				tv_buy_phone_price.setText("￥" + price.split(",")[0] + "元");
    				tv_buy_phone_num.setText(sales.split(",")[0] + "人已经购买");
    				iv_phone_1.setBackgroundResource(R.drawable.icon_doctor_details_service_chat_sel);
    			
    				if(headPhoto != null && !"".equals(headPhoto)){
    			 		loader.displayImage(headPhoto, doctorPhoto, ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
    			 	}else{
    			 		loader.displayImage("drawable://" + R.drawable.icon_default_doctor,
    			 				doctorPhoto, ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
    			 	}
	}

	@OnClick(R.id.tv_buyphone_rightnow)
	public void onBuyClick(View view) {
		if (checkInputInfo()) {
			orderLineService();
		}
	}
	
	/**
	 * 检查用户输入的信息
	 * @return 验证状态
	 */
	private boolean checkInputInfo() {
		// Both checks always run, so a missing patient and a missing description each show a
		// toast. The method returns false if either check fails.
		boolean result = true;
		patientDescription = ed.getText().toString().trim();
		if (CommonUtils.isTextEmpty(patientId)) {
			ShowToast.showToast("请选择要就诊的病人");
			result = false;
		}
		if (CommonUtils.isTextEmpty(patientDescription)) {
			ShowToast.showToast("请详细描述病情，以便得到医生更好的答复");
			result = false;
		}
		return result;
	}

	/**
	 * 下单请求数据
	 */
	private void orderLineService() {
		// Reads the static NetworkChecker.currentNetState flag rather than checking connectivity
		// at this moment.
		if (!NetworkChecker.currentNetState){
			showShortToast("您的网络状态不佳,请稍后再试");
		}else{
			// The progress dialog is dismissed in both the NetError branch and the Map branch of
			// the callback.
			DialogFactory.showProgressDialog(this, "", false);
			// The first price element is parsed with Float.valueOf before the request. A
			// non-numeric value throws NumberFormatException, so no order is sent.
			ServiceDaoNet.orderLineService(memberID, doctorID, patientId, patientDescription, caseHistory,
					10, "购买" + memberName + "医生的在线咨询服务", "2015-2-22",
					Float.valueOf(price.split(",")[0]), new HttpReturnImp(){
				
				@Override
				public <T> void HttpResult(T t) {
					if(t instanceof NetError){
						DialogFactory.dismissDiolog();
						showLongToast("购买失败,请重试");
					}else if(t instanceof Map){
						DialogFactory.dismissDiolog();
						Map map = (Map) t;
						Intent mIntent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("consultid", map.get("consultId").toString());
						mBundle.putInt("ordersId", (Integer) map.get("ordersId"));
						mBundle.putInt("type", 10);
						mBundle.putString("doctorId", doctorID);
						mBundle.putString("price", price.split(",")[0]);
						mBundle.putSerializable("doctorMap", (Serializable) doctorMap);
						// Patient id, name and sex travel under the keys "1005", "1006" and
						// "1007", the same keys the patient chooser returns and the case-history
						// chooser receives.
						mBundle.putString("1005", patientId);
						mBundle.putString("1006", patientName);
						mBundle.putString("1007", patientSex);
						mIntent.putExtras(mBundle);
						goActivity(BuyLineActivity.this, WXPayEntryActivity.class, mIntent);
						// Closing this screen after starting payment means going back from the
						// payment screen does not return to this order form.
						finish();
					}
				}
			});
		}
	}
	
	@OnClick(R.id.btn_balance_back)
	public void onBackClick(View v) {
		finish();
	}
	
	@OnClick(R.id.rl_patient) 
	public void onPatientClick(View v){
		Intent mIntent = new Intent(this, ChoosePatientActivity.class);
		startActivityForResult(mIntent, CHOOSE_PATIENT);
	}
	@OnClick(R.id.rl_case_history) 
	public void onCaseHistoryClick(View v){
		// 请先选择病人
		if (CommonUtils.isTextEmpty(patientId)) {
			showLongToast("请您先选择就诊人!");
		} else {
			Intent mIntent = new Intent(this, ChooseCaseHistoryActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("1005", patientId);
			mBundle.putString("1006", patientName);
			mBundle.putString("1007", patientSex);
			mIntent.putExtras(mBundle);
			startActivityForResult(mIntent, CHOOSE_CASE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK, such as a cancelled chooser, are ignored and the earlier
		// selection stays.
		if (resultCode == RESULT_OK) {
			if (requestCode == CHOOSE_PATIENT) {
				if (data != null && data.getExtras() != null) {
					patientId = data.getExtras().getString("1005");
					patientName = data.getExtras().getString("1006");
					patientSex = data.getExtras().getString("1007");
					String originPatient = textview_patient.getText().toString().trim();
					//若当前待输入姓名和已经选择的姓名不相同，则需要动态的选择病例
					if (!originPatient.equals(patientName)) {
						// The old case ids belonged to the previously shown patient, so they are
						// dropped and the user is asked to choose cases again.
						caseHistory = "";
						textview_case.setText("");
						ShowToast.showToast("请选择病历");
					}
					textview_patient.setText(patientName);
				}
			} else if (requestCode == CHOOSE_CASE) {
				@SuppressWarnings("unchecked")
				ArrayList<CaseHistory> cases = (ArrayList<CaseHistory>) data.getExtras().getSerializable("cases");
				// A null or empty list leaves the earlier case selection unchanged.
				if (cases != null && cases.size() > 0) {
					// 新的选择替换之前选择的病历
					caseHistory = "";
					for (CaseHistory ca : cases) {
						// Builds a string with a trailing comma. Ids 3 and 7 give "3,7,", which
						// becomes "3,7" after the last character is removed below.
						caseHistory += ca.getHistoryId() + ",";
					}
					// A single case shows its disease name, and several cases show their count.
					if (cases.size() == 1) {
						textview_case.setText(cases.get(0).getDiseaseName());
					} else {
						textview_case.setText("共" + cases.size() + "个病历");
					}
					StringBuilder builder = new StringBuilder(caseHistory);
					// The list is non-empty here, so the string ends with a comma and this removes
					// exactly that comma.
					builder.deleteCharAt(builder.length() - 1);
					caseHistory = builder.toString().trim();
				}
			}
		}
	}
}
