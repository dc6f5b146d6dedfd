package com.jalleto.customer.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * Activity 基类: 登记到 MainApp.allActivitys (clearAllActivity / goHome 遍历它),
 * 销毁时移出并调用 clearData; 不设置内容布局, 子类在 super.onCreate 之后仍可 requestWindowFeature.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every subclass is tracked from creation. The matching remove is in onDestroy.
		MainApp.getAppInstance().allActivitys.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The activity is removed before clearData and super, so the list never holds a destroyed
		// activity.
		MainApp.getAppInstance().allActivitys.remove(this);
		clearData();
		super.onDestroy();
	}

	/** 释放页面数据, 在 onDestroy 中调用 */
	protected void clearData() {
	}

	/** 点击事件交给实现了 View.OnClickListener 的子类 */
	public void setOnClick(View view) {
		// Throws ClassCastException if the subclass does not implement View.OnClickListener.
		view.setOnClickListener((View.OnClickListener) this);
	}

	public void setOnClick(int viewId) {
		setOnClick(findViewById(viewId));
	}
}
