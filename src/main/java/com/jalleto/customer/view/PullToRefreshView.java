/*
 * A vertical layout that wraps a list or scroll view with a hidden header above and a hidden
 * footer below, each 50 dp tall and held out of view by negative margins. A touch is intercepted
 * only when a vertical drag passes the touch slop while the content sits at its top (pull down) or
 * bottom (pull up). After that, onTouchEvent scrolls the whole layout by half the finger movement,
 * capped at three bar heights. Releasing past one bar height enters the refreshing state and calls
 * the listener; otherwise the layout springs back. The owner ends a refresh with
 * onHeaderRefreshComplete or onFooterRefreshComplete, and all spring motion runs through a
 * Scroller stepped from a posted runnable.
 */
package com.jalleto.customer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载：竖直 LinearLayout，自己在布局里的 AdapterView 或 ScrollView 上方加头、下方加尾。
 * 内容在顶部时下拉超过头部高度松手即刷新（OnHeaderRefreshListener），在底部时上拉超过尾部高度松手即加载
 * （OnFooterRefreshListener，且 IsCanRefresh 说还有数据）；数据加载完后调用 onHeaderRefreshComplete /
 * onFooterRefreshComplete 收回。没有更多数据时上拉只显示 setBottomText 的文字。
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Bar state values shared by header and footer. While either bar is REFRESHING, no new drag
	 * can start.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	/** 正在刷新（getFootState() == 4 即尾部正在加载） */
	private static final int REFRESHING = 4;
	/**
	 * Values for mPullState, the direction chosen for the current drag. NONE means no direction
	 * has been chosen yet.
	 */
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;
	private static final int NONE = -1;

	private final View mHeaderView;
	private View mFooterView;
	private final TextView mHeaderText;
	private TextView mFooterText;
	private final ProgressBar mHeaderProgress;
	private ProgressBar mFooterProgress;
	private View mHeaderProgressBar;
	private final int mHeaderHeight, mFooterHeight;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	private int mHeaderState = PULL_TO_REFRESH, mFooterState = PULL_TO_REFRESH;
	private int mPullState = NONE;
	/**
	 * Down point and last consumed y, in raw screen coordinates. mPull is the current pull
	 * distance in pixels and is kept positive for both directions.
	 */
	private float mDownX, mDownY, mLastY, mPull;
	private boolean isHeadOn = true, isFootOn = true, isExtend;
	private String mBottomText;
	private final int mTouchSlop;
	private final Scroller mScroller;
	private IsCanRefresh mIsCanRefresh;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = mFooterHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderText = new TextView(context);
		mHeaderView = buildBar(mHeaderProgress, mHeaderText);
		// 头部在内容上方，负的上边距让它不占位置
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, lp);
		resetHeader();
	}

	private View buildBar(ProgressBar progress, TextView text) {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setGravity(Gravity.CENTER);
		progress.setVisibility(View.GONE);
		bar.addView(progress);
		text.setTextColor(0xff999999);
		// The text sits a fifth of the bar height (10 dp) from the spinner.
		text.setPadding(mHeaderHeight / 5, 0, 0, 0);
		bar.addView(text);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Starting at 1 skips the header added at index 0 in the constructor. The depth-first
		// search stops at the first AdapterView or ScrollView.
		for (int i = 1; i < getChildCount() && mAdapterView == null && mScrollView == null; i++) {
			findContent(getChildAt(i));
		}
		mFooterProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		mFooterText = new TextView(getContext());
		mFooterView = buildBar(mFooterProgress, mFooterText);
		// 尾部在内容下方，负的下边距让它不占位置
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight);
		lp.bottomMargin = -mFooterHeight;
		// The footer is added after inflation so it lands after the inflated content.
		addView(mFooterView, lp);
		resetFooter();
	}

	private void findContent(View v) {
		if (v instanceof AdapterView<?>) {
			mAdapterView = (AdapterView<?>) v;
		} else if (v instanceof ScrollView) {
			mScrollView = (ScrollView) v;
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount() && mAdapterView == null && mScrollView == null; i++) {
				findContent(group.getChildAt(i));
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getRawX();
			mDownY = mLastY = e.getRawY();
			mPullState = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the child. isRefreshViewScroll has
			// already set mPullState by this point.
			if (isRefreshViewScroll(e.getRawX() - mDownX, e.getRawY() - mDownY)) {
				mLastY = e.getRawY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float y = e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 子控件没接住的按下：由这里接着判断是否拉动
			mDownX = e.getRawX();
			mDownY = mLastY = y;
			mPullState = NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullState == NONE) {
				// Until a direction is chosen, moves are consumed without scrolling anything.
				if (!isRefreshViewScroll(e.getRawX() - mDownX, y - mDownY)) {
					return true;
				}
				// Resynced so the first step counts from here rather than from the down point,
				// which avoids a jump by the slop distance.
				mLastY = y;
			}
			float dy = y - mLastY;
			mLastY = y;
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(dy);
			} else {
				footerPrepareToRefresh(dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullState == PULL_DOWN_STATE) {
				if (mHeaderState == RELEASE_TO_REFRESH) {
					headerRefreshing();
				} else {
					// Released short of the threshold, so the layout springs back to rest.
					smoothScrollTo(0);
				}
			} else if (mPullState == PULL_UP_STATE) {
				if (mFooterState == RELEASE_TO_REFRESH) {
					footerRefreshing();
				} else {
					smoothScrollTo(0);
				}
			}
			mPullState = NONE;
			return true;
		}
		return super.onTouchEvent(e);
	}

	/** 竖直拖动超过阈值、内容已到顶(底)且允许时，开始下拉(上拉) */
	private boolean isRefreshViewScroll(float deltaX, float deltaY) {
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		// Small moves and mostly sideways moves are ignored, so dx 30 with dy 20 stays with the
		// child.
		if (Math.abs(deltaY) < mTouchSlop || Math.abs(deltaX) > Math.abs(deltaY)) {
			return false;
		}
		if (deltaY > 0 && canPullHead() && isContentAtTop()) {
			mPullState = PULL_DOWN_STATE;
		} else if (deltaY < 0 && canPullFoot() && isContentAtBottom()) {
			mPullState = PULL_UP_STATE;
		} else {
			return false;
		}
		mScroller.forceFinished(true);
		removeCallbacks(mScrollStep);
		// The pull starts from the current offset, so a drag caught during a spring-back carries
		// on from where the view is; scrollY −40 gives mPull 40.
		mPull = Math.abs(getScrollY());
		return true;
	}

	private boolean canPullHead() {
		return isHeadOn && mOnHeaderRefreshListener != null;
	}

	private boolean canPullFoot() {
		// Pull-up is allowed when there is more data, when isExtend is set, or when a bottom text
		// exists to show.
		return isFootOn && mOnFooterRefreshListener != null && (canLoadMore() || isExtend || mBottomText != null);
	}

	/** 还有下一页（没设 IsCanRefresh 时总是有） */
	private boolean canLoadMore() {
		return mIsCanRefresh == null || mIsCanRefresh.isCanRefresh();
	}

	private boolean isContentAtTop() {
		if (mAdapterView != null) {
			View child = mAdapterView.getChildAt(0);
			return mAdapterView.getCount() == 0 || child == null
					|| (mAdapterView.getFirstVisiblePosition() == 0 && child.getTop() >= mAdapterView.getPaddingTop());
		}
		return mScrollView == null || mScrollView.getScrollY() <= 0;
	}

	private boolean isContentAtBottom() {
		if (mAdapterView != null) {
			int count = mAdapterView.getCount();
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			return count == 0 || last == null || (mAdapterView.getLastVisiblePosition() == count - 1
					&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom());
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// The scroll view counts as at its bottom once its child's height fits within the
			// visible height plus the scrolled distance.
			return child == null || child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY();
		}
		// With no content view found, both ends count as reached.
		return true;
	}

	private void headerPrepareToRefresh(float dy) {
		// Adds half the finger movement, clamped between 0 and three header heights, so a 60 px
		// drag adds 30 px. The label changes only when mPull crosses the header height.
		mPull = Math.max(0, Math.min(mPull + dy / 2, mHeaderHeight * 3));
		// A negative scroll moves the content down and brings the header above it into view.
		scrollTo(0, -(int) mPull);
		if (mPull >= mHeaderHeight && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderState = RELEASE_TO_REFRESH;
			mHeaderText.setText("松开刷新");
		} else if (mPull < mHeaderHeight && mHeaderState != PULL_TO_REFRESH) {
			resetHeader();
		}
	}

	private void footerPrepareToRefresh(float dy) {
		mPull = Math.max(0, Math.min(mPull - dy / 2, mFooterHeight * 3));
		scrollTo(0, (int) mPull);
		// With no more data, the footer only shows the bottom text and stays at PULL_TO_REFRESH,
		// so releasing springs back without loading.
		if (!canLoadMore()) {
			mFooterState = PULL_TO_REFRESH;
			mFooterText.setText(mBottomText == null ? "" : mBottomText);
		} else if (mPull >= mFooterHeight && mFooterState != RELEASE_TO_REFRESH) {
			mFooterState = RELEASE_TO_REFRESH;
			mFooterText.setText("松开加载更多");
		} else if (mPull < mFooterHeight) {
			resetFooter();
		}
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// The layout rests one header height down, so the header stays visible while refreshing.
		smoothScrollTo(-mHeaderHeight);
		mHeaderText.setText("正在刷新...");
		mHeaderProgress.setVisibility(View.VISIBLE);
		if (mHeaderProgressBar != null) {
			mHeaderProgressBar.setVisibility(View.VISIBLE);
		}
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// The layout rests one footer height up, so the footer stays visible while loading.
		smoothScrollTo(mFooterHeight);
		mFooterText.setText("正在加载...");
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void resetHeader() {
		mHeaderState = PULL_TO_REFRESH;
		mHeaderText.setText("下拉刷新");
		mHeaderProgress.setVisibility(View.GONE);
	}

	private void resetFooter() {
		mFooterState = PULL_TO_REFRESH;
		// mFooterText is still null until onFinishInflate builds the footer, for example when the
		// constructor or setDefOnFoot calls this first.
		if (mFooterText != null) {
			mFooterText.setText("上拉加载更多");
			mFooterProgress.setVisibility(View.GONE);
		}
	}

	/** 逐帧滚到 y（不依赖绘制） */
	private final Runnable mScrollStep = new Runnable() {
		public void run() {
			// Advances the Scroller and reposts about every 16 ms until it finishes. Because it
			// runs as a posted runnable, motion does not wait for a redraw.
			if (mScroller.computeScrollOffset()) {
				scrollTo(0, mScroller.getCurrY());
				postDelayed(this, 16);
			}
		}
	};

	private void smoothScrollTo(int y) {
		mScroller.forceFinished(true);
		removeCallbacks(mScrollStep);
		// Animates over 250 ms from the current offset to y; any earlier animation is cancelled
		// first.
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
		post(mScrollStep);
	}

	/** 不经手势，直接进入头部刷新（会回调 onHeaderRefresh） */
	public void headerInitRefreshing() {
		// Ignored while either bar is already refreshing.
		if (mHeaderState != REFRESHING && mFooterState != REFRESHING) {
			headerRefreshing();
		}
	}

	public void onHeaderRefreshComplete() {
		resetHeader();
		if (mHeaderProgressBar != null) {
			mHeaderProgressBar.setVisibility(View.GONE);
		}
		smoothScrollTo(0);
	}

	public void onFooterRefreshComplete() {
		resetFooter();
		smoothScrollTo(0);
	}

	/** 打开上拉并恢复尾部的默认状态 */
	public void setDefOnFoot() {
		isFootOn = true;
		resetFooter();
	}

	/** 关闭上拉 */
	public void setNotOnFoot() {
		isFootOn = false;
	}

	/** 关闭下拉 */
	public void setNotOnHead() {
		isHeadOn = false;
	}

	/** 没有更多数据时上拉显示的文字 */
	public void setBottomText(String text) {
		mBottomText = text;
	}

	/** true：没有更多数据、也没有 setBottomText 时仍可上拉（松手弹回） */
	public void setIsExtend(boolean isExtend) {
		this.isExtend = isExtend;
	}

	/**
	 * Returns 4 (REFRESHING) while the footer is loading, 3 past the release threshold, and 2
	 * otherwise.
	 */
	public int getFootState() {
		return mFooterState;
	}

	/** 头部刷新时一并显示的进度控件（布局里另放的） */
	public void setHeaderProgressBar(View progressBar) {
		mHeaderProgressBar = progressBar;
	}

	public void setIsCanRefresh(IsCanRefresh isCanRefresh) {
		mIsCanRefresh = isCanRefresh;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}
}
