/*
 * Shows the request records passed in the launching intent as a table of checkable rows and lets
 * the user agree or disagree with all checked rows in one batch. A dialog collects one shared
 * comment, and then a background thread sends one HTTP GET per checked row and counts successes
 * and failures. MyHandler turns the thread's messages into a progress change and a summary toast.
 * Each approved record ID and its new status are gathered in id_op_list, which goes back to the
 * caller through setResult when the user leaves by the return button or the back key.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.AccountCode;
import com.lannelix.facecn.model.ID_Approval;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.RequestRecord;
import com.lannelix.facecn.model.SignInStatus;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;

public class TeacherVerifyBatchApprovalActivity extends BaseActivity {
	private static final int REVOKE_REQUEST_SUCCESS = 2;
	private static final int REVOKE_REQUEST_FAIL = 3;
	private static final int SERVER_DATA_EXCEPTION = 4;
	private static final int GET_LEAVE_STEP_SUCCESS = 1;
	private static final int APPROVAL_COMMIT_SUCCESS = 5;
	private static final int APPROVAL_COMMIT_FAIL = 6;
	private static final int MSG_NETWORK_EXCEPTION = 8;
	private static final int APPROVAL_COMMIT_FINISH = 9;
	
	/**
	 * Passed to setResult as the result code, so the caller receives it as resultCode together
	 * with the ID_OPERATION_LIST extra.
	 */
	public static final int BATCH_REQUEST_CODE = 2;
	
	private Context mContext;
	private ArrayList<RequestRecord> mListRecord;
	private String mEmployeeID;
	private TableLayout mTableApproval;
	private Button mBtnReturn,mBtnAgree,mBtnDisagree,mBtnSelect;
	private String mCommitDesc; 
	private boolean mSelectedStatus = false;
	String mApprovalCommentUrl;
	private int mAccountCode;
	private JsonResult mResult;
	private int mApprovalOpinion;
	/**
	 * Reset at the start of each commit run; after the run mCommitTotal equals mCommitSuccess plus
	 * mCommitFail.
	 */
	private int mCommitSuccess = 0,mCommitFail=0,mCommitTotal=0;
	/**
	 * Grows with every successful submission for the life of this activity and is never cleared
	 * here, so the caller gets the results of all batches committed before leaving.
	 */
	private ArrayList<ID_Approval> id_op_list;
	private int mSignInType;
	private Handler myHandler = new MyHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
		
		super.onCreate(savedInstanceState);
		// allow network access on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.flow_approval_batch_view);
		mContext = this;
		id_op_list = new ArrayList<ID_Approval>();
		mSelectedStatus = false;
		mListRecord = getIntent().getParcelableArrayListExtra("LIST");
		mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
		mAccountCode = mSP.getInt("ACCOUNT_CODE", 0);
		String access_token = mSP.getString("HR_TOKEN","");
		// A Type extra of 1 selects the BatchJCConfirm endpoint; any other value, including an
		// absent extra, selects BatchConfirm. The token is URI-encoded because it is appended as a
		// query value.
		if(getIntent().getIntExtra("Type", 0)==1){
			mApprovalCommentUrl = "http://203.0.113.10:6080/Teacher/BatchJCConfirm?Token="+URIencode.encodeURIComponent(access_token);
		}else{
			mApprovalCommentUrl = "http://203.0.113.10:6080/Teacher/BatchConfirm?Token="+URIencode.encodeURIComponent(access_token);
		}
		initView();
		}catch(Exception e){
			showError(e.getMessage());	
		}
	}
	
	private void initView(){
		mBtnReturn = (Button)findViewById(R.id.btn_return);
		mBtnReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands the collected approval results back before closing, the same way the back
				// key does.
				Intent result = new Intent();
				result.putExtra("ID_OPERATION_LIST", id_op_list);
				setResult(BATCH_REQUEST_CODE,result);
				finish();
			}
		});
		
		mBtnAgree = (Button)findViewById(R.id.btn_agree);
		mBtnAgree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCommitSuccess = 0;
				mCommitFail = 0;
				mApprovalOpinion = SignInStatus.Agree;
				// Only counts checked rows to decide whether the comment dialog opens; the rows
				// themselves are read again by the commit thread.
				int total_rows = mTableApproval.getChildCount();
				int select_rows = 0;
				for (int i=0;i<total_rows;i++){
					View tr = mTableApproval.getChildAt(i);
					CheckBox cbSelect = (CheckBox)tr.findViewById(R.id.cb_select);
					if(cbSelect.isChecked()){
						select_rows++;
					}
				}
				// For example, with three rows and none checked, a toast appears and nothing is
				// sent.
				if(select_rows==0){
					showToast(R.string.msg_please_select_bill);
				}else{
					ApprovalComment();	
				}
			}
		});
		mBtnDisagree = (Button)findViewById(R.id.btn_disagree);
		mBtnDisagree.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mCommitSuccess = 0;
				mCommitFail = 0;
				// Same selection check as the agree button; only the opinion code sent to the
				// server differs.
				mApprovalOpinion = SignInStatus.Disagree;
				int total_rows = mTableApproval.getChildCount();
				int select_rows = 0;
				for (int i=0;i<total_rows;i++){
					View tr = mTableApproval.getChildAt(i);
					CheckBox cbSelect = (CheckBox)tr.findViewById(R.id.cb_select);
					if(cbSelect.isChecked()){
						select_rows++;
					}
				}
				if(select_rows==0){
					showToast(R.string.msg_please_select_bill);
				}else{
					ApprovalComment();
				}
			}
		});
		// Guardian accounts can view the list and toggle selection, but both decision buttons are
		// removed.
		if(mAccountCode==AccountCode.Guardian){
			mBtnAgree.setVisibility(View.GONE);
			mBtnDisagree.setVisibility(View.GONE);
		}
		mBtnSelect = (Button)findViewById(R.id.btn_all_select);
		mBtnSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first tap checks every row and relabels the button as cancel; the next tap
				// unchecks every row. This overrides any rows the user checked one by one.
				mSelectedStatus = !mSelectedStatus;
				if(mSelectedStatus){
					mBtnSelect.setText(R.string.msg_cancel);
				}else{
					mBtnSelect.setText(R.string.msg_all_select);
				}
				int total_rows = mTableApproval.getChildCount();
				for (int i=0;i<total_rows;i++){
					View tr = mTableApproval.getChildAt(i);
					CheckBox cbSelect = (CheckBox)tr.findViewById(R.id.cb_select);
					cbSelect.setChecked(mSelectedStatus);
				}			
			}
		});
		mTableApproval = (TableLayout)findViewById(R.id.tl_record);
		try{
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Rows are added in list order, so table child i matches mListRecord.get(i); the
			// commit thread depends on this index match.
			for(RequestRecord item : mListRecord){
				View approval_row = layoutInflater.inflate(R.layout.request_approval_row_batch, null);
				TextView tv = (TextView)approval_row.findViewById(R.id.tv_approval_status);
				// Any status other than cancelled, agreed or disagreed is shown as not yet
				// approved.
				switch(item.mStatus){
				case SignInStatus.Cancel:
					tv.setText(R.string.msg_have_revoke);
					break;
				case SignInStatus.Agree:
					tv.setText(R.string.msg_agree);
					break;
				case SignInStatus.Disagree:
					tv.setText(R.string.msg_disagree);
					break;
				default:
					tv.setText(R.string.msg_unapproval);
					break;
				}
				tv = (TextView)approval_row.findViewById(R.id.tv_request_employee);
				tv.setText(item.mRequestName);
				tv = (TextView)approval_row.findViewById(R.id.tv_request_time);
				tv.setText(item.mRequestTime);
				tv = (TextView)approval_row.findViewById(R.id.tv_request_dept);
				tv.setText(item.mRequestDept);
				mTableApproval.addView(approval_row);
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back returns the same result as the return button.
		if(keyCode == KeyEvent.KEYCODE_BACK){	
			Intent result = new Intent();
			result.putExtra("ID_OPERATION_LIST", id_op_list);
			setResult(BATCH_REQUEST_CODE,result);
			finish();
		}else if(keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA){
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			super.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	private void ApprovalComment(){
				
		final Dialog dialog = new Dialog(this,R.style.dialog);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.approval_comment,null);
		Button btnCancel = (Button)layout.findViewById(R.id.btn_cancel);
		Button btnCommit = (Button)layout.findViewById(R.id.btn_request_commit);
		final EditText edComment = (EditText)layout.findViewById(R.id.et_approval_comment);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The comment is captured before the thread starts, and every checked row is sent
				// with this same text.
				mCommitDesc = edComment.getText().toString();
				Thread thread = new Thread(new ApprovalCommitThread());
				thread.start();
				dialog.dismiss();
			}
		});			
		dialog.setContentView(layout);
		dialog.show();
		Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
		p.width = d.getWidth(); //宽度设置为屏幕
		dialog.getWindow().setAttributes(p); //设置生效
	}
	
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what){		
				// Reports the code and description from the last parsed response held in mResult.
				case APPROVAL_COMMIT_FAIL:
					hideProgress();
					showToast(getResources().getString(R.string.msg_commit_fail)+":("+mResult.mCode+")"+mResult.mDesc);
					break;
				case MSG_NETWORK_EXCEPTION:
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
				case APPROVAL_COMMIT_FINISH:
					hideProgress();
					// Builds a one-line summary; for example, 2 successes and 1 failure give a
					// total of 3, then success 2, then fail 1.
					String m = getResources().getString(R.string.msg_total)+getResources().getString(R.string.msg_request_commit)+String.valueOf(mCommitTotal)+",";
					m+= getResources().getString(R.string.msg_commit_success)+String.valueOf(mCommitSuccess)+getResources().getString(R.string.msg_approval_unit)+",";
					m+= getResources().getString(R.string.msg_commit_fail)+String.valueOf(mCommitFail)+getResources().getString(R.string.msg_approval_unit);
					showToast(m);	
					break;
				}			
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private class ApprovalCommitThread implements Runnable{
		@Override
		public void run() {
			try{
				showProgress(R.string.msg_commiting);
				// Walks every table row and sends only the checked ones, using the row index to
				// find the matching record.
				int total_rows = mTableApproval.getChildCount();
				mCommitTotal = 0;
				mCommitSuccess = 0;
				mCommitFail = 0;
				for (int i=0;i<total_rows;i++){
					View tr = mTableApproval.getChildAt(i);
					CheckBox cbSelect = (CheckBox)tr.findViewById(R.id.cb_select);
					if(cbSelect.isChecked()){
						// Each request carries the record ID, the chosen opinion as approveCode,
						// and the encoded comment as desc.
						String response = HttpSend.get(mApprovalCommentUrl+"&ID="+mListRecord.get(i).mRecordID+"&approveCode="+mApprovalOpinion+"&desc="+URIencode.encodeURIComponent(mCommitDesc));
						mResult = JsonParse.getResult(response);
						// A result code of 0 counts as success, and only then is the record and
						// its new status added to id_op_list.
						if(mResult.mCode==0){
							mCommitSuccess++;
							ID_Approval op = new ID_Approval();
							op.mRecordID = mListRecord.get(i).mRecordID;
							op.mSnStatus = mApprovalOpinion;
							id_op_list.add(op);
						}else{
							mCommitFail++;
						}				
					}								
				}
				// For example, if two rows are checked and one is rejected by the server, the
				// total is 2.
				mCommitTotal = mCommitSuccess + mCommitFail;
				// The summary message is posted only when at least one checked row was submitted.
				if(mCommitTotal>0){
					myHandler.sendEmptyMessage(APPROVAL_COMMIT_FINISH);				
				}			
			}catch(Exception e){
				// Any exception, such as a failed request or parse, stops the loop at that row.
				// Rows already processed keep their counts and id_op_list entries, but no summary
				// is shown.
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}  	
    }
}
