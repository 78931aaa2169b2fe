/*
 * Edits an existing student record: the screen reuses the create layout, fills it from a Children
 * object passed in under "RECORD" and submits the changes to the server's update endpoint.
 * Editing, face capture and the background commit follow the same path as the create screen, with
 * ChildrenID added to the query. Gender and lodging radio buttons are preset from the record, and
 * the matching fields are set directly. Once the server accepts the change, MyHandler copies the
 * submitted name, card number, gender and lodging back into the record and returns it to the
 * caller under "Record".
 */
package com.lannelix.facecn.request_tch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.FaceCapActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.Children;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.LodgingType;
import com.lannelix.facecn.util.FileUtil;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.RoundImageView;
import com.lannelix.facecn.util.URIencode;

public class StudentManageUpdateActivity extends BaseActivity {
	private String mHRToken;
	private String mCommitUrl;
	/**
	 * Holds only a newly captured face. The record's existing image never goes here, so leaving
	 * the photo unchanged commits through GET without an image.
	 */
	private Bitmap mFaceImage					= null;
	private int mGender 				= 1;
	private int mLodgingType			= LodgingType.OUT;
	private JsonResult mResult;
	private EditText etStudentName;	
	private EditText etCardNo;	
	private RoundImageView mImageView;
	
	/**
	 * Comes from the launching intent and is required; initView and the commit thread dereference
	 * it without checks.
	 */
	private Children mRecord;
	
	/**
	 * Both values are overwritten from the text fields on every OK click before the commit thread
	 * starts.
	 */
	private String mStudentName, mCardNo = "";
	
	public static final int REQUEST_FACE_CODE	= 1;				// 用于录入人脸页面返回确定
	/**
	 * The same RESULT_FIRST_USER value is compared against face capture results and returned as
	 * this screen's own success result.
	 */
	public static final int SUCCESS_CODE		= RESULT_FIRST_USER; // 录入人脸成功返回结果
	
	private static final int COMMIT_SUCCESS = 1;
	private static final int COMMIT_FAIL = 2;
	private static final int MSG_NETWORK_EXCEPTION = 10;
	
	/**
	 * Bound to the UI thread's looper, so record updates and finish() in handleMessage run on the
	 * main thread.
	 */
	private Handler myHandler							= new MyHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This is the create layout; initView replaces its title with the update text.
		setContentView(R.layout.manage_student_new);
		
		mHRToken = mSP.getString("HR_TOKEN", "");
		// The record is read as a Parcelable here, while the teacher detail screen reads its
		// record as Serializable.
		mRecord = getIntent().getParcelableExtra("RECORD");
		mCommitUrl = "http://203.0.113.10:6080/Children/Update?Token="
				+ URIencode.encodeURIComponent(mHRToken);
		
		initView();
	}
	
	private void initView(){
		TextView tvDlgTitle = (TextView) findViewById(R.id.dlg_title);
		tvDlgTitle.setText(R.string.msg_update_children);
		
		etStudentName = (EditText) findViewById(R.id.et_student_name);
		// Prefilled so an unchanged name is resubmitted as it stands; an empty field still blocks
		// the commit.
		etStudentName.setText(mRecord.mChildrenName);
		etCardNo = (EditText) findViewById(R.id.et_card_no);
		etCardNo.setText(mRecord.mCardID);
		
        Button mOKButton = (Button) findViewById(R.id.btn_ok);
        Button mCancelButton = (Button) findViewById(R.id.btn_cancel);
        
        mOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				if (etStudentName.getText().toString().isEmpty()) {
					showToast(R.string.msg_children_name_is_null);
					return;
				}
				
				showProgress(R.string.msg_commiting);
				mStudentName = etStudentName.getText().toString();
				mCardNo = etCardNo.getText().toString();
				new Thread(new CommitRequestThread()).start();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);     
				imm.hideSoftInputFromWindow(etStudentName.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
			}
		});
        
        mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);     
				imm.hideSoftInputFromWindow(etStudentName.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				
				finish();
			}
		});
        
        ImageButton ibtnImageSelect = (ImageButton) findViewById(R.id.ibtn_image_select);
        ibtnImageSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudentManageUpdateActivity.this, FaceCapActivity.class);
				startActivityForResult(intent, REQUEST_FACE_CODE);
			}
		});
        
        RadioGroup group=(RadioGroup)findViewById(R.id.radioGroup);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				if (rg.getCheckedRadioButtonId() == R.id.radio_boy) {
					mGender = 1;
				} else {
					mGender = 2;
				}

				return;
			}         	 
        });
        
        // Assumes the group's first child is the boy button. A stored gender of 1 selects it, and
        // any other value selects the second button and maps to 2. Because the listener is already
        // attached, setChecked also updates mGender, and the explicit assignment keeps the field
        // right either way.
        if (mRecord.mGender == 1) {
        	((RadioButton) group.getChildAt(0)).setChecked(true);
        	((RadioButton) group.getChildAt(1)).setChecked(false);
        	mGender = 1;
		} else {
			((RadioButton) group.getChildAt(1)).setChecked(true);
			((RadioButton) group.getChildAt(0)).setChecked(false);
			mGender = 2;
		}
        
        RadioGroup groupLodging=(RadioGroup)this.findViewById(R.id.radioGroupLodging);
        groupLodging.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				if (rg.getCheckedRadioButtonId() == R.id.radio_lodging_out) {
					mLodgingType = LodgingType.OUT;
				} else {
					mLodgingType = LodgingType.IN;
				}

				return;
			}         	 
        });
        
        // Same pattern for lodging: only LodgingType.OUT selects the first button, and every other
        // stored value is treated as IN.
        if (mRecord.mLodgingType == LodgingType.OUT) {
        	((RadioButton) groupLodging.getChildAt(0)).setChecked(true);
        	((RadioButton) groupLodging.getChildAt(1)).setChecked(false);
        	mLodgingType = LodgingType.OUT;
		} else {
			((RadioButton) groupLodging.getChildAt(1)).setChecked(true);
			((RadioButton) groupLodging.getChildAt(0)).setChecked(false);
			mLodgingType = LodgingType.IN;
		}
        
        mImageView = (RoundImageView)findViewById(R.id.iv_children_image);
        // Shows the stored photo when there is one; it is display only and is not resent.
        if (mRecord.mImage != null)
        	mImageView.setImageBitmap(mRecord.mImage);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_FACE_CODE) {
			if (resultCode == SUCCESS_CODE) {
				String faceImageFile = data.getStringExtra("FaceImageFile");
				if (faceImageFile.isEmpty()) {
					return;
				}
				// A null decode clears mFaceImage, so an earlier capture in this session is
				// dropped and the existing server image is left alone.
				mFaceImage = FileUtil.GetImage(this, faceImageFile);
				if (mFaceImage != null) {
	        		mImageView.setImageBitmap(mFaceImage);
				}
			}
		}		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class CommitRequestThread implements Runnable {
		@Override
		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				
				// ChildrenID, gender and lodging are appended raw; only the card number and name
				// are encoded.
				String commitUrl = mCommitUrl + "&ChildrenID=" + mRecord.mChildrenID + "&gender=" + mGender + "&cardNum=" + URIencode.encodeURIComponent(mCardNo) + "&lodging=" + mLodgingType;
				commitUrl += "&Name=" + URIencode.encodeURIComponent(mStudentName);
				String result;
				if (mFaceImage != null) {
					result = HttpSend.post(commitUrl, null, mFaceImage);
				} else
					result = HttpSend.get(commitUrl);
				
				// Code 0 means success; any other code is shown together with its description.
				mResult = JsonParse.getResult(result);
				if (mResult.mCode == 0) {
					myHandler.sendEmptyMessage(COMMIT_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(COMMIT_FAIL);
				}
			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}
	
	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMIT_SUCCESS:
				hideProgress();
				showToast(R.string.msg_commit_success);
				
				// The record changes only after the server accepts the update, so a failed or
				// abandoned commit leaves the caller's copy unchanged. The record's image field is
				// not touched here.
				mRecord.mChildrenName = mStudentName;
				mRecord.mCardID = mCardNo;
				mRecord.mLodgingType = mLodgingType;
				mRecord.mGender = mGender;
				
				Intent intent = new Intent();
				// The caller must read the updated record under the key "Record".
				intent.putExtra("Record", mRecord);
				setResult(SUCCESS_CODE, intent);
				finish();
				break;
			case COMMIT_FAIL:
				hideProgress();
				showToast(getResources().getString(R.string.msg_commit_fail) + ":(" + mResult.mCode + ")" + mResult.mDesc);
				break;
			case MSG_NETWORK_EXCEPTION:
				hideProgress();
				showToast(R.string.msg_network_exception);
				break;
			}
		}
	}
}
