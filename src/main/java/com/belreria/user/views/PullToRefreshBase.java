/*
 * Stacks a header LoadingLayout, the subclass's refreshable view and a footer LoadingLayout, and
 * turns vertical drags into calls to one OnRefreshListener. On each move past the touch slop,
 * onInterceptTouchEvent decides what the drag is. A pull-down takes the gesture, and onTouchEvent
 * then sizes the header. A pull-up starts loading at once and leaves the gesture with the list.
 * The header's and footer's State also serve as the busy flags: while either is REFRESHING, no new
 * pull starts until the owner calls onPullDownRefreshComplete or onPullUpRefreshComplete.
 */
package com.belreria.user.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belreria.user.views.ILoadingLayout.State;

/**
 * A vertical LinearLayout: a header shown while pulling down or refreshing, the refreshable view,
 * and a footer shown while loading more. Pulling down at the top past the header's height and
 * releasing calls onPullDownToRefresh; pulling up at the end calls onPullUpToRefresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The header is pulled by half the finger's travel. */
	private static final float OFFSET_RADIO = 2.0f;

	/**
	 * Bound to the main looper, so a delayed doPullRefreshing changes views and calls the listener
	 * on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mIsPullingDown = false;
	private final int mTouchSlop;
	private float mLastMotionY = -1;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		mRefreshableView = createRefreshableView(context, attrs);
		// The header starts at height 0 and takes no space until a pull or a refresh gives it a
		// height.
		addView(mHeaderLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Height 0 with weight 1 gives the refreshable view all the height that the header and
		// footer leave.
		addView(mRefreshableView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterLayout.setVisibility(View.GONE);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first row at the top. */
	protected abstract boolean isReadyForPullDown();

	/** True when the refreshable view shows its last row and more data can be loaded. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public boolean isPullRefreshEnabled() {
		return mPullRefreshEnabled;
	}

	public boolean isPullLoadEnabled() {
		return mPullLoadEnabled;
	}

	public boolean isPullRefreshing() {
		return mHeaderLayout.getState() == State.REFRESHING;
	}

	public boolean isPullLoading() {
		return mFooterLayout.getState() == State.REFRESHING;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	protected LoadingLayout getFooterLoadingLayout() {
		return mFooterLayout;
	}

	/**
	 * Starts a refresh from code after delayMillis: the header shows "loading" when pull-down is
	 * enabled, and onPullDownToRefresh is called in any case (the callers load their first page
	 * this way, also with pull-down disabled).
	 */
	public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		// The header is collapsed even when no refresh was running, which also clears a pull that
		// was left open.
		if (isPullRefreshing()) {
			mHeaderLayout.setState(State.RESET);
		}
		setHeaderHeight(0);
	}

	public void onPullUpRefreshComplete() {
		// Only a loading footer is reset and hidden; a footer in another state, such as
		// NO_MORE_DATA, stays as it is.
		if (isPullLoading()) {
			mFooterLayout.setState(State.RESET);
			mFooterLayout.setVisibility(View.GONE);
		}
	}

	private void startRefreshing() {
		// The header enters REFRESHING even with pull-down disabled. This makes isPullRefreshing
		// true, so touch pulls are ignored until onPullDownRefreshComplete.
		mHeaderLayout.setState(State.REFRESHING);
		if (mPullRefreshEnabled) {
			setHeaderHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	protected void startLoading() {
		// Each move event of one pull-up can reach this point, so the guard keeps
		// onPullUpToRefresh to one call per load.
		if (isPullLoading()) {
			return;
		}
		mFooterLayout.setState(State.REFRESHING);
		mFooterLayout.setVisibility(View.VISIBLE);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderLayout.getLayoutParams();
		// setLayoutParams is skipped when the height is unchanged, because each call requests a
		// new layout and move events come often.
		if (lp.height != height) {
			lp.height = height;
			mHeaderLayout.setLayoutParams(lp);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsPullingDown = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - mLastMotionY;
			// Nothing is decided while the finger is within the slop, or while a refresh or a load
			// is running.
			if (Math.abs(deltaY) > mTouchSlop && !isPullRefreshing() && !isPullLoading()) {
				if (deltaY > 0 && mPullRefreshEnabled && isReadyForPullDown()) {
					mIsPullingDown = true;
					// The reference point moves to where the pull is accepted, so the header grows
					// from 0 there instead of jumping by the slop distance.
					mLastMotionY = event.getY();
				} else if (deltaY < 0 && mPullLoadEnabled && isReadyForPullUp()) {
					startLoading();
				}
			}
			break;
		default:
			break;
		}
		// Returning true takes the gesture from the child view, and the rest of its events go to
		// onTouchEvent.
		return mIsPullingDown;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsPullingDown) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The header height is half the finger's travel from the accepted point and never
			// negative. For example, 240 px down gives a 120 px header; with 100 px of content the
			// ratio is 1.2, so the header switches to RELEASE_TO_REFRESH.
			int height = (int) Math.max(0, (event.getY() - mLastMotionY) / OFFSET_RADIO);
			setHeaderHeight(height);
			int contentSize = mHeaderLayout.getContentSize();
			mHeaderLayout.onPull(contentSize > 0 ? (float) height / contentSize : 0f);
			return true;
		// A cancel is handled like a release, so a gesture cancelled in RELEASE_TO_REFRESH still
		// starts a refresh.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsPullingDown = false;
			if (mHeaderLayout.getState() == State.RELEASE_TO_REFRESH) {
				startRefreshing();
			} else {
				mHeaderLayout.setState(State.RESET);
				setHeaderHeight(0);
			}
			return true;
		default:
			return true;
		}
	}
}
