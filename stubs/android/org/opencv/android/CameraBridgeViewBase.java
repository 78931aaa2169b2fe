/*
 * Stand-in for OpenCV's Android part (org.opencv.android), whose native libraries exist only for
 * Android: it does the same work with the desktop OpenCV of org.openpnp:opencv.
 */
package org.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * A camera view whose camera looks at a picture: the scene in front of the camera is the image
 * file named by the system property {@value #SCENE_PROPERTY}.
 *
 * The camera runs while the view is enabled (enableView), has a listener, is attached to a window
 * and is shown. When it starts, the scene is read (Imgcodecs.imread); the listener gets
 * onCameraViewStarted(width, height), then the picture as one frame every
 * {@value #FRAME_INTERVAL_MS} ms on a background thread, and onCameraViewStopped() when the
 * camera stops (disableView, hidden, detached). With the property unset or the file unreadable
 * the lens is covered: the camera does not start and nothing is delivered. The scene is read
 * again at each start. setCameraIndex is recorded; both cameras see the same scene.
 *
 * A frame has the picture's size, and onCameraViewStarted gets that size as OpenCV's camera views
 * report their frame size: width = frame cols, height = frame rows.
 *
 * An exception thrown by onCameraFrame is logged (tag "CameraBridge") and the next frame comes.
 *
 * The Mat returned by onCameraFrame is drawn on the surface when the surface hands out a Canvas
 * (under Robolectric it does not, and the frame is not drawn).
 */
public abstract class CameraBridgeViewBase extends SurfaceView {

	private static final String TAG = "CameraBridge";

	public static final String SCENE_PROPERTY = "facecn.camera.scene";
	public static final long FRAME_INTERVAL_MS = 150;

	public static final int CAMERA_ID_ANY = -1;
	public static final int CAMERA_ID_BACK = 99;
	public static final int CAMERA_ID_FRONT = 98;

	private CvCameraViewListener2 mListener;
	private int mCameraIndex = CAMERA_ID_ANY;
	private boolean mEnabled = false;
	private boolean mAttached = false;

	// Camera state, guarded by this.
	private boolean mStarted = false;
	private Thread mWorker;
	private boolean mStopWorker;
	private Mat mScene;

	public CameraBridgeViewBase(Context context, int cameraId) {
		super(context);
		mCameraIndex = cameraId;
	}

	public CameraBridgeViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				if ("camera_id".equals(attrs.getAttributeName(i))) {
					mCameraIndex = attrs.getAttributeIntValue(i, CAMERA_ID_ANY);
				}
			}
		}
	}

	public interface CvCameraViewListener2 {
		public void onCameraViewStarted(int width, int height);

		public void onCameraViewStopped();

		public Mat onCameraFrame(CvCameraViewFrame inputFrame);
	}

	public interface CvCameraViewFrame {
		/** The frame as CV_8UC4 RGBA. */
		public Mat rgba();

		/** The frame as CV_8UC1 gray. */
		public Mat gray();
	}

	public void setCvCameraViewListener(CvCameraViewListener2 listener) {
		mListener = listener;
		checkCurrentState();
	}

	/** Takes effect the next time the camera starts, as in OpenCV. */
	public void setCameraIndex(int cameraIndex) {
		mCameraIndex = cameraIndex;
	}

	public int getCameraIndex() {
		return mCameraIndex;
	}

	public void enableView() {
		mEnabled = true;
		checkCurrentState();
	}

	public void disableView() {
		mEnabled = false;
		checkCurrentState();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
		checkCurrentState();
	}

	@Override
	protected void onDetachedFromWindow() {
		mAttached = false;
		checkCurrentState();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		checkCurrentState();
	}

	private void checkCurrentState() {
		// Called from the SurfaceView constructor too, before this class is initialised.
		boolean run = mEnabled && mListener != null && mAttached && isShown();
		if (run) {
			startCamera();
		} else {
			stopCamera();
		}
	}

	private synchronized void startCamera() {
		if (mStarted) {
			return;
		}
		Mat scene = readScene();
		// A missing scene leaves the camera off without a word, where OpenCV shows a dialog when
		// its camera cannot open.
		if (scene == null) {
			return;
		}
		mScene = scene;
		mStarted = true;
		final CvCameraViewListener2 listener = mListener;
		listener.onCameraViewStarted(scene.cols(), scene.rows());

		mStopWorker = false;
		mWorker = new Thread(new Runnable() {
			@Override
			public void run() {
				deliverFrames(listener);
			}
		}, "CameraBridgeViewBase-scene");
		mWorker.setDaemon(true);
		mWorker.start();
	}

	private void stopCamera() {
		Thread worker;
		CvCameraViewListener2 listener;
		Mat scene;
		synchronized (this) {
			if (!mStarted) {
				return;
			}
			mStarted = false;
			mStopWorker = true;
			worker = mWorker;
			mWorker = null;
			scene = mScene;
			mScene = null;
			listener = mListener;
			notifyAll();
		}
		if (worker != null && worker != Thread.currentThread()) {
			try {
				worker.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (listener != null) {
			listener.onCameraViewStopped();
		}
		if (scene != null && (worker == null || !worker.isAlive())) {
			scene.release();
		}
	}

	/** The scene picture as BGR, or null when there is none (a covered lens). */
	private static Mat readScene() {
		String path = System.getProperty(SCENE_PROPERTY);
		if (path == null || path.isEmpty()) {
			Log.i(TAG, "no " + SCENE_PROPERTY + ": the lens is covered");
			return null;
		}
		if (!OpenCVLoader.initDebug()) {
			return null;
		}
		Mat scene = Imgcodecs.imread(path, Imgcodecs.IMREAD_COLOR);
		if (scene.empty()) {
			Log.w(TAG, "scene " + path + " is unreadable: the lens is covered");
			scene.release();
			return null;
		}
		return scene;
	}

	private void deliverFrames(CvCameraViewListener2 listener) {
		SceneFrame frame;
		synchronized (this) {
			if (mStopWorker) {
				return;
			}
			frame = new SceneFrame(mScene);
		}
		Bitmap cache = null;
		try {
			while (true) {
				synchronized (this) {
					if (mStopWorker) {
						break;
					}
				}
				Mat out = null;
				try {
					out = listener.onCameraFrame(frame);
				} catch (Throwable t) {
					Log.e(TAG, "onCameraFrame failed", t);
				}
				if (out != null) {
					cache = drawFrame(out, cache);
				}
				synchronized (this) {
					if (mStopWorker) {
						break;
					}
					try {
						wait(FRAME_INTERVAL_MS);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		} finally {
			frame.release();
		}
	}

	/** Draws the frame when the surface gives a Canvas; returns the Bitmap to reuse. */
	private Bitmap drawFrame(Mat out, Bitmap cache) {
		try {
			SurfaceHolder holder = getHolder();
			if (holder == null) {
				return cache;
			}
			Canvas canvas = holder.lockCanvas();
			if (canvas == null) {
				return cache;
			}
			try {
				if (cache == null || cache.getWidth() != out.cols() || cache.getHeight() != out.rows()) {
					cache = Bitmap.createBitmap(out.cols(), out.rows(), Bitmap.Config.ARGB_8888);
				}
				Utils.matToBitmap(out, cache);
				canvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC);
				// Stretched over the whole canvas, where OpenCV centres the frame.
				canvas.drawBitmap(cache, new Rect(0, 0, cache.getWidth(), cache.getHeight()),
						new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		} catch (Throwable t) {
			Log.w(TAG, "frame not drawn: " + t);
		}
		return cache;
	}

	/** One frame of the scene; rgba() and gray() convert it afresh at each call, as OpenCV does. */
	private static class SceneFrame implements CvCameraViewFrame {
		private final Mat mBgr;
		private final Mat mRgba = new Mat();
		private final Mat mGray = new Mat();

		SceneFrame(Mat bgr) {
			mBgr = bgr;
		}

		@Override
		public Mat rgba() {
			Imgproc.cvtColor(mBgr, mRgba, Imgproc.COLOR_BGR2RGBA);
			return mRgba;
		}

		@Override
		public Mat gray() {
			Imgproc.cvtColor(mBgr, mGray, Imgproc.COLOR_BGR2GRAY);
			return mGray;
		}

		void release() {
			mRgba.release();
			mGray.release();
		}
	}
}
