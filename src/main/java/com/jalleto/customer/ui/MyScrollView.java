/*
 * Wraps a ScrollView to add two things: touch interception that leaves horizontal drags, and
 * vertical drags the caller rejects, to child views, plus start, position and stop callbacks for
 * scrolling. Stop is found by polling. The first scroll change starts a 50 ms message loop on mH,
 * and each tick compares the time of the latest scroll change with the time seen at the previous
 * tick.
 */
package com.jalleto.customer.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView{
	private static final String TAG = "MyScrollView";
	private ScrollViewListener mListener;
	private IsAbandonMove mIsAbandonMove;
	static final int TIME = 50;
	/**
	 * Message code that mH matches, so any other message on the handler is ignored.
	 */
	private int id = -9922761;
	private boolean isStartScroll;
	private long scrollTime;
	private long lastTime;
	private float xDistance, yDistance;
	private float xLast, yLast;
	

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyScrollView(Context context) {
		super(context);
	}
	
	public void setIsAbandonMove(IsAbandonMove is){
		mIsAbandonMove = is;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new gesture resets the summed travel, so the direction test judges only this
            // gesture.
            xDistance = yDistance = 0f;
            xLast = ev.getX();
            yLast = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            final float curX = ev.getX();
            final float curY = ev.getY();
            // The delta is taken before yLast is updated, so after a rejected move the next delta
            // still counts from the last accepted point.
            if(mIsAbandonMove!=null&&mIsAbandonMove.isAbandonMove(curY - yLast)) {
            	return false;
            }
            xDistance += Math.abs(curX - xLast);
            yDistance += Math.abs(curY - yLast);
            xLast = curX;
            yLast = curY;
            // Summed absolute travel decides the direction: moves of (10, 3) then (2, 8) give 12
            // against 11, so the gesture stays with the child.
            if(xDistance > yDistance) {
                return false;
            }
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public interface IsAbandonMove{
		/**是否抛弃MOVE事件（向上向下滑动时）*/
		public boolean isAbandonMove(float y);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(mListener!=null){
			mListener.onScrollChanged(t);
			scrollTime = System.currentTimeMillis();
			if(!isStartScroll){
				isStartScroll = true;
				lastTime = scrollTime;
				mListener.scrollStart();
				mH.sendMessageDelayed(mH.obtainMessage(id), TIME);
			}
		}
	}
	
	private Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == id) {
				// Equal times mean no scroll change arrived since the last tick. With changes at
				// 0, 30 and 70 ms, the ticks at 50 and 100 ms repost, and stop fires at 150 ms.
				if (lastTime == scrollTime) {
					isStartScroll = false;
					mListener.scrollStop();
				} else {
					lastTime = scrollTime;
					mH.sendMessageDelayed(mH.obtainMessage(id), TIME);
				}
			}
		}
	};
	
	public void setOnScrollViewListener(ScrollViewListener l){
		mListener = l;
	}
	
	public interface ScrollViewListener{
		/**滑动开始时回调*/
		public void scrollStart();
		/** @param scrollY 滑动位置*/
		public void onScrollChanged(int scrollY);
		/**滑动结束时回调*/
		public void scrollStop();
	}

}
