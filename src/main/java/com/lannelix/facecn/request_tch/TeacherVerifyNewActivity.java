/*
 * Collects a numeric binding code and sends it with the stored token to the bind-code endpoint.
 * The OK button checks that the field is not empty, stores its text in mCode and starts
 * CommitRequestThread, which makes the HTTP call off the UI thread and posts one of three message
 * codes to MyHandler. On server code 0 the handler returns SUCCESS_CODE to the caller and closes
 * the screen. On any other code or a network error the screen stays open with a message, so the
 * user can try again.
 */
package com.lannelix.facecn.request_tch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

public class TeacherVerifyNewActivity extends BaseActivity {
    /**
     * Member variable
     */
    private static final int COMMIT_SUCCESS = 1;
    /**
     * Message codes from CommitRequestThread to MyHandler; they only need to be distinct within
     * this class.
     */
    private static final int COMMIT_FAIL = 2;
    private static final int MSG_NETWORK_EXCEPTION = 10;

    /**
     * Returned to the caller on success; TeacherVerifyMainActivity compares it with its own
     * SUCCESS_CODE, also 1, to decide whether to refetch.
     */
    public static final int SUCCESS_CODE = 1;

    private String mHRToken;
    /**
     * Set on the UI thread just before the commit thread starts, and read once by that thread.
     */
    private String mCode;
    private String mStrUrl;
    private JsonResult mResult;

    /**
     * UI control
     */
    private EditText tbCode;

    /**
     * Create handler
     */
    private Handler myHandler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set title bar style.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.manage_school_new);
        mHRToken = mSP.getString("HR_TOKEN", "");
        //Initialize text edit.
        tbCode = (EditText) findViewById(R.id.et_binding_code);
        // The numeric input type keeps the keyboard to digits; the code is still sent as text.
        tbCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The token is URL-encoded here; the bind code is appended later by the commit thread.
        mStrUrl = "http://203.0.113.10:6080/Teacher/BindCode?Token=" + URIencode.encodeURIComponent(mHRToken);
        //Initialize "OK" button.
        Button btnOk = (Button) findViewById(R.id.btnOK);

        //Initialize "Cancel" button.
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        //Set listener of the OK button.
        btnOk.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a prompt and sends nothing.
                if (tbCode.getText().toString().isEmpty()) {
                    showToast(R.string.msg_school_code_is_null);
                } else {
                    mCode = tbCode.getText().toString();
                    new Thread(new CommitRequestThread()).start();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden after the request starts, so the progress indicator
                    // and result toast stay visible.
                    imm.hideSoftInputFromWindow(tbCode.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        //Set listener of the Cancel button.
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tbCode.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Request commit thread.
     */
    private class CommitRequestThread implements Runnable {
        @Override
        public void run() {
            try {
                showProgress(R.string.msg_commiting);

                //Commit data to server
                String strResult = HttpSend.get(mStrUrl + "&BindCode=" + mCode);
                // The reply must parse into a JsonResult whose code 0 means success; any other
                // code is shown with its description.
                mResult = JsonParse.getResult(strResult);
                if (mResult.mCode == 0)
                    myHandler.sendEmptyMessage(COMMIT_SUCCESS);
                else
                    myHandler.sendEmptyMessage(COMMIT_FAIL);
            } catch (Exception e) {
                // Any failure in the request or the parsing takes the network-exception path,
                // which does not read mResult.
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
            switch (msg.what) {
                case COMMIT_SUCCESS:
                    hideProgress();
                    showToast(R.string.msg_commit_success);
                    Intent intent = new Intent();
                    // SUCCESS_CODE tells the calling screen to reload its requests; this screen
                    // closes only on success.
                    setResult(SUCCESS_CODE, intent);
                    finish();
                    break;
                case COMMIT_FAIL:
                    hideProgress();
                    showToast(getResources().getString(R.string.msg_commit_fail)
                            + ":(" + mResult.mCode + ")" + mResult.mDesc);
                    break;
                case MSG_NETWORK_EXCEPTION:
                    hideProgress();
                    showToast(R.string.msg_network_exception);
                    break;
            }
        }
    }
}
