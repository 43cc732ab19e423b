/*
 * Shows one hospital's photo, name, introduction and address in a list header and pages its
 * doctors beneath it. getNativeData takes the Hospital passed in the launching intent and fills
 * the header. getNetData then asks HospitalDaoNet.inlineDoctorList for page 1 while a progress
 * dialog shows. Pulling up requests the next page, and the callback either replaces or appends
 * rows in doctorList, the same list the SearchDoctorAdapter displays. currentPage is shared by the
 * pull listener and the callback, which steps it back when a later page fails or comes back empty.
 */
package com.belreria.user.online_clinic.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.adapter.SearchDoctorAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Hospital;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.HospitalDaoNet;
import com.belreria.user.online_clinic.doctor.ActivityDoctorDetail;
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

public class HospitalAndDoctorActivity extends UserBaseActivity implements AdapterView.OnItemClickListener {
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

    /**
     * Set from the intent extras and read by setData2UI to fill the header.
     */
    private Hospital mHospital;

    private ImageLoader loader = ImageLoader.getInstance();
    /**
     * Page number sent with each doctor-list request, starting at 1; the pull listener moves it
     * before a load and the callback lowers it again when that load brings nothing.
     */
    private int currentPage = 1;
    /**
     * One map per doctor; the adapter is built on this same list, so it is changed in place and
     * followed by notifyDataSetChanged.
     */
    private List<Map> doctorList = new ArrayList<Map>();
    private SearchDoctorAdapter adapter;
    /**
     * Extras of the launching intent, kept so the details click can pass them on; it stays null
     * when the intent had none, and that click then does nothing.
     */
    private Bundle mBundle = null;

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_hospital_and_doctor_layout);
        View head = LayoutInflater.from(this).inflate(R.layout.item_head_hospital_and_doctor, null);
        ViewUtils.inject(this);// xUtils注解一下
        // The hospital views live in the header, so this second injection fills those fields from
        // the inflated header view.
        ViewUtils.inject(this, head);

        /** *********** 处理可刷新的ListView ********** */
        mRefreshListView.setPullLoadEnabled(true);
        // Only pull-up paging starts enabled; pull-down is switched on after a failed load so the
        // user can reload from page 1.
        mRefreshListView.setPullRefreshEnabled(false);
        mRefreshListView.setOnRefreshListener(mOnRefreshListener);
        mListView = mRefreshListView.getRefreshableView();
        // 设置ListView
        mListView.setCacheColorHint(0);// 解决ListView滚动时底色为黑色的问题
        mListView.setDivider(null);
        mListView.setDividerHeight(15);
        mListView.setSelector(android.R.color.transparent);// 去除点击的黄色（或蓝色）阴影
        // Added as not selectable, so a tap on the header is not reported as an item click, but
        // item positions still count it.
        mListView.addHeaderView(head, null, false);
        adapter = new SearchDoctorAdapter(doctorList, this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Restarting at page 1 makes the callback replace the rows instead of appending.
            currentPage = 1;
            getDoctorList();

        }

        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            currentPage++;
            getDoctorList();
        }
    };

    protected void getNativeData() {
        super.getNativeData();
        Intent mIntent = getIntent();
        if (mIntent != null && mIntent.getExtras() != null) {
            mBundle = mIntent.getExtras();
            // A Hospital is expected under key_hospital_details whenever there are any extras; its
            // id keys every doctor-list request.
            mHospital = (Hospital) mBundle.getSerializable("key_hospital_details");
            hospitalId = mHospital.getId();
            setData2UI();
        }
    }


    private void setData2UI() {
        loader.displayImage(mHospital.getPhotoUrl(), iv_hospital);
        // Prefixing with an empty string shows a null field as the text null instead of throwing.
        tv_hospital_name.setText("" + mHospital.getName());
        tv_introduce.setText("" + mHospital.getIntroduce());
        tv_address.setText("" + mHospital.getAddress());
    }

    @Override
    protected void getNetData() {
        super.getNetData();
        getDoctorList();
        DialogFactory.showProgressDialog(this, "请稍后...", false);
    }

    @OnClick(R.id.ll_details)
    public void onDetailsClick(View v) {
        if (mBundle != null) {
            Intent mIntent = new Intent();
            mIntent.putExtras(mBundle);
            goActivity(HospitalAndDoctorActivity.this, HospitalDetailsActivity.class, mIntent);
        }
    }

    private void getDoctorList() {
        if (hospitalId != null && !"".equals(hospitalId)) {
        }
        HospitalDaoNet.inlineDoctorList(hospitalId, currentPage, new HttpReturnImp() {

            @Override
            public <T> void HttpResult(T t) {
                if (t instanceof NetError) {
                    DialogFactory.dismissDiolog();
                    mRefreshListView.onPullDownRefreshComplete();
                    mRefreshListView.onPullUpRefreshComplete();
                    // Undoes the pull-up increment, so a failed request for page 3 leaves
                    // currentPage at 2 and the next pull-up asks for page 3 again.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    mRefreshListView.setPullRefreshEnabled(true);
                } else {

                    // An empty answer only closes the dialog and the pull indicators; the rows and
                    // the page number stay as they were.
                    if (t.equals("[]") || t.equals("")) {
                        DialogFactory.dismissDiolog();
                        mRefreshListView.onPullDownRefreshComplete();
                        mRefreshListView.onPullUpRefreshComplete();
                    } else if (t instanceof List) {
                        DialogFactory.dismissDiolog();
                        List<Map> data = (List) t;
                        // Page 1 replaces the rows, and any later page is appended after them. An
                        // empty later page steps the page number back.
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
                        // Once a page has loaded, pull-down is turned off again, leaving only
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

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The header takes position 0, so with one header a tap on position 1 reads doctorList
        // index 0 and passes its MEMBERID on as doctorId.
        int header = mListView.getHeaderViewsCount();
        Intent mIntent = new Intent();
        mIntent.putExtra("doctorId", doctorList.get(position - header).get("MEMBERID").toString());
        goActivity(context, ActivityDoctorDetail.class, mIntent);
    }
}
