/*
 * Preview surface that drives the shared CameraInterface. When the surface is created, and again
 * when it changes, it opens the front or back camera and starts a preview at a 1.333 ratio; when
 * the surface is destroyed it stops the camera. mPreviewStarted keeps the two callbacks from
 * opening the camera twice, and it is cleared on destroy so a recreated surface opens the camera
 * again. setBackCamera only takes effect if it is called before the surface exists.
 */
package com.lannelix.facecn.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 摄像头预览界面：Surface 创建后打开摄像头并开启预览，Surface 销毁时关闭摄像头。
 * 摄像头由 CameraInterface 管理，使用前 Activity 需先调用 CameraInterface.init。
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "FaceHR";

	// 预览宽高比例值
	private static final float PREVIEW_RATE = 1.333f;

	private final SurfaceHolder mSurfaceHolder;

	// 默认前置摄像头
	private boolean mBackCamera = false;

	// 是否已由本界面开启预览
	private boolean mPreviewStarted = false;

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.addCallback(this);
	}

	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}

	/**
	 * 设置使用后置(true)或前置(false)摄像头，在 Surface 创建前调用
	 */
	public void setBackCamera(boolean back) {
		mBackCamera = back;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated...");
		startCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i(TAG, "surfaceChanged...");
		startCamera(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed...");
		CameraInterface camera = CameraInterface.getInstance();
		if (camera != null) {
			camera.doStopCamera();
		}
		// Cleared so that a surface recreated later opens the camera again instead of returning
		// early in startCamera.
		mPreviewStarted = false;
	}

	private void startCamera(SurfaceHolder holder) {
		// The preview is started only once (surfaceChanged follows surfaceCreated).
		if (mPreviewStarted) {
			return;
		}
		CameraInterface camera = CameraInterface.getInstance();
		if (camera == null) {
			Log.e(TAG, "CameraInterface.init has not been called");
			return;
		}
		// The CameraInfo facing constants are passed as the camera id, so the choice made through
		// setBackCamera selects the device.
		int cameraId = mBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK
				: Camera.CameraInfo.CAMERA_FACING_FRONT;
		camera.doOpenCamera(null, cameraId);
		camera.doStartPreview(holder, PREVIEW_RATE);
		// The flag is set only when a camera device actually came back, so a failed open lets the
		// next surface callback try again.
		mPreviewStarted = camera.getCameraDevice() != null;
	}
}
