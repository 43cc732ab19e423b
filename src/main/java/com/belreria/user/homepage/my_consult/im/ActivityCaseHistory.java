/*
 * Lists the case history entries for the history extra and downloads their voice attachments in
 * advance. onCreate sizes a cell width from the screen, sets up the pull list for loading only,
 * and shares one MediaPlayer with CaseHistoryAdapter. getData fetches the entries, appends them to
 * list, parses each entry's annexList JSON, and downloads every annexType "0" file into the audio
 * cache unless it is already there. It then notifies the adapter, and onDestroy releases the
 * player.
 */
package com.belreria.user.homepage.my_consult.im;

import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lanverel.main.R;
import com.belreria.user.adapter.CaseHistoryAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.ReferDaoNet;
import com.belreria.user.util.FileUtil;
import com.belreria.user.util.HttpManager;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityCaseHistory extends UserBaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.btn_balance_back)
	private Button btn_balance_back;
	@ViewInject(R.id.lv_item)
	private PullToRefreshListView mRefreshListView;
	/**
	 * The adapter holds this same list, so rows appended in getData show up after
	 * notifyDataSetChanged.
	 */
	private List<Map> list = new ArrayList<Map>();
	private CaseHistoryAdapter adapter;
	private int currentPage = 1;
	private ListView mListView;
	private String historyId;//病历ID
	private int type;

	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_casehistorylist_layout);
		ViewUtils.inject(this);
		player = new MediaPlayer();
		historyId = getIntent().getStringExtra("history");
		type = getIntent().getIntExtra("type", 0);
		LogUtils.e("historyId = " + historyId);
		float scale = getResources().getDisplayMetrics().density;
		// Converts 35dp to pixels, with +0.5 rounding to nearest. Example: density 2.0 gives 70.5,
		// truncated to 70.
		int padding = (int) (35 * scale + 0.5f);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		// Example: a 1080 px screen with 70 px padding gives (1080 - 70) / 4 = 252 px per cell.
		int width = (screenWidth - padding) / 4;
		// Loading more by pulling is enabled, while pull-to-refresh is disabled.
		mRefreshListView.setPullLoadEnabled(true);
		mRefreshListView.setPullRefreshEnabled(false);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mListView.setCacheColorHint(0);
		// 设置分割线为透明
		mListView.setDivider(null);
		mListView.setDividerHeight(15);
		// 去除selended时候的蓝色效果
		mListView.setSelector(new ColorDrawable(0));
		// The same MediaPlayer is shared with the adapter and released in onDestroy.
		adapter = new CaseHistoryAdapter(this, list, width, player);
		mListView.setAdapter(adapter);
		getData();
	}

	@OnClick(R.id.btn_balance_back)
	public void finishActivity(View btn_balance_back) {
		finish();
	}

	@Override
	protected void findViewByID() {

	}

	/**
	 * 获取数据
	 */
	private void getData() {
		DialogFactory.showProgressDialog(this, "请稍后...", false);
		ReferDaoNet.getCaseHistoryList(historyId, new HttpReturnImp() {

			@Override
			public <T> void HttpResult(T hr) {
				List<Map> data = new ArrayList<Map>();
				if (hr instanceof NetError) {
					DialogFactory.dismissDiolog();
					showLongToast("获取数据失败，请重试");
				} else if (hr instanceof List) {
					DialogFactory.dismissDiolog();
					List<Map> temp = (List<Map>) hr;
					list.addAll(temp);
					// The loop covers the whole list, not just the new entries, so a later call
					// re-checks earlier attachments; the file-exists test keeps them from
					// downloading again.
					for (int i = 0; i < list.size(); i++) {
						List<Map> tempList = JSON
								.parseArray("" + list.get(i).get("annexList"),
										Map.class);

						for (int j = 0; j < tempList.size(); j++) {
							// Only annexType "0" attachments are downloaded here.
							if (("" + tempList.get(j).get("annexType"))
									.equals("0")) {
								// Copied into a final variable so the download callbacks can log
								// which attachment they belong to.
								final int index = j;
								String audioUrl = "" + tempList.get(j).get("annexUrl");
								// The cache name is the last URL segment cut at its first dot,
								// plus "c.amr". Example: a URL ending in voice.amr becomes
								// voicec.amr in the audio cache.
								final String fileName = FileUtil.getAudioCache(context)
										+ audioUrl.split("/")[audioUrl.split("/").length - 1]
												.split("\\.")[0] + "c.amr";
								File audioFile = new File(fileName);
								
								if (audioFile.exists()) {
									Log.e("录音文件已存在就跳过", "-----------");
								} else {
									// Downloads run in the background and only log on success or
									// failure; the adapter is notified without waiting for them.
									HttpManager.getMethodDownLoad(audioUrl,
											fileName,
											new RequestCallBack<File>() {

												@Override
												public void onSuccess(
														ResponseInfo<File> arg0) {
													Log.e("第" + index + "个录音",
															fileName);
												}

												@Override
												public void onFailure(
														HttpException arg0,
														String arg1) {
													Log.e("第" + index
															+ "个录音失败..........",
															fileName);

												}
											});
								}
							}
						}
					}

					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The player is released after super.onDestroy, as the last step of teardown.
		player.release();
	}
}
