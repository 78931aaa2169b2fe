/*
 * Process-wide camera helper. It opens an android.hardware.Camera, starts an NV21 preview on a
 * SurfaceHolder, and on every third preview frame turns the bytes into a Bitmap via JPEG. It then
 * rotates the bitmap, searches it with android.media.FaceDetector and passes the bitmap and face
 * squares to the registered FaceDetectCallback. Callers must run init once, then use getInstance
 * for doOpenCamera and then doStartPreview, which creates the detector that onPreviewFrame needs.
 * doStopCamera releases the device. mCamera, detector, face and the frame counter are shared
 * between these steps.
 */
package com.lannelix.facecn.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.FaceDetector;
import android.media.FaceDetector.Face;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.lannelix.facecn.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 摄像头工具类
 */
public class CameraInterface implements PreviewCallback {
	
	private static final String TAG = "FaceHR";   
	/**
	 * Stays null until init runs, so getInstance returns null before then.
	 */
	private static CameraInterface sInstance;
	
	// 默认分辨率
	private static final CameraResolution DEFAULT_CAMERA_RESOLUTION = new CameraResolution(
			640, 480);
	private final Context mContext;

	// 获取手机屏幕显示参数
	private final Display mDisplay;

	// 摄像头相关参数类
	private Camera mCamera;
	private Parameters mParams;

	// 是否已开启预览
	private boolean isPreviewing = false;

	// 预览宽高比例值
	private float mPreviwRate = 1.333f;

	private CameraResolution mScreenResolution;

	/**
	 * Stays -1 until doOpenCamera sets it. doStartPreview compares it with the front-facing
	 * constant to pick the frame rotation.
	 */
	private int mCameraId = -1;

	private boolean isGoolgeFaceDetectOn = false;

	private FaceDetector detector = null;
	/**
	 * doStartPreview sizes this to one entry, so findFaces reports at most one face per frame.
	 */
	private Face[] face;
	final int N_MAX = 1;
	private boolean isFaceDetecting = false;
	
	private CameraResolution mDefaultCameraResolution = null;
	/**
	 * Degrees applied to each decoded frame before detection: 270 when the id equals the
	 * front-facing constant, 90 otherwise.
	 */
	private float mImageRotation = 270;
	private FaceDetectCallback faceCallback;
	/**
	 * Rebuilt on each processed frame and null when no face is found. An entry stays null when its
	 * face fails the confidence or eye-distance check.
	 */
	private Rect[] faceRects = null;
	private int nFrame = 0;

	private CameraInterface(Context context) {
		mContext = context;
		mDisplay = ((WindowManager) (mContext.getSystemService(Context.WINDOW_SERVICE)))
				.getDefaultDisplay();
	}

	public static void init(Context context) {
		// Locking on the class lets only one instance be created. A later call with another
		// context is ignored.
		synchronized (CameraInterface.class) {
			if (sInstance == null) {
				sInstance=new CameraInterface(context);
			}
		}
	}

	public static CameraInterface getInstance() {
		return sInstance;
	}
	
	public CameraResolution getDefaultCameraResolution() {
		if (mDefaultCameraResolution == null) {
			return DEFAULT_CAMERA_RESOLUTION;
		}
		return mDefaultCameraResolution;
	}

	public void setDefaultCameraResolution(
			CameraResolution defaultCameraResolution) {
		mDefaultCameraResolution = defaultCameraResolution;
	}

	/**
	 * 获取最佳的分辨率尺寸
	 */
	private Size getOptimalCameraResolution() {
		// When no supported size qualifies, the fallback clears the low three bits of the display
		// size. For example, 1366x768 becomes 1360x768.
		List<Size> rawSupportedSizes = mCamera.getParameters()
				.getSupportedPreviewSizes();
		Size optimalSize = getBestPreviewSize(rawSupportedSizes);

		if (optimalSize == null) {
			optimalSize = mCamera.new Size(mDisplay.getWidth() >> 3 << 3,
					mDisplay.getHeight() >> 3 << 3);
		}
		return optimalSize;
	}

	/**
	 * Picks the supported size with the smallest summed width and height gap to the display. For a
	 * 1080x1920 display, 1920x1080 scores 840 + 840 = 1680 and 1280x720 scores 200 + 1200 = 1400,
	 * so 1280x720 wins. Ties keep the earlier entry, and an exact match stops the loop.
	 */
	private Size getBestPreviewSize(List<Size> list) {

		int defaultWidth = mDisplay.getWidth();
		int defaultHeight = mDisplay.getHeight();
		int bestPreviewWidth = 0;
		int bestPreviewHeight = 0;

		int diff = Integer.MAX_VALUE;

		for (Size size : list) {
			int newDff = Math.abs(size.width - defaultWidth)
					+ Math.abs(size.height - defaultHeight);
			if (newDff == 0) {
				bestPreviewWidth = size.width;
				bestPreviewHeight = size.height;
				break;
			} else if (newDff < diff) {
				diff = newDff;
				bestPreviewWidth = size.width;
				bestPreviewHeight = size.height;
			}
		}

		// Only an empty list leaves both values at zero.
		if (bestPreviewWidth <= 0 || bestPreviewHeight <= 0) {
			return null;
		}

		return mCamera.new Size(bestPreviewWidth, bestPreviewHeight);
	}

	/**
	 * 开启Camera。如果已开启则不做任何操作
	 * 
	 * @return true已开启Camera，false打开Camera失败或Camera此前已开启
	 */
	@SuppressWarnings("unused")
	public boolean doOpenCamera(CamOpenOverCallback callback, int cameraId) {
		// True only when this call opened the device. An already open camera returns false and the
		// callback is not called.
		boolean isSuccess = false;
		try {
			if (mCamera == null) {
				mCameraId = cameraId;
				mCamera = Camera.open(cameraId);
				if (callback != null) {
					callback.cameraHasOpened();
				}
				isSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If open succeeded but the callback threw, the device is released so a later call can
			// try again.
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		}

		return isSuccess;
	}

	/**
	 * 开启预览画面
	 * 
	 * @param sh
	 * @param previewRate
	 */
	public void doStartPreview(SurfaceHolder sh, float previewRate) {
		try {
			// Calling this while previewing stops the preview and starts it again.
			if (isPreviewing) {
				mCamera.stopPreview();
				isPreviewing = false;
			}

			// Sets the frame rotation before the null check, so it is applied even when no camera
			// is open.
			if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				mImageRotation = 270;
			} else {
				mImageRotation = 90;
			}

			if (mCamera != null) {

				mParams = mCamera.getParameters();
				mParams.setPreviewFormat(ImageFormat.NV21);
				// The preview is fixed at 640x480 here, whatever getDefaultCameraResolution
				// returns.
				mParams.setPreviewSize(640, 480);
				mCamera.setDisplayOrientation(90);
				mCamera.setParameters(mParams);
				// Frames are delivered to onPreviewFrame only after this registration and
				// startPreview.
				mCamera.setPreviewCallback(this);

				// Height and width are swapped because each frame is rotated by 90 or 270 before
				// detection. A 640x480 frame then becomes a 480x640 bitmap, matching the size this
				// detector was built for.
				detector = new FaceDetector(mParams.getPreviewSize().height,
						mParams.getPreviewSize().width, 1);
				face = new Face[1];

				mCamera.setPreviewDisplay(sh);
				mCamera.startPreview();
				isPreviewing = true;
				mPreviwRate = previewRate;
			}

		} catch (IOException ex) {
			// setPreviewDisplay throwing leaves the camera released, so doOpenCamera must run
			// again before another preview.
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				isPreviewing = false;
				mCamera.release();
				mCamera = null;
			}
			ex.printStackTrace();
		}
	}

	/**
	 * 停止预览，释放Camera
	 */
	public void doStopCamera() {
		try {
			// The callback is cleared before release so no frame arrives for a released device.
			// mCameraId is not reset.
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				isPreviewing = false;
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doStopDetect() {
		try {
			if (mCamera != null) {
				// Uses the camera's own face detection, which is separate from the FaceDetector
				// path in onPreviewFrame. Failures are only printed.
				mCamera.stopFaceDetection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doStartDetect() {
		try {
			if (mCamera != null) {
				mCamera.startFaceDetection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取Camera.Parameters
	 */
	public Camera.Parameters getCameraParams() {
		if (mCamera != null) {
			// Parameters are re-read from the device on each call and cached in mParams.
			mParams = mCamera.getParameters();
			return mParams;
		}
		return null;
	}

	public Camera getCameraDevice() {
		return mCamera;
	}

	public int getCameraId() {
		return mCameraId;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		try {
			nFrame++;
			// Only frames 3, 6, 9 and so on are processed. The others return at once.
			if(nFrame % 3 == 0){
				Bitmap bmp = this.decodeToBitmap(data, camera);
				if (null != bmp) {
					bmp = ImageUtil.getRotateBitmap(bmp, mImageRotation);
					// The copy is RGB_565 because FaceDetector accepts only that configuration.
					// The original bitmap is the one passed to the callback.
					Bitmap bmp1 = bmp.copy(Bitmap.Config.RGB_565, true);
					int faceCount = detector.findFaces(bmp1, face);
					
					if (faceCount > 0) {
						faceRects = new Rect[faceCount];
					}else{
						faceRects=null;
					}
					
					for (int i = 0; i < faceCount; i++) {
						Face f = face[i];
						if (f.confidence() > 0.51) {
							PointF p = new PointF();
							float eyesD = f.eyesDistance();
							if (eyesD > 60) {
								f.getMidPoint(p);
								// 半边长取眼距的整数部分
								float half = (int) eyesD;
								Rect rect = new Rect((int) (p.x - half),
										(int) (p.y - half), (int) (p.x + half),
										(int) (p.y + half));
								faceRects[i] = rect;
							}
						}
					}
	
					if (faceCallback != null){
						// The callback gets the rotated frame and may get a null array.
						// Coordinates are in that rotated bitmap's pixels.
						faceCallback.onDetectFace(bmp,faceRects);
					}
				}
			}
		} catch (Exception e) {
			// An exception drops only this frame and its callback. Later frames are still
			// processed.
			e.printStackTrace();
		}
	}
	
	/**
	 * True when the area is at least 10000 square pixels. For example, 100x100 passes and 99x100
	 * fails.
	 */
	public boolean checkFace(Rect center){
		return center.width()*center.height() >= 10000;
	}
	
	public void setFaceDetectCallback(FaceDetectCallback callback){
		faceCallback = callback;
	}

	
	/**
	 * NV21 bytes are wrapped in a YuvImage, compressed as a whole-frame JPEG at quality 100, then
	 * decoded. The size comes from mCamera rather than the passed camera. Null is returned on
	 * failure, and onPreviewFrame then skips the frame.
	 */
	private Bitmap decodeToBitmap(byte[] data, Camera _camera){

		android.hardware.Camera.Size size = mCamera.getParameters().getPreviewSize();
		Bitmap bmp = null;
		try{
			YuvImage image = new YuvImage(data, ImageFormat.NV21, 
			size.width, size.height, null);
			
			if (image != null)
			{
			   ByteArrayOutputStream stream = new ByteArrayOutputStream();
			   image.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, stream);
			   
			   bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
			   stream.close();
			}
		}catch(Exception ex){
			Log.e("Sys","Error:"+ex.getMessage());
		}
		return bmp;
	}	
	
	/**
	 * Returns the display size, not the preview size, and null while no camera is open.
	 */
	public Size getPreviewContentSize() {
		if (mCamera != null && mDisplay != null) {
			return mCamera.new Size(mDisplay.getWidth(), mDisplay.getHeight());
		}

		return null;
	}

	public interface FaceDetectCallback{
		public void onDetectFace(Bitmap bitmap,Rect[] rect);
	}

	public interface CamOpenOverCallback {
		void cameraHasOpened();
	}

}
