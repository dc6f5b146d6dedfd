/*
 * A pager whose intercept check turns an IllegalArgumentException into "do not intercept". The
 * touch stays with the child, and the exception goes no further.
 */
package com.jalleto.customer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图用的 MyViewPager：图片缩放手势偶尔让 ViewPager 拦截时抛 IllegalArgumentException（pointerIndex out of range），这里吞掉。
 */
public class HackyViewPager extends MyViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
