/*
 * Test-side stand-in for the camera device behind android.hardware.Camera, which the host lacks:
 * the scene in front of the camera is a picture file named by the system property
 * facecn.camera.scene. Robolectric's ShadowCamera keeps the camera state; this shadow adds the
 * cameras and the preview frames.
 */
package com.lannelix.facecn.stubs;

import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayDeque;

/**
 * A device with a back camera (id 0, sensor at 90 degrees) and a front camera (id 1, sensor at
 * 270 degrees), as most phones have. The system property {@value #FACINGS_PROPERTY} changes that:
 * a comma list of "back"/"front" in id order ("" or "none": no camera). It is read whenever the
 * camera list is empty, which it is again after each test (ShadowCamera's resetter).
 *
 * Once startPreview has run, a frame is delivered every {@value #FRAME_INTERVAL_MS} ms to the
 * preview callback (setPreviewCallback, setOneShotPreviewCallback or
 * setPreviewCallbackWithBuffer with addCallbackBuffer), on the looper of the thread that opened
 * the camera (the main looper when that thread has none), as NV21 of the preview size. A frame
 * shows the scene picture as that camera's sensor sees it (see Scene.nv21Frame). Without a scene
 * nothing is delivered; the scene is looked up again for every frame. Under Robolectric's paused
 * looper the frames run when the test idles the looper; at most one frame waits at a time.
 */
@Implements(Camera.class)
public class ShadowSceneCamera extends ShadowCamera {

	public static final String FACINGS_PROPERTY = "facecn.camera.facings";
	public static final long FRAME_INTERVAL_MS = 150;

	private static final int BACK_SENSOR_ORIENTATION = 90;
	private static final int FRONT_SENSOR_ORIENTATION = 270;

	private static final int MODE_REPEAT = 0;
	private static final int MODE_ONE_SHOT = 1;
	private static final int MODE_BUFFER = 2;

	@RealObject
	private Camera mCamera;

	private int mCameraId;
	private int mSensorOrientation = BACK_SENSOR_ORIENTATION;
	private int mDisplayOrientation;
	private Handler mHandler;
	private Application mApplication;

	// Guarded by this.
	private Camera.PreviewCallback mCallback;
	private int mCallbackMode = MODE_REPEAT;
	private final ArrayDeque<byte[]> mBuffers = new ArrayDeque<byte[]>();
	private Thread mProducer;
	private boolean mFramePending;

	private final Runnable mDeliver = new Runnable() {
		@Override
		public void run() {
			deliverFrame();
		}
	};

	@Implementation
	protected static int getNumberOfCameras() {
		ensureCameras();
		return ShadowCamera.getNumberOfCameras();
	}

	@Implementation
	protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
		ensureCameras();
		if (cameraId < 0 || cameraId >= ShadowCamera.getNumberOfCameras()) {
			throw new RuntimeException("Fail to get camera info");
		}
		ShadowCamera.getCameraInfo(cameraId, cameraInfo);
	}

	@Implementation
	protected static Camera open(int cameraId) {
		ensureCameras();
		if (cameraId < 0 || cameraId >= ShadowCamera.getNumberOfCameras()) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		ShadowCamera.getCameraInfo(cameraId, info);
		Camera camera = ShadowCamera.open(cameraId);
		ShadowSceneCamera shadow = Shadow.extract(camera);
		shadow.mCameraId = cameraId;
		shadow.mSensorOrientation = info.orientation;
		Looper looper = Looper.myLooper();
		shadow.mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
		shadow.mApplication = RuntimeEnvironment.application;
		return camera;
	}

	/** The first back-facing camera, or null when there is none. */
	@Implementation
	protected static Camera open() {
		ensureCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < ShadowCamera.getNumberOfCameras(); i++) {
			ShadowCamera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return open(i);
			}
		}
		return null;
	}

	/** Fills an empty camera list from {@value #FACINGS_PROPERTY} (default "back,front"). */
	private static synchronized void ensureCameras() {
		if (ShadowCamera.getNumberOfCameras() > 0) {
			return;
		}
		String facings = System.getProperty(FACINGS_PROPERTY, "back,front");
		int id = 0;
		for (String facing : facings.split(",")) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			String f = facing.trim().toLowerCase();
			if (f.equals("back")) {
				info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
				info.orientation = BACK_SENSOR_ORIENTATION;
			} else if (f.equals("front")) {
				info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
				info.orientation = FRONT_SENSOR_ORIENTATION;
			} else {
				continue;
			}
			// Always true here; on a device it depends on the camera hardware.
			info.canDisableShutterSound = true;
			ShadowCamera.addCameraInfo(id++, info);
		}
	}

	/** Kept here: ShadowCamera would write it into the CameraInfo's sensor orientation. */
	@Implementation
	@Override
	protected void setDisplayOrientation(int degrees) {
		mDisplayOrientation = degrees;
	}

	@Override
	public int getDisplayOrientation() {
		return mDisplayOrientation;
	}

	@Implementation
	@Override
	protected void setPreviewCallback(Camera.PreviewCallback cb) {
		super.setPreviewCallback(cb);
		setCallback(cb, MODE_REPEAT);
	}

	@Implementation
	@Override
	protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
		super.setOneShotPreviewCallback(cb);
		setCallback(cb, MODE_ONE_SHOT);
	}

	@Implementation
	@Override
	protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
		super.setPreviewCallbackWithBuffer(cb);
		setCallback(cb, MODE_BUFFER);
	}

	private synchronized void setCallback(Camera.PreviewCallback cb, int mode) {
		mCallback = cb;
		mCallbackMode = mode;
	}

	@Implementation
	@Override
	protected void addCallbackBuffer(byte[] buffer) {
		super.addCallbackBuffer(buffer);
		if (buffer != null) {
			synchronized (this) {
				mBuffers.add(buffer);
			}
		}
	}

	@Implementation
	@Override
	protected void startPreview() {
		super.startPreview();
		startProducer();
	}

	@Implementation
	@Override
	protected void stopPreview() {
		super.stopPreview();
		stopProducer();
	}

	@Implementation
	@Override
	protected void release() {
		super.stopPreview();
		super.release();
		stopProducer();
	}

	private synchronized void startProducer() {
		if (mProducer != null || mHandler == null) {
			return;
		}
		mProducer = new Thread(new Runnable() {
			@Override
			public void run() {
				produceFrames();
			}
		}, "ShadowSceneCamera-" + mCameraId);
		mProducer.setDaemon(true);
		mProducer.start();
	}

	private void stopProducer() {
		synchronized (this) {
			mProducer = null;
			mFramePending = false;
			if (mHandler != null) {
				mHandler.removeCallbacks(mDeliver);
			}
			notifyAll();
		}
	}

	/** The sensor's clock: asks the camera's looper for a frame while the preview runs. */
	private void produceFrames() {
		Thread me = Thread.currentThread();
		while (true) {
			synchronized (this) {
				if (mProducer != me || RuntimeEnvironment.application != mApplication) {
					// Stopped, or the test that opened the camera is over.
					return;
				}
				if (!mFramePending && mCallback != null && Scene.sceneFile() != null) {
					mFramePending = mHandler.post(mDeliver);
				}
				try {
					wait(FRAME_INTERVAL_MS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void deliverFrame() {
		Camera.PreviewCallback cb;
		byte[] data;
		synchronized (this) {
			mFramePending = false;
			cb = mCallback;
			if (mProducer == null || cb == null || !isPreviewing() || isReleased()) {
				return;
			}
		}
		Camera.Size size = getParameters().getPreviewSize();
		// Always NV21, whatever preview format the parameters name; a device sends frames in the
		// format set with setPreviewFormat.
		byte[] frame = Scene.nv21Frame(size.width, size.height, mSensorOrientation);
		if (frame == null) {
			return;
		}
		synchronized (this) {
			if (cb != mCallback) {
				return;
			}
			if (mCallbackMode == MODE_BUFFER) {
				byte[] buffer = mBuffers.poll();
				if (buffer == null || buffer.length < frame.length) {
					// No buffer (or one too small): the frame is dropped.
					return;
				}
				System.arraycopy(frame, 0, buffer, 0, frame.length);
				data = buffer;
			} else {
				data = frame;
			}
			if (mCallbackMode == MODE_ONE_SHOT) {
				mCallback = null;
				super.setPreviewCallback(null);
			}
		}
		cb.onPreviewFrame(data, mCamera);
	}
}
