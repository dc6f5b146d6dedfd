/*
 * Draws adapter rows stacked around a centered current item and moves them with touch. Drags add
 * to scrollingOffset, and scrollBy turns each half row of offset into a step of currentItem. On
 * release, snapBack eases the offset back to zero. Row views come from itemView, which reuses each
 * drawing slot's cached view and takes itemHeight from the first row measured. setCurrentItem
 * clamps the index and notifies the changing listeners.
 */
package com.jalleto.customer.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动换项，松手对齐到最近一项；点上下的项直接选中它。
 * 当前项变化时回调 OnWheelChangedListener。
 */
public class WheelView extends View {
	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private int itemHeight;
	/**
	 * Pixel shift of all rows from their aligned place, positive downward.
	 */
	private int scrollingOffset;
	private float lastY, downY;
	private boolean dragged;
	private final int touchSlop;
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * One reusable row view per drawing slot, passed back to the adapter as convertView; five
	 * visible items use slots 0 to 6.
	 */
	private final List<View> itemsCache = new ArrayList<View>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	/** 松手后逐帧回到对齐位置 */
	private final Runnable snapBack = new Runnable() {
		public void run() {
			// Each frame removes a third of the remaining offset, at least one pixel: 30 goes 20,
			// 14, 10, 7, 5, 4, 3, 2, 1, 0.
			int step = Math.max(1, Math.abs(scrollingOffset) / 3);
			scrollingOffset = scrollingOffset > 0 ? Math.max(0, scrollingOffset - step) : Math.min(0, scrollingOffset + step);
			invalidate();
			if (scrollingOffset != 0) {
				postDelayed(this, 16);
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		linePaint.setColor(0xffcccccc);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		invalidateWheel();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/** 可见的项数（奇数时当前项居中） */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Requests clamp to the ends, so 12 on a ten-item wheel selects 9; listeners fire only on
		// a real change.
		index = Math.max(0, Math.min(count - 1, index));
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void invalidateWheel() {
		// Falls back to item 0 if the count shrank past the selection, and clears itemHeight so
		// the next measure or draw takes it from the new rows.
		if (currentItem >= getItemsCount()) {
			currentItem = 0;
		}
		scrollingOffset = 0;
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	private View itemView(int slot, int index, int width) {
		while (itemsCache.size() <= slot) {
			itemsCache.add(null);
		}
		View view = viewAdapter.getItem(index, itemsCache.get(slot), null);
		if (view != null) {
			itemsCache.set(slot, view);
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Only the first measured row sets itemHeight; every row is then laid out at that
			// height.
			if (itemHeight == 0) {
				itemHeight = view.getMeasuredHeight();
			}
			view.layout(0, 0, width, itemHeight);
		}
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (itemHeight == 0 && getItemsCount() > 0 && width > 0) {
			itemView(0, 0, width);
		}
		// Until a row is measured, 40dp per row is assumed, so five visible items ask for 200dp.
		int h = itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(width, resolveSize(h * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (itemHeight == 0) {
			itemView(0, 0, getWidth());
		}
		int centerTop = (getHeight() - itemHeight) / 2;
		// One extra row beyond each side of the visible ones, so rows sliding in during a drag are
		// drawn; five visible items give i from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			View view = itemView(i + half, index, getWidth());
			if (view == null) {
				continue;
			}
			canvas.save();
			canvas.translate(0, centerTop + i * itemHeight + scrollingOffset);
			view.setAlpha(i == 0 ? 1f : 0.5f);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0 || itemHeight == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(snapBack);
			lastY = downY = event.getY();
			dragged = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves count as a drag only past the touch slop from the down point; smaller ones end
			// as a tap.
			if (Math.abs(event.getY() - downY) > touchSlop) {
				dragged = true;
			}
			if (dragged) {
				scrollBy((int) (event.getY() - lastY));
			}
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				// 点中心上下的项：选中它
				int centerTop = (getHeight() - itemHeight) / 2;
				// Whole rows from the center band, floored: half a row above centerTop gives -1,
				// inside the band 0 and nothing changes.
				int rows = (int) Math.floor((event.getY() - centerTop) / itemHeight);
				if (rows != 0) {
					setCurrentItem(currentItem + rows);
				}
			}
			post(snapBack);
			break;
		case MotionEvent.ACTION_CANCEL:
			post(snapBack);
			break;
		}
		return true;
	}

	/** 向下拖 dy 像素：越过半项就换当前项 */
	private void scrollBy(int dy) {
		scrollingOffset += dy;
		int count = getItemsCount();
		int index = currentItem;
		// Each half row crossed steps the index and takes off a row: offset 70 with itemHeight 40
		// becomes two items back, offset -10.
		while (scrollingOffset > itemHeight / 2 && index > 0) {
			index--;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2 && index < count - 1) {
			index++;
			scrollingOffset += itemHeight;
		}
		// 两端最多多拖半项
		scrollingOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollingOffset));
		if (index != currentItem) {
			int offset = scrollingOffset;
			// setCurrentItem zeroes the offset, so it is saved and restored to keep rows under the
			// finger.
			setCurrentItem(index);
			scrollingOffset = offset;
		}
		invalidate();
	}
}
