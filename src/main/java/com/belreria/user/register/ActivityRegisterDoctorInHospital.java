/*
 * Lists a hospital's departments and the doctors of the selected one, then opens a doctor's detail
 * screen. findViewByID reads the hospital extra and several descriptive strings. It sets up the
 * department list (lv_areas over one_list) and the pull-to-refresh doctor list (over two_list),
 * then requests departments. The department callback hands its results to the Handler as a
 * category_id message, which appends them and requests the doctors of the first department.
 * Tapping another department clears two_list and reloads it, and tapping a doctor opens
 * ActivityRegisterDoctorDetails. The progress dialog shown before a request is closed by the
 * callback that ends that chain.
 */
package com.belreria.user.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lanverel.main.R;
import com.belreria.user.adapter.AppointHospitalAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpConfig;
import com.belreria.user.dao.entity.CategoryList;
import com.belreria.user.dao.entity.NYRegisterResult;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.util.HttpManager;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取科室，然后获取部分可预约的医生
 */
public class ActivityRegisterDoctorInHospital extends UserBaseActivity {
    /**
     * Message codes for handler: department results arrive as category_id, while request start and
     * failure are posted as category_start and category_err, the latter with the failure text as
     * obj.
     */
    public static final int category_id    = 1004;
    public static final int category_err    = 2004;
    public static final int category_start    = 3004;


    /**
     * Descriptive strings read from the intent extras; onIntroClick forwards them to
     * AppointHospitalDetails.
     */
    private String   PHONE;
    private String   ADDRESS;
    private String   UNIT_NAME;
    private String   UNIT_LEVEL;
    private String   UNIT_DETAIL;
    private String   UNIT_SERVICE;
    private String   UNIT_ID;
    private CategoryList             hospital;
    private String url_department = HttpConfig.remoteUrl + "getDepartment";
    private String url_doctor = HttpConfig.remoteUrl+"getDoctor";
    private AppointHospitalAdapter   oneAdapter;
    private AppointHospitalAdapter   twoAdapter;
    /**
     * one_list backs oneAdapter (departments) and two_list backs twoAdapter (doctors); both are
     * filled in place, so the adapters must keep these same instances.
     */
    private List<CategoryList>       one_list = new ArrayList<CategoryList>();
    private List<CategoryList>       two_list = new ArrayList<CategoryList>();


    /**
     * Built while the activity is constructed, so its messages are handled on the main thread,
     * where the lists and adapters may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case category_id:
                    // arg1 carries the type given to getDepartments, which findViewByID passes as
                    // 1.
                    if (msg.arg1 == 1) {
                        List<CategoryList> temp = (List<CategoryList>) msg.obj;
                        if (temp != null && temp.size() > 0) {
                            // Doctors are requested for the first department, e.g. departments [A,
                            // B] load A's doctors; the progress dialog is left open for that
                            // request's callbacks to close.
                            getDoctors(UNIT_ID,temp.get(0).getDEP_ID(),2);
                            one_list.addAll(temp);
                            oneAdapter.notifyDataSetChanged();
                        } else {
                            // With no departments no doctor request follows, so the dialog has to
                            // be closed here.
                            DialogFactory.dismissDiolog();
                        }
                    }
                    break;
            }
        }
    };

    @ViewInject(R.id.lv_hospital)
    private PullToRefreshListView mRefreshListView;
    private ListView              mListView2;
    @ViewInject(R.id.lv_areas)
    private ListView              lv_areas;
    @ViewInject(R.id.btn_intro)
    private Button                btn_intro;

    @ViewInject(R.id.btn_right)
    private TextView                  btn_right;
    @ViewInject(R.id.ll_area)
    private LinearLayout              ll_area;

    // 上下拉刷新事件
    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener =
            new PullToRefreshBase.OnRefreshListener<ListView>() {

                // Pull-down cannot reach this listener because findViewByID disables pull-refresh;
                // only onPullUpToRefresh can fire.
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    getHostpitalByArea();
                }
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    getHostpitalByArea();
                }

            };


    @Override
    protected void findViewByID() {

        // setContentView must come before ViewUtils.inject, which resolves the @ViewInject fields
        // from this layout.
        setContentView(R.layout.activity_appoint_book_detail);
        ViewUtils.inject(this);
        // The hospital extra is required; without it getUNIT_ID throws a NullPointerException. The
        // string extras may be absent and are then null.
        hospital = (CategoryList) getIntent().getSerializableExtra("hospital");
        UNIT_ID = hospital.getUNIT_ID();
        UNIT_NAME = getIntent().getStringExtra("UNIT_NAME");
        UNIT_LEVEL = getIntent().getStringExtra("UNIT_LEVEL");
        PHONE = getIntent().getStringExtra("PHONE");
        ADDRESS = getIntent().getStringExtra("ADDRESS");
        UNIT_DETAIL = getIntent().getStringExtra("UNIT_DETAIL");
        UNIT_SERVICE = getIntent().getStringExtra("UNIT_SERVICE");
        btn_right.setText(UNIT_NAME);
        btn_intro.setVisibility(View.GONE);
        mRefreshListView.setOnRefreshListener(mOnRefreshListener);// 下拉刷新事件
        // The doctor adapter and click listener go on the inner ListView returned by
        // getRefreshableView, not on the pull-to-refresh wrapper.
        mListView2 = mRefreshListView.getRefreshableView();
        mRefreshListView.setPullLoadEnabled(true);
        mRefreshListView.setPullRefreshEnabled(false);
        mListView2.setSelector(android.R.color.transparent);
        // The type given to MainOnItemClick chooses its branch: 1 reloads doctors for a
        // department, 2 opens the doctor screen.
        lv_areas.setOnItemClickListener(new MainOnItemClick(1));
        mListView2.setOnItemClickListener(new MainOnItemClick(2));

        // Each adapter gets, as its last argument, the same 1 or 2 as its list's click listener.
        oneAdapter = new AppointHospitalAdapter(this, one_list,1);
        lv_areas.setAdapter(oneAdapter);
        twoAdapter = new AppointHospitalAdapter(this, two_list,2);
        mListView2.setAdapter(twoAdapter);

        // This dialog stays up until the first department's doctors arrive, or until a request
        // fails or returns no departments.
        DialogFactory.showProgressDialog(ActivityRegisterDoctorInHospital.this, "请稍后...", false);
        getDepartments(UNIT_ID,1);
    }

    /**
     * 获取科室
     * @param UNIT_ID
     * @param type
     */
    private void getDepartments(String UNIT_ID,final int type) {

        RequestParams params = new RequestParams();
        // Posts the hospital's UNIT_ID as uid, with show_all set to "1".
        params.addBodyParameter("uid", UNIT_ID);
        params.addBodyParameter("show_all","1");
        HttpManager.getHttpUtils().send(HttpRequest.HttpMethod.POST,
                this.url_department,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // A code of 1 means message holds a JSON array of departments; it is
                        // parsed here and handed to the handler with type as arg1. Any other code
                        // only closes the dialog, and no doctors are loaded.
                        Result result = JSON.parseObject(responseInfo.result, Result.class);
                        if (result.getCode() == 1) {
                            handler.sendMessage(handler.obtainMessage(category_id,type,0,
                                    JSONArray.parseArray(result.getMessage(), CategoryList.class)));
                        } else {
                            DialogFactory.dismissDiolog();
                        }
                    }

                    @Override
                    public void onStart() {
                        handler.sendMessage(handler.obtainMessage(category_start));
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Closes the dialog and posts category_err with the failure text; the
                        // chain stops here, so no doctor request is made.
                        DialogFactory.dismissDiolog();

                        handler.sendMessage(handler.obtainMessage(category_err,msg));
                    }
                });
    }

    /**
     * 获取该科室的所有医生
     * @param depid 科室ID
     */
    private void getDoctors(String uid,String depid,final int type) {

        RequestParams params = new RequestParams();
        // Unlike getDepartments, this request names the hospital unit_id and adds the department
        // as dep_id.
        params.addBodyParameter("dep_id",depid);
        params.addBodyParameter("unit_id",uid);


        HttpManager.getHttpUtils().send(HttpRequest.HttpMethod.POST, this.url_doctor, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Dismissed first so the dialog closes on every success, whatever the response
                // holds.
                DialogFactory.dismissDiolog();
                Result r = Result.parseResult(responseInfo.result);
                if (r.getCode() == 1) {
                    // The message is a second JSON layer: a state above 0 means data holds an
                    // array of doctors to append; otherwise the server's msg is shown as a long
                    // toast and the list is left as it is.
                    NYRegisterResult nyRegisterResult = JSON.parseObject(r.getMessage(), NYRegisterResult.class);
                    if (nyRegisterResult.getState() > 0) {
                        // Appends, so the department tap clears two_list before calling here to
                        // keep only one department's doctors.
                        two_list.addAll(JSONArray.parseArray(nyRegisterResult.getData(), CategoryList.class));
                        twoAdapter.notifyDataSetChanged();
                    } else {
                        showLongToast(nyRegisterResult.getMsg());
                    }
                }
            }

            @Override
            public void onStart() {
                handler.sendMessage(handler.obtainMessage(category_start));
                super.onStart();

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Closes the dialog and posts category_err with the failure text.
                DialogFactory.dismissDiolog();

                handler.sendMessage(handler.obtainMessage(category_err,s));
            }
        });
    }

    private void getHostpitalByArea() {

    }


    @OnClick(R.id.iv_back)
    public void onBackClick(View v) {
        finish();
    }

    @OnClick(R.id.btn_intro)
    public void onIntroClick(View v) {

        // Forwards the six descriptive strings taken from this screen's own extras.
        final Intent intent = new Intent(this, AppointHospitalDetails.class);
        final Bundle bundle = new Bundle();

        bundle.putString("UNIT_NAME", UNIT_NAME);
        bundle.putString("ADDRESS", ADDRESS);
        bundle.putString("PHONE", PHONE);
        bundle.putString("UNIT_LEVEL", UNIT_LEVEL);
        bundle.putString("UNIT_DETAIL", UNIT_DETAIL);
        bundle.putString("UNIT_SERVICE", UNIT_SERVICE);

        intent.putExtras(bundle);
        LogUtils.e("bundle=====>>>" + bundle);
        startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class MainOnItemClick implements AdapterView.OnItemClickListener {
        /**
         * 1 for the department list, 2 for the doctor list; fixed at construction.
         */
        private int type;
        public MainOnItemClick(int type) {
            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            switch (this.type) {
                case 1://科室跳转
                    // Opens the dialog that getDoctors' callbacks close, and empties two_list
                    // first so the response replaces the previous department's doctors.
                    DialogFactory.showProgressDialog(ActivityRegisterDoctorInHospital.this, "请稍后...", false);
                    two_list.clear();
                    // position indexes one_list, the list the department adapter shows.
                    getDoctors(UNIT_ID,one_list.get(position).DEP_ID,2);
                    break;
                case 2://进入预约
                    final Intent intent = new Intent(ActivityRegisterDoctorInHospital.this, ActivityRegisterDoctorDetails.class);
                    final Bundle bundle = new Bundle();

                    // ActivityRegisterDoctorDetails reads the hospital and doctor objects; the
                    // separate fields after them copy values from the same doctor row.
                    bundle.putSerializable("hospital", hospital);
                    bundle.putSerializable("doctor", two_list.get(position));

                    bundle.putString("IMAGE", two_list.get(position).IMAGE);
                    bundle.putString("EXPERT", two_list.get(position).EXPERT);
                    bundle.putString("UNIT_NAME", two_list.get(position).UNIT_NAME);
                    bundle.putString("DEP_NAME", two_list.get(position).DEP_NAME);
                    bundle.putString("DOCTOR_NAME", two_list.get(position).DOCTOR_NAME);

                    bundle.putString("ZCID", two_list.get(position).ZCID);
                    bundle.putDouble("GUAHAO_AMT", two_list.get(position).GUAHAO_AMT);
                    bundle.putString("TO_DATE", two_list.get(position).TO_DATE);
                    bundle.putString("TIME_TYPE_DESC", two_list.get(position).TIME_TYPE_DESC);
                    bundle.putString("yuyue_id", two_list.get(position).yuyue_id);
                    bundle.putString("order_no", two_list.get(position).order_no);
                    bundle.putString("his_take_no", two_list.get(position).his_take_no);

                    LogUtils.e("bundle传递的参数为：" + bundle);

                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    }
}
