/*
 * Shows the order result after a payment and lets the buyer share a bought item. onCreate reads
 * "pay_method" and "pay_no" from the launching Intent, reports a channel label to UMLouDou, looks
 * up the views in init, and, if pay_no is non-empty, asks the server for the pay result. onSuccess
 * copies the result into the order fields and builds imgs_url and mlists with one entry per goods.
 * It then fills the thumbnail row and texts, loads the top, background and animation images, and
 * so enables the share dialog. Until that response arrives the order fields and lists stay null,
 * so the share button does nothing and the detail click sends a null order_no.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalleto.customer.bean.PayResultResponce;
import com.jalleto.customer.bean.PayResultResponce.PayResultData.Goods;
import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.ShareDialog;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.CommImageLoader;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomDialog;
import com.jalleto.customer.util.UMLouDou;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.polites.android.FlakeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * =========================================
 * 描述：客户端支付成功页
 * =========================================
 */

public class OrderDealOkActivity extends BaseActivity{

	/**
	 * Order values copied from the pay result in onSuccess; each stays null until a successful
	 * response.
	 */
	private String pay_no,order_no,order_person,order_price,bg_img,cartoon_img,anim_icon;
	private int order_num;
	ImageView topImg;
	
	CommImageLoader imgLoad;
	private LinearLayout layout_iv;
	private TextView textView_order,textview3,textview4,textview5;
	/**
	 * imgs_url and mlists are filled in the same loop, so index i in both refers to the same
	 * goods.
	 */
	private ArrayList<String> imgs_url;
	private ArrayList<Map<String, Object>> mlists; 
	FlakeView flakeView;
	/**
	 * Starts at 0, so the first row shows as checked the first time the dialog opens; later
	 * openings mark the row picked last.
	 */
	private int cur_pos;//点击哪个列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_dealok_view);
		
		// Maps the channel to a label. Empty or "client" gives the first label, "wxClient" the
		// third, and "web" or any other value the second; for example "card" falls to the same
		// label as "web".
		String type= getIntent().getStringExtra("pay_method");
		String payType="支付宝-客户端";
		if(TextUtils.isEmpty(type)){
			payType="支付宝-客户端";
		}else if(type.equals("client")){
			payType="支付宝-客户端";
		}else if(type.equals("web")){
			payType="支付宝-网页端";
		}else if(type.equals("wxClient")){
			payType="微信-客户端";
		}else{
			payType="支付宝-网页端";
		}
		UMLouDou.paySuccessShow(getApplicationContext(), payType);
		// Must run before getOrderInfo, because onSuccess writes into the views that init looks
		// up.
		init();
		pay_no = getIntent().getStringExtra("pay_no");
		// With no pay_no no request is sent, so the layout's default texts remain and mlists stays
		// null.
		if(!Util.isEmpty(pay_no)){
			getOrderInfo();
		}
	
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
		findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
		// order_no is null here until the pay result has been received.
		findViewById(R.id.layout_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(OrderDealOkActivity.this, UserOrderDetailActivity.class);
				it.putExtra("order_no", order_no);
				startActivity(it);
			}
		});
		findViewById(R.id.button2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mlists != null && mlists.size()>0){
					showShareDialog(OrderDealOkActivity.this, mlists);
				}
			}
		});
		findViewById(R.id.btn_tel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.callPhone(OrderDealOkActivity.this, getString(R.string.tel));
			}
		});
	}
	
	void goHome() {
		MainApp.getAppInstance().returnToHome(OrderDealOkActivity.this, true);
	}
	
	@SuppressLint("NewApi")
	private void init(){
		layout_iv = (LinearLayout)findViewById(R.id.layout_iv);
		textview3 = (TextView)findViewById(R.id.textView3);
		textview4 = (TextView)findViewById(R.id.textView4);
		textview5 = (TextView)findViewById(R.id.textView5);
		textView_order = (TextView)findViewById(R.id.textView_order);
		topImg = (ImageView) findViewById(R.id.topImg);
		imgLoad = new CommImageLoader(this, 66);
		flakeView = new FlakeView(this);
		// setLayerType exists only from API 11, hence the version guard; it puts this one view on
		// a software layer.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			findViewById(R.id.dotted_line1).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	private void getOrderInfo(){
		// Builds the query by plain concatenation; for example pay_no "123" gives HOST followed by
		// "m=Order&a=payResult&pay_no=123".
		StringBuffer pathStr = new StringBuffer().append(JsonRequest.HOST)
				.append("m=").append("Order")
				.append("&a=").append("payResult")
				.append("&pay_no=").append(pay_no);
		
		JsonRequest.get(this,pathStr.toString(), new FastJsonHttpResponseHandler<PayResultResponce>(this, PayResultResponce.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					PayResultResponce response) {
				// A null or unsuccessful response changes nothing on screen and shows no message.
				if (response != null && response.success()){
					order_no = response.getData().getOrderNo();
					order_num = response.getData().getNum();
					order_person = response.getData().getConsignee();
					order_price = response.getData().getGoodsPrice();
					bg_img = response.getData().getBgImg();
					cartoon_img = response.getData().getCartoonImg();
					anim_icon = response.getData().getAnimIcon();
					ArrayList<Goods> goodsList = (ArrayList<Goods>) response.getData().getGoods();
					imgs_url = new ArrayList<String>();
					mlists = new ArrayList<Map<String,Object>>();
					// Copies each goods item into the thumbnail URL list and a key/value map; the
					// 120 URL is stored twice, as the list entry and under "img".
					for(int i=0;i<goodsList.size();i++){
						Goods goods = goodsList.get(i);
						imgs_url.add(goods.getAlbum().getImg120url());
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", goods.getGoodId());
						map.put("name", goods.getName());
						map.put("price", goods.getPrice());
						map.put("img", goods.getAlbum().getImg120url());
						map.put("shareUrl", goods.getShareUrl());
						mlists.add(map);
					}
					// Called only after imgs_url is built, since setview iterates over it.
					setview(order_no, order_num, order_person, order_price);
					APIManager.loadUrlImage(cartoon_img, topImg);
					// An empty bg_img gets a fixed solid color. Otherwise the bitmap loads
					// asynchronously and becomes the background only on completion; a failed or
					// cancelled load leaves the layout's default.
					if(TextUtils.isEmpty(bg_img)){
						findViewById(R.id.scrollView1).setBackgroundColor(Color.parseColor("#f7f5f3"));
					}else{
						ImageLoader.getInstance().loadImage(bg_img, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}
							@SuppressLint("NewApi")
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								BitmapDrawable bd = new BitmapDrawable(loadedImage); 
								// setBackground exists from API 16; older versions use
								// setBackgroundDrawable.
								if(Build.VERSION.SDK_INT>=16){
									findViewById(R.id.scrollView1).setBackground(bd);
								}else{
									findViewById(R.id.scrollView1).setBackgroundDrawable(bd);
								}
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
					}
					// flakeView is added to the container only after the icon loads and after its
					// droid field is set. A failed load means no animation view is added.
					ImageLoader.getInstance().loadImage(anim_icon, new ImageLoadingListener() {
						public void onLoadingCancelled(String imageUri, View view) {
						}
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							flakeView.droid = loadedImage;
							((RelativeLayout)findViewById(R.id.container)).addView(flakeView);
						}
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}
						public void onLoadingStarted(String imageUri, View view) {
						}
					});
				}
			}
		});		
	}

	/**
	 * Adds one 40dp framed thumbnail per URL, with 2dp side margins, 1dp top and bottom margins
	 * and 2dp padding; three goods give three images. An empty URL still adds the frame, but loads
	 * no picture into it. Then it sets the texts, so order_num 2 shows "2件" and price "9.90" shows
	 * "9.90元".
	 */
	private void setview(String order_no, int order_num, String order_person, String order_price) {
		for (int i = 0; i < imgs_url.size(); i++) {
			ImageView imgGood = new ImageView(this);
			imgGood.setScaleType(ScaleType.CENTER_INSIDE);
			LayoutParams lp = new LayoutParams(Util.dip2px(this, 40), Util.dip2px(this, 40));
			lp.topMargin = Util.dip2px(this, 1);
			lp.leftMargin =Util.dip2px(this, 2);
			lp.bottomMargin = Util.dip2px(this, 1);
			lp.rightMargin = Util.dip2px(this, 2);
			imgGood.setLayoutParams(lp);
			imgGood.setPadding(Util.dip2px(this, 2), Util.dip2px(this, 2), Util.dip2px(this, 2), Util.dip2px(this, 2));
			imgGood.setBackgroundResource(R.drawable.corners_bg_pic);
			if (!Util.isEmpty(imgs_url.get(i))) {
				imgGood.setTag(imgs_url.get(i));
				imgLoad.DisplayImage(imgs_url.get(i), null, imgGood);
			}
			layout_iv.addView(imgGood);
		}

		textView_order.setText(order_no);
		textview3.setText(String.valueOf(order_num)+"件");
		textview4.setText(order_person);
		textview5.setText(order_price+"元");
	}
	
	/**
	 * Creates a new dialog and adapter on every call, so the list always reflects the current
	 * lists argument.
	 */
	private void showShareDialog(Context ctx, ArrayList<Map<String, Object>> lists) {
		final CustomDialog dialog = new CustomDialog(ctx, R.style.dialog);
		dialog.setContentView(R.layout.listview_share);
		dialog.setCancelable(true);
		ListView listview = (ListView) dialog.findViewById(R.id.listView1);
		ImageView iv = (ImageView) dialog.findViewById(R.id.iv_close);
		
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview.setAdapter(new ShareAdapter(ctx, lists));

		dialog.show();
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Records the choice before the next dialog opens, so its adapter marks this row.
				cur_pos = position;
				dialog.dismiss();
				DataGoods mDataGs = new DataGoods();
				// Reads from the mlists field, not the lists argument; they are the same object
				// because the share button passes mlists.
				mDataGs.gsId = mlists.get(position).get("id").toString();
				mDataGs.gsName = mlists.get(position).get("name").toString();
				// The stored price is converted through toString and Float.parseFloat, so a
				// non-numeric value throws NumberFormatException here.
				mDataGs.gsLowPrice =Float.parseFloat(mlists.get(position).get("price").toString());
				mDataGs.gsImgSmallUrl = mlists.get(position).get("img").toString();
				mDataGs.shareUrl = mlists.get(position).get("shareUrl").toString();
				new ShareDialog(OrderDealOkActivity.this, false, 0, null, mDataGs, null, 3, null);
			}
		});
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Inner class, so getView reads the activity's cur_pos directly.
	 */
	class ShareAdapter extends BaseAdapter {
		Context context;
		ArrayList<Map<String, Object>> list;
		LayoutInflater layoutInflater;
		ImageView item_check;
		
		public ShareAdapter(Context context, ArrayList<Map<String, Object>> list) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.list = list;
		}
		public int getCount() {
			return list.size();
		}
		public Object getItem(int position) {
			return list.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call without reusing convertView. Only the row at
			// cur_pos gets the pressed checkbox image; the other rows keep the layout's default
			// icon.
			View view = layoutInflater.inflate(R.layout.share_dialog_item, null);
			ImageView item_icon = (ImageView) view.findViewById(R.id.imageView1);
			ImageView item_img = (ImageView) view.findViewById(R.id.imageView2);
			TextView item_name = (TextView) view.findViewById(R.id.text_name);

			item_name.setText(list.get(position).get("name").toString());
			if (cur_pos == position){
				item_icon.setImageResource(R.drawable.login_checkbox_press);
			}
			APIManager.loadUrlImage(list.get(position).get("img").toString(), item_img);
			return view;
		}
	}

}
