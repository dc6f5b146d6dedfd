/*
 * A single-choice category list that reuses FliterItemAdapter's binding and click handling with
 * its own row layout. The selected row gets a selected background, red text and the pressed icon
 * loaded by URL from the matching DataClassify entry.
 */
package com.jalleto.customer.view.expandtab;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleto.customer.data.DataClassify;
import com.jalleto.customer.main.R;
import com.jalleto.customer.net.APIManager;

import java.util.List;

public class LeftItemAdapter extends FliterItemAdapter {

	/** 分类实体类 **/
	DataClassify[] dcs;

	public LeftItemAdapter(Context context, List<String> listData,
			DataClassify[] dfs) {
		super(context, listData);
		// The row layout must contain item_bg and img_left.
		layoutId = R.layout.choose_left_item;
		dcs = dfs;
	}

	/**
	 * No refresh is triggered here, so rows change only at their next bind.
	 */
	public void updateDataClassify(DataClassify[] dcs) {
		this.dcs = dcs;
	}

	@Override
	void updateView(View view, int position) {
		TextView txt;
		ImageView imv;
		txt = (TextView) view.findViewById(R.id.txt);
		imv = (ImageView) view.findViewById(R.id.img_left);
		// dcs is indexed by list position, so it needs at least as many entries as listData.
		if (position == selectedPos) {
			view.findViewById(R.id.item_bg).setBackgroundResource(
					R.drawable.choose_left_bg_sele);
			txt.setTextColor(Color.parseColor("#ef485a"));
			APIManager.loadUrlImageNoIcon(dcs[position].catPressIcon, imv);
		} else {
			APIManager.loadUrlImageNoIcon(dcs[position].catIcon, imv);
			txt.setTextColor(Color.parseColor("#3e3e3e"));
			view.findViewById(R.id.item_bg)
					.setBackgroundColor(Color.parseColor("#00000000"));
		}
	}

}
