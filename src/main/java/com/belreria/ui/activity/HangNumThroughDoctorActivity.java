/*
 * Shows a two-pane registration screen: a left list backed by mList1 and a right list backed by
 * mList2, each drawn by its own inner adapter that also handles that list's clicks. findViewByID
 * inflates the layout, injects the views and wires both adapters, and getNativeData keeps the
 * Hospital passed in the starting intent along with its id. Tapping a right-hand row opens
 * HangNumTimeActivity.
 */
package com.belreria.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.dao.entity.Hospital;
import com.belreria.user.util.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按医生挂号
 */
public class HangNumThroughDoctorActivity extends UserBaseActivity{

	@ViewInject(R.id.lv_area)
	private ListView lv_area;
	@ViewInject(R.id.lv_hospital)
	private ListView lv_hospital;
	
	private Hospital mHospital;
	
	private List<Map> mList1 = new ArrayList<Map>();
	/**
	 * Rows for the right list, which are filled only through Adapter2.refresh.
	 */
	private List<Map> mList2 = new ArrayList<Map>();
	private  ImageLoader loader = ImageLoader.getInstance();
	private Adapter1 adapter1 = new Adapter1();
	private Adapter2 adapter2 = new Adapter2();
	/**
	 * Stays empty unless the starting intent carries extras.
	 */
	private String hospitalId = "";
	
	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_hangnum_bydoctor_layout);
		// Injection fills the @ViewInject fields, so it must run after setContentView and before
		// lv_area or lv_hospital is used, since they are null until then.
		ViewUtils.inject(this);
		
		lv_area.setAdapter(adapter1);
		// Each adapter also acts as its list's click listener, so row drawing and click handling
		// read the same backing list.
		lv_area.setOnItemClickListener(adapter1);
		lv_hospital.setAdapter(adapter2);
		lv_hospital.setOnItemClickListener(adapter2);
	}
	
	@Override
	protected void getNativeData() {
		super.getNativeData();
		Intent mIntent = this.getIntent();
		// Without an intent or extras, mHospital stays null and hospitalId keeps its empty
		// default.
		if(mIntent != null && mIntent.getExtras() != null){
			mHospital = (Hospital) mIntent.getExtras().getSerializable("key_hospital_details");
			hospitalId = mHospital.getId();
		}
	}
	
	@OnClick(value = { R.id.bt_back })
	public void onBackClick(View v) {
		finish();
	}
	
	

	/************************************
	 * 左侧适配器：地区列表
	 ************************************/
	private  class Adapter1 extends BaseAdapter implements AdapterView.OnItemClickListener{

		@Override
		public int getCount() {
			return mList1.size();
		}

		@Override
		public Object getItem(int position) {
			return mList1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// A row is inflated only when the ListView offers no recycled view; otherwise the
				// old row is reused and its text is overwritten below.
				convertView = LayoutInflater.from(HangNumThroughDoctorActivity.this).inflate(R.layout.item_hospital_1, null);
			}
			TextView tv = ViewHolder.getView(convertView, R.id.tv);
			// The string concatenation turns the map value into text, so a missing value shows as
			// the word null instead of throwing.
			tv.setText(""+mList1.get(position).get(""));
			
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
		}
		
	}
	
	
	
	
	/********************************************
	 * 右侧适配器：按时间挂号
	 *********************************************/
	private class Adapter2 extends BaseAdapter implements AdapterView.OnItemClickListener{

		@Override
		public int getCount() {
			return mList2.size();
		}

		@Override
		public Object getItem(int position) {
			return mList2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void refresh(List<Map> mList){
			mList2.clear();
			mList2.addAll(mList);
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent mIntent = new Intent();
			// The intent carries no extras, so the next screen gets nothing about the tapped row
			// or the hospital.
			goActivity(HangNumThroughDoctorActivity.this, HangNumTimeActivity.class, mIntent);
		}
		
	}
}
