/*
 * Reads the auth_code query parameter from the intent's data URI and, when it is non-empty, passes
 * it to both MainApp and LoginFragment.SetAuthCode; the activity always finishes at once without
 * setting a layout.
 */
package com.jalleto.customer.pay;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalleto.customer.main.LoginFragment;
import com.jalleto.customer.main.MainApp;

/**
 * 支付宝快速登录的回调页 (authresult://com.android.auth.callback:80?auth_code=...):
 * 把授权码交给 LoginFragment (它轮询授权码后完成登录), 然后关闭.
 */
public class AuthCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		String code = uri == null ? null : uri.getQueryParameter("auth_code");
		// A missing URI or parameter gives null, and an empty code is treated the same way:
		// nothing is stored.
		if (!TextUtils.isEmpty(code)) {
			MainApp.getAppInstance().setAuthCode(code);
			LoginFragment.SetAuthCode(code);
		}
		finish();
	}
}
