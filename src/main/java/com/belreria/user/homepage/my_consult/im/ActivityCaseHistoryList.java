/*
 * Shows the case-history entries for the id passed in the intent, loaded once in onCreate through
 * ReferDaoNet into the list that the adapter shares. When the result arrives, the new entries are
 * appended to that list. Each entry's "annexList" attachments are then scanned, and recordings
 * (annexType "0") are downloaded into an external-storage folder unless a file of the derived name
 * already exists. One MediaPlayer is created here, handed to the adapter, and released in
 * onDestroy.
 */
package com.belreria.user.homepage.my_consult.im;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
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
import com.belreria.user.util.BitmapHelp;
import com.belreria.user.util.HttpManager;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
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

/**
 * 类描述：病例历程
 */
public class ActivityCaseHistoryList extends UserBaseActivity implements AdapterView.OnItemClickListener{
	@ViewInject(R.id.lv_item) 
	private PullToRefreshListView mRefreshListView;//自定义ListView
	private ListView mListView;
	private List<Map> list = new ArrayList<Map>();
	private CaseHistoryAdapter adapter;
	private int currentPage = 1;
	/**
	 * Folder for downloaded recordings; getData creates it with mkdir when missing, which makes
	 * only this last directory level.
	 */
	private String dr =Environment.getExternalStorageDirectory()+"/AudioFolder";
	private String historyId;
	private int type ;
	private MediaPlayer player;
	@ViewInject(R.id.btn_balance_back) private Button btn_balance_back;
	private BitmapUtils bitmapUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_casehistorylist_layout);
		ViewUtils.inject(this);  
		player = new MediaPlayer();
		historyId = getIntent().getStringExtra("history");
		type = getIntent().getIntExtra("type",0);
		LogUtils.e("historyId = "+historyId);
		float scale = this.getResources().getDisplayMetrics().density;
		// 35dp converted to pixels and rounded, e.g. density 2.0 gives 35*2+0.5 = 70.5, truncated
		// to 70.
		int c = (int) (35*scale+ 0.5f);
	    //获取屏幕信息
		DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Quarter of the screen width left after subtracting c, passed to the adapter; e.g. a 1080
        // px screen at density 2.0 gives (1080-70)/4 = 252 with integer division.
        int width = (screenWidth-c)/4;

		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_loadding);
		mRefreshListView.setPullLoadEnabled(true);
		// Only pull-up loading is enabled; pull-down refresh stays off.
		mRefreshListView.setPullRefreshEnabled(false);
		mListView = mRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(this);
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);
        // With the divider drawable removed, this height leaves a 15 px gap between rows.
        mListView.setDividerHeight(15);
        mListView.setSelector(new ColorDrawable(0));
        // The adapter shares this one MediaPlayer, which onDestroy releases.
        adapter = new CaseHistoryAdapter(this, list, width, player);
        mListView.setAdapter(adapter);
        getData();
        
		
	}
	@Override
	protected void findViewByID() {
		
	}
	
	
	@OnClick(R.id.btn_balance_back)
	public void finishActivity(View view){
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	
	private void getData() {
			DialogFactory.showProgressDialog(ActivityCaseHistoryList.this, "请稍后...", false);
			HttpReturnImp httpReturn = new HttpReturnImp() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void HttpResult(T t) {
				List<Map> list1 = new ArrayList<Map>();
				// Only NetError and List results dismiss the progress dialog; a result of any
				// other type leaves it showing.
				if(t instanceof NetError){
					DialogFactory.dismissDiolog();
					showLongToast("获取数据失败，请重试");
				}else if(t instanceof List){
					DialogFactory.dismissDiolog();
					List<Map> temp = (List<Map>) t;
					// The new entries are appended to the list the adapter holds, and the loop
					// below then walks the whole list, so earlier entries are scanned again.
					list.addAll(temp);
					for (int i = 0; i < list.size(); i++) {
						// The attachment value is turned into a string and parsed again as a JSON
						// array of maps.
						List<Map> tempList = JSON.parseArray(""+list.get(i).get("annexList"), Map.class);
						for (int j = 0; j < tempList.size(); j++) {
							if((""+tempList.get(j).get("annexType")).equals("0")){//说明是录音，要去下载
								File file = new File(dr);  
								if(!file.exists()){//判断文件夹是否存在  
						            file.mkdir();//如果不存在则创建 
						         }  
								// Copies j into a final local so the download callbacks can log
								// which attachment they belong to.
								final int index = j;
								String audioUrl = ""+tempList.get(j).get("annexUrl");
								// The name is the URL's last path segment up to its first dot,
								// plus "c.amr"; e.g. ".../voice/abc.mp3" becomes dr + "/abc" +
								// "c.amr".
								final String fileName = dr+ "/"+audioUrl.split("/")[audioUrl.split("/").length - 1].split("\\.")[0]+"c.amr";// 声音文件的路径
								File audioFile = new File(fileName);//判断文件是否存在
							    // An existing file with this name is never downloaded again.
							    if(audioFile.exists()){//文件存在就不去下载了
							    	Log.e("录音文件已存在就跳过", "-----------");
							    }else{
							        HttpManager.getMethodDownLoad(audioUrl,
										fileName, new RequestCallBack<File>() {
											@Override
											public void onSuccess(
													ResponseInfo<File> arg0) {
												Log.e("第" + index + "个录音", fileName);
											}

											@Override
											public void onFailure(
													HttpException arg0, String arg1) {
												Log.e("第" + index + "个录音失败..........", fileName);
											}
									});
							    }
							}
						}
					}
					// Downloads run asynchronously and their callbacks only log, so the list is
					// redrawn without waiting for them.
					adapter.notifyDataSetChanged();
	            }
			}
		};
		ReferDaoNet.getCaseHistoryList(historyId,httpReturn);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player shared with the adapter.
		player.release();
	}
}
