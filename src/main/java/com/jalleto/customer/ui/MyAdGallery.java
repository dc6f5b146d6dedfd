/*
 * An auto-advancing banner built on Gallery. After setScrollProp and startTimer, a runnable sends
 * a right-arrow key every interval ms, moving one item each time. A fling is also turned into a
 * single left or right key, so each swipe moves exactly one item. Touching removes the pending
 * tick and lifting reposts it, so rotation pauses while the banner is held. Detaching drops the
 * tick, and reattaching reposts it if the timer is on.
 */
package com.jalleto.customer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 广告轮播：setScrollProp 设置间隔和真实张数，startTimer 后定时翻到下一张；一次滑动只翻一张，按住时暂停。
 * 适配器 getCount 为 Integer.MAX_VALUE 时从中间开始，左右都能一直滑。
 */
@SuppressWarnings("deprecation")
public class MyAdGallery extends Gallery {
	private int interval = 3000, realCount;
	private boolean timerOn;

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			// With one image or fewer, nothing moves and the runnable is not reposted, which ends
			// the loop until startTimer runs again.
			if (timerOn && realCount > 1) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
				postDelayed(this, interval);
			}
		}
	};

	public MyAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSoundEffectsEnabled(false);
	}

	/** @param interval 翻页间隔(ms) @param realCount 真实张数 */
	public void setScrollProp(int interval, int realCount) {
		this.interval = interval;
		this.realCount = realCount;
		// The banner is only repositioned while the selection is still among the first realCount
		// positions, so a later call does not pull the user away from the current place.
		if (realCount > 1 && getCount() == Integer.MAX_VALUE && getSelectedItemPosition() < realCount) {
			int mid = Integer.MAX_VALUE / 2;
			// Rounds the middle down to a multiple of realCount, so the position modulo realCount
			// is 0. For example, with realCount 5, 1073741823 becomes 1073741820.
			setSelection(mid - mid % realCount);
		}
	}

	public void startTimer() {
		stopTimer();
		timerOn = true;
		postDelayed(mNext, interval);
	}

	public void stopTimer() {
		timerOn = false;
		removeCallbacks(mNext);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A finger moving right shows the previous item. A missing start event counts as a
		// leftward swipe and shows the next item.
		boolean toLeft = e1 != null && e2.getX() > e1.getX();
		int key = toLeft ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (timerOn) {
			int action = event.getAction();
			// Every touch event drops the pending tick; only an up or cancel reposts it with a
			// full interval.
			removeCallbacks(mNext);
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				postDelayed(mNext, interval);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (timerOn) {
			removeCallbacks(mNext);
			postDelayed(mNext, interval);
		}
	}
}
