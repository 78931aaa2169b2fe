/*
 * Lets the user check records passed in by the caller and accept or reject them in one batch
 * request, then returns the IDs the server accepted. Records arrive as the "LIST" extra and are
 * shown pageSize at a time, with the next page appended when the list is scrolled to its end.
 * Send, Receive and Disagree set the record type and opinion, then open a comment dialog whose
 * confirm button starts ApprovalCommitThread. That thread posts the checked IDs, records each
 * accepted ID in id_op_list and reports counts through MyHandler. Return or Back hands id_op_list
 * back as "ID_OPERATION_LIST".
 */
package com.lannelix.facecn.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.AccountCode;
import com.lannelix.facecn.model.BatchCommitResult;
import com.lannelix.facecn.model.HrRecord;
import com.lannelix.facecn.model.ID_Approval;
import com.lannelix.facecn.model.SignInStatus;
import com.lannelix.facecn.model.SignInType;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignInBatchApprovalActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	private static final int SERVER_DATA_EXCEPTION = 4;
	private static final int GET_LEAVE_STEP_SUCCESS = 1;
	private static final int REVOKE_REQUEST_SUCCESS = 2;
	private static final int REVOKE_REQUEST_FAIL = 3;
	private static final int APPROVAL_COMMIT_SUCCESS = 5;
	private static final int APPROVAL_COMMIT_FAIL = 6;
	private static final int MSG_NETWORK_EXCEPTION = 8;
	private static final int APPROVAL_COMMIT_FINISH = 9;
	private ListView lvUnApproved;
	private Context mContext;
	private String mEmployeeID;
	private int mAccountCode;
	private BatchCommitResult mResult;
	private Button mBtnReceive;
	private Button mBtnSend;
	private Button mBtnDisagree;
	private int mSignInType;
	private int mApprovalOpinion;
	private Button mBtnSelect;
	private boolean mSelectedStatus = false;
	private Button mBtnReturn;
	private String mCommitDesc;
	/**
	 * Counts for the latest commit: total is the number of checked records sent, success is the
	 * number of IDs the server returned, and fail is the difference.
	 */
	private int mCommitSuccess = 0;
	private int mCommitFail = 0;
	private int mCommitTotal = 0;
	public final static int BATCH_REQUEST_CODE = 2;
	/**
	 * Grows with every successful commit during this screen's lifetime and is returned whole to
	 * the caller.
	 */
	private ArrayList<ID_Approval> id_op_list;
	/**
	 * The full list from the caller; checked state lives on each HrRecord, so selection covers
	 * pages that are not shown yet.
	 */
	private ArrayList<HrRecord> mListRecord;
	/**
	 * Holds the same HrRecord objects as mListRecord (getData copies references), so toggling a
	 * shown row also changes the full list.
	 */
	private List<HrRecord> mListRecordLoad;

	String mApprovalCommentUrl;
	SnBatchAdapter mAdapter;
	View footer;
	/**
	 * The number of pages already shown; it starts at 1 because initView loads the first page.
	 */
	int page = 1;
	int pageSize = 10;
	int maxPage;
	/**
	 * isLoading blocks onScroll while a page load is in flight; isToast limits the "no more data"
	 * toast to once every three seconds.
	 */
	boolean isLoading = false;
	boolean isToast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();

			StrictMode.setThreadPolicy(policy);
			setContentView(R.layout.signin_approval_batch_view);

			mContext = this;
			id_op_list = new ArrayList<>();
			mSelectedStatus = false;

			// initView reads this list, so a missing extra makes the setup fail and ends in
			// showError.
			mListRecord = this.getIntent().getParcelableArrayListExtra("LIST");

			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			mAccountCode = mSP.getInt("ACCOUNT_CODE", 0);
			String hrToken = mSP.getString("HR_TOKEN", "");
			mApprovalCommentUrl = "http://203.0.113.1:6080/Record/BatchConfirm"
					+ "?Token=" + URIencode.encodeURIComponent(hrToken);

			initView();
		} catch (Exception e) {
			super.showError(e.getMessage());
		}
	}

	private void initView() {
		mBtnReturn = (Button) findViewById(R.id.btn_return);
		mBtnReturn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();

				intent.putExtra("ID_OPERATION_LIST", id_op_list);

				// 返回审批结果并关闭当前界面
				setResult(BATCH_REQUEST_CODE, intent);
				finish();
			}
		});

		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCommitSuccess = 0;
				mCommitFail = 0;
				mSignInType = SignInType.SEND;
				mApprovalOpinion = SignInStatus.Agree;
				int count = 0;
				// Counts checked records across the whole list, not only the pages shown.
				for (HrRecord record : mListRecord) {
					if (record.mChecked) {
						count++;
					}
				}
				// With nothing checked, no dialog opens.
				if (count == 0) {
					SignInBatchApprovalActivity.this
							.showToast(R.string.msg_please_select_bill);
				} else {
					ApprovalComment();
				}
			}
		});

		mBtnReceive = (Button) findViewById(R.id.btn_receive);
		mBtnReceive.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCommitSuccess = 0;
				mCommitFail = 0;
				mSignInType = SignInType.RECEIVE;
				mApprovalOpinion = SignInStatus.Agree;
				int count = 0;
				for (HrRecord record : mListRecord) {
					if (record.mChecked) {
						count++;
					}
				}
				if (count == 0) {
					SignInBatchApprovalActivity.this
							.showToast(R.string.msg_please_select_bill);
				} else {
					ApprovalComment();
				}
			}
		});

		mBtnDisagree = (Button) findViewById(R.id.btn_disagree);
		mBtnDisagree.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCommitSuccess = 0;
				mCommitFail = 0;
				// Disagree sends the Unknown record type together with the Disagree opinion.
				mSignInType = SignInType.Unknown;
				mApprovalOpinion = SignInStatus.Disagree;
				int count = 0;
				for (HrRecord record : mListRecord) {
					if (record.mChecked) {
						count++;
					}
				}
				if (count == 0) {
					SignInBatchApprovalActivity.this
							.showToast(R.string.msg_please_select_bill);
				} else {
					ApprovalComment();
				}
			}
		});

		// Guardian accounts get no action buttons; they can still select records and return.
		if (mAccountCode == AccountCode.Guardian) {
			mBtnSend.setVisibility(View.GONE);
			mBtnReceive.setVisibility(View.GONE);
			mBtnDisagree.setVisibility(View.GONE);
		}

		mBtnSelect = (Button) findViewById(R.id.btn_all_select);
		mBtnSelect.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The toggle applies to every record, including pages not yet shown, and then
				// refreshes the adapter.
				mSelectedStatus = !mSelectedStatus;
				if (mSelectedStatus) {
					mBtnSelect.setText(R.string.msg_cancel);
				} else {
					mBtnSelect.setText(R.string.msg_all_select);
				}
				for (HrRecord record : mListRecord) {
					record.mChecked = mSelectedStatus;
				}
				mAdapter.updateListView(mListRecord);
			}

		});

		lvUnApproved = (ListView) findViewById(R.id.tl_record);
		footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
		// For example, 23 records with pageSize 10 gives ceil(2.3) = 3 pages, and 0 records gives
		// 0.
		maxPage = (int) Math.ceil(mListRecord.size() / (pageSize * 1.0));
		mListRecordLoad = this.getData(pageSize, page, mListRecord);
		mAdapter = new SnBatchAdapter(mContext, mListRecordLoad);

		// Adding and then removing the footer around setAdapter lets later addFooterView calls
		// work on platform versions that accept footers only before an adapter is set.
		lvUnApproved.addFooterView(footer);
		lvUnApproved.setAdapter(mAdapter);
		lvUnApproved.removeFooterView(footer);
		lvUnApproved.setOnScrollListener(this);
		lvUnApproved.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HrRecord record = (HrRecord) mAdapter.getItem(position);
                // Updates both the record and the visible checkbox, so the row changes without a
                // full refresh.
                SnBatchAdapter.ViewHolder holder = (SnBatchAdapter.ViewHolder) view.getTag();
                if(record.mChecked){
                	record.mChecked = false;
                	holder.cbSelect.setChecked(false);
                }else{
                	record.mChecked = true;
                	holder.cbSelect.setChecked(true);
                }
             }
         });
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * The top row index and pixel offset from the previous onScroll call, compared against the
	 * current ones to find the scroll direction.
	 */
	int mLastTopIndex;
	int mLastTopPixel;
	final int SCROLL_UP = 0;
	final int SCROLL_DOWN = 1;
	final int SCROLL_STOP = 2;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (isLoading) {
			return;
		}
		
		int state = 0;
		View topView = view.getChildAt(0);
		int topPixel = 0;
		if (topView == null) {
			topPixel = 0;
		} else
			topPixel = topView.getTop();
		// For example, a first visible item moving from 3 to 4 counts as UP; on the same item, a
		// top edge moving from -10 to -30 also counts as UP.
		if (firstVisibleItem > mLastTopIndex) {
			state = SCROLL_UP;
		} else if (firstVisibleItem < mLastTopIndex) {
			state = SCROLL_DOWN;
		} else {
			if (topPixel < mLastTopPixel) {
				state = SCROLL_UP;
			} else if (topPixel > mLastTopPixel) {
				state = SCROLL_DOWN;
			} else {
				state = SCROLL_STOP;
			}
		}
		
		mLastTopIndex = firstVisibleItem;
		mLastTopPixel = topPixel;

		// Acts only when the last item is visible, meaning the list has reached its end.
		if (lvUnApproved.getLastVisiblePosition() + 1 == totalItemCount) {
			if (page <= maxPage) {
				// On the final page, the toast shows only while moving UP; a helper thread clears
				// isToast after 3 s through message 0.
				if (page == maxPage) {
					if (!isToast && state == SCROLL_UP){
						isToast = true;
						SignInBatchApprovalActivity.this.showToast(R.string.msg_no_more_data);
						
						// 1.开启线程三秒之后发送数据到Handler中
						new Thread() {
							public void run() {
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendMessage(handler.obtainMessage(0, null));
							}
						}.start();
					}
					return;
				}
				// 加载更多
				if (totalItemCount > 0) {
					isLoading = true;
					lvUnApproved.addFooterView(footer);

					new Thread() {

						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							List<HrRecord> nList = getData(pageSize, page + 1,
									mListRecord);
							handler.sendMessage(handler.obtainMessage(1, nList));
						}
						
					}.start();
				}
			}
		}
	}

	/**
	 * Runs on the main thread. Message 1 appends the new page, hides the footer, advances page and
	 * clears isLoading; message 0 allows the end-of-list toast again.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1) {
				mListRecordLoad.addAll((List<HrRecord>) msg.obj);
				mAdapter.notifyDataSetChanged();
				lvUnApproved.removeFooterView(footer);
				page++;
				isLoading = false;
			} else if (msg.what == 0) {
				isToast = false;
			}
		}
	};

	/**
	 * Pages are 1-based: with pageSize 10 and page 3, a list of 23 returns indices 20 to 22. A
	 * start index past the end returns an empty list.
	 */
	private List<HrRecord> getData(int pageSize, int page, List<HrRecord> list) {

		List<HrRecord> newList = new ArrayList<HrRecord>();
		int i = (page - 1) * pageSize;
		int end = page * pageSize;
		if (end > list.size()) {
			end = list.size();
		}
		for (; i < end; i++) {
			newList.add(list.get(i));
		}
		return newList;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();

			intent.putExtra("ID_OPERATION_LIST", id_op_list);

			// 返回审批结果并关闭当前界面
			setResult(BATCH_REQUEST_CODE, intent);
			this.finish();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			super.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler myHandler = new MyHandler();// 创建消息处理器对象

	// Handler
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Builds one toast showing the total sent, the number succeeded and the number
				// failed.
				case APPROVAL_COMMIT_FINISH:
					hideProgress();
					String msgs = getResources().getString(
							R.string.msg_total)
							+ getResources().getString(
									R.string.msg_request_commit)
							+ String.valueOf(mCommitTotal) + ",";
					msgs = msgs + getResources().getString(
							R.string.msg_commit_success)
							+ String.valueOf(mCommitSuccess)
							+ getResources().getString(
									R.string.msg_approval_unit) + ",";
					msgs = msgs + getResources().getString(
							R.string.msg_commit_fail)
							+ String.valueOf(mCommitFail)
							+ getResources().getString(
									R.string.msg_approval_unit);

					showToast(msgs);
					break;
				// mResult is assigned by the worker before it sends this message.
				case APPROVAL_COMMIT_FAIL:
					hideProgress();
					showToast(getResources().getString(
							R.string.msg_commit_fail)
							+ ":("
							+ mResult.mCode
							+ ")" + mResult.mDesc);
					break;
				case MSG_NETWORK_EXCEPTION:
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void ApprovalComment() {
		final Dialog dialog = new Dialog(SignInBatchApprovalActivity.this,
				R.style.dialog);
		View contentView = getLayoutInflater().inflate(
				R.layout.approval_comment, null);
		Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
		Button btnRequestCommit = (Button) contentView
				.findViewById(R.id.btn_request_commit);
		final EditText edComment = (EditText) contentView
				.findViewById(R.id.et_approval_comment);
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		btnRequestCommit.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The comment may be empty; it is URL-encoded into the query string.
				mCommitDesc = edComment.getText().toString();
				new Thread(new ApprovalCommitThread()).start();
				dialog.dismiss();
			}
		});
		dialog.setContentView(contentView);
		dialog.show();

		Display windowsDisplay = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
		dialogParams.width = windowsDisplay.getWidth();// 定义宽度
		dialog.getWindow().setAttributes(dialogParams);
	}

	private class ApprovalCommitThread implements Runnable {
		public void run() {
			try {
					// Builds the ID list from the checked records, e.g. "12,15," trimmed to
					// "12,15". If nothing is checked, no request or message is sent.
					mCommitTotal = 0;
					mCommitSuccess = 0;
					mCommitFail = 0;
					String ids = "";
					for (HrRecord record : mListRecord) {
						if (record.mChecked) {
							ids = ids + record.mRecordID + ",";
							mCommitTotal++;
						}
					}

					if (!ids.isEmpty()) {
						showProgress(R.string.msg_commiting);
						ids = ids.substring(0, ids.length() - 1);
						// Opinion, type and comment travel in the query string, while the IDs go
						// in the POST body under recordID.
						String sendUrl = mApprovalCommentUrl + "&approveCode="
								+ mApprovalOpinion + "&recordCode="
								+ mSignInType + "&desc="
								+ URIencode.encodeURIComponent(mCommitDesc);
						Map<String, String> params = new HashMap<String, String>();
						params.put("recordID", ids);
						String result = HttpSend.post(sendUrl, params);
						mResult = JsonParse.getBatchCommitResult(result);
						// A code of 0 means the request was accepted; each ID in mSuccessIDs is
						// stored with the current type and opinion.
						if (mResult.mCode == 0) {
							String[] id_op_array = mResult.mSuccessIDs
									.split(",");
							for (String id : id_op_array) {
								ID_Approval id_op = new ID_Approval();
								id_op.mRecordID = id;
								id_op.mSnType = mSignInType;
								id_op.mSnStatus = mApprovalOpinion;
								id_op_list.add(id_op);
								mCommitSuccess++;
							}
							// For example, 5 checked records with 3 IDs returned gives 2 failures.
							mCommitFail = mCommitTotal - mCommitSuccess;
							myHandler.sendEmptyMessage(APPROVAL_COMMIT_FINISH);
						} else {
							myHandler.sendEmptyMessage(APPROVAL_COMMIT_FAIL);
						}
					}
			} catch (Exception ex) {
				// Any exception, including a parse error, is reported as the server-unreachable
				// message.
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				ex.printStackTrace();
			}
		}
	}
}
