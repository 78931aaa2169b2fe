/*
 * Shows the teachers and students assigned to one bus division, whose ID arrives as the "ClassID"
 * extra, and lets the user remove students from it or start adding students class by class. Work
 * is split across threads: each network Runnable fills a shared list (mTeacherList, mChildList or
 * mClassList) in the background, then posts a message code to myHandler, which updates the views
 * on the main thread. Students are shown in pages of eight that are cut from mChildList, and
 * onScroll appends the next page through a second handler. Results from the detail and select
 * screens started here trigger a reload of the affected list.
 */
package com.lannelix.facecn.request_tch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.Children;
import com.lannelix.facecn.model.ClassManage;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.LevelType;
import com.lannelix.facecn.model.Teacher;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.RoundImageView;
import com.lannelix.facecn.util.URIencode;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BusManageDetailActivity extends BaseActivity implements AbsListView.OnScrollListener
{
    /**
     * Request codes for startActivityForResult; CHILDREN_CODE and REQUEST_CODE are both 3, so
     * results from the children select screen and from the student detail screen arrive in the
     * same onActivityResult branch.
     */
    public static final int REQUEST_CODE = 3;
	public static final int TEACHER_CODE = 1;
	public static final int CHILDREN_CODE = 3;
	
	/**
	 * Message codes posted by the worker Runnables and dispatched in MyHandler.handleMessage;
	 * GET_RECORD_FAIL is shared by every load thread, and MSG_NETWORK_EXCEPTION is used only by
	 * the commit.
	 */
	private static final int GET_RECORD_SUCCESS = 1;
	private static final int GET_RECORD_FAIL = 2;
	private static final int GET_TEACHER_RECORD_SUCCESS = 3;
	private static final int GET_CHILDREN_RECORD_SUCCESS = 4;
	private static final int MSG_NETWORK_EXCEPTION = 5;
	private static final int COMMIT_REQUEST_SUCCESS = 6;
	private static final int COMMIT_REQUEST_FAIL = 7;
	private static final int GET_CLASS_RECORD_SUCCESS = 8;
	
	private Context mContext;
	private String mEmployeeID;
	private String mEmployeeName;
	private String mRequestID;
	private int mAccountCode;
	private String mClassID;
	private Button mBtnHrReturn;
	private Button mBtnSelect;
	private ImageButton btnMore;
	private TextView mTvTeacherTitle;
	private TextView mTvStudentTitle;
	private String mStartTime;
	private String mEndTime;
	private boolean mSelectedStatus = false;
    private LinearLayout mTableTeacher;
	/**
	 * Full student list for the division, replaced on each load; the batch removal button scans
	 * this list, not only the loaded page, for checked entries.
	 */
	private ArrayList<Children> mChildList = new ArrayList<Children>();
	private ArrayList<Teacher> mTeacherList = new ArrayList<Teacher>();
	
	private String mToken;
	private String mGetChildren;
	private String mGetTeacher;
	private String mGetAllClassUrl;
	private String mCommitUrl;
	private JsonResult mResult;
	private LinearLayout mLLDelete;
	
	//批量删除状态标志 false-非批量删除，true-批量删除
	private boolean mIsDelete = false;
	/**
	 * Comma-joined IDs of the checked students, rebuilt on each removal click and sent as the
	 * childrenID query value; for IDs a and b it is "a,b," with a trailing comma.
	 */
	private String mChildrenIDs;
	private List<String> mDeleteList = new ArrayList<String>();
	private ArrayList<ClassManage> mClassList = new ArrayList<ClassManage>();
	private ListView lvStudent;
	StudentAdapter mAdapter;
	
	/**
	 * Paging state: maxPage is ceil(mChildList.size() / pageSize), page is the last page already
	 * shown, isLoading blocks overlapping loads, and isToast stops the "no more data" toast from
	 * repeating until a reset message arrives.
	 */
	int maxPage;
	int page = 1;
	int pageSize = 8;
	View footer;
	boolean isLoading = false;
	boolean isToast = false;
	/**
	 * The list the adapter actually displays; it starts as page 1 of mChildList and grows as
	 * handler appends later pages.
	 */
	private List<Children> mListRecordLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
		    setContentView(R.layout.manage_class_detail);	
		    mContext = this;
		    mClassID = this.getIntent().getStringExtra("ClassID");
		    
		    // The token comes from shared preferences, defaulting to an empty string, and is
		    // URL-encoded into every endpoint below; each request later appends its own parameters
		    // with "&".
		    mToken =  mSP.getString("HR_TOKEN", "");
		    //将学生移出班车
		    mCommitUrl = "http://203.0.113.10:6080/Children/RemoveChildFromDivi?Token=" +
		    		URIencode.encodeURIComponent(mToken);
		    //获取班车下学生列表
		    mGetChildren = "http://203.0.113.10:6080/Children/Get?Token=" + URIencode.encodeURIComponent(mToken);
		    //获取班级老师列表
		    mGetTeacher = "http://203.0.113.10:6080/Teacher/GetTeachersByClass?Token=" +
		    		URIencode.encodeURIComponent(mToken);
		    mGetAllClassUrl = "http://203.0.113.10:6080/Division/GetClassDivision?Token=" +
		    		URIencode.encodeURIComponent(mToken);
		    	    
		    // Views must be bound before the load starts, because the handler writes to the
		    // titles, teacher table and list view when the result message arrives.
		    initView();
		    new Thread(new GetRecordThread()).start();
		}
		catch(Exception ex)
		{
			showError(ex.getMessage());
		}
	}
	
	/**
	 * Binds the toolbar and the batch removal bar, and registers this activity as the list's
	 * scroll listener so it can page in more students.
	 */
	private void initView()
	{
		btnMore = (ImageButton)findViewById(R.id.btn_more);
		btnMore.setOnClickListener(new OnClickListener()
		{
		    public void onClick(View v)
		    {
			    showPopupMenu(btnMore);			    
		    }
		});
		
		mBtnHrReturn = (Button)findViewById(R.id.btn_hr_return);	
		mBtnHrReturn.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				finish();			
			}
		});		
	    
		mTableTeacher = (LinearLayout)findViewById(R.id.ll_teacher);    		
		mLLDelete = (LinearLayout)findViewById(R.id.ll_delete);
		mTvTeacherTitle = (TextView)findViewById(R.id.tv_teacher_title);
		mTvStudentTitle = (TextView)findViewById(R.id.tv_student_title);
		
        // The removal button reuses the depart menu text; it collects every checked student, shows
        // a toast and stops if none is checked, and otherwise builds mDeleteList and mChildrenIDs
        // before starting the commit thread, which reads mChildrenIDs.
        Button btnDelete = (Button)findViewById(R.id.btn_delete);
        btnDelete.setText(R.string.menu_depart);
        btnDelete.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				mDeleteList.clear();
				mChildrenIDs = "";
				for (Children item : mChildList)
				{
					if (item.mChecked)
					{
						mDeleteList.add(item.mChildrenID);
						mChildrenIDs += item.mChildrenID + ",";
					}
				}
				if (mDeleteList.size() == 0)
				{
					showToast(getResources().getString(R.string.msg_please_select_student));
					return;
				}
				else
				{
					new Thread(new CommitRequestThread()).start();
				}			
			}	
        });
        
        // Cancel only acts in removal mode: it hides the bar and tells the adapter to leave check
        // mode; the children's mChecked flags are left as they are.
        Button btnCancel = (Button)findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (mIsDelete)
				{
					mLLDelete.setVisibility(View.GONE);
				mIsDelete = false;
				mAdapter.updateListView(mIsDelete);
				}
			}	
        });	

        lvStudent = (ListView)findViewById(R.id.lv_student);
		// The footer is inflated once and added and removed around each page load in onScroll and
		// handler.
		footer = LayoutInflater.from(this).inflate(R.layout.footer,null);
		lvStudent.setOnScrollListener(this);
	}
	
	/**
	 * Popup menu for the more button: "add student" fetches all classes in the background so
	 * ClassGroupSelect can offer them, and "delete student" turns on removal mode only after the
	 * adapter exists, that is after the first successful load.
	 */
	private void showPopupMenu(View v)
	{
		   PopupMenu pm = new PopupMenu(this, v);			    
		   MenuInflater inflator = pm.getMenuInflater();
		   inflator.inflate(R.menu.bus_detail_menu, pm.getMenu());
		   pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		   {
		    @Override
		    public boolean onMenuItemClick(MenuItem item)
		    {
		    	switch (item.getItemId()) 
		    	{
					case R.id.menu_delete_bus:
					     return true;
					case R.id.menu_add_student:
						new Thread(new GetClassRecordThread()).start();	
						return true;
					case R.id.menu_delete_student:
						if (!mIsDelete && mAdapter != null)
						{
							mLLDelete.setVisibility(View.VISIBLE);
						    mIsDelete = true;
						    mAdapter.updateListView(mIsDelete);
						}
						return true;
				}
		    	return false;
		    }
		   });
		   pm.setOnDismissListener(new PopupMenu.OnDismissListener()
		   {
			@Override
			public void onDismiss(PopupMenu arg0) 
			{
			}			   
		   });		 
		   pm.show();		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	final int SCROLL_UP = 0;
	final int SCROLL_DOWN = 1;
	final int SCROLL_STOP = 2;
	int mLastTopIndex;
	int mLastTopPixel;
	/**
	 * Works out scroll direction, then, once the last row is visible, either loads the next page
	 * or shows a one-time end-of-data toast. Direction comes from the first visible index and,
	 * when that index is unchanged, from the top child's pixel offset. A smaller top pixel means
	 * the content moved up, which counts as scrolling down. Equal values mean stopped.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
		//正在加载时直接退出
		if (isLoading == true)
			return;
		int mScrollStatus = SCROLL_STOP;
		int currentPixel;
		
		View topChildView = view.getChildAt(0);
		if (topChildView == null) 
			currentPixel = 0;
		else 
			currentPixel = topChildView.getTop();
		
		if (firstVisibleItem > mLastTopIndex) 
			mScrollStatus = SCROLL_DOWN;
		else if (firstVisibleItem < mLastTopIndex) 
			mScrollStatus = SCROLL_UP;
		else 
		{
			if (currentPixel < mLastTopPixel) 
				mScrollStatus = SCROLL_DOWN;
			else if (currentPixel > mLastTopPixel) 
				mScrollStatus = SCROLL_UP;
			else 
				mScrollStatus = SCROLL_STOP;
		}
		
		mLastTopIndex = firstVisibleItem;
		mLastTopPixel = currentPixel;	
        
        // Example with 20 students and pageSize 8: maxPage is 3. While page is 1 or 2, reaching
        // the bottom loads the next page. At page 3 a stopped list shows the toast instead.
        int lastVisibleItem = lvStudent.getLastVisiblePosition();
		if (lastVisibleItem + 1 == totalItemCount) {
			if (page <= maxPage) {
				if (page == maxPage) {
					// isToast is set before the toast and cleared only by message 0, which is sent
					// 3 seconds later, so the toast fires at most once in that window.
					if(!isToast && mScrollStatus == SCROLL_STOP){
						isToast = true;
						showToast(R.string.msg_no_more_data);
						new Thread(){
							public void run() {
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendMessage(handler.obtainMessage(0,null));
							}
						}.start();
					}
				}else if(totalItemCount >0){
					// isLoading is set before the footer is added and the thread starts, so that
					// further onScroll calls return early until handler clears it.
					isLoading = true;
					
					lvStudent.addFooterView(footer);
					new Thread() {
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// The next page is sliced from mChildList off the main thread after a
							// one-second delay, then handed to handler as message 1.
							List<Children> listData = getData(pageSize, page+1, mChildList);
							
							Message msg = handler.obtainMessage(1, listData);
							handler.sendMessage(msg);
						}
					}.start();
				}
			}
		}
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * Paging handler: message 1 appends a page to the displayed list, refreshes the adapter, drops
	 * the footer and advances page. Message 0 re-enables the end-of-data toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {				
				mListRecordLoad.addAll((List<Children>) msg.obj);
				mAdapter.notifyDataSetChanged();
				lvStudent.removeFooterView(footer);
				page++;
				isLoading = false;
			} else if (msg.what == 0) {
				isToast=false;
			}
		};
	};
	
	/**
	 * Returns a new list holding items (page-1)*pageSize up to page*pageSize, with the end clamped
	 * to the list size. Example for 20 items: page 2 gives indices 8 to 15, and page 3 gives 16 to
	 * 19. A page past the end gives an empty list, because start is then at or beyond the clamped
	 * end.
	 */
	private List<Children> getData(int pageSize, int page, List<Children> listData) {
		List<Children> list = new ArrayList<Children>();
		int startCount = (page - 1) * pageSize;//开始索引
		int endCount = pageSize * page;//结束索引
		
		if (endCount > listData.size()) 
			endCount = listData.size();			

		for (int i = startCount; i < endCount; i++) 
		{
			list.add(listData.get(i));
		}
		return list;
	}
	
	/**
	 * Rebuilds the teacher rows from scratch, one inflated row per teacher, and each row opens the
	 * teacher detail screen for that record. Returning with result code 1 reloads the teacher
	 * list.
	 */
	private void updateTeacherTable(List<Teacher> data,ViewGroup container)
	{
		container.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) this
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		int nSize = data.size();
		for ( int i = 0; i < nSize;i++)
		{
          final Teacher record = data.get(i);
          View view = inflater.inflate(R.layout.class_teacher_row,null);
          TextView tvTeacherName = (TextView)view.findViewById(R.id.tv_teacher_name);
          tvTeacherName.setText(record.mTeacherName);          
          container.addView(view);

          view.setOnClickListener(new OnClickListener() 
          {
		    @Override
			 public void onClick(View v) 
		    {
		     	Intent mIntent = new Intent(BusManageDetailActivity.this,
		     			TeacherManageDetailActivity.class);
		     	mIntent.putExtra("ClassID", mClassID);
		     	mIntent.putExtra("RECORD", record);
		     	mIntent.putExtra("LevelType", LevelType.BUS);
		     	
			    startActivityForResult(mIntent, TEACHER_CODE);
			 }
		   });          
		}
	}

	/**
	 * Builds one student row per child, with name, binding code and picture. In removal mode each
	 * row shows a checkbox in place of the arrow, and tapping the row toggles that box. Otherwise
	 * the tap opens the student detail screen, which is told it came from a bus.
	 */
	private void updateStudentTable(List<Children> data,ViewGroup container)
	{
		container.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) this
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		int nSize = data.size();
		for ( int i = 0; i < nSize;i++)
		{
          final Children record = data.get(i);
          View view = inflater.inflate(R.layout.class_student_row,null);
          TextView tvStudentName = (TextView)view.findViewById(R.id.tv_student_name);
          tvStudentName.setText(record.mChildrenName);
          
          String sBindingCode = getResources().getString(R.string.msg_binding_code);
		  TextView tvBindingCode = (TextView)view.findViewById(R.id.tv_binding_code);		 
		  tvBindingCode.setText(sBindingCode + ":" + record.mBindingCode);          
		  
		  final CheckBox cbSelect = (CheckBox)view.findViewById(R.id.cb_select);
          final ImageView ivArrow = (ImageView)view.findViewById(R.id.iv_right_arrow);
	        if (this.mIsDelete)
	        {
	        	cbSelect.setVisibility(View.VISIBLE);
	        	ivArrow.setVisibility(View.GONE);
	        }
	        else
	        {
	        	cbSelect.setVisibility(View.GONE);
	        	ivArrow.setVisibility(View.VISIBLE);
	        }
		  
          RoundImageView ivChildrenImage = (RoundImageView)view.findViewById(R.id.iv_children_image);
          //显示图片
          if (!record.mImageUrl.isEmpty())
          {
    		  try
   	          {
	      		   URL picUrl = new URL(record.mImageUrl);
	               record.mImage =	BitmapFactory.decodeStream(picUrl.openStream());
	               ivChildrenImage.setImageBitmap(record.mImage);
   	          }
	          catch(Exception ex)
	          {
	          }
          }
          
          container.addView(view);
          
        
		  
          view.setOnClickListener(new OnClickListener() 
          {
		     @Override
			 public void onClick(View v) 
		     {
		    	 if (mIsDelete)
		    	 {
		    		 if (cbSelect.isChecked())
		    		     cbSelect.setChecked(false);
		    		 else
		    			 cbSelect.setChecked(true);
		    	 }
		    	 else
		    	 {
			     	Intent mIntent = new Intent(BusManageDetailActivity.this,
			     			StudentManageDetailActivity.class);
			     	mIntent.putExtra("RECORD", record);
			     	mIntent.putExtra("IsBus", true);
			     	mIntent.putExtra("BusID", mClassID);
			     	startActivityForResult(mIntent, REQUEST_CODE);
		    	 }		    	 
			 }
		  });

		}
	}
	
	/**
	 * Reloads only the part that changed: teachers when the teacher screen returns result code 1,
	 * students when a request code 3 screen returns result code 1. Any other result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == TEACHER_CODE)
		{
			if (resultCode == TEACHER_CODE)
			{
				new Thread(new GetTeacherRecordThread()).start();	
			}
		}
		else if (requestCode == REQUEST_CODE )
		{
			if (resultCode == 1)
				new Thread(new GetChildrenRecordThread()).start();	
		}
	}
	
	/**
	 * Initial load: fetches the teachers and then the students for this division in one thread. It
	 * posts GET_RECORD_SUCCESS only if both requests and parses finish, and otherwise posts
	 * GET_RECORD_FAIL.
	 */
	private class GetRecordThread implements Runnable  
	{
		public void run()
		{
		   try
		   {
		      BusManageDetailActivity.this.showProgress(R.string.msg_data_reading);
		   
		      String url = mGetTeacher +
		    		   "&DivisionID=" + mClassID;
		      String result = HttpSend.get(url);
		      mTeacherList.clear();
		      JsonParse.getTeacher(result, mTeacherList);		 
		 
		      url = mGetChildren +
		    		   "&DivisionID=" + mClassID;
		      result = HttpSend.get(url);
		      mChildList.clear();
		      JsonParse.getChildren(result,mChildList);
		      
		      BusManageDetailActivity.this.myHandler.sendEmptyMessage(GET_RECORD_SUCCESS);		       
		   }
		   catch(Exception ex)
		   {
			   BusManageDetailActivity.this.myHandler.sendEmptyMessage(GET_RECORD_FAIL);
			   ex.printStackTrace();
		   }
		}		
	}
	
	/**
	 * Reloads only the teacher list and posts GET_TEACHER_RECORD_SUCCESS, so the student list and
	 * its paging are untouched.
	 */
	private class GetTeacherRecordThread implements Runnable  
	{
		public void run()
		{
		   try
		   {
		      BusManageDetailActivity.this.showProgress(R.string.msg_data_reading);
		   
		      String url = mGetTeacher +
		    		   "&DivisionID=" + mClassID;
		      String result = HttpSend.get(url);
		      mTeacherList.clear();
		      JsonParse.getTeacher(result, mTeacherList);		 
		      		      	      
		      BusManageDetailActivity.this.myHandler.sendEmptyMessage(GET_TEACHER_RECORD_SUCCESS);		       
		   }
		   catch(Exception ex)
		   {
			   BusManageDetailActivity.this.myHandler.sendEmptyMessage(GET_RECORD_FAIL);
			   ex.printStackTrace();
		   }
		}		
	}
	
	/**
	 * Reloads only the student list; the handler case for its message also resets paging to page
	 * 1.
	 */
	private class GetChildrenRecordThread implements Runnable  
	{
		public void run()
		{
		   try
		   {
		      BusManageDetailActivity.this.showProgress(R.string.msg_data_reading);
		   
		      String url = mGetChildren +
		    		   "&DivisionID=" + mClassID;
		      String result = HttpSend.get(url);
		      mChildList.clear();
		      JsonParse.getChildren(result, mChildList);		 
		      
		      BusManageDetailActivity.this.myHandler.sendEmptyMessage(GET_CHILDREN_RECORD_SUCCESS);		       
		   }
		   catch(Exception ex)
		   {
			   BusManageDetailActivity.this.myHandler.sendEmptyMessage(GET_RECORD_FAIL);
			   ex.printStackTrace();
		   }
		}		
	}

	/**
	 * Sends the removal request with the comma-joined child IDs and the division ID. A parsed
	 * result code of 0 counts as success and anything else as a server-side failure, while an
	 * exception is reported as a network problem. mResult is kept so the failure toast can show
	 * its code and description.
	 */
	private class CommitRequestThread implements Runnable 
	{
		public void run()
		{
		   try 
		   {
		      BusManageDetailActivity.this.showProgress(R.string.msg_commiting);
		   
		      String url = mCommitUrl + "&childrenID=" + mChildrenIDs + "&divisionID=" + mClassID;
		      String result = HttpSend.get(url);
		      mResult = JsonParse.getResult(result);	      
		      if (mResult.mCode == 0)
		      { 
		         BusManageDetailActivity.this.myHandler.sendEmptyMessage(COMMIT_REQUEST_SUCCESS);  
		      }
		      else
			  {
		    	 BusManageDetailActivity.this.myHandler.sendEmptyMessage(COMMIT_REQUEST_FAIL); 
			  }	         
		   }
		   catch(Exception ex) 
		   {
			   BusManageDetailActivity.this.myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
			   ex.printStackTrace();
		   }
        }
    }
	
	/**
	 * Fetches every class of the division list so the user can pick one to add students from; the
	 * dialog is built when the success message reaches the handler.
	 */
	private class GetClassRecordThread implements Runnable  
	{
		public void run()
		{
		   try
		   {
		      BusManageDetailActivity.this.showProgress(R.string.msg_data_reading);
		      mClassList.clear();
              String result = HttpSend.get(mGetAllClassUrl);
		      JsonParse.getClassList(result, mClassList);
		      myHandler.sendEmptyMessage(GET_CLASS_RECORD_SUCCESS);
		   }
		   catch(Exception ex)
		   {
			   myHandler.sendEmptyMessage(GET_RECORD_FAIL);
			   ex.printStackTrace();
		   }
		}		
	}
	
	/**
	 * Builds a dialog listing class names in the order of mClassList, so a chosen position maps
	 * straight back to its ClassManage. The class ID and this bus ID are passed to the children
	 * select screen. When the list is empty, i stays 0 and only a toast is shown.
	 */
	private void ClassGroupSelect()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(
				  new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		//班级选择
	    String[] classGroups = new String[mClassList.size()];
	    int i = 0;
	    for (ClassManage record: mClassList)
	    {
	    	classGroups[i++] = record.mClassName;
	    }
	    builder.setItems(classGroups,new DialogInterface.OnClickListener() {      
	    	@Override
	    	public void onClick(DialogInterface dialog, int position) 
	    	{	        		
	    		Intent mIntent = new Intent(BusManageDetailActivity.this,
	    				ClassChildrenSelectActivity.class);
	    		mIntent.putExtra("ClassID", mClassList.get(position).mClassID);
	    		mIntent.putExtra("BusID", mClassID);
	    		startActivityForResult(mIntent,CHILDREN_CODE);	    		
					        
	 	    }});
	    
	    builder.setTitle(R.string.msg_please_click_class_enter);
	    builder.setNegativeButton(R.string.msg_cancel, new AlertDialog.OnClickListener()
	    {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}        
	    });

	    if (i > 0)
	    {
	        AlertDialog alertDialog = builder.create();
	        alertDialog.show();
	    }
	    else
	    {
	    	showToast(R.string.msg_no_class_select);
	    }
	}

	/**
	 * Main-thread dispatcher for the worker messages; any exception raised while updating views is
	 * printed and swallowed.
	 */
	private class MyHandler extends Handler 
	{
		public void handleMessage(Message mesg) 
		{
		  try
		  {
			AdapterView.OnItemClickListener onItemClick;

		    switch (mesg.what)
		    {
		    case GET_RECORD_SUCCESS:
		    	mTvTeacherTitle.setText(getResources().getString(R.string.msg_teacher)
						+ "(" + mTeacherList.size() + ")");
				updateTeacherTable(mTeacherList,mTableTeacher); 

				mTvStudentTitle.setText(getResources().getString(R.string.msg_student)
						+ "(" + mChildList.size() + ")");
			
				// Example: 17 students give ceil(17 / 8.0) = 3 pages, and page keeps its starting
				// value of 1 on this first load.
				maxPage = (int) Math.ceil(mChildList.size() / (pageSize * 1.0));
				mListRecordLoad = getData(pageSize, page, mChildList);
				mAdapter = new StudentAdapter(mContext, mListRecordLoad, false);
				// A footer is added before setAdapter and removed straight after, so the ListView
				// is set up to accept the footer that onScroll adds later during page loads.
				lvStudent.addFooterView(footer);
				lvStudent.setAdapter(mAdapter);
				lvStudent.removeFooterView(footer);	
		    	
		    	// Item clicks go through the adapter: in removal mode they flip both the child's
		    	// mChecked flag, which the removal button reads, and the row holder's checkbox.
		    	// Otherwise they open the student detail screen with request code 3.
		    	onItemClick = new AdapterView.OnItemClickListener() 
				{
								
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id)
					{
						if (mIsDelete)
				    	 {
							Children child = (Children) mAdapter.getItem(position);
							StudentAdapter.ViewHolder holder = (StudentAdapter.ViewHolder) view.getTag();
							if (child.mChecked)
							{
								child.mChecked = false;
								holder.cbSelect.setChecked(false);
							}
							else
							{
								child.mChecked = true;
								holder.cbSelect.setChecked(true);
							}
				    	 }
				    	 else
				    	 {
							Intent mIntent = new Intent(BusManageDetailActivity.this,
									StudentManageDetailActivity.class);
							mIntent.putExtra("RECORD", (Children)mAdapter.getItem(position));
							mIntent.putExtra("IsBus", true);
							mIntent.putExtra("BusID", mClassID);
							startActivityForResult(mIntent, REQUEST_CODE);
				    	 }	
						
					}			
				};			
				lvStudent.setOnItemClickListener(onItemClick);		
				hideProgress();
		    	break;
		    	
		    case GET_TEACHER_RECORD_SUCCESS:
		    	mTvTeacherTitle.setText(getResources().getString(R.string.msg_teacher)
						+ "(" + mTeacherList.size() + ")");
				updateTeacherTable(mTeacherList,mTableTeacher); 
		    	hideProgress();
		    	break;
		    	
		    case GET_CHILDREN_RECORD_SUCCESS:
		    	hideProgress();
		    	mTvStudentTitle.setText(getResources().getString(R.string.msg_student)
						+ "(" + mChildList.size() + ")");
				
				maxPage = (int) Math.ceil(mChildList.size() / (pageSize * 1.0));
				// page goes back to 1 because the adapter is rebuilt from the first page of the
				// reloaded list; without this, paging would continue from the old position.
				page = 1;
				mListRecordLoad = getData(pageSize, page, mChildList);
				mAdapter = new StudentAdapter(mContext, mListRecordLoad, false);
				lvStudent.addFooterView(footer);
				lvStudent.setAdapter(mAdapter);
				lvStudent.removeFooterView(footer);
				
				onItemClick = new AdapterView.OnItemClickListener() 
				{
								
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id)
					{
						if (mIsDelete)
				    	 {
							Children child = (Children) mAdapter.getItem(position);
							StudentAdapter.ViewHolder holder = (StudentAdapter.ViewHolder) view.getTag();
							if (child.mChecked)
							{
								child.mChecked = false;
								holder.cbSelect.setChecked(false);
							}
							else
							{
								child.mChecked = true;
								holder.cbSelect.setChecked(true);
							}
				    	 }
				    	 else
				    	 {
							Intent mIntent = new Intent(BusManageDetailActivity.this,
									StudentManageDetailActivity.class);
							mIntent.putExtra("RECORD", (Children)mAdapter.getItem(position));
							mIntent.putExtra("IsBus", true);
							mIntent.putExtra("BusID", mClassID);
							startActivityForResult(mIntent, REQUEST_CODE);
				    	 }	
						
					}			
				};			
				lvStudent.setOnItemClickListener(onItemClick);			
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
				
		    // After a successful removal the student list is fetched again, so the titles, count
		    // and pages reflect the server's state.
		    case COMMIT_REQUEST_SUCCESS:
		    	hideProgress();		    	
		    	showToast(R.string.msg_commit_success);
		    	new Thread(new GetChildrenRecordThread()).start();		    
		    	break;
		    	
		    case COMMIT_REQUEST_FAIL:
		    	hideProgress();		    	
		    	showToast(getResources().getString(R.string.msg_commit_fail) + ":(" + 
		    	      mResult.mCode + ")" + mResult.mDesc);
		    	break;
		    	
		    // The class list is complete at this point, so the dialog can be built from it.
		    case GET_CLASS_RECORD_SUCCESS:
		    	hideProgress();		    	
		    	ClassGroupSelect();
		    	break;
		    }
	     }	  
		 catch(Exception ex)
		 {
			ex.printStackTrace();
		 }
	  }
	}

	/**
	 * Created when the activity is constructed, so the handler is bound to the main thread's
	 * looper, and messages sent from worker threads run there.
	 */
	private MyHandler myHandler = new MyHandler();
	
	/**
	 * Back closes the screen; the focus and camera keys are consumed here; the menu key opens the
	 * options menu before the default key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	   if(keyCode == KeyEvent.KEYCODE_BACK)  
	   {  
		    finish();
	   }		
	   else if(keyCode == KeyEvent.KEYCODE_FOCUS ||
			    keyCode == KeyEvent.KEYCODE_CAMERA)
	   {
		   return true;
	   }	
	   else if(keyCode == KeyEvent.KEYCODE_MENU)  
	   {  
	       super.openOptionsMenu();
	   } 
	   return super.onKeyDown(keyCode, event);
	}	
}
