/*
 * Form for asking a doctor a question within a free-clinic topic. getNativeData reads a doctor
 * map, type and topicId from the intent extras and fills the doctor header. The user picks a
 * patient and a case history through child activities, and adds photos through a camera/gallery
 * popup into photoUris, where entry 0 is never treated as a photo. On submit the text and patient
 * are checked and photo URIs are turned into file paths. Any photos are uploaded first, and then
 * the question is posted. On result code 1 a per-type broadcast is sent, the chat opens, and the
 * form closes.
 */
package com.belreria.user.homepage.free_clinic;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.adapter.PhotoAddAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.common.ActivityPhotoViewer;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.CaseHistory;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.dao.net.ReferDaoNet;
import com.belreria.user.homepage.my_consult.im.ActivityChat;
import com.belreria.user.online_clinic.doctor.ChooseCaseHistoryActivity;
import com.belreria.user.online_clinic.doctor.ChoosePatientActivity;
import com.belreria.user.util.BitmapUtils;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.FileUtil;
import com.belreria.user.util.GetImageUtils;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.ShowToast;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.CalendarGridView;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.MyRatingBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityFreeClinicRequest extends UserBaseActivity {
	
	/**
	 * Request codes for startActivityForResult. They are kept distinct from 5001, 5002 and
	 * EDIT_PHOTOES so that onActivityResult can route each result.
	 */
	private static final int CHOOSE_PATIENT = 100;
	private static final int CHOOSE_CASE = 200;
	
	@ViewInject(R.id.textview_patient)
	private TextView textview_patient;
	
	@ViewInject(R.id.rl_patient)
	private RelativeLayout rl_patient;
	
	@ViewInject(R.id.textview_case)
	private TextView textview_case;
	
	@ViewInject(R.id.textview_deparment)
	private TextView textview_deparment;
	
	@ViewInject(R.id.rl_case_history)
	private RelativeLayout rl_case_history;
	
	@ViewInject(R.id.et_input)
	private EditText et_input;
	
	@ViewInject(R.id.btn_sumbit)
	private Button btn_sumbit;
	
	/** 返回 */
	@ViewInject(R.id.btn_balance_back)
	private Button btn_back;
	
	//医生头像
	@ViewInject(R.id.iv_doctor_simple_head)
	private ImageView iv_doctor_simple_head_title;
	
	@ViewInject(R.id.tv_doctor_name)
	private TextView tv_doctor_name;
	
	/** 专家 职称 */
	@ViewInject(R.id.tv_doctor_department)
	private TextView tv_doctor_department;
	
	/** 医院 */
	@ViewInject(R.id.tv_doctor_hospitol)
	private TextView tv_doctor_hospitol;
	/** 科室 */
	@ViewInject(R.id.tv_doctor_hospital_position)
	private TextView tv_doctor_hospital_position;
	/** 星级 */
	@ViewInject(R.id.rating)
	private MyRatingBar rating;
	/** 擅长 */
	@ViewInject(R.id.tv_doctor_goodat)
	private TextView tv_doctor_goodat;
	
	private boolean isPic = false;
	
	/** 病历ID */
	private int caseHistory = -1;
	/** 医生ID */
	private String doctorID;
	/** 医生职称 */
	private String title;
	/** 问题内容 */
	private String content = "";
	/** 问题分类Type */
	private int type = -1;
	
	
	/** 图片路径 */
	private String imgPath = "";
	
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private View parentView;
	
	@ViewInject(R.id.noScrollgridview)
	private CalendarGridView noScrollgridview;
	private PhotoAddAdapter adapter;
	
	private static final int EDIT_PHOTOES = 12;
	
	/** 义诊活动ID */
	private int topicId = -1;

	private UserInfo mUserInfo;

	@Override
	protected void findViewByID() {
		this.setContentView(R.layout.ask_activity);
		ViewUtils.inject(this);
		// The shown window is the anchor passed to pop.showAtLocation.
		parentView = getWindow().getDecorView();
		// init needs the injected noScrollgridview, so it must follow ViewUtils.inject. photoUris
		// is an instance field initializer, so it already exists here even though it is declared
		// further down.
		init();
	}
	
	@SuppressWarnings("deprecation")
	private void init() {
		// A transparent selector removes the default highlight when a grid cell is tapped.
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new PhotoAddAdapter(this, photoUris);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Grid position p maps to photoUris index p. The viewer receives the list without
				// entry 0, so it gets index p-1. For example, tapping position 3 opens the photo
				// stored at photoUris[3] as viewer item 2.
				if (position == 0) {
					// ll_popup and pop are created by initMemu at the end of init, before any
					// click can happen.
					ll_popup.startAnimation(AnimationUtils.loadAnimation(context, 
							R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				} else {
					Intent mIntent = new Intent(context, ActivityPhotoViewer.class);
					mIntent.putExtra("position", position - 1);
					mIntent.putExtra("delete", true);
					ArrayList<String> tmp = new ArrayList<String>();
					tmp.addAll(photoUris.subList(1, photoUris.size()));
					mIntent.putStringArrayListExtra("image_pathes", tmp);
					// The viewer may delete photos. Its returned path list replaces the photos in
					// the EDIT_PHOTOES branch of onActivityResult.
					startActivityForResult(mIntent, EDIT_PHOTOES);
				}
			}
		});
		initMemu();
	}

	private void initMemu() {
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop = new PopupWindow(this);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background lets setOutsideTouchable dismiss the popup when the user taps
		// outside it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// A tap on the popup's own area outside the buttons also closes it.
		view.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			});
		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				// The limit of 9 counts the entries in photoUris after index 0.
				if (photoUris.size() - 1 < 9) {
					GetImageUtils.openCameraImage(ActivityFreeClinicRequest.this);
				} else {
					ShowToast.showToast("最多选择9张图片");
				}
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				// Uses the same limit as the camera button. With size 10, nine photos are already
				// present, so the toast is shown instead.
				if (photoUris.size() - 1 < 9) {
					GetImageUtils.openLocalImage(ActivityFreeClinicRequest.this);
				} else {
					ShowToast.showToast("最多选择9张图片");
				}
			}
		});
		
		bt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
	
	private String memberName;
	private String headPhoto;
	private int starts;
	private String hostptial;
	private String departments;
	private String sales;
	private String offerService;
	private String introduce;
	private String specialty;
	private String price;
	private String service;
	
	private float good;
	private int fans;
	private float percent;
	private Map doctorMap;
	private ImageLoader loader = ImageLoader.getInstance();
	
	@Override
	protected void  getNativeData() {
		super.getNativeData();
		Intent mIntent = getIntent();
		// With no extras it returns before setData2View, so doctorMap stays null and the header is
		// not filled.
		if (mIntent == null || mIntent.getExtras() == null)
			return;
		Bundle mBundle = mIntent.getExtras();
		doctorMap = (Map) mBundle.getSerializable("doctorInfo");
		// Bundle.getInt returns 0 for a missing key, so type and topicId become 0 rather than
		// keeping -1.
		type = mBundle.getInt("type");
		topicId = mBundle.getInt("topicId");
		LogUtils.e("获取到mBundle===============");
		setData2View();
	}
	
	private void setData2View() {
		
		// Concatenating with "" turns a missing value into the text "null". headPhoto instead
		// checks for null and falls back to "".
		memberName = "" + doctorMap.get("MEMBERNAME");
		headPhoto = doctorMap.get("PHOTOURL") == null ? "" : "" + doctorMap.get("PHOTOURL");
		// The map must hold "star" as an Integer. A missing value fails on unboxing, and another
		// type fails the cast. MEMBERID below must also be present.
		starts = (Integer) doctorMap.get("star");
		title = doctorMap.get("TITLE") + "";
		hostptial = "" + doctorMap.get("HOSPITAL");
		departments = MyApplication.getDepartmentByCode(doctorMap
				.get("DEPARTMENT") + "");
		offerService = (String) doctorMap.get("SERVICE");
		introduce = "" + doctorMap.get("INTRO");
		specialty = "" + doctorMap.get("SPECIALTY");
		doctorID = doctorMap.get("MEMBERID").toString();
		LogUtils.e("GOOD = " + doctorMap.get("GOOD"));
		LogUtils.e("comment = " + doctorMap.get("comment"));
		sales = (String) doctorMap.get("SALES");
		price = (String) doctorMap.get("PRICE");
		service = (String) doctorMap.get("SERVICE");
		LogUtils.e("price = " + price + " service=" + service);
		
		tv_doctor_name.setText(memberName + "");
		tv_doctor_department.setText(title + "");
		rating.setStars(starts);
		tv_doctor_hospitol.setText("" + hostptial);
		tv_doctor_hospital_position.setText(departments + "");
		// The specialty line is hidden when ADEPT is empty or absent.
		if ("".equals(doctorMap.get("ADEPT")) 
				|| doctorMap.get("ADEPT") == null) {
			tv_doctor_goodat.setVisibility(View.GONE);
		} else {
			tv_doctor_goodat.setVisibility(View.VISIBLE);
			tv_doctor_goodat.setText(doctorMap.get("ADEPT") + "");
		}
		
		if (!StringUtil.isStrNotNull(headPhoto)) {
			loader.displayImage("drawable://" + R.drawable.icon_default_doctor,
					iv_doctor_simple_head_title,
					ImageLoaderDisplayOpts
							.getDoctorHalfHeadPhotoOpts());
		} else {
			loader.displayImage(headPhoto,
					iv_doctor_simple_head_title,
					ImageLoaderDisplayOpts
							.getDoctorHalfHeadPhotoOpts());
		}
	}
	
	@OnClick(R.id.btn_balance_back)
	public void onBackClick(View view){
		this.finish();
	}
	
	@OnClick(R.id.rl_patient)
	public void onPatientClick(View view){
		Intent mIntent = new Intent(this, ChoosePatientActivity.class);
		startActivityForResult(mIntent, CHOOSE_PATIENT);
	}
	
	private String pics = "";
	
	@OnClick(R.id.btn_sumbit)
	public void onSubmitClick(View view){
		// Trimming means input made only of whitespace is rejected as empty.
		content = et_input.getText().toString().trim();
		if (null == content || "".equals(content)){
			showLongToast("请输入问题描述");
			return;
		}
		// The patient label is filled only by the CHOOSE_PATIENT result, so an empty label means
		// no patient was chosen.
		String tv_patientString = textview_patient.getText().toString().trim();
		if (tv_patientString == null || "".equals(tv_patientString)){
			showLongToast("请输入就诊人信息");
			return;
		}
		// Entries 1 to size-1 are rewritten in place from URI strings to file paths. Entry 0 is
		// left untouched.
		int size = photoUris.size();
		for (int i = 1; i < size; i++) {
			String uri = photoUris.get(i);
			uri = FileUtil.getFilePathFromUri(context, Uri.parse(uri));
			photoUris.set(i, uri);
		}
		DialogFactory.showProgressDialog(this, "请稍后...", false);
		// size > 1 means at least one photo besides entry 0. With size 1 the question is posted at
		// once with pics still "".
		if (size > 1) {
			uploadPic();
		} else {
			addQuestion();
		}
	}
	
	private void uploadPic() {

		// The upload gets only the photos. The returned String is kept in pics and sent along with
		// the question.
		AccountDaoNet.savePics(photoUris.subList(1, photoUris.size()), new HttpReturnImp() {
			@Override
			public <T> void HttpResult(T t) {
				// On a NetError or null result the dialog is closed and pics is cleared, so the
				// question is not posted.
				if (t instanceof NetError || t == null) {
					DialogFactory.dismissDiolog();
					showLongToast("上传图片失败,请重试");
					pics = "";
				} else if (t instanceof String) {
					pics = (String) t;
					addQuestion();
				}
			}
		});
	}
	
	private void addQuestion() {
		// 添加网络: 提交时显示的等待框换成这一个, 结果返回时关闭
		DialogFactory.dismissDiolog();
		DialogFactory
				.showProgressDialog(this, "请稍后...", false);
		// type and topicId come from the launching intent, caseHistory is -1 unless a case was
		// chosen, and pics is empty when there are no photos.
		ReferDaoNet.VolunteerQuestion(memberId, doctorID,
				"专题义诊", patientId,
				caseHistory, content, type, topicId, pics, new HttpReturnImp() {
					@Override
					public <T> void HttpResult(T t) {
						if (t instanceof Result) {
							Result result = (Result) t;
							// Only code 1 counts as success, and any other code keeps the form
							// open. Results that are not a Result count as a failure.
							switch (((Result) t).getCode()) {
								case 1:
									DialogFactory.dismissDiolog();
									// Types 14 and 15 each broadcast their own update action. Any
									// other type sends no broadcast.
									switch (type) {
										case 14:
											sendBroadcast(new Intent("com.belreria.action.update.volunteer1"));
											break;
										case 15:
											sendBroadcast(new Intent("com.belreria.action.update.volunteer2"));
											break;
										default:
											
											break;
									}
									ShowToast.showToast("提问成功,请耐心等待医生的回答!");
									// The result message is passed to the chat screen together
									// with the chosen patient and doctor. finish then closes this
									// form so it is not returned to.
									ActivityChat.goChatActivity(
											ActivityFreeClinicRequest.this,
											result.getMessage(), patientId,
											patientName, sex, doctorID, 1, type);
									finish();
									break;
								default:
									DialogFactory.dismissDiolog();
									showLongToast("提问失败,请重试");
									break;
							}
						} else {
							DialogFactory.dismissDiolog();
							showLongToast("提问失败,请重试");
						}
					}
				});
	}
	
	private String patientId;
	private String patientName = "";
	private String sex = "";
	
	@OnClick(R.id.rl_case_history)
	public void onCaseHistoryClick(View view){
		// The case chooser needs the patient's id, name and sex under keys "1005" to "1007", so a
		// patient must be chosen first.
		if (CommonUtils.isTextEmpty(patientId)) {
			showLongToast("请您先选择就诊人!");
			return;
		}
		Intent mIntent = new Intent(this, ChooseCaseHistoryActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("1005", patientId);
		mBundle.putString("1006", patientName);
		mBundle.putString("1007", sex);
		mIntent.putExtras(mBundle);
		startActivityForResult(mIntent, CHOOSE_CASE);
	}

	private List<String> photoUris = new ArrayList<String>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child results are ignored, which leaves all state unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Both image sources share one path. The file behind the URI is compressed in place,
			// then the URI string is appended as a new photo.
			case 5001:
			case 5002:
				Uri uri = GetImageUtils.getImageUri(data, requestCode);
				BitmapUtils.compressImageFromFileAndSave(FileUtil
						.getFilePathFromUri(context, uri));
				photoUris.add(uri.toString());
				adapter.notifyDataSetChanged();
				break;
			case EDIT_PHOTOES:
				List<String> pathes = data
						.getStringArrayListExtra("image_pathes");
				// The list is rebuilt as the kept entry 0 plus the viewer's surviving paths. For
				// example, three photos with one deleted leaves a size of 3.
				String add = photoUris.get(0);
				photoUris.clear();
				photoUris.add(add);
				photoUris.addAll(pathes);
				adapter.notifyDataSetChanged();
				break;
			
			case CHOOSE_PATIENT:
				// The same keys "1005" to "1007" carry the patient's id, name and sex both into
				// and out of the child activities.
				patientName = data.getExtras().getString("1006");
				patientId = data.getExtras().getString("1005");
				sex = data.getExtras().getString("1007");
				textview_patient.setText(patientName);
				break;
				
			case CHOOSE_CASE:
				@SuppressWarnings("unchecked")
				List<CaseHistory> cases = (ArrayList<CaseHistory>) data.getExtras().getSerializable("cases");
				// When several cases are chosen, the label shows their count and only the first
				// case's id is stored. For example, 3 cases show "共3个病历".
				if (cases != null && cases.size() > 0) {
					LogUtils.e("选择的病历 =" + cases.get(0).getHistoryId());
					if (cases.size() == 1) {
						this.caseHistory = cases.get(0).getHistoryId();
						textview_case.setText(cases.get(0).getDiseaseName());
					} else {
						textview_case.setText("共" + cases.size() + "个病历");
					}
					this.caseHistory = cases.get(0).getHistoryId();
				}
				break;
			}
		}
	}
}
