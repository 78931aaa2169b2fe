/*
 * Shows the signed-in user's abnormal sign-in records for one chosen day in a table, and lets the
 * user open a record, create a new one or pick another day. onCreate reads the account values from
 * mSP, builds the query URL from the token, wires the buttons and starts a GetRecordThread. That
 * thread fetches and parses the day's records off the UI thread, then posts a message to
 * MyHandler, which rebuilds the table on the UI thread. Each drawn row is kept in mListIDView so
 * onActivityResult can patch its status when the detail screen returns. The new-record screen and
 * the date dialog both start a fresh fetch by changing mYearMonthDaySelect and starting a new
 * GetRecordThread.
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
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.AccountCode;
import com.lannelix.facecn.model.ExceptionSnRecord;
import com.lannelix.facecn.model.ID_Approval;
import com.lannelix.facecn.model.ID_View;
import com.lannelix.facecn.model.SignInStatus;
import com.lannelix.facecn.timewheel.MonthDaysListener;
import com.lannelix.facecn.timewheel.OnWheelChangedListener;
import com.lannelix.facecn.timewheel.StrericWheelAdapter;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.CommonData;
import com.lannelix.facecn.util.FileUtil;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ExceptionSignInActivity extends BaseActivity {
  //跳转请求码：
  public static final int SINGLE_REQUEST_CODE = 1;
  /**
   * Result from the new-record screen is acted on only when its result code equals
   * ExceptionSignInNewActivity.RESULT_CODE.
   */
  public static final int NEW_REQUEST = 3;

  // 这些是Handler用到的Message.what：
  private static final int GET_RECORD_SUCCESS = 1;
  /**
   * Message codes that GetRecordThread sends to MyHandler to report whether the fetch and parse
   * worked.
   */
  private static final int GET_RECORD_FAIL = 2;

  //配置表视图的视图ID
  private ArrayList<ID_View> mListIDView;
  private Context mContext;
  private TableLayout tlRecord;
  private List<ExceptionSnRecord> mListRecord;
  private List<ExceptionSnRecord> mListUpdateRecord;
  private Button btnRequestNew;
  private Button mBtnHrReturn;
  private Button mBtnDateSelect;

  /**
   * Query bounds rebuilt from mYearMonthDaySelect by every fetch.
   */
  private String mStartTime;
  private String mEndTime;
  /**
   * Set once in onCreate; each fetch appends StartTime and EndTime to it.
   */
  private String mRecordGetUrl;
  //登录用户的employee_id
  private String mEmployeeID;
  private int mAccountCode;
  private String mEmployeeName;
  private String mToken;
  /**
   * Selected day as text, with the year at characters 0-3, the month at 5-6 and the day from 8.
   * onDateSelect parses these positions, and the dialog writes them back zero-padded.
   */
  private String mYearMonthDaySelect;


  /**
   * Created with the activity on the main thread, so messages posted from the worker are handled
   * on the UI thread.
   */
  private Handler myHandler = new MyHandler();
  //多线程
  private class GetRecordThread implements Runnable {
    /**
     * Runs on a plain worker thread; a new instance is started for each load, date change or new
     * record.
     */
    public void run() {
      try{
        showProgress(R.string.msg_data_reading);
        // The two bounds cover the whole selected day. The space is URI-encoded because the bounds
        // are concatenated into the query string as they are.
        mStartTime = mYearMonthDaySelect + URIencode.encodeURIComponent(" ") + "00:00:00";
        mEndTime = mYearMonthDaySelect + URIencode.encodeURIComponent(" ") + "23:59:59";



        String strRcv = HttpSend.get(mRecordGetUrl + "&StartTime=" + mStartTime + "&EndTime=" + mEndTime);

        //新建请求列表
        mListRecord = new ArrayList<ExceptionSnRecord>();
        //解析返回数据填充mListRecord
        JsonParse.getExceptionSnRecord(strRcv, mListRecord);

        // mListRecord is a fresh list on every fetch, so the handler draws only the latest
        // results.
        myHandler.sendEmptyMessage(GET_RECORD_SUCCESS);

      }catch(Exception e){
        // Any network or parse exception ends here, and the table keeps whatever rows it already
        // showed.
        myHandler.sendEmptyMessage(GET_RECORD_FAIL);
        e.printStackTrace();
      }
    }

  }

  /**
   *  这是一个统一的UI update方法，用Handler发送信息来实现update UI；
   */
  private class MyHandler extends Handler {
    /**
     * Message codes other than the two below are ignored; exceptions thrown while drawing rows are
     * caught and printed.
     */
    public void handleMessage(Message msg){
      try{
        switch (msg.what) {
          //更新请求界面
          case GET_RECORD_SUCCESS:
            updateRecordTable(mListRecord, tlRecord);
            hideProgress();
            break;
          case GET_RECORD_FAIL:
            showToast(R.string.msg_can_not_access_server);
            hideProgress();
            break;
        }
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      //显示view,其中setContentView要在initviews之前
      setContentView(R.layout.request_main_view);
      mContext = this;
      mListIDView = new ArrayList<ID_View>();
      // Missing preferences fall back to account code 0 and empty strings.
      mAccountCode = mSP.getInt("ACCOUNT_CODE", 0);
      mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
      mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
      mToken = mSP.getString("HR_TOKEN", "");

      // Defaults to today. Later code reads this string by fixed character positions, so
      // CommonData.DateFormat must keep that layout.
      mYearMonthDaySelect = CommonData.DateFormat.format(new Date());
      //根据token设置获取信息的地址，准备第一次载入数据；
      mRecordGetUrl = "http://203.0.113.10:6080/Record/GetMyAbnormalRecord?Token=" + URIencode.encodeURIComponent(mToken);

      // Needs mAccountCode and mYearMonthDaySelect already set, because it hides a button and
      // labels another with them.
      initView();

      // First load, for today.
      new Thread(new GetRecordThread()).start();

    } catch (Exception e) {
      showError(e.getMessage());
    }
  }

  /**
   * Binds the buttons and the table; tlRecord is the container that updateRecordTable fills.
   */
  private void initView(){
    btnRequestNew = (Button)findViewById(R.id.btn_request_new);
    btnRequestNew.setOnClickListener(new Button.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        Intent intentNew = new Intent(ExceptionSignInActivity.this, ExceptionSignInNewActivity.class);
        // Its result is handled in onActivityResult under NEW_REQUEST.
        startActivityForResult(intentNew, NEW_REQUEST);
      }
    });

    //账户类型为8时隐藏新建按钮
    if(mAccountCode == AccountCode.Guardian)
      btnRequestNew.setVisibility(View.GONE);


    mBtnHrReturn = (Button)findViewById(R.id.btn_hr_return);
    mBtnHrReturn.setOnClickListener(new Button.OnClickListener(){
      @Override
      public void onClick(View v) {
        ExceptionSignInActivity.this.finish();
      }
    });

    //click to select date
    mBtnDateSelect = (Button)findViewById(R.id.btn_date_select);
    // Label is the prompt text followed by the selected day; it is rewritten whenever the day
    // changes.
    mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select) + mYearMonthDaySelect);
    mBtnDateSelect.setOnClickListener(new Button.OnClickListener(){
      @Override
      public void onClick(View v) {
        onDateSelect();
      }
    });

    tlRecord = (TableLayout)findViewById(R.id.tl_request_record);
  }

  @Override
  public void onResume(){
    super.onResume();
  }

  /**
   * Clears the old rows and the ID index before drawing, so a refetch never doubles rows. A null
   * or empty list shows a toast and leaves the table empty. Records are drawn from last to first,
   * so the last one parsed appears at the top.
   */
  private void updateRecordTable(List<ExceptionSnRecord> mRequestsRecord, final ViewGroup vg){
    final int rowCount;
    vg.removeAllViews();
    mListIDView.clear();
    if (mRequestsRecord == null || mRequestsRecord.size() == 0) {
      showToast(R.string.msg_no_record);
    }else{
      LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
      rowCount = mRequestsRecord.size();
      for (int i=rowCount - 1; i >= 0; i--)
      {
        //必须封为final，便于调用详细view
        final ExceptionSnRecord record = mRequestsRecord.get(i);
        // Inflated without a parent; vg.addView below attaches it.
        View view  = inflater.inflate(R.layout.exception_sn_record_row, null);
        LinearLayout layout_face = (LinearLayout)view.findViewById(R.id.layout_sn_face_image);
        // The image loads asynchronously. Any exception while setting it up is swallowed, and the
        // row is still added without a picture.
        if(!record.mFaceImageUrl.isEmpty()){
          try {
            final ImageView imageView= new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setAdjustViewBounds(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
            int left = 3, right = 3 , top = 3, bottom = 3;
            layoutParams.setMargins(left, top, right, bottom);
            imageView.setLayoutParams(layoutParams);

            // File name follows the loop index, so the record at index 2 saves as image_2.jpg.
            // Each refetch reuses the same names.
            final String picName = "image_" + i + ".jpg";
            // Glide calls onResourceReady after the download, so record.mFaceImageName is filled
            // only then.
            Glide.with(mContext).load(record.mFaceImageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
              @Override
              public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                imageView.setImageBitmap(bitmap);
                //save image in local
                FileUtil.SaveImage(mContext, bitmap, picName);
                record.mFaceImageName = picName;
              }
            });
            layout_face.addView(imageView);
          } catch (Exception e){}
        }
        //设置sn名称
        TextView tv_name = (TextView)view.findViewById(R.id.tv_sn_name);
        tv_name.setText(record.mSnName);
        //设置监护人
        TextView tv_guarder = (TextView)view.findViewById(R.id.tv_approval_guarder);
        if(!record.mGuarderNickName.isEmpty()){
          // Strips a leading child's name from the nickname; for example, child "Li" and nickname
          // "LiMum" give "Mum". If nothing is left, as with nickname "Li", the row falls back to
          // mGuarderName.
          String nickname = record.mGuarderNickName.startsWith(record.mChildrenName)
            ? record.mGuarderNickName.substring(record.mChildrenName.length(), record.mGuarderNickName.length()) : record.mGuarderNickName;
          if(!nickname.isEmpty())
            tv_guarder.setText(nickname);
          else
            tv_guarder.setText(record.mGuarderName);
        }else
          tv_guarder.setText(record.mGuarderName);
        //设置签到儿童姓名
        TextView tv_child = (TextView)view.findViewById(R.id.tv_sn_children);
        tv_child.setText(record.mChildrenName);

        //设置签到时间
        TextView tv_time = (TextView)view.findViewById(R.id.tv_sn_time);
        // Characters 11-15 hold hour and minute when mSnDateTime looks like date, separator and
        // then time, for example "08:30". A shorter string throws, and MyHandler's catch then
        // stops drawing the remaining rows.
        String sn_time = record.mSnDateTime.substring(11, 16);
        tv_time.setText(sn_time);

        //是否同意
        TextView tvAgree = (TextView)view.findViewById(R.id.tv_is_agree);
        String strApproval = "";
        // Any status besides Agree, Disagree and Cancel is shown as unknown.
        if(record.mStatus == SignInStatus.Agree)
          strApproval = getResources().getString(R.string.msg_yes);
        else if(record.mStatus == SignInStatus.Disagree)
          strApproval = getResources().getString(R.string.msg_no);
        else if(record.mStatus == SignInStatus.Cancel)
          strApproval = getResources().getString(R.string.msg_have_revoke);
        else
          strApproval = getResources().getString(R.string.msg_unknown);
        tvAgree.setText(strApproval);

        vg.addView(view);
        //设置view中信息
        ID_View id_view = new ID_View();
        // Indexed by record ID so onActivityResult can find this row's views and data after the
        // detail screen closes.
        id_view.ID = record.mRecordID;
        id_view.view = view;
        id_view.mRecord = record;
        mListIDView.add(id_view);

        //当点击这些请求的时候，点入某个具体请求界面
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // record is final so each row's listener opens the detail screen for its own record.
            Intent intentDetail = new Intent(ExceptionSignInActivity.this, ExceptionSignInDetailActivity.class);
            intentDetail.putExtra("RECORD", record);
            startActivityForResult(intentDetail, SINGLE_REQUEST_CODE);
          }
        });

      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent){
    // Only this request code reads the ID_OPERATION extra; an empty or null record ID means
    // nothing is updated.
    if(requestCode == SINGLE_REQUEST_CODE){
      //在Detail中完成点击同意或者不同意后，需要在此进行回调，调整记录对应状态
      ID_Approval idapproval = intent.getParcelableExtra("ID_OPERATION");
      if(idapproval.mRecordID == null || idapproval.mRecordID.isEmpty())
        return;
      //先找到对应的view
      for(ID_View id_view : mListIDView){
        // IDs match case-insensitively, and only the first match is updated, because of the return
        // below.
        if(id_view.ID.equalsIgnoreCase(idapproval.mRecordID)){
          //更新数据内容
          id_view.mRecord.mStatus = idapproval.mSnStatus;
          // Agree or Disagree also sets the current employee as the approver shown in the row;
          // Cancel leaves the approver as it was.
          if(idapproval.mSnStatus == SignInStatus.Agree || idapproval.mSnStatus == SignInStatus.Disagree){
            id_view.mRecord.mGuarderName = mEmployeeName;
            TextView tvGuarder = (TextView)id_view.view.findViewById(R.id.tv_approval_guarder);
            tvGuarder.setText(mEmployeeName);
          }
          // Unlike updateRecordTable, a status outside the three known values leaves this label
          // blank rather than showing unknown.
          String strApproval = "";
          if(id_view.mRecord.mStatus == SignInStatus.Agree)
            strApproval = getResources().getString(R.string.msg_yes);
          else if(id_view.mRecord.mStatus == SignInStatus.Disagree)
            strApproval = getResources().getString(R.string.msg_no);
          else if(id_view.mRecord.mStatus == SignInStatus.Cancel)
            strApproval = getResources().getString(R.string.msg_have_revoke);
          TextView tvApproval = (TextView)id_view.view.findViewById(R.id.tv_is_agree);
          tvApproval.setText(strApproval);
          return;
        }
      }
    }else if(requestCode == NEW_REQUEST && resultCode == ExceptionSignInNewActivity.RESULT_CODE){
      // After a new record is submitted, the view returns to today and reloads, because the new
      // record would fall on today's date.
      mYearMonthDaySelect = CommonData.DateFormat.format(new Date());
      mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select) + mYearMonthDaySelect);
      new Thread(new GetRecordThread()).start();
    }
  }

  /**
   * Builds a year/month/day wheel dialog that starts at the current selection and reloads only
   * when the chosen day differs. Years run 2015 to 2044 (30 items), and year - 2015 gives the
   * wheel index, so 2017 is item 2. Month and day indexes are value minus 1.
   */
  private void onDateSelect(){
    View view = null;
    AlertDialog.Builder builder = null;
    final WheelView dayWheel;
    final WheelView monthWheel;
    final WheelView yearWheel;
    String[] yearArr = new String[30];
    for(int i = 0; i < 30; i++)
      yearArr[i] = String.valueOf(2015 + i);
    String[] monthArr = new String[12];
    for(int i = 0; i < 12; i++)
      monthArr[i] = String.valueOf(i + 1);

    int year = Integer.parseInt(mYearMonthDaySelect.substring(0, 4));
    int month = Integer.parseInt(mYearMonthDaySelect.substring(5, 7));
    // The day wheel first gets the days of the selected month. MonthDaysListener then adjusts it
    // whenever the year or month wheel changes.
    int daysInMonth = CommonData.getDaysByYearMonth(year, month);
    String[] dayArr = new String[daysInMonth];
    for(int i = 0; i < daysInMonth; i++)
      dayArr[i] = String.valueOf(i + 1);

    LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
    view = inflater.inflate(R.layout.picker_day, null);

    // Day is read from character 8 to the end of the string.
    int day = Integer.parseInt(mYearMonthDaySelect.substring(8));

    yearWheel=(WheelView) view.findViewById(R.id.yearwheel);
    monthWheel=(WheelView) view.findViewById(R.id.monthwheel);
    dayWheel=(WheelView) view.findViewById(R.id.daywheel);
    builder = new AlertDialog.Builder(this);
    builder.setView(view);

    StrericWheelAdapter adapter_year = new StrericWheelAdapter(yearArr);
    yearWheel.setAdapter(adapter_year);
    yearWheel.setCurrentItem(year - 2015);
    yearWheel.setCyclic(true);
    yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
    StrericWheelAdapter adapter_month = new StrericWheelAdapter(monthArr);
    monthWheel.setAdapter(adapter_month);
    monthWheel.setCurrentItem(month - 1);
    monthWheel.setCyclic(true);
    monthWheel.setInterpolator(new AnticipateOvershootInterpolator());
    StrericWheelAdapter adapter_day = new StrericWheelAdapter(dayArr);
    dayWheel.setAdapter(adapter_day);
    dayWheel.setCurrentItem(day - 1);
    dayWheel.setCyclic(true);
    dayWheel.setInterpolator(new AnticipateOvershootInterpolator());
    //年、月变化时日的范围随之变化
    OnWheelChangedListener daysListener = new MonthDaysListener(yearWheel, monthWheel, dayWheel);
    yearWheel.addChangingListener(daysListener);
    monthWheel.addChangingListener(daysListener);
    builder.setTitle(R.string.msg_time_select);

    builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Pads month and day to two digits, for example "3" to "03", so the string keeps the
        // character positions that onDateSelect and the query rely on.
        String month = monthWheel.getCurrentItemValue();
        if(month.length() == 1)
          month = "0" + month;
        String day = dayWheel.getCurrentItemValue();
        if(day.length() == 1)
          day = "0" + day;
        StringBuffer sb = new StringBuffer();
        sb.append(yearWheel.getCurrentItemValue());
        sb.append("-");
        sb.append(month);
        sb.append("-");
        sb.append(day);
        // An unchanged day closes the dialog without refetching.
        if(!mYearMonthDaySelect.equalsIgnoreCase(sb.toString())){
          mYearMonthDaySelect = sb.toString();
          mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select) + mYearMonthDaySelect);
          new Thread(new GetRecordThread()).start();
        }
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

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back finishes the activity before the default handling also runs.
    if (keyCode == KeyEvent.KEYCODE_BACK){
      finish();
    }
    else if(keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA)
      return true;
    else if (keyCode == KeyEvent.KEYCODE_MENU)
    {
      // Menu opens the options menu and then falls through to the default handling.
      super.openOptionsMenu();
    }
    return super.onKeyDown(keyCode, event);
  }
}
