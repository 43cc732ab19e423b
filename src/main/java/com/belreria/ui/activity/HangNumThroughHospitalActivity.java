/*
 * Shows hospitals for registration in two panes: a left list of areas from areaList and a right
 * list of hospitals from hospitalList, each drawn by an inner adapter that also handles that
 * list's clicks. findViewByID inflates the shared layout, injects the views and wires the
 * adapters, and getNativeData keeps the Hospital from the starting intent along with its id.
 * HospitalAdapter.refresh is the only shown way data enters the lists. Tapping a hospital row
 * starts HospitalAndDoctorActivity with a Hospital in the extras.
 */
package com.belreria.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.dao.entity.Hospital;
import com.belreria.user.online_clinic.hospital.HospitalAndDoctorActivity;
import com.belreria.user.util.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按医院挂号
 */
public class HangNumThroughHospitalActivity extends UserBaseActivity{

	@ViewInject(R.id.lv_area)
	private ListView lv_area;
	@ViewInject(R.id.lv_hospital)
	private ListView lv_hospital;
	
	private Hospital mHospital;
	
	private List<Map> areaList = new ArrayList<Map>();
	private List<Map> hospitalList = new ArrayList<Map>();
	private  ImageLoader loader = ImageLoader.getInstance();
	private AreaAdapter areaAdapter = new AreaAdapter();
	private HospitalAdapter hospitalAdapter = new HospitalAdapter();
	private String hospitalId = "";
	
	@Override
	protected void findViewByID() {
		// Uses the same layout as the by-doctor screen, so both screens rely on it providing
		// lv_area, lv_hospital and bt_back.
		setContentView(R.layout.activity_hangnum_bydoctor_layout);
		// Must follow setContentView, because the list fields stay null until it runs and the
		// adapter wiring below would fail.
		ViewUtils.inject(this);
		
		lv_area.setAdapter(areaAdapter);
		lv_area.setOnItemClickListener(areaAdapter);
		lv_hospital.setAdapter(hospitalAdapter);
		lv_hospital.setOnItemClickListener(hospitalAdapter);
	}
	
	@Override
	protected void getNativeData() {
		super.getNativeData();
		Intent mIntent = this.getIntent();
		if(mIntent != null && mIntent.getExtras() != null){
			// The key must match the one HospitalAdapter.onItemClick below uses when it starts the next
			// screen.
			mHospital = (Hospital) mIntent.getExtras().getSerializable("key_hospital_details");
			// Reached only when extras exist; otherwise hospitalId keeps its empty default.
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
	private  class AreaAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

		@Override
		public int getCount() {
			return areaList.size();
		}

		@Override
		public Object getItem(int position) {
			return areaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// Inflates a row only when no recycled view is offered, and a reused row gets its
				// text overwritten below.
				convertView = LayoutInflater.from(HangNumThroughHospitalActivity.this).inflate(R.layout.item_hospital_1, null);
			}
			TextView tv = ViewHolder.getView(convertView, R.id.tv);
			// Concatenating with an empty string makes a missing map value display as null rather
			// than throw.
			tv.setText(""+areaList.get(position).get(""));
			
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
		}
		
	}
	
	
	
	
	/********************************************
	 * 右侧适配器：医院列表
	 *********************************************/
	private class HospitalAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

		@Override
		public int getCount() {
			return hospitalList.size();
		}

		@Override
		public Object getItem(int position) {
			return hospitalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * The list is refilled in place because the adapter reads hospitalList directly. Passing hospitalList
		 * itself would clear it and leave it empty.
		 */
		public void refresh(List<Map> mList){
			hospitalList.clear();
			hospitalList.addAll(mList);
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// Hospital rows use their own layout, which holds an image and two text views.
				convertView = LayoutInflater.from(HangNumThroughHospitalActivity.this).inflate(R.layout.item_hospital_3, null);
			}
			
			ImageView iv_hospital = ViewHolder.getView(convertView, R.id.iv_hospital);
			TextView tv_hospital_name = ViewHolder.getView(convertView, R.id.tv_hospital_name);
			TextView tv_order_num = ViewHolder.getView(convertView, R.id.tv_order_num);
			
			tv_hospital_name.setText(""+hospitalList.get(position).get(""));
			tv_order_num.setText(""+hospitalList.get(position).get(""));
			// ImageLoader loads the image into this row's ImageView, and calling it on every
			// getView points a recycled view at the current row's image.
			loader.displayImage(""+hospitalList.get(position).get(""), iv_hospital);
			
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			//前往医院详情页
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			// A new default Hospital is sent rather than one built from hospitalList at position,
			// so the next screen gets the same content whichever row was tapped.
			Hospital mHospital = new Hospital();
			mBundle.putSerializable("key_hospital_details", mHospital);
			mIntent.putExtras(mBundle);
			// goActivity from the base class starts HospitalAndDoctorActivity with this intent.
			goActivity(HangNumThroughHospitalActivity.this, HospitalAndDoctorActivity.class, mIntent);
		}
		
	}
}
