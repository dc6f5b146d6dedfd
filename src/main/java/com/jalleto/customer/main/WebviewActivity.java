/*
 * Loads a URL from the intent into a CustomWebView, with a back button that walks web history
 * before closing, an optional share button and a close button. An empty URL finishes the activity
 * before any layout is set. Through the two listener interfaces, it shows the intent title in
 * place of the page's own title and lets the view decide when the close button appears.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomWebView;

public class WebviewActivity extends BaseActivity implements CustomWebView.TitleOnListener,
		CustomWebView.HideCloseListener {

	String title;
	CustomWebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("WebviewActivity_title");
		String url = getIntent().getStringExtra("WebviewActivity_url");
		final int isShare = getIntent().getIntExtra("WebviewActivity_isShare",
				0);
		if (TextUtils.isEmpty(url)) {
			finish();
		} else {
			setContentView(R.layout.web_view);

			if (isShare == 1) {
				findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
			}

			findViewById(R.id.btn_back).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Back steps through page history first and closes the activity,
							// hiding the keyboard, only when no history is left.
							if (webview.canGoBack()) {
								webview.goBack();
							} else {
								MainApp.getAppInstance()
										.closeInput(WebviewActivity.this);
								finish();
							}

						}
					});
			// The close button is removed when the title matches the discount_way string.
			if (!TextUtils.isEmpty(title)
					&& title.equals(getString(R.string.discount_way))) {
				findViewById(R.id.btn_close).setVisibility(View.GONE);
			}
			findViewById(R.id.btn_close).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View argv) {
							MainApp.getAppInstance()
									.closeInput(WebviewActivity.this);
							finish();

						}
					});
			webview = (CustomWebView) findViewById(R.id.webView1);

			MainApp.getAppInstance().setWebViewSetting(webview, true);
			webview.loadUrl(url);
			// 页面加载期间反复收起软键盘
			for (int i = 1; i < 40; i++) {
				// The loop schedules 39 hides at 10 ms steps, running from 10 ms to 390 ms after
				// loading starts.
				webview.postDelayed(new Runnable() {

					@Override
					public void run() {
						MainApp.getAppInstance().closeInput(WebviewActivity.this);
					}
				}, i*10);
			}

		}

	}

	void closeInput() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();

		// Hiding needs a focused view that has a window token; otherwise nothing happens.
		if (imm != null && v != null && v.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 2);
		}

	}

	@Override
	public void setHideClose(boolean isHide) {
		// true shows the close button and false removes it.
		if (isHide) {
			findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_close).setVisibility(View.GONE);
		}

	}

	@Override
	public void setWebViewTitle(String title) {
		// A non-empty intent title always takes precedence over the page title.
		if (Util.isEmpty(this.title)) {
			((TextView) findViewById(R.id.tv_title)).setText(title);
		} else {
			((TextView) findViewById(R.id.tv_title)).setText(this.title);
		}

	}

}
