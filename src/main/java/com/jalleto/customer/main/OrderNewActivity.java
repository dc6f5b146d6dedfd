/*
 * Drives the cart checkout screen: it lists the app-wide order list as item rows, shows
 * server-side promotions, the default delivery address, and the remark and invoice choices, then
 * creates an order and starts payment or a pay-for-me share. Each resume calls netData, whose
 * first successful reply parses and sorts promotions, restores their cached selection, and records
 * which goods belong to which activity before parseJson builds the rows and countAllPrice asks the
 * server for totals. Each price reply replaces dops and rebuilds the promotion rows. Toggles are
 * gated by canSele, which is cleared on a tap and set again when the price reply arrives.
 * Selection state is saved to MainApp on pause, and after a successful order the selected items
 * are removed when the screen is destroyed.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.bean.AddResponce;
import com.jalleto.customer.bean.AddressData;
import com.jalleto.customer.bean.AddrlistResponce;
import com.jalleto.customer.bean.AttrinfoResponce;
import com.jalleto.customer.bean.CartItemResponce;
import com.jalleto.customer.bean.DataPromotion;
import com.jalleto.customer.bean.GoodsData;
import com.jalleto.customer.bean.GoodsPriceResponce;
import com.jalleto.customer.bean.PaymentResponce;
import com.jalleto.customer.data.BottomDialog;
import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.DataGoodsNorms;
import com.jalleto.customer.data.OrderItem;
import com.jalleto.customer.data.ParseJsonData;
import com.jalleto.customer.data.ShareDialog;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomDialog;
import com.jalleto.customer.ui.Payment;
import com.jalleto.customer.util.PayTools;
import com.jalleto.customer.util.UMLouDou;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderNewActivity extends BaseActivity implements OnClickListener{
	private LinearLayout mLayout;
	private View scrollView;
	private View layoutContent,layoutPayBottom;
	/**
	 * Payable total from the last goodsPrice reply; getUrl builds no order while it is below
	 * 0.0001.
	 */
	private float totalPrice;
	/**
	 * Goods price from the last price reply, shown with the item count in txt_allprice and
	 * mirrored into MainApp.
	 */
	private float allPrice = 0;
	/**
	 * Sent unchanged as the share_reward parameter of the order URL.
	 */
	private float share_reward;
	String share_text;
	int lastDiff;
	private CustomDialog progressDialog;
	private ProgressBar progressBar1;
	/**
	 * Goods spec data parsed from the cart reply; handed to every CartItemView and searched by
	 * getDataGoodsNormsById, so it must be non-null before those run.
	 */
	private DataGoodsNorms[] dgns;
	/**
	 * Filled from the coupon picker result; appended to price requests whenever non-empty and to
	 * the order URL when the coupon row is selected, then emptied once an order is created.
	 */
	private String couponCode; //优惠券Code
	/**
	 * Invoice title posted as invoice_title with the order; loaded from preferences or from the
	 * remark screen result.
	 */
	private String strInvoice="";
	
	boolean isShare = false;
	boolean isShareReturn = false;
	
	private ShareDialog shareDialog;
	TextView tvOtherPay;
	private IWXAPI api;
	
	private View payScrollView; //支付方式的scrollView
	TextView tvNowPay; //立即支付
	private TextView commentsOnFormTv; //备注
	private TextView receiptTv; //发票
	private BottomDialog bottomDialog;
	private LinearLayout discountLayout;
	private Dialog goodDlg;
	
	/**
	 * Mirrors the price reply's sale flag; both pay buttons do nothing while it is false, and
	 * updateIsCommit greys them out. It is set false after an order is created.
	 */
	boolean isCommit = true; //false不能提交订单
	
	private RelativeLayout layoutPay;
	/**
	 * Lets a tap on the unpaid-orders banner open the pending-order list until the countdown ends;
	 * afterwards the tap just hides the banner.
	 */
	boolean isGo = true;
	private String proxyPayUrl;
	private String orderNum;
	private String orderPrice;
	/**
	 * Pay deadline value from the order reply, passed on unchanged as endTime to the success
	 * screen.
	 */
	private int payTime;
	/**
	 * User preference file holding the stored invoice mode, invoice title and remark; read by
	 * updateIsVoice and reset by removeAllSeleItem.
	 */
	private SharedPreferences init;
	
	/**
	 * Sent as user_cntl; set to "1" when the user picks a promotion by hand and reset to "0" right
	 * after each price request is sent, so only the next request carries the manual flag.
	 */
	private String isDiscontHand = "0";//默认不是手动优惠
	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate must be removed here, or it would outlive the
		// activity.
		unregisterReceiver(endReceiver);
		// True only after an order was created; then the ordered (selected) items are dropped from
		// the cart and the remaining state saved, which onPause skipped in that case.
		if(commitIsOk)
		{
			commitIsOk = false;
			removeAllSeleItem();
			saveState();
		}
		super.onDestroy();
	}
	
	@Override
	protected void clearData() {
		// Releases the references this screen holds; the order list itself lives in MainApp and is
		// untouched.
		dgns = null;
		doingsArr = null;
		progressDialog = null;
		payMent = null;
		shareDialog = null;
	}
	
	/**
	 * Persists each promotion's selection as "1" or "0" under "activityid" plus its id, which
	 * netData reads back on the next first load, then saves the order list through MainApp.
	 */
	void saveState()
	{
		for(DataPromotion dop:dops)
		{
			// crazyCoin is not cached because netData always starts it unselected.
			if(!dop.activityId.equals("crazyCoin"))
			{
				MainApp.getAppInstance().mCache.put("activityid"+dop.activityId,dop.isSele?"1":"0");
			}
		}
		// Runs after the loop so the saved order list matches the promotion flags just written.
		MainApp.getAppInstance().saveUpdateOrderItemList();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any broadcast with action EndOrderNewActivity closes this screen through endReceiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("EndOrderNewActivity");
		this.registerReceiver(endReceiver, intentFilter);
		setContentView(R.layout.order_view);
		
		getShareState();
		findViewById(R.id.btn_back).setOnClickListener(this);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1) ;
		progressDialog = CustomDialog.createDialog(this);
		progressDialog.setCancelable(false);
		
		Intent it = getIntent();
		if(it!=null){
			// Unless the caller passes OrderNewActivity_isShowNo as true, the top bar is shown,
			// the progress bar shows only when there is something to load, and the empty-cart
			// layout may appear.
			boolean isShowNo = it.getBooleanExtra("OrderNewActivity_isShowNo", false);
			if (!isShowNo) {
				findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
				//当加载的时候先显示进度条
				progressBar1.setVisibility(MainApp.getAppInstance().getOrderList().isEmpty()?View.GONE:View.VISIBLE);
				hideLayout();
			} 
		}
		initView();
		
		// On API levels above 10 MODE_MULTI_PROCESS makes the file reread on open so values
		// written by another process are seen; otherwise mode 0 is used. updateIsVoice reads this,
		// so it must be set before any row rebuild.
		init = getSharedPreferences("com.jalleto.customer.main.user",Build.VERSION.SDK_INT>10?Context.MODE_MULTI_PROCESS:0);
	}
	
	//根据是否从回收站跳回，切换勾选框和删除按钮的显示
	void setRecyleView()
	{
		View v;
		Object obj;
		for(int i=0;i<mLayout.getChildCount();i++)
		{
			v = mLayout.getChildAt(i);
			obj = v.getTag();
			// Only rows tagged with a CartItemView are item rows; other children are skipped.
			if(obj instanceof CartItemView)
			{
				v.findViewById(R.id.checkbox1).setVisibility(isRecyleBack?View.GONE:View.VISIBLE);
				v.findViewById(R.id.btn_del).setVisibility(isRecyleBack?View.VISIBLE:View.GONE);
			}
		}
	}

	/**
	 * initView
	 */
	@SuppressLint("NewApi")
	void initView() {
		tvOtherPay = (TextView) findViewById(R.id.tv_other_pay);
		tvOtherPay.setOnClickListener(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		
		mLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		scrollView =  findViewById(R.id.scrollView1);
		payScrollView = findViewById(R.id.pay_scrollView);
		tvNowPay = (TextView)findViewById(R.id.tv_now_pay);
		
		layoutContent = findViewById(R.id.layout_content);
		layoutPayBottom = findViewById(R.id.layout_pay_bottom);
		
		textDoings = (TextView) findViewById(R.id.text_doings);
		
		layoutPay = (RelativeLayout) findViewById(R.id.pay_bag);
		// Payment types are fetched once into MainApp and shared; payLayout then renders the
		// default position into the pay row without showing a dialog.
		if(MainApp.getAppInstance().payList == null)
		{
			MainApp.getAppInstance().getPayType(layoutPay);
		}
		MainApp.getAppInstance().payLayout(layoutPay,MainApp.getAppInstance().default_pos,false);
		layoutPay.setOnClickListener(this);
		// Layer types exist only from API 11; the dotted divider is drawn with a software layer
		// there.
		if (android.os.Build.VERSION.SDK_INT >= 11) { 
			findViewById(R.id.dotted_line1).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		findViewById(R.id.layout_address).setOnClickListener(this);
		findViewById(R.id.layout_addads).setOnClickListener(this);
		findViewById(R.id.tv_now_pay).setOnClickListener(this);
		
		TextView tvMark = (TextView)findViewById(R.id.mark_name);
		tvMark.setOnClickListener(this);
		findViewById(R.id.layout_remark).setOnClickListener(this);
		consigneeTv = (TextView) findViewById(R.id.txt_consignee);
		addressTv = (TextView) findViewById(R.id.txt_address);
		phoneTv = (TextView) findViewById(R.id.txt_phone);
		dateTv = (TextView) findViewById(R.id.txt_date);
		commentsOnFormTv = (TextView) findViewById(R.id.txt_bz);
		receiptTv = (TextView) findViewById(R.id.txt_fp);
	}

	/**
	 * hideLayout
	 */
	private void hideLayout() {
		// An empty cart with no unpaid orders shows the empty layout and sets isShowNo, which
		// makes onResume skip the address request.
		if (MainApp.getAppInstance().getOrderList().isEmpty() && !MainApp.getAppInstance().hasNoPay) {
			isShowNo = true;
			findViewById(R.id.layout_no).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_no).setOnClickListener(this);
		}
	}
	
	int is_invoice;//0不开发票 1开发票
	/**
	 * Sets is_invoice and, for a stored invoice choice, restores the remark and invoice labels.
	 * With no stored choice (preference 0) an invoice is allowed only when every selected item has
	 * "invoicegsid" plus its goods id cached as "1".
	 */
	void updateIsVoice(){
		int isUpInvoice = init.getInt("invoice", 0);
		if(isUpInvoice == 0)
		{
			is_invoice = 0;
			//选中的商品都支持发票时才开发票
			View view;
			Object obj ;
			String str;
			OrderItem item;
			// The first selected item without the flag stops the scan at 0; for example flags
			// 1,1,0 give 0, and no selected items at all also give 0.
			for (int i = 0; i < mLayout.getChildCount(); i++) {
				view = mLayout.getChildAt(i);
				obj = view.getTag();
				if(obj instanceof CartItemView){
					item = ((CartItemView)obj).item;
					if (item.isSele) {
						str = MainApp.getAppInstance().mCache.getAsString("invoicegsid"+item.gsId);
						if (!(TextUtils.isEmpty(str) == true) && str.equals("1")) {
							is_invoice = 1;
						} else {
							is_invoice = 0;
							return ;
						}
					}
				}
			}
		}else{
			// A stored choice of 1 or 2 forces is_invoice to 1 and shows the remark row instead of
			// the placeholder label.
			is_invoice = 1;
			findViewById(R.id.layout_remark).setVisibility(View.VISIBLE);
			findViewById(R.id.mark_name).setVisibility(View.GONE);
			strRemark = init.getString("str_remark", "");
			strInvoice = init.getString("str_invoice", "");
			commentsOnFormTv.setText(Util.isEmpty(strRemark) ?getString(R.string.bill_type_null) :strRemark);
			// Stored mode 2 shows the saved title, mode 1 the personal label, anything else the
			// empty label.
			if (is_invoice == 1 && init.getInt("invoice", 0) == 2) {
				receiptTv.setText(strInvoice);
			} else if (is_invoice == 1 && init.getInt("invoice", 0) == 1) {
				receiptTv.setText(getString(R.string.bill_type_personal));
			} else {
				receiptTv.setText(getString(R.string.bill_type_null));
			}
		}
	}

	/*
	 * @see 备注或者发票
	 */
	void forwardTo(){
		// is_invoice is refreshed first so RemarkActivity receives the current eligibility; its
		// result comes back under request code 300.
		updateIsVoice();
		Intent it = new Intent(this,RemarkActivity.class);
		it.putExtra("remark", strRemark);
		it.putExtra("invoice", strInvoice);
		it.putExtra("is_invoice", is_invoice);
		startActivityForResult(it, 300);
	}
	/**
	 * Links one goods id from the cart reply to the activity it belongs to.
	 */
	class GoodsActId{
		String gsId;
		String activityId;
	}
	/**
	 * Promotion rows in display order; each row view's tag is the same DataPromotion object, so
	 * flag changes through either are shared.
	 */
	ArrayList<DataPromotion> dops = new ArrayList<DataPromotion>();
	
	/**
	 * Filled only on the first cart reply, from goods whose activity id is non-empty.
	 */
	ArrayList<GoodsActId> gsActIds = new ArrayList<GoodsActId>();
	/**
	 * True when a goods id is linked to the given activity; a linear scan over gsActIds.
	 */
	boolean gsIdHasActId(String actId,String gsId)
	{
		for(GoodsActId ids:gsActIds)
		{
			if(gsId.equals(ids.gsId) && actId.equals(ids.activityId))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns the first activity linked to the goods id, or null when none is.
	 */
	String getActIdByGoodsId(String gsId)
	{
		for(GoodsActId ids:gsActIds)
		{
			if(gsId.equals(ids.gsId))
			{
				return ids.activityId;
			}
		}
		return null;
	}
	/**
	 * True until the first cart reply has been processed; a failed request sets it back so the
	 * next resume retries the full setup.
	 */
	boolean isFirst = true;
	/**
	 * Requests cart data for every item in the order list, selected or not. For items (5, num 2,
	 * spec 7) and (9, num 1, spec 0) the query holds goods_id=5,9, num=2,1, spec_id=7,0 and
	 * add_cart=5,9|2,1|7,0.
	 */
	void netData() {
		StringBuilder sbIds = new StringBuilder();
		StringBuilder sbNums = new StringBuilder();
		StringBuilder sbSpIds = new StringBuilder();
		OrderItem item;
		for (int i = 0, size = MainApp.getAppInstance().getOrderList().size(); i < size; i++) {
			item = MainApp.getAppInstance().getOrderList().get(i);
			sbIds.append(item.gsId);
			sbNums.append(item.num);
			sbSpIds.append(item.specId);
			if (i < MainApp.getAppInstance().getOrderList().size() - 1) {
				sbIds.append(',');
				sbNums.append(',');
				sbSpIds.append(',');
			}
		}
		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=Cart")
				.append("&a=cartItem")
				.append("&goods_id=").append(sbIds.toString())
				.append("&num=").append(sbNums.toString())
				.append("&spec_id=").append(sbSpIds.toString())
				.append("&user_id=").append(MainApp.getAppInstance().getUser_id())
				.append("&add_cart=").append(sbIds.toString()+"|"+sbNums.toString()+"|"+sbSpIds.toString());

		String url = sb.toString();

		JsonRequest.get(this, url, new FastJsonHttpResponseHandler<CartItemResponce>(this,CartItemResponce.class) {
					@Override 
					public void onFailure( int statusCode,  Header[] headers,  String responseString, Throwable throwable) {
						isFirst = true;
						super.onFailure(statusCode, headers, responseString, throwable);
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							final CartItemResponce t) {
						// A JSON object cached in MainApp; when present it supplies the invoice
						// flag directly and is cleared after use, otherwise the flag is fetched
						// with a separate attrinfo request.
						final JSONObject jsb = MainApp.getAppInstance().getJSONObjectTmp();
						if(isFirst)
						{
							isFirst = false;
							dops.clear();
							// 解析活动
							ParseJsonData.parseDataOrderPromotions(t,dops);
							int i,j;
							//排序活动
							for(i= 0;i<dops.size();i++)
							{
								for(j=0;j<dops.size()-1-i;j++)
								{
									// Bubble sort by group, highest first; swapping only on
									// strictly smaller groups keeps the server order inside a
									// group, so groups 0,1,0 become 1,0,0.
									if(dops.get(j).group<dops.get(j+1).group)
									{
										DataPromotion tmp = dops.get(j);
										dops.set(j, dops.get(j+1));
										dops.set(j+1, tmp);
									}
								}								
							}
							
							//更新选中状态
							for(DataPromotion dop:dops)
							{
								// crazyCoin and coupon always start unselected; other promotions
								// take their cached "1" or "0" and keep the server value when
								// nothing is cached.
								if(dop.activityId.equals("crazyCoin"))
								{
									dop.isSele = false;
								}else if(dop.activityId.equals("coupon")) {
									dop.isSele = false;
								} else {
									String value = MainApp.getAppInstance().mCache.getAsString("activityid"+dop.activityId);
									if(value!=null)
									{
										dop.isSele = value.equals("1");
									}
								}
							}

							// Any exception while reading the goods list is logged and leaves
							// gsActIds holding only the links read so far.
							try {
								List<GoodsData> array = t.getGoods();
								// 判断是否有活动
								gsActIds.clear();
								for(i=0;i<array.size();i++)
								{
									if(!Util.isEmpty(array.get(i).getActivityId()))
									{
										GoodsActId ids = new GoodsActId();
										ids.gsId = array.get(i).getGoodsId();
										ids.activityId = array.get(i).getActivityId();
										gsActIds.add(ids);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// parseJson is reached either directly with the cached object or after
							// the attrinfo reply.
							if(jsb!=null)
							{
								parseJson(jsb,t);
								MainApp.getAppInstance().setJSONObjectTmp(null);
							}
							else
							{
								// With an empty cart only the scroll view and unpaid-order banner
								// stay; content and pay bar are hidden.
								if (MainApp.getAppInstance().getOrderList()
										.isEmpty()) {  
									scrollView.setVisibility(View.VISIBLE); 
									updateNoPay(t);
									layoutContent.setVisibility(View.GONE);
									layoutPayBottom.setVisibility(View.GONE);
								} else {
									// Comma-joins every goods id for the attrinfo request.
									StringBuilder sb = new StringBuilder();
									for (i = 0; i < MainApp
											.getAppInstance().getOrderList()
											.size(); i++) {
										sb.append(MainApp
												.getAppInstance()
												.getOrderList().get(i).gsId);
										if (i < MainApp
												.getAppInstance()
												.getOrderList().size() - 1) {
											sb.append(',');
										}
									}
									
									StringBuffer stb = new StringBuffer();
									stb.append(JsonRequest.HOST)
											.append("m=Goods")
											.append("&a=attrinfo")
											.append("&goods_id=")
											.append(sb.toString())
											.append("&user_id=")
											.append(MainApp.getAppInstance()
													.getUser_id());
									String url = stb
											.toString();
									JsonRequest.get(OrderNewActivity.this, url,
											new FastJsonHttpResponseHandler<AttrinfoResponce>(
													OrderNewActivity.this,
													AttrinfoResponce.class) {
												@Override
												public void onSuccess(
														int statusCode,
														Header[] headers,
														AttrinfoResponce at) {
													// The attrinfo invoice value is wrapped in a
													// JSONObject so parseJson reads it under the same
													// "invoice" key; a null reply skips parseJson and
													// leaves the progress bar visible.
													if (at != null) {
														JSONObject json = new JSONObject();
														try {
															json.put("invoice",
																	at.invoice);
														} catch (JSONException e) {
															e.printStackTrace();
														}
														parseJson(json, t);
													}
												}
											});
								}
							}
						}else{
							// After the first load, a resume only refreshes the unpaid-order
							// banner; rows and promotions keep their current state.
							updateNoPay(t);
						}
					}
		});	
	}

	/**
	 * Hides the progress bar and shows the failure text when jsb is null. Otherwise it refreshes
	 * the banner, then for a non-empty cart stores the invoice flag, builds rows from the parsed
	 * goods and requests prices.
	 */
	public void parseJson(JSONObject jsb, CartItemResponce data) {
		progressBar1.setVisibility(View.GONE);
		if (jsb == null) {
			findViewById(R.id.tv_fail).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tv_fail).setVisibility(View.GONE);
			findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
			updateNoPay(data);
			if (MainApp.getAppInstance().getOrderList().isEmpty()) {
				findViewById(R.id.layout_content).setVisibility(View.GONE);
				findViewById(R.id.layout_pay_bottom).setVisibility(View.GONE);
			} else {
				// isCheckBox is taken from the reply only while it is below 1, so a positive value
				// set earlier is kept.
				if (MainApp.getAppInstance().isCheckBox < 1) {
					try {
						if (!jsb.isNull("invoice")) {
							MainApp.getAppInstance().isCheckBox = jsb.getInt("invoice");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Rows are rebuilt only when spec data parsed; the price request runs either way.
				dgns = ParseJsonData.parseDataOrderGoods(data);
				if (dgns != null) {
					updateView();
				}
				countAllPrice();
			}
		}
	}
	
	@SuppressLint("NewApi")
	void updatePromotion()
	{
		// An empty dops hides the whole promotion section; otherwise every row is inflated again
		// from dops.
		LinearLayout layoutProp = (LinearLayout) findViewById(R.id.layout_promotion);
		if (dops.isEmpty()) {
			layoutProp.setVisibility(View.GONE);
		} else {
			layoutProp.setVisibility(View.VISIBLE);
			if (android.os.Build.VERSION.SDK_INT >= 11) { 
				findViewById(R.id.dotted_line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} 
			if(activityItemLayout == null)
			{
				activityItemLayout = (LinearLayout) findViewById(R.id.layout_promotion2);  
			}
			activityItemLayout.removeAllViews();
			View view;
			int dopsSize = dops.size();
			for (int i = 0; i < dopsSize; i++) { 
				view = View.inflate(this, R.layout.order_promotion_view, null);
				DataPromotion dataPromotion = dops.get(i);
				// A selected group-buy excludes crazyCoin, so crazyCoin is cleared in the list
				// before its row is bound.
				if(dataPromotion.activityId.equals("together") && dataPromotion.isSele) { //如果选择拼团，将“crazy票”设为非选中状态
					for (int j = 0; j < dopsSize; j++) {
						DataPromotion dataPromotionTep = dops.get(j);
						if (dataPromotionTep.activityId.equals("crazyCoin")) {
							dataPromotionTep.isSele = false;
							}
						}
				}
				// The coupon row and type 4 or 5 rows take their selection from the server enable
				// flag on every rebuild.
				if(dops.get(i).activityId.equals("coupon")) {
					dops.get(i).isSele = dops.get(i).enable.equals("1");
				}
				if(dops.get(i).type.equals("4")||dops.get(i).type.equals("5")) {
					dops.get(i).isSele= dops.get(i).enable.equals("1");
				}
				android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				activityItemLayout.addView(view, lp);
				view.setTag(dops.get(i));
				View line = view.findViewById(R.id.line);
				// The last row hides its divider; a row followed by a different group gets a 10dp
				// left margin, so groups 1,1,0 give default, indented, invisible.
				if(i==dopsSize-1)
				{
					line.setVisibility(View.INVISIBLE);
				}
				else
				{
					if(dops.get(i).group!=dops.get(i+1).group)
					{
						RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) line.getLayoutParams();
						rlp.leftMargin = Util.dip2px(this, 10f);
					}
				}
				// Binding runs after setTag because updatePromotionItem reads the DataPromotion
				// back from the tag.
				updatePromotionItem(view);
				
			}
		}
	}
	/**
	 * Found on the first non-empty promotion update and reused; setActIdIsSele and
	 * updateDopSelectStatus walk its rows.
	 */
	LinearLayout activityItemLayout;
	
	/**
	 * Binds one promotion row from its tag: title as HTML, icon, selection image, and the tap
	 * handlers.
	 */
	void updatePromotionItem(View view)
	{
		final DataPromotion dop = (DataPromotion) view.getTag();
		TextView tit = (TextView) view.findViewById(R.id.tit);
		tit.setText(Html.fromHtml(dop.title));
		ImageView icon = (ImageView) view.findViewById(R.id.img_icon);
		APIManager.loadUrlImageNoIcon(dop.icon,icon);
		final ImageView btn = (ImageView) view.findViewById(R.id.img_sele);
		btn.setImageResource(dop.isSele?R.drawable.order_event_select_press:R.drawable.order_event_select);
		// Tapping anywhere on the coupon row opens the coupon picker and remembers the row in
		// selectBtView for onActivityResult.
		if(dop.activityId.equals("coupon")){view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dop.activityId.equals("coupon"))
				{
					v.setTag(dop);
					selectBtView = v;  // 这里传整个view
					
					if(dop.activityId.equals("coupon"))
					{
						sendCouponUrl(dop.url);
					} 
				}
			}
		});}
		// Toggles only while canSele is true; it is cleared here and set again by the price reply,
		// so a second tap before the reply is ignored.
		btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				boolean no = false;
				boolean yes = true;
				v.setTag(dop);
				selectBtView = v;
				// Kept so canSele can be restored when a tap sends no price request, as when the
				// coupon picker opens instead.
				boolean canSeleTem = canSele;
				if(canSele)
				{
					canSele = false;
					isDiscontHand = "1";  // 如果是手动那么传1  
					// Deselecting clears the flag, unticks every item linked to the activity, and
					// requests a new price.
					if(dop.isSele)
					{
						dop.isSele = dop.isSele?no:yes;
						btn.setImageResource(R.drawable.order_event_select); 
						setSeleActivityId(false,dop.activityId);
						countAllPrice();
					}
					else
					{
						// A coupon without a code opens the picker and waits for its result; with
						// a code it is selected and crazyCoin is dropped.
						if(dop.activityId.equals("coupon"))
						{
							if(couponCode==null||couponCode.length()<=0)
							{
								canSele = canSeleTem;
								sendCouponUrl(dop.url);
							}
							else{
								dop.isSele = !dop.isSele?yes:no;
								updateDopSelectStatus("crazyCoin");
								setSeleActivityId(true,dop.activityId);
								countAllPrice();
							}
						}
						else if(dop.activityId.equals("crazyCoin"))
						{
							// crazyCoin excludes both coupon and group-buy.
							dop.isSele = !dop.isSele?yes:no;
							updateDopSelectStatus("coupon");
							updateDopSelectStatus("together");
							btn.setImageResource(R.drawable.order_event_select_press); 
							setSeleActivityId(true,dop.activityId);
							countAllPrice();
						}
						else if(dop.activityId.equals("together"))
						{
							// Group-buy excludes crazyCoin.
							dop.isSele = !dop.isSele?yes:no;
							updateDopSelectStatus("crazyCoin");
							btn.setImageResource(R.drawable.order_event_select_press); 
							setSeleActivityId(true,dop.activityId);
							countAllPrice();
						}
						else
						{
							dop.isSele = !dop.isSele?yes:no;
							btn.setImageResource(R.drawable.order_event_select_press); 
							setSeleActivityId(true,dop.activityId);
							countAllPrice();
						}
					}
				}
			}
		});
		
		// The detail arrow shows for the coupon and type 4 or 5 rows; other rows in group 0 hide
		// it and get no title or arrow handlers.
		if (dop.activityId.equals("coupon") || (dop.type.equals("4") || dop.type.equals("5"))) {
			view.findViewById(R.id.img_click).setVisibility(View.VISIBLE);
		} else if (dop.group == 0) {
			view.findViewById(R.id.img_click).setVisibility(View.INVISIBLE);
			return;
		}

		// Non-coupon rows send arrow and title taps to click; the coupon row already handles taps
		// on the whole row.
		if(!dop.activityId.equals("coupon"))
		{
			view.findViewById(R.id.img_click).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					click(dop);
				}
			});
			view.findViewById(R.id.tit).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					click(dop);
				}
			});
		}
	}
	/**
	 * The picker returns couponCode under request code COUPON.
	 */
	void sendCouponUrl(String url)
	{
		Intent it = new Intent(this,PromotionDetailActivity.class);
		it.putExtra("PromotionDetailActivity_activeUrl", url);
		startActivityForResult(it, COUPON);
	}
	
	/**
	 * Routes by promotion type: "0" opens a special goods list, "1" a promotion page with
	 * activityId as its address, "2" goods detail, "3" the coupon picker for the coupon row only,
	 * "4" and "5" the discount chooser; other types do nothing.
	 */
	void click(DataPromotion dop)
	{
		if(dop.type.equals("0")) {
			Intent it = new Intent(this,SpecialGoodsActivity.class);
			it.putExtra("fromType", getString(R.string.shopping_car));
			it.putExtra("SpecialGoodsActivity_gsId", dop.activityId);
			it.putExtra("SpecialGoodsActivity_title",dop.typeName);
			startActivity(it);  
		} else if(dop.type.equals("1")){
			Intent it = new Intent(this,PromotionDetailActivity.class);
			it.putExtra("PromotionDetailActivity_activeUrl", dop.activityId);
			startActivity(it); 
		}  else if(dop.type.equals("2")) {
			Intent it = new Intent(this,GoodsDetailActivity.class);
			it.putExtra("fromPage", "购物车");
			it.putExtra("GoodsDetailActivity_gsId", dop.activityId);
			startActivity(it);
		}  else if(dop.type.equals("3")){
			if(dop.activityId.equals("coupon"))
			{
				sendCouponUrl(dop.url);
			}
		}else if(dop.type.equals("4")||dop.type.equals("5")){
			choseDiscount(dop);
		}
	}
	//选中，取消所有商品的对应的活动
	void setSeleActivityId(boolean isSele,String activityId)
	{
		// Marks or unmarks every item row whose goods are linked to the activity, through each
		// row's CartItemView.
		View view;
		Object obj;
		for(int j=0;j<mLayout.getChildCount();j++)
		{
			view = mLayout.getChildAt(j);
			obj = view.getTag();
			if(obj instanceof CartItemView)
			{
				CartItemView civ = (CartItemView)obj;
				if(gsIdHasActId(activityId,civ.item.gsId))
				{
					civ.updateIsSele(isSele);
				}
			}
		}
	}
	/*
	* @see 更新是否有未支付订单
	* void
	*/
	void updateNoPay(CartItemResponce obj)
	{
		// Does nothing without a reply or with a zero unpaid goods count, so the banner keeps its
		// previous state.
		if(obj == null || obj.getNopayGoodsNum() == 0)
		{
			return;
		}
		// App share state is only filled when MainApp has none yet.
		if(obj.getShareData() != null)
		{
			initShareData(obj); 
		}
		boolean hasNoPay;
		int noNum = obj.getNopayCount();
		// Integer.valueOf throws NumberFormatException when the pay time is not a number.
		int time = Integer.valueOf(obj.getPayTime());
		// Both a positive count and a positive time are needed; count 2 with time 0 hides the
		// banner.
		hasNoPay = noNum > 0 && time > 0;
		// Listeners are notified only when the shared flag actually changes.
		if(hasNoPay!=MainApp.getAppInstance().hasNoPay)
		{
			MainApp.getAppInstance().hasNoPay = hasNoPay;
			MainApp.getAppInstance().triggerOnOrderListSizeChangeListener();
		}
		if (!hasNoPay){
			findViewById(R.id.layout_nopay).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_no).setVisibility(View.GONE);
			View v = findViewById(R.id.layout_nopay);
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(new OnClickListener() { 
				public void onClick(View v) {
					if(isGo)
					{
						UIHelper.toOrderActivity(OrderNewActivity.this, 2,null);
					}
					else
					{
						v.setVisibility(View.GONE);
					}
				}
			});
			((TextView)findViewById(R.id.txt_title)).setText(String.format(getString(R.string.nopay_data), noNum));
			final TextView tvTime = (TextView)findViewById(R.id.txt_tv);
			// The countdown is run by MainApp, which calls timeEnd when it reaches zero.
			if(time>0)
			{
				MainApp.getAppInstance().refreshLimitedPayTime(time, tvTime, new MainApp.RefreshViewTimeCallBack() {
					
					@Override
					public void callback() {
						timeEnd(tvTime);
					}
				});
			}
			else {
				timeEnd(tvTime);
			}
			
		}
	}
	/**
	 * Keeps the first share state; later replies do not overwrite it.
	 */
	private void initShareData(CartItemResponce obj) {
		if(MainApp.getAppInstance().shareState == null){
			MainApp.getAppInstance().setOtherPayShareState(obj);
		}
	}
	/**
	 * Ends the banner: the text shows the ended label, taps now hide it, and listeners are
	 * notified.
	 */
	void timeEnd(TextView tvTime)
	{
		isGo = false;
		tvTime.setText("已结束");
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		MainApp.getAppInstance().triggerOnOrderListSizeChangeListener();
	}
	/**
	 * Linear search of dgns by goods id; returns null when absent.
	 */
	public DataGoodsNorms getDataGoodsNormsById(String id) {
		for (DataGoodsNorms norm : dgns) {
			if (id.equals(norm.goods_id)) {
				return norm;
			}
		}
		return null;
	}

	/*
	 * @see onResume
	 */

	String[] doingsArr;
	TextView textDoings;
	@Override
	protected void onResume() {
		// After a pay-now order, coming back here jumps to the pending-order list and closes; the
		// rest of the method still runs because finish does not return.
		super.onResume();
		if (isToWaitPay) { //立即支付创建订单后，跳转到待支付订单页面
			UIHelper.toOrderActivity(this, 2,null);
			finish();
		}
		// Runs on every resume; isFirst decides whether it rebuilds or only refreshes the banner.
		netData();
	 
		// The address is fetched only when the empty-cart layout is not shown.
		hideLayout();
		if (!isShowNo) {
			getUseAddress();
		}
	}

	/*
	 * @see 提交订单 commitOrder
	*  int payType        0立即支付    1别人代付
	*  int sharePosition  分享位置
	* void
	 */
	boolean commitIsOk = false;
	/**
	 * Set when a pay-now order is created, so the next onResume opens pending orders instead of
	 * this cart.
	 */
	private boolean isToWaitPay;
	/**
	 * Builds the order URL and posts remark and invoice title as form fields. A null URL means
	 * getUrl refused and already explained why, so nothing is sent.
	 */
	private void commitOrder(final int payType,final int sharePosition) {
		String url = null;
		progressDialog.setMessage(getString(R.string.create_ordering));
		url = getUrl(payType, sharePosition);

		String markStr = strRemark;
		RequestParams params = new RequestParams();
		params.add("invoice_title", strInvoice);
		params.add("remark", markStr);
		if (!TextUtils.isEmpty(url)) {
			// With no default address loaded the order is refused with a toast.
			if(adress_id ==0){
				Toast.makeText(this, getString(R.string.no_address), Toast.LENGTH_SHORT).show();
				return;
			}
			JsonRequest.post(this, url, params, new FastJsonHttpResponseHandler<AddResponce>(this, AddResponce.class,progressDialog) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								AddResponce t) {
							// Only a result of "1" counts as success; any other reply or an
							// unparsed one shows a message and leaves commitIsOk false.
							if (t != null) {
								if (t.getResult().equals("1")) {
									couponCode = "";
									successCreatOrder(payType, sharePosition, t);
								} else {
									Toast.makeText(OrderNewActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
									commitIsOk = false;
								}
							} else {
								Toast.makeText(OrderNewActivity.this,getString(R.string.date_parse_wrong), Toast.LENGTH_SHORT).show();
								commitIsOk=false;
							}
						}
					});
		}
	}

	/*
	 * @see 拼接提交的url
	 */
	private String getUrl(int payType, int sharePosition) {
		// commitIsOk is cleared first so a refused or failed attempt never triggers the post-order
		// cleanup.
		commitIsOk=false;
		String url = null;
		String address = addressTv.getText().toString();
		// Addresses starting with the Hong Kong, Macau or Taiwan labels are refused with a toast.
		if (address.startsWith(getString(R.string.Hong_Kong))||address.startsWith(getString(R.string.Aomen))||address.startsWith(getString(R.string.Taiwan))) {
			Toast.makeText(this, getString(R.string.change_address), Toast.LENGTH_LONG).show();
			return null;
		}
		//0.0001防止精度对金额 的影响
		if (totalPrice < 0.0001) {
			return null;
		}
		// 获取商品的数量
		StringBuffer ids = new StringBuffer();
		// Only selected items are sent, each value followed by a comma, so two items give
		// goods_id=5,9, with a trailing comma.
		StringBuffer nums = new StringBuffer();
		StringBuffer sids = new StringBuffer();
		StringBuffer acts = new StringBuffer();
		StringBuffer seles = new StringBuffer();
		boolean is = false;
		for (OrderItem item : MainApp.getAppInstance().getOrderList()) {
			if (item.isSele) {
				ids.append(item.gsId);
				ids.append(',');
				nums.append(item.num);
				nums.append(',');
				sids.append(item.specId);
				sids.append(',');
				// A spec id of -1 marks an item whose spec was not chosen; one such item blocks
				// the order.
				if(item.specId==-1)
				{
					is = true;
				}
			}
		}
		if(is)
		{
			Toast.makeText(this, R.string.order_tipnosel, Toast.LENGTH_LONG).show();
			return null;
		}
			 
		// Every promotion is sent with a matching 0 or 1, so coupon selected and crazyCoin not
		// gives activity_id=coupon,crazyCoin, and check=1,0,.
		for (DataPromotion dop : dops) {
			acts.append(dop.activityId);
			acts.append(',');
			seles.append(dop.isSele?'1':'0');
			seles.append(',');
		}

		if (strRemark == null) {
			strRemark = "";
		}

		String str = "&is_invoice="+is_invoice;
		// The amount is the server-computed totalPrice formatted by Util.floatTrans.
		url = JsonRequest.HOST + "m=Order&a=add" + "&address_id=" + adress_id
				+ "&amount=" + Util.floatTrans(totalPrice) + "&goods_id="
				+ ids.toString() + "&num=" + nums.toString()
				+ "&spec_id=" + sids.toString()
				+ "&activity_id="+acts.toString()
				+"&check="+seles.toString()
				+ str + "&share_reward=" + share_reward;
		
		// The coupon code is added only when the coupon row is selected; the scan stops at the
		// first coupon row.
		for(DataPromotion dop:dops)
		{
			if(dop.activityId.equals("coupon"))
			{
				if(dop.isSele)
				{
					url += ("&coupon_code="+couponCode);
				}
				break;
			}
		}

		// A pay-for-me order sends proxy_type as share position plus one (position 0 gives 1) with
		// payment id 2; otherwise the current payment position is sent.
		if (payType == 1) {
			url += "&proxy_type=" + (sharePosition + 1) + "&payment_id=2";
		} else {
			url+= ("&payment_id="+MainApp.getAppInstance().cur_pos);
		}
		// The URL always ends with an empty share_count parameter.
		return url+= "&share_count=";
	}

	/**
	 * Clears the ordered items from the screen, then either starts the pay-for-me share or hands
	 * the order to the chosen payment tool.
	 */
	private void successCreatOrder(int payType, int sharePosition, AddResponce t) {
		UMLouDou.orderPageShow(getApplicationContext());
		
		AddResponce.AddData addData = t.getData();
		String order_no = addData.getOrderNo();
		String order_name = addData.getOrderName();
		// Float.valueOf throws NumberFormatException for a non-numeric amount.
		float order_amount = Float.valueOf(addData.getOrderAmount());

		// Runs before payment starts, so the selected items and totals are already cleared while
		// the payment screen is open.
		updateCommitUI();

		// Pay-for-me needs a proxy pay URL; without one nothing further happens except commitIsOk.
		if (payType == 1) {
			if (!TextUtils.isEmpty(addData.getProxyPayUrl())) {
				orderNum = order_no;
				orderPrice = addData.getOrderAmount();
				payTime = Integer.parseInt(addData.getPayTime());
				proxyPayUrl = addData.getProxyPayUrl();
				getOtherPayInfo(proxyPayUrl,sharePosition);
				toOtherPaySuccess();
			}
		} else {
			// Payment position 1 uses the Alipay client, 3 WeChat Pay, 2 Alipay web; any other
			// position starts no payment.
			isToWaitPay = true;
			if (MainApp.getAppInstance().cur_pos == 1) {
				PayTools.alipayClientPay(this, order_no, progressDialog, getString(R.string.shopping_car), MainApp.getAppInstance().cur_pos);
			} else if (MainApp.getAppInstance().cur_pos == 3) {
				PayTools.weixinPay(this, progressDialog, order_no, order_name, order_amount,getString(R.string.shopping_car), MainApp.getAppInstance().cur_pos);
			} else if (MainApp.getAppInstance().cur_pos == 2) {
				PayTools.alipayWebPay(this, order_no, getString(R.string.shopping_car), MainApp.getAppInstance().cur_pos);
			}
		}

		// Set last, so onPause skips saving and onDestroy removes the selected items.
		commitIsOk = true;
	}


	/**
	 * Removes the selected items from the order list, rebuilds the rows, shows zero totals and
	 * disables both pay buttons.
	 */
	private void updateCommitUI() {
		isShare = true;
		deleOrderItem();
		updateView();
		MainApp.getAppInstance().setAllprice(0f);
		MainApp.getAppInstance().setAllPrice((TextView) findViewById(R.id.txt_allprice), 0f, 0);
		String pre = Util.floatTrans(0f);
		String str = String.format(getString(R.string.order_allPromotionPrice), pre);
		SpannableString spb = new SpannableString(str);
		// The span starts one char plus the number's length before the end and stops one char
		// before it, covering the number when the template puts exactly one character after it.
		spb.setSpan(new TextAppearanceSpan(this, R.style.orderAllPriceNum), str.length() - 1 - (pre).length(), str.length() - 1, 0);
		
		((TextView) findViewById(R.id.txt_allPromotionPrice)).setText(spb);
		
		isCommit = false;
		updateIsCommit();
	}

	private int allNum;
	/**
	 * Shares the proxy pay link through shareDialog, which otherPayInfo creates before it calls
	 * commitOrder, so it must exist here.
	 */
	private void getOtherPayInfo(String proxyPayUrl, int sharePostion) {
		DataGoods mDataGs = new DataGoods();
		mDataGs.gsImgSmallUrl = "http://static.shop.example/wapsite/default/images/logo.png";
		mDataGs.share_title = getResources().getString(R.string.share_otherpay_title);
		mDataGs.share_content = String.format(getString(R.string.share_otherpay_context), orderPrice);
		mDataGs.proxyPayUrl = proxyPayUrl;
		shareDialog.clickMethod(this,sharePostion, mDataGs, 0, 1);
	}

	void upatePrice(GoodsPriceResponce data) {
		// Only an isSale of 1 allows committing.
		isCommit = data.getIsSale()==1;
		allPrice = (float) data.getGoodsPrice();
		allNum = data.getNum();
		totalPrice  = (float) data.getTotalPrice();
		updateIsCommit();
		
		MainApp.getAppInstance().setAllprice(allPrice);
		MainApp.getAppInstance().setAllPrice((TextView) findViewById(R.id.txt_allprice), allPrice, allNum);
		String pre = Util.floatTrans(totalPrice);
		String str = String.format(getString(R.string.order_allPromotionPrice), pre);
		SpannableString spb = new SpannableString(str);
		spb.setSpan(new TextAppearanceSpan(this, R.style.orderAllPriceNum), str.length() - 1 - (pre).length(), str.length() - 1, 0);
		
		((TextView) findViewById(R.id.txt_allPromotionPrice)).setText(spb);
	}
	/**
	 * Cleared on a user toggle and restored by the price reply or a failed request; CartItemView
	 * reads and clears it through cartcb.
	 */
	boolean canSele = true;
	/**
	 * Asks the server to price the selected items under the current promotion choices. Its reply
	 * sets totals and commit state and replaces the promotion list.
	 */
	void countAllPrice() {
		// 获取商品的数量
		StringBuilder sbIds = new StringBuilder();
		StringBuilder sbNums = new StringBuilder();
		StringBuilder sbSpIds = new StringBuilder();
		OrderItem item;
		StringBuilder acts = new StringBuilder();
		StringBuilder seles = new StringBuilder();
		// Unselected items are skipped; each value gets a trailing comma as in getUrl.
		for (int i = 0, size = MainApp.getAppInstance().getOrderList().size(); i < size; i++) {
			item = MainApp.getAppInstance().getOrderList().get(i);
			if(item.isSele)
			{
				sbIds.append(item.gsId);
				sbNums.append(item.num);
				sbSpIds.append(item.specId);

				sbIds.append(',');
				sbNums.append(',');
				sbSpIds.append(',');
			}
		}
		// All promotions are listed, each with a 0 or 1 check flag in the same order.
		for (DataPromotion dop : dops) {
			acts.append(dop.activityId);
			acts.append(',');
			seles.append(dop.isSele?'1':'0');
			seles.append(',');
		}
		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=Cart")
		.append("&a=goodsPrice")
		.append("&goods_id=").append(sbIds.toString())
		.append("&num=").append(sbNums.toString())
		.append("&spec_id=").append(sbSpIds.toString())
		.append("&user_id=").append(MainApp.getAppInstance().getUser_id())
		.append("&activity_id=").append(acts.toString())
		.append("&user_cntl=").append(isDiscontHand)
		.append("&check=").append(seles.toString());
		// A coupon code is sent whenever one is held, even if the coupon row is not selected.
		if(couponCode!=null&&couponCode.length()>0)
		{
			sb.append("&coupon_code=").append(couponCode);
		}		
		String url= sb.toString();
		JsonRequest.get(this, url,
				new FastJsonHttpResponseHandler<GoodsPriceResponce>(this,GoodsPriceResponce.class) {
					@Override 
					public void onFailure( int statusCode,  Header[] headers,  String responseString, Throwable throwable) {
						canSele = true;
						super.onFailure(statusCode, headers, responseString, throwable);
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							GoodsPriceResponce t) {
						// Any reply re-enables selection; only a result of "1" updates the price.
						canSele = true;
						if (t != null && t.getResult().equals("1")) { 
							upatePrice(t);
							if(dops!=null)
							{
								dops.clear();
								dops.addAll(t.getActivitys());
							}
							updatePromotion();
						}
					}
		});
		// Reset right after the request is queued, so only this request carries the manual flag.
		isDiscontHand = "0";
	}
	/**
	 * A group-1 promotion goes before the first group-0 one, so [1,0,0] becomes [1,1,0,0]; without
	 * any group-0 entry, and for other groups, it is appended.
	 */
	void addDops(DataPromotion dop)
	{
		if(dop.group == 1)
		{
			for(int i=0;i<dops.size();i++)
			{
				if(dops.get(i).group==0)
				{
					dops.add(i,dop);
					return;
				}
			}
		}
		dops.add(dop);
	}
	/**
	 * First promotion in the list matching both group and activity id, or null.
	 */
	DataPromotion findGroupActId(int group,String actId,List<DataPromotion> array)
	{
		for(DataPromotion dop:array)
		{
			if(dop.group==group&&dop.activityId.equals(actId))
			{
				return dop;
			}
		}
		return null;
	}
	/**
	 * Same search as findGroupActId, taking an ArrayList.
	 */
	DataPromotion findGroupActIdInList(int group,String actId,ArrayList<DataPromotion> list)
	{
		for(DataPromotion dop:list)
		{
			if(dop.group==group&&dop.activityId.equals(actId))
			{
				return dop;
			}
		}
		return null;
	}
	/**
	 * Keeps an activity's selection in step with its goods: selecting an item selects the activity
	 * only when every other linked item row is selected, and deselecting any linked item deselects
	 * it.
	 */
	void updateActIdBySele(OrderItem item)
	{
		String actId = getActIdByGoodsId(item.gsId);
		if(actId!=null)
		{
			if(item.isSele)
			{
				View view;
				Object obj;
				OrderItem im;
				for(int i=0;i<mLayout.getChildCount();i++)
				{
					view = mLayout.getChildAt(i);
					obj = view.getTag();
					if(obj instanceof CartItemView)
					{
						im = ((CartItemView)obj).item;
						if(im!=item)
						{
							String aid = getActIdByGoodsId(im.gsId);
							if(aid!=null)
							{
								if(actId.equals(aid))
								{
									if(!im.isSele)
									{
										// One unselected sibling leaves the activity as it is;
										// with goods A and B linked, selecting A while B is off
										// changes nothing.
										return ;
									}
								}
							}
						}
					}
				}
				setActIdIsSele(actId,true);
			}
			else
			{
				setActIdIsSele(actId,false);
			}
		}
	}
	//更新活动列表中对应活动的选择状态
	void setActIdIsSele(String actId,boolean isSele)
	{
		// Sets the flag and image on every promotion row with this activity id.
		View v;
		View view;
		DataPromotion dop;
		for(int i=0,count= activityItemLayout.getChildCount();i<count;i++)
		{
			view = activityItemLayout.getChildAt(i);
			dop = (DataPromotion) view.getTag();
			if(dop.activityId.equals(actId))
			{
				dop.isSele = isSele;
				v = view.findViewById(R.id.img_sele);
				((ImageView)v).setImageResource(isSele?R.drawable.order_event_select_press:R.drawable.order_event_select);
			}
		}
	}
	void updateView() {
		OrderItem item;
		CartItemView civ;
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayout.removeAllViews();
		for (int i = 0, size = MainApp.getAppInstance().getOrderList().size(); i < size; i++) {
			item = MainApp.getAppInstance().getOrderList().get(i);
			civ = new CartItemView(this,dgns,item,cartcb);
			// Each row is inserted at index 0, so the list [a,b,c] is shown as c, b, a.
			mLayout.addView(civ.view, 0, lp);
		}
		// Button styles and invoice eligibility depend on the rows, so they are refreshed after
		// the rebuild.
		updateIsCommit();
		updateIsVoice();//是否有发票处理
	}
	/**
	 * Red and yellow selectors while committing is allowed, the disabled backgrounds otherwise.
	 */
	void updateIsCommit()
	{
		findViewById(R.id.tv_now_pay).setBackgroundResource(isCommit ? R.drawable.color_red_selector : R.drawable.btn_not_comit_now);
		tvOtherPay.setBackgroundResource(isCommit?R.drawable.color_yellow_selector:R.drawable.btn_not_comit_other);
	}

	ArrayList<OrderItem> myOrderGsList;
	/**
	 * deleOrderItem
	 */
	private void deleOrderItem() {
		// Removes every selected item from the MainApp order list.
		List<OrderItem> orderList = MainApp.getAppInstance().getOrderList();
		if(orderList!=null)
		{
			for (int i = 0; i < orderList.size(); i++) {
				if (orderList.get(i).isSele) {
					MainApp.getAppInstance().removeOrderItem(orderList.get(i));
					// Steps the index back after each removal so the element that moves into slot
					// i is checked too, when removeOrderItem shrinks this list.
					i--;
				}
			}
		}
		myOrderGsList = MainApp.getAppInstance().getOrderList();
	}

	Handler mHandler = new Handler();

	/**
	 * Confirmation dialog for deleting one item row; the sure button removes it from the cart and
	 * the layout and then updates promotions and price.
	 */
	void showDialog(final View view, final OrderItem item) {
		final Dialog dialog = new CustomDialog(this, R.style.dialog);
		dialog.setContentView(R.layout.custom_dialog);
		TextView tx = (TextView) dialog.findViewById(R.id.txt_content);
		tx.setText(R.string.order_isdel);
		dialog.show();
		View btnSure = dialog.findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainApp.getAppInstance().removeOrderItem(item);
				mLayout.removeView(view);
				// Deleting the last row resets isCheckBox to -1, clears promotions and their
				// cache, then finishes after a 5 ms post.
				if (mLayout.getChildCount() == 0) {
					MainApp.getAppInstance().isCheckBox = -1;
					removeAllDopsIsSele();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 5);
				} else { 
					// A selected item may be the last one using its activity, which is then
					// removed; an unselected item is marked selected and its activity updated.
					if (item.isSele) {
						removeDopByOrderItem(item);
					}
					else
					{
						item.isSele = true;
						updateActIdBySele(item);
					}
					countAllPrice();
				}

				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}
	/**
	 * Removes every cached promotion flag, empties dops, and rebuilds, which hides the promotion
	 * section.
	 */
	void removeAllDopsIsSele()
	{
		for(DataPromotion dop:dops)
		{
			MainApp.getAppInstance().mCache.remove("activityid"+dop.activityId);
		}
		dops.clear();
		updatePromotion();
	}
	/**
	 * Called after the item has left the order list, so hasOther reflects only the remaining
	 * items.
	 */
	void removeDopByOrderItem(OrderItem item)
	{
		//判断是否还存在这个活动，不存在就删除活动及其缓存
		String actId = getActIdByGoodsId(item.gsId);
		if(actId!=null)
		{
			boolean hasOther = false;
			for(OrderItem im:MainApp.getAppInstance().getOrderList())
			{
				String aid = getActIdByGoodsId(im.gsId);
				if(aid!=null)
				{
					if(actId.equals(aid))
					{
						hasOther = true;
						break;
					}
				}
			}
			if(!hasOther)
			{
				DataPromotion dop;
				for(Iterator<DataPromotion> iter = dops.iterator();iter.hasNext();)
				{
					dop = iter.next();
					if(dop.activityId.equals(actId))
					{
						iter.remove();
						MainApp.getAppInstance().mCache.remove("activityid"+dop.activityId);
					}
				}
				updatePromotion();
			}
		}
	}
	/**
	 * Drops every selected row and its item, removing activities no longer used, then reprices or,
	 * when nothing remains, hides the middle section and clears promotions.
	 */
	void removeAllSeleItem()
	{
		View view;
		OrderItem item;
		Object obj;
		for (int i = 0; i < mLayout.getChildCount(); i++) {
			view = mLayout.getChildAt(i);
			obj = view.getTag();
			if(obj instanceof CartItemView)
			{
				item = ((CartItemView)obj).item;
				if(item.isSele)
				{
					MainApp.getAppInstance().removeOrderItem(item);
					mLayout.removeView(view);
					// Steps back after removeView so the row that shifts into index i is not
					// skipped.
					i--;
					removeDopByOrderItem(item);
				}
			}
		}
		if(mLayout.getChildCount()==0)
		{
			findViewById(R.id.layout_middle).setVisibility(View.INVISIBLE);
			removeAllDopsIsSele();
		}
		else
		{
			countAllPrice();
		}
		
		// The stored invoice mode, title and remark are reset so the next checkout starts without
		// them.
		SharedPreferences.Editor editor = init.edit();
		editor.putInt("invoice", 0);
		editor.putString("str_invoice", "");
		editor.putString("str_remark", "");
		editor.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
 
	private TextView consigneeTv, addressTv, phoneTv, dateTv;

	/**
	 * Request code for the coupon picker; 200 is used for address screens and 300 for the remark
	 * screen.
	 */
	private static final int COUPON= 110;
	/**
	 * Set when the empty-cart layout is shown; onResume then skips the address request.
	 */
	boolean isShowNo;
	
	boolean isRecyleBack;//从回收站跳回的标记
	
	Payment payMent;

	/**
	 * Deselects the first selected row with the given id, unticks its linked goods, and stops.
	 */
	private void updateDopSelectStatus(String whoCancel){
		View view;
		DataPromotion dop;
		for(int i=0,layoutPropItemSize = 
				activityItemLayout.getChildCount();i<layoutPropItemSize;i++)
		{
			view = activityItemLayout.getChildAt(i);
			dop = (DataPromotion) view.getTag();
			if(dop.activityId.equals(whoCancel))
			{
				if(dop.isSele)
				{
					dop.isSele = !dop.isSele;
					((ImageView)view.findViewById(R.id.img_sele)).setImageResource(R.drawable.order_event_select);
					setSeleActivityId(false,dop.activityId);
					break;
				}
			}
		}
	}
	/**
	 * Promotion row or button last tapped; onActivityResult reads its tag and img_sele child when
	 * the coupon picker returns.
	 */
	private View selectBtView;

	/**
	 * Loads page 1 of the user's address list over the HTTPS API base.
	 */
	private void getUseAddress() {
		StringBuffer sb = new StringBuffer();
		sb.append(APIManager.HTTPS).append("m=Safe&a=addrlist&nowpage=1");
		String url =sb.toString();
		JsonRequest.get(this, url,
				new FastJsonHttpResponseHandler<AddrlistResponce>(this,AddrlistResponce.class) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							AddrlistResponce t) {
						if (t != null && t.getResult().equals("1")) {
							successUserAddress(t);
						}
					}
				});
	}

	/**
	 * A total of "0" shows the add-address entry; otherwise each default address in the list fills
	 * the fields and adress_id, so the last default wins.
	 */
	private void successUserAddress(AddrlistResponce t) {
		if (t.getTotals().equals("0")) {
			findViewById(R.id.layout_address).setVisibility(View.GONE);
			findViewById(R.id.layout_addads).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_address).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_addads).setVisibility(View.GONE);
			List<AddressData> list = t.getData();
			AddressData address = null;
			for (int i = 0; i < list.size(); i++) {
				 address = list.get(i);
				if (address.getDefaultAddress().equals("1")) {
					adress_id = Integer.parseInt(address.getAddressId());
					consigneeTv.setText(address.getConsignee());
					String city_text = address.getCityText();
					if (Util.isEmpty(city_text)) {
						city_text = "";
					}
					addressTv.setText(address.getProvinceText()+city_text+address.getDistrictText()+address.getAddress());
					phoneTv.setText(address.getMobile());
					dateTv.setText(address.getBestTime());
					((TextView) findViewById(R.id.txt_phone)).setText(address.getMobile());
				}
			}
		}
	}

	/**
	 * Id of the default address; stays 0 until one is found, and commitOrder refuses to order
	 * while it is 0.
	 */
	private int adress_id;
	/**
	 * Remark posted with the order; getUrl turns null into an empty string.
	 */
	String strRemark;

	@Override
	protected void onPause() {
		// The progress dialog is dismissed so it cannot stay attached while the screen is hidden.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onPause();
		// State is saved only when no order was created; otherwise onDestroy handles it.
		if (!commitIsOk) {
			saveState();
		}
	}

	/*
	 * @see onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked coupon selects the remembered row, drops crazyCoin, ticks the linked goods and
		// reprices.
		if (requestCode == COUPON && resultCode == RESULT_OK) {
			couponCode = data.getStringExtra("couponCode");
			DataPromotion dataPromotion = (DataPromotion) selectBtView.getTag();
			ImageView btn = (ImageView) selectBtView.findViewById(R.id.img_sele);
			dataPromotion.isSele = true;
			updateDopSelectStatus("crazyCoin");
			btn.setImageResource(R.drawable.order_event_select_press);
			setSeleActivityId(true,dataPromotion.activityId);
			countAllPrice();
		} else if (requestCode == 200 && resultCode == RESULT_OK) {
			if(data == null){
				return;
			}
			// The array holds consignee, address, phone and best delivery time in that order.
			String[] values = data.getStringArrayExtra("addressInfo");
			if (values != null) {
				consigneeTv.setText(values[0]);
				addressTv.setText(values[1]);
				phoneTv.setText(values[2]);
				dateTv.setText(values[3]);
			}
			findViewById(R.id.layout_addads).setVisibility(View.GONE);
			findViewById(R.id.layout_address).setVisibility(View.VISIBLE);
		} else if (requestCode == 300 && resultCode == RESULT_OK) {
			if(data == null){
				return;
			}
			Bundle bundle=data.getExtras();
			if (bundle != null) {
				// String.valueOf of an int is never empty, so the remark row is shown whenever the
				// bundle exists.
				if(!Util.isEmpty(bundle.getString("remark")) || !Util.isEmpty(bundle.getString("invoice")) || !Util.isEmpty(String.valueOf(bundle.getInt("is_invoice")))){
					findViewById(R.id.layout_remark).setVisibility(View.VISIBLE);
					findViewById(R.id.mark_name).setVisibility(View.GONE);
				}
				strRemark = bundle.getString("remark");
				strInvoice = bundle.getString("invoice");
				is_invoice = bundle.getInt("is_invoice");
				int type = bundle.getInt("invoice_type");
				commentsOnFormTv.setText(Util.isEmpty(strRemark) ?getString(R.string.bill_type_null):strRemark);
				// Invoice type 2 shows the title, 1 the personal label, anything else the empty
				// label.
				if (is_invoice == 1 && type == 2) {
					receiptTv.setText(strInvoice);
				} else if (is_invoice == 1 && type == 1) {
					receiptTv.setText(getString(R.string.bill_type_personal));
				} else {
					receiptTv.setText(getString(R.string.bill_type_null));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * @see onClick
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.btn_no) {
			MainApp.getAppInstance().goHome();
		} else if (v.getId() == R.id.layout_addads) {
			Intent it1 = new Intent(this, UserAddrDetailActivity.class);
			startActivityForResult(it1, 200);
		} else if (v.getId() == R.id.layout_address) {
			Intent it = new Intent(this, UserAddrsActivity.class);
			it.putExtra("isOrder", true);
			startActivityForResult(it, 200);
		} else if (v.getId() == R.id.mark_name) {
			forwardTo();
		} else if(v.getId() == R.id.layout_remark) {
			forwardTo();
		} else if (v.getId() == R.id.tv_other_pay) {
			if(isCommit)
			{
				otherPayInfo();
			}
		} else if (v.getId() == R.id.tv_now_pay) {
			if(isCommit){
				// Pay-now with WeChat (position 3) stops when WeChat is not installed or
				// supported; the pending-order flow is not started.
				if(MainApp.getAppInstance().cur_pos == 3 && !Util.isWXAppInstalledAndSupported(this, api)){
					return; //当选择微信支付，并且没安装微信时
				} else {
					commitOrder(0,-1);
				}
			}
		} else if (v.getId() ==  R.id.pay_bag) {
			MainApp.getAppInstance().showPayDialog1(OrderNewActivity.this, layoutPay);
		}
	}

	//判断是否具有分享功能,1支持，0不支持
	private void getShareState() {
		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=Other&a=payment");
		String url = sb.toString();
		JsonRequest.get(this, url, new FastJsonHttpResponseHandler<PaymentResponce>(this,PaymentResponce.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	PaymentResponce t) {
				// Any reply other than result "1", and any failure, hides the pay-for-me button.
				if(t!=null && t.getResult().equals("1")){
					showShare(t.getProxy());
				}else{
					showShare("0");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,	String responseString, Throwable throwable) {
				showShare("0");
			}
			
		});
		
	}

	/**
	 * Only "0" and "1" change visibility; other values leave the button as it was.
	 */
	private void showShare(String state) {
		if(state.equals("0")){
			tvOtherPay.setVisibility(View.INVISIBLE);
		}else if(state.equals("1")){
			tvOtherPay.setVisibility(View.VISIBLE);
		}
		
	}

	@SuppressWarnings("deprecation")
	private  void setParams(WindowManager.LayoutParams lay){
		DisplayMetrics dm = new DisplayMetrics(); //取得屏幕尺寸
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// Height is the screen height minus the top of the visible frame, so the dialog fills the
		// space below the status bar.
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	}
	
	/**
	 * The dialog is built once and reused; each call replaces the textView1 handler and clears the
	 * content list before showing.
	 */
	private void showDiscountDlg(){
		if(goodDlg == null ){
			goodDlg = new Dialog(this, R.style.dialog_choose_attr);
			goodDlg.setContentView(R.layout.discount_det_bg);
			WindowManager.LayoutParams lay = goodDlg.getWindow().getAttributes();  // 获取属性
			setParams(lay);
			Window dialogWindow = goodDlg.getWindow();
			dialogWindow.setWindowAnimations(R.style.anim_pop_bottombar); // 设置窗口弹出动画
			dialogWindow.setGravity(Gravity.BOTTOM);// 设置对话框置底部显示
			discountLayout = (LinearLayout)goodDlg.findViewById(R.id.linearLayout1);
			goodDlg.findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goodDlg.dismiss();
				}
			});
		}
		goodDlg.findViewById(R.id.textView1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dgns!=null)
				{
					goodDlg.dismiss();
				}
			}
		});
		discountLayout.removeAllViews();
		goodDlg.show();
	}
	/**
	 * Opens the share chooser for pay-for-me; picking a channel creates the order with that
	 * position.
	 */
	private void otherPayInfo() {
		int[] imgResId = null;
		// Without a share state from the server, channels 1, 3 and 6 are used and stored in
		// MainApp.
		if(MainApp.getAppInstance().shareState==null)
		{
			MainApp.getAppInstance().shareState = new int[]{1,3,6};
		}
		DataGoods mDataGs = new DataGoods();
		shareDialog = new ShareDialog(this,true, 0, MainApp.getAppInstance().shareState, mDataGs, imgResId, 1, new ShareDialog.ShareDialogCallBack() {
			@Override
			public void onResult(int position) {
				// Position 0 needs WeChat and position 2 needs the app checked by checkApkExist;
				// otherwise no order is created.
				if(position == 0){
					if( !Util.isWXAppInstalledAndSupported(OrderNewActivity.this, api)){
						return;
					}
				}else if(position == 2){
					if(!Util.checkApkExist(OrderNewActivity.this)) {
						Util.isExistWxOrQQ(OrderNewActivity.this, 2);
						return ;
					}
				}
				commitOrder(1,position);
			}
			@Override
			public void closeDialog() {
			}
			@Override
			public void shareState(int state) {
				
			}
		});
	}
	
	/**
	 * The bottom dialog is built once; its callback does not use dop, so closing it always runs
	 * discountBack over the whole list.
	 */
	private void choseDiscount(final DataPromotion dop) {
		if (bottomDialog == null) {
			BottomDialog.BottomDialogCallBack dcb = new BottomDialog.BottomDialogCallBack() {
				@Override
				public void onResult(int position) {}

				@Override
				public void closeDialog() {
					discountBack();
				}
			};
			bottomDialog = new BottomDialog(this, dcb);
		} 
		bottomDialog.showDiscountDialog(dop);
	}
	//优惠选择关闭后更新选中的优惠并重新计算价格
	private void discountBack() {
		// Each type 4 or 5 row becomes selected only when one of its options is, and takes that
		// option's coupon id as its activity id; with two options selected the later one wins.
		if (dops != null) {
			for (DataPromotion dataPromotion : dops) {
				if (dataPromotion.type.equals("4") || dataPromotion.type.equals("5")) {
					dataPromotion.isSele = false;
					List<DataPromotion.Option> optionList = dataPromotion.options;
					if (optionList != null) {
						for (DataPromotion.Option option : optionList) {
							if (option.isSele) {
								dataPromotion.activityId = option.couponId;
								dataPromotion.isSele = true;
							}
						}
					}
				}
			}
			// The choice counts as manual for the price request that follows.
			isDiscontHand = "1"; //手动优惠
			countAllPrice();
		}
	}
	/**
	 * Opens the pay-for-me success screen with the stored order data and closes this one.
	 */
	private void toOtherPaySuccess() {
		Intent it=new Intent(this,OtherPaySuccessActivity.class);
		it.putExtra("order_no", orderNum);
		it.putExtra("order_id", "");
		it.putExtra("goods_id", "");
		it.putExtra("goods_name", "");
		it.putExtra("payamount", orderPrice);
		it.putExtra("proxyPayUrl", proxyPayUrl);
		it.putExtra("endTime", payTime);
		it.putExtra("fromPage", "commitOrderPager");
		startActivity(it);
		finish();
	}
	
	/**
	 * Closes the screen on the EndOrderNewActivity broadcast registered in onCreate.
	 */
	BroadcastReceiver endReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	/**
	 * Lets each CartItemView read and clear canSele, sync activity selection, open the delete
	 * dialog and trigger a reprice.
	 */
	CartItemView.ICallBack cartcb = new CartItemView.ICallBack() {
		
		@Override
		public boolean canIsSele() {
			return canSele;
		}
		@Override
		public void setCanIsSele() {
			canSele = false;
		}
		
		@Override
		public void updateIsSele(OrderItem item) {
			updateActIdBySele(item);
		}
		
		@Override
		public void show(View view, OrderItem item) {
			showDialog(view, item);
		}
		
		@Override
		public void callBackCount() {
			countAllPrice();
		}
	};
}
