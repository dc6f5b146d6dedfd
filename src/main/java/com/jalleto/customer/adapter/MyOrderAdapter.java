/*
 * Binds a list of orders to list rows, showing each order's number, optional status text, delivery
 * line, a nested block of goods and a set of action buttons picked from the order state and
 * whether a friend pays. Each button gets a listener object that captures the order when the row
 * is bound and calls CommRequest, then updates ordsList and re-renders. A pay countdown can be
 * started in the constructor; when MainApp fires its callback, every order in state "0" is flagged
 * as timed out and its buttons redraw greyed and unclickable. The hosting Activity must be a
 * UserOrderActivity, because its orderType and layout_no fields are read through casts.
 */
package com.jalleto.customer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.bean.OrderListData;
import com.jalleto.customer.main.FeedbackAngryActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.OtherPaySuccessActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.ReleaseSingleActivity;
import com.jalleto.customer.main.UIHelper;
import com.jalleto.customer.main.UserOrderActivity;
import com.jalleto.customer.main.UserOrderDetailActivity;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.tool.CommRequest;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	Activity context;
	LayoutInflater layoutInflater;
	List<OrderListData> ordsList;
	/**
	 * Stays 0 when the constructor gets a null or empty string, and then no countdown is
	 * registered.
	 */
	int payTime=0;

	public MyOrderAdapter(Activity context, List<OrderListData> ordsList,String payTime) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
		this.ordsList = ordsList;
		// A non-empty payTime must be an integer string, since Integer.parseInt throws
		// NumberFormatException otherwise.
		if(!TextUtils.isEmpty(payTime)){
			this.payTime=Integer.parseInt(payTime);
			setTimeText(this.payTime);
		}	
	}
	
	
	/**
	 * Only a positive time registers a callback with MainApp, so a time of 0 or less leaves every
	 * order's timeEnd flag as the data supplied it.
	 */
	private void setTimeText(int time) {
		if(time>0){
			MainApp.getAppInstance().refreshPayTime(time, new MainApp.RefreshViewTimeCallBack() {
				@Override
				public void callback() {
					endTime();
				}
			});
		}
		
	}

	/**
	 * Flags only orders whose state is exactly "0" and leaves all others alone;
	 * notifyDataSetChanged makes getView run again so the flag takes effect on the pay and cancel
	 * buttons.
	 */
	private void endTime() {
		for (OrderListData data: ordsList) {
			String orderState = data.getOrderState();
			if (!TextUtils.isEmpty(orderState) && orderState.equals("0"))
				data.setTimeEnd(true);
		}
		notifyDataSetChanged();
	}


	public int getCount() {
		return ordsList.size();
	}

	public OrderListData getItem(int position) {
		return ordsList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever an order is removed from ordsList.
		return position;
	}

	/**
	 * Rows are recycled, so each optional view is first reset to GONE and then switched back on
	 * only for the cases this order needs; without the resets a reused row would keep the buttons
	 * of the order it showed before.
	 */
	public View getView(final int position,View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only for a new row; a recycled row gets its cached
		// ViewHolder back through getTag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.my_order_item, null);
			holder = new ViewHolder();
			holder.orderNum = (TextView) convertView.findViewById(R.id.order_num);
			holder.orderState = (TextView) convertView.findViewById(R.id.order_state);					
			holder.goodsNum = (TextView) convertView.findViewById(R.id.goods_num_tv);
			holder.goodsPrice = (TextView) convertView.findViewById(R.id.goods_price_tv);
			holder.deleOrderBtn = (Button) convertView.findViewById(R.id.btn_dele_order);
			holder.cancelOrderBtn = (Button) convertView.findViewById(R.id.btn_chanel_order);
			holder.payBtn = (Button) convertView.findViewById(R.id.btn_pay);
			holder.tsBtn = (Button) convertView.findViewById(R.id.btn_ts);
			holder.otherPayAgainBtn=(Button) convertView.findViewById(R.id.btn_other_pay_again);
			holder.otherPaySuccessBtn=(Button) convertView.findViewById(R.id.btn_other_pay_success);			
			holder.waitOtherPayTv=(TextView) convertView.findViewById(R.id.wait_other_pay_tv);
			holder.btnsRl = (RelativeLayout) convertView.findViewById(R.id.btns_rl);
			holder.detailLl = (LinearLayout) convertView.findViewById(R.id.detail_ll);
			holder.clickLl = (LinearLayout) convertView.findViewById(R.id.click_ll);
			holder.deliveryRL=(RelativeLayout) convertView.findViewById(R.id.delivery_layout);
			holder.deliveryTV=(TextView) convertView.findViewById(R.id.delivery_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderListData orderData = getItem(position);
		String orderState = orderData.getOrderState();
		boolean isTimeEnd = orderData.isTimeEnd();
		holder.orderNum.setText(orderData.getOrderNo());
		// State text is shown only when orderType is 1; Color.parseColor throws
		// IllegalArgumentException if the colour string cannot be parsed.
		if (((UserOrderActivity) context).orderType == 1) {
			holder.orderState.setVisibility(View.VISIBLE);
			holder.orderState.setText(orderData.getStateText().getText());
			holder.orderState.setTextColor(Color.parseColor(orderData.getStateText().getColor()));
		} else
			holder.orderState.setVisibility(View.GONE);
		// Hidden first so that rows on any tab other than 4, including recycled ones, never show a
		// stale delivery line.
		holder.deliveryRL.setVisibility(View.GONE);
		if (((UserOrderActivity) context).orderType == 4) {
			OrderListData.OrderListDelivery deliveryList=ordsList.get(position).getDelivery();
			if(deliveryList!=null){
				holder.deliveryRL.setVisibility(View.VISIBLE);
				holder.deliveryTV.setText(deliveryList.getText());
				// The button divider is hidden while the delivery line is shown and shown again
				// when the order has no delivery data.
				convertView.findViewById(R.id.btns_line).setVisibility(View.GONE);
				holder.deliveryRL.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context,UserOrderDetailActivity.class);
						it.putExtra("order_no", orderData.getOrderNo());
						it.putExtra("order_id", orderData.getOrderId());
						it.putExtra("goods_id", orderData.getGoodsId());
						it.putExtra("goods_name", "");
						it.putExtra("isShowScoll", true);
						it.putExtra("payamount",ordsList.get(position).getOrderAmount());
						context.startActivity(it);
					}
				});
			}else {
				holder.deliveryRL.setVisibility(View.GONE);
				convertView.findViewById(R.id.btns_line).setVisibility(View.VISIBLE);
			}
		}
		holder.goodsNum.setText(orderData.getNum() + "件商品，共");
		holder.goodsPrice.setText(orderData.getOrderAmount());
		// The goods block is cleared and rebuilt on every bind, so its views always match this
		// order.
		addGoodItem(holder.detailLl, orderData.getGoods(),orderState);
		// All action buttons start hidden; only the state branches below turn some of them back
		// on.
		holder.btnsRl.setVisibility(View.GONE);
		holder.tsBtn.setVisibility(View.GONE);
		holder.deleOrderBtn.setVisibility(View.GONE);
		holder.cancelOrderBtn.setVisibility(View.GONE);
		holder.payBtn.setVisibility(View.GONE);
		holder.otherPayAgainBtn.setVisibility(View.GONE);
		holder.otherPaySuccessBtn.setVisibility(View.GONE);
		holder.waitOtherPayTv.setVisibility(View.GONE);
		// A non-empty state must be numeric. State 0 leads to the payment actions, states 2, 10,
		// 20 and 21 show only delete, and any other state leaves every button hidden.
		if (!TextUtils.isEmpty(orderState)) {
			int order_state = Integer.parseInt(orderState);
			if (order_state == 0) {
				String isProxyPay = orderData.getIsProxyPay();
				// isProxyPay "0" shows pay and cancel, "1" shows the friend-pay actions, and any
				// other value shows no buttons for a state-0 order.
				if (!TextUtils.isEmpty(isProxyPay) && isProxyPay.equals("0")) {
					holder.btnsRl.setVisibility(View.VISIBLE);
					holder.payBtn.setVisibility(View.VISIBLE);
					holder.cancelOrderBtn.setVisibility(View.VISIBLE);
					// After the countdown ends the buttons stay visible but are made unclickable
					// and drawn with the grey border and colour.
					if(isTimeEnd){
						holder.payBtn.setClickable(false);
						holder.payBtn.setBackgroundResource(R.drawable.detail_ts_border);
						holder.payBtn.setTextColor(context.getResources().getColor(R.color.order_detail_unclick_color));
						
						holder.cancelOrderBtn.setClickable(false);
						holder.cancelOrderBtn.setBackgroundResource(R.drawable.detail_ts_border);
						holder.cancelOrderBtn.setTextColor(context.getResources().getColor(R.color.order_detail_unclick_color));
					}
					else{
						holder.payBtn.setClickable(true);
						holder.payBtn.setOnClickListener(new PayClick(position));
						
						holder.cancelOrderBtn.setClickable(true);
						holder.cancelOrderBtn.setOnClickListener(new CancelOrderClick(position));
					}
				}
				if (!TextUtils.isEmpty(isProxyPay) && isProxyPay.equals("1")) {
					// waitOtherPayTv is reset to GONE above, so only friend-paid unpaid orders
					// show this text.
					holder.waitOtherPayTv.setVisibility(View.VISIBLE);
					holder.waitOtherPayTv.setText("等待好友付款");
					holder.btnsRl.setVisibility(View.VISIBLE);
					holder.otherPayAgainBtn.setVisibility(View.VISIBLE);
					holder.otherPaySuccessBtn.setVisibility(View.VISIBLE);
					if(isTimeEnd){
						holder.otherPayAgainBtn.setClickable(false);
						holder.otherPaySuccessBtn.setClickable(false);
						
						holder.otherPayAgainBtn.setBackgroundResource(R.drawable.detail_ts_border);
						holder.otherPaySuccessBtn.setBackgroundResource(R.drawable.detail_ts_border);
						
						holder.otherPayAgainBtn.setTextColor(context.getResources().getColor(R.color.order_detail_unclick_color));
						holder.otherPaySuccessBtn.setTextColor(context.getResources().getColor(R.color.order_detail_unclick_color));
					}
					else{
						holder.otherPayAgainBtn.setClickable(true);
						holder.otherPaySuccessBtn.setClickable(true);
						
						holder.otherPayAgainBtn.setOnClickListener(new OtherPayAgainClick(position));
						holder.otherPaySuccessBtn.setOnClickListener(new OtherPayStateClick(position));
					}
				}
			}	
			// For example, an order cancelled through CancelOrderClick gets state "21", so on the
			// next render it lands here and shows only the delete button.
			if (order_state == 2 || order_state == 10 || order_state == 20 || order_state == 21) {
				holder.btnsRl.setVisibility(View.VISIBLE);
				holder.deleOrderBtn.setVisibility(View.VISIBLE);
				holder.deleOrderBtn.setOnClickListener(new DeleOrderClick(position));
			}
		}
		// Friend-pay orders open OtherPaySuccessActivity with the proxy-pay URL; all others open
		// UserOrderDetailActivity. Both get the same order number, id, goods id and amount.
		holder.clickLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!TextUtils.isEmpty(orderData.getIsProxyPay())&&orderData.getIsProxyPay().equals("1")){
					Intent it = new Intent(context,OtherPaySuccessActivity.class);
					it.putExtra("proxyPayUrl",orderData.getProxyPayUrl());
					it.putExtra("order_no", orderData.getOrderNo());
					it.putExtra("order_id", orderData.getOrderId());
					it.putExtra("goods_id", orderData.getGoodsId());
					it.putExtra("goods_name", "");
					it.putExtra("payamount",orderData.getOrderAmount());
					context.startActivity(it);
				}
				else{
					Intent it = new Intent(context,UserOrderDetailActivity.class);
					it.putExtra("order_no", orderData.getOrderNo());
					it.putExtra("order_id", orderData.getOrderId());
					it.putExtra("goods_id", orderData.getGoodsId());
					it.putExtra("goods_name", "");
					it.putExtra("payamount",orderData.getOrderAmount());
					context.startActivity(it);
				}
			}
		});		
		return convertView;
	}
		
	/**
	 * Builds one inflated child view per good in goodList. orderState is compared with equals, so
	 * it must not be null here, and goodList must not be null either since its size is read.
	 */
	private void addGoodItem(LinearLayout ll, List<OrderListData.GoodsDetail> goodList,String orderState) {
		// The LinearLayout belongs to a recycled row, so the previous order's goods are removed
		// before new ones are added.
		ll.removeAllViews();
		for (int i = 0; i < goodList.size(); i++) {
			final OrderListData.GoodsDetail good = goodList.get(i);
			View convertView = View.inflate(context,R.layout.my_order_goods_item, null);
			ImageView goodsIv = (ImageView) convertView.findViewById(R.id.goods_item_iv);
			TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			TextView priceTv = (TextView) convertView.findViewById(R.id.price_tv);			
			TextView numTv = (TextView) convertView.findViewById(R.id.number_tv);
			TextView sizeTv=(TextView) convertView.findViewById(R.id.size_tv); 
			TextView colorTv=(TextView) convertView.findViewById(R.id.color_tv);
			TextView styteTv=(TextView) convertView.findViewById(R.id.state_tv);
			Button showTv=(Button) convertView.findViewById(R.id.tv_show);
			Button showSuccess=(Button) convertView.findViewById(R.id.tv_show_success); 
			RelativeLayout showReturnRl=(RelativeLayout) convertView.findViewById(R.id.show_return_rl);
             //加载商品图片
			APIManager.loadUrlImage(good.getImgUrl(), goodsIv);
			nameTv.setText(good.getGoodsName());
			nameTv.invalidate();
			priceTv.setText(good.getPrice());
			numTv.setText(good.getNum());
			sizeTv.setText(good.getSkuSize());			
			colorTv.setText(good.getColor());
			String returnStatus=good.getReturnStatus();
			// The return-status area and its child views start hidden and are shown again only by
			// the checks below.
			showReturnRl.setVisibility(View.GONE);
			styteTv.setVisibility(View.GONE);
			showTv.setVisibility(View.GONE);
			showSuccess.setVisibility(View.GONE);
				// A non-empty returnStatus shows the container; "1", "2" and "3" each add a label,
				// e.g. "2" shows 退款成功, while any other value shows the container with no label.
				if (!TextUtils.isEmpty(returnStatus)) {
					//显示RL
					showReturnRl.setVisibility(View.VISIBLE);
					if (returnStatus.equals("1")) {
						styteTv.setVisibility(View.VISIBLE);
						styteTv.setText("退款中");
					}else if(returnStatus.equals("2")){

						styteTv.setVisibility(View.VISIBLE);
						styteTv.setText("退款成功");
					}else if(returnStatus.equals("3")){
						styteTv.setVisibility(View.VISIBLE);
					    styteTv.setText("退款关闭");
					}
				}else {
					styteTv.setVisibility(View.GONE);
				}
					// For order states "10", "5" and "7" the container is shown even without a
					// return status, holding either the bask button or the success marker.
					if((orderState.equals("10")||orderState.equals("5")||orderState.equals("7"))){
						//显示ok的样式	
						showReturnRl.setVisibility(View.VISIBLE);
						// When getIsBask is true the button opens ReleaseSingleActivity for a
						// result with request code 250 and isBask set to 1; otherwise the success
						// marker is shown instead.
						if (good.getIsBask()) {
							showTv.setVisibility(View.VISIBLE);
							showSuccess.setVisibility(View.GONE);							
							showTv.setOnClickListener(new View.OnClickListener() {					
								public void onClick(View arg0) {
									Intent it = new Intent(context,ReleaseSingleActivity.class);
									// gsId is added only when the goods id is non-empty, and a
									// non-numeric id would throw NumberFormatException when the
									// button is clicked.
									if (!TextUtils.isEmpty(good.getGoodsId())) {
										it.putExtra("gsId", Integer.parseInt(good.getGoodsId()));
									}
									it.putExtra("specId", good.getSpecId());
									it.putExtra("isBask", 1);
									context.startActivityForResult(it,250);
								}
							});
						}else{
							showTv.setVisibility(View.GONE);
							showSuccess.setVisibility(View.VISIBLE);
						}					
					}
					// The last good in the list hides its divider line, so no separator is drawn
					// below the block.
					if (i==goodList.size()-1) {
						convertView.findViewById(R.id.gs_line).setVisibility(View.GONE);
					}
			ll.addView(convertView);
		}
	}


	/**
	 * Captures the row's order when the row is bound. The callback removes that order, wherever
	 * it sits in the list by then.
	 */
	class DeleOrderClick implements View.OnClickListener {
		private String orderNo;
		private int position;
		private OrderListData order;
		public DeleOrderClick(int position) {
			this.position = position;
			this.order = getItem(position);
			this.orderNo = getItem(position).getOrderNo();
		}
		/**
		 * The toast shows the server's result text on success and on failure alike. The layout_no
		 * check runs after every response, so it also fires on a failed delete if the list is
		 * already empty.
		 */
		public void onClick(View v) {
			CommRequest.delOrder(context, orderNo, new CommRequest.RequestCallBack() {
				@Override
				public void onResult(boolean isSuccess, String result) {
					if (isSuccess) {
						ordsList.remove(order);
						notifyDataSetChanged();	
					}
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
					if(ordsList.size()==0){
						((UserOrderActivity) context).layout_no.setVisibility(View.VISIBLE);					
					}
				}
			});
		}
	}

	/**
	 * Captures the order and its number when the row is bound, like DeleOrderClick, and asks the
	 * server to cancel it.
	 */
	class CancelOrderClick implements View.OnClickListener {
		private String orderNo;
		private int position;
		private OrderListData order;
		public CancelOrderClick(int position) {
			this.position=position;
			this.order = getItem(position);
			this.orderNo = getItem(position).getOrderNo();
		}
		public void onClick(View v) {
			CommRequest.cancelOrder(context, orderNo, new CommRequest.RequestCallBack() {
				@Override
				public void onResult(boolean isSuccess, String result) {
					// On the tab with orderType 2 the cancelled order is removed from the list. On
					// other tabs it stays in the list, rewritten to state "21" with a new label,
					// so it re-renders with the delete button.
					if (isSuccess) {
						if(((UserOrderActivity) context).orderType==2){
							ordsList.remove(order);
						    if(ordsList.size()==0){
							    ((UserOrderActivity) context).layout_no.setVisibility(View.VISIBLE);		
						    }
						}
						else{
							order.setOrderState("21");
							order.getStateText().setText("用户手动取消");
						}
						
						notifyDataSetChanged();	
					}
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	

	/**
	 * Reads all payment inputs when the row is bound, so the order amount must parse as a float
	 * while getView runs.
	 */
	class PayClick implements View.OnClickListener {
		private String orderNo, orderName;
		private float orderAmount;
		/**
		 * Falls back to 3 when the order has no payment id.
		 */
		private int paymentId=3;

		public PayClick(int position) {
			this.orderNo = getItem(position).getOrderNo();
			this.orderName = getItem(position).getOrderName();
			this.orderAmount = Float.parseFloat(getItem(position).getOrderAmount());
			String paymentIdStr=getItem(position).getPaymentId();
			if(!TextUtils.isEmpty(paymentIdStr))			
				paymentId=Integer.parseInt(paymentIdStr);
		}
		public void onClick(View v) {
			CommRequest.payOrder(context, orderNo, orderName, orderAmount,paymentId);										
		}
	}
	
	/**
	 * Reads the proxy-pay URL and the amount string when the row is bound and passes them on
	 * unchanged to CommRequest.otherPayAgain.
	 */
	class OtherPayAgainClick implements View.OnClickListener {
		private String proxyPayUrl,orderAmount;
		public OtherPayAgainClick(int position) {
			this.orderAmount = getItem(position).getOrderAmount();
			this.proxyPayUrl= getItem(position).getProxyPayUrl();
		}
		public void onClick(View v) {
			CommRequest.otherPayAgain(context,proxyPayUrl,orderAmount);								
		}
	}
	
	/**
	 * Asks the server for the friend-pay status. On success it opens the order screen with 3 and
	 * "commitOrderPager", then finishes the current Activity; the result text is shown either way.
	 */
	class OtherPayStateClick implements View.OnClickListener {
		private String orderNo;
		public OtherPayStateClick(int position) {
			this.orderNo = getItem(position).getOrderNo();
		}
		public void onClick(View v) {
			CommRequest.otherPayState(context, orderNo,  new CommRequest.RequestCallBack() {					
				@Override
				public void onResult(boolean isSuccess, String result) {
					if(isSuccess){
						UIHelper.toOrderActivity(context, 3, "commitOrderPager");
						context.finish();
					}
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();					
				}
			});							
		}
	}


	/**
	 * Opens FeedbackAngryActivity for a result with request code 250, passing the order number
	 * captured when the row was bound.
	 */
	class TsClick implements View.OnClickListener {
		private String orderNo;

		public TsClick(int position) {
			this.orderNo = getItem(position).getOrderNo();
		}
		public void onClick(View v) {
			Intent intent = new Intent(context,FeedbackAngryActivity.class);
			intent.putExtra("orderNo", orderNo);
			context.startActivityForResult(intent,250);
		}
	}

	/**
	 * Holds the child views of one row so a recycled row skips repeated findViewById calls.
	 */
	static class ViewHolder {
		TextView orderNum, orderState, goodsNum,goodsPrice;
		Button deleOrderBtn,cancelOrderBtn,payBtn,tsBtn,otherPayAgainBtn,otherPaySuccessBtn;
		TextView waitOtherPayTv;
		RelativeLayout btnsRl;
		RelativeLayout deliveryRL;
		LinearLayout detailLl,clickLl;
		TextView deliveryTV;
	}
	
	
	

}
