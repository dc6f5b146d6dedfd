package com.jalleto.customer.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.tool.Util;

/**
 * 晒单图片缩略图网格（每行三张，行高见调用处 86dp / 102dp）
 */
public class ShImgAdapter extends BaseAdapter {

	private String[] thumbs;
	private Activity activity;

	public ShImgAdapter(String[] thumbs, Activity activity) {
		this.thumbs = thumbs;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return thumbs == null ? 0 : thumbs.length;
	}

	@Override
	public Object getItem(int position) {
		return thumbs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(activity);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int h = MainApp.getAppInstance().getScreenWidth() < 720 ? 80 : 96;
			iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					Util.dip2px(activity, h)));
		}
		APIManager.loadUrlImage(thumbs[position], iv);
		return iv;
	}
}
