/*
 * Shows one day's records in a paged list. A background thread fetches every record for the
 * selected date, and a main-thread handler shows them ten per page. Scrolling to the bottom
 * appends the next page after a short delay. The date button opens a year/month/day wheel dialog;
 * picking a different date clears the list, resets paging and fetches again. mListRecord holds all
 * fetched records and mListRecordLoad only the pages shown so far; page and maxPage track how far
 * the second has caught up with the first. Tapping a row opens its detail screen.
 */
package com.lannelix.facecn.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.HrRecord;
import com.lannelix.facecn.model.LodgingType;
import com.lannelix.facecn.model.OutInType;
import com.lannelix.facecn.timewheel.MonthDaysListener;
import com.lannelix.facecn.timewheel.OnWheelChangedListener;
import com.lannelix.facecn.timewheel.StrericWheelAdapter;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.CommonData;
import com.lannelix.facecn.util.FileUtil;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DayRecordActivity extends BaseActivity implements AbsListView.OnScrollListener {
	/**
	 * Request code passed when a row opens the record detail screen.
	 */
	public static final int SINGLE_REQUEST_CODE = 1;

	/**
	 * Message codes that GetHrRecordThread sends to myHandler.
	 */
	private static final int GET_HR_REOCRD_FAIL = 2;
	private static final int GET_HR_REOCRD_SUCCESS = 1;
	private static final int GET_SUB_EMPLOYEE_SUCCESS = 3;

	private GestureDetector detector;

	private ViewFlipper vfHrRecord;

	private TextView tvTitleName;

	private Button mBtnHrReturn;
	private Button mBtnDateSelect;
	private Button mBtnMy;
	private Button mBtnUnder;
	private TableLayout tlChildren;
	private TableLayout tlUnderEmployee;
	private ListView lvHrRecord;
	private int pages = 2;// 2页
	private int pageIndex = 0;
	private int beforeIndex = 0;
	private Animation leftOutAnimation, rightInAnimation;
	private Animation leftInAnimation, rightOutAnimation;

	private String mYearMonthDaySelect;

	private Thread mGetHRThread;
	private Thread mGetSubThread;
	private Context mContext;
	private String mHRRecordGetUrl;
	private String mGetSubEmployee;
	private List<HrRecord> mListRecord;
	private List<HrRecord> mListRecordLoad;
	private String mStartTime;
	private String mEndTime;

	private String mChildrenID;
	private String mChildrenName;
	private Boolean isFirst = true;
	private Boolean isRecordDisplay = true;

	private Boolean isRunGetSub = false;

	SnAdapter mAdapter;
	View footer;
	/**
	 * Number of pages already shown, counted from 1; the next load fetches page + 1.
	 */
	int page = 1;// 分页页码
	int pageSize = 10;// 每数页面数据
	/**
	 * ceil(records / pageSize), e.g. 23 records with pageSize 10 give 3.
	 */
	int maxPage;
	/**
	 * isLoading stops onScroll from starting a second load while one is pending; isToast stops the
	 * no-more-data toast from repeating until handler clears it 3 seconds later.
	 */
	boolean isLoading = false, isToast = false;
	/**
	 * First visible position and its top pixel from the previous onScroll, compared with the
	 * current ones to find scroll direction.
	 */
	int mLastTopIndex;
	int mLastTopPixel;
	final int SCROLL_UP = 0, SCROLL_DOWN = 1, SCROLL_STOP = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.day_record_view);
			mContext = this;

			// The selected day starts as today; later code slices this string at fixed offsets as
			// year-month-day.
			mYearMonthDaySelect = CommonData.DateFormat.format(new Date());
			initView();

			// The token stored under HR_TOKEN is URL-encoded into the base query; each fetch
			// appends its own time range.
			mHRRecordGetUrl = "http://203.0.113.10:6080/Record/GetRecords?Token="
					+ URIencode.encodeURIComponent(mSP.getString("HR_TOKEN",
							""));
			// The fetch runs off the UI thread and reports back through myHandler.
			mGetHRThread = new Thread(new GetHrRecordThread());
			mGetHRThread.start();

		} catch (Exception ex) {
			showError(ex.getMessage());
		}

	}

	private void initView() {
		// Inflated once and reused as the loading indicator, added and removed as loads start and
		// finish.
		footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
		lvHrRecord = (ListView) findViewById(R.id.tl_sn_record);
		lvHrRecord.setOnScrollListener(this);

		tvTitleName = (TextView) findViewById(R.id.tv_title_name);
		tvTitleName.setText(mYearMonthDaySelect);

		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DayRecordActivity.this.finish();

			}
		});

		// The button label is the date-select text followed by the weekday of the selected date.
		String dayOfWeek = CommonData.getDayOfWeekByDate(mYearMonthDaySelect);
		mBtnDateSelect = (Button) findViewById(R.id.btn_date_select);
		mBtnDateSelect.setText(getResources().getString(
				R.string.msg_date_select)
				+ dayOfWeek);
		mBtnDateSelect.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onHrDateSelect();

			}
		});

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/** 异步处理处理类 */
	Handler handler = new Handler() {
		// Handles paging messages from the scroll-triggered threads: what 1 carries the next
		// page's records to append, what 0 clears isToast. Built on the main thread, so this runs
		// on the UI thread and may touch the list and adapter.
		@Override
		public void handleMessage(Message msg) {
			// 下拉到底部时
			if (msg.what == 1) {
				mListRecordLoad.addAll((List<HrRecord>) msg.obj);
				mAdapter.notifyDataSetChanged();
				// 完成数据加载释放footer
				lvHrRecord.removeFooterView(footer);
				// page advances only after the rows are appended, and clearing isLoading lets
				// onScroll start the next load.
				page++;
				isLoading = false;
			}
			// 提示已经无更多数据
			else if (msg.what == 0) {
				isToast = false;
			}
		}
	};

	private class GetHrRecordThread implements Runnable {

		/**
		 * Fetches from 00:00:00 to 23:59:59 of mYearMonthDaySelect, joining date and time with an
		 * encoded space. Parses the reply into a fresh mListRecord and reports success, or failure
		 * on any exception.
		 */
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);
				mStartTime = mYearMonthDaySelect
						+ URIencode.encodeURIComponent(" ") + "00:00:00";
				mEndTime = mYearMonthDaySelect
						+ URIencode.encodeURIComponent(" ") + "23:59:59";

				String responsestr = HttpSend.get(mHRRecordGetUrl
						+ "&StartTime=" + mStartTime + "&EndTime=" + mEndTime);

				// A new list is assigned before parsing so myHandler reads only this fetch's
				// records.
				mListRecord = new ArrayList<HrRecord>();
				JsonParse.getHrRecord(responsestr, mListRecord);
				myHandler.sendEmptyMessage(GET_HR_REOCRD_SUCCESS);

			} catch (Exception ex) {

				myHandler.sendEmptyMessage(GET_HR_REOCRD_FAIL);
				ex.printStackTrace();
			}

		}

	}

	/**
	 * On success with no records it only toasts and hides progress, leaving the current adapter in
	 * place. Otherwise it computes maxPage, shows the first page through a new adapter and wires
	 * row taps to the detail screen. Failure shows a server-access toast.
	 */
	private class MyHandler extends Handler {

		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {

				case GET_HR_REOCRD_SUCCESS: {
					if (mListRecord.size() == 0) {
						showToast(R.string.msg_no_record);
						hideProgress();
						return;
					}
					// 计算页数
					maxPage = (int) Math.ceil(mListRecord.size()
							/ (pageSize * 1.0));
					mListRecordLoad = getData(pageSize, page, mListRecord);
					mAdapter = new SnAdapter(mContext, mListRecordLoad, 0);
					// Adding a footer before setAdapter makes ListView wrap the adapter so footers
					// can be added later in onScroll. Removing it right away hides the footer
					// until a load starts.
					lvHrRecord.addFooterView(footer);
					// ListView adapter
					lvHrRecord.setAdapter(mAdapter);
					lvHrRecord.removeFooterView(footer);
					lvHrRecord
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(
										AdapterView<?> parent,
										android.view.View view, int position,
										long id) {
									Intent signInRecordDetailActivity = new Intent(
											DayRecordActivity.this,
											SignInRecordDetailActivity.class);
									HrRecord currentRecord = (HrRecord) mAdapter
											.getItem(position);
									signInRecordDetailActivity.putExtra(
											"RECORD", currentRecord);
									startActivityForResult(
											signInRecordDetailActivity,
											SINGLE_REQUEST_CODE);
								}
							});

					hideProgress();
					break;

				}

				case GET_HR_REOCRD_FAIL: {
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;

				}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created during construction on the main thread, so its messages are handled on the UI
	 * thread.
	 */
	private MyHandler myHandler = new MyHandler();

	/**
	 * Compares the first visible position and its top offset with the previous call: a larger
	 * index, or the same index with a smaller top, counts as SCROLL_UP, toward later rows. At the
	 * bottom, when page equals maxPage, an upward scroll shows one toast per 3 seconds. Below
	 * maxPage it shows the footer and loads page + 1 on a background thread after 1 second.
	 */
	public void onScroll(AbsListView arg0, int topIndex, int visibleItemCount,
			int totalItemCount) {
		if (isLoading) {
			return;
		}
		// 滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。
		// 当前滚动帅的可见item的position
		View c = arg0.getChildAt(0);
		// An empty list has no child, so top falls back to 0.
		int top = (c == null) ? 0 : c.getTop();

		int scrollState = SCROLL_STOP;
		if (topIndex > mLastTopIndex) {
			scrollState = SCROLL_UP;
		} else if (topIndex < mLastTopIndex) {
			scrollState = SCROLL_DOWN;
		} else {
			if (top < mLastTopPixel) {
				scrollState = SCROLL_UP;
			} else if (top > mLastTopPixel) {
				scrollState = SCROLL_DOWN;
			} else {
				scrollState = SCROLL_STOP;
			}
		}
		mLastTopIndex = topIndex;
		mLastTopPixel = top;

		// Bottom reached, e.g. last visible position 9 with 10 items.
		if (lvHrRecord.getLastVisiblePosition() + 1 == totalItemCount) {
			if (page <= maxPage) {
				if (page == maxPage) {
					if (!isToast && scrollState == SCROLL_UP) {
						isToast = true;
						Toast.makeText(this, "暂无更多数据...", Toast.LENGTH_SHORT)
								.show();
						new Thread() {
							public void run() {
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendMessage(handler.obtainMessage(0,
										null));
							}
						}.start();
					}
				} else {
					// An empty list never starts a load.
					if (totalItemCount > 0) {
						isLoading = true;
						lvHrRecord.addFooterView(footer);// 加载更多
						new Thread() {
							public void run() {
								try {
									// 这里模拟加载任务
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								List<HrRecord> list = getData(pageSize, page + 1,
										mListRecord);
								handler.sendMessage(handler.obtainMessage(1,
										list));
							}
						}.start();
					}
				}
			}
		}
	}

	// 加载数据
	private List<HrRecord> getData(int pageSize, int page, List<HrRecord> lists) {
		// page counts from 1. The result is the slice from (page-1)*pageSize up to
		// min(page*pageSize, size). For example, page 3 with pageSize 10 over 23 records gives
		// indices 20–22, and a start beyond the size gives an empty list.
		List<HrRecord> list = new ArrayList<HrRecord>();
		int startIndex = (page - 1) * pageSize;
		int endIndex = page * pageSize;
		if (endIndex > lists.size()) {
			endIndex = lists.size();
		}
		for (int i = startIndex; i < endIndex; i++) {
			list.add(lists.get(i));
		}
		return list;
	}

	/**
	 * Fills layoutRecord with one row per day number, from end down to start. Each row shows the
	 * two-digit day and the weekday of date + "-" + day, so date is expected as a year-month
	 * prefix.
	 */
	private void createHrRecordList(int start, int end, String date,
			ViewGroup layoutRecord) {

		// 去除旧节点
		layoutRecord.removeAllViews();
		String datestr = null;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int index = end; index >= start; index--) {
			View row = inflater.inflate(R.layout.hr_record_row_day, null);
			TextView tvDay = (TextView) row
					.findViewById(R.id.tv_day_report_date);
			if (index < 10)
				datestr = "0" + String.valueOf(index);
			else
				datestr = String.valueOf(index);

			tvDay.setText(datestr); // 加入日期
			TextView tvWeek = (TextView) row
					.findViewById(R.id.tv_day_report_week);
			tvWeek.setText(CommonData.getDayOfWeekByDate(date + "-" + datestr));

			layoutRecord.addView(row);

		}
	}

	/**
	 * Rebuilds the layout with one row per record; a null or empty list only shows a toast. For
	 * each record with an image URL, it downloads and decodes the image on the calling thread,
	 * adds it to the row, saves it as image_<i>.jpg and stores that name in the record. i counts
	 * every record, so file names follow list positions. Any exception in that block leaves the
	 * row without an image.
	 */
	private void updateHrRecordList(List<HrRecord> recordList,
			ViewGroup layoutSnRecord) {

		// 去除旧节点
		layoutSnRecord.removeAllViews();
		if ((recordList == null) || (recordList.size() == 0)) {
			showToast(R.string.msg_no_record);
			return;
		}
		int i = 0;
		for (final HrRecord record : recordList) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.day_record_row, null);
			LinearLayout faceImageList = (LinearLayout) row
					.findViewById(R.id.layout_sn_face_image);

			if (!record.mFaceImageUrl.isEmpty()) {

				try {

					ImageView mImageView;
					mImageView = new ImageView(mContext);

					mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					mImageView.setAdjustViewBounds(true);
					LinearLayout.LayoutParams faceLP = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					faceLP.setMargins(3, 3, 3, 3);
					mImageView.setLayoutParams(faceLP);

					URL url = new URL(record.mFaceImageUrl);
					InputStream inputStream = url.openStream();
					Bitmap draw = BitmapFactory.decodeStream(inputStream);
					mImageView.setImageBitmap(draw);

					faceImageList.addView(mImageView);
					String fileName = "image_" + i + ".jpg";
					FileUtil.SaveImage(mContext, draw, fileName);
					record.mFaceImageName = fileName;

				} catch (Exception ex) {

				}

			}
			i++;
			TextView tvName = (TextView) row.findViewById(R.id.tv_name);
			if (!record.mChildrenName.isEmpty())
				tvName.setText(record.mChildrenName);// 加入记录的名称
			TextView tvTime = (TextView) row.findViewById(R.id.tv_time);
			// Characters 11–15 of the stamp, which is HH:mm when it has the form yyyy-MM-dd
			// HH:mm….
			tvTime.setText(record.mSnDateTime.substring(11, 16));

			TextView tvLodging = (TextView) row.findViewById(R.id.tv_lodging);
			String out = "";
			// The lodging and direction labels stay empty for values other than OUT and IN.
			if (record.mLodgingType == LodgingType.OUT)
				out = getResources().getString(R.string.msg_lodging_out);
			else if (record.mLodgingType == LodgingType.IN)
				out = getResources().getString(R.string.msg_lodging_in);
			tvLodging.setText(out);

			TextView tvType = (TextView) row.findViewById(R.id.tv_outin);
			String outin = "";
			if (record.mType == OutInType.OUT)
				outin = getResources().getString(R.string.msg_out);
			else if (record.mType == OutInType.IN)
				outin = getResources().getString(R.string.msg_in);
			tvType.setText(outin);

			row.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent signInRecordDetailActivity = new Intent(
							DayRecordActivity.this,
							SignInRecordDetailActivity.class);
					signInRecordDetailActivity.putExtra("RECORD", record);
					startActivityForResult(signInRecordDetailActivity,
							SINGLE_REQUEST_CODE);
				}

			});

			layoutSnRecord.addView(row);

		}

	}

	/**
	 * Back finishes the activity and still passes the key to super. Focus and camera keys are
	 * consumed. Menu opens the options menu and also falls through to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			finish();
			break;
		}
		case KeyEvent.KEYCODE_FOCUS: {
			return true;
		}
		case KeyEvent.KEYCODE_CAMERA: {
			return true;
		}
		case KeyEvent.KEYCODE_MENU: {
			super.openOptionsMenu();
		}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Year items run 2015–2044 (30 entries), so a year's index is year − 2015. Months run 1–12.
	 * The day count comes from CommonData for the current year and month. MonthDaysListener
	 * watches the year and month wheels.
	 */
	private void onHrDateSelect() {
		String[] yearItems = new String[30];
		for (int i = 0; i < 30; i++) {
			yearItems[i] = String.valueOf(2015 + i);
		}

		String[] monthItems = new String[12];
		for (int i = 0; i < 12; i++) {
			monthItems[i] = String.valueOf(i + 1);
		}

		// Fixed offsets: 0–4 is the year, 5–7 the month, 8 to the end the day.
		int year = Integer.parseInt(mYearMonthDaySelect.substring(0, 4));
		int month = Integer.parseInt(mYearMonthDaySelect.substring(5, 7));
		int day = Integer.parseInt(mYearMonthDaySelect.substring(8));
		int days = CommonData.getDaysByYearMonth(year, month);
		String[] dayItems = new String[days];
		for (int i = 0; i < days; i++) {
			dayItems[i] = String.valueOf(i + 1);
		}
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View timeLayout = inflater.inflate(R.layout.picker_day, null);

		final WheelView yearwheel = (WheelView) timeLayout
				.findViewById(R.id.yearwheel);
		final WheelView monthwheel = (WheelView) timeLayout
				.findViewById(R.id.monthwheel);
		final WheelView daywheel = (WheelView) timeLayout
				.findViewById(R.id.daywheel);

		// 创建一个AlertDialog的一个建造类
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 设置view，注入刚刚实例化的布局文件
		builder.setView(timeLayout);
		yearwheel.setAdapter(new StrericWheelAdapter(yearItems));
		yearwheel.setCurrentItem(year - 2015);
		yearwheel.setCyclic(true);
		yearwheel.setInterpolator(new AnticipateOvershootInterpolator());

		monthwheel.setAdapter(new StrericWheelAdapter(monthItems));
		monthwheel.setCurrentItem(month - 1);
		monthwheel.setCyclic(true);
		monthwheel.setInterpolator(new AnticipateOvershootInterpolator());

		daywheel.setAdapter(new StrericWheelAdapter(dayItems));
		daywheel.setCurrentItem(day - 1);
		daywheel.setCyclic(true);
		daywheel.setInterpolator(new AnticipateOvershootInterpolator());
		// 年或月改变时，日按该月的天数更新
		OnWheelChangedListener daysChanged = new MonthDaysListener(yearwheel, monthwheel, daywheel);
		yearwheel.addChangingListener(daysChanged);
		monthwheel.addChangingListener(daysChanged);
		// 为该Dialog设置Title
		builder.setTitle(R.string.msg_time_select);
		// 设置Button
		builder.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Single-digit month and day get a leading zero, e.g. "7" becomes "07", so
						// the result matches the stored date format. Only a date that differs
						// updates the title and button, clears the shown rows and fetches again.
						String timeSelect = "";
						String month = monthwheel.getCurrentItemValue();
						if (month.length() == 1)
							month = "0" + month;
						String day = daywheel.getCurrentItemValue();
						if (day.length() == 1)
							day = "0" + day;
						StringBuffer sb = new StringBuffer();
						sb.append(yearwheel.getCurrentItemValue());
						sb.append("-");
						sb.append(month);
						sb.append("-");
						sb.append(day);
						timeSelect = sb.toString();
						// 将新的时间赋给title
						if (!mYearMonthDaySelect
								.equalsIgnoreCase(timeSelect.toString())) { // 日期选择
							mYearMonthDaySelect = timeSelect.toString();
							tvTitleName.setText(mYearMonthDaySelect);
							String dayOfWeek = CommonData
									.getDayOfWeekByDate(mYearMonthDaySelect);
							mBtnDateSelect.setText(getResources().getString(
									R.string.msg_date_select)
									+ dayOfWeek);

							if (mAdapter != null) {
								mListRecordLoad.clear();
								mAdapter.notifyDataSetChanged();
							}
							// 新日期从第一页开始加载
							page = 1;
							// Without this reset, myHandler would slice the new date's first page
							// at the old page's offset.
							mGetHRThread = new Thread(new GetHrRecordThread());
							mGetHRThread.start();
						}

						dialog.cancel();

					}
				});
		builder.setNegativeButton(R.string.msg_cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();

					}
				});
		// 创建出对话框，并显示
		builder.show();

	}

	/**
	 * Left empty because scroll direction is derived in onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
