/*
 * Lets the user pick a city, either from a province list and its cities or from the device's
 * current location, and hands the choice back to the caller. Provinces come from a fixed local
 * list. Cities for a province come from HospitalDaoNet and are kept in cityCache, keyed by
 * province id, so a province already fetched is served from memory. Location updates arrive as
 * broadcasts from LocationService, which this screen starts when no location is known yet. Either
 * choice is returned with RESULT_OK under "location" and also stored through
 * LocationService.setLocationSelected before the screen closes.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Location;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Province;
import com.belreria.user.dao.local.SharedPreferencesData;
import com.belreria.user.dao.net.HospitalDaoNet;
import com.belreria.user.service.LocationService;
import com.belreria.user.util.ShowToast;
import com.belreria.user.util.StringUtil;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择城市Activity<br>
 */
public class ActivitySelectedCity extends UserBaseActivity {
    @ViewInject(R.id.lv_city_1)
    private ListView mListView1;
    @ViewInject(R.id.lv_city_2)
    private ListView mListView2;
    @ViewInject(R.id.current_city)
    private TextView currentCity;
    @ViewInject(R.id.ll_city)
    private LinearLayout ll_city;
    /**
     * Must hold at least one province, because provienceId is read from its first entry while the
     * activity is being constructed.
     */
    private List<Province> mList1 = Province.getAllProvience();
    /**
     * City rows as maps; the CITYNAME key supplies both the row text and the chosen city name.
     * CityAdapter.refresh replaces its contents.
     */
    private List<Map> mList2 = new ArrayList<>();

    private ProvinceAdapter adapter1;
    private CityAdapter adapter2;
    private String provienceId = mList1.get(0).getProvienceId();
    private ImageLoader loader = ImageLoader.getInstance();

    private SharedPreferencesData data = SharedPreferencesData.getInstance();

    public static final int CHANGE_CITY = 0x101;

    /**
     * Obtained from MyApplication and keyed by province id; a non-null entry stops
     * getCityByProvience from going to the network.
     */
    private HashMap<String, List<Map>> cityCache = MyApplication
	    .getCityCache();

    @Override
    protected void findViewByID() {
	setContentView(R.layout.activity_choose_city_activity);
	ViewUtils.inject(this);
	IntentFilter mFilter = new IntentFilter(
		LocationService.ACTION_LOCATION_GET);
	// Registered here and unregistered in onDestroy. The two calls must stay paired, since
	// unregistering a receiver that was never registered throws.
	registerReceiver(mBroadcastReceiver, mFilter);
	adapter1 = new ProvinceAdapter();
	mListView1.setAdapter(adapter1);
	// Each adapter is also its list's click listener, so row display and click handling read the
	// same list.
	mListView1.setOnItemClickListener(adapter1);

	adapter2 = new CityAdapter();
	mListView2.setAdapter(adapter2);
	mListView2.setOnItemClickListener(adapter2);
    }

    @Override
    protected void getNetData() {
	super.getNetData();
	// Loads cities for the first province so the second list is filled on entry, then shows or
	// requests the current location.
	getCityByProvience();
	getLocation();
    }

    /**
     * 获取当前定位
     */
    private void getLocation() {
	// When no location is known yet, the service is started and its answer comes back later
	// through mBroadcastReceiver, which calls this method again.
	Location loc = LocationService.getLocation();
	if (loc == null) {
	    Intent mIntent = new Intent(context, LocationService.class);
	    context.startService(mIntent);
	} else {
	    currentCity.setText("当前定位城市: " + loc.getCity());
	}
    }

    private class ProvinceAdapter extends BaseAdapter implements
	    AdapterView.OnItemClickListener {
	@Override
	public int getCount() {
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
		convertView = LayoutInflater.from(ActivitySelectedCity.this)
			.inflate(R.layout.item_hospital_1, null);
	    }
	    TextView tv = (TextView) ViewHolder.getView(convertView, R.id.tv);
	    tv.setText("" + mList1.get(position).getName());
	    return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	    if (mList1.size() > 0) {
		// The chosen id is stored in the field before loading, because getCityByProvience and the
		// city click both read provienceId.
		provienceId = "" + mList1.get(position).getProvienceId();
		if (StringUtil.isStrNotNull(provienceId)) {
		    getCityByProvience();
		}
	    }
	}

    }

    private class CityAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	@Override
	public int getCount() {
	    return mList2.size();
	}

	@Override
	public Object getItem(int position) {
	    return mList2.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	public void refresh(List<Map> mList) {
	    // Copies into mList2 instead of keeping the passed list, so later refreshes never alter
	    // the list held in cityCache.
	    mList2.clear();
	    mList2.addAll(mList);
	    notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    if (convertView == null) {
		convertView = LayoutInflater.from(ActivitySelectedCity.this)
			.inflate(R.layout.item_hospital_1, null);
	    }
	    TextView tv = (TextView) ViewHolder.getView(convertView, R.id.tv);
	    tv.setText("" + mList2.get(position).get("CITYNAME"));
	    return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	    // Rows without a CITYNAME are ignored, and tapping them leaves the screen open.
	    if (mList2.size() > 0
		    && mList2.get(position).get("CITYNAME") != null) {
		String cityName = "" + mList2.get(position).get("CITYNAME");
		Location loc = new Location();
		// The province is stored as its id, not its name, next to the city name.
		loc.setProvince(provienceId);
		loc.setCity(cityName);
		Intent intent = new Intent();
		intent.putExtra("location", loc);
		setResult(Activity.RESULT_OK, intent);
		// Besides the activity result, the choice is stored in LocationService, where
		// ActivityRegisterHospitalInCity reads it through getLocationSelected.
		LocationService.setLocationSelected(loc);
		finish();
	    }
	}
    }

    @OnClick(R.id.back_btn)
    public void onBackClick(View view) {
	finish();
    }

    /**
     * 当前定位城市点击事件
     */
    @OnClick(R.id.ll_current_city)
    public void onCurrentCityClick(View view) {
	// Uses the last known location if there is one; otherwise it starts the service again and
	// waits for the broadcast, leaving the screen open.
	Location loc = LocationService.getLocation();
	if (loc != null) {
	    Intent intent = new Intent();
	    intent.putExtra("location", loc);
	    setResult(Activity.RESULT_OK, intent);
	    LocationService.setLocationSelected(loc);
	    finish();
	} else {
	    ShowToast.showToast("正在定位，请稍后再试...");
	    Intent mIntent = new Intent(context, LocationService.class);
	    context.startService(mIntent);
	    currentCity.setText("当前定位城市: " + "正在定位，请稍后再试...");
	}
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    Bundle mBundle = intent.getExtras();
	    if (mBundle != null) {
		Location loc = (Location) mBundle
			.getSerializable(LocationService.LOCATION);
		// The broadcast's location only acts as a signal: getLocation reads the city again from
		// LocationService.getLocation().
		if (loc != null) {
		    getLocation();
		}
	    } else {
		ShowToast.showToast("无法获取您的位置请重试");
	    }
	}

    };

    private void getCityByProvience() {
	// A key mapped to null falls through to the network request, the same as a missing key.
	if (cityCache.containsKey(provienceId)) {
	    List<Map> map = cityCache.get(provienceId);
	    if (map != null) {
		adapter2.refresh(map);
		return;
	    }
	}
	DialogFactory.showProgressDialog(this, "请稍后...", false);
	HospitalDaoNet.getCityList(provienceId, new HttpReturnImp() {

	    @Override
	    public <T> void HttpResult(T t) {
		// The callback result is untyped: a List means success and a NetError means failure. Any
		// other type is ignored, and the dialog stays open.
		if (t instanceof List) {
		    List<Map> map = (List<Map>) t;
		    ll_city.setVisibility(View.VISIBLE);
		    DialogFactory.dismissDiolog();
		    // Stored under provienceId as it stands when the reply arrives.
		    cityCache.put(provienceId, map);
		    adapter2.refresh(map);
		} else {
		    if (t instanceof NetError) {

			DialogFactory.dismissDiolog();
			showLongToast("获取失败,请重试");
		    }
		}
	    }
	});

    }

    @Override
    protected void onDestroy() {
	unregisterReceiver(mBroadcastReceiver);
	super.onDestroy();
    }
}
