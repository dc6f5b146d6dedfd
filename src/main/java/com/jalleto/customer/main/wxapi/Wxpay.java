/*
 * Hands a server-prepared PayReq to the WeChat SDK. GetAccessToken first stores payNo in MainApp,
 * then creates and registers an IWXAPI for req.appId and sends the request, showing a failure
 * toast when sendReq returns false.
 */
package com.jalleto.customer.main.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付: 记下支付单号 (WXPayEntryActivity 支付成功后读取), 把服务器给的支付请求发给微信.
 */
public class Wxpay {

	private Context context;

	public Wxpay(Context context) {
		this.context = context;
	}

	public void GetAccessToken(String payNo, float allPrice, PayReq req) {
		MainApp.getAppInstance().setOrder_no(payNo);
		IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
		api.registerApp(req.appId);
		if (!api.sendReq(req)) {
			Toast.makeText(context, context.getString(R.string.deal_titfail), Toast.LENGTH_SHORT).show();
		}
	}
}
