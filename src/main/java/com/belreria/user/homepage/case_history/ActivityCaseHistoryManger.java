/*
 * Lists one patient's case histories fetched from the server and lets the user open, add or delete
 * them. The patient id, name and sex arrive as Intent extras and are passed on to
 * ActivityCaseHistoryEditActivity for both new and existing entries. The fetched list of maps is
 * shared by reference between the activity and its EditCaseAdapter, so removing an entry from the
 * activity's list after a successful delete is what the adapter then shows. The edit checkbox
 * toggles the delete icons on every row, and each icon's tag carries its row position for the
 * delete listener.
 */
package com.belreria.user.homepage.case_history;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.CaseHistory;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityCaseHistoryManger extends UserBaseActivity implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener{
    
	@ViewInject(R.id.ll_content)
	private LinearLayout ll_content;
	@ViewInject(R.id.cb_case_save)
	private CheckBox cb_case_save;
	private List<CaseHistory> caseHistory = new ArrayList<CaseHistory>();
	
	@ViewInject(R.id.tv_case_owner)
	private TextView tv_case_owner;
	
	private String patientId;
	private String patientName;
	
	@ViewInject(R.id.lv_item)
	private ListView mListView;
	
	private EditCaseAdapter adapter;
	
	@ViewInject(R.id.btn_add_new_case)
	private Button btn_add_new_case;
	@ViewInject(R.id.btn_edit_back)
	private Button btn_edit_back;
	
	@ViewInject(R.id.tv_disease)
	private TextView tv_disease;
	
	/**
	 * Rows returned by the server, each a map read by the keys HISTORYID (an Integer), ILLTIME,
	 * SYMPTOM and DETAILS. The list is replaced whenever a fetch returns a list.
	 */
	private List<Map> list = new ArrayList<Map>();
	
	private String sex="";
	
	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_edit_case_history_layout);
		ViewUtils.inject(this);
		// Content stays hidden until a fetch returns either no data or a list. A network error
		// keeps it hidden.
		ll_content.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		super.setListener();
		cb_case_save.setOnCheckedChangeListener(this);
	}
	@Override
	protected void getNativeData() {
		super.getNativeData();
		Bundle mBundle = getIntent().getExtras();
		if(mBundle != null){
			patientId = mBundle.getString("PATIENTID");
			patientName = mBundle.getString("PATIENTNAME");
			sex = mBundle.getString("SEX");
			tv_case_owner.setText(""+patientName);
		}
		
		// Clears the cache colour hint and removes dividers, so rows draw without separators.
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);	
		mListView.setOnItemClickListener(this);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetches again on each resume unless the inherited isGetDataFromNet flag is set, so
		// coming back from another screen reloads the list.
		if(!isGetDataFromNet){
			getCaseHistory();
		}
		// Leaves edit mode on resume. If the box was checked, the checkbox listener then hides the
		// delete icons.
		cb_case_save.setChecked(false);
	}
	
	private void getCaseHistory(){
		DialogFactory.showProgressDialog(this, "", true);
		AccountDaoNet.getHomeMemberCaseHistory(""+patientId, new HttpReturnImp() {
			@Override
			public <T> void HttpResult(T t) {
				if(t instanceof NetError){
					DialogFactory.dismissDiolog();
					showLongToast("请求失败,请重试");
				}else if(t==null){
					//无数据
					DialogFactory.dismissDiolog();
					// A null result means no data: the content is shown without setting an
					// adapter, so any earlier list and adapter stay in place.
					ll_content.setVisibility(View.VISIBLE);
				}else if(t instanceof List){
					DialogFactory.dismissDiolog();
					 // A new adapter is built on each successful fetch, which also resets every
					 // delete icon to hidden.
					 list = (List<Map>) t;
					adapter = new EditCaseAdapter(listener, list);
 					mListView.setAdapter(adapter);
					
					ll_content.setVisibility(View.VISIBLE);
				}
			}
		});
	}


	@OnClick(R.id.btn_add_new_case)
	public void addNewCase(View view){
		// Opens the edit screen with only the patient extras and no HISTORYID, for a new entry.
		Intent mIntent = new Intent(this, ActivityCaseHistoryEditActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("PATIENTID", patientId);
		mBundle.putString("PATIENTNAME", patientName);
		mBundle.putString("SEX",sex);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
	}
	
	@OnClick(R.id.btn_edit_back)
	public void onBackClick(View view){
		finish();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked means edit mode: the label switches to cancel in green and every row shows its
		// delete icon. Unchecked restores the edit label in grey and hides the icons. The adapter
		// is null until a list has loaded, hence the checks.
		if(isChecked){
			cb_case_save.setText("取消");
			cb_case_save.setTextColor(Color.parseColor("#17c73e"));
			if(adapter != null){
				adapter.showOrHide(true);
			}
		}else{
			cb_case_save.setText("编辑");
			cb_case_save.setTextColor(Color.parseColor("#999999"));
			if(adapter != null){
				adapter.showOrHide(false);
			}
		}
	}
	
	//item 的删除事件
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the row position set in getView. HISTORYID must be stored as an Integer
			// or the cast fails.
			final int position =(Integer) v.getTag();
			LogUtils.e("点击了第"+position+"项的删除");
			final int historyId=(Integer) list.get(position).get("HISTORYID");
			LogUtils.e("要删除的historyId = "+historyId);
			
			DialogFactory.showConfirmCaseHistory(ActivityCaseHistoryManger.this, "", "", new DialogFactory.ReturnResultImp() {
				@Override
				public void returnEditTextResult(String result) {
					LogUtils.e("返回确认结果是:"+result);
					// Only an "ok" result from the confirm dialog starts the delete request.
					if(result.equals("ok")){
						DialogFactory.showProgressDialog(ActivityCaseHistoryManger.this, "正在删除", false);
						 AccountDaoNet.deleteHistory(historyId, new HttpReturnImp() {  
							@Override
							public <T> void HttpResult(T t) {
								if(t instanceof NetError){
									DialogFactory.dismissDiolog();
									showLongToast("删除失败,请重试");
								}else if(t instanceof Result){
									Result mResult = (Result)t;
									int code = mResult.getCode();
									switch (code) {
									case 1:
										DialogFactory.dismissDiolog();
										// Removes the row by the position captured at click time.
										// Because the adapter holds this same list, notifying it
										// redraws without the deleted row.
										list.remove(position);
										adapter.notifyDataSetChanged();
										showLongToast("删除成功");
										LogUtils.e("========================code =1删除成功啦");
										
										break;
									// Any code other than 1 counts as a failed delete, as does any
									// result that is neither a NetError nor a Result.
									default:
										DialogFactory.dismissDiolog();
										showLongToast("删除失败请重试");
										break;
									}
								}else{
									DialogFactory.dismissDiolog();
									showLongToast("删除失败,请重试");
								}
							}
							 
						});
					}
				}
			});
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the row's history id, time, symptom and details along with the patient extras, so
		// the edit screen opens on that existing entry.
		Intent mIntent = new Intent(this, ActivityCaseHistoryEditActivity.class);
		Bundle mBundle = new Bundle();
		int historyid = (Integer) list.get(position).get("HISTORYID");
	    String illtime = (String) list.get(position).get("ILLTIME");
	    String symptom = (String) list.get(position).get("SYMPTOM");
	    String details = (String) list.get(position).get("DETAILS");
		
		mBundle.putString("PATIENTID", patientId);
		mBundle.putString("PATIENTNAME", patientName);
		mBundle.putString("SEX",sex);
		mBundle.putInt("HISTORYID", historyid);
		mBundle.putString("ILLTIME", illtime);
		mBundle.putString("SYMPTOM", symptom);
		mBundle.putString("DETAILS", details);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
	}
	
	
	/**
	 * Renders each map as its symptom and time, with a per-row flag array deciding whether the
	 * delete icon is visible.
	 */
	class EditCaseAdapter extends BaseAdapter{
		private View.OnClickListener listener;
		private List<Map> list;
		private boolean[] redIcon ;
		public EditCaseAdapter( View.OnClickListener listener, List<Map> list) {
			super();
			this.listener = listener;
			// The flag array is sized to the list at construction and starts all false, so the
			// icons are hidden for a freshly loaded list.
			redIcon = new boolean[list.size()];
			this.list = list;
			for(int i =0;i<list.size();i++){
				redIcon[i] = false;
			}
		}
		
		@Override
		public int getCount(){
			return list.size();
		}
		
		/**
		 * Sets every row's flag to the same value and asks the list to redraw.
		 */
		public void showOrHide(boolean isVisiable){
			for(int i =0;i<list.size();i++){
				redIcon[i] = isVisiable;
				notifyDataSetChanged();
			}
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
			// Recycled row views are reused, and only a missing one is inflated.
			if(convertView == null){
				convertView = LayoutInflater.from(ActivityCaseHistoryManger.this).inflate(R.layout.item_case_history, null);
			}
			ImageView iv = ViewHolder.getView(convertView, R.id.iv);
			TextView tv_disease = ViewHolder.getView(convertView, R.id.tv_disease);
			TextView tv_time = ViewHolder.getView(convertView, R.id.tv_disease_time);
			TextView view = ViewHolder.getView(convertView, R.id.tv_disease_hospitol);
			
			tv_disease.setText(""+list.get(position).get("SYMPTOM"));
			tv_time.setText(""+list.get(position).get("ILLTIME"));
			if(redIcon[position]){
				iv.setVisibility(View.VISIBLE);
			}else{
				iv.setVisibility(View.GONE);
			}
			
			// Tagging the icon with its position lets the shared delete listener find the row it
			// belongs to.
			iv.setTag(position);
			iv.setOnClickListener(listener);
			return convertView;
		}
	}
	
	
	
	
}
