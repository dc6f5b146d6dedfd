/*
 * Wheel adapter over a list of strings: getItemsCount is the list size, and getItemText returns
 * the entry at an index.
 */
package com.jalleto.customer.wheel;

import android.content.Context;

import java.util.ArrayList;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private ArrayList<String> items;
	public ArrayWheelAdapter(Context context, T items) {
		super(context);
		// A runtime type other than ArrayList throws ClassCastException here.
		this.items = (ArrayList<String>)items;

	}

	@Override
	public CharSequence getItemText(int index) {
		// Out-of-range indexes return null instead of throwing.
		if (index >= 0 && index < items.size()) {
			Object item = items.get(index);
			return item instanceof CharSequence ? (CharSequence)item : item.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}
}
