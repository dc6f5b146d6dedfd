/*
 * Runs short property animations on a view: a pop-in that fades, scales and slides the view up 150
 * pixels, then reverses itself and hides the view. It also offers a one-shot vertical shake. One
 * static Handler schedules the delayed hide steps on the Looper of the thread that first loads
 * this class.
 */
package com.jalleto.customer.util;

import android.os.Handler;
import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimatorHelper {
	
	/**
	 * Shared by every call. Posted runnables are not removed anywhere here, so two calls on the
	 * same view each schedule their own dismiss.
	 */
	private static Handler handler= new Handler();
	private static final int DURATION = 1500;
	
	/** 上滑动画*/
	public static void setTranslationY(final View view){
		AnimatorSet animatorSet = new AnimatorSet();
		// Made visible first so that the fade from alpha 0 can be seen.
		view.setVisibility(View.VISIBLE);
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(view, "alpha", 0,1).setDuration(500),
				ObjectAnimator.ofFloat(view, "scaleX",0,1).setDuration(500),
				ObjectAnimator.ofFloat(view, "scaleX",0,1).setDuration(500),
				ObjectAnimator.ofFloat(view, "translationY",150,0).setDuration(500)
				);
		animatorSet.start();
		// The dismiss starts 2500 ms after the start, which is 2000 ms after the 500 ms entrance
		// ends, so the view stays fully shown for about two seconds.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissWithAnimator(view);
			}
		}, 2500);
	}
	/** 下拉动画*/
	private static void dismissWithAnimator(final View view){
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(view, "alpha", 1,0).setDuration(500),
				ObjectAnimator.ofFloat(view, "scaleX",1,0).setDuration(500),
				ObjectAnimator.ofFloat(view, "scaleX",1,0).setDuration(500),
				ObjectAnimator.ofFloat(view, "translationY",0,150).setDuration(500)
				);
		animatorSet.start();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Hides the view 500 ms later, matching the exit animation, so it disappears only
				// after fading to alpha 0.
				view.setVisibility(View.GONE);
			}
		}, 500);
	}
	
	/**
	 * 上下晃动动画
	 * 
	 * @param view
	 */
	public static void setShakeAnimator(View view) {
		AnimatorSet animatorSet = new AnimatorSet();
		view.setVisibility(View.VISIBLE);
		// DURATION / 4 is 375 ms for the whole 0, -30, 0, 30, 0 cycle. It plays once and ends at
		// the starting offset.
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(view, "translationY", 0, -30, 0, 30, 0)
						.setDuration(DURATION / 4));
		animatorSet.start();
	}

}
