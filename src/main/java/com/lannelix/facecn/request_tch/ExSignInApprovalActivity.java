/*
 * Shows the abnormal sign-in records for one selected day in two paged lists, pending and
 * approved, held in a ViewFlipper and switched with two tab buttons. A background Runnable fetches
 * the day's records over HTTP and splits them by status into two backing lists. It then posts to
 * MyHandler, which builds the adapter for the tab on screen, while changePage builds the other
 * tab's adapter when that tab is opened. Scrolling to the bottom of a list loads its next page of
 * pageSize records on a worker thread and appends it through the shared handler. Results from the
 * detail and batch screens move records from pending to approved and reset both lists to their
 * first page.
 */
package com.lannelix.facecn.request_tch;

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
import com.lannelix.facecn.model.ExceptionSnRecord;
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
import java.util.List;

/************************************************************************************************
 * Name    : public class ExSignInApprovalActivity extends BaseActivity
 *            implements OnGestureListener
 * Purpose : This class handles the abnormal sign in approval requests in HR
 * Methods : @Override  public void onCreate(Bundle savedInstanceState)
 *************************************************************************************************/

public class ExSignInApprovalActivity extends BaseActivity implements
        GestureDetector.OnGestureListener, AbsListView.OnScrollListener {
    /**
     * Set in onCreate and passed to each adapter built in changePage and MyHandler.
     */
    private Context mContext;

    /**
     * Tab buttons: the button for the tab on screen is disabled, so only the other tab can be
     * picked.
     */
    private Button mBtnApproved, mBtnUnApproved;
    private ImageButton mBtnMore;
    private Button mBtnReturn;
    /**
     * Both lists have the id tl_hr_record; lvUnApproved comes from flipper child 0 and lvApproved
     * from child 1, matching pageIndex 0 and 1.
     */
    private ListView lvApproved, lvUnApproved;
    private Button mBtnDateSelect;
    // 显示列表元素
    private List<ExceptionSnRecord> mListUnApproveLoad, mListApprovedLoad;
    // 查询出来的所有数据
    private ArrayList<ExceptionSnRecord> mListUnApproveRecord,
            mListApprovedRecord, mListUpdateRecord, mListRecord;
    // FootView
    View footer;
    // 页数
    private int pages = 2, pageIndex = 0, beforeIndex = 0;
    // 每页的条数
    int page_0 = 1, page_1 = 1, maxPage_0, maxPage_1, pageSize = 10;
    // 是否正在加载
    boolean isLoading = false, isToast = false, mNewRequest = false;

    // 手势检测
    private GestureDetector detector;
    /**
     * Holds exactly two list pages, created by createVFContent; the child shown is always set from
     * pageIndex.
     */
    private ViewFlipper vfFlowApproval;
    /**
     * The left pair is used when moving to a higher page index, the right pair otherwise.
     */
    private Animation leftInAnimation;
    private Animation leftOutAnimation;
    private Animation rightInAnimation;
    private Animation rightOutAnimation;

    /**
     * What codes sent by the fetch thread and read by MyHandler; GET_UPDATED_RECORD_SUCCESS is not
     * handled there and falls to the default branch.
     */
    private static final int GET_APPROVAL_REOCRD_SUCCESS = 1;
    private static final int GET_APPROVAL_REOCRD_FAIL = 2;
    private static final int GET_UPDATED_RECORD_SUCCESS = 3;

    // 处理分页加载线程发送的消息
    Handler handler = new Handler() {
        // Runs on the main thread and receives messages from the paging threads in onScroll: what
        // 1 carries the next page list to append, and what 0 arrives three seconds after the
        // no-more-data toast. The message is applied to whichever tab pageIndex names when it
        // arrives.
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            // Both paging messages are routed by the current tab, so the list that grows is the
            // one on screen.
            if (pageIndex == 0) {
                if (msg.what == 1) {
                    // 保存下拉刷新的数据添加到集合中
                    mListUnApproveLoad.addAll((List<ExceptionSnRecord>) msg.obj);
                    mUnApproveAdapter.notifyDataSetChanged();
                    // The footer was added by onScroll when the load started; removing it ends the
                    // loading indicator.
                    lvUnApproved.removeFooterView(footer);
                    // page_0 counts the pages already appended, so the next bottom-of-list load
                    // asks getData for page_0 + 1.
                    page_0++;
                    // Clearing the flag lets onScroll start another load and makes the tab buttons
                    // respond again.
                    isLoading = false;
                }else if(msg.what == 0){
                    // Allows the no-more-data toast to be shown again after its three-second hold.
                    isToast = false;
                }
            } else if (pageIndex == 1) {
                if (msg.what == 1) {
                    // 保存下拉刷新的数据添加到集合中
                    mListApprovedLoad.addAll((List<ExceptionSnRecord>) msg.obj);
                    mApprovedAdapter.notifyDataSetChanged();
                    lvApproved.removeFooterView(footer);
                    page_1++;
                    isLoading = false;
                }else if(msg.what == 0){
                    isToast = false;
                }
            }

        };
    };

    private String mRequestID;
    private String mEmployeeID;
    private String mEmployeeName;
    private String mYearMonthDaySelect;
    private String mGetUpdatedApprovalUrl;
    private String mFlowApprovalGetUrl;
    /**
     * Day bounds built by the fetch thread from mYearMonthDaySelect and appended to the query URL.
     */
    private String mStartTime;
    private String mEndTime;

    /**
     * Points at the latest fetch thread; a date change replaces it with a new thread.
     */
    private Thread mGetFlowThread;


    /**
     * Request code for the single-record detail screen, whose result carries one ID_Approval as
     * ID_OPERATION; BATCH_REQUEST_CODE expects a list under ID_OPERATION_LIST.
     */
    public static final int SINGLE_REQUEST_CODE = 1;
    public static final int BATCH_REQUEST_CODE = 2;

    /**
     * Each adapter stays null until its tab is first built; changePage treats null as needing a
     * build.
     */
    ExSignInApprovalAdapter mUnApproveAdapter;
    ExSignInApprovalAdapter mApprovedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception during setup is reported through showError instead of ending the activity.
        try {

            setContentView(R.layout.signin_approval_view);
            this.mContext = this;
            pageIndex = 0;
            // The activity is its own gesture listener; dispatchTouchEvent and onTouchEvent feed
            // events to this detector.
            detector = new GestureDetector(this);

            // Created before the fetch thread starts, because that thread clears and fills these
            // lists.
            mListUnApproveRecord = new ArrayList<ExceptionSnRecord>();
            mListApprovedRecord = new ArrayList<ExceptionSnRecord>();

            // Both values default to an empty string when the key is missing; the name is later
            // written into approved records.
            mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
            mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");

            // Starts on today's date. onDateSelect reads year, month and day from fixed character
            // positions 0-4, 5-7 and 8 onward, so this string must keep a year-month-day layout
            // with single-character separators.
            mYearMonthDaySelect = CommonData.DateFormat
                    .format(new java.util.Date());

            // Base query URL with the stored HR token URL-encoded; the fetch thread appends
            // StartTime and EndTime.
            mFlowApprovalGetUrl = "http://203.0.113.10:6080/Record/GetAbnormalRecord?Token="
                    + URIencode.encodeURIComponent(mSP.getString("HR_TOKEN", ""));

            // Views must exist before the fetch starts, because MyHandler sets adapters on the
            // list views.
            initView();

            mGetFlowThread = new Thread(new GetFlowApprovalhread());
            mGetFlowThread.start();

        } catch (Exception ex) {
            showError(ex.getMessage());
        }
    }

    private void initView() {
        mBtnUnApproved = (Button) findViewById(R.id.btn_unapproved);
        mBtnApproved = (Button) findViewById(R.id.btn_approved);

        mBtnUnApproved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 表明当前不可点击,防止重复点击
                if (isLoading) {
                    return;
                }

                // Disabling the chosen tab's button marks it as selected and blocks a repeat click
                // on it.
                mBtnUnApproved.setEnabled(false);
                mBtnApproved.setEnabled(true);
                // 得到前一页
                beforeIndex = pageIndex;
                // 重新设置当前页的号码
                pageIndex = 0;
                // 设置页面切换动画
                if (pageIndex > beforeIndex) {
                    vfFlowApproval.setInAnimation(leftInAnimation);
                    vfFlowApproval.setOutAnimation(leftOutAnimation);
                } else {
                    // pageIndex is 0 here and beforeIndex is never negative, so the right-in and
                    // right-out animations are the ones that run.
                    vfFlowApproval.setInAnimation(rightInAnimation);
                    vfFlowApproval.setOutAnimation(rightOutAnimation);
                }
                // 显示出当前页
                vfFlowApproval.setDisplayedChild(pageIndex);
                // Builds the pending tab's adapter only if it does not exist yet or a new date was
                // fetched.
                changePage();

            }
        });

        mBtnApproved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoading) {
                    return;
                }

                mBtnApproved.setEnabled(false);
                mBtnUnApproved.setEnabled(true);
                // 得到前一页
                beforeIndex = pageIndex;
                // 重新设置当前页的号码
                pageIndex = 1;
                // 设置页面切换动画
                if (pageIndex > beforeIndex) {
                    // Coming from tab 0 gives 1 > 0, so the page slides in with the left
                    // animations.
                    vfFlowApproval.setInAnimation(leftInAnimation);
                    vfFlowApproval.setOutAnimation(leftOutAnimation);
                } else {
                    vfFlowApproval.setInAnimation(rightInAnimation);
                    vfFlowApproval.setOutAnimation(rightOutAnimation);
                }
                // 显示出当前页
                vfFlowApproval.setDisplayedChild(pageIndex);
                // Builds the approved adapter on first visit, or again after a new date fetch.
                changePage();
            }
        });

        // The activity opens on the pending tab, matching pageIndex 0 set in onCreate.
        mBtnUnApproved.setEnabled(false);

        // 返回按钮
        mBtnReturn = (Button) findViewById(R.id.btn_return);
        mBtnReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 菜单按钮实现
        mBtnMore = (ImageButton) findViewById(R.id.btn_more);
        mBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bottom menu with batch approval, date selection and cancel.
                showPopwindow();
            }
        });

        // 动画
        leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
        // All four are loaded once and reused on every tab switch.
        leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
        rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
        rightOutAnimation = AnimationUtils
                .loadAnimation(this, R.anim.right_out);

        vfFlowApproval = (ViewFlipper) findViewById(R.id.vf_flow_approval);
        // Must run before the getChildAt calls below, because it creates the two children those
        // calls read.
        createVFContent(vfFlowApproval);

        lvUnApproved = (ListView) vfFlowApproval.getChildAt(0).findViewById(
                R.id.tl_hr_record);
        lvApproved = (ListView) vfFlowApproval.getChildAt(1).findViewById(
                R.id.tl_hr_record);

        // One footer view is shared by both lists; it is added when a page load starts and removed
        // when the page arrives.
        footer = LayoutInflater.from(this).inflate(R.layout.footer, null);

        // 添加滚动事件
        lvUnApproved.setOnScrollListener(this);
        // The activity handles scrolling for both lists; onScroll chooses the list by pageIndex,
        // not by the view passed in.
        lvApproved.setOnScrollListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清空时间选择项
        SharedPreferences.Editor editor = mSP.edit();
        // Drops the stored time selection so it does not outlive this screen; commit writes it
        // synchronously.
        editor.remove("TIME_SELECT");
        editor.commit();
    }

    /**
     * 数据分页的实现
     *
     * @param pageSize
     *            每页显示数量
     * @param pageIndex
     *            当前页
     * @param list
     *            全部数据
     * @return 当前页的数据
     */
    private List<ExceptionSnRecord> getData(int pageSize, int pageIndex, List<ExceptionSnRecord> list) {
        // pageIndex is 1-based. With pageSize 10, page 3 and a 25-item list: start 20, end 30
        // clamped to 25, so five items are returned. A page past the end gives start >= end, and
        // the result is an empty list.
        int start = 0, end = 0;
        List<ExceptionSnRecord> pageList = new ArrayList<ExceptionSnRecord>();

        start = (pageIndex - 1) * pageSize;
        end = pageSize * pageIndex;

        if (end > list.size()) {
            end = list.size();
        }

        for (int i = start; i < end; i++) {
            pageList.add(list.get(i));
        }

        return pageList;
    }

    /**
     * Called on every tab click; it does nothing when the selected tab already has an adapter and
     * no new fetch is pending.
     */
    private void changePage() {

        // 第二项被选中,同时重新查询
        if (pageIndex == 1 && (mApprovedAdapter == null || mNewRequest)) {
            // The flag is shared by both tabs and is cleared by whichever tab rebuilds here first.
            mNewRequest = false;
            // Page count rounds up: 25 records at 10 per page gives ceil(2.5) = 3, and no records
            // gives 0, which onScroll reads as no page to load.
            maxPage_1 = (int) Math.ceil(mListApprovedRecord.size()	/ (pageSize * 1.0));
            // Loads only the single page numbered page_1, which the fetch thread resets to 1.
            mListApprovedLoad = getData(pageSize, page_1, mListApprovedRecord);
            mApprovedAdapter = new ExSignInApprovalAdapter(mContext, mListApprovedLoad, 1);

            // On older Android releases a footer can only be added before setAdapter. Adding it
            // and removing it at once makes the list able to take the footer again when onScroll
            // adds it during a page load.
            lvApproved.addFooterView(footer);
            lvApproved.setAdapter(mApprovedAdapter);
            lvApproved.removeFooterView(footer);

            // 为ListView设置监听事件
            lvApproved.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(ExSignInApprovalActivity.this, ExceptionSignInDetailActivity.class);
                    // The tapped record goes to the detail screen as the RECORD extra; its result
                    // returns through onActivityResult with SINGLE_REQUEST_CODE.
                    intent.putExtra("RECORD", (HrRecord) mApprovedAdapter.getItem(position));
                    startActivityForResult(intent, SINGLE_REQUEST_CODE);
                }
            });

        } else if(pageIndex == 0 && (mUnApproveAdapter == null || mNewRequest)){
            // 第一项被选中,同时重新查询
            mNewRequest = false;
            maxPage_0 = (int) Math.ceil(mListUnApproveRecord.size() / (pageSize * 1.0));
            mListUnApproveLoad = getData(pageSize, page_0,	mListUnApproveRecord);
            mUnApproveAdapter = new ExSignInApprovalAdapter(mContext, mListUnApproveLoad, 0);

            lvUnApproved.addFooterView(footer);
            lvUnApproved.setAdapter(mUnApproveAdapter);
            lvUnApproved.removeFooterView(footer);

            // 为ListView设置监听事件
            lvUnApproved.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(ExSignInApprovalActivity.this, ExceptionSignInDetailActivity.class);

                    intent.putExtra("RECORD", (HrRecord) mUnApproveAdapter.getItem(position));

                    startActivityForResult(intent, SINGLE_REQUEST_CODE);
                }
            });

        }
    }

    /**
     * Direction codes computed in onScroll: SCROLL_UP means the content moved toward later rows.
     */
    final int SCROLL_UP = 0;
    final int SCROLL_DOWN = 1;
    final int SCROLL_STOP = 2;

    /**
     * First visible row and its top pixel from the previous onScroll call, kept per tab so each
     * list is compared only with its own history.
     */
    int mLastTopIndex_0, mLastTopPixel_0;
    int mLastTopIndex_1, mLastTopPixel_1;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // 正在加载数据
        if(isLoading)
            return;

        // Starts as SCROLL_UP and is replaced by the comparison below.
        int pixel, scrollDirect = SCROLL_UP;
        View firstVisibleItemView;

        // The branch follows the tab on screen; the second branch repeats this logic with the _1
        // fields for the approved list.
        if (pageIndex == 0) {
            firstVisibleItemView = view.getChildAt(0);
            // An empty list has no child, so its offset counts as 0.
            pixel = (firstVisibleItemView == null) ? 0 :
                    firstVisibleItemView.getTop();

            // 上滚
            if (firstVisibleItem > mLastTopIndex_0) {
                scrollDirect = SCROLL_UP;
            } else if (firstVisibleItem < mLastTopIndex_0) {
                scrollDirect = SCROLL_DOWN;
            } else {
                // Same first row: compare offsets. A top moving from -20 to -35 px means the
                // content moved up, so the scroll is SCROLL_UP; no change is SCROLL_STOP.
                if (pixel < mLastTopPixel_0) {
                    scrollDirect = SCROLL_UP;
                } else if (pixel > mLastTopPixel_0) {
                    scrollDirect = SCROLL_DOWN;
                } else {
                    scrollDirect = SCROLL_STOP;
                }
            }

            // 记录当前top位置
            mLastTopIndex_0 = firstVisibleItem;
            mLastTopPixel_0 = pixel;

            // True when the last row is on screen: ten rows at positions 0-9 show position 9, and
            // 9 + 1 equals a total of 10.
            if (lvUnApproved.getLastVisiblePosition() + 1 == totalItemCount) {

                // Past the last page there is nothing to load or announce; with no records
                // maxPage_0 is 0 and page_0 is 1.
                if (page_0 > maxPage_0) {
                    return;
                }

                // On the last page the toast is shown at most once per three seconds, and only
                // while the user scrolls toward later rows.
                if (page_0 == maxPage_0) {

                    if (!isToast && scrollDirect == SCROLL_UP) {
                        isToast = true;
                        // 提示用户没有更多数据了
                        showToast(R.string.msg_no_more_data);

                        // 显示三秒钟
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Message what 0 makes the handler clear isToast.
                                handler.sendMessage(handler.obtainMessage(0, null));
                            }
                        }.start();
                    }
                    return;
                }

                // 过1秒在重新加载
                if (totalItemCount > 0) {
                    // Set on the main thread before the worker starts, so further onScroll calls
                    // and tab clicks are ignored until the page arrives.
                    isLoading = true;
                    // 显示出footView
                    lvUnApproved.addFooterView(footer);
                    // Waits one second, then cuts the next page from the backing list. With page_0
                    // = 1 it requests page 2, items 10-19.
                    new Thread() {
                        @Override
                        public void run() {

                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            List<ExceptionSnRecord> pageList = getData(
                                    pageSize, page_0 + 1, mListUnApproveRecord);

                            // Message what 1 makes the handler append this page and advance
                            // page_0.
                            handler.sendMessage(handler.obtainMessage(1, pageList));
                        }
                    }.start();
                }
            }

        } else if (pageIndex == 1) {

            // Same as the pending branch above, using lvApproved, page_1, maxPage_1 and the _1
            // position fields.
            firstVisibleItemView = view.getChildAt(0);
            pixel = (firstVisibleItemView == null) ? 0 : firstVisibleItemView.getTop();

            // 上滚
            if (firstVisibleItem > mLastTopIndex_1) {
                scrollDirect = SCROLL_UP;
            } else if (firstVisibleItem < mLastTopIndex_1) {
                scrollDirect = SCROLL_DOWN;
            } else {
                if (pixel < mLastTopPixel_1) {
                    scrollDirect = SCROLL_UP;
                } else if (pixel > mLastTopPixel_1) {
                    scrollDirect = SCROLL_DOWN;
                } else {
                    scrollDirect = SCROLL_STOP;
                }
            }

            // 记录当前top位置
            mLastTopIndex_1 = firstVisibleItem;
            mLastTopPixel_1 = pixel;

            if (lvApproved.getLastVisiblePosition() + 1 == totalItemCount) {

                // Nothing more to load or announce once page_1 is past the page count.
                if (page_1 > maxPage_1) {
                    return;
                }

                if (page_1 == maxPage_1) {

                    if(!isToast && scrollDirect == SCROLL_UP){

                        isToast = true;

                        // 提示用户没有更多数据了
                        showToast(R.string.msg_no_more_data);

                        // 显示三秒钟
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.sendMessage(handler.obtainMessage(0, null));
                            }
                        }.start();
                    }

                    return;
                }

                // 过1秒在重新加载
                if (totalItemCount > 0) {

                    // Blocks further loads and tab switches until the handler appends this page.
                    isLoading = true;
                    // 显示出footView
                    lvApproved.addFooterView(footer);
                    new Thread() {
                        @Override
                        public void run() {

                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // With page_1 = 2 this returns items 20-29 of the approved records, or
                            // fewer at the end.
                            List<ExceptionSnRecord> pageList = getData(pageSize, page_1 + 1, mListApprovedRecord);

                            handler.sendMessage(handler.obtainMessage(1, pageList));
                        }
                    }.start();
                }
            }
        }
    }

    /******************************************************************
     * Purpose : update UI for the query result
     * *****************************************************************/
    private class MyHandler extends Handler {
        /**
         * myHandler is built with the activity on the main thread, so this runs there and can
         * change views. Any exception is printed rather than ending the activity.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {

                    case GET_APPROVAL_REOCRD_SUCCESS:

                        // 没有考勤数据
                        if (mListRecord.size() == 0) {
                            // An empty result leaves the adapters as they are and only reports
                            // that there is no record.
                            showToast(R.string.msg_no_record);
                            hideProgress();
                            return;
                        }

                        // Only the tab on screen is built; the other tab is built by changePage
                        // when it is opened.
                        if(pageIndex == 0) {

                            // Same paging setup as changePage, using the fresh pending list and
                            // page_0, which the fetch thread reset to 1.
                            maxPage_0 = (int) Math.ceil(mListUnApproveRecord.size() / (pageSize * 1.0));
                            mListUnApproveLoad = getData(pageSize,page_0, mListUnApproveRecord);
                            mUnApproveAdapter = new ExSignInApprovalAdapter(mContext, mListUnApproveLoad, 0);

                            lvUnApproved.addFooterView(footer);
                            lvUnApproved.setAdapter(mUnApproveAdapter);
                            lvUnApproved.removeFooterView(footer);

                            // 为ListView设置监听事件
                            lvUnApproved.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    Intent intent = new Intent(ExSignInApprovalActivity.this, ExceptionSignInDetailActivity.class);

                                    intent.putExtra("RECORD", (HrRecord) mUnApproveAdapter.getItem(position));

                                    startActivityForResult(intent,SINGLE_REQUEST_CODE);
                                }
                            });
                        }
                        else {
                            // Approved tab on screen: built from the fresh approved list starting
                            // at page_1.
                            maxPage_1 = (int) Math.ceil(mListApprovedRecord.size() / (pageSize * 1.0));
                            mListApprovedLoad = getData(pageSize, page_1, mListApprovedRecord);
                            mApprovedAdapter = new ExSignInApprovalAdapter(mContext, mListApprovedLoad, 1);

                            lvApproved.addFooterView(footer);
                            lvApproved.setAdapter(mApprovedAdapter);
                            lvApproved.removeFooterView(footer);

                            // 为ListView设置监听事件
                            lvApproved.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(ExSignInApprovalActivity.this, ExceptionSignInDetailActivity.class);
                                    intent.putExtra("RECORD", (HrRecord) mApprovedAdapter.getItem(position));
                                    startActivityForResult(intent, SINGLE_REQUEST_CODE);
                                }
                            });

                        }

                        // Hides the progress shown by the fetch thread once the list is in place.
                        hideProgress();
                        break;

                    case GET_APPROVAL_REOCRD_FAIL:

                        // Reached when any step of the fetch thread throws, including the HTTP
                        // call and JSON parsing.
                        showToast(R.string.msg_can_not_access_server);
                        hideProgress();
                        break;
                    default:

                        break;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class GetUpdatedApprovalByIDThread implements Runnable {

        @Override
        public void run() {

        }
    }

    private class GetFlowApprovalhread implements Runnable {
        @Override
        public void run() {
            try {

                // The progress shown here is hidden by MyHandler in the success, empty-result and
                // failure paths.
                showProgress(R.string.msg_data_reading);

                // Reset so the rebuilt lists start from their first page.
                page_0 = 1;
                page_1 = 1;

                // Bounds cover the whole selected day, from 00:00:00 to 23:59:59; the space
                // between date and time is URL-encoded so it can go into the query string.
                mStartTime = mYearMonthDaySelect
                        + URIencode.encodeURIComponent(" ") + "00:00:00";

                mEndTime = mYearMonthDaySelect
                        + URIencode.encodeURIComponent(" ") + "23:59:59";

                String url = mFlowApprovalGetUrl
                        + "&StartTime=" + mStartTime;
                url = url + "&EndTime=" + mEndTime;
                // A network or server error throws here and is reported as
                // GET_APPROVAL_REOCRD_FAIL.
                String response = HttpSend.get(url);

                // 清楚原先的数据
                mListUnApproveRecord.clear();
                // The backing lists are cleared in place, so adapters built earlier may still hold
                // page lists cut from them.
                mListApprovedRecord.clear();
                // A fresh list for each fetch; MyHandler checks its size to detect an empty day.
                mListRecord = new ArrayList<ExceptionSnRecord>();

                // 解析数据
                JsonParse.getExceptionSnRecord(response, mListRecord);

                // 分为待审批和已审批（状态3、4为已审批）
                for (ExceptionSnRecord record : mListRecord) {
                    // Records with Agree or Disagree status go to the approved list, and every
                    // other status counts as pending.
                    if (record.mStatus == SignInStatus.Agree
                            || record.mStatus == SignInStatus.Disagree) {
                        mListApprovedRecord.add(record);
                    } else {
                        mListUnApproveRecord.add(record);
                    }
                }

                // UI work is left to MyHandler on the main thread; this thread only fills the
                // lists.
                myHandler.sendEmptyMessage(GET_APPROVAL_REOCRD_SUCCESS);

            } catch (Exception ex) {
                myHandler.sendEmptyMessage(GET_APPROVAL_REOCRD_FAIL);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Although declared after the inner classes, it is set by the field initializers when the
     * activity is constructed, before onCreate starts the fetch.
     */
    private Handler myHandler = new MyHandler();

    // 创建显示主页面单元
    private void createVFContent(ViewGroup vfParent) {

        // Clearing first leaves exactly two children: index 0 for pending and index 1 for
        // approved, matching pageIndex and setDisplayedChild.
        vfParent.removeAllViews();
        // 重新添加View
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listView1 = inflater.inflate(R.layout.hr_listview, null);
        View listView2 = inflater.inflate(R.layout.hr_listview, null);

        vfParent.addView(listView1);
        vfParent.addView(listView2);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            if (requestCode == SINGLE_REQUEST_CODE) {
                // The detail screen returns the approved record's id, new type and new status.
                ID_Approval approval = data.getParcelableExtra("ID_OPERATION");

                // A null or empty id leaves both lists unchanged.
                if (approval.mRecordID != null && !approval.mRecordID.isEmpty()) {

                    for (ExceptionSnRecord record : mListUnApproveRecord) {
                        // Ids are compared ignoring case.
                        if (record.mRecordID.equalsIgnoreCase(approval.mRecordID)) {
                            // 更新考勤记录信息
                            record.mType = approval.mSnType;
                            // The record object is changed in place, so every list holding it sees
                            // the new type, status and approver name.
                            record.mStatus = approval.mSnStatus;
                            record.mTeacherName = mEmployeeName;

                            // 更新待审批
                            mListUnApproveRecord.remove(record);
                            // The loop breaks right after the removal, so the for-each iterator is
                            // never advanced over the changed list.
                            mListApprovedRecord.add(record);
                            mListUnApproveLoad.remove(record);

                            // Both lists are rebuilt from page 1, so pages appended earlier by
                            // scrolling are dropped.
                            page_0 = 1;
                            mListUnApproveLoad = getData(pageSize, page_0, mListUnApproveRecord);
                            mUnApproveAdapter.updateListView(mListUnApproveLoad);

                            // The approved adapter exists only after that tab was built; otherwise
                            // changePage later builds it from mListApprovedRecord, which already
                            // holds the moved record.
                            if (mApprovedAdapter != null) {
                                page_1 = 1;
                                mListApprovedLoad = getData(pageSize,page_1, mListApprovedRecord);
                                mApprovedAdapter.updateListView(mListApprovedLoad);
                            }
                            break;
                        }
                    }

                }
            } else if (requestCode == BATCH_REQUEST_CODE) {

                // The batch screen returns one ID_Approval for each record it handled.
                ArrayList<ID_Approval> listApproval = data.getParcelableArrayListExtra("ID_OPERATION_LIST");
                boolean isUpdated = false;

                // A missing or empty result changes nothing.
                if (listApproval == null || listApproval.size() == 0) {
                    return;
                }

                // Each approval moves at most one matching pending record, and approvals with no
                // match are skipped. With three approvals of which two match, two records move and
                // isUpdated becomes true.
                for (ID_Approval approval : listApproval) {
                    for (ExceptionSnRecord record : mListUnApproveRecord) {
                        if (record.mRecordID.equalsIgnoreCase(approval.mRecordID)) {
                            // 更新考勤记录信息
                            record.mType = approval.mSnType;
                            record.mStatus = approval.mSnStatus;
                            record.mTeacherName = mEmployeeName;

                            // 更新待审批
                            mListUnApproveRecord.remove(record);
                            mListApprovedRecord.add(record);
                            mListUnApproveLoad.remove(record);
                            isUpdated = true;
                            // Breaking after the removal keeps the inner iterator from stepping
                            // over the changed list.
                            break;
                        }
                    }
                }

                // The lists are re-paged once after the whole batch, not once per record.
                if (isUpdated) {
                    page_0 = 1;
                    mListUnApproveLoad = getData(pageSize, page_0, mListUnApproveRecord);
                    mUnApproveAdapter.updateListView(mListUnApproveLoad);

                    if (mApprovedAdapter != null) {
                        // 更新已审批
                        page_1 = 1;
                        mListApprovedLoad = getData(pageSize,page_1, mListApprovedRecord);
                        mApprovedAdapter.updateListView(mListApprovedLoad);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Focus and camera keys are consumed so the system does not act on them.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // 打开Option Menu 菜单，即调用onCreateOptionsMenu方法
            super.openOptionsMenu();
        }

        // Menu and all other keys also reach the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Views get every touch first; the return value then comes from the gesture detector
        // instead of from the views.
        super.dispatchTouchEvent(ev);
        return detector.onTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown lets the detector follow the rest of the gesture; the other
        // callbacks return false or do nothing, so no gesture switches tabs.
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
    public boolean onTouchEvent(MotionEvent event) {

        return detector.onTouchEvent(event);
    }

    private void showPopwindow() {

        // Builds the popup menu each time it is opened.
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = mLayoutInflater.inflate(R.layout.dialog_flow_approval_menu, null);

        // show at bottom of the layout
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes touches and the back key, which dismisses it.
        popupWindow.setFocusable(true);
        // The translucent black background also allows the popup to be dismissed by touching
        // outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        popupWindow.setAnimationStyle(R.style.mypopwindow_style);
        // btn_return only supplies the window; the popup sits at the bottom of the screen at full
        // width.
        popupWindow.showAtLocation(findViewById(R.id.btn_return), Gravity.BOTTOM, 0, 0);

        Button batch_approve = (Button) popView.findViewById(R.id.btn_batch_approve);
        Button time_select = (Button) popView.findViewById(R.id.btn_time_select);
        Button cancel = (Button) popView.findViewById(R.id.btn_cancel);

        batch_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                Intent intent = new Intent(ExSignInApprovalActivity.this, ExSignInBatchApprovalActivity.class);
                // Passes the full pending backing list, not only the loaded pages; the result
                // returns with BATCH_REQUEST_CODE.
                intent.putParcelableArrayListExtra("LIST",mListUnApproveRecord);
                startActivityForResult(intent, BATCH_REQUEST_CODE);
            }
        });

        time_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The popup is closed before the date dialog opens.
                onDateSelect();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // Lifting a finger anywhere on the popup's own area outside the buttons closes it;
        // returning true consumes the touch.
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    popupWindow.dismiss();
                }

                return true;
            }
        });
    }

    // 日期选择实现
    private void onDateSelect() {

        // The year wheel lists thirty consecutive years, and the month wheel lists 1 to 12.
        final String[] years = new String[30];
        final String[] months = new String[12];
        final String[] days;

        for (int i = 0; i < 30; i++) {
            years[i] = String.valueOf(2015 + i);
        }

        for (int i = 0; i < 12; i++) {
            months[i] = String.valueOf(i + 1);
        }

        // Year, month and day come from fixed positions in mYearMonthDaySelect and place each
        // wheel on the current date.
        int year = Integer
                .parseInt(mYearMonthDaySelect.substring(0, 4));

        int month = Integer.parseInt(mYearMonthDaySelect
                .substring(5, 7));

        // The day wheel starts with the day count of the current month; MonthDaysListener changes
        // it when the year or month wheel moves.
        int daysByYearMonth = CommonData.getDaysByYearMonth(year,
                month);

        days = new String[daysByYearMonth];
        for (int i = 0; i < daysByYearMonth; i++) {
            days[i] = String.valueOf(1 + i);
        }

        final LayoutInflater inflaterd = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View timepickerview = inflaterd
                .inflate(R.layout.picker_day, null);

        int day = Integer.parseInt(mYearMonthDaySelect
                .substring(8));

        // 找对相应的wheel对象
        final WheelView yearwheel = (WheelView) timepickerview
                .findViewById(R.id.yearwheel);
        final WheelView monthwheel = (WheelView) timepickerview
                .findViewById(R.id.monthwheel);
        final WheelView daywheel = (WheelView) timepickerview
                .findViewById(R.id.daywheel);

        // create dialog for select the date
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                this);

        builder.setView(timepickerview);

        // set date for yearwheel
        StrericWheelAdapter YearWheelAdapter = new StrericWheelAdapter(
                years);
        yearwheel.setAdapter(YearWheelAdapter);
        // The wheel index is the year minus the first listed year.
        yearwheel.setCurrentItem(year - 2015);
        // All three wheels wrap around at their ends.
        yearwheel.setCyclic(true);
        yearwheel.setInterpolator(new AnticipateOvershootInterpolator());

        // set date for monthwheel
        StrericWheelAdapter MonthWheelAdapter = new StrericWheelAdapter(
                months);
        monthwheel.setAdapter(MonthWheelAdapter);
        monthwheel.setCurrentItem(month - 1);
        monthwheel.setCyclic(true);
        monthwheel
                .setInterpolator(new AnticipateOvershootInterpolator());

        // set date for daywheel
        StrericWheelAdapter DayWheelAdapter = new StrericWheelAdapter(
                days);
        daywheel.setAdapter(DayWheelAdapter);
        daywheel.setCurrentItem(day - 1);
        daywheel.setCyclic(true);
        daywheel.setInterpolator(new AnticipateOvershootInterpolator());

        // 年、月变化时日的范围随之变化
        OnWheelChangedListener daysListener = new MonthDaysListener(yearwheel, monthwheel, daywheel);
        yearwheel.addChangingListener(daysListener);
        monthwheel.addChangingListener(daysListener);

        // set the title
        builder.setTitle(R.string.msg_time_select);

        // define the ok button
        builder.setPositiveButton(R.string.msg_ok,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        // 设置时边
                        String mStrMonth = monthwheel
                                .getCurrentItemValue();

                        // Single digits are padded, so month 3 becomes "03", keeping the fixed
                        // layout that onDateSelect parses and the query uses.
                        if (mStrMonth.length() == 1) {
                            mStrMonth = "0" + mStrMonth;
                        }

                        String mStrDay = daywheel.getCurrentItemValue();

                        if (mStrDay.length() == 1) {
                            mStrDay = "0" + mStrDay;
                        }

                        StringBuffer sb = new StringBuffer();
                        sb.append(yearwheel.getCurrentItemValue());
                        sb.append("-");
                        sb.append(mStrMonth);
                        sb.append("-");
                        sb.append(mStrDay);

                        // 如果选择的时边和之前的时边是不一样则设置新的时边
                        if (!mYearMonthDaySelect
                                .equalsIgnoreCase(sb.toString())) {

                            // Only a different date starts a new fetch; choosing the same day just
                            // closes the dialog.
                            mYearMonthDaySelect = sb.toString();

                            // The visible lists are emptied at once while the new fetch runs.
                            if(mApprovedAdapter != null) {
                                mListApprovedLoad.clear();
                                mApprovedAdapter.notifyDataSetChanged();
                            }

                            if(mUnApproveAdapter != null) {
                                mListUnApproveLoad.clear();
                                mUnApproveAdapter.notifyDataSetChanged();
                            }

                            // Makes changePage rebuild the tab not shown when MyHandler finishes,
                            // using the new day's data.
                            mNewRequest = true;
                            // Each date change starts a new thread; an earlier one is left
                            // running.
                            mGetFlowThread  = new Thread(new GetFlowApprovalhread());
                            mGetFlowThread.start();
                        }

                        dialog.cancel();
                    }
                });
        // define the cancel button
        builder.setNegativeButton(R.string.msg_cancel,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });

        builder.show();

    }

    /**
     * Scroll state changes are not used; loading is decided in onScroll alone.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
