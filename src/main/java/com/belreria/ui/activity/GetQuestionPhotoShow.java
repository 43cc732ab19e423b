/*
 * Shows a swipeable, zoomable gallery of the image paths passed in the "picarr" extra, opening on
 * the image chosen by the "index" extra. After setup, the pager builds a PhotoView per page
 * through PhotoAdapter, and page-change callbacks update the "current/total" label. The delete
 * button is hidden here, and the back button only finishes the screen.
 */
package com.belreria.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanverel.main.R;
import uk.co.senab.photoview.PhotoView;
import com.belreria.user.MyApplication;
import com.belreria.user.util.BitmapHelp;
import com.belreria.user.views.HackyViewPager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class GetQuestionPhotoShow extends Activity {
	
	/**
	 * Static, so one configured loader is shared by every instance; init() reassigns it and sets
	 * RGB_565 before any page is built.
	 */
	private static BitmapUtils bitmapUtils ;
	
	
	private List<Bitmap> bmList = new ArrayList<Bitmap>();
	
	private String[] picArr;
	
	@ViewInject(R.id.viewpager)
	private HackyViewPager viewPager;
	
	@ViewInject(R.id.tv_num)
	private TextView tv_num;
	
	@ViewInject(R.id.btn_delete)
	private Button btn_delete;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoshow2);
		MyApplication.addActivity(this);
		ViewUtils.inject(GetQuestionPhotoShow.this);
		init();
	}

	/**
	 * 初始化
	 */
	private int index ;
	private void init() {
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		picArr = getIntent().getStringArrayExtra("picarr");
		// The index extra is treated as 1-based: with index 3 and five images, the label reads
		// "3/5" and the pager opens position 2.
		index = getIntent().getIntExtra("index", 0);
		Log.e("\u62ff\u5230\u7684\u56fe\u7247\u6570\u7ec4", JSON.toJSONString(picArr));
		btn_delete.setVisibility(View.GONE);
		viewPager.setOnPageChangeListener(page_change_listener);
		tv_num.setText(index+"/"+picArr.length);
		adapter = new PhotoAdapter(picArr);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(index-1);
	}
	
	
	/**
	 * 图片返回
	 * @param v
	 */
	@OnClick(R.id.ibtn_back)
	public void finish(View v) {
		finish();
	}
	
	private PhotoAdapter adapter;
		/**
		 * 页面切换监听器，当页面切换时更新显示的页数
		 */
	private ViewPager.OnPageChangeListener page_change_listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {

			// From here on index holds the 0-based pager position, so the label adds 1: swiping to
			// position 0 shows "1/5".
			index = arg0 ;
			tv_num.setText((arg0+1)+"/"+picArr.length);

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	
	private class PhotoAdapter extends PagerAdapter {

		private String[] picArr;
		public PhotoAdapter(String[] picArr) {
			super();
			this.picArr = picArr;
		}



		private int count ;
		@Override
		public int getCount() {
			return picArr.length;
		}



		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new PhotoView that is loaded asynchronously by the shared loader;
			// destroyItem removes it again, and isViewFromObject can compare by identity because
			// the view itself is returned as the page key.
			PhotoView imageView = new PhotoView(container.getContext());
			bitmapUtils.display(imageView, picArr[position]);
			container.addView(imageView, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}
}
