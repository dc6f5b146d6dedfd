/*
 * Shows a two-page order list for the gsId passed in the intent and leads a logged-in user on to
 * ReleaseSingleActivity. onCreate closes the screen when gsId is empty; otherwise init builds the
 * pager and its PageIndicator tabs, and initListener wires the buttons. Setting the public
 * ischange flag through setIschange makes the next page selection rebuild both fragments through
 * the adapter's reload callback. setIndicatorNum appends a count to a tab label. Login runs
 * through LoginActivity with request code 110, and onActivityResult repeats the order-data check
 * after a successful login before it starts the release screen.
 */
package com.jalleto.customer.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.adapter.MyPagerAdapter;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.PageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShowOrderActivity extends BaseFragmentActivity {
	private TextView textView_num;
	private String gsId;
	public int isBask;
	private PageIndicator indicator = null;
	private ViewPager pager = null;
	private List<Fragment> fgs = null;
	private MyPagerAdapter adapter;
	public boolean ischange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gsId = getIntent().getStringExtra("ShowOrderActivity_gsId");
		isBask = getIntent().getIntExtra("ShowOrderActivity_isBask", 0);
		// An absent or empty gsId closes the activity before any layout, pager or fragment is
		// built.
		if(TextUtils.isEmpty(gsId)){
			finish();
		}else{
			setContentView(R.layout.show_order);
			init();
			initListener();
		}
	}

	private void initListener() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				MainApp.getAppInstance().returnToHome(ShowOrderActivity.this, false);
			}
		});

		findViewById(R.id.relativeLayout1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A logged-out user is sent to login (type 1, request 110), and the result
						// is handled in onActivityResult. A logged-in user goes on only when the
						// stored loginHasShowOrder flag is true.
						if (!Util.getLoginStatus(ShowOrderActivity.this)) {
							Intent intent = new Intent(
									ShowOrderActivity.this,
									LoginActivity.class);
							intent.putExtra("type", 1);
							startActivityForResult(intent, 110);
						} else {
							boolean is = MainApp.mShard.getBoolean("loginHasShowOrder", false);
							if(is){
								start();
							}else{
								Toast.makeText(ShowOrderActivity.this, getString(R.string.no_deliver_data), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the count also reflects changes made on other screens, for
		// example the p_single text followed by "(3)".
		textView_num.setText(getString(R.string.p_single)+"("+MainApp.getAppInstance().getAvailableCount()+")");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 110 matches the login request in initListener; a cancelled login does nothing.
		if (requestCode == 110 && resultCode == RESULT_OK) {
			startReleaseSingleActivity();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	void startReleaseSingleActivity() {
		// 先判断当前是否有订单数据
		boolean is = MainApp.mShard.getBoolean("loginHasShowOrder", false);
		if(!is){
			Toast.makeText(this, getString(R.string.no_buy_goods), Toast.LENGTH_LONG).show();
		}else{
			start();
		}
	}
	
	void start(){
		Intent intent = new Intent(this, ReleaseSingleActivity.class);
		intent.putExtra("isBask", isBask);
		startActivity(intent);
		// Once the release screen is launched, bitmaps cached in memory are dropped and a garbage
		// collection is requested.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	void init() {
		textView_num = (TextView) findViewById(R.id.textView_num);
		pager = (ViewPager) findViewById(R.id.pager);
		fgs = new ArrayList<Fragment>();
		// Page 0 uses type 2 and carries the all_single label; page 1 uses type 1 and carries the
		// curr_single label. setIndicatorNum relies on the same type-to-tab mapping.
		fgs.add(new ShowOrderFragment(this, 2, gsId));
		fgs.add(new ShowOrderFragment(this, 1, gsId));
		adapter = new MyPagerAdapter(getSupportFragmentManager(), fgs);
		// A reload creates fresh fragment instances with the same types and gsId and passes them
		// to the adapter.
		adapter.setOnReloadListener(new MyPagerAdapter.OnReloadListener() {
			@Override
			public void onReload() {
				fgs = null;
				List<Fragment> list = new ArrayList<Fragment>();
				list.add(new ShowOrderFragment(ShowOrderActivity.this, 2, gsId));
				list.add(new ShowOrderFragment(ShowOrderActivity.this, 1, gsId));
				adapter.setPagerItems(list);
			}
		});
		pager.setAdapter(adapter);
		indicator = (PageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(changeListener);
		indicator.setTitleText(getString(R.string.all_single),0);
		indicator.setTitleText(getString(R.string.curr_single),1);
		if(isBask==1){
			pager.setCurrentItem(2);
		}
	}

	ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			// Both pages behave alike: a pending ischange triggers one reload and then clears the
			// flag, so later swipes do not rebuild again.
			switch (arg0) {
			case 0:
				if (ischange) {
					adapter.reLoad();
					setIschange(false);
				}
				break;
			case 1:
				if (ischange) {
					adapter.reLoad();
					setIschange(false);
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Type 2 updates tab 0 and any other type updates tab 1. For example, setIndicatorNum(2, 5)
	 * shows the all_single text followed by "(5)".
	 */
	void setIndicatorNum(int type,int num){
		if(type==2){
			indicator.setTitleText(getString(R.string.all_single)+"("+num+")", 0);
		}else{
			indicator.setTitleText(getString(R.string.curr_single)+"("+num+")", 1);
		}
	}
	/**
	 * Builds the same two pages as init with empty titles, but the pager is given MyPagerAdapter.
	 */
	class ShowOrderAdapter extends FragmentPagerAdapter {
		public ShowOrderAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			String title="";
			return title;
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? new ShowOrderFragment(
					ShowOrderActivity.this, 2, gsId) : new ShowOrderFragment(
					ShowOrderActivity.this, 1, gsId);
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	public MyPagerAdapter getAdapter() {
		return adapter;
	}

	public boolean isIschange() {
		return ischange;
	}

	public void setIschange(boolean ischange) {
		this.ischange = ischange;
	}
}
