/*
 * Stand-in for OpenCV's Android part (org.opencv.android), whose native libraries exist only for
 * Android: it does the same work with the desktop OpenCV of org.openpnp:opencv.
 */
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The concrete camera view that the layouts name. All the work is in CameraBridgeViewBase: the
 * camera looks at the picture named by the system property facecn.camera.scene.
 */
public class JavaCameraView extends CameraBridgeViewBase {

	public JavaCameraView(Context context, int cameraId) {
		super(context, cameraId);
	}

	public JavaCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
