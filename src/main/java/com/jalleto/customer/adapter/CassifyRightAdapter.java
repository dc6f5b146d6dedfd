/*
 * Lists the sub-categories of one left-hand category as text rows over a DataClassify array. The
 * highlight belongs to a pair of positions. updateData swaps in the data for a newly viewed left
 * position, kept in selectLeftPositionTem, without moving the selection. updateSelectPositon then
 * commits that left position together with the tapped right position. A row is highlighted only
 * while the viewed left position equals the committed one and its index is the selected right
 * position.
 */
package com.jalleto.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalleto.customer.data.DataClassify;
import com.jalleto.customer.main.R;

public class CassifyRightAdapter extends BaseAdapter{

	private DataClassify[] dataClassify;
	private Context context;
	/**
	 * Left position whose data is shown now; it stays 0 until updateData sets it, since the
	 * constructor leaves it unset.
	 */
	private int selectLeftPositionTem;
	private int selectLeftPosition;
	private int selectRightPosition;
	
	public CassifyRightAdapter(DataClassify[] dataClassify, Context context,int selectLeftPosition, int selectRightPosition) {
		super();
		this.selectLeftPosition = selectLeftPosition;
		this.selectRightPosition = selectRightPosition;
		this.dataClassify = dataClassify;
		this.context = context;
	}



	public void updateSelectPositon(int selectRightPosition){
		selectLeftPosition = selectLeftPositionTem;
		this.selectRightPosition = selectRightPosition;
		this.notifyDataSetChanged();
	}

	public void updateData(DataClassify[] dataClassify,int selectLeftPositionTem) {
		this.dataClassify = dataClassify;
		this.selectLeftPositionTem = selectLeftPositionTem;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// An empty array yields an empty list; the array must not be null.
		return dataClassify.length;
	}

	@Override
	public Object getItem(int position) {
		return dataClassify[position];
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_classify, null);
			viewHold.content = (TextView) convertView.findViewById(R.id.item_search_classify_content);
			viewHold.content = (TextView) convertView.findViewById(R.id.item_search_classify_content);
			viewHold.line = convertView.findViewById(R.id.item_search_classify_line);
			convertView.setTag(viewHold);
		}else{
			viewHold = (ViewHold) convertView.getTag();
		}

		viewHold.content.setText(dataClassify[position].catName);
		// E.g. with the selection committed at left 2, right 1, updateData(data, 3) shows no
		// highlight, and updateData(data, 2) highlights row 1 again.
		if(selectLeftPositionTem==selectLeftPosition && selectRightPosition ==position){
			viewHold.content.setTextColor(Color.parseColor("#ef485a"));
			viewHold.line.setBackgroundColor(Color.parseColor("#ef485a"));
		}else{
			viewHold.content.setTextColor(Color.parseColor("#3e3e3e"));
			viewHold.line.setBackgroundColor(Color.parseColor("#d4d4d4"));
		}
		// The last row's divider keeps its space but is not drawn; other rows set it visible again
		// because views are recycled.
		if(position==dataClassify.length-1){
			viewHold.line.setVisibility(View.INVISIBLE);
		}else{
			viewHold.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHold{
		private TextView content;
		private View line;
	}
}
