/*
 * Supplies list rows by the view-holder pattern: a subclass inflates the row layout, builds a
 * holder object for it, and binds one item's data into that holder. getView builds the view and
 * holder only when the list offers no recycled view, and stores the holder as the view's tag. On
 * reuse it reads the holder back, and the bind step runs on every call either way.
 */
package com.jalleto.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类给出行视图、ViewHolder 与数据绑定
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context context;
	/**
	 * May be null; getCount then reports zero rows.
	 */
	protected List<T> listData;
	protected LayoutInflater inflater;

	public CommonAdapter(Context context, List<T> listData) {
		this.context = context;
		this.listData = listData;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so shown rows stay as they
	 * are until the caller does.
	 */
	public void setListData(List<T> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the slot, not the item, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object holder;
		if (convertView == null) {
			convertView = buildConvertView(inflater);
			holder = buildHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled view carries the holder that was tagged on it when this adapter built it.
			holder = convertView.getTag();
		}
		bindViewData(holder, listData, position);
		return convertView;
	}

	public abstract View buildConvertView(LayoutInflater inflater);

	public abstract Object buildHolder(View convertView);

	public abstract void bindViewData(Object holder, List<T> listData, int position);
}
