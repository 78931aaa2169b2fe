/*
 * Teacher sign-in screen that identifies parents by face and records a sign-in for the group given
 * by the GroupID extra. Frames come either from OpenCV's camera view (onCameraFrame with its own
 * cascade) or from CameraInterface (onDetectFace), chosen by the saved FACE_DETECT_TYPE. Both
 * paths queue up to three encoded face crops in imageListMatch. CameraWorker drains that queue on
 * its own thread, matches each crop against the group on the face server, and records a sign-in
 * once the same person has matched MATCH_CNT times, reporting back through myHandler. Two seconds
 * after start, a check switches to Android detection if OpenCV produced no frame, and saves that
 * choice.
 */
package com.lannelix.facecn.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.camera.CameraInterface;
import com.lannelix.facecn.camera.CameraSurfaceView;
import com.lannelix.facecn.camera.FaceView;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.MatchCount;
import com.lannelix.facecn.model.MatchResult;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

/**
 * 教师端人脸签到（班级或校车 GroupID）：识别家长，为其在该班级/校车的孩子签到，然后继续识别下一位家长。
 */
@SuppressLint("NewApi")
public class TchFaceIdentifyActivity extends BaseActivity implements CameraBridgeViewBase.CvCameraViewListener2, CameraInterface.FaceDetectCallback {

	private static final String TAG = "FaceGuard::TchActivity";
	private static final int PHOTO_CNT_MATCH = 3;
	/**
	 * Sent to the server as the match threshold.
	 */
	private static final int IDENTIFY_SCORE = 35;
	private static final int MATCH_CNT = 2; //同一家长匹配次数达到后签到
	private static final int SIGN_INTERVAL = 60000; //同一家长两次签到的最短间隔(ms)

	private static final int MSG_NETWORK_EXCEPTION = 1;
	private static final int MSG_HR_SUCCESS = 2;
	private static final int MSG_HR_ADD_FAIL = 4;
	private static final int OUT_OF_DATE = 10;
	private static final int MSG_CHECK_DETECTOR = 11;
	private static final Scalar FACE_RECT_COLOR = new Scalar(0, 255, 0, 255);

	private TextView tvCountDown;
	private FaceView faceView;
	private CameraSurfaceView surfaceView;
	private CameraBridgeViewBase mOpenCvCameraView;
	private CascadeClassifier mJavaDetector;
	private Mat mRgba;
	private Bitmap mCacheBitmap;
	/**
	 * 0 means not yet computed; the size is set from the first frame's height.
	 */
	private int mAbsoluteFaceSize = 0;
	private int camIndex = CameraBridgeViewBase.CAMERA_ID_FRONT;
	/**
	 * 0 means OpenCV is not yet confirmed, 1 means OpenCV has produced frames, and 2 means Android
	 * camera detection. Both 0 and 1 start with OpenCV.
	 */
	private int mFaceDetectType = 0;
	private boolean isOpenCVRun = false;
	/**
	 * Lets the network-error toast appear only once per screen.
	 */
	private boolean isMessageShow = true;
	private Timer detectTimer = new Timer();

	/**
	 * Synchronized because camera callbacks add to it while CameraWorker removes from it on
	 * another thread. The producers keep it to at most PHOTO_CNT_MATCH entries.
	 */
	private List<byte[]> imageListMatch = Collections.synchronizedList(new ArrayList<byte[]>());
	/**
	 * Per-person match counts, touched only by CameraWorker and cleared after every sign-in.
	 */
	private List<MatchCount> mMatchCounts = new ArrayList<MatchCount>();
	private String mMatchUrl;
	private String mHRRecordAddUrl;
	/**
	 * Together with mLastSignTime, suppresses repeat sign-ins of the same person within
	 * SIGN_INTERVAL.
	 */
	private String mLastPersonID = "";
	private long mLastSignTime = 0;
	/**
	 * volatile so the worker loop sees a stop set from onDestroy or from the loop itself.
	 */
	private volatile boolean mStopThread;
	private Handler myHandler = new MyHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.face_identify_surface_view);

			faceView = (FaceView) findViewById(R.id.face_view);
			surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
			mOpenCvCameraView = (CameraBridgeViewBase) findViewById(R.id.face_enroll_surface_view);
			tvCountDown = (TextView) findViewById(R.id.tv_face_identify_countdown);

			mFaceDetectType = mSP.getInt("FACE_DETECT_TYPE", 0);
			if (mFaceDetectType == 0 || mFaceDetectType == 1) {
				faceView.setVisibility(View.GONE);
				surfaceView.setVisibility(View.GONE);
				mOpenCvCameraView.setCvCameraViewListener(this);
				initOpenCVLib();
			} else {
				initAndroidFaceDetect();
			}

			findViewById(R.id.btn_switch_camera).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeCamera();
				}
			});
			findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			mMatchUrl = "http://203.0.113.10:8090/Match/M1ToN?appid=" + mSP.getString("APPID_TCH", "")
					+ "&token=" + URIencode.encodeURIComponent(mSP.getString("FACE_TOKEN_TCH", ""))
					+ "&Threshold=" + String.valueOf(IDENTIFY_SCORE);
			mHRRecordAddUrl = "http://203.0.113.10:6080/Record/Create?Token="
					+ URIencode.encodeURIComponent(mSP.getString("HR_TOKEN", ""))
					+ "&GroupID=" + getIntent().getStringExtra("GroupID");

			mStopThread = false;
			// The worker starts whichever detector is used and idles until crops arrive.
			new Thread(new CameraWorker()).start();

			//OpenCV 2 秒内无画面则改用 Android 人脸检测
			detectTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					myHandler.sendEmptyMessage(MSG_CHECK_DETECTOR);
				}
			}, 2000);

			showToast(R.string.msg_network_prompt);
		} catch (Exception e) {
			showError(R.string.msg_init_fail);
		}
	}

	private void initAndroidFaceDetect() {
		mOpenCvCameraView.disableView();
		mOpenCvCameraView.setVisibility(View.GONE);

		faceView.setVisibility(View.VISIBLE);
		surfaceView.setVisibility(View.VISIBLE);

		CameraInterface.init(this);
		CameraInterface.getInstance().setFaceDetectCallback(this);
	}

	private void initOpenCVLib() {
		// If the native library fails to load, the view is never enabled and no frame arrives.
		// With a saved type of 0, the two-second check then switches to Android detection.
		if (!OpenCVLoader.initDebug()) {
			Log.i(TAG, "OpenCV loaded failed");
			return;
		}
		try {
			// CascadeClassifier loads only from a file path, so the raw resource is first copied
			// into the app's private "cascade" directory.
			InputStream is = getResources().openRawResource(R.raw.lbpcascade_frontalface);
			File cascadeFile = new File(getDir("cascade", Context.MODE_PRIVATE), "lbpcascade_frontalface.xml");
			FileOutputStream os = new FileOutputStream(cascadeFile);
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			is.close();
			os.close();

			mJavaDetector = new CascadeClassifier(cascadeFile.getAbsolutePath());
			if (mJavaDetector.empty()) {
				Log.e(TAG, "Failed to load cascade classifier");
				// With a null detector the preview still runs, but no faces are found.
				mJavaDetector = null;
			}
		} catch (IOException e) {
			Log.e(TAG, "Failed to load cascade. Exception thrown: " + e);
		}

		if (!CheckCamera.hasFrontFacingCamera()) {
			camIndex = CameraBridgeViewBase.CAMERA_ID_BACK;
		}
		mOpenCvCameraView.setCameraIndex(camIndex);
		mOpenCvCameraView.enableView();
	}

	private void changeCamera() {
		boolean openCV = mFaceDetectType == 0 || mFaceDetectType == 1;
		// front is the target camera. In OpenCV mode, being on back means switch to front; in
		// Android mode, any camera other than front means switch to front.
		boolean front = openCV ? camIndex == CameraBridgeViewBase.CAMERA_ID_BACK
				: CameraInterface.getInstance().getCameraId() != Camera.CameraInfo.CAMERA_FACING_FRONT;

		// If the target camera is missing, only a toast is shown and the current camera keeps
		// running.
		if (front ? !CheckCamera.hasFrontFacingCamera() : !CheckCamera.hasBackFacingCamera()) {
			showToast(front ? "没有前置摄像头" : "没有后置摄像头");
		} else if (openCV) {
			camIndex = front ? CameraBridgeViewBase.CAMERA_ID_FRONT : CameraBridgeViewBase.CAMERA_ID_BACK;
			// The view is disabled before its index changes so that enableView opens the newly
			// chosen camera.
			mOpenCvCameraView.disableView();
			mOpenCvCameraView.setCameraIndex(camIndex);
			mOpenCvCameraView.enableView();
		} else {
			CameraInterface.getInstance().doStopCamera();
			CameraInterface.getInstance().doOpenCamera(null, front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
			CameraInterface.getInstance().doStartPreview(surfaceView.getSurfaceHolder(), 1.333f);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			detectTimer.cancel();
			mStopThread = true;

			// Releases whichever camera path is active for the current detect type.
			if (mFaceDetectType == 0 || mFaceDetectType == 1) {
				mOpenCvCameraView.disableView();
			} else {
				CameraInterface.getInstance().doStopCamera();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCameraViewStarted(int width, int height) {
		// matToBitmap requires a bitmap the same size as the Mat, so one cache sized to the frame
		// is reused for every crop.
		mCacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Override
	public void onCameraViewStopped() {
	}

	@Override
	public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
		mRgba = inputFrame.rgba();
		Mat gray = inputFrame.gray();
		isOpenCVRun = true;
		// A 480-row frame, for example, gives a minimum face size of 96 pixels.
		if (mAbsoluteFaceSize == 0) {
			mAbsoluteFaceSize = Math.round(gray.rows() * 0.2f);
		}

		MatOfRect faces = new MatOfRect();
		if (mJavaDetector != null)
			mJavaDetector.detectMultiScale(gray, faces, 1.2, 4, 2, new Size(mAbsoluteFaceSize, mAbsoluteFaceSize), new Size());

		org.opencv.core.Rect[] facesArray = faces.toArray();
		// Only the first face is used, only when it is at least 120 pixels wide, and only while
		// fewer than three crops are waiting.
		if (facesArray.length > 0 && facesArray[0].width >= 120 && imageListMatch.size() < PHOTO_CNT_MATCH) {
			org.opencv.core.Rect f = facesArray[0];
			// Widens the box by a tenth of its size on each side, clamped to the frame. For
			// example, x=200 and w=150 on a 640-wide frame give x=185, right edge
			// min(640,365)=365, and w=180.
			int x = Math.max(0, f.x - f.width / 10);
			int y = Math.max(0, f.y - f.height / 10);
			int w = Math.min(mCacheBitmap.getWidth(), f.x + f.width + f.width / 10) - x;
			int h = Math.min(mCacheBitmap.getHeight(), f.y + f.height + f.height / 10) - y;

			// The frame is converted to a bitmap only when a crop is actually taken.
			Utils.matToBitmap(mRgba, mCacheBitmap);
			Bitmap bitmap = Bitmap.createBitmap(mCacheBitmap, x, y, w, h);
			imageListMatch.add(GdrFaceIdentifyActivity.Bitmap2Bytes(bitmap));
			// The crop has already been turned into bytes, so its Bitmap can be recycled at once.
			bitmap.recycle();
		}
		for (int i = 0; i < facesArray.length; i++)
			Imgproc.rectangle(mRgba, facesArray[i].tl(), facesArray[i].br(), FACE_RECT_COLOR, 2);

		// The returned frame, with green rectangles drawn on it, is what the OpenCV view displays.
		return mRgba;
	}

	@Override
	public void onDetectFace(Bitmap bitmap, Rect[] rects) {
		if (bitmap == null || rects == null) {
			return;
		}
		for (Rect rect : rects) {
			if (rect != null && imageListMatch.size() < PHOTO_CNT_MATCH) {
				Rect crop = new Rect(rect);
				// Grows each side by a fifth: 100x100 at (50,50) becomes 140x140 at (30,30).
				// intersect clips the box to the bitmap and returns false when there is no
				// overlap.
				crop.inset(-rect.width() / 5, -rect.height() / 5);
				if (crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
					Bitmap target = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
					imageListMatch.add(GdrFaceIdentifyActivity.Bitmap2Bytes(target));
					target.recycle();
				}
			}
		}
	}

	/** 该家长累计匹配次数（含本次） */
	private int countMatch(String personID) {
		// Returns the count including this match. A first sighting gives 1; a second gives 2,
		// which reaches MATCH_CNT.
		for (MatchCount mc : mMatchCounts) {
			if (mc.mPersonID.equals(personID)) {
				return ++mc.mCount;
			}
		}
		MatchCount mc = new MatchCount();
		mc.mPersonID = personID;
		mc.mCount = 1;
		mMatchCounts.add(mc);
		return 1;
	}

	private class CameraWorker implements Runnable {

		@Override
		public void run() {
			while (!mStopThread) {
				try {
					// Polls every 50 ms while nothing is queued.
					if (imageListMatch.isEmpty()) {
						Thread.sleep(50);
						continue;
					}
					// Takes the oldest crop first.
					byte[] imgMat = imageListMatch.remove(0);

					List<MatchResult> candidates = new ArrayList<MatchResult>();
					JsonResult matchResult = JsonParse.getMatchResult(HttpSend.post(mMatchUrl, null, imgMat), candidates);
					// Code 10001 stops the worker and closes the screen through OUT_OF_DATE.
					if (matchResult.mCode == 10001) {
						mStopThread = true;
						myHandler.sendEmptyMessage(OUT_OF_DATE);
						break;
					}

					// Picks the candidate with the highest score.
					MatchResult best = null;
					for (MatchResult m : candidates) {
						if (best == null || m.mScore > best.mScore)
							best = m;
					}
					// Skips the crop on a nonzero code, when there is no candidate, or when the
					// best match is the last signed person within 60 seconds.
					if (matchResult.mCode != 0 || best == null || (best.mPersonID.equals(mLastPersonID)
							&& System.currentTimeMillis() - mLastSignTime < SIGN_INTERVAL)) {
						continue;
					}
					// Counts for different people build up separately. For example, matches A, B,
					// A sign in A on the third crop.
					if (countMatch(best.mPersonID) < MATCH_CNT) {
						continue;
					}

					// Counts are reset so the next person needs MATCH_CNT fresh matches.
					mMatchCounts.clear();
					// The time is stamped before the request, so even a failed record blocks
					// repeats for SIGN_INTERVAL.
					mLastPersonID = best.mPersonID;
					mLastSignTime = System.currentTimeMillis();
					// The record uses the matched candidate's tag as GuardianID and carries the
					// crop image.
					JsonResult result = JsonParse.getCommitApproval(HttpSend.post(mHRRecordAddUrl + "&GuardianID=" + best.mTag, null, imgMat));
					if (result.mCode == 0) {
						myHandler.obtainMessage(MSG_HR_SUCCESS, new MatcherResult(best.mPersonID, result.mDesc, best.mScore)).sendToTarget();
					} else {
						myHandler.sendEmptyMessage(MSG_HR_ADD_FAIL);
					}
					// Crops queued during the request most likely show the person just signed in,
					// so they are discarded.
					imageListMatch.clear();
				} catch (Exception ex) {
					// The loop continues with the next crop after reporting the error.
					myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
					ex.printStackTrace();
				}
			}
			Log.d(TAG, "Finish processing thread");
		}
	}

	private class MyHandler extends Handler {

		/**
		 * Runs on the UI thread, because the Handler is created during field initialization on
		 * that thread.
		 */
		public void handleMessage(Message message) {

			switch (message.what) {
				case MSG_NETWORK_EXCEPTION:
					if (isMessageShow) {
						showToast(R.string.msg_network_exception);
						isMessageShow = false;
					}
					break;

				case MSG_HR_SUCCESS:
					String text = ((MatcherResult) message.obj).getName() + ", " + getString(R.string.msg_hr_success);
					tvCountDown.setText(text);
					showToast(text);
					break;

				case MSG_HR_ADD_FAIL:
					showToast(R.string.msg_hr_add_fail);
					break;

				case OUT_OF_DATE:
					showToast(R.string.msg_out_of_date);
					finish();
					break;

				case MSG_CHECK_DETECTOR:
					// Only the starting type 0 is decided here. No OpenCV frame within two seconds
					// switches to Android detection and saves 2; frames seen save 1, so later
					// launches keep OpenCV without switching.
					if (!isOpenCVRun && mFaceDetectType == 0) {
						mFaceDetectType = 2;
						mSP.edit().putInt("FACE_DETECT_TYPE", mFaceDetectType).commit();
						initAndroidFaceDetect();
					} else if (isOpenCVRun && mFaceDetectType == 0) {
						mFaceDetectType = 1;
						mSP.edit().putInt("FACE_DETECT_TYPE", mFaceDetectType).commit();
					}
					break;
			}
		}
	}
}
