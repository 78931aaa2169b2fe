/*
 * Static checks for whether the device has a camera facing a given way, made by scanning the
 * CameraInfo of every camera. Any failure to read camera info counts as no camera.
 */
package com.lannelix.facecn.face;

import android.hardware.Camera;
import android.util.Log;

/**
 * 检查设备的前置/后置摄像头
 */
public class CheckCamera {

	private static final String TAG = "CheckCamera";

	/**
	 * 是否有后置摄像头
	 */
	public static boolean hasBackFacingCamera() {
		return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	/**
	 * 是否有前置摄像头
	 */
	public static boolean hasFrontFacingCamera() {
		return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/**
	 * Returns true at the first camera whose facing matches. Zero cameras or an exception give
	 * false.
	 */
	private static boolean hasCamera(int facing) {
		try {
			int count = Camera.getNumberOfCameras();
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < count; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == facing) {
					return true;
				}
			}
		} catch (Exception e) {
			// getCameraInfo throws RuntimeException when the camera service fails.
			Log.e(TAG, "camera info unavailable: " + e.getMessage());
		}
		return false;
	}
}
