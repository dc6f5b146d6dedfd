/*
 * Registers the app's id with the WeChat SDK each time this receiver gets a broadcast, so the SDK
 * knows the app before any pay request.
 */
package com.jalleto.customer.main.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信SDK注册
 *
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
		wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
	}
}
