/*
 * Shows the sign-in records of one selected day in two paged lists: records with status Agree or
 * Disagree on the approved page, and every other record on the unapproved page.
 * GetFlowApprovalhread fetches and partitions the day's records off the UI thread, and MyHandler
 * then builds the adapter for whichever page is showing. The other page is built lazily by
 * changePage when its tab is first chosen. onScroll grows each list by pageSize rows through a
 * delayed thread and the `handler` field. onActivityResult moves records reported by the detail or
 * batch screens from the unapproved list to the approved one, and onDateSelect triggers a fresh
 * fetch with mNewRequest set.
 */
package com.lannelix.facecn.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.HrRecord;
import com.lannelix.facecn.model.ID_Approval;
import com.lannelix.facecn.model.SignInStatus;
import com.lannelix.facecn.timewheel.MonthDaysListener;
import com.lannelix.facecn.timewheel.OnWheelChangedListener;
import com.lannelix.facecn.timewheel.StrericWheelAdapter;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.CommonData;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * One scroll listener serves both ListViews and picks its branch by pageIndex, so pageIndex must
 * always name the list that is on screen.
 */
public class SignInApprovalActivity extends BaseActivity implements
		 GestureDetector.OnGestureListener, AbsListView.OnScrollListener {

	/**
	 * Passed to startActivityForResult and matched in onActivityResult: SINGLE for the record
	 * detail screen, BATCH for the batch approval screen.
	 */
	public static final int SINGLE_REQUEST_CODE = 1;
	public static final int BATCH_REQUEST_CODE = 2;

	/**
	 * What codes that GetFlowApprovalhread posts to myHandler.
	 */
	private static final int GET_APPROVAL_REOCRD_SUCCESS = 1;
	private static final int GET_APPROVAL_REOCRD_FAIL = 2;
	private static final int GET_UPDATED_RECORD_SUCCESS = 3;

	private ViewFlipper vfFlowApproval;
	private ListView lvUnApproved, lvApproved;
	private Animation leftInAnimation, leftOutAnimation, rightInAnimation,
			rightOutAnimation;
	private Button mBtnUnApproved, mBtnApproved, mBtnReturn, mBtnDateSelect;
	private ImageButton mBtnMore;

	private GestureDetector detector;

	/**
	 * pageIndex is 0 for the unapproved page and 1 for the approved page, and it is also the
	 * ViewFlipper child index; beforeIndex keeps the previous value so a tab click can pick the
	 * animation direction.
	 */
	private int pages = 2, pageIndex = 0, beforeIndex = 0;
	private Context mContext;
	private String mEmployeeID, mEmployeeName;
	/**
	 * The approved and unapproved lists hold the full partition of mListRecord for the selected
	 * day; the adapters only see the growing *Load lists built from them.
	 */
	private ArrayList<HrRecord> mListApprovedRecord, mListUnApproveRecord,
			mListUpdateRecord, mListRecord;
	private String mYearMonthDaySelect, mStartTime, mEndTime;
	private String mFlowApprovalGetUrl, mGetUpdatedApprovalUrl, mRequestID;
	private Thread mGetFlowThread;
	/**
	 * page_N is the last 1-based page already appended to its Load list, maxPage_N is ceil(size /
	 * pageSize), and mLastTop* store the previous first visible row and its pixel offset so
	 * onScroll can tell the scroll direction.
	 */
	int page_0 = 1, page_1 = 1, pageSize = 10, maxPage_0, maxPage_1,
			mLastTopPixel_0, mLastTopPixel_1, mLastTopIndex_0, mLastTopIndex_1;
	private List<HrRecord> mListApprovedLoad;
	private List<HrRecord> mListUnApproveLoad;
	/**
	 * One "loading" view is inflated once and shared: it is added to whichever list starts a load
	 * and removed when that page arrives.
	 */
	View footer;
	SnAdapter mApprovedAdapter;
	SnAdapter mUnApproveAdapter;
	/**
	 * isLoading blocks tab switches and further page loads until a page lands; isToast holds off
	 * the end-of-list notice for 3 s; mNewRequest makes changePage rebuild an existing adapter
	 * after a date change.
	 */
	boolean isLoading = false, isToast = false, mNewRequest = false;
	/**
	 * Created on the UI thread, so the page-load threads hand their results back here; it applies
	 * a result to the list named by pageIndex at delivery time, which is why tab switches are
	 * refused while isLoading is set.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 根据pageIndex的不同判断是要刷新哪个ListView。
			if (pageIndex == 0) {
				// what 1 carries the next page: it is appended, the footer is dropped, the page
				// counter advances, and isLoading is cleared last so onScroll may request the page
				// after it; what 0 ends the 3 s end-of-list quiet period.
				if (msg.what == 1) {
					// 获取list
					List<HrRecord> list = (List<HrRecord>) msg.obj;
					// 将该数据添加到显示数据的LIST中
					mListUnApproveLoad.addAll(list);
					// 刷新显示listview

					mUnApproveAdapter.notifyDataSetChanged();
					lvUnApproved.removeFooterView(footer);
					page_0++;
					isLoading = false;

				} else if (msg.what == 0) {
					isToast = false;
				}

			} else if (pageIndex == 1) {
				if (msg.what == 1) {
					// 获取list
					List<HrRecord> list = (List<HrRecord>) msg.obj;
					// 将该数据添加到显示数据的LIST中
					mListApprovedLoad.addAll(list);
					// 刷新显示listview
					mApprovedAdapter.notifyDataSetChanged();
					lvApproved.removeFooterView(footer);
					page_1++;
					isLoading = false;

				} else if (msg.what == 0) {
					isToast = false;
				}
			}
		}
	};

	final int SCROLL_UP = 0;
	final int SCROLL_DOWN = 1;
	final int SCROLL_STOP = 2;

	/**
	 * Sets up the page and starts the first fetch; any exception during setup is reported through
	 * showError.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.signin_approval_view);
			mContext = this;
			pageIndex = 0;
			// The activity itself is the gesture listener, and dispatchTouchEvent feeds it every
			// touch.
			detector = new GestureDetector(this);

			mListUnApproveRecord = new ArrayList<HrRecord>();
			mListApprovedRecord = new ArrayList<HrRecord>();

			// Employee name is later written into records approved from this screen.
			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
			// onDateSelect reads this as year at chars 0–3, month at 5–6 and day from 8, and
			// writes it back as year-MM-dd, so the format must keep that layout.
			mYearMonthDaySelect = CommonData.DateFormat.format(new Date());
			// The HR_TOKEN is URL-encoded before it goes into the query string; start and end
			// times are appended per fetch.
			mFlowApprovalGetUrl = "http://203.0.113.10:6080/Record/GetRecords?Token="
					+ URIencode.encodeURIComponent(mSP.getString("HR_TOKEN", ""));

			// Must run before the fetch thread starts, so the ListViews and footer exist by the
			// time myHandler builds an adapter.
			initView();

			mGetFlowThread = new Thread(new GetFlowApprovalhread());
			mGetFlowThread.start();

		} catch (Exception e) {
			showError(e.getMessage());
		}

	}

	/**
	 * Wires the tab, return and more buttons, loads the four slide animations and fills the
	 * flipper with two identical list pages.
	 */
	private void initView() {
		mBtnUnApproved = (Button) findViewById(R.id.btn_unapproved);
		mBtnApproved = (Button) findViewById(R.id.btn_approved);
		// 未审批事件
		mBtnUnApproved.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Switching is refused while a page loads, because `handler` appends the result to
				// the list of the current pageIndex.
				if (isLoading) {
					return;
				}
				// The current tab's button is disabled to mark it selected and stop repeat clicks.
				mBtnUnApproved.setEnabled(false);
				mBtnApproved.setEnabled(true);
				beforeIndex = pageIndex;
				pageIndex = 0;
				// A move to a higher index uses the left animations and anything else the right
				// ones; here pageIndex is 0, so the right pair is always chosen.
				if (pageIndex > beforeIndex) {
					vfFlowApproval.setInAnimation(leftInAnimation);
					vfFlowApproval.setOutAnimation(leftOutAnimation);
				} else {
					vfFlowApproval.setInAnimation(rightInAnimation);
					vfFlowApproval.setOutAnimation(rightOutAnimation);
				}
				vfFlowApproval.setDisplayedChild(pageIndex);
				// Builds this page's adapter on the first visit or after a date change; otherwise
				// the existing list stays as it was.
				changePage();
			}

		});
		// 已批事件
		mBtnApproved.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				if (isLoading) {
					return;
				}
				mBtnApproved.setEnabled(false);
				mBtnUnApproved.setEnabled(true);
				beforeIndex = pageIndex;
				pageIndex = 1;
				// Here pageIndex is 1, so the left pair is chosen when coming from page 0 and the
				// right pair when already on page 1.
				if (pageIndex > beforeIndex) {
					vfFlowApproval.setInAnimation(leftInAnimation);
					vfFlowApproval.setOutAnimation(leftOutAnimation);
				} else {
					vfFlowApproval.setInAnimation(rightInAnimation);
					vfFlowApproval.setOutAnimation(rightOutAnimation);
				}
				vfFlowApproval.setDisplayedChild(pageIndex);
				changePage();
			}

		});
		// The unapproved tab starts selected, matching pageIndex 0.
		mBtnUnApproved.setEnabled(false);
		// 返回事件
		mBtnReturn = (Button) findViewById(R.id.btn_return);
		mBtnReturn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				SignInApprovalActivity.this.finish();
			}

		});
		// 更多选项按钮
		mBtnMore = (ImageButton) findViewById(R.id.btn_more);
		mBtnMore.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				showPopwindow();
			}
		});

		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnimation = AnimationUtils
				.loadAnimation(this, R.anim.right_out);

		vfFlowApproval = (ViewFlipper) findViewById(R.id.vf_flow_approval);
		createVFContent(vfFlowApproval);
		// Both children come from the same layout, so each ListView is found inside its own child
		// rather than from the activity root.
		lvUnApproved = (ListView) vfFlowApproval.getChildAt(0).findViewById(
				R.id.tl_hr_record);
		lvApproved = (ListView) vfFlowApproval.getChildAt(1).findViewById(
				R.id.tl_hr_record);
		footer = LayoutInflater.from(SignInApprovalActivity.this).inflate(
				R.layout.footer, null);
		lvUnApproved.setOnScrollListener(this);
		lvApproved.setOnScrollListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The TIME_SELECT key is removed with a synchronous commit when the screen is destroyed.
		SharedPreferences.Editor editor = mSP.edit();
		editor.remove("TIME_SELECT");
		editor.commit();
	}

	/**
	 * 取出第page页的数据（页码从1开始）
	 */
	private List<HrRecord> getData(int pageSize, int page,
			List<HrRecord> listFlowApproval) {
		// page is 1-based and must be at least 1. For example, pageSize 10 and page 3 on 23
		// records gives startIndex 20 and endIndex 30, clamped to 23, so three items come back. A
		// page past the end makes endIndex no greater than startIndex and yields an empty list.
		// The returned list is new, but its items are the same HrRecord objects.
		List<HrRecord> result = new ArrayList<HrRecord>();
		int startIndex = pageSize * (page - 1);
		int endIndex = pageSize * page;
		if (endIndex > listFlowApproval.size()) {
			endIndex = listFlowApproval.size();
		}
		for (int i = startIndex; i < endIndex; i++) {
			result.add(listFlowApproval.get(i));
		}
		return result;
	}

	/**
	 * 更换显示的page
	 */
	private void changePage() {
		// The third SnAdapter argument matches the page (1 approved, 0 unapproved). mNewRequest is
		// cleared by whichever page rebuilds first; MyHandler does not clear it, so after a reload
		// the page not built there is rebuilt on its first visit.
		if (pageIndex == 1 && (mApprovedAdapter == null || mNewRequest)) {
			mNewRequest = false;
			maxPage_1 = (int) Math
					.ceil(mListApprovedRecord.size() / (pageSize * 1.0));
			mListApprovedLoad = getData(pageSize, page_1, mListApprovedRecord);
			mApprovedAdapter = new SnAdapter(mContext, mListApprovedLoad, 1);
			// A footer present during setAdapter makes ListView wrap the adapter, which on older
			// Android versions is needed before onScroll can add the footer later; it is removed
			// straight away so nothing shows.
			lvApproved.addFooterView(footer);
			lvApproved.setAdapter(mApprovedAdapter);
			lvApproved.removeFooterView(footer);
			// Opens the detail screen for the tapped record; its result comes back under
			// SINGLE_REQUEST_CODE.
			lvApproved
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long id) {
							Intent intent = new Intent(SignInApprovalActivity.this,
									SignInRecordDetailActivity.class);
							intent.putExtra("RECORD",
									(HrRecord) mApprovedAdapter.getItem(position));
							startActivityForResult(intent, SINGLE_REQUEST_CODE); // 按照指定Code非负值运行activity
						}
					});
		} else if (pageIndex == 0
				&& (mUnApproveAdapter == null || mNewRequest)) {
			mNewRequest = false;
			maxPage_0 = (int) Math
					.ceil(mListUnApproveRecord.size() / (pageSize * 1.0));
			mListUnApproveLoad = getData(pageSize, page_0, mListUnApproveRecord);
			mUnApproveAdapter = new SnAdapter(mContext, mListUnApproveLoad, 0);
			lvUnApproved.addFooterView(footer);
			lvUnApproved.setAdapter(mUnApproveAdapter);
			lvUnApproved.removeFooterView(footer);
			lvUnApproved
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long id) {
							Intent intent = new Intent(SignInApprovalActivity.this,
									SignInRecordDetailActivity.class);
							intent.putExtra("RECORD",
									(HrRecord) mUnApproveAdapter.getItem(position));
							startActivityForResult(intent, SINGLE_REQUEST_CODE); // 按照指定Code非负值运行activity
						}
					});
		}
	}

	/**
	 * Called for both lists on every scroll; nothing happens while a page is loading.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (isLoading) {
			return;
		}
		if (pageIndex == 0) {
			// Direction comes from the first visible row index, and when that has not changed,
			// from the pixel offset of the top child; an unchanged index and offset leave
			// SCROLL_STOP.
			int scrollChangeState = SCROLL_STOP;
			View v = view.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			if (firstVisibleItem > mLastTopIndex_0) {
				// 上
				scrollChangeState = SCROLL_UP;
			} else if (firstVisibleItem < mLastTopIndex_0) {
				// 下
				scrollChangeState = SCROLL_DOWN;
			} else {
				if (top > mLastTopPixel_0) {
					scrollChangeState = SCROLL_DOWN;
				} else if (top < mLastTopPixel_0) {
					scrollChangeState = SCROLL_UP;
				}
			}
			mLastTopIndex_0 = firstVisibleItem;
			mLastTopPixel_0 = top;

			// Runs when the last row is visible and pages remain. For example, with 23 records
			// maxPage_0 is 3: reaching the bottom at page_0 1 loads page 2 and then page 3, and at
			// page_0 3 only the end-of-list branch runs. With no records maxPage_0 is 0, page_0 1
			// exceeds it, and nothing happens.
			if ((lvUnApproved.getLastVisiblePosition() + 1 == totalItemCount)
					&& (page_0 <= maxPage_0)) {
				if (page_0 == maxPage_0) {
					// In this branch the 3 s isToast timer starts with no toast; the approved
					// branch also shows msg_no_more_data.
					if (!isToast && (scrollChangeState == SCROLL_UP)) {
						isToast = true;
						new Thread() {
							public void run() {
								try {
									sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendMessage(handler.obtainMessage(0,
										null));
							};
						}.start();
					}
					return;
				}
				// isLoading is set before the thread starts, so the scroll callbacks that follow
				// return early until `handler` clears it.
				if (totalItemCount > 0) {
					isLoading = true;
					// 添加footer显示正在加载
					lvUnApproved.addFooterView(footer);
					// 加载更多数据
					new Thread() {
						public void run() {
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Reads the next page from the full list after a 1 s delay; page_0
							// itself is advanced only in `handler` when the page arrives.
							List<HrRecord> list = getData(pageSize, page_0 + 1,
									mListUnApproveRecord);
							handler.sendMessage(handler.obtainMessage(1, list));
						}
					}.start();
				}
			}
		} else if (pageIndex == 1) {
			int scrollChangeState = SCROLL_STOP;
			View v = view.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			if (firstVisibleItem > mLastTopIndex_1) {
				//上
				scrollChangeState = SCROLL_UP;
			} else if (firstVisibleItem < mLastTopIndex_1) {
				//下
				scrollChangeState = SCROLL_DOWN;
			} else {
				if (top > mLastTopPixel_1) {
					scrollChangeState = SCROLL_DOWN;
				} else if (top < mLastTopPixel_1) {
					scrollChangeState = SCROLL_UP;
				}
			}
			mLastTopIndex_1 = firstVisibleItem;
			mLastTopPixel_1 = top;

			// Same paging rules as the unapproved branch, using the approved list's counters.
			if (lvApproved.getLastVisiblePosition() + 1 == totalItemCount
					&& page_1 <= maxPage_1) {
				if (page_1 == maxPage_1) {
					if (!isToast && (scrollChangeState == SCROLL_UP)) {
						isToast = true;
						showToast(R.string.msg_no_more_data);
						new Thread() {
							public void run() {
								try {
									sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendMessage(handler.obtainMessage(0,
										null));
							};
						}.start();
					}
					return;
				}
				if (totalItemCount > 0) {
					isLoading = true;
					// 添加footer显示正在加载
					lvApproved.addFooterView(footer);
					// 加载更多数据
					new Thread() {
						public void run() {
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							List<HrRecord> list = getData(pageSize, page_1 + 1,
									mListApprovedRecord);
							handler.sendMessage(handler.obtainMessage(1, list));
						}
					}.start();
				}
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 初始化View内容
	 */
	private void createVFContent(ViewGroup vg) {
		// Child 0 becomes the unapproved page and child 1 the approved page, the order
		// setDisplayedChild(pageIndex) relies on.
		vg.removeAllViews();
		LayoutInflater flater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view0 = flater.inflate(R.layout.hr_listview, null);
		View view1 = flater.inflate(R.layout.hr_listview, null);
		vg.addView(view0);
		vg.addView(view1);
	}

	/**
	 * 读取所选日期的记录并按审批状态分到两个list中
	 */
	private class GetFlowApprovalhread implements Runnable {

		/**
		 * Runs on a worker thread. Page counters are reset to 1 so the rebuilt adapters start at
		 * the first page. Any exception, from the request or the parsing, is reported as
		 * GET_APPROVAL_REOCRD_FAIL.
		 */
		@Override
		public void run() {
			try {
				String url;
				showProgress(R.string.msg_data_reading);
				page_0 = 1;
				page_1 = 1;
				// The selected date plus an encoded space and 00:00:00 to 23:59:59 covers the
				// whole day.
				mStartTime = mYearMonthDaySelect
						+ URIencode.encodeURIComponent(" ") + "00:00:00";
				mEndTime = mYearMonthDaySelect
						+ URIencode.encodeURIComponent(" ") + "23:59:59";

				url = mFlowApprovalGetUrl + "&StartTime=" + mStartTime
						+ "&EndTime=" + mEndTime;
				String source = HttpSend.get(url);
				// The lists are cleared only after the GET has returned, so a failed request
				// leaves the previous partition in place.
				mListUnApproveRecord.clear();
				mListApprovedRecord.clear();
				mListRecord = new ArrayList<HrRecord>();
				JsonParse.getHrRecord(source, mListRecord);
				Iterator<HrRecord> it = mListRecord.iterator();
				HrRecord tmp = null;
				while(it.hasNext()) {
					tmp = it.next();
					// Only Agree and Disagree count as approved; any other status, including one
					// not set by the parser, goes to the unapproved list.
					if(tmp.mStatus == SignInStatus.Agree || tmp.mStatus == SignInStatus.Disagree){
						mListApprovedRecord.add(tmp);
					} else {
						mListUnApproveRecord.add(tmp);
					}
				}
				myHandler.sendEmptyMessage(GET_APPROVAL_REOCRD_SUCCESS);
			} catch (Exception e) {
				myHandler.sendEmptyMessage(GET_APPROVAL_REOCRD_FAIL);
				e.printStackTrace();
			}
		}

	}

	/**
	 * 处理数据读取线程返回的结果
	 */
	private Handler myHandler = new MyHandler();

	/**
	 * Created on the UI thread, so adapter and view work for fetch results happens here;
	 * exceptions are only printed.
	 */
	private class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case GET_APPROVAL_REOCRD_SUCCESS:
					// With no records at all, the adapters are left as they are; after a date
					// change their Load lists were already emptied, so both pages show empty.
					if (mListRecord.size() == 0) {
						showToast(R.string.msg_no_record);
						hideProgress();
						return;
					}
					// Only the page on screen is built here; the other is built by changePage on
					// its first visit, because either its adapter is null or mNewRequest is still
					// set.
					if (pageIndex == 0) {
						// unApproved
						maxPage_0 = (int) Math.ceil(mListUnApproveRecord
								.size() / (pageSize * 1.0));
						mListUnApproveLoad = getData(pageSize, page_0,
								mListUnApproveRecord);
						mUnApproveAdapter = new SnAdapter(mContext,
								mListUnApproveLoad, 0);
						lvUnApproved.addFooterView(footer);
						lvUnApproved.setAdapter(mUnApproveAdapter);
						lvUnApproved.removeFooterView(footer);
						lvUnApproved
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View itemView,
											int position, long id) {
										Intent intent = new Intent(
												SignInApprovalActivity.this,
												SignInRecordDetailActivity.class);
										intent.putExtra("RECORD",
												(HrRecord) mUnApproveAdapter.getItem(position));
										startActivityForResult(intent,
												SINGLE_REQUEST_CODE); // 按照指定Code非负值运行activity
									}
								});
					} else {
						// approved
						maxPage_1 = (int) Math.ceil(mListApprovedRecord.size()
								/ (pageSize * 1.0));
						mListApprovedLoad = getData(pageSize, page_1,
								mListApprovedRecord);
						mApprovedAdapter = new SnAdapter(mContext,
								mListApprovedLoad, 1);
						lvApproved.addFooterView(footer);
						lvApproved.setAdapter(mApprovedAdapter);
						lvApproved.removeFooterView(footer);
						lvApproved
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View itemView,
											int position, long id) {
										Intent intent = new Intent(
												SignInApprovalActivity.this,
												SignInRecordDetailActivity.class);
										intent.putExtra("RECORD",
												(HrRecord) mApprovedAdapter.getItem(position));
										startActivityForResult(intent,
												SINGLE_REQUEST_CODE); // 按照指定Code非负值运行activity
									}
								});
					}
					hideProgress();
					break;
				case GET_APPROVAL_REOCRD_FAIL:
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
	};

	private class GetUpdatedApprovalByIDThread implements Runnable {
		@Override
		public void run() {
		}

	}

	/**
	 * Moves records that the detail or batch screen reports as handled from the unapproved list to
	 * the approved list, stamps them with the current employee name, and resets both pages to page
	 * 1. A null data Intent raises an exception in the catch below, which only prints it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == SINGLE_REQUEST_CODE) {
				ID_Approval id_Approval = data.getParcelableExtra("ID_OPERATION");
				// An empty record ID means the detail screen reported nothing to move.
				if (id_Approval.mRecordID == null
						|| id_Approval.mRecordID.isEmpty()) {
					return;
				}
				//list移除item，未审批移入到已审批
				Iterator<HrRecord> it = mListUnApproveRecord.iterator();
				HrRecord tmp = null;
				while(it.hasNext()) {
					tmp = it.next();
					if(tmp.mRecordID.equalsIgnoreCase(id_Approval.mRecordID)){
						tmp.mType = id_Approval.mSnType;
						tmp.mStatus = id_Approval.mSnStatus;
						tmp.mTeacherName = mEmployeeName;
						// Removing through the list rather than the iterator works here only
						// because the loop breaks right after, so the iterator is never advanced
						// again.
						mListUnApproveRecord.remove(tmp);
						mListApprovedRecord.add(tmp);
						//刷新
						page_0 = 1;
						mListUnApproveLoad = getData(pageSize, page_0,
								mListUnApproveRecord);
						// mUnApproveAdapter is expected to exist by now; the approved adapter may
						// still be null because it is built only when its tab is first opened.
						mUnApproveAdapter.updateListView(mListUnApproveLoad);
						if(mApprovedAdapter != null){
							page_1 = 1;
							mListApprovedLoad = getData(pageSize, page_1,
									mListApprovedRecord);
									mApprovedAdapter.updateListView(mListApprovedLoad);
						}
						break;
					}
				}
			} else if (requestCode == BATCH_REQUEST_CODE) {
				ArrayList<ID_Approval> listID_Approval = data
						.getParcelableArrayListExtra("ID_OPERATION_LIST");
				if (listID_Approval == null || listID_Approval.size() == 0) {
					return;
				}
				// Each returned ID moves at most one matching record; the pages are refreshed
				// once, and only if something moved.
				boolean isFound = false;
				Iterator<ID_Approval> iterator = listID_Approval.iterator();
				ID_Approval idApp = null;
				while (iterator.hasNext()) {
					idApp = iterator.next();

					Iterator<HrRecord> it = mListUnApproveRecord.iterator();
					HrRecord tmp = null;
					while(it.hasNext()) {
						tmp = it.next();
						if(tmp.mRecordID.equalsIgnoreCase(idApp.mRecordID)){
							tmp.mType = idApp.mSnType;
							tmp.mStatus = idApp.mSnStatus;
							tmp.mTeacherName = mEmployeeName;
							mListUnApproveRecord.remove(tmp);
							mListApprovedRecord.add(tmp);
							isFound = true;
							break;
						}
					}
				}
				//刷新
				if(isFound) {
					page_0 = 1;
					mListUnApproveLoad = getData(pageSize, page_0,
							mListUnApproveRecord);
					mUnApproveAdapter.updateListView(mListUnApproveLoad);
					if(mApprovedAdapter != null){
						page_1 = 1;
						mListApprovedLoad = getData(pageSize, page_1,
								mListApprovedRecord);
								mApprovedAdapter.updateListView(mListApprovedLoad);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拦截按键跳转其他activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and still reaches super; focus and camera keys are consumed;
		// menu opens the options menu and then goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键

			this.finish();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) { // 监控/拦截菜单键
			super.openOptionsMenu(); // 打开菜单
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 实现GestureListener接口
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true from onDown lets the detector keep tracking the gesture; none of the
		// callbacks acts on a gesture.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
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

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// Views get the event first through super, but the result reported is the detector's, not
		// super's.
		super.dispatchTouchEvent(e);
		return detector.onTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return detector.onTouchEvent(e);
	}

	/**
	 * 显示更多选项弹出对话框
	 */
	private void showPopwindow() {
		// The popup fills the width and sits at the bottom of the window that holds the return
		// button. Being focusable and having a background drawable, it is dismissed by a touch
		// outside it.
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.dialog_flow_approval_menu, null);
		// 创建弹出对话框
		final PopupWindow window = new PopupWindow(view,
				 ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置窗口里所有touch事件有效
		window.setFocusable(true);
		// 点击外部区域可以销毁窗口（会进入OnDismiss）
		window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 设置popwindow出现和消失的动画
		window.setAnimationStyle(R.style.mypopwindow_style);
		// 显示位置
		window.showAtLocation(findViewById(R.id.btn_return), Gravity.BOTTOM, 0,
				0);
		Button mBtnBatchApproval, mBtnDatePicker;
		mBtnBatchApproval = (Button) view.findViewById(R.id.btn_batch_approve);
		mBtnBatchApproval.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				Intent intent = new Intent(SignInApprovalActivity.this,
						SignInBatchApprovalActivity.class);
				// The batch screen gets the full unapproved list, not just the loaded rows, and
				// answers with BATCH_REQUEST_CODE.
				intent.putParcelableArrayListExtra("LIST",
						mListUnApproveRecord);
				startActivityForResult(intent, BATCH_REQUEST_CODE); // 按照指定Code非负值运行activity
			}
		});
		
		mBtnDatePicker = (Button) view.findViewById(R.id.btn_time_select);
		mBtnDatePicker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				onDateSelect();
			}
		});
		
		Button mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
		// The buttons handle their own touches first; a touch that ends on the popup's empty area
		// dismisses it, and returning true consumes it.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					window.dismiss();
				}
				return true;
			}
		});
	}

	private void onDateSelect() {
		// Year entries are i + 2015 for i from 0 to 29, so setCurrentItem(yearSel - 2015) only
		// lands on a real entry for a selected year in that span.
		final String[] year = new String[30];
		for (int i = 0; i < year.length; i++) {
			year[i] = String.valueOf(i + 2015);
		}
		final String[] month = new String[12];
		for (int i = 0; i < month.length; i++) {
			month[i] = String.valueOf(i + 1);
		}
		int yearSel = Integer.parseInt(mYearMonthDaySelect.substring(0, 4));
		int monthSel = Integer
				.parseInt(mYearMonthDaySelect.substring(5, 7));
		// The day wheel starts with the number of days in the currently selected month, taken from
		// CommonData.getDaysByYearMonth.
		final String[] day = new String[CommonData.getDaysByYearMonth(yearSel,
				monthSel)];
		for (int i = 0; i < day.length; i++) {
			day[i] = String.valueOf(i + 1);
		}
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.picker_day, null);

		// Day is read from character 8 to the end, month from characters 5–6, and year from 0–3.
		int dayselect = Integer.parseInt(mYearMonthDaySelect.substring(8));

		final WheelView wv1 = (WheelView) view.findViewById(R.id.yearwheel);
		final WheelView wv2 = (WheelView) view.findViewById(R.id.monthwheel);
		final WheelView wv3 = (WheelView) view.findViewById(R.id.daywheel);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setView(view);

		wv1.setAdapter(new StrericWheelAdapter(year));
		wv1.setCurrentItem(yearSel - 2015);
		wv1.setCyclic(true);
		wv1.setInterpolator(new AnticipateOvershootInterpolator());

		wv2.setAdapter(new StrericWheelAdapter(month));
		wv2.setCurrentItem(monthSel - 1);
		wv2.setCyclic(true);
		wv2.setInterpolator(new AnticipateOvershootInterpolator());

		wv3.setAdapter(new StrericWheelAdapter(day));
		wv3.setCurrentItem(dayselect - 1);
		wv3.setCyclic(true);
		wv3.setInterpolator(new AnticipateOvershootInterpolator());
		// 年或月改变时，日按该月的天数更新
		OnWheelChangedListener daysChanged = new MonthDaysListener(wv1, wv2, wv3);
		wv1.addChangingListener(daysChanged);
		wv2.addChangingListener(daysChanged);

		builder.setTitle(R.string.msg_time_select);

		builder.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Month and day are zero-padded so the rebuilt string keeps the layout the
						// parsing above expects; month 3 and day 7 become "03" and "07".
						String monthSelect = wv2.getCurrentItemValue();
						monthSelect = (monthSelect.length() == 1) ? ("0" + monthSelect)
								: monthSelect;
						String daySelect = wv3.getCurrentItemValue();
						daySelect = (daySelect.length() == 1) ? ("0" + daySelect)
								: daySelect;
						StringBuffer timeHint = new StringBuffer();
						timeHint.append(wv1.getCurrentItemValue())
								.append("-").append(monthSelect).append("-")
								.append(daySelect);
						// Choosing the date already shown just closes the dialog without a new
						// fetch.
						if (mYearMonthDaySelect.equalsIgnoreCase(timeHint
								.toString())) {
							dialog.cancel();
							return;
						}
						mYearMonthDaySelect = timeHint.toString();
						// Only adapters that were already built are emptied; clearing their Load
						// lists removes the old day's rows at once.
						if(mApprovedAdapter != null){
							mListApprovedLoad.clear();
							mApprovedAdapter.notifyDataSetChanged();
						}
						if(mUnApproveAdapter != null){
							mListUnApproveLoad.clear();
							mUnApproveAdapter.notifyDataSetChanged();
						}
						// mNewRequest is set so changePage rebuilds the page that MyHandler does
						// not build when the new fetch finishes.
						mNewRequest = true;
						mGetFlowThread = new Thread(new GetFlowApprovalhread());
						mGetFlowThread.start();
						dialog.cancel();
					}
				});

		builder.setNegativeButton(R.string.msg_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Cancel the dialog
						dialog.cancel();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
