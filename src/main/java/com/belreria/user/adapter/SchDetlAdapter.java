/*
 * Shows a list of Detl time slots, one TextView per row. Each row reads the constructor's date
 * string, a space, the slot's begin time, a dash, then its end time.
 */
package com.belreria.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.dao.entity.Detl;

import java.util.List;

public class SchDetlAdapter extends BaseAdapter {

	private Context mContext;
	private List<Detl> mList;
	private String dateString;

	public SchDetlAdapter(Context pContext,List<Detl> pList,String dateString) {
		super();
		mContext = pContext;
		mList = pList;
		this.dateString = dateString;
	}

	@Override
	public int getCount() {
		// No null check, so the list passed in must be non-null.
		return mList.size();
	}

	@Override
	public Detl getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call; convertView is not reused.
		View view = View.inflate(mContext, R.layout.item_popuwindown_search, null);
		if (view != null) {
			TextView textView = (TextView) view.findViewById(R.id.tv);
			textView.setText(dateString + " " + getItem(position).getBEGIN_TIME()
					+ "—" + getItem(position).getEND_TIME());
		}
		return view;
	}

}
