/*
 * Shows memberId's orders in a pull-to-refresh list, loading pages from
 * AccountDaoNet.getMyOrderList. On each resume the list is hidden and a pull-down refresh is
 * started. Pulling down requests page 1 and replaces the rows; pulling up requests the next page
 * and appends to them. currentPage, data and isHasMore are shared between the refresh listener and
 * the request callback. OrderListAdapter holds the same data list, so calling notifyDataSetChanged
 * is enough to redraw. Each row's label and button are derived from its STATE and TYPEID, and the
 * button opens either the payment screen or the refund screen.
 */
package com.belreria.user.self_center;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.common.ActivityPay;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.config.RefreshConfig;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的订单
 * 
 */
public class ActivityMyOrderList extends UserBaseActivity {

	@ViewInject(R.id.btn_balance_back)
	private Button btn_balance_back;
	@ViewInject(R.id.lv_item)
	private PullToRefreshListView mRefreshListView;
	/**
	 * Shared by reference with OrderListAdapter, which reads rows from it directly.
	 */
	private List<Map> data = new ArrayList<Map>();
	private int currentPage = 1;
	/**
	 * The expected page size: a page with fewer rows than this marks the end of the list.
	 */
	private int currentCount = 10;
	private OrderListAdapter adapter;
	private boolean isHasMore;
	private ListView mListView;

	/** 下拉刷新、上拉加载监听 */
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			// 刷新 , 重置列表
			currentPage = 1;// 当前页数

			getListByPage(currentPage);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page number is advanced before the request is sent; the callback moves it back
			// if that page fails.
			currentPage = currentPage + 1;
			getListByPage(currentPage);
		}
	};

	@Override
	protected void findViewByID() {
		setContentView(R.layout.my_order_list);

		ViewUtils.inject(this);
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);
		mRefreshListView.setPullLoadEnabled(true);
		mRefreshListView.setPullRefreshEnabled(true);
		mListView = mRefreshListView.getRefreshableView();

		mListView.setCacheColorHint(0);
		mListView.setDividerHeight(0);
		mListView.setDivider(null);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// The adapter receives onClickListener as the default button handler, and rows in state 0
		// replace it with a pay handler.
		adapter = new OrderListAdapter(data, onClickListener);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list stays hidden until a request returns a List, which makes it visible again.
		mListView.setVisibility(View.GONE);
		mRefreshListView.doPullRefreshing(true, 100);
		RefreshConfig.setLastUpdateTime(mRefreshListView);

	}

	/**
	 * 返回键
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_balance_back)
	public void onBackClick(View view) {
		finish();
	}

	private void getListByPage(final int page) {

		LogUtils.e("memberid = " + memberId);
		AccountDaoNet.getMyOrderList(memberId, page, new HttpReturnImp() {

			@Override
			public <T> void HttpResult(T t) {
				// Rolls back a failed later page so that the next pull-up asks for it again. For
				// example, requesting page 3 and getting a non-List result while currentPage is
				// still 3 sets currentPage to 2. If a pull-down has reset currentPage to 1 in the
				// meantime, the check fails and nothing is rolled back.
				if (page > 1 && !(t instanceof List) && currentPage == page) {
					currentPage = page - 1;
				}
				// A NetError ends both refresh indicators and keeps the current rows.
				if (t instanceof NetError) {
					mRefreshListView.onPullDownRefreshComplete();
					mRefreshListView.onPullUpRefreshComplete();
				} else if (!(t instanceof String)) {
					if (t != null && !t.equals("[]")) {
						if (t instanceof List) {
							List<Map> temp = (List<Map>) t;
							LogUtils.e("listSize = " + temp.size());
							int size = temp.size();
							// 判断有连带数据时作操作
							if (size < currentCount) {
								isHasMore = false;
								mRefreshListView.setHasMoreData(isHasMore);
							} else {
								isHasMore = true;
								mRefreshListView.setHasMoreData(isHasMore);
							}
							isGetDataFromNet = true;

							// Page 1 replaces the rows and later pages append. The choice depends
							// on the page that was requested.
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
							// The list is shown again here after onResume hid it; both indicators
							// then end and the update time is stamped.
							mListView.setVisibility(View.VISIBLE);
							mRefreshListView.onPullDownRefreshComplete();
							mRefreshListView.onPullUpRefreshComplete();
							RefreshConfig.setLastUpdateTime(mRefreshListView);
						}
					} else {
						
						// A null or "[]" result ends the refresh without changing the rows.
						mRefreshListView.onPullDownRefreshComplete();
						mRefreshListView.onPullUpRefreshComplete();
					}
				} else {
					// A String result is handled like a failure, and the rows stay as they are.
					mRefreshListView.onPullDownRefreshComplete();
					mRefreshListView.onPullUpRefreshComplete();
				}
			}
		});

	}

	/**
	 * Renders order rows from the list passed to its constructor, which is the activity's data
	 * list.
	 */
	class OrderListAdapter extends BaseAdapter {
		private List<Map> list;

		public OrderListAdapter(List<Map> data,
				View.OnClickListener onClickListener) {
			list = data;
			this.onClickListener = onClickListener;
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

		/** 服务类型图标 **/
		private int[] iv = { R.drawable.icon_doctor_details_service_chat_sel,
				R.drawable.icon_doctor_details_service_phone_sel,
				R.drawable.icon_doctor_details_service_doctoprivate_sel,
				R.drawable.icon_doctor_details_service_doctoself_sel,
				R.drawable.icon_doctor_details_service_offer_sel };

		private View.OnClickListener onClickListener;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityMyOrderList.this)
						.inflate(R.layout.item_myorder, null);
			}
			TextView tv_id = ViewHolder.getView(convertView, R.id.tv_id);
			TextView tv_time = ViewHolder.getView(convertView, R.id.tv_time);
			TextView tv_order_content = ViewHolder.getView(convertView,
					R.id.tv_order_content);
			TextView tv_price = ViewHolder.getView(convertView, R.id.tv_price);
			TextView tv_referstate = ViewHolder.getView(convertView,
					R.id.tv_referstate);
			ImageView iv2 = ViewHolder.getView(convertView, R.id.iv_type);
			Button btn_tuikuan = ViewHolder
					.getView(convertView, R.id.btn_tuikuan);
			tv_id.setText("订单号:" + list.get(position).get("ORDERID"));
			tv_time.setText("" + list.get(position).get("ORDERTIME"));
			tv_order_content.setText("" + list.get(position).get("ORDERNAME"));
			tv_price.setText("￥" + list.get(position).get("MONEY"));

			// TYPEID and STATE must be present as Integer values; unboxing a missing or
			// differently typed value throws while the row is being drawn.
			int type = (Integer) list.get(position).get("TYPEID");
			int state = (Integer) list.get(position).get("STATE");
			LogUtils.e("state = " + state + " position = " + position);
			// The listener, tag, visibility, button text and label are all reset on every call,
			// because convertView may be a recycled row that showed a different state.
			btn_tuikuan.setOnClickListener(onClickListener);
			// The tag carries the row index, which both click handlers read back.
			btn_tuikuan.setTag(position);
			btn_tuikuan.setVisibility(View.GONE);// 默认隐藏btn_tuikuan
			btn_tuikuan.setText("申请退款");
			tv_referstate.setText("");
			switch (state) {
			case 0:// 待支付
				tv_referstate.setText("待支付");
				btn_tuikuan.setText("立即支付");
				// Built for each row; it reads the position from the tag instead of capturing it,
				// and passes the order fields to ActivityPay. ORDERID, SELLERID, TYPEID and
				// CONSULTID must be Integer values, and ORDERNAME, ORDERTIME and MONEY must be
				// non-null.
				View.OnClickListener onClickListener2 = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						int position = (Integer) v.getTag();
						Bundle mBundle = new Bundle();
						mBundle.putInt("ordersId",
								(Integer) list.get(position).get("ORDERID"));
						mBundle.putString("ordername", list.get(position)
								.get("ORDERNAME").toString());
						mBundle.putString("buyTime", list.get(position)
								.get("ORDERTIME").toString());
						mBundle.putInt("doctorID",
								(Integer) list.get(position).get("SELLERID"));
						mBundle.putInt("type",
								(Integer) list.get(position).get("TYPEID"));
						mBundle.putInt("consultId",
								(Integer) list.get(position).get("CONSULTID"));
						mBundle.putString("price", list.get(position)
								.get("MONEY").toString());
						LogUtils.e("服务类型" + list.get(position).get("TYPEID"));
						LogUtils.e("服务价格" + list.get(position).get("MONEY"));
						intent.putExtras(mBundle);
						goActivity(ActivityMyOrderList.this, ActivityPay.class,
								intent);
					}
				};
				btn_tuikuan.setVisibility(View.VISIBLE);
				btn_tuikuan.setOnClickListener(onClickListener2);
				break;
			case 1:// 已支付
				// A paid type-17 order whose SELLERID prints as "0" gets no button, matching the
				// toast case in onClickListener.
				if (17 == type
						&& "0".equals((list.get(position).get("SELLERID")
								.toString()))) {
					tv_referstate.setText("已支付");
					btn_tuikuan.setVisibility(View.GONE);
				} else {
					tv_referstate.setText("已支付");
					btn_tuikuan.setVisibility(View.VISIBLE);
				}

				break;
			case 2:// 已配送
				tv_referstate.setText("已配送");
				btn_tuikuan.setVisibility(View.VISIBLE);
				break;
			case 3:// 已结束
				tv_referstate.setText("已结束");
				btn_tuikuan.setVisibility(View.GONE);
				break;
			case 4:// 已申请退款
				tv_referstate.setText("已申请退款");
				btn_tuikuan.setVisibility(View.VISIBLE);
				btn_tuikuan.setText("申诉");
				break;
			case 5:// 拒绝退款
				tv_referstate.setText("拒绝退款");
				btn_tuikuan.setVisibility(View.VISIBLE);
				btn_tuikuan.setText("申诉");
				break;
			case 6:// 已退款
				tv_referstate.setText("已退款");
				btn_tuikuan.setVisibility(View.VISIBLE);
				btn_tuikuan.setText("申诉列表");
				break;
			case 7:// 已取消
				tv_referstate.setText("已取消");
				btn_tuikuan.setVisibility(View.GONE);
				break;
			}
			// Runs after the state switch and overrides its button visibility for types 10 to 13,
			// showing the button for every state except 3. For example, a type-10 order in state 7
			// is first hidden by the state switch, then shown again here.
			switch (type) {
			case 10:
				iv2.setBackgroundResource(iv[0]);
				if (state == 3)
					btn_tuikuan.setVisibility(View.GONE);// 隐藏已结束的退款按钮
				else
					btn_tuikuan.setVisibility(View.VISIBLE);
				break;
			case 11:
				iv2.setBackgroundResource(iv[1]);
				if (state == 3)
					btn_tuikuan.setVisibility(View.GONE);// 隐藏已结束的退款按钮
				else
					btn_tuikuan.setVisibility(View.VISIBLE);
				break;

			case 12:

				iv2.setBackgroundResource(iv[2]);
				if (state == 3)
					btn_tuikuan.setVisibility(View.GONE);// 隐藏已结束的退款按钮
				else
					btn_tuikuan.setVisibility(View.VISIBLE);
				break;
			case 13:
				iv2.setBackgroundResource(iv[3]);
				if (state == 3)
					btn_tuikuan.setVisibility(View.GONE);// 隐藏已结束的退款按钮
				else
					btn_tuikuan.setVisibility(View.VISIBLE);
				// SMFUSTATE is read for every type-13 row, so such rows need it as an Integer even
				// when the state is not 0.
				int checkState = (Integer) list.get(position).get("SMFUSTATE");

				// Only unpaid orders depend on it: values 0 and 2 replace the label and hide the
				// pay button. Any other value, such as 1, keeps the "立即支付" button that the state
				// switch set up.
				if (state == 0) {
					if (checkState == 0) {// 医生还没有操作
						tv_referstate.setText("等待医生确认之后才能支付");
						btn_tuikuan.setVisibility(View.GONE);
					} else if (checkState == 2) {// 被拒绝
						tv_referstate.setText("医生已拒绝");
						btn_tuikuan.setVisibility(View.GONE);
					}
				}
				break;
			// Type 17 sets only the icon, so its button visibility stays as the state switch left
			// it.
			case 17:
				iv2.setBackgroundResource(iv[4]);

			}

			return convertView;
		}
	}

	/**
	 * The default button handler opens ActivityRefund with the row's STATE as "refound" and the
	 * whole row map under "map". The cast requires the row map to be Serializable.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Map map = data.get(position);
			int state = (Integer) data.get(position).get("STATE");
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			mIntent.putExtra("refound", state);
			mBundle.putSerializable("map", (Serializable) map);
			mIntent.putExtras(mBundle);
			// String.valueOf compares both values as text whatever their runtime type. A type-17
			// order whose SELLERID is 0 gets a toast instead of the refund screen.
			if ("17".equals(String.valueOf(data.get(position).get("TYPEID")))
					&& "0".equals(String.valueOf(data.get(position).get("SELLERID")))) {// 会员开通定单
				showLongToast("没有医生接单");
			} else {
				goActivity(ActivityMyOrderList.this, ActivityRefund.class,
						mIntent);
			}
		}
	};
}
