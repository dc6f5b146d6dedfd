/*
 * Shows the user's orders as rows, either all orders or an order type with a delivery block, and
 * deletes orders on the server. getView inflates a fresh row on every call, stores its child views
 * in adapter fields and then calls setView, which reads those fields. Because of that shared
 * state, setView must run right after the lookups in getView and before any other row is built. A
 * tap on the delete icon calls del_order. That method removes the matching order from the list
 * only when the server answers with result 1, and it shows the empty-state layout once the list is
 * empty.
 */
package com.jalleto.customer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.bean.OrderListData;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.UserOrderDetailActivity;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.CommImageLoader;
import com.jalleto.customer.tool.Util;
import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter{
	Context context;
	LayoutInflater layoutInflater;
	List<OrderListData> ordsList;
	/**
	 * These fields point at the views of the row built most recently by getView and are
	 * overwritten on each call.
	 */
	LinearLayout layout_main,layout_iv,no_layout;
	ImageView item_check,item_good,item_right,item_delete,item_manage;
	TextView item_status,item_name,item_total,item_date,item_price,top_bg;
	TextView delivery_text,delivery_type;
	/**
	 * order_state is set by setView from the order's state string each time a row is built.
	 */
	int flag,order_state,payTime;
	int orderType;
	CommImageLoader imgLoad;
	/**
	 * Static and shared by all instances; each constructor replaces it with a new empty list, and
	 * the static getter and setter below read or replace it.
	 */
	static ArrayList<Boolean> isSelected;
	
	public OrderAdapter(Context ctx, List<OrderListData> list,LinearLayout text,ImageView manage,int order_type) {
		context=ctx;
		layoutInflater= LayoutInflater.from(context);
		ordsList=list;
		no_layout = text;
		item_manage = manage;
		imgLoad=new CommImageLoader(context,66);
		isSelected = new ArrayList<Boolean>();
		orderType = order_type;
	}
	@Override
	public int getCount() {
		return ordsList.size();
	}
	@Override
	public Object getItem(int position) {
		return ordsList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// convertView is not reused, so every call builds a new row and the field lookups below
		// always refer to this row.
		view = layoutInflater.inflate(R.layout.userorder_item, null);
		layout_main = (LinearLayout) view.findViewById(R.id.layout_main);
		layout_iv = (LinearLayout)view.findViewById(R.id.layout_iv);
		item_check = (ImageView)view.findViewById(R.id.iv_check);
		item_status = (TextView) view.findViewById(R.id.text_status);
		item_name = (TextView) view.findViewById(R.id.text_name);
		item_total = (TextView) view.findViewById(R.id.textView2);
		item_date = (TextView) view.findViewById(R.id.textView3);
		item_price = (TextView) view.findViewById(R.id.textView4);
		item_right = (ImageView) view.findViewById(R.id.img_right);
		item_delete = (ImageView) view.findViewById(R.id.img_delete);
		delivery_type = (TextView) view.findViewById(R.id.delivery_type);
		delivery_text = (TextView) view.findViewById(R.id.delivery_text);
		final OrderListData orderData = ordsList.get(position);
		setView(orderData);
		// Only type 2 lists show the delivery block, and only for orders that carry delivery data;
		// tapping it opens the detail screen with isShowScoll set to true.
		if (orderType==2) {
			OrderListData.OrderListDelivery deliveryList=ordsList.get(position).getDelivery();
			if (deliveryList!=null) {
				view.findViewById(R.id.delivery_layout).setVisibility(View.VISIBLE);
				delivery_type.setText(deliveryList.getDeliveryName());
				delivery_text.setText(deliveryList.getText());
				view.findViewById(R.id.delivery_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context, UserOrderDetailActivity.class);
						it.putExtra("order_no", orderData.getOrderNo());
						it.putExtra("order_id", orderData.getOrderId());
						it.putExtra("goods_id", orderData.getGoodsId());
						it.putExtra("goods_name", "");
						it.putExtra("isShowScoll", true);
						it.putExtra("payamount", ordsList.get(position).getOrderAmount());
						context.startActivity(it);
					}
				});
			}else{
				view.findViewById(R.id.delivery_layout).setVisibility(View.GONE);
			}
		}
		item_delete.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			String orderNo=null;
    			// Only a position still inside the list is read.
    			if (ordsList.size()>position) {
					orderNo=ordsList.get(position).getOrderNo();
					OrderAdapter.this.notifyDataSetChanged();
				}
    			// The row is removed in del_order only after the server reports success, not here.
    			del_order(orderNo,position,order_state);
    		}
    	});
		layout_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, UserOrderDetailActivity.class);
				it.putExtra("order_no", orderData.getOrderNo());
				it.putExtra("order_id", orderData.getOrderId());
				it.putExtra("goods_id", orderData.getGoodsId());
				it.putExtra("goods_name", "");
				it.putExtra("payamount", orderData.getOrderAmount());
				context.startActivity(it);
			}
		});
		return view;
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	  };
	/**获取选中状态列表
	 * @return */
	public static ArrayList<Boolean> getIsSelected() {
		return isSelected;
	}
	/**设置选中状态列表
	 * @param isSelected 选中状态列表
	 */
	public static void setIsSelected(ArrayList<Boolean> isSelected) {
		OrderAdapter.isSelected = isSelected;
	}
	/** 动态设置展示的图片
	 * @param orderData
	 */
	private void setView(OrderListData orderData) {
		// An empty list shows the no-data layout and hides the manage button.
		if (ordsList.size()==0) {
			no_layout.setVisibility(View.VISIBLE);
			item_manage.setVisibility(View.GONE);
		}
		// Unlike the unpaid list, this loads the 120 URL, and the strip needs no clearing because
		// layout_iv comes from the row just inflated.
		for (int i = 0; i < orderData.getAlbum().size(); i++) {
			ImageView imgGood = new ImageView(context);
		    imgGood.setScaleType(ImageView.ScaleType.FIT_XY);
		    DisplayMetrics dm = new DisplayMetrics();   
		    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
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
	        if (!Util.isEmpty(orderData.getAlbum().get(i).getImg120url())) {
	        	imgGood.setTag(orderData.getAlbum().get(i).getImg120url());
	        	imgLoad.DisplayImage(orderData.getAlbum().get(i).getImg120url(), null, imgGood);
			}
	        if (i<6) {
	        	layout_iv.addView(imgGood);
			}
		}
		// Integer.parseInt throws NumberFormatException if the state string is null or not a
		// number, and this happens before any status text is set.
		order_state=Integer.parseInt(orderData.getOrderState());

		// Type 0 and type 2 both hide the checkbox and add 10dp of left padding, but only type 0
		// forces the status visible; any other type leaves the inflated layout as it is.
		switch (orderType) {
		case 0:
			item_check.setVisibility(View.GONE);
			layout_main.setPadding(Util.dip2px(context, 10), 0, 0, 0);
			item_status.setVisibility(View.VISIBLE);
			if (orderData.getStateText()!=null) {
				// A state text of "已完成" with color "#FF0000" shows "[已完成] " in red;
				// Color.parseColor throws IllegalArgumentException for a color string it cannot
				// parse.
				item_status.setText("["+orderData.getStateText().getText()+"] ");
				item_status.setTextColor(Color.parseColor(orderData.getStateText().getColor()));
			}
			item_name.setText(orderData.getNum()+"件商品");
			if (!Util.isEmpty(orderData.getOrderTime())) {
				item_date.setText(orderData.getOrderTime());
			}
			// Only when the app's change value is 1 can a row swap its arrow for the delete icon,
			// and then only for states 2, 10, 20 and 21; every other case shows the arrow.
			if (MainApp.getAppInstance().getChange()==1) {
				if (order_state==2||order_state==10||order_state==20||order_state==21) {
					item_right.setVisibility(View.GONE);
					item_delete.setVisibility(View.VISIBLE);
				}else{
					item_right.setVisibility(View.VISIBLE);
					item_delete.setVisibility(View.GONE);
				}
			}else{
				item_right.setVisibility(View.VISIBLE);
				item_delete.setVisibility(View.GONE);
			}
			break;
		case 2:
			item_check.setVisibility(View.GONE);
			layout_main.setPadding(Util.dip2px(context, 10), 0, 0, 0);
			if (orderData.getStateText()!=null) {
				item_status.setText("["+orderData.getStateText().getText()+"] ");
				item_status.setTextColor(Color.parseColor(orderData.getStateText().getColor()));
			}
			item_name.setText(orderData.getNum()+"件商品");
			if (!Util.isEmpty(orderData.getOrderTime())) {
				item_date.setText(orderData.getOrderTime());
			}
			break;
		default:
			break;
		}
	}
	
	/** 删除订单
	 * @param order_no
	 * @param ps
	 */
	private void del_order(final String order_no,final int ps,final int order_state) {
	    // The user id and order number are appended to the query as they are, so a null order
	    // number becomes the text "null".
	    String url = JsonRequest.HOST + "m=Order&a=del&user_id="+MainApp.getAppInstance().getUser_id()
			+ "&order_no="+order_no;
		RequestManager.getInstance(context).get(url, new RequestListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onProgress(int val, int total, int msg) {
			}
			@Override
			public void onCompleted(int code, JSONObject response, String v,int requestID) {
				// A null response is ignored, so nothing is removed, no message appears and the
				// list is not refreshed.
				if (response != null) {
					try {
						// If "result" or "message" is missing, the JSONException skips the toast
						// and refresh and is only printed.
						if (response.getInt("result") == 1) {
							// The row is removed by its order number, so a change to the list
							// since the click does not remove a different row.
							for (int i = 0; i < ordsList.size(); i++) {
								if (order_no != null && order_no.equals(ordsList.get(i).getOrderNo())) {
									ordsList.remove(i);
									break;
								}
							}
						}
						// The server's message is shown whether the delete succeeded or not.
						Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
						OrderAdapter.this.notifyDataSetChanged();
						// Checked after the removal, so deleting the last order shows the no-data
						// layout.
						if (ordsList.size()==0) {
							no_layout.setVisibility(View.VISIBLE);
							item_manage.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
				
		},0);
	}
	
	/**
	 * Swaps in the new list and payTime before redrawing, so getCount and getView read the new
	 * list.
	 */
	public void notifyDataSetChanged(List<OrderListData> ordsList,int payTime) {
		this.ordsList = ordsList;
		this.payTime = payTime;
		notifyDataSetChanged();
	}
}
