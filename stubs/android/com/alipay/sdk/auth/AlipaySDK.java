// Stand-in for the Alipay SDK's AlipaySDK (sign-in service, not rebuilt): the quick sign-in is
// refused, no auth code ever comes back.
package com.alipay.sdk.auth;

import android.app.Activity;
import android.util.Log;

public class AlipaySDK {

	private AlipaySDK() {
	}

	public static void auth(Activity activity, APAuthInfo info) {
		Log.w("AlipaySDK", "quick sign-in is not available");
	}
}
