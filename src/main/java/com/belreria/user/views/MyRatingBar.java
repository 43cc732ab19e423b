/*
 * Holds five star images and shows a count of them from the left. The count is read at
 * construction from the numStarts attribute (default 0) and can be changed later through setStars.
 */
package com.belreria.user.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanverel.main.R;

/**
 * Five star images (custom_ratingbar_layout); setStars(n) shows the first n of them. The
 * numStarts attribute gives the starting count.
 */
public class MyRatingBar extends LinearLayout {

	private ImageView[] stars = new ImageView[5];

	public MyRatingBar(Context context) {
		this(context, null);
	}

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_ratingbar_layout, this);
		stars[0] = (ImageView) findViewById(R.id.iv_stars_1);
		stars[1] = (ImageView) findViewById(R.id.iv_stars_2);
		stars[2] = (ImageView) findViewById(R.id.iv_stars_3);
		stars[3] = (ImageView) findViewById(R.id.iv_stars_4);
		stars[4] = (ImageView) findViewById(R.id.iv_stars_5);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyRatingBar);
		int num = ta.getInt(R.styleable.MyRatingBar_numStarts, 0);
		ta.recycle();
		setStars(num);
	}

	public void setStars(int num) {
		for (int i = 0; i < stars.length; i++) {
			// INVISIBLE keeps a hidden star's space, so the row keeps its width. For example,
			// setStars(3) shows indices 0 to 2 and hides 3 and 4; 0 or less hides all five, and 5
			// or more shows all five.
			stars[i].setVisibility(i < num ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
