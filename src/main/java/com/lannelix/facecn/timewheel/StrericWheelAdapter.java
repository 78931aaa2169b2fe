/*
 * Wheel adapter over a fixed string array; a null array acts as empty, and indexes out of range
 * give null.
 */
package com.lannelix.facecn.timewheel;

/**
 * 字符串数组的滚轮适配器
 */
public class StrericWheelAdapter implements WheelAdapter {
	private String[] items;

	public StrericWheelAdapter(String[] items) {
		this.items = items;
	}

	@Override
	public String getItem(int index) {
		if (items != null && index >= 0 && index < items.length) {
			return items[index];
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/**
	 * Longest entry in characters, skipping null entries; WheelView uses it to estimate its width
	 * when a list has more than 500 items.
	 */
	@Override
	public int getMaximumLength() {
		int maxLen = 0;
		if (items != null) {
			for (String s : items) {
				if (s != null && s.length() > maxLen) {
					maxLen = s.length();
				}
			}
		}
		return maxLen;
	}
}
