/*
 * Shows either the user's pending school-verification requests or their bound school, depending on
 * role bits read from shared preferences when the screen is created. When the account code has
 * none of the Teacher, Admin or SuperAdmin bits, a worker thread fetches the request history and
 * the new-request button opens TeacherVerifyNewActivity. Otherwise the table shows one approved
 * row for the stored school, and an unbinding button calls the exit endpoint after confirmation.
 * Worker threads fill shared lists or mResult and post a message code to MyHandler, which redraws
 * the table and hides the progress indicator. A SUCCESS_CODE result from a child screen starts a
 * refetch, and a successful unbinding is passed back to the caller as SUCCESS_CODE when the screen
 * is left.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.AccountCode;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.SchoolCode;
import com.lannelix.facecn.model.SignInStatus;
import com.lannelix.facecn.model.TeacherVerifyRequest;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;
import java.util.List;

public class TeacherVerifyMainActivity extends BaseActivity {
    /**
     * Member variable
     */
    public static final int SUCCESS_CODE = 1;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the new-request
     * screen (3) from the detail screen (1).
     */
    public static final int NEW_REQUEST = 3;
    public static final int SINGLE_REQUEST_CODE = 1;
    /**
     * Message codes posted by worker threads to MyHandler; they must stay distinct within this
     * class because handleMessage switches on msg.what.
     */
    private static final int MSG_NETWORK_EXCEPTION = 5;
    private static final int UNBINDING_SUCCESS = 3;
    private static final int UNBINDING_FAIL = 4;
    private static final int GET_RECORD_SUCCESS = 1;
    private static final int GET_RECORD_FAIL = 2;
    private static final int GET_REQUEST_RECORD_SUCCESS = 6;
    private static final int GET_REQUEST_RECORD_FAIL = 7;

    /**
     * Role bit mask; every role check in this class treats a mask with none of the Teacher, Admin
     * or SuperAdmin bits as the state that may file a new request, e.g. 0, the default when the
     * preference is missing.
     */
    private int mAccountCode;

    private String mToken;
    /**
     * Built once in onCreate from the URL-encoded token and the employee ID;
     * GetRequestRecordThread appends a further PersonID parameter when it sends it.
     */
    private String mRecordGetUrl;
    /**
     * Exit-school endpoint carrying only the encoded token; UnBindingThread sends it with no
     * further parameters.
     */
    private String mCommitUrl;
    private String mSchoolCode;
    private String mSchoolName;
    private String mStartTime;
    private String mEndTime;
    private String mEmployeeID;
    private String mRequestID;
    private String mEmployeeName;
    private List<Integer> mListIndex;
    /**
     * Rows for the bound-school view; initView fills it with a single record taken from
     * preferences when the user has a role bit.
     */
    private List<SchoolCode> mListRecord = new ArrayList<SchoolCode>();
    /**
     * Filled by GetRequestRecordThread on a worker thread and read on the handler's thread after
     * GET_REQUEST_RECORD_SUCCESS; it is cleared at the start of each fetch, so a refetch replaces
     * the rows rather than appending to them.
     */
    private List<TeacherVerifyRequest> mListRequestRecord = new ArrayList<TeacherVerifyRequest>();
    private Context mContext;
    private boolean mSelectedStatus = false;
    /**
     * Set only after a successful unbinding; on leaving through the return button or the back key
     * it makes the activity set SUCCESS_CODE, so the caller learns that the binding changed.
     */
    private boolean mIsUpdate = false;
    /**
     * Written by UnBindingThread before it posts UNBINDING_FAIL, so the handler can show the
     * server's code and description.
     */
    private JsonResult mResult;

    /**
     * UI control
     */
    private Button btnRequestNew;
    private Button mBtnHrReturn;
    private Button mBtnUnBinding;
    private TableLayout tlRecord;

    /**
     * Create handler
     */
    private Handler myHandler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exception anywhere in setup is reported through showError instead of propagating out
        // of onCreate.
        try {
            // Set layout
            setContentView(R.layout.manage_school_main_view);

            mContext = TeacherVerifyMainActivity.this;
            // Missing preferences default to 0 or empty strings, so a user with nothing stored
            // takes the no-role branch below.
            mAccountCode = mSP.getInt("ACCOUNT_CODE", 0);
            mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
            mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
            mSchoolName = mSP.getString("SCHOOL_NAME_TCH", "");
            mSchoolCode = mSP.getString("SCHOOL_CODE_TCH", "");
            mToken = mSP.getString("HR_TOKEN", "");

            // The token is URL-encoded because it goes into a query string; the employee ID is
            // appended as it is.
            mRecordGetUrl = "http://203.0.113.10:6080/Teacher/GetTeacherSign?Token="
                    + URIencode.encodeURIComponent(mToken) + "&PersonID=" + mEmployeeID;
            mCommitUrl = "http://203.0.113.10:6080/Teacher/ExitSchool?Token=" + URIencode.encodeURIComponent(mToken);
            // initView must run after the account code and school fields are loaded, because it
            // uses them to choose the button visibility and the first table contents.
            initView();
            mListIndex = new ArrayList<Integer>();
            // With no role bit set, the request history is fetched. For example, mAccountCode 0
            // gives 0 for each & test, so the fetch starts; a mask with the Teacher bit skips it,
            // and the table keeps the single school row built by initView.
            if ((mAccountCode & AccountCode.Teacher) == 0 && (mAccountCode & AccountCode.Admin) == 0 && (mAccountCode & AccountCode.SuperAdmin) == 0) {
                new Thread(new GetRequestRecordThread()).start();
            }
        } catch (Exception e) {
            showError(e.getMessage());
        }
    }

    /**
     * Initialize view.
     */
    private void initView() {

        // New request button
        btnRequestNew = (Button) findViewById(R.id.btn_request_new);
        btnRequestNew.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only users with none of the three role bits may file a request; others get a
                // prompt. NEW_REQUEST lets onActivityResult refetch when that screen returns
                // SUCCESS_CODE.
                if ((mAccountCode & AccountCode.Teacher) == 0 && (mAccountCode & AccountCode.Admin) == 0 && (mAccountCode & AccountCode.SuperAdmin) == 0) {
                    Intent intent = new Intent(TeacherVerifyMainActivity.this,
                            TeacherVerifyNewActivity.class);
                    startActivityForResult(intent, NEW_REQUEST);
                } else {
                    showToast(R.string.msg_have_join_school_prompt);
                }
            }
        });

        // Return button
        mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
        mBtnHrReturn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ask the caller to refresh only when an unbinding succeeded on this screen.
                if (mIsUpdate) {
                    Intent intent = new Intent();
                    setResult(SUCCESS_CODE, intent);
                }
                finish();
            }
        });

        // Initialize school record table
        tlRecord = (TableLayout) findViewById(R.id.tl_request_record);

        // Initialize unbinding button
        mBtnUnBinding = (Button) findViewById(R.id.btn_unbinding);
        mBtnUnBinding.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unbinding needs confirmation; only the positive button starts UnBindingThread,
                // and both buttons close the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.msg_prompt);
                builder.setMessage(R.string.msg_exit_school_prompt);
                builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(new UnBindingThread()).start();
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
        // Users with no role bit have nothing to unbind, so the button is hidden; otherwise the
        // stored school is shown as one approved row, built locally without a server call.
        if ((mAccountCode & AccountCode.Teacher) == 0 && (mAccountCode & AccountCode.Admin) == 0 && (mAccountCode & AccountCode.SuperAdmin) == 0) {
            mBtnUnBinding.setVisibility(View.GONE);
        } else {
            SchoolCode record = new SchoolCode();
            record.mSchoolName = mSchoolName;
            record.mSchoolCode = mSchoolCode;
            mListRecord.add(record);
            updateRecordTable(mListRecord, tlRecord);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Update school record table.
     *
     * @param list  input SchoolCode list.
     * @param tl    TableLayout view.
     */
    private void updateRecordTable(List<SchoolCode> list, ViewGroup tl) {

        // Clearing first makes each call replace the table contents. A null or empty list leaves
        // the table blank with no message, unlike updateRequestRecordTable.
        tl.removeAllViews();
        if (list != null && list.size() != 0) {
            int size = list.size();

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int j = 0; j < size; j++) {
                final SchoolCode record = list.get(j);

                // Each row reuses the request-row layout, with the status fixed to approved and
                // the request-time area hidden, because a stored school has no request time.
                View view = inflater.inflate(R.layout.manage_school_row, null);
                ((TextView) view.findViewById(R.id.tv_approval_status)).setText(R.string.msg_have_approved);
                ((TextView) view.findViewById(R.id.tv_school_name)).setText(record.mSchoolName);
                ((TextView) view.findViewById(R.id.tv_school_code)).setText(record.mSchoolCode);
                ((LinearLayout) view.findViewById(R.id.ll_request_time)).setVisibility(View.GONE);
                tl.addView(view);
            }
        }
    }

    /**
     * Update request record table.
     *
     * @param list  input TeacherVerifyRequest list.
     * @param tl    TableLayout view.
     */
    private void updateRequestRecordTable(List<TeacherVerifyRequest> list, ViewGroup tl) {
        // Clears the table first, as updateRecordTable does; a null or empty list shows a
        // no-record toast instead of rows.
        tl.removeAllViews();
        if (list != null && list.size() != 0) {
            int size = list.size();

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int j = 0; j < size; j++) {
                final TeacherVerifyRequest record = list.get(j);
                // The status maps Agree, Disagree and Cancel to their labels, and any other value
                // shows the unapproved label; the requested department goes into the school-name
                // field.
                View view = inflater.inflate(R.layout.manage_school_row, null);

                ((TextView) view.findViewById(R.id.tv_approval_status)).setText(
                        record.mStatus == SignInStatus.Agree ? getResources().getString(R.string.msg_agree) :
                                record.mStatus == SignInStatus.Disagree ? getResources().getString(R.string.msg_disagree) :
                                        record.mStatus == SignInStatus.Cancel ? getResources().getString(R.string.msg_have_revoke) :
                                                getResources().getString(R.string.msg_unapproval));
                ((TextView) view.findViewById(R.id.tv_school_name)).setText(record.mRequestDept);
                ((TextView) view.findViewById(R.id.tv_school_code)).setText(record.mSchoolCode);
                ((TextView) view.findViewById(R.id.tv_request_time)).setText(record.mRequestTime);
                tl.addView(view);
                // Each listener captures its own row's record, so every row opens its own detail;
                // the detail screen is told Type 0 and that the record is the user's own.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TeacherVerifyMainActivity.this, TeacherVerifyDetailActivity.class);
                        intent.putExtra("RECORD", record);
                        intent.putExtra("Type", 0);
                        intent.putExtra("IsMy", true);
                        startActivityForResult(intent, SINGLE_REQUEST_CODE);
                    }
                });
            }
        } else {
            showToast(R.string.msg_no_record);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both child screens start the same refetch on SUCCESS_CODE; any other result code, such
        // as a cancel, leaves the list as it is.
        if (requestCode == NEW_REQUEST) {
            if (resultCode == SUCCESS_CODE) {
                new Thread(new GetRequestRecordThread()).start();
            }
        } else if (requestCode == SINGLE_REQUEST_CODE) {
            if (resultCode == SUCCESS_CODE) {
                new Thread(new GetRequestRecordThread()).start();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the return button: it reports SUCCESS_CODE only after an unbinding, then
        // finishes, and the event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsUpdate) {
                Intent intent = new Intent();
                setResult(SUCCESS_CODE, intent);
            }
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Focus and camera keys are consumed here, so they have no effect on this screen.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            super.openOptionsMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Request get verify record thread.
     */
    private class GetRequestRecordThread implements Runnable {
        @Override
        public void run() {
            // Runs off the UI thread; any exception from the request or the parsing, including a
            // network failure, is turned into GET_REQUEST_RECORD_FAIL.
            try {
                showProgress(R.string.msg_data_reading);
                mListRequestRecord.clear();
                // JsonParse fills mListRequestRecord in place from the response body, which is why
                // the list is cleared just before this call.
                JsonParse.getTeacherVerifyRecord(
                        HttpSend.get(mRecordGetUrl + "&PersonID=" + mEmployeeID),
                        mListRequestRecord);
                myHandler.sendEmptyMessage(GET_REQUEST_RECORD_SUCCESS);
            } catch (Exception e) {
                myHandler.sendEmptyMessage(GET_REQUEST_RECORD_FAIL);
                e.printStackTrace();
            }
        }
    }

    /**
     * Request get record thread.
     */
    private class GetRecordThread implements Runnable {
        @Override
        public void run() {
            // Makes no request itself: it shows progress and posts GET_RECORD_SUCCESS, so the
            // handler redraws mListRecord as it currently stands.
            try {
                showProgress(R.string.msg_data_reading);
                myHandler.sendEmptyMessage(GET_RECORD_SUCCESS);
            } catch (Exception e) {
                myHandler.sendEmptyMessage(GET_RECORD_FAIL);
                e.printStackTrace();
            }
        }
    }

    /**
     * Request unbinding thread.
     */
    private class UnBindingThread implements Runnable {
        @Override
        public void run() {
            try {
                showProgress(R.string.msg_commiting);

                //Commit data to server
                String strResult = HttpSend.get(mCommitUrl);
                // Server code 0 means success; any other code is shown to the user with its
                // description by the handler.
                mResult = JsonParse.getResult(strResult);
                if (mResult.mCode == 0)
                    myHandler.sendEmptyMessage(UNBINDING_SUCCESS);
                else
                    myHandler.sendEmptyMessage(UNBINDING_FAIL);
            } catch (Exception e) {
                // Exceptions post the network-exception code instead of UNBINDING_FAIL, so the
                // handler does not read mResult after a request that never produced one.
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }
        }
    }

    /**
     * Define handler class.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            // Runs on the thread that created the handler, so all table updates happen there; each
            // branch hides the progress that the worker showed.
            try {
                switch (msg.what) {
                    case GET_RECORD_SUCCESS:
                        updateRecordTable(mListRecord, tlRecord);
                        hideProgress();
                        // If the school list is still empty after the redraw, loading falls back
                        // to the request history.
                        if (mListRecord.size() == 0) {
                            new Thread(new GetRequestRecordThread()).start();
                        }
                        break;
                    case GET_RECORD_FAIL:
                        showToast(R.string.msg_can_not_access_server);
                        hideProgress();
                        break;
                    case UNBINDING_SUCCESS:
                        hideProgress();
                        showToast(R.string.msg_release_success);
                        // Leaving the screen will now report SUCCESS_CODE to the caller; the table
                        // itself is not redrawn here.
                        mIsUpdate = true;
                        break;
                    case UNBINDING_FAIL:
                        hideProgress();
                        showToast(getResources().getString(R.string.msg_commit_fail)
                                + ":(" + mResult.mCode + ")" + mResult.mDesc);
                        break;
                    case MSG_NETWORK_EXCEPTION:
                        showToast(R.string.msg_can_not_access_server);
                        hideProgress();
                        break;
                    case GET_REQUEST_RECORD_SUCCESS:
                        updateRequestRecordTable(mListRequestRecord, tlRecord);
                        hideProgress();
                        break;
                    case GET_REQUEST_RECORD_FAIL:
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
