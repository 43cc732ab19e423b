/*
 * Shows one doctor's profile and bookable schedule, then hands a chosen slot to the appointment
 * screen. findViewByID reads the hospital and doctor CategoryList extras and fills the header
 * views from them. It then shows a progress dialog and posts to getSchedule. The response is
 * unwrapped by getScheduleList and appended to scheduleList, the same list the ScheduleListAdapter
 * was built on. Tapping a row, or the hangnum button, starts ActivityRegisterAppointment with
 * hospital, doctor and the chosen Schedule, but only when that row's LEFT_NUM is at least 1.
 */
package com.belreria.user.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lanverel.main.R;
import com.belreria.user.adapter.ScheduleListAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpConfig;
import com.belreria.user.dao.entity.CategoryList;
import com.belreria.user.dao.entity.NYRegisterResult;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.Schedule;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.HttpManager;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.ShowToast;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ActivityRegisterDoctorDetails extends UserBaseActivity {
    public static final int category_err = 2004;
    public static final int category_id = 1004;
    public static final int category_start = 3004;

    private String         UNIT_ID;
    private String         DEP_ID;
    private String         ZCID;
    private String         IMAGE;
    private String         EXPERT;
    private String         UNIT_NAME;
    private String         DEP_NAME;
    private String         DOCTOR_NAME;
    private String         TO_DATE;
    private String         TIME_TYPE_DESC;
    private String         yuyue_id;
    private String         order_no;
    private String         his_take_no;
    private double         GUAHAO_AMT;
    private CategoryList   hospital;
    private CategoryList   doctor;
    private ImageLoader    loader    = ImageLoader.getInstance();
    private ScheduleListAdapter listAdapter;
    /**
     * The same list instance is handed to listAdapter, so the network callback fills it in place
     * and then calls notifyDataSetChanged; replacing the field with a new list would leave the
     * adapter showing the old one.
     */
    private List<Schedule> scheduleList = new ArrayList<Schedule>();

    @ViewInject(R.id.doctor_icon)
    private ImageView doctor_icon;
    @ViewInject(R.id.doctor_name)
    private TextView doctor_name;
    @ViewInject(R.id.doctor_title)
    private TextView doctor_title;
    @ViewInject(R.id.doctor_hosp)
    private TextView doctor_hosp;
    @ViewInject(R.id.doctor_intro)
    private TextView doctor_intro;
    @ViewInject(R.id.listView)
    private ListView listView;
    private BitmapUtils bitmapUtils;

    /**
     * Title names indexed by the doctor's ZCID after CommonUtils.str2Int; the 29 entries accept
     * values 0 to 28, and any other value throws ArrayIndexOutOfBoundsException when the title is
     * set.
     */
    private String[] zicArr = {"", "主任医师", "副主任医师", "主治医师", "医师", "医士",
       "副主任药师", "主任药师", "主管药师", "药师", "药士", "暂无",
       "技师", "副主任护师", "主任护师", "主管护师", "护师", "护士",
       "副主任检验技师", "主管检验师", "检验师", "副主任技师", "主任技师", "主管技师", "技士",
       "研究员", "教授", "副教授", "住院医师"
    };


    @Override
    protected void findViewByID() {

        // The layout must be set before ViewUtils.inject, which resolves each @ViewInject field by
        // ID from it; injecting first would leave those fields null.
        setContentView(R.layout.activity_appoint_book_doctordetail);
        ViewUtils.inject(this);
        final Intent intent = getIntent();
        // Both extras are required: a missing hospital or doctor makes the following getter calls
        // throw a NullPointerException.
        hospital = (CategoryList) intent.getSerializableExtra("hospital");
        doctor = (CategoryList) intent.getSerializableExtra("doctor");


        UNIT_ID = hospital.getUNIT_ID();
        DEP_ID = doctor.getDEP_ID();
        IMAGE = doctor.getIMAGE();

        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.display(doctor_icon, doctor.getIMAGE());

        if (doctor.getIMAGE() != null && !"".equals(doctor.getIMAGE())) {
            loader.displayImage(doctor.getIMAGE(), doctor_icon, ImageLoaderDisplayOpts.getDoctorPhotoOpts());
        } else {
            loader.displayImage("drawable://" + R.drawable.icon_default_doctor, doctor_icon,
                    ImageLoaderDisplayOpts.getDoctorPhotoOpts());
        }

        doctor_name.setText(doctor.getDOCTOR_NAME());
        doctor_title.setText(zicArr[CommonUtils.str2Int(doctor.getZCID())]);
        doctor_hosp.setText(hospital.getUNIT_NAME());
        // An EXPERT value of exactly "{}" is treated as no introduction and shown blank; any other
        // value goes straight to setText.
        if ("{}".equals(doctor.getEXPERT())) {
            doctor_intro.setText("");
        } else {
            doctor_intro.setText(doctor.getEXPERT());
        }

        listView.setOnItemClickListener(new MainOnItemClick());
        listAdapter = new ScheduleListAdapter(this, scheduleList);
        listView.setAdapter(listAdapter);

        // The dialog stays up until the schedule request ends; both onSuccess and onFailure
        // dismiss it.
        DialogFactory.showProgressDialog(ActivityRegisterDoctorDetails.this, "请稍后...", false);
        getScheduleNet(UNIT_ID,DEP_ID,doctor.getDOCTOR_ID(),1);
    }

    /**
     * 挂号
     *
     * @param v
     */
    @OnClick(R.id.hangnum)
    public void onHangNumClick(View v) {
        // books the first schedule row with places left, as a tap on that row does
        for (int i = 0; i < scheduleList.size(); i++) {
            if (scheduleList.get(i).getLEFT_NUM() >= 1) {
                // Calls the row listener directly, with the row index as both position and id, so
                // the button applies the same LEFT_NUM check and extras as a tap.
                new MainOnItemClick().onItemClick(listView, v, i, i);
                return;
            }
        }
        // Reached when the list is empty, including before the schedule has loaded, or when every
        // row has LEFT_NUM below 1.
        ShowToast.showToast("暂无可预约的号源");
    }

    @OnClick(R.id.iv_back)
    public void onBackClick(View v) {
        finish();
    }


    /**
     * 获取医生排班
     * @param UNIT_ID
     * @param DEP_ID
     * @param docid
     * @param type
     */
    private void getScheduleNet(String UNIT_ID, String DEP_ID, String docid, final int type) {
        // Posts unit_id, dep_id and doctor_id as form body fields to the getSchedule endpoint
        // under HttpConfig.remoteUrl.
        final String url = HttpConfig.remoteUrl + "getSchedule";
        final HttpUtils httpUtils = HttpManager.getHttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("unit_id", UNIT_ID);
        params.addBodyParameter("dep_id", DEP_ID);
        params.addBodyParameter("doctor_id", docid);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                DialogFactory.dismissDiolog();
                Result result = Result.parseResult(responseInfo.result);
                // Only a code of 1 fills the list; any other code, or a null from getScheduleList,
                // leaves it unchanged with no message to the user.
                if (result.getCode() == 1) {
                    List<Schedule> temp = getScheduleList(result.getMessage());
                    if (temp != null) {
                        // Appends rather than replaces, so rows from any earlier load stay in the
                        // list.
                        scheduleList.addAll(temp);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogFactory.dismissDiolog();
                ShowToast.showToast("获取失败，请重试！");
            }
        });
    }

    /**
     * The message is itself JSON: it is parsed into NYRegisterResult, and only a state above 0
     * leads to its data string being parsed as a Schedule array; a state of 0 or below returns
     * null, which onSuccess skips.
     */
    private List<Schedule> getScheduleList(String result) {
        NYRegisterResult r = JSON.parseObject(result, NYRegisterResult.class);
        if (r.getState() > 0) {
            return JSONArray.parseArray(r.getData(), Schedule.class);
        } else {
            return null;
        }
    }



    private class MainOnItemClick implements AdapterView.OnItemClickListener {

        public MainOnItemClick() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows with LEFT_NUM of 0 or less ignore the tap, so fully booked slots never open the
            // appointment screen.
            if(scheduleList.get(position).getLEFT_NUM()>=1){
                // Passes the same hospital and doctor objects this screen received, plus the
                // tapped Schedule, all as Serializable extras.
                final Intent intent = new Intent(ActivityRegisterDoctorDetails.this, ActivityRegisterAppointment.class);
                final Bundle bundle = new Bundle();
                bundle.putSerializable("hospital", hospital);
                bundle.putSerializable("doctor", doctor);
                bundle.putSerializable("schedule", scheduleList.get(position));

                intent.putExtras(bundle);
                startActivity(intent);
            }

        }
    }
}
