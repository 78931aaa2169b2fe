/*
 * Shows every grade with its classes as an expandable checkbox list, lets the teacher tick
 * classes, and submits a join request for the ticked ones. onCreate builds the two request URLs
 * from the saved token and starts GetRecordThread, which fills mGradeList from the server and
 * posts a message to MyHandler. The handler runs updateView on the main thread, which copies the
 * grades into parentList and childData and attaches MyAdapter. Tick state is kept as "Yes"/"No"
 * strings in those maps, which the listeners, the adapter and CommitRequestThread all share; the
 * thread turns ticked rows back into class IDs by their positions in mGradeList. Coming back from
 * ClassNewActivity with SUCCESS_CODE reloads the list and marks the screen so the caller is told
 * something changed.
 */
package com.lannelix.facecn.request_tch;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.base.ToastManager;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.GradeManage;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ClassJoinActivity extends BaseActivity {
	// //////////////////////////////////////////
	// 常量定义
	// 取得年级班级列表成功
	private static final int GET_RECORD_SUCCESS = 1;
	// 取得年级班级列表失败
	private static final int GET_RECORD_FAIL = 2;
	// 提交加入班级申请成功
	private static final int COMMIT_REQUEST_SUCCESS = 3;
	// 提交加入班级申请失败
	private static final int COMMIT_REQUEST_FAIL = 4;
	// 数据通信异常
	private static final int MSG_NETWORK_EXCEPTION = 5;
	// 还没有选择班级提示
	private static final int PLEASE_SELECT_PROMPT = 6;
	// 调用子画面的 int 值
	public static final int NEW_REQUEST = 3;
	/**
	 * Result code returned on finish after a commit or a new class succeeded; onActivityResult
	 * also compares ClassNewActivity's result code against it.
	 */
	public static final int SUCCESS_CODE = 1;
	// //////////////////////////////////////////
	// 变量定义
	// 年级班级列表取得网址
	private String mRecordGetUrl;
	// 加入班级申请提交网址
	private String mCommitUrl;
	// 环境的对象的 保存
	private Context context = this;
	// 年级列表
	private ArrayList<GradeManage> mGradeList = new ArrayList<GradeManage>();
	// 取得请求后的结果
	private JsonResult mResult;
	// /////////////////////////////////////////
	// 控件定义
	// 可展开列表
	private ExpandableListView exListView;
	// 适配器
	private MyAdapter adapter;
	// list 表示的第一阶
	private List<Map<String,String>> parentList = new ArrayList<Map<String,String>>();
	// list 表示的第二阶
	private List<List<Map<String,String>>> childData = new ArrayList<List<Map<String,String>>>();
	// 分组的记录的变数
	private HashSet<String> hashSet;
	// //////////////////////////////////////////
	// 进行状态显示
	private ProgressDialog mProgressDialog;
	// 选中的班级ID
	private String mClassID;
	// 令牌
	private String mToken = "";
	// 跳转画面结果
	private boolean mIsSuccessful = false;
	/**
	 * Built while the activity is constructed on the main thread, so messages posted from the
	 * worker threads are handled there, where updateView and the dialogs may touch views.
	 */
	private Handler myHandler = new MyHandler();
	// //////////////////////////////////////////
	@Override
	// 活动创建时的处理
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up the buttons and exListView.
		setContentView(R.layout.class_join);
		// ////////////////////////////////
		// 控件定义
		initView();
		// ////////////////////////////////
		// 取得保存的令牌
		mToken = mSP.getString("HR_TOKEN", "");
		// 组加入班级提交网址
		mCommitUrl = "http://203.0.113.10:6080/Teacher/JoinClass?Token="
				+ URIencode.encodeURIComponent(mToken);
		// 组年级班级列表取得网址
		mRecordGetUrl = "http://203.0.113.10:6080/Division/GetAllDivision?Token="
				+ URIencode.encodeURIComponent(mToken);
		// 启动线程处理
		new Thread(new GetRecordThread()).start();
	}

	@Override
	// 进行进度条显示
	protected void showProgress(int textResID) {
		// Resolves the string resource and delegates, so both overloads share the same dialog
		// handling.
		showProgress(getString(textResID));
	}

	@Override
	// 进行进度条显示
	protected void showProgress(final String messageText) {
		// Both steps run on the main thread in call order, so the old dialog is dismissed before
		// mProgressDialog is pointed at the new one.
		hideProgress();
		// The dialog is created on the main thread because the worker threads call this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialog = ProgressDialog.show(ClassJoinActivity.this,
						"", messageText);
			}
		});
	}

	@Override
	// 进度条消除
	protected void hideProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				// mProgressDialog is null until showProgress has run once.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			}
		});
	}

	@Override
	// 显示提示
	protected void showToast(int textResID) {
		showToast(getString(textResID));
	}

	@Override
	// 显示提示
	protected void showToast(final String messageText) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastManager.show(ClassJoinActivity.this, messageText);

			}
		});
	}

	/**
	 * Called from MyHandler after a successful load; with no grades it only shows a toast and does
	 * not attach an adapter or listeners.
	 */
	@SuppressLint("InflateParams")
	// 进行画面更新
	private void updateView() {
		// 检查年级数据
		if (mGradeList == null || mGradeList.size() == 0) {
			showToast(R.string.msg_no_record);
			return;
		}
		//数据的显示
		initData();
		// 设置事件监听器
		setListener();
	}

	// 设置事件监听器
	private void setListener() {
		// 组展开时重置选中记录
		exListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					// 组展开列表
					public void onGroupExpand(int groupPosition) {
						// Expanding any group starts a new, empty set for counting ticked
						// children; ticks made before the expand are not in it.
						hashSet = new HashSet<String>();
					}
				});
		exListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false lets the list do its default expand or collapse when a group is
				// tapped.
				return false;
			}
		});
		exListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Flips the tapped class between "No" and "Yes" and keeps hashSet in step, adding
				// or removing one key per tick.
				Map<String,String> map = childData.get(groupPosition).get(childPosition);
				if ("No".equals(map.get("isChecked"))) {
					map.put("isChecked", "Yes");
					// The key is a fixed prefix followed by the child position.
					hashSet.add("\u95ab\u590a\u757e" + childPosition);
				} else {
					map.put("isChecked", "No");
					// The key is removed only when it is present.
					if (hashSet.contains("\u95ab\u590a\u757e" + childPosition)) {
						hashSet.remove("\u95ab\u590a\u757e" + childPosition);
					}
				}
				System.out.println("\u95ab\u590a\u757e\u9428\u52ef\u66b1\u6434\ufffd=1" + hashSet.size());
				System.out.println("\u95ab\u590a\u757e\u9428\u52ef\u66b1\u6434\ufffd=2" + childData.get(groupPosition).size());
				// The group tick follows the set size: for a grade with 3 classes, ticking all 3
				// gives a size of 3 and marks the group "Yes"; unticking one drops the size to 2
				// and sets it back to "No".
				if (hashSet.size() == childData.get(groupPosition).size()) {
					parentList.get(groupPosition).put("isGroupCheckd", "Yes");
				} else {
					parentList.get(groupPosition).put("isGroupCheckd", "No");
				}
				// Rebinds the rows so the child and group checkboxes show the changed maps.
				adapter.notifyDataSetChanged();
				// Returning false keeps the default child click handling.
				return false;
			}
		});
	}

	/**
	 * Appends to parentList and childData without clearing them, so a reload must clear them
	 * first. Index i in both lists matches grade i in mGradeList, and index j matches class j,
	 * which CommitRequestThread relies on.
	 */
	private void initData() {
		for (int i = 0; i < mGradeList.size(); i++) {
			Map<String,String> parentMap = new HashMap<String,String>();
			// The label is the grade name, then the class count and the prompt text in brackets;
			// for example, a grade with 4 classes shows its name followed by "(4", the prompt and
			// ")".
			parentMap.put("groupText", mGradeList.get(i).mGradeName + "("
					+ mGradeList.get(i).mClassList.size() + getResources().getString(R.string.msg_class_number_prompt) + ")");
			// The key is spelled "isGroupCheckd" here, in the child click listener and in the
			// adapter, and all three must match.
			parentMap.put("isGroupCheckd", "No");
			parentList.add(parentMap);
			List<Map<String,String>> childList = new ArrayList<Map<String,String>>();
			for (int j = 0; j < mGradeList.get(i).mClassList.size(); j++) {
				Map<String,String> childMap = new HashMap<String,String>();
				childMap.put("childItem", mGradeList.get(i).mClassList.get(j).mClassName);
				childMap.put("isChecked", "No");
				childList.add(childMap);
			}
			childData.add(childList);
		}
		// 使用 listview 的 ADAPTER
		adapter = new MyAdapter();
		// listview 设置 ADAPTER
		exListView.setAdapter(adapter);

		// Opens the first grade when there is at least one.
		if (parentList.size() != 0) {
			exListView.expandGroup(0);
		}
		// A new set of ticked-child keys; the child click listener adds to it, so it must exist
		// before any child is tapped.
		hashSet = new HashSet<String>();
	}

	private void initView() {
		// 返回按钮
		Button btnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		// 设定监听器
		btnHrReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns SUCCESS_CODE only if a commit or a new class succeeded in this session;
				// otherwise the caller gets the default result.
				if (mIsSuccessful) {
					Intent intent = new Intent();
					setResult(SUCCESS_CODE, intent);
				}
				finish();
			}
		});
		// 新申请按钮
		Button btnRequestNew = (Button) findViewById(R.id.btn_request_new);
		btnRequestNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 画面跳转
				Intent intent = new Intent(ClassJoinActivity.this,
						ClassNewActivity.class);// 设置意图对象
				// The result arrives in onActivityResult under NEW_REQUEST.
				startActivityForResult(intent, NEW_REQUEST);
			}
		});
		// 提交
		TextView btnCommit = (TextView) findViewById(R.id.tv_button_class_join);
		btnCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 启动线程处理
				new Thread(new CommitRequestThread()).start();
			}
		});
		//绑定列表
		exListView = (ExpandableListView) findViewById(R.id.exlistview);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case NEW_REQUEST:
			if (resultCode == SUCCESS_CODE) {
				// 列表类清除
				mGradeList.clear();
				// Clearing these together with mGradeList keeps the three lists aligned. initData
				// then attaches an empty adapter until GetRecordThread refills mGradeList and
				// updateView rebuilds the rows.
				parentList.clear();
				childData.clear();
				//画面刷新
				// 数据的显示
				initData();
				// 设置事件监听器
				setListener();
				// 启动线程处理
				new Thread(new GetRecordThread()).start();
				// Lets the return button report SUCCESS_CODE to the caller.
				mIsSuccessful = true;
			}
			break;
		}
	}

	// ------------------------------------------------------------------------------
	private class MyAdapter extends BaseExpandableListAdapter {
		@Override
		// 返回父亲List集合的组物体中的1个
		public Object getGroup(int groupPosition) {
			return parentList.get(groupPosition);
		}

		@Override
		// 取得父类list集合的对象数
		public int getGroupCount() {
			return parentList.size();
		}

		@Override
		// 获得父级的id
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		// 返回组视图
		public View getGroupView(final int groupPosition,
				final boolean isExpanded, View convertView, ViewGroup parent) {
			// No view is built when there are no groups.
			if (parentList.size() == 0) {
				return null;
			}
			ViewHolder holder = null;
			// A recycled view brings its holder in the tag; child views are looked up only when a
			// row is newly inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.group_item, null);
				holder.groupText = (TextView) convertView
						.findViewById(R.id.id_group_text);
				holder.groupBox = (CheckBox) convertView
						.findViewById(R.id.id_group_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//界面显示
			holder.groupText.setText(parentList.get(groupPosition).get("groupText"));
			final String isGroupCheckd = parentList.get(groupPosition).get(
					"isGroupCheckd");
			// Any value other than "No" shows as ticked.
			if ("No".equals(isGroupCheckd)) {
				holder.groupBox.setChecked(false);
			} else {
				holder.groupBox.setChecked(true);
			}
			//按钮点击事件
			holder.groupBox.setOnClickListener(new OnClickListener() {

				// isExpanded and isGroupCheckd are the values captured when this row was bound.
				// The click toggles expansion, then sets every class map in the grade to the new
				// state. notifyDataSetChanged rebinds the row with a new listener that holds fresh
				// values.
				@Override
				public void onClick(View v) {
					// 选择复选框实例的类
					CheckBox cb = (CheckBox) v
							.findViewById(R.id.id_group_checkbox);
					if (!isExpanded) {
						exListView.expandGroup(groupPosition);
					} else {
						exListView.collapseGroup(groupPosition);
					}
					if ("No".equals(isGroupCheckd)) {
						// Ticking always leaves the group open, even if the toggle above just
						// collapsed it, so the newly ticked classes can be seen.
						exListView.expandGroup(groupPosition);
						cb.setChecked(true);
						parentList.get(groupPosition).put("isGroupCheckd", "Yes");
						List<Map<String,String>> list = childData.get(groupPosition);
						for (Map<String,String> map : list) {
							map.put("isChecked", "Yes");
						}
					} else {
						cb.setChecked(false);
						parentList.get(groupPosition).put("isGroupCheckd", "No");
						List<Map<String,String>> list = childData.get(groupPosition);
						for (Map<String,String> map : list) {
							map.put("isChecked", "No");
						}
					}
					// Redraws the group and its child checkboxes from the updated maps.
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		@Override
		// 返回当前子项的特定数据
		public Object getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		// 返回子项的id
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are their positions within the group, and group ids are their positions
			// too.
			return childPosition;
		}

		@Override
		// 返回一个子项的视图
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.listview_item,
						null);
				holder.childText = (TextView) convertView
						.findViewById(R.id.id_text);
				holder.childBox = (CheckBox) convertView
						.findViewById(R.id.id_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.childText.setText(childData.get(groupPosition)
					.get(childPosition).get("childItem"));
			// Any value other than "No" shows as ticked, the same rule the group row uses.
			if ("No".equals(childData.get(groupPosition).get(childPosition)
					.get("isChecked"))) {
				holder.childBox.setChecked(false);
			} else {
				holder.childBox.setChecked(true);
			}
			return convertView;
		}
		@Override
		// 孩子返回的集合的数目
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	// 视图持有者
	private class ViewHolder {
		// 组项的 textview
		TextView groupText;
		/**
		 * A group row's holder fills only groupText and groupBox, and a child row's holder fills
		 * only childText and childBox.
		 */
		CheckBox groupBox;
		TextView childText;
		CheckBox childBox;
	}
	// ------------------------------------------------------------------------------
	/**
	 * <p>
	 * 内容摘要 年级班级列表取得线程
	 */
	private class GetRecordThread implements Runnable {
		// --------------------------------------------------------------------------
		@Override
		/**
		 * <p>
		 * 内容摘要 开始处理数据
		 */
		public void run() {
			// Any exception from the request or the parsing posts GET_RECORD_FAIL instead of the
			// success message.
			try {
				// 进行显示
				showProgress(R.string.msg_data_reading);
				// 从服务器读取年级班级列表
				String record = HttpSend.get(mRecordGetUrl);
				// 解析出年级班级列表
				JsonParse.getGradeClassList(record, mGradeList);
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
	 * 内容摘要 加入班级申请提交线程
	 */
	private class CommitRequestThread implements Runnable {
		// --------------------------------------------------------------------------
		@Override
		/**
		 * <p>
		 * 内容摘要 开始处理数据
		 */
		public void run() {
			try {
				// The ID list is rebuilt from the current ticks on every commit.
				mClassID = "";
				// 进行进度条显示
				showProgress(R.string.msg_commiting);
				// 拼接选中的班级ID
				for (int i = 0; i < childData.size(); i++) {
					List<Map<String,String>> list = childData.get(i);
					for (int j = 0; j < list.size(); j++) {
						// The class ID is read from the same (i, j) position in mGradeList, so
						// childData must have been built from mGradeList in the same order.
						if (list.get(j).get("isChecked") == "Yes") {
							// Each ID is followed by a comma; for example, ticked classes 12 and
							// 15 give "12,15,".
							mClassID += mGradeList.get(i).mClassList.get(j).mClassID + ",";
						}
					}
				}
				// With nothing ticked, only a prompt is shown and no request is sent. A reply code
				// of 0 counts as success and sets mIsSuccessful; any other code keeps mResult for
				// the failure toast.
				if (mClassID.isEmpty()) {
					myHandler.sendEmptyMessage(PLEASE_SELECT_PROMPT);
				} else {
					// 组提交网址
					String url = mCommitUrl + "&ClassID=" + mClassID;
					// 与服务器通信
					String result = HttpSend.get(url);
					// 解析出返回结果
					mResult = JsonParse.getResult(result);
					// 判断返回码
					if (mResult.mCode == 0) {
						// 发送成功消息
						myHandler.sendEmptyMessage(COMMIT_REQUEST_SUCCESS);
						// 跳转画面结果
						mIsSuccessful = true;
					} else {
						// 发送失败消息
						myHandler.sendEmptyMessage(COMMIT_REQUEST_FAIL);
					}
				}
			}
			// 异常处理
			catch (Exception e) {
				// 发送网络出错的信息
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				// Any exception during the commit, including from parsing the reply, ends here.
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
				// Runs on the main thread, and every listed case closes the progress dialog.
				switch (msg.what) {
				// -----------------------------------------------------
				case GET_RECORD_SUCCESS: // 取得年级班级列表及设置显示数据
					// 画面显示设定
					updateView();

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
				case COMMIT_REQUEST_SUCCESS: // 提交加入班级申请成功
					// 进行进度条消除
					hideProgress();
					showToast(R.string.msg_commit_success);
					break;
				// -----------------------------------------------------
				case COMMIT_REQUEST_FAIL: // 提交加入班级申请失败
					// 进行进度条消除
					hideProgress();
					// Uses the mResult that CommitRequestThread stored before it posted this
					// message.
					showToast(getResources().getString(R.string.msg_commit_fail) + ":("
							+ mResult.mCode + ")" + mResult.mDesc);
					break;
				// -----------------------------------------------------
				case PLEASE_SELECT_PROMPT:
					// 进行进度条消除
					hideProgress();
					showToast(R.string.msg_please_select_join_class);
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
