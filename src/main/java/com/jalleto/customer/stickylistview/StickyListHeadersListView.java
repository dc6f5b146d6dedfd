/*
 * Wraps an inner ListView in a FrameLayout and lays one floating header view on top of it.
 * WrapperAdapter feeds the list one WrapperView per adapter position, putting the section header
 * above each row whose header id differs from the row before. On every scroll, updateHeader reads
 * the header id of the first visible row and swaps the floating header when that id changes. It
 * also pads the list when the list must not draw under the header, and shifts the header up as the
 * next section's first row reaches it. Adapter data changes clear the floating header and are
 * passed on to the wrapper.
 */
package com.jalleto.customer.stickylistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 分组列表：每组第一项上方带组头（StickyListHeadersAdapter.getHeaderView），
 * 滚动时当前组的组头固定在顶部，下一组的组头上来时把它顶走。列表位置与适配器位置一一对应。
 */
public class StickyListHeadersListView extends FrameLayout {

	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky);
	}

	public interface OnStickyHeaderOffsetChangedListener {
		void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
	}

	public interface OnStickyHeaderChangedListener {
		void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId);
	}

	private final ListView mList;
	private StickyListHeadersAdapter mAdapter;
	private final WrapperAdapter mWrapper = new WrapperAdapter();
	private View mHeader;
	/**
	 * Null means no floating header is shown, so the next updateHeader builds one.
	 */
	private Long mHeaderId;
	/**
	 * mHeaderPosition is the row whose header became sticky; mHeaderOffset is the last translation
	 * applied to the header, 0 or negative.
	 */
	private int mHeaderPosition, mHeaderOffset;
	private boolean mAreHeadersSticky = true, mDrawingListUnderStickyHeader = true;
	private OnHeaderClickListener mOnHeaderClickListener;
	private OnStickyHeaderOffsetChangedListener mOnOffsetChangedListener;
	private OnStickyHeaderChangedListener mOnHeaderChangedListener;

	/**
	 * Header ids may shift after a data change, so the floating header is dropped before the
	 * wrapper tells the ListView to reload.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			clearHeader();
			mWrapper.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			clearHeader();
			mWrapper.notifyDataSetInvalidated();
		}
	};

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mList = new ListView(context);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateHeader(firstVisibleItem);
			}
		});
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Moves the observer from the old adapter to the new one; the same wrapper is set again so the
	 * ListView reloads, and it reads mAdapter live, giving a count of 0 for null.
	 */
	public void setAdapter(StickyListHeadersAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		clearHeader();
		mList.setAdapter(mWrapper);
	}

	public void setOnHeaderClickListener(OnHeaderClickListener l) {
		mOnHeaderClickListener = l;
	}

	public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener l) {
		mOnHeaderChangedListener = l;
	}

	public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener l) {
		mOnOffsetChangedListener = l;
	}

	/** false 时列表从固定组头下方开始 */
	public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
		mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
		updateHeader(mList.getFirstVisiblePosition());
	}

	public void setAreHeadersSticky(boolean areHeadersSticky) {
		mAreHeadersSticky = areHeadersSticky;
		clearHeader();
		updateHeader(mList.getFirstVisiblePosition());
	}

	/**
	 * Touch listeners go to the inner ListView, not to this FrameLayout.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		mList.setOnTouchListener(l);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mList.setOnItemClickListener(listener);
	}

	public void setSelection(int position) {
		mList.setSelection(position);
	}

	/**
	 * E.g. header ids [7, 7, 9] make positions 0 and 2 section starts.
	 */
	private boolean isFirstInSection(int position) {
		return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
	}

	private void clearHeader() {
		if (mHeader != null) {
			removeView(mHeader);
		}
		mHeader = null;
		mHeaderId = null;
		mHeaderOffset = 0;
	}

	private void updateHeader(int first) {
		// Each of these cases leaves no floating header on screen.
		if (mAdapter == null || mAdapter.getCount() == 0 || !mAreHeadersSticky || first >= mAdapter.getCount()) {
			clearHeader();
			return;
		}
		long headerId = mAdapter.getHeaderId(first);
		if (mHeaderId == null || mHeaderId != headerId) {
			// The current header is offered for reuse; it is re-added only when the adapter
			// returns a different view.
			View header = mAdapter.getHeaderView(first, mHeader, this);
			if (header != mHeader) {
				if (mHeader != null) {
					removeView(mHeader);
				}
				addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				mHeader = header;
			}
			mHeaderId = headerId;
			mHeaderPosition = first;
			// The listener reads mHeaderPosition and mHeaderId when clicked, so it reports the
			// latest sticky section, with currentlySticky true.
			mHeader.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mOnHeaderClickListener != null) {
						mOnHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, v, mHeaderPosition, mHeaderId, true);
					}
				}
			});
			if (mOnHeaderChangedListener != null) {
				mOnHeaderChangedListener.onStickyHeaderChanged(this, mHeader, first, headerId);
			}
		}
		// Measured with the exact view width and unspecified height, giving the header's natural
		// height before it has been laid out.
		mHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int headerHeight = mHeader.getMeasuredHeight();
		// When the list must not draw under the header, top padding equal to the header height
		// starts the first row below it.
		mList.setPadding(0, mDrawingListUnderStickyHeader ? 0 : headerHeight, 0, 0);
		// 下一组的组头顶上来时，固定组头跟着上移
		int offset = 0;
		// Scans the visible rows after the first for the next section start; e.g. a 40px header
		// with that row's top at 25 gives offset -15, pushing the header 15px up. Only the first
		// such row counts, because of the break.
		for (int i = 1; i < mList.getChildCount(); i++) {
			if (first + i < mAdapter.getCount() && isFirstInSection(first + i)) {
				int top = mList.getChildAt(i).getTop();
				if (top < headerHeight) {
					offset = top - headerHeight;
				}
				break;
			}
		}
		mHeader.setTranslationY(offset);
		if (offset != mHeaderOffset) {
			mHeaderOffset = offset;
			if (mOnOffsetChangedListener != null) {
				// Listeners get the push as a positive number of pixels, 15 in the example above.
				mOnOffsetChangedListener.onStickyHeaderOffsetChanged(this, mHeader, -offset);
			}
		}
	}

	/** 列表项外包一层：组内第一项时上面加组头 */
	private class WrapperAdapter extends BaseAdapter {
		public int getCount() {
			return mAdapter == null ? 0 : mAdapter.getCount();
		}

		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		/**
		 * Reuses a recycled WrapperView and hands its earlier item and header back to the adapter
		 * for reuse.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView : new WrapperView(getContext());
			View item = mAdapter.getView(position, wrapper.item, wrapper);
			View header = null;
			if (isFirstInSection(position)) {
				header = mAdapter.getHeaderView(position, wrapper.header, wrapper);
				// Row headers report currentlySticky false and look up the header id at click
				// time; with no listener the click handler is cleared.
				header.setOnClickListener(mOnHeaderClickListener == null ? null : new OnClickListener() {
					public void onClick(View v) {
						mOnHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, v, position, mAdapter.getHeaderId(position), false);
					}
				});
			}
			wrapper.update(item, header);
			return wrapper;
		}
	}

	private static class WrapperView extends LinearLayout {
		/**
		 * The last views shown; header keeps its old value when a row has none, so it can be
		 * offered for reuse later.
		 */
		View item, header;

		WrapperView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void update(View item, View header) {
			removeAllViews();
			if (header != null) {
				// A view can have only one parent, and a header may still hang on another one, so
				// it is detached first.
				if (header.getParent() != null) {
					((ViewGroup) header.getParent()).removeView(header);
				}
				addView(header);
				this.header = header;
			}
			// After removeAllViews the item's parent can only be another view group, which must
			// give it up before addView.
			if (item.getParent() != null && item.getParent() != this) {
				((ViewGroup) item.getParent()).removeView(item);
			}
			addView(item);
			this.item = item;
		}
	}
}
