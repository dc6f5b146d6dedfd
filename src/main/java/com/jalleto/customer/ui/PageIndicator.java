package com.jalleto.customer.ui;

import android.support.v4.view.ViewPager;

/**
 * 标题栏下放显示条ViewPager提供的监听类型
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * 设置当前页码
	 * 
	 * @param item
	 */
	void setCurrentItem(int item);

	/**
	 * 设置当前页码的监听器
	 * 
	 * @param listener
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * 与ViewPager关联，并设置页码改变监听
	 * 
	 * @param view
	 *            ViewPager
	 */
	void setViewPager(ViewPager view);

	/**
	 * 与ViewPager关联，并制定第几页
	 * 
	 * @param view
	 *            ViewPager
	 * @param initialPosition
	 *            第几页
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * 当数据集有改变的时候，需要调用此方法使效果在UI上显示
	 */
	void notifyDataSetChanged();

	/**设置每一个小标题内容*/
	void setTitleText(CharSequence text, int depth);
}
