/*
 * Lets the user apply for an extra appointment slot with a doctor, using a PlusNum passed in the
 * launching intent. getNativeData copies the doctor, price and department id from that PlusNum,
 * and getNetData turns the department id into a name from a department list cached in
 * MyApplication or fetched from the server. The user then picks a patient, patient type and
 * purpose, types age, last hospital and symptoms, and may attach up to nine photos. onSubmitClick
 * checks all of this; if there are photos, uploadPic sends them first and passes the server's
 * returned string to submit as pics.
 */
package com.belreria.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.adapter.PhotoAddAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.common.ActivityPhotoViewer;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.PlusNum;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.dao.net.ReferDaoNet;
import com.belreria.user.online_clinic.doctor.ChoosePatientActivity;
import com.belreria.user.util.BitmapUtils;
import com.belreria.user.util.FileUtil;
import com.belreria.user.util.GetImageUtils;
import com.belreria.user.util.ShowToast;
import com.belreria.user.views.CalendarGridView;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 	加号预约
 */
public class PlusNumActivity extends UserBaseActivity  {
	
	private static final int TAKE_PICTURE = 0x000001;
	/**
	 * Request code for ChoosePatientActivity; its result sets patientName, patientId and sex in
	 * onActivityResult.
	 */
	private static final int CHOOSE_PATIENT = 10;
	private static final int CHOOSE_CASE = 11;
	/**
	 * Request code for ActivityPhotoViewer; its result replaces every photo after index 0 with the
	 * list the viewer returns.
	 */
	protected static final int EDIT_PHOTOES = 12;
	private final int SUCESS_HANDLER_PIC =0xcb;//处理物片成功
	private final int LOADING_HANDLER_PIC =0xcc;//正在处理图片
	private final int FAIL_UPLOAD_PIC =200;//上传图片失败
	private final int SUCESS_UPLOAD_PIC =201;//上传图片成功
	private final int OLD_PATIENT =205;
	private final int NEW_PATIENT =206;
	private final int PROPUSE_1 = 207;
	private final int PROPUSE_2 = 208;
	private final int PROPUSE_3 = 209;
	private List<File> files = new ArrayList<File>();
	private PopupWindow pop=null;
	private PhotoAddAdapter adapter;
	private String patientName="";
	private String sex = "";
	/**
	 * -1 means no patient chosen yet, and onSubmitClick refuses to submit while it stays -1.
	 */
	private int patientId=-1;
	/**
	 * Index 0 is a reserved entry that the code never treats as a photo: the grid's position 0
	 * opens the picker popup, and only entries from index 1 on are viewed, converted or uploaded.
	 */
	private List<String> photoUris = new ArrayList<String>();
	private boolean hasPic = false;
	/**
	 * Stays -1 until a radio button in rg_new_or_old is checked; propuseType works the same way
	 * for rg_purpose, and both gate submission.
	 */
	private int patientType = -1;
	private int propuseType = -1;
	
	private LinearLayout ll_popup;
	private View parentView;
	//UI ====
	@ViewInject(R.id.noScrollgridview) private CalendarGridView noScrollgridview;
	@ViewInject(R.id.rg_new_or_old) private RadioGroup rg_new_or_old;
	@ViewInject(R.id.rg_purpose) private RadioGroup rg_purpose;
	@ViewInject(R.id.textview_patient) private TextView textview_patient;
	@ViewInject(R.id.rl_patient) private RelativeLayout rl_patient;
	@ViewInject(R.id.et_last) private EditText et_last;
	@ViewInject(R.id.et_details) private EditText et_details;
	@ViewInject(R.id.et_age)private EditText et_age;
	@ViewInject(R.id.btn_submit)private Button btn_submit;
	private String lastHospital = null;
	private String details = null;
	
	@ViewInject(R.id.tv_doctor_hospitol) private TextView tv_doctor_hospitol;
	@ViewInject(R.id.tv_doctor_department) private TextView tv_doctor_department;
	@ViewInject(R.id.tv_doctor_name) private TextView tv_doctor_name;

	
	@ViewInject(R.id.tv_price) private TextView tv_price;
	
	private String doctor_hospitol = null;
	private String doctor_department = null;
	private String doctor_name = null;
	private String price = null;
	/**
	 * Text sent to the server as the patient type; the target field below holds the purpose text
	 * and is filled by the same radio listeners.
	 */
	private String isNew = "";
	private String age = "";
	/**
	 * Filled with the string uploadPic gets back from the server and sent unchanged in submit;
	 * stays empty when there are no photos.
	 */
	private String pics = "";
	private String doctorId = "";
	private String target = "";
	
	private PlusNum mPlusNum = null;

	/**
	 * Each map is expected to hold "DEPARTMENTID" and "DEPARTMENT" keys, which getDepartmentNmae
	 * reads.
	 */
	private List<Map> departMents = new ArrayList<Map>();
	private String departmentId = "";
	private String departmentName = "";


	
	@Override
	protected void findViewByID() {
		// The layout is kept in parentView because the photo popup is later shown anchored to it.
		parentView = getLayoutInflater().inflate(R.layout.activity_plus_num_activity, null);
		setContentView(parentView);
		ViewUtils.inject(this, parentView);
		init();
	}
	
	@Override
	protected void getNativeData() {
		super.getNativeData();
		Intent mIntent = getIntent();
		if(mIntent != null && mIntent.getExtras() != null)
		{
			Bundle bundle = mIntent.getExtras();
			// Without this extra, mPlusNum stays null and no doctor data reaches the UI.
			mPlusNum = (PlusNum) bundle.getSerializable("key_WTF");
			if(mPlusNum != null)
			{
				departmentId = mPlusNum.getDepartment();
				price = mPlusNum.getPrice();
				doctorId = mPlusNum.getDoctorId();
				setData2UI();
			}
		}
		
	}
	
	@Override
	protected void getNetData() {
		super.getNetData();
		departMents = MyApplication.getDeparment();
		// The cached list is used only when a department id is known; otherwise the list is
		// fetched, saved back into MyApplication and then searched.
		if(departMents != null && !"".equals(departmentId))
		{
			getDepartmentNmae();
		}else{
			DialogFactory.showProgressDialog(this, "请稍后...", false);
			// The progress dialog is dismissed on both branches, so a failed fetch does not leave
			// it showing.
			DoctorDaoNet.getDepartmentList(new HttpReturnImp(){
				@Override
				public <T> void HttpResult(T t) {
					if(t instanceof List)
					{
						DialogFactory.dismissDiolog();
						List<Map> list = (List<Map>) t;
						MyApplication.setDeparment(list);
						departMents = list;
						getDepartmentNmae();
					}else{
						DialogFactory.dismissDiolog();
					}
				}
			});
		}
	}
	
	/**
	 * Does a linear search and stops at the first match; if no id matches, departmentName stays
	 * empty and the UI is not refreshed.
	 */
	private void getDepartmentNmae() {
		int size = departMents.size();
		for(int i = 0 ; i < size ; i++)
		{
			// Prefixing "" turns any value type into a string, so a numeric DEPARTMENTID such as
			// 12 still equals the string id "12".
			if(("" + departMents.get(i).get("DEPARTMENTID") ).equals(departmentId))
			{
				departmentName = "" + departMents.get(i).get("DEPARTMENT");
				setData2UI();
				break;
			}
		}
	}

	@Override
	protected void setListener() {
		super.setListener();
		rg_new_or_old.setOnCheckedChangeListener(mChangeListener1);
		rg_purpose.setOnCheckedChangeListener(mChangeListener2);
	}
	

	/**
	 * Reads mPlusNum directly, so it must be called only after mPlusNum is set and the views are
	 * injected.
	 */
	private void setData2UI() {
		tv_doctor_hospitol.setText("医院: " + mPlusNum.getHospitalName());
		tv_doctor_department.setText("科室: " + departmentName);
		tv_price.setText("加号费: " +mPlusNum.getPrice()+" 元");
		tv_doctor_name.setText("医生 :"+mPlusNum.getDoctorName());
	}

	private void init() {
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter=new PhotoAddAdapter(this,photoUris);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// Position 0 is the add tile; any other position p shows photo p-1 of the list
				// that skips index 0.
				if (position == 0) {
					//选择照片
					ll_popup.startAnimation(AnimationUtils.loadAnimation(context,R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				}
				else {
					Intent mIntent = new Intent(context,ActivityPhotoViewer.class);
					mIntent.putExtra("position", position - 1);
					mIntent.putExtra("delete", true);
					ArrayList<String> tmp = new ArrayList<String>();
					// The reserved index-0 entry is dropped, so viewer indexes line up with
					// position - 1.
					tmp.addAll(photoUris.subList(1, photoUris.size()));
					mIntent.putStringArrayListExtra("image_pathes", tmp);
					startActivityForResult(mIntent, EDIT_PHOTOES);
				}
			}
		});
		
		initMemu();
	}
	
	/**
	 * 	初始化弹出菜单
	 */
	private void initMemu() {
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup =  (LinearLayout) view.findViewById(R.id.ll_popup);
		//下面修改宽高
		pop = new PopupWindow(this);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		
		// The background is set together with focusable and outside-touchable so that touches
		// outside the popup can dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		
		// Tapping anywhere on the popup's root view also closes it.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				// The limit is checked against photoUris without entry 0 before the camera opens.
				if ( photoUris.size() - 1 < 9) {
					GetImageUtils.openCameraImage(PlusNumActivity.this);
				}
				else{
					ShowToast.showToast("最多选择9张图片");
				}
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				// Same limit as the camera button: with 9 photos the size is 10, 10 - 1 < 9 is
				// false, and the toast is shown instead of the picker.
				if(photoUris.size() - 1 < 9){
					GetImageUtils.openLocalImage(PlusNumActivity.this);
				}else{
					ShowToast.showToast("最多选择9张图片");
				}
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result returns here, before the EDIT_PHOTOES branch reads data.
		if(resultCode == RESULT_CANCELED)
		{
			return;
		}
		if(data != null && requestCode == CHOOSE_PATIENT && data.getExtras() != null)
		{
			patientName = data.getExtras().getString("1006");
			// Extras "1006", "1005" and "1007" carry name, id and sex; the id comes as a string
			// and is parsed to int.
			patientId = Integer.parseInt(data.getExtras().getString("1005"));
			sex = data.getExtras().getString("1007");
			// Sex "0" is shown as 女 (female); any other value is shown as 男 (male).
			if(sex.equals("0"))
			{
				textview_patient.setText(patientName + " 女");
			}
			else{
				textview_patient.setText(patientName + " 男");
			}
		}
		
		switch (requestCode) {
		case EDIT_PHOTOES:
			//编辑照片结束
			List<String> pathes = data.getStringArrayListExtra("image_pathes");
			// Saves the reserved entry so it stays at index 0 after the list is rebuilt from the
			// viewer's result.
			String add = photoUris.get(0);
			photoUris.clear();
			photoUris.add(add);
			photoUris.addAll(pathes);
			adapter.notifyDataSetChanged();
			break;
		case 5001:case 5002:
			
			// Request codes 5001 and 5002 are image results from GetImageUtils; the file behind
			// the URI is compressed in place, and the URI string, not a path, is appended.
			Uri imageUri = GetImageUtils.getImageUri(data, requestCode);
			BitmapUtils.compressImageFromFileAndSave(FileUtil.getFilePathFromUri(context, imageUri));
			photoUris.add(imageUri.toString());
			adapter.notifyDataSetChanged();
			break;
		}
	}
	@OnClick(R.id.tv_top_back)
	public void onBackClick(View view){
		finish();
	}

	@OnClick(R.id.btn_submit)
	public void onSubmitClick(View view){
		// The checks below run in order and stop at the first failure, showing one toast for it.
		age = et_age.getText().toString().trim();
		if(patientId == -1){
			showLongToast("请选择就诊人");
		}else if("".equals(age) || age == null){
			showLongToast("请输入年龄");
		}else if(age.indexOf("0") == 0){
			showLongToast("请输入正确的年龄");
		}else if(age.length() >= 4){
			showLongToast("请输入正确的年龄");
		}else if(age.length() == 3 && age.indexOf("1") != 0){
			showLongToast("请输入正确的年龄");
		}else if(patientType == -1){
			showLongToast("请选择新患者或者老患者");
		}else if(propuseType == -1){
			showLongToast("请选择预约目的");
		}else{
			lastHospital = et_last.getText().toString().trim();
			if(lastHospital == null || "".equals(lastHospital)){
				showLongToast("请输入上次就诊的医院");
			}else{
				details = et_details.getText().toString().trim();
				if(details == null || "".equals(details)){
					showLongToast("请输入您的症状");
				}else{
					UserInfo mInfo = MyApplication.getUserInfo();
					// memberId is left unchanged when there is no logged-in user.
					if(mInfo != null)
					memberId = mInfo.getMemberId();
					int size = photoUris.size();
					// Each photo URI is turned into a file path in place before upload, so after a
					// submit attempt photoUris holds paths from index 1 on.
					for(int i = 1 ; i < size ; i++)
					{
						String uri = photoUris.get(i);
						uri= FileUtil.getFilePathFromUri(context, Uri.parse(uri));
						photoUris.set(i, uri);
					}
					DialogFactory.showProgressDialog(this, "请稍后...", false);
					// size counts the reserved entry, so size > 1 means at least one real photo.
					if(size > 1)//有照片
					{
						uploadPic();
					}
					else{
						submit();
					}
				}
			}
		}
	}

	private void submit() {
		// All form values are sent as strings, along with pics, which is empty unless uploadPic
		// filled it.
		ReferDaoNet.applyPlusNumber(doctorId, memberId + "", price, patientName + "", sex, age, isNew ,target ,lastHospital, details, pics, new HttpReturnImp() {
			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public <T> void HttpResult(T t) {
				DialogFactory.dismissDiolog();
				if (t instanceof Result) {
					int code = ( (Result) t ).getCode();
					String message = ((Result) t).getMessage();
					// Code 0 shows a failure toast with the server message, code 1 shows a success
					// dialog, and any other code shows only the message.
					switch(code)
					{
					case 0:
						showLongToast("加号申请失败" + message);
						break;
					case 1://弹出申请成功对话框
						AlertDialog.Builder mBuilder = new AlertDialog.Builder(PlusNumActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						mBuilder.setTitle("提示");
						mBuilder.setMessage("您的加号已经成功申请,请耐心等待医生处理");
						mBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The activity closes only when the user confirms the success
								// dialog.
								finish();
							}
						});
						mBuilder.create();
						mBuilder.show();
						break;
					default:
						showLongToast(""+message);
						break;
					}
				}
			}
		});
	}

	@OnClick(R.id.rl_patient)
	public void onPatientClick(View view){
		Intent mIntent = new Intent(this , ChoosePatientActivity.class);
		startActivityForResult(mIntent, CHOOSE_PATIENT);
	}
	
	 
	/**
	 * Maps the new/old patient choice to patientType and to the isNew text that submit sends.
	 */
	private RadioGroup.OnCheckedChangeListener mChangeListener1 = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId)
			{
			case R.id.rb_new:
				patientType = NEW_PATIENT;
				isNew = "新患者";
				break;
			case R.id.rb_old:
				patientType = OLD_PATIENT;
				isNew = "老患者";
				break;
			}
		}
	};
	
	/**
	 * Maps the purpose choice to propuseType and to the target text that submit sends.
	 */
	private RadioGroup.OnCheckedChangeListener mChangeListener2 = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId)
			{
			case R.id.rb_1:
				propuseType = PROPUSE_1;
				target = "检查/诊断";
				break;
			case R.id.rb_2:
				propuseType = PROPUSE_2;
				target = "治疗/手术";
				break;
			case R.id.rb_3:
				propuseType = PROPUSE_3;
				target = "复查";
				break;
			}
		}
	};
	
	private void uploadPic() {
		// Uploads only the entries after index 0, which onSubmitClick has already turned into file
		// paths.
		AccountDaoNet.savePics(photoUris.subList(1, photoUris.size()), new HttpReturnImp() {
			@Override
			public <T> void HttpResult(T t) {
				// On failure the progress dialog is closed and pics is cleared, so a retry starts
				// again from onSubmitClick.
				if(t instanceof NetError
						|| t == null) {
					DialogFactory.dismissDiolog();
					showLongToast("上传图片失败,请重试");
					pics = "";
				} else if(t instanceof String) {
					pics = (String) t;
					submit();
				}
			}
		});
	}
}
