package com.jalleto.customer.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the scrolling starts.
 * The onScrollingFinished() method is called when the scrolling ends.
 */
public interface OnWheelScrollListener {

	/**
	 * Callback method called when the wheel starts to scroll
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method called when the wheel stopped scrolling
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
