/*
 * Binds Map records to volunteer_movement_layout_item_1 rows, reusing convertView when one is
 * given. Each row gets an alternating background, a picture loaded through the shared ImageLoader,
 * and title and content text. It also shows a start-to-end time and a DOCTOR/ACCEPT pair. Child
 * views are looked up by id on every call through the util ViewHolder helper.
 */
package com.belreria.user.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class SpecialClinicAdapter extends BaseAdapter {

    private Context context;
    private List<Map> list;
    private XmlPullParser parser;
    /**
     * Takes the shared loader instance; this adapter does not call init on it itself.
     */
    private ImageLoader loader = ImageLoader.getInstance();
    private int green , white;
    private ColorStateList app_main_bg , app_white;

    public SpecialClinicAdapter(Context context, List<Map> list) {
        this.context = context;
        this.list = list;
        // Despite its name, green holds the light grey #f2f2f2, used for odd rows.
        this.green = Color.parseColor("#f2f2f2");
        this.white = Color.parseColor("#ffffff");
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero rows.
        return list != null && list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null or empty; otherwise the position must be in range.
        return list != null && list.size() > 0 ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view, so each field below is set on
        // every call.
        if (convertView == null ) {
            convertView = LayoutInflater.from(context).inflate(R.layout.volunteer_movement_layout_item_1, null);
        }

        RelativeLayout item_volunteer_bg = ViewHolder.getView(convertView, R.id.item_volunteer_bg);

        ImageView iv_volunteermovement_1 = ViewHolder.getView(convertView, R.id.iv_volunteermovement_photo);

        TextView tv_title_volunteermovement = ViewHolder.getView(convertView, R.id.tv_title_volunteermovement);
        TextView tv_content_volunteermovement = ViewHolder.getView(convertView, R.id.tv_content_volunteermovement);
        TextView tv_volunteermovement_time = ViewHolder.getView(convertView, R.id.tv_volunteermovement_time);
        TextView tv_volunteermovement_peoplecount = ViewHolder.getView(convertView, R.id.tv_volunteermovement_peoplecount);

        // Even positions such as 0 and 2 are white and odd ones are light grey. Both branches set
        // a colour, so a recycled row always gets the one for its new position.
        if (position % 2 == 0)
            item_volunteer_bg.setBackgroundColor(white);
        else item_volunteer_bg.setBackgroundColor(green);

        // A missing PICTURE shows the bundled loading drawable; any other value is used as an
        // image URI through its string form.
        if (list.get(position).get("PICTURE") == null) {
            loader.displayImage("drawable://" + R.drawable.icon_default_loadding,iv_volunteermovement_1, ImageLoaderDisplayOpts.getCommonPhotoOpts());
        } else {
            loader.displayImage("" + list.get(position).get("PICTURE"),iv_volunteermovement_1, ImageLoaderDisplayOpts.getCommonPhotoOpts());
        }

        // Concatenating with "" shows a missing key as the text "null".
        tv_title_volunteermovement.setText("" + list.get(position).get("TOPICSNAME"));
        tv_content_volunteermovement.setText("" + list.get(position).get("content"));
        // The start and end times are joined with a hyphen, for example STARTTIME, "-", then
        // ENDTIME, and a missing value appears as "null".
        tv_volunteermovement_time.setText(list.get(position).get("STARTTIME") +"-"+ list.get(position).get("ENDTIME"));
        // Shows DOCTOR over ACCEPT; for example, values 3 and 10 give "3/10".
        tv_volunteermovement_peoplecount.setText("" + list.get(position).get("DOCTOR") + "/" + list.get(position).get("ACCEPT"));

        return convertView;
    }
}
