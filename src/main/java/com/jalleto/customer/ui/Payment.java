/*
 * Starts payment of one order through one of three channels chosen by payType. Type 1 signs the
 * order string and runs the Alipay PayTask on a background thread, then posts the result back
 * through mHandler. Type 2 builds a web payment URL and opens PayWebViewActivity. Type 3 hands the
 * order to Wxpay. An Alipay result updates the app-wide hasNoPay flag, and on success it opens
 * OrderDealOkActivity and finishes the current activity.
 */
package com.jalleto.customer.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.jalleto.customer.bean.PayTypeResponce;
import com.jalleto.customer.data.DataPayInfo;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.OrderDealOkActivity;
import com.jalleto.customer.main.PayWebViewActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.frame.MainActivity;
import com.jalleto.customer.main.wxapi.Wxpay;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.pay.Keys;
import com.jalleto.customer.pay.Result;
import com.jalleto.customer.pay.Rsa;
import com.jalleto.customer.tool.Util;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.List;

public class Payment {

	private static final int SDK_PAY_FLAG = 1;
	private DataPayInfo payinfo;
	Context context;

	public Payment(Context context) {
		this.context = context;
	}

	/**
	 * Type 1 needs context to be an Activity, since both PayTask and getPaySuccess cast it. Any
	 * payType other than 1 to 3 only stores payType and payinfo.
	 */
	public void payMethod(int payType, DataPayInfo payinfo) {
		this.payType = payType;
		this.payinfo = payinfo;

		switch (payType) {
		case 1: {// 支付宝
			String orderInfo = payinfo.order_info;

			/**
			 * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
			 */
			String sign = Rsa.sign(orderInfo, Keys.PRIVATE);
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign);

			/**
			 * 完整的符合支付宝参数规范的订单信息
			 */
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
					+ getSignType();

			// PayTask.pay blocks, so its result is sent to mHandler as a message and handled on
			// the thread that created this Payment.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask((Activity) context);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo);

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			// 必须异步调用
			Log.i("ExternalPartner", "start pay");
			Thread payThread = new Thread(payRunnable);
			payThread.start();

		}

			break;
		case 2: {// 网银
			// The URL is HOST, then pay_web_url filled with order_no as argument 0 and the user id
			// as argument 1, then the version parameter as g.
			String url = APIManager.HOST
					+ new MessageFormat(context.getString(R.string.pay_web_url))
							.format(new Object[] {payinfo.order_no,MainApp.getAppInstance().getUser_id()})+"&g="+APIManager.getVersionParam();
			
			Intent it = new Intent(context, PayWebViewActivity.class);
			it.putExtra("type", payinfo.type);
			it.putExtra("url", url);
			// The origin extras are added only when payment starts from MainActivity.
			if(context instanceof MainActivity)
			{
				it.putExtra("isFromOrderNew", true); 
				it.putExtra("fromPage", "Payment");
			}
			context.startActivity(it);
		}
			break;
		case 3: {// 微信
			Wxpay wp = new Wxpay(context);
			wp.GetAccessToken(payinfo.pay_no, payinfo.allPrice,payinfo.req);
		}
			break;
		}
	}
	

	/**
	 * 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				boolean hasNoPay;
				// Any status string other than 9000 marks the order as still unpaid.
				if (TextUtils.equals(resultStatus, "9000")) {
					hasNoPay = false;
				} else {
					hasNoPay = true;
				}
				// Listeners are triggered only when the shared flag actually changes.
				if (hasNoPay != MainApp.getAppInstance().hasNoPay) {
					MainApp.getAppInstance().hasNoPay = hasNoPay;
					MainApp.getAppInstance().triggerOnOrderListSizeChangeListener();
				}
				if (TextUtils.equals(resultStatus, "9000")) {
					getPaySuccess();
				}
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Last type passed to payMethod, which writePayType reads. It is 0 until payMethod runs.
	 */
	private int payType;
	static CallBack cb;

	interface CallBack {
		void callBackResult(boolean ifSuccess, int errCode);
	}

	public void writePayType(List<PayTypeResponce.PayData> payDatas) {
		Util.putLastPayType(context, payType, payDatas);
	}

	/**
	 * Uses pay_no from the payinfo stored by payMethod, then finishes the activity that started
	 * the payment.
	 */
	private void getPaySuccess() {

		Intent itok = new Intent(context, OrderDealOkActivity.class);
		itok.putExtra("pay_no", payinfo.pay_no);
		itok.putExtra("pay_method", "client");
		context.startActivity(itok);
		((Activity) context).finish();
	}
}
