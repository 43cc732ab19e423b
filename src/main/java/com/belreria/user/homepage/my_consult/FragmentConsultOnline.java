package com.belreria.user.homepage.my_consult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.belreria.user.config.Constant;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.config.IntentKey;
import com.belreria.user.config.ServiceType;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.local.MessageManager;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.homepage.my_consult.im.ActivityChat;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.belreria.user.views.RefreshConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 在线咨询历史：下拉刷新第一页，上拉加载下一页，有未读消息的咨询显示红点
 */
public class FragmentConsultOnline extends BaseConsultFragment implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.lv_item)
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	/** 与适配器共用同一个列表，只能原地修改 **/
	private List<Map> data = new ArrayList<Map>();
	private int currentPage = 1;
	/** 每页条数 **/
	private int currentCount = 10;
	private OnlineAdapter adapter;
	private boolean isHasMore;
	/** 有未读消息的咨询号 **/
	private Set<String> unReadIds = new HashSet<String>();
	private static final int TO_CHAT = 0x101;
	private static final int REQUEST_PAY = 0x102;

	private String searchKey = "";

	/** 新消息到达或已读时刷新红点，悬赏单取消/重置后刷新列表 **/
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mRefreshListView == null) {
				return;
			}
			if (Constant.ACTION_LINE_REFRESH.equals(intent.getAction())) {
				loadData();
			} else {
				refreshUnRead();
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Constant.ACTION_MESSAGE);
		mFilter.addAction(Constant.ACTION_LINE_REFRESH);
		context.registerReceiver(mReceiver, mFilter);
	}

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
		adapter = new OnlineAdapter(data);
		mListView.setAdapter(adapter);
	}

	/**
	 * 空关键字走列表的下拉刷新，否则直接取第一页
	 */
	public void search(String searchKey) {
		this.searchKey = searchKey;
		if (CommonUtils.isTextEmpty(searchKey)) {
			mRefreshListView.doPullRefreshing(true, 0);
			RefreshConfig.setLastUpdateTime(mRefreshListView);
		} else {
			currentPage = 1;
			getListByPage(currentPage);
		}
	}

	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage = 1;
			getListByPage(currentPage);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage = currentPage + 1;
			getListByPage(currentPage);
		}
	};

	/**
	 * 分页获取在线咨询
	 * 
	 * @param page
	 */
	private void getListByPage(final int page) {

		AccountDaoNet.getLineHistory(
				memberId,
				page,
				searchKey, new HttpReturnImp() {

					@SuppressWarnings("unchecked")
					@Override
					public <T> void HttpResult(T t) {
						context.hideSearch();
						if (t instanceof NetError) {
							if (currentPage > 1) {
								currentPage = currentPage - 1;
							}
							mRefreshListView.onPullDownRefreshComplete();
							mRefreshListView.onPullUpRefreshComplete();
							showLongToast("获取失败,请重试");
						} else if (t instanceof List) {
							List<Map> temp = (List<Map>) t;
							LogUtils.e("listSize = " + temp.size());
							// 不满一页即没有更多
							isHasMore = temp.size() >= currentCount;
							mRefreshListView.setHasMoreData(isHasMore);
							if (page == 1) {
								data.clear();
							}
							data.addAll(temp);
							refreshUnRead();
							adapter.notifyDataSetChanged();
							mRefreshListView.onPullDownRefreshComplete();
							mRefreshListView.onPullUpRefreshComplete();
							RefreshConfig.setLastUpdateTime(mRefreshListView);
						} else {
							// 空列表：第一页清空旧数据，不再上拉加载
							if (page == 1) {
								data.clear();
								adapter.notifyDataSetChanged();
							}
							mRefreshListView.setHasMoreData(false);
							mRefreshListView.onPullDownRefreshComplete();
							mRefreshListView.onPullUpRefreshComplete();
						}
					}
				});

	}

	/**
	 * 从未读消息表读出有未读消息的咨询号
	 */
	private void refreshUnRead() {
		unReadIds.clear();
		List<Map<String, String>> list = MessageManager.getInstance(context).inquireUnRead();
		if (list != null) {
			for (Map<String, String> map : list) {
				unReadIds.add(map.get("consultid"));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表头占一个位置
		position = position - mListView.getHeaderViewsCount();
		if (position < 0 || position >= data.size()) {
			return;
		}
		Map map = data.get(position);
		String consultId = getText(map, "CONSULTID");
		String doctorId = getText(map, "SELLERID");
		int state = CommonUtils.str2Int(getText(map, "STATE"));
		int serviceType = CommonUtils.str2Int(getText(map, "TYPEID"));
		if (state == Constant.ORDER_STATE_WAIT_PAY) {
			// 未付款去支付
			Intent mIntent = new Intent(context, WXPayEntryActivity.class);
			mIntent.putExtra("consultid", consultId);
			mIntent.putExtra("CHANNEL", FragmentConsultOnline.class.getName());
			startActivityForResult(mIntent, REQUEST_PAY);
		} else if (serviceType == ServiceType.OFFER_REWARD) {
			// 悬赏咨询：已取消，或有无医生接单
			Intent mIntent = new Intent(context, OfferRewardConfirmActivty.class);
			mIntent.putExtra("consultid", consultId);
			mIntent.putExtra("otherid", doctorId);
			mIntent.putExtra(IntentKey.KEY_OFFER_REWARD_STATE, state == Constant.ORDER_STATE_CANCEL ? state
					: "0".equals(doctorId) ? IntentKey.VALUVE_OFFER_REWARD_STATE_NOTEXIST : IntentKey.VALUVE_OFFER_REWARD_STATE_EXIST);
			startActivity(mIntent);
		} else {
			// 已评价的不能再输入，退款、取消、过期的不能输入也不能评价
			int orderState;
			if (state == Constant.ORDER_STATE_PRISED) {
				orderState = Constant.VALUVE_ALLREADY_EVALUATE;
			} else if (state == Constant.ORDER_STATE_PAIED || state == 2) {
				orderState = Constant.VALUVE_NOT_EVALUATE;
			} else {
				orderState = Constant.VALUVE_SHUT_DOWN;
			}
			ActivityChat.goChatActivityForResult(this, TO_CHAT, consultId,
					getText(map, "PATIENTID"), getText(map, "PATIENTNAME"),
					getText(map, "SEX"), doctorId, orderState, serviceType);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// -1 即 RESULT_OK：支付或评价后刷新
		if (-1 == resultCode) {
			switch (requestCode) {
			case REQUEST_PAY:
			case TO_CHAT:
				loadData();
				break;

			default:
				break;
			}
		}

	}

	@Override
	protected void loadData() {
		search(searchKey);
	}

	@Override
	public void onDestroy() {
		context.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/** 取出文字，没有时为空串 **/
	private static String getText(Map map, String key) {
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	/**
	 * 状态文字
	 */
	private static String getStateText(int state) {
		switch (state) {
		case Constant.ORDER_STATE_WAIT_PAY:
			return "未付款";
		case Constant.ORDER_STATE_PAIED:
			return "等待医生回复";
		case 2:
			return "咨询中";
		case Constant.ORDER_STATE_PRISED:
			return "已评价";
		case Constant.ORDER_STATE_WAIT_REFUND:
			return "已申请退款";
		case Constant.ORDER_STATE_REFUSE_REFUND:
			return "已拒绝退款";
		case Constant.ORDER_STATE_REFUNDED:
			return "已退款";
		case Constant.ORDER_STATE_CANCEL:
			return "已取消";
		case Constant.ORDER_STATE_EXPIRED:
			return "已过期";
		default:
			return "";
		}
	}

	class OnlineAdapter extends BaseAdapter {
		private List<Map> list;

		public OnlineAdapter(List<Map> data) {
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
				convertView = LayoutInflater.from(context).inflate(R.layout.item_refer_history_online, null);
			}
			TextView tv_online_time = (TextView) ViewHolder.getView(convertView, R.id.tv_online_time);
			TextView tv_online_doctor = (TextView) ViewHolder.getView(convertView, R.id.tv_online_doctor);
			TextView tv_online_service_type = (TextView) ViewHolder.getView(convertView, R.id.tv_online_service_type);
			TextView tv_online_content = (TextView) ViewHolder.getView(convertView, R.id.tv_online_content);
			TextView tv_online_referstate = (TextView) ViewHolder.getView(convertView, R.id.tv_online_referstate);
			ImageView iv_redpoint = (ImageView) ViewHolder.getView(convertView, R.id.iv_redpoint);

			Map map = list.get(position);
			tv_online_time.setText(getText(map, "CREATETIME"));
			tv_online_doctor.setText(getText(map, "MEMBERNAME"));
			tv_online_service_type.setText(ServiceType.getServiceName(CommonUtils.str2Int(getText(map, "TYPEID"))));
			tv_online_content.setText(getText(map, "CONTENT"));
			tv_online_referstate.setText(getStateText(CommonUtils.str2Int(getText(map, "STATE"))));
			iv_redpoint.setVisibility(unReadIds.contains(getText(map, "CONSULTID")) ? View.VISIBLE : View.GONE);
			return convertView;
		}

	}

}
