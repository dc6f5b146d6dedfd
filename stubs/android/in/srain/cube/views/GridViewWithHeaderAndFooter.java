// Stand-in for GridViewWithHeaderAndFooter (in.srain.cube.views, an AAR not served): a GridView
// whose header and footer views each take a whole row. The set adapter is wrapped; headers and
// footers may be added or removed before or after setAdapter.
package in.srain.cube.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GridViewWithHeaderAndFooter extends GridView {

	private final List<View> headers = new ArrayList<View>();
	private final List<View> footers = new ArrayList<View>();
	private final List<RowView> headerRows = new ArrayList<RowView>();
	private final List<RowView> footerRows = new ArrayList<RowView>();
	private Wrapper wrapper;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		add(v, headers, headerRows);
	}

	public void addFooterView(View v) {
		add(v, footers, footerRows);
	}

	public boolean removeHeaderView(View v) {
		return remove(v, headers, headerRows);
	}

	public boolean removeFooterView(View v) {
		return remove(v, footers, footerRows);
	}

	public int getHeaderViewCount() {
		return headers.size();
	}

	/** height in px of header index */
	public int getHeaderHeight(int index) {
		View v = headers.get(index);
		return v.getHeight() > 0 ? v.getHeight() : v.getMeasuredHeight();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (wrapper != null)
			wrapper.detach();
		wrapper = new Wrapper(adapter);
		super.setAdapter(wrapper);
	}

	private void add(View v, List<View> views, List<RowView> rows) {
		RowView row = new RowView(getContext());
		row.addView(v);
		views.add(v);
		rows.add(row);
		if (wrapper != null)
			wrapper.notifyDataSetChanged();
	}

	private boolean remove(View v, List<View> views, List<RowView> rows) {
		int i = views.indexOf(v);
		if (i < 0)
			return false;
		views.remove(i);
		rows.remove(i).removeView(v);
		if (wrapper != null)
			wrapper.notifyDataSetChanged();
		return true;
	}

	private int columns() {
		return Math.max(1, getNumColumns());
	}

	/** holds a header or footer at the grid's full inner width, from the grid's left padding */
	private class RowView extends FrameLayout {
		RowView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			GridViewWithHeaderAndFooter g = GridViewWithHeaderAndFooter.this;
			int w = g.getMeasuredWidth() - g.getPaddingLeft() - g.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(w, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// the first column may start after a spacing: draw from the grid's padding
			setTranslationX(GridViewWithHeaderAndFooter.this.getPaddingLeft() - l);
			super.onLayout(changed, l, t, r, b);
		}
	}

	/** an empty cell filling a header, footer or last item row; as tall as the cell to its left */
	private static class FillView extends View {
		FillView(Context context) {
			super(context);
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int h = 0;
			if (getParent() instanceof ViewGroup) {
				ViewGroup p = (ViewGroup) getParent();
				int i = p.indexOfChild(this);
				if (i > 0)
					h = p.getChildAt(i - 1).getMeasuredHeight();
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
		}
	}

	private class Wrapper extends BaseAdapter {
		private final ListAdapter inner;
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		Wrapper(ListAdapter inner) {
			this.inner = inner;
			if (inner != null)
				inner.registerDataSetObserver(observer);
		}

		void detach() {
			if (inner != null)
				inner.unregisterDataSetObserver(observer);
		}

		private int innerCount() {
			return inner == null ? 0 : inner.getCount();
		}

		/** empty cells after the last item, so the footers start a new row */
		private int itemFill() {
			int rest = innerCount() % columns();
			return footers.isEmpty() || rest == 0 ? 0 : columns() - rest;
		}

		/** position in the inner adapter, or -1 for a header, footer or empty cell */
		private int innerPosition(int position) {
			int p = position - headers.size() * columns();
			return p >= 0 && p < innerCount() ? p : -1;
		}

		public int getCount() {
			return (headers.size() + footers.size()) * columns() + innerCount() + itemFill();
		}

		public Object getItem(int position) {
			int p = innerPosition(position);
			return p < 0 ? null : inner.getItem(p);
		}

		public long getItemId(int position) {
			int p = innerPosition(position);
			return p < 0 ? -1 : inner.getItemId(p);
		}

		@Override
		public boolean hasStableIds() {
			return inner != null && inner.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return headers.isEmpty() && footers.isEmpty() && (inner == null || inner.areAllItemsEnabled());
		}

		@Override
		public boolean isEnabled(int position) {
			int p = innerPosition(position);
			return p >= 0 && inner.isEnabled(p);
		}

		/** header, footer and empty cells are never recycled */
		@Override
		public int getItemViewType(int position) {
			int p = innerPosition(position);
			return p < 0 ? IGNORE_ITEM_VIEW_TYPE : inner.getItemViewType(p);
		}

		/** the inner types, plus one for each header and footer and one for each kind of empty cell */
		@Override
		public int getViewTypeCount() {
			return (inner == null ? 1 : inner.getViewTypeCount()) + headers.size() + footers.size() + 2;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			int p = innerPosition(position);
			if (p >= 0)
				return inner.getView(p, convertView, parent);
			int n = columns();
			int head = headers.size() * n;
			int rest = position < head ? position : position - head - innerCount() - itemFill();
			if (rest < 0 || rest % n != 0)
				return new FillView(parent.getContext());
			return position < head ? headerRows.get(rest / n) : footerRows.get(rest / n);
		}
	}
}
