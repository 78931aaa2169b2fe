/*
 * Width and height pair with a text form of "W x H". toString and valueOf convert between the two
 * forms, so "640 x 480" parses back to width 640 and height 480.
 */
package com.lannelix.facecn.camera;

import android.util.Log;

public final class CameraResolution implements Cloneable {

	private static final String TAG = CameraResolution.class.getSimpleName();
	private static final String SPLIT_REGEX = " x ";

	private int mWidth;
	private int mHeight;

	public CameraResolution(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/**
	 * super.clone succeeds because the class implements Cloneable. Returning this is only the
	 * fallback after a logged failure.
	 */
	@Override
	protected CameraResolution clone() {
		try {
			return (CameraResolution) super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e(TAG, e.getMessage());
		}

		return this;
	}

	@Override
	public String toString() {
		return String.format("%s%s%s", mWidth, SPLIT_REGEX, mHeight);
	}

	public static String toString(int width, int height) {
		return String.format("%s%s%s", width, SPLIT_REGEX, height);
	}

	public static CameraResolution valueOf(String str) {
		// The separator is matched with its spaces. Text without it leaves one element, so reading
		// res[1] throws, and a non-numeric part throws NumberFormatException.
		String[] res = str.split(SPLIT_REGEX);
		int width = Integer.valueOf(res[0]);
		int height = Integer.valueOf(res[1]);
		return new CameraResolution(width, height);
	}
}
