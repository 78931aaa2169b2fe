/*
 * Company registration screen: it checks the form fields on the UI thread, then sends them as a
 * GET request from a background thread and reports the outcome through a Handler. The worker
 * parses the JSON reply into the shared mResult field and posts one of three message codes.
 * MyHandler then hides the progress indicator and shows a success dialog, the server's error code
 * and description, or a connection-failure toast. The Back key or the return button closes the
 * screen with RESULT_CANCELED.
 */
package com.lannelix.facecn.main;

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
import com.lannelix.facecn.model.CompanyRegist;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.MD5Encoder;
import com.lannelix.facecn.util.URIencode;

public class CompanyRegistActivity extends BaseActivity {

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * activity, and handleMessage runs on that thread.
	 */
	private Handler myHandler = new MyHandler ();

	private final static int COMMIT_REQUEST_SUCCESS = 3;// 提交申请成功
	private final static int COMMIT_REQUEST_FAIL = 5;// 提交申请失败
	private final static int MSG_NETWORK_EXCEPTION = 8;// 网络异常
	private final static int SERVER_DATA_EXCEPTION = 4;// 数据异常

	private EditText etCompanyName, etContactName, etCompanyAccount;
	private EditText etCompanyPassword, etCompanyPasswordAgain;
	private EditText etCompanyTel,etCompanyMail,etCompanyAddress;

	private Button mBtnHrReturn;
	private Button mBtnRequestCommit;

	private String mCommitUrl;
	private CompanyRegist mResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is shown through showError instead of crashing the activity.
		try {
			super.onCreate (savedInstanceState);

			setContentView (R.layout.company_register);

			// Base endpoint; CommitRequestThread appends the query string to it.
			mCommitUrl = "http://203.0.113.10:6080/Account/Register";

			initView ();

		} catch (Exception e) {
			showError (e.getMessage ());
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		etCompanyName = (EditText) findViewById (R.id.et_company_name);
		etContactName = (EditText) findViewById (R.id.et_contact_name);

		etCompanyAccount = (EditText) findViewById (R.id.et_company_account);
		etCompanyPassword = (EditText) findViewById (R.id.et_company_password);
		etCompanyPasswordAgain = (EditText) findViewById (R.id.et_company_password_again);
		
		etCompanyTel = (EditText) findViewById (R.id.et_company_tel);
		etCompanyMail = (EditText) findViewById (R.id.et_company_mail);
		etCompanyAddress = (EditText) findViewById (R.id.et_company_address);

		mBtnHrReturn = (Button) findViewById (R.id.btn_hr_return);

		mBtnHrReturn.setOnClickListener (new View.OnClickListener () {

			public void onClick(View v) {

				Intent intent = new Intent ();
				setResult (RESULT_CANCELED, intent);

				finish ();

			}
		});

		mBtnRequestCommit = (Button) findViewById (R.id.btn_request_commit);
		mBtnRequestCommit.setOnClickListener (new View.OnClickListener () {

			public void onClick(View v) {

				OnRequestCommit ();

			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult (RESULT_CANCELED, new Intent ());
			finish ();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			super.openOptionsMenu ();
		}

		return super.onKeyDown (keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume ();

	}

	private void OnRequestCommit() {
		// Every space is stripped and the cleaned text is written back into the field before the
		// empty check, so "Green Leaf" becomes "GreenLeaf" and a name made only of spaces counts
		// as empty.
		etCompanyName.setText (etCompanyName.getText ().toString ().replaceAll (" ", ""));
		if (etCompanyName.getText ().toString ().isEmpty ()) {
			showToast (R.string.msg_company_name_is_empty);
			return;
		}

		etContactName.setText (etContactName.getText ().toString ().replaceAll (" ", ""));
		if (etContactName.getText ().toString ().isEmpty ()) {
			showToast (R.string.msg_contact_name_is_empty);
			return;
		}

		etCompanyAccount.setText (etCompanyAccount.getText ().toString ().replaceAll (" ", ""));
		if (etCompanyAccount.getText ().toString ().isEmpty ()) {
			showToast (R.string.msg_company_account_is_empty);
			return;
		}

		// The account must be at least 11 characters long; the error message treats it as a phone
		// number.
		if (etCompanyAccount.getText ().toString ().length () < 11) {
			showToast (R.string.msg_phone_number_invalid);
			return;
		}

		// Passwords are not stripped of spaces. They must be non-empty, at least 6 characters long
		// and match the confirmation field exactly.
		if (etCompanyPassword.getText ().toString ().isEmpty ()) {
			showToast (R.string.msg_company_password_is_empty);
			return;
		}

		if (etCompanyPassword.getText ().toString ().length () < 6) {
			showToast (R.string.msg_company_password_is_little_six);
			return;
		}

		if (!etCompanyPassword.getText ().toString ().equals (etCompanyPasswordAgain.getText ().toString ())) {
			showToast (R.string.msg_input_password_not_same);
			return;
		}

		// The checks stop at the first failure with a toast, so the request is sent only after
		// every check passes.
		new Thread (new CommitRequestThread ()).start ();
	}

	private class CommitRequestThread implements Runnable {
		public void run() {
			try {
				showProgress (R.string.msg_commiting);

				// Text fields are URL-encoded with URIencode, while the password is sent as the
				// MD5Encoder.encode output of the typed value.
				String url = mCommitUrl + "?GroupName=" + URIencode.encodeURIComponent (etCompanyName.getText ().toString ());
				url += "&userName=" + URIencode.encodeURIComponent (etCompanyAccount.getText ().toString ());
				url += "&password=" + MD5Encoder.encode (etCompanyPassword.getText ().toString ());
				url += "&Name=" + URIencode.encodeURIComponent (etContactName.getText ().toString ());
				url += "&phone=" + URIencode.encodeURIComponent (etCompanyTel.getText ().toString ());
				url += "&email=" + URIencode.encodeURIComponent (etCompanyMail.getText ().toString ());

				String responseContent = HttpSend.get (url);

				// A new CompanyRegist is filled on each attempt, and MyHandler reads its code and
				// description when the parse reports failure.
				mResult = new CompanyRegist ();
				if (JsonParse.getCompanyRegist (responseContent, mResult)) {
					myHandler.sendEmptyMessage (COMMIT_REQUEST_SUCCESS);
				} else {
					myHandler.sendEmptyMessage (COMMIT_REQUEST_FAIL);
				}

			} catch (Exception e) {
				// Any exception while building, sending or parsing the request, not only a network
				// error, is reported as MSG_NETWORK_EXCEPTION.
				myHandler.sendEmptyMessage (MSG_NETWORK_EXCEPTION);

				e.printStackTrace ();
			}
		}
	};

	private class MyHandler extends Handler {

		public void handleMessage(Message msg) {

			try {
				try {
					switch (msg.what) {

						case COMMIT_REQUEST_SUCCESS:

						hideProgress ();
						showInfo (getResources ().getString (R.string.msg_company_regist_success_prompt));

						break;

						// 提交申请失败
						case COMMIT_REQUEST_FAIL:

						hideProgress ();
						showToast (getResources ().getString (R.string.msg_commit_fail) + ":(" + mResult.mCode + ")"
							+ mResult.mErrorDesc);

						break;

						case MSG_NETWORK_EXCEPTION: // 连接服务器失败！

						// There is no break here, so control falls into default, which does
						// nothing.
						showToast (R.string.msg_can_not_access_server);
						hideProgress ();

						default:
						break;
					}

				} catch (Exception e) {
					e.printStackTrace ();
				}
			} catch (Throwable e) {
				throw e;
			}
		}
	}
}
