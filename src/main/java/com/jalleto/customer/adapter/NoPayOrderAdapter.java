/*
 * Shows the unpaid orders as rows and opens one of two screens when a row is tapped. The
 * CommonAdapter hooks split the work: buildConvertView inflates a row, buildHolder caches its
 * views in a ViewHold, and bindViewData fills them from the order at that position through
 * setView. setView rebuilds the thumbnail strip, toggles the proxy-pay label and writes the amount
 * and item count. The click listener is created for each bind, so a tapped row always acts on the
 * order it was last bound to.
 */
package com.jalleto.customer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalleto.customer.bean.OrderListData;
import com.jalleto.customer.main.OtherPaySuccessActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.UserOrderDetailActivity;
import com.jalleto.customer.tool.CommImageLoader;
import com.jalleto.customer.tool.Util;

import java.util.ArrayList;
import java.util.List;

public class NoPayOrderAdapter extends CommonAdapter<OrderListData> {
	CommImageLoader imgLoad=new CommImageLoader(context,66);
	/**
	 * Static, so every instance shares one list, and each new adapter replaces it with an empty
	 * one.
	 */
	static ArrayList<Boolean> isSelected;
	
	public NoPayOrderAdapter(Context ctx,List<OrderListData> nopayList) {
		super(ctx, nopayList);
		isSelected = new ArrayList<Boolean>();
	}

	/**
	 * 动态设置展示的图片
	 * @param data
	 */
	private void setView(OrderListData data,ViewHold viewHold) {
		// Runs before the null check, so an order with no album still leaves the strip empty.
		viewHold.layoutIv.removeAllViews();
		if (data==null||data.getAlbum()==null) {
			return;
		}
		// Each album entry gets an ImageView and a load request, but only indices 0 to 5 are
		// attached, so an album of 8 images shows six thumbnails.
		for (int i = 0; i < data.getAlbum().size(); i++) {
			ImageView imgGood = new ImageView(context);
		    imgGood.setScaleType(ImageView.ScaleType.FIT_XY);
		    DisplayMetrics dm = new DisplayMetrics();   
		    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		    // Screens narrower than 1080 pixels get 38dp tiles with 3dp margin and padding, and
		    // wider ones get 42dp tiles with 5dp, so a 720-pixel-wide screen uses the smaller
		    // tile.
		    if (dm.widthPixels<1080) {
		    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.dip2px(context, 38),Util.dip2px(context, 38));
			    lp.rightMargin=Util.dip2px(context, 3);
			    imgGood.setLayoutParams(lp);
			    imgGood.setPadding(Util.dip2px(context, 3), Util.dip2px(context, 3), Util.dip2px(context, 3), Util.dip2px(context, 3));
			}else{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.dip2px(context, 42),Util.dip2px(context, 42));
			    lp.rightMargin=Util.dip2px(context, 5);
			    imgGood.setLayoutParams(lp);
			    imgGood.setPadding(Util.dip2px(context, 5), Util.dip2px(context, 5), Util.dip2px(context, 5), Util.dip2px(context, 5));
			}
			imgGood.setBackgroundResource(R.drawable.corners_bg_pic);
	        // The image is requested only for a non-empty 640 URL, and that URL is also set as the
	        // view's tag.
	        if (!Util.isEmpty(data.getAlbum().get(i).getImg640url())) {
	        	imgGood.setTag(data.getAlbum().get(i).getImg640url());
	        	imgLoad.DisplayImage(data.getAlbum().get(i).getImg640url(), null, imgGood);
			}
	        // Views are appended to layoutIv, which is cleared at the start of each bind so a
	        // reused row shows only this order's thumbnails.
	        if (i<6) {
	        	viewHold.layoutIv.addView(imgGood);
			}
		}
		// The label shows only when the flag is exactly "1"; an empty or null flag, or any other
		// value, hides it.
		if (!TextUtils.isEmpty(data.getIsProxyPay())&&data.getIsProxyPay().equals("1")) {
			viewHold.waitOtherPay.setVisibility(View.VISIBLE);
		}else{
			viewHold.waitOtherPay.setVisibility(View.GONE);
		}
		// With an amount of 25.5 and 3 items the text reads "共25.5元,3件商品".
		viewHold.itemName.setText("共"+data.getOrderAmount()+"元,"+data.getNum()+"件商品");
	}

	/**
	 * Replaces the data through setListData before notifying, so the rows are redrawn from the new
	 * list.
	 */
	public void notifyDataSetChanged(List<OrderListData> nopayList) {
		setListData(nopayList);
		super.notifyDataSetChanged();
	}
	
	@Override
	public View buildConvertView(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.userorder_nopay_item, null);
	}

	@Override
	public Object buildHolder(View convertView) {
		ViewHold viewHold=new ViewHold();
		viewHold.layoutMain = (LinearLayout)convertView.findViewById(R.id.layout_main);
		viewHold.layoutIv = (LinearLayout)convertView.findViewById(R.id.layout_iv);
		viewHold.itemName = (TextView) convertView.findViewById(R.id.text_name);
		viewHold.waitOtherPay = (TextView) convertView.findViewById(R.id.text_wait_other_pay);
		return viewHold;
	}

	@Override
	public void bindViewData(Object holder, List<OrderListData> t, int position) {
		final ViewHold viewHold=(ViewHold) holder;
		// Captured as final so the listener below opens the order bound at this moment, not
		// whatever is at the position when tapped.
		final OrderListData nopayData=t.get(position);
		setView(nopayData, viewHold);
		viewHold.layoutMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//代付订单
				if (!TextUtils.isEmpty(nopayData.getIsProxyPay())&&nopayData.getIsProxyPay().equals("1")) {
					// The proxy-pay screen gets the proxy pay URL in addition to the extras that
					// both branches send.
					Intent it = new Intent(context,OtherPaySuccessActivity.class);
					it.putExtra("proxyPayUrl", nopayData.getProxyPayUrl());
					it.putExtra("order_no", nopayData.getOrderNo());
					it.putExtra("order_id", nopayData.getOrderId());
					it.putExtra("goods_id", nopayData.getGoodsId());
					it.putExtra("goods_name", "");
					it.putExtra("payamount",nopayData.getOrderAmount());
					context.startActivity(it);
				}else{//非代付订单
					// Both screens receive an empty goods_name.
					Intent it = new Intent(context, UserOrderDetailActivity.class);
					it.putExtra("order_no", nopayData.getOrderNo());
					it.putExtra("order_id", nopayData.getOrderId());
					it.putExtra("goods_id", nopayData.getGoodsId());
					it.putExtra("goods_name", "");
					it.putExtra("payamount", nopayData.getOrderAmount());
					context.startActivity(it);
				}
			}
		});
	}
	
	/**
	 * Holds the row's views so they are looked up once per row in buildHolder rather than on every
	 * bind.
	 */
	class ViewHold{
		private LinearLayout layoutMain;
		private LinearLayout layoutIv;
		private TextView itemName;
		private TextView waitOtherPay;
	}
}
