/*
 * Shows a paged list of doctors offering free clinics, narrowed by one of three filters picked
 * from drop-down popups: specialty, hospital grade or department. Ticking a checkbox in the filter
 * bar opens a popup listing that filter's options. Choosing an option clears the other two filters
 * and restarts loading from page 1. getDoctorList sends the current page and filters to the
 * network layer, and its callback replaces or extends doctorList, which TopicAdapter renders.
 * Pull-up loads the next page. A broadcast, or tapping a row's chance area, leads to a reload or
 * to the request screen.
 */
package com.belreria.user.homepage.free_clinic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.adapter.ChildAdapter;
import com.belreria.user.base_ui.UserBaseFragment;
import com.belreria.user.common.ActivityLogin;
import com.belreria.user.common.CommonInterface;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.ChooseDoctorEntity;
import com.belreria.user.dao.entity.HosptialGread;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.dao.net.VolunteerMovementDaoNet;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.NetworkChecker;
import com.belreria.user.util.ShowToast;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.MyRatingBar;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.belreria.user.views.RefreshConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles three CheckBox toggles in the filter bar. The item-click hook on the main list is
 * registered but left empty.
 */
public class FragmentExpertFreeClinic extends UserBaseFragment implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.volunteer_movement_listview)
    private PullToRefreshListView mRefreshListView;
    @ViewInject(R.id.rl_reusable_error_tips)
    private RelativeLayout rl_reusable_error_tips;
    @ViewInject(R.id.btn_balance_back)
    private Button btn_back;
    private int screenWidth;//屏幕宽度
    @ViewInject(R.id.line_group)
    private LinearLayout line_group;
    @ViewInject(R.id.cb_0)
    private CheckBox cb_0;
    @ViewInject(R.id.cb_1)
    private CheckBox cb_1;
    @ViewInject(R.id.cb_2)
    private CheckBox cb_2;
    /**
     * Each entity holds the current label of one filter checkbox; setChooseValuve copies these
     * onto cb_0, cb_1 and cb_2.
     */
    private ChooseDoctorEntity entity0;
    private ChooseDoctorEntity entity1;
    private ChooseDoctorEntity entity2;
    private ChooseDoctorEntity entity3;
    /**
     * Fixed hospital-grade options built in getNativeData; each pairs a numeric code with its
     * label.
     */
    private HosptialGread[] childData1;
    /**
     * Specialty options, filled either from the application-wide cache or from the network in
     * getNetData.
     */
    private List<Map> childData0 = new ArrayList<Map>();
    /**
     * Department options, filled the same way as childData0.
     */
    private List<Map> childData2 = new ArrayList<Map>();
    /**
     * Shared by all three popups; the touch, dismiss and choose callbacks read this field rather
     * than a local copy.
     */
    private PopupWindow mPopupWindow;
    private ListView listview_child;
    private ChildAdapter mChildAdapter0;
    private ChildAdapter mChildAdapter1;
    private ChildAdapter mChildAdapter2;
    private ChildAdapter mChildAdapter3;

    /**
     * Backing list for TopicAdapter. Page 1 replaces its contents and later pages append to it.
     */
    private List<Map> doctorList = new ArrayList<Map>();
    private TopicAdapter adapter;
    private ListView mListView;
    private String specialty = "";//专业名称
    /**
     * -1 and the empty string are the values every selection resets the unused filters to, and
     * they are sent to the server as they are.
     */
    private int department = -1;//科室
    private int grade = -1;//医院等级
    /**
     * Page number sent with each request. It is advanced before a pull-up load and rolled back if
     * that load fails.
     */
    private int currentPage = 1;
    private int limit;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the result is stored in rootView, which findViewByID later
        // injects into.
        rootView = inflater.inflate(R.layout.volunteer_movement_list_2_layout, null);
        return rootView;
    }
    @Override
    protected void findViewByID() {
        // Binds the @ViewInject fields from rootView; none of the views below can be used before
        // this call.
        ViewUtils.inject(this, rootView);
        // Only pull-up loading is offered to the user; pull-down refreshes are started only from
        // code through doPullRefreshing.
        mRefreshListView.setPullLoadEnabled(true);
        mRefreshListView.setPullRefreshEnabled(false);
        mRefreshListView.setOnRefreshListener(mOnRefreshListener);
        // Requests the first refresh right away, so the initial page load starts as soon as the
        // views are bound.
        mRefreshListView.doPullRefreshing(true, 100);
        mListView = mRefreshListView.getRefreshableView();
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);
        mListView.setDividerHeight(15);
        // The adapter gets onStartAskListener, which it attaches to each row's chance area.
        adapter = new TopicAdapter(onStartAskListener);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        RefreshConfig.setLastUpdateTime(mRefreshListView);
        // Paired with unregisterReceiver in onDestroy; the receiver reloads the list whenever this
        // action is broadcast.
        getActivity().registerReceiver(mReceiver, new IntentFilter("com.belreria.action.update.volunteer2"));
    }
    @Override
    protected void getNativeData() {
        super.getNativeData();
        // Screen width in pixels sizes each popup to the full screen and its option list to a
        // third of it.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // The starting labels, shown on the checkboxes until a choice replaces them.
        entity0 = new ChooseDoctorEntity("医生专长");
        entity1 = new ChooseDoctorEntity("医院等级");
        entity2 = new ChooseDoctorEntity("选择科室");
        HosptialGread mGread2 = new HosptialGread(11, "三甲");
        HosptialGread mGread3 = new HosptialGread(12, "三乙");
        HosptialGread mGread4 = new HosptialGread(13, "三丙");
        HosptialGread mGread5 = new HosptialGread(14, "二甲");
        HosptialGread mGread6 = new HosptialGread(15, "二乙");
        HosptialGread mGread7 = new HosptialGread(16, "二丙");
        HosptialGread mGread8 = new HosptialGread(17, "一甲");
        HosptialGread mGread9 = new HosptialGread(18, "一乙");
        HosptialGread mGread10 = new HosptialGread(19, "一丙");
        childData1 = new HosptialGread[]{mGread2, mGread3, mGread4, mGread5, mGread6, mGread7, mGread8, mGread9, mGread10,};
    }
    @Override
    protected void getNetData() {
        super.getNetData();
        // The cached list is used when present. Otherwise a network fetch fills childData0 later
        // and stores the result in the cache for other screens.
        List<Map> specialtyList = MyApplication.getSpecialty();
        LogUtils.e("specialtyList==null?" + (specialtyList == null ? "空的" : "不为空"));
        if (specialtyList != null) {
            childData0.addAll(specialtyList);
        } else {
            // Until this callback arrives, childData0 stays empty and showPopuZero returns without
            // opening anything. A result that is not a List is ignored.
            DoctorDaoNet.getDoctorSpecialty(new HttpReturnImp() {
                @Override
                public <T> void HttpResult(T t) {
                    if (t instanceof List) {
                        List<Map> list = (List<Map>) t;
                        childData0.addAll(list);
                        MyApplication.setSpecialty(list);
                    }
                }
            });
        }
        // Same cache-or-fetch pattern for departments. Items are appended without clearing, so
        // each call of this method adds them again.
        List<Map> departmentList = MyApplication.getDeparment();
        LogUtils.e("departmentList==null?" + (departmentList == null ? "空的" : "不为空"));
        if (departmentList != null) {
            childData2.addAll(departmentList);
        } else {
            DoctorDaoNet.getDepartmentList(new HttpReturnImp() {
                @Override
                public <T> void HttpResult(T t) {
                    if (t instanceof List) {
                        List<Map> list = (List<Map>) t;
                        childData2.addAll(list);
                        MyApplication.setDeparment(list);
                    }
                }
            });
        }
    }
    @Override
    protected void setListener() {
        super.setListener();
        // All three boxes share one handler, which picks the popup by view id.
        cb_0.setOnCheckedChangeListener(this);
        cb_1.setOnCheckedChangeListener(this);
        cb_2.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a check opens a popup. The unchecks made by setCBChecked(0) while dismissing arrive
        // here with isChecked false and are ignored, so dismissing cannot reopen a popup.
        if (isChecked) {
            int id = buttonView.getId();
            switch (id) {
                case R.id.cb_0:
                    showPopuZero();
                    break;
                case R.id.cb_1:
                    showPopuOne();
                    break;
                case R.id.cb_2:
                    showPopuTwo();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Refreshes all three checkbox labels from the entities, so a filter cleared by another choice
     * also shows its cleared label.
     */
    private void setChooseValuve() {
        cb_0.setText(entity0.getValuve());
        cb_1.setText(entity1.getValuve());
        cb_2.setText(entity2.getValuve());
    }
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showPopuZero() {
        // With no specialties loaded yet, no popup is shown and the box stays checked.
        if (childData0 == null || childData0.size() == 0) {
            return;
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popuwindown_search_2_layout, null);
        // This popup reuses an existing window, which may be the one last built by showPopuOne or
        // showPopuTwo. The content, listeners and size are set again below.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(getActivity());
        }
        mPopupWindow.setContentView(contentView);
        contentView.getBackground().setAlpha(100);
        mPopupWindow.setFocusable(true);//设置PopupWindow可获得焦点
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(false);// 设置非PopUpWindow区域不可触摸
        // For example, with a 1080-pixel screen the popup is 1080 wide and fills the height below
        // line_group.
        mPopupWindow.setWidth(screenWidth);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Anchored under the filter bar, so the popup opens directly beneath the three checkboxes.
        mPopupWindow.showAsDropDown(line_group);
        listview_child = (ListView) contentView.findViewById(R.id.list_all);

        // The option list takes one third of the width; with 1080 pixels that is 360. Default
        // gravity leaves it at the left, under the first checkbox.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);

        listview_child.setLayoutParams(params);
        mChildAdapter0 = new ChildAdapter(getActivity(), childData0, "specialty");//特长

        listview_child.setAdapter(mChildAdapter0);
        listview_child.setOnItemClickListener(mChildAdapter0);
        // Runs when the adapter reports a chosen specialty. The filters are exclusive: specialty
        // is set, while grade and department go back to -1 with blank labels.
        mChildAdapter0.setOnChooseFinshLitener(new CommonInterface.OnChooseFinshListener() {
            @Override
            public void returnChooseResult(String chooseResult,int position) {
                entity0.setValuve(chooseResult);
                entity1.setValuve("");
                entity2.setValuve("");
                mPopupWindow.dismiss();
                setChooseValuve();
                setCBChecked(0);
                specialty= chooseResult;
                grade = -1;
                department= -1;
                // Restarts loading with the new filter. The pull-down handler resets currentPage
                // to 1, so the results replace the list.
                mRefreshListView.doPullRefreshing(true,100);
                RefreshConfig.setLastUpdateTime(mRefreshListView);
            }
        });
        // A touch anywhere on the content view closes the popup and unchecks the boxes. The touch
        // is consumed, so it is not passed on.
        mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPopupWindow.setFocusable(false);// 设置不允许获取焦点
                mPopupWindow.dismiss();
                setCBChecked(0);
                return true;
            }
        });

        // Also runs after a choice. It restores the box states and labels whether or not anything
        // was picked.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setCBChecked(0);
                setChooseValuve();
            }
        });
        mPopupWindow.update();
        Log.e("", "设置完毕");
    }
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showPopuOne() {
        if (childData1 == null || childData1.length == 0) {
            return;
        }
        View contentView = LayoutInflater.from(getActivity())
                .inflate(R.layout.popuwindown_search_2_layout, null);
        contentView.getBackground().setAlpha(100);
        // Unlike showPopuZero, a fresh window is built each time and replaces the shared field.
        mPopupWindow = new PopupWindow(getActivity());
        mPopupWindow.setContentView(contentView);
        listview_child = (ListView) contentView.findViewById(R.id.list_all);
        mPopupWindow.setFocusable(true);// 设置PopupWindow可获得焦点
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(false);// 设置非PopUpWindow区域不可触摸
        mPopupWindow.setWidth(screenWidth);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        Log.e("", "宽度 = " + screenWidth);
        mPopupWindow.showAsDropDown(line_group);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centered, so the list sits under the middle checkbox.
        params.gravity = Gravity.CENTER_HORIZONTAL;
        listview_child.setLayoutParams(params);


        // This adapter also receives the popup window, while the specialty and department adapters
        // do not.
        mChildAdapter1 = new ChildAdapter(getActivity(), childData1, mPopupWindow, "grede");// 中部一块

        listview_child.setAdapter(mChildAdapter1);
        listview_child.setOnItemClickListener(mChildAdapter1);
        mChildAdapter1.setOnChooseFinshLitener(new CommonInterface.OnChooseFinshListener() {
            @Override
            public void returnChooseResult(String chooseResult, int position) {
                entity1.setValuve(chooseResult);
                entity0.setValuve("");
                entity2.setValuve("");
                mPopupWindow.dismiss();
                setChooseValuve();
                setCBChecked(0);
                // grade takes the position value the adapter reports, not the code stored in the
                // HosptialGread entry.
                grade = position;
                specialty = "";
                department = -1;
                mRefreshListView.doPullRefreshing(true, 100);
                RefreshConfig.setLastUpdateTime(mRefreshListView);
            }
        });
        mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPopupWindow.setFocusable(false);// 设置不允许获取焦点
                mPopupWindow.dismiss();
                setCBChecked(0);
                return true;
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setCBChecked(0);
                setChooseValuve();
            }
        });

        mPopupWindow.update();
        Log.e("", "设置完毕");
    }
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showPopuTwo() {
        LogUtils.e("childData2.size() = " + childData2.size());
        if (childData2 == null || childData2.size() == 0) {
            return;
        }
        View contentView = LayoutInflater.from(getActivity())
                .inflate(R.layout.popuwindown_search_2_layout, null);
        contentView.getBackground().setAlpha(100);
        mPopupWindow = new PopupWindow(getActivity());
        mPopupWindow.setContentView(contentView);
        listview_child = (ListView) contentView.findViewById(R.id.list_all);
        mPopupWindow.setFocusable(true);// 设置PopupWindow可获得焦点
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(false);// 设置非PopUpWindow区域不可触摸
        mPopupWindow.setWidth(screenWidth);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        Log.e("", "宽度 = " + screenWidth);
        mPopupWindow.showAsDropDown(line_group);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Right-aligned, so the list sits under the third checkbox.
        params.gravity = Gravity.RIGHT;
        listview_child.setLayoutParams(params);


        mChildAdapter2 = new ChildAdapter(getActivity(), childData2, "departmentlist");// 科室

        listview_child.setAdapter(mChildAdapter2);
        listview_child.setOnItemClickListener(mChildAdapter2);
        mChildAdapter2.setOnChooseFinshLitener(new CommonInterface.OnChooseFinshListener() {

            @Override
            public void returnChooseResult(String chooseResult, int position) {
                entity2.setValuve(chooseResult);
                entity0.setValuve("");
                entity1.setValuve("");
                mPopupWindow.dismiss();
                setChooseValuve();
                setCBChecked(0);
                // As with grade, the department filter is the reported position. Specialty and
                // grade are cleared to keep a single active filter.
                department = position;
                grade = -1;
                specialty = "";
                mRefreshListView.doPullRefreshing(true, 100);
                RefreshConfig.setLastUpdateTime(mRefreshListView);
            }
        });
        mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPopupWindow.setFocusable(false);// 设置不允许获取焦点
                mPopupWindow.dismiss();
                setCBChecked(0);
                return true;
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setCBChecked(0);
                setChooseValuve();
            }
        });

        mPopupWindow.update();
        Log.e("", "设置完毕");
    }
    /**
     * An id of 0 unchecks all three boxes. Any other value is treated as a view id, looked up in
     * the activity, and that box is checked after clearing the others.
     */
    private void setCBChecked(int cbId) {
        if (cbId == 0) {
            cb_0.setChecked(false);
            cb_1.setChecked(false);
            cb_2.setChecked(false);
        } else {
            cb_0.setChecked(false);
            cb_1.setChecked(false);
            cb_2.setChecked(false);
            ((CheckBox) getActivity().findViewById(cbId)).setChecked(true);
        }
    }
    /**
     * Loads one page for the current filters. Every path that ends the load finishes both pull
     * indicators, so the list does not stay stuck in its loading state.
     */
    private void getDoctorList() {
        // Offline: the page advance is undone, a toast is shown and loading ends. The two branches
        // differ only in the isGetDataFromNet flag they leave.
        if (!NetworkChecker.currentNetState && isGetDataFromNet) {
            ShowToast.showToast("您的网络状态不稳定");
            rollBackPage();
            mRefreshListView.onPullDownRefreshComplete();
            mRefreshListView.onPullUpRefreshComplete();
        } else if (!NetworkChecker.currentNetState) {
            isGetDataFromNet = false;
            ShowToast.showToast("您的网络状态不稳定");
            rollBackPage();
            mRefreshListView.onPullDownRefreshComplete();
            mRefreshListView.onPullUpRefreshComplete();
        } else {
            LogUtils.e("搜索的参数================");
            LogUtils.e("currentPage = " + currentPage);
            LogUtils.e("department = " + department);
            LogUtils.e("grade = " + grade);
            LogUtils.e("specialty = " + specialty);
            // Asynchronous. The callback may arrive after currentPage or the filters have changed,
            // and it uses currentPage as it stands at that moment.
            VolunteerMovementDaoNet.getClinicDoctorlist(currentPage, department, grade, specialty, new HttpReturnImp() {
                @Override
                public <T> void HttpResult(T t) {
                    // A NetError rolls the page back so the next pull-up asks for the same page
                    // again.
                    if (t instanceof NetError) {
                        isGetDataFromNet = true;
                        LogUtils.e("找专家义诊医生列表请求失败");
                        ShowToast.showToast("请求失败,请重试");
                        rollBackPage();
                        mRefreshListView.onPullDownRefreshComplete();
                        mRefreshListView.onPullUpRefreshComplete();
                    } else if (t instanceof List) {
                        LogUtils.e("找专家义诊医生列表请求成功");
                        isGetDataFromNet = true;
                        List<Map> result = (List<Map>) t;
                        // Page 1 replaces the list, for example after a filter change. Later pages
                        // are appended. A result that is neither NetError nor List is ignored and
                        // leaves the indicators running.
                        if (currentPage == 1) {
                            doctorList.clear();
                            doctorList.addAll(result);
                            adapter.notifyDataSetChanged();
                        } else {
                            doctorList.addAll(result);
                            adapter.notifyDataSetChanged();
                        }
                        RefreshConfig.setLastUpdateTime(mRefreshListView);
                        mRefreshListView.onPullDownRefreshComplete();
                        mRefreshListView.onPullUpRefreshComplete();
                    }
                }
            });
        }
    }
    /**
     * Undoes the page advance of a pull-up whose load did not succeed.
     */
    private void rollBackPage() {
        // Page 1 is never decremented. For example, a failed load of page 3 returns to 2, so the
        // next pull-up asks for 3 again.
        if (currentPage > 1) {
            currentPage -= 1;
        }
    }
    /**
     * Reached through the list's refresh mechanism. Pull-down restarts at page 1, and pull-up
     * advances the page before loading.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            currentPage = 1;
            getDoctorList();
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page is advanced before the request. rollBackPage undoes this if the request
            // fails or the device is offline.
            currentPage += 1;
            getDoctorList();
        }
    };
    /**
     * Click handler for a row's chance area. Starts a free-clinic request for that doctor, or
     * sends the user to log in first.
     */
    private View.OnClickListener onStartAskListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.e("专家义诊===============onclick");
            // The row position comes from the tag set in TopicAdapter.getView.
            int position = (Integer) v.getTag();
            if (doctorList == null || doctorList.size() <= 0 || doctorList.get(position).get("ACCEPT") == null || doctorList.get(position).get("current") == null) {
                return;
            }
            // Remaining chances are ACCEPT minus current; for example ACCEPT 5 and current 3 give
            // 2. Both values must be Integers or the casts throw.
            int chance = (Integer) doctorList.get(position).get("ACCEPT") -(Integer) doctorList.get(position).get("current");
            LogUtils.e("当前机会:"+chance);
            // Only a negative count stops here. A count of 0 goes on to the request screen, though
            // getView disables the chance area in that case.
            if(chance<0){
                return;
            }
            // Whether a user is logged in is judged only by whether cached user info exists.
            UserInfo mUserInfo = MyApplication.getUserInfo();
            if (mUserInfo != null) {
                Intent mIntent = new Intent();
                Bundle mBundle =new Bundle();
                // The doctor's whole row map is passed as a Serializable extra, together with the
                // fixed type value 15.
                mBundle.putSerializable("doctorInfo",(Serializable) doctorList.get(position));
                mBundle.putInt("type",15);
                mIntent.putExtras(mBundle);
                goActivity(getActivity(), ActivityFreeClinicRequest.class, mIntent);
            } else {
                goActivity(getActivity(), ActivityLogin.class, null);
                ShowToast.showToast("您还未登录哦!");
            }
        }
    };
    /**
     * Inner class that reads the fragment's doctorList directly. Its count always tracks that
     * list, and callers must call notifyDataSetChanged after changing it.
     */
    class TopicAdapter extends BaseAdapter {
        private ImageLoader loader = ImageLoader.getInstance();
        private View.OnClickListener listener;
        public TopicAdapter(View.OnClickListener listener) {
            this.listener = listener;
        }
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
            // Rows are recycled. Every field below is set on every call so that no stale values
            // from another doctor remain.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.volunteer_movement_layout_item_2, null);
            }
            ImageView iv_head = ViewHolder.getView(convertView, R.id.iv_volunteermovement_headphoto);
            TextView iv_name = ViewHolder.getView(convertView, R.id.tv_doctor_name_volunteermovement);
            TextView iv_position = ViewHolder.getView(convertView, R.id.tv_doctor_position_volunteermovement);
            TextView iv_hospital = ViewHolder.getView(convertView, R.id.tv_doctor_hospital_volunteermovement);
            TextView iv_hospital_position = ViewHolder.getView(convertView, R.id.tv_doctor_hospital_position_volunteermovement);
            TextView iv_goodat = ViewHolder.getView(convertView, R.id.tv_1);
            LinearLayout ll_chance = ViewHolder.getView(convertView, R.id.ll_change);
            MyRatingBar myRatingBar = ViewHolder.getView(convertView, R.id.rating_bar_volunteermovement);
            TextView tv_left_chance = ViewHolder.getView(convertView, R.id.tv_volunteermovement_leftcount);
            Object photoUrl = doctorList.get(position).get("PHOTOURL");
            // A missing PHOTOURL becomes an empty string, and an empty URL shows the bundled
            // default doctor image.
            String photo = photoUrl == null ? "" : "" + photoUrl;
            if (photo == null || "".equals(photo)) {
                loader.displayImage("drawable://" + R.drawable.icon_default_doctor, iv_head,
                        ImageLoaderDisplayOpts.getDoctorPhotoOpts());
            } else {
                loader.displayImage(photo, iv_head, ImageLoaderDisplayOpts.getDoctorPhotoOpts());
            }
            // The department text is looked up from the row's DEPARTMENT code through the
            // application, not taken from the row itself.
            String hospital_position = MyApplication.getDepartmentByCode("" + doctorList.get(position).get("DEPARTMENT"));
            iv_name.setText("" + doctorList.get(position).get("MEMBERNAME"));
            iv_position.setText("" + doctorList.get(position).get("TITLE"));
            iv_hospital_position.setText("" + hospital_position);
            iv_hospital.setText("" + doctorList.get(position).get("HOSPITAL"));
            // The expertise line is hidden when ADEPT is empty or missing, and shown otherwise.
            if ("".equals(doctorList.get(position).get("ADEPT")) || doctorList.get(position).get("ADEPT") == null) {
                iv_goodat.setVisibility(View.GONE);
            } else {
                iv_goodat.setVisibility(View.VISIBLE);
                iv_goodat.setText("" + doctorList.get(position).get("ADEPT"));
            }
            LogUtils.e("ACCEPT = "+ doctorList.get(position).get("ACCEPT"));
            LogUtils.e("current = "+ doctorList.get(position).get("current"));
            // Chance defaults to 0 when either count is missing, which shows the no-chance text.
            int chance=0;
            if(doctorList.get(position).get("ACCEPT")!=null&&doctorList.get(position).get("current")!=null){
                chance = (Integer) doctorList.get(position).get("ACCEPT") - (Integer) doctorList.get(position).get("current");
            }

            LogUtils.e("chance = "+chance);
            // Zero or fewer chances disables the chance area and shows the no-chance label.
            // Otherwise it shows, for example, "还剩2次机会" for 2 remaining.
            if(chance<=0){
                ll_chance.setEnabled(false);
                tv_left_chance.setText("暂无机会");
            }else{
                ll_chance.setEnabled(true);
                tv_left_chance.setText("还剩" + chance + "次机会");

            }
            // Every row must carry an Integer "star" value; a missing one fails when it is
            // unboxed.
            myRatingBar.setStars((Integer) doctorList.get(position).get("star"));
            ll_chance.setOnClickListener(listener);
            // The tag lets the shared click listener find which row was tapped.
            ll_chance.setTag(position);
            return convertView;
        }

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in findViewByID, so the receiver does not outlive the fragment.
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Any broadcast of the registered action reloads the doctor list from page 1, which refreshes
     * the remaining-chance counts.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mRefreshListView.doPullRefreshing(true, 100);
            LogUtils.e("专家义诊=======================收到广播更新次数的广播");
        }
    };
}
