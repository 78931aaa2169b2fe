/*
 * Collects a bus name and an optional line name and saves them with one server request.
 * OnRequestCommit checks the input on the UI thread and starts CommitRequestThread, which sends
 * the request and reports through MyHandler on the main thread. A successful save sets
 * mIsSuccessful, which the return button turns into SUCCESS_CODE for the caller.
 */
package com.lannelix.facecn.request_tch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

public class BusNewActivity extends BaseActivity {

	/**
	 * Result code the return button reports after a successful save; callers compare results
	 * against this value 1.
	 */
	public static final int SUCCESS_CODE = 1;

	private static final int COMMIT_REQUEST_SUCCESS = 3;
	private static final int SERVER_DATA_EXCEPTION = 4;
	private static final int COMMIT_REQUEST_FAIL = 5;

	private static final int MSG_NETWORK_EXCEPTION = 8;

	private Button mBtnRequestCommit, mBtnHrReturn;

	private EditText etClassName;

	private String mToken = "";
	/**
	 * Set by CommitRequestThread when the result code is zero, and read by the return button.
	 */
	private boolean mIsSuccessful = false;

	private JsonResult mResult;
	private EditText etLineName;

	private String mLineName;
	private String mCommitUrl;

	private Handler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.bus_new);
			mToken = mSP.getString("HR_TOKEN", "");
			// The save URL is built once from the URL-encoded token; the name and remark are added
			// on each request.
			mCommitUrl = "http://203.0.113.10:6080"
					+ "/Division/SaveDivision?Token="
					+ URIencode.encodeURIComponent(mToken);
			initView();
		} catch (Exception e) {
			showError(e.getMessage());
		}
	}

	private void initView() {
		etClassName = (EditText) findViewById(R.id.et_class_name);

		etLineName = (EditText) findViewById(R.id.et_line_name);

		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);

		mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the return button reports SUCCESS_CODE, and only after a save; the back key
				// always sets RESULT_CANCELED, so leaving that way never makes the caller reload.
				if (mIsSuccessful) {
					Intent intentResult = new Intent();
					setResult(SUCCESS_CODE, intentResult);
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
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, new Intent());
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			super.openOptionsMenu();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case COMMIT_REQUEST_SUCCESS:
					hideProgress();
					showToast(R.string.msg_commit_success);
					break;
				case COMMIT_REQUEST_FAIL:
					hideProgress();
					showToast(getResources().getString(R.string.msg_commit_fail)
							+ ":(" + mResult.mCode + ")" + mResult.mDesc);
					break;
				case MSG_NETWORK_EXCEPTION:
					showToast(R.string.msg_can_not_access_server);

					hideProgress();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class CommitRequestThread implements Runnable {

		@Override
		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				String jsonStr;

				// The remark parameter is sent only when a line name was entered, e.g. an empty
				// line name gives just "&level=4&name=…". The bus name is read from the field on
				// this worker thread, and both values are URL-encoded.
				if (mLineName.isEmpty()) {
					jsonStr = HttpSend.get(mCommitUrl + "&level=4&name="
							+ URIencode.encodeURIComponent(etClassName.getText().toString()));
				} else {
					jsonStr = HttpSend.get(mCommitUrl + "&level=4&name="
							+ URIencode.encodeURIComponent(etClassName.getText().toString())
							+ "&remark=" + URIencode.encodeURIComponent(mLineName));
				}

				mResult = JsonParse.getResult(jsonStr);
				// A code of 0 means the save worked; any other code shows the server's code and
				// description.
				if (mResult.mCode == 0) {
					myHandler.sendEmptyMessage(COMMIT_REQUEST_SUCCESS);

					mIsSuccessful = true;
				} else {
					myHandler.sendEmptyMessage(COMMIT_REQUEST_FAIL);
				}
			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Validates on the UI thread, then hands the network call to CommitRequestThread.
	 */
	private void OnRequestCommit() {
		// spaces are not allowed in the bus name
		etClassName.setText(etClassName.getText().toString().replaceAll(" ", ""));
		// The check runs after spaces are removed, so a name made only of spaces counts as empty;
		// e.g. "Bus 12" becomes "Bus12" in the field.
		if (etClassName.getText().toString().isEmpty()) {
			showToast(R.string.msg_bus_name_is_null);
			return;
		}

		// The line name is read here, before the thread starts, and its spaces are kept.
		mLineName = etLineName.getText().toString();

		new Thread(new CommitRequestThread()).start();
	}
}
