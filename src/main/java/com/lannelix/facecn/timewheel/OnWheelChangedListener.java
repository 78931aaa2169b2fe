/*
 * Callback given a wheel together with its old and new integer values.
 */
package com.lannelix.facecn.timewheel;

@SuppressWarnings("unused")
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
