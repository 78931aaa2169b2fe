/*
 * Records one child's temperature measurement. The screen shows the measuring employee's name and
 * the current time. The user picks a child through MultiSelectActivity and types a temperature and
 * a memo. OnRequestCommit validates these and starts CommitSnRequestThread, which sends everything
 * as query parameters of an HTTP GET, parses the JSON reply into mResult and posts one message to
 * MyHandler. The handler then updates the views on the main thread. mNewRequest, written by the
 * worker, decides whether the return button hands RESULT_CODE back to the caller.
 */
package com.lannelix.facecn.request_tch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.ChildrenTemperature;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.util.CommonData;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.Date;

public class ChildrenTemperatureNewActivity extends BaseActivity{
	/**
	 * Message codes for myHandler; each commit attempt by the worker sends exactly one of the
	 * three that are handled.
	 */
	private static final int MSG_NETWORK_EXCEPTION = 8;
	private static final int COMMIT_REQUEST_SUCCESS = 3;
	private static final int SERVER_DATA_EXCEPTION = 4;
	private static final int COMMIT_REQUEST_FAIL = 13;
	/**
	 * The no-argument Handler binds to the looper of the creating thread, here the main thread, so
	 * handleMessage may touch views.
	 */
	private Handler myHandler = new MyHandler();
	private ChildrenTemperature mRecord;
	public static final int REQUEST_CHILDREN_CODE = 1;
	public static final int RESULT_CODE = 1;
	public static final int REQUEST_SN_FACE_CODE = 2;
	public static final int NEW_REQUEST = 3;
	
	private Button mBtnHrReturn, mBtnRequestCommit;
	private TextView tvMeasurePerson,tvSnTime, tvSnChildren;
	private EditText etMemo, etTempVal;
	
	String mGetRegisterTypesUrl;
	String mCommitSnRequestUrl;
	
	String mEmployeeName, mEmployeeID;
	private String mSnTime, mChildrenName, mChildrenID;
	private LinearLayout mFaceImageLayout;
	private Context mContext;
	private double mTempVal;
	/**
	 * Reflects only the latest commit: true after a reply with code 0, false after a failed reply
	 * or an exception.
	 */
	private boolean mNewRequest = false;
	
	/**
	 * Last parsed server reply; the worker assigns it before sending COMMIT_REQUEST_FAIL so the
	 * handler can show its code and description.
	 */
	private JsonResult mResult;
	
	private class MyHandler extends Handler{
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// After a success the child and inputs are cleared, so the next measurement needs
				// a fresh child selection.
				case COMMIT_REQUEST_SUCCESS:{
					hideProgress();
					etMemo.setText("");
					tvSnChildren.setText("");
					etTempVal.setText("");
					mChildrenID = "";
					mChildrenName="";
					// Only the display is refreshed here; the worker formats its own timestamp at
					// send time.
					mSnTime = CommonData.TimeFormat.format(new Date());
					tvSnTime.setText(mSnTime);
					showToast(R.string.msg_commit_success);
					
				}break;
				
				case COMMIT_REQUEST_FAIL:{
					hideProgress();
					showToast(getResources().getString( R.string.msg_commit_fail)
					+":("+mResult.mCode+")"+mResult.mDesc);
				}break;
				
				case MSG_NETWORK_EXCEPTION:{
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
				}break;
				
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			mContext = this;
			setContentView(R.layout.temperature_new);
			mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			// The stored token is URL-encoded and ends the base URL, so every later parameter is
			// appended with '&'.
			mCommitSnRequestUrl = "http://203.0.113.10:6080/Temperature/Create?Token=";
			mCommitSnRequestUrl += URIencode.encodeURIComponent(mSP.getString("HR_TOKEN", ""));

			initView();

		} catch (Exception e) {showError(e.getMessage());}
	}

	private void initView() {
	
		tvMeasurePerson = (TextView) findViewById(R.id.tv_measure_person);
		tvMeasurePerson.setText(mEmployeeName);

		tvSnTime = (TextView) findViewById(R.id.tv_sn_time);
		mSnTime =  CommonData.TimeFormat.format(new Date());
		tvSnTime.setText(mSnTime);
		
		tvSnChildren = (TextView) findViewById(R.id.tv_sn_children);
		
		etMemo = (EditText) findViewById(R.id.et_measure_memo);
		etTempVal  = (EditText) findViewById (R.id.et_measure_temperature);
		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The caller gets RESULT_CODE only when the last commit succeeded; otherwise no
				// result is set before finishing.
				if(mNewRequest){
					Intent data = new Intent();
					setResult(RESULT_CODE, data);
				}
				finish();
			}		
		});
		
		mBtnRequestCommit = (Button) findViewById (R.id.btn_request_commit);
		mBtnRequestCommit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				OnRequestCommit();	
			}	
		});
		
		ImageButton btnChildrenSelectButton = (ImageButton) findViewById(R.id.ibtn_sn_children_select);
		btnChildrenSelectButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onChildrenSelect();
			}		
		});

	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IDS and NAMES are parallel comma-separated lists, and only the first entry is kept, e.g.
        // "12,15" and "Ann,Bo" give ID "12" and name "Ann".
        if(requestCode ==REQUEST_CHILDREN_CODE && data != null && data.hasExtra("IDS")){
        	String ids = data.getStringExtra("IDS");
        	String names = data.getStringExtra("NAMES");
    		String[] idlist = ids.split(",");
    		String[] namelist = names.split(",");
    		mChildrenID="";
    		if(idlist.length>=1){
    			mChildrenID = idlist[0];
    			mChildrenName = namelist[0];
    			tvSnChildren.setText(namelist[0]);
    		}
        }
        
    }
    
    private void onChildrenSelect(){	
		Intent intent = new Intent(this, MultiSelectActivity.class);
		startActivityForResult(intent, REQUEST_CHILDREN_CODE);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Unlike the return button, Back reports RESULT_CODE whether or not anything was
		// committed.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent data = new Intent();
			setResult(RESULT_CODE, data);
			this.finish();
		}else if(keyCode==KeyEvent.KEYCODE_FOCUS || keyCode==KeyEvent.KEYCODE_CAMERA){
			return true;//忽略这两个键的效果
		}else if(keyCode==KeyEvent.KEYCODE_MENU){		
			super.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	private class CommitSnRequestThread implements Runnable{
		@Override
		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				// The sent dateTime is the moment of sending, not the time shown on screen.
				mSnTime = CommonData.TimeFormat.format(new Date());
				String commitUrl = mCommitSnRequestUrl +
						"&dateTime=" + URIencode.encodeURIComponent(mSnTime) + 
						"&childrenID="+mChildrenID;
				commitUrl += "&desc=" + URIencode.encodeURIComponent(etMemo.getText().toString())
						+"&ChildName="+URIencode.encodeURIComponent(mChildrenName);
				
				// String.valueOf on the double gives, for example, "36.5" for 36.5.
				commitUrl += "&TemperatureVal="+String.valueOf(mTempVal);
				
		
				String jsonStr = HttpSend.get(commitUrl);
				mResult = JsonParse.getResult(jsonStr);
				
				// A reply code of 0 means the server accepted the record; any other code is shown
				// to the user with its description.
				if (mResult.mCode == 0) {
					mNewRequest = true;
					myHandler.sendEmptyMessage(COMMIT_REQUEST_SUCCESS);
				} else {
					mNewRequest = false;
					myHandler.sendEmptyMessage(COMMIT_REQUEST_FAIL);
				}
			}catch (Exception e) {
				mNewRequest = false;
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}		
	}
	
	private void OnRequestCommit(){
		// The displayed name is checked rather than mChildrenID; it is cleared after each success,
		// which forces reselection.
		if(tvSnChildren.getText().toString().isEmpty()){
			showToast(R.string.msg_children_name_is_null);
			return;
		}
		
		try {
			// Empty or non-numeric input throws NumberFormatException and gets the same range
			// prompt as an out-of-range value.
			mTempVal =Double.valueOf(etTempVal.getText().toString());
		} catch (NumberFormatException e) {
			showToast(R.string.msg_temperature_range_prompt);
			return;
		}
		
		// Accepts 32 to 43 inclusive, e.g. 36.8 passes while 31.9 and 43.1 are rejected.
		if(mTempVal>43 || mTempVal<32){
			showToast(R.string.msg_temperature_range_prompt);
			return;		
		}

		// Each tap that passes the checks starts its own worker thread.
		new Thread(new CommitSnRequestThread()).start();
	}
}
