/*
 * Screen where the user composes a free question and submits it. The user enters text, picks a
 * department from a chooser, must pick a patient, may pick case histories, and may add up to nine
 * photos. photoUris backs the photo grid: index 0 is treated as the add-photo slot, and real photo
 * URIs start at index 1. On submit, any photos are uploaded first. The string the server returns
 * is stored in pics, and mHandler then calls addQuestion. Without photos, addQuestion runs
 * directly. Results from the patient picker, case picker, photo viewer and image capture return
 * through onActivityResult and update the shared fields that addQuestion sends.
 */
package com.belreria.user.homepage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.adapter.PhotoAddAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.common.ActivityPhotoViewer;
import com.belreria.user.common.CommonInterface;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.CaseHistory;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.dao.net.ReferDaoNet;
import com.belreria.user.online_clinic.doctor.ChooseCaseHistoryActivity;
import com.belreria.user.online_clinic.doctor.ChoosePatientActivity;
import com.belreria.user.util.BitmapUtils;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.FileUtil;
import com.belreria.user.util.GetImageUtils;
import com.belreria.user.views.CalendarGridView;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页 免费提问 界面 1
 */
public class ActivityConsultFree extends UserBaseActivity {
	/**
	 * These request codes are matched in onActivityResult, together with the image codes 5001 and
	 * 5002.
	 */
	private final static int CHOOSE_PATIENT = 10;// 选择就诊人请求码
	private final static int CHOOSE_CASE = 11;//选择病历
	private final static int EDIT_PHOTOES = 12;//编辑照片
	
	@ViewInject(R.id.btn_balance_back)
	private Button btn_back;
	@ViewInject(R.id.rl_case_history)
	private RelativeLayout rl_case_history;
	@ViewInject(R.id.rl_department)
	private RelativeLayout rl_department;
	@ViewInject(R.id.rl_patient)
	private RelativeLayout rl_patient;
	@ViewInject(R.id.textview_case)
	private TextView textview_case;
	@ViewInject(R.id.textview_deparment)
	private TextView textview_deparment;
	@ViewInject(R.id.textview_patient)
	private TextView textview_patient;
	@ViewInject(R.id.et_input)
	private EditText et_input;
	@ViewInject(R.id.btn_sumbit)
	private Button btn_sumbit;
	@ViewInject(R.id.noScrollgridview)
	private CalendarGridView noScrollgridview;
	private PhotoAddAdapter adapter;
	private int state;
	private String imgPath;
	/**
	 * These are message codes for mHandler, posted by the upload callback.
	 */
	private final int FAIL_UPLOAD_PIC = 1;
	private final int SUCESS_UPLOAD_PIC = 2;
	/**
	 * Holds the position chosen in the department chooser, not an id looked up from the list. -1
	 * means nothing has been chosen.
	 */
	private int department = -1;
	private String content = "";// 内容
	private List<Map> list = new ArrayList<Map>();
	private String path = "";// photo路径
	private boolean isPic = false; // 是否有图片
	/**
	 * Holds the history id of the first chosen case, or -1 when none is chosen; it is sent
	 * unchanged.
	 */
	private int caseHistory = -1;// 选择的病历编号
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private View parentView;
	private String patientName = "", patientId, sex = "", pics = "";// 就诊人的名字,就诊人
																// id,性别
	private List<CaseHistory> cases;
	private List<Integer> ids;// 病历列表
	/**
	 * The adapter holds this same list instance, so each change must be followed by
	 * adapter.notifyDataSetChanged().
	 */
	private List<String> photoUris = new ArrayList<String>();
	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_index_free_ask_2_layout);
		// Injection must come before init(), because init uses the injected grid view.
		ViewUtils.inject(this);
		parentView = getWindow().getDecorView();
		init();
	}

	@Override
	protected void getNetData() {
		super.getNetData();
		List<Map> departmentList = MyApplication.getDeparment();
		if(departmentList != null){
			// A cached department list is copied into the field list, so the chooser has data
			// immediately.
			list.addAll(departmentList);
		}else{
			DoctorDaoNet.getDepartmentList(new HttpReturnImp() {

				@SuppressWarnings("unchecked")
				@Override
				public <T> void HttpResult(T t) {
					if (t instanceof List) {
						// The network result replaces the list reference. Until this callback
						// runs, onDeparmentClick hands the chooser the empty initial list.
						list = (List<Map>) t;
						MyApplication.setDeparment(list);
						}
					}
			});
		}
	}
	/**
	 * Created as a field initializer, so it is bound to the looper of the thread that builds the
	 * activity. Upload results are handled there.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FAIL_UPLOAD_PIC:
				showLongToast("提问失败,请重试");
				DialogFactory.dismissDiolog();
				LogUtils.e("图片上传失败");
				break;
			case SUCESS_UPLOAD_PIC:
				// addQuestion reads pics. The callback posts this message before it assigns pics,
				// but when that callback runs on the same thread, the assignment finishes before
				// the message is handled.
				addQuestion();
				break;

			}
		};
	};

	@OnClick(R.id.btn_balance_back)
	public void onBackClick(View view) {
		finish();
	}

	@OnClick(R.id.rl_department)
	public void onDeparmentClick(View view) {
		DialogFactory.showChooseDepartments(ActivityConsultFree.this,
				list, new CommonInterface.OnChooseFinshListener() {

					@Override
					public void returnChooseResult(String chooseResult, int position) {
						textview_deparment.setText(chooseResult);
						department = position;
						LogUtils.e("选择的科室结果:department = " + department);

					}
				});
	}

	@OnClick(R.id.rl_patient)
	public void onPatientClick(View view) {
		Intent mIntent = new Intent(ActivityConsultFree.this,
				ChoosePatientActivity.class);
		startActivityForResult(mIntent, CHOOSE_PATIENT);
	}

	@OnClick(R.id.rl_case_history)
	public void onCaseHistoryClick(View view) {
		// A patient is required first, because the case picker is given that patient's id, name
		// and sex.
		if (CommonUtils.isTextEmpty(patientId)) {
			showLongToast("请您先选择就诊人!");
		} else {
			Intent mIntent = new Intent(ActivityConsultFree.this,
					ChooseCaseHistoryActivity.class);
			Bundle mBundle = new Bundle();
			// These keys match the ones read back from the patient picker's result in
			// onActivityResult.
			mBundle.putString("1005", patientId);
			mBundle.putString("1006", patientName);
			mBundle.putString("1007", sex);
			mIntent.putExtras(mBundle);
			startActivityForResult(mIntent, CHOOSE_CASE);
		}
	}

	@OnClick(R.id.btn_sumbit)
	public void onSubmitClick(View view) {
		content = et_input.getText().toString().trim();
		if (CommonUtils.isTextEmpty(content)) {
			showLongToast("请输入咨询的内容");
		} else if (CommonUtils.isTextEmpty(patientId)) {
			showLongToast("请您先选择就诊人!");
		} else {
			// A size above 1 means at least one real photo follows slot 0. For example, size 3
			// uploads the entries at indices 1 and 2.
			int size = photoUris.size();
			if(size > 1){
				//有图片
				List<String> photos = new ArrayList<String>();
				for(int i = 1;i < size;i++){
					String uri = photoUris.get(i);
					// Entries are stored as URI strings and are converted to file paths for the
					// upload.
					uri = FileUtil.getFilePathFromUri(context, Uri.parse(uri));
					photos.add(uri);
				}
				// If the upload fails, the handler dismisses this dialog. If it succeeds,
				// addQuestion opens its own progress dialog.
				DialogFactory.showProgressDialog(this, "请稍后...", false);
				uploadPic(photos);
			}else{
				//无图片
				addQuestion();
			}
			
		}
	}

	/**
	 * 网络批量上传图片
	 * 
	 * @param lstPaths
	 */
	private void uploadPic(List<String> lstPaths) {
		AccountDaoNet.savePics(lstPaths, new HttpReturnImp() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void HttpResult(T t) {
				// A null result is treated the same as a NetError: pics is cleared and a failure
				// message is posted.
				if (t instanceof NetError || t == null) {
					showLongToast("上传图片失败,请重试");
					pics = "";
					Message msg = new Message();
					msg.what = FAIL_UPLOAD_PIC;
					mHandler.sendMessage(msg);
				} else if (t instanceof String) {
					Message msg = new Message();
					msg.what = SUCESS_UPLOAD_PIC;
					mHandler.sendMessage(msg);
					pics = (String) t;
				}
			}
		});
	}

	private void addQuestion() {
		LogUtils.e("上传值memberId = " + memberId + " department = "
				+ department + " patientId =" + patientId + " caseHistory = "
				+ caseHistory);
		DialogFactory.showProgressDialog(this, "正在提交...", false);
		
		// Unset choices go to the server as their defaults: department -1, caseHistory -1 and pics
		// "".
		ReferDaoNet.addFreeQuestion(memberId,department, content, patientId,
				caseHistory, pics, new HttpReturnImp() {

					@Override
					public <T> void HttpResult(T t) {
						if (t instanceof NetError) {
							DialogFactory.dismissDiolog();
							showLongToast("提问失败,请重试");
							LogUtils.e("上传失败");
							return;
						} else if (t instanceof Result) {

							int code = ((Result) t).getCode();
							// Only code 1 counts as success; its dialog button finishes the
							// activity. Any other code just dismisses the progress dialog.
							switch (code) {
							case 1:
								DialogFactory.dismissDiolog();
								AlertDialog.Builder builder = new AlertDialog.Builder(
										ActivityConsultFree.this);
								builder.setTitle("提示")
										.setMessage("您的问题已经提交,请耐心等待医生的回复!")
										.setNegativeButton(
												"我知道了",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {

														finish();
													}
												})
										.setPositiveButton("", null).create();
								builder.show();
								LogUtils.e("提交成功");
								break;
							default:
								DialogFactory.dismissDiolog();
								LogUtils.e("失败");
								break;
							}

						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so an earlier patient, case or photo choice stays
		// unchanged.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case CHOOSE_PATIENT:
				patientName = data.getExtras().getString("1006");
				patientId = data.getExtras().getString("1005");
				sex = data.getExtras().getString("1007");
				textview_patient.setText(patientName);
				break;
			case CHOOSE_CASE:
				cases = (ArrayList<CaseHistory>) data.getExtras().getSerializable("cases");
				if(cases != null && cases.size() > 0){
					LogUtils.e("选择的病历 ="+cases.get(0).getHistoryId());
					
					// One case shows its disease name; several cases show a count, so three cases
					// show "共3个病历". Either way, only the first case's id is submitted.
					if(cases.size() == 1){
					caseHistory = cases.get(0).getHistoryId();
					textview_case.setText(cases.get(0).getDiseaseName());
				}else{
					textview_case.setText("共"+cases.size()+"个病历");
				}
					caseHistory = cases.get(0).getHistoryId();
				}
				
				break;
			case EDIT_PHOTOES: {
				// The viewer returns the photos left after any deletions. The list is rebuilt
				// around the saved slot 0 so the add tile stays first.
				List<String> pathes = data.getStringArrayListExtra("image_pathes");
				String add = photoUris.get(0);
				photoUris.clear();
				photoUris.add(add);
				photoUris.addAll(pathes);

				adapter.notifyDataSetChanged();
				break;
			}
			case 5001:
			case 5002:
				// Both codes are handled the same way: the picked image file is compressed at its
				// path, and then its URI is appended after the existing photos.
				Uri imageUri = GetImageUtils.getImageUri(data, requestCode);
				//压缩图片
				BitmapUtils.compressImageFromFileAndSave(FileUtil.getFilePathFromUri(context,imageUri));
				photoUris.add(imageUri.toString());
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Builds the add-photo popup once. Its buttons open the camera or gallery, or cancel. Each
	 * dismissal also clears the slide-in animation that init starts on ll_popup.
	 */
	private void initMemu() {
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop = new PopupWindow(this);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// A tap anywhere on the popup's root view closes it.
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
				// The limit of 9 counts the list without index 0.
				if (photoUris.size() - 1 < 9) {
					GetImageUtils.openCameraImage(ActivityConsultFree.this);
				} else {
					Toast.makeText(ActivityConsultFree.this, "最多选择9张图片",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				// With nine photos, size is 10, so 9 < 9 fails and the toast is shown instead of
				// the gallery.
				if (photoUris.size() - 1 < 9) {
					GetImageUtils.openLocalImage(ActivityConsultFree.this);
				} else {
					Toast.makeText(ActivityConsultFree.this, "最多选择9张图片",
							Toast.LENGTH_LONG).show();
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

	public void init() {
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new PhotoAddAdapter(this, photoUris);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the add slot and opens the picker popup. Other positions open the
				// viewer, where the photo can be deleted.
				if (position == 0) {
					// 点击添加图片
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							ActivityConsultFree.this,
							R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

				} else {
					Intent mIntent = new Intent(ActivityConsultFree.this,
							ActivityPhotoViewer.class);
					// The viewer gets the list without slot 0, so positions shift by one. For
					// example, grid position 2 is viewer index 1, which is photoUris index 2.
					mIntent.putExtra("position", position - 1);
					mIntent.putExtra("delete", true);
					ArrayList<String> tmp = new ArrayList<String>();
					tmp.addAll(photoUris.subList(1, photoUris.size()));
					mIntent.putStringArrayListExtra("image_pathes", tmp);
					startActivityForResult(mIntent, EDIT_PHOTOES);
				}
			}
		});
		initMemu();
	}

}
