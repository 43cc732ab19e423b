/*
 * Watches its own touch stream without consuming it. When a drag goes down more than the touch
 * slop from the press point while the first row is at the top, it calls onRefresh and sets a flag.
 * That flag blocks further calls until stopRefresh.
 */
package com.belreria.user.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Chat ListView: dragging down while the first row is at the top calls onRefresh once, until
 * stopRefresh(); setPullRefreshEnable(false) turns that off.
 */
public class XListViewChat extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private float mLastY = -1;
	private final int mTouchSlop;

	public XListViewChat(Context context) {
		this(context, null);
	}

	public XListViewChat(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// An empty list counts as being at the top.
			boolean atTop = getChildCount() == 0 || (getFirstVisiblePosition() == 0
					&& getChildAt(0).getTop() >= getPaddingTop());
			// A value of -1 marks a gesture with no recorded press. Because mLastY is not updated
			// on MOVE, the distance is always measured from the press point.
			if (mLastY >= 0 && ev.getY() - mLastY > mTouchSlop && atTop
					&& mEnablePullRefresh && !mPullRefreshing && mListViewListener != null) {
				mPullRefreshing = true;
				mListViewListener.onRefresh();
			}
			break;
		default:
			// UP, CANCEL and any other action end the gesture, so the next drag has to start with
			// a new press.
			mLastY = -1;
			break;
		}
		// Every event still reaches ListView, so the list scrolls normally during the drag.
		return super.onTouchEvent(ev);
	}
}
