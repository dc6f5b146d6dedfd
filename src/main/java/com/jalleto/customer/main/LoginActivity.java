/*
 * Hosts the login and registration fragments in one container and switches between them with two
 * tab buttons. The Intent extra "type" picks the starting tab: 1 opens login and any other value
 * opens registration. The login status check does not change this choice, since both of its
 * branches act the same. loginView and regView restyle the tabs, create their fragment on first
 * use and reuse it afterwards, and pass it to changeFragment. onKeyDown finishes the activity on
 * back once the back stack holds entries.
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

import com.jalleto.customer.ui.CustomDialog;

/**
 * 登录页
 */
public class LoginActivity extends BaseFragmentActivity {
	private Button btn_login, btn_reg;// 标题切换
	/**
	 * Set in onCreate for this instance; changeFragment reads it.
	 */
	private FragmentManager mFragmentManager;
	Context context;
	private CustomDialog progressDialog;
	private int type;// 1=登录 其他=注册
	private RegisterFragment rsFragment;
	private LoginFragment loginFragment;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_register);
		context = this;
		initview();
		mFragmentManager = getSupportFragmentManager();
		// A missing extra gives 0, which opens registration.
		type = getIntent().getIntExtra("type", 0);//1=登录 其他=注册
		if (MainApp.getAppInstance().getLoginStatus() == 0) {
			if (type == 1)
				loginView();
			else
				regView();
		} else {
			if (type == 1)
				loginView();
			else
				regView();
		}
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no focused view, getCurrentFocus returns null and the exception is caught,
				// so finish still runs.
				try {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
				finish();
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginView();
			}
		});
		btn_reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				regView();
			}
		});
	}

	private void initview() {
		btn_login = (Button) findViewById(R.id.button1);
		btn_reg = (Button) findViewById(R.id.button2);
		// The dialog can be closed with back but not by a touch outside it.
		progressDialog = CustomDialog.createDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		// An alpha of 38 out of 255 leaves the tab strip background about 15% opaque.
		findViewById(R.id.layout_tab).getBackground().setAlpha(38);
	}
	
	public void changeFragment(Fragment f) {
		// Every switch replaces the container content and pushes a back stack entry. Login, then
		// register, then login leaves three entries.
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content, f);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	@SuppressLint("ResourceAsColor")
	void loginView() {
		btn_login.setBackgroundResource(R.drawable.tab_press);
		btn_login.setTextColor(Color.WHITE);
		// Resource id 0 clears the inactive tab's background drawable.
		btn_reg.setBackgroundResource(0);
		btn_reg.setTextColor(getResources().getColor(R.color.tabtext_ligt));
		if (loginFragment == null)
			loginFragment = new LoginFragment();
		changeFragment(loginFragment);
	}

	void regView() {
		btn_reg.setBackgroundResource(R.drawable.tab_press);
		btn_reg.setTextColor(Color.WHITE);
		btn_login.setBackgroundResource(0);
		btn_login.setTextColor(getResources().getColor(R.color.tabtext_ligt));
		if (rsFragment == null)
			rsFragment = new RegisterFragment();
		changeFragment(rsFragment);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key. Back finishes the activity only when the back stack
		// count is above zero, which onCreate's first changeFragment normally ensures.
		if (keyCode == KeyEvent.KEYCODE_BACK && mFragmentManager.getBackStackEntryCount() > 0) {
			finish();
		}
		return true;
	}
}
