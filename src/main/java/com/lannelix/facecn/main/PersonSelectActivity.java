/*
 * Loads a list of people from the server on a background thread and shows them in a selectable,
 * sorted list; pressing Back returns the chosen IDs and names to the caller. onCreate builds the
 * request URL from the stored HR token and starts GetSubEmployeeThread, which fetches and parses
 * the reply into mListSub and then posts a message to MyHandler. On the main thread, MyHandler
 * either builds a SortListView over tlChildren or shows a "no person" toast. mSubView stays null
 * until a load succeeds with at least one person.
 */
package com.lannelix.facecn.main;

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
import com.lannelix.facecn.face.FaceRegistrationTipsActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.HrRecord;
import com.lannelix.facecn.model.SubEmployeeInfo;
import com.lannelix.facecn.sortlistview.SortListView;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;
import java.util.List;

public class PersonSelectActivity extends BaseActivity {
	private GestureDetector detector;
	private TableLayout tlUnderEmployee;
	private TextView tvTitleName;
	
	private TableLayout tlChildren;
	/**
	 * Filled by the worker thread and read on the main thread only after the success message
	 * arrives, so the handler sees the finished list.
	 */
	private ArrayList<SubEmployeeInfo> mListSub;
	private String mChildrenID;
	private String mChildrenName;
	private String mGetRecordUrl;
	private Button mBtnDateSelect;
	private Button mBtnHrReturn;
	public static final int REQUEST_CODE = 1;
	/**
	 * Null until the server returns at least one person, so onKeyDown must check it before reading
	 * selections.
	 */
	private SortListView mSubView;
	private TableLayout tlHrRecord;
	private Context mContext;
	private List<HrRecord> mListRecord;
	private Thread mGetSubThread;
	private static final int GET_HR_REOCRD_SUCCESS = 1;
	private static final int GET_HR_REOCRD_FAIL = 2;
	private static final int GET_SUB_EMPLOYEE_SUCCESS = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			setContentView(R.layout.person_list_view);
			this.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			mContext = this;
			mListSub = new ArrayList<>();
			tlChildren = (TableLayout)findViewById(R.id.tl_children);
			// Falls back to an empty string when no token is stored, and that empty value is still
			// encoded into the request.
			String supervisorToken = mSP.getString("HR_TOKEN","");
			initView();
			// Must be set before the thread starts, because the worker reads this field.
			mGetRecordUrl = "http://203.0.113.1:6080/Guardian/TGetGuardianList?Token=" + URIencode.encodeURIComponent(supervisorToken);
			// The network request runs off the main thread; its results come back only through
			// myHandler.
			mGetSubThread = new Thread(new GetSubEmployeeThread());
			mGetSubThread.start();
			this.showToast(R.string.please_click_person);
		}catch(Exception ex){
			super.showError(ex.getMessage());
		}
	}

	private void initView() {
		mBtnDateSelect = (Button) findViewById(R.id.btn_date_select);
		mBtnDateSelect.setVisibility(View.GONE);
		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			// If nothing has loaded yet, the result intent carries no IDs or NAMES extras.
			if(mSubView != null){
				intent.putExtra("IDS", mSubView.getSelectedIDs());
				intent.putExtra("NAMES", mSubView.getSelectedNames());
			}

			// 返回所选人员并关闭当前界面
			setResult(REQUEST_CODE, intent);
			this.finish();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			// Focus and camera keys are consumed here so the base class never receives them.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			super.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private Handler myHandler = new MyHandler();// 创建消息处理器对象 

	// Handler
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case GET_HR_REOCRD_SUCCESS:
					break;
				case GET_SUB_EMPLOYEE_SUCCESS:
					hideProgress();
					// An empty result shows a toast instead of building an empty list view.
					if (mListSub.size() > 0) {
						mSubView = new SortListView(mContext, FaceRegistrationTipsActivity.class,
								tlChildren, mListSub);
					} else {
						showToast(R.string.msg_no_person);
					}
					break;
				case GET_HR_REOCRD_FAIL:
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class GetSubEmployeeThread implements Runnable{

		@Override
		public void run() {
			try{
				showProgress(R.string.msg_data_reading);
				// Any exception from the request or from JsonParse, including a malformed reply,
				// ends in GET_HR_REOCRD_FAIL and the server-unreachable toast.
				String resultStr = HttpSend.get(mGetRecordUrl);
				JsonParse.getGuardianList(resultStr, mListSub);
				myHandler.sendEmptyMessage(GET_SUB_EMPLOYEE_SUCCESS);
			}catch(Exception ex){
				myHandler.sendEmptyMessage(GET_HR_REOCRD_FAIL);
				ex.printStackTrace();
			}
		}
	}
}
