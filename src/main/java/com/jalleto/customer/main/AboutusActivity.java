/*
 * Shows a full-screen web page chosen by the integer extra "from_coin": 9 loads the coin-rule URL
 * under a rules title, 6 loads the coupon URL under a coupons title, and any other value,
 * including a missing extra, loads the about page. All three URLs come from the app-wide start
 * data, which is loaded first when not yet cached.
 */
package com.jalleto.customer.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalleto.customer.bean.StartResponce;

public class AboutusActivity extends BaseActivity implements View.OnClickListener {

	WebView webview;
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		// Window features must be requested before setContentView, so this stays ahead of both the
		// super call and the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //取消标题栏
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.aboutus_view); 
		webview=(WebView) findViewById(R.id.webview1);
		MainApp.getAppInstance().setWebViewSetting(webview, true);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		StartResponce startData=MainApp.getAppInstance().getStartData();
		if(startData==null){
			MainApp.getAppInstance().loadStartData();
			startData=MainApp.getAppInstance().getStartData();
		}
		if(getIntent().getIntExtra("from_coin", 0)==9){
			((TextView)findViewById(R.id.text_title)).setText("查看规则");
			webview.loadUrl(startData.getCoinRule());
		}else if(getIntent().getIntExtra("from_coin", 0)==6){
			((TextView)findViewById(R.id.text_title)).setText("我的优惠券");
			webview.loadUrl(startData.getCouponUrl());
		}else{
			webview.loadUrl(startData.getAbout());
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any click closes the screen.
		finish();
	}
}
