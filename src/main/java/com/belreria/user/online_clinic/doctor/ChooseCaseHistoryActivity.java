/*
 * Shows a dialog-sized list of one patient's case histories, each with a checkbox, and returns the
 * checked ones to the caller. getNativeData reads the patient fields from the launching intent.
 * onResume fetches the histories on every resume and builds a fresh adapter. The adapter's
 * checkbox listener adds entries to, or removes them from, the activity's shared cases list.
 * Confirm returns that list as the serializable "cases" extra with RESULT_OK. The add button opens
 * the edit screen, and the list refetches through onResume when this screen comes back.
 */
package com.belreria.user.online_clinic.doctor;

import android.app.Activity;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.CaseHistory;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.homepage.case_history.ActivityCaseHistoryEditActivity;
import com.belreria.user.util.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 在线问诊时选择病志的弹窗
 */
public class ChooseCaseHistoryActivity extends UserBaseActivity {
	@ViewInject(R.id.listview_dialog_choose_deparments)
	private ListView mListView;
	@ViewInject(R.id.tv_cancel)
	private TextView tv_cancel;
	@ViewInject(R.id.tv_ok)
	private TextView tv_ok;
	@ViewInject(R.id.tv_more)
	private TextView tv_more;
	private List<Map> list = new ArrayList<Map>();
	private boolean isTry = false;
	private MyAdapter adapter;
	private List<Integer> ids;
	private String patientId;
	private String patientName = "";
	private String sex = "";
	/**
	 * Holds the selected histories; the adapter writes to it directly and onConfirmClick returns
	 * it, so it must match the checked boxes.
	 */
	private ArrayList<CaseHistory> cases = new ArrayList<CaseHistory>();

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_choose_case_history_dialog_layout);
		WindowManager manager = getWindowManager();
		Display mDisplay = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		mDisplay.getMetrics(dm);

		// Width is 90% of the display, e.g. a 1080 px screen gives a 972 px window; the height
		// wraps the content.
		this.getWindow().setLayout((int) (dm.widthPixels * 0.9),
				LayoutParams.WRAP_CONTENT);
		this.getWindow().setGravity(Gravity.CENTER);
		// Injection runs after setContentView so the annotated views exist in the inflated layout.
		ViewUtils.inject(this);
	}

	@Override
	protected void getNativeData() {
		super.getNativeData();
		Intent mIntent = getIntent();
		if (mIntent != null && mIntent.getExtras() != null) {
			// These are the same keys ChoosePatientActivity puts into its result, so this screen
			// expects to be fed from that one.
			patientId = mIntent.getExtras().getString("1005");
			patientName = mIntent.getExtras().getString("1006");
			sex = mIntent.getExtras().getString("1007");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, including the return from the edit screen, so newly added histories
		// appear; each result installs a new adapter, which drops earlier check states.
		AccountDaoNet.getHomeMemberCaseHistory(String.valueOf(patientId),
				new HttpReturnImp() {

					@Override
					public <T> void HttpResult(final T t) {
						if (t instanceof NetError) {
							showLongToast("获取失败,请重试");
						} else {
							if (t instanceof List) {
								// A result that is neither a NetError nor a List leaves the
								// previous list and adapter in place.
								list = (List<Map>) t;
								// Clearing the selection keeps cases consistent with the new
								// adapter, whose boxes all start unchecked.
								cases.clear();
								adapter = new MyAdapter(list,
										ChooseCaseHistoryActivity.this);
								mListView.setAdapter(adapter);
								adapter.setonItemClickImp(new onItemClickImp() {

									@Override
									public void returnResult(List<Integer> ids) {
										ChooseCaseHistoryActivity.this.ids = ids;
									}
								});
								adapter.notifyDataSetChanged();

							}
						}
					}
				});

	}

	/**
	 * 确定 回传到在线问诊界面
	 * 
	 * @param view
	 */
	@OnClick(R.id.tv_ok)
	public void onConfirmClick(View view) {
		// If nothing was checked, the caller still receives a "cases" extra, just an empty list.
		Intent mIntent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("cases", cases);
		mIntent.putExtras(mBundle);
		setResult(Activity.RESULT_OK, mIntent);
		finish();
	}

	/**
	 * 取消
	 * 
	 * @param view
	 */
	@OnClick(R.id.tv_cancel)
	public void onCancelClick(View view) {
		finish();
	}

	/**
	 * 添加历史病志
	 * 
	 * @param view
	 */
	@OnClick(R.id.tv_more)
	public void onAddNewClick(View view) {
		Intent mIntent = new Intent(
				ChooseCaseHistoryActivity.this,
				ActivityCaseHistoryEditActivity.class);

		Bundle mBundle = new Bundle();
		mBundle.putString("PATIENTID", patientId);
		mBundle.putString("PATIENTNAME", patientName);
		mBundle.putString("SEX", sex);

		mIntent.putExtras(mBundle);
		// Request code 100; the fresh list comes from onResume rather than from the returned data.
		startActivityForResult(mIntent, 100);
	}

	/**
	 * Keeps one boolean per row in checkList, sized when the adapter is built, so the row count
	 * must not change for the adapter's lifetime. Each toggle updates both checkList and the
	 * activity's cases list.
	 */
	class MyAdapter extends BaseAdapter implements
			CompoundButton.OnCheckedChangeListener {
		private List<Map> list;
		private Context context;
		private onItemClickImp mClickImp;
		private List<Integer> ids = new ArrayList<Integer>();
		private boolean[] checkList;
		private int size;

		public MyAdapter(List<Map> list, Context context) {
			super();
			this.list = list;
			this.context = context;
			this.size = list.size();
			LogUtils.e("size = " + size);
			checkList = new boolean[size];
			// 初始状态下所有CheckBox都设置成没选中
			for (int i = 0; i < size; i++)
				checkList[i] = false;
		}

		public void setonItemClickImp(onItemClickImp mClickImp) {
			this.mClickImp = mClickImp;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list, so the view shows no rows instead of failing.
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null && list.size() > 0 ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_dialog_choose_case_history_layout, null);
			}
			TextView tv_time = ViewHolder.getView(convertView, R.id.tv_time);
			TextView tv_symptom = ViewHolder
					.getView(convertView, R.id.tv_symptom);
			CheckBox checkbox_case_history = ViewHolder.getView(convertView,
					R.id.checkbox_case_history);

			// Detaching the listener before setChecked stops a recycled row's restored state from
			// firing onCheckedChanged and adding or removing a case by mistake.
			checkbox_case_history.setOnCheckedChangeListener(null);
			// The tag carries the row index, because one listener instance serves every checkbox.
			checkbox_case_history.setTag(position);
			checkbox_case_history.setChecked(checkList[position]);
			checkbox_case_history.setOnCheckedChangeListener(this);

			// Concatenating with "" turns a missing key into the text "null" rather than throwing.
			tv_time.setText(list.get(position).get("ILLTIME") + "");
			tv_symptom.setText(list.get(position).get("SYMPTOM") + "");

			return convertView;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			CheckBox cb = (CheckBox) buttonView;
			// Reads back the index stored in getView to find which row changed.
			int position = (Integer) cb.getTag();

			checkList[position] = isChecked;
			if (isChecked) {
				CaseHistory history = new CaseHistory();
				LogUtils.e("ChooseCaseHistoryActivity ===== 症状 ="
						+ list.get(position).get("SYMPTOM"));
				LogUtils.e("ChooseCaseHistoryActivity ===== id = "
						+ list.get(position).get("HISTORYID"));
				history.setDiseaseName((String) list.get(position).get(
						"SYMPTOM"));
				// The cast assumes HISTORYID is stored as an Integer; any other type throws
				// ClassCastException.
				history.setHistoryId((Integer) list.get(position).get(
						"HISTORYID"));

				cases.add(history);
				LogUtils.e("当CheckBox选择的是true时:" + cases.size());
			} else {
				int size = cases.size();
				LogUtils.e("当CheckBox选择的是false 前的size = " + cases.size());
				if (size > 0) {
					int historyId = (Integer) list.get(position).get(
							"HISTORYID");
					LogUtils.e("historyId = " + historyId);
					// Removes every entry with this row's id, scanning backwards so a removal does
					// not shift entries still to be checked. For example, with cases [id 7, id 9],
					// unchecking id 7 leaves [id 9].
					for (int i = cases.size() - 1; i >= 0; i--) {
						if (cases.get(i).getHistoryId() == historyId) {
							cases.remove(i);
						}
					}
				}
				LogUtils.e("当CheckBox选择的是false 后的size = " + cases.size());
			}
		}
	}

	/**
	 * 点击后将历史病志的id返回在线问诊界面
	 * 
	 */
	public interface onItemClickImp {
		public void returnResult(List<Integer> ids);
	}

}
