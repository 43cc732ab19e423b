/*
 * Binds a list of CategoryList entries to a list view, showing each entry's city name in an
 * area_item row, and treats a null list as empty.
 */
package com.belreria.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.dao.entity.CategoryList;

import java.util.List;

public class AppointAreaAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private List<CategoryList>areaList;
	/**
	 * Keeps the caller's list by reference, so changes to it show up after notifyDataSetChanged.
	 */
	public AppointAreaAdapter (Context context , List<CategoryList>list) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.areaList = list; 
	}
	@Override
	public int getCount() {
		return areaList == null ? 0 : areaList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return areaList != null ? areaList.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {

		// A fresh row and holder are inflated on every call and the recycled view is not reused,
		// so no state carries over between rows.
		view = layoutInflater.inflate(R.layout.area_item, null);
		AreaHolder areaHolder = new AreaHolder(view);
		areaHolder.area_name.setText(areaList.get(position).getCITY_NAME());
		return view;
	}
	
	private class AreaHolder{
		public TextView area_name;
		
		public AreaHolder (View view ) {
			area_name = (TextView)view.findViewById(R.id.area_name);
			
		}
	}
}
