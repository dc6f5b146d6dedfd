/*
 * Extends GoodAdapter so that a list with exactly one good still fills two grid cells, the second
 * being a blank filler.
 */
package com.jalleto.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.main.MainApp;

import java.util.List;

public class SpecialGoodAdapter  extends GoodAdapter{
 
	public SpecialGoodAdapter(Context mContext, List<DataGoods> list,	String TopImgPath) {
		super(mContext, list);
	}
    
	
	@Override
	public int getCount() { 
			// One good gives a count of 2; any other size, zero included, is used as is.
			return goods.size() == 1 ? 2 : goods.size(); 
	}
 
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position == 1 && goods.size() == 1){
			convertView = new View( context);
			// The filler is half the screen width wide and as tall as the inherited gs_height,
			// with a white background.
			convertView.setLayoutParams(new AbsListView.LayoutParams(MainApp.getAppInstance().getScreenWidth() / 2, gs_height) );  
			convertView.setBackgroundColor( Color.parseColor("#ffffff"));
		}else
			convertView = super.getView(position, convertView, parent);
		return convertView;
	}

	
	public void setNotifyDataChange(List<DataGoods> goodsList) {
		this.goods = goodsList;
		notifyDataSetChanged();
	}
}
