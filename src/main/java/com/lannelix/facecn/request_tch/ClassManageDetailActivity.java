/*
 * Shows one class's teachers and students, fetching both lists on worker threads and drawing them
 * on the main thread through MyHandler. onCreate builds token-bearing request URLs from shared
 * preferences and starts GetRecordThread. Its success message fills the teacher rows, works out
 * the page count and gives the first page of mChildList to a StudentAdapter. After that, onScroll
 * appends further pages of the list already fetched, through the second handler, so paging makes
 * no further requests. A popup menu turns on a delete mode whose checked rows go to
 * CommitRequestThread, and results from child screens start StartLoginThread and a list reload.
 */
package com.lannelix.facecn.request_tch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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
import com.lannelix.facecn.model.AccountCode;
import com.lannelix.facecn.model.Children;
import com.lannelix.facecn.model.HrEmployee;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.LoginInfo;
import com.lannelix.facecn.model.Teacher;
import com.lannelix.facecn.util.CommonData;
import com.lannelix.facecn.util.FileUtil;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.MD5Encoder;
import com.lannelix.facecn.util.RoundImageView;
import com.lannelix.facecn.util.URIencode;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ClassManageDetailActivity extends BaseActivity implements AbsListView.OnScrollListener {
	/**
	 * Request codes for startActivityForResult; TEACHER_CODE is also the result code that the
	 * NEW_REQUEST branches of onActivityResult compare against.
	 */
	public static final int CHILDREN_CODE = 3;
	public static final int TEACHER_CODE = 1;
	public static final int NEW_REQUEST = 3;

	/**
	 * Values of msg.what handled by MyHandler; all three fetch threads report any failure as
	 * GET_RECORD_FAIL.
	 */
	private final static int GET_RECORD_SUCCESS = 1;
	private final static int GET_RECORD_FAIL = 2; 
	private final static int GET_TEACHER_RECORD_SUCCESS = 3;
	private final static int GET_CHILDREN_RECORD_SUCCESS = 4;
	private final static int MSG_NETWORK_EXCEPTION = 5;
	private final static int COMMIT_REQUEST_SUCCESS = 6;
	private final static int COMMIT_REQUEST_FAIL = 7;
 
	private Button mBtnHrReturn;

	private String mUserName;
	private String mUserPassword;
	private Context mContext;
	private LinearLayout mTableTeacher;
	private LinearLayout mLLDelete;

	private int mAccountCode;
	private String mToken;
	private String mSchoolName;
	private String mSchoolCode;
	private String mChildrenName;
	private Button mBtnSelect;
	private boolean mSelectedStatus = false;

	private String mStartTime;
	private String mEndTime;
	private String mClassID;

	private ListView lvStudent;
	
	
	private TextView mTvTeacherTitle;
	private TextView mTvStudentTitle;

	/**
	 * Comma-joined ids of the checked children, with a trailing comma, built by the delete button
	 * and sent by CommitRequestThread.
	 */
	private String mChildrenIDs;
	/**
	 * Full child list, refilled by the fetch threads; mListRecordLoad holds only the pages handed
	 * to the adapter so far.
	 */
	private ArrayList<Children> mChildList = new ArrayList<Children>();
	private ArrayList<Teacher> mTeacherList = new ArrayList<Teacher>();
	/**
	 * Set by CommitRequestThread and read by the COMMIT_REQUEST_FAIL case to show the server's
	 * code and description.
	 */
	private JsonResult mResult;
	private String mCommitUrl;
	private String mGetChildren;
	private String mGetTeacher;
	private HrEmployee employee;
	/**
	 * True while rows show checkboxes; row clicks then toggle selection instead of opening a
	 * student's details.
	 */
	private boolean mIsDelete = false;
	private List<String> mDeleteList = new ArrayList<String>();
	private String mHRLoginURL;
	private String mGetEmployeeInfoURL;
	private String mEmployeeID;
	private String mEmployeeName;
	private String mRequestID;
	private ImageButton btnMore;
	/**
	 * Created as a field while the activity is built on the main thread, so its messages run on
	 * the UI thread and may touch views.
	 */
	private Handler myHandler = new MyHandler();
	StudentAdapter mAdapter;
	View footer;// 底部布局
	int pageSize = 8;// 每页显示的记录数 
	/**
	 * Number of the last page appended to mListRecordLoad; it counts from 1 and only advances once
	 * the handler has appended a page.
	 */
	int page = 1;// 初始页为第一页
	int maxPage;// 最大页
	private List<Children> mListRecordLoad;// 分好页的集合 
	boolean isLoading = false;// 是否正在加载
	/**
	 * what 1 carries the next page's rows from the paging thread; what 0 clears isToast after the
	 * three-second delay set up in onScroll.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The worker asked for page + 1, so page is raised only after the rows have been
				// appended, which keeps the next request in step.
				mListRecordLoad.addAll((List<Children>)msg.obj);
				mAdapter.notifyDataSetChanged();
				// 移除底部的布局
				lvStudent.removeFooterView(footer);
				page++;
				isLoading = false;
			} else if (msg.what == 0) {
				isToast = false;
			}
		}
	};
	// 判断上下滚动的变量
	final int SCROLL_UP = 0;
	/**
	 * Direction of the last scroll, worked out in onScroll; UP means the first visible row index
	 * grew, so the content moved upward.
	 */
	final int SCROLL_DOWN = 1;
	final int SCROLL_STOP = 2;
	/**
	 * First visible index and its top pixel from the previous onScroll call, used to tell the
	 * scroll direction.
	 */
	int mLastTopIndex;
	int mLastTopPixel;
	private ArrayList<LoginInfo> mLoginList = new ArrayList<LoginInfo>();
	
	/**
	 * Reads the token and school values that StartLoginThread writes under the same keys, then
	 * starts the first fetch off the main thread; any exception during setup is shown through
	 * showError.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.manage_class_detail);
			mContext = this;
			
			Intent intent = getIntent();
			mClassID = intent.getStringExtra("ClassID");
			
			mToken = mSP.getString("HR_TOKEN", "");
			mSchoolName = mSP.getString("SCHOOL_NAME_TCH", "");
			mSchoolCode = mSP.getString("SCHOOL_CODE_TCH", "");
			mChildrenName = mSP.getString("CHILDREN_NAME", "");
			
			// The token is URI-encoded into each base URL; the fetch threads append DivisionID and
			// the commit thread appends childrenID.
			mCommitUrl = "http://203.0.113.10:6080/Children/Remove?Token="+URIencode.encodeURIComponent(mToken);
			mGetChildren = "http://203.0.113.10:6080/Children/Get?Token="+URIencode.encodeURIComponent(mToken);
			mGetTeacher = "http://203.0.113.10:6080/Teacher/GetTeachersByClass?Token="+URIencode.encodeURIComponent(mToken);

			initView();
			
			Thread th = new Thread(new GetRecordThread());
			th.start();

		} catch (Exception e) {
			showError(e.getMessage());
		}
	}
	
	/**
	 * Wires the menu, return, delete and cancel buttons and the student list; the footer is
	 * inflated once and reused as the loading row for each page.
	 */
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
			public void onClick(View v) {
				finish();
			}
		});

		mTableTeacher = (LinearLayout) findViewById(R.id.ll_teacher);
		mLLDelete = (LinearLayout) findViewById(R.id.ll_delete);

		mTvTeacherTitle = (TextView) findViewById(R.id.tv_teacher_title);
		mTvStudentTitle = (TextView) findViewById(R.id.tv_student_title);
 
		Button btnDelete = (Button) findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared before rebuilding so repeated presses do not pile up ids; checked ids
				// "12" and "15" give mDeleteList [12, 15] and mChildrenIDs "12,15,".
				mDeleteList.clear();
				mChildrenIDs = "";
				for (Children record : mChildList) {
					if (record.mChecked) {
						mDeleteList.add(record.mChildrenID);
						mChildrenIDs += record.mChildrenID+",";
					}
				}
				
				// With nothing checked, only a prompt is shown and no request is sent.
				if (mDeleteList.size() == 0) {
					showToast(getResources().getString(
							R.string.msg_please_select_student));
				} else {
					Thread th = new Thread(new CommitRequestThread());
					th.start();
				}
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Cancel acts only in delete mode: it hides the delete bar and tells the adapter
				// to hide the checkboxes again.
				if (mIsDelete) {
					mLLDelete.setVisibility(View.GONE);
					mIsDelete = false;
					mAdapter.updateListView(mIsDelete);
				} 
			}
		});
		
		 
		
		lvStudent = (ListView) findViewById(R.id.lv_student);
		footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
       lvStudent.setOnScrollListener(this);

	}

	/**
	 * Builds the popup on each press. The delete-class item is consumed without action,
	 * add-student opens StudentManageNewActivity with NEW_REQUEST, and delete-student enters
	 * delete mode.
	 */
	private void showPopupMenu(View view) {
		PopupMenu popupMenu = new PopupMenu(this, view);
		popupMenu.getMenuInflater().inflate(R.menu.class_detail_menu,
				popupMenu.getMenu());
		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Intent intent;
						switch (item.getItemId()) {
						case R.id.menu_delete_class:
							return true;
						case R.id.menu_add_student:
							intent = new Intent(ClassManageDetailActivity.this,
									StudentManageNewActivity.class);
							intent.putExtra("ClassID", mClassID);
							startActivityForResult(intent, NEW_REQUEST);
							
							return true;
						case R.id.menu_delete_student:
							// mAdapter exists only after a successful load, so delete mode cannot
							// be entered before the list has been drawn.
							if (!mIsDelete && mAdapter != null) {
								mLLDelete.setVisibility(View.VISIBLE);
								mIsDelete = true;
								mAdapter.updateListView(mIsDelete);
							}
							return true;
						default:
							return false;
						}
					}
				});

		popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu menu) {
			}
		});
		popupMenu.show();
	}

	public void onResume() {
		super.onResume();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * Set when the bottom of the last page is reached with scrolling stopped, and cleared three
	 * seconds later through handler message 0, so the end is flagged at most once per delay.
	 */
	boolean isToast = false;//是否吐过司

	/**
	 * Returns at once while a page is loading. Otherwise it compares the first visible row and its
	 * top pixel with the last call: index 2 to 3 is UP; the same index with top going from -40 to
	 * -20 is DOWN; no change is STOP.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(isLoading){
			return;
		}
		 // 可见的顶部的第一个项要显示的Item的下标
        int topIndex = firstVisibleItem;
        View topView = view.getChildAt(0);
        int scrollStatus = SCROLL_STOP;
        int topPixel = topView == null ? 0 : topView.getTop();

        if (topIndex > mLastTopIndex) {
            scrollStatus = SCROLL_UP;
        } else if (topIndex == mLastTopIndex) {
            if (topPixel > mLastTopPixel) {
                scrollStatus = SCROLL_DOWN;
            } else if (topPixel == mLastTopPixel) {
                scrollStatus = SCROLL_STOP;
            } else {
                scrollStatus = SCROLL_UP;
            }
        } else {
            scrollStatus = SCROLL_DOWN;
        }
        mLastTopIndex = topIndex;
        mLastTopPixel = topPixel;
			//当listview上拉到底部时 
			if (lvStudent.getLastVisiblePosition()+1 == totalItemCount) {
				// Runs only when the last visible position is the last item. With 20 children and
				// maxPage 3, the first two bottom hits load pages 2 and 3; the next finds page ==
				// maxPage and returns. An empty list gives maxPage 0, so nothing happens.
				if (page <= maxPage) {
					if(page == maxPage) {
						if(!isToast&&scrollStatus == SCROLL_STOP){
						isToast = true;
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
					// isLoading is set before the thread starts so the scroll callbacks that
					// follow return early; the footer shows as a loading row until the handler
					// removes it.
					if (totalItemCount > 0) {
						isLoading = true;
						lvStudent.addFooterView(footer);
	                    
						new Thread() {
							public void run() {	 
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								} 
								// Reads page on the worker thread; the handler raises page only
								// after the rows arrive, so page + 1 is the page not yet shown.
								List<Children> list = getData(pageSize, page + 1,mChildList);
								Message msg = handler .obtainMessage(1, list);
								handler.sendMessage(msg);
							}
						}.start();
						}
						}

			}

	}

	/**
	 * page counts from 1. With pageSize 8, page 3 and 20 items, fromIndex is 16 and toIndex 24 is
	 * clamped to 20, giving 4 rows. A fromIndex at or past the end gives an empty list.
	 */
	private List<Children> getData(int pageSize, int page,List<Children> list) {
		List<Children> subList = new ArrayList<Children>();
		int fromIndex = (page - 1) * pageSize;
		int toIndex = page * pageSize;
		if (toIndex > list.size()) {
			toIndex = list.size();
		}
		for (int i = fromIndex; i < toIndex; i++) {
			subList.add(list.get(i));
		}
		return subList;
	}

	/**
	 * Replaces the container's rows with one inflated row per teacher; a click opens
	 * TeacherManageDetailActivity with the class id and that teacher under TEACHER_CODE. putExtra
	 * needs Teacher to be Serializable or Parcelable.
	 */
	private void updateTeacherTable(final List<Teacher> records, ViewGroup table) {

		table.removeAllViews();
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (final Teacher record : records) {
			View itemView = inflate.inflate(R.layout.class_teacher_row, null);

			TextView tvAName = (TextView) itemView
					.findViewById(R.id.tv_teacher_name);
			tvAName.setText(record.mTeacherName);

			table.addView(itemView);

			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ClassManageDetailActivity.this,
							TeacherManageDetailActivity.class);
					intent.putExtra("ClassID", mClassID);
					intent.putExtra("RECORD", record);
					startActivityForResult(intent, TEACHER_CODE);
				}
			});

		}
	}

	/**
	 * Builds student rows straight into a ViewGroup, showing a checkbox in delete mode and an
	 * arrow otherwise; a click toggles the checkbox in delete mode, or else opens the student's
	 * details.
	 */
	private void updateStudentTable(final List<Children> records,
			ViewGroup table) {

		
		table.removeAllViews();
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (final Children record : records) {
			View itemView = inflate.inflate(R.layout.class_student_row, null);

			TextView tvAName = (TextView) itemView
					.findViewById(R.id.tv_student_name);
			tvAName.setText(record.mChildrenName);

			TextView tvBindingCode = (TextView) itemView
					.findViewById(R.id.tv_binding_code);
			tvBindingCode.setText(getResources().getString(
					R.string.msg_binding_code)
					+ ":" + record.mBindingCode);

			final CheckBox cbSelect = (CheckBox) itemView
					.findViewById(R.id.cb_select);
			ImageView ivRightArrow = (ImageView) itemView
					.findViewById(R.id.iv_right_arrow);
			if (mIsDelete) {
				cbSelect.setVisibility(View.VISIBLE);
				ivRightArrow.setVisibility(View.GONE);
			} else {
				cbSelect.setVisibility(View.GONE);
				ivRightArrow.setVisibility(View.VISIBLE);
			}

			RoundImageView ivChildrenImage = (RoundImageView) itemView.findViewById(R.id.iv_children_image);
			// Downloads and decodes the photo on the calling thread and keeps the bitmap on the
			// record; any failure leaves the row's default image.
			if (!record.mImageUrl.isEmpty()) {
				try {
					record.mImage = BitmapFactory.decodeStream(new URL(record.mImageUrl).openStream());
					ivChildrenImage.setImageBitmap(record.mImage);
				} catch (Exception e) {
				}
			}
			
			table.addView(itemView);

			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (mIsDelete) {
						if (cbSelect.isChecked()) {
							cbSelect.setChecked(false);
						} else {
							cbSelect.setChecked(true);
						}
					} else {
						Intent intent = new Intent(
								ClassManageDetailActivity.this,
								StudentManageDetailActivity.class);
						intent.putExtra("RECORD", record);
						startActivityForResult(intent, CHILDREN_CODE);
					}
				}
			});

		}
	}

	/**
	 * The first pass starts StartLoginThread to refresh the stored account data; the second
	 * reloads the teachers or the children. Each pass starts its own thread.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (requestCode == TEACHER_CODE) {
			if (resultCode == 1) {
				Thread th = new Thread(new StartLoginThread());
				th.start();
			}
		} else if (requestCode == CHILDREN_CODE) {
			if (resultCode == 1) {
				Thread th = new Thread(new StartLoginThread());
				th.start();
			}
		} else if (requestCode == NEW_REQUEST) {
			if (resultCode == TEACHER_CODE) {
				Thread th = new Thread(new StartLoginThread());
				th.start();
			}
		}

		if (requestCode == TEACHER_CODE) {
			if (resultCode == 1) {
				Thread th = new Thread(new GetTeacherRecordThread());
				th.start();

			}
		} else if (requestCode == CHILDREN_CODE) {
			if (resultCode == 1) {
				Thread th = new Thread(new GetChildrenRecordThread());
				th.start();
			}
		} else if (requestCode == NEW_REQUEST) {
			if (resultCode == TEACHER_CODE) {
				Thread th = new Thread(new GetChildrenRecordThread());
				th.start();
			}
		}
	}

	/**
	 * Every case runs on the UI thread; exceptions are printed and not rethrown, so a bad message
	 * cannot crash the screen.
	 */
	private class MyHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			try {

				switch (msg.what) {
				case GET_RECORD_SUCCESS:

					mTvTeacherTitle.setText(getResources().getString(
							R.string.msg_teacher)
							+ "("
							+ mTeacherList.size()
							+ ")");
					updateTeacherTable(mTeacherList,
							mTableTeacher);

					mTvStudentTitle.setText(getResources().getString(
							R.string.msg_student)
							+ "("
							+ mChildList.size()
							+ ")");
					
					// Ceiling of size over pageSize: 20 children give 3 pages, 16 give 2, and 0
					// gives 0.
					maxPage = (int) Math.ceil(mChildList.size()/(pageSize*1.0));
					
					mListRecordLoad = getData(pageSize, page,mChildList);
					
					mAdapter = new StudentAdapter(mContext,
	            			mListRecordLoad, false);
					
					// Adding the footer before setAdapter lets ListView accept the footer again
					// later in onScroll; removing it at once keeps the loading row hidden.
					lvStudent.addFooterView(footer);
					lvStudent.setAdapter(mAdapter);
					lvStudent.removeFooterView(footer);
					
					lvStudent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// In delete mode, flips record.mChecked, which the delete button
							// reads, and mirrors it on the row's checkbox through the ViewHolder
							// tag.
							if (mIsDelete) {
								Children record = (Children) mAdapter.getItem(position);
								StudentAdapter.ViewHolder holder = (StudentAdapter.ViewHolder) view.getTag();
								if (record.mChecked) {
									record.mChecked = false;
									holder.cbSelect.setChecked(false);
								} else {
									record.mChecked = true;
									holder.cbSelect.setChecked(true);
								}
							} else {
								Intent intent = new Intent(ClassManageDetailActivity.this, StudentManageDetailActivity.class);
								intent.putExtra("RECORD", (Children) mAdapter.getItem(position));
								startActivityForResult(intent, CHILDREN_CODE);
							}
						}
					});
					hideProgress();
					break;
				case GET_TEACHER_RECORD_SUCCESS:

					mTvTeacherTitle.setText(getResources().getString(
							R.string.msg_teacher)
							+ "("
							+ mTeacherList.size()
							+ ")");
					updateTeacherTable(mTeacherList,
							mTableTeacher);

					hideProgress();
					break;
				case GET_CHILDREN_RECORD_SUCCESS:

					mTvStudentTitle.setText(getResources().getString(
							R.string.msg_student)
							+ "("
							+ mChildList.size()
							+ ")");
					
					maxPage = (int) Math.ceil(mChildList.size()/(pageSize*1.0));
					
					// The list was replaced, so paging restarts from the first page.
					page = 1;
					mListRecordLoad = getData(pageSize, page,mChildList);
					mAdapter = new StudentAdapter(mContext,
	            			mListRecordLoad, false);
					lvStudent.addFooterView(footer);
					lvStudent.setAdapter(mAdapter);
					lvStudent.removeFooterView(footer);
					
					//设置listView的点击事件 
					lvStudent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							if (mIsDelete) {
								Children record = (Children) mAdapter.getItem(position);
								StudentAdapter.ViewHolder holder = (StudentAdapter.ViewHolder) view.getTag();
								if (record.mChecked) {
									record.mChecked = false;
									holder.cbSelect.setChecked(false);
								} else {
									record.mChecked = true;
									holder.cbSelect.setChecked(true);
								}
							} else {
								Intent intent = new Intent(ClassManageDetailActivity.this, StudentManageDetailActivity.class);
								intent.putExtra("RECORD", (Children) mAdapter.getItem(position));
								startActivityForResult(intent, CHILDREN_CODE);
							}
						}
					});
					
					hideProgress();
					break;
				case COMMIT_REQUEST_SUCCESS:
					hideProgress();
					showToast(R.string.msg_commit_success);
					// After a removal succeeds, the child list is fetched again so the removed
					// rows disappear.
					Thread th = new Thread(new GetChildrenRecordThread());
					th.start();
					
					break;
				case COMMIT_REQUEST_FAIL:
					hideProgress();
					showToast(getResources().getString(R.string.msg_commit_fail)+":("+ mResult.mCode + ")"
							+ mResult.mDesc);
					break;
				case MSG_NETWORK_EXCEPTION:
					showToast(R.string.msg_can_not_access_server);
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

	/**
	 * Back finishes the screen and still reaches super; focus and camera keys are consumed; menu
	 * opens the options menu.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		case KeyEvent.KEYCODE_FOCUS:
			return true;
		case KeyEvent.KEYCODE_CAMERA:
			return true;
		case KeyEvent.KEYCODE_MENU:
			super.openOptionsMenu();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetches the teachers and then the children for mClassID, clearing each list before parsing.
	 * One success message is sent only after both; an exception in either request sends
	 * GET_RECORD_FAIL, even if the teacher list was already filled.
	 */
	private class GetRecordThread implements Runnable {
		public void run() {
			try {
				Message msg = new Message();

				showProgress(R.string.msg_data_reading);

				String jsonData = HttpSend.get(mGetTeacher + "&DivisionID="+mClassID);
				mTeacherList.clear();
				JsonParse.getTeacher(jsonData, mTeacherList);
				
				jsonData = HttpSend.get(mGetChildren + "&DivisionID="+mClassID);
				mChildList.clear();
				JsonParse.getChildren(jsonData, mChildList);

				msg.what = GET_RECORD_SUCCESS;
				myHandler.sendMessage(msg);

			} catch (Exception ex) {
				myHandler.sendEmptyMessage(GET_RECORD_FAIL);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Reloads only the teachers; a failure reports GET_RECORD_FAIL like the full fetch.
	 */
	private class GetTeacherRecordThread implements Runnable {
		public void run() {
			try {
				Message msg = new Message();

				showProgress(R.string.msg_data_reading);

				String jsonData = HttpSend.get(mGetTeacher + "&DivisionID="+mClassID);
				mTeacherList.clear();
				JsonParse.getTeacher(jsonData, mTeacherList);
			 

				msg.what = GET_TEACHER_RECORD_SUCCESS;
				myHandler.sendMessage(msg);

			} catch (Exception ex) {
				myHandler.sendEmptyMessage(GET_RECORD_FAIL);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Reloads only the children; the handler then rebuilds the adapter from page 1.
	 */
	private class GetChildrenRecordThread implements Runnable {
		public void run() {
			try {
				Message msg = new Message();

				showProgress(R.string.msg_data_reading);

				String jsonData = HttpSend.get(mGetChildren + "&DivisionID="+mClassID);
				mChildList.clear();
				JsonParse.getChildren(jsonData, mChildList);

				msg.what = GET_CHILDREN_RECORD_SUCCESS;
				myHandler.sendMessage(msg);

			} catch (Exception ex) {
				myHandler.sendEmptyMessage(GET_RECORD_FAIL);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Sends the comma-joined ids (trailing comma included) in one request; result code 0 counts as
	 * success and anything else shows the server's code and text.
	 */
	private class CommitRequestThread implements Runnable {
		public void run() {
			try {
				showProgress(R.string.msg_commiting);

				String jsonResult = HttpSend
						.get(mCommitUrl + "&childrenID="+mChildrenIDs);

				mResult = JsonParse.getResult(jsonResult);

				if (mResult.mCode == 0) {
					myHandler.sendEmptyMessage(COMMIT_REQUEST_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(COMMIT_REQUEST_FAIL);
				}

			} catch (Exception ex) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Logs in again with the stored user name and the MD5 of the stored password, then writes the
	 * account data to preferences in one commit at the end. hideProgress runs after the try
	 * whether or not it failed.
	 */
	private class StartLoginThread implements Runnable {
		public void run() {
			try {
				mUserName = mSP.getString("USER_NAME", "");
				mUserPassword = mSP.getString("USER_PASSWORD", "");

				SharedPreferences.Editor editor = mSP.edit();

				mHRLoginURL = "http://203.0.113.10:6080/Account/Login";
				mGetEmployeeInfoURL = "http://203.0.113.10:6080/Guardian/Get";
				mLoginList.clear();

				String url = mHRLoginURL + "?account=" + URIencode.encodeURIComponent(mUserName)
						+ "&Password=" + MD5Encoder.encode(mUserPassword);

				String jsonStrings = HttpSend.post(url, null);

				// Continues only if the reply parses and its first entry has an employee id; the
				// first entry's token is used to fetch the employee details.
				if (JsonParse.getLoginInfo(jsonStrings, mLoginList) && !mLoginList.get(0).EmployeeID.isEmpty()) {
					String jsonResult = HttpSend.get(mGetEmployeeInfoURL
							+ "?Token="+URIencode.encodeURIComponent(mLoginList.get(0).Token));
					employee = new HrEmployee();

					if (JsonParse.getEmployeeInfo(jsonResult, employee)) {
						URL imageUrl = null;

						mAccountCode = 0;
						editor.putInt("LOGIN_STATUS",
								(CommonData.LOGIN_STATUS.ON.ordinal()));
						String str_app_id_tch = "";
						String face_token_tch = "", str_app_id_gdr = "";
						String face_token_gdr = "";
						String hr_token_gdr = "", str_school_name_tch = "";
						String str_school_name_gdr = "";
						String employee_id_gdr = "";
						// Each login entry with a teacher or admin bit overwrites the *_TCH keys,
						// so the last one wins. Guardian entries are added to comma lists, the
						// account bits are ORed together, and HR_TOKEN ends with the last entry's
						// token.
						for (int i = 0; i < mLoginList.size(); i++) {
							LoginInfo info = mLoginList.get(i);
							if (((info.mAccountCode & AccountCode.SuperAdmin) != 0)
								|| ((info.mAccountCode & AccountCode.Admin) != 0)
								|| ((info.mAccountCode & AccountCode.Teacher) != 0)
								) {
								str_app_id_tch = info.AppID;
								face_token_tch = info.AppToken;
								str_school_name_tch = info.mSchoolName;
								mSchoolName = info.mSchoolName;
								mSchoolCode = info.mSchoolCode;
								editor.putString("APPID_TCH", str_app_id_tch);
								editor.putString("FACE_TOKEN_TCH", face_token_tch);
								editor.putString("SCHOOL_NAME_TCH", str_school_name_tch);
								editor.putString("SCHOOL_CODE_TCH", mSchoolCode);
								editor.putString("EMPLOYEE_ID", info.EmployeeID);
							} 
							if ((info.mAccountCode & AccountCode.Guardian) != 0) {
								str_app_id_gdr += info.AppID + ",";
								face_token_gdr += info.AppToken + ",";
								hr_token_gdr += info.Token + ",";
								str_school_name_gdr += info.mSchoolName + ",";
								employee_id_gdr += info.EmployeeID + ",";
							}
							mAccountCode |= info.mAccountCode;
							editor.putString("HR_TOKEN", info.Token);
						}
						// Drops the trailing comma from each guardian list, turning "a,b," into
						// "a,b".
						if (str_app_id_gdr != "") {
							str_app_id_gdr = str_app_id_gdr.substring(0, str_app_id_gdr.length()-1);
							face_token_gdr = face_token_gdr.substring(0, face_token_gdr.length()-1);
							hr_token_gdr = hr_token_gdr.substring(0, hr_token_gdr.length()-1);
							str_school_name_gdr = str_school_name_gdr.substring(0, str_school_name_gdr.length()-1);
							employee_id_gdr = employee_id_gdr.substring(0, employee_id_gdr.length()-1);
						}
						editor.putString("APPID_GDR", str_app_id_gdr);
						editor.putString("FACE_TOKEN_GDR", face_token_gdr);
						editor.putString("HR_TOKEN_GDR", hr_token_gdr);
						editor.putString("SCHOOL_NAME_GDR", str_school_name_gdr);
						editor.putString("EMPLOYEE_ID_GDR", employee_id_gdr);
						editor.putInt("ACCOUNT_CODE", mAccountCode);

						editor.putString("PERSON_ID", employee.mIOSPersonID);
						editor.putString("PERSON_CARD_ID", employee.mCardID);
						editor.putString("EMPLOYEE_NAME", employee.mEmployeeName);
						// Overwrites the EMPLOYEE_ID written inside the loop with the fetched
						// employee's id.
						editor.putString("EMPLOYEE_ID", employee.mEmployeeID);
						
						String childrenName = "";
						// Keeps the second colon-separated part of each comma item, so
						// "x:Ann,y:Bo" becomes "Ann,Bo". An item with no colon throws into the
						// outer catch, which skips the commit.
						String[] listChildren = employee.mChildren.isEmpty() ? new String[0] : employee.mChildren.split(",");
						for (int i = 0; i < listChildren.length; i++) {
							childrenName += listChildren[i].split(":")[1] + ",";
						}
						editor.putString("CHILDREN_NAME", childrenName.isEmpty() ? "" : childrenName.substring(0, childrenName.length()-1));

						if (employee.mIOSPersonID.isEmpty()) {
							editor.putBoolean("IS_HAVE_ENROLL",false);
						} else {
							editor.putBoolean("IS_HAVE_ENROLL",true);
						}
						// Downloads only the first of the comma-separated image URLs and saves it
						// as the employee id plus ".jpg"; errors are ignored.
						if (!employee.mImageUrl.isEmpty()) { 
							try {
								String[] urls = employee.mImageUrl.split(",");
								if (urls.length > 0) {
									imageUrl = new URL(urls[0]);
								}
								
								if (imageUrl != null) {
									Bitmap EmployeeImage = BitmapFactory.decodeStream(imageUrl.openStream());
									FileUtil.SaveImage(mContext, EmployeeImage, employee.mEmployeeID+".jpg");
									}
							} catch (Exception e) {
							}
						} else {
							// With no image on the first entry, the other entries' tokens are
							// queried in turn. Each resets IS_HAVE_ENROLL, so the last one queried
							// decides it, and the loop stops after the first image saved without
							// an exception.
							if (mLoginList.size() > 1) {
								for (int i = 1; i < mLoginList.size(); i++) {
									jsonResult = HttpSend.get(mGetEmployeeInfoURL
											+ "?Token="+URIencode.encodeURIComponent(mLoginList.get(i).Token));
									employee = new HrEmployee();
									JsonParse.getEmployeeInfo(jsonResult, employee);
									if (employee.mIOSPersonID.isEmpty()) {
										editor.putBoolean("IS_HAVE_ENROLL",false);
									} else {
										editor.putBoolean("IS_HAVE_ENROLL",true);
									}
									if (!employee.mImageUrl.isEmpty()) {
										try {
											String[] urls = employee.mImageUrl.split(",");
											imageUrl = null;
											if (urls.length > 0) {
												imageUrl = new URL(urls[0]);
											}
											
											if (imageUrl != null) {
												Bitmap EmployeeImage = BitmapFactory.decodeStream(imageUrl.openStream());
												FileUtil.SaveImage(mContext, EmployeeImage, employee.mEmployeeID+".jpg");
												}
											break;
										} catch (Exception e) {
										}
									}
								}
							}
						}
					}
				}
				// Reached only if nothing above threw, so a failed parse or request leaves the
				// stored preferences unchanged.
				editor.commit();

			} catch (Exception e) {
				e.printStackTrace();
			}
			hideProgress();
		}
	}
}
