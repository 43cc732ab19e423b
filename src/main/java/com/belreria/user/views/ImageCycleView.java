/*
 * Runs an auto-advancing image carousel. setImageResources copies the URL list, adds one indicator
 * dot per image, installs a new pager adapter and starts the cycle. A main-thread Handler reposts
 * mCycleTask every 3 seconds; each run moves one page forward and wraps from the last page to the
 * first. Every page change, from the cycle or a swipe, recolors the dots through showDot. The
 * listener must be set before pages are built, because the adapter calls it to load each image and
 * on each click.
 */
package com.belreria.user.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanverel.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Advertisement carousel (ad_cycle_view): a ViewPager of images with one dot per image, turning
 * to the next image every few seconds while the cycle runs. The listener loads each image and
 * handles clicks.
 */
public class ImageCycleView extends LinearLayout {

	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(int position, View imageView);
	}

	/** Time each image stays before the next one. */
	private static final long CYCLE_DELAY = 3000;

	private ViewPager mAdvPager;
	private LinearLayout mGroup;
	private List<String> mImageUrls = new ArrayList<String>();
	private ImageCycleViewListener mListener;
	/**
	 * Bound to the main looper, so the cycle task always changes the ViewPager on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			// With one image or none there is nothing to turn, but the task still reposts itself
			// until it is removed.
			if (mImageUrls.size() > 1) {
				// With 3 images, pages go 0, 1, 2 and then (2 + 1) % 3 = 0, back to the first.
				mAdvPager.setCurrentItem((mAdvPager.getCurrentItem() + 1) % mImageUrls.size());
			}
			mHandler.postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
		mAdvPager = (ViewPager) findViewById(R.id.adv_pager);
		mGroup = (LinearLayout) findViewById(R.id.viewGroup);
		mAdvPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	/**
	 * Shows these images (the listener loads each one into its ImageView) and starts the cycle.
	 */
	public void setImageResources(List<String> imageUrlList, ImageCycleViewListener imageCycleViewListener) {
		// A copy, so later changes to the caller's list cannot make getCount disagree with the
		// dots. A null list throws here.
		mImageUrls = new ArrayList<String>(imageUrlList);
		mListener = imageCycleViewListener;
		mGroup.removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		// 8 dp rounded to pixels. At density 2.0 that gives 16 px dots with 8 px of margin on each
		// side.
		int size = (int) (8 * density + 0.5f);
		for (int i = 0; i < mImageUrls.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			mGroup.addView(dot, lp);
		}
		// A new adapter makes the pager rebuild every page from the new list.
		mAdvPager.setAdapter(new ImageCycleAdapter());
		// Page 0 is current after setAdapter, so its dot is lit directly.
		showDot(0);
		startImageCycle();
	}

	/** Starts (or restarts) turning the images. */
	public void startImageCycle() {
		// Removing first keeps a second copy of the task from running, which would turn pages
		// twice as fast.
		mHandler.removeCallbacks(mCycleTask);
		mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
	}

	/** Stops turning the images. */
	public void pushImageCycle() {
		// Cancels the pending step; startImageCycle resumes it.
		mHandler.removeCallbacks(mCycleTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the repeating post once the view leaves the window, so the Handler no longer keeps
		// running the cycle.
		pushImageCycle();
		super.onDetachedFromWindow();
	}

	private void showDot(int position) {
		for (int i = 0; i < mGroup.getChildCount(); i++) {
			mGroup.getChildAt(i).setBackgroundResource(
					i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
		}
	}

	private class ImageCycleAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is identified by its own ImageView.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is fixed when the page is built, and each page always shows that
					// one index.
					mListener.onImageClick(position, v);
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The ImageView is already in the container when the listener receives it to load the
			// image.
			mListener.displayImage(mImageUrls.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages leaving the offscreen range are dropped and rebuilt through instantiateItem
			// when they come back.
			container.removeView((View) object);
		}
	}
}
