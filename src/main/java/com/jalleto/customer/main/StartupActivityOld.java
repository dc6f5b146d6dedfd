/*
 * Splash screen that starts JPush, copies a stored registration id into Util and logs the user out
 * through Util when the saved isLogin flag is false. LoadTask then runs toHomePage off the main
 * thread, which waits until at least 1500 ms have passed since onCreate before opening
 * HomeActivity with the extra upable set to true.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.jalleto.customer.tool.Util;

public class StartupActivityOld extends InstrumentedActivity {
	WebView webview;
	Button button_start;
	Context context;
	private long disTime;
	private long startTime, endTime;
	private boolean isLoad = false;
	RelativeLayout layout_start;
	SharedPreferences settings;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = SystemClock.currentThreadTimeMillis();
		setContentView(R.layout.activity_startup);
		context = this;
		settings = context.getSharedPreferences("com.jalleto.customer.main",
				Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : 0);
		webview = (WebView) findViewById(R.id.webview1);
		layout_start = (RelativeLayout) findViewById(R.id.layout_start);
		JPushInterface.setDebugMode(false); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush

		String channelid = context
				.getSharedPreferences("com.jalleto.customer.main",
						Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS
								: 0).getString("registrationId", "");

		// Only a non-empty id is copied; the default when none is stored is the empty string.
		if (!Util.isEmpty(channelid))
			Util.putRegistrationId(context, channelid);

		SharedPreferences.Editor editor = settings.edit();

		// The login flag lives in a separate preferences file from the registration id; a missing
		// flag counts as logged out.
		boolean islogin = context.getSharedPreferences(
				"com.jalleto.customer.main.user",
				Build.VERSION.SDK_INT <= 10 ? 0
						: Context.MODE_MULTI_PROCESS).getBoolean(
				"isLogin", false);
		if (!islogin) {
			Util.loginout(context);
		}
		editor.commit();

		new LoadTask().execute();
	}

	private void toHomePage() {
		endTime = SystemClock.currentThreadTimeMillis();
		disTime = endTime - startTime;
		// Pads the wait to 1500 ms, e.g. 400 ms measured since start sleeps the remaining 1100 ms.
		if (disTime < 1500) {
			SystemClock.sleep(1500 - disTime);
		}
		Intent it = new Intent(StartupActivityOld.this, HomeActivity.class);
		it.putExtra("upable", true);
		startActivity(it);
		finish();
		// Applied right after startActivity and finish so the switch fades instead of using the
		// default animation.
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	class LoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				toHomePage();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("mkf://close")) {
				startActivity(new Intent(StartupActivityOld.this,
						HomeActivity.class));
				finish();
			}
			return url.startsWith("mkf://") || super.shouldOverrideUrlLoading(view, url);
		}

	};
}
