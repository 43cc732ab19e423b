/*
 * Shows a paged list of a doctor's comments. The first batch arrives in the intent under
 * "evaluate". If it is shorter than a page, it is shown as is and currentPage is set to -1, which
 * disables all later loading. Otherwise a programmatic pull refresh reloads page 1 from the
 * server. Pulling up then requests the next page and appends it. A failed request rolls
 * currentPage back so that the next pull retries the same page.
 */
package com.belreria.user.online_clinic.doctor;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lanverel.main.R;
import com.belreria.user.adapter.DoctCommendListAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.util.NetworkChecker;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.belreria.user.views.RefreshConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DoctorEvaluateListActivity extends UserBaseActivity {
	@ViewInject(R.id.listview)
	private PullToRefreshListView mRefreshListView;
	@ViewInject(R.id.btn_balance_back)
	private Button btn_balance_back;
	private ListView mListView;
	private DoctCommendListAdapter adapter = null;
	private int currentPage = 1;
	/**
	 * The page size used as the threshold: a page shorter than 10 is treated as the last one.
	 */
	private int currentCount = 10;
	private boolean isHasMore;
	private List<Map> data = new ArrayList<Map>();
	private String doctorId;

	@Override
	protected void findViewByID() {

		setContentView(R.layout.listview_refresh_layout);
		// 注入控件
		ViewUtils.inject(this);
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);
		mRefreshListView.setPullLoadEnabled(true);
		// Users cannot pull down, but doPullRefreshing in getNativeData still triggers
		// onPullDownToRefresh from code.
		mRefreshListView.setPullRefreshEnabled(false);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setCacheColorHint(0);
		mListView.setDividerHeight(0);
		mListView.setDivider(null);
		mListView.setSelector(new ColorDrawable(0));
		adapter = new DoctCommendListAdapter(data, this);

		mListView.setAdapter(adapter);

	}

	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// -1 means the intent data was already complete, so nothing is reloaded.
			if (currentPage != -1) {
				currentPage = 1;
				getListByPage(currentPage);
				LogUtils.e("=============================这是喂");
			}

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (currentPage == -1) {
				mRefreshListView.onPullUpRefreshComplete();
				return;
			}
			// The page is advanced before the request, because getListByPage sends the currentPage
			// field.
			currentPage = currentPage + 1;
			getListByPage(currentPage);

		}
	};

	@Override
	protected void getNativeData() {
		super.getNativeData();
		Intent mIntent = getIntent();
		if (mIntent != null && mIntent.getExtras() != null) {
			Bundle mBundle = mIntent.getExtras();
			// Expects "evaluate" to be present; temp.size() throws if it is missing.
			List<Map> temp = (List<Map>) mBundle.getSerializable("evaluate");
			doctorId = mBundle.getString("doctorId");

			LogUtils.e("temp.size() = " + temp.size());
			// For example, 7 passed-in items are shown directly with paging off, while 10 trigger
			// a server reload of page 1.
			if (temp.size() < currentCount) {
				currentPage = -1;
				data.addAll(temp);
				adapter.notifyDataSetChanged();
			} else {
				currentPage = 1;
				mRefreshListView.doPullRefreshing(true, 100);

			}

		}
	}

	/**
	 * The request sends the currentPage field, not the page argument, so callers must set the
	 * field first.
	 */
	private void getListByPage(int page) {

		if (!NetworkChecker.currentNetState) {
			showLongToast("网络状态不佳");
			// Undoes the increment from onPullUpToRefresh, e.g. a failed load of page 3 leaves
			// currentPage at 2; page 1 is never decremented.
			if (currentPage > 1) {
				currentPage--;
			}
			mRefreshListView.onPullDownRefreshComplete();
			mRefreshListView.onPullUpRefreshComplete();

		} else {

			DoctorDaoNet.getDoctorCommentlList(doctorId, currentPage,
					new HttpReturnImp() {

						public <T> void HttpResult(T t) {
							if (t instanceof NetError) { // 网络错误
								if (currentPage > 1) {
									currentPage--;
								}

								mRefreshListView.onPullDownRefreshComplete();
								mRefreshListView.onPullUpRefreshComplete();

							} else { // 正确返回并解析

								// A string or null result is treated as an empty page: the page
								// number rolls back and the spinners stop.
								if (t instanceof String || t == null
										|| t.equals("[]")) { // 服务器无数据时
									if (currentPage > 1) {
										currentPage--;
									}

									mRefreshListView.onPullDownRefreshComplete();
									mRefreshListView.onPullUpRefreshComplete();

								} else if (t instanceof List<?>) {
									List<Map> temp = (List<Map>) t;
									LogUtils.e("listSize = " + temp.size());
									int listSize = temp.size();
									// For example, a page of 4 turns off further pull-up loading,
									// while a page of 10 keeps it on.
									if (listSize < currentCount) {
										isHasMore = false;
										mRefreshListView
												.setHasMoreData(isHasMore);

									} else {
										isHasMore = true;
										mRefreshListView
												.setHasMoreData(isHasMore);

									}

									isGetDataFromNet = true;

									// Page 1 replaces the shown data, and later pages append to
									// it.
									if (currentPage == 1) { // 刷新

										data.clear();
										data.addAll(temp);
										adapter.notifyDataSetChanged();
										LogUtils.e("刷新完成");

									} else { // 加载下一页
										data.addAll(temp);
										adapter.notifyDataSetChanged();
										LogUtils.e("加载完成");

									}

									// Both indicators are stopped whichever pull started the
									// request.
									mRefreshListView.onPullDownRefreshComplete();
									mRefreshListView.onPullUpRefreshComplete();
									RefreshConfig
											.setLastUpdateTime(mRefreshListView);
								}
							}
						}

					});
		}

	}

	@OnClick(R.id.btn_balance_back)
	public void onBackClick(View view) {
		finish();
	}
}
