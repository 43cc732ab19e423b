/*
 * Shows the city areas for the user's location and, for the chosen area, a paged list of
 * hospitals; tapping a hospital opens its details screen. findViewByID wires the two lists and
 * registers a location receiver, and getNetData either uses the already selected location or
 * starts LocationService and waits for its broadcast. Both paths end in getHospitalByLocation,
 * which loads the areas, selects the first one and calls getHostpitalByArea. The adapters, the
 * pull-up listener and the network callbacks all share areaId, currentPage and hospitalList, so
 * the page number must be set before each hospital request.
 */
package com.belreria.ui.activity;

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
import android.widget.LinearLayout;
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
import com.belreria.user.online_clinic.hospital.HospitalAndDoctorActivity2;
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

public class SearchHospitalByAreaActivity2 extends UserBaseActivity {
	@ViewInject(R.id.lv_1)
	private ListView mListView1;
	@ViewInject(R.id.lv_2)
	private PullToRefreshListView mRefreshListView;
	@ViewInject(R.id.ll_hospital)
	private LinearLayout ll_hospital;
	/**
	 * Inner ListView of the pull-to-refresh wrapper; it stays null until findViewByID takes it
	 * from mRefreshListView.
	 */
	private ListView mListView2;
	private ImageLoader loader = ImageLoader.getInstance();

	/**
	 * Each area row is a map read through its AREAID and AREANAME keys.
	 */
	private List<Map> areaList = new ArrayList<Map>();
	/**
	 * Backing list of HospitalAdapter. It is replaced by refresh for page 1 and appended to for
	 * later pages.
	 */
	private List<Map> hospitalList = new ArrayList<Map>();
	private AreaAdapter areaAdapter = new AreaAdapter();
	private HospitalAdapter hospitalAdapter = new HospitalAdapter();
	// 当前位置
	private Location mLocation = null;

	private SharedPreferencesData data = SharedPreferencesData.getInstance();
	// --当前页码
	private int currentPage = 1;

	// 当前选择的区域ID
	private String areaId = "";
	// 列表加载地数据保存
	private HashMap<String, List<Map>> mHashMap = new HashMap<String, List<Map>>();

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_search_hospital_by_area);
		ViewUtils.inject(this);

		mRefreshListView.setOnRefreshListener(mOnRefreshListener);
		mListView2 = mRefreshListView.getRefreshableView();
		/**
		 * 开启上拉加载更多，关闭下拉刷新
		 * */
		mRefreshListView.setPullLoadEnabled(true);
		mRefreshListView.setPullRefreshEnabled(false);

		mListView2.setCacheColorHint(0);
		mListView2.setDivider(null);
		mListView2.setDividerHeight(15);
		mListView2.setSelector(android.R.color.transparent);
		// 设置adapter
		mListView1.setAdapter(areaAdapter);
		mListView1.setOnItemClickListener(areaAdapter);
		mListView2.setAdapter(hospitalAdapter);
		mListView2.setOnItemClickListener(hospitalAdapter);

		// Registered here so the broadcast from the service started in getNetData reaches this
		// screen; onDestroy unregisters it.
		IntentFilter mFilter = new IntentFilter(LocationService.ACTION_LOCATION_GET);
		registerReceiver(mLocationRecive, mFilter);
	}

	@Override
	protected void getNetData() {
		super.getNetData();
		// When no location has been selected yet, nothing is loaded now; the receiver calls
		// getHospitalByLocation once the service reports a location.
		mLocation = LocationService.getLocationSelected();

		if (mLocation == null) {
			Intent mIntent = new Intent(this, LocationService.class);
			startService(mIntent);
		} else {
			getHospitalByLocation();
		}

	}

	/**
	 * 功能: 根据位置查询可选城市区域
	 */
	private void getHospitalByLocation() {
		if (mLocation != null) {
			// Non-cancelable progress dialog; the NetError and List branches of the callback both
			// dismiss it.
			DialogFactory.showProgressDialog(SearchHospitalByAreaActivity2.this, "请稍后...", false);
			// String.replace removes every occurrence of the character, not only a trailing one,
			// so "X市" is sent as "X".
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
						areaList.clear();
						areaList.addAll(map);
						areaAdapter.notifyDataSetChanged();

						// On an empty area list no area is selected and the hospital list keeps
						// whatever it showed before.
						if (areaList.size() > 0) {
							// Concatenating with "" turns a missing AREAID into the text "null"
							// rather than a null reference. The request that follows uses whatever
							// currentPage holds.
							areaId = (areaList.get(0)).get("AREAID") + "";
							getHostpitalByArea();
						}
					}

				}
			});
		}

	}

	/**
	 * 功能: 根据位置和选定的区域查询医院列表
	 */
	private void getHostpitalByArea() {

		// Results are cached per area for the first page only. A cached first page returns here
		// before any request.
		if (currentPage == 1 && mHashMap.containsKey(areaId)) {

			// A key mapped to null falls through to a network request instead of returning.
			List<Map> map = mHashMap.get(areaId);
			if (map != null) {
				hospitalAdapter.refresh(map);
				return;
			}

		}
		DialogFactory.showProgressDialog(SearchHospitalByAreaActivity2.this, "请稍后...", false);

		// The request carries areaId and currentPage as they are at call time.
		HospitalDaoNet.listHospitalByArea(areaId, currentPage, new HttpReturnImp() {

			@Override
			public <T> void HttpResult(T t) {
				if (t instanceof List) {
					List<Map> map = (List<Map>) t;
					DialogFactory.dismissDiolog();
					mRefreshListView.onPullUpRefreshComplete();

					// The cache entry is keyed by areaId as it stands when the response arrives,
					// not when the request was made. Page 1 replaces the rows; a later page is
					// appended, and an empty one steps the page number back.
					if (currentPage == 1) {
						mHashMap.put(areaId, map);
						hospitalAdapter.refresh(map);
					} else if (map.isEmpty()) {
						// Steps the page back so the next pull-up asks for the same page again.
						// For example, a pull-up from page 2 sets 3, an empty reply returns it to
						// 2, and the next pull-up requests 3 again.
						currentPage--;
					} else {
						hospitalList.addAll(map);
						hospitalAdapter.notifyDataSetChanged();
					}
					// The hospital container is shown after any successful list reply, empty or
					// not.
					ll_hospital.setVisibility(View.VISIBLE);

				} else if (t instanceof NetError) {
					DialogFactory.dismissDiolog();
					mRefreshListView.onPullUpRefreshComplete();
					// Page 1 is never stepped back, so currentPage stays at least 1.
					if (currentPage > 1) {
						currentPage--;
					}
					showLongToast("获取失败,请重试");
				}

			}
		});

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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchHospitalByAreaActivity2.this).inflate(R.layout.item_hospital_1, null);
			}
			TextView tv = ViewHolder.getView(convertView, R.id.tv);
			// A missing AREANAME shows as "null" because of the string concatenation.
			tv.setText(areaList.get(position).get("AREANAME") + "");
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Resetting currentPage to 1 lets a previously loaded area be served from mHashMap
			// without a request.
			if (areaList.size() > 0) {
				areaId = areaList.get(position).get("AREAID") + "";
				if (StringUtil.isStrNotNull(areaId)) {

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
		 * addAll copies the elements into hospitalList, so appending later pages never changes the
		 * list cached in mHashMap. Returning to an area therefore shows only its first page.
		 */
		public void refresh(List<Map> mList) {
			hospitalList.clear();
			hospitalList.addAll(mList);
			notifyDataSetChanged();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchHospitalByAreaActivity2.this).inflate(R.layout.item_hospital_2, null);
			}
			ImageView iv_hospital = ViewHolder.getView(convertView, R.id.iv_hospital);
			TextView tv_hospital_name = ViewHolder.getView(convertView, R.id.tv_hospital_name);
			TextView tv_hospital_intrduce = ViewHolder.getView(convertView, R.id.tv_hospital_intrduce);

			tv_hospital_name.setText(hospitalList.get(position).get("MEMBERNAME") + "");
			tv_hospital_intrduce.setText(hospitalList.get(position).get("INTRO") + "");

			// The PHOTOURL value is passed to the image loader as a string, so a missing key is
			// passed as "null".
			loader.displayImage(hospitalList.get(position).get("PHOTOURL") + "", iv_hospital);

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (hospitalList.size() > 0) {
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				Hospital mHospital = new Hospital();
				String hospitalId, name, introduce, address, photoUrl;

				// Each field is read from the row map and turned into a string, with missing keys
				// becoming "null", before being copied into the Hospital object.
				hospitalId = hospitalList.get(position).get("MEMBERID") + "";
				name = hospitalList.get(position).get("MEMBERNAME") + "";
				introduce = hospitalList.get(position).get("INTRO") + "";
				address = hospitalList.get(position).get("ADDRESS") + "";
				photoUrl = hospitalList.get(position).get("PHOTOURL") + "";

				mHospital.setId(hospitalId);
				mHospital.setName(name);
				mHospital.setIntroduce(introduce);
				mHospital.setAddress(address);
				mHospital.setPhotoUrl(photoUrl);

				// The Hospital is sent as a Serializable extra under "key_hospital_details".
				mBundle.putSerializable("key_hospital_details", mHospital);


				mIntent.putExtras(mBundle);

				// 传递当前选择的医院信息
				goActivity(SearchHospitalByAreaActivity2.this, HospitalAndDoctorActivity2.class, mIntent);
			}

		}

	}

	/**
	 * 上拉加载更多和下拉刷新更多的监听，加载更多事件
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			// Setting the page to 1 routes the request through the first-page cache check in
			// getHostpitalByArea.
			currentPage = 1;
			getHostpitalByArea();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			// The page is raised before the request; the callback steps it back on an empty reply
			// or on a NetError.
			currentPage += 1;
			getHostpitalByArea();
		}
	};

	@OnClick(R.id.ll_turn_back)
	public void onBackClick(View v) {

		finish();

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in findViewByID.
		unregisterReceiver(mLocationRecive);
		super.onDestroy();
	}

	private BroadcastReceiver mLocationRecive = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle mBundle = intent.getExtras();

			if (mBundle != null) {
				// The received location is stored in the field, logged and used to query areas.
				mLocation = (Location) mBundle.getSerializable(LocationService.LOCATION);

				if (mLocation != null) {
					String addrStr = mLocation.getAddrStr();// 获取详细地址信息
					String city = mLocation.getCity();// 获取城市
					String cityCode = mLocation.getCityCode();// 获取城市区码
					String province = mLocation.getProvince();// 获取省码
					String time = mLocation.getTime();// 获取定位时间
					// Each location field is logged with an empty tag at verbose level.
					Log.v("", "addrStr = " + addrStr);
					Log.v("", "city = " + city);
					Log.v("", "cityCode = " + cityCode);
					Log.v("", "province = " + province);
					Log.v("", "time = " + time);
					getHospitalByLocation();
				}

			} else {
				// Shown only when the broadcast carries no extras; a bundle without a location
				// does nothing.
				Toast.makeText(SearchHospitalByAreaActivity2.this, "无法获取您的位置请重试", Toast.LENGTH_LONG).show();
			}

		}
	};
}
