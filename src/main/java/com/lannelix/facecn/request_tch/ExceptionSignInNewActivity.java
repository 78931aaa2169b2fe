/*
 * Screen for filing an exception sign-in request. The user enters a name, picks one of two sign-in
 * types on a wheel dialog, chooses children on a multi-select screen and, for the first type,
 * captures a face image. Values picked on the other screens come back through onActivityResult and
 * are kept in fields that the submit step reads. Submitting checks the form, then starts a worker
 * thread that builds the request URL and either posts the image or sends a plain GET. The worker
 * reports back through MyHandler, which updates the form on the main thread.
 */
package com.lannelix.facecn.request_tch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.FaceCapActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.ExceptionSnRecord;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.timewheel.StrericWheelAdapter;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.CommonData;
import com.lannelix.facecn.util.FileUtil;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.Date;

public class ExceptionSignInNewActivity extends BaseActivity {
	/**
	 * REQUEST_CHILDREN_CODE and REQUEST_SN_FACE_CODE tag the two child screens so onActivityResult
	 * can route each reply. RESULT_CODE is the result this screen returns to its caller.
	 */
	public static final int REQUEST_CHILDREN_CODE = 1;
	public static final int REQUEST_SN_FACE_CODE = 2;
	public static final int RESULT_CODE = 1;
	public static final int NEW_REQUEST = 3;
	/**
	 * Message what values that CommitSnRequestThread posts to MyHandler.
	 */
	private static final int MSG_NETWORK_EXCEPTION = 8;
	private static final int COMMIT_REQUEST_SUCCESS = 3;
	private static final int SERVER_DATA_EXCEPTION = 4;
	private static final int COMMIT_REQUEST_FAIL = 13;

	/**
	 * Set once, when the view is built, to the time the screen opened, and sent as the dateTime
	 * parameter.
	 */
	private String mSnTime;
	private TextView tvSnTime;
	private TextView tvSnType;
	private TextView tvSnChildren;
	private EditText etSnName;
	private Button mBtnRequestCommit;
	private Button mBtnHrReturn;
	/**
	 * Written by the worker thread and later read by MyHandler to build the failure text.
	 */
	private JsonResult mResult;
	private LinearLayout mFaceImageLayout;
	private ExceptionSnRecord mRecord;

	String mEmployeeID;
	String mEmployeeName;
	String[] mSnTypes = null;

	private Context mContext;
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * the main thread.
	 */
	private Handler myHandler = new MyHandler();

	String mCommitSnRequestUrl;
	/**
	 * 0 selects the first type label and 1 the second. Set by the type dialog and sent as
	 * recordCode.
	 */
	private int mSnCode = 0;
	/**
	 * Comma-joined "id:name" pairs built in onActivityResult.
	 */
	private String mStrChildren;
	private Bitmap mSnFaceImage = null;
	/**
	 * True only when the most recent submit succeeded.
	 */
	private boolean mNewRequest = false;
	String mGetRegisterTypesUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			mContext = this;
			setContentView(R.layout.exception_signin_new);
			// 获取节点连接
			mCommitSnRequestUrl = "http://203.0.113.1:6080/Record/AbnormalCreate?Token="
					+ URIencode.encodeURIComponent(mSP.getString("HR_TOKEN", ""));

			// The base URL already holds the encoded HR_TOKEN query, so each later parameter is
			// appended with &.
			initView();
		} catch (Exception e) {
			// Any exception thrown during setup is shown through showError instead of propagating.
			showError(e.getMessage());
		}
	}

	private void initView() {
		// Index 0 maps to mSnCode 0 and index 1 maps to mSnCode 1 in onSnTypeSelect.
		mSnTypes = new String[2];
		mSnTypes[0] = getResources().getString(R.string.msg_receive);
		mSnTypes[1] = getResources().getString(R.string.msg_send);

		etSnName = (EditText) this.findViewById(R.id.et_sn_name);
		// 显示当前时间为默认值
		tvSnTime = (TextView) this.findViewById(R.id.tv_sn_time);
		mSnTime = CommonData.TimeFormat.format(new Date());
		tvSnTime.setText(mSnTime);

		tvSnType = (TextView) findViewById(R.id.tv_sn_type);
		// The default label matches mSnCode's initial value of 0.
		tvSnType.setText(mSnTypes[0]);
		tvSnChildren = (TextView) findViewById(R.id.tv_sn_children);
		mFaceImageLayout = (LinearLayout) findViewById(R.id.layout_sn_face_image);

		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_CODE is set only after a successful submit; otherwise the screen closes
				// without setting a result.
				if (mNewRequest) {
					Intent intent = new Intent();
					setResult(RESULT_CODE, intent);
				}
				finish();
			}
		});

		mBtnRequestCommit = (Button) findViewById(R.id.btn_request_commit);
		mBtnRequestCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnRequestCommit();
			}
		});
		ImageButton ibSnTypeSelect = (ImageButton) findViewById(R.id.ibtn_sn_type_select);
		ibSnTypeSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSnTypeSelect();
			}
		});
		ImageButton ibChildrenSelect = (ImageButton) findViewById(R.id.ibtn_sn_children_select);
		ibChildrenSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChildrenSelect();
			}
		});

		ImageButton ibFaceImageSelect = (ImageButton) this
				.findViewById(R.id.ibtn_sn_face_image_select);
		ibFaceImageSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The captured image comes back through onActivityResult under
				// REQUEST_SN_FACE_CODE.
				Intent intent = new Intent(ExceptionSignInNewActivity.this, FaceCapActivity.class);
				startActivityForResult(intent, REQUEST_SN_FACE_CODE);
			}
		});
	}

	private void onChildrenSelect() {
		Intent intent = new Intent(this, MultiSelectActivity.class);
		startActivityForResult(intent, REQUEST_CHILDREN_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A reply without IDS falls through and leaves the earlier selection unchanged.
		if (requestCode == REQUEST_CHILDREN_CODE && data != null && data.hasExtra("IDS")) {
			String ids = data.getStringExtra("IDS");
			String names = data.getStringExtra("NAMES");
			tvSnChildren.setText(names);
			// IDs and names are paired by index. Example: IDS "3,7" and NAMES "A,B" give
			// "3:A,7:B,", and the substring then drops the trailing comma to leave "3:A,7:B".
			String[] id1 = ids.split(",");
			String[] name1 = names.split(",");
			mStrChildren = "";
			for (int i = 0; i < id1.length; i++) {
				mStrChildren += id1[i] + ":" + name1[i] + ",";
			}
			mStrChildren = mStrChildren.substring(0, mStrChildren.length() - 1);
		} else {
			if (requestCode == REQUEST_SN_FACE_CODE) {
				// The reply carries the path of a stored image file, which is read back into a
				// Bitmap. An empty path leaves the earlier image in place.
				if (resultCode == FaceCapActivity.RESULT_CODE) {
					String fileData = data.getStringExtra("FaceImageFile");
					if (fileData.isEmpty()) {
						return;
					}
					mSnFaceImage = FileUtil.GetImage(this, fileData);
					if (mSnFaceImage != null) {
						// 先移除
						mFaceImageLayout.removeAllViews();
						// 再加入imageView
						ImageView iv = new ImageView(mContext);
						iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						iv.setAdjustViewBounds(true);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						lp.setMargins(5, 5, 5, 5);

						iv.setLayoutParams(lp);
						iv.setImageBitmap(mSnFaceImage);

						mFaceImageLayout.addView(iv);
					}
				}
			}
		}
	}

	// 提交异常签到申请
	private void OnRequestCommit() {
		// The checks run in order and stop at the first failure, each with its own toast. A face
		// image is required only when the type code is 0, so type 1 can be submitted without one.
		if (etSnName.getText().toString().isEmpty()) {
			showToast(R.string.msg_sn_name_is_null);
			return;
		}
		if (tvSnChildren.getText().toString().isEmpty()) {
			showToast(R.string.msg_children_name_is_null);
			return;
		}
		if (mSnFaceImage == null) {
			if (mSnCode == 0) {
				showToast(R.string.msg_sn_face_image_is_null);
				return;
			}
		}
		// The network call runs off the main thread, and its outcome reaches the UI only through
		// myHandler.
		Thread thread = new Thread(new CommitSnRequestThread());
		thread.start();
	}

	private class CommitSnRequestThread implements Runnable {

		@Override
		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				String mURL = mCommitSnRequestUrl;
				// Every value except recordCode is URI-encoded; recordCode is the int 0 or 1.
				mURL += "&dateTime=" + URIencode.encodeURIComponent(mSnTime);
				mURL += "&recordCode=" + mSnCode;
				mURL += "&name="
						+ URIencode.encodeURIComponent(ExceptionSignInNewActivity.this.etSnName
								.getText().toString());
				mURL += "&children=" + URIencode.encodeURIComponent(mStrChildren);

				String mResultData;

				// With an image the request is a POST carrying the bitmap. Without one it is a GET
				// with all data in the query.
				if (mSnFaceImage != null) {
					mResultData = HttpSend.post(mURL, null, mSnFaceImage);
				} else {
					mResultData = HttpSend.get(mURL);
				}

				// A reply code of 0 means success. Any other code is kept in mResult for the
				// failure toast.
				mResult = JsonParse.getResult(mResultData);
				if (mResult.mCode == 0) {// 提交成功
					mNewRequest = true;
					myHandler.sendEmptyMessage(COMMIT_REQUEST_SUCCESS);
				} else {// 提交失败
					mNewRequest = false;
					myHandler.sendEmptyMessage(COMMIT_REQUEST_FAIL);
				}
			}
			// 如果网络链接不上
			catch (Exception e) {
				mNewRequest = false;
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_CODE every time, whereas the return button does so only after a
		// success. The event is still passed on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 保存任务的执行结果
			Intent intent = new Intent();
			setResult(RESULT_CODE, intent);
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {

			// Focus and camera keys are consumed so they have no effect on this screen.
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				super.openOptionsMenu();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private class MyHandler extends Handler {

		public MyHandler() {
		}

		// 子类必须重写此方法，接受数据
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					// Clears the name, children label and image preview, and recycles the bitmap.
					// The time, type code and mStrChildren keep their values.
					case COMMIT_REQUEST_SUCCESS: {
						hideProgress();
						etSnName.setText("");
						tvSnChildren.setText("");
						mFaceImageLayout.removeAllViews();
						if (mSnFaceImage != null) {
							mSnFaceImage.recycle();
							mSnFaceImage = null;
						}
						showToast(R.string.msg_commit_success);
						break;
					}
					// Appends the server code in parentheses and its description. Example: code 5
					// with description "x" shows the fail text followed by ":(5)x".
					case COMMIT_REQUEST_FAIL: {
						hideProgress();
						showToast(getResources().getString(R.string.msg_commit_fail) + ":("
								+ mResult.mCode + ")" + mResult.mDesc);
						break;
					}
					case MSG_NETWORK_EXCEPTION: {
						showToast(R.string.msg_can_not_access_server);
						hideProgress();
						break;
					}
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void onSnTypeSelect() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View viewDialog = inflater.inflate(R.layout.leave_types, null);
		final WheelView leave_types = (WheelView) viewDialog.findViewById(R.id.leave_type);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(viewDialog);
		StrericWheelAdapter stypes = new StrericWheelAdapter(mSnTypes);

		leave_types.setAdapter(stypes);

		// The wheel always opens on the first label, not on the current selection.
		leave_types.setCurrentItem(0);
		leave_types.setCyclic(false);
		leave_types.setInterpolator(new AnticipateOvershootInterpolator());

		builder.setTitle(R.string.msg_sn_type_2);
		builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only an exact match with the first label gives 0; any other value maps to 1.
				String sn = leave_types.getCurrentItemValue();
				if (sn.equals(mSnTypes[0])) {
					mSnCode = 0;
				} else {
					mSnCode = 1;
				}
				tvSnType.setText(sn);
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	private void updateLeaveTimeControl() {
	}
}
