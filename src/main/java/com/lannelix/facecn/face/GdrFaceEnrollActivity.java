/*
 * Guides a parent through capturing three face crops (front, looking up, looking down) from the
 * CameraInterface preview. On OK it uploads each crop to the face server to get a FaceID, then
 * submits the comma-joined IDs as an enrollment request. onDetectFace takes a crop only while
 * mbEnrollCap is set; it then clears the flag and posts MSG_FACE_DETECT_SUC, and the handler adds
 * a thumbnail, advances the hint and starts a timer whose MSG_ENROLL_CAP reopens capture. Network
 * work runs on CommitRequestThread and reports back through myHandler; initUrl and commit are
 * overridable, so TchFaceEnrollActivity reuses the same capture flow.
 */
package com.lannelix.facecn.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.camera.CameraInterface;
import com.lannelix.facecn.camera.CameraSurfaceView;
import com.lannelix.facecn.camera.FaceView;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.RequestResult;
import com.lannelix.facecn.util.FileUtil;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.opencv.android.CameraBridgeViewBase;

/**
 * 家长录入人脸：依次采集正脸、抬头、低头三张人脸，逐张上传人脸服务器检测得到 FaceID，
 * 再向服务器提交人脸录入申请，等待老师审批。
 */
@SuppressLint("NewApi")
public class GdrFaceEnrollActivity extends BaseActivity implements CameraInterface.FaceDetectCallback {

	/**
	 * Also the length of HINT_IMAGES; both it and the hint string array are indexed by cnt_enroll.
	 */
	protected static final int PHOTO_CNT_ENROLL = 3; //Enroll
	private static final int[] HINT_IMAGES = {R.drawable.ic_positive, R.drawable.ic_look_up, R.drawable.ic_look_down};

	private static final int MSG_NETWORK_EXCEPTION = 1;
	private static final int MSG_ENROLL_CAP = 2;
	private static final int MSG_FACE_DETECT_SUC = 5;
	protected static final int COMMIT_REQUEST_SUCCESS = 8;
	protected static final int COMMIT_REQUEST_FAIL = 9;
	public static final int RESULT_CODE = 1;

	/**
	 * A new Timer is created for each pause, because a cancelled Timer cannot schedule again.
	 * Reset and onDestroy cancel whichever Timer is current.
	 */
	public Timer enrollTimer = new Timer();
	/**
	 * Delay in milliseconds after each capture before capture reopens, giving the user time to
	 * turn their head.
	 */
	public int m_enroll_interval = 2000;
	/**
	 * Gate shared between the camera callback and the handler: true means the next detected face
	 * may be captured.
	 */
	public boolean mbEnrollCap = true;
	/**
	 * Mirrors mFaceImages.size() as last seen by the handler. OK is accepted only once it reaches
	 * PHOTO_CNT_ENROLL.
	 */
	private int cnt_enroll = 0;
	private String[] aHint;

	/**
	 * Filled by onDetectFace. Index 0 is the front face, which is later saved as the avatar.
	 */
	protected List<Bitmap> mFaceImages = new ArrayList<Bitmap>();
	/**
	 * Filled with the server's error code and description on failure, and read when building the
	 * COMMIT_REQUEST_FAIL toast.
	 */
	protected RequestResult mReqResult = new RequestResult();
	/**
	 * Passed to setResult on success. This class adds no extras to it; subclasses may.
	 */
	protected Intent mResultData = new Intent();
	protected int mSuccessMsg = R.string.msg_approval_commit;
	protected int mFailMsg = R.string.msg_commit_fail;
	protected String mFaceDetectUrl;
	private String mCommitUrl;
	private String mEmployeeID;

	private Context mContext;
	private TextView tipTextView;
	private ImageView ivHint;
	private LinearLayout mFaceImageLayout;
	protected CameraSurfaceView surfaceView = null;
	private FaceView faceView;
	private CameraBridgeViewBase mOpenCvCameraView;

	protected Handler myHandler = new MyHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup, such as a missing view or a camera failure, becomes an error
		// prompt instead of a crash.
		try {
			setContentView(R.layout.face_enroll_surface_view);
			mContext = this;
			faceView = (FaceView) findViewById(R.id.face_view);
			surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
			mOpenCvCameraView = (CameraBridgeViewBase) findViewById(R.id.face_enroll_surface_view);
			aHint = getResources().getStringArray(R.array.msg_face_enroll_hint);

			initAndroidFaceDetect();
			initView();
			// Runs after the views are found because the subclass override of initUrl uses
			// surfaceView.
			initUrl();
		} catch (Exception e) {
			showError(R.string.msg_init_fail);
		}
	}

	/** 家长所在学校（第一个）的人脸服务器和 HR 服务器地址 */
	protected void initUrl() {
		// Each preference may hold a comma-separated list, and only the first entry is used. For
		// example, "A1,B2" gives "A1", and a missing key gives "".
		String appID = mSP.getString("APPID_GDR", "").split(",")[0];
		String faceToken = mSP.getString("FACE_TOKEN_GDR", "").split(",")[0];
		String hrToken = mSP.getString("HR_TOKEN_GDR", "").split(",")[0];
		// Used as the file name of the avatar saved after a successful commit.
		mEmployeeID = mSP.getString("EMPLOYEE_ID", "");

		// Tokens are URI-encoded because they are placed in the query string.
		mFaceDetectUrl = "http://" + "203.0.113.10" + ":" + String.valueOf(8090) + "/Detect/ByImage?appid=" + appID
				+ "&token=" + URIencode.encodeURIComponent(faceToken);
		mCommitUrl = "http://203.0.113.10:6080" + "/Signature/Create"
				+ "?Token=" + URIencode.encodeURIComponent(hrToken);
	}

	private void initAndroidFaceDetect() {
		// The OpenCV camera view is disabled and hidden so that only the CameraInterface preview
		// uses the camera.
		mOpenCvCameraView.disableView();
		mOpenCvCameraView.setVisibility(View.GONE);

		faceView.setVisibility(View.VISIBLE);
		surfaceView.setVisibility(View.VISIBLE);
		// init must run before getInstance; CameraSurfaceView reads the same instance when its
		// surface is created.
		CameraInterface.init(this);
		CameraInterface.getInstance().setFaceDetectCallback(this);
	}

	private void initView() {
		tipTextView = (TextView) findViewById(R.id.tv_face_hint);
		ivHint = (ImageView) findViewById(R.id.iv_face);
		mFaceImageLayout = (LinearLayout) findViewById(R.id.ll_image_enroll_list);
		showHint();

		ImageButton btnSwitch = (ImageButton) findViewById(R.id.btn_switch_camera);
		btnSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCamera();
			}
		});

		Button btnReset = (Button) findViewById(R.id.btnReset);
		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EnrollReset();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Network calls may not run on the Android UI thread, so the upload is started on
				// a separate thread.
				if (cnt_enroll < PHOTO_CNT_ENROLL) {
					showToast(R.string.msg_please_collect_three_faces_first);
				} else {
					new Thread(new CommitRequestThread()).start();
				}
			}
		});
	}

	// 当前这张的提示：文字和图示
	private void showHint() {
		// After the third capture the index would run past the hint arrays, so the finish text is
		// shown instead and the last icon stays.
		if (cnt_enroll < PHOTO_CNT_ENROLL) {
			tipTextView.setText(aHint[cnt_enroll]);
			ivHint.setImageResource(HINT_IMAGES[cnt_enroll]);
		} else {
			tipTextView.setText(R.string.msg_face_collect_finish);
		}
	}

	private void EnrollReset() {
		// Cancels any pending reopen. mbEnrollCap is then set directly, so capture restarts at
		// once with the front-face hint.
		enrollTimer.cancel();
		mFaceImages.clear();
		mFaceImageLayout.removeAllViews();
		cnt_enroll = 0;
		mbEnrollCap = true;
		showHint();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a pending timer thread and releases the camera when the screen goes away.
		enrollTimer.cancel();
		CameraInterface.getInstance().doStopCamera();
	}

	@Override
	public void onDetectFace(Bitmap bitmap, Rect[] rects) {
		try {
			if (rects != null) {
				for (int i = 0; i < rects.length; i++) {
					if (rects[i] != null) {
						// 每次只采集一张，两张之间留出转动头部的时间
						if (mbEnrollCap && mFaceImages.size() < PHOTO_CNT_ENROLL) {
							Bitmap target = GdrFaceIdentifyActivity.getCropImage(bitmap, rects[i]);
							if (target != null) {
								mbEnrollCap = false;
								mFaceImages.add(target);
								myHandler.sendEmptyMessage(MSG_FACE_DETECT_SUC);
							}
						}
						// Each non-null rect is converted in place to faceView coordinates. This
						// happens after cropping, because the crop needs the rect in bitmap
						// coordinates.
						rects[i] = GdrFaceIdentifyActivity.TranslateFaceRect(rects[i], faceView);
					}
				}
			}
			faceView.setFaces(rects);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void changeCamera() {
		// Toggles between camera ids 0 and 1. Android defines back as 0 and front as 1, so (0+1)%2
		// picks front and (1+1)%2 picks back.
		int cameraId = (CameraInterface.getInstance().getCameraId() + 1) % 2;
		boolean has = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? CheckCamera.hasFrontFacingCamera()
				: CheckCamera.hasBackFacingCamera();
		if (has) {
			// The current camera is released before the other one is opened and previewed on the
			// same surface.
			CameraInterface.getInstance().doStopCamera();
			CameraInterface.getInstance().doOpenCamera(null, cameraId);
			CameraInterface.getInstance().doStartPreview(surfaceView.getSurfaceHolder(), 1.333f);
		} else {
			showToast(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? "没有前置摄像头" : "没有后置摄像头");
		}
	}

	/**
	 * 逐张上传检测人脸，返回以逗号分隔的 FaceID；某张没有检测到人脸时记下应答的错误并返回 null
	 */
	protected String detectFaces() throws Exception {
		// IDs "a", "b" and "c" build "a,b,c"; a comma is added only once faceIDs is non-empty.
		String faceIDs = "";
		for (Bitmap image : mFaceImages) {
			String strJson = HttpSend.post(mFaceDetectUrl, null, image);
			String faceID = JsonParse.getFaceID(strJson);
			// An empty FaceID means no face was found in that image. The server's code and
			// description are kept for the failure toast, and the remaining images are not sent.
			if (faceID.isEmpty()) {
				JsonResult result = JsonParse.getResult(strJson);
				mReqResult.mCode = String.valueOf(result.mCode);
				mReqResult.mErrorDesc = result.mDesc;
				return null;
			}
			faceIDs += (faceIDs.isEmpty() ? "" : ",") + faceID;
		}
		return faceIDs;
	}

	/** 提交人脸录入申请，成功时把正脸存为本人头像 */
	protected void commit() throws Exception {
		String faceIDs = detectFaces();
		// The enrollment request is sent only when every image got an ID, because the && stops on
		// a null result from detectFaces.
		if (faceIDs != null && JsonParse.getRequestApproval(HttpSend.post(mCommitUrl + "&faceID=" + faceIDs, null), mReqResult)) {
			// The avatar is written only after the server approves the request.
			FileUtil.SaveImage(mContext, mFaceImages.get(0), mEmployeeID + ".jpg");
			myHandler.sendEmptyMessage(COMMIT_REQUEST_SUCCESS);
		} else {
			myHandler.sendEmptyMessage(COMMIT_REQUEST_FAIL);
		}
	}

	// 提交申请多线程
	private class CommitRequestThread implements Runnable {
		@Override
		public void run() {
			try {
				// showProgress posts to the UI thread itself, so it can be called from this
				// worker. Exceptions from detection or commit end up here, and the handler then
				// hides the progress.
				showProgress(R.string.msg_commiting);
				commit();
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
			}
		}
	}

	/**
	 * Fires once after m_enroll_interval. It only posts a message, so the capture flag is changed
	 * on the UI thread.
	 */
	public class EnrollTimingTask extends TimerTask {
		@Override
		public void run() {
			myHandler.sendEmptyMessage(MSG_ENROLL_CAP);
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_FACE_DETECT_SUC:
					// Read from the list size rather than incremented, so cnt_enroll matches the
					// number of stored crops. The newest crop is at cnt_enroll - 1.
					cnt_enroll = mFaceImages.size();
					ImageView imgv = new ImageView(mContext);
					imgv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					imgv.setAdjustViewBounds(true);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(5, 5, 5, 5);
					imgv.setLayoutParams(params);
					imgv.setImageBitmap(mFaceImages.get(cnt_enroll - 1));
					mFaceImageLayout.addView(imgv);
					showHint();
					// No pause is scheduled after the third capture, which leaves mbEnrollCap
					// false so no more crops are taken until reset.
					if (cnt_enroll < PHOTO_CNT_ENROLL) {
						enrollTimer = new Timer();
						enrollTimer.schedule(new EnrollTimingTask(), m_enroll_interval);
					}
					break;
				case MSG_ENROLL_CAP:
					mbEnrollCap = true;
					// The task has already run once; cancelling ends the timer's thread.
					enrollTimer.cancel();
					break;
				case COMMIT_REQUEST_SUCCESS:
					hideProgress();
					showToast(mSuccessMsg);
					// Only the success path returns RESULT_CODE. Cancel and failure finish with
					// Android's default cancelled result.
					setResult(RESULT_CODE, mResultData);
					finish();
					break;
				case COMMIT_REQUEST_FAIL:
					hideProgress();
					// For example, code "3" with description "no face" shows the failure text
					// followed by ":(3)no face".
					showToast(getResources().getString(mFailMsg) + ":(" + mReqResult.mCode + ")" + mReqResult.mErrorDesc);
					finish();
					break;
				// Unlike the commit outcomes, a network exception keeps the screen open so OK can
				// be pressed again.
				case MSG_NETWORK_EXCEPTION:
					hideProgress();
					showToast(R.string.msg_network_exception);
					break;
			}
		}
	}
}
