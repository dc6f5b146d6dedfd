/*
 * Shows the main screen's three bottom tabs in one content container. It keeps a single home
 * fragment for the activity's whole life and builds a new cart or "me" fragment each time one of
 * those is shown. Every way of changing tab goes through showTab, which does nothing for the tab
 * already shown: tab clicks, the first or a new intent, and the app-wide returnHome flag read in
 * onResume. The activity stays in the app's onChangeLis from onCreate until onDestroy, so changes
 * to the cart list refresh the badge through onOrderListSizeChange.
 */
package com.jalleto.customer.main.frame;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalleto.customer.main.BagFragment;
import com.jalleto.customer.main.BaseActivity;
import com.jalleto.customer.main.GoodsFragment;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.MeFragment;
import com.jalleto.customer.main.R;

/**
 * 主框架: 底部三个标签 首页(GoodsFragment) / 购物车(BagFragment) / 我的(MeFragment),
 * 同一时刻只有一个标签页在 main_tab_content 中 (各 Fragment 用 getActivity().findViewById 找自己的控件).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
		MainApp.OnOrderListSizeChangeListener {

	/**
	 * These values also index tabTexts, since showTab colours tabTexts[tab]. Their order must
	 * match the array built in onCreate.
	 */
	static final int TAB_HOME = 0, TAB_BAG = 1, TAB_ME = 2;

	/** 有待付款订单: 购物车角标在空购物车时也显示 */
	public boolean hasNoPay;

	private GoodsFragment goodsFragment;
	/** 购物车或"我的" (同一时刻只有一个标签页的视图在 main_tab_content 中, 各 Fragment 用 getActivity().findViewById 找自己的控件) */
	private Fragment tabFragment;
	private TextView[] tabTexts;
	private TextView bagNum;
	/**
	 * -1 matches no tab, so the first showTab call from onCreate always runs.
	 */
	private int curTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tab_frame);
		tabTexts = new TextView[] { (TextView) findViewById(R.id.main_tab_home_txt),
				(TextView) findViewById(R.id.main_tab_bag_txt),
				(TextView) findViewById(R.id.main_tab_me_txt) };
		bagNum = (TextView) findViewById(R.id.main_tab_bag_num);
		findViewById(R.id.main_tab_home).setOnClickListener(this);
		findViewById(R.id.main_tab_bag).setOnClickListener(this);
		findViewById(R.id.main_tab_me).setOnClickListener(this);
		if (savedInstanceState != null && getSupportFragmentManager().getFragments() != null) {
			// 系统恢复出来的旧标签页先移除, 下面重新建
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			for (Fragment f : getSupportFragmentManager().getFragments())
				if (f != null)
					ft.remove(f);
			ft.commit();
		}
		// Created once here and afterwards only attached, detached or added, so its state survives
		// tab switches. The cart and me fragments are not reused like this.
		goodsFragment = new GoodsFragment(this);
		MainApp.getAppInstance().onChangeLis.add(this);
		showTab(startTab(getIntent()));
	}

	/** 登录页来的 ("fromPage" = "loginFragment") 打开"我的", 其余打开首页 */
	int startTab(Intent intent) {
		return "loginFragment".equals(intent.getStringExtra("fromPage")) ? TAB_ME : TAB_HOME;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showTab(startTab(intent));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// returnToHome(ctx, false) 只打标记, 回到这里时切到首页
		if (MainApp.getAppInstance().returnHome) {
			MainApp.getAppInstance().returnHome = false;
			changeFragmentToHomePage();
		}
		// Reads the current list size directly instead of waiting for a change notification.
		onOrderListSizeChange(MainApp.getAppInstance().orderGsList.size());
	}

	@Override
	protected void onDestroy() {
		MainApp.getAppInstance().onChangeLis.remove(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_home:
			showTab(TAB_HOME);
			break;
		case R.id.main_tab_bag:
			showTab(TAB_BAG);
			break;
		case R.id.main_tab_me:
			showTab(TAB_ME);
			break;
		}
	}

	void showTab(int tab) {
		// Because of this early return, a second tap on the cart or me tab does not rebuild its
		// fragment.
		if (tab == curTab)
			return;
		curTab = tab;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The previous cart or me fragment is always discarded, so a tab shown again gets a new
		// instance.
		if (tabFragment != null)
			ft.remove(tabFragment);
		tabFragment = null;
		// 首页只 detach: 仍属于本 Activity, 晚到的首页数据 (公告等) 照常处理
		if (tab == TAB_HOME && goodsFragment.isDetached())
			ft.attach(goodsFragment);
		else if (tab == TAB_HOME)
			ft.add(R.id.main_tab_content, goodsFragment);
		else {
			// isAdded covers the case where home was never shown. Example: a "loginFragment"
			// intent starts on TAB_ME, home was never added and there is nothing to detach. A
			// later switch to home then finds it not detached and adds it.
			if (goodsFragment.isAdded())
				ft.detach(goodsFragment);
			tabFragment = tab == TAB_BAG ? new BagFragment() : new MeFragment();
			ft.add(R.id.main_tab_content, tabFragment);
		}
		// 可能在支付页等盖在上面时由广播触发, 故允许丢失状态
		ft.commitAllowingStateLoss();
		// Only the chosen tab's text gets the highlight colour and the other two turn grey, so the
		// colours always follow curTab.
		for (int i = 0; i < tabTexts.length; i++) {
			tabTexts[i].setTextColor(i == tab ? Color.parseColor("#ef485a") : Color.parseColor("#5a5a5a"));
		}
	}

	public void changeFragmentToHomePage() {
		showTab(TAB_HOME);
	}

	/** 刷新购物车角标: 商品件数, 有待付款订单时空购物车也显示角标 */
	public void showOrderNum() {
		int num = MainApp.getAppInstance().orderGsList.size();
		// Example: with 0 items and hasNoPay true, the badge is visible with empty text. With 3
		// items it shows "3" whatever hasNoPay is.
		bagNum.setVisibility(num > 0 || hasNoPay ? View.VISIBLE : View.GONE);
		bagNum.setText(num > 0 ? String.valueOf(num) : "");
	}

	@Override
	public void onOrderListSizeChange(int size) {
		// The size argument is not used; showOrderNum counts orderGsList again.
		hasNoPay = MainApp.getAppInstance().hasNoPay;
		showOrderNum();
	}
}
