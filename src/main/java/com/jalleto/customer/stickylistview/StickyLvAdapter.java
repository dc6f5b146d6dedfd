/*
 * Supplies a brand list to a sticky-header list view. Each row is a white strip with a 40 dp icon
 * loaded by URL, followed by the brand name. Rows that share the first char of their sort letters
 * fall under one grey header, which shows those letters. Header ids come from that first char, so
 * the list must be sorted by it for each group to stay together. getSideBarList walks the same ids
 * to record where each group starts, so a side index can jump there.
 */
package com.jalleto.customer.stickylistview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.sortview.SideBarEntity;
import com.jalleto.customer.sortview.SortModel;
import com.jalleto.customer.tool.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌墙适配器：每行品牌图标 + 名称，按索引字母分组，组头显示字母。列表需已按字母排好序。
 */
public class StickyLvAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private final Context context;
	private final List<SortModel> list;

	public StickyLvAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast straight to a row built below, and its children are read by
		// index (icon at 0, name at 1). That order must stay in step with the construction code.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			int pad = Util.dip2px(context, 10);
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			row.setBackgroundColor(Color.WHITE);
			ImageView icon = new ImageView(context);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			int size = Util.dip2px(context, 40);
			row.addView(icon, new LinearLayout.LayoutParams(size, size));
			TextView name = new TextView(context);
			name.setTextColor(0xff333333);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			name.setPadding(pad, 0, 0, 0);
			row.addView(name);
		}
		SortModel model = list.get(position);
		// Icon and name are set on every bind, recycled or not, so a reused row never keeps the
		// previous brand's icon or name.
		APIManager.loadUrlImage(model.getBrandIcon(), (ImageView) row.getChildAt(0));
		((TextView) row.getChildAt(1)).setText(model.getName());
		return row;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView header = (TextView) convertView;
		if (header == null) {
			int pad = Util.dip2px(context, 10);
			header = new TextView(context);
			header.setPadding(pad, pad / 3, pad, pad / 3);
			header.setBackgroundColor(0xffeeeeee);
			header.setTextColor(0xff666666);
		}
		header.setText(list.get(position).getSortLetters());
		return header;
	}

	@Override
	public long getHeaderId(int position) {
		// The char is widened to a long, so "A" gives 65. getSortLetters must be non-empty, or
		// charAt throws.
		return list.get(position).getSortLetters().charAt(0);
	}

	/** 侧边索引：每个字母及其第一项的位置 */
	public List<SideBarEntity> getSideBarList() {
		List<SideBarEntity> result = new ArrayList<SideBarEntity>();
		for (int i = 0; i < list.size(); i++) {
			// A new entry starts at index 0 and wherever the id differs from the one before it.
			// For example, letters A, A, B give entries at positions 0 and 2.
			if (i == 0 || getHeaderId(i) != getHeaderId(i - 1)) {
				SideBarEntity entity = new SideBarEntity();
				entity.setLetter(list.get(i).getSortLetters());
				entity.setOnListViewIndex(i);
				result.add(entity);
			}
		}
		return result;
	}
}
