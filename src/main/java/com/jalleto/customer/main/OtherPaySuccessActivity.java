/*
 * Shows an order that another person is asked to pay, with its price, order number and a countdown
 * to the payment deadline. initData reads the order fields and source page from the launching
 * Intent, and updateView shows them. Each onResume asks the countByNopay endpoint for the
 * remaining pay time. setTimeText starts the countdown, and timeEnd sets isEnd, which makes both
 * action buttons do nothing. "Pay again" hands the proxy pay URL to PayTools.otherPay, and "paid"
 * checks the order with vOrderPay, opening the order list on success.
 */
package com.jalleto.customer.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.bean.BaseBean;
import com.jalleto.customer.bean.CountByNopayResponce;
import com.jalleto.customer.data.ShareDialog;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.ui.CustomDialog;
import com.jalleto.customer.util.PayTools;

import org.apache.http.Header;

public class OtherPaySuccessActivity extends BaseActivity implements View.OnClickListener{

	/** topbar左侧返回 */
	private ImageView backup;
	private TextView timeTV;
	private TextView priceTV;
	private int goodsId;
	private TextView orderNumTV;
	/** 订单详情 */
	private RelativeLayout orderDetailRL;
	
	/** 他人付款页面：再次付款 */
	private TextView otherPayAgainTV;
	/** 他人付款页面：代付成功 */
	private TextView otherPaySuccessTV;
	/**
	 * Loading dialog made by initDialog and dismissed by closeDialog, which onPause calls.
	 */
	private CustomDialog progressPayDialog;
	/** 必須傳入的參數 ：支付金額 price*/
	private String price;
	/** 商品名稱  */
	private String goodsName;
	/**
	 * Formatted price text kept so clearData can release it.
	 */
	private String priceShow;
	/** 必須傳入的參數 ： 订单号 orderNum */
	private String orderNum;
	/** 必須傳入的參數 ： 订单ID orderid*/
	private String orderId;
	private String orderNumShow;
	/** 页面来源标记  */
	private String fromPage;
	/** 代付url */
	private String proxyPayUrl;
	private ImageView TimeoutTV; //时间过了 
	
	/**
	 * Set by timeEnd and cleared by setTimeText; onClick checks it before either action button
	 * does anything.
	 */
	private boolean isEnd = false;
	/**
	 * Created during construction, which runs on the main thread, so posted toasts run on the UI
	 * thread.
	 */
	private android.os.Handler uiHandler = new Handler();
	
	private boolean isLoad  = false ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_pay_success_activity);
		// initView must run first, since initListener attaches to those views; initData must run
		// before updateView, which reads price and orderNum.
		initView();
		initListener();
		initData();
		updateView();
	}
	
	/**
	 * 必須傳入的參數 ：支付金額 price
	 * 必須傳入的參數 ： 订单号 orderNum
	 * 订单号
	 * 商品名称
	 * */
	private void initData() {
		Intent intent = getIntent();
		price = intent.getStringExtra("payamount");
		orderNum = intent.getStringExtra("order_no");
		orderId = intent.getStringExtra("order_id");
		goodsName = intent.getStringExtra("goods_name");
		proxyPayUrl = intent.getStringExtra("proxyPayUrl");
		fromPage = intent.getStringExtra("fromPage");
		// Only the commitOrderPager entry shows the loading dialog at start; the isEmpty check
		// keeps a missing extra from reaching equals.
		if(!TextUtils.isEmpty(fromPage)&&fromPage.equals("commitOrderPager")){
			initDialog();
		}
	}
	/**
	 * 路由进来需要先弹出加载框
	 * */
	private void initDialog() {
		// Dismisses any earlier dialog so repeated calls, such as each otherPay result, do not
		// leave one stranded on screen.
		if (progressPayDialog != null && progressPayDialog.isShowing()) {
			progressPayDialog.dismiss();
		}
		progressPayDialog = CustomDialog.createDialog(this);
		progressPayDialog.setCanceledOnTouchOutside(false);
		// The back key can close it, but touches outside it cannot.
		progressPayDialog.setCancelable(true);
		progressPayDialog.setMessage(getString(R.string.loading));
		progressPayDialog.show();
	}
	
	/**
	 * 初始化UI
	 **/
	private void updateView() {
		if(!TextUtils.isEmpty(price)){
			// The price is put into the pay_price format string; a null or empty price hides the
			// view instead.
			priceShow = String.format(getResources().getString(R.string.pay_price), price);
			priceTV.setText(priceShow);
		}else{
			priceTV.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(orderNum)){
			orderNumShow = String.format(getResources().getString(R.string.order_number), orderNum);
			orderNumTV.setText(orderNumShow);
		}else{
			orderNumTV.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(isLoad){
			closeDialog();
			isLoad = true ;
		}
		// Runs on every resume, so the countdown is fetched again after returning from sharing or
		// another screen.
		getEndTime();
	}
	private void setTimeText(int time){
		// Restores the active look (visible time labels, normal button backgrounds) before a new
		// countdown, undoing any earlier timeEnd.
		isEnd = false;
		findViewById(R.id.time_tv2).setVisibility(View.VISIBLE);
		findViewById(R.id.time_tv1).setVisibility(View.VISIBLE);
		otherPayAgainTV.setBackgroundResource(R.drawable.other_pay_btn);
		otherPaySuccessTV.setBackgroundResource(R.drawable.sele_buybtn02);
		// A zero or negative time, such as the -1 passed on a failed response, ends the countdown
		// at once.
		if(time>0){
			// MainApp updates timeTV, and this callback runs timeEnd when the countdown finishes.
			MainApp.getAppInstance().refreshLimitedPayTime(time, timeTV, new MainApp.RefreshViewTimeCallBack() {
				
				@Override
				public void callback() {
					timeEnd(timeTV);
				}
			});
		}else{
			timeEnd(timeTV);
		}
	}
	private void timeEnd(TextView timeTV){
		isEnd = true;
		findViewById(R.id.time_tv2).setVisibility(View.GONE);
		findViewById(R.id.time_tv1).setVisibility(View.GONE);
		timeTV.setText(getString(R.string.alr_finish));
		otherPayAgainTV.setBackgroundResource(R.drawable.btn_not_comit_now);
		otherPaySuccessTV.setBackgroundResource(R.drawable.btn_not_comit_other);
	}

	private void initListener() {
		backup.setOnClickListener(this);
		orderDetailRL.setOnClickListener(this);
		otherPayAgainTV.setOnClickListener(this);
		otherPaySuccessTV.setOnClickListener(this);
		TimeoutTV.setOnClickListener(this);
	}

	private void initView() {
		backup = (ImageView) findViewById(R.id.btn_back);
		timeTV = (TextView) findViewById(R.id.time_tv);
		priceTV = (TextView) findViewById(R.id.price_tv);
		orderNumTV = (TextView) findViewById(R.id.order_num_tv);
		orderDetailRL = (RelativeLayout) findViewById(R.id.order_detail_rl);
		otherPayAgainTV = (TextView) findViewById(R.id.other_pay_again_tv);
		otherPaySuccessTV = (TextView) findViewById(R.id.other_pay_success_tv);
		
		TimeoutTV = (ImageView) findViewById(R.id.text_Timeout);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// When opened from commitOrderPager, going back also opens the order activity, with 2 as
		// its argument.
		if(!TextUtils.isEmpty(fromPage)&&fromPage.equals("commitOrderPager")){
			UIHelper.toOrderActivity(this,2, null);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		// Retry tap: shows gif1, hides the timeout image and calls onResume to fetch the end time
		// again.
		case R.id.text_Timeout:
			findViewById(R.id.gif1).setVisibility(View.VISIBLE);
			TimeoutTV.setVisibility(View.GONE);
			onResume();
			break;
		case R.id.order_detail_rl:
			toOrderDetail();
			break;
		case R.id.other_pay_again_tv:
			if(!isEnd){
				// Sends the proxy URL and price to PayTools.otherPay; onResult shows the loading
				// dialog again, which onPause later closes.
				PayTools.otherPay(this, proxyPayUrl,price+"",getString(R.string.wait_pay_list),new ShareDialog.ShareDialogCallBack(){
					@Override
					public void closeDialog() {
						
					}
		
					@Override
					public void shareState(int state) {
						if(state == 1){
							closeDialog();
						}
					}
		
					@Override
					public void onResult(int result) {
						initDialog();
						
					}
		
				});
			}
			break;
		case R.id.other_pay_success_tv:
			if(!isEnd){
				otherPayState();
			}
			break;
		default:
			break;
		}
		
	}
	private void notifyUser(final String message){
			// The field is set at construction, so this only matters if it was cleared.
			if(uiHandler==null){
				uiHandler=new Handler();
				
			}
			 // The toast is shown one second after the call, not at once.
			 uiHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				Toast.makeText(OtherPaySuccessActivity.this, message, Toast.LENGTH_SHORT).show();
				
			}
			
		}, 1000);	
	}
	/** 到订单详情 */
	private void toOrderDetail() {
		Intent it = new Intent(this,UserOrderDetailActivity.class);
		it.putExtra("order_no", this.orderNum);
		it.putExtra("order_id", this.orderId);
		it.putExtra("goods_id", this.goodsId);
		it.putExtra("goods_name", this.goodsName);
		it.putExtra("payamount", this.price);
		// Tells the detail page which screen opened it.
		it.putExtra("fromPage", "otherPaySuccess");
		startActivity(it);
	}
	
	@Override
	protected void clearData() {
		price = null;
		priceShow = null;
		orderNum = null;
		orderNumShow = null;
		goodsName = null; 
		proxyPayUrl = null;
		fromPage = null;
	}
	/** 他人付款确认 */
	private void otherPayState() {
		// Cannot be cancelled and is handed to the response handler, which owns showing it during
		// the request.
		final CustomDialog progressDialog = CustomDialog.createDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
		StringBuffer sb = new StringBuffer();
		// For example, order number A1 gives HOST followed by m=Order&a=vOrderPay&order_no=A1.
		sb.append(JsonRequest.HOST).append("m=Order&").append("a=vOrderPay&").append("order_no=").append(orderNum);
		String url = sb.toString();
		
		JsonRequest.get(this, url, new FastJsonHttpResponseHandler<BaseBean>(this, BaseBean.class, progressDialog){
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, BaseBean t) {
				// A null body does nothing; a failed check shows the server's message as a delayed
				// toast.
				if(t!=null){
					if(t.success()){
						// 订单列表
						UIHelper.toOrderActivity(OtherPaySuccessActivity.this,1, "commitOrderPager");
					}else{
						notifyUser(t.getMessage());
					}
				}
			}
		});
	}
	
	private void getEndTime(){
		// Passed to the handler as the loading view for this request.
		final View loadingView = findViewById(R.id.layoutLoading);
		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=Order&").append("a=countByNopay");
		String url = sb.toString();
		
		// Success with a pay time starts the countdown, and any other success reply ends it at
		// once. A reply that cannot be read shows a toast and leaves the timer unchanged.
		FastJsonHttpResponseHandler<CountByNopayResponce> httpResponse = new FastJsonHttpResponseHandler<CountByNopayResponce>(this, CountByNopayResponce.class, loadingView){
			@Override
			public void onSuccess(int arg0, Header[] arg1, CountByNopayResponce t) {
				if(t!=null){
					if(t.success()){
						// A success reply with no pay time leaves the countdown as it was.
						Integer endTime = t.getData().getPayTime();
						if(endTime!=null){
							setTimeText(endTime);
						}
					}else{
						setTimeText(-1);
					}
				}else{
					notifyUser(getString(R.string.date_parse_wrong));
				}
			}

			@Override
			public void onFailureClick() {
				// The failure retry sends the whole request again.
				getEndTime();
			}
			
		};
		httpResponse.setLoadingTime(800);
		JsonRequest.get(this, url, httpResponse);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the loading dialog so it does not stay up while the activity is hidden.
		closeDialog();
	}

	private void closeDialog() {
		if (progressPayDialog != null && progressPayDialog.isShowing()) {
			progressPayDialog.dismiss();
		}
	}
	
}
