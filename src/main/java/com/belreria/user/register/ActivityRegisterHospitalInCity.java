/*
 * Shows the hospitals of the city chosen through LocationService, with an area list beside them
 * that narrows the hospital list. On setup it reads the selected location, sets the title to its
 * city and sends two POST requests: one for the city's areas, keyed by city code, and one for all
 * hospitals, keyed by city name. Both callbacks fill list fields. A tap on an area filters
 * hospital_list_all in memory rather than asking the server again. Tapping a hospital opens the
 * doctor screen with the hospital's fields in a bundle, and tapping the title shows every hospital
 * again.
 */
package com.belreria.user.register;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lanverel.main.R;
import com.belreria.user.adapter.AppointAreaAdapter;
import com.belreria.user.adapter.RegistrationHosptalAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpConfig;
import com.belreria.user.dao.entity.CategoryList;
import com.belreria.user.dao.entity.Location;
import com.belreria.user.dao.entity.NYRegisterResult;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.service.LocationService;
import com.belreria.user.util.HttpManager;
import com.belreria.user.util.ShowToast;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class ActivityRegisterHospitalInCity extends UserBaseActivity {

	/**
	 * Page counter moved by the pull listener: pull-down resets it to 1 and each pull-up adds one.
	 */
	private int currentPage = 1;
	private String url_area = HttpConfig.remoteUrl + "getArea";
	private List<CategoryList> area_list = new ArrayList<CategoryList>();
	/**
	 * Every hospital in the city as returned by getHospital; it feeds both the full list and the
	 * per-area filtering.
	 */
	private List<CategoryList> hospital_list_all = new ArrayList<CategoryList>();
	private AppointAreaAdapter areaAdapter;
	private ListView mListView2;
	@ViewInject(R.id.lv_areas)
	private ListView lv_areas;
	@ViewInject(R.id.ll_area)
	private LinearLayout ll_area;
	@ViewInject(R.id.area_name)
	private TextView title;
	@ViewInject(R.id.lv_hospital)
	private PullToRefreshListView mRefreshListView;
	/**
	 * Parses in two steps: the outer JSON becomes NYRegisterResult, then its data string is parsed
	 * again into CategoryList items. The list is returned as a plain Object, so callers must cast
	 * it.
	 */
	public static Object getCategory(String result) {
		NYRegisterResult registerResult = JSON.parseObject(result,
				NYRegisterResult.class);
		return JSONArray.parseArray(registerResult.getData(),
				CategoryList.class);
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_appoint_book_activity);
		// Injection must run before the fields below are touched; until then the @ViewInject
		// fields are null.
		ViewUtils.inject(this);
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);
		mListView2 = mRefreshListView.getRefreshableView();
		
		// Only pull-up loading is switched on here; the hospital callback turns it off once the
		// full list has arrived.
		mRefreshListView.setPullLoadEnabled(true);
		mRefreshListView.setPullRefreshEnabled(false);
		mListView2.setSelector(android.R.color.transparent);

		// One listener class serves both lists, and the number passed in picks the branch: 1
		// filters by area, 2 opens a hospital.
		lv_areas.setOnItemClickListener(new MainOnItemClick(1));
		mListView2.setOnItemClickListener(new MainOnItemClick(2));

		areaAdapter = new AppointAreaAdapter(this, area_list);
		lv_areas.setAdapter(areaAdapter);
		Location location=LocationService.getLocationSelected();
		if(location!=null){
			// Only the hospital request's callbacks dismiss this dialog, so it stays up until that
			// request succeeds or fails, whatever happens to the area request.
			DialogFactory.showProgressDialog(this, "请稍后...", false);
			title.setText(location.getCity());
			getCityAreas(location.getCityCode());
			geAlltHospitalInCity(location.getCity());
		}else{
			// Without a selected location neither request runs, and both lists stay empty.
			ShowToast.showToast("定位失败，请退出手动选择城市...");
		}
	}

	@Override
	protected void getNetData() {
		super.getNetData();
	}

	private class MainOnItemClick implements AdapterView.OnItemClickListener {
		private int type;

		public MainOnItemClick(int i) {
			type = i;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (type) {
			case 1:
				// The tapped area's CITY_ID is matched against each hospital's AREA_ID. For
				// example, if five hospitals are loaded and two carry that AREA_ID, the list shows
				// just those two, in their original order.
				String tempCode = area_list.get(position).getCITY_ID();
				List<CategoryList> hospital_list_area = new ArrayList<CategoryList>();
				for (CategoryList item : hospital_list_all) {
					if (tempCode.equals(item.getAREA_ID())) {
						hospital_list_area.add(item);
					}
				}
				// Each tap sets a new adapter over a fresh list, so filtering never changes
				// hospital_list_all itself.
				mListView2.setAdapter(new RegistrationHosptalAdapter(context,
						hospital_list_area));
				break;
			case 2:
				// The item comes from whichever adapter is current, full or filtered, so the
				// position matches the row the user sees.
				final CategoryList categoryList = (CategoryList) parent
						.getAdapter().getItem(position);
				Intent intent = new Intent(ActivityRegisterHospitalInCity.this,
						ActivityRegisterDoctorInHospital.class);
				Bundle bundle = new Bundle();
				// The whole object is sent as a Serializable under "hospital", and its fields are
				// also sent as separate strings; gc_id carries the AREA_ID.
				bundle.putSerializable("hospital", categoryList);
				bundle.putString("gc_id", categoryList.AREA_ID);
				bundle.putString("UNIT_ID", categoryList.UNIT_ID);
				bundle.putString("UNIT_NAME", categoryList.UNIT_NAME);
				bundle.putString("ADDRESS", categoryList.ADDRESS);
				bundle.putString("PHONE", categoryList.PHONE);
				bundle.putString("UNIT_LEVEL", categoryList.UNIT_LEVEL);
				bundle.putString("UNIT_DETAIL", categoryList.UNIT_DETAIL);
				bundle.putString("UNIT_SERVICE", categoryList.UNIT_SERVICE);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	}

	private void getCityAreas(String cityID) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("cid", "");
		params.addBodyParameter("token", "");
		// Only parent_id changes between calls; it carries the city code.
		params.addBodyParameter("parent_id",cityID);
		HttpManager.getHttpUtils().send(HttpRequest.HttpMethod.POST, url_area,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Result result = Result.parseResult(responseInfo.result);
						// A code of 1 means success, and the area array is read from the message
						// field. New results are appended to area_list, not swapped in for earlier
						// entries.
						if (result.getCode() == 1) {
							List<CategoryList> temp = JSONArray.parseArray(
									result.getMessage(), CategoryList.class);
							if (temp != null) {
								area_list.addAll(temp);
							}
						
							areaAdapter.notifyDataSetChanged();
						} else
							ShowToast.showToast("获取区县列表失败，请重试！");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("", "HttpException=" + error);
						ShowToast.showToast("获取区县列表失败，请重试！");
					}
				});
	}

	/**
	 * 根据城市名称获取所有医院
	 */
	private void geAlltHospitalInCity(String city_ID) {
		String url_hospital = HttpConfig.remoteUrl + "getHospital";
		RequestParams params = new RequestParams();
		// The value is sent as city_name, and the caller passes location.getCity().
		params.addBodyParameter("city_name", city_ID);
		HttpManager.getHttpUtils().send(HttpRequest.HttpMethod.POST, url_hospital,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Dismissed before the code is checked, so the dialog closes whatever the
						// result.
						DialogFactory.dismissDiolog();
						Result result = Result.parseResult(responseInfo.result);
						if (result.getCode() == 1) {
							List<CategoryList> temp = JSONArray.parseArray(
									result.getMessage(), CategoryList.class);
							// Cleared before refilling, so a repeated call replaces the list
							// instead of duplicating it.
							hospital_list_all.clear();
							if (temp != null) {
								hospital_list_all.addAll(temp);
								mListView2.setAdapter(new RegistrationHosptalAdapter(context,
										hospital_list_all));
							}
							// All hospitals arrive in one response, so both pull gestures are
							// switched off after a success.
							mRefreshListView.setPullLoadEnabled(false);
							mRefreshListView.setPullRefreshEnabled(false);
						} else
							ShowToast.showToast("获取医院列表失败，请重试！");
					}

					@Override
					public void onFailure(HttpException e, String s) {
						DialogFactory.dismissDiolog();
						ShowToast.showToast("获取医院列表失败，请重试！");
					}
				});
	}

	@OnClick(R.id.back_btn)
	public void onBackClick(View view) {
		finish();
	}
	/**
	 * title点击事件
	 */
	@OnClick(R.id.area_name)
	public void onTitleClick(View view) {
		// Clears any area filter by showing the full list again.
		mListView2.setAdapter(new RegistrationHosptalAdapter(context,
				hospital_list_all));
	}
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			currentPage = 1;
			getHostpitalByArea();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage++;
			getHostpitalByArea();
		}

	};

	private void getHostpitalByArea() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
