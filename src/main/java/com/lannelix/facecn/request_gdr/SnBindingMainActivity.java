/*
 * Shows the children bound to the signed-in guardian, fetched from a server, and lets the user
 * remove selected ones or open a child's detail screen. Worker threads call HttpSend, fill
 * mChildList and post a message code to myHandler, which rebuilds the list on the main thread. The
 * list shows mChildList in local pages of pageSize: reaching the bottom starts a delayed thread
 * that slices the next page and hands it to the second handler to append. After a removal or a
 * successful child screen, GetChildrenRecordThread logs in again with the stored credentials
 * before refetching. mIsUpdate records any change so that leaving returns SUCCESS_CODE to the
 * caller.
 */
package com.lannelix.facecn.request_gdr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.main.SnBatchAdapter;
import com.lannelix.facecn.model.AccountCode;
import com.lannelix.facecn.model.Children;
import com.lannelix.facecn.model.HrEmployee;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.LoginInfo;
import com.lannelix.facecn.request_tch.StudentManageDetailActivity;
import com.lannelix.facecn.util.CommonData;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.MD5Encoder;
import com.lannelix.facecn.util.RoundImageView;
import com.lannelix.facecn.util.URIencode;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SnBindingMainActivity extends BaseActivity implements AbsListView.OnScrollListener{

    /**
     * Message codes posted by the worker threads to myHandler; each one is handled by one case in
     * MyHandler.handleMessage.
     */
    private static final int GET_RECORD_SUCCESS = 1;
    private static final int GET_RECORD_FAIL = 2;
    private static final int MSG_NETWORK_EXCEPTION = 5;
    private static final int COMMIT_REQUEST_SUCCESS = 6;
    private static final int COMMIT_REQUEST_FAIL = 7;
    private static final int REINIT = 10;
    private String mToken;
    private int mAccountCode;
    /**
     * Used both as the result this activity returns to its caller and as the result expected back
     * from the screens it launches.
     */
    public static final int SUCCESS_CODE = 1;
    private String mEmployeeID;
    private String mEmployeeName;
    private Button mBtnHrReturn;
    private Button mBtnSelect;
    private Context mContext;
    private boolean mSelectedStatus = false;
    /**
     * Backing list of the adapter, holding only the pages shown so far; pages are appended to it,
     * while mChildList keeps the full server list.
     */
    private List<Children> mListRecordLoad;
    /**
     * Full list of children from the last fetch, cleared and refilled by the fetch threads and
     * read by paging, deletion and item clicks.
     */
    private ArrayList<Children> mChildList = new ArrayList<Children>();
    private HrEmployee employee;
    private String mRecordGetUrl;
    private String mCommitUrl;
    public static final int TEACHER_CODE =1;
    private String mStartTime;
    private String mEndTime;
    private String mRequestID;
    private String mChildrenIDs;
    private JsonResult mResult;
    private String mUnbindUrl;
    private LinearLayout mLLDelete;
    private boolean mIsDelete = false;
    /**
     * Collects the IDs of checked children each time delete is pressed; only its size is tested,
     * and mChildrenIDs carries the same IDs to the server.
     */
    private List<String> mDeleteList = new ArrayList<String>();
    /**
     * CHILDREN_CODE and NEW_REQUEST are both 3, so the first branch in onActivityResult matches
     * results from either launch; both branches do the same work.
     */
    public  static final int CHILDREN_CODE = 3;
    private Button btn_request_new;
    private String mHRLoginURL;
    private String mGetEmployeeInfoURL;
    private String mUserName;
    private String mUserPassword;
    public static final int NEW_REQUEST = 3;
    private ListView lvStudent;
    SnBindingAdapter mAdapter;
    /**
     * page counts the pages already in mListRecordLoad, starting at 1; maxPage is ceil(total /
     * pageSize), e.g. 20 children give 3 pages.
     */
    int page = 1;
    int pageSize = 8;
    int maxPage;
    /**
     * isLoading makes onScroll return while a page load is pending; isToast latches the last-page
     * branch for three seconds.
     */
    boolean isLoading = false;
    boolean isToast = false;

    View footer;

    /**
     * Scroll direction values computed in onScroll; mLastTopPixel and mLastTopIndex keep the
     * previous call's position to compare against.
     */
    final int SCROLL_UP = 0;
    final int SCROLL_DOWN = 1;
    final int SCROLL_STOP = 2;
    int mLastTopPixel;
    int mLastTopIndex;
    /**
     * Set once any binding change succeeds, so the return button and back key report SUCCESS_CODE
     * to the caller.
     */
    boolean mIsUpdate = false;
    private ArrayList<LoginInfo> mLoginList = new ArrayList<LoginInfo>();


    /**
     * Created as a field while the activity is constructed on the main thread, so the messages it
     * handles run on the main thread.
     */
    private Handler myHandler = new MyHandler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.sn_binding_main_view);
            mContext = this;
            // mSP comes from BaseActivity; the token stored at login is needed to build the
            // request URLs below.
            mToken =  mSP.getString("HR_TOKEN", "");
            mAccountCode = mSP.getInt("ACCOUNT_CODE", 0) ;
            mEmployeeID= mSP.getString("EMPLOYEE_ID", "");
            mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
            mToken =  mSP.getString("HR_TOKEN", "");
            // Both URLs embed the token read here and are built only once; they are not rebuilt
            // after ReloadData stores a new HR_TOKEN.
            mRecordGetUrl = "http://203.0.113.10:6080/Children/GetMyChild?Token="
                    + URIencode.encodeURIComponent(mToken);
            mCommitUrl = "http://203.0.113.10:6080/Children/Remove?Token="
                    + URIencode.encodeURIComponent(mToken);
            // initView must run before the fetch thread starts, because the GET_RECORD_SUCCESS
            // case uses lvStudent and footer.
            initView();

            //get data from server
            new Thread(new GetRecordThread()).start();

        } catch (Exception e) {
            // Any failure while setting up the screen is reported through BaseActivity's showError
            // instead of crashing the activity.
            showError(e.getMessage());
        }
    }

    private void initView() {
        btn_request_new=(Button) findViewById(R.id.btn_request_new);
        btn_request_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SnBindingMainActivity.this, SnBindingActivity.class);
                // A successful new binding returns SUCCESS_CODE, which onActivityResult answers by
                // refetching the list.
                startActivityForResult(intent, NEW_REQUEST);
            }
        });

        mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
        mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The caller gets SUCCESS_CODE only if something changed here; otherwise no result
                // is set before finishing.
                if (mIsUpdate) {
                    Intent intent = new Intent();
                    setResult(SUCCESS_CODE, intent);
                }
                finish();
            }
        });

        mLLDelete = (LinearLayout) findViewById(R.id.ll_delete);
        ((Button) findViewById(R.id.btn_delete)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection is rebuilt from scratch each press, scanning the full mChildList
                // so children on pages not yet shown count too; checking A and B gives
                // mChildrenIDs "A,B," with a trailing comma.
                mDeleteList.clear();
                mChildrenIDs="";
               for (Children record : mChildList) {
                   if (record.mChecked) {
                       mDeleteList.add(record.mChildrenID);
                       mChildrenIDs = mChildrenIDs+record.mChildrenID +",";

                   }
               }
                // With nothing checked, only a prompt is shown and no request is sent.
                if (mDeleteList.size()==0) {
                    showToast(getResources().getString(R.string.msg_please_select_student));
                } else {
                    new Thread(new CommitRequestThread()).start();
                }


            }
        });
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving delete mode hides the delete bar and tells the adapter to redraw its
                // rows without checkboxes.
                if (mIsDelete) {
                    mLLDelete.setVisibility(View.GONE);
                    mIsDelete = false;
                    mAdapter.updateListView(mIsDelete);
                }

            }
        });



        lvStudent = (ListView) this.findViewById(R.id.lv_student);
        // The footer is inflated once and reused as the loading row each time a page is appended.
        footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
        lvStudent.setOnScrollListener(this);


    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only logs the scroll state; paging is driven entirely from onScroll.
        if(SCROLL_STATE_TOUCH_SCROLL == scrollState){
            System.out.println("SCROLL_STATE_TOUCH_SCROLL  " + scrollState);
        }else if(scrollState == SCROLL_STATE_IDLE){
            System.out.println("SCROLL_STATE_IDLE  " + scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // While a page load is pending, the scroll position is not tracked and no second load can
        // start.
        if (isLoading) {
            return;
        }
        int scrollState = 0;
        // Direction is found first from the index of the first visible row and, if that is
        // unchanged, from the pixel offset of its top edge; first row going from 2 to 3 means
        // SCROLL_UP, toward the end of the list.
        View c = view.getChildAt(0);
        int top = c == null ? 0 : c.getTop();
        if(firstVisibleItem > mLastTopIndex){
            scrollState = SCROLL_UP;
        }else if(firstVisibleItem < mLastTopIndex){
            scrollState = SCROLL_DOWN;
        }else {
            /** 判断上下滑动*/
            if (top < mLastTopPixel) {
                scrollState = SCROLL_UP;
            } else if (top > mLastTopPixel) {
                scrollState = SCROLL_DOWN;
            } else {
                scrollState = SCROLL_STOP;
            }

        }
        mLastTopIndex = firstVisibleItem;
        mLastTopPixel = top;
        /** 判断是否滑动到底部，加载数据*/
        if (lvStudent.getLastVisiblePosition() + 1 == totalItemCount && page <= maxPage) {
            // On the last page no load starts; moving further down sets isToast, and the thread
            // clears it through message 0 after three seconds.
            if (page == maxPage) { //最后一页时不执行加载
                if (!isToast && scrollState == SCROLL_UP) {
                    isToast = true;
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Message msg = handler.obtainMessage(0, null);
                            handler.sendMessage(msg);
                        }
                    }.start();
                }
                return;
            }
            // isLoading is set before the footer is added so that the onScroll calls caused by
            // adding it return at once.
            if (totalItemCount > 0) {
                isLoading = true;
                lvStudent.addFooterView(footer);
                /** 这里使用了线程来模拟耗时操作*/
                new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        List<Children> list = getData(pageSize, page + 1, mChildList);
                        Message msg = handler.obtainMessage(1, list);
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        }
    }
    /**
     * Field handler bound to the main thread: what 1 appends a loaded page, removes the footer,
     * advances page and clears isLoading; what 0 only clears isToast.
     */
    Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mListRecordLoad.addAll((List<Children>) msg.obj);
                mAdapter.notifyDataSetChanged();
                lvStudent.removeFooterView(footer);
                page++;
                isLoading = false;
            } else if (msg.what == 0) {
                isToast = false;
            }
        }

    };

    /**
     * Returns entries start to end - 1 of mRecords, with end clamped to the size; for 20 records,
     * page 3 gives start 16, end 24 clamped to 20, so four entries. page must be at least 1, and a
     * start past the end yields an empty list.
     */
    private List<Children> getData(int pageSize, int page,List<Children> mRecords) {
        List<Children> listToList = new ArrayList<Children>();
        int start = (page - 1) * pageSize;
        int end = page * pageSize;
        if (end > mRecords.size()) {
            end = mRecords.size();
        }
        for (int i = start; i < end; i++) {
            listToList.add(mRecords.get(i));
        }
        return listToList;
    }

    private void updateStudentTable(List<Children> listToList,ViewGroup group) {
            group.removeAllViews();
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int num = listToList.size();
            for (int i = 0; i < num; i++) {
                final Children record = listToList.get(i);
                final View row;
                    row = vi.inflate(R.layout.class_student_row, null);
                    TextView tvstudent_name = (TextView) row.findViewById(R.id.tv_student_name);
                    tvstudent_name.setText(record.mChildrenName);
                    TextView tvstudent_id = (TextView) row.findViewById(R.id.tv_binding_code);
                    tvstudent_id.setText(getResources().getString(R.string.msg_binding_code) + ":"+ record.mBindingCode);
                    final CheckBox cbSelect = (CheckBox) row
                            .findViewById(R.id.cb_select);
                    ImageView ivRightArrow = (ImageView) row
                            .findViewById(R.id.iv_right_arrow);
                    if (mIsDelete) {
                        cbSelect.setVisibility(View.VISIBLE);
                        ivRightArrow.setVisibility(View.GONE);
                    } else {
                        cbSelect.setVisibility(View.GONE);
                        ivRightArrow.setVisibility(View.VISIBLE);
                    }


                    RoundImageView rImageView = (RoundImageView) row.findViewById(R.id.iv_children_image);
                    if (!record.mImageUrl.isEmpty()) {
                        try {
                            URL url = new URL(record.mImageUrl);

                            record.mImage = BitmapFactory.decodeStream(url.openStream());
                            rImageView.setImageBitmap(record.mImage);
                        } catch (Exception e) {
                            //too bad, we cannot get image
                        }
                    }
                group.addView(row);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mIsDelete) {
                            if (cbSelect.isChecked()) {
                                cbSelect.setChecked(false);
                            } else {
                                cbSelect.setChecked(true);
                            }
                        } else {
                            Intent intent = new Intent(SnBindingMainActivity.this, StudentManageDetailActivity.class);
                            intent.putExtra("RECORD", record);
                            startActivityForResult(intent, CHILDREN_CODE);
                        }
                    }
                });
            }


    }

    /**
     * Runs on the main thread and turns each worker's message code into screen updates; every case
     * except REINIT hides the progress dialog, and any exception is only printed.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case GET_RECORD_SUCCESS:
                        // Each successful fetch restarts at page 1; pageSize * 1.0 forces floating
                        // division so 17 children give ceil(2.125) = 3 pages instead of 2.
                        page = 1;
                        maxPage = (int) Math.ceil(mChildList.size() / (pageSize * 1.0));
                        mListRecordLoad = getData(pageSize, page, mChildList);
                        // A new adapter is built on each fetch over the first page only; onScroll
                        // appends later pages to the same mListRecordLoad.
                        mAdapter = new SnBindingAdapter(mContext, mListRecordLoad, false);
                        // On older Android versions a ListView only accepts footers after
                        // setAdapter if one was present when the adapter was set, so it is added
                        // and removed around setAdapter to let onScroll add it later.
                        lvStudent.addFooterView(footer);
                        lvStudent.setAdapter(mAdapter);
                        lvStudent.removeFooterView(footer);


                        lvStudent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> lv,
                                                    View view, int position, long arg3) {
                                // In delete mode a tap toggles both the child's mChecked flag,
                                // read by the delete button, and the row's checkbox through its
                                // ViewHolder tag.
                                if (mIsDelete) {
                                    Children items = (Children) mAdapter.getItem(position);
                                    SnBindingAdapter.ViewHolder viewHolder = (SnBindingAdapter.ViewHolder) view.getTag();
                                    if (items.mChecked) {
                                        items.mChecked = false;
                                        viewHolder.cbSelect.setChecked(false);
                                    } else {
                                        items.mChecked = true;
                                        viewHolder.cbSelect.setChecked(true);
                                    }

                                } else {
                                    Intent intent = new Intent(SnBindingMainActivity.this, StudentManageDetailActivity.class);
                                    intent.putExtra("RECORD", (Children) mAdapter.getItem(position));
                                    intent.putExtra("IsParent",true);
                                    intent.putExtra("IsParentSide",true);
                                    // Before opening the detail screen, the child's app ID and
                                    // matching face token are written to the face_attendance
                                    // preferences.
                                    SharedPreferences.Editor editor = getSharedPreferences(
                                            "face_attendance",
                                            Context.MODE_PRIVATE).edit();

                                    String appIds = mSP.getString("APPID_GDR", "");
                                    String faceTokens = mSP.getString("FACE_TOKEN_GDR", "");
                                    mSP.getString("HR_TOKEN_GDR", "");
                                    // The two lists are matched by position, as ReloadData writes
                                    // them in the same order; with APPID_GDR "a1,a2",
                                    // FACE_TOKEN_GDR "t1,t2" and a child in app a2, faceToken
                                    // becomes "t2", and with no match it stays empty.
                                    String[]  appIdz = appIds.split(",");
                                    String[]  faceTokenz = faceTokens.split(",");
                                    String faceToken = "";
                                    String appID = ((Children) mAdapter.getItem(position)).mAppID;
                                    for (int m = 0; m < appIdz.length; m++) {
                                        if (appID.equals((appIdz[m]))) {
                                            faceToken = faceTokenz[m];
                                            break;
                                        }
                                    }
                                    editor.putString("psAppToken", faceToken);
                                    editor.putString("psAppID", appID);
                                    // commit writes synchronously, so the values are stored before
                                    // the detail screen starts.
                                    editor.commit();
                                    startActivityForResult(intent, CHILDREN_CODE);
                                }

                            }
                        });

                        hideProgress();
                        break;
                    case GET_RECORD_FAIL: // get Record failure
                        showToast(R.string.msg_can_not_access_server);
                        hideProgress();
                        break;
                    case MSG_NETWORK_EXCEPTION: // net work exception
                        showToast(R.string.msg_can_not_access_server);
                        hideProgress();
                        break;
                    // After a successful removal the list is fetched again through the thread that
                    // also refreshes the login data.
                    case COMMIT_REQUEST_SUCCESS:
                        hideProgress();
                        showToast(R.string.msg_commit_success);
                        new Thread(new GetChildrenRecordThread()).start();
                        break;
                    case COMMIT_REQUEST_FAIL:
                        hideProgress();
                        // mResult was set by CommitRequestThread before it posted this code, so
                        // its code and description can be shown.
                        showToast(getResources().getString(R.string.msg_commit_fail)+":(" + mResult.mCode + ")"+ mResult.mDesc);
                        break;
                    case REINIT:
                        Toast.makeText(SnBindingMainActivity.this, "REINIT",Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Sends the comma-joined IDs in one GET; a result code of 0 means success, any other code is
     * shown to the user, and an exception is reported as a network error. Each of these paths
     * leads to a handler case that hides the progress dialog.
     */
    private class CommitRequestThread implements Runnable {
        public void run() {
            try {
                showProgress(R.string.msg_commiting);
                String respStr = HttpSend.get(mCommitUrl+ "&childrenID=" + mChildrenIDs);
                mResult = JsonParse.getResult(respStr);
                if (mResult.mCode == 0) {
                    myHandler.sendEmptyMessage(COMMIT_REQUEST_SUCCESS);
                }else{
                    myHandler.sendEmptyMessage(COMMIT_REQUEST_FAIL);
                }

            } catch (Exception e) {
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }
        }
    }

    /**
     * Used for every refresh after a change: ReloadData first renews the stored login data, then
     * the list is fetched. mChildList is cleared only after the response arrives, so a failed
     * request leaves the old list in place.
     */
    private class GetChildrenRecordThread implements Runnable {
        public void run() {
            try {
                showProgress(R.string.msg_data_reading);
                ReloadData();
                String respStr = HttpSend.get(mRecordGetUrl);
                mChildList.clear();
                JsonParse.getChildren(respStr, mChildList);
                myHandler.sendEmptyMessage(GET_RECORD_SUCCESS);

            } catch (Exception e) {
                myHandler.sendEmptyMessage(GET_RECORD_FAIL);
                e.printStackTrace();
            }
        }

    }

    /**
     * Used only for the first load from onCreate; unlike the refresh thread, it clears mChildList
     * before sending the request and does not log in again.
     */
    private class GetRecordThread implements Runnable {

        public void run() {
            try {
                showProgress(R.string.msg_data_reading);
                mChildList.clear();
                String respStr = HttpSend.get(mRecordGetUrl);
                JsonParse.getChildren(respStr, mChildList);
                myHandler.sendEmptyMessage(GET_RECORD_SUCCESS);

            } catch (Exception e) {
                myHandler.sendEmptyMessage(GET_RECORD_FAIL);
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Either a new binding or a change made on a child's detail screen marks the list as
        // updated and triggers a refetch.
        if (requestCode == NEW_REQUEST && resultCode == SUCCESS_CODE) {
            mIsUpdate = true;
            new Thread(new GetChildrenRecordThread()).start();
        }
        else if (requestCode == CHILDREN_CODE && resultCode == SUCCESS_CODE) {
            mIsUpdate = true;
            new Thread(new GetChildrenRecordThread()).start();
        }
    }
    /**
     * Logs in again with the stored user name and encoded password, then fetches the guardian
     * record with the first login entry's token; only if both succeed are the account data
     * rewritten. Exceptions are printed and swallowed, so the caller goes on to fetch the list
     * either way.
     */
    private void ReloadData() {
        try
        {
            mUserName =  mSP.getString("USER_NAME", "");
            mUserPassword =  mSP.getString("USER_PASSWORD", "");
            mHRLoginURL = "http://203.0.113.10:6080/Account/Login";
            mGetEmployeeInfoURL = "http://203.0.113.10:6080/Guardian/Get";
            SharedPreferences.Editor editor = mSP.edit();
            mLoginList.clear();
            String getUrl = mHRLoginURL + "?account=" + URIencode.encodeURIComponent(mUserName) + "&Password=" + MD5Encoder.encode(mUserPassword);
            String respStr = HttpSend.post(getUrl, null);// Post request to jsonUrl
            // The login response can hold several entries; the first one decides whether the
            // guardian record is fetched.
            if (JsonParse.getLoginInfo(respStr, mLoginList)) {
                if (!mLoginList.get(0).EmployeeID.isEmpty()) {
                    String getEmpUrl = mGetEmployeeInfoURL + "?Token="
                            + URIencode.encodeURIComponent(mLoginList.get(0).Token);
                    respStr = HttpSend.get(getEmpUrl);// get request
                    employee = new HrEmployee();
                    if (JsonParse.getEmployeeInfo(respStr, employee)) {
                        //Login success, then save to local UserInfo
                        mAccountCode = 0;
                        editor.putInt("LOGIN_STATUS", CommonData.LOGIN_STATUS.ON.ordinal());
                        String appIds = "";
                        String facetokens = "";
                        String hrtokens = "";
                        String employeeIds = "";
                        for(int i=0;i<mLoginList.size();i++) {
                            LoginInfo tmpLogin = mLoginList.get(i);
                            // Only entries whose account code has the Guardian bit set are added
                            // to the four comma-joined lists, always together, so the lists stay
                            // aligned by position.
                            if ((tmpLogin.mAccountCode & AccountCode.Guardian) != 0) {
                                appIds = appIds + tmpLogin.AppID + ",";
                                facetokens = facetokens + tmpLogin.AppToken + ",";
                                hrtokens = hrtokens + tmpLogin.Token + ",";
                                employeeIds =employeeIds + tmpLogin.EmployeeID +",";

                            }
                            {
                                // Runs for every entry: ACCOUNT_CODE becomes the OR of all
                                // entries' codes, and HR_TOKEN ends up holding the last entry's
                                // token.
                                mAccountCode |= tmpLogin.mAccountCode;
                                editor.putString("HR_TOKEN", tmpLogin.Token);
                            }
                        }
                        // Trims the trailing comma left by the loop; with no Guardian entries
                        // appIds is still the empty literal, so no trimming is attempted.
                        if (appIds!="") {
                            appIds = appIds.substring(0, appIds.length() - 1);
                            facetokens =facetokens.substring(0, facetokens.length() - 1);
                            hrtokens =hrtokens.substring(0, hrtokens.length() - 1);
                            employeeIds  = employeeIds.substring(0,employeeIds.length()-1);
                        }
                        editor.putString("APPID_GDR", appIds);
                        editor.putString("FACE_TOKEN_GDR", facetokens);
                        editor.putString("HR_TOKEN_GDR", hrtokens);
                        editor.putString("EMPLOYEE_ID_GDR", employeeIds);
                        //if a parent, store children name(s)
                        if (!employee.mChildren.isEmpty()) {
                            // Each child is stored as fields separated by ':', and the second
                            // field is kept; "1:Ann,2:Bob" gives CHILDREN_NAME "Ann,Bob".
                            String[] children = employee.mChildren.split(",");
                            String childrenName="";
                            for(int i=0;i<children.length;i++) {
                                childrenName = childrenName + children[i].split(":")[1] + ",";
                            }
                            childrenName = childrenName.substring(0,childrenName.length()-1);
                            editor.putString("CHILDREN_NAME", childrenName);
                        }

                        editor.putInt("ACCOUNT_CODE", mAccountCode);
                        editor.putString("PERSON_ID", employee.mIOSPersonID);
                        editor.putString("PERSON_CARD_ID", employee.mCardID);
                        editor.putString("EMPLOYEE_NAME", employee.mEmployeeName);
                        editor.putString("EMPLOYEE_ID", employee.mEmployeeID);
                    }

                }
            }
            // Committed on every path that reaches here, including a failed login.
            editor.commit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Back behaves like the return button, setting SUCCESS_CODE only after a change; focus and
     * camera keys are consumed, and the menu key opens the options menu.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsUpdate) {
                Intent intent = new Intent();
                setResult(SUCCESS_CODE, intent);
            }
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            super.openOptionsMenu();
        }
        return super.onKeyDown(keyCode, event);
    }


}
