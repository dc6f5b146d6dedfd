// Stand-in for the Alipay SDK's AlipaySDK (sign-in service, not rebuilt): the quick sign-in is
// refused, no auth code ever comes back. The last request is kept for a test to read.
package com.alipay.sdk.auth;

import android.app.Activity;
import android.util.Log;

public class AlipaySDK {

	public static volatile APAuthInfo lastAuth;

	public static void auth(Activity activity, APAuthInfo info) {
		lastAuth = info;
		Log.w("AlipaySDK", "quick sign-in is not available");
	}
}
