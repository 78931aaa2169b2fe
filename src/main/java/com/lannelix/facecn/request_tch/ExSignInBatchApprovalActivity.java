/*
 * Shows a batch of abnormal sign-in records, passed in through the intent, as a table of checkable
 * rows, and lets the user agree or disagree with the checked ones in one step. Agree or Disagree
 * first makes sure some row is checked, then opens a comment dialog. The dialog's commit button
 * starts a background Runnable that sends one GET request per checked row to a token-bearing base
 * URL prepared in onCreate, and records each accepted decision in id_op_list. The Runnable reports
 * its counts to a Handler, which shows a summary toast. Leaving through the Return button or the
 * back key hands id_op_list back to the caller.
 */
package com.lannelix.facecn.request_tch;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.AccountCode;
import com.lannelix.facecn.model.ExceptionSnRecord;
import com.lannelix.facecn.model.ID_Approval;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.SignInStatus;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;

public class ExSignInBatchApprovalActivity extends BaseActivity {

    /**
     * Values for Message.what, dispatched in MyHandler.
     */
    private static final int REVOKE_REQUEST_SUCCESS = 2;
    private static final int GET_LEAVE_STEP_SUCCESS = 1;
    private static final int REVOKE_REQUEST_FAIL = 3;
    private static final int SERVER_DATA_EXCEPTION = 4;
    private static final int APPROVAL_COMMIT_SUCCESS = 5;
    private static final int APPROVAL_COMMIT_FAIL = 6;
    private static final int MSG_NETWORK_EXCEPTION = 8;
    private static final int APPROVAL_COMMIT_FINISH = 9;
    /**
     * Passed to setResult as the result code, so the caller receives this value alongside the
     * returned intent.
     */
    public static final int BATCH_REQUEST_CODE = 2;

    private Context mContext;
    private Button mBtnReturn;
    private Button mBtnAgree;
    private Button mBtnDisagree;
    private Button mBtnSelect;
    private TableLayout mTableApproval;

    private String mEmployeeID;
    private int mAccountCode;
    /**
     * Parsed reply of the most recent request in the commit loop; each checked row overwrites it.
     */
    private JsonResult mResult;
    /**
     * Records from the intent extra "LIST". Their order defines the table rows, so position i here
     * pairs with table child i when committing.
     */
    private ArrayList<ExceptionSnRecord> mListRecord;
    private int mSignInType;
    /**
     * SignInStatus value sent as approveCode. It is set by Agree or Disagree before the dialog
     * opens and read later by the worker thread.
     */
    private int mApprovalOpinion;
    String mApprovalCommentUrl;
    private String mCommitDesc;
    /**
     * Record ID and new status of every successfully committed row. It accumulates across repeated
     * commits while the activity lives and is returned on exit.
     */
    private ArrayList<ID_Approval> id_op_list;
    //false 为全选, true 为取消
    private boolean mSelectedStatus = false;
    /**
     * Reset before each commit run; success plus fail becomes mCommitTotal for the summary toast.
     */
    private int mCommitSuccess = 0;
    private int mCommitFail = 0;
    private int mCommitTotal = 0;
    /**
     * Created during construction on the UI thread, so the worker thread posts its results back to
     * the main looper through it.
     */
    private Handler myHandler = new MyHandler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Permits all operations on this thread without StrictMode penalties.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            setContentView(R.layout.flow_approval_batch_view);
            mContext = this;
            id_op_list = new ArrayList<>();
            mSelectedStatus = false;

            // If the extra is absent this is null, and the row loop in initView throws into its
            // own catch, leaving the table empty.
            mListRecord = getIntent().getParcelableArrayListExtra("LIST");

            // Defaults are "" and 0 when the preferences hold no value; mAccountCode decides
            // whether the approve buttons are shown.
            mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
            mAccountCode = mSP.getInt("ACCOUNT_CODE", 0);

            // The HR_TOKEN is URI-encoded once here; each request appends recordID, approveCode
            // and desc to this base.
            mApprovalCommentUrl = "http://203.0.113.10:6080/Record/AbnormalCofirm?Token="
                    + URIencode.encodeURIComponent(mSP.getString("HR_TOKEN", ""));

            initView();

        } catch (Exception e) {
            // Any exception during setup is reported through showError rather than propagating.
            showError(e.getMessage());
        }
    }

    private void initView() {
        mBtnReturn = (Button) findViewById(R.id.btn_return);
        mBtnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same result as the back key in onKeyDown, so the caller gets
                // id_op_list either way.
                Intent data = new Intent();
                data.putExtra("ID_OPERATION_LIST", id_op_list);
                setResult(BATCH_REQUEST_CODE, data);
                finish();
            }
        });
        mBtnAgree = (Button) findViewById(R.id.btn_agree);
        mBtnAgree.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mCommitSuccess = 0;
                mCommitFail = 0;
                mApprovalOpinion = SignInStatus.Agree;
                // Counting here only blocks an empty selection. The worker scans the checkboxes
                // again at commit time, so the rows checked when Commit is pressed are the ones
                // sent.
                int count = mTableApproval.getChildCount();
                int cnt = 0;
                for (int i = 0; i < count; i++) {
                    View row = mTableApproval.getChildAt(i);
                    CheckBox cb = (CheckBox) row.findViewById(R.id.cb_select);
                    if (cb.isChecked() == true) {
                        cnt++;
                    }
                }
                if (cnt == 0)
                    showToast(R.string.msg_please_select_bill);
                else
                    ApprovalComment();
            }
        });
        mBtnDisagree = (Button) findViewById(R.id.btn_disagree);
        mBtnDisagree.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mCommitSuccess = 0;
                mCommitFail = 0;
                mApprovalOpinion = SignInStatus.Disagree;
                int count = mTableApproval.getChildCount();
                int cnt = 0;
                for (int i = 0; i < count; i++) {
                    View row = mTableApproval.getChildAt(i);
                    CheckBox cb = (CheckBox) row.findViewById(R.id.cb_select);
                    if (cb.isChecked() == true) {
                        cnt++;
                    }
                }
                if (cnt == 0)
                    showToast(R.string.msg_please_select_bill);
                else
                    ApprovalComment();
            }
        });
        // Agree and Disagree stay visible only for AccountCode.Guardian; other accounts can view
        // and select rows but not approve.
        if (mAccountCode != AccountCode.Guardian) {
            mBtnAgree.setVisibility(View.GONE);
            mBtnDisagree.setVisibility(View.GONE);
        }

        mBtnSelect = (Button) findViewById(R.id.btn_all_select);
        mBtnSelect.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The first tap sets true, checks every row and shows the cancel label; the next
                // tap unchecks all rows and restores the select-all label. Ticking single boxes
                // does not change mSelectedStatus.
                mSelectedStatus = !mSelectedStatus;
                if (mSelectedStatus == true)
                    mBtnSelect.setText(R.string.msg_cancel);
                else
                    mBtnSelect.setText(R.string.msg_all_select);
                int count = mTableApproval.getChildCount();
                for (int i = 0; i < count; i++) {
                    View row = mTableApproval.getChildAt(i);
                    CheckBox cb = (CheckBox) row.findViewById(R.id.cb_select);
                    cb.setChecked(mSelectedStatus);
                }
            }
        });

        // Assigned after the listeners are registered; they read it only when clicked, by which
        // point it is set.
        mTableApproval = (TableLayout) findViewById(R.id.tl_record);
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (ExceptionSnRecord record : mListRecord) {
                // Inflated with a null parent and then added to the table, which gives it the
                // table's default row layout parameters.
                View rowView = inflater.inflate(R.layout.batch_exception_sn_record_row, null);

                LinearLayout sn_image_layout = (LinearLayout) rowView.findViewById(R.id.layout_sn_face_image);
                // An image view is added only for a non-empty URL, and Glide loads it
                // asynchronously. A null URL throws here, and the catch below stops adding the
                // remaining rows.
                if (!record.mFaceImageUrl.isEmpty()) {
                    ImageView mImageFace = new ImageView(mContext);
                    mImageFace.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mImageFace.setAdjustViewBounds(true);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT);
                    layoutParams.setMargins(3, 3, 3, 3);
                    mImageFace.setLayoutParams(layoutParams);
                    Glide.with(this).load(record.mFaceImageUrl).into(mImageFace);
                    sn_image_layout.addView(mImageFace);
                }

                TextView name = (TextView) rowView.findViewById(R.id.tv_sn_name);
                name.setText(record.mSnName);
                TextView guarder = (TextView) rowView.findViewById(R.id.tv_approval_guarder);
                if (!record.mGuarderNickName.isEmpty()) {
                    // Removes the children name from the front of the guarder nickname; for
                    // example, children "Amy" with nickname "AmyMom" shows "Mom". If nothing
                    // remains or the nickname is empty, mGuarderName is shown instead.
                    String gua = record.mGuarderNickName.startsWith(record.mChildrenName) ? record.mGuarderNickName.substring(
                            record.mChildrenName.length(), record.mGuarderNickName.length()) : record.mGuarderNickName;
                    if (!gua.isEmpty())
                        guarder.setText(gua);
                    else
                        guarder.setText(record.mGuarderName);
                }
                else
                    guarder.setText(record.mGuarderName);
                TextView children = (TextView) rowView.findViewById(R.id.tv_sn_children);
                children.setText(record.mChildrenName);
                TextView sn_time = (TextView) rowView.findViewById(R.id.tv_sn_time);

                // Expects mSnDateTime in the form "YYYY-MM-DD hh:mm…" with at least 16 characters.
                // That becomes "hh:mm  " followed by YYYY, the year label, MM, the month label, DD
                // and the day label. A shorter string throws and ends the row loop.
                String dt = record.mSnDateTime.substring(11, 16) + "  " + record.mSnDateTime.substring(0, 4) + getResources().getString(R.string.year)
                              + record.mSnDateTime.substring(5, 7) + getResources().getString(R.string.month)
                              + record.mSnDateTime.substring(8, 10) + getResources().getString(R.string.day);
                sn_time.setText(dt);

                TextView is_agree = (TextView) rowView.findViewById(R.id.tv_is_agree);
                // Any status other than Agree, Disagree or Cancel keeps the unknown label.
                String status = getResources().getString(R.string.msg_unknown);
                if (record.mStatus == SignInStatus.Agree)
                    status = getResources().getString(R.string.msg_yes);
                else if (record.mStatus == SignInStatus.Disagree)
                    status = getResources().getString(R.string.msg_no);
                else if (record.mStatus == SignInStatus.Cancel)
                    status = getResources().getString(R.string.msg_have_revoke);
                is_agree.setText(status);
                mTableApproval.addView(rowView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the same result as the Return button and then still falls through to
        // super.onKeyDown. Focus and camera keys are consumed by returning true. Menu opens the
        // options menu and also falls through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            data.putExtra("ID_OPERATION_LIST", id_op_list);
            setResult(BATCH_REQUEST_CODE, data);
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            super.openOptionsMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void ApprovalComment() {
        // Cancel only dismisses the dialog; Commit captures the comment and starts the worker
        // thread.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.approval_comment, null);
        Button mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button mBtnCommit = (Button) view.findViewById(R.id.btn_request_commit);
        final EditText edComment = (EditText) view.findViewById(R.id.et_approval_comment);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mBtnCommit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Read on the UI thread before the thread starts. An empty comment is still
                // encoded and sent as desc.
                mCommitDesc = edComment.getText().toString();
                new Thread(new ApprovalCommitThread()).start();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();    //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Widens the dialog window to the full display width after it is shown.
        p.width = display.getWidth();
        dialog.getWindow().setAttributes(p);
    }

    private class ApprovalCommitThread implements Runnable {
        @Override
        public void run() {
            try {
                // Runs on the worker thread, outside the UI thread.
                showProgress(R.string.msg_commiting);
                int count = mTableApproval.getChildCount();
                mCommitTotal = 0;
                mCommitSuccess = 0;
                mCommitFail = 0;
                for (int i = 0; i < count; i++) {
                    View row = mTableApproval.getChildAt(i);
                    CheckBox cb = (CheckBox) row.findViewById(R.id.cb_select);
                    // Each checked row gets one blocking HttpSend.get, in order, so n checked rows
                    // mean n round trips before any result is reported.
                    if (cb.isChecked() == true) {
                        String requestUrl = mApprovalCommentUrl
                                + "&recordID=" + mListRecord.get(i).mRecordID
                                + "&approveCode=" + mApprovalOpinion
                                + "&desc=" + URIencode.encodeURIComponent(mCommitDesc);
                        final String httpResult = HttpSend.get(requestUrl);

                        mResult = JsonParse.getResult(httpResult);
                        // A code of 0 counts as success and records the decision; any other code
                        // counts as a failure and the loop goes on. For example, replies 0, 5, 0
                        // give success 2, fail 1, total 3.
                        if(mResult.mCode == 0)
                        {
                            mCommitSuccess ++;
                            ID_Approval ida = new ID_Approval();
                            ida.mRecordID = mListRecord.get(i).mRecordID;
                            ida.mSnStatus = mApprovalOpinion;
                            id_op_list.add(ida);
                        }
                        else
                            mCommitFail ++;
                    }
                }
                mCommitTotal = mCommitSuccess + mCommitFail;
                // If no row was checked at commit time, the total stays 0 and no message is sent.
                if(mCommitTotal > 0)
                    myHandler.sendEmptyMessage(APPROVAL_COMMIT_FINISH);
            } catch (Exception e) {
                // Any exception, whether network or parsing, stops the remaining rows and reports
                // MSG_NETWORK_EXCEPTION. Entries already added to id_op_list stay there.
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles messages on the main thread, reading the counters and mResult written by the worker.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SERVER_DATA_EXCEPTION:
                        break;
                    case APPROVAL_COMMIT_SUCCESS:
                        break;
                    case APPROVAL_COMMIT_FAIL:
                        hideProgress();
                        String comment = getResources().getString(R.string.msg_commit_fail) + ":("
                                + mResult.mCode + ")" + mResult.mDesc;
                        showToast(comment);
                        break;
                    case MSG_NETWORK_EXCEPTION:
                        showToast(R.string.msg_can_not_access_server);
                        hideProgress();
                        break;
                    case APPROVAL_COMMIT_FINISH:
                        hideProgress();
                        // Builds the summary from the total, success and fail counts, with the
                        // unit label after the success and fail figures.
                        String str = getResources().getString(R.string.msg_total)
                                + getResources().getString(R.string.msg_request_commit)                //提交
                                + String.valueOf(mCommitTotal) + ","
                                + getResources().getString(R.string.msg_commit_success)                //提交
                                + String.valueOf(mCommitSuccess) + getResources().getString(R.string.msg_approval_unit) + ","        //条
                                + getResources().getString(R.string.msg_commit_fail)                //提交
                                + String.valueOf(mCommitFail) + getResources().getString(R.string.msg_approval_unit);        //条
                        showToast(str);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
