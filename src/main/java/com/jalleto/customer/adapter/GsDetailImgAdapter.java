/*
 * Shows an array of image URLs as a grid of fixed-height, center-cropped image cells, one cell per
 * URL. Cells are plain ImageViews created in code. A recycled cell is reused as is and only gets
 * the new image load. Subclasses change the cell height by overriding heightDp.
 */
package com.jalleto.customer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.tool.Util;

/**
 * 商品详情页推荐商品图片网格
 */
public class GsDetailImgAdapter extends BaseAdapter {

	private String[] imgUrls;
	private Context context;

	public GsDetailImgAdapter(String[] imgUrls, Context context) {
		this.imgUrls = imgUrls;
		this.context = context;
	}

	@Override
	public int getCount() {
		return imgUrls == null ? 0 : imgUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return imgUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every cell this adapter returns is an ImageView.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The dp height is converted to pixels once, when the cell is created, so a recycled
			// cell keeps the height it was built with.
			iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					Util.dip2px(context, heightDp())));
		}
		APIManager.loadUrlImage(imgUrls[position], iv);
		return iv;
	}

	/** 每张图的高度 (dp) */
	protected int heightDp() {
		return 100;
	}
}
