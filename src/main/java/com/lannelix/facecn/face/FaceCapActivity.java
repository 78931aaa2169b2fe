/*
 * Captures a single cropped face picture and returns it to the calling activity through a private
 * file. onCreate hides and disables the OpenCV camera view and registers this activity as the
 * CameraInterface face callback, so detections arrive in onDetectFace. onCameraFrame is an
 * alternative path that runs OpenCV cascade detection on each frame while the OpenCV view is
 * active. Both paths crop a detected face into mFaceImage and post MSG_FACE_DETECT_SUC to
 * myHandler, which shows the thumbnail. mFaceImage acts as a latch: while it is non-null, new
 * detections do not replace it, and the Reset button recycles it to allow another capture.
 */
package com.lannelix.facecn.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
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
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

/**
 * Implements both the OpenCV per-frame listener and the CameraInterface face callback, so either
 * camera path can feed the same capture latch and thumbnail handler.
 */
@SuppressLint("NewApi")
public class FaceCapActivity extends BaseActivity implements
	CameraBridgeViewBase.CvCameraViewListener2,CameraInterface.FaceDetectCallback {

	private static final String TAG = "FaceGuard::Activity";
	
	public Timer matchTimer;// 对比计时
	public int m_interval = 1000;// timerTask提交的时间间隔
	public int m_intervalTimes = 0;// 计时器触发次数

	private SharedPreferences preferences;// 存储偏好设置
	private boolean isCameraOpen = true;// 相机状态
	
	public TextView tipTextView;
	private Button btn_cancel;
	private Button btn_ok; 
	private Button btn_reset; 	

	private LinearLayout mFaceImageLayout;
	private ImageButton mSwitchCaremaButton;
	
	/**
	 * Allocated when the OpenCV view starts, then pointed at each frame's own Mats in
	 * onCameraFrame.
	 */
	private Mat mRgba;
	private Mat mGray;
	/**
	 * Sized to the OpenCV frame in onCameraViewStarted, because Utils.matToBitmap needs a bitmap
	 * with the same dimensions as the Mat.
	 */
	private Bitmap mCacheBitmap;
	
	private File mCascadeFile;
	private CascadeClassifier mJavaDetector;
	private DetectionBasedTracker mNativeDetector;

	private String[] mDetectorName;

	/**
	 * Minimum face height as a fraction of frame height; an mAbsoluteFaceSize of 0 means the pixel
	 * size has not been derived yet, and onCameraFrame derives it on the next frame.
	 */
	private float mRelativeFaceSize = 0.2f;
	private int mAbsoluteFaceSize = 0;

	private CameraBridgeViewBase mOpenCvCameraView;
	private int camIndex = 0;
	
	/**
	 * Counts OpenCV frames so that the first five can be skipped.
	 */
	private int nFrameNum=0;
	
	private static final Scalar FACE_RECT_COLOR = new Scalar(0, 255, 0, 255);
	private static final int MSG_FACE_DETECT_SUC = 5;
	
	private CameraSurfaceView surfaceView = null;

	private int mDetectorType = JAVA_DETECTOR;
	
	/**
	 * Capture latch: null means the next detected face is stored; non-null means a face is held
	 * until Reset, OK or onDestroy.
	 */
	private Bitmap mFaceImage = null;
	private Context mContext;
	
	private int mFaceDetectType=0;
	
	private boolean isOpenCVRun=false;
	
	private FaceView faceView;
	
	public static final int JAVA_DETECTOR = 0;
	public static final int NATIVE_DETECTOR = 1;
	
	/**
	 * Passed to setResult as the result code, so the caller sees 1 rather than RESULT_OK.
	 */
	public static final int RESULT_CODE = 1;
	private static final String TAGRESULT = "result";

	@Override
	public void onDetectFace(Bitmap b, Rect[] rects) {
		try {
			if(rects!=null){
				for(int i=0;i<rects.length;i++){
					if(rects[i]==null) continue;
					// Cropping must happen before TranslateFaceRect, because the crop needs image
					// coordinates and the translation overwrites this same Rect with view
					// coordinates.
					Bitmap bCrop = getCropImage(b, rects[i]);
					// Only the first crop is kept; later crops are dropped until Reset clears
					// mFaceImage.
					if (mFaceImage == null) {
						mFaceImage = bCrop;
						myHandler.sendEmptyMessage(MSG_FACE_DETECT_SUC);
					}
					rects[i] = TranslateFaceRect(rects[i]);
				}
			}
			faceView.setFaces(rects);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	// 将识别到的人脸坐标转换到屏幕(faceView)坐标上
	/*   图片识别:
		  1.图片总是以屏幕不改变的角度放置 
		  2.图片比屏幕尺寸要大，所以识别结果应该Translate到屏幕大小上.
		  3.同时，由于图片的放置方向和屏幕的放置方向不一致。
                     所以要根据屏幕宽高互换
	 */
	private Rect TranslateFaceRect(Rect rect) {
		if (rect != null) {
			Camera.Size orignSize = CameraInterface.getInstance().getCameraParams().getPreviewSize();
			Camera.Size previewsSize = CameraInterface.getInstance().getPreviewContentSize();
			// Width and height are crossed between camera and view because the preview image is
			// rotated relative to the screen: a 640x480 camera frame shown in a 720x1280 area
			// gives scale_x = 720/480 = 1.5 and scale_y = 1280/640 = 2.
			float scale_x = previewsSize.width/(float)orignSize.height; 
			float scale_y = previewsSize.height/(float)orignSize.width;
			//由于preview表面放大而可能需要的纵向和竖向的缩放倍数
			float scale = Math.max(scale_x, scale_y)/Math.min(scale_x, scale_y);
			// scale is the larger factor divided by the smaller, 2/1.5 ≈ 1.333 in that example;
			// applying it to x after scale_x makes x grow by 2 as well, so faces keep their aspect
			// ratio.
			Matrix m = new Matrix(); 
			m.postScale(scale_x, scale_y);
			m.postScale(scale, 1);
			// Shifts x back by half of the extra width, (720 - 720*1.333)/2 ≈ -120, so the widened
			// image stays centred on the preview.
			float dx=(previewsSize.width-previewsSize.width*scale)/2;
			float dy=previewsSize.height-previewsSize.height;
			m.postTranslate(dx, dy);
			//也就是需要将preview边界的位置补回来
			dx=(faceView.getWidth()-previewsSize.width)/2;
			dy=(faceView.getHeight()-previewsSize.height)/2;
			m.postTranslate(dx,dy);

			RectF fRect = new RectF(rect);
			m.mapRect(fRect);

			// 前置摄像头需要水平镜像
			if(CameraInterface.getInstance().getCameraId()==Camera.CameraInfo.CAMERA_FACING_FRONT){
				Matrix fmatrix = new Matrix();  

		        // The matrix negates x; adding the view width afterwards turns x into width - x,
		        // e.g. a face spanning 100..200 in a 720-wide view ends up at 520..620.
		        float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1};  
		          
		        fmatrix.setValues(mirrorY);  
		        fmatrix.mapRect(fRect);  
				fRect.offset(faceView.getWidth(), 0); 
			}
			// Rounds back into the caller's Rect, which is also what is returned.
			fRect.round(rect);	

		}		
		return rect;
	}

	private Bitmap getCropImage(Bitmap b, Rect rect) {
		Bitmap cropbm = null;
		if(b!=null){
			try {
				int nWidth = rect.width();
				int nHeight = rect.height();
				// Pads the face before cropping: 20% of its width on the left, right and top, and
				// three times 20% of its height below, clamped to the bitmap. E.g. left 100, top
				// 100, 200x250 in a 640x480 bitmap gives sx 60, sy 60, ex 340, ey 480, a 280x420
				// crop.
				int d_w = (int) (nWidth * 0.2);
				int d_h = (int) (nHeight * 0.2);
				int sampled_src_w = b.getWidth();
				int sampled_src_h = b.getHeight();
				int sx = rect.left - d_w > 0 ? rect.left - d_w : 0;
				int sy = rect.top - d_w > 0 ? rect.top - d_w : 0;
				int ex = rect.left + rect.width() + d_w > sampled_src_w ? sampled_src_w
						: rect.left + rect.width() + d_w;
				int ey;
				ey = rect.top + rect.height() + d_h * 3 > sampled_src_h ? sampled_src_h
						: rect.top + rect.height() + d_h * 3;

				// createBitmap throws when the clamped area is empty or outside the bitmap; the
				// exception is caught and null is returned.
				cropbm = Bitmap.createBitmap(b, sx, sy, ex - sx, ey - sy);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cropbm;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		try {
			setContentView(R.layout.face_cap_surface_view);
			
			mContext = this;			
			faceView = (FaceView)findViewById(R.id.face_view);				
			surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
			mOpenCvCameraView = (CameraBridgeViewBase) findViewById(R.id.face_enroll_surface_view);
			
			// The Android camera path is set up before initView; an exception from either is only
			// printed and the activity stays open.
			initAndroidFaceDetect();
			
			initView();	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initAndroidFaceDetect(){
		
		//注册人脸信息监听
		mOpenCvCameraView.disableView();
		mOpenCvCameraView.setVisibility(View.GONE);
		
		faceView.setVisibility(View.VISIBLE);			
		surfaceView.setVisibility(View.VISIBLE);
		//设置后置摄像头
		surfaceView.setBackCamera(true);
		CameraInterface.init(FaceCapActivity.this);
		CameraInterface.getInstance().setFaceDetectCallback(this);
		
	}
	
	private void initOpenCVLib(){
		if (!OpenCVLoader.initDebug()) {
			Log.i(TAG, "OpenCV loaded failed");
		} else {
			Log.i(TAG, "OpenCV loaded successfully");
			// The native tracker library and the detectors are set up only on the success branch;
			// on failure the OpenCV view stays disabled.
			System.loadLibrary("detection_based_tracker");
			try {
				// load cascade file from application resources
				InputStream is = getResources().openRawResource(
						R.raw.lbpcascade_frontalface);
				File cascadeDir = getDir("cascade", Context.MODE_PRIVATE);
				// CascadeClassifier and DetectionBasedTracker both take a file path, so the raw
				// resource is copied into a private directory first.
				mCascadeFile = new File(cascadeDir,
						"lbpcascade_frontalface.xml");
				FileOutputStream os = new FileOutputStream(mCascadeFile);

				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = is.read(buffer)) != -1) {
					os.write(buffer, 0, bytesRead);
				}
				is.close();
				os.close();

				mJavaDetector = new CascadeClassifier(
						mCascadeFile.getAbsolutePath());
				// An empty classifier means the file could not be loaded; mJavaDetector becomes
				// null, which onCameraFrame checks before detecting.
				if (mJavaDetector.empty()) {
					Log.e(TAG, "Failed to load cascade classifier");
					mJavaDetector = null;
				} else
					Log.i(TAG,
							"Loaded cascade classifier from "
									+ mCascadeFile.getAbsolutePath());

				mNativeDetector = new DetectionBasedTracker(
						mCascadeFile.getAbsolutePath(), 0);

				cascadeDir.delete();

			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Failed to load cascade. Exception thrown: " + e);
			}
			
			try {
				
				// The back camera is preferred; with no camera, camIndex is -1 and the view is
				// still enabled with that index.
				if( CheckCamera.hasBackFacingCamera()){
					camIndex = CameraBridgeViewBase.CAMERA_ID_BACK;
				}else if( CheckCamera.hasFrontFacingCamera()){
					camIndex = CameraBridgeViewBase.CAMERA_ID_FRONT;
				}else{
					showToast("\u6ca1\u6709\u6444\u50cf\u5934");
					camIndex=-1;
				}
				
				mOpenCvCameraView.enableView();
				mOpenCvCameraView.setCameraIndex(camIndex);
			} catch (Exception e) {
				// Any failure enabling the camera view is reported through showError.
				this.showError(R.string.msg_camera_is_hibit);
			}
		}
	}
	
	private void initView(){
		tipTextView = (TextView) findViewById(R.id.tv_face_hint);
		
		tipTextView.setText(R.string.msg_please_face_camera);
		
		mFaceImageLayout = (LinearLayout) findViewById(R.id.ll_image_enroll_list);//采集人脸截图

		mSwitchCaremaButton = (ImageButton) findViewById(R.id.btn_switch_camera);	
		mSwitchCaremaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCamera();					
			}
		});
		
		btn_reset=(Button)findViewById(R.id.btnReset);
		btn_reset.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Recycling and nulling mFaceImage re-arms capture in onDetectFace and
				// onCameraFrame; removing the views drops the thumbnails that MyHandler added.
				tipTextView.setText(R.string.msg_please_face_camera);
				//清除之前的相片
				if(mFaceImage!=null){
					mFaceImage.recycle();
					mFaceImage = null;				
				}						
				mFaceImageLayout.removeAllViews();
			}
		});
		btn_cancel=(Button)findViewById(R.id.btnCancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller receives RESULT_CANCELED.
				finish();
			}
		});
		
		btn_ok=(Button)findViewById(R.id.btnOK);
		btn_ok.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The image goes to app-private storage under a fixed name, and the caller gets
				// only that name in the result extra; an empty name if no face was captured or
				// the file was not written.
				boolean saved = SaveImage(mFaceImage,"TempSnFace.jpg");
				Intent i = new Intent();
			    i.putExtra("FaceImageFile", saved ? "TempSnFace.jpg" : "");
			    FaceCapActivity.this.setResult(RESULT_CODE, i);
			    finish();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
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
	public void onDestroy() {
		super.onDestroy();
		// Stops the CameraInterface camera and frees the captured bitmap's pixels.
		CameraInterface.getInstance().doStopCamera();
		
		if (mFaceImage != null) {
			mFaceImage.recycle();
			mFaceImage = null;				
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		int ori = newConfig.orientation;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.options_menu, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_exit) {
			//退出
			finish();
			// System.exit ends the whole process right after finish, so the super call is reached
			// only for other menu items.
			System.exit(0);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Resetting mAbsoluteFaceSize to 0 makes onCameraFrame recompute the pixel minimum from the
	 * next frame's height.
	 */
	private void setMinFaceSize(float faceSize) {
		mRelativeFaceSize = faceSize;
		mAbsoluteFaceSize = 0;
	}

	/* 保存文件 */
 	private boolean SaveImage(Bitmap bm,String strName) {    		
		try {			
 		    // Writes a quality-100 JPEG to the app's private files under strName and returns the
 		    // compress result; a null bitmap or an I/O error ends up in the catch and returns
 		    // false.
 		    FileOutputStream fOut = openFileOutput(strName, MODE_PRIVATE);
		    boolean done = bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		    fOut.close();		
		    return done;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
    
	/* 读取文件 */
    private Bitmap GetImage(String strName){
    	Bitmap bm = null;    	
		try {
			// Reads back a file written by SaveImage; a missing or undecodable file yields null.
			bm = BitmapFactory.decodeStream(openFileInput(strName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
    }    
   
    /** 把Bitmap写到SDCard卡**/
    public void SaveBitmap(Bitmap bitMapData,String strName)
    {
    	  // Writes to a fixed external directory, creating it first if absent; failures are
    	  // printed and not reported to the caller.
    	  File path = new File("/sdcard/FaceKQ/images/");
    	  if( !path.exists()) {
    		  path.mkdirs();
    	  }  	  
          try {
                 FileOutputStream fos=new FileOutputStream(path.getPath()+"/"+strName);
                 bitMapData.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                 fos.close();
          } catch (Exception e) {
                  e.printStackTrace();
          }
    }
    public Bitmap base64ToBitmap(String base64Data) {
		// inSampleSize 4 decodes at a quarter of the width and height, so a 1280x960 image becomes
		// 320x240, stored as RGB_565 at two bytes per pixel; undecodable data returns null.
		BitmapFactory.Options localOptions = new BitmapFactory.Options();
		localOptions.inTempStorage = new byte[100 * 1024];
		localOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		localOptions.inPurgeable = true;
		localOptions.inSampleSize = 4;
        localOptions.inInputShareable = true;
		byte[] decode = Base64.decode(base64Data, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(decode),
				null, localOptions);
		return bitmap;
	}
    
    /**
	 * 判断网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}	
	
	/**
	 * 判断网络状态
	 * 
	 * @param context
	 * @return
	 */
	public boolean CheckNetworkState(Context context) {
		if(context != null)
			{
		    ConnectivityManager con=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);   
		    NetworkInfo.State mobileState=con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		    NetworkInfo.State wifiState=con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		   	// A network that is still CONNECTING already counts as connected here.
		   	boolean mobile=mobileState==NetworkInfo.State.CONNECTED
		   		 ||mobileState==NetworkInfo.State.CONNECTING;
		   	boolean wifi=wifiState==NetworkInfo.State.CONNECTED
		   		 ||wifiState==NetworkInfo.State.CONNECTING;
		   	if(mobile==true||wifi==true)
		   		 return true;
		   	else
		   	   	return false;
		}
		else  
			return false;

		
	}
    
	public String getUUID() {  
        UUID uuid = UUID.randomUUID();  
        String str = uuid.toString();  
        // The canonical UUID string is 36 characters; characters 19 to 35 are its last two groups,
        // giving 17 characters: four hex digits, a hyphen and twelve hex digits.
        String uuidStr=str.substring(19, 36);    
        return uuidStr;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Back finishes the activity and the key is still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
        return super.onKeyDown(keyCode, e);
    }
	
	public class CountTimingTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread, so the work is forwarded as a message to timerHandler
			// instead of touching fields here.
			Message message = new Message();
			message.what = SHOW_INFO;

			timerHandler.sendMessage(message);
		}
	}

	public class EnrollTimingTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 2;

			timerHandler.sendMessage(message);
		}
	}
	
	/**
	 * Created with the activity, so it handles messages on the thread that built the activity;
	 * SHOW_INFO increments m_intervalTimes, other codes such as the 2 from EnrollTimingTask only
	 * reach the base handler.
	 */
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_INFO) {
				m_intervalTimes++;
			}
			super.handleMessage(msg);
		}
	};
	private static final int SHOW_INFO = 1;
	private void changeCamera(){
		// 切换相机
		int cameraId = CameraInterface.getInstance().getCameraId();
		// (id + 1) % 2 toggles between 0 and 1, the back and front facing constants; the current
		// camera is stopped before the other is opened and previewed on the same holder at a 4:3
		// ratio.
		cameraId = (cameraId + 1) % 2;
		if(cameraId ==  Camera.CameraInfo.CAMERA_FACING_FRONT){
			if(CheckCamera.hasFrontFacingCamera()){
				CameraInterface.getInstance().doStopCamera();
				CameraInterface.getInstance().doOpenCamera(null, cameraId);
				CameraInterface.getInstance().doStartPreview(surfaceView.getSurfaceHolder(), 1.333f);
			}else{
				// If the requested camera is missing, a toast is shown and the current camera
				// keeps running.
				showToast("\u6ca1\u6709\u524d\u7f6e\u6444\u50cf\u5934");
			}				
		}else{
			if(CheckCamera.hasBackFacingCamera()){
				CameraInterface.getInstance().doStopCamera();
				CameraInterface.getInstance().doOpenCamera(null, cameraId);
				CameraInterface.getInstance().doStartPreview(surfaceView.getSurfaceHolder(), 1.333f);
			}
			else{
				showToast("\u6ca1\u6709\u540e\u7f6e\u6444\u50cf\u5934");
			}
		}
	}
	
	
	@Override
	public void onCameraViewStarted(int width, int height) {
		// Mats and the cache bitmap take the frame size reported when the OpenCV view starts.
		mGray = new Mat(height, width, CvType.CV_8UC4);
		mRgba = new Mat(height, width, CvType.CV_8UC4);
		
		mCacheBitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
	}

	@Override
	public void onCameraViewStopped() {
		mGray.release();
		mRgba.release();
	}

	@Override
	public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
		// Uses the frame's own Mats; the returned Mat is what the OpenCV view draws, so rectangles
		// drawn on mRgba appear on screen.
		mRgba = inputFrame.rgba();
		mGray = inputFrame.gray();
		
		isOpenCVRun=true;
		// 跳过最开始的几帧
		nFrameNum++;
		// Frames 1 to 5 are returned untouched; detection starts on the sixth.
		if(nFrameNum < 6)
		return mRgba;
		
		// Derived once: a 480-row frame with the default 0.2 gives a minimum face size of 96
		// pixels, which is also given to the native detector.
		if (mAbsoluteFaceSize == 0) {
			int height = mGray.rows();
			if (Math.round(height * mRelativeFaceSize) > 0) {
				mAbsoluteFaceSize = Math.round(height * mRelativeFaceSize);
			}
			mNativeDetector.setMinFaceSize(mAbsoluteFaceSize);
		}

		MatOfRect faces = new MatOfRect();

		// Java path: scale factor 1.2, at least 4 neighbouring hits and a square minimum of
		// mAbsoluteFaceSize; the native path uses the size set above.
		if (mDetectorType == JAVA_DETECTOR) {
			if (mJavaDetector != null)
				mJavaDetector.detectMultiScale(mGray, faces, 1.2, 4, 2,
						new Size(mAbsoluteFaceSize, mAbsoluteFaceSize),
						new Size());
		} else if (mDetectorType == NATIVE_DETECTOR) {
			if (mNativeDetector != null)
				mNativeDetector.detect(mGray, faces);
		} else {
			Log.e(TAG, "Detection method is not selected!");
		}

		org.opencv.core.Rect[] facesArray = faces.toArray();
		Utils.matToBitmap(mRgba, mCacheBitmap);
		if (facesArray.length > 0 && mFaceImage == null) {
			try {							
				if (mCacheBitmap != null) {
					int nWidth = facesArray[0].width;
					int nHeight = facesArray[0].height;
					// Faces under 120 pixels wide are not captured, and this early return also
					// skips drawing the rectangles.
					if (nWidth < 120)
						return mRgba;

					// Pads the first face by 10% of its size on each side, clamped to the frame: x
					// 200, y 150, 150x150 in a 640x480 frame crops 185..365 by 135..315, a 180x180
					// bitmap.
					int d_w = (int) (nWidth * 0.1);
					int d_h = (int) (nHeight * 0.1);
					int sampled_src_w = mCacheBitmap.getWidth();
					int sampled_src_h = mCacheBitmap.getHeight();
					int sx = facesArray[0].x - d_w > 0 ? facesArray[0].x - d_w
							: 0;
					int sy = facesArray[0].y - d_h > 0 ? facesArray[0].y - d_h
							: 0;
					int ex = facesArray[0].x + facesArray[0].width + d_w > sampled_src_w ? sampled_src_w
							: facesArray[0].x + facesArray[0].width + d_w;
					int ey;
					ey = facesArray[0].y + facesArray[0].height + d_h > sampled_src_h ? sampled_src_h
							: facesArray[0].y + facesArray[0].height + d_h;
					Utils.matToBitmap(mRgba, mCacheBitmap);
					Bitmap cropbm = Bitmap.createBitmap(mCacheBitmap, sx, sy, ex-sx, ey-sy);
					
					// The view work is posted to myHandler rather than done in this frame
					// callback.
					if (mFaceImage == null) {
						mFaceImage = cropbm;		
						myHandler.sendEmptyMessage(MSG_FACE_DETECT_SUC);
					}								

				}
			} catch (Exception e) {
				Log.e(TAG, "Mat type: " + mRgba);
				Log.e(TAG, "Utils.matToBitmap() throws an exception: "
						+ e.getMessage());
			}
		}
		
		// Every detected face gets a green 2-pixel outline, whether or not it was captured.
		for (int i = 0; i < facesArray.length; i++)
			Imgproc.rectangle(mRgba, facesArray[i].tl(), facesArray[i].br(),
					FACE_RECT_COLOR, 2);
		return mRgba;
		
	}
	
	/**
	 * Turns a capture message into a success hint and a new thumbnail appended to
	 * mFaceImageLayout; thumbnails accumulate until Reset removes them.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {			
			try{
				Log.e(TAG, "MyHandler Message:"+msg.what);				
				if (msg.what == MSG_FACE_DETECT_SUC) {		
					tipTextView.setText(R.string.msg_face_collect_success);
					
					ImageView imgv = new ImageView(mContext);
					imgv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					imgv.setAdjustViewBounds(true);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(5, 5, 5, 5);
					imgv.setLayoutParams(params);
					imgv.setImageBitmap(mFaceImage);
					mFaceImageLayout.addView(imgv);
					
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created with the activity, so both detection callbacks can post to it and the thumbnail work
	 * runs on the activity's thread.
	 */
	private Handler myHandler = new MyHandler();
}
