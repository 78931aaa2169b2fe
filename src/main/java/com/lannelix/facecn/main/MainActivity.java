/*
 * Runs the app's main screen: a ViewFlipper of home, workflow, notice and setting pages, switched
 * by tab buttons or horizontal flings, with rows shown or hidden from the role bits in
 * mAccountCode. Unread counters are loaded from shared preferences, refreshed when CommandReceiver
 * gets a "Notice" broadcast, and redrawn by MyHandler on the UI thread. Tapping a badged row
 * zeroes that counter before opening its screen. The threads for the class list, re-login,
 * password change and version check report results by posting message codes to myHandler. Re-login
 * rewrites role data and posts REINIT, which rebuilds every page; the upgrade path downloads an
 * APK and installs it only when its signature matches the installed app.
 */
package com.lannelix.facecn.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.FaceRegistrationTipsActivity;
import com.lannelix.facecn.face.GdrFaceIdentifyActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.face.TchFaceIdentifyActivity;
import com.lannelix.facecn.model.AccountCode;
import com.lannelix.facecn.model.ClassManage;
import com.lannelix.facecn.model.HrEmployee;
import com.lannelix.facecn.model.LoginInfo;
import com.lannelix.facecn.request_gdr.FaceEnrollRequestActivity;
import com.lannelix.facecn.request_gdr.SnBindingMainActivity;
import com.lannelix.facecn.request_tch.BusManageMainActivity;
import com.lannelix.facecn.request_tch.ChildrenTemperatureActivity;
import com.lannelix.facecn.request_tch.ClassManageMainActivity;
import com.lannelix.facecn.request_tch.ExSignInApprovalActivity;
import com.lannelix.facecn.request_tch.ExceptionSignInActivity;
import com.lannelix.facecn.request_tch.TeacherVerifyMainActivity;
import com.lannelix.facecn.util.CommonData;
import com.lannelix.facecn.util.FileUtil;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.ImageButtonText;
import com.lannelix.facecn.util.MD5Encoder;
import com.lannelix.facecn.util.PermissionChecker;
import com.lannelix.facecn.util.URIencode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The activity is its own gesture listener, so the detector's callbacks land here; only onDown and
 * onFling do any work.
 */
public class MainActivity extends BaseActivity implements GestureDetector.OnGestureListener {
    /**
     * Used as the log tag by getVerCode, getVerName and isSignedBySameKey when a package lookup or
     * signature check fails.
     */
    static final String TAG = "Update";
    /**
     * GET_VERSION_CODE_SUCCESS, MSG_NETWORK_EXCEPTION through REINIT are what-codes for myHandler,
     * while FACE_ENROLL, SN_BIND and TEACHER_VERIFY are request codes for startActivityForResult;
     * the two groups never meet, so only the Handler codes need to be distinct from each other.
     */
    private static final int GET_VERSION_CODE_SUCCESS = 4;	//获取新版本号成功
    /**
     * Request code for the first face registration; onActivityResult reloads the stored face image
     * when it comes back. It is not final like its neighbours, so any reassignment changes which
     * result is matched.
     */
    private static int FACE_ENROLL = 1;
    private static final int SN_BIND = 2;
    private static final int TEACHER_VERIFY = 3;
    private static final int MSG_NETWORK_EXCEPTION = 5;
    private static final int SET_PASSWORD_ERROR = 6;
    private static final int SET_PASSWORD_SUCCESS = 7;
    private static final int FINISH_NOTICE_ARRIVED = 8;
    private static final int GET_CLASS_GROUP_SUCCESS = 9;
    private static final int REINIT = 10;

    /**
     * Also myHandler what-codes; 1 and 3 do not collide with the Handler codes above, which start
     * at 4, and any new code must avoid all of them because they share one switch.
     */
    private static final int NOTICE_ARRIVED = 1;	//收到新的通知
    private static final int NEW_VERSION_ARRIVED = 3;

    private static final int START_PUSH_SERVICE = 2;	//开始启动接收推送消息服务

    /**
     * Set to this activity in onCreate and used as the dialog context and as the context for
     * FileUtil image access, so it is null until onCreate runs.
     */
    private Context mContext;
    // 手势识别，用于左右滑动切换页面
    private GestureDetector detector;

    /**
     * The left pair is applied when moving to a higher page index and the right pair when moving
     * to a lower one or staying; both pairs are loaded at the end of initView.
     */
    private Animation leftInAnimation;
    private Animation leftOutAnimation;

    private Animation rightInAnimation;
    private Animation rightOutAnimation;

    private ViewFlipper vfMain;
    /**
     * Starts at 4 but is replaced by the flipper's child count at the end of initView; onFling
     * uses it as the exclusive upper bound for pageIndex.
     */
    private int pages = 4;
    private int pageIndex = 0; 			// 本类中，0表示home，1表示work flow，2表示notice，3表示setting，本变量表示当前第几个视图
    private int beforeIndex = 0;       	// 上一个视图标识

    private ImageButtonText btnDayReport,btnMonthReport;
    private ImageButtonText btnFaceHRGdr;
    private ImageButtonText btnFaceHRTch;
    private ImageButtonText btnFaceEnrollGdr;
    private ImageButtonText btnFaceEnrollTch;
    private ImageButtonText btnHRRecord;
    private ImageButtonText btnHRException;

    private ImageView ivFaceImage;

    private ImageButtonText btnMainHome;
    private ImageButtonText btnMainFlow;
    private ImageButtonText btnMainNotice;
    private ImageButtonText btnMainSetting;

    /**
     * Cached copy of the IS_HAVE_ENROLL preference, re-read on each guardian face button tap, so
     * the preference written by StartLoginThread decides the branch.
     */
    private boolean isHaveEnroll = false;
    private HrEmployee employee;

    /**
     * Registered in onCreate and unregistered in onDestroy; it updates the counter fields below
     * and asks myHandler to redraw.
     */
    private CommandReceiver cmdReceiver;

    /**
     * Unread counters behind the badges; the first seven (system through join class/bus) add up to
     * the notice tab total and the five Finish counters add up to the workflow tab total. Each
     * starts from its own preference key in onCreate.
     */
    private int mSystemNoticeNum = 0;
    private int mSnNoticeNum = 0;
    private int mExceptionSnNoticeNum = 0;			//异常签到-审批消息条数
    private int mExceptionTempNoticeNum = 0;		//小孩异常体温-审批消息条数
    private int mFaceEnrollNoticeNum = 0;	//修改人脸-审批消息条数
    private int mTeacherVerifyNoticeNum = 0;
    private int mJoinClassBusNoticeNum = 0;
    private int mTeacherVerifyFinishNoticeNum = 0;	//教师认证申请-完成消息条数
    private int mManageClassFinishNoticeNum = 0;		//班级申请-完成消息条数
    private int mManageBusFinishNoticeNum = 0;	//巴士班管理-完成消息条数
    private int mExceptionSnFinishNoticeNum = 0;			//异常签到-完成消息条数
    private int mFaceEnrollFinishNoticeNum = 0;	//修改人脸-完成消息条数
    /**
     * Badge views bound in initSubNoticeView and initSubFlowView; a REINIT rebuild rebinds them to
     * the newly inflated pages, so MyHandler always writes to the current views.
     */
    private TextView tvSystemNoticNum, tvSnApprovalNoticNum, tvExSnApprovalNoticNum,
            tvFaceEnrollApprovalNoticNum, tvTeacherVerifyApprovalNoticNum,
            tvJoinClassBusApprovalNoticNum, tvExTempApprovalNoticNum;
    private TextView tvTeacherVerifyFinishNoticNum, tvExSnFinishNoticNum, tvManageClassFinishNoticNum,
            tvFaceEnrollFinishNoticNum, tvManageBusFinishNoticNum;
    private TextView tvNewNoticNum;
    private TextView tvFinishNoticNum;
    /**
     * Both sides are encoded the same way (dotted parts weighted by powers of 100) by getVerCode
     * and getServerVerCode, which is what makes the simple greater-than comparison in
     * doVersionUpgrade meaningful.
     */
    private int mServerVersionCode = 0;
    private int mLocalVersionCode = 0;
    /**
     * Filled by GetClassGroupThread off the UI thread and read by MyHandler and ClassGroupSelect
     * on it; the thread clears it first, so each request replaces the previous list.
     */
    private ArrayList<ClassManage> mListClass = new ArrayList<>();
    /**
     * One LoginInfo per entry returned by the login call; StartLoginThread uses entry 0's token
     * for the employee lookup and walks all entries to merge roles.
     */
    private ArrayList<LoginInfo> mLoginList = new ArrayList<>();

    /**
     * Loaded once in onCreate; StartLoginThread writes a new HR_TOKEN to preferences but does not
     * assign this field, so mRecordGetUrl and SetPasswordThread use the token read at start-up.
     */
    private String mHRToken;
    private String mEmployeeID;
    private String mSchoolCode;
    /**
     * Guardian school names in the same order as the APPID_GDR list, because StartLoginThread
     * appends both in the same loop; a position in this array is therefore the index passed to
     * GdrFaceIdentifyActivity.
     */
    private String[] mSchoolGdrSet;
    private String mSchoolName;
    private String mChildrenName;
    private String mEmployeeName;
    private String mAccount; //用户登录帐号
    private String mUserName; //用户登录名
    private String mUserPassword; //用户登录密码
    private String mHRLoginURL;
    private String mGetEmployeeInfoURL;
    private String mRecordGetUrl;
    private int mAccountCode; //用户代码
    /**
     * Created once in onCreate and then changed in place by NoticeArrivedSetting, which registers
     * the same object with JPush again under id 1 after each toggle.
     */
    private BasicPushNotificationBuilder builder;	//推送通知样式
    /**
     * Toggle state for the notification settings dialog; NoticeArrivedSetting reloads both from
     * preferences each time the dialog opens.
     */
    private boolean voice,vibrate;

    /**
     * Constructed with the activity on the main thread, so messages posted from background threads
     * are handled on the UI thread where the views can be touched.
     */
    private Handler myHandler = new MyHandler();
    /**
     * MD5 hashes of the new and old passwords, set by the setPassword dialog just before
     * SetPasswordThread starts and read by that thread to build the request.
     */
    private String pwd_encode = null;
    private String old_pwd_encode = null;

    /**
     * Checked once from onCreate through checkPermissions; a denial only produces a toast and does
     * not block the screen.
     */
    protected PermissionChecker permissionChecker = new PermissionChecker();
    private static final String[] RequiredPermissions =
    {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.REQUEST_INSTALL_PACKAGES
    };

    /**
     * Set on the UI thread right before a GetClassGroupThread is started; the thread reads it to
     * choose level=4 for the bus button and level=3 for the teacher button.
     */
    private boolean mIsBus = false;

    /**
     * Order matters: the session fields, role bits and counters must be loaded from mSP before
     * initView, because the page builders render badges and role-based visibility from those
     * fields straight away. Any exception in these steps is shown through showError instead of
     * closing the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.main_view);
            // Replaces this thread's StrictMode policy with one that permits everything, so disk
            // and network calls made on the main thread are not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            //注册通知消息广播接收器
            IntentFilter filter = new IntentFilter();
            // Only broadcasts with the action "Notice" reach CommandReceiver, which reads a
            // numeric code from the Content extra.
            filter.addAction("Notice");
            cmdReceiver = new CommandReceiver();
            //注册广播
            registerReceiver(cmdReceiver, filter);

            pageIndex = 0;
            // The activity passes itself as listener; dispatchTouchEvent hands every touch to this
            // detector so flings can switch pages.
            detector = new GestureDetector(this);
            mContext = this;

            // mAccountCode is a bit set tested against AccountCode flags throughout; 0 means no
            // role and hides the request, approval and school rows.
            mAccountCode = mSP.getInt("ACCOUNT_CODE", 0);
            mHRToken = mSP.getString("HR_TOKEN", "");
            // When no employee id is stored, the device id from CommonData is used instead; this
            // id also names the face image file read in initSubSettingView and onActivityResult.
            mEmployeeID = mSP.getString("EMPLOYEE_ID", CommonData.getDeviceUUID(MainActivity.this));
            mChildrenName = mSP.getString("CHILDREN_NAME", "");
            mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
            mSchoolName = mSP.getString("SCHOOL_NAME_TCH", "");
            mSchoolCode = mSP.getString("SCHOOL_CODE_TCH", "");

            // The system badge adds two stored counts; for example 3 system notices and 2 new
            // topics give a badge of 5. CommandReceiver recomputes the same sum for codes 1 and
            // 28.
            mSystemNoticeNum = mSP.getInt("SYSTEM_NOTICE_NUM", 0) + mSP.getInt("NEW_TOPIC_NUM", 0);
            mSnNoticeNum = mSP.getInt("SN_NOTICE_NUM", 0);
            mExceptionSnNoticeNum = mSP.getInt("EXCEPTION_SN_NOTICE_NUM", 0);
            mExceptionTempNoticeNum = mSP.getInt("EXCEPTION_TEMP_NOTICE_NUM", 0);
            mFaceEnrollNoticeNum = mSP.getInt("FACE_ENROLL_NOTICE_NUM", 0);
            mTeacherVerifyNoticeNum = mSP.getInt("TEACHER_VERIFY_NOTICE_NUM", 0);
            mJoinClassBusNoticeNum = mSP.getInt("JOIN_CLASS_BUS_NOTICE_NUM", 0);
            mTeacherVerifyFinishNoticeNum = mSP.getInt("TEACHER_VERIFY_FINISH_NOTICE_NUM", 0);
            mManageClassFinishNoticeNum = mSP.getInt("MANAGE_CLASS_FINISH_NOTICE_NUM", 0);
            mManageBusFinishNoticeNum = mSP.getInt("MANAGE_BUS_FINISH_NOTICE_NUM", 0);
            mExceptionSnFinishNoticeNum = mSP.getInt("EXCEPTION_SN_FINISH_NOTICE_NUM", 0);
            mFaceEnrollFinishNoticeNum = mSP.getInt("FACE_ENROLL_FINISH_NOTICE_NUM", 0);

            mSP.edit();

            // StartLoginThread stores the guardian school names comma-joined; an empty string
            // leaves mSchoolGdrSet null, and GDRSchoolSelect re-reads the preference anyway before
            // using it.
            String schoolSet = mSP.getString("SCHOOL_NAME_GDR","");
            if(!schoolSet.isEmpty()) {

                mSchoolGdrSet = schoolSet.split(",");
            }

            // The login account becomes the only JPush tag and no alias is set, so pushes
            // addressed to that tag reach this device.
            mAccount = mSP.getString("USER_NAME", "");
            Set<String> set = new LinkedHashSet<>();
            set.add(mAccount);
            JPushInterface.setAliasAndTags(getApplicationContext(), null, set, null); //通过Tag和alias启动推送接收

            // These locals, defaulting to true, set the initial sound and vibration bits;
            // NoticeArrivedSetting later flips the same bits on the shared builder.
            boolean voice = mSP.getBoolean("NOTICE_VOICE_SETTING",true);
            boolean vibrate = mSP.getBoolean("NOTICE_VIBRATE_SETTING",true);
            builder = new BasicPushNotificationBuilder(MainActivity.this);
            builder.statusBarDrawable = R.drawable.ic_launcher;
            // The flags are assigned rather than OR-ed, so auto-cancel replaces any flags the
            // builder started with; lights are added to the defaults unconditionally.
            builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
            builder.notificationDefaults |= Notification.DEFAULT_LIGHTS;
            if(voice) builder.notificationDefaults |= Notification.DEFAULT_SOUND;
            if(vibrate) builder.notificationDefaults |= Notification.DEFAULT_VIBRATE;
            // Builder id 1 must match the id NoticeArrivedSetting re-registers with, so that a
            // settings change replaces this style instead of adding another.
            JPushInterface.setPushNotificationBuilder(1, builder);

            // Builds the four pages from the fields loaded above; it also runs again from the
            // REINIT message after a re-login.
            initView();

            //检查是否有新版本是否需要下载安装
            if(mSP.getBoolean("NEW_VERSION_FIND", false))
                new Thread(new MainActivity.GetNewVersionCodeThread()).start();

            // Built after initView, but only read when a class-list button starts
            // GetClassGroupThread. The NEW_VERSION_FIND check just above restarts the version
            // check at launch when a prompt was left unanswered, since both prompt buttons clear
            // that flag.
            mRecordGetUrl = "http://203.0.113.10:6080/Division/GetMyClass?Token=" + URIencode.encodeURIComponent(mHRToken);

            checkPermissions();
        }
        catch(Exception e) {
            // Only the exception message is shown; the activity stays open even if some views were
            // not bound.
            showError(e.getMessage());
        }
    }

    /**
     * Asks PermissionChecker for camera, storage and package-install permissions; the all-granted
     * callback does nothing and a denial only shows a toast, so the screen keeps working either
     * way.
     */
    private void checkPermissions(){
        permissionChecker.verifyPermissions(MainActivity.this,RequiredPermissions, new PermissionChecker.VerifyPermissionsCallback(){
            @Override
            public void onPermissionAllGranted() {
            }
            @Override
            public void onPermissionDeny(String[] permissions) {
                Toast.makeText(MainActivity.this, "Please grant required permissions.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected  void onResume()
    {
        super.onResume();
    }

    @Override
    protected  void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
        // the activity.
        unregisterReceiver(cmdReceiver);
    }

    /**
     * Binds the four tab buttons, adds the four pages to the flipper and loads the slide
     * animations. The add order (home, flow, notice, setting) must match the tab indices 0 to 3,
     * because setDisplayedChild uses the index as the child position. Called again by REINIT after
     * removeAllViews, it resets the display to the home page.
     */
    private void initView() {

        pageIndex = 0;

        btnMainHome = (ImageButtonText) findViewById(R.id.btn_main_home);
        btnMainHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // beforeIndex against the new index chooses the direction; tapping the tab that is
                // already shown falls into the else branch and uses the right-hand pair. For
                // example going from notice (2) to flow (1), 1 > 2 is false, so the right
                // animations run.
                beforeIndex  = pageIndex;
                pageIndex = 0;
                if (pageIndex > beforeIndex) {   // 点击的按钮的序号大于之前按钮的序号，说明页面向右移
                    vfMain.setInAnimation(leftInAnimation);
                    vfMain.setOutAnimation(leftOutAnimation);
                } else {                       // 点击的按钮的序号小于之前按钮的序号，说明页面向左移
                    vfMain.setInAnimation(rightInAnimation);
                    vfMain.setOutAnimation(rightOutAnimation);
                }
                // setDisplayedChild jumps straight to the target, so going from tab 0 to tab 3
                // plays one transition instead of stepping through the pages.
                vfMain.setDisplayedChild(pageIndex);
                updateControls(pageIndex);
            }
        });

        btnMainFlow = (ImageButtonText) findViewById(R.id.btn_main_flow);
        btnMainFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beforeIndex  = pageIndex;
                pageIndex = 1;
                if (pageIndex > beforeIndex) {   // 点击的按钮的序号大于之前按钮的序号，说明页面向右移
                    vfMain.setInAnimation(leftInAnimation);
                    vfMain.setOutAnimation(leftOutAnimation);
                } else {                       // 点击的按钮的序号小于之前按钮的序号，说明页面向左移
                    vfMain.setInAnimation(rightInAnimation);
                    vfMain.setOutAnimation(rightOutAnimation);
                }
               vfMain.setDisplayedChild(pageIndex);
               updateControls(pageIndex);
           }
       });

       btnMainNotice = (ImageButtonText) findViewById(R.id.btn_main_notice);
       btnMainNotice.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               beforeIndex  = pageIndex;
               pageIndex = 2;
               if (pageIndex > beforeIndex) {   // 点击的按钮的序号大于之前按钮的序号，说明页面向右移
                   vfMain.setInAnimation(leftInAnimation);
                   vfMain.setOutAnimation(leftOutAnimation);
               } else {                       // 点击的按钮的序号小于之前按钮的序号，说明页面向左移
                   vfMain.setInAnimation(rightInAnimation);
                   vfMain.setOutAnimation(rightOutAnimation);
               }
               vfMain.setDisplayedChild(pageIndex);
               updateControls(pageIndex);
           }
       });

       btnMainSetting = (ImageButtonText) findViewById(R.id.btn_main_setting);
       btnMainSetting.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               beforeIndex  = pageIndex;
               pageIndex = 3;
               if (pageIndex > beforeIndex) {   // 点击的按钮的序号大于之前按钮的序号，说明页面向右移
                   vfMain.setInAnimation(leftInAnimation);
                   vfMain.setOutAnimation(leftOutAnimation);
               } else {                       // 点击的按钮的序号小于之前按钮的序号，说明页面向左移
                   vfMain.setInAnimation(rightInAnimation);
                   vfMain.setOutAnimation(rightOutAnimation);
               }
               vfMain.setDisplayedChild(pageIndex);
               updateControls(pageIndex);
           }
       });

       vfMain = (ViewFlipper) findViewById(R.id.vf_main);
       initSubHomeView( vfMain);
       initSubFlowView( vfMain);
       initSubNoticeView( vfMain);
       initSubSettingView(vfMain);
       updateControls(pageIndex);

       // load animations for page switching
       leftInAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.left_in);
       leftOutAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.left_out);
       rightInAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.right_in);
       rightOutAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.right_out);
       // Replaces the default of 4 with the real child count, so onFling's bound follows the
       // number of pages actually added.
       pages = vfMain.getChildCount();
   }

    /**
     * Wires the home page buttons. Teacher recognition goes through GetClassGroupThread and the
     * GET_CLASS_GROUP_SUCCESS message, while guardian recognition and enrolment decide on the spot
     * from the APPID_GDR and IS_HAVE_ENROLL preferences.
     */
    private void initSubHomeView(final ViewGroup container) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's XML layout parameters are not applied; the
        // flipper gives the page default parameters when it is added.
        View view = inflater.inflate(R.layout.page_home, null);
        container.addView(view);

        LinearLayout llFaceGdr = (LinearLayout) view.findViewById(R.id.ll_face_gdr);
        LinearLayout llFaceTch = (LinearLayout) view.findViewById(R.id.ll_face_tch);
        LinearLayout llFaceTch2 = (LinearLayout) view.findViewById(R.id.ll_face_tch_2);

        btnDayReport = (ImageButtonText) view.findViewById(R.id.btn_day_report);
        btnDayReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(MainActivity.this,DayRecordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        btnMonthReport = (ImageButtonText) view.findViewById(R.id.btn_month_report);
        btnMonthReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,MonthHrRecordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("IsFirst", true);
                startActivity(intent);
            }
        });

        ImageButtonText btnFaceRecognitionTchBus = (ImageButtonText) view.findViewById(R.id.btn_face_hr_tch_bus);
        btnFaceRecognitionTchBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The flag must be set before start() because the thread reads it when building
                // the request URL.
                mIsBus = true;
                new Thread(new MainActivity.GetClassGroupThread()).start();
            }
        });

        btnFaceHRTch = (ImageButtonText) view.findViewById(R.id.btn_face_hr_tch);
        btnFaceHRTch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mIsBus = false;
                new Thread(new MainActivity.GetClassGroupThread()).start();
            }
        });

        btnFaceEnrollTch = (ImageButtonText) view.findViewById(R.id.btn_face_enroll_tch);
        btnFaceEnrollTch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this,PersonSelectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        btnFaceHRGdr = (ImageButtonText) view.findViewById(R.id.btn_face_hr_gdr);
        btnFaceHRGdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // APPID_GDR holds one id per guardian school, comma-joined. Two or more ids lead
                // to the school picker, exactly one opens recognition with index 0, and an empty
                // value means no school is bound. For example a value with two comma-separated ids
                // splits into 2 entries, so an enrolled user gets GDRSchoolSelect.
                String strAppId = mSP.getString("APPID_GDR", "");
                String[] AppID = null;
                if(!strAppId.isEmpty())
                    AppID = strAppId.split(",");
                if(AppID != null && AppID.length > 1) {
                    isHaveEnroll = mSP.getBoolean("IS_HAVE_ENROLL", false);
                    if(isHaveEnroll)
                        GDRSchoolSelect();
                    else
                        FaceIdentifyDialogPrompt(getResources().getString(R.string.msg_no_face_enroll_prompt)); //未设置人脸对话框提示
                } else if(AppID != null && AppID.length == 1){
                    isHaveEnroll = mSP.getBoolean("IS_HAVE_ENROLL", false);
                    if(isHaveEnroll) {
                        Intent intent = new Intent(MainActivity.this, GdrFaceIdentifyActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // With a single bound school, index 0 is the only valid position in the
                        // guardian lists.
                        intent.putExtra("index", 0);
                        startActivity(intent);
                    }
                    else
                        FaceIdentifyDialogPrompt(getResources().getString(R.string.msg_no_face_enroll_prompt)); //未设置人脸对话框提示
                } else {
                    FaceIdentifyDialogPrompt(getResources().getString(R.string.msg_no_bind_prompt)); //未绑定对话框提示
                }
            }
        });

        btnFaceEnrollGdr = (ImageButtonText) view.findViewById(R.id.btn_face_enroll_gdr);
        btnFaceEnrollGdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Any non-empty APPID_GDR counts as bound. Enrolled users get a confirmation
                // dialog before re-registering; first-time users go straight to registration with
                // startActivityForResult and no NEW_TASK flag, so the FACE_ENROLL result reaches
                // onActivityResult and reloads the face image.
                String strAppId = mSP.getString("APPID_GDR", "");
                String[] AppID = null;
                if (!strAppId.isEmpty())
                    AppID = strAppId.split(",");
                if (AppID != null) {
                    isHaveEnroll = mSP.getBoolean("IS_HAVE_ENROLL", false);
                    if(isHaveEnroll)
                        FaceEnrollDialogPrompt(getResources().getString(R.string.msg_update_face_prompt)); //更新人脸对话框提示
                    else {
                        Intent intent = new Intent(MainActivity.this, FaceRegistrationTipsActivity.class);
                        startActivityForResult(intent, FACE_ENROLL);
                    }

                } else
                    FaceIdentifyDialogPrompt(getResources().getString(R.string.msg_no_bind_prompt)); //未绑定对话框提示
            }
        });
    }

    /**
     * Builds the workflow page: a finished-request badge per row plus a total on the flow tab,
     * buttons that zero their badge before opening the screen, and role-based hiding of request
     * rows.
     */
    private void initSubFlowView(final ViewGroup container) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.page_work_flow, null);
        container.addView(view);

        tvExSnFinishNoticNum = (TextView) view.findViewById(R.id.tv_exception_signin_finish_notice_num);
        tvTeacherVerifyFinishNoticNum = (TextView) view.findViewById(R.id.tv_manage_school_finish_notice_num);
        tvManageClassFinishNoticNum = (TextView) view.findViewById(R.id.tv_manage_class_finish_notice_num);
        tvManageBusFinishNoticNum = (TextView) view.findViewById(R.id.tv_manage_bus_finish_notice_num);
        tvFaceEnrollFinishNoticNum = (TextView) view.findViewById(R.id.tv_face_enroll_finish_notice_num);
        // Looked up on the whole activity rather than on the inflated page, since this total badge
        // sits on the flow tab button.
        tvFinishNoticNum = (TextView) findViewById(R.id.tv_request_finish_notice_num);

        //显示异常签到消息条数
        if (mExceptionSnFinishNoticeNum > 0) {
            // Badge rule used for every counter in this class: above 99 shows "99+", so 100 shows
            // "99+" and 99 shows "99"; zero or less hides the badge through the else branch.
            if (mExceptionSnFinishNoticeNum > 99)
                tvExSnFinishNoticNum.setText("99+");
            else
                tvExSnFinishNoticNum.setText(String.valueOf(mExceptionSnFinishNoticeNum));
            tvExSnFinishNoticNum.setVisibility(View.VISIBLE);
        } else {
            tvExSnFinishNoticNum.setVisibility(View.GONE);
        }

        //显示修改人脸审批条数
        if (mFaceEnrollFinishNoticeNum > 0) {
            if (mFaceEnrollFinishNoticeNum > 99)
                tvFaceEnrollFinishNoticNum.setText("99+");
            else
                tvFaceEnrollFinishNoticNum.setText(String.valueOf(mFaceEnrollFinishNoticeNum));
            tvFaceEnrollFinishNoticNum.setVisibility(View.VISIBLE);
        } else {
            tvFaceEnrollFinishNoticNum.setVisibility(View.GONE);
        }

        //教师认证申请-完成消息条数
        if (mTeacherVerifyFinishNoticeNum > 0) {
            if (mTeacherVerifyFinishNoticeNum > 99)
                tvTeacherVerifyFinishNoticNum.setText("99+");
            else
                tvTeacherVerifyFinishNoticNum.setText(String.valueOf(mTeacherVerifyFinishNoticeNum));
            tvTeacherVerifyFinishNoticNum.setVisibility(View.VISIBLE);
        } else {
            tvTeacherVerifyFinishNoticNum.setVisibility(View.GONE);
        }

        //班级地址申请-完成消息条数
        if (mManageClassFinishNoticeNum > 0) {
            if (mManageClassFinishNoticeNum > 99)
                tvManageClassFinishNoticNum.setText("99+");
            else
                tvManageClassFinishNoticNum.setText(String.valueOf(mManageClassFinishNoticeNum));
            tvManageClassFinishNoticNum.setVisibility(View.VISIBLE);
        } else {
            tvManageClassFinishNoticNum.setVisibility(View.GONE);
        }

        //巴士班管理-完成消息条数
        if (mManageBusFinishNoticeNum > 0) {
            if (mManageBusFinishNoticeNum > 99)
                tvManageBusFinishNoticNum.setText("99+");
            else
                tvManageBusFinishNoticNum.setText(String.valueOf(mManageBusFinishNoticeNum));
            tvManageBusFinishNoticNum.setVisibility(View.VISIBLE);
        } else {
            tvManageBusFinishNoticNum.setVisibility(View.GONE);
        }

        //完成审批-消息条数
        int finishNum = mExceptionSnFinishNoticeNum
                + mFaceEnrollFinishNoticeNum + mTeacherVerifyFinishNoticeNum
                + mManageClassFinishNoticeNum + mManageBusFinishNoticeNum ;

        // The tab total sums the five finish counters and applies the same cap, so 60 and 50 give
        // "99+" even though neither row badge is capped.
        if (finishNum > 0) {
            if (finishNum > 99)
                tvFinishNoticNum.setText("99+");
            else
                tvFinishNoticNum.setText(String.valueOf(finishNum));
            tvFinishNoticNum.setVisibility(View.VISIBLE);
        } else {
            tvFinishNoticNum.setVisibility(View.GONE);
        }

        ImageButtonText btnManageSign = (ImageButtonText) view.findViewById(R.id.btn_exception_signin);
        btnManageSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //清除异常签到消息条数并显示到界面上
                mExceptionSnFinishNoticeNum = 0;
                // The total is recomputed from all five counters after zeroing this one instead of
                // being decremented, so it stays in step with the remaining row badges.
                tvExSnFinishNoticNum.setVisibility(View.GONE);
                int notice_num = mExceptionSnFinishNoticeNum + mFaceEnrollFinishNoticeNum + mTeacherVerifyFinishNoticeNum + mManageClassFinishNoticeNum + mManageBusFinishNoticeNum ;
                if (notice_num > 0) {
                    if (notice_num > 99)
                        tvFinishNoticNum.setText("99+");
                    else
                        tvFinishNoticNum.setText(String.valueOf(notice_num));
                    tvFinishNoticNum.setVisibility(View.VISIBLE);
                } else
                    tvFinishNoticNum.setVisibility(View.GONE);

                // Storing 0 keeps the badge cleared across restarts, since onCreate reads this key
                // back.
                SharedPreferences.Editor editor = mSP.edit();
                editor.putInt("EXCEPTION_SN_FINISH_NOTICE_NUM", mExceptionSnFinishNoticeNum);
                editor.commit();

                //进入异常签到
                Intent intent = new Intent(MainActivity.this,ExceptionSignInActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Opens the temperature screen without touching any counter; the temperature badge is
        // cleared from the notice page instead.
        ImageButtonText btnManageTemp = (ImageButtonText) view.findViewById(R.id.btn_exception_temperature);
        btnManageTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, ChildrenTemperatureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Zeroes and stores the teacher-verify finish count, then opens the verify screen for a
        // result.
        ImageButtonText btnManageSchool = (ImageButtonText) view.findViewById(R.id.btn_manage_school);
        btnManageSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //清除教师认证申请消息条数并显示到界面上
                mTeacherVerifyFinishNoticeNum = 0;
                tvTeacherVerifyFinishNoticNum.setVisibility(View.GONE);
                int notice_num = mExceptionSnFinishNoticeNum + mFaceEnrollFinishNoticeNum + mTeacherVerifyFinishNoticeNum + mManageClassFinishNoticeNum + mManageBusFinishNoticeNum ;
                if (notice_num > 0) {
                    if (notice_num > 99)
                        tvFinishNoticNum.setText("99+");
                    else
                        tvFinishNoticNum.setText(String.valueOf(notice_num));
                    tvFinishNoticNum.setVisibility(View.VISIBLE);
                } else
                    tvFinishNoticNum.setVisibility(View.GONE);

                SharedPreferences.Editor editor = mSP.edit();
                editor.putInt("TEACHER_VERIFY_FINISH_NOTICE_NUM", mTeacherVerifyFinishNoticeNum);
                editor.commit();

                //进入教师认证
                Intent intent = new Intent(MainActivity.this, TeacherVerifyMainActivity.class);
                // Started for a result and without NEW_TASK; when it returns RESULT_FIRST_USER,
                // onActivityResult runs StartLoginThread to pick up new role bits.
                startActivityForResult(intent, TEACHER_VERIFY);
            }
        });

        ImageButtonText btnManageClass = (ImageButtonText) view.findViewById(R.id.btn_manage_class);
        btnManageClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //清除班级申请的消息条数并显示到界面上
                mManageClassFinishNoticeNum = 0;
                tvManageClassFinishNoticNum.setVisibility(View.GONE);
                int notice_num = mExceptionSnFinishNoticeNum + mFaceEnrollFinishNoticeNum + mTeacherVerifyFinishNoticeNum + mManageClassFinishNoticeNum + mManageBusFinishNoticeNum ;
                if (notice_num > 0) {
                    if (notice_num > 99)
                        tvFinishNoticNum.setText("99+");
                    else
                        tvFinishNoticNum.setText(String.valueOf(notice_num));
                    tvFinishNoticNum.setVisibility(View.VISIBLE);
                } else
                    tvFinishNoticNum.setVisibility(View.GONE);

                SharedPreferences.Editor editor = mSP.edit();
                editor.putInt("MANAGE_CLASS_FINISH_NOTICE_NUM", mManageClassFinishNoticeNum);
                editor.commit();

                //进入班级管理
                Intent intent = new Intent(MainActivity.this, ClassManageMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        ImageButtonText btnManageBus = (ImageButtonText) view.findViewById(R.id.btn_manage_bus);
        btnManageBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //清除巴士班申请的消息条数并显示到界面上
                mManageBusFinishNoticeNum = 0;
                tvManageBusFinishNoticNum.setVisibility(View.GONE);
                int notice_num = mExceptionSnFinishNoticeNum + mFaceEnrollFinishNoticeNum + mTeacherVerifyFinishNoticeNum + mManageClassFinishNoticeNum + mManageBusFinishNoticeNum ;
                if (notice_num > 0) {
                    if (notice_num > 99)
                        tvFinishNoticNum.setText("99+");
                    else
                        tvFinishNoticNum.setText(String.valueOf(notice_num));
                    tvFinishNoticNum.setVisibility(View.VISIBLE);
                } else
                    tvFinishNoticNum.setVisibility(View.GONE);

                SharedPreferences.Editor editor = mSP.edit();
                editor.putInt("MANAGE_BUS_FINISH_NOTICE_NUM", mManageBusFinishNoticeNum);
                editor.commit();

                //进入巴士班管理
                Intent intent = new Intent(MainActivity.this, BusManageMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        ImageButtonText btnSignInBinding = (ImageButtonText) view.findViewById(R.id.btn_signin_binding);
        btnSignInBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SnBindingMainActivity.class);
                // Same result contract as teacher verify: RESULT_FIRST_USER triggers a re-login in
                // onActivityResult.
                startActivityForResult(intent, SN_BIND);
            }
        });

        ImageButtonText btnEnrollApproval = (ImageButtonText) view.findViewById(R.id.btn_enroll_approval);
        btnEnrollApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除修改人脸审批消息条数并显示到界面上
                mFaceEnrollFinishNoticeNum = 0;
                tvFaceEnrollFinishNoticNum.setVisibility(View.GONE);
                int notice_num = mExceptionSnFinishNoticeNum + mFaceEnrollFinishNoticeNum + mTeacherVerifyFinishNoticeNum + mManageClassFinishNoticeNum + mManageBusFinishNoticeNum ;
                if (notice_num > 0) {
                    if (notice_num > 99)
                        tvFinishNoticNum.setText("99+");
                    else
                        tvFinishNoticNum.setText(String.valueOf(notice_num));
                    tvFinishNoticNum.setVisibility(View.VISIBLE);
                } else
                    tvFinishNoticNum.setVisibility(View.GONE);

                SharedPreferences.Editor editor = mSP.edit();
                editor.putInt("FACE_ENROLL_FINISH_NOTICE_NUM", mFaceEnrollFinishNoticeNum);
                editor.commit();

                Intent intent = new Intent(MainActivity.this,FaceEnrollRequestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // The layout ids do not follow the variable names (the teacher-verify row is
        // ll_request_manage_class), so changes to the layout must keep these pairings.
        LinearLayout llRequestTeacherVerify = (LinearLayout) view.findViewById(R.id.ll_request_manage_class);
        LinearLayout llRequestFaceEnroll = (LinearLayout) view.findViewById(R.id.ll_request_tch_1);
        LinearLayout llRequestBus = (LinearLayout) view.findViewById(R.id.ll_request_3_2);
        LinearLayout llRequestJoinClass = (LinearLayout) view.findViewById(R.id.ll_request_3);

        //隐藏所有的申请功能
        if(mAccountCode == 0) {
            // With no role bits all four request rows are hidden; the mask checks below can only
            // hide more, so nothing brings them back.
            llRequestFaceEnroll.setVisibility(View.GONE);
            llRequestJoinClass.setVisibility(View.GONE);
            llRequestTeacherVerify.setVisibility(View.GONE);
            llRequestBus.setVisibility(View.GONE);
        }

        //无家长权限但有教师权限时隐藏
        if((mAccountCode & AccountCode.Guardian) == 0 &&
                ((mAccountCode & AccountCode.Teacher) != 0 || (mAccountCode & AccountCode.SuperAdmin) != 0 || (mAccountCode & AccountCode.Admin) != 0)) {
            // Staff without the guardian bit lose only the join-class row; a Teacher-only code
            // hides it, while a Teacher plus Guardian code keeps it.
            llRequestJoinClass.setVisibility(View.GONE);
        }

        //只有家长权限时隐藏教师相关申请
        if((mAccountCode & AccountCode.Guardian) != 0 &&
                (mAccountCode & AccountCode.Teacher) == 0 &&
                (mAccountCode & AccountCode.SuperAdmin) == 0 &&
                (mAccountCode & AccountCode.Admin) == 0) {
            // Guardian-only example: with just the Guardian bit the three staff rows go, leaving
            // join-class as the only visible request row.
            llRequestTeacherVerify.setVisibility(View.GONE);
            llRequestFaceEnroll.setVisibility(View.GONE);
            llRequestBus.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the notice page with one approval badge per row and a total on the notice tab,
     * buttons that zero their count before opening the screen, and role-based hiding of rows.
     */
    private void initSubNoticeView(final ViewGroup container) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.page_notice, null);
        container.addView(view);

        tvSystemNoticNum = (TextView) view.findViewById(R.id.tv_system_notice_num);
        tvSnApprovalNoticNum = (TextView) view.findViewById(R.id.tv_signin_approval_notice_num);
        tvExSnApprovalNoticNum = (TextView) view.findViewById(R.id.tv_exception_signin_approval_notice_num);
        tvExTempApprovalNoticNum = (TextView) view.findViewById(R.id.tv_exception_temperature_notice_num);
        tvFaceEnrollApprovalNoticNum = (TextView) view.findViewById(R.id.tv_face_update_approval_notice_num);
        tvTeacherVerifyApprovalNoticNum = (TextView) view.findViewById(R.id.tv_become_teacher_approval_notice_num);
        tvJoinClassBusApprovalNoticNum = (TextView) view.findViewById(R.id.tv_join_class_bus_approval_notice_num);
        // Looked up on the whole activity, since this total sits on the notice tab button rather
        // than inside the page.
        tvNewNoticNum = (TextView) findViewById(R.id.tv_new_notice_num);

        //显示系统通知消息条数
        if (mSystemNoticeNum > 0) {
            if (mSystemNoticeNum > 99)
                tvSystemNoticNum.setText("99+");
            else
                tvSystemNoticNum.setText(String.valueOf(mSystemNoticeNum));
            tvSystemNoticNum.setVisibility(View.VISIBLE);
        } else {
            tvSystemNoticNum.setVisibility(View.GONE);
        }

        //显示签到审批消息条数
        if (mSnNoticeNum > 0) {
            if (mSnNoticeNum > 99)
                tvSnApprovalNoticNum.setText("99+");
            else
                tvSnApprovalNoticNum.setText(String.valueOf(mSnNoticeNum));
            tvSnApprovalNoticNum.setVisibility(View.VISIBLE);
        } else {
            tvSnApprovalNoticNum.setVisibility(View.GONE);
        }

        //显示异常签到审批消息条数
        if (mExceptionSnNoticeNum > 0) {
            if (mExceptionSnNoticeNum > 99)
                tvExSnApprovalNoticNum.setText("99+");
            else
                tvExSnApprovalNoticNum.setText(String.valueOf(mExceptionSnNoticeNum));
            tvExSnApprovalNoticNum.setVisibility(View.VISIBLE);
        } else {
            tvExSnApprovalNoticNum.setVisibility(View.GONE);
        }

        //显示异常体温申请消息
        if (mExceptionTempNoticeNum > 0) {
            if (mExceptionTempNoticeNum > 99)
                tvExTempApprovalNoticNum.setText("99+");
            else
                tvExTempApprovalNoticNum.setText(String.valueOf(mExceptionTempNoticeNum));
            tvExTempApprovalNoticNum.setVisibility(View.VISIBLE);
        } else {
            tvExTempApprovalNoticNum.setVisibility(View.GONE);
        }

        //显示人脸修改发布消息条数
        if (mFaceEnrollNoticeNum > 0) {
            if (mFaceEnrollNoticeNum > 99)
                tvFaceEnrollApprovalNoticNum.setText("99+");
            else
                tvFaceEnrollApprovalNoticNum.setText(String.valueOf(mFaceEnrollNoticeNum));
            tvFaceEnrollApprovalNoticNum.setVisibility(View.VISIBLE);
        } else {
            tvFaceEnrollApprovalNoticNum.setVisibility(View.GONE);
        }

        //显示教师认证审批条数
        if (mTeacherVerifyNoticeNum > 0)
        {
            if (mTeacherVerifyNoticeNum > 99)
                tvTeacherVerifyApprovalNoticNum.setText("99+");
            else
                tvTeacherVerifyApprovalNoticNum.setText(String.valueOf(mTeacherVerifyNoticeNum));
            tvTeacherVerifyApprovalNoticNum.setVisibility(View.VISIBLE);
        } else {
            tvTeacherVerifyApprovalNoticNum.setVisibility(View.GONE);
        }

        //显示加入班级/巴士审批条数
        if (mJoinClassBusNoticeNum > 0) {
            if (mJoinClassBusNoticeNum > 99)
                tvJoinClassBusApprovalNoticNum.setText("99+");
            else
                tvJoinClassBusApprovalNoticNum.setText(String.valueOf(mJoinClassBusNoticeNum));
            tvJoinClassBusApprovalNoticNum.setVisibility(View.VISIBLE);
        } else {
            tvJoinClassBusApprovalNoticNum.setVisibility(View.GONE);
        }

        // The tab total covers all seven notice counters, including the combined system count.
        int notice_num = mSystemNoticeNum + mSnNoticeNum + mExceptionSnNoticeNum +
                mExceptionTempNoticeNum + mFaceEnrollNoticeNum + mTeacherVerifyNoticeNum + mJoinClassBusNoticeNum ;

        if (notice_num > 0) {
            if (notice_num > 99)
                tvNewNoticNum.setText("99+");
            else
                tvNewNoticNum.setText(String.valueOf(notice_num));
            tvNewNoticNum.setVisibility(View.VISIBLE);
        } else
            tvNewNoticNum.setVisibility(View.GONE);

        Button btnSystemNotice = (Button) view.findViewById(R.id.btn_system_notice);
        btnSystemNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //清除系统消息条数并显示到界面上
                mSystemNoticeNum = 0;
                // The total is recomputed from all seven counters after zeroing the system count.
                tvSystemNoticNum.setVisibility(View.GONE);
                int n = mSystemNoticeNum + mSnNoticeNum + mExceptionSnNoticeNum +
                        mExceptionTempNoticeNum + mFaceEnrollNoticeNum + mTeacherVerifyNoticeNum + mJoinClassBusNoticeNum ;
                if (n > 0) {
                    if (n > 99)
                        tvNewNoticNum.setText("99+");
                    else
                        tvNewNoticNum.setText(String.valueOf(n));
                    tvNewNoticNum.setVisibility(View.VISIBLE);
                } else
                    tvNewNoticNum.setVisibility(View.GONE);

                Intent intent = new Intent(MainActivity.this,SystemNoticeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        Button btnSnApproval = (Button) view.findViewById(R.id.btn_signin_approval);
        btnSnApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //清除签到审批消息条数并显示到界面上
                mSnNoticeNum = 0;
                tvSnApprovalNoticNum.setVisibility(View.GONE);
                int n = mSystemNoticeNum + mSnNoticeNum + mExceptionSnNoticeNum +
                        mExceptionTempNoticeNum + mFaceEnrollNoticeNum + mTeacherVerifyNoticeNum + mJoinClassBusNoticeNum ;
                if (n > 0) {
                    if (n > 99)
                        tvNewNoticNum.setText("99+");
                    else
                        tvNewNoticNum.setText(String.valueOf(n));
                    tvNewNoticNum.setVisibility(View.VISIBLE);
                } else
                    tvNewNoticNum.setVisibility(View.GONE);

                // Storing 0 keeps the cleared count after a restart; CommandReceiver reads the
                // same key when code 2 arrives.
                SharedPreferences.Editor editor = mSP.edit();
                editor.putInt("SN_NOTICE_NUM", mSnNoticeNum);
                editor.commit();

                Intent intent = new Intent(MainActivity.this,SignInApprovalActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        //进入异常签到审批
        Button btnExceptionSignInApproval = (Button) view.findViewById(R.id.btn_exception_signin_approval);
        btnExceptionSignInApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //清除异常签到消息条数并显示到界面上
                mExceptionSnNoticeNum = 0;
                tvExSnApprovalNoticNum.setVisibility(View.GONE);
                int n = mSystemNoticeNum + mSnNoticeNum + mExceptionSnNoticeNum +
                        mExceptionTempNoticeNum + mFaceEnrollNoticeNum + mTeacherVerifyNoticeNum + mJoinClassBusNoticeNum ;
                if (n > 0) {
                    if (n > 99)
                        tvNewNoticNum.setText("99+");
                    else
                        tvNewNoticNum.setText(String.valueOf(n));
                    tvNewNoticNum.setVisibility(View.VISIBLE);
                } else
                    tvNewNoticNum.setVisibility(View.GONE);

                SharedPreferences.Editor editor = mSP.edit();
                editor.putInt("EXCEPTION_SN_NOTICE_NUM", mExceptionSnNoticeNum);
                editor.commit();

                Intent intent = new Intent(MainActivity.this,ExSignInApprovalActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        //人脸修改审批消息条数
        Button btnFaceEnrollApproval = (Button) view.findViewById(R.id.btn_face_update_approval);
        btnFaceEnrollApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //清除修改人脸审批消息条数并显示到界面上
                mFaceEnrollNoticeNum = 0;
                tvFaceEnrollApprovalNoticNum.setVisibility(View.GONE);
                int n = mSystemNoticeNum + mSnNoticeNum + mExceptionSnNoticeNum +
                        mExceptionTempNoticeNum + mFaceEnrollNoticeNum + mTeacherVerifyNoticeNum + mJoinClassBusNoticeNum ;
                if (n > 0) {
                    if (n > 99)
                        tvNewNoticNum.setText("99+");
                    else
                        tvNewNoticNum.setText(String.valueOf(n));
                    tvNewNoticNum.setVisibility(View.VISIBLE);
                } else
                    tvNewNoticNum.setVisibility(View.GONE);

                SharedPreferences.Editor editor = mSP.edit();
                editor.putInt("FACE_ENROLL_NOTICE_NUM", mFaceEnrollNoticeNum);
                editor.commit();

                Intent intent = new Intent(MainActivity.this,FaceEnrollApprovalActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        //教师认证审批消息条数
        Button btnTeacherVerifyApproval = (Button) view.findViewById(R.id.btn_become_teacher_approval);
        btnTeacherVerifyApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //清除教师认证审批消息条数并显示到界面上
                mTeacherVerifyNoticeNum = 0;
                tvTeacherVerifyApprovalNoticNum.setVisibility(View.GONE);
                int n = mSystemNoticeNum + mSnNoticeNum + mExceptionSnNoticeNum +
                        mExceptionTempNoticeNum + mFaceEnrollNoticeNum + mTeacherVerifyNoticeNum + mJoinClassBusNoticeNum ;
                if (n > 0) {
                    if (n > 99)
                        tvNewNoticNum.setText("99+");
                    else
                        tvNewNoticNum.setText(String.valueOf(n));
                    tvNewNoticNum.setVisibility(View.VISIBLE);
                } else
                    tvNewNoticNum.setVisibility(View.GONE);

                SharedPreferences.Editor editor = mSP.edit();
                editor.putInt("TEACHER_VERIFY_NOTICE_NUM", mTeacherVerifyNoticeNum);
                editor.commit();

                Intent intent = new Intent(MainActivity.this,TeacherVerifyApprovalActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        //加入班级/巴士班审批消息条数
        Button btnJoinClassBusApproval = (Button) view.findViewById(R.id.btn_join_class_bus_approval);
        btnJoinClassBusApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //清除加入班级或者巴士审批消息条数并显示到界面上
                mJoinClassBusNoticeNum = 0;
                tvJoinClassBusApprovalNoticNum.setVisibility(View.GONE);
                int n = mSystemNoticeNum + mSnNoticeNum + mExceptionSnNoticeNum +
                        mExceptionTempNoticeNum + mFaceEnrollNoticeNum + mTeacherVerifyNoticeNum + mJoinClassBusNoticeNum ;
                if (n > 0) {
                    if (n > 99)
                        tvNewNoticNum.setText("99+");
                    else
                        tvNewNoticNum.setText(String.valueOf(n));
                    tvNewNoticNum.setVisibility(View.VISIBLE);
                } else
                    tvNewNoticNum.setVisibility(View.GONE);

                SharedPreferences.Editor editor = mSP.edit();
                editor.putInt("JOIN_CLASS_BUS_NOTICE_NUM", mJoinClassBusNoticeNum);
                editor.commit();

                // Reuses the teacher-verify approval screen; the Type extra of 1 is what separates
                // the join class/bus list from the plain teacher-verify call, which passes no
                // Type.
                Intent intent = new Intent(MainActivity.this,TeacherVerifyApprovalActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Type", 1);
                startActivity(intent);
            }
        });

        //异常体温申请消息
        Button btnExceptionTemperature = (Button) view.findViewById(R.id.btn_exception_temperature);
        btnExceptionTemperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //清除异常体温消息条数并显示到界面上
                mExceptionTempNoticeNum = 0;
                tvExTempApprovalNoticNum.setVisibility(View.GONE);
                int n = mSystemNoticeNum + mSnNoticeNum + mExceptionSnNoticeNum +
                        mExceptionTempNoticeNum + mFaceEnrollNoticeNum + mTeacherVerifyNoticeNum + mJoinClassBusNoticeNum ;
                if (n > 0) {
                    if (n > 99)
                        tvNewNoticNum.setText("99+");
                    else
                        tvNewNoticNum.setText(String.valueOf(n));
                    tvNewNoticNum.setVisibility(View.VISIBLE);
                } else
                    tvNewNoticNum.setVisibility(View.GONE);

                SharedPreferences.Editor editor = mSP.edit();
                editor.putInt("EXCEPTION_TEMP_NOTICE_NUM", mExceptionTempNoticeNum);
                editor.commit();

                Intent intent = new Intent(MainActivity.this,ChildrenTemperatureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // The rules below run in order and later ones win; the last one shows join class/bus again
        // for any staff role even if the Teacher check hid it. Admin without Teacher: exception
        // sign-in and face change hidden, teacher verify and join class/bus visible. Teacher only:
        // face change and join class/bus visible. Guardian only: exception sign-in alone remains.
        LinearLayout llExceptionSignIn = (LinearLayout) view.findViewById(R.id.ll_ex_sign_in);
        LinearLayout llTeacherVerify = (LinearLayout) view.findViewById(R.id.ll_teacher_verify);
        LinearLayout llJoinClassBus = (LinearLayout) view.findViewById(R.id.ll_join_class_bus);
        LinearLayout llFaceEnrollChange = (LinearLayout) view.findViewById(R.id.ll_face_update);

        //没有权限的内容自动消失
        if(mAccountCode == 0) {
            llFaceEnrollChange.setVisibility(View.GONE);
            llTeacherVerify.setVisibility(View.GONE);
            llJoinClassBus.setVisibility(View.GONE);
            llExceptionSignIn.setVisibility(View.GONE);
        }
        // Exception sign-in approval needs the Guardian bit.
        if((mAccountCode & AccountCode.Guardian) == 0) {
            llExceptionSignIn.setVisibility(View.GONE);
        }
        if((mAccountCode & AccountCode.Admin) == 0 && (mAccountCode & AccountCode.SuperAdmin) == 0) {
            llTeacherVerify.setVisibility(View.GONE);
            llJoinClassBus.setVisibility(View.GONE);
        }
        if((mAccountCode & AccountCode.Teacher) == 0) {
            llFaceEnrollChange.setVisibility(View.GONE);
            llJoinClassBus.setVisibility(View.GONE);
        }

        // Overrides the earlier hides of the join class/bus row for Admin, SuperAdmin or Teacher,
        // but not the zero-code case, where none of these bits is set.
        if((mAccountCode & AccountCode.Admin) != 0 ||
                (mAccountCode & AccountCode.SuperAdmin) != 0 ||
                (mAccountCode & AccountCode.Teacher) != 0) {
            llJoinClassBus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the settings page: profile image, names and school info chosen by role, plus buttons
     * for notification settings, password change, about and logout.
     */
    private void initSubSettingView(final ViewGroup container) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.page_setting, null);
        container.addView(view);

        ivFaceImage = (ImageView) view.findViewById(R.id.iv_employee_face);
        // The image is the file StartLoginThread saves under the employee id; when none exists the
        // layout's default image stays.
        Bitmap bmpImage = FileUtil.GetImage(mContext, mEmployeeID + ".jpg");
        if(bmpImage != null) {
            ivFaceImage.setImageBitmap(bmpImage);
        }

        TextView viewEmployeeName = (TextView) view.findViewById(R.id.tv_employee_name);
        viewEmployeeName.setText(mEmployeeName);
        TextView viewAccount= (TextView) view.findViewById(R.id.tv_account);
        viewAccount.setText(mAccount);
        TextView viewChildren = (TextView) view.findViewById(R.id.tv_sn_children);
        // An empty children string shows the "without" text instead of a blank value.
        if(mChildrenName.isEmpty())
            viewChildren.setText(R.string.without);
        else
            viewChildren.setText(mChildrenName);

        LinearLayout llSnPerson = (LinearLayout) view.findViewById(R.id.ll_sn_person);
        LinearLayout llSchool = (LinearLayout) view.findViewById(R.id.ll_school);
        //隐藏学校信息
        if(mAccountCode == 0) {
            llSchool.setVisibility(View.GONE);
        }

        if((mAccountCode & AccountCode.Guardian) != 0 && (mAccountCode & AccountCode.Teacher) == 0 &&
                (mAccountCode & AccountCode.SuperAdmin) == 0 && (mAccountCode & AccountCode.Admin) == 0) {
            llSchool.setVisibility(View.GONE);
        }

        // Any staff role hides the sign-in person row and the face image and fills in the school
        // name and code loaded in onCreate.
        if((mAccountCode & AccountCode.Teacher) != 0 ||
                (mAccountCode & AccountCode.SuperAdmin) != 0 || (mAccountCode & AccountCode.Admin) != 0) {

            llSnPerson.setVisibility(View.GONE);
            ivFaceImage.setVisibility(View.GONE);

            TextView viewSchoolName = (TextView) view.findViewById(R.id.tv_school_name);
            viewSchoolName.setText(mSchoolName);
            TextView viewSchoolCode = (TextView) view.findViewById(R.id.tv_school_code);
            viewSchoolCode.setText(mSchoolCode);
        }

        Button btnMessagePost = (Button) view.findViewById(R.id.btn_message_post);
        btnMessagePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeArrivedSetting();
            }
        });

        Button btnPasswordReset = (Button) view.findViewById(R.id.btn_reset_password);
        btnPasswordReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword();
            }
        });

        Button btnAboutHR = (Button) view.findViewById(R.id.btn_about_hr);
        btnAboutHR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,AboutActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        Button btnLoginOut = (Button) view.findViewById(R.id.btn_login_out);
        btnLoginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logout asks for confirmation first; cancel leaves everything as it is.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.msg_prompt);
                builder.setMessage(R.string.msg_logout_confirm);
                builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SharedPreferences.Editor editor = mSP.edit();

                        // Clears every preference, including session, role bits and unread counts,
                        // and then puts back only PrivacyPolicy as true.
                        editor.clear();
                        editor.putBoolean("PrivacyPolicy", true);

                        editor.commit();

                        dialog.dismiss();
                        // The activity finishes before the login screen starts; CLEAR_TOP removes
                        // any existing instances above the login screen in the task.
                        finish();

                        Intent intent = new Intent(MainActivity.this,UserLoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }
                });
                builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Disables the tab of the shown page and enables the other three, setting both the
     * ImageButtonText and its inner imageViewbutton, so the current tab does not react to taps.
     * Indices outside 0 to 3 leave all buttons unchanged.
     */
    private void updateControls(int pageIndex){

        switch(pageIndex) {
            case 0:
                btnMainHome.imageViewbutton.setEnabled(false);
                btnMainFlow.imageViewbutton.setEnabled(true);
                btnMainNotice.imageViewbutton.setEnabled(true);
                btnMainSetting.imageViewbutton.setEnabled(true);

                btnMainHome.setEnabled(false);
                btnMainFlow.setEnabled(true);
                btnMainNotice.setEnabled(true);
                btnMainSetting.setEnabled(true);
                break;
            case 1:
                btnMainHome.setEnabled(true);
                btnMainFlow.setEnabled(false);
                btnMainNotice.setEnabled(true);
                btnMainSetting.setEnabled(true);

                btnMainHome.imageViewbutton.setEnabled(true);
                btnMainFlow.imageViewbutton.setEnabled(false);
                btnMainNotice.imageViewbutton.setEnabled(true);
                btnMainSetting.imageViewbutton.setEnabled(true);
                break;
            case 2:
                btnMainHome.setEnabled(true);
                btnMainFlow.setEnabled(true);
                btnMainNotice.setEnabled(false);
                btnMainSetting.setEnabled(true);

                btnMainHome.imageViewbutton.setEnabled(true);
                btnMainFlow.imageViewbutton.setEnabled(true);
                btnMainNotice.imageViewbutton.setEnabled(false);
                btnMainSetting.imageViewbutton.setEnabled(true);
                break;
            case 3:
                btnMainHome.setEnabled(true);
                btnMainFlow.setEnabled(true);
                btnMainNotice.setEnabled(true);
                btnMainSetting.setEnabled(false);

                btnMainHome.imageViewbutton.setEnabled(true);
                btnMainFlow.imageViewbutton.setEnabled(true);
                btnMainNotice.imageViewbutton.setEnabled(true);
                btnMainSetting.imageViewbutton.setEnabled(false);
                break;

            default:
                break;
        }

    }

    /**
     * Informational dialog with one OK button; used for the not-enrolled and not-bound messages.
     */
    private void FaceIdentifyDialogPrompt(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_prompt);
        builder.setMessage(str);
        builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Confirmation before re-registering a face; OK opens FaceRegistrationTipsActivity with plain
     * startActivity and NEW_TASK, unlike the first-enrolment path, which uses the FACE_ENROLL
     * request code.
     */
    private void FaceEnrollDialogPrompt(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_prompt);
        builder.setMessage(str);
        builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(MainActivity.this,FaceRegistrationTipsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Dispatches on the request code: face enrolment reloads the image whatever the result code,
     * while SN binding and teacher verify re-login only when the child returns RESULT_FIRST_USER.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the saved face image by the same employee-id file name used in initSubSettingView.
        if(requestCode == FACE_ENROLL) {
            Bitmap bmpImage = FileUtil.GetImage(mContext, mEmployeeID + ".jpg");
            if (bmpImage != null) {
                ivFaceImage.setImageBitmap(bmpImage);
            }
        } else if(requestCode == SN_BIND) {
            // Re-login refreshes roles and schools and then posts REINIT, so the pages are rebuilt
            // with the new role bits.
            if(resultCode == RESULT_FIRST_USER)
            {
                new Thread(new MainActivity.StartLoginThread()).start();
            }
        } else if(requestCode == TEACHER_VERIFY) {
            if(resultCode == RESULT_FIRST_USER)
            {
                new Thread(new MainActivity.StartLoginThread()).start();
            }
        }
    }

    /**
     * Back finishes the activity and still passes the event to super; focus and camera keys are
     * consumed by returning true; menu opens the options menu before the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            super.openOptionsMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returning true marks the down event as handled; dispatchTouchEvent returns the detector's
     * result as its own.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * A horizontal travel of more than 120 pixels between the down and up events changes the page
     * by one; shorter swipes return false. Unlike the tabs, this uses showNext and showPrevious,
     * which step from the flipper's current child, so pageIndex has to stay equal to that child.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if(e1.getX()- e2.getX() > 120){
            // 当手指是从屏幕右边滑向左边时
            pageIndex ++;
            // pageIndex is advanced first and rolled back if it reaches pages. Example: on page 3
            // of 4 a right-to-left swipe makes it 4, 4 < 4 fails, so it returns to 3 and nothing
            // moves.
            if (pageIndex < pages) {
                vfMain.setInAnimation(leftInAnimation);
                vfMain.setOutAnimation(leftOutAnimation);
                vfMain.showNext();
                updateControls(pageIndex);
                return true;
            }
            pageIndex --;
            return true;
        }
        else if(e1.getX()- e2.getX() < -120){
            // 当手指是从屏幕左边滑向右边时
            pageIndex --;
            // Swiping right on page 0 makes pageIndex -1, which fails the check, so it is reset to
            // 0 and the flipper does not move.
            if (pageIndex >= 0 ) {
                vfMain.setInAnimation(rightInAnimation);
                vfMain.setOutAnimation(rightOutAnimation);
                vfMain.showPrevious();
                updateControls(pageIndex);
                return true;
            }
            pageIndex = 0;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * The normal view hierarchy gets the event first, so buttons still respond, and then the
     * detector sees it too, so a fling over a button can still switch pages. The detector's
     * result, not the views', is returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        return detector.onTouchEvent(event);
    }

    /**
     * Called from super.dispatchTouchEvent for events no view consumes; it also routes them to the
     * detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /**
     * Shows the password dialog; validation runs in the OK handler, and since the AlertDialog
     * closes after a button click, a failed check leaves only a toast and the user must reopen the
     * dialog.
     */
    private void setPassword()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.password_setting, null);
        final EditText tbOldPassword = (EditText) view.findViewById(R.id.tbOldPassword);
        final EditText tbPassword = (EditText) view.findViewById(R.id.tbPassword);
        final EditText tbPasswordAgain = (EditText) view.findViewById(R.id.tbPasswordAgain);

        builder.setView(view);
        builder.setTitle(R.string.msg_password_title);
        builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Checks run in order: missing old password, both new fields empty, then
                    // mismatch. One empty new field and one filled field fails as a mismatch.
                    if(tbOldPassword.getText().toString().isEmpty()) {
                        showToast(R.string.msg_input_old_password_empty);
                    }
                    else if(tbPassword.getText().toString().isEmpty() &&
                            tbPasswordAgain.getText().toString().isEmpty()) {
                        showToast(R.string.msg_input_password_empty);
                    } else if(!tbPassword.getText().toString().equals(tbPasswordAgain.getText().toString())) {
                        showToast(R.string.msg_input_password_not_same);
                    } else {
                        // The plain new password is kept in mUserPassword so SetPasswordThread can
                        // store it for later re-logins; the request itself carries only the
                        // hashes.
                        pwd_encode = MD5Encoder.encode(tbPassword.getText().toString());
                        mUserPassword = tbPassword.getText().toString();
                        old_pwd_encode =MD5Encoder.encode(tbOldPassword.getText().toString());
                        new Thread(new MainActivity.SetPasswordThread()).start();
                        dialog.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Shows the sound and vibration toggles; each tap takes effect at once, is written to
     * preferences and is pushed to the shared JPush builder, so the OK button only closes the
     * dialog.
     */
    private void NoticeArrivedSetting()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.notice_arrived_setting, null);
        final Button btnVoice = (Button) view.findViewById(R.id.btn_voice_setting);
        final Button btnVibrate = (Button) view.findViewById(R.id.btn_vibrate_setting);

        // Reloaded on each opening so the toggles match what was last stored, not what onCreate
        // read.
        voice = mSP.getBoolean("NOTICE_VOICE_SETTING",true);
        vibrate = mSP.getBoolean("NOTICE_VIBRATE_SETTING",true);
        if(voice) {
            Drawable drawable = getResources().getDrawable(R.drawable.on);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnVoice.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnVoice.setCompoundDrawables(null, null, drawable, null);
        }

        if(vibrate) {
            Drawable drawable = getResources().getDrawable(R.drawable.on);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnVibrate.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnVibrate.setCompoundDrawables(null, null, drawable, null);
        }

        btnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the field, swaps the on/off icon at the button's right edge, and stores
                // the new state before updating the builder.
                voice = !voice;
                if(voice) {
                    Drawable drawable = getResources().getDrawable(R.drawable.on);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    btnVoice.setCompoundDrawables(null, null, drawable, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.off);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    btnVoice.setCompoundDrawables(null, null, drawable, null);
                }

                SharedPreferences.Editor editor = mSP.edit();
                editor.putBoolean("NOTICE_VOICE_SETTING", voice);
                editor.commit();

                // Sets or clears one bit without touching the others; for example defaults of
                // lights, sound and vibrate, toggled to no sound, keep lights and vibrate.
                if(voice) MainActivity.this.builder.notificationDefaults |= Notification.DEFAULT_SOUND;
                else MainActivity.this.builder.notificationDefaults &= ~Notification.DEFAULT_SOUND;
                JPushInterface.setPushNotificationBuilder(1, MainActivity.this.builder);
            }
        });

        btnVibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate = !vibrate;
                if(vibrate) {
                    Drawable drawable = getResources().getDrawable(R.drawable.on);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    btnVibrate.setCompoundDrawables(null, null, drawable, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.off);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    btnVibrate.setCompoundDrawables(null, null, drawable, null);
                }

                SharedPreferences.Editor editor = mSP.edit();
                editor.putBoolean("NOTICE_VIBRATE_SETTING", vibrate);
                editor.commit();

                if(vibrate) MainActivity.this.builder.notificationDefaults |= Notification.DEFAULT_VIBRATE;
                else MainActivity.this.builder.notificationDefaults &= ~Notification.DEFAULT_VIBRATE;
                JPushInterface.setPushNotificationBuilder(1, MainActivity.this.builder);
            }
        });

        builder.setView(view);
        builder.setTitle(R.string.msg_notice_setting);
        builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Lists one row per guardian school; tapping a row opens recognition with that school's
     * position in the comma-joined lists.
     */
    private void GDRSchoolSelect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        //创建一个View
        View vClassRecord = inflater.inflate(R.layout.class_select, null);
        TableLayout tl = (TableLayout) vClassRecord.findViewById(R.id.tl_record);
        // Re-read from preferences here, so the list reflects the latest login even though
        // onCreate may have left mSchoolGdrSet null.
        mSchoolGdrSet = mSP.getString("SCHOOL_NAME_GDR","").split(",");
        for (String name : mSchoolGdrSet) {
            View viewItem = inflater.inflate(R.layout.item_class, null);
            //给View设置内容
            TextView tvRecordName = (TextView) viewItem.findViewById(R.id.tvClassName);
            tvRecordName.setText(name);
            tl.addView(viewItem);

            viewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, GdrFaceIdentifyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    TextView tv = (TextView) v.findViewById(R.id.tvClassName);
                    String schoolName = tv.getText().toString();
                    // The index is found by name, case-insensitively, from the start of the array;
                    // with schools A, B, C, tapping B gives 1. With duplicate names the first
                    // match wins.
                    int index = 0;
                    for (String schoolname : mSchoolGdrSet ) {
                        if(schoolname.equalsIgnoreCase(schoolName))
                            break;
                        index ++;
                    }
                    intent.putExtra("index", index);
                    startActivity(intent);
                }
            });
        }

        builder.setView(vClassRecord);
        builder.setTitle((R.string.msg_please_click_school));
        builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Builds a picker from mListClass and passes the chosen class id to TchFaceIdentifyActivity.
     */
    private void ClassGroupSelect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] strGroup = new String[mListClass.size()];
        int index = 0;

        for(ClassManage cm : mListClass) {
            strGroup[index++] = cm.mClassName;
        }

        // The tap handler indexes mListClass when clicked, so the list must still hold the entries
        // the names were built from; a new GetClassGroupThread clears it.
        builder.setItems(strGroup, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MainActivity.this, TchFaceIdentifyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("GroupID", mListClass.get(which).mClassID);
                startActivity(intent);
            }
        });

        builder.setTitle((R.string.msg_please_click_class));
        builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Maps each push code in the Content extra to one counter; the counter is re-read from
     * preferences rather than incremented here, so whatever writes those keys owns the count.
     * Codes not listed are ignored.
     */
    private class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "Notice" action registered in onCreate reaches this receiver, and the check
            // keeps other actions out if the filter grows.
            if("Notice".equals(intent.getAction())) {
                String strMessage = intent.getStringExtra("Content");
                // Codes 1 to 5, 21, 22, 25 and 28 refresh notice-page counters and redraw with
                // NOTICE_ARRIVED; 11, 12, 23, 24 and 26 refresh workflow finish counters with
                // FINISH_NOTICE_ARRIVED; 10 starts a version check.
                if(strMessage.equals("1")) { //收到新的通知消息
                    mSystemNoticeNum = mSP.getInt("SYSTEM_NOTICE_NUM", 0) + mSP.getInt("NEW_TOPIC_NUM", 0);
                    myHandler.sendEmptyMessage(NOTICE_ARRIVED);
                } else if(strMessage.equals("2")) { //收到新的签到审批通知消息
                    mSnNoticeNum = mSP.getInt("SN_NOTICE_NUM", 0);
                    myHandler.sendEmptyMessage(NOTICE_ARRIVED);
                } else if(strMessage.equals("3")) { //收到新的异常签到审批通知消息
                    mExceptionSnNoticeNum = mSP.getInt("EXCEPTION_SN_NOTICE_NUM", 0);
                    myHandler.sendEmptyMessage(NOTICE_ARRIVED);
                } else if(strMessage.equals("4")) { //收到新的修改人脸审批通知消息
                    mFaceEnrollNoticeNum = mSP.getInt("FACE_ENROLL_NOTICE_NUM", 0);
                    myHandler.sendEmptyMessage(NOTICE_ARRIVED);
                } else if(strMessage.equals("5")) { //收到新的异常体温申请通知消息
                    mExceptionTempNoticeNum = mSP.getInt("EXCEPTION_TEMP_NOTICE_NUM", 0);
                    myHandler.sendEmptyMessage(NOTICE_ARRIVED);
                } else if(strMessage.equals("21") || strMessage.equals("22")) { //收到加入班级/巴士审批通知消息
                    // Both 21 and 22 feed the same join class/bus counter.
                    mJoinClassBusNoticeNum = mSP.getInt("JOIN_CLASS_BUS_NOTICE_NUM", 0);
                    myHandler.sendEmptyMessage(NOTICE_ARRIVED);
                } else if(strMessage.equals("25")) { //收到新的教师认证审批通知消息
                    mTeacherVerifyNoticeNum = mSP.getInt("TEACHER_VERIFY_NOTICE_NUM", 0);
                    myHandler.sendEmptyMessage(NOTICE_ARRIVED);
                } else if(strMessage.equals("10")) { //收到新的版本消息
                    // Routed through the Handler, which starts GetNewVersionCodeThread.
                    myHandler.sendEmptyMessage(NEW_VERSION_ARRIVED);
                } else if(strMessage.equals("11")) { //收到异常签到申请结果
                    mExceptionSnFinishNoticeNum = mSP.getInt("EXCEPTION_SN_FINISH_NOTICE_NUM", 0);
                    myHandler.sendEmptyMessage(FINISH_NOTICE_ARRIVED);
                } else if(strMessage.equals("12")) { //收到修改人脸申请结果
                    mFaceEnrollFinishNoticeNum = mSP.getInt("FACE_ENROLL_FINISH_NOTICE_NUM", 0);
                    myHandler.sendEmptyMessage(FINISH_NOTICE_ARRIVED);
                } else if(strMessage.equals("23")) { //收到班级消息
                    mManageClassFinishNoticeNum = mSP.getInt("MANAGE_CLASS_FINISH_NOTICE_NUM", 0);
                    myHandler.sendEmptyMessage(FINISH_NOTICE_ARRIVED);
                } else if(strMessage.equals("24")) { //收到巴士班消息
                    mManageBusFinishNoticeNum = mSP.getInt("MANAGE_BUS_FINISH_NOTICE_NUM", 0);
                    myHandler.sendEmptyMessage(FINISH_NOTICE_ARRIVED);
                } else if(strMessage.equals("26")) { //收到教师认证申请教师信息
                    // A finished teacher verification can change roles, so besides redrawing the
                    // badge this code also re-logs in, which ends in a REINIT rebuild.
                    mTeacherVerifyFinishNoticeNum = mSP.getInt("TEACHER_VERIFY_FINISH_NOTICE_NUM", 0);
                    myHandler.sendEmptyMessage(FINISH_NOTICE_ARRIVED);
                    //重新登录获取学员信息
                    new Thread(new MainActivity.StartLoginThread()).start();
                } else if(strMessage.equals("28")) { //收到系统消息
                    mSystemNoticeNum = mSP.getInt("SYSTEM_NOTICE_NUM", 0) + mSP.getInt("NEW_TOPIC_NUM", 0);
                    myHandler.sendEmptyMessage(NOTICE_ARRIVED);
                }
            }
        }
    }

    /**
     * Runs on the main thread and owns all view updates requested by the receiver and worker
     * threads; any exception inside a case is printed and dropped so one bad update does not end
     * the activity.
     */
    private class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what)
                {
                    // Rebuilds all pages from the current fields: removeAllViews drops the old
                    // pages and initView adds fresh ones, binding new badge views and returning to
                    // the home page.
                    case REINIT :
                        vfMain.removeAllViews();
                        initView();
                        break;
                    // Redraws the seven notice badges and the notice tab total from the counter
                    // fields, using the same 99+ rule as initSubNoticeView.
                    case NOTICE_ARRIVED:
                        //刷新界面
                    {
                        //显示系统通知消息条数
                        if (mSystemNoticeNum > 0) {
                            if (mSystemNoticeNum > 99)
                                tvSystemNoticNum.setText("99+");
                            else
                                tvSystemNoticNum.setText(String.valueOf(mSystemNoticeNum));
                            tvSystemNoticNum.setVisibility(View.VISIBLE);
                        } else {
                            tvSystemNoticNum.setVisibility(View.GONE);
                        }

                        //显示签到审批消息条数
                        if (mSnNoticeNum > 0) {
                            if (mSnNoticeNum > 99)
                                tvSnApprovalNoticNum.setText("99+");
                            else
                                tvSnApprovalNoticNum.setText(String.valueOf(mSnNoticeNum));
                            tvSnApprovalNoticNum.setVisibility(View.VISIBLE);
                        } else {
                            tvSnApprovalNoticNum.setVisibility(View.GONE);
                        }

                        //显示异常签到审批消息条数
                        if (mExceptionSnNoticeNum > 0) {
                            if (mExceptionSnNoticeNum > 99)
                                tvExSnApprovalNoticNum.setText("99+");
                            else
                                tvExSnApprovalNoticNum.setText(String.valueOf(mExceptionSnNoticeNum));
                            tvExSnApprovalNoticNum.setVisibility(View.VISIBLE);
                        } else {
                            tvExSnApprovalNoticNum.setVisibility(View.GONE);
                        }

                        //显示异常体温申请消息条数
                        if (mExceptionTempNoticeNum > 0) {
                            if (mExceptionTempNoticeNum > 99)
                                tvExTempApprovalNoticNum.setText("99+");
                            else
                                tvExTempApprovalNoticNum.setText(String.valueOf(mExceptionTempNoticeNum));
                            tvExTempApprovalNoticNum.setVisibility(View.VISIBLE);
                        } else {
                            tvExTempApprovalNoticNum.setVisibility(View.GONE);
                        }

                        //显示人脸修改发布消息条数
                        if (mFaceEnrollNoticeNum > 0) {
                            if (mFaceEnrollNoticeNum > 99)
                                tvFaceEnrollApprovalNoticNum.setText("99+");
                            else
                                tvFaceEnrollApprovalNoticNum.setText(String.valueOf(mFaceEnrollNoticeNum));
                            tvFaceEnrollApprovalNoticNum.setVisibility(View.VISIBLE);
                        } else {
                            tvFaceEnrollApprovalNoticNum.setVisibility(View.GONE);
                        }

                        //显示教师认证审批条数
                        if (mTeacherVerifyNoticeNum > 0)
                        {
                            if (mTeacherVerifyNoticeNum > 99)
                                tvTeacherVerifyApprovalNoticNum.setText("99+");
                            else
                                tvTeacherVerifyApprovalNoticNum.setText(String.valueOf(mTeacherVerifyNoticeNum));
                            tvTeacherVerifyApprovalNoticNum.setVisibility(View.VISIBLE);
                        } else {
                            tvTeacherVerifyApprovalNoticNum.setVisibility(View.GONE);
                        }

                        //显示加入班级/巴士审批条数
                        if (mJoinClassBusNoticeNum > 0)
                        {
                            if (mJoinClassBusNoticeNum > 99)
                                tvJoinClassBusApprovalNoticNum.setText("99+");
                            else
                                tvJoinClassBusApprovalNoticNum.setText(String.valueOf(mJoinClassBusNoticeNum));
                            tvJoinClassBusApprovalNoticNum.setVisibility(View.VISIBLE);
                        } else {
                            tvJoinClassBusApprovalNoticNum.setVisibility(View.GONE);
                        }

                        int notice_num = mSystemNoticeNum + mSnNoticeNum + mExceptionSnNoticeNum +
                                mExceptionTempNoticeNum + mFaceEnrollNoticeNum + mTeacherVerifyNoticeNum + mJoinClassBusNoticeNum ;

                        if (notice_num > 0) {
                            if (notice_num > 99)
                                tvNewNoticNum.setText("99+");
                            else
                                tvNewNoticNum.setText(String.valueOf(notice_num));
                            tvNewNoticNum.setVisibility(View.VISIBLE);
                        } else
                            tvNewNoticNum.setVisibility(View.GONE);
                    }
                        break;
                    // Redraws the five finish badges and the workflow tab total from the counter
                    // fields.
                    case FINISH_NOTICE_ARRIVED:
                    {
                        //显示异常签到消息条数
                        if (mExceptionSnFinishNoticeNum > 0) {
                            if (mExceptionSnFinishNoticeNum > 99)
                                tvExSnFinishNoticNum.setText("99+");
                            else
                                tvExSnFinishNoticNum.setText(String.valueOf(mExceptionSnFinishNoticeNum));
                            tvExSnFinishNoticNum.setVisibility(View.VISIBLE);
                        } else {
                            tvExSnFinishNoticNum.setVisibility(View.GONE);
                        }

                        //显示修改人脸审批条数
                        if (mFaceEnrollFinishNoticeNum > 0) {
                            if (mFaceEnrollFinishNoticeNum > 99)
                                tvFaceEnrollFinishNoticNum.setText("99+");
                            else
                                tvFaceEnrollFinishNoticNum.setText(String.valueOf(mFaceEnrollFinishNoticeNum));
                            tvFaceEnrollFinishNoticNum.setVisibility(View.VISIBLE);
                        } else {
                            tvFaceEnrollFinishNoticNum.setVisibility(View.GONE);
                        }

                        //教师认证申请-完成消息条数
                        if (mTeacherVerifyFinishNoticeNum > 0) {
                            if (mTeacherVerifyFinishNoticeNum > 99)
                                tvTeacherVerifyFinishNoticNum.setText("99+");
                            else
                                tvTeacherVerifyFinishNoticNum.setText(String.valueOf(mTeacherVerifyFinishNoticeNum));
                            tvTeacherVerifyFinishNoticNum.setVisibility(View.VISIBLE);
                        } else {
                            tvTeacherVerifyFinishNoticNum.setVisibility(View.GONE);
                        }

                        //班级地址申请-完成消息条数
                        if (mManageClassFinishNoticeNum > 0) {
                            if (mManageClassFinishNoticeNum > 99)
                                tvManageClassFinishNoticNum.setText("99+");
                            else
                                tvManageClassFinishNoticNum.setText(String.valueOf(mManageClassFinishNoticeNum));
                            tvManageClassFinishNoticNum.setVisibility(View.VISIBLE);
                        } else {
                            tvManageClassFinishNoticNum.setVisibility(View.GONE);
                        }

                        //巴士班管理-完成消息条数
                        if (mManageBusFinishNoticeNum > 0) {
                            if (mManageBusFinishNoticeNum > 99)
                                tvManageBusFinishNoticNum.setText("99+");
                            else
                                tvManageBusFinishNoticNum.setText(String.valueOf(mManageBusFinishNoticeNum));
                            tvManageBusFinishNoticNum.setVisibility(View.VISIBLE);
                        } else {
                            tvManageBusFinishNoticNum.setVisibility(View.GONE);
                        }

                        int finish_notice_num = mExceptionSnFinishNoticeNum
                                + mFaceEnrollFinishNoticeNum + mTeacherVerifyFinishNoticeNum
                                + mManageClassFinishNoticeNum + mManageBusFinishNoticeNum ;

                        if (finish_notice_num > 0) {
                            if (finish_notice_num > 99)
                                tvFinishNoticNum.setText("99+");
                            else
                                tvFinishNoticNum.setText(String.valueOf(finish_notice_num));
                            tvFinishNoticNum.setVisibility(View.VISIBLE);
                        } else
                            tvFinishNoticNum.setVisibility(View.GONE);
                    }
                        break;
                    // The version check runs on its own thread and comes back as
                    // GET_VERSION_CODE_SUCCESS.
                    case NEW_VERSION_ARRIVED:
                        //检查新版本
                        new Thread(new MainActivity.GetNewVersionCodeThread()).start();
                        break;
                    // Reached only when the server version code parsed above zero;
                    // doVersionUpgrade still decides whether to prompt.
                    case GET_VERSION_CODE_SUCCESS:
                        doVersionUpgrade();
                        break;
                    case MSG_NETWORK_EXCEPTION:
                        showToast(R.string.msg_network_exception);
                        break;
                    case SET_PASSWORD_ERROR:
                        showToast(R.string.msg_password_setting_fail);
                        break;
                    case SET_PASSWORD_SUCCESS:
                        showToast(R.string.msg_password_setting_success);
                        break;
                    // Closes the progress shown by GetClassGroupThread, then chooses by list size.
                    case GET_CLASS_GROUP_SUCCESS:
                        hideProgress();
                        // One class opens recognition directly, several open the picker, and an
                        // empty list shows the no-class toast.
                        if(mListClass.size() == 1) {
                            Intent intent = new Intent(MainActivity.this, TchFaceIdentifyActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("GroupID", mListClass.get(0).mClassID);
                            startActivity(intent);
                        } else if(mListClass.size() > 1) {
                            //选择班级/巴士班
                            ClassGroupSelect();
                        } else if(mListClass.size() == 0) {
                            showToast(R.string.msg_no_class);
                        }
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the teacher's class or bus groups and fills mListClass; success and failure both end
     * as Handler messages.
     */
    private class GetClassGroupThread implements  Runnable {
        public void run() {
            try
            {
                // Cleared first so a failed or partial parse never leaves classes from an earlier
                // request.
                mListClass.clear();
                // The matching hideProgress runs in MyHandler on success or in the catch block
                // here on failure.
                MainActivity.this.showProgress(R.string.msg_data_reading);
                String strUrlRequest;
                String strRequestResult;
                // Example: the bus button gives the base URL plus "&level=4", the teacher button
                // "&level=3".
                if(mIsBus) {
                    strUrlRequest = mRecordGetUrl + "&level=4";
                }
                else {
                    strUrlRequest = mRecordGetUrl + "&level=3";
                }
                strRequestResult = HttpSend.get(strUrlRequest);
                // JsonParse appends into the shared list; GET_CLASS_GROUP_SUCCESS is posted only
                // if no exception was thrown.
                JsonParse.getClassList(strRequestResult, mListClass);
                myHandler.sendEmptyMessage(GET_CLASS_GROUP_SUCCESS);
            } catch (Exception e) {
                MainActivity.this.hideProgress();
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs in again with the stored credentials, merges role and school data from every login
     * entry into preferences, downloads the face image, and posts REINIT. Any exception posts
     * MSG_NETWORK_EXCEPTION.
     */
    private class StartLoginThread implements  Runnable {

        public void run() {
            try {

                // Credentials come from preferences, where the login screen and SetPasswordThread
                // keep USER_NAME and USER_PASSWORD.
                mUserName = mSP.getString("USER_NAME", "");
                mUserPassword = mSP.getString("USER_PASSWORD", "");

                mHRLoginURL = "http://203.0.113.10:6080/Account/Login";
                mGetEmployeeInfoURL = "http://203.0.113.10:6080/Guardian/Get";

                showProgress(R.string.msg_logining);

                SharedPreferences.Editor editor = mSP.edit();
                mLoginList.clear();

                // The account name is URI-encoded and the password is sent as its MD5 hash.
                String strUrlRequest = mHRLoginURL + "?account=" + URIencode.encodeURIComponent(mUserName) + "&Password=" + MD5Encoder.encode(mUserPassword);
                String strRequestResult = HttpSend.post(strUrlRequest, null);
                // Proceeds only when parsing succeeds and entry 0 has an employee id; otherwise
                // nothing but the empty editor is committed.
                if (JsonParse.getLoginInfo(strRequestResult, mLoginList) && !mLoginList.get(0).EmployeeID.isEmpty()) {

                    // Employee details are fetched with entry 0's token.
                    strRequestResult = HttpSend.get(mGetEmployeeInfoURL + "?Token=" + URIencode.encodeURIComponent(mLoginList.get(0).Token));
                    employee = new HrEmployee();
                    if (JsonParse.getEmployeeInfo(strRequestResult, employee)) {
                        // Reset before the loop because the code is rebuilt as the OR of every
                        // entry's bits.
                        mAccountCode = 0;
                        LoginInfo loginInfo;
                        String strAppIdList = "";
                        String strEmployeeID= "";
                        String strSchoolName = "";
                        String strHRToken = "";
                        String strFaceToken = "";

                        // Marks the session as logged in once the employee record parsed.
                        editor.putInt("LOGIN_STATUS", CommonData.LOGIN_STATUS.ON.ordinal());

                        for (int i = 0; i < mLoginList.size(); i++) {
                            loginInfo = mLoginList.get(i);

                            //教师相关权限
                            if ((loginInfo.mAccountCode & AccountCode.SuperAdmin) != 0 || (loginInfo.mAccountCode & AccountCode.Admin) != 0 ||
                                    (loginInfo.mAccountCode & AccountCode.Teacher) != 0) {
                                // Every staff entry writes the same TCH keys, so with several
                                // staff entries the last one in mLoginList wins; EMPLOYEE_ID is
                                // written again after the loop from the employee record.
                                editor.putString("APPID_TCH", loginInfo.AppID);
                                editor.putString("FACE_TOKEN_TCH", loginInfo.AppToken);
                                editor.putString("SCHOOL_NAME_TCH", loginInfo.mSchoolName);
                                editor.putString("SCHOOL_CODE_TCH", loginInfo.mSchoolCode);
                                editor.putString("EMPLOYEE_ID", loginInfo.EmployeeID);
                                mSchoolName =  loginInfo.mSchoolName;
                                mSchoolCode =  loginInfo.mSchoolCode;

                            }

                            //家长权限，按学校拼接成以逗号分隔的列表
                            if ((loginInfo.mAccountCode & AccountCode.Guardian) != 0) {
                                // Each guardian entry appends to five parallel lists, so position
                                // i in APPID_GDR, FACE_TOKEN_GDR, HR_TOKEN_GDR, SCHOOL_NAME_GDR
                                // and EMPLOYEE_ID_GDR describes the same school.
                                strAppIdList = strAppIdList + loginInfo.AppID + ",";
                                strFaceToken = strFaceToken + loginInfo.AppToken + ",";
                                strHRToken = strHRToken + loginInfo.Token + ",";
                                strSchoolName = strSchoolName + loginInfo.mSchoolName + ",";
                                strEmployeeID = strEmployeeID + loginInfo.EmployeeID + ",";

                            }

                            // Example: Teacher from one entry and Guardian from another give
                            // Teacher plus Guardian, which shows both the staff and guardian rows
                            // after REINIT.
                            mAccountCode = mAccountCode | loginInfo.mAccountCode;
                            // Rewritten on each pass, so after the loop HR_TOKEN holds the last
                            // entry's token.
                            editor.putString("HR_TOKEN", loginInfo.Token);

                        }
                        // Drops the trailing comma from all five lists at once; for example "a,b,"
                        // becomes "a,b". With no guardian entry the lists stay empty and nothing
                        // is trimmed.
                        if (strAppIdList != "") {
                            strAppIdList = strAppIdList.substring(0, strAppIdList.length() - 1);
                            strFaceToken = strFaceToken.substring(0, strFaceToken.length() - 1);
                            strHRToken = strHRToken.substring(0, strHRToken.length() - 1);
                            strSchoolName = strSchoolName.substring(0, strSchoolName.length() - 1);
                            strEmployeeID = strEmployeeID.substring(0, strEmployeeID.length() - 1);
                        }
                        // Written even when empty, in which case the guardian face buttons show
                        // the not-bound prompt.
                        editor.putString("APPID_GDR", strAppIdList);
                        editor.putString("FACE_TOKEN_GDR", strFaceToken);
                        editor.putString("HR_TOKEN_GDR", strHRToken);
                        editor.putString("SCHOOL_NAME_GDR", strSchoolName);
                        editor.putString("EMPLOYEE_ID_GDR", strEmployeeID);

                        editor.putInt("ACCOUNT_CODE", mAccountCode);
                        editor.putString("PERSON_ID", employee.mIOSPersonID);
                        editor.putString("PERSON_CARD_ID", employee.mCardID);
                        editor.putString("EMPLOYEE_NAME", employee.mEmployeeName);
                        editor.putString("EMPLOYEE_ID", employee.mEmployeeID);

                        String childrenName = "";
                        // Children come as comma-separated "id:name" pairs and only the names are
                        // kept; "1:nameA,2:nameB" becomes "nameA,nameB". A pair without a colon
                        // would throw and end the login as a network error.
                        if (!employee.mChildren.isEmpty()) {
                            String[] listChildren = employee.mChildren.split(",");
                            for (int i = 0; i < listChildren.length; i++) {
                                childrenName += listChildren[i].split(":")[1] + ",";
                            }
                            childrenName = childrenName.substring(0, childrenName.length() - 1);
                            editor.putString("CHILDREN_NAME", childrenName);
                        }
                        // The REINIT rebuild shows the children row from this field, not from
                        // preferences.
                        mChildrenName = childrenName;

                        // A non-empty person id is taken as proof that a face is enrolled, which
                        // gates the guardian recognition button.
                        if (!employee.mIOSPersonID.isEmpty()) {
                            editor.putBoolean("IS_HAVE_ENROLL", true);
                        } else {
                            editor.putBoolean("IS_HAVE_ENROLL", false);
                        }

                        // Only the first URL of a comma-separated list is downloaded and saved as
                        // the employee-id file; any download failure is swallowed, leaving the
                        // previously saved image.
                        if (!employee.mImageUrl.isEmpty()) {
                            try {
                                URL url = null;
                                String[] imageList = employee.mImageUrl.split(",");
                                if (imageList.length > 0) {
                                    url = new URL(imageList[0]);
                                }

                                if (url != null) {
                                    Bitmap bmpImage = BitmapFactory.decodeStream(url.openStream());
                                    FileUtil.SaveImage(MainActivity.this.mContext, bmpImage, employee.mEmployeeID + ".jpg");
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            // Used only when entry 0 has no image: the other entries are queried
                            // in order, each overwriting IS_HAVE_ENROLL, and the loop stops after
                            // the first image that downloads and saves without an exception.
                            if(mLoginList.size() > 1) {
                                for (int i=1; i < mLoginList.size(); i++){
                                    strRequestResult = HttpSend.get(mGetEmployeeInfoURL + "?Token=" + URIencode.encodeURIComponent(mLoginList.get(i).Token));
                                    employee = new HrEmployee();
                                    JsonParse.getEmployeeInfo(strRequestResult, employee);
                                    if (!employee.mIOSPersonID.isEmpty()) {
                                        editor.putBoolean("IS_HAVE_ENROLL", true);
                                    } else {
                                        editor.putBoolean("IS_HAVE_ENROLL", false);
                                    }

                                    if (!employee.mImageUrl.isEmpty()) {
                                        try {
                                            URL url = null;
                                            String[] imageList = employee.mImageUrl.split(",");
                                            if (imageList.length > 0) {
                                                url = new URL(imageList[0]);
                                            }

                                            if (url != null) {
                                                Bitmap bmpImage = BitmapFactory.decodeStream(url.openStream());
                                                FileUtil.SaveImage(MainActivity.this.mContext, bmpImage, employee.mEmployeeID + ".jpg");
                                            }
                                            // The break is inside the try, so a failed download
                                            // moves on to the next entry.
                                            break;
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }
                        }

                        // Posted before the editor is committed; the rebuild reads the fields set
                        // above (mAccountCode, mSchoolName, mSchoolCode, mChildrenName) rather
                        // than preferences.
                        myHandler.sendEmptyMessage(REINIT);

                        MainActivity.this.hideProgress();
                    }
                }
                // Runs whether or not the login succeeded; on failure the editor holds no changes.
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
            }
            // Reached on every path, including after an exception, so the login progress is
            // closed.
            MainActivity.this.hideProgress();
        }
    }

    //重置密码
    private class SetPasswordThread implements  Runnable {
        /**
         * Sends the old and new password hashes with the start-up token; success is recognised by
         * a response code of "0", and only then is the new plain password stored for later
         * re-logins.
         */
        public void run() {
            try {
                showProgress(R.string.msg_commiting);
                SharedPreferences.Editor editor = mSP.edit();

                String strUrlRequest = "http://203.0.113.10:6080/Account/ChangePassword?Token=" + URIencode.encodeURIComponent(mHRToken);
                // Any code other than "0" posts SET_PASSWORD_ERROR; an exception from the request
                // or parse posts MSG_NETWORK_EXCEPTION instead.
                if(JsonParse.getCode(HttpSend.get(strUrlRequest + "&OldPassword=" + old_pwd_encode + "&newPassword=" + pwd_encode)).equals("0")) {
                    editor.putString("USER_PASSWORD", mUserPassword);
                    editor.commit();
                    myHandler.sendEmptyMessage(SET_PASSWORD_SUCCESS);
                } else {
                    myHandler.sendEmptyMessage(SET_PASSWORD_ERROR);
                }
            } catch(Exception e) {
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
            }
            hideProgress();
        }
    }

    /**
     * Compares the server version code with the local one and prompts only when the server is
     * newer and the APK size is known.
     */
    private void doVersionUpgrade()
    {
        mLocalVersionCode = getVerCode(this);
        res = getResources();
        // res and config are assigned here, so doNewVersionUpdate, downFile and update rely on
        // this method having run; Config copies the three update-server fields.
        config = new Config(UPDATE_SERVER, UPDATE_APKNAME, UPDATE_VERJSON);
        // Example: server "1.3.0" gives 10300 and local "1.2.5" gives 10205; 10300 > 10205, so
        // with a positive newSize the flag is set and the dialog appears. A newSize of 0 or -1
        // suppresses the prompt.
        if (mServerVersionCode > mLocalVersionCode && newSize > 0) {
            SharedPreferences.Editor editor = mSP.edit();
            editor.putBoolean("NEW_VERSION_FIND", true);
            editor.commit();
            doNewVersionUpdate();
        }
    }

    //检查是否有新版本
    private class GetNewVersionCodeThread implements  Runnable {
        /**
         * Reads the server version, and if it parsed, the APK size, then hands over to the UI
         * thread; a failure only prints the stack trace.
         */
        public void run() {
            try {
                mServerVersionCode = getServerVerCode(UPDATE_SERVER, UPDATE_VERJSON);
                // Zero means the version text could not be read or parsed, so nothing is posted
                // and no prompt appears.
                if(mServerVersionCode > 0) {
                    newSize = getServerFileLength(UPDATE_SERVER+UPDATE_APKNAME);
                    myHandler.sendEmptyMessage(GET_VERSION_CODE_SUCCESS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Snapshot of the update server base, APK name and version file name, taken in
     * doVersionUpgrade and read by downFile and update.
     */
    private class Config {
        public String UPDATE_APKNAME;
        public String UPDATE_SERVER;
        public String UPDATE_VERJSON;

        public Config(String update_server, String update_apkname, String update_verjson)
        {
            UPDATE_APKNAME = update_apkname;
            UPDATE_SERVER = update_server;
            UPDATE_VERJSON = update_verjson;
        }

        public String getUPDATE_SERVER() { return UPDATE_SERVER; }
        public void	setUPDATE_SERVER(String uPDATE_SERVER) { UPDATE_SERVER = uPDATE_SERVER; }
        public String getUPDATE_APKNAME() {	return UPDATE_APKNAME;	}
        public void setUPDATE_APKNAME(String uPDATE_APKNAME) { UPDATE_APKNAME = uPDATE_APKNAME; }
        public String getUPDATE_VERJSON() {	return UPDATE_VERJSON; }
        public void	setUPDATE_VERJSON(String uPDATE_VERJSON) {	UPDATE_VERJSON = uPDATE_VERJSON;	}
    }

    /**
     * config and res stay null until doVersionUpgrade runs.
     */
    Config config;
    Resources res;
    /**
     * Created in the upgrade dialog's OK handler just before downFile shows it.
     */
    ProgressDialog pBar;
    /**
     * Created on the main thread, so down() uses it to move the install step back onto the UI
     * thread.
     */
    Handler handler = new Handler();
    String newVerName = "";
    /**
     * Set from the server's declared APK length; it can be -1 when the server does not state a
     * length, which keeps doVersionUpgrade from prompting.
     */
    int newSize = 0;
    /**
     * The three parts are joined by plain concatenation, so UPDATE_SERVER has to end with a slash.
     */
    String UPDATE_SERVER = "http://update.example/download/FaceSN/";
    String UPDATE_APKNAME = "FaceSN.apk";
    String UPDATE_VERJSON = "ver.txt";

    /**
     * 获取本地app的版本号，由版本名称前三段数字各占两位拼接而成
     */
    public static int getVerCode(Context context)
    {
        // Each dotted part is weighted by 100 to the power (2 - position): "1.2.3" gives 10000 +
        // 200 + 3 = 10203 and "2.10" gives 21000. A fourth part adds a fraction that the int cast
        // drops. Parts must stay below 100 for codes to order correctly, as "1.100" gives 20000
        // like "2.0". A non-numeric part throws NumberFormatException, which is not caught here.
        double versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String[] versionNames = packageInfo.versionName.split("\\.");
            for (int i=0; versionNames != null && i < versionNames.length; i++) {
                // The same formula as getServerVerCode, which keeps local and server codes
                // comparable.
                versionCode += Integer.parseInt(versionNames[i]) * Math.pow(100, 2-i);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return (int)versionCode;
    }

    /**
     * 获取本地app的版本名称，name就是1.0，1.1 ，1.2
     */
    private static String getVerName(Context context)
    {
        // Returns an empty string if the package lookup fails.
        String verName="";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return verName;
    }

    /** 获取服务器apk大小 **/
    private int getServerFileLength( String strURL)  {
        // Any failure gives 0, and the long length is cast to int.
        long fileLenth = 0;
        try {
            fileLenth = getContentLength(strURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int)fileLenth;
    }

    /** 获取服务器版本号 **/
    private int getServerVerCode(String apk_server_url, String ver_json_url ) {
        //获取服务器版本号
        double versionCode = 0;
        // Reads the version text, strips line breaks, keeps it as newVerName for the prompt, and
        // encodes it like getVerCode. An empty or non-numeric text throws inside the try and gives
        // 0; for example an empty body splits into one empty part and parseInt fails.
        try {
            // getContent appends a newline after each line, so stripping CR and LF is what turns
            // "1.3.0\n" into a parsable "1.3.0".
            String s = getContent(apk_server_url+ver_json_url).replaceAll("\r|\n", "");
            newVerName = s;
            String[] versionNames = s.split("\\.");
            for (int i=0; versionNames != null && i < versionNames.length; i++) {
                versionCode += Integer.parseInt(versionNames[i]) * Math.pow(100, 2-i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int)versionCode;
    }

    /**
     * Builds the prompt from string resources, the current version name and the server's
     * newVerName; both buttons clear NEW_VERSION_FIND, so the check does not restart at launch
     * once the user has answered.
     */
    private void doNewVersionUpdate(){
        int verCode = getVerCode(this);
        String verName = getVerName(this);
        StringBuffer sb = new StringBuffer();
        sb.append(res.getString(R.string.msg_system_upgrade_current_version));
        sb.append(verName);
        sb.append(res.getString(R.string.msg_system_upgrade_new_version_prompt_1));

        sb.append(newVerName);
        sb.append(res.getString(R.string.msg_system_upgrade_new_version_prompt_2));
        // Uses mContext and res, which doVersionUpgrade set up before calling here.
        Dialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.msg_system_upgrade_title).setMessage(sb.toString())
                .setPositiveButton(R.string.msg_system_upgrade_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Cleared before downloading, so a failed download is not retried at the
                        // next launch unless a new version message arrives.
                        SharedPreferences.Editor editor = mSP.edit();
                        editor.putBoolean("NEW_VERSION_FIND", false);
                        editor.commit();

                        pBar = new ProgressDialog(mContext);
                        pBar.setTitle(R.string.msg_system_upgrade_progress_title);
                        pBar.setMessage(res.getString(R.string.msg_system_upgrade_progress_waiting));
                        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        // The download URL is rebuilt from config, the snapshot taken in
                        // doVersionUpgrade.
                        downFile(config.UPDATE_SERVER + config.UPDATE_APKNAME);
                    }
                })
                .setNegativeButton(R.string.msg_system_upgrade_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SharedPreferences.Editor editor = mSP.edit();
                        editor.putBoolean("NEW_VERSION_FIND", false);
                        editor.commit();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Shows the current version with a latest-version message; its OK button finishes the
     * activity.
     */
    private void notNewVersionShow() {
        int verCode = getVerCode(this);
        String verName = getVerName(this);
        StringBuffer sb = new StringBuffer();
        sb.append(res.getString(R.string.msg_system_upgrade_current_version));
        sb.append(verName);
        sb.append(res.getString(R.string.msg_system_upgrade_latest_version));
        Dialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.msg_system_upgrade_title)
                .setMessage(sb.toString())
                .setPositiveButton(R.string.msg_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        }).create();
        dialog.show();
    }


    /***
     * 下载文件
     *
     */
    private void downFile(final String url){
        // The progress dialog is shown on the calling thread before the worker thread starts
        // writing.
        pBar.show();
        new Thread(){
            public void run(){
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if(is != null){
                        // Writes to an AppUpdate folder at the root of external storage, creating
                        // it if missing; update() reads the APK back from the same path, so both
                        // must change together.
                        File file = new File(Environment.getExternalStorageDirectory(),"AppUpdate");
                        if( !file.exists() )
                            file.mkdirs();
                        File ApkFile = new File(Environment.getExternalStorageDirectory(), "AppUpdate/" + config.UPDATE_APKNAME);
                            fileOutputStream = new FileOutputStream(ApkFile);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while( (ch = is.read(buf)) != -1){
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            // Progress is scaled by newSize, not by the response's own length:
                            // with newSize 2,040,000 the divisor is 20,000, so after 1,020,000
                            // bytes the bar shows 51 and at the full size 102.
                            int progress = count / (newSize / 102);
                            System.out.println(progress);
                            pBar.setProgress(progress);
                        }
                    }
                    fileOutputStream.flush();
                    if(fileOutputStream != null){
                        fileOutputStream.close();
                    }
                    // Hands over to the UI thread once the file is flushed and closed.
                    down();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    pBar.cancel();
                    showToast(R.string.msg_network_exception);
                }catch (IOException e) {
                    e.printStackTrace();
                    pBar.cancel();
                    showToast(R.string.msg_network_exception);
                }catch (Exception e) {
                    e.printStackTrace();
                    pBar.cancel();
                    showToast(R.string.msg_network_exception);
                }
            }
        }.start();
    }

    /**
     * Posts to the main-thread handler so the progress dialog is closed and the installer started
     * on the UI thread.
     */
    private void down(){
        handler.post(new Runnable() {
            public void run() {
                pBar.cancel();
                update();
            }
        });
    }

    /***
     * 下载完成  安装文件
     *
     */
    private void update(){
        // The same path downFile writes to.
        File apkFile = new File(Environment.getExternalStorageDirectory(),
                "AppUpdate/" + config.UPDATE_APKNAME);
        // An APK whose signature does not match is deleted and reported with the network-error
        // toast instead of being opened.
        if (!isSignedBySameKey(apkFile)) {
            apkFile.delete();
            showToast(R.string.msg_network_exception);
            return;
        }
        // Opens the APK with the package-archive MIME type so the system installer handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Returns true only when the APK's package name equals this app's and its signature array
     * equals the installed one; an unreadable archive, missing signatures or any exception gives
     * false.
     */
    private boolean isSignedBySameKey(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Checks that parse results exist before comparing, since getPackageArchiveInfo
            // returns null for a file it cannot read.
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            // Arrays.equals compares the signatures element by element in order, so both sets must
            // match in count and order.
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return false;
        }
    }

    /**
     * Performs a GET and returns the body as UTF-8 text with a newline after each line; without an
     * entity it returns an empty string, and network errors propagate to the caller.
     */
    private  String getContent(String url) throws Exception {

        StringBuilder sb= new StringBuilder();
        // 根据URL请求实体
        final HttpClient client = new DefaultHttpClient();
        final HttpParams httpParams = client.getParams();
        // A 2-second connect timeout and a 3-second read timeout keep a slow update server from
        // stalling the version check for long.
        HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
        HttpConnectionParams.setSoTimeout(httpParams, 3000);
        HttpGet httpget = new HttpGet(url);
        // 获取HttpResponse
        HttpResponse response = client.execute(httpget);
        // 获取HttpEntiy
        HttpEntity entity = response.getEntity();
        // 获取返回数
        if (entity != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent(),"UTF-8"),8192);
            String line = null;
            // readLine strips the line ending, and the loop adds "\n" back, so the result always
            // ends with a newline when the body is not empty.
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            br.close();
        }
        // getServerVerCode is the caller and strips the added newlines again.
        return sb.toString();
    }


    /**
     * 获取服务器文件大小
     * @param url
     * @return
     * @throws Exception
     */
    private  long getContentLength(String url) throws Exception {

        // 根据URL请求实体
        long length=0;
        // Issues a full GET but reads only the declared length, with 3-second connect and 5-second
        // read timeouts; without an entity it returns 0, and an undeclared length comes back as
        // -1.
        final HttpClient client = new DefaultHttpClient();
        final HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        HttpGet httpget = new HttpGet(url);
        // 获取HttpResponse
        HttpResponse hp;
        hp = client.execute(httpget);
        HttpEntity entity = hp.getEntity();
        if (entity != null) {
            // This is the response header's length, not a count of bytes read, so the body is
            // never consumed here.
            length=entity.getContentLength();
        }
        return length;
    }
}
