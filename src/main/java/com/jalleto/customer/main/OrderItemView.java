/*
 * Builds in code a vertical panel of color and size cells, four per row, for one goods item; the
 * dialog copy also gets a price line and a quantity stepper. Choices are written straight into the
 * shared OrderItem. The constructor first normalizes the item against the goods' DataGoodsNorms:
 * an unknown specId clears color and size, and num is raised to the minimum. Selection,
 * availability and drawing all come from norm.attrs: a cell is usable only when some attr with
 * stock above 0 matches it together with the other dimension's current choice. Changes call
 * refreshAll, which redraws this panel and otherView, the copy that shares the same OrderItem.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.data.DataGoodsNorms;
import com.jalleto.customer.data.OrderItem;
import com.jalleto.customer.tool.Util;

/**
 * 商品详情的规格选择（颜色、尺码、数量），直接修改传入的 OrderItem（specId、colorIndex、sizeIndex、num）。
 * 页面内与弹框内各有一份，通过 otherView 互相同步显示。
 */
public class OrderItemView {

	/**
	 * Cells per row; each row's weight sum equals it, so a cell always takes a quarter of the
	 * width, even in a short last row.
	 */
	private static final int COLUMNS = 4;

	public View view;
	public OrderItemView otherView;

	Context ctx;
	OrderItem item;
	DataGoodsNorms norm;
	TextView[] colorCells;
	TextView[] sizeCells;
	TextView tvInfo;
	TextView edit;
	/**
	 * Set by setAllGridNotSele and never cleared: all cells are drawn unselected and grey, and
	 * clicks are ignored.
	 */
	boolean allNotSele;

	/**
	 * @param isDialog 弹框内的一份，带数量选择
	 * @param sizeTableUrl 尺码表地址，可为null
	 * @param isGift 赠送操作（actionId==1）
	 */
	public OrderItemView(Context context, DataGoodsNorms[] norms, boolean isDialog, OrderItem im,
			final String sizeTableUrl, boolean isGift) {
		this.ctx = context;
		this.item = im;
		norm = MainApp.getDataGoodsNormsById(item.gsId, norms);

		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = Util.dip2px(ctx, 10);
		root.setPadding(pad, pad, pad, pad);
		view = root;
		// With no norm for gsId the view is an empty padded layout, the item is left unchanged,
		// and refresh returns early.
		if (norm == null)
			return;

		// 当前规格：由 specId 得到颜色、尺码序号；specId 不是有效规格时视为未选
		DataGoodsNorms.NormAttr cur = getAttr(item.specId);
		// -1 means no choice, and is also used when the goods has no colors (sizes likewise
		// below).
		item.colorIndex = cur == null || !hasColors() ? -1 : cur.color;
		item.sizeIndex = cur == null || !hasSizes() ? -1 : cur.size;
		if (cur == null)
			item.specId = -1;
		// Example: buydown_num 3 and num 1 gives num 3.
		if (item.num < getMinNum())
			item.num = getMinNum();

		if (isDialog) {
			tvInfo = addText(root, "", 15, Color.parseColor("#ef485a"));
		}
		if (hasColors()) {
			addText(root, "颜色", 14, Color.parseColor("#666666"));
			colorCells = addCells(root, norm.colors, true);
		}
		if (hasSizes()) {
			addText(root, "尺码", 14, Color.parseColor("#666666"));
			sizeCells = addCells(root, norm.sizes, false);
			if (!TextUtils.isEmpty(sizeTableUrl)) {
				TextView tvTable = addText(root, "尺码表 >", 13, Color.parseColor("#3a8ee6"));
				tvTable.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(ctx, PromotionDetailActivity.class);
						it.putExtra("PromotionDetailActivity_activeUrl", sizeTableUrl);
						ctx.startActivity(it);
					}
				});
			}
		}
		if (isDialog) {
			addNumRow(root);
		}
		refresh();
	}

	/**
	 * 无库存时：清除选择，所有选项不可选
	 */
	public void setAllGridNotSele() {
		// The flag is set even when norm is null; the item is cleared only when a norm exists.
		allNotSele = true;
		if (norm != null) {
			item.colorIndex = -1;
			item.sizeIndex = -1;
			item.specId = -1;
		}
		refresh();
		if (otherView != null)
			otherView.refresh();
	}

	private TextView addText(LinearLayout parent, String text, int sp, int color) {
		TextView tv = new TextView(ctx);
		tv.setText(text);
		tv.setTextSize(sp);
		tv.setTextColor(color);
		tv.setPadding(0, Util.dip2px(ctx, 5), 0, Util.dip2px(ctx, 5));
		parent.addView(tv);
		return tv;
	}

	private TextView[] addCells(LinearLayout parent, String[] names, final boolean isColor) {
		TextView[] cells = new TextView[names.length];
		LinearLayout row = null;
		int margin = Util.dip2px(ctx, 4);
		for (int i = 0; i < names.length; i++) {
			// Example: 6 colors make one row with cells 0 to 3 and a second row with 4 and 5
			// taking half the width.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(ctx);
				row.setWeightSum(COLUMNS);
				parent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			TextView cell = new TextView(ctx);
			cell.setText(names[i]);
			cell.setGravity(Gravity.CENTER);
			cell.setSingleLine(true);
			cell.setPadding(margin, Util.dip2px(ctx, 8), margin, Util.dip2px(ctx, 8));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(margin, margin, margin, margin);
			row.addView(cell, lp);
			final int index = i;
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(isColor, index);
				}
			});
			cells[i] = cell;
		}
		return cells;
	}

	private void addNumRow(LinearLayout parent) {
		LinearLayout row = new LinearLayout(ctx);
		row.setGravity(Gravity.CENTER_VERTICAL);
		parent.addView(row);
		TextView label = addText(row, "数量", 14, Color.parseColor("#666666"));
		label.setPadding(0, 0, Util.dip2px(ctx, 20), 0);
		TextView minus = addText(row, " - ", 18, Color.parseColor("#333333"));
		edit = addText(row, "", 16, Color.parseColor("#333333"));
		edit.setPadding(Util.dip2px(ctx, 15), 0, Util.dip2px(ctx, 15), 0);
		TextView plus = addText(row, " + ", 18, Color.parseColor("#333333"));

		// The minimum is read once when the row is built.
		final int minNum = getMinNum();
		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.num > minNum) {
					item.num--;
					refreshAll();
				} else {
					Toast.makeText(ctx, minNum + "件起售", Toast.LENGTH_SHORT).show();
				}
			}
		});
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataGoodsNorms.NormAttr attr = getAttr(item.specId);
				// buyup_num, when above 0, is checked first, then the stock of the selected spec;
				// with no spec selected only the buy-up limit applies. Example: buyup_num 2 and
				// num 2 shows the limit toast and num stays 2.
				if (norm.buyup_num > 0 && item.num >= norm.buyup_num) {
					Toast.makeText(ctx, "限购" + norm.buyup_num + "件", Toast.LENGTH_SHORT).show();
				} else if (attr != null && item.num >= attr.stock) {
					Toast.makeText(ctx, "库存不足", Toast.LENGTH_SHORT).show();
				} else {
					item.num++;
					refreshAll();
				}
			}
		});
	}

	/**
	 * 点选颜色或尺码；再点已选中的取消选择。选齐后得到 specId
	 */
	void select(boolean isColor, int index) {
		// A click on an unavailable cell does nothing, and clicking the selected cell deselects
		// it.
		if (allNotSele || !isAvailable(isColor, index))
			return;
		// 与另一项已选值组不成有货规格的选项不可点（显示为灰色）
		if (isColor)
			item.colorIndex = item.colorIndex == index ? -1 : index;
		else
			item.sizeIndex = item.sizeIndex == index ? -1 : index;
		// Cleared before the search, so an incomplete choice leaves -1 and the price line shows
		// the prompt.
		item.specId = -1;
		boolean colorOk = !hasColors() || item.colorIndex >= 0;
		boolean sizeOk = !hasSizes() || item.sizeIndex >= 0;
		if (colorOk && sizeOk && norm.attrs != null) {
			for (DataGoodsNorms.NormAttr attr : norm.attrs) {
				// The first attr with stock that matches both choices wins. Example: attrs
				// (red,S,stock 0) and (red,M,stock 5): picking red greys out S, and picking M then
				// takes that attr's specId.
				if (attr.stock > 0 && matches(attr, item.colorIndex, item.sizeIndex)) {
					item.specId = attr.specId;
					break;
				}
			}
		}
		refreshAll();
	}

	void refreshAll() {
		refresh();
		if (otherView != null)
			otherView.refresh();
	}

	/**
	 * 按 OrderItem 的当前值重画
	 */
	void refresh() {
		if (norm == null)
			return;
		if (colorCells != null)
			drawCells(colorCells, true, item.colorIndex);
		if (sizeCells != null)
			drawCells(sizeCells, false, item.sizeIndex);
		if (edit != null)
			edit.setText(String.valueOf(item.num));
		if (tvInfo != null) {
			// Shows the prompt until a spec is chosen, then that spec's price from norm.getPrice.
			tvInfo.setText(item.specId < 0 ? "请选择规格"
					: "￥" + Util.floatTrans(norm.getPrice(item.specId)));
		}
	}

	private void drawCells(TextView[] cells, boolean isColor, int selected) {
		for (int i = 0; i < cells.length; i++) {
			// The selected cell gets red text and the selected background; other cells get dark
			// text when available and light grey when not.
			boolean sele = !allNotSele && i == selected;
			boolean enable = !allNotSele && isAvailable(isColor, i);
			cells[i].setBackgroundResource(sele ? R.drawable.order_item_bg_sele : R.drawable.order_item_bg_notsele);
			cells[i].setTextColor(Color.parseColor(sele ? "#ef485a" : enable ? "#333333" : "#cccccc"));
		}
	}

	/**
	 * 该颜色（或尺码）与另一项当前的选择能组成有库存的规格
	 */
	private boolean isAvailable(boolean isColor, int index) {
		if (norm.attrs == null)
			return false;
		// The other dimension uses its current choice, and -1 there matches any value.
		int c = isColor ? index : item.colorIndex;
		int s = isColor ? item.sizeIndex : index;
		for (DataGoodsNorms.NormAttr attr : norm.attrs) {
			if (attr.stock > 0 && matches(attr, c, s))
				return true;
		}
		return false;
	}

	private boolean matches(DataGoodsNorms.NormAttr attr, int color, int size) {
		// A dimension the goods lacks, or one not chosen (-1), matches every attr.
		return (!hasColors() || color < 0 || attr.color == color)
				&& (!hasSizes() || size < 0 || attr.size == size);
	}

	private boolean hasColors() {
		return norm.colors != null && norm.colors.length > 0;
	}

	private boolean hasSizes() {
		return norm.sizes != null && norm.sizes.length > 0;
	}

	/** 起购数量，至少1件 */
	private int getMinNum() {
		// Example: buydown_num 0 or 1 gives 1, and 5 gives 5.
		return norm.buydown_num > 1 ? norm.buydown_num : 1;
	}

	/**
	 * Returns null when norm or attrs is null or no attr has this specId.
	 */
	private DataGoodsNorms.NormAttr getAttr(int specId) {
		if (norm != null && norm.attrs != null) {
			for (DataGoodsNorms.NormAttr attr : norm.attrs) {
				if (attr.specId == specId)
					return attr;
			}
		}
		return null;
	}
}
