/*
 * Caches the child views of a reused list-item view in a SparseArray stored as that view's tag, so
 * repeated lookups by id skip findViewById.
 */
package com.belreria.user.util;

import android.util.SparseArray;
import android.view.View;

/**
 * ViewHolder 页面初始化
 * 
 */
public class ViewHolder {
	
	/**
	 * 从convertView的tag中保存的SparseArray里取子View，没有时查找并缓存
	 * @param convertView
	 * @param id
	 * @return
	 */
	public static <T extends View> T getView(View convertView, int id) {
		// The tag must be unset or already this SparseArray, or the cast fails. A child that is
		// not found is cached as null and searched for again next time.
		SparseArray<View> mSparseArray = (SparseArray<View>) convertView
				.getTag();
		if (mSparseArray == null) {
			mSparseArray = new SparseArray<View>();
			convertView.setTag(mSparseArray);
		}

		View childView = mSparseArray.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			mSparseArray.append(id, childView);
		}
		return (T) childView;
	}
	

}
