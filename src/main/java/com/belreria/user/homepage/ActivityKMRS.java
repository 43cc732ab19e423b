/*
 * Shows a back button and two action buttons. The first opens a fixed web address in whatever app
 * handles ACTION_VIEW, and the second opens ActivityNews with extra "1009" set to 4 and a title
 * string.
 */
package com.belreria.user.homepage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lanverel.main.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ActivityKMRS extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kmrs);
		// ViewUtils.inject binds the @OnClick methods below, so it must follow setContentView.
		ViewUtils.inject(this);
	}
	
	@OnClick(R.id.btn_back)
	public void onBackClick(View v){
		finish();
	}
	
	@OnClick(R.id.btn_firstBtn)
	public void onFirstBtnClick(View v){
		Uri uri = Uri.parse("http://shop.example/vshop/index");   
	    Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
	    startActivity(intent);
		
	}
	
	@OnClick(R.id.btn_secondBtn)
	public void onSecondBtnClick(View v){
		Intent mIntent = new Intent(this, ActivityNews.class);
		mIntent.putExtra("1009", 4);
		mIntent.putExtra("title", "康美人生");
		startActivity(mIntent);
	}
}
