/*
 * Shows the logged-in member's registrations in a pull-to-refresh list that loads page by page
 * from the server. Each page is requested with the member id and a page number. The reply is
 * passed to the handler as message 100, with the page number in arg1, and is applied only if that
 * page is still current. Pull-up raises currPage, pull-down resets it to 1, and a failed request
 * rolls it back. Clicking a row's control sends a cancel request for that entry and, on success,
 * marks it with state 2. A broadcast receiver registered in findViewByID and unregistered in
 * onDestroy reloads the list on request.
 */
package com.belreria.user.homepage.register_list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.adapter.RegistrationListAdapter;
import com.belreria.user.base_ui.UserBaseFragment;
import com.belreria.user.config.HttpConfig;
import com.belreria.user.dao.entity.NYRegisterResult;
import com.belreria.user.dao.entity.Registration;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.util.HttpManager;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.belreria.user.views.RefreshConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * List fragment that doubles as the click listener handed to the adapter, so row buttons call back
 * into onClick.
 */
public class FragmentMyRegister extends UserBaseFragment implements View.OnClickListener {

	@ViewInject(value = R.id.lv_item)
	private PullToRefreshListView mRefreshListView;

	private ListView mListView;

	private RegistrationListAdapter listAdapter;

	private UserInfo userInfo;

	/**
	 * Page last requested; starts at 1 and is also the key the handler uses to reject stale
	 * replies.
	 */
	private int currPage = 1;

	private String memberId = "";

	private List<Registration> regList = new ArrayList<Registration>();

	/**
	 * Row chosen by the latest click, read later by the cancel callbacks to know which entry to
	 * update.
	 */
	private int currIndex = -1;

	/**
	 * Reloads the list whenever the matching broadcast arrives, using the same request as the
	 * initial load.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {

			if (intent.getAction().equals("com.belreria.action.plusnum.refresh")) {
				 mRefreshListView.doPullRefreshing(true, 100);
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 100:
				// Drops replies for a page the user has moved away from, e.g. a page 2 reply
				// arriving after a pull-down reset currPage to 1 has arg1 2 and is ignored.
				if (msg.arg1 != currPage) {
					break;
				}
				String result = (String) msg.obj;
				List<Registration> templist = getRegistrationList(result);

				Log.e("qqqq", "2222222222--size---" + templist.size());

				// a first-page load replaces the list instead of appending to it
				if (currPage == 1) {
					regList.clear();
				}
				// Pages after the first are appended, so page 3 lands after the rows of pages 1
				// and 2.
				regList.addAll(templist);
				listAdapter.notifyDataSetChanged();
				// Both completion calls are made because the same message serves pull-down and
				// pull-up loads.
				mRefreshListView.onPullDownRefreshComplete();
				mRefreshListView.onPullUpRefreshComplete();
				RefreshConfig.setLastUpdateTime(mRefreshListView);
				break;
			case 200:
				DialogFactory.dismissDiolog();
				String obj = (String) msg.obj;

				break;
			case 300:
				DialogFactory.dismissDiolog();
				String r = (String) msg.obj;
				if (r == null) {
					DialogFactory.showNotice(getActivity(), "结果", "取消失败！");
				} else {
					// Marks the clicked row with state 2 only when the parsed code is 1; a null
					// payload shows the failure notice instead.
					Result serverResult = JSON.parseObject(r, Result.class);
					if (serverResult.getCode() == 1) {

						regList.get(currIndex).setRegister_state(2);
						listAdapter.notifyDataSetChanged();
						DialogFactory.showNotice(getActivity(), "结果", "撤消成功");

					} else {
						DialogFactory.showNotice(getActivity(), "结果", "撤消失败");
					}
				}
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated root is stored in the base-class field rootView, which findViewByID later
		// injects from, so this must run first.
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.registration_list, null);
		return rootView;
	}

	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pull-down always restarts from page 1, which makes the handler clear regList before
			// adding the reply.
			currPage=1;
			getRemoteData(currPage);
			LogUtils.e("=============================这是..");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			
			// Pull-up advances the page before requesting it; onFailure undoes this if that
			// request fails.
			currPage++;
			getRemoteData(currPage);
		}
	};

	@Override
	protected void findViewByID() {

		// Fills the @ViewInject fields from rootView; mRefreshListView is null before this call.
		ViewUtils.inject(this, rootView); // 注入view和事件
		
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);
		mRefreshListView.setPullLoadEnabled(true);
		mRefreshListView.setPullRefreshEnabled(false);

		mListView = mRefreshListView.getRefreshableView();
		mListView.setCacheColorHint(0);
		mListView.setDividerHeight(1);
		mListView.setSelector(android.R.color.transparent);

		userInfo = MyApplication.getUserInfo();
		// The member id is sent as text, so the concatenation turns the numeric id into a string
		// for the POST body.
		memberId = userInfo.getMemberId() + "";

		listAdapter = new RegistrationListAdapter(getActivity()
				.getApplicationContext(), regList, this);
		mListView.setAdapter(listAdapter);
		
		
		// Starts the first load through the list view itself rather than calling getRemoteData
		// directly.
		mRefreshListView.doPullRefreshing(true, 100);
		
		RefreshConfig.setLastUpdateTime(mRefreshListView);

		IntentFilter mFilter = new IntentFilter("com.belreria.action.plusnum.refresh");

		getActivity().registerReceiver(mReceiver, mFilter);
	}

	@Override
	public void onDestroy() {
		
		// Balances the registerReceiver in findViewByID; both use the activity, so the same
		// context must be used.
		getActivity().unregisterReceiver(mReceiver);
		
		super.onDestroy();
	}
	
	/**
	 * Posts member_id and page. On code 1 the message body, a JSON array, goes to the handler
	 * tagged with page. Any other code only ends the refresh spinners, leaving regList as it was.
	 */
	private void getRemoteData(final int page) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("member_id", memberId);
		params.addBodyParameter("page", "" + page);

		String url = HttpConfig.remoteUrl + "memberRegistrationList.do";

		HttpUtils httpUtils = HttpManager.getHttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Result result = Result.parseResult(responseInfo.result);

						if (result.getCode() == 1) {
							handler.sendMessage(handler.obtainMessage(100, page,
									0, result.getMessage()));
						} else {
							mRefreshListView.onPullDownRefreshComplete();
							mRefreshListView.onPullUpRefreshComplete();
						}

					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Rolls back only the page that is still current and never below 1, e.g.
						// currPage 3 failing drops to 2 so the next pull-up asks for 3 again.
						if (page > 1 && page == currPage) {
							currPage--;
						}
						mRefreshListView.onPullDownRefreshComplete();
						mRefreshListView.onPullUpRefreshComplete();

					}

				});
	}

	private List<Registration> getRegistrationList(String result) {

		// Parses the JSON array text from the server message into Registration objects in server
		// order.
		List<Registration> list = JSONArray.parseArray(result,
				Registration.class);

		return list;

	}

	@Override
	public void onClick(View arg0) {

		// The tag is cast to Integer and used as an index into regList, so it must hold a valid
		// row position.
		int k = (Integer) arg0.getTag();

		Log.e("33333", "-----" + arg0.getId() + "," + k);

		// Stored before the request so the asynchronous callback can find the row; a second click
		// before the reply changes which row gets updated.
		currIndex = k;

		RequestParams params = new RequestParams();
		params.addBodyParameter("yuyue_id", regList.get(k).getYuyue_id());

		cancelRegistration(params);
	}

	// 撤销预约的逻辑
	private void cancelRegistration(RequestParams param) {

		String url_cancel = HttpConfig.remoteUrl + "cancelRegister";

		// The non-cancelable progress dialog is dismissed in both onSuccess and onFailure.
		DialogFactory.showProgressDialog(getActivity(), "请稍后...", false);

		HttpManager.getHttpUtils().send(HttpRequest.HttpMethod.POST, url_cancel, param,

				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						DialogFactory.dismissDiolog();
						Result result = Result.parseResult(responseInfo.result);

						if (result.getCode() == 1) {

							NYRegisterResult rr = JSON.parseObject(
									result.getMessage(),
									NYRegisterResult.class);

							// A cancel counts as done only when the outer code is 1 and the inner
							// state is above 0; otherwise the server's own msg is shown.
							if (rr.getState() > 0) {

								regList.get(currIndex).setRegister_state(2);
								listAdapter.notifyDataSetChanged();
								DialogFactory.showNotice(getActivity(), "结果",
										"撤消成功");

							} else {

								DialogFactory.showNotice(getActivity(), "结果",
										rr.getMsg());
							}

						} else {

							DialogFactory.showNotice(getActivity(), "结果",
									"取消失败！" + result.getMessage());

						}

					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						DialogFactory.dismissDiolog();
						DialogFactory.showNotice(getActivity(), "结果", "取消失败！");
					}

				});

	}

}
