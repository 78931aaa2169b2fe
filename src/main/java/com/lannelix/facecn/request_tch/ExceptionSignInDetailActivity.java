/*
 * Shows one abnormal or absence sign-in record, passed in the launching Intent under "RECORD", and
 * lets the viewer approve, reject or revoke it, depending on the account code and teacher ID.
 * onCreate reads the employee settings and token from mSP, builds three request URLs, fills the
 * views through initView and starts a background fetch of the child's details. Each network action
 * runs as a Runnable on a new Thread. It stores its outcome in shared fields (mResult, mChildren,
 * id_approval) and posts a what-code to MyHandler, which updates the views. Leaving through the
 * return button or Back hands id_approval back to the caller under "ID_OPERATION".
 */
package com.lannelix.facecn.request_tch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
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
import com.lannelix.facecn.model.ExceptionSnRecord;
import com.lannelix.facecn.model.ID_Approval;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.SignInStatus;
import com.lannelix.facecn.model.SignInType;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;

/**
 * 异常点/缺勤签到记录详细信息活动。
 *
 */
public class ExceptionSignInDetailActivity extends BaseActivity {
	/**
	 * Result code given to setResult on Back; the return button passes the literal 1, which is the
	 * same value.
	 */
	public static final int SINGLE_REQUEST_CODE = 1;

	/**
	 * Message codes for MyHandler's switch; every value from 1 to 8 is distinct, so each posted
	 * code reaches exactly one case.
	 */
	private static final int APPROVAL_COMMIT_SUCCESS = 5;				// 审批提交成功
	private static final int APPROVAL_COMMIT_FAIL = 6;					// 审批提交失败
	private static final int REVOKE_REQUEST_SUCCESS = 2;				// 取消缺勤请求成功
	private static final int REVOKE_REQUEST_FAIL = 3;					// 取消缺勤请求失败
	private static final int GET_CHILDREN_SUCCESS = 1;					// 获取儿童信息成功
	private static final int GET_CHILDREN_FAIL = 7;						// 获取儿童信息失败
	private static final int SERVER_DATA_EXCEPTION = 4;					// 服务器数据异常
	private static final int MSG_NETWORK_EXCEPTION = 8;				// 网络异常

	/**
	 * Set by the commit and revoke threads before their fail message is posted, so the fail cases
	 * in MyHandler can read mCode and mDesc from it.
	 */
	private JsonResult mResult;
	private TextView tvConfirmName;				// 确认者
	private TextView tvConfirmOpinion;			// 确认者意见
	private Button mBtnHrReturn;				// HR返回按钮
	private Button mBtnAgree;					// 审核同意按钮
	private Button mBtnDisagree;				// 审核不同意按钮
	private Button mBtnRevoke;					// 撤销请求按钮
	private ExceptionSnRecord mExSnRecord;			// 异常点签到记录
	private int mSignInType;					// 签到类型
	private TextView tvChildrenName;			// 儿童姓名
	private TextView tvChildrenClass;			// 儿童班级
	private TextView tvTeacherName;				// 老师姓名
	private TextView tvSignInType;				// 签到类型
	private TextView tvSignInName;				// 签到者姓名
	private TextView tvSignInTime;				// 签到时间
	private int mAccountCode;					// 账户编号
	private boolean isMy;
	String mRecordRevokeUrl;					// 撤销请求URL
	/**
	 * Captured from the comment box on the submit click, before ApprovalCommitThread starts, and
	 * sent URI-encoded as desc.
	 */
	private String mCommitDesc;					// 提交申请描述
	String mRecordCommitUrl;					// 提交考勤URL
	String mGetChildrenUrl;
	String mEmployeeID;						// 职员ID
	String mEmployeeName;					// 职员姓名
	private Context mContext;
	/**
	 * Set by the agree, disagree or revoke-confirm click just before the matching thread starts;
	 * it is sent as approveCode and copied into id_approval.mSnStatus on success.
	 */
	private int mApprovalOpinion;				// 审批意见
	/**
	 * Created empty in onCreate and filled only when the server answers code 0, so a caller whose
	 * user took no successful action gets an ID_Approval with default fields.
	 */
	private ID_Approval id_approval;				// 审批结果（返回给上一个Activity）
	/**
	 * Stays null until the children fetch returns at least one entry; MyHandler checks for null
	 * before using it.
	 */
	private Children mChildren = null;
	private ArrayList<Children> mChildrenList;

	/**
	 * Created while the activity is constructed, so handleMessage runs on the thread that
	 * constructed it, which lets the worker threads hand view updates over to it.
	 */
	private Handler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup, for example a missing "RECORD" extra or a null string field
		// in it that initView dereferences, is shown through showError, and the steps after it are
		// skipped.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.exception_signin_record_detail);
			mContext = this;
			id_approval = new ID_Approval();
			// 从上一个Activity获取传递的数据
			mExSnRecord = getIntent().getParcelableExtra("RECORD");
			// Missing settings fall back to empty strings or 0, so mEmployeeID is never null when
			// it is compared in initView.
			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
			mAccountCode = mSP.getInt("ACCOUNT_CODE", 0);				// 获取员工账户编号
			String token = mSP.getString("HR_TOKEN","");
			// The token is URI-encoded and each URL already carries a query parameter, so the
			// threads append further parameters starting with "&".
			mRecordCommitUrl = "http://203.0.113.10:6080/Record/AbnormalCofirm?Token="+ URIencode.encodeURIComponent(token);
			mRecordRevokeUrl = "http://203.0.113.10:6080/Record/Cancel?Token="+ URIencode.encodeURIComponent(token);
			mGetChildrenUrl = "http://203.0.113.10:6080/Children/Get?Token="+URIencode.encodeURIComponent(token);
			initView();
			// Started after initView so that tvChildrenClass is already assigned when MyHandler
			// writes the class name.
			new Thread(new GetChildrenInfoThread()).start();
		} catch (Exception e) {
			showError(e.getMessage());
		}
	}


	/** 初始化控件 */
	private void initView() {
		// 设置儿童姓名
		tvChildrenName = (TextView) findViewById(R.id.tv_children_name);
		tvChildrenName.setText(mExSnRecord.mChildrenName);
		tvChildrenClass = (TextView) findViewById(R.id.tv_children_class);
		// 设置记录老师姓名
		tvTeacherName = (TextView) findViewById(R.id.tv_sn_teacher);
		tvTeacherName.setText(mExSnRecord.mTeacherName);
		// 设置签到类型
		String signInType = "";
		// Only SEND, RECEIVE and Unknown give text; an Unknown type whose status is Disagree shows
		// msg_ng, and any other type leaves the text empty.
		if(mExSnRecord.mType==SignInType.SEND){
			signInType = getResources().getString(R.string.msg_send);
		}else if(mExSnRecord.mType==SignInType.RECEIVE){
			signInType = getResources().getString(R.string.msg_receive);
		}else if (mExSnRecord.mType == SignInType.Unknown) {
			signInType = (mExSnRecord.mStatus == SignInStatus.Disagree) ? getResources().getString(R.string.msg_ng) : getResources().getString(R.string.msg_unknown);
		}
		tvSignInType = (TextView) findViewById(R.id.tv_sn_type);

		// Shown as hint text, not as content.
		tvSignInType.setHint(signInType);
		// 设置签到人姓名
		tvSignInName = (TextView) findViewById(R.id.tv_sn_guarder);
		tvSignInName.setText(mExSnRecord.mSnName);
		// 设置确认者姓名
		tvConfirmName = (TextView) findViewById(R.id.tv_confirm_guardian_name);

		// 优先显示去掉儿童姓名前缀的监护人昵称，否则显示监护人姓名
		if (!mExSnRecord.mGuarderNickName.isEmpty()) {
			// Strips the child's name when it prefixes the nickname, e.g. nickname "XMother" with
			// child "X" gives "Mother"; a nickname equal to the child's name leaves "", which
			// falls back to mGuarderName.
			String guarderNickName = mExSnRecord.mGuarderNickName.startsWith(mExSnRecord.mChildrenName) ? mExSnRecord.mGuarderNickName
					.substring(mExSnRecord.mChildrenName.length(), mExSnRecord.mGuarderNickName.length()) : mExSnRecord.mGuarderNickName;
			if (!guarderNickName.isEmpty()) {
				tvConfirmName.setText(guarderNickName);
			} else {
				tvConfirmName.setText(mExSnRecord.mGuarderName);
			}
		} else {
			tvConfirmName.setText(mExSnRecord.mGuarderName);
		}
		// 设置确认者意见
		tvConfirmOpinion = (TextView) findViewById(R.id.tv_guardian_opinion);
		String strOpinion;
		// Maps Agree, Disagree and Cancel to their texts; every other status shows msg_unknown.
		if(mExSnRecord.mStatus==SignInStatus.Agree)
			strOpinion = getResources().getString(R.string.msg_yes);
		else if(mExSnRecord.mStatus==SignInStatus.Disagree)
			strOpinion = getResources().getString(R.string.msg_no);
		else if(mExSnRecord.mStatus==SignInStatus.Cancel)
			strOpinion = getResources().getString(R.string.msg_have_revoke);
		else
			strOpinion = getResources().getString(R.string.msg_unknown);
		tvConfirmOpinion.setText(strOpinion);
		// 签到时间
		tvSignInTime = (TextView) findViewById(R.id.tv_sn_time);
		tvSignInTime.setText(mExSnRecord.mSnDateTime);
		// 签到者图像
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_sn_guarder_image);
		// The face image is added only when a URL is present; it fills the layout with 3-pixel
		// margins, and Glide loads it into the ImageView.
		if(!mExSnRecord.mFaceImageUrl.isEmpty()){
			ImageView imgView = new ImageView(mContext);
			imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imgView.setAdjustViewBounds(true);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, //宽度
					LinearLayout.LayoutParams.FILL_PARENT); //高度
			params.setMargins(3, 3, 3, 3);
			imgView.setLayoutParams(params);
			Glide.with(this).load(mExSnRecord.mFaceImageUrl).into(imgView);
			layout.addView(imgView);
		}
		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();//创建Intent对象
				intent.putExtra("ID_OPERATION", id_approval);
				// Uses the same result and extra as the Back key, so the caller receives
				// id_approval either way.
				setResult(1, intent);
				finish();
			}
		});
		// 初始化同意按钮
		mBtnAgree = (Button) findViewById(R.id.btn_agree);
		mBtnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The opinion is fixed before the comment dialog opens; ApprovalCommitThread reads
				// it later when it builds the request.
				mApprovalOpinion = SignInStatus.Agree;
				ApprovalComment();
			}
		});
		// 初始化不同意按钮
		mBtnDisagree = (Button) findViewById(R.id.btn_disagree);
		mBtnDisagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mApprovalOpinion = SignInStatus.Disagree;
				ApprovalComment();
			}
		});
		// 初始化撤销请求按钮
		mBtnRevoke = (Button) findViewById(R.id.btn_revoke);
		mBtnRevoke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.msg_prompt);
				builder.setMessage(R.string.msg_revoke_confirm);
				builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 提交异常点/缺勤撤销
						mApprovalOpinion = SignInStatus.Cancel;
						// Revoking skips the comment dialog and asks only for confirmation;
						// setting Cancel makes id_approval report Cancel when the server accepts.
						new Thread(new RevokeRequestThread()).start();
						dialog.cancel();
					}
				});
				builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		// 账户编号为8时可审批，不可撤销
		if (mAccountCode == AccountCode.Guardian) {
			mBtnRevoke.setVisibility(View.GONE);
			if (mExSnRecord.mStatus == SignInStatus.Agree
					|| mExSnRecord.mStatus == SignInStatus.Disagree
					|| mExSnRecord.mStatus == SignInStatus.Cancel) {
				mBtnAgree.setVisibility(View.GONE);
				mBtnDisagree.setVisibility(View.GONE);
			}
		} else {
			mBtnAgree.setVisibility(View.GONE);
			mBtnDisagree.setVisibility(View.GONE);
			// Case-insensitive match of the logged-in employee against the record's teacher; a
			// null mTeacherID gives false, which hides the button.
			if(mEmployeeID.equalsIgnoreCase(mExSnRecord.mTeacherID)) {
				if(mExSnRecord.mStatus==SignInStatus.Agree
						|| mExSnRecord.mStatus==SignInStatus.Disagree
						|| mExSnRecord.mStatus==SignInStatus.Cancel) {
					mBtnRevoke.setEnabled(false);
				} else {
					// 设置撤销按钮可用
					mBtnRevoke.setEnabled(true);
				}
			} else {
				mBtnRevoke.setVisibility(View.GONE);
			}
		}
	}

	/** 按键事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the result and calls finish, then still falls through to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();//创建Intent对象
			intent.putExtra("ID_OPERATION", id_approval);
			setResult(SINGLE_REQUEST_CODE, intent);

			finish();
		} else if(keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA){
			// Focus and camera keys are consumed here and never reach the superclass.
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_MENU){
			// Menu opens the options menu, then also falls through to super.onKeyDown.
			super.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	/**
	 * 显示审批意见对话框
	 */
	private void ApprovalComment(){
		// 无标题方式自定义Dialog界面
		final Dialog dialog = new Dialog(this, R.style.dialog);
		// 设置其加载布局
		View view = getLayoutInflater().inflate(R.layout.approval_comment, null);
		// Every view comes from the inflated approval_comment layout, so the lookups go through
		// view and not the activity.
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btnRequestCommit = (Button) view.findViewById(R.id.btn_request_commit);
		EditText edComment = (EditText) view.findViewById(R.id.et_approval_comment);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnRequestCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment is read at submit time; the dialog closes at once, without waiting
				// for the request to finish.
				mCommitDesc = edComment.getText().toString();
				new Thread(new ApprovalCommitThread()).start();
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();

		// 设置Dialog宽度为屏幕宽度
		Display display = getWindowManager().getDefaultDisplay();
		// After show(), the dialog window's width is set to the display width in pixels.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth(); //设置宽度
		dialog.getWindow().setAttributes(lp);
		return;
	}

	/**
	 * 提交异常点/缺勤线程
	 */
	private class ApprovalCommitThread implements Runnable {
		@Override
		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				// 编写提交审批的URL
				StringBuffer urlStringBuf = new StringBuffer(mRecordCommitUrl);
				urlStringBuf.append("&recordID=");
				urlStringBuf.append(mExSnRecord.mRecordID);
				urlStringBuf.append("&approveCode=");
				urlStringBuf.append(mApprovalOpinion);
				urlStringBuf.append("&desc=");
				urlStringBuf.append(URIencode.encodeURIComponent(mCommitDesc));
				// 提交审批
				String jsonStr = HttpSend.get(urlStringBuf.toString());
				mResult = JsonParse.getResult(jsonStr);
				// A server code of 0 means accepted; only then is id_approval updated, so the
				// caller sees only changes the server acknowledged.
				if (mResult.mCode == 0) {
					id_approval.mRecordID = mExSnRecord.mRecordID;
					id_approval.mSnStatus = mApprovalOpinion;
					myHandler.sendEmptyMessage(APPROVAL_COMMIT_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(APPROVAL_COMMIT_FAIL);
				}
			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 提交取消申请线程
	 */
	private class RevokeRequestThread implements Runnable {
		@Override
		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				// 编写撤销请求的URL
				StringBuffer urlStringBuf = new StringBuffer(mRecordRevokeUrl);
				urlStringBuf.append("&recordID=");
				urlStringBuf.append(mExSnRecord.mRecordID);
				// 提交缺勤撤销
				String jsonStr = HttpSend.get(urlStringBuf.toString());
				// Same success rule as the commit: code 0 updates id_approval with the Cancel
				// status set before the thread started.
				mResult = JsonParse.getResult(jsonStr);
				if (mResult.mCode == 0) {
					id_approval.mRecordID = mExSnRecord.mRecordID;
					id_approval.mSnStatus = mApprovalOpinion;
					myHandler.sendEmptyMessage(REVOKE_REQUEST_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(REVOKE_REQUEST_FAIL);
				}
			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}
	/**
	 * Fetches the record's child by mChildrenID into a fresh list and keeps the first entry. A
	 * successful parse with an empty list still posts success, but leaves mChildren null.
	 */
	private class GetChildrenInfoThread implements Runnable {
		@Override
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);
				// 编写获取儿童信息的URL
				StringBuffer urlStringBuf = new StringBuffer(mGetChildrenUrl);
				urlStringBuf.append("&childrenID=");
				urlStringBuf.append(mExSnRecord.mChildrenID);
				String jsonStr = HttpSend.get(urlStringBuf.toString());
				mChildrenList = new ArrayList<>();
				if (JsonParse.getChildren(jsonStr, mChildrenList)) {
					if(mChildrenList.size() > 0)
						mChildren = mChildrenList.get(0);
					myHandler.sendEmptyMessage(GET_CHILDREN_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(GET_CHILDREN_FAIL);
				}
			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}
	/**
	 * Handler内部类.
	 */
	private class MyHandler extends Handler {
		/** 接收消息并处理消息. */
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case APPROVAL_COMMIT_SUCCESS:
						// After approval, the confirmer becomes the current employee; only Agree
						// or Disagree can reach here, so any other opinion shows msg_no.
						tvConfirmName.setText(mEmployeeName);
						if(mApprovalOpinion == SignInStatus.Agree)
							tvConfirmOpinion.setText(R.string.msg_yes);
						else
							tvConfirmOpinion.setText(R.string.msg_no);
						hideProgress();
						showToast(R.string.msg_commit_success);
						break;
					case APPROVAL_COMMIT_FAIL:
						hideProgress();
						// Toast text is the fail message, then the code in parentheses, then the
						// description, e.g. code 3 with desc "x" gives "<fail text>:(3)x".
						showToast(getResources().getString(R.string.msg_commit_fail)+":("+String.valueOf(mResult.mCode)+")"+ mResult.mDesc);
						break;
					case REVOKE_REQUEST_SUCCESS:
						tvConfirmOpinion.setText(R.string.msg_have_revoke);
						hideProgress();
						showToast(R.string.msg_revoke_success);
						// The revoke button is disabled after success and also after failure, so
						// the screen allows one revoke attempt per visit.
						mBtnRevoke.setEnabled(false);
						break;
					case REVOKE_REQUEST_FAIL:
						hideProgress();
						showToast(getResources().getString(R.string.msg_revoke_fail)+":("+String.valueOf(mResult.mCode)+")"+mResult.mDesc);
						mBtnRevoke.setEnabled(false);
						break;
					case GET_CHILDREN_SUCCESS:
						hideProgress();
						// The class name and photo are shown only when a child came back; the
						// photo view is added only when its URL is non-empty and wraps its
						// content.
						LinearLayout layout = (LinearLayout) findViewById(R.id.layout_sn_children_image);
						if(mChildren != null){
							// 设置儿童班级名称
							tvChildrenClass.setText(mChildren.mClassName);
							ImageView imgView = new ImageView(mContext);
							imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							imgView.setAdjustViewBounds(true);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, //宽度
									LinearLayout.LayoutParams.WRAP_CONTENT); //高度
							params.setMargins(3, 3, 3, 3);
							imgView.setLayoutParams(params);
							if(!mChildren.mImageUrl.isEmpty()){
								Glide.with(ExceptionSignInDetailActivity.this).load(mChildren.mImageUrl).into(imgView);
								layout.addView(imgView);
							}
						}

						break;
					// A failed children parse only hides the progress; the class and photo stay
					// empty.
					case GET_CHILDREN_FAIL:
						hideProgress();
						break;
					case SERVER_DATA_EXCEPTION:
						showToast(R.string.msg_server_data_exception);
						hideProgress();
						break;
					case MSG_NETWORK_EXCEPTION:
						showToast(R.string.msg_can_not_access_server);
						hideProgress();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
