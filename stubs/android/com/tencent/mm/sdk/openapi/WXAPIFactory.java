// Stand-in for the WeChat SDK's WXAPIFactory (payment service, not rebuilt): WeChat is never
// installed, nothing is registered or sent, no answer ever comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean isWXAppInstalled() {
				// Always false here; the SDK reports whether WeChat is installed.
				return false;
			}

			public boolean isWXAppSupportAPI() {
				return false;
			}

			public boolean registerApp(String appId) {
				return false;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}

			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
