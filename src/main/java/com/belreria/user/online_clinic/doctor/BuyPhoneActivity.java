/*
 * Screen for booking and paying for a phone consultation with one doctor. getNativeData reads the
 * doctor map from the launching intent and fills the header views. getNetData then loads the
 * doctor's open days and hour codes into mBuyPhoneTimes and shows the first day in TimeAdapter.
 * The left and right clicks move currentIndex between days, and a checkbox choice in the adapter
 * writes the chosen slot label into time through ReturnPhoneTime. orderPhoneService combines that
 * day and slot into an order and, on success, opens the WeChat pay screen.
 */
package com.belreria.user.online_clinic.doctor;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanverel.main.R;
import com.lanverel.main.wxapi.WXPayEntryActivity;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.BuyPhoneTime;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.ServiceDaoNet;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.NetworkChecker;
import com.belreria.user.util.StringUtil;
import com.belreria.user.util.ViewHolder;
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
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 电话咨询支付界面
 */
public class BuyPhoneActivity extends UserBaseActivity {
    @ViewInject(R.id.iv_doctor_simple_head)
    private ImageView iv_doctor_simple_head_title;
    @ViewInject(R.id.iv_phone_1)
    private ImageView iv_phone_1;
    @ViewInject(R.id.tv_doctor_name)
    private TextView tv_doctor_name;
    @ViewInject(R.id.tv_doctor_department)
    private TextView tv_doctor_department;
    @ViewInject(R.id.rating)
    private MyRatingBar rating;
    @ViewInject(R.id.tv_doctor_hospitol)
    private TextView tv_doctor_hospitol;
    @ViewInject(R.id.tv_doctor_hospital_position)
    private TextView tv_doctor_hospital_position;
    @ViewInject(R.id.tv_doctor_goodat)
    private TextView tv_doctor_goodat;
    @ViewInject(R.id.tv_buy_phone_price)
    private TextView tv_buy_phone_price;
    @ViewInject(R.id.tv_buyphone_rightnow)
    private TextView tv_buyphone_rightnow;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.listview_buy_phone_time)
    private ListViewForScrollView mListView;
    @ViewInject(R.id.tv_buy_phone_num)
    private TextView tv_buy_phone_num;
    @ViewInject(R.id.btn_balance_back)
    private Button btn_back;

    @ViewInject(R.id.rl_buy_left)
    private RelativeLayout rl_buy_left;
    @ViewInject(R.id.rl_buy_right)
    private RelativeLayout rl_buy_right;

    private TimeAdapter adapter;
    /**
     * Serializable map passed in under the extra "doctorMap"; read for display and sent on
     * unchanged to the payment screen.
     */
    private Map doctorMap;


    private String memberName;
    private String headPhoto;
    private String department;
    private String hostptial;
    private String title;
    private int starts;
    private float good;
    private int fans;

    private String introduce;
    private String specialty;
    private String sales;
    private String price;
    private String service;
    private String doctorID;

    private String offerService;


    private UserInfo mUserInfo;
    /**
     * Hour codes from the server are indexes into this table, so code "4" shows as "9:00-10:00";
     * index 0 is an empty label and codes above 18 have no entry.
     */
    public final String[] mTimes = {
            "", "6:00-7:00", "7:00-8:00", "8:00-9:00", "9:00-10:00",
            "10:00-11:00", "11:00-12:00", "12:00-13:00", "13:00-14:00",
            "14:00-15:00", "15:00-16:00", "16:00-17:00", "17:00-18:00",
            "18:00-19:00", "19:00-20:00", "20:00-21:00", "21:00-22:00",
            "22:00-23:00", "23:00-00:00"
    };
    /**
     * Index into mBuyPhoneTimes of the day on screen; stays -1 until the schedule has loaded.
     */
    private int currentIndex = -1;
    private List<Map> list = null;
    /**
     * Label of the chosen slot, such as "9:00-10:00"; an empty value means no choice, and
     * orderPhoneService will not order then.
     */
    private String time = "";
    /**
     * One entry per day row of the server reply, in reply order; each holds that day's date and
     * hour codes.
     */
    private List<BuyPhoneTime> mBuyPhoneTimes = new ArrayList<BuyPhoneTime>();
    /**
     * The same list object is given to TimeAdapter, so updataData clears and refills this list in
     * place when the day changes.
     */
    private List<String> times = new ArrayList<String>();

    private int position = -1;
    private int timeID = -1;

    /**
     * Date plus slot, built when the order is sent and reused in the success callback for the pay
     * screen.
     */
    private String buyTime = "";
    /**
     * Caller's phone number from the logged-in user; stays empty when there is no user info.
     */
    private String mobile = "";

    private ImageLoader loader = ImageLoader.getInstance();


    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_service_buy_phone_layout);
        ViewUtils.inject(this);
    }


    @Override
    protected void getNativeData() {
        super.getNativeData();

        mUserInfo = MyApplication.getUserInfo();
        if (mUserInfo != null) {
            mobile = mUserInfo.getPhone();
        }

        // The header is filled only when the intent carries extras.
        Intent mIntent = getIntent();
        if (mIntent != null) {
            if (mIntent.getExtras() != null) {
                doctorMap = (Map) mIntent.getExtras().getSerializable("doctorMap");
                setData2View();
            }
        }

    }

    /**
     * The map must contain "star" as an Integer and non-null "MEMBERID". PRICE
     * and SALES need at least two comma-separated fields.
     */
    private void setData2View() {
        iv_phone_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_doctor_details_service_phone_sel));

        memberName = (String) doctorMap.get("MEMBERNAME");
        headPhoto = StringUtil.getNotNullStr((String) doctorMap.get("PHOTOURL"));
        starts = (int) doctorMap.get("star");
        title = doctorMap.get("TITLE") + "";
        hostptial = doctorMap.get("HOSPITAL") + "";
        // DEPARTMENT holds a code that MyApplication turns into a display name.
        department = MyApplication.getDepartmentByCode("" + doctorMap.get("DEPARTMENT"));
        offerService = (String) doctorMap.get("SERVICE");
        introduce = doctorMap.get("INTRO") + "";
        specialty = doctorMap.get("SPECIALTY") + "";
        doctorID = doctorMap.get("MEMBERID").toString();
        LogUtils.e("GOOD = " + doctorMap.get("GOOD"));
        LogUtils.e("comment = " + doctorMap.get("comment"));
        sales = (String) doctorMap.get("SALES");
        price = (String) doctorMap.get("PRICE");
        service = (String) doctorMap.get("SERVICE");
        LogUtils.e("price = " + price + " service=" + service);
        tv_doctor_name.setText("" + memberName);
        tv_doctor_department.setText("" + title);
        rating.setStars(starts);
        tv_doctor_hospitol.setText("" + hostptial);
        tv_doctor_hospital_position.setText("" + department);

        // The specialty line is shown only when ADEPT is present and not empty; otherwise it takes
        // no space.
        if (!"".equals(doctorMap.get("ADEPT")) && doctorMap.get("ADEPT") != null) {
            tv_doctor_goodat.setVisibility(View.VISIBLE);
            tv_doctor_goodat.setText("" + doctorMap.get("ADEPT"));
        } else {
            tv_doctor_goodat.setVisibility(View.GONE);
        }

        // The phone price is the second comma field of PRICE, so "30,50" shows "￥50".
        tv_buy_phone_price.setText("￥" + price.split(",")[1]);

        // Buyer count is the second comma field of SALES, so "3,12" shows "12人已经购买".
        tv_buy_phone_num.setText(sales.split(",")[1] + "人已经购买");

        // When the photo URL fails StringUtil.isStrNotNull, the bundled default doctor image is
        // loaded through the same display options.
        if (!StringUtil.isStrNotNull(headPhoto)) {
            loader.displayImage("drawable://" + R.drawable.icon_default_doctor, iv_doctor_simple_head_title, ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
        } else {
            loader.displayImage(headPhoto, iv_doctor_simple_head_title, ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
        }

    }

    /**
     * Without network only a toast is shown; otherwise a progress dialog stays up until the
     * schedule reply comes back.
     */
    @Override
    protected void getNetData() {
        super.getNetData();
        if (!NetworkChecker.currentNetState) {
            showLongToast("您的网络状态不稳定");
        } else {
            DialogFactory.showProgressDialog(this, "", true);
            ServiceDaoNet.getPhoneService(doctorID, new HttpReturnImp() {
                @Override
                public <T> void HttpResult(T t) {
                    // On failure the dialog is closed and only a log line is written, so the time
                    // list stays empty.
                    if (t instanceof NetError) {
                        DialogFactory.dismissDiolog();
                        LogUtils.e("请求失败");
                    } else if (t instanceof List) {
                        DialogFactory.dismissDiolog();
                        list = (List<Map>) t;
                        for (int i = 0; i < list.size(); i++) {
                            BuyPhoneTime mBuyPhoneTime = new BuyPhoneTime();
                            mBuyPhoneTime.setDate((String) list.get(i).get("toDay"));

                            // HOURSLIST is a comma-separated string of hour codes; "2,3,5" becomes
                            // ["2","3","5"]. Trim removes only outer spaces, so a code with inner
                            // spaces later fails to parse and shows as "暂无".
                            String[] hours = ((String) list.get(i).get("HOURSLIST")).trim().split(",");

                            List<String> temp = new ArrayList<String>();
                            // Each day keeps its own resizable copy of the codes; updataData
                            // copies them into times and never changes them.
                            temp.addAll(Arrays.asList(hours));
                            mBuyPhoneTime.setHours(temp);
                            mBuyPhoneTimes.add(mBuyPhoneTime);
                        }


                        // The reply must hold at least one day, since day 0 is read here without a
                        // size check.
                        tv_time.setText(mBuyPhoneTimes.get(0).getDate());
                        times.clear();
                        times.addAll(mBuyPhoneTimes.get(0).getHours());
                        // currentIndex is set to 0 only once the data exists, so the arrow clicks
                        // before this point find a null adapter and draw nothing.
                        adapter = new TimeAdapter(times);
                        currentIndex = 0;
                        mListView.setAdapter(adapter);
                        // checkList is only created in updataData, so this call must come before
                        // the list draws any row; it also resets time.
                        adapter.updataData(mBuyPhoneTimes.get(currentIndex).getHours());
                        adapter.setReturnPhoneTimeListener(new ReturnPhoneTime() {
                            @Override
                            public void result(int position) {
                                if (position != -1) {
                                    // The row position picks the raw code from the current day,
                                    // and the code is then turned into a label through mTimes.
                                    time = mBuyPhoneTimes.get(currentIndex).getHours().get(position);
                                    if (!"".equals(time) && time != null) {
                                        try {
                                            // A code that is not a number or is beyond mTimes
                                            // leaves time empty, so that row cannot be ordered;
                                            // "6" gives "11:00-12:00".
                                            time = mTimes[Integer.parseInt(time)];
                                        } catch (Exception e) {
                                            time = "";
                                        }
                                        LogUtils.e("最后选择的时间段是:" + time);
                                    }
                                } else {
                                    // Unchecking a row clears the choice.
                                    time = "";
                                }
                            }
                        });

                    }
                }
            });
        }
    }

    @OnClick(R.id.rl__purchase_balance_immediately)
    public void onBuyClick(View v) {

        //支付
        orderPhoneService();


    }

    /**
     * Moves one day back. At the first day the index goes to -1 and is set back to 0 without a
     * redraw.
     */
    @OnClick(R.id.rl_buy_left)
    public void onLeftClick(View v) {
        currentIndex--;

        if (currentIndex <= -1) {
            currentIndex = 0;
        } else {
            if (adapter != null) {
                LogUtils.e("currentIndex = " + currentIndex);
                tv_time.setText(mBuyPhoneTimes.get(currentIndex).getDate());
                // updataData empties and refills this same list anyway; it also clears time, so
                // changing day drops the chosen slot.
                times.clear();
                adapter.updataData(mBuyPhoneTimes.get(currentIndex).getHours());
            }
        }

    }

    /**
     * Moves one day forward and caps the index at 6, so at most seven days can be reached. From 6
     * the index goes to 7 and back to 6 without a redraw. The schedule must have an entry for each
     * index reached.
     */
    @OnClick(R.id.rl_buy_right)
    public void onRightClick(View v) {

        ++currentIndex;
        if (currentIndex <= -1) {
            currentIndex = 0;
        } else if (currentIndex >= 7) {
            currentIndex = 6;
        } else {
            if (adapter != null) {
                LogUtils.e("currentIndex = " + currentIndex);
                tv_time.setText(mBuyPhoneTimes.get(currentIndex).getDate());
                times.clear();
                adapter.updataData(mBuyPhoneTimes.get(currentIndex).getHours());
            }
        }

    }

    /**
     * An order needs network and a chosen slot. Each case that fails shows a toast and sends
     * nothing.
     */
    private void orderPhoneService() {
        if (!NetworkChecker.currentNetState) {
            showShortToast("您的网络状态不佳,请稍后再试");
        } else {
            if (time != null && !"".equals(time)) {

                    // The order time is the day's date string, a space, then the slot label, as in
                    // "<date> 9:00-10:00".
                    buyTime = mBuyPhoneTimes.get(currentIndex).getDate() + " " + time;
                    LogUtils.e("doctorID = " + doctorID);
                    LogUtils.e("buyTime = " + buyTime);
                    LogUtils.e("price.split[1]电话咨询价格 = " + price.split(",")[1]);
                    DialogFactory.showProgressDialog(this, "", false);
                    // The service type is 11 and the price is the second PRICE field as a float. A
                    // field that is not a number makes Float.valueOf throw before the request is
                    // sent.
                    ServiceDaoNet.orderPhoneService(memberId, doctorID, 11, "购买" + memberName + "医生的电话咨询服务", buyTime, Float.valueOf(price.split(",")[1]), mobile, new HttpReturnImp() {
                        @Override
                        public <T> void HttpResult(T t) {

                            DialogFactory.dismissDiolog();
                            if (t instanceof NetError) {
                                showLongToast("购买失败,请重试");
                            } else if (t instanceof Map) {
                                Map map = (Map) t;
                                // Code 1 means success with a JSON object in message; code 0 means
                                // message is an error text for the user; any other code does
                                // nothing.
                                int code = (int) (map.get("code"));
                                String msg = map.get("message").toString();
                                switch (code) {
                                    case 1:
                                        Map map2 = JSON.parseObject(msg, Map.class);
                                        Intent mIntent = new Intent();
                                        // The consult id from the reply, the type, the order time
                                        // and the doctor map all go to the payment screen.
                                        mIntent.putExtra("consultid", map2.get("consultId").toString());
                                        mIntent.putExtra("type", 11);
                                        mIntent.putExtra("buyTime", buyTime);
                                        mIntent.putExtra("doctorMap",(Serializable) doctorMap);
                                        goActivity(BuyPhoneActivity.this, WXPayEntryActivity.class, mIntent);
                                        // This screen closes once payment starts, so going back
                                        // does not return to the time picker.
                                        BuyPhoneActivity.this.finish();
                                        break;
                                    case 0:
                                        showLongToast(msg);
                                        break;
                                }
                            }
                        }
                    });

            } else {
                showLongToast("请选择时间段");
            }
        }
    }

    @OnClick(R.id.btn_balance_back)
    public void onBackClick(View v) {
        finish();
    }

    /**
     * Single-choice list of the current day's hour codes. checkList records which row is checked,
     * and ReturnPhoneTime tells the activity which row was picked or -1 for none.
     */
    class TimeAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        private List<String> list;
        private boolean[] checkList;
        private ReturnPhoneTime mReturnPhoneTime;

        public TimeAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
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

        /**
         * Replaces the shown codes in place and clears every check. It also clears the activity's
         * time, because an old choice belongs to another day.
         */
        public void updataData(List<String> list) {

            if (this.list != null) {
                this.list.clear();
                this.list.addAll(list);
            }

            for (int i = 0; i < list.size(); i++) {
                LogUtils.i("传入的时间:" + list.get(i));
            }

            checkList = new boolean[list.size()];
            for (int i = 0; i < list.size(); i++) {
                checkList[i] = false;
            }
            time = "";

            notifyDataSetChanged();
        }

        public void setReturnPhoneTimeListener(ReturnPhoneTime mReturnPhoneTime) {
            this.mReturnPhoneTime = mReturnPhoneTime;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(BuyPhoneActivity.this).inflate(R.layout.item_buyphone_choose_time_layout, null);
            }
            TextView tv_color = ViewHolder.getView(convertView, R.id.tv_color);
            final TextView tv_phone_time = ViewHolder.getView(convertView, R.id.tv_phone_time);
            CheckBox checkbox_time = ViewHolder.getView(convertView, R.id.checkbox_time);

            // The listener is removed before the stored check state is restored, so a recycled row
            // does not fire onCheckedChanged for another position. It is added back at the end of
            // getView.
            checkbox_time.setOnCheckedChangeListener(null);
            checkbox_time.setTag(position);
            checkbox_time.setChecked(checkList[position]);
            checkbox_time.setTag(position);

            // Even rows get a green stripe and odd rows an orange one.
            if (position % 2 == 0) {
                tv_color.setBackgroundColor(Color.parseColor("#17c73e"));
            } else {
                tv_color.setBackgroundColor(Color.parseColor("#e46615"));
            }

            // A valid code is shown as its slot label. An empty, non-numeric or out-of-range code
            // shows "暂无" and its box is unchecked.
            if (list != null && list.size() > 0 && list.get(position) != null && !"".equals(list.get(position))) {
                try {
                    int index = Integer.parseInt(list.get(position));
                    tv_phone_time.setText(mTimes[index]);
                } catch (Exception e) {
                    tv_phone_time.setText("暂无");
                    checkbox_time.setChecked(false);
                }
            } else {
                tv_phone_time.setText("暂无");
                checkbox_time.setChecked(false);
            }

            checkbox_time.setOnCheckedChangeListener(this);
            return convertView;
        }

        /**
         * Checking a row clears all other entries in checkList, marks this one and reports its
         * position; the refresh then redraws the other boxes as unchecked. Because getView removes
         * the listener while it sets the boxes, that redraw does not call this method again.
         * Unchecking reports -1.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                LogUtils.e("isChecked == true");
                CheckBox cb = (CheckBox) buttonView;
                int position = (int) cb.getTag();

                for (int i = 0; i < checkList.length; i++) {
                    checkList[i] = false;
                }
                checkList[position] = true;
                mReturnPhoneTime.result(position);
                notifyDataSetChanged();
            } else {
                LogUtils.e("isChecked == false");
                checkList[(int) buttonView.getTag()] = false;
                mReturnPhoneTime.result(-1);

            }
        }
    }


    /**
     * Callback from TimeAdapter to the activity with the picked row index, or -1 when the checked
     * row is unchecked.
     */
    public interface ReturnPhoneTime {
        void result(int position);
    }
}
