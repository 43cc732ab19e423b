/*
 * Shows one hospital's name, level, phone, address, service text and detail text. Each value is
 * read from a string extra of the starting intent, under the same key names that the hospital list
 * puts into its bundle.
 */
package com.belreria.user.register;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AppointHospitalDetails extends UserBaseActivity {
	public static final int category_start = 3004;
	public static final int category_id = 1004;
	public static final int category_err = 2004;

	@ViewInject(R.id.hosp_name)
	private TextView hosp_name;
	@ViewInject(R.id.hosp_grade)
	private TextView hosp_grade;
	@ViewInject(R.id.hosp_tel)
	private TextView hosp_tel;
	@ViewInject(R.id.hosp_address)
	private TextView hosp_address;
	@ViewInject(R.id.hosptal_devices)
	private TextView hosptal_devices;
	@ViewInject(R.id.hospital_detail)
	private TextView hospital_detail;

	private String UNIT_NAME;
	private String UNIT_LEVEL;
	private String PHONE;
	private String ADDRESS;
	private String UNIT_SERVICE;
	private String UNIT_DETAIL;

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_appoint_book_intro);
		ViewUtils.inject(this);
		// Each value is read once, while the views are set up; a missing extra comes back as null.
		UNIT_NAME = getIntent().getStringExtra("UNIT_NAME");
		hosp_name.setText(UNIT_NAME);
		UNIT_LEVEL = getIntent().getStringExtra("UNIT_LEVEL");
		hosp_grade.setText(UNIT_LEVEL);
		PHONE = getIntent().getStringExtra("PHONE");
		hosp_tel.setText(PHONE);
		ADDRESS = getIntent().getStringExtra("ADDRESS");
		hosp_address.setText(ADDRESS);
		UNIT_DETAIL = getIntent().getStringExtra("UNIT_DETAIL");
		hospital_detail.setText(UNIT_DETAIL);
		UNIT_SERVICE = getIntent().getStringExtra("UNIT_SERVICE");
		hosptal_devices.setText(UNIT_SERVICE);
	}

	@OnClick(R.id.back_btn)
	public void onBackClick(View view) {
		finish();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case category_id:
				if (msg.arg1 == 1) {

				}
				break;
			default:
				break;
			}
		}

	};

}
