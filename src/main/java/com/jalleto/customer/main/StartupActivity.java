/*
 * Splash screen. Unless the launch only brings an existing task to the front, it shows the start
 * layout and, when start data has a start image, replaces the default art with that image. A
 * background thread then sets up push, reads stored preferences and sleeps so the splash lasts at
 * least 1200 ms. Finally it posts to a Handler, which opens HomeActivity and finishes this screen.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.jalleto.customer.bean.StartResponce;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.tool.Util;

public class StartupActivity extends InstrumentedActivity implements Runnable {


	private long startTime;
	private long endTime;
	private long disTime;

	private ImageView part1Iv;
	private ImageView part2Iv;
	private RelativeLayout startLayout; // 启动页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launch flagged as bringing the task to the front finishes at once without showing the
		// splash.
		if((getIntent().getFlags()&Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0){
			finish();
		}else{

			startTime = System.currentTimeMillis();

			setContentView(R.layout.activity_startup);

			initViews();

			loadData();

			new Thread(this).start();

		}
	}
	private void initViews() {
		part1Iv = (ImageView) findViewById(R.id.imv_part1);
		part2Iv = (ImageView) findViewById(R.id.imv_part2);
		startLayout = (RelativeLayout) findViewById(R.id.layout_start);

	}

	private void loadData() {
			StartResponce startData = MainApp.getAppInstance().getStartData();
			if (startData == null) {
				// If start data is not loaded yet, a callback is registered first that re-reads
				// the data and shows it, and only then is the load started.
				MainApp.getAppInstance().setStartDataObservable(new MeFragment.StartDataObservable() {
					@Override
					public void updateStartData() {
						StartResponce startData = MainApp.getAppInstance().getStartData();
						showNewWelPage(startData);
					}
				});

				MainApp.getAppInstance().loadStartData();
			} else {
				showNewWelPage(startData);
			}
	}

	public void showNewWelPage(StartResponce startData){
		// Any failure, such as null start data, is swallowed, and the default splash art stays.
		try{
			if(startData.getStartImage()!=null && !startData.getStartImage().isEmpty()){
				part2Iv.setVisibility(View.GONE);
				startLayout.setBackground(null);
				APIManager.loadUrlImage(startData.getStartImage(),part1Iv);
			}
		}catch (Exception e){

		}
	}








	private void initSP() {
		// MODE_MULTI_PROCESS is used above API 10.
		SharedPreferences sp = getSharedPreferences("com.jalleto.customer.main", Build.VERSION.SDK_INT > 10 ? MODE_MULTI_PROCESS: MODE_PRIVATE);
		String registrationId = sp.getString("registrationId", "");
		if (!Util.isEmpty(registrationId)) {
			Util.putRegistrationId(StartupActivity.this, registrationId);
		}

		SharedPreferences userSp = getSharedPreferences("com.jalleto.customer.main.user",
				Build.VERSION.SDK_INT > 10 ? MODE_MULTI_PROCESS : MODE_PRIVATE);
		// Defaults to true, so only a stored false logs the user out.
		boolean islogin = userSp.getBoolean("isLoginUpdate", true);
		MainApp.getAppInstance().headIcon = userSp.getString("mkf_user_icon", "");
		if (!islogin) {
			Util.loginout(StartupActivity.this);
		}

	}
	private void initJPush(){
		// 设置开启日志,发布时请关闭日志
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}

	private void toHomePage() {
		Intent it = new Intent(this, HomeActivity.class);
		it.putExtra("upable", true);
		
		startActivity(it);
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	@Override
	public void run() {

		initJPush();

		initSP();
		endTime = System.currentTimeMillis();
		disTime = endTime - startTime;
		// Pads the splash to 1200 ms. For example, 400 ms of setup means an 800 ms sleep.
		if (disTime < 1200) {
			SystemClock.sleep(1200 - disTime);
		}

		// The Handler belongs to the main thread, so toHomePage runs on the UI thread, not on this
		// worker.
		handler.sendEmptyMessage(0);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			toHomePage();
		}
	};
}
