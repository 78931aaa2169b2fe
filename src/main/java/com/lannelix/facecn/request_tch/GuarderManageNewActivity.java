/*
 * Collects a new guardian's name, phone, relationship to a child and an optional face photo, and
 * submits them to the server's guardian-create endpoint. onCreate reads the token and the child
 * from the intent, builds both request URLs and starts a background fetch of relationship types.
 * When that fetch succeeds, the names fill a wheel picker and the first name becomes the default.
 * Pressing OK starts a second background thread that sends the form as a POST with the image, or
 * as a GET without it. Both threads report their outcome through MyHandler messages, which update
 * the UI and, on a zero result code, finish the activity with SUCCESS_CODE.
 */
package com.lannelix.facecn.request_tch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.FaceRegistrationTipsActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.ChildrenRelation;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.timewheel.StrericWheelAdapter;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.FileUtil;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.RoundImageView;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;

public class GuarderManageNewActivity extends BaseActivity {
    /**
     * Message codes: 1 and 2 come from the commit thread, 3 and 4 from the relation thread, and 10
     * from either one when it catches an exception.
     */
    private static final int COMMIT_SUCCESS = 1;
    private static final int COMMIT_FAIL = 2;
    private static final int GET_CHILDREN_RELATION_SUCCESS = 3;
    private static final int GET_CHILDREN_RELATION_FAIL = 4;
    private static final int MSG_NETWORK_EXCEPTION = 10;
    /**
     * Request code for the face capture screen, paired with the result code that onActivityResult
     * checks and that a successful commit sends back; SUCCESS_CODE 1 has the same value as
     * Activity.RESULT_FIRST_USER.
     */
    public static final int REQUEST_FACE_CODE = 1;
    public static final int SUCCESS_CODE = 1;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and handleMessage runs where views can be changed.
     */
    private Handler myHandler = new MyHandler();
    private String mStrUrl;
    private EditText etGuarderName;
    private EditText etGuarderPhone;
    private TextView tvChildrenRelation;
    /**
     * Stays null until a face capture returns, and that decides whether a faceID parameter is
     * sent.
     */
    private String mFaceIDs;
    private String mHRToken;
    /**
     * Written by the commit thread before it posts COMMIT_FAIL, whose handler reads the code and
     * description from it.
     */
    private JsonResult mResult;
    private Bitmap mFaceImage = null;
    private RoundImageView mImageView;
    private String mChildrenID;
    private String mChildrenName;
    private String mGuarderName;
    private String mGuarderPhone;
    private String mStrChildren;
    private String mChildrenRelationGet;
    /**
     * Filled by JsonParse.getChildrenRelation on the worker thread; mRelationNames mirrors the
     * names here once the handler sees success.
     */
    private ArrayList<ChildrenRelation> mListType;
    /**
     * Stays null until a non-empty relation list has been loaded; while it is null, the picker
     * button starts a new fetch instead of opening.
     */
    private String[] mRelationNames = null;
    private String mRelateName;
    private boolean mIsParent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.manage_guarder_new);
        // The token defaults to empty when it is absent and is URL-encoded into both request URLs
        // below.
        mHRToken = mSP.getString("HR_TOKEN", "");
        Intent intent = getIntent();
        mChildrenID = intent.getStringExtra("CHILDREN_ID");
        mChildrenName = intent.getStringExtra("CHILDREN_NAME");
        mIsParent = intent.getBooleanExtra("IsParentSide", false);
        mListType = new ArrayList<ChildrenRelation>();
        tvChildrenRelation = (TextView) findViewById(R.id.tv_sn_children_relation);
        // Both URLs end with the Token query parameter, so later code appends more parameters with
        // &.
        mChildrenRelationGet = "http://203.0.113.10:6080/RelationShip/Query?Token=" + URIencode.encodeURIComponent(mHRToken);
        mStrUrl = "http://203.0.113.10:6080/Guardian/Create?Token=" + URIencode.encodeURIComponent(mHRToken);
        initView();
        // Relation types are fetched right away so the picker is usually ready before the user
        // taps it; tvChildrenRelation is bound above because the success handler writes to it.
        Thread thread = new Thread(new GetChildrenRelationThread());
        thread.start();
    }

    private void initView() {
        // 获取输入框对象
        etGuarderName = (EditText) findViewById(R.id.et_guarder_name);
        etGuarderPhone = (EditText) findViewById(R.id.et_guarder_phone);
        ((TextView) findViewById(R.id.tv_student_name)).setText(mChildrenName);
        Button btnOk = (Button) findViewById(R.id.btn_ok);// 获取确定按钮
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);// 获取取消按钮
        btnOk.setOnClickListener(new View.OnClickListener() {// 给按钮添加点击响应事件
            @Override
            public void onClick(View v) {
                // The name is checked before the phone, so when both are empty only the name
                // message appears; whitespace-only input passes both checks.
                if (etGuarderName.getText().toString().isEmpty()) {
                    showToast(R.string.msg_guardian_name_is_null);
                    return;
                }
                if (etGuarderPhone.getText().toString().isEmpty()) {
                    showToast(R.string.msg_phone_is_null);
                    return;
                }
                // The values are copied into fields before the thread starts, so
                // CommitRequestThread sends the name as it was at the tap.
                mGuarderName = etGuarderName.getText().toString();
                mGuarderPhone = etGuarderPhone.getText().toString();
                // 启动线程,提交申请
                Thread thread = new Thread(new CommitRequestThread());
                thread.start();
                // 隐藏输入法键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etGuarderName.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {// 给按钮添加点击响应事件
            @Override
            public void onClick(View v) {
                // 隐藏输入法键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etGuarderName.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
            }
        });

        ImageButton ibtnImageSelect = (ImageButton) findViewById(R.id.ibtn_image_select);
        ibtnImageSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Face capture opens with the first-time and teacher-side flags set, and its
                // result comes back to onActivityResult under REQUEST_FACE_CODE.
                Intent intent = new Intent(GuarderManageNewActivity.this, FaceRegistrationTipsActivity.class);
                intent.putExtra("IsFirst", true);
                intent.putExtra("TEACHER_SIDE", true);
                if (mIsParent)
                    intent.putExtra("IsParentSide", true);
                startActivityForResult(intent, REQUEST_FACE_CODE);
            }
        });
        mImageView = (RoundImageView) findViewById(R.id.iv_children_image);
        ImageButton ibtnSnChildrenRelationSelect;
        ibtnSnChildrenRelationSelect = (ImageButton) findViewById(R.id.ibtn_sn_children_relation_select);
        ibtnSnChildrenRelationSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildrenRelationSelect();
            }
        });
    }

    /**
     * Rebuilds the picker's name array from mListType in list order and shows the first name as
     * the default relation; a null or empty list leaves both the text and mRelationNames
     * unchanged.
     */
    private void updateChildrenRelationControl() {
        if (mListType == null)
            return;
        if (mListType.size() == 0)
            return;
        int nCount = mListType.size();
        mRelationNames = new String[nCount];
        for (int i = 0; i < nCount; i++)
            mRelationNames[i] = mListType.get(i).mName;
        tvChildrenRelation.setText(mRelationNames[0]);
    }

    private void onChildrenRelationSelect() {
        // If the names are not loaded yet, this starts another fetch and returns without a dialog,
        // so the user must tap again after GET_CHILDREN_RELATION_SUCCESS arrives.
        if (mRelationNames == null) {
            Thread thread = new Thread(new GetChildrenRelationThread());
            thread.start();
            return;
        }
        // Reuses the leave-type wheel layout as a single-column picker over mRelationNames; it
        // starts at index 0 and does not wrap around at the ends.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.leave_types, null);
        final WheelView leave_types = (WheelView) view.findViewById(R.id.leave_type);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        leave_types.setAdapter(new StrericWheelAdapter(mRelationNames));
        leave_types.setCurrentItem(0);
        leave_types.setCyclic(false);
        leave_types.setInterpolator(new AnticipateOvershootInterpolator());
        builder.setTitle(R.string.msg_children_relation);
        builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The chosen name goes into tvChildrenRelation, which CommitRequestThread later
                // reads as the relation part of the children parameter.
                tvChildrenRelation.setText(leave_types.getCurrentItemValue());
                dialog.cancel();
            }
        });

        builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Handles only the face capture result: it keeps the returned face ID and loads the saved
     * image file into mFaceImage and the round preview, which turns the commit into a POST with
     * the image.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String strImageFile;
        if (requestCode == REQUEST_FACE_CODE) {
            if (resultCode == SUCCESS_CODE) {
                mFaceIDs = data.getStringExtra("FaceID");
                strImageFile = data.getStringExtra("FaceImageFile");
                // With an empty file path, the face ID has already been kept, so the ID can be
                // sent without an image.
                if (strImageFile.isEmpty())
                    return;
                mFaceImage = FileUtil.GetImage(this, strImageFile);
                // When the load returns null, the preview is left as it was and mFaceImage is
                // null, so the commit uses GET.
                if (mFaceImage != null)
                    mImageView.setImageBitmap(mFaceImage);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMIT_SUCCESS:
                    hideProgress();
                    showToast(R.string.msg_commit_success);
                    Intent intent = new Intent();
                    // An empty intent with SUCCESS_CODE lets the caller tell a completed creation
                    // apart from the cancel button, which finishes without setting a result.
                    setResult(SUCCESS_CODE, intent);
                    finish();
                    break;
                case COMMIT_FAIL:
                    hideProgress();
                    // With a server code of 3, the toast shows the fail text followed by :(3) and
                    // the server's description.
                    showToast(getResources().getString(R.string.msg_commit_fail) + ":(" + mResult.mCode
                            + ")" + mResult.mDesc);
                    break;
                case GET_CHILDREN_RELATION_SUCCESS:
                    updateChildrenRelationControl();
                    break;
                // A failed relation fetch shows nothing; mRelationNames stays null, so the next
                // picker tap retries.
                case GET_CHILDREN_RELATION_FAIL:
                    break;
                case MSG_NETWORK_EXCEPTION:
                    // The progress indicator is hidden here because the commit thread shows it and
                    // does not hide it on this path.
                    hideProgress();
                    showToast(R.string.msg_network_exception);
                    break;
            }
        }
    }

    // 提交验证申请多线程
    private class CommitRequestThread implements Runnable {
        @Override
        public void run() {
            try {
                showProgress(R.string.msg_commiting);
                // The child's ID, name and relation are packed as ID:name:relation; for example
                // 42, Ann and Mother give 42:Ann:Mother, which is then encoded as a single
                // parameter.
                mStrChildren = mChildrenID + ":" + mChildrenName + ":"
                        + tvChildrenRelation.getText().toString();
                String url = mStrUrl + "&guardianName="
                        + URIencode.encodeURIComponent(mGuarderName)
                        + "&children="
                        + URIencode.encodeURIComponent(mStrChildren);
                if (mFaceIDs != null) {
                    // The phone number is read again from the field and sent as both phone and
                    // loginName; faceID is added only after a face capture has returned an ID.
                    url += "&phone=" + URIencode.encodeURIComponent(etGuarderPhone.getText().toString()) + "&loginName=" + URIencode.encodeURIComponent(etGuarderPhone.getText().toString())
                            + "&faceID=" + mFaceIDs;
                } else {
                    url += "&phone=" + URIencode.encodeURIComponent(etGuarderPhone.getText().toString()) + "&loginName=" + URIencode.encodeURIComponent(etGuarderPhone.getText().toString());
                }
                String strJson;
                // With a loaded image the form goes out as a POST carrying the bitmap; otherwise
                // the same URL is sent as a plain GET.
                if (mFaceImage != null)
                    strJson = HttpSend.post(url, null, mFaceImage);
                else
                    strJson = HttpSend.get(url);
                mResult = JsonParse.getResult(strJson);
                // Code 0 means success; any other code leads to COMMIT_FAIL, with mResult already
                // set for the handler to read.
                if (mResult.mCode == 0)
                    myHandler.sendEmptyMessage(COMMIT_SUCCESS);
                else
                    myHandler.sendEmptyMessage(COMMIT_FAIL);
            } catch (Exception e) {
                // Any exception, whether from the request or from parsing, is reported as a
                // network error.
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }
        }
    }

    // 获取亲属关系多线程
    private class GetChildrenRelationThread implements Runnable {
        @Override
        public void run() {
            try {
                showProgress(R.string.msg_data_reading);
                // The relation list is fetched with the token URL and parsed into mListType; the
                // handler rebuilds the picker only when parsing reports success.
                String strJson = HttpSend.get(mChildrenRelationGet);
                boolean bSuccess = JsonParse.getChildrenRelation(strJson, mListType);
                if (bSuccess)
                    myHandler.sendEmptyMessage(GET_CHILDREN_RELATION_SUCCESS);
                else
                    myHandler.sendEmptyMessage(GET_CHILDREN_RELATION_FAIL);
            } catch (Exception e) {
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            } finally {
                // Runs on every outcome so the progress indicator shown above always goes away.
                hideProgress();
            }
        }
    }
}
