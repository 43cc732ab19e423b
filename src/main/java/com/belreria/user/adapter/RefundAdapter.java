/*
 * Builds each row from a raw map for one appeal entry. The prefix is chosen by comparing MEMBERID
 * with the member id given to the constructor, followed by the text and time fields and a nested
 * grid of pictures. The grid gets a fresh RefundGridViewAdapter on every bind. Its click listener
 * hands the full picture list and the tapped position to ActivityPhotoViewer.
 */
package com.belreria.user.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.common.ActivityPhotoViewer;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.CalendarGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows of an order's refund requests and appeals (appeallist.do): who wrote it (this member or
 * the other side), CONTENT, ADDTIME and the pictures of PICTURE (comma-separated URLs), four per
 * row; a tap on a picture opens the viewer.
 */
public class RefundAdapter extends BaseAdapter {

	private String memberId;
	private Activity activity;
	private List<Map> list;
	/**
	 * Width in pixels of one picture cell, used both as the grid's column width and as the size of
	 * each square cell.
	 */
	private int width;

	public RefundAdapter(String memberId, Activity activity, List<Map> list, int width) {
		this.memberId = memberId;
		this.activity = activity;
		this.list = list;
		this.width = width;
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.refund_item, null);
		}
		TextView tv_reason = (TextView) ViewHolder.getView(convertView, R.id.tv_refund_reason);
		TextView tv_time = (TextView) ViewHolder.getView(convertView, R.id.tv_refund_time);
		CalendarGridView gridView = (CalendarGridView) ViewHolder.getView(convertView, R.id.gridView);

		Map map = list.get(position);
		// MEMBERID is turned into text with String.valueOf, so a numeric id parsed from JSON still
		// matches the string memberId. A missing MEMBERID becomes "null" and gets the reply
		// prefix.
		String who = String.valueOf(map.get("MEMBERID")).equals(memberId) ? "我的申诉：" : "对方回复：";
		tv_reason.setText(who + (map.get("CONTENT") == null ? "" : "" + map.get("CONTENT")));
		tv_time.setText(map.get("ADDTIME") == null ? "" : "" + map.get("ADDTIME"));

		// Splitting "a.jpg, ,b.jpg" gives three parts; the blank one is dropped and the rest are
		// trimmed, leaving two URLs.
		final ArrayList<String> picList = new ArrayList<String>();
		Object picture = map.get("PICTURE");
		if (picture != null) {
			for (String url : ("" + picture).split(",")) {
				if (url.trim().length() > 0) {
					picList.add(url.trim());
				}
			}
		}
		// Visibility is set in both branches because rows are recycled: a row that showed pictures
		// must hide its grid when the next entry has none.
		if (picList.isEmpty()) {
			gridView.setVisibility(View.GONE);
		} else {
			gridView.setVisibility(View.VISIBLE);
			gridView.setColumnWidth(width);
			gridView.setAdapter(new RefundGridViewAdapter(activity,
					picList.toArray(new String[picList.size()]), width));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent mIntent = new Intent(activity, ActivityPhotoViewer.class);
					mIntent.putExtra("position", position);
					mIntent.putStringArrayListExtra("image_pathes", picList);
					activity.startActivity(mIntent);
				}
			});
		}
		return convertView;
	}
}
