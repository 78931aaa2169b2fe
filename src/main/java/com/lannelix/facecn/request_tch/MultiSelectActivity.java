/*
 * Shows a list of children fetched with the stored token in a selectable sorted list, and hands
 * the selection back to the caller. onCreate builds the children URL and starts a worker thread
 * that fills mListSub and then messages MyHandler. On the UI thread, the handler builds the
 * SortListView, or shows a message when nothing came back. The return button and the Back key both
 * finish with REQUEST_CODE and an intent carrying the selected IDs and names; these extras are
 * missing if the list was never built.
 */
package com.lannelix.facecn.request_tch;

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
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.HrRecord;
import com.lannelix.facecn.model.SubEmployeeInfo;
import com.lannelix.facecn.sortlistview.SortListView;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectActivity extends BaseActivity {

    private GestureDetector detector;
    /**
     * The worker thread posts only GET_HR_REOCRD_FAIL and GET_SUB_EMPLOYEE_SUCCESS, and those are
     * the only two cases the handler acts on.
     */
    private static final int GET_HR_REOCRD_SUCCESS = 1;
    private static final int GET_HR_REOCRD_FAIL = 2;
    private static final int GET_SUB_EMPLOYEE_SUCCESS = 3;
    private Handler myHandler = new MyHandler();
    private Thread mGetSubThread;
    private List<HrRecord> mListRecord;
    private Context mContext;
    private TableLayout tlHrRecord;
    private TableLayout tlUnderEmployee;
    private TableLayout tlChildren;
    private Button mBtnDateSelect;
    private TextView tvTitleName;
    private Button mBtnHrReturn;
    private ArrayList<SubEmployeeInfo> mListSub;
    /**
     * Stays null until the list arrives non-empty, so both return paths check it before reading
     * selections.
     */
    private SortListView mSubView;
    private String mGetSubEmployee;
    public static final int REQUEST_CODE = 1;
    private String mChildrenID;
    private String mChildrenName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is shown as an error message rather than ending the activity;
        // in that case the fetch may never start.
        try {
            setContentView(R.layout.children_list_view);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            mContext = this;
            mListSub = new ArrayList<SubEmployeeInfo>();
            tlChildren = (TableLayout) findViewById(R.id.tl_children);
            String HRToken = mSP.getString("HR_TOKEN", "");
            initView();
            // The token is URL-encoded into the query; the views are bound before the thread
            // starts, so tlChildren is ready when the handler uses it.
            mGetSubEmployee = "http://203.0.113.10:6080/Children/Get?Token="
                    + URIencode.encodeURIComponent(HRToken);

            mGetSubThread = new Thread(new GetSubEmployeeThread());
            mGetSubThread.start();
        } catch (Exception e) {
            showError(e.getMessage());
        }
    }

    private void initView() {
        // 设置标题名称
        tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        tvTitleName.setText(mChildrenName);
        mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
        mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns whatever is selected at the moment; if no list has been built yet, the
                // intent carries no IDS or NAMES extras.
                Intent intent = new Intent();
                if (mSubView != null) {
                    intent.putExtra("IDS", mSubView.getSelectedIDs());
                    intent.putExtra("NAMES", mSubView.getSelectedNames());
                }
                // REQUEST_CODE, which is 1, also serves as the result code; it equals
                // Activity.RESULT_FIRST_USER.
                setResult(REQUEST_CODE, intent);
                finish();
            }
        });

        // 隐藏提交按钮
        Button btnOk = (Button) findViewById(R.id.btn_commit);
        // Selections leave only through the return button and the Back key, so the commit button
        // is hidden.
        btnOk.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same as the return button: it sets the result with the selection and
        // finishes, then still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            if (mSubView != null) {
                intent.putExtra("IDS", mSubView.getSelectedIDs());
                intent.putExtra("NAMES", mSubView.getSelectedNames());
            }
            setResult(REQUEST_CODE, intent);
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Focus and camera keys are consumed here, so they do nothing on this screen.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu opens the options menu and then falls through to the default key handling.
            super.openOptionsMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case GET_HR_REOCRD_FAIL:
                        showToast(R.string.msg_can_not_access_server);
                        hideProgress();
                        break;
                    case GET_SUB_EMPLOYEE_SUCCESS:
                        hideProgress();
                        // Success is posted even when parsing found no children, so the empty case
                        // is decided here.
                        if (mListSub.size() > 0) {
                            // Builds the rows inside tlChildren from mListSub; this view is what
                            // both return paths later read the selected IDs and names from.
                            mSubView = new SortListView(mContext, tlChildren, mListSub, true);
                        } else {
                            showToast(R.string.msg_no_children);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 获取学生列表多线程
    private class GetSubEmployeeThread implements Runnable {
        @Override
        public void run() {
            try {
                // The progress shown here is hidden by the handler for either message.
                showProgress(R.string.msg_data_reading);
                String strResult = HttpSend.get(mGetSubEmployee);
                // Parsed results go into mListSub before the success message is posted, so the
                // handler reads a filled list.
                JsonParse.getSubEmployee(strResult, mListSub);
                myHandler.sendEmptyMessage(GET_SUB_EMPLOYEE_SUCCESS);
            } catch (Exception e) {
                // Any exception, including a parse error, is reported to the user as the server
                // being unreachable.
                myHandler.sendEmptyMessage(GET_HR_REOCRD_FAIL);
                e.printStackTrace();
            }
        }
    }
}
