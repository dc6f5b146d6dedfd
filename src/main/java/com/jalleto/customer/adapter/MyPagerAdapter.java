/*
 * Backs a ViewPager with a list of fragments that can be swapped out as a whole. setPagerItems
 * removes the old fragments from the FragmentManager before taking the new list. getItemPosition
 * answers POSITION_NONE, so after notifyDataSetChanged the pager drops and rebuilds every page.
 * reLoad only forwards to a registered listener, if there is one.
 */
package com.jalleto.customer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Fragment页面适配器，可整体替换页面（setPagerItems）并由 reLoad() 通知重新加载
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

	public interface OnReloadListener {
		void onReload();
	}

	/**
	 * Kept here because setPagerItems runs its own removal transaction on it.
	 */
	private FragmentManager fm;
	private List<Fragment> fragments;
	private OnReloadListener reloadListener;

	public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}

	public void setOnReloadListener(OnReloadListener listener) {
		this.reloadListener = listener;
	}

	public void reLoad() {
		if (reloadListener != null)
			reloadListener.onReload();
	}

	/**
	 * 替换全部页面：先移除旧的Fragment，否则 FragmentPagerAdapter 会按tag复用旧页面
	 */
	public void setPagerItems(List<Fragment> items) {
		if (items == null)
			return;
		if (fragments != null && !fragments.isEmpty()) {
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : fragments) {
				ft.remove(f);
			}
			ft.commitAllowingStateLoss();
			// Runs the removal at once, so the old fragments are gone before the pager asks for
			// the new pages.
			fm.executePendingTransactions();
		}
		fragments = items;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
