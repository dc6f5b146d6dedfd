/*
 * Shows the top-level categories as a list of name and icon rows. The row at selectPosition gets
 * the highlight text color, the chosen background drawable and the category's pressed icon.
 * updataSelectPosition and updataData replace the selection and the array, and each rebinds every
 * row. Replacing the data does not reset the selection, so a position past the new array's end
 * matches no row.
 */
package com.jalleto.customer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleto.customer.data.DataClassify;
import com.jalleto.customer.main.R;
import com.jalleto.customer.net.APIManager;

public class ClassifyLeftAdapter extends BaseAdapter{
	
	private Context context;
	private DataClassify[] classifys;
	/**
	 * Index of the highlighted category, starting at the constructor's firstItem.
	 */
	private int selectPosition;

	public ClassifyLeftAdapter(DataClassify[] classifys,Context context,int firstItem) {
		super();
		this.classifys = classifys;
		this.context = context;
		this.selectPosition = firstItem;
	}

	@Override
	public int getCount() {
		return classifys.length;
	}
	
	public void updataSelectPosition(int position){
		this.selectPosition = position;
		this.notifyDataSetChanged();
	}
	
	public void updataData(DataClassify[] classifys){
		this.classifys = classifys;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return classifys[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if(convertView==null){
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_classify, null);
			viewHold.typeName = (TextView) convertView.findViewById(R.id.item_classify_type);
			viewHold.icon = (ImageView) convertView.findViewById(R.id.item_classify_icon);
			viewHold.itemBg = convertView.findViewById(R.id.item_classify_bg);
			convertView.setTag(viewHold);
		}else{
			viewHold = (ViewHold) convertView.getTag();
		}
		
		viewHold.typeName.setText(classifys[position].catName);
		//更改左边选中状态的分类的字的颜色和背景
		if (position == selectPosition) {
			//红色字,选中背景
			viewHold.typeName.setTextColor(Color.parseColor("#ef485a"));
			viewHold.itemBg.setBackgroundResource(R.drawable.classify_item_left_choose_bg);
			// The icon URL is reloaded on every bind, so a recycled row gets the icon of its new
			// position, and the pressed variant only while it is selected.
			APIManager.loadUrlImageNoIcon(classifys[position].catPressIcon,viewHold.icon);
		}else{ 
			//深灰色字底色变浅灰色
			viewHold.typeName.setTextColor(Color.parseColor("#3e3e3e"));
			// A plain color replaces the drawable set on selected rows, so a recycled row loses
			// its highlight background.
			viewHold.itemBg.setBackgroundColor(Color.parseColor("#f8f7f7"));
			APIManager.loadUrlImageNoIcon(classifys[position].catIcon,viewHold.icon);
		}
		return convertView;
	}

	class ViewHold{
		TextView typeName;
		ImageView icon;
		View itemBg;
	}
}
