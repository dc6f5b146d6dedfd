/*
 * Pinch-zooms this layout around the midpoint of two fingers. The scale follows current finger
 * spacing over initial spacing, clamped between 1 and 3. When any finger lifts, the layout
 * animates back to normal size over 200 ms. While zooming, the outer scroll view is asked not to
 * intercept (or the parent, if no scroll view was given), and every event is consumed so children
 * never see the gesture.
 */
package com.jalleto.customer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 商品详情图片区：两指捏合时以两指中点放大（1~3 倍），期间外层 MyScrollView 不滚动，松手后恢复原大小。
 */
public class ZoomableLayout extends LinearLayout {
	private static final float MAX_SCALE = 3f;
	private MyScrollView mScroll;
	private float mStartDist;
	private boolean mZooming;

	public ZoomableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param scroll 外层滚动控件，缩放时禁止它拦截事件
	 * @param statusBarTop 可见区域顶部；触点取自本控件坐标，不需要再减去它
	 */
	public void setParentView(MyScrollView scroll, int statusBarTop) {
		mScroll = scroll;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (ev.getPointerCount() == 2) {
				mStartDist = spacing(ev);
				// Fingers closer than 10 px do not start a zoom. This also keeps the later
				// division by mStartDist away from zero or tiny values.
				if (mStartDist > 10f) {
					mZooming = true;
					animate().cancel();
					// The pivot is in this view's own coordinates and stays fixed for the whole
					// gesture.
					setPivotX((ev.getX(0) + ev.getX(1)) / 2);
					setPivotY((ev.getY(0) + ev.getY(1)) / 2);
					(mScroll != null ? mScroll : getParent()).requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mZooming && ev.getPointerCount() >= 2) {
				// With a start spacing of 200 px: 500 px gives 2.5, 700 px is capped at 3, and
				// pinching below 200 px stays at 1.
				float scale = Math.max(1f, Math.min(MAX_SCALE, spacing(ev) / mStartDist));
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mZooming) {
				mZooming = false;
				// Any finger lifting ends the zoom, even if two fingers remain down.
				animate().scaleX(1f).scaleY(1f).setDuration(200).start();
				if (mScroll != null) {
					mScroll.requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}
			break;
		}
		// While zooming, the event is reported as handled without passing it to the children.
		return mZooming || super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 接住 DOWN，才能收到第二个手指
		return event.getActionMasked() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
	}

	/**
	 * Straight-line distance between pointer 0 and pointer 1, in pixels.
	 */
	private static float spacing(MotionEvent ev) {
		float x = ev.getX(0) - ev.getX(1);
		float y = ev.getY(0) - ev.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
