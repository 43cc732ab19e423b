/*
 * One adapter serves two list modes, chosen by the constructor flag i. With 1 it shows department
 * names and highlights one selected row; with any other value it shows doctor rows with photo,
 * name, title and skill. The flag is fixed for the adapter's life, so getCount, view creation and
 * binding all branch the same way, and only the matching list is set. The highlighted row moves
 * through setSelectItem.
 */
package com.belreria.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.dao.entity.CategoryList;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AppointHospitalAdapter extends BaseAdapter {
	// 职称数据
	private static String[] zcArr = { "", "主任医师", "副主任医师", "主治医师", "医师",
			"医士", "副主任药师", "主任药师", "主管药师", "药师", "药士", "暂无", "技师",
			"副主任护师", "主任护师", "主管护师", "护师", "护士", "副主任检验技师", "主管检验师",
			"检验师", "副主任技师", "主任技师", "主管技师", "技士", "研究员", "教授", "副教授",
			"住院医师" };
	private List<CategoryList> list_one;
	private List<CategoryList> list_two;
	/**
	 * Index of the highlighted department row. It starts at 0, so the first row is highlighted
	 * until setSelectItem is called.
	 */
	private int position = 0;

	private int i;

	/**
	 * The new ArrayList is replaced at once by the caller's list, so the adapter shares that list
	 * rather than holding a copy.
	 */
	public AppointHospitalAdapter(Context ctx, List<CategoryList> list, int i) {
		this.ctx = ctx;
		this.i = i;
		bitmapUtils = new BitmapUtils(ctx);
		if (i == 1) {
			list_one = new ArrayList<CategoryList>();
			list_one = list;
		} else {
			list_two = new ArrayList<CategoryList>();
			list_two = list;
		}
	}

	@Override
	public int getCount() {
		if (i == 1) {
			return list_one.size();
		} else {
			return list_two.size();
		}

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the CategoryList entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private ImageLoader loader = ImageLoader.getInstance();
	private BitmapUtils bitmapUtils;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DepartmentHolder departmentHolder = null;
		DoctorHolder doctorHolder = null;
		// A recycled view always holds the holder type of this adapter's mode, because i never
		// changes after construction.
		if (convertView == null) {
			if (i == 1) {
				convertView = View.inflate(ctx, R.layout.category_one_item, null);
				departmentHolder = new DepartmentHolder(convertView);
				convertView.setTag(departmentHolder);

			} else {
				convertView = View.inflate(ctx, R.layout.item_doctor_detail, null);
				doctorHolder = new DoctorHolder(convertView);
				convertView.setTag(doctorHolder);
			}
		} else {
			if (i == 1) {
				departmentHolder = (DepartmentHolder) convertView.getTag();
			} else {
				doctorHolder = (DoctorHolder) convertView.getTag();
			}

		}
		if (i == 1) {
			departmentHolder.txt.setText(list_one.get(position).DEP_NAME);
		    
		    departmentHolder.txt.setTextColor(Color.BLACK);
		    // The normal background is applied on every bind, because a recycled row may still
		    // carry the selected background from another position.
		    departmentHolder.layout.setBackgroundResource(R.drawable.category_one_list_select);
		    if(position == this.position ){
		    	departmentHolder.layout.setBackgroundResource(R.drawable.category_one_list_select2);
			}
		} else {
			bitmapUtils.display(doctorHolder.doctor_img, list_two.get(position).IMAGE);
			doctorHolder.doctor_name.setText(list_two.get(position).DOCTOR_NAME);
			// ZCID is converted to an int and used as an index into zcArr. Example: "2" shows
			// "副主任医师", and index 0 shows an empty string.
			doctorHolder.doctor_position.setText(zcArr[CommonUtils.str2Int(list_two.get(position).ZCID)]);
			doctorHolder.doctor_treat.setText(list_two.get(position).TREAT_LIMIT);
			// Cleared on each bind so a recycled row does not keep the previous doctor's value.
			doctorHolder.doctor_book_numf.setText("");
			if (null != list_two.get(position).IMAGE
					&& !"".equals(list_two.get(position).IMAGE)) {
				loader.displayImage(list_two.get(position).IMAGE, doctorHolder.doctor_img,
						ImageLoaderDisplayOpts.getDoctorPhotoOpts());
			} else {
				// 无头像时显示默认图片
				loader.displayImage("drawable://" + R.drawable.icon_default_doctor, doctorHolder.doctor_img, 
						ImageLoaderDisplayOpts.getDoctorPhotoOpts());
			}
		}

		return convertView;
	}

	/**
	 * Only stores the index; the caller must refresh the list for the highlight to move.
	 */
	public void setSelectItem(int selectItem) {
		this.position = selectItem;
	}

	private Context ctx;

	/**
	 * 内部类
	 * 
	 */
	private class DoctorHolder {
		public ImageView doctor_img;
		public TextView doctor_name;
		public TextView doctor_position;
		public TextView doctor_treat;
		public TextView doctor_book_numf;

		public DoctorHolder(View view) {
			doctor_img = (ImageView) view.findViewById(R.id.iv_doctor);
			doctor_name = (TextView) view.findViewById(R.id.tv_doctor_name);
			doctor_position = (TextView) view
					.findViewById(R.id.tv_doctor_position);
			doctor_treat = (TextView) view.findViewById(R.id.tv_doctor_skill);
			doctor_book_numf = (TextView) view.findViewById(R.id.tv_order_num);
		}
	}

	private class DepartmentHolder {
		public TextView txt;
		public LinearLayout layout;

		public DepartmentHolder(View view) {
			txt = (TextView) view.findViewById(R.id.category_two_name);
			layout = (LinearLayout) view.findViewById(R.id.category_two_layout);
		}
	}
	
	
}
