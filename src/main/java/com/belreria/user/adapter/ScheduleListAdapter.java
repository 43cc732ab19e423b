/*
 * Binds Schedule entries to freshly inflated item_schedule rows. Each row shows the date with a
 * half-day label, the remaining count and the fee. Rows with no places left hide btn_have and show
 * btn_over instead.
 */
package com.belreria.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.dao.entity.Schedule;

import java.util.List;

/**
* 排班列表Adapter
*
*/
public class ScheduleListAdapter extends BaseAdapter
{
    private Context context;

    private LayoutInflater layoutInflater;

    private List<Schedule> scheduleList;

    public ScheduleListAdapter(Context context, List<Schedule> areaList)
    {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        scheduleList = areaList;
    }

    @Override
    public int getCount()
    {
        // A null list yields zero rows.
        return scheduleList == null ? 0 : scheduleList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return scheduleList != null ? scheduleList.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0; use the position to identify a row.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call. The button swap below is never reversed, so it
        // relies on each row starting from the layout's default visibility.
        convertView = layoutInflater.inflate(
        		R.layout.item_schedule, null);
        AreaHolder holder = new AreaHolder(convertView);
        String am = "上午";
        // Only the exact value "am" counts as morning; any other value, such as "pm" or "AM", is
        // shown as 下午. TIME_TYPE must be non-null for equals to be called.
        if(!scheduleList.get(position).getTIME_TYPE().equals("am"))
        {
        	am = "下午";
        }
        // The date and the label are joined with no space, for example the TO_DATE text followed
        // directly by 上午.
        holder.txt_date.setText(
        		scheduleList.get(position).getTO_DATE() + am);
        holder.txt_number.setText(
        		"剩余：" + scheduleList.get(position).getLEFT_NUM());
        holder.txt_money.setText("￥" + 
        		scheduleList.get(position).getGUAHAO_AMT());
        // A LEFT_NUM of 0 or below counts as full, for example 0 left hides btn_have and shows
        // btn_over.
        if(scheduleList.get(position).getLEFT_NUM() < 1)
        {
        	holder.btn_have.setVisibility(View.GONE);
        	holder.btn_over.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class AreaHolder
    {
        public TextView txt_date;
        
        public TextView txt_number;
        
        public TextView txt_money;
        
        public Button btn_have;
        
        public Button btn_over;

        public AreaHolder(View convertView)
        {
        	txt_date = ((TextView) convertView.findViewById(
        			R.id.txt_date));
            
            txt_number = (TextView) convertView.findViewById(
            		R.id.txt_number);
            
            txt_money = (TextView) convertView.findViewById(
            		R.id.txt_money);
            
            btn_have = (Button) convertView.findViewById(
            		R.id.btn_have);
            btn_over = (Button) convertView.findViewById(
            		R.id.btn_over);
        }
    }
}
