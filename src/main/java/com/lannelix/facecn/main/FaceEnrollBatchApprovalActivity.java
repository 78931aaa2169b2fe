/*
 * Shows a batch-approval screen for face-enrollment records passed in through the launching
 * intent, one table row per record, each with a checkbox, status text and up to three face images.
 * Agree or Disagree opens a comment dialog, and its commit button starts a background thread. That
 * thread walks the table rows, sends one HTTP GET per checked row and parses each reply. Each
 * approval that succeeds is added to id_op_list, which is handed back to the caller when the
 * screen is left. Row counts reach MyHandler on the main thread through shared fields.
 */
package com.lannelix.facecn.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.AccountCode;
import com.lannelix.facecn.model.FaceEnrollRecord;
import com.lannelix.facecn.model.ID_Approval;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.SignInStatus;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;

public class FaceEnrollBatchApprovalActivity extends BaseActivity{
	/**
	 * Passed to setResult as the result code, not as a request code, when leaving with Return or
	 * Back.
	 */
	public static final int BATCH_REQUEST_CODE = 2;
	private ArrayList<FaceEnrollRecord> mListRecord;
	/**
	 * Collects one entry per record the server accepted, across every commit made while the screen
	 * is open. It is only added to, never cleared.
	 */
	private ArrayList<ID_Approval> id_op_list;
	private TableLayout mTableApproval;
	private Button mBtnAgree;
	private Button mBtnDisagree;
	private Button mBtnReturn;
	private Button mBtnSelect;
	private int mSignInType;
	private int mAccountCode;
	/**
	 * The commit counters and mResult are written by the commit thread and read by MyHandler
	 * afterwards.
	 */
	private int mCommitSuccess = 0;
	private int mCommitFail = 0;
	private int mCommitTotal = 0;
	/**
	 * Set by the Agree or Disagree click before the dialog opens, then read by the commit thread
	 * for every checked row.
	 */
	private int mApprovalOpinion;
	private boolean mSelectedStatus = false;
	private String mEmployeeID;
	private String mCommitDesc;
	private JsonResult mResult;
	private Context mContext;
	private static final int GET_LEAVE_STEP_SUCCESS = 1;
	private static final int REVOKE_REQUEST_SUCCESS = 2;
	private static final int REVOKE_REQUEST_FAIL = 3;
	private static final int SERVER_DATA_EXCEPTION = 4;
	private static final int APPROVAL_COMMIT_SUCCESS = 5;
	private static final int APPROVAL_COMMIT_FAIL = 6;
	private static final int MSG_NETWORK_EXCEPTION = 8;
	private static final int APPROVAL_COMMIT_FINISH = 9;	
	/**
	 * Base batch-confirm URL with the HR token already encoded. The commit thread appends
	 * per-record parameters to it.
	 */
	String mApprovalCommentUrl;
	/**
	 * Built while the activity is constructed, so its messages run on the thread that created the
	 * activity.
	 */
	private Handler myHandler = new MyHandler();	

	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Allows every operation on the current thread without StrictMode penalties.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			setContentView(R.layout.flow_approval_batch_view);
			mContext = this;
			id_op_list = new ArrayList<ID_Approval>();
			mSelectedStatus = false;
			// The row-building loop in initView iterates this list, so it has to be present before
			// initView runs.
			mListRecord = getIntent().getParcelableArrayListExtra("LIST");
			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			mAccountCode = mSP.getInt("ACCOUNT_CODE", 0);
            mApprovalCommentUrl = "http://203.0.113.10:6080/Teacher/BatchConfirm?" + 
            		"Token=" + URIencode.encodeURIComponent(mSP.getString("HR_TOKEN", ""));

            initView();
		} catch (Exception e) {
			showError(e.getMessage());
		}
	}
	
	/**
	 * Wires the buttons and fills mTableApproval with one row per record, in list order. The
	 * commit thread relies on that order: table child i is treated as mListRecord.get(i).
	 */
	private void initView() {
    	mBtnReturn = (Button) findViewById(R.id.btn_return);
    	mBtnReturn.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				Intent idIntent = new Intent();
 				idIntent.putExtra("ID_OPERATION_LIST", id_op_list);
 				setResult(BATCH_REQUEST_CODE, idIntent);
				FaceEnrollBatchApprovalActivity.this.finish();
 			}
    	});
    	
    	mBtnAgree = (Button) findViewById(R.id.btn_agree);
    	mBtnAgree.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
				// The count of checked rows here only decides whether the dialog opens. The commit
				// thread counts the rows again and resets these counters itself.
				mCommitSuccess = 0;
				mCommitFail = 0;
				mApprovalOpinion = SignInStatus.Agree;
				int iRows = mTableApproval.getChildCount();
				int i;
				int iSelected = 0;
				CheckBox cbDisplay;
				for (i = 0; i < iRows; i++) {
					cbDisplay = (CheckBox) mTableApproval.getChildAt(i).findViewById(R.id.cb_select);
					if (cbDisplay.isChecked()) {
						iSelected++;
					}
				}
				if (iSelected == 0) {
					showToast(R.string.msg_please_select_bill);
				} else {
					ApprovalComment();
				}
 			}
    	});
    	
    	mBtnDisagree = (Button) findViewById(R.id.btn_disagree);
    	mBtnDisagree.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
				mCommitSuccess = 0;
				mCommitFail = 0;
				mApprovalOpinion = SignInStatus.Disagree;
				int iRows = mTableApproval.getChildCount();
				int i;
				int iSelected = 0;
				CheckBox cbDisplay;
				for (i = 0; i < iRows; i++) {
					cbDisplay = (CheckBox) mTableApproval.getChildAt(i).findViewById(R.id.cb_select);
					if (cbDisplay.isChecked()) {
						iSelected++;
					}
				}
				if (iSelected == 0) {
					showToast(R.string.msg_please_select_bill);
				} else {
					ApprovalComment();
				}
 			}
    	});
    	
    	// Guardian accounts see the records but get no Agree or Disagree buttons, so they cannot
    	// start a commit from this screen.
    	if (mAccountCode == AccountCode.Guardian) {
    		mBtnAgree.setVisibility(View.GONE);
    		mBtnDisagree.setVisibility(View.GONE);
    	}
    	
    	mBtnSelect = (Button) findViewById(R.id.btn_all_select);
    	mBtnSelect.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				// Toggles between all checked and all cleared for every row. The label shows the
 				// next action: cancel after selecting all, select-all after clearing.
 				mSelectedStatus = !mSelectedStatus;
 				if (mSelectedStatus) {
					mBtnSelect.setText(R.string.msg_cancel);
				} else {
					mBtnSelect.setText(R.string.msg_all_select);
				}
				int iRows = mTableApproval.getChildCount();
				int i;
				CheckBox cbDisplay;
				for (i = 0; i < iRows; i++) {
					cbDisplay = (CheckBox) mTableApproval.getChildAt(i).findViewById(R.id.cb_select);
					cbDisplay.setChecked(mSelectedStatus);
				}
 			}
    	});

    	mTableApproval = (TableLayout) findViewById(R.id.tl_record);
		LayoutInflater layoutInflater;
	    // 设置一个布局加载器
		View viewNewRow;
		try {
			layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			for (FaceEnrollRecord iRecord : mListRecord) {
			    viewNewRow = layoutInflater.inflate(R.layout.face_enroll_approval_row_batch, null);
				TextView tvApproval = (TextView)viewNewRow.findViewById(R.id.tv_approval_status);
				// Agree, Disagree and Cancel get their own text. Any other status, including not
				// yet approved, shows the unapproved text.
				switch (iRecord.mStatus) {
					case SignInStatus.Agree: {
						tvApproval.setText(R.string.msg_agree);
						break;
					}
					case SignInStatus.Disagree: {
						tvApproval.setText(R.string.msg_disagree);
						break;
					}
					case SignInStatus.Cancel: {
						tvApproval.setText(R.string.msg_have_revoke);
						break;
					}
					default: {
						tvApproval.setText(R.string.msg_unapproval);
						break;
					}
				}
				TextView tvGuarderName = (TextView)viewNewRow.findViewById(R.id.tv_leave_request_employee);
				tvGuarderName.setText(iRecord.mGuarderName);
				TextView tvEnrollTime = (TextView)viewNewRow.findViewById(R.id.tv_face_enroll_time);
				tvEnrollTime.setText(iRecord.mDateTime);
				
				ImageView ivPositive = (ImageView)viewNewRow.findViewById(R.id.iv_face_positive);
				ImageView ivUp = (ImageView)viewNewRow.findViewById(R.id.iv_face_up);
				ImageView ivDown = (ImageView)viewNewRow.findViewById(R.id.iv_face_down);
				// The image field holds comma-separated URLs in the order positive, up, down. For
				// example, "a,b" loads a into the positive view and b into the up view, and leaves
				// the down view empty.
				String[] lstFaceUrl = iRecord.mFaceEnrollImageUrl.split(",");
				if (lstFaceUrl.length > 0) {
					Glide.with(this).load(lstFaceUrl[0]).asBitmap().into(new BitmapImageViewTarget(ivPositive));
				}
				if (lstFaceUrl.length > 1) {
					Glide.with(this).load(lstFaceUrl[1]).asBitmap().into(new BitmapImageViewTarget(ivUp));
				}
				if (lstFaceUrl.length > 2) {
					Glide.with(this).load(lstFaceUrl[2]).asBitmap().into(new BitmapImageViewTarget(ivDown));
				}
	            //将新建的一行添加到表布局组件中    
				mTableApproval.addView(viewNewRow);
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {	
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent idIntent = new Intent();
			idIntent.putExtra("ID_OPERATION_LIST", id_op_list);
			setResult(BATCH_REQUEST_CODE, idIntent);
			FaceEnrollBatchApprovalActivity.this.finish();
        } else if(keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA){
        	return true;
        } else if(keyCode == KeyEvent.KEYCODE_MENU){
        	super.openOptionsMenu();
        }
        // Back still reaches the superclass after the result is set. Menu opens the options menu
        // and then also falls through. Focus and camera keys are consumed and go no further.
        return super.onKeyDown(keyCode, msg);
    }

	@Override
	public void onResume() {
	    super.onResume();
	}
	
	/**
	 * Comment dialog for the chosen opinion. Cancel just closes it, while commit saves the text to
	 * mCommitDesc before starting the thread, so the thread reads the final comment.
	 */
	private void ApprovalComment(){  
	    final Dialog dialog = new Dialog(this, R.style.dialog);  
	    LayoutInflater inflater = getLayoutInflater();  
	    View view = inflater.inflate(R.layout.approval_comment, null);  
	    Button btnCancel = (Button)view.findViewById(R.id.btn_cancel);  
	    Button btnCommit = (Button)view.findViewById(R.id.btn_request_commit);    
	    final EditText edComment = (EditText)view.findViewById(R.id.et_approval_comment);
	    btnCancel.setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) {  
	                dialog.dismiss();  
	            }  
	    });  
	    btnCommit.setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) {  
	            	mCommitDesc = edComment.getText().toString();
	            	Thread approvalCommitThead  = new Thread(new ApprovalCommitThread());
	            	approvalCommitThead.start();
	                dialog.dismiss();  
	            }  
	    });  
	    dialog.setContentView(view);                         
	    dialog.show();                                       
	    // 获取当前Activity所在的窗体  
	    Display d = this.getWindowManager().getDefaultDisplay();
	    Window dialogWindow = dialog.getWindow();  
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    lp.width = d.getWidth();   
	    dialog.getWindow().setAttributes(lp);  
	}
	
	/**
	 * Runs the batch off the main thread and reports back only through myHandler messages.
	 */
	private class ApprovalCommitThread implements Runnable {
		@Override
		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				int iRows = mTableApproval.getChildCount();
				int i;
				mCommitTotal = 0;
				mCommitSuccess = 0;
				mCommitFail = 0;
				CheckBox cbDisplay;
				String strResult;
				for (i = 0; i < iRows; i++) {
					// Uses the same index i for the checkbox row and for mListRecord, which
					// depends on the rows having been added in list order.
					cbDisplay = (CheckBox) mTableApproval.getChildAt(i).findViewById(R.id.cb_select);
					if (cbDisplay.isChecked()) {
						// Only the comment is URI-encoded. The record ID and the opinion are
						// appended as they are.
						strResult = HttpSend.get(mApprovalCommentUrl +
								"&SignatureID=" + mListRecord.get(i).mRecordID + "&approved=" + mApprovalOpinion
								+ "&desc=" + URIencode.encodeURIComponent(mCommitDesc));
						mResult = JsonParse.getResult(strResult);
						// A reply code of 0 counts as success and records the new status for that
						// record. Any other code counts as a failure, and nothing is added for
						// that record.
						if (mResult.mCode == 0) {
							mCommitSuccess++;
							ID_Approval id_op = new ID_Approval();
							id_op.mRecordID = mListRecord.get(i).mRecordID;
							id_op.mSnStatus = mApprovalOpinion;
							id_op_list.add(id_op);
						} else {
							mCommitFail++;
						}
					}
				}
				// For example, with three rows checked, two replies of 0 and one of 5 give a
				// success count of 2, a fail count of 1 and a total of 3. With no row checked, the
				// total is 0 and no message is sent.
				mCommitTotal = mCommitSuccess + mCommitFail;
				if (mCommitTotal > 0) {
					myHandler.sendEmptyMessage(APPROVAL_COMMIT_FINISH);
				}
								
			} catch (Exception e) {
				// Any exception stops the loop at the current row. Records already accepted stay
				// in id_op_list, and only the connection-failure toast is shown, not the counts.
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on the activity's thread, so it can hide the progress indicator and show toasts there.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case MSG_NETWORK_EXCEPTION: {
						showToast(R.string.msg_can_not_access_server);
						hideProgress();
						break;
					}
					case APPROVAL_COMMIT_FAIL: {
						hideProgress();
						showToast(getResources().getString(R.string.msg_commit_fail) + ":(" + mResult.mCode + ")" + mResult.mDesc);
						break;
					}
					// Builds the summary from string resources and the three counters: the total
					// sent, then the successes, then the failures, each count followed by the unit
					// text.
					case APPROVAL_COMMIT_FINISH: {
						hideProgress();
						String strMsg = getResources().getString(R.string.msg_total);
						strMsg += getResources().getString(R.string.msg_request_commit);
						strMsg += String.valueOf(mCommitTotal) + ",";
						strMsg += getResources().getString(R.string.msg_commit_success);
						strMsg += String.valueOf(mCommitSuccess);
						strMsg += getResources().getString(R.string.msg_approval_unit) + ",";
						strMsg += getResources().getString(R.string.msg_commit_fail);
						strMsg += String.valueOf(mCommitFail);
						strMsg += getResources().getString(R.string.msg_approval_unit);
						showToast(strMsg);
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
}
