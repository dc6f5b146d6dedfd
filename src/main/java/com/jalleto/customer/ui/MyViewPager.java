/*
 * Extends ViewPager to report a tap on the current page. A touch that ends within 20 pixels of
 * where it began, on both axes, counts as a click, and every event still goes to ViewPager so
 * swiping works.
 */
package com.jalleto.customer.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	private float xLast, yLast;
	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener l) {
		this.mOnItemClickListener = l;
	}
	
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	xLast = ev.getX();
            yLast = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
        	// Only the release point is compared with the press point, so a drag that returns near
        	// its start also counts as a click.
        	if(mOnItemClickListener!=null&&Math.abs(ev.getX()-xLast)<20&&Math.abs(ev.getY()-yLast)<20) {
        		mOnItemClickListener.onItemClick(getCurrentItem());
            }
        	break;
		}
		return super.onTouchEvent(ev);
	}
	
	public interface OnItemClickListener {
		/**点击时回调*/
		public void onItemClick(int position);
	}
	
}
