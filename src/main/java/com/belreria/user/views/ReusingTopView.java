/*
 * A custom title bar that inflates a layout holding a back button and a title text view. It fills
 * the title from the center_text XML attribute and finishes the hosting activity when back is
 * pressed. The one- and two-argument constructors chain down to the three-argument one. That
 * constructor reads the attributes and recycles the TypedArray before inflating, so the title can
 * be set as soon as the views are looked up.
 */
package com.belreria.user.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.util.StringUtil;
import com.lidroid.xutils.util.LogUtils;

public class ReusingTopView extends RelativeLayout implements View.OnClickListener {

	private Button btn_back;
	private TextView tv_center;

	private CharSequence str;

	private Context context;

	public ReusingTopView(Context context) {
		this(context, null);
	}

	public ReusingTopView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReusingTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.ReusingTopView);
		str = "" + ta.getText(R.styleable.ReusingTopView_center_text);
		ta.recycle();
		LogUtils.e("str = " + str);
		LayoutInflater.from(context).inflate(R.layout.reusable_top_layout, this);
		btn_back = (Button) findViewById(R.id.btn_balance_back);
		tv_center = (TextView) findViewById(R.id.btn_right);
		setCenterText(str.toString());
		btn_back.setOnClickListener(this);
	}

	// 设置标题文字
	public void setCenterText(String centerText) {
		// When StringUtil.isStrNotNull rejects the text, the title is cleared instead of keeping
		// its previous value.
		if (StringUtil.isStrNotNull(centerText)) {
			tv_center.setText("" + centerText);
		} else {
			tv_center.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// Back finishes the host, so the context given to the constructor must be an Activity;
		// with any other context the cast throws ClassCastException.
		if (context != null) {
			LogUtils.e("backOnclick==============================");
			((Activity) context).finish();

		}

	}

}
