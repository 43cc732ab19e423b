/*
 * Shows one of two inflated layouts: a header with a time label, or a footer without one. It maps
 * each State to a hint text and to a progress bar that is visible only while REFRESHING. The owner
 * drives it through setState and onPull, and reads getContentSize to turn a pulled height into a
 * ratio; onPull moves only between PULL_TO_REFRESH and RELEASE_TO_REFRESH.
 */
package com.belreria.user.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanverel.main.R;

/**
 * Header (pull_to_refresh_header2) or footer (pull_to_load_footer) of a PullToRefreshBase: a hint
 * text and a progress bar that follow the State, and for the header the last update time.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final boolean isHeader;
	private State mState = State.NONE;
	private View mContent;
	private ProgressBar mProgressBar;
	private TextView mHintView;
	private TextView mTimeView;

	public LoadingLayout(Context context, boolean isHeader) {
		super(context);
		this.isHeader = isHeader;
		if (isHeader) {
			LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header2, this);
			mContent = findViewById(R.id.pull_to_refresh_header_content);
			mProgressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
			mHintView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
			mTimeView = (TextView) findViewById(R.id.pull_to_refresh_header_time);
		} else {
			LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, this);
			mContent = findViewById(R.id.pull_to_load_footer_content);
			mProgressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
			mHintView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		}
		// The state goes from NONE to RESET here, so the hint text is set before the view is first
		// shown.
		setState(State.RESET);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		// Only the header finds a time view; on the footer mTimeView stays null and the label is
		// ignored.
		if (mTimeView != null) {
			mTimeView.setText(label);
		}
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public void setState(State state) {
		mState = state;
		mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			mHintView.setText(R.string.pull_to_refresh_header_hint_ready);
			break;
		case REFRESHING:
			mHintView.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		case NO_MORE_DATA:
			mHintView.setText(R.string.pull_to_refresh_no_more_data);
			break;
		// RESET, PULL_TO_REFRESH and NONE land here: the header shows its pull hint, while the
		// footer shows the loading text.
		default:
			mHintView.setText(isHeader ? R.string.pull_to_refresh_header_hint_normal
					: R.string.pull_to_refresh_header_hint_loading);
			break;
		}
	}

	/**
	 * scaleOfLayout is the pulled distance divided by the content size: from 1 on, releasing
	 * refreshes.
	 */
	@Override
	public void onPull(float scaleOfLayout) {
		State state = scaleOfLayout >= 1f ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
		// This is called on every move event, so the text is set again only when the state
		// actually changes.
		if (state != mState) {
			setState(state);
		}
	}

	@Override
	public int getContentSize() {
		// Until the content has a laid-out height, it is measured with no bounds to get its
		// natural height. The caller still guards against a result of 0.
		if (mContent.getHeight() > 0) {
			return mContent.getHeight();
		}
		mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return mContent.getMeasuredHeight();
	}
}
