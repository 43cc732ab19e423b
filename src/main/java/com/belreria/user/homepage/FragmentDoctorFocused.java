/*
 * Lists the doctors the current member follows, paging through DoctorDaoNet.getFoucesDoctorList
 * into the shared data list that SearchDoctorAdapter shows. findViewByID wires the list and pull
 * events, and every onResume starts a refresh, so the list reloads each time the fragment comes
 * back into view. Pull events change currentPage and call getListByPage. Its callback uses
 * currentPage to choose between replacing and appending rows, and sets hasMore from the page size.
 * Tapping a row opens ActivityDoctorDetail with that row's DOCTORID.
 */
package com.belreria.user.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.adapter.SearchDoctorAdapter;
import com.belreria.user.base_ui.UserBaseFragment;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.online_clinic.doctor.ActivityDoctorDetail;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.belreria.user.views.RefreshConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentDoctorFocused extends UserBaseFragment implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.lv_item)
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private SearchDoctorAdapter adapter;
	private List<Map> data = new ArrayList<Map>();
	private int currentPage = 1;
	/**
	 * The expected page size. A shorter page means there are no further pages.
	 */
	private int currentCount = 10;
	private boolean isHasMore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// findViewByID injects views from rootView, so it depends on this assignment having run
		// first.
		rootView = inflater.inflate(R.layout.reflesh_listview_layout, null);
		return rootView;
	}

	@Override
	protected void findViewByID() {
		ViewUtils.inject(this, rootView);
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);
		mRefreshListView.setPullLoadEnabled(true);
		mRefreshListView.setPullRefreshEnabled(false);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mListView.setCacheColorHint(0);
		mListView.setDividerHeight(0);
		mListView.setDivider(null);
		adapter = new SearchDoctorAdapter(data,getActivity());
		mListView.setAdapter(adapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This refresh runs on every resume, so returning from a doctor's detail page reloads the
		// list.
		mRefreshListView.doPullRefreshing(true, 100);
		RefreshConfig.setLastUpdateTime(mRefreshListView);
	}
	
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage = 1;
			getListByPage(currentPage);
			LogUtils.e("=============================这是喂");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage++;
			getListByPage(currentPage);
		}
	};
	
	private void getListByPage(int page){
		String memberId = MyApplication.getMemberId();
		LogUtils.e("memberid = "+memberId);
		DoctorDaoNet.getFoucesDoctorList(memberId, page, new HttpReturnImp() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void HttpResult(T t) {
				if (t instanceof NetError) {
					// This reads the field when the reply arrives and steps it back whenever it is
					// above 1. An empty reply leaves the page advanced: if a pull-up to page 3
					// returns "[]", currentPage stays 3 and the next pull-up asks for 4.
					if (currentPage > 1) currentPage--;
					mRefreshListView.onPullDownRefreshComplete();
					mRefreshListView.onPullUpRefreshComplete();
				}else if (t instanceof String || t == null || t.equals("[]")) {
					mRefreshListView.onPullDownRefreshComplete();
					mRefreshListView.onPullUpRefreshComplete();
				}else if(t instanceof List<?>){
					List<Map> temp = (List<Map>)t;
					LogUtils.e("listSize = " + temp.size());
					int size = temp.size();
					// With currentCount 10, a page of 10 rows keeps loading enabled, and a page of
					// 7 calls setHasMoreData(false).
					if(size<currentCount){
						isHasMore = false;
						mRefreshListView.setHasMoreData(isHasMore);
					}else{
						isHasMore = true;
						mRefreshListView.setHasMoreData(isHasMore);
					}
					isGetDataFromNet = true;
					// The choice is made from currentPage as it stands when the reply arrives, not
					// from the page that was requested.
					if (currentPage == 1) {
						data.clear();
						data.addAll(temp);
						adapter.notifyDataSetChanged();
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
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions include header views, so their count is subtracted. For example, with
		// one header, tapping position 1 reads data index 0.
		int header = mListView.getHeaderViewsCount();
		Intent mIntent = new Intent();
		mIntent.putExtra("doctorId", data.get(position-header).get("DOCTORID").toString());
		goActivity(context, ActivityDoctorDetail.class, mIntent);
		
	}
}
