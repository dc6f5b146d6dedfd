/*
 * Shows a web page inside PreheatFragment, taking the URL from the intent extras, and finishes at
 * once when there is none. onStart, once the fragment's views exist, finds the CustomWebView and
 * sets up the title, back and share buttons around it. onActivityResult sends login results to the
 * listener registered through setLoginReuslt, and camera or gallery results to the ValueCallback
 * held in MainApp. The back key steps back through web history before closing the screen.
 */
package com.jalleto.customer.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.DataSpeciallist;
import com.jalleto.customer.data.ShareDialog;
import com.jalleto.customer.ui.CustomWebView;

import java.io.File;

/**
 * 活动/专题/优惠券/协议等网页: 页面为 PreheatFragment (gs_promotion_view), 作为独立页面时显示返回键,
 * 有分享数据时显示分享键. 处理 CustomWebView 发起的登录 (100) 与选图 (2 拍照, 3 相册) 结果;
 * 选优惠券 (mkf://coupon) 的结果由 CustomWebView 设置.
 */
public class PromotionDetailActivity extends BaseFragmentActivity {

	/**
	 * Receives whether the login screen (request 100) returned RESULT_OK.
	 */
	public interface loginActivityResultListener {
		void setLoginStatus(boolean loginflag);
	}

	private static final int REQ_LOGIN = 100, REQ_CAMERA = 2, REQ_CHOOSE = 3;

	private loginActivityResultListener loginListener;
	private String title;
	private DataGoods dataGs;
	private DataSpeciallist dataSp;
	private CustomWebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 地址在 activeUrl 或 activityId 中, 个别调用方传的不是字符串
		String url = extra("PromotionDetailActivity_activeUrl");
		// Falls back to the activityId extra when activeUrl is missing or empty.
		if (TextUtils.isEmpty(url))
			url = extra("PromotionDetailActivity_activityId");
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}
		title = extra("PromotionDetailActivity_title");
		dataGs = (DataGoods) getIntent().getSerializableExtra("dataGs");
		dataSp = (DataSpeciallist) getIntent().getSerializableExtra("dataSp");
		// Gives share data without an image the top picture passed in the extras.
		if (dataSp != null && TextUtils.isEmpty(dataSp.imgUrl))
			dataSp.imgUrl = extra("PromotionDetailActivity_topUrl");
		// Adds the fragment only on first creation; after recreation the fragment manager restores
		// the existing one, and adding again would put a second page on top.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new PreheatFragment(url))
					.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// PreheatFragment 的视图此时已建好
		if (webview != null || findViewById(R.id.gs_webview) == null)
			return;
		webview = (CustomWebView) findViewById(R.id.gs_webview);
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		// 调用方给的标题优先于网页标题
		webview.setOnWebtitle(new CustomWebView.TitleOnListener() {
			@Override
			public void setWebViewTitle(String webTitle) {
				((TextView) findViewById(R.id.tv_title)).setText(TextUtils.isEmpty(title) ? webTitle : title);
			}
		});
		if (!TextUtils.isEmpty(title))
			((TextView) findViewById(R.id.tv_title)).setText(title);
		View share = findViewById(R.id.btn_share);
		// The button shows for goods or special data or when WebviewActivity_isShare is 1, but its
		// listener is attached in every case.
		if (dataGs != null || dataSp != null || getIntent().getIntExtra("WebviewActivity_isShare", 0) == 1)
			share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The special data comes from the intent or else from MainApp's share data; the
				// temporary goods is used only when both goods and special data are null.
				DataSpeciallist sp = dataSp != null ? dataSp : MainApp.getAppInstance().getDsShare();
				DataGoods gs = dataGs;
				if (gs == null && sp == null)
					gs = MainApp.getAppInstance().getTmpDataGoods();
				new ShareDialog(PromotionDetailActivity.this, false, 0, null, gs, sp, 0, null);
			}
		});
	}

	String extra(String key) {
		Bundle b = getIntent().getExtras();
		// Bundle.get returns any type, so non-string extras are turned into text, for example an
		// Integer 42 becomes "42".
		Object o = b == null ? null : b.get(key);
		return o == null ? null : o.toString();
	}

	/** CustomWebView 注册登录结果回调 */
	public void setLoginReuslt(loginActivityResultListener listener) {
		this.loginListener = listener;
	}

	@Override
	public void onBackPressed() {
		if (webview != null && webview.canGoBack())
			webview.goBack();
		else
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No registered listener means the login result is dropped.
		if (requestCode == REQ_LOGIN) {
			if (loginListener != null)
				loginListener.setLoginStatus(resultCode == RESULT_OK);
		} else if (requestCode == REQ_CAMERA || requestCode == REQ_CHOOSE) {
			MainApp app = MainApp.getAppInstance();
			ValueCallback<Uri> upload = app.getmUploadMessage();
			if (upload != null) {
				Uri uri = null;
				if (resultCode == RESULT_OK) {
					if (requestCode == REQ_CAMERA) {
						// A photo counts only when a file exists at the stored image path; the URI
						// itself comes from getCameraUri.
						if (app.getImagePath() != null && new File(app.getImagePath()).exists())
							uri = app.getCameraUri();
					} else if (data != null) {
						uri = data.getData();
					}
				}
				// 取消时也回调 null, 否则网页的选择框不能再次打开
				upload.onReceiveValue(uri);
				// Cleared after delivery so a later result cannot reuse a callback that has
				// already been answered.
				app.setmUploadMessage(null);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
