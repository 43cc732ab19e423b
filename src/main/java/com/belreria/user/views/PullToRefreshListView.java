package com.belreria.user.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.belreria.user.views.ILoadingLayout.State;

/**
 * PullToRefreshBase around a ListView. The list gets no header or footer rows of its own, so row
 * positions stay the adapter's positions.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private boolean mHasMoreData = true;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	/**
	 * With no more data, pulling up no longer loads and the footer says so until data comes
	 * again.
	 */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		LoadingLayout footer = getFooterLoadingLayout();
		if (!hasMoreData && isPullLoadEnabled()) {
			footer.setState(State.NO_MORE_DATA);
			footer.setVisibility(View.VISIBLE);
		} else if (footer.getState() == State.NO_MORE_DATA) {
			footer.setState(State.RESET);
			footer.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = mRefreshableView;
		if (list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = mRefreshableView;
		Adapter adapter = list.getAdapter();
		if (!mHasMoreData || adapter == null || adapter.isEmpty()) {
			return false;
		}
		int lastPosition = adapter.getCount() - 1;
		if (list.getLastVisiblePosition() < lastPosition) {
			return false;
		}
		View lastChild = list.getChildAt(list.getChildCount() - 1);
		return lastChild != null
				&& lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
