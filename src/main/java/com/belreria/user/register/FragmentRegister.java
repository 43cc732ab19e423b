/*
 * Shows a city, which comes from the location cached in LocationService or from that service's
 * broadcast, then fills a hospital grid for that city. onLocationAchieved posts a city lookup,
 * copies the matching city id into the location, and then asks for the first page of that city's
 * hospitals, which replaces mList2 and refreshes the second grid. The loading view and
 * grid_hospital_2 visibility are switched across these async callbacks. Grid taps and entry
 * buttons open other screens. Picking a city in ActivitySelectedCity runs the same lookup for the
 * new city.
 */
package com.belreria.user.register;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lanverel.main.R;
import com.belreria.ui.activity.HangNumThroughDoctorActivity;
import com.belreria.ui.activity.SearchHospitalByAreaActivity2;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.BaseMainFragment;
import com.belreria.user.config.HttpConfig;
import com.belreria.user.dao.entity.CategoryList;
import com.belreria.user.dao.entity.Hospital;
import com.belreria.user.dao.entity.Location;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.homepage.register_list.ActivityMyRegisterList;
import com.belreria.user.online_clinic.hospital.SearchHospitalByAreaActivity;
import com.belreria.user.service.LocationService;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.HttpManager;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.ShowToast;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.CalendarGridView;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentRegister extends BaseMainFragment {
    /**
     * Set only when the city picker returns OK. While it is null, a location broadcast updates the
     * screen; once set, later broadcasts are ignored so they do not replace the user's choice.
     */
    private Location mLocationSelected;
    /**
     * Lets onDestroy unregister only a receiver that was registered; Android throws
     * IllegalArgumentException when unregistering one that is not.
     */
    private boolean isLocationReceiverRegister;

    @ViewInject(R.id.tv_city)
    private TextView tv_city;

    @ViewInject(R.id.loading_tip)
    private View progressBar;

    @ViewInject(R.id.grid_hospital_1)
    private CalendarGridView grid_hospital_1;
    @ViewInject(R.id.grid_hospital_2)
    private CalendarGridView grid_hospital_2;
    @ViewInject(R.id.tv_more_hospital_1)
    private TextView tv_more_hospital_1;
    @ViewInject(R.id.tv_more_hospital_2)
    private TextView tv_more_hospital_2;
    @ViewInject(R.id.tv_search)
    private View tv_search;

    /**
     * Backing lists for the two grids; each adapter reads its list directly by position.
     */
    private List<Hospital> mList1 = new ArrayList<>();
    private List<CategoryList> mList2 = new ArrayList<>();

    private ImageLoader loader = ImageLoader.getInstance();
    /**
     * Each adapter is also its grid's item click listener, and both are attached in findViewByID.
     */
    private Adapter1 adapter1 = new Adapter1();
    private Adapter2 adapter2 = new Adapter2();

    // 接收广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle mBundle = intent.getExtras();
            if (mBundle != null) {
                // The extra only tells whether a location arrived; the screen is then filled from
                // LocationService.getLocationSelected(), not from this object.
                Location loc = (Location) mBundle.getSerializable(LocationService.LOCATION);
                if (mLocationSelected == null && loc != null) {
                    onLocationAchieved(LocationService.getLocationSelected());
                }

            } else {
                // A broadcast with no extras only shows a retry toast and leaves the receiver
                // registered.
                ShowToast.showToast("无法获取您的位置请重试");
            }

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated without a parent, and the root is handed to the base class's
        // onCreateView(View) overload.
        View rootView = inflater.inflate(R.layout.fragment_main_hang_num, null);
        return onCreateView(rootView);
    }


    @Override
    protected void findViewByID(View rootView) {
        // Injection must come first, because the annotated view fields stay null until it runs.
        ViewUtils.inject(this, rootView);
        grid_hospital_1.setAdapter(adapter1);
        grid_hospital_1.setOnItemClickListener(adapter1);
        grid_hospital_2.setAdapter(adapter2);
        grid_hospital_2.setOnItemClickListener(adapter2);
    }

    // 开始定位
    private void getLocation() {
        // A cached location skips the service and the broadcast entirely.
        Location loc = LocationService.getLocationSelected();
        if (loc == null) {
            // The flag is set before registering, so onDestroy knows to unregister.
            isLocationReceiverRegister = true;
            IntentFilter mFilter = new IntentFilter(LocationService.ACTION_LOCATION_GET);
            getActivity().registerReceiver(mBroadcastReceiver, mFilter);
            Intent mIntent = new Intent(context, LocationService.class);
            context.startService(mIntent);
        } else {
            onLocationAchieved(loc);
        }
    }

    // 定位成功
    private void onLocationAchieved(final Location loc) {
        // loc must be non-null, because its city is read at once and again inside the callback.
        tv_city.setText(loc.getCity());
        // Hides the nearby grid and shows the loading view until the nearby request answers. A
        // failed city or nearby request also reverses this.
        progressBar.setVisibility(View.VISIBLE);
        grid_hospital_2.setVisibility(View.GONE); // 先隐藏
        String url = HttpConfig.remoteUrl + "getCity";
        HttpUtils httpUtils = HttpManager.getHttpUtils();
        RequestParams params = new RequestParams();
        // The city lookup sends cid and token as empty values.
        params.addBodyParameter("cid", "");
        params.addBodyParameter("token", "");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            public void onSuccess(ResponseInfo<String> responseInfo) {
                Result result = Result.parseResult(responseInfo.result);
                // Only a code of 1 counts as success; any other code restores the grid and shows
                // the failure toast.
                if (result.getCode() == 1) {
                    List<CategoryList> cityList = JSONArray.parseArray(result.getMessage(), CategoryList.class);
                    // With an empty list no nearby request is sent, so nothing here hides the
                    // loading view again.
                    if (!CommonUtils.isListEmpty(cityList)) {
                        // 获取当前城市的记录
                        for (CategoryList categoryList : cityList) {
                            // Exact string match on the city name; if none matches, the city code
                            // keeps its old value and the nearby request still runs.
                            if (categoryList.getCITY_NAME().equals(loc.getCity())) {
                                loc.setCityCode(categoryList.getCITY_ID());
                                break;
                            }
                        }
                        // Runs after the loop whether or not a city id was found.
                        getDataByLocation(loc);
                    }
                } else {
                    // Closes any dialog held by DialogFactory before restoring the grid.
                    DialogFactory.dismissDiolog();
                    progressBar.setVisibility(View.GONE);
                    grid_hospital_2.setVisibility(View.VISIBLE);
                    ShowToast.showToast("获取失败,请重试");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogFactory.dismissDiolog();
                progressBar.setVisibility(View.GONE);
                grid_hospital_2.setVisibility(View.VISIBLE);
                ShowToast.showToast("获取失败,请重试");
            }
        });
    }

    // 市民关注，暂未实现
    private void getHotHospital(Location mLocation) {
    }

    // 获取附近医院
    private void getNearbyHospital(final Location mLocation) {
        String url = HttpConfig.remoteUrl + "getHospital";
        HttpUtils httpUtils = HttpManager.getHttpUtils();
        RequestParams params = new RequestParams();
        // Always asks for page 1 with a page size of 9, so the grid shows at most nine hospitals.
        params.addBodyParameter("page", "1");
        params.addBodyParameter("page_size", "9");
        // The hospital request is keyed by city name, not by the city code set earlier.
        params.addBodyParameter("city_name", mLocation.getCity());
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            public void onSuccess(ResponseInfo<String> responseInfo) {
                Result result = Result.parseResult(responseInfo.result);
                if (result.getCode() == 1) {
                    List<CategoryList> list = JSONArray.parseArray(result.getMessage(), CategoryList.class);
                    // Clearing before adding replaces the previous city's hospitals instead of
                    // appending; on a non-success code the old list stays.
                    mList2.clear();
                    mList2.addAll(list);
                    adapter2.notifyDataSetChanged();
                }
                // Runs for any parsed response, success code or not, so the loading view is always
                // swapped back for the grid here.
                progressBar.setVisibility(View.GONE);
                grid_hospital_2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request shows no toast here; it only restores the grid.
                DialogFactory.dismissDiolog();
                progressBar.setVisibility(View.GONE);
                grid_hospital_2.setVisibility(View.VISIBLE);
            }
        });
    }

    // 获取两个列表
    private void getDataByLocation(Location mLocation) {
        getHotHospital(mLocation);
        // getDataByLocation is the single point where the city lookup hands over to the hospital
        // request.
        getNearbyHospital(mLocation);
    }

    @OnClick(R.id.tv_more_hospital_1)
    public void onMore1Click(View view) {
        goActivity(getActivity(), SearchHospitalByAreaActivity.class, null);
    }

    @OnClick(R.id.tv_more_hospital_2)
    public void onMore2Click(View view) {
        goActivity(getActivity(), ActivityRegisterHospitalInCity.class, null);
    }

    @OnClick(R.id.tv_city)
    public void onCityClick(View view) {
        Intent i = new Intent(getActivity(), ActivitySelectedCity.class);
        // The request code lets onActivityResult tell this picker's result apart from others.
        startActivityForResult(i, ActivitySelectedCity.CHANGE_CITY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the city request counts. Storing mLocationSelected also stops
        // later location broadcasts from overriding the pick.
        if (resultCode == Activity.RESULT_OK
                && requestCode == ActivitySelectedCity.CHANGE_CITY) {
            mLocationSelected = LocationService.getLocationSelected();
            // Reuses the same lookup chain as first launch, so the grid hides and reloads for the
            // new city.
            onLocationAchieved(mLocationSelected);
        }
    }

    // 各个入口点击事件
    //挂号预约
    @OnClick(R.id.tv_order_num)
    public void onOrderNumClick(View view) {
        // Booking needs a located city; with none cached, only a wait toast is shown.
        Location loc = LocationService.getLocationSelected();
        if (loc == null) {
            showLongToast("正在定位，请稍后再试...");
        } else {
            goActivity(getActivity(), ActivityRegisterHospitalInCity.class, null);
        }

    }

    //挂号加号
    @OnClick(R.id.tv_order_plus_num)
    public void onOrderPlusNumClick(View view) {
        // Proceeds only when go2Log returns true; otherwise the click does nothing further.
        if (!go2Log()) {
            return;
        } else {
            goActivity(getActivity(), SearchHospitalByAreaActivity2.class, null);
        }
    }

    //报告查询
    @OnClick(R.id.tv_search_report)
    public void onSearchReportClick(View view) {

    }

    //我的挂号单
    @OnClick(R.id.tv_my_order_num)
    public void onMyOrderNumClick(View view) {
        // With no login, the click is ignored without any message.
        if (MyApplication.isLogin()) {
            goActivity(getActivity(), ActivityMyRegisterList.class, null);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the base teardown while getActivity() is still
        // attached.
        if (isLocationReceiverRegister) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        // Each time the base class calls loadData, the location flow starts again, using the cache
        // when present.
        getLocation();
    }

    private class Adapter2 extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            // The count follows mList2, so notifyDataSetChanged after replacing the list redraws
            // the grid.
            return mList2.size();
        }

        @Override
        public Object getItem(int position) {
            return mList2.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, because entries carry no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused, so every field below must be set again for each
            // position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_hospital_4,
                        null);
            }
            ImageView iv_hospital = ViewHolder.getView(convertView, R.id.iv_hospital);
            TextView tv_hospital_name = ViewHolder.getView(convertView, R.id.tv_hospital_name);

            tv_hospital_name.setText(mList2.get(position).UNIT_NAME);

            // An empty image URL falls back to the default drawable, so a recycled cell never
            // keeps a previous hospital's picture.
            if (!CommonUtils.isTextEmpty(mList2.get(position).IMAGE) ){
                loader.displayImage(mList2.get(position).IMAGE, iv_hospital, ImageLoaderDisplayOpts.getHospitalPhotoOpts());
            } else {
                iv_hospital.setImageResource(R.drawable.icon_default_loadding);
            }

            return convertView;

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Guards against a tap arriving while the list is empty.
            if (mList2.size() > 0) {
                Intent intent = new Intent(context, ActivityRegisterDoctorInHospital.class);
                Bundle bundle = new Bundle();
                // Sends the whole entry as a Serializable plus its fields as separate strings;
                // gc_id carries AREA_ID.
                bundle.putSerializable("hospital", (Serializable) mList2.get(position));
                bundle.putString("gc_id",mList2.get(position).AREA_ID);
                bundle.putString("UNIT_ID",mList2.get(position).UNIT_ID);
                bundle.putString("UNIT_NAME",mList2.get(position).UNIT_NAME);
                bundle.putString("ADDRESS",mList2.get(position).ADDRESS);
                bundle.putString("PHONE",mList2.get(position).PHONE);
                bundle.putString("UNIT_LEVEL",mList2.get(position).UNIT_LEVEL);
                bundle.putString("UNIT_DETAIL",mList2.get(position).UNIT_DETAIL);
                bundle.putString("UNIT_SERVICE",mList2.get(position).UNIT_SERVICE);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

    }

    private class Adapter1 extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            // Backed by mList1, which this file never fills, so the grid shows whatever that list
            // holds.
            return mList1.size();
        }

        @Override
        public Object getItem(int position) {
            return mList1.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_hospital_4,
                        null);
            }
            ImageView iv_hospital = ViewHolder.getView(convertView, R.id.iv_hospital);
            TextView tv_hospital_name = ViewHolder.getView(convertView, R.id.tv_hospital_name);

            tv_hospital_name.setText(mList1.get(position).getName());
            // Unlike Adapter2, there is no empty-URL check and no display options, so a recycled
            // cell relies on the loader to replace its image.
            loader.displayImage(mList1.get(position).getPhotoUrl(), iv_hospital);


            return convertView;

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mList1.size() > 0) {
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                // The target screen reads the hospital under the key "key_hospital_details".
                mBundle.putSerializable("key_hospital_details", (Serializable) mList1.get(position));
                mIntent.putExtras(mBundle);
                // The prepared intent goes through goActivity together with the target class,
                // instead of startActivity as in Adapter2.
                goActivity(getActivity(), HangNumThroughDoctorActivity.class, mIntent);
            }
        }
    }

}
