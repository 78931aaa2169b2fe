/*
 * Shows a calendar of one child's records for a selected month. Rows for each day are built first,
 * then records fetched from a server are attached to the rows for their days. When the intent flag
 * "IsFirst" is true, the children list is fetched first and MyHandler picks the next step: one
 * child loads its records, several children open a SortListView, and none shows a toast. Otherwise
 * the child ID comes from the intent and records are fetched at once. Worker threads fill
 * mListRecord or mListSub and post a code to MyHandler, which updates views on the main thread.
 */
package com.lannelix.facecn.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.AccountCode;
import com.lannelix.facecn.model.HrRecord;
import com.lannelix.facecn.model.LodgingType;
import com.lannelix.facecn.model.SignInType;
import com.lannelix.facecn.model.SubEmployeeInfo;
import com.lannelix.facecn.sortlistview.SortListView;
import com.lannelix.facecn.timewheel.StrericWheelAdapter;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.CommonData;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MonthHrRecordActivity extends BaseActivity {

	/**
	 * Message codes posted by the worker threads to MyHandler; GET_HR_REOCRD_FAIL is also sent
	 * when the children fetch fails, so both failures show the same server toast.
	 */
	private final static int GET_HR_REOCRD_SUCCESS = 1;
	private final static int GET_HR_REOCRD_FAIL = 2;
	private final static int GET_SUB_EMPLOYEE_SUCCESS = 3;

	private Context mContext;
	private Button mBtnHrReturn;
	private Button mBtnDateSelect;
	/**
	 * Selected month: a four-digit year at positions 0 to 4, then "-", then the month from
	 * position 5 on; the picker writes the month with two digits, so month 3 becomes "03".
	 */
	private String mYearMonthSelect;
	/**
	 * Replaced by GetHrRecordThread on each fetch and read by MyHandler once GET_HR_REOCRD_SUCCESS
	 * arrives.
	 */
	private List<HrRecord> mListRecord;
	private Button mBtnUnder;
	private Button mBtnMy;
	private ViewFlipper vfHrRecord;
	private GestureDetector detector;
	private Animation leftInAnimation;
	private Animation leftOutAnimation;
	private Animation rightInAnimation;
	private Animation rightOutAnimation;

	private TableLayout tlChildren;
	private TableLayout tlUnderEmployee;
	private TableLayout tlHrRecord;
	private SortListView mSubView;
	private ScrollView mScrollSnRecord;
	private TextView tvTitleName;
	private String mStartTime;
	private String mEndTime;
	/**
	 * Bit flags tested with & against AccountCode constants to choose which children endpoint to
	 * call.
	 */
	private int mAccountCode;
	/**
	 * Filled by GetSubEmployeeThread; its size decides the branch taken in MyHandler.
	 */
	private ArrayList<SubEmployeeInfo> mListSub;
	/**
	 * Child whose records are requested, sent as the ChildrenID query value; it comes from the
	 * intent or from the single entry of mListSub.
	 */
	private String mChildrenID;
	private String mHRRecordGetUrl;
	private String mGetChildren;
	private String mChildrenName;

	private int pages = 2;
	private int pageIndex = 0;
	private int beforeIndex = 0;
	/**
	 * True when this screen must look up the children itself; false when a child ID and name come
	 * with the intent.
	 */
	private Boolean isFirst = true;
	/**
	 * Whether the calendar shows one child's records; the month picker rebuilds and refetches only
	 * while this is true.
	 */
	private Boolean isRecordDisplay = true;
	private Boolean isRunGetSub = false;

	private Thread mGetHRThread;
	private Thread mGetSubThread;

	/**
	 * Created with the activity, so messages from the worker threads are handled on the thread
	 * that owns the views.
	 */
	private Handler myHandler = new MyHandler();

	@SuppressLint({ "NewApi", "DefaultLocale" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.hr_record_view);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			mContext = this;
			// A code of 0 matches no flag below, so on first entry no fetch starts and nothing
			// loads.
			mAccountCode = mSP.getInt("ACCOUNT_CODE", 0);
			mListSub = new ArrayList<SubEmployeeInfo>();
			tlChildren = (TableLayout) findViewById(R.id.tl_children);
			isFirst = this.getIntent().getBooleanExtra("IsFirst", true);
			// First entry always starts at the current month and keeps records hidden until a
			// child is known.
			if (isFirst) {
				mYearMonthSelect = CommonData.MonthFormat.format(new Date());
				isRecordDisplay = false;
			} else {
				tlChildren.setVisibility(View.GONE);
				mChildrenID = this.getIntent().getStringExtra("ChildrenID");
				mChildrenName = this.getIntent().getStringExtra("ChildrenName");
				// Reuses the month stored under TIME_SELECT by a first-entry instance's picker, or
				// the current month if none is stored.
				mYearMonthSelect = mSP.getString("TIME_SELECT",
						CommonData.MonthFormat.format(new Date()));
				int lastDay;
				String currentTime = CommonData.MonthFormat.format(new Date());
				// For the current month the calendar ends at today; for any other month it ends at
				// that month's last day.
				if (mYearMonthSelect.equalsIgnoreCase(currentTime)) {
					lastDay = CommonData.getCurrentDay();
				} else {
					int year = Integer.parseInt(mYearMonthSelect.substring(0, 4));
					int month = Integer.parseInt(mYearMonthSelect.substring(5));
					lastDay = CommonData.getDaysByYearMonth(year, month);
				}
				tlHrRecord = (TableLayout) this.findViewById(R.id.tl_sn_record);
				// Rows must exist before records arrive, because updateHrRecordList only fills
				// rows that are already present.
				this.createHrRecordList(1, lastDay, mYearMonthSelect, tlHrRecord);
			}

			String token = mSP.getString("HR_TOKEN", "");
			mHRRecordGetUrl = "http://203.0.113.10:6080/Record/GetRecords?Token="
					+ URIencode.encodeURIComponent(token);
			initView();
			// Teacher, SuperAdmin and Admin use the Children/Get endpoint and Guardian uses
			// Children/GetMyChild; the first group is tested first, so an account holding both
			// kinds of flags uses Children/Get.
			if (isFirst) {
				if ((mAccountCode & AccountCode.Teacher) != 0 || (mAccountCode & AccountCode.SuperAdmin) != 0
						|| (mAccountCode & AccountCode.Admin) != 0) {
					mGetChildren = "http://203.0.113.10:6080/Children/Get?Token="
							+ URIencode.encodeURIComponent(token);
					mGetSubThread = new Thread(new GetSubEmployeeThread());
					mGetSubThread.start();
				} else if ((mAccountCode & AccountCode.Guardian) != 0) {
					mGetChildren = "http://203.0.113.10:6080/Children/GetMyChild?Token="
							+ URIencode.encodeURIComponent(token);
					mGetSubThread = new Thread(new GetSubEmployeeThread());
					mGetSubThread.start();
				}
			} else {
				mGetHRThread = new Thread(new GetHrRecordThread());
				mGetHRThread.start();
			}
		} catch (Exception e) {
			// Setup errors, such as a stored month that does not parse, are reported through
			// showError.
			showError(e.getMessage());
		}

	}

	@SuppressLint("NewApi")
	private void initView() {
		tvTitleName = (TextView) findViewById(R.id.tv_title_name);
		// mChildrenName is null on first entry; MyHandler sets the title when exactly one child is
		// found.
		tvTitleName.setText(mChildrenName);
		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnDateSelect = (Button) findViewById(R.id.btn_date_select);
		mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select) + mYearMonthSelect);
		mBtnDateSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onHrDateSelect();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFirst) {
			SharedPreferences.Editor editor = mSP.edit();
			editor.remove("TIME_SELECT");
			editor.commit();
		}
	}

	/**
	 * 根据开始日期和结束日期生成考勤日历
	 * 
	 * @param begin
	 * @param end
	 * @param monthtime
	 * @param parent
	 */
	private void createHrRecordList(int begin, int end, String monthtime, ViewGroup parent) {
		// Old rows are cleared so that a month change does not stack a second calendar under the
		// first.
		parent.removeAllViews();
		View row = null;
		// Rows are added from the last day down, so for begin 1 and end 5 the children are 05, 04,
		// 03, 02, 01 at indices 0 to 4.
		for (int i = end; i >= begin; i--) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.hr_record_row_day, null);
			TextView tvReportDate = (TextView) row.findViewById(R.id.tv_day_report_date);
			// Days are zero-padded to two digits so they equal the day taken from record
			// timestamps and compare correctly as text.
			if (i < 10) {
				tvReportDate.setText("0" + String.valueOf(i));
			} else {
				tvReportDate.setText(String.valueOf(i));
			}

			TextView tvReportWeek = (TextView) row.findViewById(R.id.tv_day_report_week);
			// The row's month and day are joined into one date string to look up its weekday
			// label.
			String datetime = monthtime + "-" + tvReportDate.getText().toString();
			String dayOfWeek = CommonData.getDayOfWeekByDate(datetime);
			tvReportWeek.setText(dayOfWeek);
			parent.addView(row);
		}
	}

	/**
	 * 动态更新外出入列表
	 * 
	 * @param list
	 * @param parent
	 */
	private void updateHrRecordList(List<HrRecord> list, ViewGroup parent) {
		// With no records the calendar keeps every row's "no record" placeholder.
		if (list == null || list.size() == 0) {
			showToast(R.string.msg_no_record);
			return;
		}
		// The scan starts at the last child (the smallest day) and moves up; cntFix counts the
		// bottom rows already passed, so each record resumes at the last matched row, which works
		// while records come in ascending day order.
		int cntAll = parent.getChildCount();
		int cntFix = 0;
		View row = null;
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (HrRecord hr : list) {
			// Positions 8 to 10 of the timestamp hold the two-digit day and positions 11 to 16
			// hold hour and minute.
			String report_date = hr.mSnDateTime.substring(8, 10);
			hr.mSnDateTime.substring(11, 16);
			// Trace with rows 05..01 (cntAll 5): a record for "02" skips index 4 ("01") and
			// matches index 3, setting cntFix to 1; a second "02" starts at index 3 again, and a
			// later "04" moves on to index 1.
			for (int i = cntAll - 1 - cntFix; i >= 0; i--) {
				row = parent.getChildAt(i);
				TextView tvReportDate = (TextView) row.findViewById(R.id.tv_day_report_date);
				LinearLayout llDate = (LinearLayout) row.findViewById(R.id.ll_day_report_date);
				if (report_date.equals(tvReportDate.getText().toString())) {

					TextView tv_no_sn_record = (TextView) row.findViewById(R.id.tv_no_sn_record);
					// The placeholder is hidden once the day has at least one record.
					tv_no_sn_record.setVisibility(View.GONE);

					View row_sn = inflater.inflate(R.layout.hr_record_row, null);
					LinearLayout llFaceImage = (LinearLayout) row_sn
							.findViewById(R.id.layout_sn_face_image);
					// Any exception while adding the face image is caught here, so the rest of the
					// record row is still filled.
					if (!hr.mFaceImageUrl.isEmpty()) {
						try {
							ImageView ivFace = new ImageView(mContext);
							ivFace.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							ivFace.setAdjustViewBounds(true);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT);
							layoutParams.setMargins(3, 3, 3, 3);
							ivFace.setLayoutParams(layoutParams);
							// Glide loads the image into ivFace in the background after the view
							// is added.
							Glide.with(mContext).load(hr.mFaceImageUrl).into(ivFace);
                            llFaceImage.addView(ivFace);
						} catch (Exception ex) {
						}
					}

					TextView tvName = (TextView) row_sn.findViewById(R.id.tv_name);
					if (hr.mChildrenName.isEmpty() == false) {
						tvName.setText(hr.mChildrenName);
					}
					TextView tvTime = (TextView) row_sn.findViewById(R.id.tv_time);
					tvTime.setText(hr.mSnDateTime.substring(11, 16));

					TextView tvLodging = (TextView) row_sn.findViewById(R.id.tv_lodging);
					String strLodging = "";
					// Lodging types other than OUT and IN leave the label empty.
					if (hr.mLodgingType == LodgingType.OUT) {
						strLodging = getResources().getString(R.string.msg_lodging_out);
					} else if (hr.mLodgingType == LodgingType.IN) {
						strLodging = getResources().getString(R.string.msg_lodging_in);
					}
					tvLodging.setText(strLodging);

					TextView tvOutIn = (TextView) row_sn.findViewById(R.id.tv_outin);
					String strOutIn = "";
					// SEND shows msg_out and Unknown shows msg_in; any other type leaves the label
					// empty.
					if (hr.mType == SignInType.SEND) {
						strOutIn = getResources().getString(R.string.msg_out);
					} else if (hr.mType == SignInType.Unknown) {
						strOutIn = getResources().getString(R.string.msg_in);
					}
					tvOutIn.setText(strOutIn);
					LinearLayout llSNRecord = (LinearLayout) row.findViewById(R.id.layout_sn_record);
					llSNRecord.addView(row_sn);
					// The green border marks days that have at least one record.
					llDate.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.textview_green_border_corner));
					// Later records resume the scan at this row, since several records can share a
					// day.
					cntFix = cntAll - 1 - i;
					break;
				} else if (report_date.compareTo(tvReportDate.getText().toString()) < 0) {
					break;
				}
			}
		}
	}

	/**
	 * Builds the whole selected month as a time range, fetches that child's records and posts
	 * success or failure to MyHandler.
	 */
	private class GetHrRecordThread implements Runnable {

		@Override
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);
				int year;
				int month;
				String currentTime = CommonData.MonthFormat.format(new Date());
				// For the current month the range ends at 23:59:59 today, else at 23:59:59 on the
				// month's last day; the space before the time is URL-encoded because the value
				// goes into the query.
				if (mYearMonthSelect.equalsIgnoreCase(currentTime)) {
					mEndTime = CommonData.DateFormat.format(new Date())
							+ URIencode.encodeURIComponent(" ") + "23:59:59";
				} else {
					year = Integer.parseInt(mYearMonthSelect.substring(0, 4));
					month = Integer.parseInt(mYearMonthSelect.substring(5));
					mEndTime = mYearMonthSelect + "-" + CommonData.getDaysByYearMonth(year, month)
							+ URIencode.encodeURIComponent(" ") + "23:59:59";
				}
				mStartTime = mYearMonthSelect + "-01" + URIencode.encodeURIComponent(" ")
						+ "00:00:00";
				String json = HttpSend
						.get(mHRRecordGetUrl + "&StartTime=" + mStartTime + "&EndTime=" + mEndTime
								+ "&ChildrenID=" + mChildrenID);
				// A fresh list on each run, so a month change never mixes in records from the
				// previous month.
				mListRecord = new ArrayList<HrRecord>();
				JsonParse.getHrRecord(json, mListRecord);
				myHandler.sendEmptyMessage(GET_HR_REOCRD_SUCCESS);

			} catch (Exception e) {
				myHandler.sendEmptyMessage(GET_HR_REOCRD_FAIL);
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; focus and camera keys are consumed by returning true; menu
		// opens the options menu and then falls through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			super.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyHandler extends Handler {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case GET_HR_REOCRD_SUCCESS: {
					updateHrRecordList(mListRecord, tlHrRecord);
					hideProgress();
					break;
				}
				case GET_HR_REOCRD_FAIL: {
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
				}
				// One child goes straight to its calendar and records; several children show a
				// SortListView and hide the records scroll view; none shows a toast.
				case GET_SUB_EMPLOYEE_SUCCESS: {
					hideProgress();
					int cntSub = mListSub.size();
					if (cntSub == 1) {
						isRecordDisplay = true;
						tlChildren.setVisibility(View.GONE);
						tvTitleName.setText(mListSub.get(0).mEmployeeName);
						mChildrenID = mListSub.get(0).mEmployeeID;
						String currentTime = CommonData.MonthFormat.format(new Date());
						int lastDay;
						if (mYearMonthSelect.equalsIgnoreCase(currentTime)) {
							lastDay = CommonData.getCurrentDay();
						} else {
							int year = Integer.parseInt(mYearMonthSelect.substring(0, 4));
							int month = Integer.parseInt(mYearMonthSelect.substring(5));
							lastDay = CommonData.getDaysByYearMonth(year, month);
						}
						// On first entry onCreate never looked up this table, so it is found here
						// before the calendar is built.
						tlHrRecord = (TableLayout) findViewById(R.id.tl_sn_record);
						createHrRecordList(1, lastDay, mYearMonthSelect, tlHrRecord);
						mGetHRThread = new Thread(new GetHrRecordThread());
						mGetHRThread.start();
					} else if (cntSub > 1) {
						showToast(R.string.msg_please_click_children);
						isRecordDisplay = false;
						mScrollSnRecord = (ScrollView) findViewById(R.id.sv_sn_record);
						mScrollSnRecord.setVisibility(View.GONE);
						mSubView = new SortListView(mContext, tlChildren, mListSub);
					} else if (cntSub == 0) {
						isRecordDisplay = false;
						showToast(R.string.msg_no_children);
					}
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	private void onHrDateSelect() {
		String[] strYear;
		String[] strMonth;
		// The year wheel offers 2015 to 2044 and the month wheel 1 to 12; a year sits at index
		// year - 2015, so 2020 is item 5.
		strYear = new String[30];
		for (int i = 0; i < 30; i++) {
			strYear[i] = String.valueOf(i + 2015);
		}
		strMonth = new String[12];
		for (int i = 0; i < 12; i++) {
			strMonth[i] = String.valueOf(i + 1);
		}
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pickerView = inflater.inflate(R.layout.picker_month, null);

		int year = Integer.parseInt(mYearMonthSelect.substring(0, 4));
		final int month = Integer.parseInt(mYearMonthSelect.substring(5));
		final WheelView yearWheel = (WheelView) pickerView.findViewById(R.id.yearwheel);
		final WheelView monthWheel = (WheelView) pickerView.findViewById(R.id.monthwheel);

		AlertDialog.Builder yearDialog = new AlertDialog.Builder(this);
		yearDialog.setView(pickerView);

		StrericWheelAdapter yearAdapt = new StrericWheelAdapter(strYear);
		yearWheel.setAdapter(yearAdapt);
		yearWheel.setCurrentItem(year - 2015);
		yearWheel.setCyclic(true);
		yearWheel.setInterpolator(new AnticipateOvershootInterpolator());

		StrericWheelAdapter monthAdapt = new StrericWheelAdapter(strMonth);
		monthWheel.setAdapter(monthAdapt);
		monthWheel.setCurrentItem(month - 1);
		monthWheel.setCyclic(true);
		monthWheel.setInterpolator(new AnticipateOvershootInterpolator());

		yearDialog.setTitle(R.string.msg_time_select);
		yearDialog.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strMonth = monthWheel.getCurrentItemValue();
				// Month values are padded to two digits so the result keeps the layout that
				// substring(5) and the day rows rely on.
				if (strMonth.length() == 1) {
					strMonth = "0" + strMonth;
				}
				StringBuffer sb = new StringBuffer();
				sb.append(yearWheel.getCurrentItemValue());
				sb.append("-");
				sb.append(strMonth);
				// Choosing the month already shown changes nothing.
				if (!mYearMonthSelect.equalsIgnoreCase(sb.toString())) {
					mYearMonthSelect = sb.toString();
					// Only a first-entry instance stores the month, for instances opened later to
					// read in onCreate.
					if (isFirst) {
						SharedPreferences.Editor editor = mSP.edit();
						editor.putString("TIME_SELECT", mYearMonthSelect);
						editor.commit();
					}
					mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select)
							+ mYearMonthSelect);
					// While no single child is shown, only the button text changes.
					if (isRecordDisplay) {
						int lastDay;
						String currentTime = CommonData.MonthFormat.format(new Date());
						if (mYearMonthSelect.equalsIgnoreCase(currentTime)) {
							lastDay = CommonData.getCurrentDay();
						} else {
							int year = Integer.parseInt(mYearMonthSelect.substring(0, 4));
							int month = Integer.parseInt(mYearMonthSelect.substring(5));
							lastDay = CommonData.getDaysByYearMonth(year, month);
						}
						// The calendar is rebuilt before the fetch starts, so arriving records
						// find rows for the new month.
						createHrRecordList(1, lastDay, mYearMonthSelect, tlHrRecord);
						tlHrRecord.invalidate();
						mGetHRThread = new Thread(new GetHrRecordThread());
						mGetHRThread.start();
					}
				}
				dialog.cancel();
			}
		});

		yearDialog.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		yearDialog.show();
	}

	/**
	 * Fetches the children list for the chosen endpoint into mListSub, then posts
	 * GET_SUB_EMPLOYEE_SUCCESS, or GET_HR_REOCRD_FAIL on any exception.
	 */
	private class GetSubEmployeeThread implements Runnable {

		@Override
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);
				String json = HttpSend.get(mGetChildren);
				JsonParse.getSubEmployee(json, mListSub);
				myHandler.sendEmptyMessage(GET_SUB_EMPLOYEE_SUCCESS);
			} catch (Exception e) {
				myHandler.sendEmptyMessage(GET_HR_REOCRD_FAIL);
				e.printStackTrace();
			}
		}
	}

}
