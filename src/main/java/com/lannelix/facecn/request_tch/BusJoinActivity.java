/*
 * Lets the user pick entries from a list fetched from the server and join them in one request.
 * onCreate builds two token-bearing URLs and starts GetRecordThread. Its result reaches MyHandler
 * on the main thread, which fills tlRecord with one check-box row per entry in mClassList. The
 * join button collects the IDs of checked rows into mClassIDs and starts CommitRequestThread,
 * which reports back through the same handler. mIsSuccessful is shared by the commit thread,
 * onActivityResult and the return button, which turns it into a result for the caller.
 */
package com.lannelix.facecn.request_tch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.base.ToastManager;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.ClassManage;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;
import java.util.List;

public class BusJoinActivity extends BaseActivity {

	/**
	 * Result code the return button hands back after a success; BusNewActivity also returns 1 on
	 * success, which onActivityResult compares against this value.
	 */
	public static final int SUCCESS_CODE = 1;
	/**
	 * Request code used when starting BusNewActivity and matched again in onActivityResult.
	 */
	public static final int NEW_REQUEST = 3;

	private Context context = this;

	/**
	 * Message codes posted from the worker threads and dispatched by MyHandler; they only need to
	 * be distinct within this class.
	 */
	private static final int GET_RECORD_SUCCESS = 1;
	private static final int GET_RECORD_FAIL = 2;
	private static final int COMMIT_REQUEST_SUCCESS = 3;
	private static final int COMMIT_REQUEST_FAIL = 4;
	private static final int MSG_NETWORK_EXCEPTION = 5;
	private static final int PLEASE_SELECT_PROMPT = 6;

	private TableLayout tlRecord;

	/**
	 * Filled by GetRecordThread in server order, and tlRecord gets one row per element in the same
	 * order, so row i stands for element i; the join button relies on this.
	 */
	private ArrayList<ClassManage> mClassList = new ArrayList<ClassManage>();
	private ProgressDialog mProgressDialog;
	private String mRecordGetUrl;
	private String mCommitUrl;
	private String mToken = "";
	/**
	 * Set after a successful commit or after BusNewActivity reports success; read only by the
	 * return button.
	 */
	private boolean mIsSuccessful = false;
	private JsonResult mResult;
	/**
	 * Comma-separated IDs of the checked rows, built on the UI thread and then read by
	 * CommitRequestThread.
	 */
	private String mClassIDs;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch views on behalf of the worker threads.
	 */
	private Handler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_join);
		initView();

		// The token is read from preferences and URL-encoded once, so both request URLs stay fixed
		// for the life of the screen.
		mToken = mSP.getString("HR_TOKEN", "");
		mCommitUrl = "http://203.0.113.10:6080/Teacher/JoinClass?Token="
				+ URIencode.encodeURIComponent(mToken);
		mRecordGetUrl = "http://203.0.113.10:6080/Division/GetSchoolBuses?Token="
				+ URIencode.encodeURIComponent(mToken);

		// HttpSend.get blocks, so the list is loaded off the main thread and the outcome comes
		// back through myHandler.
		new Thread(new GetRecordThread()).start();
	}

	@Override
	protected void showProgress(final int resId) {
		showProgress(getString(resId));
	}

	@Override
	protected void showProgress(final String msg) {
		// Any dialog already shown is dismissed first; from a worker thread both steps are posted
		// to the UI thread in order, so the old dialog goes before the new one is stored in
		// mProgressDialog.
		hideProgress();

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mProgressDialog = ProgressDialog.show(BusJoinActivity.this, "",
						msg);
			}
		});
	}

	@Override
	protected void hideProgress() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});

	}

	@Override
	protected void showToast(final int resId) {
		showToast(getString(resId));
	}

	@Override
	protected void showToast(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastManager.show(BusJoinActivity.this, msg);
			}
		});
	}

	private class GetRecordThread implements Runnable {

		@Override
		public void run() {
			try {
				// Runs on the worker thread; any exception from the request or the parsing ends up
				// as GET_RECORD_FAIL.
				showProgress(R.string.msg_data_reading);

				String jsonStr = HttpSend.get(mRecordGetUrl);
				JsonParse.getClassList(jsonStr, mClassList);
				myHandler.sendEmptyMessage(GET_RECORD_SUCCESS);
			} catch (Exception e) {
				myHandler.sendEmptyMessage(GET_RECORD_FAIL);

				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds rlView from scratch with one inflated row per record, in list order; a null or
	 * empty list leaves the table empty and shows a no-record toast.
	 */
	private void updateRecordTable(List<ClassManage> records, ViewGroup rlView) {
		rlView.removeAllViews();

		if (records == null || records.size() == 0) {
			showToast(R.string.msg_no_record);
			return;
		}

		final LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		int recordCount = records.size();

		for (int i = 0; i < recordCount; i++) {
			ClassManage record = records.get(i);

			final View rowView = inflater.inflate(R.layout.manage_bus_join_row,
					null);

			final TextView tvClassName = (TextView) rowView
					.findViewById(R.id.tv_class_name);
			tvClassName.setText(record.mClassName);

			// The check box state is not stored anywhere; the join button reads it back by row
			// position.
			final CheckBox cbSelect = (CheckBox) rowView
					.findViewById(R.id.cb_select);

			rlView.addView(rowView);

			// tapping anywhere on the row toggles its check box
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (cbSelect.isChecked()) {
						cbSelect.setChecked(false);
					} else {
						cbSelect.setChecked(true);
					}
				}
			});
		}
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				// Runs on the main thread; each branch updates the UI and dismisses the dialog the
				// worker thread showed.
				switch (msg.what) {
				case GET_RECORD_SUCCESS:
					updateRecordTable(mClassList, tlRecord);

					hideProgress();
					break;
				case GET_RECORD_FAIL:
					showToast(R.string.msg_can_not_access_server);

					hideProgress();
					break;
				case COMMIT_REQUEST_SUCCESS:
					hideProgress();
					showToast(R.string.msg_commit_success);
					break;
				case COMMIT_REQUEST_FAIL:
					hideProgress();
					// The server's code and description are appended, e.g. code 2 with description
					// "x" gives the fail message followed by ":(2)x".
					showToast(getResources().getString(R.string.msg_commit_fail)
							+ ":(" + mResult.mCode + ")" + mResult.mDesc);
					break;
				case MSG_NETWORK_EXCEPTION:
					showToast(R.string.msg_can_not_access_server);

					hideProgress();
					break;
				case PLEASE_SELECT_PROMPT:
					hideProgress();
					showToast(R.string.msg_please_select_join_class);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		Button btnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		btnHrReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a prior success no result is set, so the caller gets its default
				// canceled result.
				if (mIsSuccessful) {
					Intent intentResult = new Intent();
					setResult(SUCCESS_CODE, intentResult);
				}

				finish();
			}
		});

		Button btnRequestNew = (Button) findViewById(R.id.btn_request_new);
		btnRequestNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BusJoinActivity.this,
						BusNewActivity.class);
				startActivityForResult(intent, NEW_REQUEST);
			}
		});

		TextView tvButtonClassJoin = (TextView) findViewById(R.id.tv_button_class_join);
		tvButtonClassJoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mClassIDs = "";
				// Each row is matched to mClassList by its index; e.g. rows 0 and 2 checked, with
				// IDs 5 and 9, build "5,9," before the last comma is trimmed.
				int count = tlRecord.getChildCount();

				for (int i = 0; i < count; i++) {
					View view = tlRecord.getChildAt(i);
					CheckBox cbSelect = (CheckBox) view
							.findViewById(R.id.cb_select);

					if (cbSelect.isChecked()) {
						mClassIDs += mClassList.get(i).mClassID + ",";
					}
				}

				// With no checked row there is nothing to send, so no thread is started.
				if (mClassIDs.isEmpty()) {
					showToast(R.string.msg_please_select_join_bus);
					return;
				}

				// drop the trailing comma
				mClassIDs = mClassIDs.substring(0, mClassIDs.length() - 1);

				new Thread(new CommitRequestThread()).start();
			}
		});

		tlRecord = (TableLayout) findViewById(R.id.tl_request_record);
	}

	private class CommitRequestThread implements Runnable {

		@Override
		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				// The IDs are appended as built, e.g. "&ClassID=5,9".
				String commitUrl = mCommitUrl + "&ClassID=" + mClassIDs;

				String jsonStr = HttpSend.get(commitUrl);
				mResult = JsonParse.getResult(jsonStr);
				// A code of 0 means success; any other code shows the server's code and
				// description, and an exception from the request or parsing is reported as a
				// network problem.
				if (mResult.mCode == 0) {
					myHandler.sendEmptyMessage(COMMIT_REQUEST_SUCCESS);

					mIsSuccessful = true;
				} else {
					myHandler.sendEmptyMessage(COMMIT_REQUEST_FAIL);
				}
			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);

				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == NEW_REQUEST && resultCode == SUCCESS_CODE) {
			// Clearing both the list and the table first lets the reload start from an empty list,
			// with rows again matching list indices.
			mClassList.clear();
			tlRecord.removeAllViews();
			new Thread(new GetRecordThread()).start();

			// Marks success so the return button passes it on to this screen's caller, even when
			// no join was committed here.
			mIsSuccessful = true;
		}
	}
}
