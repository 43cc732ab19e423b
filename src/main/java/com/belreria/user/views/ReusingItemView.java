package com.belreria.user.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.util.StringUtil;
import com.lidroid.xutils.util.LogUtils;

/**
 * One row with a left icon and text, a right icon and text, and a bottom line, all set from the
 * ReusingItemView XML attributes.
 */
public class ReusingItemView extends RelativeLayout {
	private Context context;
	private ImageView imageview_left;
	private ImageView imageview_right;
	private TextView textview_left;
	private TextView textview_right;
	// 用户自定义的属性
	private int leftDrawable;
	private int rightDrawable;
	private boolean isRightImgVisibility;
	private boolean isBootomLineVisibility;
	private boolean isRightTvVisibility;

	private String str_left_content;
	private String str_right_content;
	private BadgeView mBadgeView;
	private int right_text_color;
	private View bootomLine;

	public ReusingItemView(Context context) {
		this(context, null);
	}

	public ReusingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.ReusingItemView);
		// When an attribute is missing, the defaults are: left icon ic_home_normal, right icon an
		// arrow, all three visibility flags true, and right text black.
		leftDrawable = ta.getResourceId(
				R.styleable.ReusingItemView_imgsource_left,
				R.drawable.ic_home_normal);
		rightDrawable = ta.getResourceId(
				R.styleable.ReusingItemView_imgsource_right,
				R.drawable.icon_arrow_right_final_2);
		isRightImgVisibility = ta.getBoolean(
				R.styleable.ReusingItemView_isImgRightVisibility, true);
		isBootomLineVisibility = ta.getBoolean(
				R.styleable.ReusingItemView_bottomlineVisibility, true);
		isRightTvVisibility = ta.getBoolean(
				R.styleable.ReusingItemView_isTextRightVisibility, true);
		str_right_content = ta
				.getString(R.styleable.ReusingItemView_content_right);
		// The left text is read by raw index 1 of the ReusingItemView styleable array.
		str_left_content = ta
				.getString(1);
		right_text_color = ta.getColor(
				R.styleable.ReusingItemView_color_right, getResources()
						.getColor(R.color.black));

		// Recycled after the last read, because the TypedArray must not be used once recycled.
		ta.recycle();
		// Inflation must come before findViewById and the setters below, because they dereference
		// these views.
		LayoutInflater.from(context).inflate(R.layout.reusable_item_layout,
				this);
		imageview_left = (ImageView) findViewById(R.id.imageview_left);
		textview_left = (TextView) findViewById(R.id.textview_left);
		imageview_right = (ImageView) findViewById(R.id.imageview_right);
		textview_right = (TextView) findViewById(R.id.textview_right);
		bootomLine = findViewById(R.id.view_bottom_line);

		// 给控件设置自定义属性
		setLeftTvContent(str_left_content);

		setRightTvContent(str_right_content);

		setbootomLineVisibility(isBootomLineVisibility);

		setRightImgVisibility(isRightImgVisibility);

		setRightTvVisibility(isRightTvVisibility);

		setRightTvContentColor(right_text_color);

		setRightImgDrawable(rightDrawable);

		setLeftImgDrawable(leftDrawable);
		LogUtils.e("describe = " + str_left_content + "leftDrawable = "
				+ leftDrawable + " isRightPicVisibility = "
				+ isRightImgVisibility + "isBootomLineVisibility = "
				+ isBootomLineVisibility + " btn_right_content = "
				+ str_right_content + " btn_right_color = " + right_text_color);
	}

	/**
	 * 
	 * @desc:用于返回左边的文字信息
	 * @param @return
	 * @return String
	 * @throws
	 */
	public String getLeftTvContent() {
		String describe = (String) textview_left.getText();
		return StringUtil.getNotNullStr(describe);
	}

	/**
	 * 
	 * @desc:设置左边的文字
	 * @param @param describe
	 * @return void
	 * @throws
	 */
	public void setLeftTvContent(String describe) {
		String content = StringUtil.getNotNullStr(describe);
		textview_left.setText(content);
	}

	/**
	 * 
	 * @desc:设置右图的可视化效果
	 * @param @param isRightImg
	 * @return void
	 * @throws
	 */
	public void setRightImgVisibility(boolean isRightImg) {
		if (!isRightImg) {
			this.imageview_right.setVisibility(View.GONE);
		} else {
			this.imageview_right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @desc:右边的文字可见性
	 * @param @param isText
	 * @return void
	 * @throws
	 */
	public void setRightTvVisibility(boolean isText) {
		if (!isText) {
			this.textview_right.setVisibility(View.GONE);
		} else {
			this.textview_right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @desc:设置右边的文字
	 * @param @param rwtContent
	 * @return void
	 * @throws
	 */
	public void setRightTvContent(String rwtContent) {
		// Nothing happens unless StringUtil.isStrNotNull passes. Text with two distinct underscores
		// does not set the right text. Instead, a badge shows the part between the first and last
		// underscore. For example, "a_12_b" gives begin 1, end 4 and the badge "12". With one
		// underscore or none, the whole string is shown.
		if (StringUtil.isStrNotNull(rwtContent)) {
			int begin = rwtContent.indexOf("_");// 第一个位置
			int end = rwtContent.lastIndexOf("_");// 第二个位置
			LogUtils.e("begin =" + begin + " end = " + end + " content ="
					+ rwtContent);
			String redPoint;
			if (begin == -1 || end == -1 || begin == end) {
				textview_right.setText(rwtContent);
				LogUtils.e("右边文字设置完毕");
			} else {
				LogUtils.e("进入判断");
				redPoint = rwtContent.substring(begin + 1, end);// 截取rwtContent
																// 中间字段
				LogUtils.e("截取后的文字信息 redPoint = " + redPoint);
				mBadgeView = new BadgeView(context, textview_right);
				mBadgeView.setText(redPoint);
				mBadgeView.show();
			}
		}
	}

	/**
	 * 
	 * @desc:设置右边文字的颜色
	 * @param @param rwtColor
	 * @return void
	 * @throws
	 */
	public void setRightTvContentColor(int rwtColor) {
		if (textview_right != null)
			textview_right.setTextColor((rwtColor));
	}

	/**
	 * 
	 * @desc:自定义控件的属性
	 * @param 控制底部线的可见性
	 * @return void
	 * @throws
	 */
	public void setbootomLineVisibility(boolean visibility) {
		if (!visibility) {
			this.bootomLine.setVisibility(View.GONE);
		} else {
			this.bootomLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @desc:自定义设置右边的图片
	 * @param @param drawable
	 * @return void
	 * @throws
	 */
	public void setRightImgDrawable(int drawable) {
		// Icons are set as backgrounds, so they are stretched to the view's bounds.
		this.imageview_right.setBackgroundResource(drawable);
	}

	/**
	 * 
	 * @desc:自定义左边图片的资源ID
	 * @param @param drawable
	 * @return void
	 * @throws
	 */
	public void setLeftImgDrawable(int drawable) {
		this.imageview_left.setBackgroundResource(drawable);
	}

}
