/*
 * Groups the order actions shared across screens: delete, cancel, pay, pay again through another
 * payer, and check that payer's result. Delete and cancel first ask for confirmation in a custom
 * dialog and send their GET only from the confirm button. Every request URL is JsonRequest.HOST
 * plus query parameters, and its BaseBean reply becomes a success flag and the server's message
 * for a RequestCallBack. Payment validates the order on the server first, then hands off to
 * PayTools by payment id. The one piece of shared state is progressPayDialog, which the pay-again
 * callbacks show and hide.
 */
package com.jalleto.customer.tool;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.bean.BaseBean;
import com.jalleto.customer.data.ShareDialog;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.ui.CustomDialog;
import com.jalleto.customer.util.PayTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;

/**
 * 公共请求集合
 * 
 */
public class CommRequest {

	/**
	 * Loading dialog for the pay-again flow. At most one is kept, since initDialog dismisses a
	 * showing one before replacing it, and share states 1 and 3 close it; it holds the activity it
	 * was built with until replaced.
	 */
	private static CustomDialog progressPayDialog;

	/**
	 * Receives the outcome of a server call: success is BaseBean.success() and message is the
	 * server's message. It is not called when the reply body is null.
	 */
	public interface RequestCallBack {
		public void onResult(boolean success, String message);
	}


	static boolean FAIL = false;
	static boolean SUCCESS = true;

	// 删除订单
	public static void delOrder(final Activity context, final String order_no,
			final RequestCallBack requestCallBack) {
		// Not cancelable, so back presses and outside taps are ignored and the dialog closes only
		// through its two buttons or a reply.
		final Dialog dialog = new CustomDialog(context, R.style.dialog);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setCancelable(false);
		TextView txtContent = ((TextView) dialog.findViewById(R.id.txt_content));
		txtContent.setText(context.getString(R.string.delete_order));
		dialog.show();
		dialog.findViewById(R.id.btn_sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Example: order_no 1001 and user 7 give HOST +
						// m=Order&a=del&order_no=1001&user_id=7, with both values appended as
						// given.
						StringBuffer sb = new StringBuffer();
						sb.append(JsonRequest.HOST)
								.append("m=Order&a=del&order_no=")
								.append(order_no).append("&user_id=")
								.append(MainApp.getAppInstance().getUser_id());
						String url = sb.toString();

						JsonRequest.get(context, url,
								new FastJsonHttpResponseHandler<BaseBean>(
										context, BaseBean.class) {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, BaseBean t) {
										// The confirm dialog stays open until a reply arrives and
										// is closed here whatever the result, before the callback
										// runs; a null callback still closes it.
										dialog.dismiss();
										if (t != null && requestCallBack != null) {
											if (t.success()) {
												requestCallBack.onResult(
														SUCCESS,
														t.getMessage());
											} else {
												requestCallBack.onResult(FAIL,
														t.getMessage());
											}
										}
									}
								});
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

	// 取消订单
	public static void cancelOrder(final Activity context,
			final String order_no, final RequestCallBack requestCallBack) {

		// Same confirm-then-request flow as delOrder; only the prompt text and the a=cancel action
		// differ.
		final Dialog dialog = new CustomDialog(context, R.style.dialog);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setCancelable(false);
		TextView txtContent = ((TextView) dialog.findViewById(R.id.txt_content));
		txtContent.setText(context.getString(R.string.cancel_order));
		dialog.show();
		dialog.findViewById(R.id.btn_sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StringBuffer sb = new StringBuffer();
						sb.append(JsonRequest.HOST)
								.append("m=Order&a=cancel&order_no=")
								.append(order_no).append("&user_id=")
								.append(MainApp.getAppInstance().getUser_id());
						String url = sb.toString();

						JsonRequest.get(context, url,
								new FastJsonHttpResponseHandler<BaseBean>(
										context, BaseBean.class) {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, BaseBean t) {
										dialog.dismiss();
										if (t != null && requestCallBack != null) {
											if (t.success()) {
												requestCallBack.onResult(
														SUCCESS,
														t.getMessage());
											} else {
												requestCallBack.onResult(FAIL,
														t.getMessage());
											}
										}
									}
								});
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

	// 支付订单
	public static void payOrder(final Activity context, final String order_no,
			final String order_name, final float order_price,
			final int paymentId) {

		// Created once and passed both to the response handler and to the chosen pay routine, so
		// one dialog spans validation and payment.
		final CustomDialog progressDialog = CustomDialog.createDialog(context);

		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");

		// Only payment id 3 needs the WeChat app; for it the call stops here, before any request,
		// when the app is missing or unsupported. Ids 1 and 2 skip this check.
		if (paymentId == 3
				&& !Util.isWXAppInstalledAndSupported(context, api)) {

			return;
		}

		// The server validates the order before payment: m=Order&a=validateCoin for this order and
		// the current user.
		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST)
				.append("m=Order&a=validateCoin&order_no=").append(order_no)
				.append("&user_id=")
				.append(MainApp.getAppInstance().getUser_id());

		String url = sb.toString();

		JsonRequest.get(context, url,
				new FastJsonHttpResponseHandler<BaseBean>(context,
						BaseBean.class, progressDialog) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							BaseBean t) {
						if (t != null) {
							if (t.success()) {
								// Payment id picks the route: 1 the client-app routine, 3 the
								// WeChat routine, which also takes name and price, 2 the web
								// routine. Any other id passes validation and then does nothing.
								if (paymentId == 1) {
									// 支付宝客户端支付
									PayTools.alipayClientPay(context, order_no,
											progressDialog,
											context.getString(R.string.wait_pay_list), paymentId);

								} else if (paymentId == 3) {
									// 平台微信支付
									PayTools.weixinPay(context, progressDialog,
											order_no, order_name, order_price,
											context.getString(R.string.wait_pay_list), paymentId);
								} else if (paymentId == 2) {
									// 支付宝网页支付
									PayTools.alipayWebPay(context, order_no,
											context.getString(R.string.wait_pay_list), paymentId);
								}
							} else {
								// A failed validation shows the server's message and goes no
								// further.
								Toast.makeText(context, t.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	// 代付款设置之后再次支付
	public static void otherPayAgain(final Activity context,
			String proxyPayUrl, String orderAmount) {

		// The callback drives progressPayDialog: onResult shows a fresh loading dialog, share
		// states 1 or 3 dismiss it, and closeDialog does nothing.
		PayTools.otherPay(context, proxyPayUrl, orderAmount, context.getString(R.string.wait_pay_list),
				new ShareDialog.ShareDialogCallBack() {

					@Override
					public void shareState(int state) {
						if (state == 1
								|| state == 3) {
							dismissDialog();
						}
					}

					@Override
					public void onResult(int position) {
						initDialog(context);
					}

					@Override
					public void closeDialog() {

					}
				});
	}

	private static void dismissDialog() {
		if (progressPayDialog != null && progressPayDialog.isShowing()) {
			progressPayDialog.dismiss();
		}
	}

	private static void initDialog(Activity context) {
		// Dismissing a still-showing dialog first keeps only one on screen, since the field can
		// reference only one.
		if (progressPayDialog != null && progressPayDialog.isShowing()) {
			progressPayDialog.dismiss();
		}
		progressPayDialog = CustomDialog.createDialog(context);
		progressPayDialog.setCanceledOnTouchOutside(false);
		progressPayDialog.setCancelable(true);
		progressPayDialog.setMessage(context.getString(R.string.loading));
		progressPayDialog.show();
	}

	// 请求代付款支付结果
	public static void otherPayState(final Activity context,
			final String order_no, final RequestCallBack requestCallBack) {
		// The dialog is handed to the response handler; it is not cancelable, so the user cannot
		// back out while the check runs.
		final CustomDialog progressDialog = CustomDialog.createDialog(context);
		progressDialog.setMessage(context.getString(R.string.loading));
		progressDialog.setCancelable(false);
		StringBuffer sb = new StringBuffer();
		// Unlike the other order calls, this URL sends only order_no, with no user_id.
		sb.append(JsonRequest.HOST).append("m=Order&a=vOrderPay&order_no=")
				.append(order_no);
		String url = sb.toString();
		JsonRequest.get(context, url,
				new FastJsonHttpResponseHandler<BaseBean>(context,
						BaseBean.class, progressDialog) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							BaseBean t) {
						if (t != null && requestCallBack != null) {
							if (t.success()) {
								requestCallBack.onResult(SUCCESS, t.getMessage());
							} else {
								requestCallBack.onResult(FAIL, t.getMessage());
							}
						}
					}
				});
	}
	
}
