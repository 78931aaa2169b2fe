/*
 * Lets the user search for a guardian with a filter text and bind the chosen guardian to a child
 * under a chosen relation name, using HTTP GET calls that carry a token. onCreate builds three
 * endpoint URLs. Worker Runnables then fetch the relation list, the search results or the commit
 * result and post message codes to MyHandler, which updates the views. mListType and mListRecord
 * are filled by workers and read in the handler, and mGuardianID is set by row selection and read
 * by the commit. A bind can only be sent after a search has shown at least one row.
 */
package com.lannelix.facecn.request_tch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.ChildrenRelation;
import com.lannelix.facecn.model.ID_View;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.SnPersonInfo;
import com.lannelix.facecn.timewheel.StrericWheelAdapter;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.FileUtil;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.RoundImageView;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;
import java.util.List;

/**
 * After a successful bind it finishes with SUCCESS_CODE, so the calling screen can react to the
 * new binding.
 */
public class GuarderManageBindSNActivity extends BaseActivity {

	private String mHRToken;
	private String mChildrenID;
	private String mChildrenName;
	/**
	 * Both codes are 1. REQUEST_FACE_CODE is matched as a request code in onActivityResult, and
	 * SUCCESS_CODE as a result code both there and when this activity finishes.
	 */
	public  final static int  REQUEST_FACE_CODE = 1;
	public final static int SUCCESS_CODE = 1;
	private String mFaceIDs;
	private Bitmap mFaceImage=null;
	private RoundImageView mImageView;
	private TextView tvChildrenRelation;

	private Context mContext;
	
	//GetChildrenRelation
	private final static int GET_CHILDREN_RELATION_SUCCESS = 3;
	private final static int GET_CHILDREN_RELATION_FAIL = 4;
	private String mChildrenRelationGet;
	private String mRelateName;
	/**
	 * JsonParse.getChildrenRelation fills this list on a worker thread, and the handler reads it
	 * after GET_CHILDREN_RELATION_SUCCESS.
	 */
	private ArrayList<ChildrenRelation> mListType;
	
	/**
	 * Stays null until a relation list with at least one entry has been turned into names;
	 * onChildrenRelationSelect treats null as "not loaded yet".
	 */
	private String[] mRelationNames = null;
	
	
	//GetRecord
	private final static int GET_RECORD_SUCCESS = 5;
	private final static int GET_RECORD_FAIL = 6;
	private EditText etCondition;
	private String mGetRecordUrl;
	private ArrayList<SnPersonInfo> mListRecord = new ArrayList<SnPersonInfo>();
	/**
	 * Pairs each shown row's view with its employee ID, so selecting one row can clear the radio
	 * buttons of all the others.
	 */
	private ArrayList<ID_View> mListIDView = new ArrayList<ID_View>();
	private TableLayout tlRecord;
	private String mStrChildren;
	
	//Commit
	private String mGuardianID;//selected sn
	/**
	 * Null before any search, "" after a search with no rows, otherwise the employee ID of the
	 * checked row.
	 */
	private String mCommitUrl;
	/**
	 * The what-codes 1 to 6 and 10 are all distinct, so one switch in MyHandler can tell every
	 * reply apart.
	 */
	private final static int COMMIT_SUCCESS = 1;
	private final static int COMMIT_FAIL = 2;
	/**
	 * Kept in a field so the handler can show its code and description when the commit fails.
	 */
	private JsonResult mResult;
	
	private final static int MSG_NETWORK_EXCEPTION = 10; //网络异常
	/**
	 * Created while the activity is constructed, so handleMessage runs on that thread, where the
	 * views are touched.
	 */
	private Handler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manage_guarder_add_sn);

		// A missing token yields "", which is still encoded into every URL below.
		mHRToken = mSP.getString("HR_TOKEN", "");
		mChildrenID = getIntent().getStringExtra("CHILDREN_ID");
		mChildrenName = getIntent().getStringExtra("CHILDREN_NAME");
		mListType = new ArrayList<ChildrenRelation>();
		mContext = this;
		
		mChildrenRelationGet = "http://203.0.113.10:6080/RelationShip/Query?Token=" + URIencode.encodeURIComponent(mHRToken);
		// Base search URL; GetRecordThread appends the encoded filterCondition on each search.
		mGetRecordUrl = "http://203.0.113.10:6080/Guardian/GetGuardianByFilter?Token=" + URIencode.encodeURIComponent(mHRToken);
		mCommitUrl = "http://203.0.113.10:6080/Children/Bind?Token="+ URIencode.encodeURIComponent(mHRToken);
		
		initView();
		// The relation list is fetched once at start so the relation label is filled without a
		// tap.
		new Thread(new GetChildrenRelationThread()).start();
	}

	private void initView() {
		tvChildrenRelation = (TextView) findViewById(R.id.tv_sn_children_relation);
		etCondition = (EditText) findViewById(R.id.et_condition);
		((TextView) findViewById(R.id.tv_student_name)).setText(mChildrenName);


		Button btnOk = (Button) findViewById(R.id.btn_ok);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Guards the commit: no search yet (null) or an empty result ("") shows a hint
				// instead of sending.
				if(mGuardianID == null || mGuardianID.isEmpty()){
					showToast(R.string.msg_please_search_select_sn);
				}else{
					// The bind request runs off the UI thread; its outcome comes back through
					// myHandler.
					new Thread(new CommitRequestThread()).start();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etCondition.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etCondition.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});
		
		// record
		Button btnRequestSearch = (Button) findViewById(R.id.btn_search);
		btnRequestSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap starts a new search thread with the filter text current at that moment.
				new Thread(new GetRecordThread()).start();
			}
		});
		
		tlRecord = (TableLayout) findViewById(R.id.tl_request_record);
		
		//relation
		ImageButton ibtnControl = (ImageButton) findViewById(R.id.ibtn_sn_children_relation_select);
		ibtnControl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onChildrenRelationSelect();
			}
		});
	}

	private void updateRecordTable(List<SnPersonInfo> listRecord, ViewGroup viewGroup){
		// Clearing the selection first means an empty result leaves nothing that OK would accept.
		mGuardianID = "";
		viewGroup.removeAllViews();
		mListIDView.clear();
		// Old rows are already removed above, so an empty or null result leaves an empty table
		// plus the not-found toast.
		if (listRecord == null || listRecord.size() == 0) {
			showToast(R.string.msg_person_no_find);
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int size = listRecord.size();
		for (int i = 0; i < size; ++i) {
			final SnPersonInfo record = listRecord.get(i);
			View view = inflater.inflate(R.layout.guardian_record_row, null);
			final LinearLayout ll = (LinearLayout) view.findViewById(R.id.layout_sn_face_image);
			// A row with an image URL gets its face loaded by Glide; a row with an empty URL gets
			// the bundled default face.
			if(!record.mImageUrl.isEmpty()){
				// If an exception is thrown while building or loading the image, the row is still
				// added, just without a face image.
				try{
					ImageView iv = new ImageView(mContext);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					iv.setAdjustViewBounds(true);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					lp.setMargins(3, 3, 3, 3);
					iv.setLayoutParams(lp);
					Glide.with(mContext).load(record.mImageUrl).into(iv);
					ll.addView(iv);
				}catch(Exception exc){
				}				
			}else{
				ImageView iv = new ImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				iv.setAdjustViewBounds(true);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				lp.setMargins(3, 3, 3, 3);
				iv.setLayoutParams(lp);
				Bitmap mIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_default);
				iv.setImageBitmap(mIconBitmap);
				ll.addView(iv);
			}
			
			final RadioButton rbtn = (RadioButton) view.findViewById(R.id.radioButton1);
			((TextView) view.findViewById(R.id.tv_guardian_name)).setText(record.mEmployeeName);
			((TextView) view.findViewById(R.id.tv_guardian_phone)).setText(record.mPhoneNum);
            // The first row starts checked, so a non-empty result immediately sets mGuardianID to
            // that row's ID.
            if(i==0){
            	rbtn.setChecked(true);
            	mGuardianID = record.mEmployeeID;
            }else{
            	rbtn.setChecked(false);
            }
            
            // Checks this row, makes its ID the selection, and unchecks every other row's radio
            // button, giving single choice across rows.
            rbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rbtn.setChecked(true);
					mGuardianID = record.mEmployeeID;
					int size = mListIDView.size();
					for(int i=0;i<size;i++){
						ID_View viewId = mListIDView.get(i);
						// mGuardianID and this row's entry both hold record.mEmployeeID, so the
						// reference check matches the clicked row and the loop unchecks the rest.
						if(viewId.ID!=mGuardianID){
							RadioButton rb = (RadioButton)viewId.view.findViewById(R.id.radioButton1);
							rb.setChecked(false);
						}
					}
				}
			});
			
            viewGroup.addView(view);
            ID_View idv= new ID_View();
            idv.ID = record.mEmployeeID;
            idv.view = view;
            mListIDView.add(idv);
            // Tapping anywhere on the row has the same effect as tapping its radio button.
            view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rbtn.setChecked(true);
					mGuardianID = record.mEmployeeID;
					int size = mListIDView.size();
					for(int i=0;i<size;i++){
						ID_View viewId = mListIDView.get(i);
						if(viewId.ID!=mGuardianID){
							RadioButton rb = (RadioButton)viewId.view.findViewById(R.id.radioButton1);
							rb.setChecked(false);
						}
					}
				}
			});
            
		}
	}
	
	private void updateChildrenRelationControl() {
		// An empty or missing list returns early and leaves mRelationNames null, so the next
		// selector tap refetches.
		if (mListType == null || mListType.size() == 0) {
			return;
		}
		int size = mListType.size();
		mRelationNames = new String[size];
		for (int i = 0; i < size; ++i) {
			mRelationNames[i] = mListType.get(i).mName;
		}
		// The label defaults to the first name; for example, with three relations loaded the label
		// shows mRelationNames[0].
		tvChildrenRelation.setText(mRelationNames[0]);
	}

	private void onChildrenRelationSelect() {
		// Before the names exist, a tap only starts a fetch; the user must tap again once it has
		// arrived.
		if (mRelationNames == null) {
			new Thread(new GetChildrenRelationThread()).start();
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View wheel = inflater.inflate(R.layout.leave_types, null);
		final WheelView leave_types = (WheelView) wheel
				.findViewById(R.id.leave_type);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setView(wheel);
		leave_types.setAdapter(new StrericWheelAdapter(mRelationNames));

		// The wheel always opens on the first name, whatever the label currently shows.
		leave_types.setCurrentItem(0);
		leave_types.setCyclic(false);
		leave_types.setInterpolator(new AnticipateOvershootInterpolator());
		builder.setTitle(R.string.msg_children_relation);

		builder.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The chosen name goes into the label, which CommitRequestThread later
						// reads as RelateName.
						tvChildrenRelation.setText(leave_types
								.getCurrentItemValue());
						dialog.cancel();
					}
				});

		builder.setNegativeButton(R.string.msg_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		builder.show();
	}
	
	private class GetChildrenRelationThread implements Runnable{
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);
				String strResult = HttpSend.get(mChildrenRelationGet);
				// Posts success only when the parser reports it; otherwise it posts
				// GET_CHILDREN_RELATION_FAIL.
				if (JsonParse.getChildrenRelation(strResult, mListType)) {
					myHandler.sendEmptyMessage(GET_CHILDREN_RELATION_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(GET_CHILDREN_RELATION_FAIL);
				}
			} catch (Exception exc) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				exc.printStackTrace();
			} finally {
				// Runs on every path, so the progress indicator is hidden even after an exception.
				hideProgress();
			}
		}
	}
	
	private class GetRecordThread implements Runnable{
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);
				// The shared list is cleared before the request, so results from an earlier search
				// are never mixed in.
				mListRecord.clear();
				String strResult = HttpSend.get(mGetRecordUrl+"&filterCondition=" + URIencode.encodeURIComponent(etCondition.getText().toString()));
				JsonParse.getSnPersonInfo(strResult,mListRecord);
				// Posted whatever the parse added, so a reply with no rows reaches
				// updateRecordTable as an empty list.
				myHandler.sendEmptyMessage(GET_RECORD_SUCCESS);
			} catch (Exception exc) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				exc.printStackTrace();
			}		
		}
	}
	
	private class CommitRequestThread implements Runnable{
		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				//GuardianID ChildrenID RelateName
				String sUrl = mCommitUrl+"&GuardianID=" + mGuardianID
						+ "&ChildrenID=" + mChildrenID
						+ "&RelateName=" + URIencode.encodeURIComponent(tvChildrenRelation.getText().toString());
				// Only RelateName is percent-encoded; the guardian and child IDs are appended as
				// they are.
				String strValue = HttpSend.get(sUrl);

				mResult = JsonParse.getResult(strValue);
				// A result code of 0 counts as success; any other code posts COMMIT_FAIL.
				if (mResult.mCode == 0) {
					myHandler.sendEmptyMessage(COMMIT_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(COMMIT_FAIL);
				}
			}catch(Exception exc){
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				exc.printStackTrace();
			}			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request and the result code must be 1 before the extras are read.
		if (requestCode == REQUEST_FACE_CODE && resultCode == SUCCESS_CODE) {
			mFaceIDs	= data.getStringExtra("FaceID");
			String imageFile = data.getStringExtra("FaceImageFile");
			// An empty file name skips loading; a null bitmap from FileUtil.GetImage leaves the
			// image view unchanged.
			if(!imageFile.isEmpty()){
				mFaceImage =FileUtil.GetImage(this, imageFile);
			 	if(mFaceImage!=null){
					mImageView.setImageBitmap(mFaceImage);
			 	}
			}
		}
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
    private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_NETWORK_EXCEPTION:
					// Shared by all three workers, so any failed request ends in the same network
					// toast.
					hideProgress();
					showToast(R.string.msg_network_exception);
					break;
				case GET_RECORD_SUCCESS:
					// The table is rebuilt on the handler's thread from the list the search worker
					// filled.
					updateRecordTable(mListRecord,tlRecord);
					hideProgress();
					break;
				case GET_RECORD_FAIL:
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
				case GET_CHILDREN_RELATION_SUCCESS:
					// Progress is not hidden here because the worker's finally block already does
					// that.
					updateChildrenRelationControl();
					break;
				case COMMIT_SUCCESS:
					hideProgress();
		            showToast(R.string.msg_commit_success);

					Intent intent = new Intent();
					// The result is set before finish so the caller receives SUCCESS_CODE.
					GuarderManageBindSNActivity.this.setResult(SUCCESS_CODE, intent);
					finish();
					break;
				case COMMIT_FAIL:
					hideProgress();
					// The message joins the fail text, the server code and its description; for
					// code 3 and description "x" it ends in ":(3)x".
					showToast(getResources().getString(
							R.string.msg_commit_fail)
							+ ":(" + mResult.mCode + ")" + mResult.mDesc);
					break;
			}
		}
	};

}
