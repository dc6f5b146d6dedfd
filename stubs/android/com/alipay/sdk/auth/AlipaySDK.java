// Stand-in for the Alipay SDK's AlipaySDK (sign-in service, not rebuilt): the quick sign-in is
// refused (the refusal shows, as the service's own page would), no auth code ever comes back.
package com.alipay.sdk.auth;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class AlipaySDK {

	private AlipaySDK() {
	}

	public static void auth(Activity activity, APAuthInfo info) {
		Log.w("AlipaySDK", "quick sign-in is not available");
		Toast.makeText(activity, "Alipay sign-in is not available", Toast.LENGTH_SHORT).show();
	}
}
