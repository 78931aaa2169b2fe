/*
 * Lists the teacher's own classes and opens a detail screen for the class that is tapped. onCreate
 * reads the saved account values, builds the list URL from the token and starts GetRecordThread.
 * That thread refills mListRecord and posts to MyHandler, which rebuilds the table rows on the
 * main thread. The overflow menu opens the join and new-class screens under NEW_REQUEST, and a
 * result code of 1 from either one triggers a reload.
 */
package com.lannelix.facecn.request_tch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 班级管理主画面，显示我的班级列表
 */
public class ClassManageMainActivity extends BaseActivity {
	// //////////////////////////////////////////
	// 常量定义
	// 取得班级列表成功
	private static final int GET_RECORD_SUCCESS = 1;
	// 取得班级列表失败
	private static final int GET_RECORD_FAIL = 2;
	// 数据通信异常
	private static final int MSG_NETWORK_EXCEPTION = 5;
	// 调用子画面的 int 值
	public static final int NEW_REQUEST = 3;
	// 调用子画面的 int 值
	public static final int SINGLE_REQUEST_CODE = 1;
	// //////////////////////////////////////////
	// 控件定义
	private TableLayout tlRecord;
	private Button mBtnHrReturn;
	private ImageButton btnMore;
	// //////////////////////////////////////////
	// 变量定义
	private Context mContext;
	// 账户代码,雇员编号,用户名,令牌,链接网址等保存使用
	private Button mBtnSelect;
	private int mAccountCode;
	private String mEmployeeID;
	private String mEmployeeName;
	private String mToken;
	private String mRecordGetUrl;
	private String mStartTime;
	private String mEndTime;
	// 行索引列表
	private List<Integer> mListIndex;
	// 班级列表
	private ArrayList<ClassManage> mListRecord = new ArrayList<ClassManage>();
	// //////////////////////////////////////////
	// 状态变数定义
	private boolean mSelectedStatus = false;
	// 申请ID
	private String mRequestID;
	// //////////////////////////////////////////
	private Handler myHandler = new MyHandler();

	@Override
	// 活动创建时的处理
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception thrown during setup is caught, and its message is passed to showError.
		try {
			// 设置界面
			setContentView(R.layout.manage_class_main_view);
			// 保存上下文
			mContext = this;
			// 取得账户代码,雇员编号,用户名,令牌
			mAccountCode = mSP.getInt("ACCOUNT_CODE", 0);
			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
			// The token must be read before the URL below is built from it.
			mToken = mSP.getString("HR_TOKEN", "");
			// 组班级列表取得网址
			mRecordGetUrl = "http://203.0.113.10:6080/Division/GetMyClass?Token="
					+ URIencode.encodeURIComponent(mToken);
			// ////////////////////////////////
			// 控件定义
			initView();
			// ////////////////////////////////
			// 执行此次活动的初始化
			mListIndex = new ArrayList<Integer>();
			// ////////////////////////////////
			// 启动线程处理
			new Thread(new GetRecordThread()).start();
		} catch (Exception e) {
			showError(e.getMessage());
		}
	}

	/**
	 * Must run after setContentView, because it looks up views in that layout.
	 */
	private void initView() {
		// 获取选择更多按钮的对象。
		btnMore = (ImageButton) findViewById(R.id.btn_more);
		// 事件监听器设置
		btnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示弹出菜单
				showPopupMenu(btnMore);

			}
		});
		// 返回按钮
		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		// 设定监听器
		mBtnHrReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回前画面
				finish();
			}
		});
		// 班级列表表格
		tlRecord = (TableLayout) findViewById(R.id.tl_record);
	}

	/**
	 * Both menu entries start their screen with the same NEW_REQUEST code, so onActivityResult
	 * handles them alike.
	 */
	private void showPopupMenu(View view) {
		// View当前PopupMenu显示的相对View的位置
		PopupMenu popupMenu = new PopupMenu(this, view);
		// menu布局
		popupMenu.getMenuInflater().inflate(R.menu.class_menu,
				popupMenu.getMenu());
		// menu的item点击事件
		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						int id = item.getItemId();
						if (id == R.id.menu_request_join) {
							Intent intent = new Intent(
									ClassManageMainActivity.this,
									ClassJoinActivity.class);// 设置意图对象
							startActivityForResult(intent, NEW_REQUEST);
							return true;
						} else if (id == R.id.menu_new_class) {
							Intent intent = new Intent(
									ClassManageMainActivity.this,
									ClassNewActivity.class);// 设置意图对象
							startActivityForResult(intent, NEW_REQUEST);
							return true;
						}
						// Returning false leaves other menu items to default handling.
						return false;
					}
				});
		// PopupMenu关闭事件
		popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu menu) {
			}
		});

		popupMenu.show();
	}

	@Override
	/**
	 * 画面恢复时的处理
	 */
	public void onResume() {
		// Nothing extra happens on resume; the list loads only in onCreate and after a successful
		// child screen.
		super.onResume();
	}

	// ------------------------------------------------------------------------------
	/**
	 * <p>
	 * 内容摘要 更新显示表
	 * <p>
	 * 参数说明 recordList:班级列表 displayList:显示List
	 * 返回类型 无
	 */
	@SuppressLint("InflateParams")
	// 进行画面更新
	private void updateRecordTable(final List<ClassManage> recordList,
			ViewGroup displayList) {
		// 数据清除
		displayList.removeAllViews();
		// 检查班级数据
		if (recordList == null || recordList.size() == 0) {
			// The rows were already removed, so an empty or null list leaves the table blank and
			// shows a toast.
			showToast(R.string.msg_no_record);
			return;
		}
		// 获得布局填充器
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final int count = recordList.size();
		for (int i = 0; i < count; i++) {
			// 从列表提取1行数据，对画面显示数据进行设定。
			final ClassManage request = recordList.get(i);
			// Inflated with no parent; addView below attaches the row to the table.
			View rowItem = inflater.inflate(R.layout.manage_class_row, null);
			TextView tvName = (TextView) rowItem
					.findViewById(R.id.tv_class_name);
			tvName.setText(request.mClassName);
			// 添加行到表中
			displayList.addView(rowItem);

			// 行的单击事件
			rowItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClassManageMainActivity.this,
							ClassManageDetailActivity.class);
					// Each row's listener holds its own ClassManage, so a tap passes that row's
					// class ID to the detail screen.
					intent.putExtra("ClassID", request.mClassID);
					startActivity(intent);
				}
			});
		}
	}

	// ------------------------------------------------------------------------------
	// 从其他画面返回时的处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case NEW_REQUEST:
			// 1 is the value ClassJoinActivity uses as SUCCESS_CODE; any other result, such as
			// backing out, does not reload.
			if (resultCode == 1) {
				// 启动线程处理
				new Thread(new GetRecordThread()).start();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 当用户按下返回键的时候
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// After finish() is called, the key still goes on to super.onKeyDown below.
			finish();
		}
		// 对焦键和拍照键不处理
		else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			// Returning true consumes the focus and camera keys so nothing else handles them.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens the options menu and then also falls through to super.onKeyDown.
			super.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	// ------------------------------------------------------------------------------
	/**
	 * <p>
	 * 内容摘要 班级列表取得线程
	 */
	private class GetRecordThread implements Runnable {
		// --------------------------------------------------------------------------
		@Override
		/**
		 * <p>
		 * 内容摘要 开始处理数据
		 */
		public void run() {
			// Adds level=3 to the query and clears mListRecord before parsing, so a reload
			// replaces the rows instead of appending to them. Any failure posts GET_RECORD_FAIL.
			try {
				// 进行显示
				showProgress(R.string.msg_data_reading);
				// 从服务器读取班级列表
				String record = HttpSend.get(mRecordGetUrl + "&level=3");
				// 清除数据
				mListRecord.clear();
				// 解析出班级列表
				JsonParse.getClassList(record, mListRecord);
				// 发送显示消息
				myHandler.sendEmptyMessage(GET_RECORD_SUCCESS);
			}
			// 异常处理
			catch (Exception e) {
				// 发送网络出错的信息
				myHandler.sendEmptyMessage(GET_RECORD_FAIL);
				e.printStackTrace();
			}
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * <p>
	 * 内容摘要 从服务器接收到的数据显示。
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		// --------------------------------------------------------------------------
		@Override
		/**
		 * <p>
		 * 内容摘要 开始处理数据
		 */
		public void handleMessage(Message msg) {
			try {
				// Runs on the main thread, so the table can be rebuilt here, and every listed case
				// closes the progress dialog.
				switch (msg.what) {
				// -----------------------------------------------------
				case GET_RECORD_SUCCESS: // 取得班级列表及设置显示数据
					// 班级表显示设定
					updateRecordTable(mListRecord, tlRecord);

					// 进行进度条消除
					hideProgress();
					break;
				// -----------------------------------------------------
				case GET_RECORD_FAIL: // 当数据检索失败
					// 显示提示
					showToast(R.string.msg_can_not_access_server);
					// 进行进度条消除
					hideProgress();
					break;
				// -----------------------------------------------------
				case MSG_NETWORK_EXCEPTION: // 此处放置在发生异常时的代码
					// 进行显示
					showToast(R.string.msg_can_not_access_server);
					// 进行进度条消除
					hideProgress();
					break;
				// -----------------------------------------------------
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// --------------------------------------------------------------------------
	}
	// ------------------------------------------------------------------------------
}
