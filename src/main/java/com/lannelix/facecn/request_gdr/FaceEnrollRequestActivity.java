/*
 * Shows the signed-in user's face-enrollment records for one chosen month, fetched from a server
 * and laid out as table rows. onCreate reads the account code, name and token from mSP, builds the
 * query URL and starts a GetRecordThread. That thread downloads and parses the month's records
 * into mListRecord, then posts a message to MyHandler, which rebuilds the table on the main
 * thread. Picking a new month, or returning from a new enrollment, starts the fetch again.
 * Returning from the detail screen updates only the matching row, found through mListIDView, and
 * its record.
 */
package com.lannelix.facecn.request_gdr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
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
import com.lannelix.facecn.face.GdrFaceEnrollActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.AccountCode;
import com.lannelix.facecn.model.FaceEnrollRecord;
import com.lannelix.facecn.model.ID_Approval;
import com.lannelix.facecn.model.ID_View;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.SignInStatus;
import com.lannelix.facecn.timewheel.StrericWheelAdapter;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.CommonData;
import com.lannelix.facecn.util.FileUtil;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Any fetch replaces mListRecord, so rows and records always come from the same load, because
 * updateRecordList rebuilds both from that list.
 */
public class FaceEnrollRequestActivity extends BaseActivity {
	private Button mBtnDateSelect;
	private Button mBtnHrReturn;
	private Button btnRequestNew;
	/**
	 * Request codes for startActivityForResult, handled in onActivityResult.
	 */
	public final static int SINGLE_REQUEST_CODE = 1;
	public final static int NEW_REQUEST = 3;
	/**
	 * Message "what" values for MyHandler. They share numbers with the request codes but travel on
	 * a separate channel, so they never clash.
	 */
	private static final int GET_FACE_ENROLL_RECORD_SUCCESS = 1;

	private static final int GET_FACE_ENROLL_RECORD_FAIL = 2;

	private Context mContext;
	private List<FaceEnrollRecord> mListRecord;
	private TableLayout tlRequestRecord;
	/**
	 * One entry per displayed row, pairing a record ID with its row view; rebuilt by each
	 * updateRecordList call.
	 */
	private ArrayList<ID_View> mListIDView;
	private String mEmployeeName;
	private String mEmployeeID;
	private String mRecordID;
	private String mRecordGetUrl;
	private int mAccountCode = 0;
	/**
	 * Parsed as a four-digit year at positions 0-3 and a month from position 5 on, so it must keep
	 * that year-separator-month shape.
	 */
	private String mYearMonthSelect;

	private String mEndTime;

	private String mStartTime;

	private String mToken;
	private JsonResult mResult;

	private Handler myHandler = new MyHandler();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			setContentView(R.layout.request_main_view);
			
			mContext = this;
			mListIDView = new ArrayList<ID_View>();
			// Starts on the current month in CommonData.MonthFormat.
			mYearMonthSelect = CommonData.MonthFormat.format(new Date());
			// Missing keys fall back to 0 and empty strings.
			mAccountCode = mSP.getInt("ACCOUNT_CODE", 0);
			mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
			mToken = mSP.getString("HR_TOKEN", "");
			
			// The token is URI-encoded because it is placed in a query string.
			mRecordGetUrl = "http://203.0.113.10:6080/Guardian/GetMySignature?Token="
            		+ URIencode.encodeURIComponent(mToken);
			// Views must exist before the thread starts, since its success message makes the
			// handler write into tlRequestRecord.
			initView();
			Thread thread = new Thread(new GetRecordThread());
			thread.start();
		}
		catch (Exception e) {
			// Any setup failure, including a bad layout or lookup, is reported through showError.
			showError(e.getMessage());
		}
	}

	private void initView() {
		btnRequestNew = (Button) findViewById(R.id.btn_request_new);
		btnRequestNew.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A user who has already enrolled is asked to confirm first; otherwise enrollment
				// opens for a result, so the list reloads on return.
				if(mSP.getBoolean("IS_HAVE_ENROLL", false)){
					FaceEnrollDialogPrompt(getResources().getString(R.string.msg_update_face_prompt));
				}
				else{
					Intent i = new Intent(FaceEnrollRequestActivity.this, GdrFaceEnrollActivity.class);
					startActivityForResult(i, NEW_REQUEST);
				}
			}});
		
		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mBtnDateSelect = (Button) findViewById(R.id.btn_date_select);
		// The button label is the prompt text followed by the selected month.
		mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select) + mYearMonthSelect);
		mBtnDateSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onDateSelect();
			}
		});
		
		tlRequestRecord = (TableLayout) findViewById(R.id.tl_request_record);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Rebuilds the whole table from the given list. The parameter shadows the field of the same
	 * name, but callers pass that field.
	 */
	private void updateRecordList(List<FaceEnrollRecord> mListRecord,
			ViewGroup v) {
		try {
			v.removeAllViews();
			mListIDView.clear();
			// On a null or empty list the old rows are still cleared, and a toast replaces them.
			if (mListRecord == null || mListRecord.size() == 0) {
				showToast(R.string.msg_no_record);
				return;
			}

			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			int recCount = mListRecord.size();
			for (int i = 0; i < recCount; i++) {

				final FaceEnrollRecord record = mListRecord.get(i);
				View viewRecord = vi.inflate(R.layout.face_enroll_request_row, null);

				TextView tvApprovalStatus = (TextView) viewRecord.findViewById(R.id.tv_approval_status);
				// Any status other than agree, disagree or cancel shows as unapproved.
				switch (record.mStatus) {
				case SignInStatus.Agree:
					tvApprovalStatus.setText(R.string.msg_agree);
					break;
				case SignInStatus.Disagree:
					tvApprovalStatus.setText(R.string.msg_disagree);
					break;
				case SignInStatus.Cancel:
					tvApprovalStatus.setText(R.string.msg_have_revoke);
					break;

				default:
					tvApprovalStatus.setText(R.string.msg_unapproval);
					break;
				}

				// show the record
				TextView tvGuarderName = (TextView) viewRecord.findViewById(R.id.tv_leave_request_employee);
				tvGuarderName.setText(record.mGuarderName);

				TextView tvCreateTime = (TextView) viewRecord.findViewById(R.id.tv_face_enroll_time);
				tvCreateTime.setText(record.mDateTime);

				// split drops trailing empty strings, so a value of only commas yields no entries
				// and leaves mFaceNameList untouched. An empty value yields one empty entry, which
				// still gets a blank ImageView.
				String[] image_urls = record.mFaceEnrollImageUrl.split(",");
				LinearLayout layout_face_enroll_image = (LinearLayout) viewRecord
						.findViewById(R.id.layout_face_enroll_image);
				if (image_urls.length > 0) {
					record.mFaceNameList = new ArrayList<String>();
				}
				for (int j = 0; j < image_urls.length; j++) {
					final ImageView iv = new ImageView(mContext);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					iv.setAdjustViewBounds(true);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(3, 3, 3, 3);
					iv.setLayoutParams(params);

					if (!image_urls[j].isEmpty()) {
						// Names come from the row and image positions, e.g. row 2, image 0 gives
						// image_2_0.jpg, so the same names recur on each reload.
						final String fileName = "image_"+ i + "_" + j + ".jpg";
						// Glide loads asynchronously. The callback fills the view and
						// mFaceNameList in completion order, which need not follow j.
						Glide.with(mContext).load(image_urls[j]).asBitmap().into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
								iv.setImageBitmap(bitmap);
								FileUtil.SaveImage(mContext, bitmap, fileName);
								record.mFaceNameList.add(fileName);
							}
						});
					}
					// The view is added at once and stays blank until its bitmap arrives.
					layout_face_enroll_image.addView(iv);
				}

				v.addView(viewRecord);

				// Lets onActivityResult find this row by ID without rebuilding the table.
				ID_View id_View = new ID_View(); // add the record map
				id_View.ID = record.mRecordID;
				id_View.view = viewRecord;
				mListIDView.add(id_View);

				viewRecord.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(FaceEnrollRequestActivity.this, FaceEnrollRequestDetailActivity.class);
						intent.putExtra("RECORD", record);
						startActivityForResult(intent, SINGLE_REQUEST_CODE);
					}
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Applies a status returned from the detail screen to the matching record and rebinds its
	 * row's click listener so the screen opens with the updated record. Table child i is assumed
	 * to be record i, which holds because updateRecordList adds exactly one row per record, in
	 * list order.
	 */
	private void updateApprovalControl(ID_Approval id_Approval,
			List<FaceEnrollRecord> mRecordEntity, ViewGroup v) {
		if (mRecordEntity == null || mRecordEntity.size() == 0) {
			return;
		}
		for (int i = 0; i < mRecordEntity.size(); i++) {
			final FaceEnrollRecord record = mRecordEntity.get(i);

			if (!id_Approval.mRecordID.equals(record.mRecordID)) {
				continue;
			}

			record.mStatus = id_Approval.mSnStatus;

			// For every account other than Guardian, the current user's name is written as the
			// record's teacher name.
			if (mAccountCode != AccountCode.Guardian) {
				record.mTeacherName = mEmployeeName;
			}

			// modify the click listener again
			v.getChildAt(i).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(FaceEnrollRequestActivity.this,FaceEnrollRequestDetailActivity.class);
							intent.putExtra("RECORD", record);
							startActivityForResult(intent,SINGLE_REQUEST_CODE);
						}
					});
			// Only the first record with this ID is changed.
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case SINGLE_REQUEST_CODE: {
			// update the approval control
			ID_Approval id_Approval = data.getParcelableExtra("ID_OPERATION");
			// A result without a record ID leaves the table as it is.
			if (id_Approval.mRecordID == null || id_Approval.mRecordID.isEmpty()) {
				break;
			}

			for (ID_View id_View : mListIDView) {
				if (id_View.ID.equalsIgnoreCase(id_Approval.mRecordID)) {
					// 1.update the status
					TextView tvApprovalStatus = (TextView) id_View.view.findViewById(R.id.tv_approval_status);
					// Same status-to-text mapping as updateRecordList, applied to the existing
					// row.
					switch (id_Approval.mSnStatus) {
					case SignInStatus.Agree:
						tvApprovalStatus.setText(R.string.msg_agree);
						break;
					case SignInStatus.Disagree:
						tvApprovalStatus.setText(R.string.msg_disagree);
						break;
					case SignInStatus.Cancel:
						tvApprovalStatus.setText(R.string.msg_have_revoke);
						break;

					default:
						tvApprovalStatus.setText(R.string.msg_unapproval);
						break;
					}

					// 2.update the record and its click listener
					updateApprovalControl(id_Approval, mListRecord, tlRequestRecord);

					break;
				}
			}
			break;
		}
		// After a new enrollment the view jumps back to the current month and refetches. The case
		// then falls into default, which only breaks.
		case NEW_REQUEST:{
				mYearMonthSelect = CommonData.MonthFormat.format(new Date());
				mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select) + mYearMonthSelect);
				Thread thread = new Thread(new GetRecordThread());
				thread.start();
		}
		default:
			break;
		}
	}
	
	/**
	 * Offers 30 years counting up from 2015, so a year's wheel index is the year minus 2015.
	 * Months are zero-padded, e.g. index 8 holds "09".
	 */
	private void onDateSelect(){
		//设置年 
		String[] yearSelect = new String[30];
		for (int i = 0; i < 30; i++) {
			yearSelect[i] = String.valueOf(2015 + i);
		}
		//设置月
		String[] monthSelect = new String[12];
		for (int i = 0; i < 12; i++) {
			monthSelect[i] = String.valueOf(i + 1);
			if (monthSelect[i].length() < 2) {
				monthSelect[i] = "0" + monthSelect[i];
			}
		}
		
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout_month = layoutInflater.inflate(R.layout.picker_month, null);
		// The wheels open on the currently selected month; month "09" gives index 8.
		int startYear = Integer.parseInt(mYearMonthSelect.substring(0, 4));
		int startMonth = Integer.parseInt(mYearMonthSelect.substring(5));
		
		final WheelView yearWheel = (WheelView) layout_month.findViewById(R.id.yearwheel);
		final WheelView monthWheel =(WheelView) layout_month.findViewById(R.id.monthwheel);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout_month);
		yearWheel.setAdapter(new StrericWheelAdapter(yearSelect));
		yearWheel.setCurrentItem(startYear - 2015);
		yearWheel.setCyclic(true);
		yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
		
		monthWheel.setAdapter(new StrericWheelAdapter(monthSelect));
		monthWheel.setCurrentItem(startMonth -1);
		monthWheel.setCyclic(true);
		monthWheel.setInterpolator(new AnticipateOvershootInterpolator());
		
		builder.setTitle(R.string.msg_time_select);
		builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Rebuilds the year-month string from the wheels and refetches only if it differs
				// from the current selection.
				StringBuffer strBuff = new StringBuffer();
				strBuff.append(yearWheel.getCurrentItemValue());
				strBuff.append("-");
				strBuff.append(monthWheel.getCurrentItemValue());
				
				if (!mYearMonthSelect.equalsIgnoreCase(strBuff.toString())) {
					mYearMonthSelect = strBuff.toString();
					mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select) + mYearMonthSelect);
					//再次获取数据
					Thread thread = new Thread(new GetRecordThread());
					thread.start();
				}		
				dialog.cancel();
			}
		});
		
		builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity but still passes to super. Focus and camera keys are
		// consumed, and menu opens the options menu before also reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			super.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs the fetch off the main thread and hands results back only through myHandler.
	 */
	private class GetRecordThread implements Runnable {

		@Override
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);

				String currentTime = CommonData.MonthFormat.format(new Date());
				
				int endYear = Integer.parseInt(mYearMonthSelect.substring(0, 4));
				int endMonth = Integer.parseInt(mYearMonthSelect.substring(5));
				
				// The range runs from day 01 at 00:00:00 to the month's last day at 23:59:59, with
				// the space pre-encoded. A 30-day month ends at day 30.
				mEndTime = mYearMonthSelect + "-" + String.valueOf(CommonData.getDaysByYearMonth(endYear, endMonth))
						+ URIencode.encodeURIComponent(" ") + "23:59:59";
				mStartTime = mYearMonthSelect + "-" + "01" + URIencode.encodeURIComponent(" ") + "00:00:00";
				String postData = null;

				postData = HttpSend.get(mRecordGetUrl + "&StartTime="
						+ mStartTime + "&EndTime=" + mEndTime);
				
				// A fresh list is assigned before parsing, so the handler reads whatever JsonParse
				// filled in for this request.
				mListRecord = new ArrayList<FaceEnrollRecord>();
				mResult = JsonParse.getFaceEnrollRecord(postData, mListRecord);

				myHandler.sendEmptyMessage(GET_FACE_ENROLL_RECORD_SUCCESS);
			} catch (Exception e) {
				// Any failure, from network or parsing, ends in a server-access toast.
				myHandler.sendEmptyMessage(GET_FACE_ENROLL_RECORD_FAIL);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created by a field initializer on the main thread, so its messages run there, where views
	 * may be touched.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case GET_FACE_ENROLL_RECORD_SUCCESS:
					updateRecordList(mListRecord, tlRequestRecord);
					hideProgress();
					break;
				case GET_FACE_ENROLL_RECORD_FAIL:
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
				}
			} catch (Exception ex) {
				// Hides the progress indicator even if rebuilding the rows throws.
				hideProgress();
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Confirms re-enrollment, then starts enrollment with a plain startActivity and
	 * FLAG_ACTIVITY_NEW_TASK. No NEW_REQUEST result comes back, so the list does not reload
	 * afterwards.
	 */
	private void FaceEnrollDialogPrompt(String txt){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_prompt);
		builder.setMessage(txt);
		builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(FaceEnrollRequestActivity.this, GdrFaceEnrollActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
}
