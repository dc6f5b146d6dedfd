/*
 * Turns list scroll callbacks into pixel deltas by comparing the first visible child with the one
 * seen on the previous call. scrollPosition sums those deltas, so it drifts whenever the first
 * item changes and the delta is estimated.
 */
package com.manuelpeinado.quickreturnheader;

import android.view.View;
import android.widget.AbsListView;

/**
 * 把列表的 onScroll 换算成上下滑动的像素增量交给监听器；停止滚动时回调 onScrollIdle。
 * 首个可见项不变时增量是精确的，换了首项则按该项高度估算。
 */
public class ListViewScrollObserver implements AbsListView.OnScrollListener {
	private OnListViewScrollListener listener;
	private int lastFirstVisibleItem = -1;
	private int lastTop;
	private int scrollPosition;
	private int lastHeight;

	public interface OnListViewScrollListener {
		void onScrollUpDownChanged(int delta, int scrollPosition, boolean exact);

		void onScrollIdle();
	}

	public void setOnScrollUpAndDownListener(OnListViewScrollListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View firstChild = view.getChildAt(0);
		if (firstChild == null) {
			return;
		}
		int top = firstChild.getTop();
		int height = firstChild.getHeight();
		int delta;
		boolean exact = true;
		// Same first item gives the exact change of its top; the first call only records.
		if (lastFirstVisibleItem == firstVisibleItem) {
			delta = top - lastTop;
		} else if (lastFirstVisibleItem < 0) {
			delta = 0;
		} else if (firstVisibleItem > lastFirstVisibleItem) {
			// Assumes one row of the old height left the top: old top -30, height 100, new top -10
			// gives -80.
			delta = top - lastHeight - lastTop;
			exact = false;
		} else {
			// Assumes the new first row sits just above the old one.
			delta = top + height - lastTop;
			exact = false;
		}
		scrollPosition += delta;
		if (listener != null && delta != 0) {
			listener.onScrollUpDownChanged(delta, scrollPosition, exact);
		}
		lastFirstVisibleItem = firstVisibleItem;
		lastTop = top;
		lastHeight = height;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (listener != null && scrollState == SCROLL_STATE_IDLE) {
			listener.onScrollIdle();
		}
	}
}
