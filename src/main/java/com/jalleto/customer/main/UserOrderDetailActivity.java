/*
 * Shows one order's details and lets the user pay, cancel, delete, complain about, rebuy or return
 * items from it. onResume reloads the order from the server each time the page returns to the
 * front. The first successful response fills the static order, address, payment and delivery
 * sections through updateView and updateDeliveryInfo. Every response rebuilds the contact bar,
 * goods list and price-adjustment rows. Fields filled from the response, such as order_state,
 * canPay, currentPayWay, proxyPayUrl and allGoodsItems, are later read by the click handlers, so
 * those handlers depend on at least one load having completed.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.bean.BaseBean;
import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.OrderItem;
import com.jalleto.customer.data.ShareDialog;
import com.jalleto.customer.easemob.main.activity.ChatActivity;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomDialog;
import com.jalleto.customer.ui.Payment;
import com.jalleto.customer.util.PayTools;
import com.jalleto.customer.util.SharedSetting;
import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	static final int time_day = 86400;
	/**
	 * Seconds in one hour; updateDeliveryInfo divides elapsed seconds by this (and by 24 times
	 * this) to split them into days and hours.
	 */
	static final int time_hour = 3600;

	private LinearLayout step_layout;
	private RelativeLayout nopay_view;
	private Button nowPayBtn;
	private Button nowPayBtn2;
	private Button otherPayBtn;
	private Button btn_dele_order;// 删除订单
	private Button btn_dele_order2;// 删除订单
	private Button button_buy2;// 重新购买
	private Button button_ts;// 投诉
	private TextView tv_cancel;// 取消订单
	RelativeLayout layouNopay;
	private LinearLayout layout_actions;

	private TextView txt_ordno;
	private TextView txt_orddate;
	private TextView txt_invoice;// 发票

	private TextView txt_addressor;
	private TextView txt_address;
	private TextView txt_tel;
	private TextView txt_posttime;
	private TextView contactSellerTv;
	boolean isShowScroll;
	private WebView orderDetailWv;
	private TextView goodsInfoTv;
	private TextView returnGoodsContactsTv;
	private LinearLayout contactBusinessLin;
	private LinearLayout contactMainLin;
	private LinearLayout returnGoodsContactsLin;
	private String kfShow;
	private String kfUid;
	private String returnUid;//退货联系的uid
	private String returnShow;//是否显示退货联系
	private String chatName;
	private String kfIcon;
	private String supplierName;
	String orderId;
	String orderNoStr;
	private String orderPrice;
	String order_name;
	String order_no;
	/**
	 * Server order state code, set in updateView; it decides which buttons, icons and sections
	 * show (for example 0 is the unpaid branch and 20/21 show rebuy).
	 */
	private int order_state;// 订单状态
	private TextView payWayTV;// 支付方式
	private ImageView pay_way_iv;
	private RelativeLayout pay_way_rl;
	private IWXAPI api;
	/**
	 * Cleared by timeEnd when the payment countdown runs out or is already over; both pay buttons
	 * and the pay-by-someone-else button do nothing while it is false.
	 */
	boolean canPay = true;
	/**
	 * Raw paymentId string from the latest response; onClick only checks it for null, and the pay
	 * type it actually uses comes from MainApp.orderDetailPayType.
	 */
	private String currentPayWay;// 支付类型
	/**
	 * Only set when the response carries proxyPayUrl; if absent it keeps its previous value, or
	 * stays null on the first load.
	 */
	private String proxyPayUrl; // 他人支付链接
	private ImageView infoIv;
	private CustomDialog progressDialog;
	private CustomDialog progressPayDialog;
	Payment payMent;
	private ArrayList<DataGoods> gslist;
	String fromPage;
	private JSONArray goodsItems;
	/**
	 * Flat list of every item across all goods groups, rebuilt by updateGoodsItem on each load and
	 * read by buyAgain.
	 */
	private JSONArray allGoodsItems = new JSONArray();


	int time;
	private LinearLayout dynamic_layout;
	private float order_price;

	int payment_id;
	String payno;
	private Dialog errorDialog;

	private int num;
	private boolean isShopping;
	private boolean isReturnApply;
	private String returnCause;
	/**
	 * Only ever set to true, in updateDelOrder, so once true it stays true for the life of this
	 * activity.
	 */
	boolean canDel;
	private boolean isComplaint;
	
	
	@Override
	protected void clearData() {
		// Drops references to the goods list, the loading dialog and the payment object.
		gslist = null;

		progressDialog = null;
        payMent=null;
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, which is why this comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		chatName = SharedSetting.getUserChatName(this);
		fromPage = getIntent().getStringExtra("fromPage");
		setContentView(R.layout.userorder_detail_view);
		// initview has to run before initListener, because initListener registers handlers on the
		// views that initview looks up.
		initview();
		initListener();
		findViewById(R.id.btn_back).setOnClickListener(this);
		// order_no is read only after the listeners are set, but nothing uses it until onResume
		// starts the first request.
		order_no = getIntent().getStringExtra("order_no");
		isShowScroll=getIntent().getBooleanExtra("isShowScoll", false);
		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID");
		// 物流线使用软件层绘制
		if (Build.VERSION.SDK_INT >= 11) {
			findViewById(R.id.us_delivery).findViewById(R.id.line).setLayerType(
					View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * 验证一卡通余额
	 * 
	 * @param currentPayWay
	 */
	public void validateCoin(final int currentPayWay) {
		// Asks the server whether the order can be paid, then starts the payment flow that matches
		// the pay type passed in.
		String url;

		StringBuffer sb = new StringBuffer();
		// GET URL with the order number and the current user id as query parameters.
		sb.append(JsonRequest.HOST).append("m=Order&a=validateCoin")
				.append("&order_no=").append(order_no).append("&user_id=")
				.append(MainApp.getAppInstance().getUser_id());

		url = sb.toString();

		JsonRequest.get(this, url, new FastJsonHttpResponseHandler<BaseBean>(this, BaseBean.class, progressDialog) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, final BaseBean bean) {
				// A null bean does nothing; a bean that is not successful only shows the server's
				// message as a toast.
				if (bean != null) {
					if (bean.success()) {
						// Pay type 1 goes to alipayClientPay, 3 to weixinPay (which also needs the
						// order name and price), 2 to alipayWebPay; any other value starts no
						// payment.
						if (currentPayWay == 1) {
							PayTools.alipayClientPay(UserOrderDetailActivity.this, order_no, progressDialog,getString(R.string.wait_pay_list), currentPayWay);
						} else if (currentPayWay == 3) {
							PayTools.weixinPay(UserOrderDetailActivity.this, progressDialog, order_no, order_name, order_price,getString(R.string.wait_pay_list), currentPayWay);
						} else if (currentPayWay == 2) {
							PayTools.alipayWebPay(UserOrderDetailActivity.this, order_no,getString(R.string.wait_pay_list),currentPayWay);
						}
					} else {
						Toast.makeText(UserOrderDetailActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		 // Dismisses a pay-progress dialog left open by the pay-by-someone-else flow before the
		 // order is reloaded.
		 closeDialog();
		// Runs on every return to this page, so a state change made elsewhere (payment, return
		// request) shows up when the user comes back.
		orderDetail();
	}

	
	private void initListener() {
		findViewById(R.id.button_buy2).setOnClickListener(this);
		// The button_buy2 field is not yet assigned when initListener runs, so its handler is set
		// through findViewById instead.
		btn_dele_order2.setOnClickListener(this);
		btn_dele_order.setOnClickListener(this);
		button_ts.setOnClickListener(this);
		otherPayBtn.setOnClickListener(this);
		nowPayBtn.setOnClickListener(this);
		nowPayBtn2.setOnClickListener(this);
		contactBusinessLin.setOnClickListener(this);
		returnGoodsContactsLin.setOnClickListener(this);
	}

	private void initview() {

		pay_way_rl = (RelativeLayout) findViewById(R.id.pay_way_rl);
		pay_way_iv = (ImageView) findViewById(R.id.pay_way_iv);
		infoIv = (ImageView) findViewById(R.id.info_iv);

		nopay_view = (RelativeLayout) findViewById(R.id.nopay_view);
		btn_dele_order2 = (Button) findViewById(R.id.btn_dele_order2);
		btn_dele_order = (Button) findViewById(R.id.btn_dele_order);
		button_buy2 = (Button) findViewById(R.id.button_buy2);
		button_ts = (Button) findViewById(R.id.button_ts);

		otherPayBtn = (Button) findViewById(R.id.btn_other_pay);
		nowPayBtn = (Button) findViewById(R.id.button_now_pay);
		nowPayBtn2 = (Button) findViewById(R.id.button2);
		payWayTV = (TextView) findViewById(R.id.pay_way_tv);
		// 订单信息
		txt_ordno = (TextView) findViewById(R.id.info_order_number_tv);
		txt_orddate = (TextView) findViewById(R.id.info_time_tv);
		// 收货地址
		txt_addressor = (TextView) findViewById(R.id.user_tv);
		txt_address = (TextView) findViewById(R.id.info_address_tv);
		txt_tel = (TextView) findViewById(R.id.mobile_tv);
		txt_posttime = (TextView) findViewById(R.id.post_time_tv);
		contactSellerTv = (TextView) findViewById(R.id.contact_seller_tv);
		goodsInfoTv = (TextView) findViewById(R.id.goods_info);

		txt_invoice = (TextView) findViewById(R.id.tv_invoice);
		dynamic_layout = (LinearLayout) findViewById(R.id.dynamic_layout);
		layout_actions = (LinearLayout) findViewById(R.id.layout_actions);

		orderDetailWv = (WebView) findViewById(R.id.order_detail_wv);
		layouNopay = (RelativeLayout) findViewById(R.id.layout_pay_view);
		contactBusinessLin = (LinearLayout) findViewById(R.id.contact_seller_lin);
		returnGoodsContactsLin = (LinearLayout) findViewById(R.id.return_goods_contacts_lin);
		contactMainLin = (LinearLayout)findViewById(R.id.contact_main_lin);

		returnGoodsContactsTv = (TextView) findViewById(R.id.return_goods_contacts);

		goodsview();

		// Loading dialog passed to the coin-validation request and the payment helpers; back
		// cannot cancel it.
		progressDialog = CustomDialog.createDialog(UserOrderDetailActivity.this);
		progressDialog.setCancelable(false);// 设置是否可以按退回键取消

	}

	private void goodsview() {// 加载商品
		// gslist must be non-null before updateGoodsItem calls clear on it.
		gslist = new ArrayList<DataGoods>();
	}

	private void orderDetail() {

		// Loads the order over HTTPS; the top level of the response carries result, flags and
		// contact data, and the order itself sits under "data".
		RequestManager.getInstance(this).get(
				APIManager.HTTPS + "m=Safe&a=orderGoodsDetail&order_no="
						+ order_no, null, new RequestListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize,
							int actionId) {
					}

					@Override
					public void onCompleted(int statusCode,
							final JSONObject data, String description,
							int actionId) {
						try {
							// Hides the spinner on every completion, whether or not the result is
							// 1.
							findViewById(R.id.progressBar1).setVisibility(
									View.GONE);
							// Only result 1 updates the page; any other result leaves the scroll
							// view hidden.
							if (data.getInt("result") == 1) {
								
								if(!data.isNull("isShopping")){
								    // toString makes both a string "1" and a number 1 count as
								    // true.
								    isShopping = "1".equals(data.get("isShopping").toString());
								}
								if(!data.isNull("isComplaint")){
									// Here the raw value is compared, so only a JSON string "0"
									// sets isComplaint to true.
									isComplaint = ("0").equals(data.get("isComplaint"));
								}
								if(!data.isNull("apply")){
								 isReturnApply = "1".equals(data.get("apply").toString());
								}
								if(!data.isNull("cause")){
									returnCause = data.getString("cause");
								}
								
								// Any JSON error from here on jumps to the catch below and skips
								// the rest of the update, so later sections keep their previous
								// content.
								final JSONObject obj = data
										.getJSONObject("data");
								currentPayWay = obj.getString("paymentId");
								findViewById(R.id.scrollView1).setVisibility(
										View.VISIBLE);
								//他人支付
								 if(!obj.isNull("proxyPayUrl")){
									  proxyPayUrl = obj.getString("proxyPayUrl");
								 }
								
								orderId = obj.getString("orderId");
								// updateView and updateDeliveryInfo run only on the first
								// successful load, which keeps the delivery steps from being added
								// again on later reloads.
								if (isFirst) {
									isFirst = false;
									updateView(obj);
									updateDeliveryInfo(obj);
								}
								// Runs after updateView so that order_state is already set when
								// the contact bar checks it.
								updataContactStatus(data);

								// Goods and price-adjustment rows are rebuilt on every load; both
								// methods clear their container first.
								updateGoodsItem(obj.getJSONArray("goods"),
										UserOrderDetailActivity.this);

								updateActionsItem(
										obj.getJSONArray("cutPrice"),
										UserOrderDetailActivity.this);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, false, 0);

	}

	/**
	 * Set to false after the first successful load; see orderDetail.
	 */
	boolean isFirst = true;

	@SuppressLint("NewApi")
	void updateView(JSONObject obj) throws Exception {

		// 订单号
		order_state = obj.getInt("orderState");// 订单状态
		orderNoStr = obj.getString("orderNo");// 订单号

		order_name = obj.getString("orderName");// 订单名称

		num = obj.getInt("num");
		
		orderPrice = obj.getString("totalPrice");
		// A non-numeric totalPrice throws NumberFormatException here, which orderDetail's catch
		// absorbs, and the rest of the view is not filled.
		order_price = Float.valueOf(obj.getString("totalPrice"));
		payment_id = obj.getInt("paymentId");// 支付方式
		// Stored app-wide; onClick reads it back as the pay type when a pay button is pressed.
		MainApp.getAppInstance().orderDetailPayType = payment_id;// 二次支付才用

		payno = obj.getString("payno");
		txt_ordno.setText("订单编号：" + obj.getString("orderNo"));// 订单号

		txt_orddate.setText("下单时间：" + Util.getFullDataTime(obj.getString("orderTime")));// 订单时间
		// 订单总额
		TextView button_num = (TextView) findViewById(R.id.textView_total);
		TextView detail_num = (TextView) findViewById(R.id.detail_num);
		// Goods count label, for example num 3 shows "3件商品,共".
		detail_num.setText(num + "件商品" + ",共");
		button_num.setText(obj.getString("goodsPrice"));

		TextView button_num_all = (TextView) findViewById(R.id.textView_all);
		button_num_all.setText(obj.getString("totalPrice"));

		// 收货地址
		txt_addressor.setText("收货人：" + obj.getString("consignee"));
		txt_address.setText(obj.getString("address"));
		txt_tel.setText(obj.getString("mobile"));
		txt_address.setText(obj.getString("address"));
		
		String best_time = "";
		if (!Util.isEmpty(obj.getString("bestTime")))
			best_time = obj.getString("bestTime");
		txt_posttime.setText(best_time);// 收货时间
		// 发票
		if (obj.getInt("isInvoice") == 1) {
			txt_invoice.setText(obj.getString("invoiceTitle"));// 发票抬头
		} else {
			txt_invoice.setText(getString(R.string.bill_type_null));
		}
		// 备注
		String sMark = obj.getString("remark");
		if (!Util.isEmpty(sMark)) {
			TextView markTv = (TextView) findViewById(R.id.tv_mark);
			markTv.setText(sMark);
		} else {
			TextView markTv = (TextView) findViewById(R.id.tv_mark);
			markTv.setText(getString(R.string.bill_type_null));
		}
		// 更新状态
		final TextView txt_status = (TextView) findViewById(R.id.text_status);
		String stateTxt = obj.getJSONObject("stateText").getString("text");
		txt_status.setText(stateTxt);
		// tv_cancel has to be found before updatePayOrNoPay, which shows or hides it and sets its
		// click handler.
		tv_cancel = (TextView) findViewById(R.id.tit_cancel);
		updatePayOrNoPay(obj);

	}

	/**
	 * Asks for confirmation and, on confirm, sends the cancel request for this order.
	 */
	void showCancelDialog() {
		final Dialog dialog = new CustomDialog(this, R.style.dialog);
		dialog.setContentView(R.layout.custom_dialog);
		// 此处设置点击外部区域是否取消
		dialog.setCancelable(false);
		TextView txtContent = (TextView) dialog.findViewById(R.id.txt_content);
		txtContent.setText(getString(R.string.cancel_order));
		dialog.show();
		dialog.findViewById(R.id.btn_sure).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RequestManager.getInstance(UserOrderDetailActivity.this).get(
								JsonRequest.HOST + "m=Order&a=cancel&user_id="
										+ MainApp.getAppInstance().getUser_id()
										+ "&order_no=" + order_no,
								new RequestListener() {

									@Override
									public void onStart() {
									}

									@Override
									public void onProgress(int bytesWritten,
											int totalSize, int actionId) {

									}

									@Override
									public void onCompleted(int statusCode,
											JSONObject response,
											String description, int actionId) {
										try {

											// On success this page closes, the app-wide refresh
											// flag is set, and unpaid-order state is refreshed.
											if (response.getInt("result") == 1) {
												MainApp.getAppInstance()
														.setIsfresh(true);
												toOtherPaySuccess();
												List<Activity> actList = MainApp
														.getAppInstance().allActivitys;
												// Also closes the activity just below the top of the
												// app's activity list when it is an
												// OtherPaySuccessActivity, so going back does not
												// land on that page for a cancelled order.
												if (actList != null && actList.size() >= 2) {
													Activity act = actList.get(actList.size() - 2);
													if (act instanceof OtherPaySuccessActivity) {
														act.finish();
													}
												}
												 MainApp.getAppInstance().updateHasNoPay(null);
											}
											// The server message is shown whether or not the
											// cancel succeeded; if parsing throws, the empty catch
											// leaves the dialog open.
											Toast.makeText(
													UserOrderDetailActivity.this,
													response.getString("message"),
													Toast.LENGTH_SHORT).show();
											dialog.dismiss();
										} catch (Exception e) {
										}
										
									}
								}, 0);
					}
				});

		dialog.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Asks for confirmation and, on confirm, sends the delete request; on success the refresh flag
	 * is set and this page closes.
	 */
	void showDelDialog() {
		final Dialog dialog = new CustomDialog(this, R.style.dialog);
		dialog.setContentView(R.layout.custom_dialog);
		// 此处设置点击外部区域是否取消
		dialog.setCancelable(false);
		TextView txtContent = (TextView) dialog.findViewById(R.id.txt_content);
		txtContent.setText(getString(R.string.delete_order));
		dialog.show();
		dialog.findViewById(R.id.btn_sure).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RequestManager.getInstance(UserOrderDetailActivity.this).get(
								JsonRequest.HOST + "m=Order&a=del&user_id="
										+ MainApp.getAppInstance().getUser_id()
										+ "&order_no=" + order_no,
								new RequestListener() {

									@Override
									public void onStart() {
									}

									@Override
									public void onProgress(int bytesWritten,
											int totalSize, int actionId) {

									}

									@Override
									public void onCompleted(int statusCode,
											JSONObject response,
											String description, int actionId) {
										try {

											if (response.getInt("result") == 1) {
												MainApp.getAppInstance()
														.setIsfresh(true);
												toOtherPaySuccess();
											}
											Toast.makeText(
													UserOrderDetailActivity.this,
													response.getString("message"),
													Toast.LENGTH_SHORT).show();
											dialog.dismiss();
										} catch (Exception e) {
										}
									}
								}, 0);
					}
				});

		dialog.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	void updateDelOrder(){
		// States 20, 21, 2 and 10 allow deleting; for any other state canDel stays as it was and
		// the cancel link is left alone.
		switch (order_state) {
		case 20:
		case 21:
		case 2:
		case 10:
			canDel = true;
			break;
		}
		if (canDel) {
			// 显示可订删除单的按钮
			tv_cancel.setVisibility(View.VISIBLE);
			tv_cancel.setText(getString(R.string.delete));
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDelDialog();
				}
			});
		}
	}
	
	/**
	 * Sets the complaint, rebuy and return flags from the order object, then lays out the pay area
	 * for unpaid orders (state 0) or the action buttons for every other state.
	 */
	void updatePayOrNoPay(JSONObject obj) throws Exception {
		if(!obj.isNull("isShopping")){
		    // obj.get returns the raw value, so only a JSON string matches these equals checks; a
		    // numeric 1 or 0 leaves the flag false.
		    isShopping = obj.get("isShopping").equals("1");
		}
		if(!obj.isNull("isComplaint")){
			isComplaint = obj.get("isComplaint").equals("0");
		}
		if(!obj.isNull("apply")){
		 isReturnApply = obj.get("apply").equals("1");
		}
		if(!obj.isNull("cause")){
			returnCause = obj.getString("cause");
		}
		
		if (order_state == 0) {// 未支付
			infoIv.setBackgroundResource(R.drawable.icon_daizhifu);
			findViewById(R.id.pay_view).setVisibility(View.VISIBLE);
			findViewById(R.id.to_bottom).setVisibility(View.VISIBLE);
			
			tv_cancel.setVisibility(View.VISIBLE);
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showCancelDialog();
				}
			});

			// Seconds left to pay; if it is zero or less the countdown ends at once.
			time = obj.getInt("payTime");

			final TextView tvTime = (TextView) findViewById(R.id.pay_time);
			if (time > 0) {
				// MainApp counts down into tvTime and calls timeEnd when it reaches zero.
				MainApp.getAppInstance().refreshLimitedPayTime(time, tvTime,
						new MainApp.RefreshViewTimeCallBack() {
							@Override
							public void callback() {
								timeEnd(tvTime);
							}
						});
			} else {
				timeEnd(tvTime);
			}
			// Tapping the pay-way row opens the app's pay-type dialog, but only while the row is
			// clickable.
			pay_way_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainApp.getAppInstance().showPayDialog(UserOrderDetailActivity.this, payWayTV);
				}
			});

			// 支付方式默认不能点击，他人支付订单不能更改支付方式
			pay_way_rl.setClickable(false);
			pay_way_iv.setVisibility(View.GONE);
			// 根据是否有isProxyPay字段判断是否是他人支付
			if (!obj.isNull("isProxyPay")) {
				// isProxyPay字段值为0 表示未他人支付
				if (obj.getString("isProxyPay").equals("0")) {

					findViewById(R.id.ll_my_pay).setVisibility(View.VISIBLE);

					// 设置支付方式可点击
					pay_way_rl.setClickable(true);
					pay_way_iv.setVisibility(View.VISIBLE);
					MainApp.getAppInstance().setLayoutPayText(payWayTV, payment_id, true);
				} else {
					// 他人支付
					findViewById(R.id.ll_pay).setVisibility(View.VISIBLE);
					// 设置支付方式不可点
					MainApp.getAppInstance().setLayoutPayText(payWayTV, payment_id, true);
					pay_way_rl.setClickable(false);
					pay_way_iv.setVisibility(View.GONE);
				}
			} else {
				// 无isProxyPay字段时的支付方式展示
				MainApp.getAppInstance().setLayoutPayText(payWayTV, payment_id, true);

			}
		} else {
			tv_cancel.setVisibility(View.GONE);// 隐藏取消订单
			pay_way_iv.setVisibility(View.GONE);
			findViewById(R.id.to_bottom).setVisibility(View.GONE);
			MainApp.getAppInstance().setLayoutPayText(payWayTV, payment_id, true);

			String cwap = "";
			// cwap is a URL; when present it is loaded into the embedded WebView, and when missing
			// or empty the WebView block is hidden.
			if (!obj.isNull("cwap")) {
				cwap = obj.getString("cwap");
			}
			if (TextUtils.isEmpty(cwap)) {
				findViewById(R.id.order_detail_wv_ll).setVisibility(View.GONE);
			} else {
				findViewById(R.id.order_detail_wv_ll).setVisibility(
						View.VISIBLE);
				MainApp.getAppInstance().setWebViewSetting(orderDetailWv, true);
				orderDetailWv.loadUrl(cwap);
			}

			// States 5 and 10 show a complaint button: button_ts when isComplaint is true,
			// otherwise button_ts2, which has no click handler registered here.
			if (order_state == 5 || order_state == 10) {
				findViewById(R.id.to_bottom).setVisibility(View.VISIBLE);
				if(isComplaint){
				    button_ts.setVisibility(View.VISIBLE);
				}else{
					  findViewById(R.id.button_ts2).setVisibility(View.VISIBLE);
				}
			}

			// State 1 only changes the status icon; 2, 10, 20 and 21 show the delete button; 20
			// and 21 also show rebuy, but only when isShopping is true. Other states add nothing
			// here.
			switch (order_state) {
			case 1:
				// 待发货
				infoIv.setBackgroundResource(R.drawable.icon_daifahuo);
				break;
			case 2:
				findViewById(R.id.to_bottom).setVisibility(View.VISIBLE);
				nopay_view.setVisibility(View.VISIBLE);
				btn_dele_order2.setVisibility(View.VISIBLE);
				break;
			case 5:
				// 待收货
				infoIv.setBackgroundResource(R.drawable.icon_daishouhuo);

				findViewById(R.id.to_bottom).setVisibility(View.VISIBLE);
				nopay_view.setVisibility(View.VISIBLE);
				break;
			case 10:
				findViewById(R.id.to_bottom).setVisibility(View.VISIBLE);
				nopay_view.setVisibility(View.VISIBLE);
				btn_dele_order2.setVisibility(View.VISIBLE);
				break;
			case 20:
			case 21:
				// 删除和再次购买
				findViewById(R.id.to_bottom).setVisibility(View.VISIBLE);
				nopay_view.setVisibility(View.VISIBLE);
				btn_dele_order2.setVisibility(View.VISIBLE);
				button_buy2.setVisibility(isShopping?View.VISIBLE:View.GONE);
				  
				break;
			}

		}
	}

	/**
	 * Marks the payment window as closed: blocks the pay buttons through canPay, restyles them as
	 * disabled, shows the finished text, and clears the app-wide unpaid flag.
	 */
	void timeEnd(TextView tvTime) {
		// 时间结束
		canPay = false;
		tvTime.setText(getString(R.string.alr_finish));
		otherPayBtn.setBackgroundResource(R.drawable.detail_ts_border);
		nowPayBtn.setBackgroundResource(R.drawable.detail_ts_border);
		nowPayBtn2.setBackgroundResource(R.drawable.detail_ts_border);
		otherPayBtn.setTextColor(getResources().getColor(
				R.color.order_detail_unclick_color));
		nowPayBtn.setTextColor(getResources().getColor(
				R.color.order_detail_unclick_color));
		nowPayBtn2.setTextColor(getResources().getColor(
				R.color.order_detail_unclick_color));

		// Clearing hasNoPay and then firing the listener lets order-list screens update their
		// unpaid indicator.
		MainApp.getAppInstance().hasNoPay = false;
		MainApp.getAppInstance().triggerOnOrderListSizeChangeListener();
	}

	/**
	 * Rebuilds the goods rows from an array of groups, each holding an "item" array; rows from all
	 * groups go into one container in order.
	 */
	void updateGoodsItem(JSONArray array, final Context context) throws Exception {
		dynamic_layout.removeAllViews();
		gslist.clear();
		allGoodsItems = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			// goodsItems holds the current group's items. Every item of every group is also
			// collected in allGoodsItems, which buyAgain re-adds.
			goodsItems = array.getJSONObject(i).getJSONArray("item");
			for (int j = 0; j < goodsItems.length(); j++) {
				final JSONObject jsb = goodsItems.getJSONObject(j);
				allGoodsItems.put(jsb);

				final LinearLayout ll = (LinearLayout) View.inflate(this,
						R.layout.userorder_gs_view, null);
				// Ids restart at 0 in every group, so rows in different groups can share an id.
				ll.setId(j);
				dynamic_layout.addView(ll);
				// Hides the divider under the last row of each group; the length-1 check is
				// already covered by the j check.
				if (goodsItems.length() == 1
						|| j == goodsItems.length() - 1) {
					ll.findViewById(R.id.gs_line).setVisibility(View.GONE);
				}
				ImageView img_gs = (ImageView) ll.findViewById(R.id.imageView1);// 商品图片
				TextView txt_unsale = (TextView) ll
						.findViewById(R.id.txt_unsale);// 是否下架
				TextView txt_name = (TextView) ll.findViewById(R.id.textView1);// 产品名称
				TextView txt_price = (TextView) ll.findViewById(R.id.textView2);// 产品单价
				// 下架标签背景半透明
				txt_unsale.getBackground().setAlpha(76);
				String goods_name = "";
				if (!Util.isEmpty(jsb.getString("goodsName")))
					goods_name = jsb.getString("goodsName");

				// isSale 0 shows the off-sale label; the click handler below opens goods details
				// only when isSale is 1.
				if(jsb.getInt("isSale") == 0){
					txt_unsale.setVisibility(View.VISIBLE);
				}else{
					txt_unsale.setVisibility(View.GONE);
				}
				
				txt_name.setText(goods_name);
				txt_name.invalidate();
				txt_price
						.setText(Util.floatTrans((float) jsb.getDouble("crazyPrice"))
								+ getString(R.string.gs_yuan));


				APIManager.loadUrlImage2(jsb.getString("imgUrl"), img_gs);


				
				// num, color and skuSize are optional per item; when one is missing its field
				// keeps the layout's default text.
				if(!jsb.isNull("num")){
					
					TextView numView = (TextView)ll.findViewById(R.id.textView3);
					numView.setText(jsb.getString("num"));
				}
				
				if(!jsb.isNull("color")){
				TextView colorView = (TextView)ll.findViewById(R.id.textView7);
				colorView.setText(jsb.getString("color"));
				}
				if(!jsb.isNull("skuSize")){
				TextView sizeView = (TextView)ll.findViewById(R.id.textView8);
				sizeView.setText(jsb.getString("skuSize"));
				}
				
				ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (jsb.getInt("isSale") == 1) {// 在售
								Intent intent = new Intent(context,
										GoodsDetailActivity.class);
								// Clears the app's cached goods object so the detail page loads
								// goods by the id passed in.
								MainApp.getAppInstance()
										.setTmpDataGoods(null);
								intent.putExtra("fromPage", "订单详情页");
								intent.putExtra("GoodsDetailActivity_gsId",
										jsb.getString("goodsId"));
								startActivity(intent);
							}// 不可点击
						} catch (JSONException e) {
						}
					}
				});
				initGoodsItem(ll, jsb);
			}
			// Runs once per group with the same order total and count, so the last run sets the
			// final text; with no groups it never runs.
			MainApp.getAppInstance().setAllPrice(
					(TextView) findViewById(R.id.all_price), order_price,num);
		}

	}

	/**
	 * Adds the per-item review and return buttons to one goods row, depending on order_state and
	 * the item's own flags.
	 */
	private void initGoodsItem(LinearLayout ll, final JSONObject jsb)
			throws Exception {

		RelativeLayout show_return_rl = (RelativeLayout) ll
				.findViewById(R.id.show_return_rl);
		Button tv_show = (Button) ll.findViewById(R.id.tv_show);
		Button tv_show_success = (Button) ll.findViewById(R.id.tv_show_success);
		Button tv_return = (Button) ll.findViewById(R.id.tv_return);
		Button tv_return_detail = (Button) ll
				.findViewById(R.id.tv_return_detail);
		// 晒单按钮
		if (order_state == 10 || order_state == 5 || order_state == 7) {

			show_return_rl.setVisibility(View.VISIBLE);
			// 是否晒单
			if (jsb.getString("isBask").equals("1")) {
				tv_show_success.setVisibility(View.VISIBLE);
				tv_show.setVisibility(View.GONE);
			} else {
				tv_show_success.setVisibility(View.GONE);
				tv_show.setVisibility(View.VISIBLE);
				// 晒安利
				tv_show.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(UserOrderDetailActivity.this,
								ReleaseSingleActivity.class);

						try {
							// If goodsId is not an integer the parse throws and the extras after
							// it are skipped, but the activity still starts.
							it.putExtra("gsId",
									Integer.parseInt(jsb.getString("goodsId")));
							it.putExtra("specId", jsb.getString("specId"));
							it.putExtra("isBask", 1);
						} catch (Exception e) {
						}

						startActivity(it);
					}
				});
			}
		}

		// showReturn "1" shows return controls; returnStatus "0" offers to apply, and "1" (in
		// progress) and "2" (done) show return details.
		if (!jsb.isNull("showReturn") && jsb.getString("showReturn").equals("1")) {// 显示退货
			show_return_rl.setVisibility(View.VISIBLE);
			String returnStatus = jsb.getString("returnStatus");

			if (returnStatus.equals("0")) {// 申请退货
				tv_return.setVisibility(View.VISIBLE);
				tv_return.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// isReturnApply comes from the latest order response; when it is false
							// the server's cause text is shown in a dialog instead of opening the
							// return form.
							if (isReturnApply) {
								Intent it = new Intent(
										UserOrderDetailActivity.this,
										AskForReturnActivity.class);

								it.putExtra("goodsId", jsb.getString("goodsId"));
								it.putExtra("specId", jsb.getString("specId"));
								it.putExtra("returnPrice",
										jsb.getString("returnPrice"));
								it.putExtra("returnTotalPrice",
										jsb.getString("returnTotalPrice"));
								it.putExtra("returnNum",
										jsb.getString("goodsNum"));
								 it.putExtra("orderNo",orderNoStr);

								startActivity(it);
							}else{
								showUploadDialog(returnCause);
							}
						} catch (Exception e) {
						}
					}
				});

			} else if (returnStatus.equals("1")) {// 申请退货中
				tv_return_detail.setText("退货详情");
				tv_return_detail.setVisibility(View.VISIBLE);
				show_return_rl.setVisibility(View.VISIBLE);

			} else if (returnStatus.equals("2")) {// 退货成功
				tv_return_detail.setText("退货详情");
				tv_return_detail.setVisibility(View.VISIBLE);
				show_return_rl.setVisibility(View.VISIBLE);

			}

			// 退货详情
			tv_return_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						Util.loadReturnDetailData(UserOrderDetailActivity.this,
								jsb.getString("returnNo"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}

	}

	/**
	 * Rebuilds the price-adjustment rows from the cutPrice array, one name and price per entry; an
	 * empty array leaves the section blank.
	 */
	void updateActionsItem(JSONArray array, Context context) throws Exception {
		layout_actions.removeAllViews();

		for (int i = 0; i < array.length(); i++) {
			JSONObject jsb = array.getJSONObject(i);

			LinearLayout ll = (LinearLayout) View.inflate(this,
					R.layout.userorder_at_view, null);
			ll.setId(i);
			layout_actions.addView(ll);
			TextView txt_name = (TextView) ll.findViewById(R.id.textView_name);
			TextView txt_price = (TextView) ll.findViewById(R.id.textView_total);
			txt_name.setText(jsb.getString("name"));

			txt_price.setText(jsb.getString("price"));
		}
	}

	/**
	 * Fills the delivery section from the order object: with neither step nor deliveryName it
	 * stays hidden, with only deliveryName it shows the no-tracking layout, and with both it lists
	 * the tracking steps.
	 */
	void updateDeliveryInfo(JSONObject jsb) {
		try {
			if (jsb.isNull("step") && jsb.isNull("deliveryName"))
				return;
			final View dl = findViewById(R.id.us_delivery);
			dl.setVisibility(View.VISIBLE);

			if (jsb.isNull("step") && !jsb.isNull("deliveryName")) {
				//如果快递信息为空而物流不为空，显示隐藏的正常布局
				LinearLayout llno = (LinearLayout) dl
						.findViewById(R.id.ll_no_wuliu);
				llno.setVisibility(View.VISIBLE);

				final TextView btn = (TextView) dl
						.findViewById(R.id.btn_dev_detail);
				btn.setVisibility(View.GONE);

				LinearLayout llw = (LinearLayout) dl
						.findViewById(R.id.layout_step);
				llw.setVisibility(View.GONE);
				
				dl.findViewById(R.id.line_no_wuliu).setVisibility(View.VISIBLE);
			}

			if (!jsb.isNull("step") && !jsb.isNull("deliveryName")) {
				//如果快递信息不为空则显示，隐藏的无物流布局要设置成不可见
				LinearLayout llno = (LinearLayout) dl
						.findViewById(R.id.ll_no_wuliu);
				llno.setVisibility(View.GONE);

				TextView devBtn = (TextView) dl
						.findViewById(R.id.btn_dev_detail);
				devBtn.setVisibility(View.VISIBLE);

				LinearLayout llw = (LinearLayout) dl
						.findViewById(R.id.layout_step);
				llw.setVisibility(View.VISIBLE);
				
				dl.findViewById(R.id.line_no_wuliu).setVisibility(View.GONE);
				
				step_layout = (LinearLayout) dl
						.findViewById(R.id.layout_step);

				TextView titTime = (TextView) dl
						.findViewById(R.id.tv_time_tit);

				// Seconds since shipping. For example, 90000 seconds gives day 90000/86400 = 1 and
				// hour (90000 % 86400)/3600 = 1, shown as "1 day 1 hour".
				int delyTime = (int) (System.currentTimeMillis() / 1000)
						- jsb.getInt("deliveryTime"); // 确认发货的时间
				int day = delyTime / (time_hour * 24);
				int hour = delyTime % (time_hour * 24) / time_hour;

				String str = getString(R.string.alr_deliver_time);
				if (day > 0) {
					str += (day + getString(R.string.day));
				}
				// A zero hour count is shown as 1, so a shipment under an hour old reads 1 hour.
				if (hour == 0)
					hour = 1;

				str += (hour + getString(R.string.hour));
				titTime.setText(str);

				JSONArray array = jsb.getJSONArray("step");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jb = array.getJSONObject(i);
					View sv = View.inflate(this, R.layout.userorder_step, null);
					// Every step after the first uses the plain point icon; the first keeps the
					// layout's own icon and is highlighted.
					if (i > 0) {
						ImageView imgMid = (ImageView) sv.findViewById(R.id.img_mid);
						imgMid.setImageResource(R.drawable.detl_wl_point);
					}
					TextView tvTime = (TextView) sv.findViewById(R.id.tv_time);
					TextView tvName = (TextView) sv.findViewById(R.id.tv_name);
					if (i == 0) {
						int color = Color.parseColor("#ef485a");
						tvTime.setTextColor(color);
						tvName.setTextColor(color);
						
						// The top connector of the first step and the bottom connector of the last
						// step are hidden so the timeline line ends at its outer points.
						sv.findViewById(R.id.img_top).setVisibility(View.INVISIBLE);
					}
					
					if (i == array.length() - 1) {
						sv.findViewById(R.id.img_bottom).setVisibility(View.INVISIBLE);
					}
					// Odd rows get a shaded background to alternate row colours.
					if(i%2==1){
						sv.setBackgroundColor(Color.parseColor("#f9f8f8"));					
					}
					tvTime.setText(jb.getString("times"));
					tvName.setText(jb.getString("text"));
					step_layout.addView(sv);
				}
				final TextView btn = (TextView) dl
						.findViewById(R.id.btn_dev_detail);
				// Toggles the step list and swaps the arrow icon; step_layout is kept as a field
				// so this handler can reach it.
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (step_layout.getVisibility() == View.GONE) {
							step_layout.setVisibility(View.VISIBLE);
							btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.detl_wl_off, 0);

						} else {
							step_layout.setVisibility(View.GONE);
							btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.detl_wl_on, 0);
						}
					}
				});

					// Unless the page was opened with isShowScoll, the steps start collapsed;
					// otherwise the scroll view moves to the delivery section after 1000 ms, so
					// the rows have been laid out and dl.getTop is known.
					if (!isShowScroll) {
						step_layout.setVisibility(View.GONE);
						btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.detl_wl_on, 0);
					} else {

						// 滚动定位到物流详情
						((LinearLayout) dl.findViewById(R.id.layout_step))
								.postDelayed(new Runnable() {
									@Override
									public void run() {

										((ScrollView) findViewById(R.id.scrollView1))
												.setSmoothScrollingEnabled(true);
										((ScrollView) findViewById(R.id.scrollView1))
												.smoothScrollTo(0,
														dl.getTop());
									}
								}, 1000);

					}

			}

			((TextView) dl.findViewById(R.id.textView1)).setText(jsb
					.getString("deliveryName"));
			((TextView) dl.findViewById(R.id.textView2)).setText(jsb
					.getString("deliveryInnerNo"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toOtherPaySuccess() {
		finish();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.button2:
		case R.id.button_now_pay:
			// Pay buttons do nothing once the countdown has ended or before a response has set
			// currentPayWay.
			if (canPay) {
				if(currentPayWay!=null){
					int currentPayWayTem = MainApp.getAppInstance().orderDetailPayType;
					// Pay type 3 first checks that WeChat is installed and supported; if it is
					// not, the click stops here.
					if (currentPayWayTem == 3) {
						if (!Util.isWXAppInstalledAndSupported(this, api)) {
							break;
						}
					}
					validateCoin(currentPayWayTem);
				}
			}
			break;
		case R.id.btn_dele_order:
		case R.id.btn_dele_order2:
			showDelDialog();
			break;
		case R.id.contact_seller_lin:
			toChatActivity(kfUid);
			break;
		case R.id.return_goods_contacts_lin:
			toChatActivity(returnUid);
			break;
		case R.id.btn_other_pay:
			if (canPay) {
				// Opens the share flow for paying through proxyPayUrl; share state 0 or 3 closes
				// this page.
				PayTools.otherPay(this, proxyPayUrl, orderPrice,
						getString(R.string.wait_pay_list),
						new ShareDialog.ShareDialogCallBack() {
							@Override
							public void shareState(int state) {
								//他人支付成功后回调函数
								if (state == 0 || state == 3)
									toOtherPaySuccess();
								// Inside the anonymous callback this name resolves to the
								// callback's own empty closeDialog, not the activity's method.
								closeDialog();
							}

							//分享操作回调
							@Override
							public void onResult(int statusCode) {
								// Shows the pay-progress dialog; onResume and onStop dismiss it.
								initDialog();
							}

							@Override
							public void closeDialog() {
							}
						});
			}
			break;
		case R.id.button_buy2:
			buyAgain();
			break;
		case R.id.button_ts:
			 toTSActivity();
			break;
		default:
			break;
		}

	}

	@SuppressLint("NewApi")
	private void toChatActivity(String contactId) {
		// Opens chat only with a non-empty contact id and a non-empty stored chat name; otherwise
		// the tap does nothing.
		if (contactId != null && !contactId.isEmpty() && !chatName.isEmpty()) {
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("supplierName", supplierName);
			intent.putExtra("toChatUsername", contactId);
			intent.putExtra("kfIcon", kfIcon);
			intent.putExtra("gsName", order_no);
			intent.putExtra("fromPage", "orderDetail");
			// The price extra is a styled CharSequence with a small currency sign before
			// orderPrice.
			intent.putExtra("price", Html.fromHtml("<small>￥</small>" + orderPrice));
			startActivity(intent);
		}
	}

	private void toTSActivity() {
		Intent intent = new Intent(this, FeedbackAngryActivity.class);
		intent.putExtra("orderNo",order_no);
		startActivity(intent);
	}
	/**
	 * Replaces any visible pay-progress dialog with a fresh one that neither back nor an outside
	 * touch can dismiss.
	 */
	private void initDialog() {
		if (progressPayDialog != null && progressPayDialog.isShowing()) {
			progressPayDialog.dismiss();
		}

		progressPayDialog = CustomDialog
				.createDialog(this);
		progressPayDialog.setCanceledOnTouchOutside(false);
		progressPayDialog.setCancelable(false);
		progressPayDialog.setMessage("加载中...");
		progressPayDialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the pay-progress dialog so it is not left showing while the page is in the
		// background.
		closeDialog();
	}

	private void closeDialog() {
		if (progressPayDialog != null && progressPayDialog.isShowing()) {
			progressPayDialog.dismiss();
		}

	}

	private void buyAgain() {
		try {
			// Each item of every goods group is added to the app's order list before the
			// new-order page opens. A JSON error stops adding further items but still opens that
			// page.
			for (int i = 0; i < allGoodsItems.length(); i++) {
				JSONObject jsb = allGoodsItems.getJSONObject(i);
				OrderItem item = new OrderItem();
				item.gsId = (jsb.getString("goodsId"));
				item.num = jsb.getInt("goodsNum");
				item.specId = Integer.parseInt(jsb.getString("specId"));
				item.gsImgSmallUrl = jsb.getString("imgUrl");
				// The second argument to addOrderList is true for every item.
				MainApp.getAppInstance().addOrderList(item, true);
			}
		} catch (JSONException e1) {
		}

		Intent intent = new Intent(this, OrderNewActivity.class);
		intent.putExtra("fromPage", "订单详情重新购买");
		startActivity(intent);
		// This page closes once the new-order page has started, so back from there skips this
		// order.
		finish();
	}
	
	/**
	 * Shows the server's reason why a return cannot be requested; back or a touch outside closes
	 * it.
	 */
	private void showUploadDialog(String returnCause) {
		View view = View.inflate(this, R.layout.order_detail_return_error_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.textView_msg);
		tv.setText(returnCause);
		errorDialog = new Dialog(this,R.style.ReturnDialog);
		errorDialog.setContentView(view);
		errorDialog.setCanceledOnTouchOutside(true);
		errorDialog.setCancelable(true);
        errorDialog.show();
	}
	
    /**
     * Takes the seller and return contact ids and show flags from the top level of the response; a
     * key that is missing or null keeps the value from an earlier load.
     */
    private void updataContactStatus(JSONObject data) throws JSONException {
    	if(!data.isNull("kfUid")){
    		kfUid = data.getString("kfUid");
    	}
    	if(!data.isNull("kfShow")){
    		kfShow = data.getString("kfShow");
    	}		
    	if(!data.isNull("supplierName")){
    		supplierName = data.getString("supplierName");
    	}
    	if(!data.isNull("kfIcon")){
    		kfIcon = data.getString("kfIcon");
    	}
    	if(!data.isNull("returnUid")){
    		returnUid = data.getString("returnUid");
    	}
    	if(!data.isNull("returnShow")){
    		returnShow = data.getString("returnShow");
    	}
		// kfShow "0" hides the seller entry and lets the return entry shrink to its content;
		// returnShow "0" below does the same the other way round.
		if(kfShow != null && kfShow.equals("0")){
			contactBusinessLin.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 0;
			returnGoodsContactsLin.setLayoutParams(params);
			returnGoodsContactsLin.setBackgroundResource(R.drawable.servicer_bg);
			findViewById(R.id.contact_seller_line).setVisibility(View.GONE);
			goodsInfoTv.setVisibility(View.VISIBLE);
		}
		if (returnShow != null && returnShow.equals("0")) {
			returnGoodsContactsLin.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 0;
			contactBusinessLin.setLayoutParams(params);
			contactBusinessLin.setBackgroundResource(R.drawable.servicer_bg);
			findViewById(R.id.contact_seller_line).setVisibility(View.GONE);
			goodsInfoTv.setVisibility(View.VISIBLE);
		}
		// Greys out an entry's icon when its contact id is missing or the user has no chat name,
		// which matches the cases where toChatActivity does nothing.
		if(kfUid == null || chatName.isEmpty()){
			Drawable drawableService = getResources().getDrawable(R.drawable.order_service_unable);
			contactSellerTv.setCompoundDrawablesWithIntrinsicBounds(drawableService, null, null, null);
		}
		if(returnUid == null || chatName.isEmpty()){
			Drawable drawableCommunity = getResources().getDrawable(R.drawable.order_community_unable);
			returnGoodsContactsTv.setCompoundDrawablesWithIntrinsicBounds(drawableCommunity, null, null, null);
		}
		// The whole contact bar shows only for states 1, 5 and 10; otherwise the goods-info label
		// shows instead.
		if (order_state != 1 && order_state != 5&& order_state != 10) {
			contactMainLin.setVisibility(View.GONE);
			goodsInfoTv.setVisibility(View.VISIBLE);
		}
		// The bar is also hidden when both entries are switched off, but this check only applies
		// once returnUid has been received.
		if(returnUid != null && returnShow != null && returnShow.equals("0") && kfShow != null && kfShow.equals("0")){
			contactMainLin.setVisibility(View.GONE);
			goodsInfoTv.setVisibility(View.VISIBLE);
		}
	}
}
