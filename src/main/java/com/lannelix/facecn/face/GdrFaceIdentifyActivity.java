/*
 * Runs one face check-in attempt. Face crops from the camera are posted to a remote one-to-many
 * match service, and on a match the same image is posted to a record service before the activity
 * closes. Crops come from either an OpenCV camera view with a cascade detector or the Android
 * camera face-detect callback, and both paths add JPEG bytes to the shared synchronized
 * imageListMatch. A background CameraWorker drains that list. A one-second Timer drives
 * timerHandler, which updates the countdown and gives up when time runs out. Worker outcomes reach
 * the UI thread as MyHandler messages, which show a toast and finish.
 */
package com.lannelix.facecn.face;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.camera.CameraInterface;
import com.lannelix.facecn.camera.CameraSurfaceView;
import com.lannelix.facecn.camera.FaceView;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.RequestResult;
import com.lannelix.facecn.util.CommonData;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

/**
 * Implements both camera listener interfaces. The FACE_DETECT_TYPE preference read in onCreate
 * decides which one actually receives frames: 0 and 1 use the OpenCV callbacks, and any other
 * value uses onDetectFace.
 */
@SuppressLint("NewApi")
public class GdrFaceIdentifyActivity extends BaseActivity  implements CameraBridgeViewBase.CvCameraViewListener2, CameraInterface.FaceDetectCallback{

	private static final String TAG = "FaceGuard::Activity";
	private String []aHint = new String[5];
	private String []aHint_zh = new String[5];
    public Timer enrollTimer = new Timer();
    public Timer   matchTimer = new Timer();
    public String strFaceIDs;

    /**
     * Period in milliseconds of the match timer. It also converts tick counts to seconds in the
     * countdown and in m_maxMaxIdentifyTimes.
     */
    public int m_interval = 1000;
    public int m_enroll_interval = 2000;
    public int m_intervalTimes = 0;
	public int m_MaxIdentifyTime = 20;
	/**
	 * Number of ticks allowed before timeout, computed in onCreate as m_MaxIdentifyTime * 1000 /
	 * m_interval, which is 20 * 1000 / 1000 = 20 ticks.
	 */
	public int m_maxMaxIdentifyTimes;
    private String strCountdown;
    public TextView tvCountDown;
    public TextView tvMyAddress;
	private ImageButton mSwitchCaremaButton, mBtnCancel;
	private boolean isCameraOpen = true;
	private Context mContext;

	//Match
	private List<byte[]> imageListMatch;
	private String mMatchUrl;
	private String mEmployeeID;
	private String mHRRecordAddUrl;
	private String mUUID, mDutyID;
	/**
	 * While true, the timeout check in timerHandler can fire. onDestroy clears it so a late tick
	 * cannot run the failure path.
	 */
	private boolean matchTimerFlag = true;
	private long req_start_time = 0, req_end_time = 0;
	private String app_token,hr_token;

	private String appID,serverIP;
	private int port;

	public enum Enroll_Mode {Create, Update;}

	private Enroll_Mode enroll_mode;
	private RequestResult mReqResult;

	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;

	private static final int PHOTO_CNT_ENROLL = 3; //Enroll
    private static final int COMMIT_REQUEST_SUCCESS = 8;
 	private static final int COMMIT_REQUEST_FAIL = 9;
	private static final int OUT_OF_DATE = 10;

	private boolean photoReady = false;
	private int    cnt_enroll = 0;
	/**
	 * Set by CameraWorker when the match service answers code 0. From then on the worker stops
	 * taking new images and posts the record request.
	 */
	private boolean matchSuccFlag = false;
	private Bitmap imageEnroll = null;
	private String personid = "";
	private String msgInfo = "";
	public boolean mbMatchCap = false; //Match
	public boolean mbEnrollCap = false; //Enroll
	private boolean  reSendFlag = false;
	private static final int PHOTO_CNT_MATCH = 3;
	private static final int ONE_IDENTIFY_SCORE = 35;
	/**
	 * Sent as the Threshold query parameter of the match URL.
	 */
	private static final int TWO_IDENTIFY_SCORE = 35;

    public enum Mode {Match, Enroll;}
    private Mode mode;
	private boolean isHasNetwork = true;
	private  Handler myHandler = new MyHandler();
	/**
	 * Codes for MyHandler. Together with COMMIT_REQUEST_SUCCESS, COMMIT_REQUEST_FAIL and
	 * OUT_OF_DATE they are all distinct values, so each lands in its own switch case.
	 */
	private static final int MSG_NETWORK_EXCEPTION = 1;
    private static final int MSG_HR_SUCCESS = 2;
	private static final int MSG_HR_LOCATION_FAIL = 3;
	private static final int MSG_HR_ADD_FAIL = 4;
	private static final int MSG_HR_SUCCESS_OUT_RANGE = 5;
	private static final int MSG_LOCATION_UPDATE = 6;
    private int nFrameNum=0;

	private Bitmap resultBitmap;

	private ProgressDialog mProgressDialog = null;
	private boolean networkflg = true;
	private boolean isMessageShow = true;

	private String mFaceDetectUrl;
	private String mCreatePersonUrl;
	private String mUpdatePersonUrl;

	public static final int NATIVE_DETECTOR = 1;
	public static final int JAVA_DETECTOR = 0;
	private static final String TAGRESULT = "result";

	private String[] mDetectorName;
	private static final Scalar FACE_RECT_COLOR     = new Scalar(0, 255, 0, 255);
	private Mat                    mRgba;
	private Mat                    mGray;
	private File                   mCascadeFile;
	private CascadeClassifier mJavaDetector;
	private DetectionBasedTracker mNativeDetector;

	private Bitmap mCacheBitmap;
	private int mDetectorType = JAVA_DETECTOR;
	private int mFaceDetectType=0;
	private CameraBridgeViewBase mOpenCvCameraView;
	/**
	 * Minimum face size as a fraction of frame height. onCameraFrame turns it into
	 * mAbsoluteFaceSize in pixels, for example 480 rows * 0.2 = 96.
	 */
	private float                  mRelativeFaceSize   = 0.2f;
	private int                    mAbsoluteFaceSize   = 0;

	private int                    mIdentifyNumber=0;
	private boolean       isOpenCVRun=false;
	private CameraSurfaceView surfaceView = null;
	private FaceView faceView;

	private Thread          mThread;
	private boolean         mStopThread;
	/**
	 * Zeroing mAbsoluteFaceSize makes the next camera frame recompute the pixel size from the new
	 * fraction.
	 */
	private  void setMinFaceSize(float faceSize) {
		mRelativeFaceSize = faceSize;
		mAbsoluteFaceSize = 0;
	}
	/************************************************人脸检测*****************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.face_identify_surface_view);
			mContext = this;

			faceView = (FaceView) findViewById(R.id.face_view);
			surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
			mOpenCvCameraView = (CameraBridgeViewBase) findViewById(R.id.face_enroll_surface_view);

			// Type 0 means OpenCV has not yet been confirmed on this device. timerHandler later
			// stores 1 if OpenCV frames arrived, or 2 to fall back to Android face detection.
			mFaceDetectType = mSP.getInt("FACE_DETECT_TYPE", 0);
			if (mFaceDetectType == 0 || mFaceDetectType == 1){
				faceView.setVisibility(View.GONE);
				surfaceView.setVisibility(View.GONE);
				mOpenCvCameraView.setCvCameraViewListener(this);
				initOpenCVLib();
			} else {
				initAndroidFaceDetect();
			}

			initView();

			// The list is created before mbMatchCap becomes true. OpenCV frames seen before then
			// skip the capture branch.
			imageListMatch = Collections.synchronizedList(new ArrayList<byte[]>());
			mbMatchCap = true;
			mode = Mode.Match;
			matchSuccFlag = false;
			strCountdown = this.getResources().getString(R.string.msg_face_identify_countdown);
			Log.d(TAG, "Starting processing thread");
			mStopThread = false;
			mThread = new Thread(new CameraWorker());
			mThread.start();

			String appIds = mSP.getString("APPID_GDR", "");
			String employeeIds = mSP.getString("EMPLOYEE_ID_GDR", "");
			String faceToken = mSP.getString("FACE_TOKEN_GDR", "");
			String hrToken = mSP.getString("HR_TOKEN_GDR", "");

			// The preferences hold parallel comma-separated lists, and the intent's "index" picks
			// one account from each. For example, "a,b" with index 1 gives "b". An index past any
			// list's end throws, and the catch below reports an init failure.
			String appId[] = appIds.split(",");
			String employeeId[] = employeeIds.split(",");
			String faceTokens[] = faceToken.split(",");
			String hrTokens[] = hrToken.split(",");

			Intent intent = getIntent();
			int index = intent.getIntExtra("index", 0);

			appID = appId[index];
			app_token = faceTokens[index];
			hr_token = hrTokens[index];
			mEmployeeID = employeeId[index];

			// The app token is URI-encoded because it goes in a query string. The tag parameter
			// restricts matching to this employee ID.
			mMatchUrl = "http://" + "203.0.113.10" + ":" + String.valueOf(8090) + "/Match/M1ToN?appid=" + appID
					+ "&token=" + URIencode.encodeURIComponent(app_token)
					+ "&Threshold=" + String.valueOf(TWO_IDENTIFY_SCORE);
			mMatchUrl += "&tag=" + mEmployeeID;

			mFaceDetectUrl = "http://" + "203.0.113.10" + ":"+ String.valueOf(8090) + "/Detect/ByImage?appid=" + appID
					+ "&token=" + URIencode.encodeURIComponent(app_token);
			mCreatePersonUrl = "http://" + "203.0.113.10" + ":" + String.valueOf(8090) + "/Person/Create?appid=" + appID
					+ "&token=" + URIencode.encodeURIComponent(app_token);
			mUpdatePersonUrl = "http://" + "203.0.113.10" + ":" + String.valueOf(8090) + "/Person/Update?appid=" + appID
					+ "&token=" + URIencode.encodeURIComponent(app_token);
			// The record request is authenticated with the separate HR token rather than the face
			// app token.
			mHRRecordAddUrl = "http://203.0.113.10:6080" + "/Record/Create"
					+ "?Token=" + URIencode.encodeURIComponent(hr_token);

			m_maxMaxIdentifyTimes = m_MaxIdentifyTime * 1000 / m_interval;
			matchTimerFlag = true; //开启match定时器轮询
			matchTimer = new Timer();
			// The first tick comes after one interval and then one every interval. MatchTimingTask
			// forwards each tick to timerHandler on the main thread.
			matchTimer.schedule(new MatchTimingTask(), m_interval, m_interval);

			showToast(R.string.msg_network_prompt);
			Log.d(TAG, "onCreate end");
		}catch (Exception e){
			showError(R.string.msg_init_fail);
		}
	}


	/**
	 * Switches the screen from the OpenCV view to the SurfaceView and FaceView overlay, and
	 * registers this activity to receive detected faces. It is reached from onCreate or from the
	 * second timer tick when OpenCV produced no frames.
	 */
	private void initAndroidFaceDetect(){

		mOpenCvCameraView.disableView();
		mOpenCvCameraView.setVisibility(View.GONE);

		faceView.setVisibility(View.VISIBLE);
		surfaceView.setVisibility(View.VISIBLE);

		//人脸检测
		CameraInterface.init(this);
		CameraInterface.getInstance().setFaceDetectCallback(this);
	}

	private void initOpenCVLib() {

		// If loading fails, no detector is built and the OpenCV camera is never enabled.
		// isOpenCVRun then stays false, which lets the second timer tick switch to Android
		// detection.
		boolean load = OpenCVLoader.initDebug();
		if (!load) {
			Log.i(TAG, "OpenCV loaded failed");
		} else{
			Log.i(TAG, "OpenCV loaded successfully");

			// Load native library after(!) OpenCV initialization
			System.loadLibrary("detection_based_tracker");

			try {
				// load cascade file from application resources
				InputStream is = getResources().openRawResource(R.raw.lbpcascade_frontalface);
				File cascadeDir = this.getDir("cascade", Context.MODE_PRIVATE);
				mCascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
				FileOutputStream os = new FileOutputStream(mCascadeFile);

				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = is.read(buffer)) != -1) {
					os.write(buffer, 0, bytesRead);
				}
				is.close();
				os.close();

				mJavaDetector = new CascadeClassifier(mCascadeFile.getAbsolutePath());
				// An empty classifier is discarded. With the default JAVA_DETECTOR type,
				// onCameraFrame then finds no faces.
				if (mJavaDetector.empty()) {
					Log.e(TAG, "Failed to load cascade classifier");
					mJavaDetector = null;
				} else
					Log.i(TAG, "Loaded cascade classifier from " + mCascadeFile.getAbsolutePath());

				mNativeDetector = new DetectionBasedTracker(mCascadeFile.getAbsolutePath(), 0);

				cascadeDir.delete();

			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "Failed to load cascade. Exception thrown: " + e);
			}

			// Prefers the front camera, then the back one. With neither, camIndex becomes -1 and a
			// toast is shown.
			if (CheckCamera.hasFrontFacingCamera()) {
				camIndex = CameraBridgeViewBase.CAMERA_ID_FRONT;
			}else if (CheckCamera.hasBackFacingCamera()){
				camIndex = CameraBridgeViewBase.CAMERA_ID_BACK;
			}else{
				showToast("\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0377");
				camIndex = -1;
			}

			mOpenCvCameraView.enableView();
			mOpenCvCameraView.setCameraIndex(camIndex);
		}
	}

	private void initView() {

		tvMyAddress = (TextView) findViewById(R.id.tv_my_address);
		tvCountDown = (TextView) findViewById(R.id.tv_face_identify_countdown);
		tvCountDown.setVisibility(View.VISIBLE);

		mSwitchCaremaButton =  (ImageButton) findViewById(R.id.btn_switch_camera);
		mSwitchCaremaButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeCamera();
			}
		});

		mBtnCancel =  (ImageButton) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Resets the tick count, cancels the match timer, and sets mStopThread so CameraWorker
		// leaves its loop. It then releases whichever camera path this screen used.
		try {
			m_intervalTimes = 0;
			matchTimer.cancel();
			matchTimerFlag = false;
			mStopThread = true;

			if (mFaceDetectType == 0 || mFaceDetectType == 1) {
				if (mOpenCvCameraView != null)
					mOpenCvCameraView.disableView();
			} else {
				//stop camera
				CameraInterface instance = CameraInterface.getInstance();
				instance.doStopCamera();
			}
		} catch (Exception e){e.printStackTrace();}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG into a fixed directory on external storage, creating
	 * the directory first. Any failure is only printed.
	 */
	public void SaveBitmap(Bitmap bmp, String fileName){
		File sdDirTime = new File("/sdcard/FaceGuard/images/");
		if (!sdDirTime.exists())
			sdDirTime.mkdirs();	
		
		try {
		        FileOutputStream out = new FileOutputStream(sdDirTime.getPath() + "/" + fileName);
		        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		        out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * inSampleSize 4 decodes at a quarter of each dimension, so a 640x480 image becomes 160x120.
	 * RGB_565 uses two bytes per pixel.
	 */
	public Bitmap base64ToBitmap(String base64Data){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTempStorage = new byte[100 * 1024];
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inSampleSize = 4;
		options.inInputShareable = true; 
		
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);//将字符串转换为byte数组
		InputStream isBm = new ByteArrayInputStream(bytes);
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, options);
		return bitmap;
	}
	
	/**
	 * A null context or no active network both give false.
	 */
	public boolean isNetworkConnected(Context context) {
	    if (context != null) {  
	    	ConnectivityManager lannelixNetInfo =    (ConnectivityManager) context
	    	                                      .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    	NetworkInfo activeNetworkInfo = lannelixNetInfo.getActiveNetworkInfo();
	        if (activeNetworkInfo != null) 
	        {
	        	return activeNetworkInfo.isAvailable();
	        }  
	    }
	    return false;  
	}
	/**
	 * Reports true when the mobile or Wi-Fi network is connecting or connected, and false
	 * otherwise, including for a null context.
	 */
	public boolean CheckNetworkState(Context context)  
	{  
		if (context != null) {  
			ConnectivityManager me = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo.State state = me.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();  
			//Judge Mobile
			if(state==NetworkInfo.State.CONNECTING)
				return true;		
			if(state==NetworkInfo.State.CONNECTED)
				return true;		
	    
			state = me.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
			//judge wifi
			if(state==NetworkInfo.State.CONNECTED)
				return true;
			if(state==NetworkInfo.State.CONNECTING)
				return true;	
		}
		return false;  
	}
	

	/**
	 * A UUID string is 36 characters long. substring(19, 36) keeps the last 17, the fourth group,
	 * its hyphen and the final 12 hex digits, for example "8f3a-0c1d2e3f4a5b".
	 */
	public String getUUID() {
		UUID uuid = UUID.randomUUID();
		
		String shortUUID = uuid.toString();
		shortUUID = shortUUID.substring(19,36);
		return shortUUID;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed to the superclass afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	

	
	/**
	 * Switches to enroll mode with capture on and the enroll counter at 0, and stops the match
	 * timer.
	 */
	private void EnrollReset() {
		isCameraOpen = true;
		mbEnrollCap = true;
		cnt_enroll = 0;
		mode = Mode.Enroll;
		strFaceIDs = "";

		matchTimer.cancel();
		tvCountDown.setText("\n\n\u05e2\ufffd\ufffd\ufffd\ufffd," + aHint_zh[cnt_enroll % 3]);

	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, so a new Timer is created before
	 * restarting the match ticks.
	 */
	private void MatchReset() {
		isCameraOpen = true;
		m_intervalTimes = 0;
		mode = Mode.Match;
		mbMatchCap = true;
		imageListMatch.clear();
		mOpenCvCameraView.setVisibility(View.VISIBLE);
		tvCountDown.setVisibility(View.VISIBLE);

		matchTimer = new Timer();
		matchTimer.schedule(new MatchTimingTask(), m_interval, m_interval);
	}

	/**
	 * In the OpenCV modes, the camera switches to the front one only from the back one. Any other
	 * camIndex, including front and -1, tries the back camera. In Android mode, (id + 1) % 2 flips
	 * between camera IDs 0 and 1, for example 0 to 1, and the camera is stopped, reopened and
	 * restarted at a 4:3 preview ratio.
	 */
	private void changeCamera(){

		if (mFaceDetectType == 0 || mFaceDetectType == 1) {

			if (camIndex == CameraBridgeViewBase.CAMERA_ID_BACK) {
				// switch front cameras
				if (CheckCamera.hasFrontFacingCamera()) {
					camIndex = CameraBridgeViewBase.CAMERA_ID_FRONT;
					mOpenCvCameraView.enableView();
					mOpenCvCameraView.setCameraIndex(CameraBridgeViewBase.CAMERA_ID_FRONT);
				} else
					showToast("没有前置摄像头");

			} else{
				// switch back cameras
				if (CheckCamera.hasBackFacingCamera()) {
					camIndex = CameraBridgeViewBase.CAMERA_ID_BACK;
					mOpenCvCameraView.enableView();
					mOpenCvCameraView.setCameraIndex(CameraBridgeViewBase.CAMERA_ID_BACK);
				} else
					showToast("没有后置摄像头");
			}
			// Hiding and then showing the view recreates its surface, which restarts the preview
			// with the new camera index.
			if (isCameraOpen){
				mOpenCvCameraView.setVisibility(View.GONE);
				mOpenCvCameraView.setVisibility(View.VISIBLE);
			}

		} else {
			int cameraId = (CameraInterface.getInstance().getCameraId() + 1) % 2;
			if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {

				if(CheckCamera.hasFrontFacingCamera()){
					CameraInterface.getInstance().doStopCamera();
					CameraInterface.getInstance().doOpenCamera(null, cameraId);
					CameraInterface.getInstance().doStartPreview(surfaceView.getSurfaceHolder(), 1.333f);
				}else{
					showToast("没有前置摄像头");
				}
			} else {
				if(CheckCamera.hasBackFacingCamera()){
					CameraInterface.getInstance().doStopCamera();
					CameraInterface.getInstance().doOpenCamera(null, cameraId);
					CameraInterface.getInstance().doStartPreview(surfaceView.getSurfaceHolder(), 1.333f);
				}else{
					showToast("没有后置摄像头");
				}

			}
		}

	}

	/**
	 * Shows the employee name with a success text or a failure text, then closes the screen. The
	 * timeout path calls it with false.
	 */
	private void MatchResponse(boolean success) {

		if (success){
			showToast(mSP.getString("EMPLOYEE_NAME", "") + ", " + this.getResources().getString(R.string.msg_hr_success));
		}else{
			showToast(R.string.msg_sn_fail);
		}
		finish();
	}

	private boolean isLocInRange(double srcLat, double srcLng, double dstLat, double dstLng, int distance) {
		// True when the CommonData.gps2m value for the two coordinate pairs is at most distance.
		// Equal counts as in range.
		return CommonData.gps2m(srcLat, srcLng, dstLat, dstLng) <= distance;
	}

	/**
	 * Encodes the whole bitmap as a quality-100 JPEG. These bytes are what the match and record
	 * requests post.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	private int camIndex = 0;
	@Override
	public void onCameraViewStarted(int width, int height) {
		// The cache bitmap matches the frame size because Utils.matToBitmap needs the destination
		// to have the Mat's dimensions.
		mGray = new Mat(height, width, CvType.CV_8UC4);
		mRgba = new Mat(height, width, CvType.CV_8UC4);

		mCacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	}

	@Override
	public void onCameraViewStopped() {
		mGray.release();
		mRgba.release();
	}

	@Override
	public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {

		// Runs on the camera thread for every frame. Setting isOpenCVRun tells the second timer
		// tick that OpenCV delivers frames on this device.
		mRgba = inputFrame.rgba();
		mGray = inputFrame.gray();
		isOpenCVRun = true;
		nFrameNum++;
		// The pixel size is computed on the first frame. If rounding gives 0 (a frame under 3
		// rows), the size stays 0 and is tried again on the next frame.
		if (mAbsoluteFaceSize == 0) {
			int height = mGray.rows();
			if (Math.round(height * mRelativeFaceSize) > 0) {
				mAbsoluteFaceSize = Math.round(height * mRelativeFaceSize);
			}
			mNativeDetector.setMinFaceSize(mAbsoluteFaceSize);
		}

		MatOfRect faces = new MatOfRect();
		
		if (mDetectorType == JAVA_DETECTOR) {
			// Scale factor 1.2, 4 neighbours, flag 2, and a square minimum size of
			// mAbsoluteFaceSize with no maximum.
			if (mJavaDetector != null)
				mJavaDetector.detectMultiScale(mGray, faces, 1.2, 4, 2, // objdetect.CV_HAAR_SCALE_IMAGE
						new Size(mAbsoluteFaceSize, mAbsoluteFaceSize), new Size());
		}
		else if (mDetectorType == NATIVE_DETECTOR) {
			if (mNativeDetector != null)
			  mNativeDetector.detect(mGray, faces);
		}
		else {
			Log.e(TAG, "Detection method is not selected!");
		}

		org.opencv.core.Rect[] facesArray = faces.toArray();
		Utils.matToBitmap(mRgba, mCacheBitmap);
		// Only the first detected face is cropped, and only while match or enroll capture is on.
		if(facesArray.length > 0 && (mbMatchCap || mbEnrollCap)) {
			try{
				if (null != mCacheBitmap) {

					int w = facesArray[0].width, h = facesArray[0].height;
					// A face narrower than 120 pixels returns straight away, so that frame is
					// neither captured nor marked with rectangles.
					if(w < 120) {
						return mRgba;
					}

					// Each side gets a 10% margin, clamped to the bitmap. For example, a face at
					// (200, 100), 150x150, in a 640x480 frame: x_ex = 15, x = 185, y = 85, right =
					// 365 and bottom = 265, giving a 180x180 crop.
					int x_ex = (int)(w*0.1);
					int y_ex = (int)(h*0.1);
					int tw = mCacheBitmap.getWidth(), th =  mCacheBitmap.getHeight();

					int x = facesArray[0].x - x_ex <= 0 ? 0 : facesArray[0].x - x_ex;
					int y = facesArray[0].y - y_ex <= 0 ? 0 : facesArray[0].y - y_ex;
					int w2 = (facesArray[0].x+facesArray[0].width + x_ex) > tw ? tw : (facesArray[0].x+facesArray[0].width + x_ex);
					int h2 = (facesArray[0].y+facesArray[0].height+y_ex) > th  ? th : (facesArray[0].y+facesArray[0].height+y_ex);

					w2 = w2 - x;
					h2 = h2 - y;

					Utils.matToBitmap(mRgba, mCacheBitmap);

					Bitmap bitmap = Bitmap.createBitmap(mCacheBitmap, x, y, w2, h2);
					// Only match mode stores crops, and only while fewer than three are queued. In
					// enroll mode the crop is made but not stored.
					if (mode == Mode.Match){
						if (imageListMatch.size()< PHOTO_CNT_MATCH){
							byte[] imgMat = Bitmap2Bytes(bitmap);
							imageListMatch.add(imgMat);
							bitmap.recycle();
						}
					}
				}
			}catch(Exception e) {
				Log.e(TAG, "Mat type: " + mRgba);
				Log.e(TAG, "Utils.matToBitmap() throws an exception: " + e.getMessage());
			}
		}	
		// Draws a green box around every detected face on the frame returned for display.
		for (int i = 0; i < facesArray.length; i++)
			Imgproc.rectangle(mRgba, facesArray[i].tl(), facesArray[i].br(), FACE_RECT_COLOR, 2);

        if (mode == Mode.Enroll) {
			Imgproc.putText(mRgba, aHint[cnt_enroll % 3], new Point(mRgba.width()/2-aHint[cnt_enroll % 3].length()/2*20, 50), 3, 1, new Scalar(255, 0, 0, 0));
        }
		
		return mRgba;
	}

	private class CameraWorker implements Runnable {

		@Override
		public void run() {

			int retryCount = 0, maxRetry = 5;
			byte[] imgMat = null;
			while(!mStopThread) {
				try {
					// Takes the oldest queued image. Code 0 marks success and clears the queue.
					// Code 10001 reports OUT_OF_DATE and leaves the loop. Any other code drops
					// that image and the next one is tried.
					if(!matchSuccFlag && !imageListMatch.isEmpty()) {

						imgMat = imageListMatch.get(0);
						imageListMatch.remove(0);

						JsonResult matchResult = JsonParse.getResult(HttpSend.post(mMatchUrl, null, imgMat));
						if (matchResult.mCode == 0){
							matchSuccFlag = true;
							imageListMatch.clear();
						}else if (matchResult.mCode == 10001){
							mStopThread = true;
							myHandler.sendEmptyMessage(OUT_OF_DATE);
							break;
						}
					}

					// After a match, imgMat still holds the matched image, and those same bytes
					// are posted to the record service. Either reply ends the loop.
					if (matchSuccFlag) {

						JsonResult result = JsonParse.getResult(HttpSend.post(mHRRecordAddUrl, null, imgMat));
						if (result.mCode == 0) {
							myHandler.sendEmptyMessage(MSG_HR_SUCCESS);
						} else {
							myHandler.sendEmptyMessage(MSG_HR_ADD_FAIL);
						}

						mStopThread = true;
					}
				} catch (Exception ex) {
					myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
					ex.printStackTrace();
					retryCount++;

					if(retryCount > maxRetry)
						mStopThread = true;
				}
			}
			Log.d(TAG, "Finish processing thread");
		}
	}

	/**
	 * Fires on the Timer thread and posts what = 2 so the main thread turns enroll capture on and
	 * cancels enrollTimer.
	 */
	public class EnrollTimingTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 2;
			timerHandler.sendMessage(message);
		}
	}

	/**
	 * Created during field initialization on the main thread, so it processes timer ticks there
	 * and can update views.
	 */
	Handler timerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what== 1) {
				// Remaining seconds are computed before the increment: tick 1 shows 20, and tick 6
				// shows 20 - 5 * 1000 / 1000 = 15.
				String strTime = String.format(strCountdown + "%d", m_MaxIdentifyTime -m_intervalTimes * m_interval / 1000);
				tvCountDown.setText(strTime);
				m_intervalTimes++;

				// On the second tick, type 0 is resolved. With no OpenCV frame yet, detection
				// switches to the Android path and 2 is saved. Otherwise 1 is saved, so later
				// launches skip this probe.
				if (m_intervalTimes==2){
					if (!isOpenCVRun&& mFaceDetectType ==0){
						mFaceDetectType = 2;
						SharedPreferences.Editor editor = mSP.edit();
						editor.putInt("FACE_DETECT_TYPE", mFaceDetectType);
						editor.commit();
						initAndroidFaceDetect();
					}else if (isOpenCVRun&& mFaceDetectType ==0) {
						mFaceDetectType = 1;
						SharedPreferences.Editor editor = mSP.edit();
						editor.putInt("FACE_DETECT_TYPE", mFaceDetectType);
						editor.commit();
					}
				}

				// The failure path runs once the count passes m_maxMaxIdentifyTimes, on the 21st
				// tick with the default values, unless onDestroy has cleared matchTimerFlag.
				if (m_intervalTimes > m_maxMaxIdentifyTimes && matchTimerFlag) {
					m_intervalTimes = 0;
					mbMatchCap = false;
					matchTimer.cancel();
					MatchResponse(false);
					finish();
				}

			}
			else if (msg.what == 2){
                mbEnrollCap = true;
                enrollTimer.cancel();
            }
			super.handleMessage(msg);
		}

	};

	/**
	 * Turns enroll capture off and cancels enrollTimer, from the Timer thread.
	 */
	public class EnrollTask extends TimerTask {
		@Override
		public void run() {
			mbEnrollCap = false;
			enrollTimer.cancel();
		}
	}

	/**
	 * Runs on the Timer thread. It only posts what = 1, leaving all view and state work to
	 * timerHandler.
	 */
	public class MatchTimingTask extends TimerTask {
		@Override
		public void run() {
			//获取Message对象
			Message message=new Message();
			message.what= 1;
			timerHandler.sendMessage(message);
		}
	}

	/**
	 * Receives worker outcomes on the main thread. Every case except MSG_NETWORK_EXCEPTION ends
	 * the activity.
	 */
	private class MyHandler extends Handler{

        public void handleMessage(Message message){

            switch(message.what){
                case MSG_NETWORK_EXCEPTION:
					// isMessageShow limits the network error toast to one per activity, however
					// many retries fail.
					if (isMessageShow)
					{
						showToast(R.string.msg_network_exception);
						isMessageShow = false;
					}
                    break;

                case MSG_HR_SUCCESS:
					matchTimer.cancel();
					showToast(mSP.getString("EMPLOYEE_NAME", "") + ", " + GdrFaceIdentifyActivity.this.getResources().getString(R.string.msg_hr_success));
                    finish();
                    break;

				case MSG_HR_LOCATION_FAIL:
					showToast(R.string.msg_gps_location_fail);
					finish();
					break;
				case MSG_HR_ADD_FAIL:
					showToast(R.string.msg_hr_add_fail);
					finish();
					break;
 		case MSG_HR_SUCCESS_OUT_RANGE:
     		matchTimer.cancel();
     		showToast(R.string.msg_sn_invalide_prompt);
     		finish();
     		break;
 		         case COMMIT_REQUEST_SUCCESS:
                     showToast(R.string.msg_approval_commit);
                     finish();
                     break;

                 // Builds its toast from mReqResult, so whoever sends this code must set
                 // mReqResult first.
                 case COMMIT_REQUEST_FAIL:
                     hideProgress();
                     showToast(GdrFaceIdentifyActivity.this.getResources().getString(R.string.msg_commit_fail) + ":("
                     + mReqResult.mCode + ")" + mReqResult.mErrorDesc);
                     enrollTimer.cancel();
                     finish();
                     break;
			case OUT_OF_DATE:
				showToast(R.string.msg_out_of_date);
				finish();
				break;
		}
	}
}


	/**
	 * The Android detection callback. Each non-null face is cropped from the camera bitmap and
	 * queued while fewer than three images are waiting. The rectangle is then replaced with screen
	 * coordinates for the FaceView overlay.
	 */
	@Override
	public void onDetectFace(Bitmap bitmap, Rect[] rects) {

		try {
			if (rects != null) {
				for (int i = 0; i < rects.length; i++) {
					if (rects[i] != null) {

						if (imageListMatch.size() < PHOTO_CNT_MATCH){
							if (bitmap != null) {
								// Cropping has to happen before TranslateFaceRect, because that
								// call overwrites the rectangle in place with screen coordinates.
								Bitmap target = getCropImage(bitmap, rects[i]);

								byte[] imgMat = Bitmap2Bytes(target);
								imageListMatch.add(imgMat);
								target.recycle();
							}
						}

						rects[i] = TranslateFaceRect(rects[i], faceView);
					}
				}
			}

			faceView.setFaces(rects);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 将摄像头检测到的人脸坐标转换为屏幕的坐标
	 */
	static Rect TranslateFaceRect(Rect face, View faceView) {

		if (face != null) {

			//doStartPreview 预览大小
			Camera.Size size = CameraInterface.getInstance().getCameraParams().getPreviewSize();

			//surfaceview填充屏幕情况
			Camera.Size surface = CameraInterface.getInstance().getPreviewContentSize();

			float wRate=(float)surface.width/size.height;
			float hRate=(float)surface.height/size.width;

			float mMaxScaleRate = Math.max(wRate, hRate);
			float mMinScaleRate = Math.min(wRate, hRate);
			float mScaleRate = mMaxScaleRate / mMinScaleRate;

			Matrix mMatrix = new Matrix();
			mMatrix.postScale(wRate, hRate);
			mMatrix.postScale(mScaleRate, 1.0f);
			mMatrix.postTranslate((surface.width - surface.width * mScaleRate) / 2, 0);
			mMatrix.postTranslate((faceView.getWidth() - surface.width) / 2,
					(faceView.getHeight() - surface.height) / 2);

			RectF rect = new RectF(face);
			//转换矩阵
			mMatrix.mapRect(rect);

			if (CameraInterface.getInstance().getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// For the front camera, we need to flip it to mirror the picture
				Matrix matrix = new Matrix();
				matrix.setValues(new float[]{ -1,0,0, 0,1,0, 0,0,1 });
				matrix.mapRect(rect);
				rect.offset(faceView.getWidth(), 0.0f);
			}

			//结果写回原来的face
			rect.round(face);
		}

		return face;
	}


	/**
	 * Widens the face box by 20% of its width on the left and right, and by x_ex, which is based
	 * on width, at the top. The bottom is extended by three times the height margin. For example,
	 * a 200x200 face at (100, 100) in a 720x1280 bitmap gives x_ex = y_ex = 40, a crop from (60,
	 * 60) to (340, 420), so 280x360. The result is null when bitmap is null or cropping throws.
	 */
	static Bitmap getCropImage(Bitmap bitmap, Rect rect) {

		Bitmap template = null;
		try {
			if (bitmap != null) {
				int w = rect.width();
				int h = rect.height();
				int x_ex = (int)(w*0.2);
				int y_ex = (int)(h*0.2);
				int tw = bitmap.getWidth(), th = bitmap.getHeight();

				int x = rect.left - x_ex <= 0 ? 0 : rect.left - x_ex;
				int y = rect.top - x_ex <= 0 ? 0 : rect.top - x_ex;

				int x2 = (rect.left+rect.width() + x_ex) > tw ? tw : (rect.left+rect.width() + x_ex);
				int y2 = (rect.top+rect.height()+y_ex * 3) > th  ? th : (rect.top+rect.height()+y_ex * 3);

				w = x2- x;
				h = y2 - y;

				template = Bitmap.createBitmap(bitmap, x, y, w, h);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return template;
	}
}
