/*
 * Screen for ordering a doctor's home-visit service. The doctor map passed in the launch intent
 * fills the header, and the department list comes from the MyApplication cache or the network. The
 * form collects the contact and address, department, patient, case history, symptom text and up to
 * nine photos. The code treats index 0 of photoUris as the grid's add cell, not a photo: tapping
 * it opens the camera/album popup, and viewing, limits and upload all work on entries 1 onward.
 * Submitting checks the inputs, turns photo URIs into file paths, uploads any photos, then places
 * the order and opens the consult list.
 */
package com.belreria.user.online_clinic.doctor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import com.belreria.user.common.CommonInterface;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.CaseHistory;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.dao.net.ServiceDaoNet;
import com.belreria.user.homepage.my_consult.ActivityMyConsult;
import com.belreria.user.util.BitmapUtils;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.FileUtil;
import com.belreria.user.util.GetImageUtils;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.NetworkChecker;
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

/**
 * 买上门服务
 */
public class BuyVisitActivity extends UserBaseActivity {

	@ViewInject(R.id.iv_doctor_simple_head)
	private ImageView iv_doctor_simple_head_title;
	@ViewInject(R.id.tv_doctor_name)
	private TextView tv_doctor_name;
	@ViewInject(R.id.tv_doctor_department)
	private TextView tv_doctor_department;
	@ViewInject(R.id.rating)
	private MyRatingBar rating;
	@ViewInject(R.id.tv_doctor_hospitol)
	private TextView tv_doctor_hospitol;
	@ViewInject(R.id.tv_doctor_hospital_position)
	private TextView tv_doctor_hospital_position;
	@ViewInject(R.id.tv_doctor_goodat)
	private TextView tv_doctor_goodat;
	@ViewInject(R.id.btn_balance_back)
	private Button btn_back;
	@ViewInject(R.id.tv_buy_phone_price)
	private TextView tv_buy_phone_price;
	@ViewInject(R.id.noScrollgridview)
	private CalendarGridView noScrollgridview;
	/**
	 * Shares the photoUris list object, so each change to that list is followed by
	 * notifyDataSetChanged.
	 */
	private PhotoAddAdapter adapter;
	/**
	 * Injected from the same id as btn_back, so both fields refer to the same button.
	 */
	@ViewInject(R.id.btn_balance_back)
	private Button btn_balance_back;
	@ViewInject(R.id.et)
	private EditText ed;
	@ViewInject(R.id.textview_contants)
	private TextView textview_contants;
	@ViewInject(R.id.rl_contants)
	private RelativeLayout rl_contants;
	@ViewInject(R.id.textview_patient)
	private TextView textview_patient;
	@ViewInject(R.id.rl_patient)
	private RelativeLayout rl_patient;
	@ViewInject(R.id.rl_case_history)
	private RelativeLayout rl_case_history;
	@ViewInject(R.id.textview_case)
	private TextView textview_case;

	@ViewInject(R.id.btn_sumbit)
	private Button btn_sumbit;

	@ViewInject(R.id.textview_deparment)
	private TextView textview_deparment;

	/**
	 * Raw doctor record from the intent; setData2View casts its values by key.
	 */
	private Map doctorMap;
	private int doctorID;
	private String memberName;
	private String headPhoto;
	private int starts;
	private String title;
	private String hostptial;
	private String departments;
	private String offerService;
	private String introduce;
	private String specialty;
	private String sales;
	private String price;
	private String service;

	private ImageLoader loader = ImageLoader.getInstance();

	private List<Map> list = new ArrayList<Map>();
	/**
	 * Stays -1 until a department is picked in the dialog.
	 */
	private int department = -1;
	/**
	 * Stays -1 when no case is chosen and is then sent to the server as the text "-1".
	 */
	private int caseHistory = -1;
	/**
	 * These three are static, so they outlive this activity, and a later instance opens the
	 * address dialog prefilled with the last values entered.
	 */
	public static String name = "";
	public static String phone = "";
	public static String place = "";
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private View parentView;
	private List<CaseHistory> cases;
	private String patientName = "";
	private String patientId;
	/**
	 * Request codes told apart in onActivityResult; the photo results arrive as 5001 and 5002.
	 */
	private static final int CHOOSE_PATIENT = 10;
	private static final int CHOOSE_CASE = 11;
	private String sex = "";
	private List<String> photoUris = new ArrayList<>();
	private String pics = "";
	private String depict;
	protected static final int EDIT_PHOTOES = 12;

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_service_buy_visit_layout);
		// Must follow setContentView so the annotated views can be found, and must come before
		// init, which uses noScrollgridview.
		ViewUtils.inject(this);
		// This view is inflated but never added to the layout. It is not used as the anchor
		// passed to showAtLocation.
		parentView = getLayoutInflater().inflate(
				R.layout.activity_index_free_ask_2_layout, null);
		init();
	}

	private void init() {
		// A transparent selector hides the default press highlight on grid cells.
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new PhotoAddAdapter(this, photoUris);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ll_popup and pop are built by initMemu at the end of init, so they exist before
				// any cell can be tapped.
				if (position == 0) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							BuyVisitActivity.this.context,
							R.anim.activity_translate_in));
					pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				} else {
					Intent mIntent = new Intent(context,
							ActivityPhotoViewer.class);
					// The viewer gets the list without entry 0, so the index shifts by one;
					// tapping grid position 3 opens viewer index 2, which is photoUris[3].
					mIntent.putExtra("position", position - 1);
					mIntent.putExtra("delete", true);
					ArrayList<String> tmp = new ArrayList<>();
					// Copied into a new ArrayList because subList returns only a view, and the
					// extra needs an ArrayList.
					tmp.addAll(photoUris.subList(1, photoUris.size()));
					mIntent.putStringArrayListExtra("image_pathes", tmp);
					startActivityForResult(mIntent, EDIT_PHOTOES);
				}
			}
		});
		initMemu();
	}

	/**
	 * 初始化menu
	 */
	private void initMemu() {
		// Builds the bottom popup that holds the camera, album and cancel buttons.
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop = new PopupWindow(this);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background, focusable and outside-touchable together let a touch outside the
		// popup close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

		// Tapping the popup's own background, outside the buttons, closes it.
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
				// The limit of 9 is checked against the list size without entry 0.
				if (photoUris.size() - 1 < 9)
					GetImageUtils.openCameraImage(BuyVisitActivity.this);
				else
					ShowToast.showToast("最多选择9张图片");
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				// With 10 entries (9 photos), 10 - 1 = 9 is not below 9, so the toast is shown
				// instead of the album.
				if (photoUris.size() - 1 < 9)
					GetImageUtils.openLocalImage(BuyVisitActivity.this);
				else
					ShowToast.showToast("最多选择9张图片");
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
	protected void getNetData() {
		super.getNetData();
		// The cached department list is used first; the network is queried only when the cache is
		// null.
		List<Map> departmentList = MyApplication.getDeparment();
		LogUtils.e("departmentList==null?" + (departmentList == null ? "空的"
				: "不为空"));
		if (departmentList != null) {
			list.addAll(departmentList);
		} else {
			DoctorDaoNet.getDepartmentList(new HttpReturnImp() {
				@SuppressWarnings("unchecked")
				@Override
				public <T> void HttpResult(T t) {
					if (t instanceof List) {
						// Replaces the list reference instead of adding to it and stores the
						// result back in the cache; the department dialog reads the field when
						// clicked, so it sees the new list.
						list = (List<Map>) t;
						MyApplication.setDeparment(list);
					}
				}
			});
		}
	}

	@Override
	protected void getNativeData() {
		Intent mIntent = getIntent();
		if (mIntent != null && mIntent.getExtras() != null) {
			// setData2View runs only when the intent has extras; otherwise doctorMap stays null.
			doctorMap = (Map) (mIntent.getExtras().getSerializable("doctorMap"));
			setData2View();
		}
	}

	private void setData2View() {
		memberName = StringUtil
				.getNotNullStr((String) doctorMap.get("MEMBERNAME"));
		LogUtils.e("memberName = " + memberName);

		headPhoto = StringUtil.getNotNullStr((String) doctorMap.get("PHOTOURL"));
		LogUtils.e("headPhoto = " + headPhoto);

		// "star" and "MEMBERID" are unboxed here, so each must hold an Integer: null throws
		// NullPointerException and any other type throws ClassCastException.
		starts = (Integer) doctorMap.get("star");
		LogUtils.e("starts = " + starts);

		// Concatenating with "" turns a missing key into the text "null".
		title = doctorMap.get("TITLE") + "";
		LogUtils.e("title = " + title);

		hostptial = doctorMap.get("HOSPITAL") + "";
		LogUtils.e("hostptial = " + hostptial);

		// The department code is turned into a display name through MyApplication.
		departments = MyApplication.getDepartmentByCode(doctorMap
				.get("DEPARTMENT") + "");

		LogUtils.e("department = " + department);

		offerService = (String) doctorMap.get("SERVICE");
		LogUtils.e("offerService = " + offerService);

		introduce = doctorMap.get("INTRO") + "";
		LogUtils.e("introduce = " + introduce);

		specialty = doctorMap.get("SPECIALTY") + "";
		LogUtils.e("specialty = " + specialty);

		doctorID = (Integer) doctorMap.get("MEMBERID");
		LogUtils.e("doctorID = " + doctorID);

		LogUtils.e("GOOD = " + doctorMap.get("GOOD"));
		LogUtils.e("comment = " + doctorMap.get("comment"));

		// price is kept raw; orderService splits it on commas to get the amount.
		sales = (String) doctorMap.get("SALES");
		price = (String) doctorMap.get("PRICE");
		service = (String) doctorMap.get("SERVICE");
		LogUtils.e("price = " + price + " service=" + service);

		// 初始化数据
		tv_doctor_name.setText(memberName + "");
		tv_doctor_department.setText(title + "");
		rating.setStars(starts);
		tv_doctor_hospitol.setText(hostptial + "");
		tv_doctor_hospital_position.setText(departments + "");
		// The specialty row shows only when ADEPT is present and not empty.
		if (!"".equals(doctorMap.get("ADEPT"))
				&& doctorMap.get("ADEPT") != null) {
			tv_doctor_goodat.setVisibility(View.VISIBLE);
			tv_doctor_goodat.setText(doctorMap.get("ADEPT") + "");
		} else {
			tv_doctor_goodat.setVisibility(View.GONE);
		}
		if (!StringUtil.isStrNotNull(headPhoto)) {
			loader.displayImage("drawable://" + R.drawable.icon_default_doctor,
					iv_doctor_simple_head_title,
					ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
		} else {
			loader.displayImage(headPhoto, iv_doctor_simple_head_title,
					ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
		}
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_balance_back)
	public void onBackClick(View view) {
		finish();
	}

	/**
	 * 选择联系人
	 * 
	 * @param view
	 */
	@OnClick(R.id.rl_contants)
	public void onContantsClick(View view) {
		// The dialog is prefilled from the static fields, and the callback writes the new values
		// back to them.
		DialogFactory.showAddress(name, phone, place, this,
				new DialogFactory.ReturnResult() {

					@Override
					public void address(String name, String phone, String place) {
						textview_contants.setText(name);
						BuyVisitActivity.this.name = name;
						BuyVisitActivity.this.phone = phone;
						BuyVisitActivity.this.place = place;

					}
				});
	}

	/**
	 * 选择科室
	 */
	@OnClick(R.id.rl_deparment)
	public void onDeparmentClick(View view) {
		// If the network request has not returned yet, the dialog gets whatever list holds at this
		// moment.
		DialogFactory.showChooseDepartments(this, list,
				new CommonInterface.OnChooseFinshListener() {

					@Override
					public void returnChooseResult(String chooseResult,
							int _department) {
						textview_deparment.setText(chooseResult);
						department = _department;
						LogUtils.e("选择的科室结果:department = " + department);
					}
				});
	}

	/**
	 * 选择就诊人
	 * 
	 * @param view
	 */
	@OnClick(R.id.rl_patient)
	public void onPatientClick(View view) {
		Intent mIntent = new Intent(this, ChoosePatientActivity.class);
		startActivityForResult(mIntent, CHOOSE_PATIENT);
		System.out
				.println("============================================================选择就诊人");
	}

	/**
	 * 选择病历,需先选择就诊人
	 * 
	 * @param view
	 */
	@OnClick(R.id.rl_case_history)
	public void onCaseHistoryClick(View view) {
		// A patient id exists only after a CHOOSE_PATIENT result; key "1005" carries it to the
		// chooser.
		if (CommonUtils.isTextEmpty(patientId)) {
			showLongToast("请您先选择就诊人!");
			return;
		}
		Intent mIntent = new Intent(this, ChooseCaseHistoryActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("1005", patientId);
		mIntent.putExtras(mBundle);
		startActivityForResult(mIntent, CHOOSE_CASE);

	}

	/**
	 * 选择数据后返回的方法
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored; for RESULT_OK the code reads data without a
		// null check.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_CASE:// 选择病历
				cases = (ArrayList<CaseHistory>) data.getExtras()
						.getSerializable("cases");
				// With several cases the label shows the count, and only the first case id is
				// sent; for 3 cases it reads "共3个病历" and caseHistory gets cases[0]'s id.
				if(cases!=null&&cases.size()>0){
					LogUtils.e("选择的病历 ="+cases.get(0).getHistoryId());
					if (cases.size() == 1) {
						caseHistory=cases.get(0).getHistoryId();
						textview_case.setText(cases.get(0).getDiseaseName());
					} else {
						textview_case.setText("共" + cases.size() + "个病历");
					}
					caseHistory = cases.get(0).getHistoryId();
				}
				break;
			case CHOOSE_PATIENT:// 选择就诊人
				// The patient chooser returns the name under "1006", the id under "1005" and the
				// sex under "1007".
				patientName = data.getExtras().getString("1006");
				patientId = data.getExtras().getString("1005");
				sex = data.getExtras().getString("1007");
				textview_patient.setText(patientName);
				break;
			// 拍照或选择本地图片后的回调
			case 5001:
			case 5002: {
				// 获取相片uri
				Uri imageUri = GetImageUtils.getImageUri(data, requestCode);
				BitmapUtils.compressImageFromFileAndSave(FileUtil
						.getFilePathFromUri(context, imageUri));
				photoUris.add(imageUri.toString());
				adapter.notifyDataSetChanged();
			}
				break;
			case EDIT_PHOTOES:// 编辑图片后
				List<String> pathes = data
						.getStringArrayListExtra("image_pathes");
				// Entry 0 is kept and the rest is replaced by the viewer's returned list, so
				// photos deleted in the viewer drop out.
				String add = photoUris.get(0);
				photoUris.clear();
				photoUris.add(add);
				photoUris.addAll(pathes);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 提交点击事件
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_sumbit)
	public void onBtnSumbitClick(View view) {
		ordervisitService();
	}

	/**
	 * 下单购买上门服务
	 */
	private void ordervisitService() {
		// The checks run in order (network, description, address), and the first one that fails
		// shows its toast and stops.
		if (!NetworkChecker.currentNetState) {
			showShortToast("您的网络状态不佳,请稍后再试");
			return;
		}
		depict = ed.getText().toString();
		if (depict == null || "".equals(depict)) {
			showShortToast("请输入症状描述");
			return;
		}

		// Any empty name, phone or place blocks the order; these fields are set only through the
		// address dialog.
		if ("".equals(name) || "".equals(name) || "".equals(phone)
				|| "".equals(phone) || "".equals(place) || "".equals(place)) {
			showShortToast("请输入上门地址");
			return;
		}
		// Every entry from index 1 on is rewritten in place from a URI to a file path before
		// upload; entry 0 is left as it is.
		int size = photoUris.size();
		for (int i = 1; i < size; i++) {
			String uri = photoUris.get(i);
			uri = FileUtil.getFilePathFromUri(context, Uri.parse(uri));
			photoUris.set(i, uri);
		}
		// This dialog is closed either in the upload failure branch or in orderService's callback.
		DialogFactory.showProgressDialog(this, "请稍后...", false);
		// A size above 1 means at least one photo besides entry 0.
		if (size > 1) {
			uploadPic();
		} else {
			orderService();
		}
	}

	private void uploadPic() {
		// Sends only the photos; a String result is kept in pics and the order follows, while
		// NetError or null closes the dialog and stops.
		AccountDaoNet.savePics(photoUris.subList(1, photoUris.size()),
				new HttpReturnImp() {

					@Override
					public <T> void HttpResult(T t) {
						if (t instanceof NetError || t == null) {
							DialogFactory.dismissDiolog();
							showLongToast("上传图片失败,请重试");
							pics = "";
						} else if (t instanceof String) {
							pics = (String) t;
							orderService();
						}

					}
				});
	}

	/**
	 * 下订单
	 */
	private void orderService() {
		LogUtils.e("memberID = " + memberId);
		LogUtils.e("doctorID = " + doctorID);
		LogUtils.e("price.split[0] = " + price.split(",")[3]);

		// The amount is the fourth comma-separated field; "a,b,c,50" gives "50", and a price with
		// fewer than four fields throws ArrayIndexOutOfBoundsException.
		String money = price.split(",")[3];
		DialogFactory.showProgressDialog(this, "", false);
		// When no case is chosen, caseHistory is sent as "-1", and pics stays "" when there are no
		// photos.
		ServiceDaoNet.orderVisitService(patientId, money, memberId, doctorID,
				13, "购买" + memberName + "医生的医生上门服务", name, phone, place,
				depict, caseHistory + "", pics, new HttpReturnImp() {

					@Override
					public <T> void HttpResult(T t) {
						// The dialog is closed first, whatever the outcome.
						DialogFactory.dismissDiolog();
						if (t instanceof NetError) {
							showLongToast("购买失败,请重试");
						} else if (t instanceof Map) {
							ShowToast.showToast("申请成功，请在医生确认之后付款！");
							Intent mIntent = new Intent(BuyVisitActivity.this,
									ActivityMyConsult.class);
							// Passes 1006 under "1003" to the consult list, and finish then
							// removes this screen from the back stack.
							mIntent.putExtra("1003", 1006);
							startActivity(mIntent);
							finish();
						}
					}
				});

	}

}
