/*
 * Splits getView into initView for rows with no view to recycle and rebuildView for recycled ones,
 * then calls updateView on the result. Subclasses supply the data list through dataProvider, which
 * clear() empties, and they share the static gs_height.
 */
package com.jalleto.customer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ImageLoaderAdapter extends BaseAdapter {
	private static final String TAG = "ImageLoaderAdapter";
	
	static int gs_height;
	/**
	 * <code>高/宽 1.40625</code>
	 */
	public static final float hh_ww = 1.40625f;
	
	abstract public List dataProvider();
	
	abstract public View initView(int position, View view, ViewGroup viewGroup);
	
	abstract public View rebuildView(int position, View view, ViewGroup viewGroup);
	
	
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = initView(position, view, viewGroup);
		}else{
			view = rebuildView(position, view, viewGroup);
		}
		updateView(position, view);
		return view;
	}


	/**
	 * Does nothing by default; runs after every initView or rebuildView.
	 */
	public void updateView(int position, View view){}
	
	public void clear(){
		dataProvider().clear();
	}
}
