/*
 * Lets the user pick a province and then a city, and returns the choice to the caller as a
 * Location result. The left list shows every Provience from Provience.getAllProvience(). Tapping
 * one stores its id in provienceId and calls getCityByProvience, which fills the right list from
 * cityCache or from HospitalDaoNet.getCityList. Both adapters read the activity's own lists
 * directly, so CityAdapter.refresh is the only path by which city rows change. Tapping a city sets
 * RESULT_OK with a "location" extra and finishes.
 */
package com.belreria.user.register;

import android.content.Intent;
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
import com.belreria.user.dao.entity.Provience;
import com.belreria.user.dao.local.SharedPreferencesData;
import com.belreria.user.dao.net.HospitalDaoNet;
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

public class ChooseCityActivity extends UserBaseActivity {

	@ViewInject(R.id.lv_city_1)
	private ListView mListView1;
	@ViewInject(R.id.lv_city_2)
	private ListView mListView2;
	@ViewInject(R.id.ll_city)
	private LinearLayout ll_city;
	private ProvinceAdapter provinceAdapter;
	private CityAdapter cityAdapter;
	/**
	 * Loaded once when the activity is constructed; both the adapter and the click handler index
	 * into this list directly.
	 */
	private List<Provience> provinceList = Provience.getAllProvience();
	private List<Map> cityList = new ArrayList<Map>();
	/**
	 * Starts as the first province's id, so the first load shows that province's cities. This
	 * requires provinceList to be non-empty, because get(0) on an empty list throws during
	 * construction.
	 */
	private String provienceId = provinceList.get(0).getProvienceId();

	private ImageLoader loader = ImageLoader.getInstance();
	private SharedPreferencesData data = SharedPreferencesData.getInstance();
	/**
	 * Maps a province id to its city rows and is obtained from MyApplication. Entries written here
	 * remain in that map, so revisiting a province skips the network request.
	 */
	private HashMap<String, List<Map>> cityCache = MyApplication
			.getCityCache();// 数据缓存

	/**
	 * 返回按钮
	 * 
	 * @param view
	 */
	@OnClick(R.id.img_city_back)
	public void onBackClick(View view) {
		finish();
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_choose_city_activity);
		ViewUtils.inject(this);
		provinceAdapter = new ProvinceAdapter();
		mListView1.setAdapter(provinceAdapter);
		mListView1.setOnItemClickListener(provinceAdapter);
		cityAdapter = new CityAdapter();
		mListView2.setAdapter(cityAdapter);
		mListView2.setOnItemClickListener(cityAdapter);
	}

	@Override
	protected void getNetData() {
		super.getNetData();
		// Loads the cities for the province id currently held, which is the first province on the
		// first call.
		getCityByProvience();

	}

	private void getCityByProvience() {
		// A key that maps to null counts as absent and falls through to the network request.
		if (cityCache.containsKey(provienceId)) {// 缓存中有数据就不再进行网络访问了
			List<Map> map = cityCache.get(provienceId);
			if (map != null) {
				cityAdapter.refresh(map);
				return;
			}
		}
		DialogFactory.showProgressDialog(ChooseCityActivity.this, "请稍后...",
				false);
		HospitalDaoNet.getCityList(provienceId, new HttpReturnImp() {
			@Override
			public <T> void HttpResult(T t) {
				// Only a List result counts as success. It is stored under provienceId as that
				// field reads when the reply arrives, then displayed. ll_city is made visible only
				// on this path, not on a cache hit.
				if (t instanceof List) {
					List<Map> map = (List<Map>) t;
					// 当能够正常加载数据时，显示城市列表
					ll_city.setVisibility(View.VISIBLE);
					DialogFactory.dismissDiolog();
					cityCache.put(provienceId, map);
					cityAdapter.refresh(map);
				} else if (t instanceof NetError) {
					DialogFactory.dismissDiolog();
					showLongToast("获取失败,请重试");
				}
			}
		});
	}

	/**
	 * 一级适配器
	 */
	private class ProvinceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return provinceList.size();
		}

		@Override
		public Object getItem(int position) {
			return provinceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChooseCityActivity.this)
						.inflate(R.layout.item_hospital_1, null);
			}
			TextView tv = ViewHolder.getView(convertView, R.id.tv);
			tv.setText(new StringBuilder().append(provinceList.get(position).getName())
					.toString());
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (provinceList.size() > 0) {
				// The id is appended to a StringBuilder, so a null id becomes the text "null"
				// rather than a null reference.
				provienceId = new StringBuilder().append(
						provinceList.get(position).getProvienceId()).toString();
				// Cities are requested only when StringUtil.getIsStrNotNull accepts the id.
				if (StringUtil.getIsStrNotNull(provienceId)) {
					getCityByProvience();
				}
			}

		}

	}

	/**
	 * 二级适配器
	 */
	private class CityAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 刷新页面
		 * 
		 * @param mList
		 */
		public void refresh(List<Map> mList) {
			// Contents are copied into cityList, so clearing it later never empties a list held in
			// cityCache.
			cityList.clear();
			cityList.addAll(mList);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChooseCityActivity.this)
						.inflate(R.layout.item_hospital_1, null);
			}
			TextView tv = ViewHolder.getView(convertView, R.id.tv);
			// Each row shows the CITYNAME value as text; a missing key is displayed as "null".
			tv.setText("" + cityList.get(position).get("CITYNAME"));
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (cityList.size() > 0) {
				// Rows without a CITYNAME are ignored, and the activity stays open.
				if (cityList.get(position).get("CITYNAME") != null) {
					String cityName = "" + cityList.get(position).get("CITYNAME");
					Location mLocation = new Location();
					// The province is stored by its id while the city is stored by its name.
					mLocation.setProvince(provienceId);
					mLocation.setCity(cityName);
					Intent intent = new Intent();
					intent.putExtra("location", mLocation);
					// The caller receives the Location under the "location" extra with RESULT_OK,
					// and finishing returns control to it.
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		}
	}

}
