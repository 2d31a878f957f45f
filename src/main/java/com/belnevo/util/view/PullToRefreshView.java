/*
 * Watches vertical drags over its list and, once a drag passes the touch slop, decides whether it
 * pulls down from the top or up from the bottom. From then on it takes the touch from the list and
 * shows a header or footer tip whose text depends on the drag distance. On release past 50 dp it
 * calls the matching listener. The tip stays visible until the owner calls the matching complete
 * method.
 */
package com.belnevo.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout around a list: dragging down while the list is at its top calls onHeaderRefresh,
 * dragging up while it is at its bottom calls onFooterRefresh. A tip above or below the list shows
 * the state until onHeaderRefreshComplete or onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {
	/** Whether the last next page held data; it only chooses the footer's text. */
	public static boolean hasDataFlag = true;
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	private AdapterView<?> mAdapterView;
	private TextView mHeaderView;
	private TextView mFooterView;
	/**
	 * The raw screen y at ACTION_DOWN; every distance is measured from this point, not from the
	 * last move.
	 */
	private int mLastY;
	/**
	 * Stays PULL_NONE until a drag picks a direction, and is reset at each down and each release.
	 */
	private int mPullState = PULL_NONE;
	private int mTouchSlop;
	private int mRefreshDistance;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Fifty density-independent pixels: at density 2, a drag must cover 100 px to refresh.
		mRefreshDistance = (int) (50 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The last AdapterView child is the one watched; there must be one, since isAtTop and
		// isAtBottom read it.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		// Added after inflation, so index 0 puts the header before the inflated children and -1
		// appends the footer after them.
		mHeaderView = addTip(0);
		mFooterView = addTip(-1);
	}

	private TextView addTip(int index) {
		TextView tip = new TextView(getContext());
		tip.setGravity(Gravity.CENTER);
		tip.setPadding(0, mTouchSlop, 0, mTouchSlop);
		tip.setVisibility(GONE);
		addView(tip, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return tip;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = y;
			mPullState = PULL_NONE;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// Once a direction is set this returns true, so the list gets a cancel and the rest of
			// the moves come to onTouchEvent.
			return isRefreshViewScroll(y - mLastY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullState == PULL_NONE) {
				// Moves can arrive here with no direction set when no child took the touch; the
				// direction is then picked the same way.
				isRefreshViewScroll(y - mLastY);
			} else if (mPullState == PULL_DOWN) {
				// Example: at density 2, a 120 px drag from the start shows the release text, and
				// an 80 px drag shows the pull text.
				showTip(mHeaderView, y - mLastY >= mRefreshDistance ? "松开刷新" : "下拉刷新");
			} else {
				showTip(mFooterView, mLastY - y >= mRefreshDistance ? "松开加载" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release short of the distance, or with no listener set, just hides both tips.
			if (mPullState == PULL_DOWN && y - mLastY >= mRefreshDistance
					&& mOnHeaderRefreshListener != null) {
				showTip(mHeaderView, "正在刷新...");
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (mPullState == PULL_UP && mLastY - y >= mRefreshDistance
					&& mOnFooterRefreshListener != null) {
				// The footer listener is called even when hasDataFlag is false; the flag changes
				// only the text.
				showTip(mFooterView, hasDataFlag ? "正在加载..." : "没有更多数据了");
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else {
				onHeaderRefreshComplete();
				onFooterRefreshComplete();
			}
			mPullState = PULL_NONE;
			break;
		}
		// Every event is consumed, so the rest of the gesture keeps coming to this view.
		return true;
	}

	private boolean isRefreshViewScroll(int deltaY) {
		// Example: with a slop of 16 px, a 20 px drag down at the top starts a pull down, while 10
		// px does nothing yet.
		if (deltaY > mTouchSlop && isAtTop()) {
			mPullState = PULL_DOWN;
		} else if (deltaY < -mTouchSlop && isAtBottom()) {
			mPullState = PULL_UP;
		}
		// Also true when a direction was already set earlier in the same gesture.
		return mPullState != PULL_NONE;
	}

	private boolean isAtTop() {
		View child = mAdapterView.getChildAt(0);
		// An empty list counts as being at the top. Otherwise the first row must be item 0 and
		// must not be scrolled above the top padding.
		return child == null || (mAdapterView.getFirstVisiblePosition() == 0
				&& child.getTop() >= mAdapterView.getPaddingTop());
	}

	private boolean isAtBottom() {
		View child = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		// An empty list likewise counts as being at the bottom, so on an empty list both pulls are
		// possible.
		return child == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& child.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom());
	}

	private void showTip(TextView tip, String text) {
		tip.setText(text);
		tip.setVisibility(VISIBLE);
	}

	/**
	 * Call this after the refresh work ends; it only hides the tip.
	 */
	public void onHeaderRefreshComplete() {
		mHeaderView.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		mFooterView.setVisibility(GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
