/*
 * Lists special-clinic topics page by page and opens ActivitySpecialClinicDetail for a tapped
 * topic, passing the topic map under the "map" extra that the detail screen reads. onResume starts
 * a load through the refresh view, but only if NetworkChecker reports a connection and until a
 * list has arrived once. getListByPage fills data, which SpecialClinicAdapter displays. A page
 * shorter than currentCount marks the end, and after that pull-ups finish without sending a
 * request.
 */
package com.belreria.user.homepage.free_clinic;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanverel.main.R;
import com.belreria.user.adapter.SpecialClinicAdapter;
import com.belreria.user.base_ui.UserBaseFragment;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.VolunteerMovementDaoNet;
import com.belreria.user.util.NetworkChecker;
import com.belreria.user.util.ShowToast;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.belreria.user.views.RefreshConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentSpecialFreeClinic extends UserBaseFragment implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.volunteer_movement_listview)
	private PullToRefreshListView mRefreshListView;
	private SpecialClinicAdapter adapter;
	private List<Map> data = new ArrayList<Map>();
	/**
	 * Set from each list response; pull-up requests a new page only while it is true.
	 */
	private boolean isHasMore = false;
	private int currentPage = 1;
	/**
	 * Page size the server is taken to return; a shorter page means there is no more data.
	 */
	private int currentCount = 10;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.e("VolunteerMovementFragment1 ==========================onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.volunteer_movement_list_1_layout, null);
		LogUtils.e("VolunteerMovementFragment1 ==========================onCreateView");
		return rootView;
	}

	@Override
	protected void findViewByID() {
		// Injects against the rootView set in onCreateView, so onCreateView must have run first.
		ViewUtils.inject(this, rootView);// 这里是使用rootView
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);

		// 上拉加载可用
		mRefreshListView.setPullLoadEnabled(true);
		// 下拉刷新不可用
		mRefreshListView.setPullRefreshEnabled(false);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mListView.setCacheColorHint(0);

		mListView.setDividerHeight(0);
		mListView.setDivider(null);

		adapter = new SpecialClinicAdapter(getActivity(), data);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// isGetDataFromNet is set once a list arrives, so coming back to this fragment afterwards
		// does not reload.
		if (!isGetDataFromNet) {
			getConsultDoctorList();
			System.out.println("=================2");
		}
	}

	/**
	 * 获取数据的方法
	 */
	private void getConsultDoctorList() {
		// With no network reported, only a toast is shown and nothing is requested.
		// isGetDataFromNet stays false, so the next onResume tries again.
		if (!NetworkChecker.currentNetState) {
			ShowToast.showToast("网络状态不佳");
			System.out.println("=================1");
		} else {
			mRefreshListView.doPullRefreshing(true, 100);
			RefreshConfig.setLastUpdateTime(mRefreshListView);
		}
	}

	// 下拉刷新上拉加载的监听
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage = 1;
			getListByPage(currentPage);
			LogUtils.e("=============================这是喂");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// When the last page was short, the indicators are simply finished.
			if (isHasMore) {
				currentPage = currentPage + 1;
				getListByPage(currentPage);
			} else {
				mRefreshListView.onPullDownRefreshComplete();
				mRefreshListView.onPullUpRefreshComplete();
			}
		}
	};

	/**
	 * 根据page请求数据
	 * 
	 * @param page
	 */
	private void getListByPage(final int page) {
		VolunteerMovementDaoNet.GetTopicList(page, new HttpReturnImp() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void HttpResult(T t) {
				if (t instanceof NetError) {
					ShowToast.showToast("请求超时,请重试");
					// A failed later page steps currentPage back, so the next pull-up asks for it
					// again.
					if (page > 1 && currentPage == page) currentPage = page - 1;
					mRefreshListView.onPullDownRefreshComplete();
					mRefreshListView.onPullUpRefreshComplete();
					return;
				} else if (t instanceof String || t == null || t.equals("[]")) {
					ShowToast.showToast("暂无相关内容");
					mRefreshListView.onPullDownRefreshComplete();
					mRefreshListView.onPullUpRefreshComplete();
					return;
				} else if (t instanceof List) {
					List<Map> temp = (List<Map>) t;
					LogUtils.e("listSize = " + temp.size());
					int size = temp.size();
					// With currentCount 10, a page of 7 rows ends paging, while a page of 10
					// allows another pull-up.
					if (size < currentCount) {
						isHasMore = false;
						mRefreshListView.setHasMoreData(isHasMore);
					} else {
						isHasMore = true;
						mRefreshListView.setHasMoreData(isHasMore);
					}
					// Stops later onResume calls from loading again.
					isGetDataFromNet = true;
					// Page 1 replaces the rows; later pages are appended.
					if (currentPage == 1) {
						data.clear();
						data.addAll(temp);
						adapter.notifyDataSetChanged();
						mRefreshListView.onPullDownRefreshComplete();
						mRefreshListView.onPullUpRefreshComplete();
						LogUtils.e("刷新完成");

					} else {
						data.addAll(temp);
						adapter.notifyDataSetChanged();
						LogUtils.e("加载完成");
					}

					mRefreshListView.onPullDownRefreshComplete();
					mRefreshListView.onPullUpRefreshComplete();
					RefreshConfig.setLastUpdateTime(mRefreshListView);

				}

			};
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No header is added to this list, so the click position indexes data directly.
		if (data == null || data.size() <= 0) {
			return;
		} else {
			Map map = data.get(position);
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("map", (Serializable) map);
			mIntent.putExtras(mBundle);
			goActivity(getActivity(), ActivitySpecialClinicDetail.class, mIntent);
		}
	}
}
