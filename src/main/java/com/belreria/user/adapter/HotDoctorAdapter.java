/*
 * Shows hot doctors from a list of maps. Each row has a photo, the MEMBERNAME text and a
 * department name looked up from the DEPARTMENT code.
 */
package com.belreria.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.dao.entity.Department;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.ViewHolder;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class HotDoctorAdapter extends BaseAdapter {

	private Context context;
	private List<Map> list;
	private List<String> headPhotoList;
	private List<String> doctorNameList;
	private List<String> divisionList;
	private List<Department> departments;
	/**
	 * Universal Image Loader singleton; it is not initialised here, so it must be initialised
	 * before the first row is shown.
	 */
	private ImageLoader loader = ImageLoader.getInstance();
	
	public HotDoctorAdapter(Context context, List<Map> list) {
		this.list = list;
		this.context = context;
	}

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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_doctor, null);
		}
		// Views are looked up through ViewHolder.getView on every call.
		ImageView view = ViewHolder.getView(convertView, R.id.iv_photo_hot_doctor_item);
		TextView tv_name = ViewHolder.getView(convertView, R.id.tv_name_hot_doctor_item);
		TextView tv_hospital = ViewHolder.getView(convertView, R.id.tv_hospital_hot_doctor_item);
		
		String headPhoto = (String) list.get(position).get("PHOTOURL");
		if(headPhoto!=null&&!"".equals(headPhoto)){
			loader.displayImage(headPhoto, view,ImageLoaderDisplayOpts.getHalfHeadPhotoOpts());
		}else{
			loader.displayImage("drawable://" + R.drawable.icon_default_doctor, view,ImageLoaderDisplayOpts.getHalfHeadPhotoOpts());
		}

		tv_name.setText(list.get(position).get("MEMBERNAME") + "");
		// The department code is turned into a display name before it is shown; a missing one
		// shows nothing.
		LogUtils.e("" + list.get(position).get("DEPARTMENT"));
		String department = MyApplication.getDepartmentByCode("" + list.get(position).get("DEPARTMENT"));
		tv_hospital.setText(department+"");
		return convertView;
	}
}
