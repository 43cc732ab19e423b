/*
 * Displays the service agreement, a static HTML page bundled in the app's assets, in a WebView.
 * The back button just closes the screen. No state is kept and nothing is returned to the caller.
 */
package com.belreria.user.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.lanverel.main.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ActivityUserAgreement extends Activity {
	@ViewInject(R.id.btn_back)
	private Button btn_back;
	@ViewInject(R.id.webview)
	private WebView webView;
	/**
	 * Points into the APK's assets folder, so the page loads with no network.
	 */
	private static final String url = "file:///android_asset/service-agreement.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useragreement_layout);
		ViewUtils.inject(this);
		
		webView.loadUrl(url);
	}

	@OnClick(R.id.btn_back)
	public void onBackClick(View v) {
		finish();
	}
}
