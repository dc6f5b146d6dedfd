/*
 * Hosts two tabs, ShowOrderFragment at index 0 and ShowLikeFragment at index 1, swapped into
 * single_content by showTab. Fragments are kept in frags and reused. After setIschange(true), the
 * next tab switch drops every cached fragment so the shown tab is rebuilt. hasList, set from
 * outside, decides whether the delete icon shows on tab 0, and onResume refreshes the
 * publishable-goods count through MainApp.getSingleList.
 */
package com.jalleto.customer.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 我的晒单: 标签 "我的晒单" (ShowOrderFragment tab 1) 和 "我喜欢的" (ShowLikeFragment tab 2).
 * 页面提供 Fragment 查找的 img_del (删除模式), textView_num / relativeLayout1 (发布晒单).
 */
public class MySingleActivity extends BaseFragmentActivity implements View.OnClickListener {

	/** 我的晒单列表非空 (由 ShowOrderFragment 设置) */
	public boolean hasList;
	/** 点赞状态有变, 切换标签时重新加载 */
	private boolean ischange;
	/**
	 * Lazily created cache, index 0 for mine and 1 for liked.
	 */
	private Fragment[] frags = new Fragment[2];
	private TextView[] tabs;
	/**
	 * Starts at -1 so the first showTab(0) is not skipped.
	 */
	private int cur = -1;
	private View imgDel;
	private RelativeLayout layoutSingle;
	private TextView tvNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_single);
		((TextView) findViewById(R.id.text_title)).setText(R.string.my_single_title);
		tabs = new TextView[] { (TextView) findViewById(R.id.single_tab_mine),
				(TextView) findViewById(R.id.single_tab_like) };
		imgDel = findViewById(R.id.img_del);
		layoutSingle = (RelativeLayout) findViewById(R.id.relativeLayout1);
		tvNum = (TextView) findViewById(R.id.textView_num);
		setOnClick(R.id.btn_back);
		setOnClick(tabs[0]);
		setOnClick(tabs[1]);
		showTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setSingleNum();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.single_tab_mine:
			showTab(0);
			break;
		case R.id.single_tab_like:
			showTab(1);
			break;
		}
	}

	void showTab(int index) {
		// Tapping the current tab does nothing, even when ischange is set.
		if (index == cur)
			return;
		cur = index;
		if (frags[index] == null || ischange) {
			if (ischange)
				frags = new Fragment[2];
			frags[index] = index == 0 ? new ShowOrderFragment(this, 1) : new ShowLikeFragment(this, 2);
			setIschange(false);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.single_content, frags[index])
				.commitAllowingStateLoss();
		for (int i = 0; i < tabs.length; i++)
			tabs[i].setTextColor(i == index ? Color.parseColor("#ef485a") : Color.parseColor("#5a5a5a"));
		// 删除图标只属于"我的晒单"
		imgDel.setVisibility(index == 0 && hasList ? View.VISIBLE : View.GONE);
	}

	/** 我的晒单删完后隐藏删除图标 */
	public void dismissDeleIcon() {
		imgDel.setVisibility(View.GONE);
	}

	/** 重新取可晒单商品数, 显示在 "发布晒单 (n)" 上 */
	public void setSingleNum() {
		MainApp.getAppInstance().getSingleList(0, layoutSingle, tvNum);
	}

	public void setIschange(boolean ischange) {
		this.ischange = ischange;
	}
}
