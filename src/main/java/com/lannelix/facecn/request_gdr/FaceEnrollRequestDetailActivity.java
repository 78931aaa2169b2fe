/*
 * Shows one face-enrollment request, received as the "RECORD" intent extra, and lets the user
 * approve, reject or revoke it. onCreate reads the account code, the employee name and the token
 * from mSP and builds the server URLs. It then fills the labels, starts GetChildrenInfoThread and
 * leaves the buttons that match the account and the request status. Each worker thread calls
 * HttpSend.get, stores what it learns in fields, and posts a message code to myHandler, which
 * updates the views. On leaving, id_approval is returned as the "ID_OPERATION" result extra so the
 * caller can update its list.
 */
package com.lannelix.facecn.request_gdr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.AccountCode;
import com.lannelix.facecn.model.Children;
import com.lannelix.facecn.model.FaceEnrollRecord;
import com.lannelix.facecn.model.ID_Approval;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.SignInStatus;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;

public class FaceEnrollRequestDetailActivity extends BaseActivity {

	/**
	 * Used as the result code on exit, not as a request code.
	 */
	public static final int SINGLE_REQUEST_CODE = 1;
	/**
	 * What codes posted by the worker threads to myHandler; each has a matching case in
	 * MyHandler.handleMessage.
	 */
	private static final int GET_CHILDREN_SUCCESS = 1;
	private static final int REVOKE_REQUEST_SUCCESS = 2;
	private static final int REVOKE_REQUEST_FAIL = 3;
	private static final int SERVER_DATA_EXCEPTION = 4;
	private static final int APPROVAL_COMMIT_SUCCESS = 5;
	private static final int APPROVAL_COMMIT_FAIL = 6;
	private static final int GET_CHILDREN_FAIL = 7;
	private static final int MSG_NETWORK_EXCEPTION = 8;

	private TextView tvRequestName;
	private TextView tvBillStatus;
	private TextView tvTeacherName;
	private TextView tvChildrenName;
	private TextView tvChildrenCall;
	private TextView tvRequestTime;
	private ImageView mFacePositive;
	private ImageView mFaceUp;
	private ImageView mFaceDown;
	private Button mBtnHrReturn;
	private Button mBtnAgree;
	private Button mBtnDisagree;
	private Button mBtnRevoke;
	
	private Context mContext;
	private int mAccountCode;
	private FaceEnrollRecord mRecord;
	String mGetChildrenUrl;
	String mRevokeRequestUrl;
	String mApprovalCommentUrl;
	String mEmployeeID;
	String mEmployeeName;
	private ArrayList<Children> mChildrenList;
	private String mCommitDesc;
	/**
	 * Set by the agree, disagree or revoke button before its thread starts; the thread sends it to
	 * the server and copies it into id_approval.
	 */
	private int mApprovalOpinion;
	/**
	 * Written by the revoke and approval threads before they post a fail message, so handleMessage
	 * can read its code and desc.
	 */
	private JsonResult mResult;
	/**
	 * Holds the record id and new status, filled only after a revoke or approval succeeds;
	 * returned to the caller on exit.
	 */
	private ID_Approval id_approval;
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	private Handler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Relaxes the thread policy so blocking calls on this thread are not reported.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);		
			setContentView(R.layout.face_enroll_request_detail);
			mContext = this;
			id_approval = new ID_Approval();
			
			mAccountCode = mSP.getInt("ACCOUNT_CODE", 0);
			Intent intent = getIntent();
			mRecord = intent.getParcelableExtra("RECORD");
			
			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
			String token = mSP.getString("HR_TOKEN", "");
			// The token is URL-encoded because it is appended as a query value; each worker thread
			// later appends its own parameters with "&".
			mGetChildrenUrl = "http://203.0.113.10:6080/Children/Get?Token=" + URIencode.encodeURIComponent(token);
			mRevokeRequestUrl = "http://203.0.113.10:6080/Signature/Cancel?Token=" + URIencode.encodeURIComponent(token);
			mApprovalCommentUrl = "http://203.0.113.10:6080/Signature/Confirm?Token=" + URIencode.encodeURIComponent(token);

			initView();

			// Runs the children lookup off the main thread; its result reaches the screen through
			// GET_CHILDREN_SUCCESS.
			new Thread(new GetChildrenInfoThread()).start();

		} catch (Exception ex) {
			showError(ex.getMessage());
		}

	}

	private void initView() {
		try {
			tvRequestName = (TextView) findViewById(R.id.tv_request_name);
			tvRequestName.setText(mRecord.mGuarderName);

			tvBillStatus = (TextView) findViewById(R.id.tv_bill_status);
			// Status 3, 4 and 6 show agree, disagree and revoked; any other value shows the
			// request as not yet approved.
			int status = mRecord.mStatus;
			switch (status) {
			case 3:
				tvBillStatus.setText(R.string.msg_agree);
				break;
			case 4:
				tvBillStatus.setText(R.string.msg_disagree);
				break;
			case 6:
				tvBillStatus.setText(R.string.msg_have_revoke);
				break;
			default:
				tvBillStatus.setText(R.string.msg_unapproval);
			}

			tvTeacherName = (TextView) findViewById(R.id.tv_sn_teacher);
			if (mRecord.mTeacherName != null) {
				tvTeacherName.setText(mRecord.mTeacherName);
			}
			tvChildrenName = (TextView) findViewById(R.id.tv_children_name);

			tvChildrenCall = (TextView) findViewById(R.id.tv_children_call);
			tvChildrenCall.setText(mRecord.mGuarderNickName);

			tvRequestTime = (TextView) findViewById(R.id.tv_request_time);
			tvRequestTime.setText(mRecord.mDateTime);
			mFacePositive = (ImageView) findViewById(R.id.iv_face_positive);
			mFaceUp = (ImageView) findViewById(R.id.iv_face_up);
			mFaceDown = (ImageView) findViewById(R.id.iv_face_down);
			String url = mRecord.mFaceEnrollImageUrl;
			// The image field holds up to three comma-separated URLs, in front, up and down order.
			// For example "a.jpg,b.jpg" fills the front and up views and leaves the down view
			// empty.
			String[] urls = url.split(",");
			if (urls.length > 0) {
		        Glide.with(FaceEnrollRequestDetailActivity.this)
		                .load(urls[0])
		                .asBitmap()     //强制Glide返回一个Bitmap对象
		                .into(new BitmapImageViewTarget(mFacePositive));
			}
			if (urls.length > 1) {
		        Glide.with(FaceEnrollRequestDetailActivity.this)
		            .load(urls[1])
		            .asBitmap()     //强制Glide返回一个Bitmap对象
		            .into(new BitmapImageViewTarget(mFaceUp));
			}
			if (urls.length > 2) {
		        Glide.with(FaceEnrollRequestDetailActivity.this)
		            .load(urls[2])
		            .asBitmap()     //强制Glide返回一个Bitmap对象
		            .into(new BitmapImageViewTarget(mFaceDown));
		        
			}

			// 返回
			mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
			mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("ID_OPERATION", id_approval);
					// Same result as the back key, so the caller gets id_approval either way.
					setResult(SINGLE_REQUEST_CODE, intent);
					finish();
				}
			});

			// Agree
			mBtnAgree = (Button) findViewById(R.id.btn_agree);
			mBtnAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mApprovalOpinion = SignInStatus.Agree;
					ApprovalComment();
				}
			});

			// Disagree
			mBtnDisagree = (Button) findViewById(R.id.btn_disagree);
			mBtnDisagree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mApprovalOpinion = SignInStatus.Disagree;
					ApprovalComment();
				}
			});

			// Revoke
			mBtnRevoke = (Button) findViewById(R.id.btn_revoke);
			mBtnRevoke.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle(R.string.msg_prompt);

					builder.setMessage(R.string.msg_revoke_confirm);

					builder.setPositiveButton(R.string.msg_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The opinion is set before the thread starts because
									// RevokeRequestThread copies it into id_approval on success.
									mApprovalOpinion = SignInStatus.Cancel;
									new Thread(new RevokeRequestThread()).start();
									dialog.cancel();
								}
							});
					builder.setNegativeButton(R.string.msg_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog ,int which){
									dialog.cancel();
								}
							});

					builder.show();
				}
			});

			// Account code 8 may only revoke; other accounts approve or reject
			if (mAccountCode != AccountCode.Guardian) {
				mBtnRevoke.setVisibility(View.GONE);
				
				if (mRecord.mStatus == SignInStatus.Agree ||
					mRecord.mStatus == SignInStatus.Disagree ||
					mRecord.mStatus == SignInStatus.Cancel) {
					mBtnAgree.setVisibility(View.GONE);
					mBtnDisagree.setVisibility(View.GONE);
				}
			}
			else {
				// Guardians never see agree or disagree; revoke stays visible but is disabled once
				// the request is decided.
				mBtnAgree.setVisibility(View.GONE);
				mBtnDisagree.setVisibility(View.GONE);
				if (mRecord.mStatus == SignInStatus.Agree ||
					mRecord.mStatus == SignInStatus.Disagree ||
					mRecord.mStatus == SignInStatus.Cancel) {
					mBtnRevoke.setEnabled(false);
				}
				else {
					mBtnRevoke.setEnabled(true);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns the same result as the return button. The event still goes on to super.onKeyDown
		// below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("ID_OPERATION", id_approval);
			setResult(SINGLE_REQUEST_CODE, intent);
			this.finish();

		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			// Consumes focus and camera keys so they do nothing on this screen.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			super.openOptionsMenu(); // 默认的打开菜单的方法。
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Opens a full-width dialog for the approval comment; the caller must set mApprovalOpinion
	 * first, because the commit thread reads it.
	 */
	private void ApprovalComment() {
		final Dialog dialog = new Dialog(FaceEnrollRequestDetailActivity.this,
				R.style.dialog);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.approval_comment, null);

		Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		Button btnRequestCommit = (Button) layout
				.findViewById(R.id.btn_request_commit);
		final EditText edComment = (EditText) layout
				.findViewById(R.id.et_approval_comment);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnRequestCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The text is copied to the field before the thread starts, since the thread
				// builds the URL from mCommitDesc. An empty box sends an empty desc.
				mCommitDesc = edComment.getText().toString();
				new Thread(new ApprovalCommitThread()).start();
				dialog.dismiss();
			}

		});

		dialog.setContentView(layout);
		dialog.show();
		// The width is applied after show() so it overrides the window size set by the dialog
		// style.
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
		dialogParams.width = display.getWidth();
		dialog.getWindow().setAttributes(dialogParams);

	}

	/**
	 * Asks the server to cancel the request. A result code of 0 means success; any other code
	 * becomes REVOKE_REQUEST_FAIL. Any exception, including a parse failure, is reported as a
	 * network error.
	 */
	private class RevokeRequestThread implements Runnable {

		@Override
		public void run() {
			try {
				showProgress(R.string.msg_commiting);

				String postUrl = mRevokeRequestUrl + "&SignatureID="
						+ mRecord.mRecordID;

				String jsonStr = HttpSend.get(postUrl);
				mResult = JsonParse.getResult(jsonStr);
				if (mResult.mCode == 0) {
					id_approval.mRecordID = mRecord.mRecordID;
					id_approval.mSnStatus = mApprovalOpinion;
					
					myHandler.sendEmptyMessage(REVOKE_REQUEST_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(REVOKE_REQUEST_FAIL);
				}

			} catch (Exception ex) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Sends the agree or disagree opinion with the comment. A code of 0 records the outcome in
	 * id_approval before the success message is posted.
	 */
	private class ApprovalCommitThread implements Runnable {

		@Override
		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				
				// For example, record 12 with opinion 3 and comment "ok" yields
				// "...&SignatureID=12&approved=3&desc=ok".
				String postUrl = mApprovalCommentUrl + "&SignatureID="
						+ mRecord.mRecordID + "&approved=" + mApprovalOpinion
						+ "&desc=" + URIencode.encodeURIComponent(mCommitDesc);
				
				String jsonStr = HttpSend.get(postUrl);
				mResult = JsonParse.getResult(jsonStr);
				if (mResult.mCode == 0) {
					id_approval.mRecordID = mRecord.mRecordID;
					id_approval.mSnStatus = mApprovalOpinion;
					
					myHandler.sendEmptyMessage(APPROVAL_COMMIT_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(APPROVAL_COMMIT_FAIL);
				}

			} catch (Exception ex) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				ex.printStackTrace();
			}
		}

	}
	
	/**
	 * Loads the children of the request's guardian into a fresh mChildrenList.
	 * JsonParse.getChildren fills the list and reports success through its return value.
	 */
	private class GetChildrenInfoThread implements Runnable{

		@Override
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);

				String postUrl = mGetChildrenUrl + "&guarderID="
						+ mRecord.mGuarderID;

				String jsonStr = HttpSend.get(postUrl);
				mChildrenList = new ArrayList<Children>();
				
				if (JsonParse.getChildren(jsonStr, mChildrenList)) {
					
					myHandler.sendEmptyMessage(GET_CHILDREN_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(GET_CHILDREN_FAIL);
				}

			} catch (Exception ex) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				ex.printStackTrace();
			}		
		}
	}
	
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case GET_CHILDREN_SUCCESS:
					hideProgress();
					// Joins the names with commas, then drops the last comma: ["Ann","Bo"] gives
					// "Ann,Bo,", which becomes "Ann,Bo". An empty list leaves the label blank.
					String temp = "";
					for (Children children : mChildrenList) {
						temp += children.mChildrenName + ",";
					}
					if (!temp.isEmpty()) {
						temp = temp.substring(0, temp.length() - 1);
					}
					tvChildrenName.setText(temp);
					break;

				case REVOKE_REQUEST_SUCCESS:
					tvBillStatus.setText(R.string.msg_have_revoke);
					hideProgress();
					showToast(R.string.msg_revoke_success);
					// Revoke can be done once, so the button is disabled after success; the fail
					// case below disables it as well.
					mBtnRevoke.setEnabled(false);
					break;

				case REVOKE_REQUEST_FAIL:
					hideProgress();
					// The toast reads as the fail text followed by ":(code)desc", for example
					// "...:(2)not found".
					String strRevokeFail = getResources().getString(
							R.string.msg_revoke_fail)
							+ ":(" + String.valueOf(mResult.mCode) + ")"
							+ mResult.mDesc;
					showToast(strRevokeFail);
					mBtnRevoke.setEnabled(false);
					break;

				case SERVER_DATA_EXCEPTION:
					showToast(R.string.msg_server_data_exception);
					hideProgress();
					break;
					
				case APPROVAL_COMMIT_SUCCESS:
					// The current employee is shown as the approver, and the status label follows
					// the opinion just sent.
					tvTeacherName.setText(mEmployeeName);
					if (mApprovalOpinion == SignInStatus.Agree) {
						tvBillStatus.setText(R.string.msg_agree);
					} else {
						tvBillStatus.setText(R.string.msg_disagree);
					}
					hideProgress();
					showToast(R.string.msg_commit_success);
					break;

				case APPROVAL_COMMIT_FAIL:
					hideProgress();
					String str = getResources().getString(
							R.string.msg_commit_fail)
							+ ":(" + String.valueOf(mResult.mCode) + ")"
							+ mResult.mDesc;
					showToast(str);
					break;
					
				case GET_CHILDREN_FAIL:
					// On failure the children label stays empty and no message is shown.
					hideProgress();
					break;
				case MSG_NETWORK_EXCEPTION:
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
				default:
					break;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
