/*
 * Shows the face enrollment records of one selected month in two tabs held by a ViewFlipper,
 * pending ones and decided ones, each a ListView filled ten rows at a time. A worker thread
 * fetches the month over HTTP, sorts the records into two full lists by status, and posts to
 * MyHandler, which builds the first page for the shown tab. Scrolling to the end of a list starts
 * a thread that slices the next page from the full list and posts it to handler, which appends it;
 * isLoading blocks tab switches and further loads meanwhile. Results from the detail and batch
 * screens move decided records from the pending list to the decided list. A bottom menu offers
 * batch approval and a month picker that reloads everything.
 */
package com.lannelix.facecn.main;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ViewFlipper;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.FaceEnrollRecord;
import com.lannelix.facecn.model.ID_Approval;
import com.lannelix.facecn.model.SignInStatus;
import com.lannelix.facecn.request_gdr.FaceEnrollRequestDetailActivity;
import com.lannelix.facecn.timewheel.StrericWheelAdapter;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.CommonData;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FaceEnrollApprovalActivity extends BaseActivity implements OnGestureListener,AbsListView.OnScrollListener {
	/**
	 * Code 1 means different things on the two handlers: a finished month load on MyHandler, and
	 * one appended page on handler.
	 */
	private static final int GET_APPROVAL_REOCRD_SUCCESS = 1;
	private static final int GET_APPROVAL_REOCRD_FAIL = 2;
	private static final int GET_UPDATED_RECORD_SUCCESS = 3;
	/**
	 * Request codes for startActivityForResult; onActivityResult reads a single ID_Approval for
	 * SINGLE_REQUEST_CODE and a list for BATCH_REQUEST_CODE.
	 */
	public static final int SINGLE_REQUEST_CODE = 1;
	public static final int BATCH_REQUEST_CODE = 2;
	
	/**
	 * Month load worker; onCreate and a changed month in the picker each start a new one.
	 */
	private Thread mGetFlowThread;
	private ListView lvUnApproved;
	private ListView lvApproved;
	private Button mBtnReturn;
	private Button mBtnUnApproved;
	private Button mBtnApproved;
	private ImageButton mBtnMore;
	private Button mBtnDateSelect;
	private ViewFlipper vfFlowApproval;
	private Animation leftInAnimation, leftOutAnimation, rightInAnimation, rightOutAnimation;
	private Context mContext;
	private GestureDetector detector;
	/**
	 * Each adapter stays null until MyHandler or changePage first builds it for its tab, which is
	 * why the decided adapter is null-checked before use.
	 */
	FEApprovalAdapter mUnApproveAdapter, mApprovedAdapter;
	/**
	 * Full month lists split by status; every page is sliced from these, and onActivityResult
	 * moves records from the first to the second.
	 */
	private ArrayList<FaceEnrollRecord> mListUnApproveRecord;
	private ArrayList<FaceEnrollRecord> mListApprovedRecord;
	private ArrayList<FaceEnrollRecord> mListUpdateRecord;
	/**
	 * All records of the last load before splitting; MyHandler uses it only for its size.
	 */
	private List<FaceEnrollRecord> mListRecord;
	/**
	 * mYearMonthSelect is the month being shown, kept as yyyy-MM text so its year is chars 0 to 3
	 * and its month starts at char 5.
	 */
	private String mYearMonthDaySelect, mYearMonthSelect;
	String mFlowApprovalGetUrl;
	private String mStartTime, mEndTime;
	private String mEmployeeID;
	private String mEmployeeName;
	private String mRequestID;
	private int pages = 2;
	/**
	 * pageIndex is both the shown tab and the ViewFlipper child index: 0 for pending, 1 for
	 * decided. beforeIndex holds the tab before the last switch and is used to pick the slide
	 * direction.
	 */
	private int pageIndex = 0,beforeIndex = 0;
	
	/**
	 * One loading footer row shared by both lists; it is added while a page loads and removed by
	 * handler when the page arrives.
	 */
	View footer;
	
	/**
	 * Pages shown so far in each tab, starting at 1. maxPage is ceil(size / pageSize), so 23
	 * pending records give 3 pages of 10, 10 and 3 rows.
	 */
	int page_0 = 1,page_1 = 1;
	int maxPage_0,maxPage_1;
	int pageSize = 10;
	/**
	 * isLoading is true from the start of a page load until handler appends it. isToast stays true
	 * for 3 seconds after the no-more-data toast, so the toast is not repeated on every scroll
	 * callback.
	 */
	boolean isLoading = false; 
	boolean isToast = false;
	
	/**
	 * First visible row index and its top pixel from the previous onScroll call of each list, used
	 * to tell the scroll direction.
	 */
	int mLastTopIndex_0,mLastTopPixel_0,mLastTopIndex_1,mLastTopPixel_1;
	String mGetUpdatedApprovalUrl;
	boolean mNewRequest = false;
	/**
	 * The rows each adapter is shown with; handler appends new pages to these lists and then
	 * notifies the adapter.
	 */
	private List<FaceEnrollRecord> mListApprovedLoad;
	private List<FaceEnrollRecord> mListUnApproveLoad;
	
	
	
	/**
	 * Runs on the main thread for the paging threads started in onScroll. It works on whichever
	 * tab is shown when the message arrives, which matches the tab that started the load because
	 * tab switches are refused while isLoading is set.
	 */
	Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override 
		public void handleMessage(Message msg) { 
			if(pageIndex ==0){
				if (msg.what == GET_APPROVAL_REOCRD_SUCCESS) {
					// Appending and then incrementing the counter keeps page_0 equal to the number
					// of pages now in the list, so the next load asks for page_0 + 1.
					mListUnApproveLoad.addAll((List<FaceEnrollRecord>)msg.obj);  
	                mUnApproveAdapter.notifyDataSetChanged();
	                lvUnApproved.removeFooterView(footer);
	                page_0 ++;
	                isLoading = false;            
	            }else if(msg.what == 0){
	            	// Arrives 3 seconds after the no-more-data toast; clearing isToast lets the
	            	// toast show again on the next upward scroll at the end.
	            	isToast = false;
	            }	
			}else if(pageIndex ==1){
				if (msg.what == GET_APPROVAL_REOCRD_SUCCESS) {
					mListApprovedLoad.addAll((List<FaceEnrollRecord>)msg.obj);  
	                mApprovedAdapter.notifyDataSetChanged();
	                lvApproved.removeFooterView(footer);
	                page_1 ++;
	                isLoading = false;            
	            }else if(msg.what == 0){
	            	isToast = false;
	            }	
			}
		}
	};
	
	/**
	 * Receives the outcome of GetFlowApprovalhread on the main thread.
	 */
	private Handler myHandler = new MyHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.signin_approval_view);
			mContext = this;
			pageIndex = 0;
			detector = new GestureDetector(this);
			mListUnApproveRecord = new ArrayList<FaceEnrollRecord>();
			mListApprovedRecord = new ArrayList<FaceEnrollRecord>();
			// The employee name is stamped onto records that are decided from this screen in
			// onActivityResult.
			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
			
			// Starts on the current month; mYearMonthSelect drives both the query range and the
			// picker's starting position.
			mYearMonthDaySelect = CommonData.DateFormat.format(new Date()); 
			mYearMonthSelect = CommonData.MonthFormat.format(new Date()); 
			// The token is URI-encoded because it goes into the query string; StartTime and
			// EndTime are appended on each load.
			mFlowApprovalGetUrl = "http://203.0.113.10:6080/Guardian/GetSignature?Token=" + 
					URIencode.encodeURIComponent(mSP.getString("HR_TOKEN",""));
			// initView must run before the load thread starts, since MyHandler uses the list views
			// and footer it creates.
			initView();
			mGetFlowThread = new Thread(new GetFlowApprovalhread());
			mGetFlowThread.start();
		} catch (Exception ex) {
			showError(ex.getMessage());
		}
	}
	
	private void initView(){
		mBtnUnApproved = (Button) findViewById(R.id.btn_unapproved);
		mBtnApproved = (Button) findViewById(R.id.btn_approved);
		mBtnUnApproved.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View buttonView) {
				// A tab switch during a page load is ignored, so the load's result lands on the
				// tab that asked for it.
				if(isLoading){
					return;
				}
				// The shown tab's button is disabled, so the current tab cannot be clicked again.
				mBtnUnApproved.setEnabled(false);
				mBtnApproved.setEnabled(true);
				
				beforeIndex = pageIndex;
				pageIndex = 0;
				// Moving to a higher index uses the left animations and moving lower the right
				// ones; going from 1 to 0, 0 > 1 is false so the right pair is used.
				if(pageIndex > beforeIndex){
					vfFlowApproval.setInAnimation(leftInAnimation);
					vfFlowApproval.setOutAnimation(leftOutAnimation);
				}
				else{
					vfFlowApproval.setInAnimation(rightInAnimation);
					vfFlowApproval.setOutAnimation(rightOutAnimation);
				}
				// The child index equals pageIndex because createVFContent adds the pending view
				// first.
				vfFlowApproval.setDisplayedChild(pageIndex);
				changePage();
			}			
		});
		
		mBtnApproved.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View buttonView) {
				if(isLoading){
					return;
				}
				mBtnApproved.setEnabled(false);
				mBtnUnApproved.setEnabled(true);
				
				beforeIndex = pageIndex;
				pageIndex = 1;
				if(pageIndex > beforeIndex){
					vfFlowApproval.setInAnimation(leftInAnimation);
					vfFlowApproval.setOutAnimation(leftOutAnimation);
				}
				else{
					vfFlowApproval.setInAnimation(rightInAnimation);
					vfFlowApproval.setOutAnimation(rightOutAnimation);
				}
				vfFlowApproval.setDisplayedChild(pageIndex);
				changePage();
			}			
		});
		
		// Tab 0 is shown first, so its button starts disabled.
		mBtnUnApproved.setEnabled(false);
		
		mBtnReturn = (Button)findViewById(R.id.btn_return);
		mBtnReturn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();					
			}
		});
		
		mBtnMore = (ImageButton)findViewById(R.id.btn_more);
		mBtnMore.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showPopwindow();
			}
		});
		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.right_out);
		vfFlowApproval = (ViewFlipper)findViewById(R.id.vf_flow_approval);
		// The flipper must be filled before its two children are looked up below.
		createVFContent(vfFlowApproval);
 
		// Both children inflate the same layout, so the same id finds a different ListView in
		// each.
		lvUnApproved = (ListView)vfFlowApproval.getChildAt(0).findViewById(R.id.tl_hr_record);
		lvApproved = (ListView)vfFlowApproval.getChildAt(1).findViewById(R.id.tl_hr_record);
        // 创建底部View
        footer = LayoutInflater.from(this).inflate(R.layout.footer,null);
        // Both lists report to this activity's onScroll, which tells them apart by pageIndex.
        lvUnApproved.setOnScrollListener(this);
        lvApproved.setOnScrollListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The TIME_SELECT preference is removed on exit with a synchronous commit.
		SharedPreferences.Editor editor = mSP.edit();
		editor.remove("TIME_SELECT");
		editor.commit();		
	}
 
 	/**
 	 * On success it rebuilds the first page only for the shown tab; the other tab is rebuilt by
 	 * changePage when the user switches to it. On failure it shows a server error toast.
 	 */
 	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {				
				switch (msg.what) {				
				case GET_APPROVAL_REOCRD_SUCCESS:
					// An empty month still refreshes any adapter that exists, handing it the whole
					// split lists, which are empty now, so rows from the previous month go away.
					if(mListRecord.size() == 0){
							if(mUnApproveAdapter != null){
								
								mUnApproveAdapter.updateListView(mListUnApproveRecord);
							}
							
							if(mApprovedAdapter != null){
								mApprovedAdapter.updateListView(mListApprovedRecord);
							}
							
						showToast(R.string.msg_no_record);
						hideProgress();
						return;
					}					
					
					if(pageIndex == 0){
						// page_0 was reset to 1 by the load thread, so this slice is the first
						// pageSize records.
						maxPage_0  = (int) Math.ceil(mListUnApproveRecord.size() / (pageSize * 1.0));
						mListUnApproveLoad = getData(pageSize, page_0, mListUnApproveRecord);
						mUnApproveAdapter = new FEApprovalAdapter(mContext, mListUnApproveLoad,pageIndex);
						// Adding the footer before setAdapter and removing it right after lets the
						// ListView take the footer again during later page loads; on older
						// platform levels a footer can only be added after setAdapter if one was
						// present when the adapter was set.
						lvUnApproved.addFooterView(footer);
				        lvUnApproved.setAdapter(mUnApproveAdapter);
				        lvUnApproved.removeFooterView(footer);
				        // The listener reads mUnApproveAdapter at click time, so after a reload it
				        // uses the newest adapter.
				        lvUnApproved.setOnItemClickListener(new OnItemClickListener(){
	
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent analyse = new Intent(FaceEnrollApprovalActivity.this, FaceEnrollRequestDetailActivity.class);
								analyse.putExtra("RECORD", (FaceEnrollRecord)mUnApproveAdapter.getItem(position));
								startActivityForResult(analyse, FaceEnrollApprovalActivity.SINGLE_REQUEST_CODE);
							}
				        });
					}
					else if(pageIndex == 1){
						// No click listener is set here; the decided list gets one in changePage.
						maxPage_1  = (int) Math.ceil(mListApprovedRecord.size() / (pageSize * 1.0));
						mListApprovedLoad = getData(pageSize, page_1, mListApprovedRecord);
						mApprovedAdapter = new FEApprovalAdapter(mContext, mListApprovedLoad, pageIndex);
						lvApproved.addFooterView(footer);
						lvApproved.setAdapter(mApprovedAdapter);
						lvApproved.removeFooterView(footer);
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
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns page number page, counted from 1, as a new list holding the same record objects,
	 * with the end clamped to the list size. With pageSize 10 and 23 records, page 3 covers
	 * indexes 20 to 22; page 4 starts at 30, past the end, so the loop does not run and the result
	 * is empty.
	 */
	private List<FaceEnrollRecord> getData(int pageSize, int page, List<FaceEnrollRecord> list) {
	    List<FaceEnrollRecord> listData = new ArrayList<FaceEnrollRecord>();
	    int currIdx = (page - 1) * pageSize;
	    int lastIdx = pageSize * page > list.size() ? list.size() : pageSize * page;
	    for (int i = currIdx; i < lastIdx; i++) {
	        FaceEnrollRecord record = list.get(i);
	        listData.add(record);
	    }
	    return listData;
	}
	
	/**
	 * Rebuilds the shown tab's adapter from the full lists after a tab switch. The pending tab
	 * restarts at page 1, while the decided tab slices page_1 as it stands and also passes the
	 * whole decided list to updateListView before the adapter is set. A true mNewRequest is taken
	 * and cleared by the first branch whichever tab is shown.
	 */
	private void changePage(){
		if(pageIndex == 0 || mNewRequest == true){
			mNewRequest = false;
			page_0 = 1;
			maxPage_0  = (int) Math.ceil(mListUnApproveRecord.size() / (pageSize * 1.0));
			mListUnApproveLoad = getData(pageSize, page_0, mListUnApproveRecord);
			mUnApproveAdapter = new FEApprovalAdapter(mContext, mListUnApproveLoad,0);
			lvUnApproved.addFooterView(footer);
	        lvUnApproved.setAdapter(mUnApproveAdapter);
	        lvUnApproved.removeFooterView(footer);
		}else if(pageIndex == 1 || mNewRequest == true){
			mNewRequest = false;
			maxPage_1  = (int) Math.ceil(mListApprovedRecord.size() / (pageSize * 1.0));
			mListApprovedLoad = getData(pageSize, page_1, mListApprovedRecord);
			mApprovedAdapter = new FEApprovalAdapter(mContext, mListApprovedLoad, 1);
			lvApproved.addFooterView(footer);
	        mApprovedAdapter.updateListView(mListApprovedRecord);
			lvApproved.setAdapter(mApprovedAdapter);
	        lvApproved.removeFooterView(footer);
	        // Set again on each visit; the listener reads mApprovedAdapter at click time.
	        lvApproved.setOnItemClickListener(new OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent analyse = new Intent(FaceEnrollApprovalActivity.this, FaceEnrollRequestDetailActivity.class);
					analyse.putExtra("RECORD", (FaceEnrollRecord)mApprovedAdapter.getItem(position));
					startActivityForResult(analyse, FaceEnrollApprovalActivity.SINGLE_REQUEST_CODE);
				}
	        });
		}
	}

	/**
	 * SCROLL_UP means the content moved toward later rows, SCROLL_DOWN toward earlier ones, and
	 * SCROLL_STOP that the first visible row did not move.
	 */
	final int SCROLL_UP =0;
	final int SCROLL_DOWN=1;
	final int SCROLL_STOP=2;
	
	/**
	 * Called by both lists; the shown tab decides whose saved state is used. It works out the
	 * scroll direction, then, when the last row is visible, either shows the no-more-data toast
	 * once or starts loading the next page.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// No direction tracking and no new load while a page is on its way.
		if(isLoading){
			return;
		}
		
		int mScrollType = SCROLL_UP;
		
		if(pageIndex ==0){
			View firstView = view.getChildAt(0);			
			int top = (firstView == null) ? 0 : firstView.getTop();  
			
			//根据首个可见item的索引和位置判断滑动方向
	        if (firstVisibleItem <= mLastTopIndex_0) {  
	            if (firstVisibleItem < mLastTopIndex_0) {  
	            	mScrollType = SCROLL_DOWN;  
	            } else if (top < mLastTopPixel_0) {  
	            	mScrollType = SCROLL_UP;  
	            } else if (top > mLastTopPixel_0) {  
	            	mScrollType = SCROLL_DOWN;  
	            }else {  
	            	mScrollType = SCROLL_STOP;  
	            }  
	              
	        }  
	        else  
	        {  
	        	mScrollType = SCROLL_UP;
	        }			
			// Saved so the next callback compares against this one.
			mLastTopIndex_0 = firstVisibleItem;
			mLastTopPixel_0 = top;
			
            //最后一个可见item是列表的最后一项时加载下一页
            if(lvUnApproved.getLastVisiblePosition()+1==totalItemCount){
                // totalItemCount includes the footer while it is attached. An empty list gives
                // maxPage_0 of 0, so page_0 of 1 fails this test and nothing happens.
                if(page_0<=maxPage_0){
                	// At the last page only an upward scroll shows the toast, and isToast stays
                	// set until handler gets code 0 from the thread below three seconds later.
                	if(page_0==maxPage_0){                		
                		//避免上拉时频繁弹出"没有更多数据"                    		
                		if(!isToast){
	                		if(mScrollType == SCROLL_UP){
	                			isToast = true;
	                			showToast(R.string.msg_no_more_data);
	                			new Thread(){   
	    							public void run(){   
	    								try {   
	    									sleep(3000);    
	    								} catch (InterruptedException e) {   
	    									e.printStackTrace();   
	    								}   
	    								handler.sendMessage(handler.obtainMessage(0, null));    
	    							}   
	    						}.start();
	                		}
                		}                		
                	}else{
                		// isLoading is set before the thread starts so later scroll callbacks
                		// return early instead of starting a second load.
                		if(totalItemCount > 0){
	                		isLoading = true;
	                		lvUnApproved.addFooterView(footer);
	                		// 启动一个线程来加载数据
	                		new Thread(){   
	    	    				public void run(){   
	    	    					try {   
	    	    						sleep(1000);  
	    	    					} catch (InterruptedException e) {   
	    	    						e.printStackTrace();   
	    	    					}
	    	    					// After a one-second pause the thread slices page page_0 + 1
	    	    					// from the full list already in memory and posts it; handler
	    	    					// appends it, increments page_0 and removes the footer.
	    	    					List<FaceEnrollRecord> result = getData(pageSize, page_0 + 1,mListUnApproveRecord);
	    	    					handler.sendMessage(handler.obtainMessage(GET_APPROVAL_REOCRD_SUCCESS, result));					
	    	    					
	    	    				}   
	    	    			}.start();
                		}	                		
                	}
                }
            }	                          
		}else if(pageIndex  == 1){
			// Same steps as the pending tab, using the decided list's counters and saved
			// positions.
			View firstView = view.getChildAt(0);			
			int top = (firstView == null) ? 0 : firstView.getTop();  
			
			//根据首个可见item的索引和位置判断滑动方向
	        if (firstVisibleItem <=mLastTopIndex_1) {  
	            if (firstVisibleItem < mLastTopIndex_1) {  
	            	mScrollType = SCROLL_DOWN;  
	            } else if (top < mLastTopPixel_1) {  
	            	mScrollType = SCROLL_UP;  
	            } else if (top > mLastTopPixel_1) {  
	            	mScrollType = SCROLL_DOWN;  
	            }else {  
	            	mScrollType = SCROLL_STOP;  
	            }  
	              
	        }  
	        else  
	        {  
	        	mScrollType = SCROLL_UP;
	        }			
			mLastTopIndex_1 = firstVisibleItem;
			mLastTopPixel_1 = top;
			
            //最后一个可见item是列表的最后一项时加载下一页
            if(lvApproved.getLastVisiblePosition()+1==totalItemCount){
                if(page_1<=maxPage_1){
                	if(page_1==maxPage_1){                		
                		//避免上拉时频繁弹出"没有更多数据"
                		if(!isToast){
	                		if(mScrollType == SCROLL_UP){
	                			isToast = true;
	                			showToast(R.string.msg_no_more_data);
	                			new Thread(){   
	    							public void run(){   
	    								try {   
	    									sleep(3000);    
	    								} catch (InterruptedException e) {   
	    									e.printStackTrace();   
	    								}   
	    								handler.sendMessage(handler.obtainMessage(0, null));    
	    							}   
	    						}.start();
	                		}
                		}	                
                	}else{
                		if(totalItemCount > 0){
	                		isLoading = true;
	                		lvApproved.addFooterView(footer);
	                		// 启动一个线程来加载数据
	                		new Thread(){   
	    	    				public void run(){   
	    	    					try {   
	    	    						sleep(1000);  
	    	    					} catch (InterruptedException e) {   
	    	    						e.printStackTrace();   
	    	    					}
	    	    					List<FaceEnrollRecord> result = getData(pageSize, page_1 + 1,mListApprovedRecord);
	    	    					handler.sendMessage(handler.obtainMessage(GET_APPROVAL_REOCRD_SUCCESS, result));    	    					
	    	    				}   
	    	    			}.start();
                		}	                		
                	}
                }
            }	
		}
		
				
	}
	
	/**
	 * Scroll state changes are not used; all paging work happens in onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * Replaces the flipper's children with two copies of the list layout: child 0 for pending
	 * records and child 1 for decided ones, matching pageIndex.
	 */
	private void createVFContent(ViewGroup parent) 
    { 			  
		parent.removeAllViews();	  	 
    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		View viewUnApproved = inflater.inflate(R.layout.hr_listview,null);
		View viewApproved = inflater.inflate(R.layout.hr_listview,null);
		
		parent.addView(viewUnApproved); 
		parent.addView(viewApproved); 
    }
	
	
	/**
	 * Applies decisions from the detail screen, one ID_Approval, or the batch screen, a list, by
	 * moving each matching pending record to the decided list, then shows page 1 of both lists
	 * again. When data is null, the exception from reading it is caught and printed and the lists
	 * stay unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		ID_Approval operation;
		try {
			if(requestCode == FaceEnrollApprovalActivity.SINGLE_REQUEST_CODE){
				boolean isUpdated = false;
				operation = data.getParcelableExtra("ID_OPERATION");
				// A null or empty record ID skips the update.
				if(operation.mRecordID != null && !operation.mRecordID.isEmpty()){
					for (FaceEnrollRecord record : mListUnApproveRecord) {
						// IDs are compared ignoring case. The record takes the new status and the
						// current employee's name before it changes lists.
						if(record.mRecordID.equalsIgnoreCase(operation.mRecordID)){
							record.mStatus = operation.mSnStatus;
							record.mTeacherName = mEmployeeName;
							// Removing from the list being iterated works only because the loop
							// breaks right after; going on would throw
							// ConcurrentModificationException.
							mListUnApproveRecord.remove(record);
							mListApprovedRecord.add(record);
							// Also removed from the shown page list, which holds the same record
							// object.
							mListUnApproveLoad.remove(record);
							isUpdated = true;
							break;
						}
					}
					
					if(isUpdated){
						// Both tabs go back to page 1 of the updated full lists; the decided
						// adapter is refreshed only if it exists, since the decided tab may not
						// have been opened yet.
						page_0 = 1;
						mListUnApproveLoad = getData(pageSize, page_0, mListUnApproveRecord);
						mUnApproveAdapter.updateListView(mListUnApproveLoad);
						if(mApprovedAdapter != null){
							page_1 = 1;
							mListApprovedLoad = getData(pageSize, page_1, mListApprovedRecord);
							mApprovedAdapter.updateListView(mListApprovedLoad);
						}
					}
				}
			}else if(requestCode == FaceEnrollApprovalActivity.BATCH_REQUEST_CODE){
				boolean isUpdated = false;
				// A missing or empty list returns without changes.
				ArrayList<ID_Approval> listOperation = data.getParcelableArrayListExtra("ID_OPERATION_LIST");
				if(listOperation == null || listOperation.size() == 0){
					return;
				}
				
				// Each operation moves at most one pending record, the first whose ID matches.
				for (ID_Approval id_Approval : listOperation) {
					for (FaceEnrollRecord record : mListUnApproveRecord) {
						if(record.mRecordID.equalsIgnoreCase(id_Approval.mRecordID)){
							record.mStatus = id_Approval.mSnStatus;
							record.mTeacherName = mEmployeeName;
							mListUnApproveRecord.remove(record);
							mListApprovedRecord.add(record);
							mListUnApproveLoad.remove(record);
							isUpdated = true;
							break;
						}
					}
				}
				
				if(isUpdated){
					page_0 = 1;
					mListUnApproveLoad = getData(pageSize, page_0, mListUnApproveRecord);
					mUnApproveAdapter.updateListView(mListUnApproveLoad);
					if(mApprovedAdapter != null){
						page_1 = 1;
						mListApprovedLoad = getData(pageSize, page_1, mListApprovedRecord);
						mApprovedAdapter.updateListView(mListApprovedLoad);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}
	

	/**
	 * Back finishes the activity and still goes on to super; focus and camera keys are consumed by
	 * returning true; menu opens the options menu.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 表示按返回键
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {// 屏蔽对焦键和拍照键
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {// Open the menu
			super.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Views get the event first through super, then the gesture detector, whose answer this method
	 * returns.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}

	/**
	 * Every gesture callback here returns false or nothing except onDown, so no gesture changes
	 * the tab.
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
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	private class GetUpdatedApprovalByIDThread implements Runnable {
		@Override
		public void run() {
		}
	}

/**
 * Loads the whole selected month on a worker thread. It resets both page counters, queries from
 * the first day at 00:00:00 to the last day at 23:59:59 with the space between date and time
 * URI-encoded, and splits the parsed records into the two full lists before posting to myHandler.
 * An exception or a parse result code other than 0 sends the fail message.
 */
private class GetFlowApprovalhread implements Runnable { 	
		
		@Override
		public void run() {			
			try {				
				//get data from  server
				showProgress(R.string.msg_data_reading);
				page_0 = 1;
				page_1 = 1;
				int year = Integer.parseInt(mYearMonthSelect.substring(0, 4));
				// With a month part of "07", substring(5) gives "07" and parseInt gives 7.
				int month = Integer.parseInt(mYearMonthSelect.substring(5));
				// The last day of the month comes from CommonData.getDaysByYearMonth for that year
				// and month.
				mEndTime = mYearMonthSelect + "-" 
						+ String.valueOf(CommonData.getDaysByYearMonth(year, month)) 
						+ URIencode.encodeURIComponent(" ") +"23:59:59";
				mStartTime = mYearMonthSelect + "-01" + URIencode.encodeURIComponent(" ") +"00:00:00";
				String result = HttpSend.get(mFlowApprovalGetUrl + 
									"&StartTime=" + mStartTime +
									"&EndTime=" + mEndTime);
									
				// The full lists are cleared in place, so every field keeps pointing at the same
				// list objects.
				mListUnApproveRecord.clear();
				mListApprovedRecord.clear();
				// A fresh list on each load; MyHandler tests its size to detect an empty month.
				mListRecord = new ArrayList<FaceEnrollRecord>();
				if (JsonParse.getFaceEnrollRecord(result, mListRecord).mCode == 0) {  
					for (FaceEnrollRecord record : mListRecord) {
						// Agree, Disagree and Cancel count as decided; every other status stays
						// pending.
						if(record.mStatus == SignInStatus.Agree ||
								record.mStatus == SignInStatus.Disagree ||
								record.mStatus == SignInStatus.Cancel){
							mListApprovedRecord.add(record);
							continue;
						}
						mListUnApproveRecord.add(record);
					}
					myHandler.sendEmptyMessage(GET_APPROVAL_REOCRD_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(GET_APPROVAL_REOCRD_FAIL);
				}
			} catch (Exception ex) {
				myHandler.sendEmptyMessage(GET_APPROVAL_REOCRD_FAIL);
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows a full-width menu at the bottom with batch approval, month selection and cancel. The
	 * window is focusable and has a background drawable, and a touch released on its content
	 * dismisses it.
	 */
	private void showPopwindow() {
		  
	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 	    	
		
		final View parentview = inflater.inflate(R.layout.dialog_flow_approval_menu, null);		
  
		final PopupWindow window = new PopupWindow(parentview, ViewGroup.LayoutParams.MATCH_PARENT,  
		ViewGroup.LayoutParams.WRAP_CONTENT);  
  
		window.setFocusable(true);  
		// 实例化一个半透明黑色的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);
		// 设置popWindow的显示和消失动画
		window.setAnimationStyle(R.style.mypopwindow_style);
		// The return button supplies the window token; Gravity.BOTTOM with zero offsets places the
		// menu at the bottom of the screen.
		window.showAtLocation(findViewById(R.id.btn_return), Gravity.BOTTOM, 0, 0);
				
		Button bt1 = (Button)parentview.findViewById(R.id.btn_batch_approve);
		bt1.setOnClickListener(new OnClickListener() {  
			@Override  
			public void onClick(View v) {  
				window.dismiss();  
			    Intent analyse = new Intent(FaceEnrollApprovalActivity.this, FaceEnrollBatchApprovalActivity.class);
			    // The batch screen gets every pending record of the month, not only the loaded
			    // pages, and returns its decisions under BATCH_REQUEST_CODE.
			    analyse.putParcelableArrayListExtra("LIST", mListUnApproveRecord);
			    startActivityForResult(analyse, FaceEnrollApprovalActivity.BATCH_REQUEST_CODE);
			}  
		});
		
		Button bt2 = (Button) parentview.findViewById(R.id.btn_time_select);
		bt2.setOnClickListener(new OnClickListener() {  
			@Override  
			public void onClick(View v) {  
				window.dismiss();  
				
				onDateSelect();				
			}  
		});
		
  

		Button bt3 = (Button) parentview.findViewById(R.id.btn_cancel);  
		bt3.setOnClickListener(new OnClickListener() {  
			@Override  
			public void onClick(View v) {  
				window.dismiss();  
			}  
		});  
  
		window.setOnDismissListener(new OnDismissListener() {  
			@Override  
			public void onDismiss() {  
			}  
		});  
  
		// Child buttons see touches before this listener on their parent, so their clicks still
		// work; a touch elsewhere on the menu dismisses it on release.
		parentview.setOnTouchListener(new OnTouchListener() {  
			@Override  
			public boolean onTouch(View v, MotionEvent event) {  
				if (event.getAction() == MotionEvent.ACTION_UP) {  
					window.dismiss();  
				}  
				return true;  
			}  
		});  
	}

	/**
	 * Builds a year and month wheel dialog set to mYearMonthSelect and, on OK, starts a new month
	 * load only if the chosen yyyy-MM differs.
	 */
	private void onDateSelect() {		
		String[] monthArray = new String[12];
		int i = 0;
		for(i = 0; i < monthArray.length; i++){
			monthArray[i] = String.valueOf(i + 1);
			// Pads single digits, so 1 becomes "01", matching the two-digit month in
			// mYearMonthSelect.
			if(monthArray[i].length() < 2){
				monthArray[i] = "0" + monthArray[i];
			}				
		}
		// Thirty consecutive years starting at 2015, so a year sits at wheel index year - 2015.
		String[] yearArray = new String[30];
		for(i = 0; i < yearArray.length; i++){
			yearArray[i] = String.valueOf(2015 + i);
		}
	    LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    int year, month;
		View view = layoutInflater.inflate(R.layout.picker_month, null);
		year = Integer.parseInt(mYearMonthSelect.substring(0, 4));
		month = Integer.parseInt(mYearMonthSelect.substring(5));
		final WheelView yearwheel = (WheelView) view.findViewById(R.id.yearwheel);
		final WheelView monthwheel = (WheelView) view.findViewById(R.id.monthwheel);
		
		Builder dialog = new AlertDialog.Builder(this);
    	dialog.setView(view);
		yearwheel.setAdapter(new StrericWheelAdapter(yearArray));
		yearwheel.setCurrentItem(year - 2015);
		yearwheel.setCyclic(true);
		yearwheel.setInterpolator(new AnticipateOvershootInterpolator());
		monthwheel.setAdapter(new StrericWheelAdapter(monthArray));
		// Months 1 to 12 sit at indexes 0 to 11.
		monthwheel.setCurrentItem(month - 1);
   	    monthwheel.setCyclic(true);
		monthwheel.setInterpolator(new AnticipateOvershootInterpolator());
		dialog.setTitle(R.string.msg_time_select);
		dialog.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() { 
            @Override 
            public void onClick(DialogInterface dialog, int which) { 
            	StringBuffer sb = new StringBuffer();
            	sb.append(yearwheel.getCurrentItemValue()).append("-");
    			sb.append(monthwheel.getCurrentItemValue());
            	// The picked text, year plus "-" plus the two-digit month, is compared with the
            	// current month; equal means no reload.
            	if(mYearMonthSelect.equalsIgnoreCase(sb.toString())){
            		
            	}else{
            		mYearMonthSelect = sb.toString();
            		
            		// A new worker loads the new month; it resets paging and rebuilds the lists
            		// through myHandler.
            		mGetFlowThread = new Thread(new GetFlowApprovalhread());
					mGetFlowThread.start();
            	}
            	dialog.cancel();
            } 
        });
		dialog.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() { 
            @Override 
            public void onClick(DialogInterface dialog, int which) { 
            	dialog.cancel();
            } 
        });
        dialog.show();	
		
    }
}
