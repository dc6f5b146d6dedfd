/*
 * Runs a search screen with a keyword field, a search button, and a radio group that swaps the
 * lower container between a brand wall and a category browser. A search tap hides the keyboard and
 * trims the text. It checks the text with SearchResultListFragment.isLetterDigitOrChinese, then
 * opens SpecialGoodsActivity. Every fragment swap goes through changeFragment, which uses the
 * fragment manager stored in onCreate. The brand fragment is built at startup, and the category
 * fragment only when it is first chosen.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.SearchTextView;

/**
 * 搜索界面
 * 
 * @className SearchActivity
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
		RadioGroup.OnCheckedChangeListener {
	/** 自定义AutoCompleteTextView */
	private SearchTextView autoTv;
	private TextView searchTv; // 搜索按钮
	private RadioGroup brandRg; // 搜索中间选择布局
	private SearchClassifyFragment searchClassifyFragment; // 分类页面
	private BrandWallFragment brandWallFragment; // 品牌页面
	/**
	 * Set in onCreate for this instance; changeFragment reads it, so it
	 * must be set before the first fragment change.
	 */
	private FragmentManager fm;
	/**
	 * Assigned to this activity in onCreate.
	 */
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// initview must run before initListener, because the listeners attach to the views that
		// initview looks up.
		initview();
		initListener();
		context = this;
		// Must be set before initFragment below, since changeFragment dereferences fm.
		fm = getSupportFragmentManager();
		brandWallFragment = new BrandWallFragment();
		initFragment(brandWallFragment);
	}

	/**
	 * 初始化布局控件
	 */
	private void initview() {
		autoTv = (SearchTextView) findViewById(R.id.auto_complete_tv);
		searchTv = (TextView) findViewById(R.id.text_search);
		brandRg = (RadioGroup) findViewById(R.id.search_brand_rg);
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		setOnClick(searchTv);
		setOnClick(R.id.img_back);
		brandRg.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.text_search: // 搜索
			Util.hidekeyboard(SearchActivity.this, autoTv);
			// Trimming first means input of only spaces, such as "   ", gives an empty key and
			// starts no search.
			if (!Util.isEmpty(autoTv.getText().toString().trim())) {
				wordSearch(autoTv.getText().toString().trim());
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.search_brand: // 品牌
			changeFragment(brandWallFragment);
			break;
		case R.id.search_classify: // 分类
			// Created on first selection and then reused, so later switches show the same instance
			// again.
			if (searchClassifyFragment == null) {
				searchClassifyFragment = new SearchClassifyFragment();
			}
			changeFragment(searchClassifyFragment);
			break;
		default:
			break;
		}
	}

	/**
	 * 更换fragment
	 * 
	 * @param f
	 *            更换fragment
	 * @param isInit
	 *            是否是首次初始化
	 */
	public void changeFragment(Fragment f, boolean isInit) {
		// replace drops whatever fragment sits in R.id.fragment. commitAllowingStateLoss still
		// commits after the activity state is saved, but the change may then be lost on restore.
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment, f);
		ft.commitAllowingStateLoss();
	}

	/**
	 * 更换fragment
	 * 
	 * @param f
	 *            更换fragment
	 */
	public void changeFragment(Fragment f) {
		// Both overloads end in the same replace transaction.
		changeFragment(f, false);
	}

	/**
	 * 
	 * @param f
	 *            将要初始化的fragment
	 */
	public void initFragment(Fragment f) {
		changeFragment(f, true);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (autoTv.getText().toString().equals("")) {

		}
	}

	/**
	 * 输入关键字进行关键字搜索
	 * 
	 * @param key
	 */
	private void wordSearch(String key) {
		if (!SearchResultListFragment.isLetterDigitOrChinese(key)) {
			Toast.makeText(SearchActivity.this, getString(R.string.input_wrong_agagin_input), Toast.LENGTH_SHORT).show();
		} else {
			Intent it = new Intent(this, SpecialGoodsActivity.class);
			// Marks the opened screen as a keyword search that is not a brand, with a fixed title.
			it.putExtra("fromType", "search");
			it.putExtra("word", key);
			it.putExtra("SpecialGoodsActivity_isBrand", false);
			it.putExtra("SpecialGoodsActivity_title", "商品");
			startActivity(it);
		}
	}

}
