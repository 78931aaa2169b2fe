/*
 * Shows one guardian linked to a child and lets the user edit the guardian's name, phone and
 * relation, or unbind the guardian from the child. The record and child id arrive as Intent extras
 * and the token comes from the shared preferences; the three request URLs are built from the token
 * once in onCreate. Each network call runs on a plain thread and reports through MyHandler on the
 * main thread. On success it shows a toast, returns SUCCESS_CODE and closes the screen; on failure
 * it shows the server code and description.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.ChildrenRelation;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.SnPersonInfo;
import com.lannelix.facecn.timewheel.StrericWheelAdapter;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.FileUtil;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;

/*
 * 接送人详情：查看、修改接送人信息，或将其与幼儿解除绑定
 */
public class GuarderManageDetailActivity extends BaseActivity {

    /**
     * These are the message codes the worker threads post to MyHandler; each case in handleMessage
     * matches one of them.
     */
    private static final int COMMIT_SUCCESS = 1;
    private static final int COMMIT_FAIL = 2;
    private static final int GET_CHILDREN_RELATION_SUCCESS = 3;
    private static final int MSG_NETWORK_EXCEPTION = 5;
    private static final int UNBIND_SUCCESS = 6;
    /**
     * The result code set just before finishing after a successful update or unbind.
     */
    public static final int SUCCESS_CODE = 1;
    private Context mContext;
    private String mToken;
    private String mChildrenID;
    private SnPersonInfo mRecord;
    private boolean IsParentSide = false;
    private String mUpdateUrl;
    private String mUnbindUrl;
    private String mChildrenRelationGet;
    /**
     * Filled with relation types by the query thread; mRelationNames is rebuilt from it on the
     * main thread and stays null until the first fetch succeeds.
     */
    private ArrayList<ChildrenRelation> mListType = new ArrayList<ChildrenRelation>();
    private String[] mRelationNames = null;
    /**
     * The last parsed server reply, written by a worker thread and read by MyHandler when it
     * builds the failure toast.
     */
    private JsonResult mResult;
    private String mGuarderName;
    private String mGuarderPhone;
    /**
     * The relation attached to the guardian. It starts empty, is guessed from the appellation once
     * relations load, and is replaced by the user's pick when an update is submitted.
     */
    private String mRelateName = "";
    /**
     * The relation label of the open edit dialog, kept as a field so that the wheel picker can
     * write the chosen value into it.
     */
    private TextView tvChildrenRelation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup, for example from initView when the RECORD extra is absent,
        // goes to showError instead of propagating.
        try {
            setContentView(R.layout.manage_guarder_detail);
            mContext = this;
            mToken = mSP.getString("HR_TOKEN", "");
            mChildrenID = getIntent().getStringExtra("ChildrenID");
            mRecord = getIntent().getParcelableExtra("RECORD");
            IsParentSide = getIntent().getBooleanExtra("IsParentSide", false);

            // The token is percent-encoded once here; each thread appends its own parameters
            // later.
            mUnbindUrl = "http://203.0.113.10:6080/Children/UnBindChild?Token=" + URIencode.encodeURIComponent(mToken);
            mUpdateUrl = "http://203.0.113.10:6080/Guardian/Update?Token=" + URIencode.encodeURIComponent(mToken);
            mChildrenRelationGet = "http://203.0.113.10:6080/RelationShip/Query?Token=" + URIencode.encodeURIComponent(mToken);
            initView();

            // Relation types are loaded in the background so they are usually ready before the
            // edit dialog opens.
            new Thread(new GetChildrenRelationThread()).start();
        } catch (Exception e) {
            showError(e.getMessage());
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_guarder_name)).setText(mRecord.mEmployeeName);
        ((TextView) findViewById(R.id.tv_guardian_phone)).setText(mRecord.mPhoneNum);
        ((TextView) findViewById(R.id.tv_appellation)).setText(mRecord.mAppellation);
        // 照片为接送人列表缓存的私有文件
        if (mRecord.mImageName != null) {
            // The picture is optional: with no image name or no readable file, the layout's
            // default image stays.
            Bitmap bitmap = FileUtil.GetImage(mContext, mRecord.mImageName);
            if (bitmap != null)
                ((ImageView) findViewById(R.id.iv_guarder_image)).setImageBitmap(bitmap);
        }

        ((Button) findViewById(R.id.btn_hr_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        ((Button) findViewById(R.id.btn_update)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdateDialog();
            }
        });

        ((Button) findViewById(R.id.btn_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unbinding is confirmed first; only the positive button starts the request, and
                // cancelling does nothing.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.msg_delete_guarder)
                        .setMessage(R.string.msg_unbind_prompt)
                        .setPositiveButton(R.string.msg_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        new Thread(new CommitUnBindThread()).start();
                                    }
                                })
                        .setNegativeButton(R.string.msg_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create().show();
            }
        });
    }

    // 修改接送人：姓名、手机号码、与幼儿的关系
    private void showUpdateDialog() {
        // A fresh dialog view is inflated on every call and prefilled from the record and from
        // mRelateName.
        View view = LayoutInflater.from(mContext).inflate(R.layout.manage_guarder_update, null);
        final EditText etGuarderName = (EditText) view.findViewById(R.id.et_guarder_name);
        final EditText etGuarderPhone = (EditText) view.findViewById(R.id.et_guarder_phone);
        etGuarderName.setText(mRecord.mEmployeeName);
        etGuarderPhone.setText(mRecord.mPhoneNum);
        tvChildrenRelation = (TextView) view.findViewById(R.id.tv_sn_children_relation);
        tvChildrenRelation.setText(mRelateName);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(view).create();
        ((ImageButton) view.findViewById(R.id.ibtn_sn_children_relation_select)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildrenRelationSelect();
            }
        });
        ((Button) view.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three inputs must be non-empty; each missing one stops the submit with its
                // own toast and leaves the dialog open.
                if (etGuarderName.getText().toString().isEmpty()) {
                    showToast(R.string.msg_guardian_name_is_null);
                    return;
                }
                if (etGuarderPhone.getText().toString().isEmpty()) {
                    showToast(R.string.msg_phone_is_null);
                    return;
                }
                if (tvChildrenRelation.getText().toString().isEmpty()) {
                    showToast(R.string.msg_please_select_relation);
                    return;
                }
                // The values are copied into fields before the thread starts, because the thread
                // reads the fields and not the views.
                mGuarderName = etGuarderName.getText().toString();
                mGuarderPhone = etGuarderPhone.getText().toString();
                mRelateName = tvChildrenRelation.getText().toString();
                dialog.dismiss();
                new Thread(new CommitUpdateThread()).start();
            }
        });
        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // 当前关系：称呼(幼儿姓名+关系)结尾的那一项
    private void updateChildrenRelationControl() {
        // Example: with the appellation Tom father and the names mother and father, only father
        // matches the ending, so mRelateName becomes father. When several names match, the last
        // one in the list wins; with no match, mRelateName keeps its earlier value.
        int count = mListType.size();
        mRelationNames = new String[count];
        for (int i = 0; i < count; i++) {
            mRelationNames[i] = mListType.get(i).mName;
            if (mRecord.mAppellation != null && mRecord.mAppellation.endsWith(mRelationNames[i]))
                mRelateName = mRelationNames[i];
        }
    }

    private void onChildrenRelationSelect() {
        // Until the relation list has loaded, a tap only starts another fetch and shows nothing;
        // the user has to tap again after it arrives.
        if (mRelationNames == null) {
            new Thread(new GetChildrenRelationThread()).start();
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.leave_types, null);
        final WheelView leave_types = (WheelView) view.findViewById(R.id.leave_type);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // The wheel lists mRelationNames, starts at the first entry rather than the current
        // relation, and does not wrap around.
        leave_types.setAdapter(new StrericWheelAdapter(mRelationNames));
        leave_types.setCurrentItem(0);
        leave_types.setCyclic(false);
        leave_types.setInterpolator(new AnticipateOvershootInterpolator());
        builder.setTitle(R.string.msg_children_relation);
        builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only the dialog label changes here; mRelateName is updated when the edit dialog
                // is confirmed.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without calling setResult, so the caller sees the default
        // cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main thread because myHandler is created while the activity is constructed
     * there, which lets it touch views, toasts and the activity result.
     */
    private class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMIT_SUCCESS:
                    hideProgress();
                    showToast(R.string.msg_commit_success);
                    setResult(SUCCESS_CODE, new Intent());
                    finish();
                    break;
                case UNBIND_SUCCESS:
                    hideProgress();
                    showToast(R.string.msg_unbind_success);
                    setResult(SUCCESS_CODE, new Intent());
                    finish();
                    break;
                case COMMIT_FAIL:
                    hideProgress();
                    // Update and unbind failures share this toast; a reply with code 3 and
                    // description x appends :(3)x to the failure text.
                    showToast(getResources().getString(R.string.msg_commit_fail) + ":(" + mResult.mCode + ")" + mResult.mDesc);
                    break;
                case GET_CHILDREN_RELATION_SUCCESS:
                    updateChildrenRelationControl();
                    break;
                case MSG_NETWORK_EXCEPTION:
                    hideProgress();
                    showToast(R.string.msg_network_exception);
                    break;
            }
        }
    }

    private Handler myHandler = new MyHandler();

    private class CommitUpdateThread implements Runnable {
        @Override
        public void run() {
            try {
                showProgress(R.string.msg_commiting);
                // GuardianID and ChildrenID go in as they stand, while the three user-entered
                // values are percent-encoded.
                String url = mUpdateUrl + "&GuardianID=" + mRecord.mEmployeeID + "&ChildrenID=" + mChildrenID
                        + "&guardianName=" + URIencode.encodeURIComponent(mGuarderName)
                        + "&phone=" + URIencode.encodeURIComponent(mGuarderPhone)
                        + "&RelateName=" + URIencode.encodeURIComponent(mRelateName);
                mResult = JsonParse.getResult(HttpSend.get(url));
                // A code of 0 means success; any other code is reported with the server's code and
                // description.
                if (mResult.mCode == 0) {
                    myHandler.sendEmptyMessage(COMMIT_SUCCESS);
                } else {
                    myHandler.sendEmptyMessage(COMMIT_FAIL);
                }
            } catch (Exception e) {
                // Any failure, whether a network error or an unparsable reply, is reported as a
                // network exception.
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }
        }
    }

    private class CommitUnBindThread implements Runnable {
        @Override
        public void run() {
            try {
                showProgress(R.string.msg_commiting);
                // The unbind request names the guardian and the child; success posts
                // UNBIND_SUCCESS, which closes the screen just as an update does.
                String url = mUnbindUrl + "&guardianID=" + mRecord.mEmployeeID + "&childID=" + mChildrenID;
                mResult = JsonParse.getResult(HttpSend.get(url));
                if (mResult.mCode == 0) {
                    myHandler.sendEmptyMessage(UNBIND_SUCCESS);
                } else {
                    myHandler.sendEmptyMessage(COMMIT_FAIL);
                }
            } catch (Exception e) {
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }
        }
    }

    private class GetChildrenRelationThread implements Runnable {
        @Override
        public void run() {
            try {
                // Only a successful parse posts a message. On failure or an exception nothing is
                // posted, and if no earlier fetch succeeded, mRelationNames stays null and the
                // next tap on the picker retries.
                if (JsonParse.getChildrenRelation(HttpSend.get(mChildrenRelationGet), mListType)) {
                    myHandler.sendEmptyMessage(GET_CHILDREN_RELATION_SUCCESS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
