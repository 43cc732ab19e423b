/*
 * Binds a list of Hospital entries to rows inflated from item_hot_hospital, finding each row's
 * views through ViewHolder lookups. Each row's picture is requested through the shared ImageLoader
 * with the hospital photo options, and the two text fields pass through StringUtil.getNotNullStr
 * before display.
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
import com.belreria.user.dao.entity.Hospital;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.StringUtil;
import com.belreria.user.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Lists hot hospitals: photo, name and the online-doctor line.
 */
public class HotHospitalAdapter extends BaseAdapter {

	private Context context;
	private List<Hospital> list;
	private ImageLoader loader = ImageLoader.getInstance();

	public HotHospitalAdapter(Context context, List<Hospital> list) {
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
		// A recycled row is reused as is and only a missing one is inflated, so every field below
		// is set on each call; otherwise a row could keep the previous hospital's data.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_hospital, null);
		}
		ImageView view = (ImageView) ViewHolder.getView(convertView, R.id.iv_hospital);
		TextView tv_name = (TextView) ViewHolder.getView(convertView, R.id.tv_name_hospital);
		TextView tv_num = (TextView) ViewHolder.getView(convertView, R.id.tv_num_hospital);

		Hospital hospital = list.get(position);
		String photoUrl = hospital.getPhotoUrl();
		// A null or empty photo URL loads the bundled default drawable through the same loader and
		// options, so a recycled row does not keep an earlier hospital's picture.
		if (photoUrl != null && !"".equals(photoUrl)) {
			loader.displayImage(photoUrl, view, ImageLoaderDisplayOpts.getHospitalPhotoOpts());
		} else {
			loader.displayImage("drawable://" + R.drawable.icon_default_loadding, view,
					ImageLoaderDisplayOpts.getHospitalPhotoOpts());
		}
		tv_name.setText(StringUtil.getNotNullStr(hospital.getName()));
		tv_num.setText(StringUtil.getNotNullStr(hospital.getNumLineDoctor()));
		return convertView;
	}
}
