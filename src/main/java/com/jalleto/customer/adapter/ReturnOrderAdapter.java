/*
 * Lists return orders, one row per entry of ordsList, each showing the return number, a total
 * whose price part is styled, and a single goods block built by updateGoodsView. Tapping the goods
 * block asks Util to load the return detail for that order's return number.
 */
package com.jalleto.customer.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalleto.customer.bean.ReturnGoodsResponce;
import com.jalleto.customer.main.R;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.tool.Util;

import java.util.List;

public class ReturnOrderAdapter extends BaseAdapter {
	boolean isCommit = true;
	Context context;
	LayoutInflater layoutInflater;
	List<ReturnGoodsResponce.ordersData> ordsList;

	ReturnOrderAdapter.ViewHolder holder;

	public ReturnOrderAdapter(Context context, List<ReturnGoodsResponce.ordersData> ordsList) {
		super();
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.ordsList = ordsList;
	}

	@Override
	public int getCount() {
		return ordsList.size();
	}

	@Override
	public ReturnGoodsResponce.ordersData getItem(int position) {
		return ordsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and a new holder; the tag set below is not read back in
		// this method.
		convertView = layoutInflater.inflate(R.layout.return_goods_item, null);

		ReturnOrderAdapter.ViewHolder holder = new ReturnOrderAdapter.ViewHolder();

		holder.dynamicLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_layout);
		holder.tvOrderno = (TextView) convertView.findViewById(R.id.tv_orderno);
		holder.tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_total_price);
		// 设置订单id显示
		holder.tvOrderno.setText("退货单号：" + ordsList.get(position).getReturnNo());
		// 设置小计显示
		final String str = String.format(context.getString(R.string.return_allPromotionPrice), ordsList.get(position).getTotalPrice());
		final SpannableString spb = new SpannableString(str);
		// Styles the price inside the formatted text, assuming it is followed by exactly one
		// trailing character: for a string of length 12 and a price of length 4, the span runs
		// from 7 to 11, styling characters 7 to 10.
		spb.setSpan(new TextAppearanceSpan(context, R.style.orderAllPriceNum), str.length() - 1 - ordsList.get(position).getTotalPrice().length(), str.length() - 1, 0);
		holder.tvTotalPrice.setText(spb);
		// 设置商品显示
		updateGoodsView(holder.dynamicLayout, ordsList.get(position));

		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Rebuilds the goods block of a row: clears dynamicLayout, inflates one goods view from the
	 * order's single goods entry, fills name, image, price, count, size and color, and makes the
	 * block open the return detail on tap.
	 */
	private void updateGoodsView(LinearLayout dynamicLayout, final ReturnGoodsResponce.ordersData t) {
		// 先全部移除
		dynamicLayout.removeAllViews();
		ReturnGoodsResponce.ordersGoods goodsData = t.getGoods();
		LinearLayout ll = (LinearLayout) View.inflate(context, R.layout.userorder_gs_view, null);
		// 重新添加
		dynamicLayout.addView(ll);
		// 填充商品数据
		ImageView img_gs = (ImageView) ll.findViewById(R.id.imageView1);
		final TextView tv_name = (TextView) ll.findViewById(R.id.textView1);
		final TextView tv_price = (TextView) ll.findViewById(R.id.textView2);

		// setAlpha takes 0 to 255, so 76 draws this background at about 30% opacity.
		ll.findViewById(R.id.txt_unsale).getBackground().setAlpha(76);

		ll.findViewById(R.id.gs_line).setVisibility(View.GONE);

		tv_name.setText(Util.isEmpty(goodsData.getGoodsName()) ? "" : goodsData.getGoodsName());
		tv_name.invalidate();

		APIManager.loadUrlImage2(goodsData.getImgUrl(), img_gs);

		// getPrice must parse as a float, since Float.valueOf throws NumberFormatException
		// otherwise; the parsed value goes through Util.floatTrans before the currency suffix is
		// appended.
		tv_price.setText(Util.floatTrans(Float.valueOf(goodsData.getPrice())) + context.getString(R.string.gs_yuan));

		((TextView) ll.findViewById(R.id.textView3)).setText(goodsData.getNum());

		// Size and color views are only made visible when their text is non-empty; otherwise they
		// keep the visibility set in the layout.
		if (!TextUtils.isEmpty(goodsData.getSkuSize())) {
			((TextView) ll.findViewById(R.id.textView8)).setVisibility(View.VISIBLE);
			((TextView) ll.findViewById(R.id.textView8)).setText(goodsData.getSkuSize());
		}

		if (!TextUtils.isEmpty(goodsData.getColor())) {
			((TextView) ll.findViewById(R.id.textView7)).setVisibility(View.VISIBLE);
			((TextView) ll.findViewById(R.id.textView7)).setText(goodsData.getColor());
		}

		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 商品详情数据load
				Util.loadReturnDetailData(context, t.getReturnNo());
			}
		});
	}

	static class ViewHolder {
		TextView tvOrderno;
		// dynamic_layout
		LinearLayout dynamicLayout;
		// 合計
		TextView tvTotalPrice;
	}
}
