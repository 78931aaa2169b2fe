/*
 * Screen for creating a class under a chosen grade. On start it reads a token from shared
 * preferences, builds the load and save URLs with it, and starts a background thread that fills
 * mListType with grades. A handler message on the main thread then turns the loaded grades into
 * the wheel's name array and preselects the first grade. The user can pick another grade from a
 * wheel dialog. The commit button strips spaces from the class name, checks both fields and sends
 * the save request on another thread. Results return as handler messages that show toasts, and a
 * successful save sets a flag that the return button turns into SUCCESS_CODE.
 */
package com.lannelix.facecn.request_tch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.lannelix.facecn.model.GradeManage;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.timewheel.StrericWheelAdapter;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;

public class ClassNewActivity extends BaseActivity {

    private TextView tvGradeName;
    private EditText etClassName;
    private Button mBtnHrReturn;
    private Button mBtnRequestCommit;

    private String mGradeGet;
    private String mCommitUrl;
    /**
     * Grades loaded by JsonParse.getGradeManage; their order matches mTypeArray, so a wheel index
     * picks the grade at the same index here.
     */
    private ArrayList<GradeManage> mListType;
    /**
     * Stays null until a grade load yields at least one grade; onGradeSelect treats null as "not
     * loaded yet".
     */
    private String[] mTypeArray = null;
    /**
     * Grade id sent as parentId; it stays empty until grades load or the user picks one.
     */
    private String mSelectValue = "";

    private String mToken = "";
    private JsonResult mResult;
    /**
     * Set by the commit thread after a save with code 0, and read only by the return button's
     * listener.
     */
    private boolean mIsSuccessful = false;

    //请求回传消息值定义
    private static final int GET_GRADE_SUCCESS = 1;
    /**
     * MyHandler has no case for this value, so a failed parse falls to default and changes nothing
     * on screen.
     */
    private static final int GET_GRADE_FAIL = 2;
    private static final int COMMIT_REQUEST_SUCCESS = 3;
    private static final int SERVER_DATA_EXCEPTION = 4;
    private static final int COMMIT_REQUEST_FAIL = 5;

    private static final int MSG_NETWORK_EXCEPTION = 0x08;

    //dialog返回值
    public static final int SUCCESS_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.class_new);

            // The token is read under key "HR_TOKEN", with empty as the default, and URI-encoded
            // into both request URLs.
            mToken = mSP.getString("HR_TOKEN", "");

            mCommitUrl = "http://203.0.113.10:6080/Division/SaveDivision?Token=" + URIencode.encodeURIComponent(mToken);

            initView();

            mListType = new ArrayList<GradeManage>();

            mGradeGet = "http://203.0.113.10:6080/Division/GetLevelDivision?Token=" + URIencode.encodeURIComponent(mToken);

            // Started after initView, so tvGradeName exists when the success message reaches
            // updateChildrenRelationControl.
            new Thread(new GetGradeThread()).start();

        } catch (Exception e) {
            // Any setup exception, including layout inflation, is reported through showError
            // instead of ending the activity.
            showError(e.getMessage());
        }
    }

    private void initView() {

        etClassName = (EditText) findViewById(R.id.et_class_name);

        tvGradeName = (TextView) findViewById(R.id.tv_grade_name);

        mBtnHrReturn = (Button)findViewById(R.id.btn_hr_return);

        mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SUCCESS_CODE is set only if a save succeeded while this screen was open;
                // otherwise the activity finishes with the default canceled result.
                if (mIsSuccessful) {

                    Intent itn = new Intent();
                    setResult(SUCCESS_CODE, itn);
                }

                finish();
            }
        });

        mBtnRequestCommit = (Button) findViewById(R.id.btn_request_commit);

        mBtnRequestCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OnRequestCommit();
            }
        });

        ImageButton ibtnGradeSelect = (ImageButton) findViewById(R.id.ibtn_grade_select);

        ibtnGradeSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onGradeSelect();
            }
        });
    }

    private void onGradeSelect() {

        // While grades are not loaded, a tap starts another fetch and opens no dialog, so the user
        // must tap again once loading finishes.
        if (mTypeArray == null) {

            new Thread(new GetGradeThread()).start();

            return;
        }

        final LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialogview = factory.inflate(R.layout.leave_types, null);

        final WheelView leave_types = (WheelView) dialogview.findViewById(R.id.leave_type);

        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setView(dialogview);

        leave_types.setAdapter(new StrericWheelAdapter(mTypeArray));
        // The wheel opens on the first grade and does not wrap from the last entry back to the
        // first.
        leave_types.setCurrentItem(0);
        leave_types.setCyclic(false);
        leave_types.setInterpolator(new AnticipateOvershootInterpolator());

        //设置标题
        b.setTitle(R.string.msg_grade);

        //OK and cancel button
        //确定年级选择
        b.setPositiveButton(R.string.msg_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Set the text view
                        tvGradeName.setText(leave_types.getCurrentItemValue());
                        // Works because mTypeArray was built in mListType order; for example,
                        // wheel index 2 selects mListType.get(2).mGradeID as the parent id.
                        mSelectValue = mListType.get(leave_types.getCurrentItem()).mGradeID;
                        dialog.cancel();
                    }
                });
        //取消设置
        b.setNegativeButton(R.string.msg_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        b.show();
    }

    /**
     * Copies grade names into mTypeArray and preselects the first grade, both as display text and
     * as mSelectValue. A null or empty list returns early, leaving mTypeArray null so the picker
     * keeps refetching. Three loaded grades give a three-name array with the first one shown.
     */
    private void updateChildrenRelationControl() {

        if (mListType == null) {
            return;
        }

        if (mListType.size() == 0) {

            return;
        }

        int length = mListType.size();

        mTypeArray = new String[length];
        for(int i = 0; i < length; i++) {
            mTypeArray[i] = mListType.get(i).mGradeName;
        }

        tvGradeName.setText(mTypeArray[0]);
        mSelectValue = mListType.get(0).mGradeID;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always finishes with RESULT_CANCELED, even after a successful save, unlike the
        // return button; the event is then still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent itn = new Intent();

            setResult(RESULT_CANCELED, itn);

            finish();
        }
        else if((keyCode == KeyEvent.KEYCODE_FOCUS) || (keyCode == KeyEvent.KEYCODE_CAMERA)) {
            //屏蔽FOCUS，CAMERA键
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            super.openOptionsMenu();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Validates the form and starts the save thread; nothing is sent if either field is empty.
     */
    private void OnRequestCommit() {

        // Removes every space, not only leading and trailing ones, and writes the result back; for
        // example "Class 1 A" becomes "Class1A", which is the name that is sent.
        etClassName.setText(etClassName.getText().toString().replaceAll(" ", ""));

        if (etClassName.getText().toString().isEmpty()) {
            showToast(R.string.msg_class_name_is_null);

            return;
        }

        // Checks the displayed grade text, which is filled only by a successful load or a dialog
        // choice.
        if (tvGradeName.getText().toString().isEmpty()) {

            showToast(R.string.msg_grade_name_is_null);

            return;
        }

        new Thread(new CommitRequestThread()).start();
    }

    private Handler myHandler = new MyHandler();

    /**
     * Created in a field initializer with the no-argument constructor, so it is bound to the
     * looper of the thread that builds the activity, and worker threads post their results here.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            try {

                switch (msg.what) {
                    case GET_GRADE_SUCCESS:
                        //刷新控件数据
                        updateChildrenRelationControl();

                        break;
                    case COMMIT_REQUEST_SUCCESS:

                        hideProgress();
                        showToast(R.string.msg_commit_success);
                        break;
                    case COMMIT_REQUEST_FAIL:
                        hideProgress();
                        // mCode and mDesc come from mResult, which the commit thread assigns
                        // before sending this message.
                        showToast(getResources().getString(R.string.msg_commit_fail) + ":(" + mResult.mCode + ")" + mResult.mDesc);
                        break;
                    case MSG_NETWORK_EXCEPTION:
                        showToast(R.string.msg_can_not_access_server);
                        hideProgress();
                        break;
                    default:
                        break;
                }
            }

            catch (Exception e) {
                // Exceptions while handling a message are only printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the grade list with an HTTP GET and parses it into mListType, then posts a success
     * or failure message. Exceptions post the network message, and the progress indicator is
     * hidden in finally whatever the outcome.
     */
    private class GetGradeThread implements Runnable {

        @Override
        public void run() {

            try {

                showProgress(R.string.msg_data_reading);

                final String response = HttpSend.get(mGradeGet);

                if (JsonParse.getGradeManage(response, mListType)) {

                    myHandler.sendEmptyMessage(GET_GRADE_SUCCESS);
                }

                else {

                    myHandler.sendEmptyMessage(GET_GRADE_FAIL);
                }
            }

            catch (Exception e) {
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }

            finally {
                hideProgress();
            }
        }
    }

    /**
     * Sends the save request and posts the outcome. It has no finally block, so each handler case
     * it triggers hides the progress indicator.
     */
    private class CommitRequestThread implements Runnable {
        @Override
        public void run() {

            try {

                showProgress(R.string.msg_commiting);

                String url = mCommitUrl;

                // Query parameters: the chosen grade id as parentId, a fixed level of 3, and the
                // URI-encoded class name.
                String parameters = "&parentId=" + mSelectValue + "&level=3&name=" + URIencode.encodeURIComponent(etClassName.getText().toString());

                url += parameters;

                final String response = HttpSend.get(url);

                mResult = JsonParse.getResult(response);

                // A result code of 0 counts as success, and any other code is reported with the
                // server's code and description.
                if (mResult.mCode == 0) {

                    myHandler.sendEmptyMessage(COMMIT_REQUEST_SUCCESS);

                    mIsSuccessful = true;
                }

                else {
                    myHandler.sendEmptyMessage(COMMIT_REQUEST_FAIL);
                }
            }

            catch (Exception e) {

                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }
        }
    }
}
