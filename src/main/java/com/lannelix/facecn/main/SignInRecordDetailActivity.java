/*
 * Shows the details of one sign-in record passed in as the "RECORD" extra and lets staff approve
 * or reject it. onCreate reads the employee, account code and token from mSP, builds the two
 * request URLs, fills the views from the record and starts a thread that fetches the child's
 * details. The send, receive and disagree buttons set mSignInType and mApprovalOpinion, then open
 * a comment dialog whose commit button starts a second thread. Both threads report only through
 * myHandler, which updates the views on the main thread. On return or back, id_approval goes to
 * the caller; its fields are set only after a successful commit.
 */
package com.lannelix.facecn.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.AccountCode;
import com.lannelix.facecn.model.Children;
import com.lannelix.facecn.model.HrRecord;
import com.lannelix.facecn.model.ID_Approval;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.LodgingType;
import com.lannelix.facecn.model.SignInStatus;
import com.lannelix.facecn.model.SignInType;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;

public class SignInRecordDetailActivity extends BaseActivity
{
    private Context mContext;
	/**
	 * Result code passed to setResult by both the return button and the back key.
	 */
	public static final int SINGLE_REQUEST_CODE = 1;
    /**
     * What-codes sent from the worker threads to myHandler; each value must stay distinct from the
     * others, or two cases of the switch would collide.
     */
    private static final int SERVER_DATA_EXCEPTION = 4;
	private static final int GET_CHILDREN_SUCCESS = 1;
	private static final int GET_CHILDREN_FAIL = 2;	
	
    private static final int APPROVAL_COMMIT_SUCCESS = 5;
    private static final int APPROVAL_COMMIT_FAIL = 6;
    private static final int MSG_NETWORK_EXCEPTION = 8;
    
    /**
     * Returned to the caller as the "ID_OPERATION" extra; its fields stay at their defaults until
     * a commit succeeds.
     */
    private ID_Approval id_approval;
    
    String mGetChildrenUrl;//透過網路取得學童資料
    private ArrayList<Children> mChildrenList;//接收查詢結果 
    /**
     * First child in the children response, or null if the list came back empty; read by myHandler
     * on GET_CHILDREN_SUCCESS.
     */
    private Children mChildren;
    private Button mBtnHrReturn;
    private Button mBtnSend;   
    private Button mBtnDisagree;
    private Button mBtnReceive;
    private TextView tvSignInType;
    private TextView tvSignInTime;
    private TextView tvChildrenName;
    private TextView tvChildrenClass;    
    private TextView tvGuarderName;    
    private TextView tvTeacherName;
    /**
     * Record code and approval code chosen by the last button pressed; both go into the commit
     * request and are used again on success to label the record and fill id_approval.
     */
    private int mSignInType;
    private int mApprovalOpinion;
    private HrRecord mHrRecord;
    
	/**
	 * Set on the main thread before ApprovalCommitThread starts, then URL-encoded into the
	 * request.
	 */
	private String mCommitDesc;
	String mApprovalCommentUrl;
	String mEmployeeID,mEmployeeName;	
	/**
	 * Parsed response of the last commit; its code and description are shown when the commit
	 * fails.
	 */
	private JsonResult mResult;	
	private Button mBtnRevoke;    
	private int mAccountCode;
	/**
	 * Built while the activity is constructed on the main thread, so the messages it handles run
	 * there and may touch views.
	 */
	private Handler myHandler = new MyHandler();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.signin_record_detail);
            mContext = this;

            id_approval = new ID_Approval();
            // If the extra is missing, initView throws on the first field access and the catch
            // below shows the error.
            mHrRecord = getIntent().getParcelableExtra("RECORD");
            mEmployeeID=mSP.getString("EMPLOYEE_ID", "");
            mEmployeeName=mSP.getString("EMPLOYEE_NAME", "");	
            // Defaults to 0 when nothing is stored; initView uses it to decide whether the action
            // buttons are shown.
            mAccountCode=mSP.getInt("ACCOUNT_CODE", 0);
            String _Token=mSP.getString("HR_TOKEN", "");
            // The token is URL-encoded here; the worker threads append their own parameters with
            // "&".
            mApprovalCommentUrl="http://203.0.113.10:6080/Record/BatchConfirm?Token="+URIencode.encodeURIComponent(_Token);
            mGetChildrenUrl="http://203.0.113.10:6080/Children/Get?Token="+URIencode.encodeURIComponent(_Token);
           
            initView();
            // The child request runs on its own thread, and its result reaches the views only
            // through myHandler.
            new Thread(new GetChildrenInfoThread()).start();
        }
        catch (Exception e) {
            showError(e.getMessage());
        }
    }

    private void initView()
    {
        tvChildrenName = (TextView) findViewById(R.id.tv_children_name);
        tvChildrenName.setText(mHrRecord.mChildrenName);
        tvChildrenClass = (TextView) findViewById(R.id.tv_children_class);
        String lodgingType="";
        // Any lodging value other than OUT or IN leaves the label empty.
        if(mHrRecord.mLodgingType==LodgingType.OUT)//0:IS_LODGING_OUT 1:IS_LODGING_IN  
        	lodgingType=getResources().getString(R.string.msg_lodging_out);
        else if(mHrRecord.mLodgingType==LodgingType.IN)
        	lodgingType=getResources().getString(R.string.msg_lodging_in);  
        ((TextView) findViewById(R.id.tv_lodging)).setText(lodgingType);
        // Only SEND and Unknown get a label here; any other type, such as RECEIVE, leaves it
        // empty.
        String outin="";
        if(mHrRecord.mType==SignInType.SEND)//0:接receive  1:送 send   2:check in/out IO
        	outin=getResources().getString(R.string.msg_out);
        else if(mHrRecord.mType==SignInType.Unknown)
        	outin=getResources().getString(R.string.msg_in);  
        ((TextView) findViewById(R.id.tv_outin)).setText(outin);
        tvSignInTime = (TextView)findViewById(R.id.tv_sn_time);
        tvSignInTime.setText(mHrRecord.mSnDateTime);	        
        tvSignInType = (TextView)findViewById(R.id.tv_sn_type);
        // The type and teacher labels stay unset until a commit succeeds in myHandler.
        tvTeacherName = (TextView)findViewById(R.id.tv_sn_teacher);
                

        // The record's face image goes into layout_children_image; the child's photo loaded later
        // goes into the separate layout_sn_children_image.
        LinearLayout layout_children_image = (LinearLayout) findViewById(R.id.layout_children_image);
        ImageView childrenImage = new ImageView(mContext);
        childrenImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        childrenImage.setAdjustViewBounds(true);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        ll.setMargins(3, 3, 3, 3);
        childrenImage.setLayoutParams(ll);
        // An empty face URL skips adding the image view, so the layout stays empty.
        if(!mHrRecord.mFaceImageUrl.isEmpty()){
            Glide.with(this).load(mHrRecord.mFaceImageUrl).into(childrenImage);            
            layout_children_image.addView(childrenImage);
        }

        mBtnHrReturn = (Button)findViewById(R.id.btn_hr_return);
        mBtnHrReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	Intent intent = new Intent();
            	// id_approval is returned whether or not a commit happened.
            	intent.putExtra("ID_OPERATION", id_approval);
            	setResult(SINGLE_REQUEST_CODE, intent); 
                finish();
            }
        });

        mBtnSend = (Button)findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Send agrees with the record as a send; the receive button below differs only in
                // the record code it sets.
                mSignInType=SignInType.SEND;
                mApprovalOpinion=SignInStatus.Agree;
                ApprovalComment();
            }
        });
        mBtnDisagree = (Button)findViewById(R.id.btn_disagree);
        mBtnDisagree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the Unknown record code with the Disagree opinion, which myHandler later
                // shows with the msg_ng label.
                mSignInType=SignInType.Unknown;
                mApprovalOpinion=SignInStatus.Disagree;//3:同意 4:否决
                ApprovalComment();
            }
        });
        
        mBtnReceive = (Button)findViewById(R.id.btn_receive);
        mBtnReceive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSignInType=SignInType.RECEIVE;
                mApprovalOpinion=SignInStatus.Agree;
                ApprovalComment();
            }
        });
        
        
        // Buttons are only hidden, never shown again: guardian accounts, and records already
        // agreed, disagreed or cancelled, get no send, receive or disagree buttons.
        if(mAccountCode==AccountCode.Guardian){
           mBtnSend.setVisibility(View.GONE);               
           mBtnReceive.setVisibility(View.GONE);               
           mBtnDisagree.setVisibility(View.GONE);               
        }
        //0:未处理 1:已处理 2:接收数据 3：同意 4：否决 5：取消 6：無效
        if(mHrRecord.mStatus==SignInStatus.Agree||mHrRecord.mStatus==SignInStatus.Disagree||mHrRecord.mStatus==SignInStatus.Cancel){
           mBtnSend.setVisibility(View.GONE);               
           mBtnReceive.setVisibility(View.GONE);               
           mBtnDisagree.setVisibility(View.GONE);               
        }        
    }

    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event){ 
		// Back acts like the return button, setting the result and finishing, then still falls
		// through to the superclass handler.
		if(keyCode == KeyEvent.KEYCODE_BACK) {//返回鍵 
        	Intent intent = new Intent();
        	intent.putExtra("ID_OPERATION", id_approval);
        	setResult(SINGLE_REQUEST_CODE, intent);   
        	finish(); 
		}
		else if(keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA){
			// Focus and camera keys are consumed so they trigger nothing else.
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU) { 
			super.openOptionsMenu(); 
		}
		return super.onKeyDown(keyCode, event); 
	}

	@Override
	public void onResume(){
		super.onResume();
	}	
	
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try{
            	switch (msg.what) {
                case SERVER_DATA_EXCEPTION:
                    showToast(R.string.msg_server_data_exception);
                    hideProgress();
                    break;
                case MSG_NETWORK_EXCEPTION:
                    showToast(R.string.msg_can_not_access_server);
                    hideProgress();
                    break;
                case APPROVAL_COMMIT_SUCCESS:
                    hideProgress();    				
                    // On success the current employee becomes the shown teacher, and the code
                    // chosen by the button becomes the type label.
                    tvTeacherName.setText(mEmployeeName);
                    
                    //0:接收 1:送 2:異動   
    				String recordCodeStr="";
    	    		if(mSignInType==SignInType.SEND)
    	    			recordCodeStr=getResources().getString(R.string.msg_send);
    	    		else if(mSignInType==SignInType.RECEIVE)
    	    			recordCodeStr=getResources().getString(R.string.msg_receive);
    	    		else if(mSignInType==SignInType.Unknown){
    	    			// The Unknown record code shows as a rejection only when the opinion was
    	    			// Disagree; otherwise it gets msg_unknown.
    	    			if(mApprovalOpinion==SignInStatus.Disagree)
    	    				recordCodeStr=getResources().getString(R.string.msg_ng);
    	    			else
    	    				recordCodeStr=getResources().getString(R.string.msg_unknown);    	    			
    	    		}    	    		
    				tvSignInType.setText(recordCodeStr);                    
    				
    				// These three values are what the caller receives when this activity closes.
    				id_approval.mRecordID=mHrRecord.mRecordID;  
    				id_approval.mSnType=mSignInType;   	    		
    				id_approval.mSnStatus=mApprovalOpinion;
    				showToast(R.string.msg_commit_success);
                    break;
                case APPROVAL_COMMIT_FAIL:
                    hideProgress();    				
    				// mResult was set by ApprovalCommitThread before it sent this message.
    				showToast(getResources().getString(R.string.msg_commit_fail)+":("+String.valueOf(mResult.mCode)+")"+mResult.mDesc);
                    break;
            	case GET_CHILDREN_SUCCESS:
                    hideProgress();            		
                    LinearLayout layout_children_image = (LinearLayout) findViewById(R.id.layout_sn_children_image);
                    // mChildren stays null when the request succeeded with an empty list; then
                    // only the progress indicator is hidden.
                    if(mChildren!=null){
    				tvChildrenClass.setText(mChildren.mClassName);
                        ImageView childrenImage = new ImageView(mContext);
                        childrenImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        childrenImage.setAdjustViewBounds(true);
                        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                        ll.setMargins(3, 3, 3, 3);
                        childrenImage.setLayoutParams(ll);     
                        Glide.with(mContext).load(mChildren.mImageUrl).into(childrenImage);
                        layout_children_image.addView(childrenImage);
                    }            			
            		break;
            	case GET_CHILDREN_FAIL:
                    hideProgress();
            		break;              		
            	}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}  
	
	
//////////////READ CHILDREN  THREAD////////////////////////////////////////////	
	private class GetChildrenInfoThread implements Runnable {
        @Override
        public void run() {
        	try {	
        		// Every outcome below sends a message whose handler case hides this progress
        		// indicator.
        		showProgress(R.string.msg_data_reading);
        	 	//透過WEB API讀取CHILDREN資料
        		String get_result = HttpSend.get(mGetChildrenUrl+"&childrenID="+mHrRecord.mChildrenID);
        		mChildrenList = new ArrayList<Children>();
        		// getChildren fills mChildrenList, and its boolean result picks success or fail;
        		// any thrown exception sends MSG_NETWORK_EXCEPTION instead.
        		if(JsonParse.getChildren(get_result,mChildrenList))
        		{
        			if(mChildrenList.size()>0)
        				mChildren = mChildrenList.get(0);           			        			
        			myHandler.sendEmptyMessage(GET_CHILDREN_SUCCESS);
        		}else{
        			myHandler.sendEmptyMessage(GET_CHILDREN_FAIL);
        		}
        	}
            catch (Exception e) {
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }
        }
    }	  
	
	
	/**
	 * Opens the comment dialog; cancel closes it without sending, while commit copies the text to
	 * mCommitDesc, starts ApprovalCommitThread and closes it. The calling button must already have
	 * set mSignInType and mApprovalOpinion.
	 */
	private void ApprovalComment(){		
		final Dialog dialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.approval_comment, null);
		final Button btnCancel = (Button)layout.findViewById(R.id.btn_cancel);
		final Button btnRequestCommit = (Button)layout.findViewById(R.id.btn_request_commit);
		final EditText edComment = (EditText)layout.findViewById(R.id.et_approval_comment);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            }
        });		
        btnRequestCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				mCommitDesc=edComment.getText().toString();
            	new Thread(new ApprovalCommitThread()).start();    				            	
            	dialog.dismiss();
            }
        });        		
		
		dialog.setContentView(layout);		
		dialog.show();
		// The width is applied after show(), stretching the dialog to the display width.
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		 p.width = display.getWidth();
		dialog.getWindow().setAttributes(p);	
	}
	
//////////////COMMIT//////////////////////////////	
	private class ApprovalCommitThread implements Runnable {				
        @Override
        public void run() {
        	try {	
        		showProgress(R.string.msg_commiting);
        		
        		// Sends recordID, approveCode from mApprovalOpinion, recordCode from mSignInType
        		// and the encoded comment; for example, the receive button sends Agree as
        		// approveCode and RECEIVE as recordCode.
        		String post_result = HttpSend.get(mApprovalCommentUrl+"&recordID="+mHrRecord.mRecordID+"&approveCode="+mApprovalOpinion+"&recordCode="+mSignInType+"&desc="+URIencode.encodeURIComponent(mCommitDesc));
    			mResult = JsonParse.getResult(post_result);
        		// A response code of 0 counts as success; any other code goes to the fail case,
        		// which shows mResult's code and description.
        		if(mResult.mCode==0)
        			myHandler.sendEmptyMessage(APPROVAL_COMMIT_SUCCESS);
        		else
        			myHandler.sendEmptyMessage(APPROVAL_COMMIT_FAIL);        			
        		
        	}
            catch (Exception e) {
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }
        }
    }	


}
