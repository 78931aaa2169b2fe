/*
 * Runs the login screen and stores the signed-in account in shared preferences. On start it either
 * jumps straight to MainActivity, when a stored ON login status and auto-login are both set, or
 * pre-fills the saved user name. The login button starts StartLoginThread in the background, which
 * sends the name and MD5-hashed password and parses the reply into mLoginList. With one account it
 * saves that account and opens the main screen; with several it shows a chooser on the UI thread,
 * and the chosen button saves its account on another thread. Background threads report back to the
 * user through messages to myHandler.
 */
package com.lannelix.facecn.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.AccountCode;
import com.lannelix.facecn.model.Children;
import com.lannelix.facecn.model.HrEmployee;
import com.lannelix.facecn.model.LoginInfo;
import com.lannelix.facecn.util.CommonData;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.MD5Encoder;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;

/**
 * Login screen that also shows the privacy-policy and applet-hint dialogs, and handles
 * registration links, account choice and back-key behaviour.
 */
public class UserLoginActivity extends BaseActivity {
    /**
     * Message codes that background threads send to myHandler; MyHandler turns each one into a
     * toast on the thread that created the handler.
     */
    private static final int MSG_NETWORK_EXCEPTION = 1;
    private static final int USER_PASSWORD_ERROR = 2;
    private static final int LOGIN_SUCCESS = 3;
    private static final int LOGIN_FAIL = 4;
    /**
     * Filled by JsonParse.getLoginInfo and cleared before each attempt; a button's position in the
     * chooser dialog is used as an index into this list.
     */
    private ArrayList<LoginInfo> mLoginList = new ArrayList<LoginInfo>();
    private ArrayList<Children> mListRecord = new ArrayList<Children>();
    private AlertDialog dlg_applet = null;
    /**
     * Shared by both privacy dialogs, so whichever of them was shown last is the one held here.
     */
    private AlertDialog dlg = null;
    /**
     * Keeps onPrivacyPolicy from stacking a second copy of its dialog while one is already open.
     */
    private boolean mRunningFlag = false;
    private HrEmployee employee;
    /**
     * Same guard as mRunningFlag, but for the follow-up dialog shown after the policy is declined.
     */
    private boolean mContinueFlag = false;
    private AlertDialog dlg_account_select = null;
    private Context mContext;
    /**
     * Built during field initialisation on the thread that constructs the activity, so
     * handleMessage runs there and can show toasts.
     */
    private Handler myHandler = new MyHandler();

    private EditText etUserName;
    private EditText etUserPassword;
    private Button btnUserLogin;

    private CheckBox cbAutoLogin;
    private TextView mKindergartenBuilding;
    private TextView tvRegist;

    private String mHRLoginURL;
    private String mGetEmployeeInfoURL;
    private String mRecordGetUrl;

    private int mAccountCode;
    private String mUserName;
    private String mUserPassword;
    private boolean mAutoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);
        // Reads the last entered user name; if none was ever saved, the default is an empty
        // string.
        mUserName = mSP.getString("USER_NAME", "");
        mContext = this;
        // hr登录接口
        mHRLoginURL = "http://203.0.113.10:6080/Account/Login";
        // hr获取用户信息接口
        mGetEmployeeInfoURL = "http://203.0.113.10:6080/Guardian/Get";
        // 小孩签到记录列表
        mRecordGetUrl = "http://203.0.113.10:6080/Children/GetMyChild";
        //取回UI保存的数据
        mAutoLogin = mSP.getBoolean("AUTO_LOGIN", true);

        initView();

        //检测是否自动登录
        if (mSP.getInt("LOGIN_STATUS", CommonData.LOGIN_STATUS.OFF.ordinal()) == CommonData.LOGIN_STATUS.ON.ordinal() && mAutoLogin) {
            onAppletHint();

            Intent intent = new Intent(UserLoginActivity.this, MainActivity.class);
            //定义一个标志，使得 Activity 具备FLAG_ACTIVITY_NEW_TASK 特性
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            // With a remembered name, focus goes to the password field so the user only has to
            // type the password.
            if (mUserName.isEmpty()) {
                etUserName.requestFocus();
            } else {
                etUserPassword.requestFocus();
            }
            etUserName.setText(mUserName);
        }

        //隐私政策弹框
        if (!mSP.getBoolean("PrivacyPolicy", false))
            onPrivacyPolicy();

        //小程序提示
        onAppletHint();
    }

    /**
     * hr登录接口逻辑
     * 开始登录线程
     */
    private class StartLoginThread implements Runnable {
        /**
         * Does the login network work off the UI thread; the button handler clears mLoginList
         * before starting it.
         */
        @Override
        public void run() {
            try {
                //显示进度条
                UserLoginActivity.this.showProgress(R.string.msg_logining);

                // One editor is used for the whole run, and USER_NAME is written before the
                // request, so the name is kept even when the login fails.
                SharedPreferences.Editor editor = mSP.edit();
                //输入的登录帐号
                editor.putString("USER_NAME", mUserName);

                //转换后的MD5码
                String jsonStr = HttpSend.post(mHRLoginURL + "?account=" + URIencode.encodeURIComponent(mUserName) + "&Password=" + MD5Encoder.encode(mUserPassword), null);
                //检查是否登录成功
                if (JsonParse.getLoginInfo(jsonStr, mLoginList)) {
                    //登录密码保存
                    editor.putString("USER_PASSWORD", mUserPassword);
                    //自动登录设置保存
                    editor.putBoolean("AUTO_LOGIN", mAutoLogin);
                    // Exactly one account: it is marked logged in and saved at once, with no
                    // chooser.
                    if (1 == mLoginList.size()) {
                        //登录状态为：登录状态打开
                        editor.putInt("LOGIN_STATUS", CommonData.LOGIN_STATUS.ON.ordinal());
                        LoginInfo info = mLoginList.get(0);
                        //用户登录获取到的token保存
                        editor.putString("HR_TOKEN", info.Token);
                        //AppID保存
                        editor.putString("APPID_TCH", info.AppID);
                        //人脸识别token保存
                        editor.putString("FACE_TOKEN_TCH", info.AppToken);
                        //公司名称保存
                        editor.putString("SCHOOL_NAME_TCH", info.mSchoolName);
                        //公司代码保存
                        editor.putString("SCHOOL_CODE_TCH", info.mSchoolCode);
                        //员工号保存
                        editor.putString("EMPLOYEE_ID", info.EmployeeID);
                        //账号身份代码
                        editor.putInt("ACCOUNT_CODE", info.mAccountCode);
                        // Makes a second network request on this thread; anything it throws lands
                        // in the catch below and is reported as a network error.
                        saveEmployeeInfo(editor, info);
                        //信息存入缓存
                        editor.commit();

                        //进入主界面
                        Intent intent = new Intent(UserLoginActivity.this, MainActivity.class);
                        //定义一个标志，使得 Activity 具备FLAG_ACTIVITY_NEW_TASK 特性
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // FLAG_ACTIVITY_NEW_TASK is set on the intent because the activity is
                        // started from a worker thread.
                        startActivity(intent);

                        //隐藏进度条
                        UserLoginActivity.this.hideProgress();
                        // Toast shows on the handler's thread while this worker finishes the
                        // activity.
                        myHandler.sendEmptyMessage(LOGIN_SUCCESS);
                        finish();

                    } else if (1 < mLoginList.size()) {
                        // Several accounts: the chooser dialog must be built on the UI thread.
                        // This worker still commits the name, password and auto-login flag, but
                        // LOGIN_STATUS is written only after a button is picked.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onAccountLogin(mLoginList);
                            }
                        });
                    }
                } else {
                    // The parser rejected the reply, or no login info came back, so the
                    // wrong-credentials message is shown.
                    myHandler.sendEmptyMessage(USER_PASSWORD_ERROR);
                }
                // Runs on every branch that reaches it, so a failed login still saves USER_NAME.
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a failure while parsing or fetching employee info, is
                // reported as a network problem.
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
            }
            // Runs on both the success and the exception paths, so the progress view is hidden
            // however the try block ends.
            UserLoginActivity.this.hideProgress();
        }
    }

    /**
     * 登录账号的姓名、幼儿、人脸录入状态和家长身份的学校列表保存，与重新登录时相同
     */
    private void saveEmployeeInfo(SharedPreferences.Editor editor, LoginInfo account) throws Exception {
        // Kept in a field because the LOGIN_FAIL toast in MyHandler reads its error text.
        employee = new HrEmployee();
        // Sends the account token URL-encoded as a query parameter. If parsing fails, the
        // per-person keys below keep their old values, but the guardian lists are still rewritten.
        if (JsonParse.getEmployeeInfo(HttpSend.get(mGetEmployeeInfoURL + "?Token=" + URIencode.encodeURIComponent(account.Token)), employee)) {
            String childrenName = "";
            // mChildren is read as comma-separated "id:name" pairs, and only the names are kept:
            // "12:Amy,15:Ben" becomes "Amy,Ben". An empty string is skipped because splitting it
            // gives one empty entry, and [1] on that would throw.
            for (String child : employee.mChildren.isEmpty() ? new String[0] : employee.mChildren.split(",")) {
                childrenName += (childrenName.isEmpty() ? "" : ",") + child.split(":")[1];
            }
            editor.putString("CHILDREN_NAME", childrenName);
            editor.putString("PERSON_ID", employee.mIOSPersonID);
            editor.putString("PERSON_CARD_ID", employee.mCardID);
            editor.putString("EMPLOYEE_NAME", employee.mEmployeeName);
            // Enrollment is judged only by whether a person id came back non-empty.
            editor.putBoolean("IS_HAVE_ENROLL", !employee.mIOSPersonID.isEmpty());
        }
        //家长权限，按学校拼接成以逗号分隔的列表
        String appIds = "", faceTokens = "", hrTokens = "", schoolNames = "", employeeIds = "";
        // Walks every returned account, not just the one being saved, and tests the Guardian bit
        // of the role mask, so an account with several roles still counts.
        for (LoginInfo info : mLoginList) {
            if ((info.mAccountCode & AccountCode.Guardian) != 0) {
                appIds += "," + info.AppID;
                faceTokens += "," + info.AppToken;
                hrTokens += "," + info.Token;
                schoolNames += "," + info.mSchoolName;
                employeeIds += "," + info.EmployeeID;
            }
        }
        // Each list was built with a leading comma, and replaceFirst drops it: ",A1,A2" becomes
        // "A1,A2", and with no guardian accounts the value is "". The pattern is a regex, but a
        // comma matches itself.
        editor.putString("APPID_GDR", appIds.replaceFirst(",", ""));
        editor.putString("FACE_TOKEN_GDR", faceTokens.replaceFirst(",", ""));
        editor.putString("HR_TOKEN_GDR", hrTokens.replaceFirst(",", ""));
        editor.putString("SCHOOL_NAME_GDR", schoolNames.replaceFirst(",", ""));
        editor.putString("EMPLOYEE_ID_GDR", employeeIds.replaceFirst(",", ""));
    }

    /**
     * 小程序开启提示
     */
    private void onAppletHint() {
        // Shows the applet hint dialog; onCreate calls it at its end and also just before
        // auto-login navigation.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        // 引入窗口配置文件
        View view = getLayoutInflater().inflate(R.layout.applet_hint, null);
        Button btnOK = (Button) view.findViewById(R.id.btnOK);

        // 设置窗口内容
        builder.setView(view);
        builder.create();
        // 显示对话框
        dlg_applet = builder.show();
        dlg_applet.getWindow().setGravity(Gravity.CENTER);
        // Not cancelable, so only the OK button closes it.
        dlg_applet.setCancelable(false);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg_applet.dismiss();
                dlg_applet = null;
            }
        });
    }

    /**
     * 隐私政策弹框
     */
    private void onPrivacyPolicy() {
        // Returns at once if the policy dialog is already showing.
        if (mRunningFlag)
            return;

        mRunningFlag = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        // 引入窗口配置文件
        View view = getLayoutInflater().inflate(R.layout.private_summary, null);
        TextView tv_private_content_1 = (TextView) view.findViewById(R.id.tv_private_content_1);
        // LinkMovementMethod makes the links in the policy text clickable.
        tv_private_content_1.setMovementMethod(LinkMovementMethod.getInstance());
        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);


        // 设置窗口内容
        builder.setView(view);
        builder.create();
        // 显示对话框
        dlg = builder.show();
        dlg.getWindow().setGravity(Gravity.CENTER);
        dlg.setCancelable(false);

        // Accepting saves PrivacyPolicy=true, so onCreate skips this dialog on later launches.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = mSP.edit();
                editor.putBoolean("PrivacyPolicy", true);
                editor.commit();
                dlg.dismiss();
                dlg = null;
                mRunningFlag = false;
            }
        });

        // Declining closes this dialog and opens the follow-up, which then replaces dlg.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRunningFlag = false;
                dlg.dismiss();

                onPrivacyPolicyContinue();
            }
        });
    }

    /**
     * Second step after declining: the user either goes back to the policy dialog or leaves the
     * screen.
     */
    private void onPrivacyPolicyContinue() {
        if (mContinueFlag)
            return;

        mContinueFlag = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        // 引入窗口配置文件
        View view = getLayoutInflater().inflate(R.layout.private_summary_continue, null);
        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);


        // 设置窗口内容
        builder.setView(view);
        builder.create();
        // 显示对话框
        dlg = builder.show();
        dlg.getWindow().setGravity(Gravity.CENTER);
        dlg.setCancelable(false);

        // Going back reopens the policy dialog, so the two dialogs alternate until the user
        // accepts or quits.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                dlg = null;
                mContinueFlag = false;
                onPrivacyPolicy();
            }
        });

        // Quitting closes the login activity without saving any acceptance.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContinueFlag = false;
                dlg.dismiss();
                finish();
            }
        });
    }

    /**
     * 登录界面初始化
     */
    private void initView() {
        // Looks up the views and attaches the click handlers; onCreate calls it right after
        // setContentView so the fields exist before it uses them.
        this.etUserName = (EditText) this.findViewById(R.id.et_user_name);
        this.etUserPassword = (EditText) this.findViewById(R.id.et_user_password);
        this.cbAutoLogin = (CheckBox) this.findViewById(R.id.cb_auto_login);
        this.mKindergartenBuilding = (TextView) this.findViewById(R.id.tv_kindergarten_building);
        mKindergartenBuilding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserLoginActivity.this, CompanyRegistActivity.class);
                startActivity(intent);
            }
        });
        this.tvRegist = (TextView) this.findViewById(R.id.tvRegist);
        tvRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserLoginActivity.this, UserRegistActivity.class);
                // Started for a result; onActivityResult refills the fields from the stored
                // credentials, whatever the request or result code.
                startActivityForResult(intent, 0);
            }
        });
        this.btnUserLogin = (Button) this.findViewById(R.id.btn_user_login);
        btnUserLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserName = etUserName.getText().toString();
                // Removes every space from the name and writes it back, so the field shows what is
                // actually sent.
                mUserName = mUserName.replaceAll(" ", "");
                etUserName.setText(mUserName);
                mUserPassword = etUserPassword.getText().toString();
                mAutoLogin = cbAutoLogin.isChecked();

                if (mUserName.isEmpty()) {
                    showToast(R.string.msg_user_name_is_null);
                } else if (mUserPassword.isEmpty()) {
                    showToast(R.string.msg_user_password_is_null);
                } else {
                    // Cleared here, before the worker starts, so accounts from an earlier attempt
                    // are not mixed into this one.
                    mLoginList.clear();
                    // The network calls must not run on the UI thread, so login goes to a new
                    // worker.
                    new Thread(new StartLoginThread()).start();
                }

            }
        });
    }

    /**
     * 多账户选择登录
     */
    private void onAccountLogin(final ArrayList<LoginInfo> accountInfo) {
        // Builds one button per account; a click saves that account as the logged-in one and opens
        // the main screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 引入窗口配置文件
        View view = getLayoutInflater().inflate(R.layout.account_login_select, null);

        LinearLayout c_account_login_list = (LinearLayout) view.findViewById(R.id.c_account_login_list);

        for (int i = 0; i < accountInfo.size(); i++) {

            //动态添加按钮
            Button childBtn = new Button(mContext);
            childBtn.setTextColor(getResources().getColor(R.color.white));
            childBtn.setTextSize(20);
            // The tag stores the list index as a string, which the click handler parses back to
            // index mLoginList; the caller passes that same list.
            childBtn.setTag(String.valueOf(i));
            // The role is compared exactly, not by bit. Admin labels read school-alias-user,
            // Teacher and ClassAdmin read class-alias-user, and any other role reads
            // class-user-alias.
            if (accountInfo.get(i).mAccountCode == AccountCode.Admin) {
                childBtn.setText(accountInfo.get(i).mSchoolName + "-" + accountInfo.get(i).AliasName + "-" + accountInfo.get(i).UserName);
            } else if (accountInfo.get(i).mAccountCode == AccountCode.Teacher || accountInfo.get(i).mAccountCode == AccountCode.ClassAdmin) {
                childBtn.setText(accountInfo.get(i).ClassName + "-" + accountInfo.get(i).AliasName + "-" + accountInfo.get(i).UserName);
            } else {
                childBtn.setText(accountInfo.get(i).ClassName + "-" + accountInfo.get(i).UserName + "-" + accountInfo.get(i).AliasName);
            }
            // Width, height and margins are raw pixel values.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(640, 120);
            params.setMargins(20, 15, 20, 15);
            childBtn.setLayoutParams(params);
            childBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // Runs on a worker because saveEmployeeInfo makes a network request.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // Preferences are opened here by the name "face_attendance"
                                    // instead of through mSP.
                                    SharedPreferences.Editor editor = UserLoginActivity.this.getSharedPreferences("face_attendance", Context.MODE_PRIVATE).edit();
                                    int chid = Integer.valueOf(v.getTag().toString());

                                    LoginInfo info = mLoginList.get(chid);
                                    // 用户登录获取到的token保存
                                    editor.putString("HR_TOKEN", info.Token);
                                    // AppID保存
                                    editor.putString("APPID_TCH", info.AppID);
                                    //人脸识别token保存
                                    editor.putString("FACE_TOKEN_TCH", info.AppToken);
                                    //公司名称保存
                                    editor.putString("SCHOOL_NAME_TCH", info.mSchoolName);
                                    //公司代码保存
                                    editor.putString("SCHOOL_CODE_TCH", info.mSchoolCode);
                                    //员工用户员工码
                                    editor.putString("EMPLOYEE_ID", info.EmployeeID);
                                    //用户身份码
                                    editor.putInt("ACCOUNT_CODE", info.mAccountCode);
                                    //选定账号后登录状态为：登录状态打开
                                    editor.putInt("LOGIN_STATUS", CommonData.LOGIN_STATUS.ON.ordinal());
                                    // Fetches the person details and rebuilds the guardian lists
                                    // from every account in mLoginList.
                                    saveEmployeeInfo(editor, info);
                                    //信息存入缓存
                                    editor.commit();
                                    //进入主界面
                                    Intent intent = new Intent(UserLoginActivity.this, MainActivity.class);
                                    //定义一个标志，使得 Activity 具备FLAG_ACTIVITY_NEW_TASK 特性
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                    UserLoginActivity.this.hideProgress();
                                    myHandler.sendEmptyMessage(LOGIN_SUCCESS);
                                    finish();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog closes at once on click while the worker saves the account in the
                    // background.
                    dlg_account_select.dismiss();
                }
            });
            c_account_login_list.addView(childBtn);
        }
        // 设置窗口内容
        builder.setView(view);
        builder.create();

        // 显示对话框
        dlg_account_select = builder.show();
        dlg_account_select.getWindow().setGravity(Gravity.CENTER);
        dlg_account_select.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    //界面恢复时会调用此方法
    @Override
    public void onResume() {
        super.onResume();//此处要确保系统提供的方法最先调用
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the stored credentials into the fields when an activity started for a result
        // returns.
        mUserName = mSP.getString("USER_NAME", "");
        mUserPassword = mSP.getString("USER_PASSWORD", "");
        etUserName.setText(mUserName);
        etUserPassword.setText(mUserPassword);
    }

    /**
     * Runs on the thread that created myHandler and maps each message code to a toast.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NETWORK_EXCEPTION:
                    showToast(R.string.msg_network_exception);
                    break;
                case USER_PASSWORD_ERROR:
                    showToast(R.string.msg_user_password_is_error);
                    break;
                case LOGIN_SUCCESS:
                    showToast(R.string.msg_login_success);
                    break;
                case LOGIN_FAIL:
                    // Adds the error text from the last employee lookup to the failure message.
                    showToast(getResources().getString(R.string.msg_login_fail) + ":" + employee.mErrorDesc);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 监听back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and is still passed to the superclass. Focus and camera keys are
        // consumed, and Menu opens the options menu before falling through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            super.openOptionsMenu();
        }

        return super.onKeyDown(keyCode, event);
    }
}
