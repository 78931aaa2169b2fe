/*
 * Shows one day's child temperature records in a table, starting with today. A background
 * GetRecordThread builds a query URL from the selected day and the stored token, fetches and
 * parses the records into mListRecord, then posts a message. MyHandler receives that message on
 * the UI thread and rebuilds the table. The date wheel dialog and a successful return from the
 * new-record screen both change mYearMonthDaySelect and start a fresh fetch. Tapping a row opens
 * the detail screen with that record, whose thumbnail is cached to a file while the list is drawn.
 */
package com.lannelix.facecn.request_tch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.lannelix.facecn.model.ChildrenTemperature;
import com.lannelix.facecn.model.ID_View;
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
import java.util.List;

public class ChildrenTemperatureActivity extends BaseActivity {
	private Context mContext;
	// 体温记录请求URL
	private String mRecordGetUrl;

	// 体温记录列表
	private List<ChildrenTemperature> mListRecord;

	private String mEmployeeID;
	private String mEmployeeName;
	private int mAccountCode;

	private String mToken;

	/**
	 * Selected day as produced by CommonData.DateFormat. onDateSelect parses it by fixed positions
	 * (year 0–4, month 5–7, day from 8), so it must keep a yyyy-MM-dd shape.
	 */
	private String mYearMonthDaySelect;

	/**
	 * GetRecordThread rebuilds both bounds on each fetch as the selected day plus an encoded space
	 * and a clock time, covering the whole day.
	 */
	private String mStartTime;
	private String mEndTime;

	private String mRequestID;

	private Button btnRequestNew;
	private Button mBtnHrReturn;

	private Button mBtnDateSelect;

	// 新增记录的请求码
	public static final int NEW_REQUEST = 3;
	/**
	 * Request code used when opening the detail screen; onActivityResult does not act on it, so
	 * returning from a detail view does not reload.
	 */
	public static final int SINGLE_REQUEST_CODE = 1;
	/**
	 * Handler message codes. They share values with the request codes but are only compared
	 * against msg.what, so the two never mix.
	 */
	private static final int GET_RECORD_SUCCESS = 1;
	private static final int GET_RECORD_FAIL = 2;

	private TableLayout tlRecord;

	/**
	 * One entry per drawn row, pairing the record ID with its view; rows are appended on every
	 * table rebuild.
	 */
	private ArrayList<ID_View> mListIDView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.request_main_view);
			mContext = this;
			mListIDView = new ArrayList<ID_View>();

			// mSP comes from BaseActivity. The account code defaults to 0 and the token to empty
			// when unset.
			SharedPreferences sharedPreferences = mSP;
			mAccountCode = sharedPreferences.getInt("ACCOUNT_CODE", 0);
			mToken = sharedPreferences.getString("HR_TOKEN", "");

			Date date = new Date();
			mYearMonthDaySelect = CommonData.DateFormat.format(date);

			// The token is URI-encoded so it survives as a query parameter; the time bounds are
			// appended on each fetch.
			mRecordGetUrl = "http://203.0.113.10:6080/Temperature/Query?Token="
					+ URIencode.encodeURIComponent(mToken);

			// Views must exist before the fetch starts, because the handler writes into tlRecord.
			// The date button text also uses the mYearMonthDaySelect value set just above.
			initView();
			// 获取当日体温记录
			new Thread(new GetRecordThread()).start();
		} catch (Exception ex) {
			showError(ex.getMessage());
		}
	}

	/**
	 * Runs the network request off the UI thread and reports success or failure only through
	 * myHandler, so view changes happen on the handler's thread. mListRecord is replaced with a
	 * fresh list before parsing, and the handler reads it afterwards.
	 */
	private class GetRecordThread implements Runnable {
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);

				// The space between date and time is encoded on its own because the date digits
				// and time colons are added to the URL raw.
				mStartTime = mYearMonthDaySelect
						+ URIencode.encodeURIComponent(" ") + "00:00:00";
				mEndTime = mYearMonthDaySelect + URIencode.encodeURIComponent(" ")
						+ "23:59:59";

				String getUrl = mRecordGetUrl + "&StartTime=" + mStartTime + "&EndTime="
						+ mEndTime;

				String sResult = HttpSend.get(getUrl);
				mListRecord = new ArrayList<ChildrenTemperature>();
				JsonParse.getChildrenTemperatureRecord(sResult, mListRecord);

				myHandler.sendEmptyMessage(GET_RECORD_SUCCESS);
			} catch (Exception e) {
				// Any failure, whether from the HTTP call or from parsing, ends here and becomes a
				// single "cannot access server" toast.
				myHandler.sendEmptyMessage(GET_RECORD_FAIL);
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		btnRequestNew = (Button) findViewById(R.id.btn_request_new);
		btnRequestNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ChildrenTemperatureActivity.this,
						ChildrenTemperatureNewActivity.class);
				startActivityForResult(i, NEW_REQUEST);
			}
		});

		// Guardian accounts only view records, so the add button is removed from the layout.
		if (mAccountCode == AccountCode.Guardian) {
			btnRequestNew.setVisibility(View.GONE);
		}

		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mBtnDateSelect = (Button) findViewById(R.id.btn_date_select);
		mBtnDateSelect.setText(getResources().getString(
				R.string.msg_date_select)
				+ mYearMonthDaySelect);
		mBtnDateSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onDateSelect();
			}
		});

		tlRecord = (TableLayout) findViewById(R.id.tl_request_record);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Clears vg first, so a null or empty list leaves a blank table and a toast. Rows are added
	 * from the last list item to the first, so the table shows the parsed list in reverse order.
	 */
	private void updateRecordTable(List<ChildrenTemperature> list, ViewGroup vg) {
		vg.removeAllViews();

		if (list == null || list.size() == 0) {
			showToast(R.string.msg_no_record);
			return;
		}

		final LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = (list.size() - 1); i >= 0; i--) {
			final ChildrenTemperature record = list.get(i);

			View recordView = inflater.inflate(R.layout.temperature_record_row,
					null);

			LinearLayout ll_image = (LinearLayout) recordView
					.findViewById(R.id.layout_sn_face_image);
			// 显示图像
			if (!record.mImageUrl.isEmpty()) {
				try {
					ImageView imageView = new ImageView(mContext); 
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					imageView.setAdjustViewBounds(true);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					lp.setMargins(3, 3, 3, 3);
					imageView.setLayoutParams(lp); 
					
					// The file name is keyed on the list index, e.g. the third record becomes
					// image_2_.jpg. A later fetch therefore overwrites files saved earlier at the
					// same positions.
					final String fname =  "image_"+i+"_.jpg";
					Glide.with(mContext).load(record.mImageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap endBm, GlideAnimation<? super Bitmap> glideAnimation) {
							imageView.setImageBitmap(endBm);
							// 缓存图片，供详情界面显示
							FileUtil.SaveImage(mContext, endBm, fname );  
							record.mFaceImageName = fname;
						}
					});
					ll_image.addView(imageView);
				} 
				catch (Exception ex) {
				}
			} 
			else {
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setAdjustViewBounds(true);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(3, 3, 3, 3);
				imageView.setLayoutParams(lp);
				
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.children_image);
				imageView.setImageBitmap(bitmap);
				ll_image.addView(imageView);
			}

			((TextView) recordView.findViewById(R.id.tv_children)).setText(
					record.mChildrenName);
			((TextView) recordView.findViewById(R.id.tv_temperature)).setText(String.valueOf(record.mTemperature));
			((TextView) recordView.findViewById(R.id.tv_measure_time)).setText(
					record.mDateTime);

			vg.addView(recordView);

			ID_View id_view = new ID_View();
			id_view.ID = record.mRecordID;
			id_view.view = recordView;
			mListIDView.add(id_view);

			// record is captured per iteration, so each row opens the detail screen with its own
			// record, passed as a Parcelable extra.
			recordView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(ChildrenTemperatureActivity.this,
							ChildrenTemperatureDetailActivity.class);
					i.putExtra("IsMy", true);
					i.putExtra("RECORD", record);
					startActivityForResult(i, SINGLE_REQUEST_CODE);
				}
			});
		}
	}

	/**
	 * Created as a field while the activity is constructed, so it delivers to the UI thread's
	 * looper and updateRecordTable runs there.
	 */
	private Handler myHandler = new MyHandler();

	private class MyHandler extends Handler {
		public MyHandler() {
		}

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case GET_RECORD_SUCCESS:
					// 创建记录视图
					updateRecordTable(mListRecord, tlRecord);
					hideProgress();
					break;
				case GET_RECORD_FAIL:
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a completed entry from the new-record screen triggers this. The day is reset to
		// today so the new entry appears in the table.
		if ((requestCode == NEW_REQUEST && resultCode == ChildrenTemperatureNewActivity.RESULT_CODE)) {
			// 重置为当天
			Date date = new Date();
			mYearMonthDaySelect = CommonData.DateFormat.format(date);
			
			//日期按钮
			mBtnDateSelect.setText(getResources().getString(
					R.string.msg_date_select)
					+ mYearMonthDaySelect);
			
			//获取
			new Thread(new GetRecordThread()).start();
		}
	}

	/**
	 * Builds a three-wheel picker seeded from mYearMonthDaySelect. Years run from 2015 to 2044 (30
	 * entries), and the starting index is currentYear - 2015, so a year of 2020 selects item 5.
	 * The day wheel starts with the day count of the selected month.
	 */
	private void onDateSelect() {
		// 年月日-数组
		String[] yearValue = new String[30];
		for (int i = 0; i < yearValue.length; i++) {
			yearValue[i] = String.valueOf(i + 2015);
		}

		String[] monthValue = new String[12];
		for (int i = 0; i < monthValue.length; i++) {
			monthValue[i] = String.valueOf(i + 1);
		}

		int currentYear = Integer.parseInt(mYearMonthDaySelect.substring(0, 4));
		int currentMonth = Integer.parseInt(mYearMonthDaySelect.substring(5, 7));
		int currentDay = Integer.parseInt(mYearMonthDaySelect.substring(8));

		int dayCount = CommonData.getDaysByYearMonth(currentYear, currentMonth);

		String[] dayValue = new String[dayCount];
		for (int i = 0; i < dayValue.length; i++) {
			dayValue[i] = String.valueOf(i + 1);
		}

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View timepickerview = inflater
				.inflate(R.layout.picker_day, null);
		final WheelView year = (WheelView) timepickerview
				.findViewById(R.id.yearwheel);
		final WheelView month = (WheelView) timepickerview
				.findViewById(R.id.monthwheel);
		final WheelView day = (WheelView) timepickerview
				.findViewById(R.id.daywheel);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(timepickerview);

		year.setAdapter(new StrericWheelAdapter(yearValue));
		year.setCurrentItem(currentYear - 2015);
		year.setCyclic(true);
		year.setInterpolator(new AnticipateOvershootInterpolator());

		month.setAdapter(new StrericWheelAdapter(monthValue));
		month.setCurrentItem(currentMonth - 1);
		month.setCyclic(true);
		month.setInterpolator(new AnticipateOvershootInterpolator());

		day.setAdapter(new StrericWheelAdapter(dayValue));
		day.setCurrentItem(currentDay - 1);
		day.setCyclic(true);
		day.setInterpolator(new AnticipateOvershootInterpolator());
		// 年或月改变时，日按该月的天数更新
		OnWheelChangedListener daysChanged = new MonthDaysListener(year, month, day);
		year.addChangingListener(daysChanged);
		month.addChangingListener(daysChanged);

		builder.setTitle(R.string.msg_time_select);
		builder.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 月
						String sMonth = month.getCurrentItemValue();
						// Wheel values are unpadded, so month "7" becomes "07". This keeps the
						// built string in the yyyy-MM-dd form that mYearMonthDaySelect is parsed
						// by.
						if (sMonth.length() == 1)
							sMonth = "0" + sMonth;
						// 日
						String sDay = day.getCurrentItemValue();
						if (sDay.length() == 1)
							sDay = "0" + sDay;

						StringBuffer sb = new StringBuffer();
						sb.append(year.getCurrentItemValue());
						sb.append("-");
						sb.append(sMonth);
						sb.append("-");
						sb.append(sDay);

						// 相同日期，不更新
						if (!mYearMonthDaySelect.equalsIgnoreCase(new String(sb))) {
							mYearMonthDaySelect = new String(sb);

							mBtnDateSelect.setText(getResources().getString(
									R.string.msg_date_select)
									+ mYearMonthDaySelect);

							// 更新记录
							new Thread(new GetRecordThread()).start();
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
		builder.show();
	}

	/**
	 * Back finishes the activity and still passes the key to the superclass. Focus and camera keys
	 * are consumed with no action. Menu opens the options menu before the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_CAMERA:
			return true;
		case KeyEvent.KEYCODE_MENU:
			super.openOptionsMenu();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
