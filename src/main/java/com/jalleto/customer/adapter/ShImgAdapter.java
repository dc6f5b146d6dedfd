/*
 * A thumbnail grid like its parent, but the cell height follows the app's screen width: 80 dp
 * below 720, 96 dp otherwise.
 */
package com.jalleto.customer.adapter;

import android.app.Activity;

import com.jalleto.customer.main.MainApp;

/**
 * 晒单图片缩略图网格（每行三张，行高见调用处 86dp / 102dp）
 */
public class ShImgAdapter extends GsDetailImgAdapter {

	public ShImgAdapter(String[] thumbs, Activity activity) {
		super(thumbs, activity);
	}

	@Override
	protected int heightDp() {
		return MainApp.getAppInstance().getScreenWidth() < 720 ? 80 : 96;
	}
}
