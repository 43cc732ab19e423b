/*
 * Shows one doctor's profile screen. It reads a doctor id from the launching intent, then sends
 * three network requests: the doctor's details, whether the current member follows the doctor, and
 * the doctor's comments. The details callback copies map values into fields, computes the
 * positive-rating percentage and calls setData2View. That method fills the header and enables or
 * disables four services (online, phone, private, visit) from comma-separated service, price and
 * sales strings. Service clicks require login and then read the enabled flags and doctorMap set
 * there, while the follow button toggles follow state through the network and keeps the fan count
 * and icon in step with the reply.
 */
package com.belreria.user.online_clinic.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.adapter.DoctCommendListAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.common.ActivityLogin;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.ListViewForScrollView;
import com.belreria.user.views.MyRatingBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityDoctorDetail extends UserBaseActivity {

    @ViewInject(R.id.btn_balance_back)
    private Button btn_back;
    @ViewInject(R.id.iv_doctor_simple_head)
    private ImageView iv_doctor_simple_head;
    @ViewInject(R.id.tv_doctor_name)
    private TextView tv_doctor_name;
    @ViewInject(R.id.tv_doctor_positon)
    private TextView tv_doctor_positon;
    @ViewInject(R.id.tv_doctor_hostptial_position)
    private TextView tv_doctor_hostptial_position;
    @ViewInject(R.id.btn_attention)
    private Button btn_attention;
    @ViewInject(R.id.ll_intrduce)
    private LinearLayout ll_intrduce;
    @ViewInject(R.id.tv_introduce)
    private TextView tv_introduce;
    @ViewInject(R.id.tv_doctor_hospitol)
    private TextView tv_doctor_hospitol;
    @ViewInject(R.id.start)
    private MyRatingBar ratingBar;
    @ViewInject(R.id.tv_doctor_good_reputation)
    private TextView tv_doctor_good_reputation;
    @ViewInject(R.id.tv_fans)
    private TextView tv_fans;
    @ViewInject(R.id.tv_doctor_goodat)
    private TextView tv_doctor_goodat;
    @ViewInject(R.id.lv_evaluate)
    private ListViewForScrollView mListView;// 评价列表
    @ViewInject(R.id.tv_more)
    private TextView tv_more;
    // 服务项
    // 电话咨询
    @ViewInject(R.id.ll_phone)
    private LinearLayout ll_phone;
    @ViewInject(R.id.iv_phone_photo)
    private ImageView iv_phone_photo;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_phone_price)
    private TextView tv_phone_price;
    @ViewInject(R.id.tv_phone_buycount)
    private TextView tv_phone_buycount;
    // 在线咨询
    @ViewInject(R.id.ll_line)
    private LinearLayout ll_line;
    @ViewInject(R.id.iv_line_photo)
    private ImageView iv_line_photo;
    @ViewInject(R.id.tv_line)
    private TextView tv_line;
    @ViewInject(R.id.tv_line_price)
    private TextView tv_line_price;
    @ViewInject(R.id.tv_line_buycount)
    private TextView tv_line_buycount;
    // 私人订制
    @ViewInject(R.id.ll_private)
    private LinearLayout ll_private;
    @ViewInject(R.id.iv_private_photo)
    private ImageView iv_private_photo;
    @ViewInject(R.id.tv_private)
    private TextView tv_private;
    @ViewInject(R.id.tv_private_price)
    private TextView tv_private_price;
    @ViewInject(R.id.tv_private_buycount)
    private TextView tv_private_buycount;
    // 出诊服务
    @ViewInject(R.id.ll_visit)
    private LinearLayout ll_visit;
    @ViewInject(R.id.iv_visit_photo)
    private ImageView iv_visit_photo;
    @ViewInject(R.id.tv_visit)
    private TextView tv_visit;
    @ViewInject(R.id.tv_visit_price)
    private TextView tv_visit_price;
    @ViewInject(R.id.tv_visit_buycount)
    private TextView tv_visit_buycount;
    @ViewInject(R.id.srollview)
    private ScrollView mScrollView;

    private ImageLoader loader = ImageLoader.getInstance();

    /**
     * Comes only from the launching intent's "doctorId" extra; while it is empty, getNetData and
     * getDoctorCommend send no request.
     */
    private String doctorId;// 医生ID
    private String memberName;// 医生姓名
    private String headPhoto;// 头像路径
    /**
     * Taken from the "star" value and passed unchanged to the rating bar.
     */
    private int starts;// 星级
    private String title;// 职称
    private String hostptial;// 所属医院
    private String department;// 所属科室
    private String introduce;// 医生简介
    private String adept;// 擅长
    private String service;
    /**
     * Comma-separated purchase counts in the fixed order online, phone, private, visit.
     */
    private String sales;// 销售量
    /**
     * Comma-separated prices in the same order as sales: online, phone, private, visit.
     */
    private String price;// 服务价格
    private int fans;// 粉丝量
    private int good;// 好评数
    private int comment;// 评论数
    /**
     * Comma-separated service switches in the same order; setData2View reads this copy rather than
     * service to decide which rows are enabled.
     */
    private String offerService;// 提供服务

    /**
     * Whole comment list from the last comment response; onMoreClick uses its size and hands it to
     * the list screen.
     */
    private List<Map> mapAll = new ArrayList<Map>();// 评价列表

    /**
     * Holds only the first comment, which is all the embedded list shows.
     */
    private List<Map> commendList = new ArrayList<Map>();
    /**
     * Kept between 0 and 100 as good divided by comment; 0 makes setData2View show the no-rating
     * placeholder.
     */
    private float percent;// 好评率

    /**
     * Decides whether a follow-button tap cancels or creates a follow; only network callbacks
     * change it.
     */
    private boolean isFoucse = false;// 是否关注了

    /**
     * These four flags are read by the service click handlers and written only through the
     * set*ServiceEnable methods, so each flag stays in step with how its row looks.
     */
    private boolean isPhoneEnable;// 是否开通了电话
    private boolean isLineEnable;// 是否开通了在线
    private boolean isPrivateEnable;// 是否开通私人
    private boolean isVisitEnable;// 是否开通了上门服务

    /**
     * Raw details response, passed as Serializable to the introduce and purchase screens; that
     * cast requires the response map object to implement Serializable.
     */
    private Map doctorMap;

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_doctor_details_layout);
        // Injection must follow setContentView because it resolves the @ViewInject fields and
        // @OnClick methods against the inflated layout.
        ViewUtils.inject(this);
        mListView.setCacheColorHint(0);//消除拖动时的黑屏问题
        mListView.setSelector(new ColorDrawable(0));//去除底色
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Only the follow button uses a plain listener; the other taps are bound to @OnClick
        // methods during injection.
        btn_attention.setOnClickListener(onClickListener);

    }

    /**
     * 设置电话服务是否开启
     *
     * @param isEnable
     */
    private void setPhoneServiceEnable(boolean isEnable) {
        // The enabled state of all four phone views and the flag change together, so what the row
        // shows matches what onPhoneServiceClick allows.
        tv_phone.setEnabled(isEnable);
        tv_phone_buycount.setEnabled(isEnable);
        tv_phone_price.setEnabled(isEnable);
        iv_phone_photo.setEnabled(isEnable);
        isPhoneEnable = isEnable;
    }

    /**
     * 设置在线服务是否开启
     *
     * @param isEnable
     */
    private void setLineServiceEnable(boolean isEnable) {
        // Same pairing for the online row; onLineServiceClick reads isLineEnable.
        tv_line.setEnabled(isEnable);
        tv_line_buycount.setEnabled(isEnable);
        tv_line_price.setEnabled(isEnable);
        iv_line_photo.setEnabled(isEnable);
        isLineEnable = isEnable;
    }

    /**
     * 设置私人服务是否开启
     *
     * @param isEnable
     */
    private void setPrivateServiceEnable(boolean isEnable) {
        // Same pairing for the private row; onPivateServiceClick reads isPrivateEnable.
        tv_private.setEnabled(isEnable);
        tv_private_buycount.setEnabled(isEnable);
        tv_private_price.setEnabled(isEnable);
        iv_private_photo.setEnabled(isEnable);
        isPrivateEnable = isEnable;
    }

    /**
     * 设置出诊服务是否开启
     *
     * @param isEnable
     */
    private void setVisitServiceEnable(boolean isEnable) {
        // Same pairing for the visit row; onVisitServiceClick reads isVisitEnable.
        tv_visit.setEnabled(isEnable);
        tv_visit_buycount.setEnabled(isEnable);
        tv_visit_price.setEnabled(isEnable);
        iv_visit_photo.setEnabled(isEnable);
        isVisitEnable = isEnable;
    }

    @Override
    protected void getNativeData() {
        Intent mIntent = getIntent();
        // With no extras doctorId stays null, and getNetData then sends nothing and leaves the
        // screen unfilled.
        if (mIntent != null && mIntent.getExtras() != null) {
            doctorId = mIntent.getExtras().getString("doctorId");
        }
    }

    //请求网络数据
    @Override
    protected void getNetData() {
        super.getNetData();
        if (!CommonUtils.isTextEmpty(doctorId)) {//判断doctorId是否为空
            DialogFactory.showProgressDialog(this, "", false);
            // The callback gets either a NetError or the details map; the progress dialog is
            // dismissed in both branches before anything else happens.
            DoctorDaoNet.getDoctorDetails(doctorId, new HttpReturnImp() {
                @Override
                public <T> void HttpResult(T t) {
                    if (t instanceof NetError) {
                        DialogFactory.dismissDiolog();
                        showLongToast("请求失败请重试");
                    } else if (t instanceof Map) {
                        DialogFactory.dismissDiolog();
                        doctorMap = (Map) t;
                        memberName = StringUtil.getNotNullStr((String) doctorMap.get("MEMBERNAME"));
                        headPhoto = StringUtil.getNotNullStr((String) doctorMap.get("PHOTOURL"));
                        starts = (Integer) doctorMap.get("star");
                        // Joining with an empty string turns any value into text, so a missing
                        // TITLE, HOSPITAL, INTRO or ADEPT becomes the text "null" rather than a
                        // null field.
                        title = doctorMap.get("TITLE") + "";
                        hostptial = doctorMap.get("HOSPITAL") + "";
                        // The department value is a code, translated to a display name through
                        // MyApplication.
                        department = MyApplication.getDepartmentByCode(doctorMap.get("DEPARTMENT") + "");
                        offerService = (String) doctorMap.get("SERVICE");
                        introduce = doctorMap.get("INTRO") + "";
                        adept = doctorMap.get("ADEPT") + "";

                        //判断“擅长”项是否为空
                        if (!"".equals(doctorMap.get("ADEPT")) && doctorMap.get("ADEPT") != null) {
                            tv_doctor_goodat.setText("" + adept);
                        } else {
                            tv_doctor_goodat.setVisibility(View.GONE);
                        }

                        fans = (Integer) doctorMap.get("FANS");
                        LogUtils.e("fans = " + fans);
                        LogUtils.e("GOOD = " + doctorMap.get("GOOD"));
                        LogUtils.e("comment = " + doctorMap.get("comment"));
                        good = (Integer) doctorMap.get("GOOD");
                        comment = (Integer) doctorMap.get("comment");
                        sales = (String) doctorMap.get("SALES");
                        price = (String) doctorMap.get("PRICE");
                        service = (String) doctorMap.get("SERVICE");
                        LogUtils.e("price = " + price + " service=" + service);

                        // Converting to float before dividing avoids integer division: good 7 and
                        // comment 9 give 77.77…, whereas int division would give 0.
                        float g = (float) good;
                        // Zero comments yield 0 instead of a division by zero, and setData2View
                        // shows that as the placeholder.
                        if (comment == 0) {
                            percent = 0;
                        } else {
                            percent = (g / comment) * 100;
                        }
                        LogUtils.e("percent = " + percent);

                        setData2View();
                        // The scroll view is made visible only here, after setData2View has filled
                        // the views.
                        mScrollView.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Sent without waiting for the details reply; this callback touches only isFoucse and
            // the follow button.
            DoctorDaoNet.getIsFoucse(memberId, doctorId, new HttpReturnImp() {
                @SuppressLint("NewApi")
                @Override
                public <T> void HttpResult(T t) {
                    // A map with RECORDID above 0 means followed; a map with 0 or less leaves
                    // isFoucse and the icon as they were; any non-map result is treated as not
                    // followed.
                    if (t instanceof Map) {
                        int id = (Integer) ((Map) t).get("RECORDID");
                        if (id > 0) {
                            LogUtils.e("已经关注=================");
                            isFoucse = true;
                            btn_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_foucs_cancel));
                        }
                    } else {
                        isFoucse = false;
                        btn_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_foucs_ok));
                    }
                }
            });
            // Third request, for the comments shown below the profile.
            getDoctorCommend();
        }
    }

    /**
     * @Description 设置页面数据
     */
    private void setData2View() {
        tv_doctor_name.setText(memberName);
        tv_doctor_positon.setText(title);
        tv_doctor_hostptial_position.setText(department);
        tv_introduce.setText(introduce);

        tv_doctor_hospitol.setText(hostptial);
        ratingBar.setStars(starts);
        // A percent of 0 covers both no comments and comments with no positive ones.
        if (percent == 0) {//若好评率为0
            tv_doctor_good_reputation.setText("暂无");
        } else {
            // Float text always has a decimal point, so cutting at it keeps the whole part:
            // 77.77778 becomes "77" and shows "77%(7/9)"; 100.0 becomes "100".
            String s = "" + percent;
            s = s.substring(0, s.indexOf("."));//截取小数点前的字符串
            LogUtils.e(s + "%" + "(" + good + "/" + comment + ")");
            tv_doctor_good_reputation.setText(s + "%" + "(" + good + "/" + comment + ")");
        }
        tv_fans.setText("" + fans);
        // The network photo is used when StringUtil.isStrNotNull returns true; otherwise the built-in
        // image is loaded.
        if (StringUtil.isStrNotNull(headPhoto)) {
            loader.displayImage(headPhoto, iv_doctor_simple_head, ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
        } else {
            loader.displayImage("drawable://" + R.drawable.icon_default_doctor,
                    iv_doctor_simple_head, ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
        }

        String lineService = "";
        String phoneService = "";
        String privateService = "";
        String visitService = "";
        // When SERVICE is null or empty this block is skipped and the four flags keep their
        // earlier values, false at first.
        if (offerService != null && !offerService.equals("")) {
            String[] services = offerService.split(",");
            //先设置服务项为未开启，再根据返回数据设置开启状态
            setPhoneServiceEnable(false);
            setLineServiceEnable(false);
            setPrivateServiceEnable(false);
            setVisitServiceEnable(false);
            // Positions are fixed and the string needs at least four parts. Only "0" disables a
            // service; any other text enables it, so "1,0,1,1" enables every row except phone.
            lineService = services[0];
            phoneService = services[1];
            privateService = services[2];
            visitService = services[3];

            if (lineService.equals("0")) {
                setLineServiceEnable(false);
            } else {
                setLineServiceEnable(true);
            }

            if (phoneService.equals("0")) {
                setPhoneServiceEnable(false);
            } else {
                setPhoneServiceEnable(true);
            }

            if (privateService.equals("0")) {
                setPrivateServiceEnable(false);
            } else {
                setPrivateServiceEnable(true);
            }

            if (visitService.equals("0")) {
                setVisitServiceEnable(false);
            } else {
                setVisitServiceEnable(true);
            }

        }

        // This runs after the service step, so an empty price disables a service even when SERVICE
        // enabled it. The -1 limit keeps trailing empty parts: "50,,30," gives ["50","","30",""],
        // so phone and visit show ￥0 and are disabled.
        if (price != null && !"".equals(price)) {
            String[] prices = price.split(",", -1);
            //若价格为空，则重置为0，并设置为未开启
            if (prices[0].equals("")) {
                prices[0] = "0";
                tv_line_price.setText("￥" + prices[0]);
                setLineServiceEnable(false);
            } else {
                tv_line_price.setText("￥" + prices[0]);
            }

            if (prices[1].equals("")) {
                prices[1] = "0";
                tv_phone_price.setText("￥" + prices[1]);
                setPhoneServiceEnable(false);
            } else {
                tv_phone_price.setText("￥" + prices[1]);
            }

            if (prices[2].equals("")) {
                prices[2] = "0";
                tv_private_price.setText("￥" + prices[2]);
                setPrivateServiceEnable(false);
            } else {
                tv_private_price.setText("￥" + prices[2]);
            }

            if (prices[3].equals("")) {
                prices[3] = "0";
                tv_visit_price.setText("￥" + prices[3]);
                setVisitServiceEnable(false);
            } else {
                tv_visit_price.setText("￥" + prices[3]);
            }
        }

        if (sales != null && !"".equals(sales)) {
            // Counts are placed by position, with index 0 online, 1 phone, 2 private, 3 visit,
            // matching the price order.
            String[] saless = sales.split(",");
            tv_phone_buycount.setText(saless[1] + "人已购买");
            tv_private_buycount.setText(saless[2] + "人已购买");
            tv_line_buycount.setText(saless[0] + "人已购买");
            tv_visit_buycount.setText(saless[3] + "人已购买");
        }
    }

    /**
     * @param view
     * @Description 点击电话服务的监听
     */
    @OnClick(R.id.ll_phone)
    public void onPhoneServiceClick(View view) {
        // Login is checked before the enabled flag, so a logged-out user is sent to login even for
        // a service the doctor lacks.
        if (go2Log()) {
            if (!isPhoneEnable) {
                showLongToast("该医生未提供电话服务哦");
            } else {
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                // The purchase screen gets the whole details map rather than single fields.
                mBundle.putSerializable("doctorMap", (Serializable) doctorMap);
                mIntent.putExtras(mBundle);
                goActivity(this, BuyPhoneActivity.class, mIntent);
            }
        }
    }

    /**
     * @param view
     * @Description 点击在线服务的监听
     */
    @OnClick(R.id.ll_line)
    public void onLineServiceClick(View view) {
        // Same order as the phone row: login first, then the online flag.
        if (go2Log()) {
            if (!isLineEnable) {
                showLongToast("该医生未提供在线咨询服务哦");
            } else {
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("doctorMap", (Serializable) doctorMap);
                mIntent.putExtras(mBundle);
                goActivity(this, BuyLineActivity.class, mIntent);
            }
        }

    }

    /**
     * @param view
     * @Description 点击私人订制的监听
     */
    @OnClick(R.id.ll_private)
    public void onPivateServiceClick(View view) {
        // Same order as the phone row: login first, then the private flag.
        if (go2Log()) {
            if (!isPrivateEnable) {
                showLongToast("该医生未提供私人医生服务哦");
            } else {
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("doctorMap", (Serializable) doctorMap);
                mIntent.putExtras(mBundle);
                goActivity(this, BuyPrivateActivity.class, mIntent);
            }
        }
    }

    /**
     * @param view
     * @Description 点击医生简介的监听
     */
    @OnClick(R.id.ll_intrduce)
    public void onIntrduceClick(View view) {
        // Unlike the service rows there is no login check here; the map is passed as last set by
        // the details callback.
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("doctorMap", (Serializable) doctorMap);
        mIntent.putExtras(mBundle);
        goActivity(this, DoctorIntroduceActivity.class, mIntent);
    }

    /**
     * @param view
     * @Description 点击出诊服务 的监听
     */
    @OnClick(R.id.ll_visit)
    public void onVisitServiceClick(View view) {
        // Same order as the phone row: login first, then the visit flag.
        if (go2Log()) {
            if (!isVisitEnable) {
                showLongToast("该医生未提供医生上门服务哦");
            } else {
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("doctorMap", (Serializable) doctorMap);
                mIntent.putExtras(mBundle);
                goActivity(this, BuyVisitActivity.class, mIntent);
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            LogUtils.e("isFoucse = " + isFoucse);
            // The current flag picks the request, so a tap before the follow-state reply arrives
            // is treated as not followed.
            if (isFoucse) {//若已关注
                //取消关注请求
                DoctorDaoNet.cancelDoctor(memberId, doctorId, new HttpReturnImp() {
                    @SuppressLint("NewApi")
                    @Override
                    public <T> void HttpResult(T t) {
                        if (t instanceof Result) {
                            Result mResult = (Result) t;
                            switch (mResult.getCode()) {
                                // Code 1 means the cancel succeeded. The fan count is updated
                                // locally and clamped at zero rather than fetched again.
                                case 1:
                                    showLongToast("取消成功!");
                                    fans--;
                                    if (fans < 0) {
                                        fans = 0;
                                    }
                                    tv_fans.setText("" + fans);
                                    LogUtils.e("fans =" + fans);
                                    btn_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_foucs_ok));
                                    isFoucse = false;
                                    break;
                                // Any other code puts back the followed icon and flag and leaves
                                // the count alone.
                                default:
                                    btn_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_foucs_cancel));
                                    isFoucse = true;
                                    break;
                            }
                        }
                    }
                });
            } else {//若未关注
                // Unlike the cancel call, this needs doctorId to be decimal integer text, since
                // Integer.valueOf throws NumberFormatException otherwise.
                DoctorDaoNet.fouseDoctor(memberId, Integer.valueOf(doctorId), new HttpReturnImp() {
                    @SuppressLint("NewApi")
                    @Override
                    public <T> void HttpResult(T t) {
                        if (t instanceof Result) {
                            Result mResult = (Result) t;
                            switch (mResult.getCode()) {
                                case 1:
                                    showLongToast("关注成功!");
                                    // On success the fan count is raised locally rather than
                                    // fetched again.
                                    fans++;
                                    tv_fans.setText("" + fans);
                                    LogUtils.e("fans =" + fans);
                                    isFoucse = true;
                                    btn_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_foucs_cancel));
                                    break;
                                // Any other code puts back the not-followed icon and flag and
                                // leaves the count alone.
                                default:
                                    btn_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_foucs_ok));
                                    isFoucse = false;
                                    break;
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * @Description 获取医生的评论列表数据，默认取第一条数据显示在该界面
     */
    private void getDoctorCommend() {
        if (!CommonUtils.isTextEmpty(doctorId)) {
            // The call passes doctorId and the literal 1; the callback acts only when the result
            // is a List.
            DoctorDaoNet.getDoctorCommentlList(doctorId, 1, new HttpReturnImp() {
                @SuppressWarnings("unchecked")
                @Override
                public <T> void HttpResult(T t) {
                    if (t instanceof List) {
                        if (t instanceof NetError) {
                        } else if (t instanceof List) {
                            // The whole list is kept for onMoreClick, but only a non-null first
                            // entry is copied into commendList and bound to the embedded list
                            // view.
                            mapAll = (List<Map>) t;
                            if (mapAll.size() > 0 && mapAll.get(0) != null) {
                                commendList.add(mapAll.get(0));
                                DoctCommendListAdapter adapter = new DoctCommendListAdapter(commendList, ActivityDoctorDetail.this);
                                mListView.setAdapter(adapter);
                            }
                        }
                    }
                }
            });

        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
            }

        }

        ;

    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    @OnClick(R.id.tv_more)
    public void onMoreClick(View view) {
        // mapAll stays empty until the comment reply arrives. A size of 0 reports no comments, 1
        // means the only comment is already shown, and 2 or more opens the list screen with the
        // full list and doctorId.
        int size = mapAll.size();
        LogUtils.e("评价列表 ==============" + size);
        if (size == 0) {
            showLongToast("该医生暂未有评论");
        } else if (size == 1) {
            showLongToast("没有更多评论了");
        } else {
            Intent mIntent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("evaluate", (Serializable) mapAll);
            mBundle.putString("doctorId", doctorId);
            mIntent.putExtras(mBundle);
            goActivity(this, DoctorEvaluateListActivity.class, mIntent);
        }
    }

    /**
     * @param view
     * @Description 返回
     */
    @OnClick(R.id.btn_balance_back)
    public void onBackClick(View view) {
        // Closes this screen without passing any result back.
        finish();
    }

    /**
     * @return
     * @Description 判断是否登陆
     */
    private boolean go2Log() {
        // isLog is read again on every call, so a login made in another screen counts here. When
        // not logged in, the method opens the login screen and returns false, and callers then do
        // nothing.
        isLog = MyApplication.isLogin();
        if (!isLog) {
            goActivity(ActivityDoctorDetail.this, ActivityLogin.class, null);
            showShortToast("您还未登录哦!");
            return false;
        }
        return true;
    }
}
