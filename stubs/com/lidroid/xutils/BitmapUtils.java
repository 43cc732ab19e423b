// Stand-in for the xUtils 2 library (not served by Maven Central): BitmapUtils, image display done through
// Universal Image Loader (memory and disk cache, URLs, local paths, assets/ paths).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {

	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	private int loadFailedImage;

	public BitmapUtils(Context context) {
		// The first instance sets up the shared Universal Image Loader with its default
		// configuration, and later instances reuse it. In xUtils, BitmapUtils keeps its own memory
		// and disk caches instead.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		this.bitmapConfig = config;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		this.loadFailedImage = resId;
		return this;
	}

	/** An ImageView gets the image, another view its background; a missing or failed image shows the load-failed one. */
	public <T extends View> void display(final T container, String uri) {
		if (container == null) {
			return;
		}
		if (uri != null && uri.startsWith("/")) {
			uri = "file://" + uri;
		} else if (uri != null && uri.startsWith("assets/")) {
			uri = "assets://" + uri.substring("assets/".length());
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(bitmapConfig)
				.showImageForEmptyUri(loadFailedImage).showImageOnFail(loadFailedImage)
				.cacheInMemory(true).cacheOnDisk(true).build();
		if (container instanceof ImageView) {
			ImageLoader.getInstance().displayImage(uri, (ImageView) container, options);
			return;
		}
		ImageLoader.getInstance().loadImage(uri, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				if (bitmap != null) {
					container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
				} else if (loadFailedImage != 0) {
					container.setBackgroundResource(loadFailedImage);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (loadFailedImage != 0) {
					container.setBackgroundResource(loadFailedImage);
				}
			}
		});
	}
}
