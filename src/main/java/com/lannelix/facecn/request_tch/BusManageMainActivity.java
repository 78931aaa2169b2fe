/*
 * Shows the user's entries fetched from the server, and a tap on any row opens
 * BusManageDetailActivity with that row's ClassID. GetRecordThread loads mListRecord off the main
 * thread, and MyHandler then redraws tlRecord from it. A popup menu opens BusJoinActivity or
 * BusNewActivity for a result, and a success code from either one reloads the list.
 */
package com.lannelix.facecn.request_tch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.ClassManage;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;
import java.util.List;

public class BusManageMainActivity extends BaseActivity {
	/**
	 * Result code that triggers a reload; it matches the success code 1 returned by
	 * BusJoinActivity and BusNewActivity.
	 */
	public static final int SINGLE_REQUEST_CODE = 1;

	/**
	 * Shared request code for both child screens started from the popup menu.
	 */
	public static final int NEW_REQUEST = 3;

	private static final int GET_RECORD_SUCCESS = 1;
	private static final int GET_RECORD_FAIL = 2;
	private static final int MSG_NETWORK_EXCEPTION = 5;

	private Context mContext;

	private Button mBtnSelect, mBtnHrReturn;
	private ImageButton btnMore;

	private TableLayout tlRecord;

	private List<Integer> mListIndex;
	/**
	 * Cleared and refilled by GetRecordThread on a worker thread, then drawn by updateRecordTable
	 * on the main thread.
	 */
	private ArrayList<ClassManage> mListRecord = new ArrayList<ClassManage>();

	private boolean mSelectedStatus = false;

	private String mRecordGetUrl;
	private String mToken;

	private int mAccountCode;
	private String mEmployeeID;
	private String mEmployeeName;

	private String mRequestID;
	private String mStartTime;
	private String mEndTime;

	/**
	 * Built on the main thread during construction, so its messages are handled there.
	 */
	private Handler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.manage_class_main_view);

			mContext = this;

			// Account and employee values are read from the same preferences as the token, and
			// only the URL-encoded token goes into the list URL.
			mAccountCode = mSP.getInt("ACCOUNT_CODE", 0);
			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
			mToken = mSP.getString("HR_TOKEN", "");
			mRecordGetUrl = "http://203.0.113.10:6080/Division/GetMyClass?Token="
					+ URIencode.encodeURIComponent(mToken);

			initView();

			mListIndex = new ArrayList<Integer>();

			new Thread(new GetRecordThread()).start();
		} catch (Exception e) {
			// Any exception while building the screen is reported through showError rather than
			// thrown out of onCreate.
			showError(e.getMessage());
		}
	}

	private void initView() {
		btnMore = (ImageButton) findViewById(R.id.btn_more);

		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupMenu(btnMore);
			}
		});

		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tlRecord = (TableLayout) findViewById(R.id.tl_record);
	}

	/**
	 * The menu is built each time it opens, and both entries start their screen with NEW_REQUEST
	 * so that onActivityResult handles either one.
	 */
	private void showPopupMenu(View v) {
		PopupMenu popupMenu = new PopupMenu(this, v);
		popupMenu.getMenuInflater().inflate(R.menu.bus_menu,
				popupMenu.getMenu());

		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						int itemId = item.getItemId();

						if (itemId == R.id.menu_request_join) {
							Intent intent = new Intent(
									BusManageMainActivity.this,
									BusJoinActivity.class);
							startActivityForResult(intent, NEW_REQUEST);

							return true;
						} else if (itemId == R.id.menu_new_bus) {
							Intent intent = new Intent(
									BusManageMainActivity.this,
									BusNewActivity.class);
							startActivityForResult(intent, NEW_REQUEST);

							return true;
						}

						// Any other item is left unhandled by returning false.
						return false;
					}
				});

		popupMenu
				.setOnDismissListener(new PopupMenu.OnDismissListener() {

					@Override
					public void onDismiss(PopupMenu menu) {

					}
				});

		popupMenu.show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case GET_RECORD_SUCCESS:
					updateRecordTable(mListRecord, tlRecord);

					hideProgress();

					break;
				case GET_RECORD_FAIL:
					showToast(R.string.msg_can_not_access_server);

					hideProgress();
					break;
				case MSG_NETWORK_EXCEPTION:
					showToast(R.string.msg_can_not_access_server);

					hideProgress();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class GetRecordThread implements Runnable {

		@Override
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);

				// level=4 is added to every list request, the same value BusNewActivity sends when
				// it saves an entry.
				String getUrl = mRecordGetUrl + "&level=4";
				String jsonStr = HttpSend.get(getUrl);

				// Emptying the list first makes each load, including a reload after
				// onActivityResult, start from an empty list.
				mListRecord.clear();
				JsonParse.getClassList(jsonStr, mListRecord);

				myHandler.sendEmptyMessage(GET_RECORD_SUCCESS);
			} catch (Exception e) {
				myHandler.sendEmptyMessage(GET_RECORD_FAIL);

				e.printStackTrace();
			}
		}
	}

	private void updateRecordTable(List<ClassManage> records, ViewGroup rlView) {
		rlView.removeAllViews();

		if (records == null || records.size() == 0) {
			showToast(R.string.msg_no_record);
			return;
		}

		final LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		int recordCount = records.size();

		for (int i = 0; i < recordCount; i++) {
			final ClassManage record = records.get(i);

			View rowView = inflater.inflate(R.layout.manage_class_row, null);

			TextView tvClassName = (TextView) rowView
					.findViewById(R.id.tv_class_name);
			// A remark that is empty or the literal text "null" is hidden; otherwise it is shown
			// in brackets, e.g. name "A" with remark "R1" shows as "A(R1)".
			if (record.mRemark.isEmpty()
					|| record.mRemark.equalsIgnoreCase("null")) {
				tvClassName.setText(record.mClassName);
			} else {
				tvClassName.setText(record.mClassName + "(" + record.mRemark
						+ ")");
			}

			rlView.addView(rowView);

			// Each listener captures its own final record, so a tap opens the detail screen with
			// that row's ClassID.
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BusManageMainActivity.this,
							BusManageDetailActivity.class);
					intent.putExtra("ClassID", record.mClassID);

					startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a success result from a child screen reloads the list; any other result leaves it
		// as is.
		if (requestCode == NEW_REQUEST && resultCode == SINGLE_REQUEST_CODE) {
			new Thread(new GetRecordThread()).start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and still passes the event on; focus and camera keys are
		// consumed by returning true; the menu key opens the options menu and then falls through
		// to the default handling.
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
}
