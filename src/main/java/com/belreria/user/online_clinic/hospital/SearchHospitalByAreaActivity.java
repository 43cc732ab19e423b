/*
 * Lets the member pick an area of their current city in the left list, browse that area's
 * hospitals in the right list, and open one. The city comes from LocationService, either read at
 * once or delivered later through mLocationRecive. Its areas are fetched, the first area is
 * selected, and that area's hospitals load page by page. Page 1 of each area is cached in
 * mHashMap, so reselecting an area redraws it without a request, while pulling up fetches the next
 * page and appends it. areaId and currentPage are shared by the area clicks, the pull listener and
 * the response callbacks, which read them when they run.
 */
package com.belreria.user.online_clinic.hospital;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Hospital;
import com.belreria.user.dao.entity.Location;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.local.SharedPreferencesData;
import com.belreria.user.dao.net.HospitalDaoNet;
import com.belreria.user.service.LocationService;
import com.belreria.user.util.StringUtil;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 通过地区查找医院的页面
 */
public class SearchHospitalByAreaActivity extends UserBaseActivity {

    @ViewInject(R.id.lv_1)
    private ListView mListView1;
    @ViewInject(R.id.lv_2)
    private PullToRefreshListView mRefreshListView;

    /**
     * The plain ListView inside mRefreshListView, taken in findViewByID; the adapter, click
     * handler and styling go on it rather than on the wrapper.
     */
    private ListView mListView2;

    private ImageLoader loader = ImageLoader.getInstance();
    /**
     * Left-column rows, and each map is read for its AREAID and AREANAME keys.
     */
    private List<Map> areaList = new ArrayList<Map>();
    /**
     * Right column: the hospitals of the selected area; HospitalAdapter.refresh replaces its contents.
     */
    private List<Map> hospitalList = new ArrayList<Map>();
    // 按地区ID缓存已获取的医院列表
    private HashMap<String, List<Map>> mHashMap = new HashMap<String, List<Map>>();
    private AreaAdapter areaAdapter = new AreaAdapter();
    private HospitalAdapter hospitalAdapter = new HospitalAdapter();
    private Location mLocation = null;
    private SharedPreferencesData data = SharedPreferencesData.getInstance();

    /**
     * One-based page of the selected area. It is raised before a pull-up request and lowered again
     * when that page comes back empty or fails.
     */
    private int currentPage = 1;
    /**
     * The selected area, used both as the request parameter and as the cache key in mHashMap.
     */
    private String areaId = "";

    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // If the area was loaded before, going back to page 1 hits the cache, so this redraws
            // the cached first page with no request.
            currentPage = 1;
            getHostpitalByArea();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Example: on page 2, a pull asks for page 3. If page 3 comes back empty, currentPage
            // returns to 2, so the next pull asks for page 3 again.
            currentPage++;
            getHostpitalByArea();
        }
    };

    /**
     * Set to true only after the receiver is registered in getNetData, so onDestroy unregisters
     * only then. Unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean isLocationReceiverRegister;

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_search_hospital_by_area);
        ViewUtils.inject(this);
        mRefreshListView.setOnRefreshListener(mOnRefreshListener);
        mListView2 = mRefreshListView.getRefreshableView();

        mRefreshListView.setPullLoadEnabled(true);
        mRefreshListView.setPullRefreshEnabled(false);
        mListView2.setCacheColorHint(0);
        mListView2.setDivider(null);
        // With the divider drawable removed, this height leaves an empty 15-pixel gap between
        // hospital rows.
        mListView2.setDividerHeight(15);
        mListView2.setSelector(android.R.color.transparent);
        mListView1.setAdapter(areaAdapter);
        mListView1.setOnItemClickListener(areaAdapter);
        mListView2.setAdapter(hospitalAdapter);
        mListView2.setOnItemClickListener(hospitalAdapter);
    }

    @Override
    protected void getNetData() {
        super.getNetData();
        // A location LocationService already holds is used directly. Otherwise the screen waits
        // for the service's broadcast, registering the receiver before starting the service so the
        // result is not missed.
        mLocation = LocationService.getLocation();
        if (mLocation == null) {
            isLocationReceiverRegister = true;
            IntentFilter mFilter = new IntentFilter(LocationService.ACTION_LOCATION_GET);
            registerReceiver(mLocationRecive, mFilter);
            Intent mIntent = new Intent(this, LocationService.class);
            startService(mIntent);
        } else {
            getHospitalByLocation();
        }

    }

    private void getHospitalByLocation() {
        if (mLocation != null) {
            DialogFactory.showProgressDialog(this, "请稍后...", false);
            // Strips the city suffix character so the server gets the bare name; for example,
            // "广州市" becomes "广州". replace removes every occurrence, not only a trailing one.
            String city = mLocation.getCity().replace("市", "");
            HospitalDaoNet.getAreaListByCity(city, new HttpReturnImp() {

                @Override
                public <T> void HttpResult(T t) {
                    if (t instanceof NetError) {
                        DialogFactory.dismissDiolog();
                        showLongToast("获取失败,请重试");
                    } else if (t instanceof List) {
                        DialogFactory.dismissDiolog();
                        List<Map> map = (List<Map>) t;
                        // A successful reply replaces all areas. The first area is then selected
                        // automatically and its hospitals are requested.
                        areaList.clear();
                        areaList.addAll(map);
                        areaAdapter.notifyDataSetChanged();
                        if (!areaList.isEmpty()) {
                            // Calls toString() on the AREAID value directly, unlike the "" + value
                            // used in AreaAdapter.
                            areaId = areaList.get(0).get("AREAID").toString();
                            getHostpitalByArea();
                        }
                    }
                }
            });
        }
    }

    private void getHostpitalByArea() {
        // On page 1, an area already in the cache is drawn from it and returns early: no dialog,
        // no request. Later pages are always requested.
        if (currentPage == 1 && mHashMap.containsKey(areaId)) {
            List<Map> map = mHashMap.get(areaId);
            if (map != null) {
                hospitalAdapter.refresh(map);
                return;
            }
        }

        // Not cancelable, and each handled reply branch below dismisses it.
        DialogFactory.showProgressDialog(this, "请稍后...", false);
        HospitalDaoNet.listHospitalByArea(areaId, currentPage, new HttpReturnImp() {

            @Override
            public <T> void HttpResult(T t) {
                if (t instanceof List) {
                    List<Map> map = (List<Map>) t;
                    DialogFactory.dismissDiolog();
                    // Called on every list reply, so the pull-up footer is also reset after a
                    // page-1 load.
                    mRefreshListView.onPullUpRefreshComplete();
                    // Page 1 is stored under areaId as it is when the response arrives, not when the
                    // request was sent, and replaces the rows. A later page is appended; an empty
                    // one steps the page number back.
                    if (currentPage == 1) {
                        mHashMap.put(areaId, map);
                        hospitalAdapter.refresh(map);
                    } else if (map.isEmpty()) {
                        currentPage--;
                    } else {
                        // Appended pages go only to hospitalList, while the cache keeps page 1.
                        // Reselecting this area later therefore shows just page 1, with
                        // currentPage back at 1.
                        hospitalList.addAll(map);
                        hospitalAdapter.notifyDataSetChanged();
                    }
                } else if (t instanceof NetError) {
                    DialogFactory.dismissDiolog();
                    mRefreshListView.onPullUpRefreshComplete();
                    // A failed page 1 keeps currentPage at 1, while a failed later page steps back
                    // so it is retried on the next pull.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    showLongToast("医院获取失败,请重试！");
                }

            }
        });
    }

    @OnClick(R.id.img_left)
    public void onBackClick(View view) {
        finish();
    }

    private class AreaAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return areaList.size();
        }

        @Override
        public Object getItem(int position) {
            return areaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is passed in, and recycled rows are
                // refilled below.
                convertView = LayoutInflater.from(SearchHospitalByAreaActivity.this).inflate(R.layout.item_hospital_1,
                        null);
            }
            TextView tv = (TextView) ViewHolder.getView(convertView, R.id.tv);
            // The "" + prefix shows a missing name as the text "null" instead of throwing.
            tv.setText("" + areaList.get(position).get("AREANAME"));
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (areaList.size() > 0) {
                areaId = "" + areaList.get(position).get("AREAID");
                if (StringUtil.isStrNotNull(areaId)) {
                    // Restarts at page 1, so an area already loaded is drawn from mHashMap without
                    // a request.
                    currentPage = 1;
                    getHostpitalByArea();
                }
            }
        }
    }

    private class HospitalAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return hospitalList.size();
        }

        @Override
        public Object getItem(int position) {
            return hospitalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Copies the rows into hospitalList rather than keeping the given list. Later addAll calls
         * on hospitalList therefore leave the list stored in mHashMap unchanged.
         */
        public void refresh(List<Map> mList) {
            hospitalList.clear();
            hospitalList.addAll(mList);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchHospitalByAreaActivity.this).inflate(R.layout.item_hospital_2,
                        null);
            }

            ImageView iv_hospital = (ImageView) ViewHolder.getView(convertView, R.id.iv_hospital);
            TextView tv_hospital_name = (TextView) ViewHolder.getView(convertView, R.id.tv_hospital_name);
            TextView tv_hospital_intrduce = (TextView) ViewHolder.getView(convertView, R.id.tv_hospital_intrduce);

            tv_hospital_name.setText("" + hospitalList.get(position).get("MEMBERNAME"));
            tv_hospital_intrduce.setText("" + hospitalList.get(position).get("INTRO"));
            // The "" + prefix turns a missing URL into the text "null", which is passed to the
            // image loader as is.
            loader.displayImage("" + hospitalList.get(position).get("PHOTOURL"), iv_hospital);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (hospitalList.size() > 0) {
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                // Fills only the id (from MEMBERID), name, introduction, address and photo URL
                // from the row. The bundle key matches the one
                // HospitalDetailsActivity.getNativeData reads.
                Hospital mHospital = new Hospital();
                String hospitalId = "" + hospitalList.get(position).get("MEMBERID");
                String name = "" + hospitalList.get(position).get("MEMBERNAME");
                String introduce = "" + hospitalList.get(position).get("INTRO");
                String address = "" + hospitalList.get(position).get("ADDRESS");
                String photoUrl = "" + hospitalList.get(position).get("PHOTOURL");
                mHospital.setId(hospitalId);
                mHospital.setName(name);
                mHospital.setIntroduce(introduce);
                mHospital.setAddress(address);
                mHospital.setPhotoUrl(photoUrl);
                mBundle.putSerializable("key_hospital_details", mHospital);
                mIntent.putExtras(mBundle);
                goActivity(SearchHospitalByAreaActivity.this, HospitalAndDoctorActivity.class, mIntent);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration that happens only when no location was available at start.
        if (isLocationReceiverRegister) {
            unregisterReceiver(mLocationRecive);
        }
        super.onDestroy();
    }

    /**
     * 地图定位数据接收广播
     */
    private BroadcastReceiver mLocationRecive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle mBundle = intent.getExtras();
            if (mBundle != null) {
                mLocation = (Location) mBundle.getSerializable(LocationService.LOCATION);
                // getHospitalByLocation checks mLocation itself, so a bundle without a Location
                // sends no request.
                getHospitalByLocation();

                if (mLocation != null) {
                    String addrStr = mLocation.getAddrStr();
                    String city = mLocation.getCity();
                    String cityCode = mLocation.getCityCode();
                    String province = mLocation.getProvince();
                    String time = mLocation.getTime();
                    // The location fields are only logged here, with an empty tag.
                    Log.v("", "addrStr = " + addrStr);
                    Log.v("", "city = " + city);
                    Log.v("", "cityCode = " + cityCode);
                    Log.v("", "province = " + province);
                    Log.v("", "time = " + time);
                }
            } else {
                // Without extras no location can be read, so the user is told and no areas load.
                Toast.makeText(SearchHospitalByAreaActivity.this, "无法获取您的位置请重试", Toast.LENGTH_LONG).show();
            }

        }
    };
}
