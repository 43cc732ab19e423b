/*
 * Lists doctor reviews held as maps. Each row shows a masked phone number, a service-type label,
 * the review text, a rating label with its icon and the review time. Child views are looked up
 * through ViewHolder.getView on every call.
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
import com.belreria.user.util.StringUtil;
import com.belreria.user.util.ViewHolder;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;
import java.util.Map;

public class DoctCommendListAdapter extends BaseAdapter{
	private Context context;
	private List<Map> list;
	public DoctCommendListAdapter(List<Map> list,Context context) {
		this.list=list;
		this.context=context;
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
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.item_order_evaluate_layout, null);
		}
		TextView tv_phone = ViewHolder.getView(convertView, R.id.tv_phone);
		TextView tv_type = ViewHolder.getView(convertView, R.id.tv_type);
		TextView tv_content = ViewHolder.getView(convertView, R.id.tv_content);
		TextView tv_evaluate = ViewHolder.getView(convertView, R.id.tv_evaluate);
		ImageView iv_evaluate = ViewHolder.getView(convertView, R.id.iv_evaluate);
		TextView time = ViewHolder.getView(convertView, R.id.time);
		// Only an 11-character number is masked, keeping the first three and last four characters:
		// 12345678901 becomes 123****8901. Other lengths are shown unchanged.
		String mobile=""+list.get(position).get("MOBILE");
		if (mobile.length()==11) {
			mobile=mobile.substring(0, 3)+"****"+mobile.substring(7);
		}
		tv_phone.setText(""+mobile);
		// The value is turned into a string before getNotNullStr sees it, so a missing CONTENT
		// arrives as the text of null rather than as null.
		tv_content.setText(StringUtil.getNotNullStr("" + list.get(position).get("CONTENT")));
		// TYPEID must be an Integer; codes 10 to 17 each pick a fixed label, and any other code
		// clears the text.
		int type=(Integer) list.get(position).get("TYPEID");
		LogUtils.e("服务类型 =================="+type);
		switch (type) {
		case 10:
			tv_type.setText("在线咨询");
			break;
		case 11:
			tv_type.setText("电话咨询");
			break;
		case 12:
			tv_type.setText("私人医生");
			break;
		case 13:
			tv_type.setText("医生上门");
			break;
		case 14:
			tv_type.setText("专题义诊");
			break;
		case 15:
			tv_type.setText("专家义诊");
			break;
		case 16:
			tv_type.setText("免费咨询");
			break;
		case 17:
			tv_type.setText("悬赏咨询");
			break;
		default:
			tv_type.setText("");
			break;
		}
		// COMMENTTYPE must also be an Integer; ratings 1 to 3 set both the label and the icon, and
		// other values set neither.
		int comemttype=(Integer) list.get(position).get("COMMENTTYPE");
		switch (comemttype) {
		case 1:
			tv_evaluate.setText("好评");
			iv_evaluate.setBackgroundResource(R.drawable.icon_evaluate_best);
			break;
		case 2:
			tv_evaluate.setText("中评");
			iv_evaluate.setBackgroundResource(R.drawable.icon_evaluate_middle);
			break;
		case 3:
			tv_evaluate.setText("差评");
			iv_evaluate.setBackgroundResource(R.drawable.icon_evaluate_bad);
			break;

		default:
			break;
		}
		time.setText(StringUtil.getNotNullStr("评价时间:" + list.get(position).get("COMMENTTIME")));
		return convertView;
	}

}
