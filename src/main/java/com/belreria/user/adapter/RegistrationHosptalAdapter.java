/*
 * Lists hospitals for registration. Each row shows a CategoryList entry's name, address, number of
 * bookable slots and picture. Row views are found once by HospitalHolder and kept in the row's tag
 * for reuse.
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
import com.belreria.user.dao.entity.CategoryList;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RegistrationHosptalAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;

	private List<CategoryList> hospitalList;
	private ImageLoader loader = ImageLoader.getInstance();

	public RegistrationHosptalAdapter(Context context, List<CategoryList> hospitalList) {
		super();
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.hospitalList = hospitalList;
	}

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HospitalHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.registration_hospital, null);
			holder = new HospitalHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (HospitalHolder) convertView.getTag();
		}
		CategoryList categoryList = hospitalList.get(position);
		holder.hospital_name.setText(categoryList.UNIT_NAME);
		holder.hospital_address.setText(categoryList.ADDRESS);
		// LEFT_NUM is joined to a fixed suffix, so a value of 5 shows as 5 followed by that text.
		holder.hospital_book_numf.setText(categoryList.LEFT_NUM + "个可以预约号源");
		
		// With no image, the default picture is set explicitly, so a recycled row never keeps the
		// previous hospital's photo.
		if(!CommonUtils.isTextEmpty(categoryList.IMAGE)){
			loader.displayImage(categoryList.IMAGE, holder.hospital_img, ImageLoaderDisplayOpts.getHospitalPhotoOpts());
		}else{
			holder.hospital_img.setImageResource(R.drawable.icon_default_loadding);
		}

		return convertView;

	}

	/**
	 * Holds the four views of a row and is built once for each inflated view.
	 */
	private class HospitalHolder {
		public ImageView hospital_img;
		public TextView hospital_name;
		public TextView hospital_address;
		public TextView hospital_book_numf;

		public HospitalHolder(View v) {
			hospital_img = (ImageView) v.findViewById(R.id.hospital_img);
			hospital_name = (TextView) v.findViewById(R.id.hospital_name);
			hospital_address = (TextView) v.findViewById(R.id.hospital_address);
			hospital_book_numf = (TextView) v.findViewById(R.id.hospital_book_numf);
		}
	}

}
