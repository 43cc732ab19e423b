/*
 * Shows a paged list of doctors in a pull-to-refresh list and lets the user narrow it with one of
 * three filters: specialty, hospital grade or department. onActivityCreated injects views, wires
 * the checkboxes, builds the fixed grade list and fills the specialty and department lists from
 * the application cache or the network. Checking a filter box opens a popup list under it. Picking
 * an entry clears the other two filters, stores the choice in specialty, grade or department, and
 * restarts the list through doPullRefreshing. Both refresh directions go through getDoctorList,
 * which sends currentPage and the filters to DoctorDaoNet and replaces or appends rows in
 * doctorList, the list the adapter displays.
 */
package com.belreria.user.online_clinic.doctor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.adapter.ChildAdapter;
import com.belreria.user.adapter.SearchDoctorAdapter;
import com.belreria.user.base_ui.BaseFragment;
import com.belreria.user.common.CommonInterface.OnChooseFinshListener;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.ChooseDoctorEntity;
import com.belreria.user.dao.entity.HosptialGread;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.util.NetworkChecker;
import com.belreria.user.util.ShowToast;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshBase.OnRefreshListener;
import com.belreria.user.views.PullToRefreshListView;
import com.belreria.user.views.RefreshConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 所有医生列表
 *
 */

public class FragmentDoctorList extends BaseFragment implements
        OnCheckedChangeListener, OnItemClickListener {

    /**
     * Fields marked ViewInject stay null until ViewUtils.inject runs in findViewByID, so nothing
     * may touch them before that call.
     */
    @ViewInject(R.id.listview_search_doctor)
    private PullToRefreshListView mRefreshListView;
    @ViewInject(R.id.line_group)
    private LinearLayout line_group;
    @ViewInject(R.id.cb_0)
    private CheckBox cb_0;
    @ViewInject(R.id.cb_1)
    private CheckBox cb_1;
    @ViewInject(R.id.cb_2)
    private CheckBox cb_2;
    @ViewInject(R.id.cb_3)
    private CheckBox cb_3;
    @ViewInject(R.id.rl_reusable_error_tips)
    private RelativeLayout rl_reusable_error_tips;
    @ViewInject(R.id.img_search)
    private Button search_icon;

    /**
     * Inner list of mRefreshListView; its header count is needed to turn tap positions into
     * doctorList indices.
     */
    private ListView mListView;
    private View rootView;

    /**
     * Rows shown by the adapter; onItemClick reads a MEMBERID entry from each map. Only
     * getDoctorList adds rows to this list or clears it.
     */
    private List<Map> doctorList = new ArrayList<Map>();
    /**
     * Specialty choices, filled once from the application cache or by an asynchronous request;
     * while it is empty, the specialty popup does not open.
     */
    private List<Map> childData0 = new ArrayList<Map>();
    /**
     * Fixed hospital grade choices built in getNativeData.
     */
    private HosptialGread[] childData1;
    /**
     * Department choices, loaded the same way as childData0.
     */
    private List<Map> childData2 = new ArrayList<Map>();

    private SearchDoctorAdapter adapter;

    /**
     * One field holds whichever popup was shown last: the grade and department popups always put a
     * new window here, while the specialty popup reuses the existing one.
     */
    private PopupWindow mPopupWindow;
    private ListView listview_child;
    /**
     * Screen width in pixels, measured in findViewByID; each popup uses all of it, and its child
     * list uses a third.
     */
    private int screenWidth;

    // 专长
    private ChildAdapter mChildAdapter0 = null;
    // 医院等级
    private ChildAdapter mChildAdapter1 = null;
    // 选科室
    private ChildAdapter mChildAdapter2 = null;

    /**
     * Hold the text each filter box shows; the constructor argument is the default label, and a
     * pick sets the other two to the empty string.
     */
    private ChooseDoctorEntity entity0;
    private ChooseDoctorEntity entity1;
    private ChooseDoctorEntity entity2;
    private ChooseDoctorEntity entity3;

    /**
     * Passed to ChildAdapter together with the matching choice list.
     */
    public static final String TAG0 = "specialty";
    public static final String TAG1 = "grede";
    public static final String TAG2 = "departmentlist";

    /**
     * Page to request; 1 means the result replaces the rows instead of being appended.
     */
    private int currentPage = 1;
    /**
     * Current filters. Only one is set at a time; the other two keep these starting values, which
     * are still sent to the search as they are.
     */
    private String specialty = "";
    private int department = -1;
    private int grade = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the returned view is the layout's own root; its child
        // views are bound later, in onActivityCreated.
        rootView = View.inflate(getActivity(),
                R.layout.fragment_search_doctor_layout, null);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be injected before listeners are set, and screenWidth measured before any
        // popup can open.
        findViewByID(rootView);
        setListener();
        // Grades come from local code; the specialty and department lists may still be empty when
        // getNetData returns if they are being fetched.
        getNativeData();
        getNetData();
    }

    protected void findViewByID(View root) {
        // Measured first so the popups can size themselves to the full screen width.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // Binds the ViewInject fields and also the OnClick handlers onSearch and onBack to views
        // inside root.
        ViewUtils.inject(this, root);

        mRefreshListView.setPullLoadEnabled(true);
        mRefreshListView.setOnRefreshListener(mOnRefreshListener);
        // getDoctorList is reached only through mOnRefreshListener, so starting a refresh here is
        // what loads the first page.
        mRefreshListView.doPullRefreshing(true, 100);
        mListView = mRefreshListView.getRefreshableView();
        // A cache color hint of 0 is fully transparent.
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);
        mListView.setDividerHeight(15);
        // The adapter is given doctorList; getDoctorList changes that list and then calls
        // notifyDataSetChanged.
        adapter = new SearchDoctorAdapter(doctorList, context);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        RefreshConfig.setLastUpdateTime(mRefreshListView);
    }

    protected void getNativeData() {
        // Each entity starts out with its filter's default label text.
        entity0 = new ChooseDoctorEntity("医生专长");
        entity1 = new ChooseDoctorEntity("医院等级");
        entity2 = new ChooseDoctorEntity("选择科室");

        // Each grade pairs a label with an id; the id a grade pick returns is what ends up in
        // grade.
        HosptialGread mGread2 = new HosptialGread(11, "三甲");
        HosptialGread mGread3 = new HosptialGread(12, "三乙");
        HosptialGread mGread4 = new HosptialGread(13, "三丙");
        HosptialGread mGread5 = new HosptialGread(14, "二甲");
        HosptialGread mGread6 = new HosptialGread(15, "二乙");
        HosptialGread mGread7 = new HosptialGread(16, "二丙");
        HosptialGread mGread8 = new HosptialGread(17, "一甲");
        HosptialGread mGread9 = new HosptialGread(18, "一乙");
        HosptialGread mGread10 = new HosptialGread(19, "一丙");

        // Nine grades in display order; showPopuOne opens only while this array is non-null and
        // non-empty.
        childData1 = new HosptialGread[]{mGread2, mGread3, mGread4, mGread5,
                mGread6, mGread7, mGread8, mGread9, mGread10};
    }

    protected void getNetData() {
        // A cached list from MyApplication avoids a request; a cached list is used even when it is
        // empty, and in that case the popup stays closed.
        List<Map> data = MyApplication.getSpecialty();
        if (data != null) {
            childData0.addAll(data);
        } else {
            // The callback runs later, so childData0 stays empty until it does. Only a List result
            // is added and cached; any other result is dropped.
            DoctorDaoNet.getDoctorSpecialty(new HttpReturnImp() {
                @SuppressWarnings("unchecked")
                @Override
                public <T> void HttpResult(T t) {
                    if (t instanceof List) {
                        List<Map> logList = (List<Map>) t;
                        childData0.addAll(logList);
                        MyApplication.setSpecialty(logList);
                    }
                }
            });
        }

        // Same cache-or-fetch pattern for departments, feeding childData2.
        List<Map> data1 = MyApplication.getDeparment();
        if (data1 != null) {
            childData2.addAll(data1);
        } else {
            DoctorDaoNet.getDepartmentList(new HttpReturnImp() {
                @SuppressWarnings("unchecked")
                @Override
                public <T> void HttpResult(T t) {
                    if (t instanceof List) {
                        List<Map> logList = (List<Map>) t;
                        childData2.addAll(logList);
                        MyApplication.setDeparment(logList);
                    }
                }
            });
        }

    }

    protected void setListener() {
        // All four boxes share onCheckedChanged.
        cb_0.setOnCheckedChangeListener(this);
        cb_1.setOnCheckedChangeListener(this);
        cb_2.setOnCheckedChangeListener(this);
        cb_3.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only checking opens a popup. setCBChecked unchecks the boxes, and those unchecked events
        // are ignored here, so closing a popup does not reopen one. cb_3 has no action.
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
                case R.id.cb_3:
                    break;

                default:
                    break;
            }
        }
    }

    private void setChooseValuve() {
        // Copies the three entity values onto the box labels; called after every pick and on every
        // dismiss.
        cb_0.setText(entity0.getValuve());
        cb_1.setText(entity1.getValuve());
        cb_2.setText(entity2.getValuve());
    }

    /**
     * 显示选择专长的弹层
     */
    private void showPopuZero() {
        // With an empty list, for example before the network request returns, no popup opens and
        // the box simply stays checked.
        if (childData0 != null && childData0.size() != 0) {
            mChildAdapter0 = null;
            View contentView = View.inflate(getActivity(),
                    R.layout.popuwindown_search_2_layout, null);
            // Unlike the grade and department popups, an existing window is reused and given the
            // new content.
            if (mPopupWindow == null) {
                mPopupWindow = new PopupWindow(getActivity());
            }
            mPopupWindow.setContentView(contentView);
            // Drawable alpha runs from 0 to 255, so 80 leaves the backdrop a little under a third
            // opaque.
            contentView.getBackground().setAlpha(80);
            mPopupWindow.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            mPopupWindow.setBackgroundDrawable(dw);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(false);
            // The window spans the full screen width below the box. The list inside gets a third
            // of it, left-aligned: with screenWidth 1080 the list is 360 pixels wide.
            mPopupWindow.setWidth(screenWidth);
            mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
            mPopupWindow.showAsDropDown(cb_0);
            listview_child = (ListView) contentView.findViewById(R.id.list_all);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    screenWidth / 3, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT;
            listview_child.setLayoutParams(params);
            mChildAdapter0 = new ChildAdapter(getActivity(), childData0, TAG0);
            listview_child.setAdapter(mChildAdapter0);
            // The adapter handles item clicks itself and reports the pick through the listener set
            // below.
            listview_child.setOnItemClickListener(mChildAdapter0);
            mChildAdapter0
                    .setOnChooseFinshLitener(new OnChooseFinshListener() {

                        @Override
                        public void returnChooseResult(String resultValuve,
                                                       int id) {
                            // Picking a specialty blanks the grade and department labels, so only
                            // one filter is shown at a time.
                            entity0.setValuve(resultValuve);
                            entity1.setValuve("");
                            entity2.setValuve("");
                            mPopupWindow.dismiss();
                            setChooseValuve();
                            setCBChecked(0);

                            // Specialty is sent as the picked text, not the id; the other filters
                            // go back to their starting values before the refresh.
                            specialty = resultValuve;
                            grade = -1;
                            department = -1;
                            mRefreshListView.doPullRefreshing(true, 100);
                            RefreshConfig.setLastUpdateTime(mRefreshListView);
                        }
                    });
            // Any touch on the popup content that the child list does not handle closes the
            // window; returning true consumes the event.
            mPopupWindow.getContentView().setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mPopupWindow.setFocusable(false);
                    mPopupWindow.dismiss();
                    setCBChecked(0);
                    return true;
                }
            });
            // Runs however the window closes, so the boxes end up unchecked and the labels current
            // whether the user picked an entry or tapped outside the list.
            mPopupWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    setCBChecked(0);
                    setChooseValuve();
                }
            });
            mPopupWindow.update();
            Log.e("", "设置完毕");
        }
    }

    /**
     * 显示选择医院等级的弹层
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressLint("NewApi")
    // 兼容性警告的屏蔽
    private void showPopuOne() {
        LogUtils.e("childData1.length =" + childData1.length);
        if (childData1 != null && childData1.length != 0) {
            mChildAdapter1 = null;
            View contentView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.popuwindown_search_2_layout, null);
            // Alpha 100 of 255 makes this backdrop slightly more opaque than the specialty popup's
            // 80.
            contentView.getBackground().setAlpha(100);
            // Always a new window, replacing whatever mPopupWindow held.
            mPopupWindow = new PopupWindow(getActivity());
            mPopupWindow.setContentView(contentView);
            listview_child = (ListView) contentView.findViewById(R.id.list_all);
            mPopupWindow.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            mPopupWindow.setBackgroundDrawable(dw);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setWidth(screenWidth);
            mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
            Log.e("", "宽度 = " + screenWidth);
            // ** 控件的布局方式（通过代码的形式进行定义）
            mPopupWindow.showAsDropDown(cb_1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    screenWidth / 3, LayoutParams.WRAP_CONTENT);
            // A centred third of the width, between the left-aligned specialty list and the
            // right-aligned department list.
            params.gravity = Gravity.CENTER_HORIZONTAL;
            listview_child.setLayoutParams(params);
            // This adapter is also given the window, unlike the other two.
            mChildAdapter1 = new ChildAdapter(getActivity(), childData1,
                    mPopupWindow, TAG1);
            LogUtils.e("传入的tag为 = " + TAG1);
            listview_child.setAdapter(mChildAdapter1);
            listview_child.setOnItemClickListener(mChildAdapter1);
            mChildAdapter1
                    .setOnChooseFinshLitener(new OnChooseFinshListener() {

                        @Override
                        public void returnChooseResult(String resultValuve,
                                                       int id) {
                            // The box shows the picked text, while grade stores the id the adapter
                            // returns.
                            entity1.setValuve(resultValuve);
                            entity0.setValuve("");
                            entity2.setValuve("");
                            mPopupWindow.dismiss();
                            setChooseValuve();
                            setCBChecked(0);

                            grade = id;
                            specialty = "";
                            department = -1;

                            mRefreshListView.doPullRefreshing(true, 100);
                            RefreshConfig.setLastUpdateTime(mRefreshListView);
                        }
                    });
            mPopupWindow.getContentView().setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mPopupWindow.setFocusable(false);
                    mPopupWindow.dismiss();
                    setCBChecked(0);
                    return true;
                }
            });
            mPopupWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    setCBChecked(0);
                    setChooseValuve();

                }
            });
            mPopupWindow.update();
            Log.e("", "设置完毕");
        }
    }

    /**
     * 显示选择科室的弹层
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressLint("NewApi")
    // 兼容性警告的屏蔽
    private void showPopuTwo() {

        // Same empty-list rule as the specialty popup: if no departments have loaded yet, no popup
        // opens.
        if (childData2 != null && childData2.size() != 0) {
            mChildAdapter2 = null;
            View contentView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.popuwindown_search_2_layout, null);
            contentView.getBackground().setAlpha(100);
            mPopupWindow = new PopupWindow(getActivity());
            mPopupWindow.setContentView(contentView);
            listview_child = (ListView) contentView.findViewById(R.id.list_all);
            mPopupWindow.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            mPopupWindow.setBackgroundDrawable(dw);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setWidth(screenWidth);
            mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
            Log.e("", "宽度 = " + screenWidth);
            mPopupWindow.showAsDropDown(cb_2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    screenWidth / 3, LayoutParams.WRAP_CONTENT);
            // A right-aligned third of the screen width.
            params.gravity = Gravity.RIGHT;
            listview_child.setLayoutParams(params);
            mChildAdapter2 = new ChildAdapter(getActivity(), childData2, TAG2);
            listview_child.setAdapter(mChildAdapter2);
            listview_child.setOnItemClickListener(mChildAdapter2);

            mChildAdapter2
                    .setOnChooseFinshLitener(new OnChooseFinshListener() {

                        @Override
                        public void returnChooseResult(String resultValuve,
                                                       int id) {
                            // Here the labels are refreshed before the window is dismissed; the
                            // dismiss listener refreshes them again anyway.
                            entity2.setValuve(resultValuve);
                            entity0.setValuve("");
                            entity1.setValuve("");
                            setChooseValuve();
                            mPopupWindow.dismiss();
                            setCBChecked(0);

                            // Department is stored by id, and the other two filters reset as in
                            // the other popups.
                            department = id;
                            grade = -1;
                            specialty = "";

                            mRefreshListView.doPullRefreshing(true, 100);
                            RefreshConfig.setLastUpdateTime(mRefreshListView);
                        }
                    });
            mPopupWindow.getContentView().setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mPopupWindow.setFocusable(false);
                    mPopupWindow.dismiss();
                    setCBChecked(0);
                    return true;
                }
            });
            mPopupWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    setCBChecked(0);
                    setChooseValuve();
                }
            });
            mPopupWindow.update();
            Log.e("", "设置完毕");
        }

    }

    private void setCBChecked(int cb) {
        // Only 0 has an effect: it unchecks the three filter boxes and leaves cb_3 as it is. Each
        // uncheck fires onCheckedChanged with false, which does nothing.
        if (cb == 0) {
            cb_0.setChecked(false);
            cb_1.setChecked(false);
            cb_2.setChecked(false);
        }
    }

    /**
     * 刷新监听
     */
    private OnRefreshListener<ListView> mOnRefreshListener = new OnRefreshListener<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull-down always restarts at page 1, which makes getDoctorList replace the rows;
            // filter picks rely on this when they start a refresh.
            currentPage = 1;
            getDoctorList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page is incremented before the request; getDoctorList steps it back when the
            // request ends without data.
            currentPage++;
            getDoctorList();
        }

    };

    /**
     * 获取全部医生列表
     */
    private void getDoctorList() {
        // When offline, no request is sent and a pull-up's page increment is undone. Both refresh
        // indicators are closed because either direction may have started this call.
        boolean isNetConnected = NetworkChecker
                .isNetworkConnected(getActivity());
        if (!isNetConnected) {
            ShowToast.showToast("您的网络状态不稳定");
            if (currentPage > 1) currentPage--;
            mRefreshListView.onPullDownRefreshComplete();
            mRefreshListView.onPullUpRefreshComplete();
        } else {
            LogUtils.e("搜索的参数================");
            LogUtils.e("currentPage = " + currentPage);
            LogUtils.e("department = " + department);
            LogUtils.e("grade = " + grade);
            LogUtils.e("specialty = " + specialty);
            // Sends the page and all three filters; the fifth argument is always the empty string
            // here.
            DoctorDaoNet.searchDoctorByKeyword(currentPage, department, grade,
                    specialty, "", new HttpReturnImp() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public <T> void HttpResult(T t) {
                            // A NetError is reported as having no more content and is handled like
                            // an empty page.
                            if (t instanceof NetError) {
                                ShowToast.showToast("暂无更多的内容");
                                if (currentPage > 1) currentPage--;
                                mRefreshListView.onPullDownRefreshComplete();
                                mRefreshListView.onPullUpRefreshComplete();
                            } else if (t.equals("[]") || t.equals("")) {
                                // A "[]" or empty-string result also steps the page back, and it
                                // leaves the current rows unchanged.
                                if (currentPage > 1) currentPage--;
                                mRefreshListView.onPullDownRefreshComplete();
                                mRefreshListView.onPullUpRefreshComplete();
                            } else if (t instanceof List) {
                                List<Map> data = (List<Map>) t;
                                // A new filter or a pull-down starts at page 1, so old rows are
                                // cleared. Other pages append, and an empty one steps the page back.
                                if (currentPage == 1) {
                                    // On page 1 even an empty List replaces the rows, so a filter
                                    // with no matches shows an empty list.
                                    doctorList.clear();
                                    doctorList.addAll(data);
                                    adapter.notifyDataSetChanged();
                                } else if (data.isEmpty()) {
                                    // Example: on page 3 a pull-up asks for page 4; an empty list
                                    // puts currentPage back to 3, so the next pull-up asks for
                                    // page 4 again.
                                    currentPage--;
                                } else {
                                    doctorList.addAll(data);
                                    adapter.notifyDataSetChanged();
                                }
                                // Every branch closes both indicators, because the request may
                                // have come from either pull direction.
                                mRefreshListView.onPullDownRefreshComplete();
                                mRefreshListView.onPullUpRefreshComplete();
                            }
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // ListView positions count header views, so the header count is subtracted. With one
        // header, a tap at position 3 opens the doctor at doctorList index 2.
        int header = mListView.getHeaderViewsCount();
        Intent mIntent = new Intent(context, ActivityDoctorDetail.class);
        // The row's MEMBERID value is passed to the detail screen as the doctorId extra.
        mIntent.putExtra("doctorId",
                doctorList.get(position - header).get("MEMBERID").toString());
        startActivity(mIntent);
    }

    /**
     * 跳转到搜索页地
     *
     * @param v
     */
    @OnClick(R.id.img_search)
    private void onSearch(View v) {
        // Wired up through the OnClick annotation when ViewUtils.inject runs; it opens the search
        // screen and passes no filter values.
        startActivity(new Intent(getActivity(), ActivitySearchDoctor.class));
    }

    /**
     * 点击返回
     *
     * @param v
     */
    @OnClick(R.id.img_return)
    private void onBack(View v) {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
