/*
 * Searches doctors by a typed keyword and shows them page by page in a pull-to-refresh list. A
 * search from the button or from the keyboard's search action starts a pull-down refresh in code.
 * The refresh listener resets or advances currentPage and calls getDoctorList, which fetches that
 * page through DoctorDaoNet and adds the rows to doctorList, the same list the adapter reads.
 * Tapping a row opens ActivityDoctorDetail with that row's MEMBERID.
 */
package com.belreria.user.online_clinic.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.adapter.SearchDoctorAdapter;
import com.belreria.user.base_ui.BaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.NetworkChecker;
import com.belreria.user.util.ShowToast;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivitySearchDoctor  extends BaseActivity implements AdapterView.OnItemClickListener{
	@ViewInject(R.id.listview_search)
	private PullToRefreshListView mRefreshListView;
	@ViewInject(R.id.search_field) private EditText search_field;
	@ViewInject(R.id.btn_back) private Button btn_back;
	@ViewInject(R.id.img_search) private Button search_icon;
	private ListView mListView;
	private List<Map> doctorList = new ArrayList<Map>();
	private SearchDoctorAdapter adapter;
	/**
	 * Page index starting at 1, shared by the refresh listener and getDoctorList. Page 1 means a
	 * fresh search that clears the list, and higher pages append to it.
	 */
	private int currentPage = 1;
	
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>(){
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down always restarts at page 1, so getDoctorList drops the old results before
			// fetching.
			currentPage = 1;
			getDoctorList();
		}
		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Incremented before the fetch. getDoctorList steps it back by one when the network is
			// down or a NetError comes back, so the next pull-up asks for the same page again.
			currentPage++;
			getDoctorList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        findViewByID();
	}
 
	@OnClick(R.id.btn_back)
	private void onBack(View v){
		finish();
	}
	
	@OnClick(R.id.img_search)
	private void onSearch(View v){
		String keyword = search_field.getText().toString().trim();
		if (CommonUtils.isTextEmpty(keyword)) {
			ShowToast.showToast("输入医生名字或医院名称搜索");
			return;
		}
		// Refreshes through the list widget instead of calling getDoctorList directly, so the
		// pull-down listener runs, resets currentPage to 1 and the list shows its refreshing
		// state.
		mRefreshListView.doPullRefreshing(true, 0);
	}
	
	protected void findViewByID() {
		setContentView(R.layout.activity_search);
		ViewUtils.inject(this);
		mRefreshListView.setPullLoadEnabled(true);
		// Pull-down starts disabled. getDoctorList turns it on once a search has returned a list
		// or a NetError.
		mRefreshListView.setPullRefreshEnabled(false);
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setDividerHeight(15);
		// The adapter is built on this same doctorList instance, so clear or addAll followed by
		// notifyDataSetChanged updates the rows.
		adapter = new SearchDoctorAdapter(doctorList,this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		
		search_field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only for the search action, which consumes it. Every other editor
				// action is left to the default handling.
				boolean isEnter = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearch(search_field);
					isEnter = true;
				}
				return isEnter;
			}
		});
	}
	
	private void getDoctorList() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_field.getWindowToken(), 0);
		String keyword = search_field.getText().toString().trim();
		if (!NetworkChecker.isNetworkConnected(this)) {
			ShowToast.showToast("您的网络状态不稳定");
			if (currentPage > 1) {
				currentPage--;
			}
			mRefreshListView.onPullDownRefreshComplete();
			mRefreshListView.onPullUpRefreshComplete();
		} else {
			// Clears the list before the request, so results from an earlier keyword disappear
			// even if the new search brings back nothing.
			if (currentPage == 1) {
				doctorList.clear();
				adapter.notifyDataSetChanged();
			}
			DoctorDaoNet.searchDoctorByKeyword(currentPage, -1, -1, "" , keyword,
					new HttpReturnImp() {
						@Override
						public <T> void HttpResult(T t) {
							if(t instanceof NetError){
								if (currentPage > 1) {
									currentPage--;
								}
								ShowToast.showToast("没有要搜索的内容");
								mRefreshListView.onPullDownRefreshComplete();
								mRefreshListView.onPullUpRefreshComplete();
								mRefreshListView.setPullRefreshEnabled(true);
							}else if(!t.equals("[]") && !t.equals("")){
								if (t instanceof List) {
									@SuppressWarnings("unchecked")
									List<Map> data = (List<Map>) t;
									// An empty list shows a toast and adds nothing, but the
									// adapter is still notified and the refresh still ends.
									if (CommonUtils.isListEmpty(data)) {
										ShowToast.showToast("没有要搜索的内容");
									} else {
										doctorList.addAll(data);
									}
									adapter.notifyDataSetChanged();
									mRefreshListView.onPullDownRefreshComplete();
									mRefreshListView.onPullUpRefreshComplete();
									mRefreshListView.setPullRefreshEnabled(true);
								}
							}else{
								mRefreshListView.onPullDownRefreshComplete();
								mRefreshListView.onPullUpRefreshComplete();
							}
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position also counts header views. With one header, position 1 maps to
		// doctorList index 0.
		int header = mListView.getHeaderViewsCount();
		Intent mIntent = new Intent(context, ActivityDoctorDetail.class);
		mIntent.putExtra("doctorId", doctorList.get(position - header).get("MEMBERID").toString());
		startActivity(mIntent);
	}
	
}
