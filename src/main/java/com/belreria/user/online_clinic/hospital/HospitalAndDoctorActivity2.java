/*
 * Shows a hospital's details in a list header and pages its doctors beneath it, each with the fee
 * from ADDPRICE, so that a tapped doctor can be taken into PlusNumActivity. getNativeData reads
 * the Hospital from the launching intent and fills the header. getNetData shows a progress dialog
 * and asks HospitalDaoNet.inlineDoctorListWithPlusNumber for page 1. Pull-up requests further
 * pages; the callback replaces or appends rows in doctorList, and the inner Adapter draws each row
 * straight from that list. currentPage is shared by the pull listener and the callback, which
 * steps it back after a failed or empty later page.
 */
package com.belreria.user.online_clinic.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.ui.activity.PlusNumActivity;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Hospital;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.PlusNum;
import com.belreria.user.dao.net.HospitalDaoNet;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HospitalAndDoctorActivity2 extends UserBaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.iv_hospital)
    private ImageView iv_hospital;
    @ViewInject(R.id.tv_hospital_name)
    private TextView tv_hospital_name;
    @ViewInject(R.id.tv_introduce)
    private TextView tv_introduce;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.ll_details)
    private LinearLayout ll_details;

    @ViewInject(R.id.lv_refresh)
    private PullToRefreshListView mRefreshListView;// 刷新视图组件
    private ListView mListView;


    private String hospitalId = "";

    private Hospital mHospital;

    private ImageLoader loader = ImageLoader.getInstance();
    /**
     * Page number of the next request, starting at 1; raised by pull-up, reset by pull-down,
     * lowered again by the callback when a later page brings nothing.
     */
    private int currentPage = 1;
    private List<Map> doctorList = new ArrayList<Map>();
    /**
     * Inner adapter that reads doctorList directly, so every change to that list must be followed
     * by notifyDataSetChanged.
     */
    private Adapter adapter;
    private Bundle mBundle = null;

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_hospital_and_doctor_layout);

        ViewUtils.inject(this);// xUtils注解一下

        View head = LayoutInflater.from(this).inflate(R.layout.item_head_hospital_and_doctor, null);
        // The hospital fields sit in the header, so they are injected from the inflated header
        // view after the activity's own injection.
        ViewUtils.inject(this, head);

        /** *********** 处理可刷新的ListView ********** */
        mRefreshListView.setPullLoadEnabled(true);
        // Only pull-up paging starts enabled; pull-down is turned on after a failed load so the
        // list can be reloaded from page 1.
        mRefreshListView.setPullRefreshEnabled(false);
        mRefreshListView.setOnRefreshListener(mOnRefreshListener);
        mListView = mRefreshListView.getRefreshableView();
        // 设置ListView
        mListView.setCacheColorHint(0);// 解决ListView滚动时底色为黑色的问题
        mListView.setDivider(null);
        mListView.setDividerHeight(15);
        mListView.setSelector(android.R.color.transparent);// 去除点击的黄色（或蓝色）阴影
        // The one-argument form adds the header as selectable, so it sits at position 0 and can
        // reach onItemClick, which skips that position.
        mListView.addHeaderView(head);
        adapter = new Adapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Restarting at page 1 makes the callback replace the rows.
            currentPage = 1;
            getDoctorList();

        }

        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Asks for the next page, for example page 2 after the first load, which the callback
            // appends.
            currentPage++;
            getDoctorList();
        }
    };

    protected void getNativeData() {
        super.getNativeData();
        Intent mIntent = getIntent();
        if (mIntent != null && mIntent.getExtras() != null) {
            mBundle = mIntent.getExtras();
            mHospital = (Hospital) mBundle.getSerializable("key_hospital_details");
            // A Hospital is expected under key_hospital_details whenever there are any extras; its
            // id keys every request.
            hospitalId = mHospital.getId();
            setData2UI();
        }
    }


    private void setData2UI() {
        loader.displayImage(mHospital.getPhotoUrl(), iv_hospital);
        // Prefixing with an empty string shows a null field as the text null.
        tv_hospital_name.setText("" + mHospital.getName());
        tv_introduce.setText("" + mHospital.getIntroduce());
        tv_address.setText("" + mHospital.getAddress());
    }

    @Override
    protected void getNetData() {
        super.getNetData();
        // The dialog goes up before the request; the callback dismisses it on failure, on an empty
        // answer or on a list.
        DialogFactory.showProgressDialog(this, "请稍后...", false);
        getDoctorList();
    }

    @OnClick(R.id.ll_details)
    public void onDetailsClick(View v) {
        // mBundle is null when the intent had no extras, and the click then does nothing.
        if (mBundle != null) {
            Intent mIntent = new Intent();
            mIntent.putExtras(mBundle);
            goActivity(HospitalAndDoctorActivity2.this, HospitalDetailsActivity.class, mIntent);
        }
    }

    private void getDoctorList() {
        if (hospitalId != null && "".equals(hospitalId)) {

        }
        HospitalDaoNet.inlineDoctorListWithPlusNumber(hospitalId, currentPage, new HttpReturnImp() {

            @Override
            public <T> void HttpResult(T t) {
                if (t instanceof NetError) {
                    showLongToast("获取失败,请重试");
                    // Undoes the pull-up increment, so a failed request for page 4 leaves
                    // currentPage at 3 and the next pull-up asks for 4 again.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    DialogFactory.dismissDiolog();
                    mRefreshListView.onPullDownRefreshComplete();
                    mRefreshListView.onPullUpRefreshComplete();
                    // Pull-down is enabled after a failure so the user can reload from page 1.
                    mRefreshListView.setPullRefreshEnabled(true);
                } else {

                    // An empty answer closes the dialog and pull indicators but leaves the rows
                    // and page number unchanged.
                    if (t.equals("[]") || t.equals("")) {
                        DialogFactory.dismissDiolog();
                        mRefreshListView.onPullDownRefreshComplete();
                        mRefreshListView.onPullUpRefreshComplete();
                    } else if (t instanceof List) {
                        DialogFactory.dismissDiolog();
                        List<Map> data = (List) t;
                        // Page 1 replaces the rows, and later pages are appended. An empty later
                        // page steps the page number back.
                        if (currentPage == 1) {
                            doctorList.clear();
                            doctorList.addAll(data);
                            adapter.notifyDataSetChanged();
                        } else if (data.isEmpty()) {
                            currentPage--;
                        } else {
                            doctorList.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                        mRefreshListView.onPullDownRefreshComplete();
                        mRefreshListView.onPullUpRefreshComplete();
                        // After a successful page pull-down is disabled again, leaving only
                        // pull-up paging.
                        mRefreshListView.setPullRefreshEnabled(false);
                    }
                }

            }
        });

    }

    @OnClick(R.id.iv_back_btn)
    public void onBackClick(View v) {
        finish();
    }

    /**
     * Count, item and id come straight from doctorList, the id being the position; these positions
     * exclude the header, which ListView places outside this adapter.
     */
    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return doctorList.size();
        }

        @Override
        public Object getItem(int position) {
            return doctorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is given; every field is set again
            // below, so nothing from an earlier row is left behind.
            if (convertView == null) {
                convertView = LayoutInflater.from(HospitalAndDoctorActivity2.this).inflate(R.layout.reusable_doctor_simple_introduce5_layout, null);
            }

            ImageView iv_doctor_simple_head = (ImageView) ViewHolder.getView(convertView, R.id.iv_doctor_simple_head);
            TextView tv_doctor_name = (TextView) ViewHolder.getView(convertView, R.id.tv_doctor_name);
            TextView tv_doctor_title = (TextView) ViewHolder.getView(convertView, R.id.tv_doctor_title);
            TextView tv_doctor_hospitol = (TextView) ViewHolder.getView(convertView, R.id.tv_doctor_hospitol);
            TextView tv_doctor_goodat = (TextView) ViewHolder.getView(convertView, R.id.tv_doctor_goodat);
            TextView price = (TextView) ViewHolder.getView(convertView, R.id.price);

            // Concatenation turns a missing PHOTOURL into the text null, which is why that text is
            // checked along with the empty string.
            String photoUrl = "" + doctorList.get(position).get("PHOTOURL");
            if (!"".equals(photoUrl) && photoUrl != null && !"null".equals(photoUrl)) {
                loader.displayImage(photoUrl, iv_doctor_simple_head, ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
            } else {
                // 无头像时显示默认头像
                loader.displayImage("drawable://" + R.drawable.icon_default_doctor, iv_doctor_simple_head, ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
            }
            tv_doctor_name.setText("" + doctorList.get(position).get("MEMBERNAME"));
            tv_doctor_title.setText("" + doctorList.get(position).get("TITLE"));
            tv_doctor_hospitol.setText("" + doctorList.get(position).get("HOSPITAL"));
            tv_doctor_goodat.setText("" + doctorList.get(position).get("SPECIALTY"));
            // The label is followed by ADDPRICE as given, or by the text null when the row lacks
            // it.
            price.setText("加号费: " + doctorList.get(position).get("ADDPRICE"));

            return convertView;
        }


    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the header, so position 1 maps to doctorList index 0; the guard also skips
        // taps when the list is empty.
        if (position > 0 && doctorList != null && doctorList.size() > 0) {
            Intent mIntent = new Intent(this, PlusNumActivity.class);
            Bundle mBundle = new Bundle();
            Map mDoctorInfo = doctorList.get(position - 1);
            // Six row fields are copied into a PlusNum, each prefixed with an empty string, so a
            // missing key becomes the text null.
            PlusNum mPlusNum = new PlusNum();
            String doctorId = "" + mDoctorInfo.get("MEMBERID");
            String department = "" + mDoctorInfo.get("DEPARTMENT");
            String doctorName = "" + mDoctorInfo.get("MEMBERNAME");
            String doctorTitle = "" + mDoctorInfo.get("TITLE");
            String price = "" + mDoctorInfo.get("ADDPRICE");
            String hospitalName = "" + mDoctorInfo.get("HOSPITAL");
            mPlusNum.setDoctorId(doctorId);
            mPlusNum.setDepartment(department);
            mPlusNum.setDoctorName(doctorName);
            mPlusNum.setDoctorTitle(doctorTitle);
            mPlusNum.setPrice(price);
            mPlusNum.setHospitalName(hospitalName);

            // PlusNumActivity receives the PlusNum under key_WTF; this local mBundle shadows the
            // field, so the stored launching extras stay unchanged.
            mBundle.putSerializable("key_WTF", mPlusNum);

            mIntent.putExtras(mBundle);
            goActivity(this, PlusNumActivity.class, mIntent);

        }
    }

}
