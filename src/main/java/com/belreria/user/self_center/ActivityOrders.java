/*
 * Shows the orders for memberId in a pull-to-refresh list that loads ten-row pages from the server
 * and lets each row pay, cancel or ask for a refund. Each resume hides the list and starts a
 * pull-down refresh. That refresh resets currentPage to 1 and calls getListByPage, while pulling
 * up asks for the next page. The adapter holds the same data list that the callback clears and
 * fills, so notifyDataSetChanged after each change redraws the rows. getView wires each row's
 * button: state-0 rows get onClickListener1 (pay, or cancel/continue for type 17), and other rows
 * get onClickListener (cancel a type-17 order directly or open the refund screen).
 */
package com.belreria.user.self_center;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanverel.main.R;
import com.lanverel.main.wxapi.WXPayEntryActivity;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.dao.net.ReferDaoNet;
import com.belreria.user.homepage.my_consult.FragmentConsultOnline;
import com.belreria.user.util.ShowToast;
import com.belreria.user.util.StringUtil;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.belreria.user.views.RefreshConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityOrders extends UserBaseActivity {

	private OrderListAdapter adapter;
	private ListView mListView;
	@ViewInject(R.id.lv_item)
	private PullToRefreshListView mRefreshListView;

	/**
	 * Shared with the adapter by reference; page 1 replaces its contents and later pages append to
	 * it.
	 */
	private List<Map> data = new ArrayList<Map>();
	/**
	 * Last page requested; it is raised before a pull-up request and lowered again if that request
	 * returns a NetError, so a failed page 4 leaves it at 3.
	 */
	private int currentPage = 1;
	/**
	 * Expected page size: a response with fewer rows than this turns off pull-up loading.
	 */
	private int currentCount = 10;
	private boolean isHasMore;// 是否判断从服务器拿回来的数据大于或等于（每页条数）

	@ViewInject(R.id.btn_balance_back)
	private Button btn_balance_back;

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
		// The adapter gets data itself, not a copy, plus onClickListener as the default row-button
		// handler.
		adapter = new OrderListAdapter(data, onClickListener);
		mListView.setAdapter(adapter);
	}

	/**
	 * Reloads from page 1 on each return to this screen, for example after paying or asking for a
	 * refund; the list stays hidden until a list response makes it visible.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mListView.setVisibility(View.GONE);
		mRefreshListView.doPullRefreshing(true, 100);
		RefreshConfig.setLastUpdateTime(mRefreshListView);
	}

	@OnClick(R.id.btn_balance_back)
	public void onBackClick(View view) {
		this.finish();
	}

	/**
	 * page is captured, so the callback decides between replace and append by the page this
	 * request asked for, even if currentPage has changed since.
	 */
	private void getListByPage(final int page) {
		LogUtils.e("memberid = " + memberId);
		AccountDaoNet.getMyOrderList(memberId, page, new HttpReturnImp() {
			@Override
			public <T> void HttpResult(T t) {

				// On an error, a string, null or "[]", the refresh indicators are stopped, and an
				// error also steps a later page back. The rows already loaded stay, and the list
				// stays hidden if it was hidden.
				if (t instanceof NetError) {
					if (currentPage > 1) {
						currentPage -= 1;
					}
					mRefreshListView.onPullDownRefreshComplete();
					mRefreshListView.onPullUpRefreshComplete();
				} else if (t instanceof String || t == null || t.equals("[]")) {
					mRefreshListView.onPullDownRefreshComplete();
					mRefreshListView.onPullUpRefreshComplete();
				} else {
					if (t instanceof List<?>) {

						List<Map> temp = (List<Map>) t;
						LogUtils.e("listSize = " + temp.size());
						int size = temp.size();
						// Example: 7 rows is fewer than 10, so no more pages are offered; exactly
						// 10 keeps pull-up loading on, even if the next page turns out empty.
						if (size < currentCount) {
							isHasMore = false;
							mRefreshListView.setHasMoreData(isHasMore);
						} else {
							isHasMore = true;
							mRefreshListView.setHasMoreData(isHasMore);
						}

						isGetDataFromNet = true;

						// Page 1, a pull-down refresh, replaces everything; any other page is
						// appended below the rows already shown.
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
						// Only a list response makes the list visible again after onResume hid it.
						mListView.setVisibility(View.VISIBLE);
						mRefreshListView.onPullDownRefreshComplete();
						mRefreshListView.onPullUpRefreshComplete();
						RefreshConfig.setLastUpdateTime(mRefreshListView);
					}
				}
			}
		});
	}

	/**
	 * Draws one order map per row; the row button's handler depends on STATE, and its visibility
	 * also depends on TYPEID.
	 */
	class OrderListAdapter extends BaseAdapter {

		private List<Map> list;

		private View.OnClickListener onClickListener;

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

		/**
		 * Icons picked by TYPEID in getView: types 10, 11, 12, 13 and 17 use indexes 0 to 4.
		 */
		private int[] iv = {
				R.drawable.icon_doctor_details_service_chat_sel,
				R.drawable.icon_doctor_details_service_phone_sel,
				R.drawable.icon_doctor_details_service_doctoprivate_sel,
				R.drawable.icon_doctor_details_service_doctoself_sel,
				R.drawable.icon_doctor_details_service_offer_sel,
		};

		/**
		 * Click handler set only on state-0 buttons; it reads the row position from the button tag
		 * set in getView.
		 */
		View.OnClickListener onClickListener1 = new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				final int position = (Integer) v.getTag();
				Intent mIntent = new Intent();
				mIntent.putExtra("consultid", list.get(position).get("CONSULTID").toString());
				// TYPEID must be an Integer here, or the cast throws ClassCastException.
				mIntent.putExtra("type", (Integer) list.get(position).get("TYPEID"));
				mIntent.putExtra("buyTime", list.get(position).get("ORDERTIME").toString());
				mIntent.putExtra("CHANNEL", ActivityOrders.class.getName());

				// An unpaid type 17 order first asks whether to cancel or keep paying; other rows
				// go straight to the payment screen with the extras above.
				if ("17".equals(list.get(position).get("TYPEID").toString()) && "0".equals(list.get(position).get("STATE").toString())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOrders.this, R.style.InputDialog);
					builder.setTitle("提示");
					builder.setMessage("该订单还未支付");
					builder.setNegativeButton("取消订单", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// notifyDataSetChanged runs right after the request is sent, before
							// its result arrives; the row only changes when the refresh on success
							// reloads page 1.
							onBtnCancelClick();
							adapter.notifyDataSetChanged();

						}

						private void onBtnCancelClick() {
							// Returns before any request or progress dialog when the row's
							// CONSULTID fails StringUtil.isStrNotNull.
							if (!StringUtil.isStrNotNull(list.get(position).get("CONSULTID").toString())) {
								LogUtils.e("recordId 出家了,没法继续了");
								return;
							}

							DialogFactory.showProgressDialog(
									ActivityOrders.this, "取消中...",
									false);
							ReferDaoNet.cancelRewardOrder(
									list.get(position).get("CONSULTID").toString(),
									new HttpReturnImp() {
										@Override
										public <T> void HttpResult(T t) {

											if (t instanceof Result) {
												DialogFactory.dismissDiolog();
												int code = ((Result) t).getCode();
												String msg = ((Result) t).getMessage();
												// Code 1 means cancelled: the pull-down refresh
												// reloads page 1 so the row shows its new state; any
												// other code shows the server's message.
												switch (code) {
													case 1:
														Toast.makeText(ActivityOrders.this, "成功取消该订单", Toast.LENGTH_LONG).show();
														mRefreshListView.doPullRefreshing(true, 100);

														break;


													default:
														showLongToast("" + msg);
														break;
												}

											}

											// A network error only closes the progress dialog and
											// shows a retry message.
											if (t instanceof NetError) {
												DialogFactory.dismissDiolog();
												showLongToast("重置失败,请重试");
											}
										}
									});
						}
					});


					builder.setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Builds a new intent with just consultid and a CHANNEL naming
							// FragmentConsultOnline, so the outer intent's type and buyTime are
							// not passed on.
							String consultId = list.get(position).get("CONSULTID").toString();
							Intent mIntent = new Intent(context, WXPayEntryActivity.class);
							mIntent.putExtra("consultid", consultId);
							mIntent.putExtra("CHANNEL", FragmentConsultOnline.class.getName());
							goActivity(ActivityOrders.this, WXPayEntryActivity.class, mIntent);

						}
					});
					builder.create().show();
				} else {
					goActivity(ActivityOrders.this, WXPayEntryActivity.class, mIntent);
				}
			}
		};

		/**
		 * convertView is reused when given, so the button's listener, tag, text and visibility and
		 * the state label are all reset below before the STATE switch; without that, a recycled
		 * row would keep the previous order's pay handler or label.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(
						ActivityOrders.this).inflate(
						R.layout.item_myorder, null);
			}
			TextView tv_id = ViewHolder.getView(convertView, R.id.tv_id);
			TextView tv_time = ViewHolder.getView(convertView, R.id.tv_time);
			TextView tv_order_content = ViewHolder.getView(convertView,
					R.id.tv_order_content);
			TextView tv_price = ViewHolder.getView(convertView, R.id.tv_price);
			TextView tv_referstate = ViewHolder.getView(convertView, R.id.tv_referstate);
			ImageView iv = ViewHolder.getView(convertView, R.id.iv_type);
			Button btn_tuikuan = ViewHolder.getView(convertView, R.id.btn_tuikuan);

			tv_id.setText("订单号:" + list.get(position).get("ORDERID"));
			tv_time.setText("" + list.get(position).get("ORDERTIME"));
			tv_order_content.setText("" + list.get(position).get("ORDERNAME"));
			tv_price.setText("￥" + list.get(position).get("MONEY"));
			// TYPEID and STATE must hold Integer values, or these casts throw ClassCastException.
			int type = (Integer) list.get(position).get("TYPEID");

			int state = (Integer) list.get(position).get("STATE");
			LogUtils.e("state = " + state + " position = " + position);

			btn_tuikuan.setOnClickListener(onClickListener);
			// The tag is the row's position in list, which both click handlers read back.
			btn_tuikuan.setTag(Integer.valueOf(position));
			btn_tuikuan.setVisibility(View.GONE);
			btn_tuikuan.setText("申请退款");
			tv_referstate.setText("");
			// STATE picks the label, button text and visibility, and state 0 swaps in
			// onClickListener1; an unknown state keeps the reset defaults of an empty label and a
			// hidden button.
			switch (state) {
				case 0:
					tv_referstate.setText("待支付");
					btn_tuikuan.setText("立即支付");
					btn_tuikuan.setVisibility(View.VISIBLE);
					btn_tuikuan.setOnClickListener(onClickListener1);
					break;

				case 1:

					if (17 == type && "0".equals(list.get(position).get("SELLERID").toString())) {
						tv_referstate.setText("已支付");
						btn_tuikuan.setVisibility(View.VISIBLE);
					} else {
						tv_referstate.setText("已支付");
						btn_tuikuan.setVisibility(View.VISIBLE);
					}

					break;
				case 2:
					tv_referstate.setText("已配送");
					btn_tuikuan.setVisibility(View.VISIBLE);
					break;
				case 3:
					tv_referstate.setText("已结束");
					btn_tuikuan.setVisibility(View.GONE);
					break;
				case 4:
					tv_referstate.setText("已申请退款");
					btn_tuikuan.setVisibility(View.VISIBLE);
					btn_tuikuan.setText("申诉");
					break;
				case 5:
					tv_referstate.setText("拒绝退款");
					btn_tuikuan.setVisibility(View.VISIBLE);
					btn_tuikuan.setText("申诉");
					break;
				case 6:
					tv_referstate.setText("已退款");
					btn_tuikuan.setVisibility(View.VISIBLE);
					btn_tuikuan.setText("申诉列表");
					break;
				case 7:
					tv_referstate.setText("已取消");
					btn_tuikuan.setVisibility(View.GONE);
					break;
				case 8:
					tv_referstate.setText("已过期");
					btn_tuikuan.setVisibility(View.GONE);
					break;
				default:
					break;
			}

			// For types 10 to 13, this switch sets button visibility again after the STATE switch
			// and hides it only for state 3; for example, type 10 with state 7 ends with the
			// button shown. Type 17 keeps what the STATE switch chose.
			switch (type) {
				case 10:
					iv.setBackgroundResource(this.iv[0]);
					if (state == 3) {
						btn_tuikuan.setVisibility(View.GONE);
					} else {
						btn_tuikuan.setVisibility(View.VISIBLE);
					}
					break;
				case 11:
					iv.setBackgroundResource(this.iv[1]);
					if (state == 3) {
						btn_tuikuan.setVisibility(View.GONE);
					} else {
						btn_tuikuan.setVisibility(View.VISIBLE);
					}
					break;
				case 12:
					iv.setBackgroundResource(this.iv[2]);
					if (state == 3) {
						btn_tuikuan.setVisibility(View.GONE);
					} else {
						btn_tuikuan.setVisibility(View.VISIBLE);
					}
					break;
				case 13:
					iv.setBackgroundResource(this.iv[3]);
					if (state == 3) {
						btn_tuikuan.setVisibility(View.GONE);
					} else {
						btn_tuikuan.setVisibility(View.VISIBLE);
					}
					// Type 13 rows must carry SMFUSTATE as an Integer; for an unpaid order, values
					// 0 and 2 replace the label and hide the pay button, and other values keep it.
					int checkState = (Integer) list.get(position).get("SMFUSTATE");
					if (state == 0) {
						if (checkState == 0) {
							tv_referstate.setText("等待医生确认之后才能支付");
							btn_tuikuan.setVisibility(View.GONE);

						} else if (checkState == 2) {
							tv_referstate.setText("医生已拒绝");
							btn_tuikuan.setVisibility(View.GONE);
						}
					}
					break;
				case 17:
					iv.setBackgroundResource(this.iv[4]);

					break;
				default:
					break;
			}
			return convertView;
		}
	}

	/**
	 * Pull-down restarts at page 1; pull-up asks for the page after currentPage, which the error
	 * path in getListByPage steps back.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage = 1;
			getListByPage(currentPage);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage += 1;
			getListByPage(currentPage);
		}
	};

	/**
	 * Default handler for rows whose state is not 0; it passes STATE as refound and the whole row
	 * map as a Serializable, so the map must implement Serializable or the cast throws.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Map map = data.get(position);
			int state = (Integer) map.get("STATE");
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			mIntent.putExtra("refound", state);
			mBundle.putSerializable("map", (Serializable) map);
			mIntent.putExtras(mBundle);

			// A type 17 order with SELLERID "0" is cancelled directly instead of opening the
			// refund screen. The list is refreshed and the refund toast shown only on code 1.
			if ("17".equals(map.get("TYPEID").toString()) && "0".equals(map.get("SELLERID").toString())) {
				AccountDaoNet.cancelRewardOrder(data.get(position).get("CONSULTID").toString(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The raw response body is parsed into Result with fastjson; code 1
						// reloads page 1 and adds a refund note to the server message, and other
						// codes show the message alone.
						Result map = JSON.parseObject(arg0.result, Result.class);
						if (map.getCode() == 1) {
							mRefreshListView.doPullRefreshing(true, 100);
							ShowToast.showToast(map.getMessage() + "，款项已经退回到你的康美通账户");
						} else {
							ShowToast.showToast(map.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ShowToast.showToast("失败，请重试");
					}
				});
			} else {
				goActivity(ActivityOrders.this, ActivityRefund.class, mIntent);
			}
		}
	};
}
