/*
 * Lists the member's plus-number requests, fetched page by page from
 * DoctorDaoNet.memberPlusSignList for MyApplication.getMemberId(). Loading starts from
 * doPullRefreshing calls when the views are set up and on every onResume; the refresh listener
 * resets to page 1 on pull-down and advances a page on pull-up. Replies replace or extend the
 * shared list of row maps, whose nested doctorMap is parsed from JSON before the adapter shows
 * hospital, department, doctor, price, patient, state, time and the doctor's note. Tapping a row's
 * state label either shows a toast for that state or, for state 1, opens WXPayEntryActivity with
 * the order details.
 */
package com.belreria.user.homepage.register_list;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanverel.main.R;
import com.lanverel.main.wxapi.WXPayEntryActivity;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseFragment;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Tag;
import com.belreria.user.dao.net.DoctorDaoNet;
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

/**
 * 我的加号
 */
public class FragmentMyPlusNum extends UserBaseFragment implements AdapterView.OnItemClickListener {

		/**
		 * Row maps shared by the adapter and the state-click listener; page 1 replaces them and
		 * later pages append.
		 */
		private List<Map> list = new ArrayList<Map>();

		@ViewInject(R.id.lv_item)
		private PullToRefreshListView mRefreshListView;
		private ListView mListView;
		private MyAdapter adapter;
		/**
		 * Page last requested; pull-up advances it before the request, and a failed or empty reply
		 * for that page steps it back.
		 */
		private int currentPage = 1;
		private int currentCount = 10;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				// Inflated without a parent; findViewByID injects the views from this rootView.
				rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_plusnum_fragment, null);

				return rootView;
		}

		@Override
		protected void findViewByID() {
				ViewUtils.inject(this, rootView);

				mRefreshListView
						.setOnRefreshListener(mOnRefreshListener);
				// Users can pull up for more pages but cannot pull down; reloading comes from the
				// doPullRefreshing calls.
				mRefreshListView.setPullLoadEnabled(true);
				mRefreshListView.setPullRefreshEnabled(false);
				mListView = mRefreshListView.getRefreshableView();
				mListView.setOnItemClickListener(this);
				// No cache hint, no divider line and a transparent selector, so rows sit 15 pixels
				// apart with no press highlight.
				mListView.setCacheColorHint(0);
				mListView.setDivider(null);
				mListView.setDividerHeight(15);
				mListView.setSelector(android.R.color.transparent);

				adapter = new MyAdapter();
				mListView.setAdapter(adapter);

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
						// Example: on page 2 a pull-up sets currentPage to 3; if page 3 fails or
						// comes back empty, the callback returns it to 2 so the next pull-up asks
						// for 3 again.
						currentPage += 1;
						getListByPage(currentPage);
				}
		};

		private void getListByPage(final int page) {
				String memberId = MyApplication.getMemberId();

				DoctorDaoNet.memberPlusSignList(memberId, page, new HttpReturnImp() {

						@SuppressWarnings("unchecked")
						@Override
						public <T> void HttpResult(T t) {
								if (t instanceof NetError) {
									   // Steps back only when no newer request has changed
									   // currentPage since this one was sent.
									   if (page > 1 && currentPage == page) currentPage = page - 1;
									   mRefreshListView.onPullDownRefreshComplete();
									   mRefreshListView.onPullUpRefreshComplete();
								} else if (!(t instanceof String) && null != t && !t.equals("[]")) {
										if (t instanceof List) {

												// 由于传过来的医生Map里面有有一个JSON类型的Map
												List<Map> temp = (List<Map>) t;
												int size = temp.size();
												for (int i = 0; i < size; i++) {
														// Every row must carry doctorMap; its string form is
														// parsed with fastjson and stored back under the
														// same key, so getView can cast it to Map.
														temp.get(i).put("doctorMap",
																JSON.parseObject(temp.get(i).get("doctorMap").toString(), Map.class));
												}

												LogUtils.e("listSize = " + temp.size());
												isGetDataFromNet = true;
												// Page 1 replaces the rows; a later page appends unless a refresh
												// has since reset the page.
												if (page == 1) {
														list.clear();
														list.addAll(temp);
														adapter.notifyDataSetChanged();
														LogUtils.e("刷新完成");
												} else if (page == currentPage) {
														// Example: after pulling up to page 3, a pull-down
														// resets currentPage to 1; if the page 3 reply then
														// arrives it fails page == currentPage and is
														// dropped.
														list.addAll(temp);

														adapter.notifyDataSetChanged();
														LogUtils.e("加载完成");
												}
												// Both indicators are closed, since the request may
												// have come from either a pull-down or a pull-up.
												mRefreshListView.onPullDownRefreshComplete();
												mRefreshListView.onPullUpRefreshComplete();

												RefreshConfig.setLastUpdateTime(mRefreshListView);
										}
								} else {
									// A null or String result lands here: toast, roll back the
									// page, close the indicators.
									ShowToast.showToast("暂无相关内容");
									if (page > 1 && currentPage == page) currentPage = page - 1;
									mRefreshListView.onPullDownRefreshComplete();
									mRefreshListView.onPullUpRefreshComplete();
								}
						}
				});

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}

		class MyAdapter extends BaseAdapter {
			private int colorOne = Color.parseColor("#f2f2f2");
			private int colorTwo = Color.parseColor("#ffffff");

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
							// Rows are recycled, so the text and visibility below are set again on
							// each bind.
							convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_myplus_num, null);
					}

					TextView tv_hospital_name = ViewHolder.getView(convertView, R.id.tv_hospital_name);
					TextView tv_department = ViewHolder.getView(convertView, R.id.tv_department);
					TextView tv_doctor_name = ViewHolder.getView(convertView, R.id.tv_doctor_name);
					TextView tv_price = ViewHolder.getView(convertView, R.id.tv_price);
					TextView tv_patient = ViewHolder.getView(convertView, R.id.tv_patient);
					TextView tv_state = ViewHolder.getView(convertView, R.id.tv_state);
					TextView tv_time = ViewHolder.getView(convertView, R.id.tv_add_time);
					View tv_time_lo = ViewHolder.getView(convertView, R.id.tv_add_time_lo);
					View order_lo =ViewHolder.getView(convertView, R.id.tv_add_order_lo);
					TextView doctor_order = ViewHolder.getView(convertView, R.id.doctor_order);
					
					
					// The row must hold an Integer state; codes 0, 1, 2, 3 and 9 get a label, and
					// any other code leaves whatever label text a recycled row already had.
					int state = (Integer) list.get(position).get("state");
					switch (state) {
					case 0:
							tv_state.setText("待确认");

							break;
					case 1:
							tv_state.setText("去付款");

							break;
					case 2:
							tv_state.setText("已拒绝");

							break;
					case 3:
							tv_state.setText("已付款");

							break;
					case 9:
							tv_state.setText("已作废");

							break;
					}

					// Already a Map, parsed in getListByPage.
					Map map = (Map) list.get(position).get("doctorMap");

					String hospital_name = "" + map.get("HOSPITAL");
					String department = "" + map.get("DEPARTMENTNAME");
					String doctor_name = "" + map.get("MEMBERNAME");

					tv_hospital_name.setText(hospital_name + "");
					tv_department.setText(department + "");
					tv_doctor_name.setText(doctor_name + "");

					tv_price.setText(list.get(position).get("addPrice") + "");
					tv_patient.setText(list.get(position).get("patient") + "");
					// addDate, addTime and explain must be present in every row, since toString is
					// called on each.
					String addtime=list.get(position).get("addDate").toString()+"  "+list.get(position).get("addTime").toString();
					if(CommonUtils.isTextEmpty(addtime)){
						tv_time_lo.setVisibility(View.GONE);
					}else{
						tv_time.setText(addtime);
						tv_time_lo.setVisibility(View.VISIBLE);
					}
					String order = list.get(position).get("explain").toString();
					if(CommonUtils.isTextEmpty(order)){
						order_lo.setVisibility(View.GONE);
					}else{
						doctor_order.setText(order);
						order_lo.setVisibility(View.VISIBLE);
					}

					

					// A fresh Tag on each bind records this row's state and position, which the
					// shared mOnClickListener reads back from the clicked view.
					Tag mTag = new Tag();
					mTag.setState(state);
					mTag.setPosition(position);
					tv_state.setTag(mTag);
					tv_state.setOnClickListener(mOnClickListener);

					return convertView;
					}
			}

		private View.OnClickListener mOnClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tag mTag = (Tag) v.getTag();
					int state = mTag.getState();
					int position = mTag.getPosition();
					// States 0, 2, 3 and 9 only show a toast; state 1 starts payment.
					switch (state) {
							case 0:
								ShowToast.showToast("请等待医生的确认");
								return;
							
							case 1:
								
								// Payment gets the add price, additionalId as the record id, type
								// 18, the order number and a channel extra naming this fragment,
								// and is started with REQUEST_PAY.
								Intent mIntent = new Intent(getActivity(), WXPayEntryActivity.class);
								Bundle mBundle = new Bundle();
								String price = list.get(position).get("addPrice") + "";
								String recordId = list.get(position).get("additionalId") + "";
								String orderNumberString = list.get(position).get("orderNumber") + "";
								mBundle.putString("price", price);
								mBundle.putString("key_hungnum_recordid", recordId);
								mBundle.putInt("type", 18);
								mBundle.putString("orderNumber", orderNumberString);
								mIntent.putExtra("channel", "FragmentMyPlusNum");
								mIntent.putExtras(mBundle);
								startActivityForResult(mIntent, REQUEST_PAY);
							break;
							
							case 2:
								ShowToast.showToast("医生已拒绝您的加号申请");
								return;
							
							case 3:
								ShowToast.showToast("您的加号已经付款成功,您可以去医院加号了");
								return;
							
							case 9:
								ShowToast.showToast("您的加号申请已过期");
								return;
							
					}
				}
		};

		/**
		 * Request code for the payment screen; the list is reloaded by onResume when the user
		 * comes back.
		 */
		protected static final int REQUEST_PAY = 17;
		
		@Override
	    public void onResume() {
	        super.onResume();
	        // Reloads each time the fragment resumes, e.g. after payment, so changed states show
	        // up.
	        mRefreshListView.doPullRefreshing(true, 100);

	    }
		
	
}
