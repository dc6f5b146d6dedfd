/*
 * Shows filter options as grid cells and marks every position found in the selection list, so
 * several options can be chosen at once. The selection list is held by reference and
 * getSelectPostion returns that same list, so in-place changes to it show on the next rebind.
 */
package com.jalleto.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalleto.customer.main.R;

import java.util.List;

public class FilterGvAdapter extends BaseAdapter{
	
	private Context context;
	private String[] typeName;
	private List<Integer> selecPosition;
	
	public FilterGvAdapter(Context context, 
			String[] classify,List<Integer> stringSpace) {
		super();
		this.context = context;
		typeName = classify;
		this.selecPosition = stringSpace;
	}

	@Override
	public int getCount() {
		return typeName.length;
	}
	
	/**
	 * A null argument keeps the current value, so updateData(null, null) only rebinds, e.g. after
	 * the selection list was changed in place.
	 */
	public void updateData(String[] typeNames,List<Integer> selecPositions){
		if(typeNames!=null){
			this.typeName = typeNames;
		}
		if(selecPositions!=null){
			this.selecPosition = selecPositions;
		}
		this.notifyDataSetChanged();
	}
	
	public List<Integer> getSelectPostion(){
		return selecPosition;
	}

	@Override
	public Object getItem(int position) {
		return typeName[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if(convertView==null){
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_filter, null);
			viewHold.content = (TextView) convertView.findViewById(R.id.item_gv_filter_text);
			convertView.setTag(viewHold);
		}else{
			viewHold = (ViewHold) convertView.getTag();
		}
		
		viewHold.content.setText(typeName[position]);
		
		//把多选的位置都改变颜色
		if(selecPosition.contains(position)){
			viewHold.content.setBackgroundResource(R.drawable.order_item_bg_sele);
			viewHold.content.setTextColor(Color.parseColor("#ef485a"));
		}else{
			viewHold.content.setBackgroundResource(R.drawable.order_item_bg_notsele);
			viewHold.content.setTextColor(Color.parseColor("#000000"));
		}
		return convertView;
	}

	class ViewHold{
		private TextView content;
	}
}
