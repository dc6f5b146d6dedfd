package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLDecoder;

import org.json.JSONObject;

public class PayWebViewActivity extends BaseActivity {

	WebView webview;
	Context context;
	Handler mHandler = new Handler();

	/**是否为从修改订单的支付跳转过来*/
	boolean isFromOrderNew;
	
	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_webview);
		context = this;
		TextView texttitle = (TextView) findViewById(R.id.txt_title);
		texttitle.setText(getString(R.string.wap_pay));

		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backMethod();
			}
		});
		webview = (WebView) findViewById(R.id.webview1);
		MainApp.getAppInstance().setWebViewSetting(webview, true);
		// Exposes this activity's @JavascriptInterface methods, such as showMessage, to page
		// script under the name webAction.
		webview.addJavascriptInterface(this, "webAction");
		webview.loadUrl(getIntent().getStringExtra("url"));
		webview.setWebViewClient(webViewClient);
		isFromOrderNew = getIntent().getBooleanExtra("isFromOrderNew", false);
	}

	/**
	 * Page script calls this off the UI thread, so the toast and finish are posted with
	 * runOnUiThread. Any message from the page closes the screen.
	 */
	@JavascriptInterface
	public void showMessage(final String str) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(PayWebViewActivity.this, str, Toast.LENGTH_LONG).show();
				finish();
			}
		});

	}

	WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view,String url) {
			if(url.startsWith("mkf://paySuccess")){
  				try {
  					String strurl = URLDecoder.decode(url,"UTF-8").replace("mkf://paySuccess?params=", "");
  					JSONObject obj = new JSONObject(strurl);
  					String orderNo = obj.getString("payno");
  					getPaySuccess(orderNo);
  				} catch (Exception e) {
  					e.printStackTrace();
  				}
      		  
      	  }else if(url.startsWith("mkf://payFalure")){
      		  try {
      			  String strurl = URLDecoder.decode(url,"UTF-8");
      			  strurl = strurl.replace("mkf://payFalure?params=", "");
      			  JSONObject obj  = new JSONObject(strurl);
      			  Toast.makeText(PayWebViewActivity.this,obj.getString("desc"), Toast.LENGTH_SHORT).show();
      			  //type为0时，支付取消后要跳到“待付款”页面
      			  if(getIntent().getIntExtra("type", 0)==0){
      				  UIHelper.toOrderActivity(PayWebViewActivity.this, 2, null);
      			  }
      			  finish();
      		  } catch (Exception e) {
      			  e.printStackTrace();
      		  }
      	  }else if(url.startsWith("mkf://close")){
      		  finish();
      	  }
			return url.startsWith("mkf://") || super.shouldOverrideUrlLoading(view, url);
		}

		@SuppressLint("JavascriptInterface")
		@Override
		public void onPageFinished(WebView view, String url) {
		}

	};

	/**
	 * s is the payno from the success link. RESULT_OK is set before finish, so a caller that used
	 * startActivityForResult sees success.
	 */
	private void getPaySuccess(String s){
		setResult(RESULT_OK, new Intent());
		Intent itok = new Intent(this, OrderDealOkActivity.class);
		itok.putExtra("pay_no", s);
		startActivity(itok);
		finish();
	}

	/**
	 * Sends the "EndOrderNewActivity" broadcast only when launched with isFromOrderNew. When
	 * "type" is 0 or absent, it opens the order screen with 2 before finishing.
	 */
	void backMethod() {
		if(isFromOrderNew){
			Intent i = new Intent();
			i.setAction("EndOrderNewActivity");
			sendBroadcast(i);
		}
		if(getIntent().getIntExtra("type", 0)==0){
			UIHelper.toOrderActivity(this, 2, null);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs backMethod, and the event is still passed to the superclass
		// afterwards.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backMethod();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
