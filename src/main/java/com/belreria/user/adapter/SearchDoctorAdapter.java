/*
 * Binds Map records of doctor data to a reusable introduce layout, recycling row views through a
 * ViewHolder stored as the view tag. Each row shows name, title, hospital, a department name
 * looked up from a code through MyApplication, a star rating, an avatar and an optional ADEPT
 * line. It also shows per-service prices, which setPrice derives by splitting comma-separated
 * SERVICE and PRICE strings and pairing each index with the holder's services array. The
 * constructor configures the Universal Image Loader singleton with a default configuration for its
 * context.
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
import com.belreria.user.MyApplication;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.views.MyRatingBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.Map;

public class SearchDoctorAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map> list;
    private ImageLoader loader;

    public SearchDoctorAdapter(List<Map> list, Context mContext) {
        super();
        this.mContext = mContext;
        this.list = list;
        // ImageLoader.getInstance returns one shared loader for the process; init applies a
        // default configuration built from this adapter's context.
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(mContext);
        loader = ImageLoader.getInstance();
        loader.init(configuration);
    }

    @Override
    public int getCount() {
        // No null check, so the list passed in must be non-null.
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
        ViewHolder holder;
        // Views are inflated only when no recycled view is given; otherwise the holder comes from
        // the tag. Every value shown must therefore be set on each call, or a recycled row would
        // keep the previous doctor's data.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).
                    inflate(R.layout.reusable_doctor_simple_introduce1_layout, null);
            holder.tv_doctor_name = (TextView) convertView.findViewById(R.id.tv_doctor_name);
            holder.tv_doctor_positon = (TextView) convertView.findViewById(R.id.tv_doctor_positon);
            holder.tv_doctor_hospitol = (TextView) convertView.findViewById(R.id.tv_doctor_hospitol);
            holder.tv_doctor_department = (TextView) convertView.findViewById(R.id.tv_doctor_department);
            holder.tv_doctor_goodat = (TextView) convertView.findViewById(R.id.tv_doctor_goodat);
            holder.iv_doctor_simple_head = (ImageView) convertView.findViewById(R.id.iv_doctor_simple_head);
            holder.tv_price_phone = (TextView) convertView.findViewById(R.id.tv_price_phone);
            holder.tv_price_line = (TextView) convertView.findViewById(R.id.tv_price_line);
            holder.tv_price_private = (TextView) convertView.findViewById(R.id.tv_price_private);
            holder.tv_price_visit = (TextView) convertView.findViewById(R.id.tv_price_visit);
            holder.stars_search_doctor = (MyRatingBar) convertView.findViewById(R.id.stars_search_doctor);
            // Order here must match the order of entries in SERVICE and PRICE: line, phone,
            // private, visit.
            holder.services[0] = holder.tv_price_line;
            holder.services[1] = holder.tv_price_phone;
            holder.services[2] = holder.tv_price_private;
            holder.services[3] = holder.tv_price_visit;
            // 设置ViewHolder成员数据，界面所需要显示的数据映射到ViewHolder
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Concatenating with "" turns a missing key into the text "null" rather than throwing.
        holder.tv_doctor_name.setText(list.get(position).get("MEMBERNAME") + "");
        holder.tv_doctor_positon.setText(list.get(position).get("TITLE") + "");
        holder.tv_doctor_hospitol.setText(list.get(position).get("HOSPITAL") + "");
        // DEPARTMENT holds a code that is resolved to a name. A missing DEPARTMENT shows nothing.
        String departmentString = MyApplication.getDepartmentByCode("" + list.get(position).get("DEPARTMENT"));
        holder.tv_doctor_department.setText(departmentString);
        // PRICE and SERVICE must be non-null Strings: the casts fail on other types and setPrice
        // splits both.
        String price = (String) list.get(position).get("PRICE");
        String service = (String) list.get(position).get("SERVICE");
        setPrice(price,service,holder);
        // The "star" value must be an Integer, or the cast throws.
        holder.stars_search_doctor.setStars((Integer) list.get(position).get("star"));
        String avatar = (String) list.get(position).get("PHOTOURL");
        if (!CommonUtils.isTextEmpty(avatar)) {
            loader.displayImage(avatar, holder.iv_doctor_simple_head, ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
        } else {
            loader.displayImage("drawable://" + R.drawable.icon_default_doctor, holder.iv_doctor_simple_head);
        }
        // Both branches set visibility, because a recycled row may have been hidden or shown for
        // an earlier doctor.
        if("".equals(list.get(position).get("ADEPT")) || list.get(position).get("ADEPT") == null){
            holder.tv_doctor_goodat.setVisibility(View.GONE);
        }else{
            holder.tv_doctor_goodat.setVisibility(View.VISIBLE);
            holder.tv_doctor_goodat.setText(list.get(position).get("ADEPT") + "");
        }
        return convertView;
    }

    /**
     * SERVICE is split normally, so trailing empty entries are dropped, while PRICE uses limit -1
     * and keeps them, e.g. "10,20,," gives four prices. The loop runs over the service entries and
     * indexes both prices and the 4-slot services array. For example, SERVICE "1,0,1,1" and PRICE
     * "10,20,30,40" enable the line view with "10元", disable the phone view showing "20元", and
     * enable the last two.
     */
    private void setPrice(String price,String service,ViewHolder holder) {
        String[] services = service.split(",");
        String[] prices = price.split(",", -1);
        for (int i = 0, size = services.length; i < size; i++) {
            holder.services[i].setEnabled(!services[i].equals("0"));
            holder.services[i].setText(prices[i] + "元");
        }
    }


    /**
     * Static, so it holds no reference to the adapter; one instance lives in each row view's tag.
     */
    private static class ViewHolder {
        TextView tv_doctor_name,
                tv_doctor_positon,
                tv_doctor_hospitol,
                tv_doctor_department,
                tv_doctor_goodat,
                tv_price_phone,
                tv_price_line,
                tv_price_private,
                tv_price_visit;
        /**
         * Filled in getView by index so that setPrice can address each price view by the position
         * of its entry in SERVICE and PRICE.
         */
        TextView[] services = new TextView[4];
        ImageView iv_doctor_simple_head;
        MyRatingBar stars_search_doctor;
    }
}
