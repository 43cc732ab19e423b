/*
 * Shows the member's visit consultation history in a paged pull-to-refresh list. The refresh
 * listener and search set currentPage and call getListByPage, whose AccountDaoNet callback
 * replaces page 1 or appends later pages into the data list that VisitAdapter shares. Tapping a
 * state-0 row shows a waiting toast or opens payment, depending on CHECKSTATE. Rows in other
 * states open ActivityDoctorVisit with the row's details. Only a successful payment result reloads
 * the list, and it reloads without the search filter.
 */
package com.belreria.user.homepage.my_consult;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import com.lanverel.main.wxapi.WXPayEntryActivity;
import com.belreria.user.base_ui.BaseConsultFragment;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.ShowToast;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.belreria.user.views.RefreshConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentConsultVisit extends BaseConsultFragment implements AdapterView.OnItemClickListener{
	@ViewInject(R.id.lv_item)
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	/**
	 * Rows from the server, one Map per consultation. VisitAdapter keeps a reference to this same
	 * list, so clearing or adding here plus notifyDataSetChanged updates the screen.
	 */
	private List<Map> data = new ArrayList<Map>();
	private int currentPage = 1;
	/**
	 * Page size that decides has-more. Fewer rows than this, such as 4, means the last page;
	 * exactly 10 keeps pull-up loading on.
	 */
	private int currentCount = 10;
	private VisitAdapter adapter;
	private boolean isHasMore;
	/**
	 * The only request code that onActivityResult acts on. The detail screen is started without a
	 * result, so returning from it never reloads.
	 */
	private final static int REQUEST_PAY = 0x101;
	
	/**
	 * Filter text sent with each page request and reused by loadData.
	 */
	private String searchKey = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.reflesh_listview_layout, null);
		return onCreateView(rootView);
	}

	@Override
	protected void findViewByID(View rootView) {
		ViewUtils.inject(this, rootView);
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);
		mRefreshListView.setPullLoadEnabled(true);
		mRefreshListView.setPullRefreshEnabled(true);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mListView.setCacheColorHint(0);
		mListView.setDividerHeight(0);
		mListView.setDivider(null);
		mListView.setSelector(new ColorDrawable(0));
		// The adapter is built before any fetch can return, since the callback calls
		// adapter.notifyDataSetChanged.
		adapter = new VisitAdapter(data);
		mListView.setAdapter(adapter);
	}

	/**
	 * A non-empty key fetches page 1 at once so the filtered results replace the list. An empty
	 * key starts a pull refresh on the view instead.
	 */
	public void search(String searchKey){
		this.searchKey = searchKey;
		if(CommonUtils.isTextEmpty(searchKey)){
			mRefreshListView.doPullRefreshing(true, 0);
			RefreshConfig.setLastUpdateTime(mRefreshListView);
		}else{
			currentPage = 1;
			getListByPage(currentPage);
		}
	}

	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Page 1 makes the callback clear the list before adding rows.
			currentPage = 1;
			getListByPage(currentPage);
			LogUtils.e("=============================这是第一页的数据");

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// currentPage is advanced before the request; the callback compares the requested page
			// with 1.
			currentPage = currentPage + 1;
			getListByPage(currentPage);
		}
	};
	
	/**
	 * 分页获取咨询
	 * 
	 * @param page
	 */
	private void getListByPage(final int page) {

		// Every branch that returns calls both refresh-complete methods, so the pull indicators
		// stop whether the request fails, comes back empty or returns rows.
		AccountDaoNet.getVistitHistory(
				memberId,
				page,
				searchKey, new HttpReturnImp() {

					@SuppressWarnings("unchecked")
					@Override
					public <T> void HttpResult(T t) {
						if (t instanceof NetError) {
							// On failure the counter steps back, so the next pull-up retries the
							// page that failed; for example, a failed page 2 leaves currentPage at
							// 1.
							if (currentPage > 1) {
								currentPage = currentPage - 1;
							}
							mRefreshListView.onPullDownRefreshComplete();
							mRefreshListView.onPullUpRefreshComplete();
							context.hideSearch();
						} else {
							// The null test runs before t.equals. An empty result shows a toast,
							// empties page 1 (a search with no hits) and turns off pull-up loading.
							if (t instanceof String || t == null || t.equals("[]")) {
								if (currentPage == 1) {
									data.clear();
									adapter.notifyDataSetChanged();
								}
								showLongToast("暂无相关内容,请下拉刷新重试");
								isHasMore = false;
								mRefreshListView.setHasMoreData(isHasMore);
								mRefreshListView.onPullDownRefreshComplete();
								mRefreshListView.onPullUpRefreshComplete();
								context.hideSearch();
								return;
							}
							if (t instanceof List) {
								List<Map> temp = (List<Map>) t;
								context.hideSearch();
								LogUtils.e("listSize = " + temp.size());
								final int size = temp.size();
								// Has-more is set again on each page, so a full page after a short
								// one turns pull-up loading back on.
								if (size < currentCount) {
									isHasMore = false;
									mRefreshListView.setHasMoreData(isHasMore);
								}else{
									isHasMore = true;
									mRefreshListView.setHasMoreData(isHasMore);
								}
								// Page 1 replaces the rows, and later pages append in server
								// order.
								if (page == 1) {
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
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (data == null || data.size() <= 0) {
			return;
		} else {
			Intent intent = new Intent();
			// SELLERID and CONSULTID may be any type because toString is used, but STATE and
			// CHECKSTATE must be Integer for the casts below.
			String otherid = data.get(position).get("SELLERID").toString();
			String consultId = data.get(position).get("CONSULTID").toString();
			String address = (String) data.get(position).get("ADDRESS");
			String phone = (String) data.get(position).get("PHONE");
			String contast = (String)data.get(position).get("PATIENTNAME");
			int state = (Integer) data.get(position).get("STATE");
			int checkState = (Integer) data.get(position).get("CHECKSTATE");
			// With state 0, CHECKSTATE 0 only shows a toast and 1 opens payment. Any other
			// CHECKSTATE does nothing on tap.
			if (state == 0) {
				if (checkState == 0) {					
					ShowToast.showToast("等待医生确认...");
				} else if (checkState == 1) {
					Intent mIntent = new Intent(context, WXPayEntryActivity.class);
					mIntent.putExtra("consultid", consultId);
					mIntent.putExtra("CHANNEL",FragmentConsultVisit.class.getName());
					startActivityForResult(mIntent,REQUEST_PAY);
				} 			
			} else {
				// The detail screen receives both state values and the contact fields taken
				// straight from the row.
				intent.putExtra("consultid", consultId);
				intent.putExtra("doctorId", otherid);
				intent.putExtra("address", address);
				intent.putExtra("phone", phone);
				intent.putExtra("contact", contast);
				intent.putExtra("visit_state", state);
				intent.putExtra("check_state", checkState);
				intent.setClass(context, ActivityDoctorVisit.class);
				context.startActivity(intent);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (-1 == resultCode) {
			switch (requestCode) {
			case  REQUEST_PAY:
				// The filter is cleared before reloading, so search("") starts a pull refresh and
				// the list comes back unfiltered from page 1.
				searchKey = "";
				loadData();
				break;

			default:
				break;
			}
		} 
		
	}
	
	@Override
	protected void loadData() {
		// Reloads through search with whatever filter is stored.
		search(searchKey);
	}




	/**
	 * Renders the shared data list. The view fetch and recycling use the ViewHolder helper on
	 * convertView.
	 */
	class VisitAdapter extends BaseAdapter{
		private List<Map> list;

		public VisitAdapter(List<Map> data) {
			list = data;		
		}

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
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.item_refer_history_visit, null);
			}
			TextView tv_visit_time = ViewHolder.getView(convertView, R.id.tv_visit_time);
			TextView tv_visit_doctor = ViewHolder.getView(convertView, R.id.tv_visit_doctor);
			TextView tv_visit_service_type = ViewHolder.getView(convertView, R.id.tv_visit_service_type);
			TextView tv_visit_content_time = ViewHolder.getView(convertView,R.id.tv_visit_content_time);
			TextView tv_visit_content_place = ViewHolder.getView(convertView,R.id.tv_visit_content_place);
			TextView tv_visit_content_contacts = ViewHolder.getView(convertView,R.id.tv_visit_content_contacts);
			TextView tv_visit_state = ViewHolder.getView(convertView,R.id.tv_visit_state);
			ImageView iv_visit_state = ViewHolder.getView(convertView,R.id.iv_visit_state);
			
			tv_visit_time.setText(list.get(position).get("CREATETIME") + "");
			tv_visit_doctor.setText(list.get(position).get("MEMBERNAME") + "");
			// String concatenation turns a missing map value into the text "null", so a row
			// without ADDRESS shows that word after the label.
			tv_visit_content_place.setText("上门地址:"+list.get(position).get("ADDRESS") + "");
			tv_visit_content_contacts.setText(
					"联系人: " + 
					list.get(position).get("PATIENTNAME")+
					"  "	+
					list.get(position).get("PHONE") 
					);
			
			// These reads use the outer data field, which is the same list object as list.
			// getStateText turns the two values into the status label.
			int state = (Integer) data.get(position).get("STATE");
			int checkState = (Integer) data.get(position).get("CHECKSTATE");
			tv_visit_state.setText(BaseConsultFragment.getStateText(state, checkState));
			return convertView;
		}
		
	}

}
