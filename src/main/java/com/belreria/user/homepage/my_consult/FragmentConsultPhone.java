/*
 * Shows the phone consultation history for the member in memberId as a paged pull-to-refresh list.
 * findViewByID wires the list view, its refresh listener and a PhoneAdapter that shares the data
 * list. Pull-down, pull-up and search all lead to getListByPage, which asks AccountDaoNet for one
 * page and replaces or appends rows in its callback. Tapping a row with state 0 and a start time
 * still ahead opens the payment screen, while rows in other states open ActivityDoctorPhone; a
 * RESULT_OK from either screen reloads the list through loadData. currentPage and searchKey are
 * shared by the refresh listener, the network callback and loadData.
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
import android.widget.ListView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.lanverel.main.wxapi.WXPayEntryActivity;
import com.belreria.user.base_ui.BaseConsultFragment;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.CommonUtils;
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

public class FragmentConsultPhone extends BaseConsultFragment implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.lv_item)
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	/**
	 * One Map per consultation row from the server. The adapter holds this same list object, so
	 * getListByPage edits it in place and then calls notifyDataSetChanged instead of building a
	 * new adapter.
	 */
	private List<Map> data = new ArrayList<Map>();
	private int currentPage = 1;
	/**
	 * Page size used to judge whether more pages exist. A page of 7 rows is under 10 and turns
	 * pull-up loading off; a full page of 10 leaves it on.
	 */
	private int currentCount = 10;
	private PhoneAdapter adapter;
	private boolean isHasMore;
	private int position=-1;
	/**
	 * Request codes for the detail screen and the payment screen; onActivityResult reloads the
	 * list for either one.
	 */
	private static final int IF_PRISED = 0x101;
	private static final int REQUEST_PAY = 0x102;
	
	/**
	 * Filter text sent with every page request. loadData reuses it, so a reload keeps the current
	 * search.
	 */
	private String searchKey = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.reflesh_listview_layout, null);
		return onCreateView(rootView);
	}

	private boolean isInit = false;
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
		// The adapter must exist before any fetch returns, because every successful callback calls
		// adapter.notifyDataSetChanged.
		adapter = new PhoneAdapter(data);
		mListView.setAdapter(adapter);
		isInit = true;
	}
	
	/**
	 * An empty key starts a pull refresh on the view instead of fetching directly. A non-empty key
	 * resets to page 1 and fetches at once, so its results replace the whole list.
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
			// Pull-down always restarts from page 1, so the callback clears the old rows before
			// adding the new ones.
			currentPage = 1;
			getListByPage(currentPage);
			LogUtils.e("=============================这是喂");			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// currentPage holds the page being requested, or the last page loaded. The callback
			// checks the requested page to decide between replacing the list and appending to it.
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

		// The callback gets a NetError, an empty marker or a List of row maps. Every branch that
		// returns calls both refresh-complete methods, so neither pull indicator keeps spinning.
		AccountDaoNet.getPhonrHistory(
				memberId,
				page,
				searchKey, new HttpReturnImp() {

					@SuppressWarnings("unchecked")
					@Override
					public <T> void HttpResult(T t) {
						if (t instanceof NetError) {
							// Stepping back lets the next pull-up ask for the same page again. If
							// a pull-up to page 3 fails, currentPage drops to 2, and the next
							// pull-up requests 3.
							if (currentPage > 1) {
								currentPage = currentPage - 1;
							}
							mRefreshListView.onPullDownRefreshComplete();
							mRefreshListView.onPullUpRefreshComplete();
							context.hideSearch();
						} else {
							// The null test comes before t.equals, so equals is never called on
							// null. A String, null or "[]" result empties page 1 (a search with no
							// hits) and leaves a longer list unchanged.
							if (t instanceof String || t == null || t.equals("[]")) {
								if (currentPage == 1) {
									data.clear();
									adapter.notifyDataSetChanged();
								}
								isHasMore = false;
								mRefreshListView.setHasMoreData(isHasMore);
								mRefreshListView.onPullDownRefreshComplete();
								mRefreshListView.onPullUpRefreshComplete();
								context.hideSearch();
								return;
							}
							if (t instanceof List) {
								List<Map> temp = (List<Map>) t;
								LogUtils.e("listSize = " + temp.size());
								context.hideSearch();
								final int size = temp.size();
								// Has-more is recomputed from each page's size, so a later full
								// page turns pull-up loading back on.
								if (size < currentCount) {
									isHasMore = false;
									mRefreshListView.setHasMoreData(isHasMore);
								} else {
									isHasMore = true;
									mRefreshListView.setHasMoreData(isHasMore);
								}
								
								// Page 1 replaces the rows and later pages append to them, so rows
								// stay in server order across pages.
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
			this.position = position;
			Intent intent = new Intent();
			// The IDs, TYPEID and STATE must be Integer and STARTTIME a String, or these casts
			// throw.
			int otherid = (Integer) data.get(position).get("SELLERID");
			int comsultId = (Integer)data.get(position).get("CONSULTID");		
			String buyTime = (String) data.get(position).get("STARTTIME");
			intent.putExtra("buyTime", buyTime);	
			int serivceType = (Integer)data.get(position).get("TYPEID");
			intent.putExtra("consultid", ""+comsultId);
			intent.putExtra("doctorId", ""+otherid);
			intent.putExtra("type", serivceType);
			int state = (Integer) data.get(position).get("STATE");			
			int key = -1;
			String startTime = (String) data.get(position).get("STARTTIME");
			if (!CommonUtils.isTextEmpty(startTime)) {
				// Drops the characters at indexes 11 to 16 before the time is parsed to
				// milliseconds; both substring calls need a start time of at least 17 characters.
				startTime = startTime.substring(0, 11) + startTime.substring(17);
			}
		    
			// State 0 leads to payment only while the start time is still in the future; once it
			// has passed, only a toast is shown.
			if (state == 0) {				
				if (CommonUtils.getTimeString2Long(startTime) < System.currentTimeMillis()) {
					showLongToast("预约的时间已过期！");
				} else{
					Intent mIntent = new Intent(context, WXPayEntryActivity.class);
					mIntent.putExtra("consultid", ""+comsultId);
					mIntent.putExtra("CHANNEL",FragmentConsultPhone.class.getName());
					startActivityForResult(mIntent,REQUEST_PAY);
				}
			} else { 
				// The detail screen gets extra "0" set as follows: 0 for states 3 and 9, 1 for
				// states 1 and 2, and 2 for states 4 to 6. Any other state, such as 7, keeps -1.
				if (state == 3 || state == 9) { //已结束
					key = 0;
				}
				if (state == 1 || state == 2) {
					key = 1;
				}
				if (state == 4 || state == 5 || state == 6) {  //已申请退款 已拒绝退款  已退款
					key = 2;
				}
				intent.putExtra("0", key);
				intent.setClass(context, ActivityDoctorPhone.class);				
				startActivityForResult(intent,IF_PRISED);
			}
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// -1 is Activity.RESULT_OK; any other result code leaves the list as it is.
		if (-1 == resultCode) {
			switch (requestCode) {
			case REQUEST_PAY:
			case  IF_PRISED:
				loadData();
				break;

			default:
				break;
			}
		} 
		
	}
	
	@Override
	protected void loadData() {
		// Going through search keeps the stored filter. An empty key reloads by pull refresh, and
		// a non-empty key reloads page 1 directly.
		search(searchKey);
	}



	class PhoneAdapter extends BaseAdapter{
		private List<Map> list;
	

		public PhoneAdapter(List<Map> data) {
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
				convertView = LayoutInflater.from(context).inflate(R.layout.item_refer_history_phone, null);
			}
			TextView tv_phone_time = ViewHolder.getView(convertView, R.id.tv_phone_time);
			TextView tv_phone_doctor = ViewHolder.getView(convertView, R.id.tv_phone_doctor);
			TextView tv_phone_service_type = ViewHolder.getView(convertView, R.id.tv_phone_service_type);
			TextView tv_phone_content = ViewHolder.getView(convertView, R.id.tv_phone_content);
			TextView tv_phone_referstate = ViewHolder.getView(convertView, R.id.tv_phone_referstate);
			TextView tv_phone_last = ViewHolder.getView(convertView, R.id.tv_phone_last);	
						
			tv_phone_time.setText(list.get(position).get("CREATETIME") + "");
			tv_phone_doctor.setText(list.get(position).get("MEMBERNAME") + "");
			tv_phone_service_type.setText("电话咨询");
			tv_phone_content.setText("拨打时间:"+list.get(position).get("STARTTIME") + "");
			int state = (Integer) list.get(position).get("STATE");
			int number = (Integer)list.get(position).get("NUMBERS");
			int length =  (Integer)list.get(position).get("LENGTH");
			LogUtils.e("通话时长为:"+length);
			// The call-count text is set first, so the state checks below override it for states
			// 0, 3, 4, 5 and 6. States 1 and 2 show whether a call happened.
			if (number == 0) {
				tv_phone_referstate.setText("未通话");
			} else {
				tv_phone_referstate.setText("已通话");
			}	
			if (state == 0) {
				tv_phone_referstate.setText("未付款");
			}
			if (state == 3) {
				tv_phone_referstate.setText("已结束");
			}
			if (state == 4) {
				tv_phone_referstate.setText("已申请退款");
			}
			if (state == 5) {
				tv_phone_referstate.setText("已拒绝退款");
			}
			if (state == 6) {
				tv_phone_referstate.setText("已退款");
			}
			int m = 0;
			int s = 0;
			// Only lengths from 0 to 3599 seconds are formatted. For example, 45 gives m 0 and
			// shows seconds only, and 125 gives m 2 and s 5.
			if(length<3600&&length>=0){
				m = length/60;
				s = length%60;
				LogUtils.e("获取的分钟数:"+m);
				LogUtils.e("获取的秒数:"+s);
				if (m<1) {
					tv_phone_last.setText("通话时长:"+length+"秒");
				}				
				if(m>=1){
					tv_phone_last.setText("通话时长:"+m+"分钟"+s+"秒");					
				}
				// A length of 0 hides the duration line; any other formatted length makes it
				// visible again on a recycled row.
				if (m==0&&s==0) {
					tv_phone_last.setVisibility(View.GONE	);
				}else {
					tv_phone_last.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
		
	}

}
