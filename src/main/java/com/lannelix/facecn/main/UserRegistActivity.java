/*
 * Runs a registration form that checks a name, a phone account and a password entered twice, then
 * sends them in a GET request on a worker thread, with the password MD5-hashed. The relation
 * picker fetches its list the first time it is tapped, and shows a wheel dialog on later taps.
 * Both worker threads report back by sending message codes to MyHandler, which runs on the thread
 * that built the activity and updates the views and toasts. On success code 0, the account and
 * password are saved to mSP. Both the return button and the back key end the screen with
 * RESULT_CANCELED.
 */
package com.lannelix.facecn.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.ChildrenRelation;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.timewheel.StrericWheelAdapter;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.MD5Encoder;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;

/**
 * 个人注册
 */
public class UserRegistActivity extends BaseActivity {
	private Button mBtnHrReturn;
	private Button mBtnRequestCommit;

	private EditText etUserName;  
	private EditText etUserAccount;  
	private EditText etUserPassword;
	private EditText etUserPasswordAgain;  
	
	private EditText etChildrenName;
	private TextView tvChildrenRelation;
	
	/**
	 * The base URL ends in "?", so the commit thread appends query parameters to it directly.
	 */
	private String mCommitUrl;
	
	/**
	 * Built in initView from mToken, so mToken must hold its value before initView runs.
	 */
	private String mChildrenRelationGet;
	/**
	 * Stays null until a fetch succeeds with at least one entry; while it is null, a picker tap
	 * starts a fetch instead of opening the dialog.
	 */
	private String[] mRelationNames = null;
	/**
	 * Filled by JsonParse.getChildrenRelation; entry i lines up with mRelationNames[i], and the
	 * picker relies on that pairing.
	 */
	private ArrayList<ChildrenRelation> mListType;
	/**
	 * Stays -1 until a default relation is applied or the user picks one.
	 */
	private int mSelectRelationValue = -1;

	private static final int GET_CHILDREN_RELATION_SUCCESS = 1; 
	private static final int GET_CHILDREN_RELATION_FAIL = 2;
	private static final int COMMIT_REQUEST_SUCCESS = 3;
	private static final int SERVER_DATA_EXCEPTION = 4;
	private static final int COMMIT_REQUEST_FAIL = 5;
	private static final int MSG_NETWORK_EXCEPTION = 8;
	
	/**
	 * Created during field initialisation, so its messages are handled on the thread that builds
	 * the activity, and the worker threads can post to it.
	 */
	private Handler myHandler = new MyHandler();
	
	private String mToken = ""; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception while setting up the screen is passed to showError, so a failed layout or
		// lookup does not crash the activity.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.user_register);
			mCommitUrl = "http://203.0.113.10:6080/Account/CreateGuardian?";
			
			initView();
		} catch (Exception e) {
			showError(e.getMessage());
		}
	}
	
	private void initView(){
		etUserName =  (EditText)findViewById(R.id.et_company_name); 
		etUserAccount =  (EditText)findViewById(R.id.et_company_account); 
		etUserPassword =  (EditText)findViewById(R.id.et_company_password);
		etUserPasswordAgain =  (EditText)findViewById(R.id.et_company_password_again); 
		tvChildrenRelation = (TextView) findViewById(R.id.tv_sn_children_relation);
		mListType = new ArrayList<ChildrenRelation>();
		// The token is percent-encoded so that reserved characters in it cannot break the query
		// string.
		mChildrenRelationGet = "http://203.0.113.10:6080/RelationShip/Query?Token=" + URIencode.encodeURIComponent(mToken);
		
		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returning RESULT_CANCELED with an empty intent tells the caller that nothing was
				// handed back.
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});

		mBtnRequestCommit = (Button) findViewById(R.id.btn_request_commit);
		mBtnRequestCommit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OnRequestCommit();
			}

		});
		
		ImageButton ibtnChildRelationSelect = (ImageButton) findViewById(R.id.ibtn_sn_children_relation_select);
		ibtnChildRelationSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onChildrenRelationSelect();
			}
		});
	}
	
	private void onChildrenRelationSelect() {
		// The first tap only starts the fetch; a later tap opens the dialog once the success
		// message has filled mRelationNames.
		if (mRelationNames == null) {
			new Thread(new GetChildrenRelationThread()).start();
		} else {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.leave_types, null);
			final WheelView leave_types = (WheelView) layout.findViewById(R.id.leave_type); 
			final AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setView(layout); 
			leave_types.setAdapter(new StrericWheelAdapter(mRelationNames));
			leave_types.setCurrentItem(0); 
			leave_types.setCyclic(false);
			leave_types.setInterpolator(new AnticipateOvershootInterpolator());
			
			builder.setTitle(R.string.msg_children_relation);
			builder.setPositiveButton(R.string.msg_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							tvChildrenRelation.setText(leave_types.getCurrentItemValue());
							// The wheel index is used to read mListType, which is valid because
							// mRelationNames was built from mListType in the same order.
							mSelectRelationValue = mListType.get(leave_types.getCurrentItem()).mValue;
							dialog.cancel();
						}
					});
			builder.setNegativeButton(R.string.msg_cancel,
					new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
			builder.show(); 
		}
	}
	
	private void updateChildrenRelationControl() {
		// An empty or missing list leaves mRelationNames null, so the next tap fetches again.
		if(mListType == null || mListType.size() == 0){
			return;
		}
		
		int nDefaultCount = mListType.size();
		mRelationNames = new String[nDefaultCount];
		
		for (int i = 0; i < nDefaultCount; i++) {
			mRelationNames[i] = mListType.get(i).mName; 
		}
		
		// The first entry becomes the default; for example, a list [A=1, B=2] shows A and sets the
		// value to 1.
		tvChildrenRelation.setText(mRelationNames[0]);
		mSelectRelationValue = mListType.get(0).mValue;
	}
	
	/**
	 * 监听退出键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels and finishes, then still falls through to super; camera and focus keys are
		// consumed by returning true; every other key goes to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		case KeyEvent.KEYCODE_MENU:
			super.openOptionsMenu();
			break;
		case KeyEvent.KEYCODE_CAMERA:
			return true;
		case KeyEvent.KEYCODE_FOCUS:
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void OnRequestCommit() {
		// Removes every space and writes the result back, so the field shows and submits the same
		// text; for example, "Li Lei" becomes "LiLei".
		etUserName.setText(etUserName.getText().toString().replaceAll(" ", "")); 
		if (etUserName.getText().toString().isEmpty()) {
			showToast(R.string.msg_user_name_is_empty);
			return;
		}
		
		etUserAccount.setText(etUserAccount.getText().toString().replaceAll(" ", "")); 
		if (etUserAccount.getText().toString().isEmpty()) {
			showToast(R.string.msg_company_account_is_empty);
			return;
		}
		
		// This checks length only, not digits: a 10-character entry is rejected, while any 11 or
		// more characters pass.
		if (etUserAccount.getText().toString().length() < 11) {
			showToast(R.string.msg_phone_number_invalid);
			return;
		}
		
		if (etUserPassword.getText().toString().isEmpty()) {
			showToast(R.string.msg_company_password_is_empty);
			return;
		}
		
		// The password is not stripped of spaces, so a password with spaces is checked and sent as
		// typed.
		if (etUserPassword.getText().toString().length() < 6) {
			showToast(R.string.msg_company_password_is_little_six);
			return;
		}

		// The comparison is exact and case-sensitive.
		if (!etUserPassword.getText().toString()
                .equals(etUserPasswordAgain.getText().toString())) {
			showToast(R.string.msg_input_password_not_same); 
			return;
		}
		
		// The request runs on its own thread, and the result comes back as a message to myHandler.
		new Thread(new CommitRequestThread()).start();
	}
	
	/**
	 * Set by CommitRequestThread before it sends a result message; the COMMIT_REQUEST_FAIL case
	 * reads its code and description.
	 */
	private JsonResult mResult;
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case GET_CHILDREN_RELATION_SUCCESS: {
					updateChildrenRelationControl();
					break;
				}
				// A failed relation parse shows nothing, and mRelationNames stays null, so another
				// tap retries.
				case GET_CHILDREN_RELATION_FAIL: {
					break;
				}
				case COMMIT_REQUEST_SUCCESS: {
					hideProgress();

					showToast(R.string.msg_regist_success_prompt);

					break;
				}
				case COMMIT_REQUEST_FAIL: {
					hideProgress();

					// Builds text such as "<commit fail>:(3)desc" from the fail string, the code
					// and the description.
					showToast(getResources().getString(R.string.msg_commit_fail)+":"+"("+mResult.mCode+")"+mResult.mDesc);

					break;
				}
				case SERVER_DATA_EXCEPTION: {
					break;
				}
				case MSG_NETWORK_EXCEPTION: {
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
				}
				default:
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private class CommitRequestThread implements Runnable {
		@Override
		public void run() {
			try {
				// The progress shown here is hidden by the handler's commit success, fail and
				// network exception cases.
				showProgress(R.string.msg_commiting);
				// Produces base + "Name=<enc>&phone=<enc>&Password=<md5>"; the name and phone are
				// percent-encoded, and the password goes in as its MD5 encoding.
				String strUrl = mCommitUrl + "Name="
						+ URIencode.encodeURIComponent(etUserName.getText().toString())
						+ "&phone="
						+ URIencode.encodeURIComponent(etUserAccount.getText().toString())
						+"&Password="+MD5Encoder.encode(etUserPassword.getText().toString());

				String outString = HttpSend.get(strUrl);

				mResult = JsonParse.getResult(outString);

				// Only code 0 counts as success; any other code shows the fail toast with the
				// server's description.
				if (mResult.mCode == 0) {
					SharedPreferences.Editor editor = mSP.edit();
					editor.putString("USER_NAME",etUserAccount.getText().toString());
					editor.putString("USER_PASSWORD",etUserPassword.getText().toString());
					// commit() writes the preferences synchronously before the success message is
					// sent.
					editor.commit();
					myHandler.sendEmptyMessage(COMMIT_REQUEST_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(COMMIT_REQUEST_FAIL);
				}
			} catch (Exception ex) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				ex.printStackTrace();
			}
		}
	}

	private class GetChildrenRelationThread implements Runnable {
		@Override
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);
				String outString = HttpSend.get(mChildrenRelationGet);
				// Appends the parsed entries to mListType and returns whether the parse succeeded.
				boolean bSucceed = JsonParse.getChildrenRelation(outString,
						mListType);

				if (bSucceed) {
					myHandler.sendEmptyMessage(GET_CHILDREN_RELATION_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(GET_CHILDREN_RELATION_FAIL);
				}

			} catch (Exception ex) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				
				ex.printStackTrace();
			} finally {
				// The finally block hides the progress on every outcome, including an exception.
				hideProgress();
			}
		}
	}
}
