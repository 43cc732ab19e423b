/*
 * Feeds a popup search list in one of three modes chosen by tag. 'grede' shows an array of
 * HosptialGread entries, while 'specialty' and 'departmentlist' show maps read by key. getView
 * picks the text for the current mode, and onItemClick hands the chosen label and its numeric id
 * to the registered choose-finish listener. refashData replaces the map list's contents in place.
 */
package com.belreria.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.common.CommonInterface;
import com.belreria.user.dao.entity.HosptialGread;
import com.belreria.user.util.ViewHolder;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;
import java.util.Map;

/**
 * 搜索医生界面的特长,等级适配器
 */
public class ChildAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private List<Map> list;
    private Context context;
    private String tag;
    private HosptialGread[] greadList;
    private CommonInterface.OnChooseFinshListener mChooseFinshListener;
    private boolean isVisibility;
    
    public ChildAdapter(Context context, List<Map> list, String tag) {
        this.context = context;
        this.list = list;
        this.tag = tag;
    }

    /**
     * Grade-mode constructor; the map list stays null, so this instance suits only the 'grede'
     * tag.
     */
    public ChildAdapter(Context context, HosptialGread[] greadList, PopupWindow popupWindow, String tag) {
        this.context = context;
        this.greadList = greadList;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        // In 'grede' mode the array must be non-null; the other modes return 0 for a null or empty
        // list.
        if (tag.equals("grede")) {
            return greadList.length;
        } else if (list != null && list.size() > 0) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (tag.equals("grede")) {
            return greadList[position];
        } else if (list != null && list.size() > 0) {
            return list.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Empties the current list and copies subList into it. The list must therefore be non-null,
     * and subList must be a different object, or it would be emptied before being copied.
     */
    public void refashData(int currentPos, List<Map> subList) {
        list.clear();
        list.addAll(subList);
        notifyDataSetChanged();
    }

    public void SetVisibility(boolean isVisibility) {
        this.isVisibility = isVisibility;
    }

    public void setOnChooseFinshLitener(CommonInterface.OnChooseFinshListener listener){
        mChooseFinshListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_popuwindown_search, null);
        }
        // Each mode reads its own source: 'content' for specialties, the grade name for grades and
        // 'DEPARTMENT' for departments.
        TextView tv = ViewHolder.getView(convertView, R.id.tv);
        if (tag.equals("specialty")) {
            tv.setText(list.get(position).get("content") + "");
        }
        if (tag.equals("grede")) {
            if (greadList != null && greadList.length > 0) {
                HosptialGread mGread = greadList[position];
                String gread = mGread.getGread();
                tv.setText(gread + "");
                LogUtils.e("================ gread " + gread);
            }
        }
        if(tag.equals("departmentlist")){
            tv.setText(list.get(position).get("DEPARTMENT") + "");
        }
        return convertView;
    }

    /**
     * With a listener set, reports the row's label and id. The values under SPECIALITYID and
     * DEPARTMENTID must be Integer or the cast throws. Without a listener, a click does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mChooseFinshListener != null && tag.equals("specialty"))
            mChooseFinshListener.returnChooseResult(list.get(position).get("content") + "",(Integer) list.get(position).get("SPECIALITYID"));
        if (mChooseFinshListener != null && tag.equals("grede"))
            if (greadList != null && greadList.length > 0) {
                HosptialGread mGread = greadList[position];
                int code = mGread.getCode();
                String gread = mGread.getGread();
                mChooseFinshListener.returnChooseResult(gread, code);
            }
        if (mChooseFinshListener != null && tag.equals("departmentlist")) {
            mChooseFinshListener.returnChooseResult(list.get(position).get("DEPARTMENT") + "",(Integer) list.get(position).get("DEPARTMENTID"));
        }
    }

}
