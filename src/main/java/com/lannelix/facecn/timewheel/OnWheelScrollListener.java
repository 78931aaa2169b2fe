/*
 * Callbacks fired when a wheel starts scrolling and when it stops.
 */
package com.lannelix.facecn.timewheel;

@SuppressWarnings("unused")
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
