/*
 * Binds a list of Registration records to list rows. Each getView call inflates a fresh
 * registration_list_item layout and wraps it in a Holder, which looks up the row's views and
 * attaches the shared cancel listener. The row is then filled with hospital, department, doctor,
 * visit time, fee and 取号密码 text. The cancel button carries the row position as its tag, so the one
 * listener passed to the constructor can tell which registration was tapped. The button's state
 * comes from the registration state: 0 enables it, 2 disables it as cancelled, and any other value
 * hides it.
 */
package com.belreria.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.dao.entity.Registration;
import com.belreria.user.util.CommonUtils;

import java.util.List;

/**
* 挂号列表Adapter
*
*/
public class RegistrationListAdapter extends BaseAdapter
{
    private Context context;

    private LayoutInflater layoutInflater;

    private List<Registration> regList;
    
    /**
     * Shared by every row's cancel button; it finds the tapped registration through the Integer
     * position tag set in getView.
     */
    private View.OnClickListener listener;//取消点击事件监听

    public RegistrationListAdapter(Context context, List<Registration> regList,
    		View.OnClickListener listener)
    {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.regList = regList;
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        // A null list yields zero rows, so getView is never asked for a row of a null regList.
        return regList == null ? 0 : regList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return regList != null ? regList.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so rows cannot be told apart by id; use the position or getItem
        // instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call and convertView is ignored, so the Holder is rebuilt
        // each time and never stored as a tag.
        convertView = layoutInflater.inflate(
        		R.layout.registration_list_item, null);
        Holder holder = new Holder(convertView);
        
        //医院
		holder.txt_hospital.setText(regList.get(position).getUnit_name());
        //科室
		holder.txt_dep.setText(regList.get(position).getDep_name());
		//医生
		holder.txt_doctor.setText(regList.get(position).getDoctor_name());
		//就诊时间
		holder.txt_date.setText("就诊时间：" + regList.get(position).getBegin_time());
		//挂号费
		holder.txt_money.setText("挂号费：" + regList.get(position).getMoney() + "元");
		//取号密码
		String pwdString = regList.get(position).getHis_take_no();
		// The literal text "<null>" is handled like an empty value, and both show a dash instead
		// of a password.
		if("<null>".equals(pwdString) || CommonUtils.isTextEmpty(pwdString))
			holder.txt_code.setText("取号密码：-");
		else
			holder.txt_code.setText("取号密码：" + pwdString);
		
		//取消
		holder.but_cancel.setTag(position);
		// The tag was set just above as the boxed position. Because each row is freshly inflated,
		// the disabled or GONE states set in the branches below never carry over to another row.
		if(regList.get(position).getRegister_state() == 0)
		{
			holder.but_cancel.setEnabled(true);
			holder.but_cancel.setText("取 消");
		}
		else if(regList.get(position).getRegister_state() == 2)
		{
			holder.but_cancel.setEnabled(false);
			// The white background is set only for cancelled registrations (state 2).
			holder.but_cancel.setBackgroundColor(Color.WHITE);
			holder.but_cancel.setText("已取消");
		}else
		{
        	// Any state other than 0 or 2, for example 1, removes the button from the layout.
        	holder.but_cancel.setVisibility(View.GONE);
        }
		
        return convertView;
    }

    /**
     * Looks up the row's views once per inflated row and wires the cancel listener, so getView
     * only has to set text and state.
     */
    private class Holder
    {
    	//医院
    	public TextView txt_hospital;
    	//科室
    	public TextView txt_dep;
    	//医生
    	public TextView txt_doctor;
    	//取消
    	public Button but_cancel;
    	
    	//就诊时间
    	public TextView txt_date;
    	//挂号费
    	public TextView txt_money;
    	//取号密码
    	public TextView txt_code;

        public Holder(View convertView)
        {
        	txt_hospital = (TextView) convertView.findViewById(
        			R.id.txt_hospital);
            
            txt_dep = (TextView) convertView.findViewById(
            		R.id.txt_dep);
            
            txt_doctor = (TextView) convertView.findViewById(
            		R.id.txt_doctor);
            
            but_cancel = (Button) convertView.findViewById(
            		R.id.but_cancel);
            
            txt_date = (TextView) convertView.findViewById(
            		R.id.txt_date);
            txt_money = (TextView) convertView.findViewById(
            		R.id.txt_money);
            txt_code = (TextView) convertView.findViewById(
            		R.id.txt_code);
            
            // Every row's button gets the same listener instance from the adapter.
            but_cancel.setOnClickListener(listener);
        }
    }
}
