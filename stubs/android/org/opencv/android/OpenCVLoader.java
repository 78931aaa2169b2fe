/*
 * Stand-in for OpenCV's Android part (org.opencv.android), whose native libraries exist only for
 * Android: it does the same work with the desktop OpenCV of org.openpnp:opencv.
 */
package org.opencv.android;

import org.opencv.core.Core;

/**
 * Loads the desktop OpenCV natives (nu.pattern.OpenCV.loadLocally()) instead of Android's
 * libopencv_java.
 */
public class OpenCVLoader {

	private static boolean sLoaded = false;

	/**
	 * Loads the natives once per class loader. Returns true when OpenCV is usable, false on any
	 * failure (including "already loaded in another classloader").
	 */
	public static synchronized boolean initDebug() {
		if (sLoaded) {
			return true;
		}
		try {
			nu.pattern.OpenCV.loadLocally();
			// Fails with UnsatisfiedLinkError when the natives are not bound to this class loader.
			Core.getVersionString();
			sLoaded = true;
		} catch (Throwable t) {
			System.err.println("OpenCVLoader: desktop OpenCV not loaded: " + t);
			return false;
		}
		return true;
	}
}
