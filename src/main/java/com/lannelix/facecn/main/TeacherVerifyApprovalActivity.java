/*
 * Shows a teacher's sign-in requests for one selected month in two animated tabs, pending and
 * decided, with paging done on the client. A worker thread fetches the month's records over HTTP
 * and posts to MyHandler, which splits them by status into two full lists and builds the adapter
 * for the visible tab; changePage builds the other tab when the user switches. onScroll takes
 * further slices of pageSize rows from the full lists and hands them to the handler field, and
 * isLoading blocks tab switches and new loads until a slice is appended. Results from the detail
 * and batch screens move decided records from the pending list to the decided list and reset both
 * tabs to their first page.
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
import com.lannelix.facecn.model.ID_Approval;
import com.lannelix.facecn.model.RequestRecord;
import com.lannelix.facecn.model.SignInStatus;
import com.lannelix.facecn.request_tch.TeacherVerifyDetailActivity;
import com.lannelix.facecn.timewheel.StrericWheelAdapter;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.CommonData;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the gesture listener for its touch detector and as scroll listener for both lists;
 * onScroll is overloaded, the AbsListView version drives paging and the MotionEvent version is the
 * gesture callback.
 */
public class TeacherVerifyApprovalActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, AbsListView.OnScrollListener {
	private Context mContext;

	private String mEmployeeID;
	private String mEmployeeName;
	/**
	 * Every record of the last fetch; replaced on each fetch and split by status in MyHandler.
	 */
	private List<RequestRecord> mListRecord;
	/**
	 * Rows shown in the pending tab, taken from mListUnApproveRecord by getData and grown in place
	 * when onScroll appends a slice.
	 */
	private List<RequestRecord> mListUnApproveLoad;
	private List<RequestRecord> mListApprovedLoad;
	/**
	 * Full pending list, kept as an ArrayList so it can go into an Intent as a parcelable array
	 * list for batch approval.
	 */
	private ArrayList<RequestRecord> mListUnApproveRecord;
	private ArrayList<RequestRecord> mListApprovedRecord;

	/**
	 * Message codes for myHandler; the fetch thread posts one of the first two.
	 */
	private static final int GET_APPROVAL_REOCRD_SUCCESS = 1;
	private static final int GET_APPROVAL_REOCRD_FAIL = 2;
	private static final int GET_UPDATED_RECORD_SUCCESS = 3;
	private Thread mGetFlowThread;
	/**
	 * Intent extra Type: 1 selects the first fetch URL, any other value the second; it is also
	 * forwarded to the detail and batch screens.
	 */
	private int mType;

	private int pages = 2;
	/**
	 * ViewFlipper child on screen, 0 for pending and 1 for decided; beforeIndex keeps the previous
	 * value to choose the slide direction.
	 */
	private int pageIndex = 0;
	private int beforeIndex = 0;

	private Animation leftInAnimation;
	private Animation leftOutAnimation;
	private Animation rightInAnimation;
	private Animation rightOutAnimation;
	private ViewFlipper vfFlowApproval; // 采用ViewFlipper实现翻页动画效果
	private ListView lvUnApproved;
	private ListView lvApproved;
	private Button mBtnUnApproved;
	private Button mBtnApproved;
	private ImageButton mBtnMore;
	private Button mBtnReturn;

	TeacherVerifyApprovalAdapter mUnApproveAdapter; // 待审批item对应的adapter
	TeacherVerifyApprovalAdapter mApprovedAdapter; // 已审批item对应的adapter
	private GestureDetector detector;
	/**
	 * Last first-visible position and its top pixel for each list, compared in onScroll to tell
	 * the scroll direction.
	 */
	int mLastTopIndexUnApproved;
	int mLastTopPixelUnApproved;
	int mLastTopIndexApproved;
	int mLastTopPixelApproved;
	// 加载更多页脚View
	View footer;
	// 最大页数
	int maxPageUnApproved;
	/**
	 * Computed as ceil(size / pageSize): with pageSize 10 and 23 records this is 3, and 0 for an
	 * empty list.
	 */
	int maxPageApproved;
	// 当前页
	int pageUnApproved = 1;
	int pageApproved = 1;
	// 每页显示的条数
	int pageSize = 10;
	// 由于已经到最后一页而无法再加载更多数据时，为了防止不断弹出"没有更多信息啦"，使用该变量进行一次过滤
	boolean isLoading = false;
	/**
	 * Set when the no-more-data toast is shown and cleared by a what=0 message three seconds
	 * later, so the toast appears at most once per three seconds.
	 */
	boolean isToast = false;
	/**
	 * When true, changePage rebuilds the pending tab even while the decided tab is selected, then
	 * clears the flag.
	 */
	boolean mNewRequest = false;

	// 列表滑动方向
	final int SCROLL_UP = 0;
	final int SCROLL_DOWN = 1;
	/**
	 * onScroll starts each call at SCROLL_UP; only SCROLL_STOP lets the no-more-data toast show.
	 */
	final int SCROLL_STOP = 2;

	private String mStartTime;
	private String mEndTime;
	/**
	 * Selected month as year-dash-month text: characters 0 to 3 are the year and index 5 onward
	 * the month; the fetch thread and onDateSelect both parse it that way.
	 */
	private String mYearMonthDaySelect;
	private String mYearMonthSelect;

	String mFlowApprovalGetUrl;
	String mGetUpdatedApprovalUrl;

	/**
	 * Request codes for the detail and batch screens, matched in onActivityResult.
	 */
	public static final int SINGLE_REQUEST_CODE = 1;
	public static final int BATCH_REQUEST_CODE = 2;

	private String mRequestID;

	/**
	 * Reads the employee and token values from mSP, picks the fetch URL by Type, builds the views
	 * and only then starts the first fetch, because MyHandler writes to the list views when the
	 * result arrives. Any exception is passed to showError.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.signin_approval_view);
			mContext = this;
			pageIndex = 0;
			detector = new GestureDetector(this);
			mListUnApproveRecord = new ArrayList<RequestRecord>();
			mListApprovedRecord = new ArrayList<RequestRecord>();
			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
			mYearMonthDaySelect = CommonData.DateFormat.format(new Date());
			mYearMonthSelect = CommonData.MonthFormat.format(new Date());
			// The token is URI-encoded before being appended as a query value.
			String token = mSP.getString("HR_TOKEN", "");

			mType = getIntent().getIntExtra("Type", 0);

			if (mType == 1)
				mFlowApprovalGetUrl = "http://203.0.113.10:6080/Teacher/GetJoinClassSign?Token="
						+ URIencode.encodeURIComponent(token);
			else
				mFlowApprovalGetUrl = "http://203.0.113.10:6080/Teacher/GetTeacherSign?Token="
						+ URIencode.encodeURIComponent(token);
			initView();
			mGetFlowThread = new Thread(new GetFlowApprovalhread());
			mGetFlowThread.start();
		} catch (Exception e) {
			showError(e.getMessage());
		}
	}

	/**
	 * Wires the tab, return and menu buttons, inflates the two flipper pages and takes a list view
	 * from each; the disabled tab button marks the current tab.
	 */
	private void initView() {
		mBtnUnApproved = (Button) findViewById(R.id.btn_unapproved);
		mBtnApproved = (Button) findViewById(R.id.btn_approved);
		mBtnUnApproved.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching is blocked during a page load because the handler appends the loaded
				// slice to whichever tab pageIndex names when the message arrives.
				if (isLoading)
					return;
				mBtnUnApproved.setEnabled(false);
				mBtnApproved.setEnabled(true);
				beforeIndex = pageIndex;
				pageIndex = 0;
				// Moving to a higher index uses the left animations, otherwise the right pair;
				// going from tab 1 to tab 0, or from 0 to 0, uses the right pair.
				if (pageIndex > beforeIndex) {
					vfFlowApproval.setInAnimation(leftInAnimation);
					vfFlowApproval.setOutAnimation(leftOutAnimation);
				} else {
					vfFlowApproval.setInAnimation(rightInAnimation);
					vfFlowApproval.setOutAnimation(rightOutAnimation);
				}
				vfFlowApproval.setDisplayedChild(pageIndex);
				// Rebuilds the selected tab's adapter from its full list.
				changePage();
			}
		});

		mBtnApproved.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLoading)
					return;
				mBtnApproved.setEnabled(false);
				mBtnUnApproved.setEnabled(true);
				beforeIndex = pageIndex;
				pageIndex = 1;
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
		// The pending tab is shown first, so its button starts disabled.
		mBtnUnApproved.setEnabled(false);

		mBtnReturn = (Button) findViewById(R.id.btn_return);
		mBtnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnMore = (ImageButton) findViewById(R.id.btn_more);
		mBtnMore.setOnClickListener(new View.OnClickListener() {
			@Override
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
		// Both pages inflate the same layout, so each ListView is looked up inside its own child
		// to get two separate lists.
		createVFContent(vfFlowApproval);
		lvUnApproved = (ListView) vfFlowApproval.getChildAt(0).findViewById(
				R.id.tl_hr_record);
		lvApproved = (ListView) vfFlowApproval.getChildAt(1).findViewById(
				R.id.tl_hr_record);

		// One footer view is shared by both lists and is attached only while a slice is loading.
		footer = LayoutInflater.from(this).inflate(R.layout.footer, null);

		lvUnApproved.setOnScrollListener(this);
		lvApproved.setOnScrollListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the TIME_SELECT key from mSP when the screen is destroyed; commit writes it
		// synchronously.
		SharedPreferences.Editor editor = mSP.edit();
		editor.remove("TIME_SELECT");
		editor.commit();
	}

	/**
	 * Empty; paging is driven by onScroll alone.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// 取出listRecord中第pageToLoad页的数据
	private List<RequestRecord> getData(int pageSize, int pageToLoad,
			List<RequestRecord> listRecord) {
		List<RequestRecord> list = new ArrayList<RequestRecord>();
		// Pages are 1-based: page 3 with pageSize 10 covers indices 20 to 29, and with 23 records
		// endIndex is clamped to 23 so three items come back; a page past the end yields an empty
		// list because StartIndex is then not below endIndex.
		int StartIndex = pageSize * (pageToLoad - 1);
		int endIndex = pageToLoad * pageSize;
		if (endIndex > listRecord.size()) {
			endIndex = listRecord.size();
		}
		for (int i = StartIndex; i < endIndex; i++) {
			list.add(listRecord.get(i));
		}
		return list;

	}

	/**
	 * Builds a new adapter for the selected tab: the pending tab always restarts at page 1, while
	 * the decided tab takes the single slice numbered pageApproved. Since the adapter is new, rows
	 * appended earlier through onScroll are no longer shown.
	 */
	private void changePage() {
		if (pageIndex == 0 || mNewRequest)
		{
			mNewRequest = false;
			pageUnApproved = 1;
			maxPageUnApproved = (int) Math.ceil(mListUnApproveRecord.size()
					/ (pageSize * 1.0));
			mListUnApproveLoad = getData(pageSize, pageUnApproved,
					mListUnApproveRecord);
			mUnApproveAdapter = new TeacherVerifyApprovalAdapter(mContext,
					mListUnApproveLoad, 0);
			// Adding the footer before setAdapter and removing it right after makes the ListView
			// wrap the adapter for header and footer support, so onScroll can add the footer
			// later; older platform versions do not allow addFooterView after setAdapter
			// otherwise.
			lvUnApproved.addFooterView(footer);
			lvUnApproved.setAdapter(mUnApproveAdapter);
			lvUnApproved.removeFooterView(footer);
		} else if (pageIndex == 1 || mNewRequest)
		{
			mNewRequest = false;
			maxPageApproved = (int) Math.ceil(mListApprovedRecord.size()
					/ (pageSize * 1.0));
			mListApprovedLoad = getData(pageSize, pageApproved,
					mListApprovedRecord);
			mApprovedAdapter = new TeacherVerifyApprovalAdapter(mContext,
					mListApprovedLoad, 1);
			lvApproved.addFooterView(footer);
			// The new adapter is then handed the full decided list through updateListView instead
			// of the slice it was built with.
			mApprovedAdapter.updateListView(mListApprovedRecord);
			lvApproved.setAdapter(mApprovedAdapter);
			lvApproved.removeFooterView(footer);

			// Only the decided list gets its item click here; tapping opens the detail screen with
			// the record and Type and awaits SINGLE_REQUEST_CODE. The pending list's listener is
			// set in MyHandler.
			lvApproved.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent intent = new Intent(TeacherVerifyApprovalActivity.this,
							TeacherVerifyDetailActivity.class);
					intent.putExtra("RECORD",
							(RequestRecord) mApprovedAdapter.getItem(position));
					intent.putExtra("Type", mType);
					startActivityForResult(intent,
							TeacherVerifyApprovalActivity.SINGLE_REQUEST_CODE);
				}

			});

		}
	}

	// 滚动监听：滑到列表底部时加载下一页，已是最后一页则提示没有更多数据
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {

		// While a slice is loading, scroll callbacks are ignored entirely, including direction
		// tracking.
		if (isLoading) {
			return;
		}
		// 根据第一个可见item的位置判断滑动方向
		int nScrollState = SCROLL_UP;
		// Only the visible tab's list is handled; the two branches differ only in which index,
		// pixel and page fields they use.
		if (pageIndex == 0) {
			final View firstVisibleItemView = view.getChildAt(0);
			final int iLastTop = firstVisibleItemView == null ? 0
					: firstVisibleItemView.getTop();

			// A smaller first position than last time, or the same position with its top further
			// down, is SCROLL_DOWN; same position and same top pixel is SCROLL_STOP; anything else
			// stays SCROLL_UP. Example: position 4 at top -30 after position 4 at top -10 stays
			// SCROLL_UP.
			if (firstVisibleItem <= mLastTopIndexUnApproved) {
				if (firstVisibleItem < mLastTopIndexUnApproved) {
					nScrollState = SCROLL_DOWN;
				} else {
					if (iLastTop > mLastTopPixelUnApproved)
						nScrollState = SCROLL_DOWN;
					else if (iLastTop == mLastTopPixelUnApproved)
						nScrollState = SCROLL_STOP;
				}
			}
			mLastTopIndexUnApproved = firstVisibleItem;
			mLastTopPixelUnApproved = iLastTop;

			// The end is reached when the last visible position is the final item, e.g. rows
			// visible through position 9 of 10 give 9 + 1 == 10.
			if (lvUnApproved.getLastVisiblePosition() + 1 == totalItemCount
					&& pageUnApproved <= maxPageUnApproved) {
				// On the final page the toast appears only once the list has stopped, not while it
				// is still moving.
				if (pageUnApproved == maxPageUnApproved) {

					if (isToast == false && nScrollState == SCROLL_STOP) {
						isToast = true;
						showToast(R.string.msg_no_more_data);
						// 3秒后允许再次提示
						new Thread() {
							// Sleeps three seconds off the main thread, then a what=0 message
							// clears isToast on the main thread.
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
				} else if (visibleItemCount > 0) {
					// Otherwise the next slice is loaded; isLoading is set before the thread
					// starts so repeated scroll callbacks cannot start a second load.
					isLoading = true;
					// 添加底部布局
					lvUnApproved.addFooterView(footer);
					// The one-second sleep delays the result, keeping the footer on screen
					// meanwhile; getData only reads the full list.
					new Thread() {
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							List<RequestRecord> list = getData(pageSize,
									pageUnApproved + 1, mListUnApproveRecord);
							// what=1 carries the slice; handleMessage appends it, advances
							// pageUnApproved and clears isLoading.
							handler.sendMessage(handler.obtainMessage(1, list));
						}
					}.start();

				}
			}
		} else if (pageIndex == 1) {
			// Same logic for the decided tab, using its own position, pixel and page fields.
			final View firstVisibleItemView = view.getChildAt(0);
			final int iLastTop = firstVisibleItemView == null ? 0
					: firstVisibleItemView.getTop();

			if (firstVisibleItem <= mLastTopIndexApproved) {
				if (firstVisibleItem < mLastTopIndexApproved) {
					nScrollState = SCROLL_DOWN;
				} else {
					if (iLastTop > mLastTopPixelApproved)
						nScrollState = SCROLL_DOWN;
					else if (iLastTop == mLastTopPixelApproved)
						nScrollState = SCROLL_STOP;
				}
			}
			mLastTopIndexApproved = firstVisibleItem;
			mLastTopPixelApproved = iLastTop;
			if (lvApproved.getLastVisiblePosition() + 1 == totalItemCount
					&& pageApproved <= maxPageApproved) {
				if (pageApproved == maxPageApproved) {
					if (isToast == false && nScrollState == SCROLL_STOP) {
						isToast = true;
						showToast(R.string.msg_no_more_data);
						// 3秒后允许再次提示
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
				} else if (visibleItemCount > 0) {
					isLoading = true;
					// 添加底部布局
					lvApproved.addFooterView(footer);
					new Thread() {
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							List<RequestRecord> list = getData(pageSize,
									pageApproved + 1, mListApprovedRecord);
							handler.sendMessage(handler.obtainMessage(1, list));
						}
					}.start();
				}
			}
		}
	}

	/**
	 * Clears the flipper and adds two pages from the same list layout; child 0 is the pending page
	 * and child 1 the decided page, matching pageIndex.
	 */
	private void createVFContent(ViewGroup vs) {
		vs.removeAllViews();
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pageUnApproved = mInflater.inflate(R.layout.hr_listview, null);
		View pageApproved = mInflater.inflate(R.layout.hr_listview, null);
		vs.addView(pageUnApproved);
		vs.addView(pageApproved);
	}

	/**
	 * Main-thread receiver for onScroll's worker threads: what=1 appends a loaded slice to the
	 * visible tab's rows, removes the footer, advances that tab's page and ends loading; what=0
	 * re-enables the no-more-data toast. The tab is chosen by pageIndex at delivery time.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (pageIndex == 0) {
				if (msg.what == 1) {
					// The slice is appended to the same list the adapter was built with, so
					// notifying the existing adapter is enough.
					mListUnApproveLoad.addAll((List<RequestRecord>) msg.obj);
					mUnApproveAdapter.notifyDataSetChanged();
					// 移除底部提示加载更多布局
					lvUnApproved.removeFooterView(footer);
					pageUnApproved++;
					// 完成加载
					isLoading = false;
				} else if (msg.what == 0) {
					isToast = false;
				}
			} else if (pageIndex == 1) {
				if (msg.what == 1) {
					mListApprovedLoad.addAll((List<RequestRecord>) msg.obj);
					mApprovedAdapter.notifyDataSetChanged();
					// 移除底部提示加载更多布局
					lvApproved.removeFooterView(footer);
					pageApproved++;
					// 完成加载
					isLoading = false;
				} else if (msg.what == 0) {
					isToast = false;
				}
			}
		}
	};

	/* 处理onActivityResult返回请求*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Exceptions are only printed; when no result Intent comes back, the first read fails and
		// the lists are left unchanged.
		try {

			if(requestCode == TeacherVerifyApprovalActivity.SINGLE_REQUEST_CODE)
			{
				// The detail screen returns a record ID with its new status; a null or empty ID
				// returns without changes.
				ID_Approval pair = data.getParcelableExtra("ID_OPERATION");
				if(pair.mRecordID == null || pair.mRecordID.isEmpty())
					return;
				for(RequestRecord item_request:mListUnApproveRecord)
				{
					// IDs are compared ignoring case.
					if(item_request.mRecordID.equalsIgnoreCase(pair.mRecordID))
					{
						item_request.mStatus = pair.mSnStatus;
						// The record moves from the pending list to the decided list with its new
						// status; the break right after is required because continuing the
						// for-each over the modified ArrayList would throw
						// ConcurrentModificationException.
						mListUnApproveRecord.remove(item_request);
						mListApprovedRecord.add(item_request);
						// Both tabs go back to their first page, so rows loaded beyond page one
						// disappear from view.
						pageUnApproved = 1;
						mListUnApproveLoad = getData(pageSize, pageUnApproved, mListUnApproveRecord);
						mUnApproveAdapter.updateListView(mListUnApproveLoad);
						// The decided adapter exists only after that tab has been built, hence the
						// null check.
						if(mApprovedAdapter!=null)
						{
							pageApproved = 1;
							mListApprovedLoad = getData(
									pageSize, 
									pageApproved, 
									mListApprovedRecord);
							mApprovedAdapter.updateListView(mListApprovedLoad);
						}
						break;
					}
				}
			}
			else if(requestCode == TeacherVerifyApprovalActivity.BATCH_REQUEST_CODE)
			{
				// Applies every returned pair, then refreshes the tabs once, only if at least one
				// record moved.
				boolean flag_updated = false;
				ArrayList<ID_Approval> pair_list = data.getParcelableArrayListExtra("ID_OPERATION_LIST");
				if(pair_list == null || pair_list.size()==0)
					return;

				for(ID_Approval item_pair:pair_list)
					for(RequestRecord item_request:mListUnApproveRecord)
					{
						if(item_request.mRecordID.equalsIgnoreCase(item_pair.mRecordID))
						{
							flag_updated = true;
							item_request.mStatus = item_pair.mSnStatus;
							mListUnApproveRecord.remove(item_request);
							mListApprovedRecord.add(item_request);
							// Same required break as in the single case; it also ends the search
							// for this pair, so the next pair starts a fresh scan.
							break;
						}
					}
				if(flag_updated == true)
				{
					pageUnApproved = 1;
					mListUnApproveLoad = getData(pageSize, pageUnApproved, mListUnApproveRecord);
					mUnApproveAdapter.updateListView(mListUnApproveLoad);
					if(mApprovedAdapter!=null)
					{
						pageApproved = 1;
						mListApprovedLoad = getData(
								pageSize, 
								pageApproved, 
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
	 * Back finishes the screen, focus and camera keys are consumed with no action, and menu opens
	 * the options menu; apart from the consumed keys, default handling still runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
	 * Views receive every touch through super first, then the same event feeds the gesture
	 * detector, whose result is returned in place of super's.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * Returning true from onDown lets the detector follow the rest of a gesture; the other
	 * callbacks return false or do nothing, so no gesture changes the tab.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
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

	/**
	 * Handles the fetch thread's result on the main thread: on success it sorts mListRecord into
	 * pending and decided lists and shows the visible tab's first page, on failure it shows a
	 * server error toast.
	 */
	private class MyHandler extends Handler {
		public MyHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case GET_APPROVAL_REOCRD_SUCCESS:
					mListUnApproveRecord.clear();
					mListApprovedRecord.clear();
					// Agree, Disagree and Cancel count as decided; every other status value stays
					// pending.
					for (RequestRecord item_record : mListRecord) {
						if (item_record.mStatus != SignInStatus.Agree && item_record.mStatus != SignInStatus.Disagree
								&& item_record.mStatus != SignInStatus.Cancel) {
							mListUnApproveRecord.add(item_record);
						} else {
							mListApprovedRecord.add(item_record);
						}
					}
					// With no records, any existing adapters get the now empty lists, a no-record
					// toast is shown, and the method returns before paging is set up.
					if (mListRecord.size() == 0) {
						if (mUnApproveAdapter != null)
							mUnApproveAdapter
									.updateListView(mListUnApproveRecord);
						if (mApprovedAdapter != null)
							mApprovedAdapter
									.updateListView(mListApprovedRecord);
						showToast(R.string.msg_no_record);
						hideProgress();
						return;
					}

					// Only the visible tab is rebuilt here; the other is built by changePage when
					// the user switches to it.
					if (pageIndex == 0) {
						maxPageUnApproved = (int) Math
								.ceil(mListUnApproveRecord.size()
										/ (pageSize * 1.0));
						mListUnApproveLoad = getData(pageSize, pageUnApproved,
								mListUnApproveRecord);
						mUnApproveAdapter = new TeacherVerifyApprovalAdapter(
								mContext, mListUnApproveLoad, 0);
						lvUnApproved.addFooterView(footer);
						lvUnApproved.setAdapter(mUnApproveAdapter);
						lvUnApproved.removeFooterView(footer);

						// Pending rows open the detail screen with the tapped record and Type; the
						// result comes back as SINGLE_REQUEST_CODE.
						lvUnApproved.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								Intent intent = new Intent(TeacherVerifyApprovalActivity.this,
									TeacherVerifyDetailActivity.class);
								intent.putExtra("RECORD",
									(RequestRecord) mUnApproveAdapter.getItem(position));
								intent.putExtra("Type", mType);
								startActivityForResult(intent,
										TeacherVerifyApprovalActivity.SINGLE_REQUEST_CODE);
							}

							});
					}
					else if (pageIndex == 1) {
						maxPageApproved = (int) Math
								.ceil(mListApprovedRecord.size()
										/ (pageSize * 1.0));
						mListApprovedLoad = getData(pageSize, pageApproved,
								mListApprovedRecord);
						mApprovedAdapter = new TeacherVerifyApprovalAdapter(
								mContext, mListApprovedLoad, 1);
						lvApproved.addFooterView(footer);
						lvApproved.setAdapter(mApprovedAdapter);
						lvApproved.removeFooterView(footer);
					}
					hideProgress();
					break;
				// A failed fetch leaves both lists and adapters as they were.
				case GET_APPROVAL_REOCRD_FAIL:
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class GetUpdatedApprovalByIDThread implements Runnable {

		@Override
		public void run() {
		}

	}

	/**
	 * Runs on the worker thread started in onCreate and after a new month is picked: it resets
	 * both tabs to page 1, builds the month's start and end times, fetches and parses the records,
	 * and reports through myHandler.
	 */
	private class GetFlowApprovalhread implements Runnable {
		@Override
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);
				pageUnApproved = 1;
				pageApproved = 1;
				// Characters 0 to 3 give the year and index 5 onward the month, e.g. a month part
				// of 03 parses to 3.
				int year = Integer.parseInt(mYearMonthSelect.substring(0, 4));
				int month = Integer.parseInt(mYearMonthSelect.substring(5));
				// The range runs from day 01 at 00:00:00 to the month's last day at 23:59:59, with
				// the day count from CommonData.getDaysByYearMonth; the space between date and
				// time is URI-encoded because both values go straight into the query string.
				mEndTime = mYearMonthSelect
						+ "-"
						+ String.valueOf(CommonData.getDaysByYearMonth(year, month))
						+ URIencode.encodeURIComponent(" ") + "23:59:59";
				mStartTime = mYearMonthSelect + "-01"
						+ URIencode.encodeURIComponent(" ") + "00:00:00";
				String resStr = HttpSend.get(mFlowApprovalGetUrl
						+ "&StartTime=" + mStartTime + "&EndTime=" + mEndTime);

				// A fresh list is assigned and filled before the success message is sent, so
				// MyHandler reads the completed list.
				mListRecord = new ArrayList<RequestRecord>();
				JsonParse.getRequestRecord(resStr, mListRecord);
				myHandler.sendEmptyMessage(GET_APPROVAL_REOCRD_SUCCESS);
			} catch (Exception e) {
				// Any failure, whether in the request or the parsing, posts the fail code instead.
				myHandler.sendEmptyMessage(GET_APPROVAL_REOCRD_FAIL);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created during activity construction on the main thread, so its messages are handled there.
	 */
	private Handler myHandler = new MyHandler();

	/**
	 * Shows a bottom menu with batch approval, month selection and cancel.
	 */
	private void showPopwindow() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupWindow_view = mLayoutInflater.inflate(
				R.layout.dialog_flow_approval_menu, null);
		final PopupWindow pwMyPopWindow = new PopupWindow(popupWindow_view,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable and having a background drawable lets the popup close on back and on
		// touches outside it; the background is translucent black.
		pwMyPopWindow.setFocusable(true);
		pwMyPopWindow.setBackgroundDrawable(new ColorDrawable(
				0xB0000000));
		pwMyPopWindow.setAnimationStyle(R.style.mypopwindow_style);
		// The return button only supplies the window; Gravity.BOTTOM with zero offsets places the
		// popup at the bottom of the screen.
		pwMyPopWindow.showAtLocation(findViewById(R.id.btn_return), Gravity.BOTTOM, 0, 0);
 
		Button btnBatchApprove = (Button) popupWindow_view
				.findViewById(R.id.btn_batch_approve);
		// 批量审批按钮
		btnBatchApprove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 销毁弹出框
				pwMyPopWindow.dismiss();
				Intent intent = new Intent(TeacherVerifyApprovalActivity.this,
						TeacherVerifyBatchApprovalActivity.class);
				// The whole pending list goes to the batch screen, not only the rows loaded so
				// far; its result returns as BATCH_REQUEST_CODE.
				intent.putParcelableArrayListExtra("LIST", mListUnApproveRecord);
				intent.putExtra("Type", mType);
				startActivityForResult(intent,
						TeacherVerifyApprovalActivity.BATCH_REQUEST_CODE);
			}
		});

		// 时间选择按钮
		Button btnSetting = (Button) popupWindow_view
				.findViewById(R.id.btn_time_select);
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 销毁弹出框
				pwMyPopWindow.dismiss();
				onDateSelect();
			}
		});
		// 取消按钮
		Button btnCancel = (Button) popupWindow_view
				.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 销毁弹出框
				pwMyPopWindow.dismiss();
			}
		});
		// 关闭事件
		pwMyPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		// A touch released on the popup view itself also dismisses it, and returning true consumes
		// the touch.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					pwMyPopWindow.dismiss();
				}
				return true;
			}
		});
	}

	/**
	 * Shows year and month wheels set to mYearMonthSelect; confirming a different month stores it
	 * and starts a new fetch.
	 */
	private void onDateSelect() {
		// 设置年消息源
		String[] years = new String[30];
		// Thirty consecutive years from a fixed base year, so a year's wheel index is that year
		// minus the base, as setCurrentItem below uses.
		for (int year = 0; year < 30; year++) {
			years[year] = String.valueOf(year + 2015);
		}
		// 设置月消息源
		String[] months = new String[12];
		for (int month = 0; month < 12; month++) {
			months[month] = String.valueOf(month + 1);
			// Months are padded to two digits so the confirmed text keeps the year-dash-month
			// shape the substring parsing expects, e.g. 3 becomes 03.
			if (months[month].length() < 2) {
				months[month] = "0" + months[month];
			}
		}
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mainView = inflater.inflate(R.layout.picker_month, null);
		int iCurrentYear_Position = Integer.parseInt(mYearMonthSelect.substring(
				0, 4));
		int iCurrentMonth_Position = Integer.parseInt(mYearMonthSelect
				.substring(5));
		final WheelView yearWheel = (WheelView) mainView
				.findViewById(R.id.yearwheel);
		final WheelView monthWheel = (WheelView) mainView
				.findViewById(R.id.monthwheel);
		AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
		mDialog.setView(mainView);
		yearWheel.setAdapter(new StrericWheelAdapter(years));
		yearWheel.setCurrentItem(iCurrentYear_Position - 2015);
		yearWheel.setCyclic(true);
		yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
		monthWheel.setAdapter(new StrericWheelAdapter(months));
		// Wheel positions are zero-based, so month 03 maps to index 2.
		monthWheel.setCurrentItem(iCurrentMonth_Position - 1);
		monthWheel.setCyclic(true);
		monthWheel.setInterpolator(new AnticipateOvershootInterpolator());
		mDialog.setTitle(R.string.msg_time_select);
		mDialog.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer sb = new StringBuffer();
				sb.append(yearWheel.getCurrentItemValue());
				sb.append("-");
				sb.append(monthWheel.getCurrentItemValue());
				// Only a different month triggers a refetch; confirming the current month just
				// closes the dialog.
				if (!mYearMonthSelect.equalsIgnoreCase(sb.toString())) {
					mYearMonthSelect = sb.toString();
					mGetFlowThread = new Thread(new GetFlowApprovalhread());
					mGetFlowThread.start();
				}
				dialog.cancel();
			}
		});
		mDialog.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		mDialog.show();
	}
}
