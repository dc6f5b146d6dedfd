/*
 * Builds and drives one shopping-cart row for an OrderItem. The constructor finds the item's
 * DataGoodsNorms and clamps the quantity to the purchase limits. It then fills in the name, image,
 * unit price, size and color, and wires the check box, minus, plus and delete buttons. Quantity
 * and selection changes are written straight into the OrderItem. They are then reported through
 * ICallBack, which decides whether selection is allowed, recounts the cart total and shows the
 * delete dialog.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.data.DataGoodsNorms;
import com.jalleto.customer.data.OrderItem;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.tool.Util;

public class CartItemView {

	TextView edit;

	Context ctx;
	TextView tvNum;
	TextView tvPrice;
	ImageView imgCheck;
	TextView tv_color;
	TextView tv_size;
	OrderItem item;
	ICallBack icb;
	DataGoodsNorms norm;
	public View view;

	/**
	 * Hooks into the owning list; every call site first checks that the callback is not null.
	 */
	interface ICallBack {
		void callBackCount();

		void show(View v, OrderItem item);

		boolean canIsSele();

		void setCanIsSele();

		void updateIsSele(OrderItem item);
	}

	/**
	 * Returns the unit price of the chosen spec times the quantity, e.g. 12.5 × 3 = 37.5. It needs
	 * a norm, so it only works when the constructor got past its early return.
	 */
	public float getItemPrice() {
		return norm.getPrice(item.specId) * item.num;
	}

	/**
	 * Sets the flag and the icon without notifying the callback or recounting, unlike
	 * updateIsCheck.
	 */
	public void updateIsSele(boolean pIsSele) {
		item.isSele = pIsSele;
		imgCheck.setImageResource(item.isSele ? R.drawable.order_select_press : R.drawable.order_select);
	}

	public void updateIsCheck() {
		imgCheck.setImageResource(item.isSele ? R.drawable.order_select_press : R.drawable.order_select);
		if (icb != null)
			icb.updateIsSele(item);
		countAllPrice();
	}

	public void setSpecLine(boolean isShort) {
		view.findViewById(R.id.line_bot).setVisibility(isShort ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.line_short).setVisibility(!isShort ? View.GONE : View.VISIBLE);
	}

	public CartItemView(Context context, DataGoodsNorms[] norms, OrderItem im, ICallBack icb) {
		this.ctx = context;
		this.icb = icb;
		this.item = im;

		// If no norm matches the goods id, the constructor stops here and leaves view and every
		// widget field null, so callers have to check view before using it.
		norm = MainApp.getDataGoodsNormsById(item.gsId, norms);
		if (norm == null) {
			return;
		}
		view = View.inflate(ctx, R.layout.cart_item, null);
		view.setTag(this);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(ctx, GoodsDetailActivity.class);
				it.putExtra("GoodsDetailActivity_gsId", item.gsId);
				it.putExtra("fromPage", "购物车");
				ctx.startActivity(it);
			}
		});

		// 获取起购数量 作为当前商品的最小值
		final int minNum = norm.buydown_num;
		// The lower bound is applied first and the upper one second, so if the minimum exceeds the
		// maximum, the maximum wins. With a minimum of 2 and a maximum of 5, a stored 1 becomes 2,
		// and a stored 7 becomes 5 with a toast.
		if (item.num < minNum)
			item.num = minNum;
		// 获取限购数量 作为当前商品的最大值
		int maxNum = norm.buyup_num;
		if (item.num > maxNum) {
			item.num = maxNum;
			Toast.makeText(ctx, "限购" + maxNum + "件", Toast.LENGTH_SHORT).show();
		}

		{
			APIManager.loadUrlImage(item.gsImgSmallUrl, (ImageView) view.findViewById(R.id.imageView1));

			((TextView) view.findViewById(R.id.tv_name)).setText(norm.goods_name);

			tvPrice = (TextView) view.findViewById(R.id.tv_price);
			setPriceText(tvPrice, norm.getPrice(item.specId), item.num);

			imgCheck = (ImageView) view.findViewById(R.id.checkbox1);

			imgCheck.setImageResource(item.isSele ? R.drawable.order_select_press : R.drawable.order_select);

			tv_color = (TextView) view.findViewById(R.id.textView_color);
			tv_size = (TextView) view.findViewById(R.id.textView_size);

			if (norm.sizes != null && norm.sizes.length > 0) {
				tv_size.setText(ctx.getString(R.string.order_size) + norm.getSize(item.specId));
				tv_size.setVisibility(Util.isEmpty(norm.getSize(item.specId)) ? View.GONE : View.VISIBLE);
			}

			if (norm.colors != null && norm.colors.length > 0) {
				tv_color.setText(ctx.getString(R.string.order_color) + norm.getColor(item.specId));
				tv_color.setVisibility(Util.isEmpty(norm.getColor(item.specId)) ? View.GONE : View.VISIBLE);
			}

			// With neither a size nor a color, the attribute row is shrunk to 10 dp via
			// Util.dip2px.
			if (Util.isEmpty(norm.getSize(item.specId)) && Util.isEmpty(norm.getColor(item.specId))) {
				View v = view.findViewById(R.id.attr_sizecolor);
				v.getLayoutParams().height = Util.dip2px(null, 10);
			}

			imgCheck.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// A null callback always allows the toggle. Otherwise canIsSele must agree,
					// and setCanIsSele runs before the flag flips.
					if (icb == null || icb.canIsSele()) {
						if (icb != null)
							icb.setCanIsSele();
						item.isSele = !item.isSele;
						updateIsCheck();
					}
				}
			});

			edit = (TextView) view.findViewById(R.id.editText1);

			edit.setText(String.valueOf(item.num < minNum ? minNum : item.num));
			// Clears any key listener on the quantity field.
			edit.setOnKeyListener(null);
			view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Minus reads the shown number, not item.num, and only decrements above the
					// minimum. With a minimum of 2, a shown 3 becomes 2, while a shown 2 gives the
					// toast.
					String str = edit.getText().toString();
					if (!TextUtils.isEmpty(str)) {
						int num = Integer.parseInt(str);
						if (num > minNum) {
							edit.setText(String.valueOf(--num));
							item.num = num;
							setPriceText(tvPrice, norm.getPrice(item.specId), item.num);
							countAllPrice();
						} else {
							Toast.makeText(ctx, minNum + "件起售", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String str = edit.getText().toString();
					if (!TextUtils.isEmpty(str)) {
						int num = Integer.parseInt(str);
						// The plus limit compares MainApp's countnumById for this goods id against
						// buyup_num, not the number in the field.
						int countNum = MainApp.getAppInstance().countnumById(item.gsId);

						int buyup_num = norm.buyup_num;

						if (countNum < buyup_num) {
							edit.setText(String.valueOf(++num));
							item.num = num;
							setPriceText(tvPrice, norm.getPrice(item.specId), item.num);
							countAllPrice();
						} else {
							Toast.makeText(ctx, "限购" + buyup_num + "件", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			view.findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDialog(view, item);
				}
			});
		}
	}

	/**
	 * The text is the formatted price followed by the gs_yuan string; num doesn't enter it.
	 */
	void setPriceText(TextView tv, float price, int num) {
		if (tv != null) {
			String str = Util.floatTrans(price) + ctx.getString(R.string.gs_yuan);
			tv.setText(str);
		}
	}

	/**
	 * Shows the view and fills the order_size2 format with the given text; setColorText does the
	 * same with order_color2.
	 */
	void setSizeText(TextView tv, String num) {
		if (tv != null) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(String.format(ctx.getString(R.string.order_size2), num));
		}
	}

	void setColorText(TextView tv, String num) {
		if (tv != null) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(String.format(ctx.getString(R.string.order_color2), num));
		}
	}

	/**
	 * countAllPrice and showDialog do nothing when there is no callback.
	 */
	void countAllPrice() {
		if (icb != null)
			icb.callBackCount();
	}

	void showDialog(View v, OrderItem item) {
		if (icb != null)
			icb.show(v, item);
	}
}
