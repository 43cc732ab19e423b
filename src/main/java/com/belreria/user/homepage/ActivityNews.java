/*
 * Shows one news page in a WebView. onCreate inflates and injects the views, then getNativeData
 * reads the launching intent to choose the page and the title. loadHtml maps types 1 to 4 to
 * bundled asset HTML files and type 5 to a remote page; any other value loads nothing.
 */
package com.belreria.user.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.base_ui.BaseActivity;
import com.belreria.user.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ActivityNews extends BaseActivity{
	@ViewInject(R.id.btn_balance_back)
	private Button back;
	@ViewInject(R.id.btn_right)
	private TextView Title;

	@ViewInject(R.id.web_news)
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewByID();
		getNativeData();
	}
	
	protected void findViewByID() {
		
		setContentView(R.layout.activity_news_layout);
		ViewUtils.inject(this);
	}
	
	protected void getNativeData(){
		//判断点击的是什么消息，加载什么页面
		Intent mIntent = getIntent();
		if(mIntent!=null){
			// A value of -1 means the extra was absent, so nothing is loaded and the WebView stays
			// blank.
			int newsType = mIntent.getIntExtra("1009",-1);
			if(newsType!=-1){
				loadHtml(newsType);
			}
			String title = mIntent.getStringExtra("title");
			// The title replaces the text of the btn_right TextView only when it is non-empty.
			// Otherwise the layout's own text stays.
			if(!CommonUtils.isTextEmpty(title)){
				Title.setText(title);
			}
		}
		
	}
	
	private void loadHtml(int newsType){
		switch (newsType) {
		case 1:
			mWebView.loadUrl("file:///android_asset/news1.html");
			break;
		case 2:
			mWebView.loadUrl("file:///android_asset/news2.html");
			break;
		case 3:
			mWebView.loadUrl("file:///android_asset/news3.html");
			break;
		case 4:
			mWebView.loadUrl("file:///android_asset/news4.html");
			break;
		case 5:
			mWebView.loadUrl("http://shop.example/vshop/index");
			
		default:
			break;
		}
	}
	
	@OnClick(R.id.btn_balance_back)
	public void onBackClick(View v){
		finish();
	}
	
	
}
