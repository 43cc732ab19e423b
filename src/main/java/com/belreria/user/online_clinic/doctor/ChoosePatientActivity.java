/*
 * Shows a dialog-sized list of the account's patients, fetched again on every resume. Tapping a
 * row returns that patient's id, name, sex and birthday with RESULT_OK and closes the dialog. The
 * more button opens the add-patient screen with request code 200, and the refetch in onResume then
 * shows the new entry. Cancel closes without setting a result.
 */
package com.belreria.user.online_clinic.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.homepage.case_history.ActivityAddNewPatient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChoosePatientActivity extends UserBaseActivity implements
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.tv_dialog_choose_cancel)
	private TextView tv_dialog_choose_cancel;
	@ViewInject(R.id.listview_dialog_choose_patient)
	private ListView mListView;
	@ViewInject(R.id.tv_more)
	private TextView tv_more;
	private List<Map> list = new ArrayList<Map>();
	/**
	 * Only read, never changed in this class.
	 */
	private int requestCount = 1;

	private String patientName = "";
	private String sex = "";

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_choose_patient_layout);
		ViewUtils.inject(this);

		WindowManager manager = getWindowManager();
		Display mDisplay = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		mDisplay.getMetrics(dm);

		// Width is 60% of the display, e.g. 1080 px gives 648 px.
		this.getWindow().setLayout((int) (dm.widthPixels * 0.6),
				LayoutParams.WRAP_CONTENT);
		this.getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * A null result means no patients yet and shows a prompt. A List replaces the data and
	 * installs a new adapter and click listener. Any other type is ignored.
	 */
	protected void getData() {
		AccountDaoNet.getHomeMember(memberId, new HttpReturnImp() {

			@Override
			public <T> void HttpResult(T t) {
				if (t instanceof NetError) {
					showLongToast("请求失败,请重试");
				} else {
					if (t == null) {
						// requestCount stays 1 here, so the prompt appears on every null result.
						if (requestCount == 1) {
							showLongToast("您还没有添加就诊人,请添加就诊人!");
						}
					} else if (t instanceof List) {
						list = (List<Map>) t;
						MyAdapter adapter = new MyAdapter();
						mListView.setAdapter(adapter);
						mListView.setOnItemClickListener(ChoosePatientActivity.this);
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		getData();
	}

	@OnClick(R.id.tv_dialog_choose_cancel)
	public void onCancelClick(View v) {
		finish();
	}

	@OnClick(R.id.tv_more)
	public void onMoreClick(View v) {
		go2AddNewPatient();
	}

	private void go2AddNewPatient() {
		Intent intent = new Intent(ChoosePatientActivity.this,
				ActivityAddNewPatient.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("patientName", patientName);
		mBundle.putString("sex", sex);
		startActivityForResult(intent, 200);
	}

	/**
	 * Reads the activity's list field directly, so the count and rows follow whichever list was
	 * last assigned.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(ChoosePatientActivity.this)
						.inflate(R.layout.item_simple_textview, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_simple);
			// A missing PATIENTNAME is shown as the text "null".
			tv.setText(list.get(position).get("PATIENTNAME") + "");

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent mIntent = new Intent();
		Bundle mBundle = new Bundle();

		// toString lets the id arrive as either a number or a string; the other three fields are
		// cast and must be strings or absent.
		mBundle.putString("1005", list.get(position).get("PATIENTID").toString());
		mBundle.putString("1006", (String) list.get(position).get("PATIENTNAME"));
		mBundle.putString("1007", (String) list.get(position).get("SEX"));
		mBundle.putString("BIRTHDAY", (String) list.get(position).get("BIRTHDAY"));
		mIntent.putExtras(mBundle);
		// ChooseCaseHistoryActivity reads the "1005" to "1007" keys in its getNativeData.
		setResult(Activity.RESULT_OK, mIntent);

		finish();
	}
}
