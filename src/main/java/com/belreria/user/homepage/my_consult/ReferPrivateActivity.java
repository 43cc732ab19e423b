/*
 * Shows the details of a private-doctor consultation and lets the user call the doctor, chat with
 * them or submit an evaluation. The base activity's hooks drive setup: findViewByID injects the
 * views, then getNativeData reads the user and intent extras and fills the doctor card from the
 * passed map before requesting the consultation's time window from the server. The key field is
 * shared by all handlers: it comes from the intent and turns to 0 once an evaluation succeeds,
 * after which leaving or chatting hands a result back to the caller.
 */
package com.belreria.user.homepage.my_consult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.homepage.my_consult.im.ActivityChat;
import com.belreria.user.homepage.my_consult.im.OrderEvaluateActivity;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.MyRatingBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.Map;

public class ReferPrivateActivity extends UserBaseActivity {

    private String consultId;
    /**
     * Doctor record passed in as a serializable extra; setData2View reads every displayed field
     * from it, and it is forwarded unchanged to the evaluation screen.
     */
    private Map doctorMap;
    private String doctorID;//医生ID
    @ViewInject(R.id.iv_doctor_simple_head)
    private ImageView iv_doctor_simple_head;
    @ViewInject(R.id.tv_doctor_name)
    private TextView tv_doctor_name;
    @ViewInject(R.id.tv_doctor_department)
    private TextView tv_doctor_department;
    @ViewInject(R.id.rating)
    private MyRatingBar rating;
    @ViewInject(R.id.tv_doctor_hospitol)
    private TextView tv_doctor_hospitol;
    @ViewInject(R.id.tv_doctor_hospitol_position)
    private TextView tv_doctor_hospitol_position;
    @ViewInject(R.id.btn_balance_back)
    private Button btn_back;
    @ViewInject(R.id.go2prise)
    private TextView go2prise;
    private String memberName;
    private String headPhoto;
    private int starts;
    private String title;
    private String hostptial;
    private String departments;
    private String offerService;
    private String introduce;
    private String specialty;
    private int photoCount;
    private String sales;
    private int fans;
    private float good;
    private float percent;
    private boolean isPic = false;
    private int caseHistory = -1;
    private String memberId = "";
    private int state = -1;
    private ImageLoader loader = ImageLoader.getInstance();
    /**
     * Evaluation flag read from the intent extra "0" (default -1); 0 means already evaluated,
     * which blocks a second evaluation and makes back and chat report a result.
     */
    private int key = -1;
    private String fromPhone = "";
    /**
     * Defaults to -1 when the intent has no "ordersId", and that -1 is then sent with the call
     * request.
     */
    private int ordersId;// 订单Id
    private int type;
    /**
     * Request code 100 used to recognise the evaluation screen's reply in onActivityResult.
     */
    private int myRequestCode = 100;
    private UserInfo mUserInfo;
    private String price;//获取价格
    private String service;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_day)
    private TextView tv_day;
    /**
     * The five strings below hold the server reply to the details request; they stay empty until
     * it arrives.
     */
    private String days = "";
    private String allTime = "";
    private String useTime = "";//已用时间
    private String startTime = "";
    private String endTime = "";

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_refer_private_layout);
        // Injection must follow setContentView so the annotated fields resolve against this
        // layout.
        ViewUtils.inject(this);

        // The evaluation entry starts hidden; onActivityResult only relabels it.
        go2prise.setVisibility(View.GONE);
    }

    @Override
    protected void getNativeData() {
        super.getNativeData();
        Intent mIntent = getIntent();
        UserInfo mInfo = MyApplication.getUserInfo();
        // Without a logged-in user, fromPhone and memberId keep their empty defaults and are sent
        // as empty strings.
        if (mInfo != null) {
            fromPhone = mInfo.getPhone();
            memberId = mInfo.getMemberId();
        }

        // With no extras at all, the doctor card and time window are left blank.
        if (mIntent != null && mIntent.getExtras() != null) {
            doctorMap = (Map) mIntent.getExtras().getSerializable("doctorMap");

            doctorID = mIntent.getStringExtra("otherid");
            consultId = mIntent.getStringExtra("consultid");
            type = mIntent.getIntExtra("type", 0);
            key = mIntent.getIntExtra("0", -1);
            ordersId = mIntent.getIntExtra("ordersId", -1);
            // The card is filled from local data first, so it shows while the network request is
            // still running.
            setData2View();
            gePrivateDoctorDetails(consultId);
        }

    }

    private void gePrivateDoctorDetails(String consultId) {

        LogUtils.e("consultId = " + consultId);
        // A null or empty consult id skips the request entirely, so no progress dialog appears and
        // the time fields stay unset.
        if (consultId != null && !"".equals(consultId)) {
            DialogFactory.showProgressDialog(ReferPrivateActivity.this, "请稍后...", false);
            AccountDaoNet.getPrivateDoctorDetails(consultId, new HttpReturnImp() {
                @Override
                public <T> void HttpResult(T result) {
                    // Any non-Map result, including a failed request, is treated as an error: the
                    // dialog closes and a retry toast shows.
                    if (result instanceof Map) {
                        LogUtils.e("获取map = ");
                        DialogFactory.dismissDiolog();
                        Map map = (Map) result;
                        // Each key is read with toString, so the reply must contain SURPLUS,
                        // CANLENGTH, PHONEDETAILS, STARTTIME and ENDTIME; a SURPLUS of 12, for
                        // example, appears as "12天".
                        days = map.get("SURPLUS").toString();
                        allTime = map.get("CANLENGTH").toString();
                        map.get("PHONEDETAILS").toString();
                        startTime = map.get("STARTTIME").toString();
                        endTime = map.get("ENDTIME").toString();
                        LogUtils.e("days = " + days);
                        LogUtils.e("startTime = " + startTime);
                        LogUtils.e("endTime = " + endTime);
                        // The period is shown as start and end joined by a separator, in the
                        // server's own formatting.
                        tv_time.setText(startTime + "至" + endTime);
                        tv_day.setText(days + "天");
                        LogUtils.e("==========================");
                    } else {
                        DialogFactory.dismissDiolog();
                        showLongToast("获取失败,请重试");
                    }
                }
            });
        }


    }


    private void setData2View() {
        // Name and photo go through getNotNullStr, while the fields built with + "" turn a missing
        // value into the text "null".
        memberName = StringUtil.getNotNullStr((String) doctorMap.get("MEMBERNAME"));// 医生名字
        LogUtils.e("memberName = " + memberName);
        headPhoto = StringUtil.getNotNullStr((String) doctorMap.get("PHOTOURL")); // 头像
        LogUtils.e("headPhoto = " + headPhoto);

        // The cast and unboxing require "star" to hold an Integer in the map.
        starts = (Integer) doctorMap.get("star");
        LogUtils.e("starts = " + starts);
        title = doctorMap.get("TITLE") + "";
        LogUtils.e("title = " + title);
        hostptial = doctorMap.get("HOSPITAL") + "";
        LogUtils.e("hostptial = " + hostptial);

        // The department is stored as a code and translated to a display name by the application.
        departments = MyApplication.getDepartmentByCode(doctorMap.get("DEPARTMENT") + ""); // 科室
        LogUtils.e("department = " + departments);
        offerService = (String) doctorMap.get("SERVICE");
        LogUtils.e("offerService = " + offerService);
        introduce = doctorMap.get("INTRO") + "";
        LogUtils.e("introduce = " + introduce);
        specialty = doctorMap.get("SPECIALTY") + "";
        LogUtils.e("specialty = " + specialty);

        LogUtils.e("doctorID = " + doctorID);

        LogUtils.e("GOOD = " + doctorMap.get("GOOD"));

        LogUtils.e("comment = " + doctorMap.get("comment"));

        sales = (String) doctorMap.get("SALES");

        price = (String) doctorMap.get("PRICE");
        service = (String) doctorMap.get("SERVICE");

        LogUtils.e("BuyLine获取数据 ===============price = " + price + " service="
                + service + " doctorID = " + doctorID);

        tv_doctor_name.setText(memberName + "");
        tv_doctor_department.setText(title + "");
        rating.setStars(starts);
        tv_doctor_hospitol.setText(hostptial + "");
        tv_doctor_hospitol_position.setText(departments + "");
        if (headPhoto != null && !"".equals(headPhoto)) {
            loader.displayImage(headPhoto, iv_doctor_simple_head, ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
        } else {
            loader.displayImage("drawable://" + R.drawable.icon_case, iv_doctor_simple_head, ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
        }
    }


    @OnClick(R.id.btn_balance_back)
    public void onBackClick(View view) {
        // Only after an evaluation is the caller told via RESULT_OK with extra "0" = 0; otherwise
        // the activity just closes with no result set.
        if (key == 0) {
            Intent mIntent = new Intent();
            mIntent.putExtra("0", 0);
            setResult(Activity.RESULT_OK, mIntent);
        }
        finish();

    }

    @OnClick(R.id.go2prise)
    public void onGo2Prise(View view) {

        // Once key is 0, from the intent or a returned evaluation, a second evaluation is refused
        // with a toast.
        if (key == 0) {
            Toast.makeText(ReferPrivateActivity.this, "您已经评价过了!", Toast.LENGTH_SHORT).show();
        } else {
            Intent mIntent = new Intent(ReferPrivateActivity.this,
                    OrderEvaluateActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("map", (Serializable) doctorMap);
            mIntent.putExtras(mBundle);
            mIntent.putExtra("doctorId", doctorID); // 医生Id
            mIntent.putExtra("consultId", consultId); // 咨询单Id
            mIntent.putExtra("memberId", memberId); // 用户Id
            // Type 11 and the doctor, consult and member ids tell the evaluation screen which
            // consultation it rates; its reply comes back under myRequestCode.
            mIntent.putExtra("type", 11);
            LogUtils.i("consultid =" + consultId);
            LogUtils.i("otherid =" + doctorID);
            LogUtils.i("memberid =" + memberId);
            startActivityForResult(mIntent, myRequestCode);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled evaluation returns early and leaves the label and key unchanged.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == myRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // This local key shadows the field; only the case 0 branch copies it into
                    // this.key, so other values change nothing.
                    int key = data.getIntExtra("0", -1);
                    switch (key) {
                        case 0: // 评价
                            go2prise.setText("已评价");
                            // Storing 0 here makes later evaluate clicks show the toast and makes
                            // back and chat report the evaluation to the caller.
                            this.key = key;
                            state = 0;
                            break;

                    }
                }
            }
        }
    }


    @OnClick(R.id.tv_phone)
    public void onPhoneClick(View view) {
        DialogFactory.showProgressDialog(ReferPrivateActivity.this, "拨打中...", false);
        // doctorID must be numeric for parseInt, and consultId is sent as text, becoming "null" if
        // it was never supplied.
        DoctorDaoNet.callPhone(Integer.parseInt(doctorID), fromPhone + "", consultId + "", ordersId, "", new HttpReturnImp() {
            @Override
            public <T> void HttpResult(T result) {
                if (result instanceof Result) {
                    int resultCode = ((Result) result).getCode();
                    switch (resultCode) {
                        // The server replies with code 1 when the call is placed and the doctor
                        // will ring back; code 0 means the call is outside the allowed time
                        // window, shown in a dialog rather than a toast.
                        case 1: // 拨打成功
                            DialogFactory.dismissDiolog();
                            showLongToast("拨打成功,请等待医生回拨");
                            break;
                        case 0:
                            DialogFactory.dismissDiolog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ReferPrivateActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("请在有效时间段拨打");
                            builder.show();
                            break;
                        // Every other code, like a non-Result reply, ends in the same retry toast;
                        // each branch closes the progress dialog first.
                        default:
                            DialogFactory.dismissDiolog();
                            showLongToast("拨打失败,请重试");
                            break;
                    }
                } else {
                    DialogFactory.dismissDiolog();
                    showLongToast("拨打失败,请重试");
                }
            }
        });
    }

    @OnClick(R.id.tv_talk)
    public void onTalkClick(View view) {
        // Patient id and name come from the intent extras "1005" and "1006" and may be null.
        String patientId = getIntent().getStringExtra("1005");
        String patientName = getIntent().getStringExtra("1006");
        // consultId and doctorID must both parse as integers; the current key is passed so the
        // chat screen knows the evaluation state.
        ActivityChat.goChatActivity(ReferPrivateActivity.this, Integer.valueOf(consultId), patientId, patientName, "", Integer.valueOf(doctorID), key, 12);


        // The result is set without finishing, so the caller receives it only when this activity
        // later closes.
        if (key == 0) {
            Intent mIntent = new Intent();
            mIntent.putExtra("0", 0);
            setResult(Activity.RESULT_OK, mIntent);
        }

    }
}
