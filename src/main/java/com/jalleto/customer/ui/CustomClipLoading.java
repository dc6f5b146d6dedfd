/*
 * A frame layout that shows a looping loading bar. The image in child iv_progress is wrapped in a
 * horizontal ClipDrawable, and a repeating runnable raises its level every 50 ms, so the bar grows
 * from the left, fills, then restarts. If no such child was inflated, a centred 120×4 dp coloured
 * bar is added instead. The animation starts when the view is attached or becomes shown, and stops
 * when it is hidden or detached.
 */
package com.jalleto.customer.ui;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalleto.customer.main.R;
import com.jalleto.customer.tool.Util;

/**
 * 加载中布局：把子控件 iv_progress 的图片包成 ClipDrawable，显示时从左到右循环展开，stop() 停止。
 * 布局里没有 iv_progress 时自己加一个。
 */
public class CustomClipLoading extends FrameLayout {
	/**
	 * 500 level units are added per 50 ms tick, so one full sweep takes about a second.
	 */
	private static final int STEP = 500, DELAY = 50;
	private ClipDrawable mClip;
	private int mLevel;
	private boolean mRunning;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mRunning || mClip == null) {
				return;
			}
			// Levels run from 0 to 10000, and the modulus of 10500 gives 500, 1000, …, 10000, then
			// 0. The bar therefore stays full for one tick before clearing.
			mLevel = (mLevel + STEP) % (10000 + STEP);
			mClip.setLevel(mLevel);
			// The runnable reposts itself. stop() both removes it and clears mRunning, which also
			// ends a tick that is already queued.
			postDelayed(this, DELAY);
		}
	};

	public CustomClipLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ImageView progress = (ImageView) findViewById(R.id.iv_progress);
		if (progress == null) {
			progress = new ImageView(getContext());
			progress.setId(R.id.iv_progress);
			GradientDrawable bar = new GradientDrawable();
			bar.setColor(0xffef485a);
			bar.setSize(Util.dip2px(getContext(), 120), Util.dip2px(getContext(), 4));
			progress.setImageDrawable(bar);
			addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		Drawable d = progress.getDrawable();
		if (d instanceof ClipDrawable) {
			mClip = (ClipDrawable) d;
		} else if (d != null) {
			mClip = new ClipDrawable(d, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			progress.setImageDrawable(mClip);
		}
	}

	/** 开始循环动画 */
	public void start() {
		// The flag stops repeated start calls from queuing a second runnable, which would double
		// the speed.
		if (!mRunning) {
			mRunning = true;
			post(mTick);
		}
	}

	/** 停止动画 */
	public void stop() {
		mRunning = false;
		removeCallbacks(mTick);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// isShown also checks ancestors, so this view turning visible does not start the animation
		// while a parent is hidden.
		if (visibility == VISIBLE && isShown()) {
			start();
		} else {
			stop();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isShown()) {
			start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}
}
