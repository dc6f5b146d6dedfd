/*
 * A horizontally scrolling strip of equal-width tabs bound to a ViewPager, one tab per page,
 * titled from the adapter. It registers itself as the pager's page-change listener. Changes from
 * the pager and from tab clicks both go through setCurrentItem, which keeps mSelectedIndex and the
 * tab colours in step. Every pager callback is forwarded to an optional outside listener.
 * dispatchDraw paints a 2 dp underline under the selected tab, after drawing the children.
 * setViewPager must run before setCurrentItem or notifyDataSetChanged, which throw or fail without
 * a bound pager.
 */
package com.jalleto.customer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标题栏：每页一个标签（PagerAdapter.getPageTitle），点标签翻页，当前页标签红字加下划线。
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
	private static final int COLOR_SELE = 0xffef485a, COLOR_NORMAL = 0xff666666;
	private final LinearLayout mTabLayout;
	private final Paint mLinePaint = new Paint();
	private ViewPager mViewPager;
	/**
	 * Outside listener for page events. The pager now reports to this view, which passes each
	 * callback on here.
	 */
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Index of the highlighted tab; dispatchDraw also reads it to place the underline.
	 */
	private int mSelectedIndex;

	private final OnClickListener mTabClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tab's tag is its index, set when the tabs are built in notifyDataSetChanged.
			setCurrentItem((Integer) v.getTag());
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLinePaint.setColor(COLOR_SELE);
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		// This replaces any listener set on the pager before. Callers that need page events should
		// pass their listener to this view's setOnPageChangeListener instead.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		// All tabs are rebuilt from scratch. Width 0 with weight 1 makes them equal, and
		// fillViewport stretches them across the strip when their total is narrower.
		for (int i = 0, count = adapter.getCount(); i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setTag(i);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, 0, pad, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setText(adapter.getPageTitle(i));
			tab.setOnClickListener(mTabClick);
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Clamps the kept selection when pages were removed, so index 4 with 3 pages becomes 2.
		// With no pages it becomes −1, and max lifts it to 0.
		if (mSelectedIndex >= adapter.getCount()) {
			mSelectedIndex = adapter.getCount() - 1;
		}
		setCurrentItem(Math.max(mSelectedIndex, 0));
		requestLayout();
	}

	@Override
	public void setTitleText(CharSequence text, int depth) {
		if (depth >= 0 && depth < mTabLayout.getChildCount()) {
			((TextView) mTabLayout.getChildAt(depth)).setText(text);
		}
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mSelectedIndex = item;
		// When this changes the page, the pager calls onPageSelected, which re-enters this method
		// with the same item and restyles the same tabs again.
		mViewPager.setCurrentItem(item);
		for (int i = 0, count = mTabLayout.getChildCount(); i < count; i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			tab.setSelected(i == item);
			tab.setTextColor(i == item ? COLOR_SELE : COLOR_NORMAL);
			if (i == item) {
				final View selected = tab;
				// The scroll is posted so it reads tab positions after any pending layout, for
				// example right after the tabs were rebuilt.
				post(new Runnable() {
					public void run() {
						// Centres the tab by subtracting half of the leftover width from its left
						// edge. For example, strip 400, tab 100 at left 350 gives 350 − 150 = 200.
						// Out-of-range values are clamped by the scroll view.
						smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
					}
				});
			}
		}
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// getChildAt returns null for an index outside the children, such as with no tabs, and
		// then no line is drawn.
		View tab = mTabLayout.getChildAt(mSelectedIndex);
		if (tab != null) {
			float h = 2 * getResources().getDisplayMetrics().density;
			canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), mLinePaint);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The tabs catch up with a swipe before the outside listener hears of it.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
