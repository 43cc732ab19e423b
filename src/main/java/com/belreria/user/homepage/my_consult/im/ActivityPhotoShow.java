/*
 * Displays one image in full screen and attaches PhotoViewAttacher to the ImageView for zoom
 * gestures. The image is loaded from the "imgpath" extra when that path is longer than five
 * characters and the file exists. Otherwise it is loaded from "imgurl".
 */
package com.belreria.user.homepage.my_consult.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.lanverel.main.R;
import com.belreria.user.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ActivityPhotoShow extends Activity{
	@ViewInject(R.id.img) private ImageView mImageView;
	private PhotoViewAttacher mAttacher;
	 /**
	  * Static, so each onCreate replaces the instance shared by every instance of this activity.
	  */
	 private static BitmapUtils bitmapUtils;
	 ImageLoader imageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoshow); 
		ViewUtils.inject(this);
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        Intent intent = getIntent();
        String url = intent.getStringExtra("imgurl");
        String filepath = intent.getStringExtra("imgpath");
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
	    // Initialises the ImageLoader singleton with a default configuration, although the image
	    // itself is shown through bitmapUtils.
	    ImageLoader.getInstance().init(configuration);
        
        // A path of five characters or fewer counts as no local file.
        if(filepath!=null && filepath.length()>5){//本地图片
            File file = new File(filepath);
            if(file.exists()){
          	Log.e("本地图片存在", filepath);
          	ImageView imageView = new ImageView(this);
          	bitmapUtils.display(mImageView, filepath);
          		  
          }else{
          	// The local path is set but the file is missing, so the URL is used instead.
          	Log.e("本地图片不存在", url);
          	bitmapUtils.display(mImageView, url);
          	
          }
        }else{
        	Log.e("对方发的图片", url);
        	bitmapUtils.display(mImageView, url);
        	
        }
		// Created after the display call; onDestroy calls cleanup on this attacher.
		mAttacher = new PhotoViewAttacher(mImageView);
		
	}

	public void onDestroy() {
		super.onDestroy();
		mAttacher.cleanup();
	};
}
