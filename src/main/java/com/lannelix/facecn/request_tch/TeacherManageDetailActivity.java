/*
 * Shows one teacher's name and, after the user confirms in a dialog, removes that teacher from the
 * class given by ClassID through a GET request to the ExitClass endpoint. When the level type is
 * BUS, only the button label changes; the request stays the same. CommitRequestThread performs the
 * request and reports back through MyHandler, which only shows a toast and does not close the
 * screen. Whether the removal succeeded is kept in mIsSuccessful, which both the return button and
 * the back key read to decide if SUCCESS_CODE goes back to the caller.
 */
package com.lannelix.facecn.request_tch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.LevelType;
import com.lannelix.facecn.model.Teacher;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

public class TeacherManageDetailActivity extends BaseActivity {
	public static final int SINGLE_REQUEST_CODE 	= 1;
	public static final int NEW_REQUEST				= 3;
	
	/**
	 * Returned only after a successful removal; otherwise the activity keeps Android's default
	 * result, RESULT_CANCELED.
	 */
	public static final int SUCCESS_CODE			= RESULT_FIRST_USER;
	
	private static final int COMMIT_REQUEST_SUCCESS	= 3;
	private static final int SERVER_DATA_EXCEPTION	= 4; // 服务器数据处理有问题
	private static final int MSG_NETWORK_EXCEPTION	= 8;
	private static final int COMMIT_REQUEST_FAIL	= 5;
		
	private String mToken;
	private String mClassID;
	private String mEndTime;
	private String mStartTime;
	private Teacher mRecord;
	private Context mContext;
	/**
	 * Set to true by the worker thread after a 0 result code and read on exit; it never goes back
	 * to false.
	 */
	private boolean mIsSuccessful = false;
	private int mLevelType;
	
	private Handler myHandler							= new MyHandler();	
	
	private String mCommitUrl;

	private String mRequestID;

	private String mEmployeeID;

	private String mEmployeeName;
	
	private Button mBtnHrReturn;
	private ImageButton btnMore;

	private JsonResult mResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any setup failure, for example a missing RECORD extra causing a null dereference in
		// initView, is shown through showError, and the screen stays open.
		try{
			setContentView(R.layout.manage_teacher_detail);
			
			mContext = this;
			
			mToken = mSP.getString("HR_TOKEN", "");
			mClassID = getIntent().getStringExtra("ClassID");
			// Defaults to 0 when the caller passes no level type.
			mLevelType = getIntent().getIntExtra("LevelType", 0);
			mRecord = (Teacher)getIntent().getSerializableExtra("RECORD");

			// The teacher and class ids are appended at commit time without encoding.
			mCommitUrl = "http://203.0.113.10:6080/Teacher/ExitClass"
					+ "?Token=" + URIencode.encodeURIComponent(mToken);
			
			initView();
		} catch (Exception e) {
			showError(e.getMessage());
		}
	}
	
	/**
	 * 初始化变量
	 */
	private void initView() {		
		TextView tvTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
		tvTeacherName.setText(mRecord.mTeacherName);

		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving before a successful removal returns no result code, so the caller sees
				// the default cancellation.
				if (mIsSuccessful == true) {
					Intent intent = new Intent();
					setResult(SUCCESS_CODE, intent);
				}
				finish();
			}
		});
		
		TextView button = (TextView) findViewById(R.id.tv_button_quit_class);
		// Only BUS changes the label; every other level keeps the class wording.
		if (mLevelType == LevelType.BUS)
			button.setText(R.string.msg_exit_bus);
		
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.msg_prompt);
				builder.setMessage(R.string.msg_exit_class_prompt);
				builder.setPositiveButton(R.string.msg_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The request starts only from the positive button, and the dialog
								// is dismissed right after.
								new Thread(new CommitRequestThread()).start();
								dialog.cancel();
							}
						});
				builder.setNegativeButton(R.string.msg_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.show();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
    
    /*
     * 退出
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the same result as the return button before finishing, then still falls
		// through to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsSuccessful == true) {
				setResult(SUCCESS_CODE, new Intent());
			}
			finish();
		} else if(keyCode==KeyEvent.KEYCODE_FOCUS||keyCode==KeyEvent.KEYCODE_CAMERA){
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu opens the options menu and still passes the event to super.
			super.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
		
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
    
    private class CommitRequestThread implements Runnable {
		@Override
		public void run() {			
			try {				
				showProgress(R.string.msg_commiting);				

				String url = mCommitUrl + "&TeacherID=" + mRecord.mTeacherID
						+ "&ClassID=" + mClassID;
				String strReturn = HttpSend.get(url);
				
				mResult = JsonParse.getResult(strReturn);
				// The success message is posted before mIsSuccessful is set, so the flag is read
				// only later, when the user leaves.
				if (mResult.mCode == 0) {
					myHandler.sendEmptyMessage(COMMIT_REQUEST_SUCCESS);
					mIsSuccessful = true;
				} else
					myHandler.sendEmptyMessage(COMMIT_REQUEST_FAIL);
			} catch (Exception e) {				
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}
	
	private class MyHandler extends Handler {		
		public void handleMessage(Message msg) {
			// Any exception while showing a result is printed and swallowed so the handler does
			// not crash the screen.
			try {
				switch (msg.what) {				
				case COMMIT_REQUEST_SUCCESS:
					hideProgress();
					
					showToast(R.string.msg_commit_success);
					break;
				case COMMIT_REQUEST_FAIL:
					hideProgress();
					showToast(getResources().getString(R.string.msg_commit_fail) + ":(" + mResult.mCode + ")" + mResult.mDesc);
					break;
				// A network failure uses a different message from the student screens: it says the
				// server could not be reached.
				case MSG_NETWORK_EXCEPTION://网络访问失败
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
				};
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}
	
}
