/*
 * Shows one child's record received by intent, loads that child's guardians from a server, and
 * lets the user edit the child, add or bind guardians, or remove or unbind the child. Each worker
 * runnable does an HTTP GET on its own thread, parses the JSON reply into the shared fields mList
 * or mResult, and posts a message code to myHandler. The handler runs on the UI thread, where it
 * redraws the guardian table, shows toasts, or sets a result and finishes. Screens opened for a
 * result report back through onActivityResult, which either refetches the guardians or redraws the
 * child fields.
 */
package com.lannelix.facecn.request_tch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.Children;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.LodgingType;
import com.lannelix.facecn.model.SnPersonInfo;
import com.lannelix.facecn.util.FileUtil;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;
import java.util.List;

public class StudentManageDetailActivity extends BaseActivity {

    /**
     * Message codes that the worker runnables send to myHandler; each value is distinct so the
     * handler's switch can tell them apart.
     */
    private static final int GET_RECORD_SUCCESS = 1;
    private static final int GET_RECORD_FAIL = 2;
    private static final int COMMIT_SUCCESS = 3;
    private static final int COMMIT_FAIL = 4;
    private static final int MSG_NETWORK_EXCEPTION = 5;
    private static final int UNBIND_SUCCESS = 6;
    private Button mBtnSelect;
    private ImageButton btnMore;
    private LinearLayout mTableGuarder;
    private Context mContext;
    private Button mBtnHrReturn;
    private int mAccountCode;
    private boolean mSelectedStatus = false;
    private String mToken;
    private String mStartTime;
    private String mEndTime;
    private Children mRecord;
    /**
     * Guardian list shared between GetRecordThread, which clears and refills it, and the handler,
     * which draws it on GET_RECORD_SUCCESS.
     */
    private ArrayList<SnPersonInfo> mList = new ArrayList<SnPersonInfo>();
    private TextView mTvSnTitle;
    private String mRecordGetUrl;
    private String mChildrenID;
    private String mChildrenName;
    private String mCommitUrl;
    /**
     * Last parsed reply from a commit or unbind; the COMMIT_FAIL branch reads its code and
     * description to build the toast.
     */
    private JsonResult mResult;
    private String mEmployeeID;
    private String mUnbindUrl;
    private String mEmployeeName;
    private String mRequestID;
    /**
     * Set after a successful edit so that the return button reports UPDATE_CHILDREN_REQUEST to the
     * caller.
     */
    private boolean mIsUpdate = false;
    /**
     * Intent flags; together they choose the removal URL and which action the delete button runs.
     */
    private boolean mIsBus = false;
    private boolean mIsParent = false;

    private boolean IsParentSide = false;

    /**
     * Appended as divisionID to the removal URL when mIsBus is set.
     */
    private String mBusID;

    /**
     * Serves two roles: the request code for the update screen, and the result code this screen
     * sets whenever the child changed or was removed.
     */
    public static final int UPDATE_CHILDREN_REQUEST = 1;
    /**
     * The resultCode that child screens must return for this screen to refresh.
     */
    public static final int SUCCESS_CODE = 1;
    /**
     * Request code shared by every guardian screen, so any successful return triggers a refetch of
     * the list.
     */
    public static final int GUARDIAN_REQUEST = 3;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.manage_student_detail);
            mContext = this;
            // Reads the account code and token from mSP, which default to 0 and to an empty
            // string.
            mAccountCode = mSP.getInt("ACCOUNT_CODE",0);
            mToken = mSP.getString("HR_TOKEN", "");
            // The RECORD extra must be present; if it is null, the next lines throw, and the catch
            // below shows the message with showError.
            mRecord = getIntent().getParcelableExtra("RECORD");
            mEmployeeID = mSP.getString("EMPLOYEE_ID","");
            mChildrenID = mRecord.mChildrenID;
            mChildrenName = mRecord.mChildrenName;

            // Missing boolean extras default to false, which selects the plain delete behaviour in
            // initView.
            mIsBus = getIntent().getBooleanExtra("IsBus", false);
            mBusID = getIntent().getStringExtra("BusID");
            mIsParent = getIntent().getBooleanExtra("IsParent",false);

            IsParentSide = getIntent().getBooleanExtra("IsParentSide",false);

            // The token is URL-encoded so that reserved characters survive in the query string;
            // the workers append the remaining parameters later.
            mUnbindUrl = "http://203.0.113.10:6080/Children/UnBindChild?Token=" + URIencode.encodeURIComponent(mToken);
            mRecordGetUrl = "http://203.0.113.10:6080/Guardian/GetByChildren?Token=" + URIencode.encodeURIComponent(mToken);
            // In bus mode the removal call takes the child out of the division named by mBusID;
            // otherwise the Remove endpoint is used.
            if(!mIsBus){
                mCommitUrl = "http://203.0.113.10:6080/Children/Remove?Token=" + URIencode.encodeURIComponent(mToken);
            }else{
                mCommitUrl = "http://203.0.113.10:6080/Children/RemoveChildFromDivi?Token=" + URIencode.encodeURIComponent(mToken)+"&divisionID="+mBusID;
            }
            // initView must run before the fetch starts, because the handler writes to mTvSnTitle
            // and mTableGuarder, which are set there.
            initView();

			/*
			 * 获取该学生的监护人列表
			 */
            Thread thread = new Thread(new GetRecordThread());
            // The network call runs off the main thread, because Android rejects network access on
            // the UI thread.
            thread.start();
        } catch (Exception e) {
            showError(e.getMessage());
        }

    }

    /**
     * Fills the fixed child fields and wires the buttons; the delete button's label and action
     * depend on the intent flags.
     */
    private void initView(){

        ((TextView)findViewById(R.id.tv_student_name)).setText(mRecord.mChildrenName);
        ((TextView)findViewById(R.id.tv_binding_code)).setText(mRecord.mBindingCode);
        ((TextView)findViewById(R.id.tv_card_no)).setText(mRecord.mCardID);
        String value = "";
        // Maps the lodging type to a label; any value other than OUT or IN leaves the label empty.
        if(mRecord.mLodgingType == LodgingType.OUT){
            value = getResources().getString(R.string.msg_lodging_out);
        }
        else if(mRecord.mLodgingType == LodgingType.IN){
            value = getResources().getString(R.string.msg_lodging_in);
        }
        ((TextView)findViewById(R.id.tv_lodging)).setText(value);

        mTvSnTitle = (TextView)findViewById(R.id.tv_sn_title);
        // The title shows a count of 0 until the first fetch has finished.
        mTvSnTitle.setText(getResources().getString(R.string.msg_sn_guarder_2)+"(0)");
        btnMore = (ImageButton)findViewById(R.id.btn_more);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(btnMore);
            }
        });

        mBtnHrReturn = (Button)findViewById(R.id.btn_hr_return);
        mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only an edit sets a result; otherwise the screen finishes without one.
                if(mIsUpdate == true){
                    Intent result = new Intent();
                    setResult(UPDATE_CHILDREN_REQUEST,result);
                }
                finish();
            }
        });
        mTableGuarder = (LinearLayout)findViewById(R.id.ll_guarder);

        Button btnUpdate = (Button)findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudentManageDetailActivity.this,StudentManageUpdateActivity.class);
                intent.putExtra("RECORD",mRecord);
                startActivityForResult(intent,UPDATE_CHILDREN_REQUEST);
            }
        });

        Button btnDelete = (Button)findViewById(R.id.btn_delete);

        // Three cases are handled here. If neither mIsBus nor IsParentSide is set, the button
        // deletes the child. If mIsBus is not set but IsParentSide and mIsParent are, it unbinds.
        // Anything else, for example mIsBus set to true, labels the button as depart, which still
        // runs CommitRequestThread against whichever mCommitUrl onCreate chose.
        if (!mIsBus && !IsParentSide) {
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = getResources().getString(R.string.msg_delete_prompt);
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.menu_delete_student)
                            .setMessage(message)
                            .setPositiveButton(R.string.msg_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            // The network call starts only after the user
                                            // confirms; the worker reports its outcome to
                                            // myHandler.
                                            Thread thread = new Thread(new CommitRequestThread());
                                            thread.start();
                                        }
                                    })
                            .setNegativeButton(R.string.msg_cancel,
                                    new DialogInterface.OnClickListener() {
                                        // Cancel does nothing beyond the dialog closing itself.
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                        }
                                    }).create().show();
                }
            });
        } else if (!mIsBus && mIsParent) {
            btnDelete.setText(R.string.msg_release_sn);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = getResources().getString(R.string.msg_unbind_prompt);
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.msg_unbind_prompt_tilte)
                            .setMessage(message)
                            .setPositiveButton(R.string.msg_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            // The unbind uses the employee ID from mSP as the
                                            // guardian to detach from this child.
                                            Thread thread = new Thread(new CommitUnBindThread());
                                            thread.start();
                                        }
                                    })
                            .setNegativeButton(R.string.msg_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                        }
                                    }).create().show();
                }
            });
        } else {
            btnDelete.setText(R.string.menu_depart_student);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = getResources().getString(R.string.msg_depart_prompt);
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.menu_depart_student)
                            .setMessage(message)
                            .setPositiveButton(R.string.msg_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            Thread thread = new Thread(new CommitRequestThread());
                                            thread.start();
                                        }
                                    })
                            .setNegativeButton(R.string.msg_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                        }
                                    }).create().show();
                }
            });
        }
    }

    /**
     * Both menu items open guardian screens with GUARDIAN_REQUEST, so a successful return
     * refetches the list.
     */
    @SuppressLint("InflateParams")
    private void showPopupMenu(View v) {
        PopupMenu popunMenu = new PopupMenu(StudentManageDetailActivity.this, v);
        MenuInflater inflater = popunMenu.getMenuInflater();
        inflater.inflate(R.menu.student_detail_menu, popunMenu.getMenu());
        popunMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_new_sn_person:
                        Intent intent = new Intent(StudentManageDetailActivity.this, GuarderManageNewActivity.class);
                        intent.putExtra("CHILDREN_ID", mChildrenID);
                        intent.putExtra("CHILDREN_NAME", mChildrenName);
                        // IsParentSide is sent only when this screen was opened with IsParent set.
                        if(mIsParent)
                            intent.putExtra("IsParentSide",true);
                        startActivityForResult(intent, GUARDIAN_REQUEST);
                        return true;
                    case R.id.menu_binding_sn_person:
                        Intent intent1 = new Intent(StudentManageDetailActivity.this, GuarderManageBindSNActivity.class);
                        intent1.putExtra("CHILDREN_ID", mChildrenID);
                        intent1.putExtra("CHILDREN_NAME", mChildrenName);
                        startActivityForResult(intent1, GUARDIAN_REQUEST);
                        return true;
                    default:
                        break;
                }
                // Items not handled above return false, which leaves them to other handlers.
                return false;
            }
        });
        popunMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popunMenu.show();
    }


    /**
     * No refresh happens here; reloading is driven by onActivityResult.
     */
    public void onResume(){
        super.onResume();
    }

    @SuppressLint("UseSparseArrays") 
    private void updateSnPersonTable(List<SnPersonInfo> list, final ViewGroup parent){

        parent.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int count = list.size();
        for(int i = 0; i < count; i++){
            final SnPersonInfo record = list.get(i);
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.sn_person_row, null);
            final TextView name = (TextView)view.findViewById(R.id.tv_sn_name);
            // Shows each guardian as name followed by phone number in parentheses.
            name.setText(record.mEmployeeName+"("+record.mPhoneNum+")");

            TextView TVAppellation = (TextView)view.findViewById(R.id.tv_appellation);
            TVAppellation.setText(record.mAppellation);

            final ImageView guarderImage = (ImageView) view.findViewById(R.id.iv_guarder_image);
            // A guardian with an empty image URL keeps the layout's default image.
            if(record.mImageUrl.isEmpty() == false){
                try{
                    // File names follow the row index, so the third row saves to image_2_.jpg, and
                    // a refetch overwrites files by position.
                    final String strPath = "image_"+i+"_.jpg";
                    // Glide loads the image asynchronously and calls back on the UI thread. The
                    // callback shows the bitmap, saves it, and stores the file name on the record,
                    // so if the download finished before the row is tapped, the detail screen
                    // receives that name.
                    Glide.with(mContext).load(record.mImageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitrMap, GlideAnimation<? super Bitmap> glideAnimation) {
                            guarderImage.setImageBitmap(bitrMap);

                            FileUtil.SaveImage(mContext, bitrMap, strPath);
                            record.mImageName = strPath;
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            parent.addView(view);
            // Tapping a row opens that guardian's detail screen with the child ID and the row's
            // record.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StudentManageDetailActivity.this, GuarderManageDetailActivity.class);
                    intent.putExtra("ChildrenID",mRecord.mChildrenID);
                    intent.putExtra("RECORD", record);
                    if(mIsParent)
                        intent.putExtra("IsParentSide",true);
                    startActivityForResult(intent, GUARDIAN_REQUEST);
                }
            });

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Any resultCode other than SUCCESS_CODE is ignored for both request types.
        if (requestCode == GUARDIAN_REQUEST) {
            if(resultCode == SUCCESS_CODE)
                new Thread(new GetRecordThread()).start();
        }
        else if(requestCode == UPDATE_CHILDREN_REQUEST){
            if(resultCode == SUCCESS_CODE) {
                mIsUpdate = true;
                // Reads the extra "Record" with that capitalisation; the binding code is not
                // redrawn, only the name, card number and lodging.
                mRecord = data.getParcelableExtra("Record");
                ((TextView) findViewById(R.id.tv_student_name)).setText(mRecord.mChildrenName);
                ((TextView) findViewById(R.id.tv_card_no)).setText(mRecord.mCardID);
                String value = "";
                if (mRecord.mLodgingType == LodgingType.OUT) {
                    value = getResources().getString(R.string.msg_lodging_out);
                } else if (mRecord.mLodgingType == LodgingType.IN) {
                    value = getResources().getString(R.string.msg_lodging_in);
                }
                ((TextView) findViewById(R.id.tv_lodging)).setText(value);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly, without the result that the return button sets after an edit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Focus and camera keys are consumed, so they do nothing here.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu opens the options menu and then also falls through to the default handling.
            super.openOptionsMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created through a field initializer while the activity is built on the main thread, so its
     * messages run on the UI thread, where views may be touched.
     */
    private class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case GET_RECORD_SUCCESS:
                        hideProgress();
                        updateSnPersonTable(mList,mTableGuarder);
                        // The count comes from the rows just added, so it matches the size of
                        // mList after the rebuild.
                        mTvSnTitle.setText(getResources().getString(R.string.msg_sn_guarder_2)+"("+mTableGuarder.getChildCount()+")");
                        break;
                    case GET_RECORD_FAIL:
                        // On failure the table keeps whatever rows it showed before.
                        showToast(R.string.msg_can_not_access_server);
                        hideProgress();
                        break;
                    case COMMIT_SUCCESS:
                        hideProgress();
                        showToast(R.string.msg_commit_success);
                        Intent result = new Intent();
                        // The result is set before finish so that the caller sees the removal.
                        setResult(UPDATE_CHILDREN_REQUEST,result);
                        finish();
                        break;
                    case COMMIT_FAIL:
                        hideProgress();
                        // Builds the toast as the failure text plus the server code and
                        // description; for example, code 3 with description x gives the fail text
                        // followed by ":(3)x".
                        String message = getResources().getString(R.string.msg_commit_fail)+":("+mResult.mCode+")"+mResult.mDesc;
                        showToast(message);
                        break;
                    case MSG_NETWORK_EXCEPTION:
                        showToast(R.string.msg_can_not_access_server);
                        hideProgress();
                        break;
                    case UNBIND_SUCCESS:
                        showToast(R.string.msg_unbind_success);
                        Intent result1 = new Intent();
                        setResult(UPDATE_CHILDREN_REQUEST,result1);
                        finish();
                        break;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };
    private Handler myHandler = new MyHandler();

    /**
     * Sends the delete or depart request; a reply code of 0 means success, and any other code
     * leads to COMMIT_FAIL.
     */
    private class CommitRequestThread implements Runnable {
        @Override
        public void run() {
            try {
                showProgress(R.string.msg_commiting);
                // In bus mode the URL already carries divisionID, so the final query ends as
                // &divisionID=B&childrenID=C.
                String url = mCommitUrl+"&childrenID="+mRecord.mChildrenID;
                String response = HttpSend.get(url);
                mResult = JsonParse.getResult(response);
                if(mResult.mCode == 0){
                    myHandler.sendEmptyMessage(COMMIT_SUCCESS);
                }else{
                    myHandler.sendEmptyMessage(COMMIT_FAIL);
                }
            } catch (Exception e) {
                // A failure to connect or to parse is reported as a server-access problem rather
                // than as a commit failure.
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }
        }
    }
    /**
     * Detaches the current employee, as guardian, from this child; only code 0 counts as success.
     */
    private class CommitUnBindThread implements Runnable {
        @Override
        public void run() {
            try {
                showProgress(R.string.msg_commiting);
                String url = mUnbindUrl+"&guardianID="+mEmployeeID+"&childID="+mChildrenID;
                String response = HttpSend.get(url);
                mResult = JsonParse.getResult(response);
                if(mResult.mCode == 0){
                    myHandler.sendEmptyMessage(UNBIND_SUCCESS);
                }else{
                    myHandler.sendEmptyMessage(COMMIT_FAIL);
                }
            } catch (Exception e) {
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }
        }
    }

    /**
     * Used at start-up and after any successful guardian screen to reload the guardians for
     * mChildrenID.
     */
    private class GetRecordThread implements Runnable {
        @Override
        public void run() {
            try {
                showProgress(R.string.msg_data_reading);
                // Clearing first makes a refetch replace the list rather than add to it, since the
                // parser fills mList in place.
                mList.clear();
                String json = HttpSend.get(mRecordGetUrl+"&ChildrenID="+mChildrenID);
                JsonParse.getSnPersonInfo(json,mList);
                myHandler.sendEmptyMessage(GET_RECORD_SUCCESS);
            } catch (Exception e) {
                myHandler.sendEmptyMessage(GET_RECORD_FAIL);
                e.printStackTrace();
            }
        }
    } 
}
