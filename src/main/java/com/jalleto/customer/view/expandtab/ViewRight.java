/*
 * Single-column list of sort options loaded from a string-array resource; each of the three
 * constructors runs init to inflate the layout and wire the adapter. A click reports the item's
 * index to the listener and stores that item's text as the app-wide filter value. Both happen only
 * when a listener is set. reset moves the highlight back to the first item.
 */
package com.jalleto.customer.view.expandtab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 仿右侧条目界面，适用于仅需要一列显示的筛选条件 如排序
 */
public class ViewRight extends RelativeLayout implements ViewBaseAction {
	/** 上下文 */
	private Context mContext;

	private ListView mListView;
	private FliterItemAdapter adapter;
	private OnSelectListener mOnSelectListener;
	private String[] items;

	public ViewRight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ViewRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewRight(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_right, this, true);

		mListView = (ListView) findViewById(R.id.listView);
		// items is kept as a field so the click handler can turn a position back into its text.
		items = getResources().getStringArray(R.array.sort_items);
		ArrayList<String> ls = new ArrayList<String>();
		for (int i = 0; i < items.length; i++)
			ls.add(items[i]);

		adapter = new FliterItemAdapter(context, ls, true, true, false);

		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new FliterItemAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int pos, List<Integer> mSelectdPosArr, boolean isFilterRightMoreChoose, boolean showFilterDialog) {
				if (mOnSelectListener != null) {
					mOnSelectListener.updateIndexValue(pos);
					// Runs after the listener, so the listener still sees the previous app-wide
					// filter value.
					MainApp.getAppInstance().setFilter_value(items[pos]);
				}
			}
		});

	}

	/**
	 * Resets only the highlight; the listener is not called and the stored filter value is kept.
	 */
	public void reset() {
		adapter.resetSelected(0, null);
		adapter.notifyDataSetChanged();
	}

	public void hide() {
	}

	public void show() {
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void updateIndexValue(int position);
	}

}
