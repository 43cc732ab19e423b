/*
 * Serves a fixed array of picture URLs as square image cells. New cells are built in code at the
 * given width with centre cropping; recycled cells keep those settings and only get a new image
 * request.
 */
package com.belreria.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Grid of pictures loaded from their URLs, each cell a square of the given width in pixels.
 */
public class RefundGridViewAdapter extends BaseAdapter {

	private Context context;
	private String[] urls;
	private int width;
	private ImageLoader loader = ImageLoader.getInstance();

	public RefundGridViewAdapter(Context context, String[] urls, int width) {
		this.context = context;
		this.urls = urls;
		this.width = width;
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView can be cast straight to ImageView because this adapter only ever returns
		// ImageViews, so any view it gets back for reuse is one.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			image.setLayoutParams(new AbsListView.LayoutParams(width, width));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		loader.displayImage(urls[position], image, ImageLoaderDisplayOpts.getCommonPhotoOpts());
		return image;
	}
}
