/*
 * Shows the details of one home-visit order. Order fields come from the launching Intent and set
 * the status text and contact views. A QR code is drawn from the consult id and hidden for some
 * status pairs. Doctor details are then fetched over the network and fill the header.
 * getNativeData uses views injected in findViewByID, so it must run after it. The evaluate button
 * appears only for state 1 with check state 3; it opens OrderEvaluateActivity, and an OK result
 * carrying extra "0" equal to 0 marks the order as evaluated.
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
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.homepage.my_consult.im.OrderEvaluateActivity;
import com.belreria.user.util.ImageLoaderDisplayOpts;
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
 * 
 * 上门服务详情
 *
 */
public class ActivityDoctorVisit extends UserBaseActivity{

	//返回按钮
	@ViewInject(R.id.btn_balance_back)
	private Button btn_balance_back;

	//一般信息
	@ViewInject(R.id.iv_doctor_simple_head)//头像
	private ImageView iv_doctor_simple_head;
	@ViewInject(R.id.tv_doctor_name)//姓名
	private TextView tv_doctor_name;
	@ViewInject(R.id.rating)//星级
	private MyRatingBar rating;
	@ViewInject(R.id.tv_doctor_department)//科室
	private TextView tv_doctor_department;
	@ViewInject(R.id.tv_doctor_hospitol)//医院
	private TextView tv_doctor_hospitol;
	@ViewInject(R.id.tv_doctor_hospitol_position)//部门
	private TextView tv_doctor_hospitol_position;
	@ViewInject(R.id.iv_2code)//二维码
	private ImageView iv_2code;
	
	
	
	
	//true 有图片 false 无图片
	private boolean isPic=false;
	//-1 不能查看 0:有 1:没有 
	private int caseHistory=-1;
	//图片加载器
	private ImageLoader loader = ImageLoader.getInstance();
	//请求码
	private int myRequestCode=100;
	/**
	 * -1 unless the launching Intent carries an int under the name "0". The value 0 means already
	 * evaluated: onGo2Prise then only shows a toast, and onActivityResult sets it to 0 after a
	 * successful evaluation.
	 */
	private int key=-1;
	//评价获取
	private int starts;//星级
	private String title;//科室
	private String hostptial;//所属医院
	private String departments;//科室
	
	private String offerService;//承诺
	private String introduce;//简介
	private String specialty;//擅长
	private int fans;//粉丝数
	private float good;
	private float percent;
	private String price;
	private String service;
	//网络请求获取的数据部分======================================================================
	
	private String memberName;
	private String headPhoto;
	private String doctorID;
	private int photoCount;
	private Map doctorMap;
	private String sales;
	//上门地址
	private String address="";
	//联系电话
	private String phone="";
	//联系人
	private String contact="";
	//订单状态
	private int state=-1;
	//核验状态
	private int checkState=-1;
	//上门时间
	private String days="";
	private String allTime="";
	private String useTime="";
	private String startTime="";
	private String endTime="";
	
	//底部 去评价
	@ViewInject(R.id.go2prise)
	private TextView go2prise;
	
	private String consultId;//订单号
	
	//状态
	@ViewInject(R.id.tv_state)
	private TextView tv_state;
	//地址
	@ViewInject(R.id.tv_3)
	private TextView tv_3;
	//联系人
	@ViewInject(R.id.tv_1)
	private TextView tv_1;
	//联系电话
	@ViewInject(R.id.tv_2)
	private TextView tv_2;

	@Override
	protected void findViewByID() {
		// The layout must be set before inject, because the annotated fields are looked up in it.
		// Injection must finish before go2prise is touched, or the field is still null.
		setContentView(R.layout.refer_visit_layout);
		ViewUtils.inject(this);
		//默认底部隐藏
		go2prise.setVisibility(View.GONE);
	}

	@Override
	protected void getNativeData() {
		super.getNativeData();
		Intent mIntent = getIntent();
		doctorID = mIntent.getStringExtra("doctorId");
		consultId=mIntent.getStringExtra("consultid");
		address = mIntent.getStringExtra("address");
		phone = mIntent.getStringExtra("phone");
		contact = mIntent.getStringExtra("contact");
		// A missing extra leaves -1, which matches no case in setState or hide2Code, so the
		// evaluate button stays hidden and the QR code stays visible.
		state = mIntent.getIntExtra("visit_state", -1);
		checkState = mIntent.getIntExtra("check_state", -1);
		key = mIntent.getIntExtra("0",-1);
		LogUtils.e("consultId ="+consultId);
		//设置状态
		setState(state, checkState);
		//二维码
		get2Code();
		// Must follow the assignments of state and checkState above, since hide2Code reads those
		// fields rather than taking parameters.
		hide2Code();
		//设置一些数据
		if(address!=null&&!"".equals(address)){
			tv_3.setText(address);
			tv_1.setText(contact);
			tv_2.setText(phone);
		}
		
	}
	
	
	private void get2Code(){
		/*--------生成二维码--------*/
		Bitmap mBitmap = ZxingUtil.createQrCodeBitmap("consultid-"+consultId);
		LogUtils.e("consultId ="+consultId);
		iv_2code.setImageBitmap(mBitmap);
	}
	
	//设置状态
	private void setState(int state,int checkState){
		//默认隐藏
		go2prise.setVisibility(View.GONE);
		//设置状态
		tv_state.setText(FragmentConsultVisit.getStateText(state,checkState));
		
		// Only this pair shows the button; for example state 1 with check state 2 leaves it
		// hidden.
		if(state==1&&checkState==3){
			//去评价
			go2prise.setVisibility(View.VISIBLE);
			go2prise.setText("去评价");
		}
	}
	

	@Override
	protected void getNetData() {
		super.getNetData();
		getDoctorInfo(doctorID);
	}
	
	
	// 获取医生的信息
		@SuppressWarnings("rawtypes")
		private void getDoctorInfo(String doctorID) {
			
			// With no id, no request is sent and no dialog is shown, so the header keeps its
			// layout defaults and doctorMap stays null.
			if (doctorID == null || "".equals(doctorID)) {
				return;
			}

			// The dialog is not cancelable and is dismissed in both handled branches; a result
			// that is neither a NetError nor a Map leaves it open.
			DialogFactory.showProgressDialog(this, "请稍后...", false);

			DoctorDaoNet.getDoctorDetails(doctorID, new HttpReturnImp() {
				@Override
				public <T> void HttpResult(T t) {
					if (t instanceof NetError) {
						// 失败
						DialogFactory.dismissDiolog();
						showLongToast("请求失败请重试");
					} else if (t instanceof Map) {
						DialogFactory.dismissDiolog();
						// 成功
						doctorMap = (Map) t;
						
						memberName=StringUtil.getNotNullStr((String)doctorMap.get("MEMBERNAME"));
						headPhoto=StringUtil.getNotNullStr((String)doctorMap.get("PHOTOURL"));
						// These casts unbox Integers, so a missing "star", "FANS", "GOOD" or
						// "comment" key throws NullPointerException, and a value of another type
						// throws ClassCastException.
						starts = (Integer)doctorMap.get("star");
						title = ""+doctorMap.get("TITLE");
						hostptial = ""+doctorMap.get("HOSPITAL");
						departments = MyApplication.getDepartmentByCode(""+doctorMap.get("DEPARTMENT"));
						offerService = (String)doctorMap.get("SERVICE");
						introduce = ""+doctorMap.get("INTRO");
						specialty = ""+doctorMap.get("SPECIALTY");
						fans = (Integer) doctorMap.get("FANS");
						LogUtils.e("fans = "+fans);
						//评论内容
						LogUtils.e("GOOD = "+doctorMap.get("GOOD"));
						LogUtils.e("comment = "+doctorMap.get("comment"));
						int good = (Integer)doctorMap.get("GOOD");
						int comment = (Integer)doctorMap.get("comment");
						sales = (String)doctorMap.get("SALES");
						//评分 price service
						price = (String)doctorMap.get("PRICE");
						service = (String)doctorMap.get("SERVICE");
						LogUtils.e("price = "+price+" service="+service);
						//好评率
						float x = good;
						// Copying good into the float x makes the division floating-point. For
						// example, good 9 and comment 12 give 9/12*100 = 75.0, where integer
						// division would give 0. A comment count of 0 yields 0 instead of dividing
						// by zero.
						if(comment==0){
							percent = 0;
						}else{
							percent = (x/comment)*100;
						}
						LogUtils.e("percent = "+percent);
						//赋值显示
						setData2View();
						
					}
					
				}
			});
		}
		
	/**
	 * Reads the same keys again from doctorMap, so it must only be called after doctorMap is
	 * assigned. Only name, title, stars, hospital, department and photo reach views: title goes
	 * into the department view and the department name into the position view.
	 */
	private void setData2View(){
		memberName=StringUtil.getNotNullStr((String)doctorMap.get("MEMBERNAME"));
		LogUtils.e("memberName = "+memberName);
		headPhoto=StringUtil.getNotNullStr((String)doctorMap.get("PHOTOURL"));
		LogUtils.e("headPhoto = "+headPhoto);
		starts = (Integer)doctorMap.get("star");
		LogUtils.e("starts = "+starts);
		title = ""+doctorMap.get("TITLE");
		LogUtils.e("title = "+title);
		hostptial = ""+doctorMap.get("HOSPITAL");
		LogUtils.e("hostptial = "+hostptial);
		departments = MyApplication.getDepartmentByCode(""+doctorMap.get("DEPARTMENT"));
		LogUtils.e("department = "+departments);
		offerService = (String)doctorMap.get("SERVICE");
		LogUtils.e("offerService = "+offerService);
		introduce = ""+doctorMap.get("INTRO");
		LogUtils.e("introduce = "+introduce);
		specialty = ""+doctorMap.get("SPECIALTY");
		LogUtils.e("specialty = "+specialty);
		
		
		
		LogUtils.e("doctorID = "+doctorID);
		LogUtils.e("GOOD = "+doctorMap.get("GOOD"));
		LogUtils.e("comment = "+doctorMap.get("comment"));
		sales = (String)doctorMap.get("SALES");
		//评分 price service
		price = (String)doctorMap.get("PRICE");
		service = (String)doctorMap.get("SERVICE");
		LogUtils.e("BuyLine获取数据 ===============price = "+price+" service="+service+" doctorID = "+doctorID);
		//赋值显示
		
		tv_doctor_name.setText(""+memberName);
		tv_doctor_department.setText(""+title);
		rating.setStars(starts);
		tv_doctor_hospitol.setText(""+hostptial);
		tv_doctor_hospitol_position.setText(""+departments);
		
		
		// When StringUtil.isStrNotNull returns true, headPhoto is loaded as the image URI; otherwise
		// the bundled default head is shown.
		if (StringUtil.isStrNotNull(headPhoto)) {
			loader.displayImage(
					headPhoto,
					iv_doctor_simple_head,
					ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
			
		} else {// 设置头像
			loader.displayImage(
					"drawable://" + R.drawable.grzx_doctor_head,
					iv_doctor_simple_head,
					ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
		}
		
		
		
	}
	//去评价点击
	@OnClick(R.id.go2prise)
	public void onGo2Prise(View v){
		// When key is 0, only a toast is shown. Otherwise doctorMap is passed as the "map" extra;
		// it is still null if the doctor request has not succeeded.
		if(key==0){
			Toast.makeText(this, "您已经评价过了!", Toast.LENGTH_SHORT).show();
		}else{
		//订单评价
		Intent mIntent = new Intent(this, OrderEvaluateActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("map", (Serializable)doctorMap);
		mIntent.putExtras(mBundle);
		mIntent.putExtra("doctorId", doctorID);
		mIntent.putExtra("consultid", consultId);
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
		// A cancelled result is ignored.
		if(resultCode==RESULT_CANCELED){
			//；不操作
		}else if(requestCode == myRequestCode){
			// Needs both RESULT_OK and a data Intent, and only extra "0" equal to 0 is handled.
			// The button stays visible with new text, and the next click hits the key==0 toast.
			// state becomes 0, but hide2Code is not re-run here.
			if(resultCode == Activity.RESULT_OK&&data!=null){
				int key = data.getIntExtra("0", -1);
				switch(key){
				case 0:
					//已评价
					go2prise.setText("已评价");
					this.key = key;
					state=0;
					break;
				}
			}
		}
	}
	
	@OnClick(R.id.btn_balance_back)
	public void onBackClick(View v){
		finish();
	}
	
	
	
	
	public void hide2Code(){
		// Only hides the code and never shows it again. Hidden pairs are: state 1 with check 3,
		// state 0 with check 2, states 4, 5 and 6 with any check, and state 3 with check 3. Every
		// other combination keeps the current visibility.
		switch(state){
		case 1:
			switch(checkState){
			case 3:
				iv_2code.setVisibility(View.INVISIBLE);
				break;
			}
			break;
		case 0:
			switch(checkState){
			case 2:
				iv_2code.setVisibility(View.INVISIBLE);
				break;
			}
			break;
		case 4:
			iv_2code.setVisibility(View.INVISIBLE);
			break;
		case 5:
			iv_2code.setVisibility(View.INVISIBLE);
			break;
		case 6:
			iv_2code.setVisibility(View.INVISIBLE);
			break;
		case 3:
			if(checkState==3){
				iv_2code.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}
	
}
