/*
 * Supplies wheel rows as centered single-line TextViews. getItem checks the index against
 * getItemsCount, reuses convertView when it is a TextView or else builds a styled one, then shows
 * getItemText or blank for null. Observer registration does nothing, so wheels using this adapter
 * are never told of data changes by it.
 */
package com.jalleto.customer.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮适配器的基类：每项一个居中的 TextView，文字由子类的 getItemText 给出。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/** 第 index 项的文字 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes give null, which WheelView's itemView neither caches nor measures.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
		CharSequence text = getItemText(index);
		view.setText(text == null ? "" : text);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
		view.setText("");
		return view;
	}

	private TextView newTextView() {
		TextView view = new TextView(context);
		// 8dp of top and bottom padding, converted to pixels, which with the 17sp text sets the
		// row height WheelView measures.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, pad, 0, pad);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		view.setTextColor(0xff333333);
		view.setSingleLine();
		return view;
	}

	/** 各项建好后不再变，不通知观察者 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
