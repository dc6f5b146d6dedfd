/*
 * Configures the shared tab-list screen for hot goods. It supplies three tab titles and their
 * matching endpoint prefixes, and starts on the middle tab. It creates a HotGoodsListFragment per
 * tab and loads a tab's first page only when the tab is first selected.
 */
package com.jalleto.customer.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.jalleto.customer.main.frame.ImageLoaderFragment2;
import com.jalleto.customer.ui.TabPageIndicator;

public class HotGoodsFragment extends TabListFragment {
	/**
	 * Each entry pairs by index with titles and ends in "nowpage=", so the list fragment appends a
	 * page number to it.
	 */
	private final static String[] hot_urls = { "/api.php?m=Goods&a=listbysales&day=30&nowpage=",
			"/api.php?m=Goods&a=listbysales&day=7&nowpage=",
			"/api.php?m=Goods&a=listbyfavour&nowpage=" };
	TabPageIndicator indicator = null;

	@Override
	public void onResume() {
		super.onResume();
		// isReset is a one-shot flag: clearing it first makes the jump back to the middle tab
		// happen once per reset.
		if (isReset && view != null && pager != null) {
			isReset = false;
			pager.setCurrentItem(1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titles = new String[3];
		titles[0] = getString(R.string.hot_month);
		titles[1] = getString(R.string.hot_week);
		titles[2] = getString(R.string.hot_mostpopular);
		urls = hot_urls;
		layoutId = R.layout.hot_goods;
		isShowGood = true;
		// Index 1 is the weekly tab, which matches the tab restored on reset.
		selected = 1;
	}

	@Override
	public ImageLoaderFragment2 getChildImageLoaderFragment(String url, boolean isshowbigpage, int index) {
		// The tab index is not used here. isshowbigpage is passed through so that only the
		// fragment marked as shown loads at creation.
		return new HotGoodsListFragment(url, isshowbigpage);
	}

	@Override
	public void initView() {
		super.initView();
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				ImageLoaderFragment2 frag = (ImageLoaderFragment2) adapter.getFragmentList().get(arg0);
				// Lazy loading: a tab fetches its first page only the first time it is selected.
				if (!frag.hasShow()) {
					frag.loadBigPage();
				}
				selected = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
}
