/*
 * Shows a doctor's profile and the price of a private-doctor service, read from a serializable map
 * passed in the starting intent, and places the order for it. getNativeData reads the map and
 * fills the views through setData2View. The buy button checks the network, shows a progress dialog
 * and sends the order through ServiceDaoNet; on a map reply it passes the consult id, type 12 and
 * the doctor map to the payment screen and closes. Patient and case history are picked in child
 * screens, and onActivityResult stores the patient fields and a comma-joined list of case history
 * ids in fields the click handlers read.
 */
package com.belreria.user.online_clinic.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class BuyPrivateActivity extends UserBaseActivity{
	
	@ViewInject(R.id.iv_phone_1)
	private ImageView iv_phone_1;	
	@ViewInject(R.id.iv_doctor_simple_head)
	private ImageView iv_doctor_simple_head_title;
	@ViewInject(R.id.tv_doctor_name)
	private TextView tv_doctor_name;
	@ViewInject(R.id.tv_doctor_department)
	private TextView tv_doctor_department;
	@ViewInject(R.id.tv_doctor_hospitol)
	private TextView tv_doctor_hospitol;
	@ViewInject(R.id.tv_doctor_goodat)
	private TextView tv_doctor_goodat; 
	@ViewInject(R.id.tv_doctor_hospital_position)
	private TextView tv_doctor_hospital_position;
	@ViewInject(R.id.tv_buy_phone_num)
	private TextView tv_buy_phone_num;
	@ViewInject(R.id.tv_buy_phone_price)
	private TextView tv_buy_phone_price;	
	@ViewInject(R.id.rating)
	private MyRatingBar rating;
	@ViewInject(R.id.rl_case_history)
	private RelativeLayout rl_case_history;
	@ViewInject(R.id.btn_balance_back)
	private Button btn_back;
	@ViewInject(R.id.rl_patient)
	private RelativeLayout rl_patient;
	@ViewInject(R.id.textview_case)
	private TextView textview_case;
	@ViewInject(R.id.textview_patient)
	private TextView textview_patient;
	@ViewInject(R.id.et)
	private EditText ed;
	@ViewInject(R.id.tv_buyphone_rightnow)
	private TextView tv_buyphone_rightnow;
	@ViewInject(R.id.btn_sumbit)
	private Button btn_sumbit;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	
	private String memberName, hostptial;
	private int starts;
	private float good, percent;
	private String headPhoto;
	private String introduce;
	private String offerService;
	private String title, specialty, department;
	private String sales, service, price ;
	/**
	 * caseHistory starts empty and is later replaced by the chosen case history ids joined with
	 * commas.
	 */
	private String patientId,caseHistory="";
	private String patientName,patientSex;
	private String patientDescription;
	private int fans;
	/**
	 * Request codes that let onActivityResult tell the patient result apart from the case history
	 * result.
	 */
	private static final int CHOOSE_PATIENT = 10;
	private static final int CHOOSE_CASE = 11;
	private UserInfo mUserInfo;
	private Map doctorMap;
	private int doctorId;
	private ImageLoader loader = ImageLoader.getInstance();
	
	@Override
	protected void findViewByID() {
		// The layout must be set before ViewUtils.inject, which binds the @ViewInject fields and
		// @OnClick methods to views in this layout.
		setContentView(R.layout.activity_service_buy_private_layout);
		ViewUtils.inject(this);
	}
	
	@Override
	protected void getNativeData() {
		super.getNativeData();
		Intent mIntent=getIntent();
		// With no extras, doctorMap stays null and setData2View is not called, so the views keep
		// their layout defaults.
		if(mIntent!=null&&mIntent.getExtras()!=null){
			doctorMap=(Map) mIntent.getExtras().getSerializable("doctorMap");
			setData2View();
		}
	}
	
	private void setData2View(){
		memberName=StringUtil.getNotNullStr((String) doctorMap.get("MEMBERNAME"));
		headPhoto=StringUtil.getNotNullStr((String) doctorMap.get("PHOTOURL"));
		// star and MEMBERID are cast to Integer and unboxed, so each must be present as an Integer
		// or this throws.
		starts=(Integer) doctorMap.get("star");
		// Concatenating with "" turns a missing value into the text "null" rather than a null
		// reference.
		title = doctorMap.get("TITLE")+"";
		hostptial = doctorMap.get("HOSPITAL")+"";
		department=MyApplication.getDepartmentByCode(doctorMap.get("DEPARTMENT")+"");;
		offerService = (String) doctorMap.get("SERVICE");
		introduce = doctorMap.get("INTRO")+"";
		specialty = doctorMap.get("SPECIALTY")+"";
		doctorId=(Integer) doctorMap.get("MEMBERID");
		LogUtils.e("GOOD = "+doctorMap.get("GOOD"));
		LogUtils.e("comment = "+doctorMap.get("comment"));
		sales = (String) doctorMap.get("SALES");
		price=(String)doctorMap.get("PRICE");
		service=(String)doctorMap.get("SERVICE");
		LogUtils.e("price = "+price+" service="+service);
		tv_doctor_name.setText(""+memberName);
		tv_doctor_department.setText(""+title);
		rating.setStars(starts);
		tv_doctor_hospitol.setText(""+hostptial);
		tv_doctor_hospital_position.setText(""+department);
		// The specialty line is shown only when ADEPT is neither null nor the empty string;
		// otherwise it is removed from the layout.
		if(!("").equals(doctorMap.get("ADEPT"))&&doctorMap.get("ADEPT")!=null){
			tv_doctor_goodat.setVisibility(View.VISIBLE);
			tv_doctor_goodat.setText(""+doctorMap.get("ADEPT"));
		}else {
			tv_doctor_goodat.setVisibility(View.GONE);
		}
		
		// PRICE and SALES are comma-separated lists; the third entry is used here
		tv_buy_phone_price.setText("￥"+price.split(",")[2]);
		// Index 2 needs at least three entries; for example, SALES "5,8,30" shows "30人已经购买", and
		// fewer entries throw ArrayIndexOutOfBoundsException.
		tv_buy_phone_num.setText(sales.split(",")[2]+"人已经购买");
		
		iv_phone_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_doctor_details_service_doctoprivate_sel));
		
		if(!StringUtil.isStrNotNull(headPhoto)){
			loader.displayImage("drawable://" + R.drawable.icon_default_doctor,iv_doctor_simple_head_title,ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());	
		}else {
			loader.displayImage(headPhoto,iv_doctor_simple_head_title,ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());		
		}
	}
	
	@OnClick(R.id.tv_buyphone_rightnow)
	public void onBuyClick(View v){
		orderPhoneService();
	}
	
	@OnClick(R.id.rl_patient)
	public void onPatientClick(View v){
		Intent mIntent = new Intent(this, ChoosePatientActivity.class);
		startActivityForResult(mIntent, CHOOSE_PATIENT);
	}
	
	private boolean checkInputInfo(){
		boolean result = true;
		// The trimmed description is kept in a field. Both checks always run, so both toasts can
		// appear, and either failure makes the result false.
		patientDescription = ed.getText().toString().trim();
		if (CommonUtils.isTextEmpty(patientDescription)){
			ShowToast.showToast("请详细描述病情，以便得到医生更好的答复");
			result=false;
		}
		if (CommonUtils.isTextEmpty(patientId)){
			showLongToast("请您先选择就诊人!");
			result=false;
		}
		return result;
	}
	
	private void orderPhoneService(){
		// Returns before showing the dialog or contacting the server when the shared network flag
		// reports no connection.
		if(!NetworkChecker.currentNetState){
			showShortToast("您的网络状态不佳,请稍后再试");
			return;
		}
		DialogFactory.showProgressDialog(this, "", false);
		// The amount is the third PRICE entry parsed as a float; for example, "10,20,99.5" sends
		// 99.5. The value 12 is sent again as the type extra to the payment screen.
		ServiceDaoNet.orderPrivateService(memberId, doctorId,
				12, "购买"+memberName+"医生的私人医生服务", Float.valueOf(price.split(",")[2]), 
				new HttpReturnImp() {
			@Override
			public <T> void HttpResult(T r) {
				// The dialog is dismissed before branching, so it closes on both error and success
				// replies.
				DialogFactory.dismissDiolog();
				if(r instanceof NetError){
					showLongToast("购买失败,请重试");
				}else if(r instanceof Map){
					Map map=(Map) r;
					Intent mIntent=new Intent();
					// The response map must contain consultId, or toString throws.
					mIntent.putExtra("consultid", map.get("consultId").toString());
					mIntent.putExtra("type", 12);
					mIntent.putExtra("doctorMap", (Serializable) doctorMap);
					goActivity(BuyPrivateActivity.this, WXPayEntryActivity.class,mIntent);
					// Finishing here means that pressing back on the payment screen does not
					// return to this order screen.
					finish();
				}
			}
		});
	}
	
	@OnClick(R.id.btn_balance_back)
	public void onBackClick(View view){
		finish();
	}
	
	@OnClick(R.id.btn_sumbit)
	public void btn_sumbit(View v){
		orderVisit();
	}
	
	private void orderVisit(){
	}
	
	@OnClick(R.id.rl_case_history)
	public void onCaseHistoryClick(View v){
		// A patient must be chosen first, because the case history screen is opened with that
		// patient's id, name and sex.
		if (CommonUtils.isTextEmpty(patientId)){
			showLongToast("请您先选择就诊人!");
		}else{
			Intent mIntent = new Intent(this, ChooseCaseHistoryActivity.class);
			Bundle mBundle = new Bundle();
			// Keys "1005" to "1007" are the same keys read back from the patient result in
			// onActivityResult.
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
		// Cancelled results are ignored, so any earlier selection stays in place.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CHOOSE_PATIENT){
				if (data != null && data.getExtras() != null){
					patientId = data.getExtras().getString("1005");
					patientName = data.getExtras().getString("1006");
					patientSex = data.getExtras().getString("1007");
					textview_patient.setText(patientName);
				}
			}else if(requestCode == CHOOSE_CASE){
				// The chosen case histories come back as an ArrayList under "cases"; an empty or
				// null list leaves the earlier selection unchanged.
				ArrayList<CaseHistory> cases = (ArrayList<CaseHistory>) data.getExtras().getSerializable("cases");
				if (cases != null && cases.size() > 0){
					// The field is reset so that a new selection replaces the earlier ids instead
					// of appending to them.
					caseHistory = "";
					for(CaseHistory ca : cases){
						caseHistory += ca.getHistoryId() + ",";
					}
					// One case shows its disease name; otherwise the count is shown, so three
					// cases display "共3个病历".
					if(cases.size()==1){
						textview_case.setText(cases.get(0).getDiseaseName());
					}else{
						textview_case.setText("共" + cases.size() + "个病历");
					}
					// drop the trailing comma
					StringBuilder builder = new StringBuilder(caseHistory);
					// For example, ids 4 and 7 build "4,7," in the loop, which becomes "4,7" here.
					builder.deleteCharAt(builder.length() - 1);
					caseHistory = builder.toString().trim();
				}
			}
		}
	}
}
