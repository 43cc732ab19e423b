/*
 * Shows a doctor's profile screen built from a serializable map that arrives in the launching
 * intent's extras. findViewByID inflates the layout and injects the annotated views, and
 * getNativeData reads the map and hands it to setData2View, which copies each value into a field
 * and a view. Because setData2View writes into the injected views, injection must already have run
 * when getNativeData is called. The back button simply finishes the activity.
 */
package com.belreria.user.online_clinic.doctor;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.MyRatingBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class DoctorIntroduceActivity extends UserBaseActivity {
	@ViewInject(R.id.tv_doctor_name)
	private TextView tv_doctor_name;
	@ViewInject(R.id.btn_balance_back)
	private TextView btn_balance_back;
	@ViewInject(R.id.tv_doctor_hospital_position)
	private TextView tv_doctor_hospital_position;
	@ViewInject(R.id.tv_doctor_hospitol)
	private TextView tv_doctor_hospitol;
	@ViewInject(R.id.iv_doctor_simple_head)
	private ImageView doctorPhoto;
	@ViewInject(R.id.tv_doctor_department)
	private TextView tv_doctor_department;
	@ViewInject(R.id.tv_intrduce)
	private TextView tv_intrduce;
	@ViewInject(R.id.rating)
	private MyRatingBar rating;
	@ViewInject(R.id.tv_goodat)
	private TextView tv_goodat;
	@ViewInject(R.id.tv_specialty)
	private TextView tv_specialty;

	/**
	 * Raw map taken from the "doctorMap" extra; its keys are upper-case apart from "star" and
	 * "comment".
	 */
	private Map doctorMap;
	private ImageLoader loader = ImageLoader.getInstance();

	private String memberName;
	private String headPhoto;
	private int starts;
	private String title;
	private String hostptial;
	private String department;
	private String introduce;
	private String offerService;
	private String specialty;
	private String sales;
	private String price;
	private String service;
	private int fans;
	private float percent;
	private float good;
	private String adept;
	private int doctorID;

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_doctor_intrduce_layout);
		ViewUtils.inject(this);
	}

	@Override
	protected void getNativeData() {
		Intent mIntent = getIntent();
		// If the intent or its extras are missing, setData2View is skipped and the views keep
		// their layout defaults.
		if (mIntent != null && mIntent.getExtras() != null) {
			doctorMap = (Map) mIntent.getExtras().getSerializable("doctorMap");
			setData2View();
		}
	}

	private void setData2View() {
		memberName = StringUtil.getNotNullStr((String) doctorMap
				.get("MEMBERNAME"));
		LogUtils.e("memberName = " + memberName);
		headPhoto = StringUtil.getNotNullStr((String) doctorMap
				.get("PHOTOURL"));
		LogUtils.i("headPhoto =================================================================== "
				+ headPhoto);
		LogUtils.e("headPhoto = " + headPhoto);
		// Unboxing a cast Integer: a missing "star" key throws NullPointerException and a
		// non-Integer value throws ClassCastException; the same holds for "MEMBERID" below.
		starts = (Integer) doctorMap.get("star");
		LogUtils.e("starts = " + starts);
		// String concatenation turns a missing value into the text "null" rather than failing, so
		// the TITLE, HOSPITAL, INTRO and SPECIALTY fields never end up null.
		title = "" + doctorMap.get("TITLE");
		LogUtils.e("title = " + title);
		hostptial = "" + doctorMap.get("HOSPITAL");
		LogUtils.e("hostptial = " + hostptial);
		// The raw department code is stringified and then translated to a display name by the
		// application-level lookup.
		department = MyApplication.getDepartmentByCode(""
				+ doctorMap.get("DEPARTMENT"));
		LogUtils.e("department = " + department);
		offerService = (String) doctorMap.get("SERVICE");
		LogUtils.e("offerService = " + offerService);
		introduce = "" + doctorMap.get("INTRO");
		LogUtils.e("introduce = " + introduce);
		specialty = "" + doctorMap.get("SPECIALTY");
		LogUtils.e("specialty = " + specialty);
		adept = "" + doctorMap.get("ADEPT");
		// The test uses the raw map value, not adept, which is already "null" for a missing key;
		// "".equals(null) is false, so null and empty values both reach the else branch and show a
		// single space.
		if (!"".equals(doctorMap.get("ADEPT"))
				&& doctorMap.get("ADEPT") != null) {
			tv_goodat.setText(adept);
		} else {
			tv_goodat.setText(" ");
		}
		doctorID = (Integer) doctorMap.get("MEMBERID");
		LogUtils.e("doctorID = " + doctorID);
		LogUtils.e("GOOD = " + doctorMap.get("GOOD"));
		LogUtils.e("comment = " + doctorMap.get("comment"));
		sales = (String) doctorMap.get("SALES");
		price = (String) doctorMap.get("PRICE");
		service = (String) doctorMap.get("SERVICE");
		LogUtils.e("BuyLine获取数据 ===============price = " + price + " service="
				+ service + " doctorID = " + doctorID);
		tv_intrduce.setText("" + introduce);
		tv_specialty.setText("" + specialty);
		tv_doctor_name.setText("" + memberName);
		tv_doctor_department.setText(title);
		tv_doctor_hospitol.setText(hostptial);
		tv_doctor_hospital_position.setText(department);
		rating.setStars(starts);
		if (headPhoto == null || "".equals(headPhoto)) {
			loader.displayImage("drawable://" + R.drawable.icon_default_doctor, doctorPhoto,
					ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
		} else {
			loader.displayImage(headPhoto, doctorPhoto,
					ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
		}
	}

	/**
	 * Bound to the back button by the ViewUtils.inject call in findViewByID.
	 */
	@OnClick(R.id.btn_balance_back)
	public void onBackClick(View v) {
		finish();
	}
}
