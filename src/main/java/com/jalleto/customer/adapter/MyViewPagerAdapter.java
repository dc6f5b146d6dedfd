/*
 * Pages a ViewPager through a fixed list of prebuilt views; each page object is the view itself.
 * When the adapter is built with an Activity, tapping any page finishes that Activity.
 */
package com.jalleto.customer.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以View为页面的ViewPager适配器；传入Activity时点击页面关闭该Activity
 */
public class MyViewPagerAdapter extends PagerAdapter {

	private List<View> views;
	private Activity activity;

	public MyViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	public MyViewPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		// A view may still sit in a parent from an earlier instantiation, and addView throws for a
		// child that already has a parent, so the view is detached first.
		if (v.getParent() != null)
			((ViewGroup) v.getParent()).removeView(v);
		container.addView(v);
		if (activity != null) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.finish();
				}
			});
		}
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
