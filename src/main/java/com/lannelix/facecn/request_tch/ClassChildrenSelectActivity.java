/*
 * Loads the children of one class, given by the ClassID extra, into a selectable list and submits
 * the chosen ones together with the BusID extra. onCreate builds two token-bearing URLs and starts
 * GetSubEmployeeThread, which fills mListSub from the server. MyHandler then wraps that list in a
 * SortListView drawn into tlChildren. The commit button reads the selected IDs from that view and
 * runs CommitRequestThread. Once any commit succeeds, mIsCommit makes both the return button and
 * Back report SUCCESS_CODE.
 */
package com.lannelix.facecn.request_tch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.HrRecord;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.SubEmployeeInfo;
import com.lannelix.facecn.sortlistview.SortListView;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;
import java.util.List;

public class ClassChildrenSelectActivity extends BaseActivity{
	/**
	 * Result code handed back to the caller after at least one successful commit.
	 */
	public static final int SUCCESS_CODE = 1;
	private static final int MSG_NETWORK_EXCEPTION = 10;
	private static final int GET_HR_REOCRD_SUCCESS = 1;
	private static final int GET_HR_REOCRD_FAIL=2;
	private static final int GET_SUB_EMPLOYEE_SUCCESS = 3;
	private static final int COMMIT_SUCCESS = 4;
	private static final int COMMIT_FAIL = 5;
	private Handler myHandler;
	private SortListView mSubView;
	private Button mBtnDateSelect, mBtnHrReturn;
	private TableLayout tlHrRecord,tlChildren, tlUnderEmployee;
	private TextView tvTitleName;
	private GestureDetector detector;//手势
	private List<HrRecord> mListRecord;
	private ArrayList<SubEmployeeInfo> mListSub;
	private Thread mGetSubThread;
	private Context mContext;
	private String mGetSubEmployeeUrl;
	private String mChildrenIDs, mChildrenName, mChildrenID,mCommitUrl, mClassID,mBusID;
	/**
	 * Once set true it stays true for the activity's life; a later failed commit does not reset
	 * it.
	 */
	private boolean mIsCommit = false;
	private JsonResult mResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.children_list_view);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			myHandler = new MyHandler();//消息处理
			mContext = this;
			mListSub = new ArrayList<SubEmployeeInfo>();
			// ClassID chooses which children are loaded; BusID is sent as the divisionID parameter
			// on commit.
			mClassID = getIntent().getStringExtra("ClassID");
			mBusID = getIntent().getStringExtra("BusID");

			String token = mSP.getString("HR_TOKEN", "");
			// The URLs are assigned after initView, but they are only read by threads started
			// later in this method or by button taps.
			initView();
			mCommitUrl = "http://203.0.113.10:6080/Children/DistributionChildren?Token=";
			mCommitUrl += URIencode.encodeURIComponent(token);

			mGetSubEmployeeUrl = "http://203.0.113.10:6080/Children/Get?Token=";
			mGetSubEmployeeUrl += URIencode.encodeURIComponent(token);

			mGetSubThread = new Thread(new GetSubEmployeeThread());
			mGetSubThread.start();
		} catch (Exception e) {
			showError(e.getMessage());
		}
	}
	
	private void initView() {
		tlChildren = (TableLayout) findViewById(R.id.tl_children);
		tvTitleName = (TextView) findViewById(R.id.tv_title_name);
		tvTitleName.setText(mChildrenName);
		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mIsCommit){
					Intent data = new Intent();
					setResult(SUCCESS_CODE, data);
				}
				finish();
			}
		});
		
		Button bntCommit = (Button)findViewById(R.id.btn_commit);
		bntCommit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// the list view only exists once children have been loaded
				if(mSubView == null){
					showToast(R.string.msg_please_select_student);
					return;
				}
				// The selected IDs are passed as returned into the childrenID parameter; an empty
				// string means nothing is selected.
				mChildrenIDs=mSubView.getSelectedIDs();
				if(mChildrenIDs.isEmpty()){
					showToast(R.string.msg_please_select_student);
				}else{
					new Thread(new CommitRequestThread()).start();
				}
					
			}		
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(mIsCommit){
				Intent data = new Intent();
				setResult(SUCCESS_CODE, data);
			}
			this.finish();
		}else if(keyCode==KeyEvent.KEYCODE_FOCUS || keyCode==KeyEvent.KEYCODE_CAMERA){
			return true;//忽略这两个键的效果
		}else if(keyCode==KeyEvent.KEYCODE_MENU){		
			super.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case GET_SUB_EMPLOYEE_SUCCESS:{
					hideProgress();
					// The list view is built only when at least one child came back; otherwise
					// mSubView stays null and commit shows the selection prompt.
					if(mListSub.size()>0){
						mSubView = new SortListView(mContext,tlChildren, mListSub,true);
						
					}else{
						showToast(R.string.msg_no_children);												
					}
				}break;
				
				case GET_HR_REOCRD_FAIL:{
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
				}break;
				
				case COMMIT_SUCCESS:{
					hideProgress();
					showToast(R.string.msg_commit_success);
				}break;
				
				case COMMIT_FAIL:{
					hideProgress();
					showToast(getResources().getString( R.string.msg_commit_fail)
					+":("+mResult.mCode+")"+mResult.mDesc);
				}break;
				
				case MSG_NETWORK_EXCEPTION:{
					hideProgress();
					showToast(R.string.msg_network_exception);
				}break;
				
				default:break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	
	private class GetSubEmployeeThread implements Runnable{
		@Override
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);
				String url = mGetSubEmployeeUrl + "&DivisionID=" + mClassID;
				String jsonStr = HttpSend.get(url);
				// The parser fills mListSub in place, and the handler reads it only after
				// receiving the success message.
				JsonParse.getSubEmployee(jsonStr, mListSub);
				myHandler.sendEmptyMessage(GET_SUB_EMPLOYEE_SUCCESS);
			} catch (Exception e) {	
				// Any failure here, whether network or parsing, is reported as the
				// can't-access-server message.
				myHandler.sendEmptyMessage(GET_HR_REOCRD_FAIL);
				e.printStackTrace();
			}
		}	
	}
	
	private class CommitRequestThread implements Runnable{
		@Override
		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				String commitUrl = mCommitUrl;
				// The IDs and bus ID are appended without URL encoding, after the token parameter
				// already in mCommitUrl.
				commitUrl += "&childrenID=" + mChildrenIDs + "&divisionID=" + mBusID;				
		
				String jsonStr = HttpSend.get(commitUrl);
				// mResult is assigned before any message is sent, so the COMMIT_FAIL handler can
				// show its code and description.
				mResult = JsonParse.getResult(jsonStr);
				
				if (mResult.mCode == 0) {
					myHandler.sendEmptyMessage(COMMIT_SUCCESS);
					mIsCommit = true;
				} else {
					myHandler.sendEmptyMessage(COMMIT_FAIL);
				}
			}catch (Exception e) {
				// Exceptions from the request or from parsing both end here and show the
				// network-exception message.
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}		
	}
}
