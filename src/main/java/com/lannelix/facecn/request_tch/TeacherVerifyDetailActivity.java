/*
 * Shows one sign-in request record passed in the launching Intent and lets the user act on it: an
 * approver can agree or disagree with a comment, and the record's own requester can revoke it.
 * Each action runs an HTTP GET on a worker thread, parses the JSON reply and posts a message code
 * to MyHandler, which updates the status text and toasts on the main thread. Successful actions
 * fill id_approval and set mIsCommit, so leaving through the return button or the back key hands
 * them back with result code 1.
 */
package com.lannelix.facecn.request_tch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.ID_Approval;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.RequestRecord;
import com.lannelix.facecn.model.SignInStatus;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

public class TeacherVerifyDetailActivity extends BaseActivity {
	private RequestRecord mRecord;
	String mEmployeeID;
	String mEmployeeName;
	private int mAccountCode;
	String mRecordCommitUrl;
	/**
	 * Chosen by the button or dialog that starts an action, then read by the worker thread for the
	 * request and by MyHandler for the status text.
	 */
	private int mApprovalOpinion;
	private String mCommitDesc;
	/**
	 * Written by the worker thread and read by MyHandler to build the failure toast from its code
	 * and description.
	 */
	private JsonResult mResult;
	private Button mBtnHrReturn;
	private Button mBtnAgree;
	private Button mBtnDisagree;
	private Button mBtnRevoke;

	private Context mContext;

	private static final int REVOKE_REQUEST_SUCCESS = 2;
	private static final int REVOKE_REQUEST_FAIL = 3;
	private static final int SERVER_DATA_EXCEPTION = 4;
	private static final int APPROVAL_COMMIT_SUCCESS = 5;
	private static final int APPROVAL_COMMIT_FAIL = 6;
	private static final int MSG_NETWORK_EXCEPTION = 8;
	private TextView tvRecordStatus;

	String mRecordRevokeUrl;
	String mGetChildrenUrl;
	private ID_Approval id_approval;

	private int mSignInType;

	public static final int SINGLE_REQUEST_CODE = 1;
	private boolean isMy = false;
	/**
	 * Becomes true only after a successful approval or revoke; it decides whether a result Intent
	 * is returned on exit.
	 */
	private boolean mIsCommit = false;
	/**
	 * Created while the activity is constructed, so this no-argument Handler binds to the main
	 * thread's Looper and its messages can safely touch views.
	 */
	private Handler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.teacher_verify_record_detail);

			mContext = this;
			id_approval = new ID_Approval();
			mRecord = getIntent().getParcelableExtra("RECORD");
			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
			mAccountCode = mSP.getInt("ACCOUNT_CODE", 0);
			String hrToken = mSP.getString("HR_TOKEN","");
			// Type 1 selects the batch JC confirm endpoint and its title; any other value,
			// including a missing extra (0), uses the default confirm endpoint.
			int mtype = getIntent().getIntExtra("Type", 0);
			isMy = getIntent().getBooleanExtra("IsMy", false);
			if(mtype ==1){
				((TextView)findViewById(R.id.tv_title)).setText(R.string.msg_join_class_bus_detail);
				// The token is URI-encoded so characters such as & or = in it cannot split the
				// query string.
				mRecordCommitUrl =  "http://203.0.113.10:6080/Teacher/BatchJCConfirm?Token=" + URIencode.encodeURIComponent(hrToken);
			}else{
				mRecordCommitUrl =  "http://203.0.113.10:6080/Teacher/BatchConfirm?Token=" + URIencode.encodeURIComponent(hrToken);
			}

			mRecordRevokeUrl =  "http://203.0.113.10:6080/Teacher/CancelTeacherSign?Token=" + URIencode.encodeURIComponent(hrToken);
			initView();// 初始化视图组件

		} catch (Exception ex) {
			showError(ex.getMessage());
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_request_name)).setText(mRecord.mRequestName);
		((TextView) findViewById(R.id.tv_request_dept)).setText(mRecord.mRequestDept);
		((TextView) findViewById(R.id.tv_request_time)).setText(mRecord.mRequestTime);
		// Any status other than Agree, Disagree or Cancel is shown as not yet approved.
		String mStatus = mRecord.mStatus == SignInStatus.Agree ? getResources().getString(R.string.msg_agree)
				: mRecord.mStatus == SignInStatus.Disagree ? getResources().getString(R.string.msg_disagree)
				: mRecord.mStatus == SignInStatus.Cancel ? getResources().getString(R.string.msg_have_revoke) : getResources().getString(
				R.string.msg_unapproval);
		tvRecordStatus = (TextView) findViewById(R.id.tv_record_status);
		tvRecordStatus.setText(mStatus);

		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a successful action, no result Intent is set and the caller gets the
				// default result.
				if (mIsCommit) {
					Intent intent = new Intent();
					intent.putExtra("ID_OPERATION", id_approval);
					setResult(1, intent);
				}
				finish();
			}
		});


		mBtnAgree = (Button) findViewById(R.id.btn_agree);
		mBtnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mApprovalOpinion = SignInStatus.Agree;
				ApprovalComment();
			}
		});

		mBtnDisagree = (Button) findViewById(R.id.btn_disagree);
		mBtnDisagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mApprovalOpinion = SignInStatus.Disagree;
				ApprovalComment();
			}
		});

		mBtnRevoke = (Button) findViewById(R.id.btn_revoke);
		mBtnRevoke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.msg_prompt);
				builder.setMessage(R.string.msg_revoke_confirm);

				// 设置按钮监听
				builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Storing Cancel here lets the revoke thread copy it into id_approval as
						// the record's new status.
						mApprovalOpinion = SignInStatus.Cancel;
						new Thread(new RevokeRequestThread()).start();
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

		});
		// When IsMy is false (the approver's view), revoke is hidden and agree and disagree
		// disappear once the record is decided. When IsMy is true (the requester's view), only
		// revoke is shown, and it is enabled only while the record is still pending.
		if (!isMy) {
			mBtnRevoke.setVisibility(View.GONE);
			if ( mRecord.mStatus == SignInStatus.Agree ||mRecord.mStatus == SignInStatus.Disagree||mRecord.mStatus == SignInStatus.Cancel ) {
				mBtnAgree.setVisibility(View.GONE);
				mBtnDisagree.setVisibility(View.GONE);
			}
		} else {
			mBtnAgree.setVisibility(View.GONE);
			mBtnDisagree.setVisibility(View.GONE);
			if(mRecord.mStatus == SignInStatus.Agree||mRecord.mStatus == SignInStatus.Disagree||mRecord.mStatus == SignInStatus.Cancel){
				mBtnRevoke.setEnabled(false);
			}
			else{
				mBtnRevoke.setEnabled(true);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Mirrors the return button so both exits report a committed change.
			if (mIsCommit) {
				Intent intent = new Intent();
				intent.putExtra("ID_OPERATION", id_approval);
				setResult(1, intent);
			}
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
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

	private void ApprovalComment() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = getLayoutInflater().inflate(R.layout.approval_comment, null);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btnCommit = (Button) view.findViewById(R.id.btn_request_commit);
		final EditText edComment = (EditText) view.findViewById(R.id.et_approval_comment);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment is read before the dialog is dismissed; the worker thread then reads
				// mCommitDesc when it builds the request.
				mCommitDesc = edComment.getText().toString();
				new Thread(new ApprovalCommitThread()).start();
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
		// After show(), the dialog window is stretched to the full display width by rewriting its
		// layout attributes.
		Display mDisplay = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = mDisplay.getWidth();
		dialog.getWindow().setAttributes(p);
	}

	private class ApprovalCommitThread implements Runnable {
		@Override
		public void run() {
			try {
				showProgress(R.string.msg_commiting);// 显示滚动条

				// For record ID 42 and the comment "ok", the query gains "&ID=42&approveCode=" +
				// mApprovalOpinion + "&desc=ok". Only the free-text comment is encoded.
				String httpUrl = mRecordCommitUrl + "&ID=" + mRecord.mRecordID + "&approveCode=" + mApprovalOpinion
						+ "&desc=" + URIencode.encodeURIComponent(mCommitDesc);

				String json = HttpSend.get(httpUrl);// 发送请求，获取返回值

				mResult = JsonParse.getResult(json);
				// id_approval is filled before the message is posted, so a later exit returns the
				// record ID and its new status.
				if (mResult.mCode == 0) {// 返回0，提交成功
					id_approval.mRecordID = mRecord.mRecordID;
					id_approval.mSnStatus = mApprovalOpinion;
					myHandler.sendEmptyMessage(APPROVAL_COMMIT_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(APPROVAL_COMMIT_FAIL);// 返回其他数字，提交失败
				}

			} catch (Exception ex) {
				// Any failure in the request or parse, not only a network error, ends up as the
				// cannot-access-server toast.
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				ex.printStackTrace();
			}
		}
	}
	private class RevokeRequestThread implements Runnable {
		@Override
		public void run() {
			try {

				showProgress(R.string.msg_commiting);// 显示滚动条

				// Revoke sends only the record ID; the status it records comes from
				// mApprovalOpinion, set to Cancel by the confirm dialog.
				String httpUrl = mRecordRevokeUrl + "&ID=" + mRecord.mRecordID;


				String json = HttpSend.get(httpUrl);// 发送请求，获取返回值
				mResult = JsonParse.getResult(json);

				if (mResult.mCode == 0) {// 返回0，提交成功
					id_approval.mRecordID = mRecord.mRecordID;
					id_approval.mSnStatus = mApprovalOpinion;
					myHandler.sendEmptyMessage(REVOKE_REQUEST_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(REVOKE_REQUEST_FAIL);// 返回其他数字，提交失败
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
				String str;
				switch (msg.what) {
					case APPROVAL_COMMIT_SUCCESS:
						// The commit can only follow the agree or disagree buttons, so any opinion
						// other than Agree is shown as disagree.
						if (mApprovalOpinion == SignInStatus.Agree) {
							tvRecordStatus.setText(R.string.msg_agree);
						} else {
							tvRecordStatus.setText(R.string.msg_disagree);
						}
						hideProgress();
						// Marks the record as changed so exiting returns id_approval to the
						// caller.
						mIsCommit = true;
						showToast(R.string.msg_commit_success);
						break;
					case APPROVAL_COMMIT_FAIL:
						// With server code 3 and description "x", the toast reads the commit-fail
						// text followed by ":(3)x".
						str = getResources().getString(R.string.msg_commit_fail) + ":(" + String.valueOf(mResult.mCode)
								+ ")" + mResult.mDesc;
						hideProgress();
						showToast(str);
						break;
					case SERVER_DATA_EXCEPTION:
						showToast(R.string.msg_server_data_exception);
						hideProgress();
						break;
					case MSG_NETWORK_EXCEPTION:
						str = getResources().getString(R.string.msg_can_not_access_server);
						showToast(str);
						hideProgress();
						break;
					case REVOKE_REQUEST_SUCCESS:
						tvRecordStatus.setText(R.string.msg_have_revoke);
						hideProgress();
						mIsCommit = true;
						showToast(R.string.msg_revoke_success);
						// The button is disabled so the same record cannot be revoked twice.
						mBtnRevoke.setEnabled(false);
						 break;
				case REVOKE_REQUEST_FAIL:
							str = getResources().getString(R.string.msg_revoke_fail) + ":(" + String.valueOf(mResult.mCode)
									+ ")" + mResult.mDesc;
							hideProgress();
							showToast(str);
							mBtnRevoke.setEnabled(false);
							break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
