/*
 * Shows the member's hospitals as a paged list loaded from DoctorDaoNet.getMyAddDoctor and drawn
 * by the inner Adapter from the shared list of maps. findViewByID wires the pull-to-refresh list
 * with only pull-up loading enabled, starts a first refresh and registers a broadcast receiver.
 * Pull-down, pull-up and that broadcast all lead to getListByPage, whose callback changes both
 * list and currentPage. Tapping a row copies its map fields into a Hospital and opens
 * HospitalAndDoctorActivity, and the right button opens SearchHospitalByAreaActivity. The receiver
 * registered in findViewByID is unregistered in onDestroy, so the two calls must stay paired.
 */
package com.belreria.user.homepage;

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
import android.widget.ListView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Hospital;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.online_clinic.hospital.HospitalAndDoctorActivity;
import com.belreria.user.online_clinic.hospital.SearchHospitalByAreaActivity;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.belreria.user.views.RefreshConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityMyHospital extends UserBaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.lv_hospital)
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private Adapter adapter;
	/**
	 * Rows are raw maps keyed by upper-case server fields (PHOTOURL, MEMBERNAME, PHONE, ADDRESS,
	 * MEMBERID, INTRO). The adapter and the click handler read them, and only the network callback
	 * replaces or appends rows.
	 */
	private List<Map> list = new ArrayList<Map>();
	/**
	 * The last page requested, counted from 1. Pull-up raises it before the request, and the
	 * callback may lower it again.
	 */
	private int currentPage = 1;
	private ImageLoader loader = ImageLoader.getInstance();
	
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting to page 1 makes the callback clear the rows instead of appending to them.
			currentPage = 1;
			getListByPage(currentPage);
			LogUtils.e("=============================这是喂");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page number advances before the request; the callback steps it back if the page
			// fails or comes back empty.
			currentPage++;
			getListByPage(currentPage);
		}
	};
	
	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_my_hospital_layout);
		ViewUtils.inject(this);
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);
		mRefreshListView.setPullLoadEnabled(true);
		// The user can only pull up to load more. Page 1 is loaded by the startup refresh and by
		// the broadcast receiver.
		mRefreshListView.setPullRefreshEnabled(false);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		// This must follow setDivider(null), because ListView resets the divider height when the
		// divider is set. Here it leaves a 15-pixel gap with nothing drawn between rows.
		mListView.setDividerHeight(15);
		mListView.setSelector(android.R.color.transparent);
		adapter = new Adapter();
		mListView.setAdapter(adapter);
		
		// This runs after the adapter is attached, so the first page has a list to fill.
		mRefreshListView.doPullRefreshing(true, 100);
		RefreshConfig.setLastUpdateTime(mRefreshListView);
		// Any broadcast with this action reloads page 1 while the activity exists. The same action
		// string is checked again in onReceive.
		registerReceiver(mBroadcastReceiver, new IntentFilter("com.belreria.action.myhospital.refresh"));
	}
	
	/**
	 * The page is final so the callback can compare the page it asked for with currentPage when
	 * the reply arrives.
	 */
	private void getListByPage(final int page){
		DoctorDaoNet.getMyAddDoctor(memberId, page, new HttpReturnImp() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void HttpResult(T t) {
				if (t instanceof NetError){
					// The page is stepped back only if this reply is still for the newest request.
					// For example, a pull-up sets currentPage to 3 and page 3 fails, so it returns
					// to 2 and the next pull-up asks for 3 again. If a page-1 reload reset the
					// field in the meantime, the page is left alone.
					if (page > 1 && currentPage == page) {
						currentPage--;
					}
					// Both indicators are completed because either a pull-down or a pull-up may
					// have started this request.
					mRefreshListView.onPullDownRefreshComplete();
					mRefreshListView.onPullUpRefreshComplete();
				}else if (t instanceof String || t == null || t.equals("[]")) {
					showLongToast("暂无相关内容");
					if (page > 1 && currentPage == page) {
						currentPage--;
					}
					mRefreshListView.onPullDownRefreshComplete();
					mRefreshListView.onPullUpRefreshComplete();
				}else if(t instanceof List<?>){
					List<Map> temp = (List<Map>)t;
					LogUtils.e("listSize = " + temp.size());
					int size = temp.size();
					// This field is inherited from the base activity and is set once any list
					// arrives.
					isGetDataFromNet = true;
					// This reads the page passed in, not the field when the callback runs. Page 1
					// replaces the rows and any other page appends.
					if (page == 1) {
						list.clear();
						list.addAll(temp);
						adapter.notifyDataSetChanged();
						LogUtils.e("刷新完成");
					} else {
						list.addAll(temp);
						adapter.notifyDataSetChanged();
						LogUtils.e("加载完成");
					}
					mRefreshListView.onPullDownRefreshComplete();
					mRefreshListView.onPullUpRefreshComplete();
					RefreshConfig.setLastUpdateTime(mRefreshListView);
				}
			}
		});
	}
	
	@OnClick(R.id.imbtn_hospital_back)
	public void onBackClick(View v){
		finish();
	}
	
	@OnClick(R.id.btn_right)
	public void onAddClick(View v){
		Intent mIntent = new Intent(this, SearchHospitalByAreaActivity.class);
		startActivity(mIntent);
	}
	
	/**
	 * The adapter reads the outer list directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private class Adapter extends BaseAdapter{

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row layout is inflated only when no recycled view is passed in. Otherwise the
			// recycled view's children are filled again.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityMyHospital.this).inflate(R.layout.item_myhospital_layout, null);
			}
			ImageView iv_hospital = ViewHolder.getView(convertView, R.id.iv_hospital);
			TextView tv_hospital_name = ViewHolder.getView(convertView, R.id.tv_hospital_name);
			TextView tv_hospital_phone = ViewHolder.getView(convertView, R.id.tv_hospital_phone);
			TextView tv_hospital_address = ViewHolder.getView(convertView, R.id.tv_hospital_address);
			// Appending "" turns a missing key into the text "null" instead of throwing. For
			// example, a row without PHONE shows "null".
			loader.displayImage(list.get(position).get("PHOTOURL") + "", iv_hospital, ImageLoaderDisplayOpts.getCommonPhotoOpts());
			tv_hospital_name.setText(list.get(position).get("MEMBERNAME") + "");
			tv_hospital_phone.setText(list.get(position).get("PHONE") + "");
			tv_hospital_address.setText(list.get(position).get("ADDRESS") + "");
			return convertView;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registerReceiver call in findViewByID.
		unregisterReceiver(mBroadcastReceiver);
	}
	
	// Reloads the first page when a hospital has been added elsewhere
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.belreria.action.myhospital.refresh")) {
				currentPage = 1;
				getListByPage(currentPage);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is used directly as the list index, with no header offset subtracted.
		if(list.size() > 0){
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			Hospital mHospital = new Hospital();
			String hospitalId = "" + list.get(position).get("MEMBERID");
			String name = "" + list.get(position).get("MEMBERNAME");
			String introduce = "" + list.get(position).get("INTRO");
			String address = "" + list.get(position).get("ADDRESS");
			String photoUrl = "" + list.get(position).get("PHOTOURL");
			
			mHospital.setId(hospitalId);
			mHospital.setName(name);
			mHospital.setIntroduce(introduce);
			mHospital.setAddress(address);
			mHospital.setPhotoUrl(photoUrl);
			
			// The Hospital travels as a Serializable extra under key_hospital_details, and
			// goActivity receives the prepared intent.
			mBundle.putSerializable("key_hospital_details", mHospital);
			mIntent.putExtras(mBundle);
			goActivity(ActivityMyHospital.this, HospitalAndDoctorActivity.class, mIntent);
		}
	}

}
