/*
 * Hosts the login and register screens as two fragments swapped into one container, with two tab
 * buttons whose background and text colour mark the active one. The intent extra type picks the
 * first screen: 1 shows login and any other value, including a missing extra, shows register. Each
 * fragment is created once and reused, and every swap goes on the back stack. ShareSDK is started
 * while building the views and stopped in onDestroy.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import cn.sharesdk.framework.ShareSDK;

import com.jalleto.customer.ui.CustomDialog;

public class LoginActivityChanged extends BaseFragmentActivity implements
		View.OnClickListener {
	private FragmentManager mFragmentManager;
	private LoginFragment loginFragment;
	private RegisterFragment rsFragment;
	private Button btn_login, btn_reg;
	private int type;
	private CustomDialog progressDialog;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView to drop the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_register);
		// Set before initview, because createDialog there takes this context.
		context = this;
		initview();
		// Must be set before loginView or regView, which both call changeFragment.
		mFragmentManager = getSupportFragmentManager();
		type = getIntent().getIntExtra("type", 0);
		// Both paths give the same result: type 1 shows login whatever the login status, and any
		// other type shows register.
		if (MainApp.getAppInstance().getLoginStatus() == 0 && type == 1) {
			loginView();
		} else {
			if (type == 1) {
				loginView();
			} else {
				regView();
			}
		}
		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
	}

	private void initview() {
		btn_login = (Button) findViewById(R.id.button1);
		btn_reg = (Button) findViewById(R.id.button2);
		progressDialog = CustomDialog.createDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		// An alpha of 38 out of 255 leaves the tab strip background about 15% opaque.
		findViewById(R.id.layout_tab).getBackground().setAlpha(38);
		ShareSDK.initSDK(this);
	}

	public void changeFragment(Fragment f) {
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		// Replace swaps out whatever fragment is shown, and addToBackStack records each swap.
		fragmentTransaction.replace(R.id.content, f);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	@SuppressLint("ResourceAsColor")
	private void loginView() {
		btn_login.setBackgroundResource(R.drawable.tab_press);
		btn_login.setTextColor(Color.WHITE);
		btn_reg.setBackgroundResource(0);
		btn_reg.setTextColor(getResources().getColor(R.color.tabtext_ligt));
		// Created lazily so repeated tab taps reuse the same fragment.
		if (loginFragment == null) {
			loginFragment = new LoginFragment();
		}
		changeFragment(loginFragment);
	}

	private void regView() {
		btn_reg.setBackgroundResource(R.drawable.tab_press);
		btn_reg.setTextColor(Color.WHITE);
		btn_login.setBackgroundResource(0);
		btn_login.setTextColor(getResources().getColor(R.color.tabtext_ligt));
		if (rsFragment == null) {
			rsFragment = new RegisterFragment();
		}
		changeFragment(rsFragment);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();

	}

	/**
	 * Every key press is consumed because true is returned; Back finishes the activity only when
	 * the back stack has an entry, which onCreate's first swap normally provides.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mFragmentManager.getBackStackEntryCount() > 0) {
				finish();
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Hides the keyboard before leaving; the empty catch covers the case where no view has
			// focus and getCurrentFocus returns null.
			try {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}
			finish();
			break;
		case R.id.button1:
			loginView();
			break;
		case R.id.button2:
			regView();
			break;
		}

	}
}
