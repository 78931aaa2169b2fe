/*
 * Lets a parent bind a student by entering a numeric binding code and choosing a relation from a
 * list fetched from the server. onCreate starts a background fetch of relation names; a success
 * message to myHandler fills mRelationNames and preselects the first name. The OK button checks
 * both inputs, stores them in mCode and mRelateName, then starts CommitRequestThread, which sends
 * them with the shared token and stores the parsed reply in mResult. Worker threads never touch
 * views directly; they post message codes to myHandler, which updates the UI and, on success,
 * finishes with SUCCESS_CODE.
 */
package com.lannelix.facecn.request_gdr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.model.ChildrenRelation;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.timewheel.StrericWheelAdapter;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import java.util.ArrayList;

/*
 * 绑定学号界面
 */
public class SnBindingActivity extends BaseActivity {
	private String mStrUrl;//绑定URL
	private String mCode;//绑定码
	private String mRelateName;//亲属关系
	private JsonResult mResult;//绑定的返回结果
	private EditText tbCode;//绑定码：界面
	private String mHRToken;//共享的HR_TOKEN

	private String mChildrenRelationGet;//家长和学生关系URL
	private TextView tvChildrenRelation;//亲属关系显示
	private ArrayList<ChildrenRelation> mListType;
	private String mRelationNames[] = null;
	public static final int SUCCESS_CODE=1;//绑定成功时的返回码


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.sn_binding_new);

		// The token comes from shared preferences with an empty default and is URI-encoded into
		// both request URLs built below.
		mHRToken = mSP.getString("HR_TOKEN", "");
		//1、亲属关系选择
		mListType = new ArrayList<ChildrenRelation>();
		tvChildrenRelation = (TextView) findViewById(R.id.tv_sn_children_relation);
		mChildrenRelationGet = "http://203.0.113.10:6080/RelationShip/Query?Token=" + URIencode.encodeURIComponent(mHRToken);
		// The relation list loads off the main thread; it reaches the screen only through a
		// GET_CHILDREN_RELATION_SUCCESS message to myHandler.
		new Thread(new GetChildrenRelationThread()).start();

		//2、绑定码输入
		tbCode = (EditText) findViewById(R.id.et_binding_code);
		tbCode.setInputType(InputType.TYPE_CLASS_NUMBER);

		//Commit按钮，点击提交
		mStrUrl = "http://203.0.113.10:6080/Children/Bind?Token="+URIencode.encodeURIComponent(mHRToken);
		Button btnOK = (Button) findViewById(R.id.btn_ok);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is checked before the relation; either check failing shows a toast and
				// returns before any request starts.
				if (tbCode.getText().toString().isEmpty()) {
					showToast(R.string.msg_binding_code_is_null);
					return;
				}
				mRelateName = tvChildrenRelation.getText().toString();
				if (mRelateName.isEmpty()) {
					showToast(R.string.msg_please_select_relation);
					return;
				}
				showProgress(R.string.msg_commiting);
				// These fields must be set before the thread starts, because CommitRequestThread
				// reads them to build its query.
				mCode = tbCode.getText().toString();
				new Thread(new CommitRequestThread()).start();

				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tbCode.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		//Cancel按钮，点击退出当前界面
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tbCode.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				finish();       //退出
			}
		});

		ImageButton ibtnSelect = (ImageButton) findViewById(R.id.ibtn_sn_children_relation_select);
		ibtnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChildrenRelationSelect();
			}
		});
	}

	//显示亲属关系
	private void updateChildrenRelationControl() {
		// With no names loaded, mRelationNames stays null, which makes the selector button retry
		// the fetch instead of opening a dialog.
		if(mListType==null||mListType.size()==0) return;
		int count = mListType.size();
		mRelationNames = new String[count];
		for(int i=0;i<count;i++)
		{
			mRelationNames[i] = mListType.get(i).mName;
		}
		// Preselecting the first name fills the relation text, so the OK check passes without the
		// user opening the selector.
		tvChildrenRelation.setText(mRelationNames[0]);
	}

	//选择亲属关系
	private void onChildrenRelationSelect()
	{
		//如果未获取到亲属关系，则重试
		if( mRelationNames==null )
		{
			new Thread(new GetChildrenRelationThread()).start();
			return;
		}
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.leave_types, null);	//加载布局
		final WheelView relationWheel = (WheelView)view.findViewById(R.id.leave_type);	//获取布局对象
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setView(view);

		// The wheel lists names in server order and starts at index 0.
		StrericWheelAdapter adapter = new StrericWheelAdapter(mRelationNames);
		relationWheel.setAdapter(adapter);
		relationWheel.setCurrentItem(0);	//默认在第一项开始
		relationWheel.setCyclic(false);//是否可循环
		//可用不同的方式来展现滑轮
		relationWheel.setInterpolator(new AnticipateOvershootInterpolator());

		ad.setTitle(R.string.msg_children_relation);//设置标题

		//确定按钮
		ad.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen name goes into the text view, which the OK handler reads as
				// mRelateName.
				tvChildrenRelation.setText( relationWheel.getCurrentItemValue() );
				dialog.cancel();//关闭Dialog

			}
		});

		//取消按钮
		ad.setNegativeButton(R.string.msg_cancel,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();//关闭Dialog

			}
		});
		ad.show();		//显示Dialog
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private static final int COMMIT_SUCCESS   = 1;
	private static final int COMMIT_FAIL      = 2;

	private static final int GET_CHILDREN_RELATION_SUCCESS = 3;
	private static final int GET_CHILDREN_RELATION_FAIL = 4;
	private static final int MSG_NETWORK_EXCEPTION = 10;

	private Handler myHandler = new MyHandler();//创建一个Handler
	/**
	 * The handler is created during activity construction, so handleMessage runs on the main
	 * thread and may touch views and finish the activity.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case COMMIT_SUCCESS:
					hideProgress();
					showToast(R.string.msg_commit_success);
					Intent intent = new Intent();
					// The result code SUCCESS_CODE (1) with an empty intent tells the caller a
					// binding was made; no extra data is returned.
					setResult(SUCCESS_CODE , intent);//设置返回数据
					SnBindingActivity.this.finish();
					break;
				case COMMIT_FAIL:
					hideProgress();
					// The toast adds the server code and description, e.g. code 5 with description
					// "expired" gives the fail text followed by ":(5)expired".
					showToast(getResources().getString(R.string.msg_commit_fail)+":("+mResult.mCode+")"+mResult.mDesc);
					break;
				case GET_CHILDREN_RELATION_SUCCESS:
					updateChildrenRelationControl();
					break;
				case GET_CHILDREN_RELATION_FAIL:
					// A failed fetch shows nothing; the names stay unloaded and the selector
					// button retries.
					break;
				case MSG_NETWORK_EXCEPTION:
				{
					hideProgress();
					showToast(R.string.msg_network_exception);
					break;
				}
				default:
					break;
			}
		}
	}

	//绑定创建线程
	private class CommitRequestThread implements Runnable {
		//执行线程处理
		@Override
		public void run() {
			try {
				showProgress(R.string.msg_commiting);

				//通过Http提交请求
				String strUrl = mStrUrl+"&BindCode="+URIencode.encodeURIComponent(mCode)+"&RelateName="+URIencode.encodeURIComponent(mRelateName);
				String strResult = HttpSend.get(strUrl);
				//解析Json结果，返回码0表示成功
				mResult = JsonParse.getResult(strResult);
				// Only code 0 counts as success; any other code reports failure, and an exception
				// from the request or the parsing is reported as a network error.
				if (mResult.mCode == 0) {
					myHandler.sendEmptyMessage(COMMIT_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(COMMIT_FAIL);
				}
			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}

	//获取亲属关系线程
	private class GetChildrenRelationThread implements Runnable
	{
		@Override
		public void run() {
			try
			{
				showProgress(R.string.msg_data_reading);

				//通过Http获取亲属关系
				boolean hasCategory = false;
				String strResult = HttpSend.get(mChildrenRelationGet);
				//解析Json结果
				hasCategory = JsonParse.getChildrenRelation(strResult,mListType);
				if (hasCategory) {
					myHandler.sendEmptyMessage(GET_CHILDREN_RELATION_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(GET_CHILDREN_RELATION_FAIL);
				}
			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}finally
			{
				// The finally block hides the progress indicator whether the fetch succeeded,
				// failed or threw.
				hideProgress();
			}
		}
	}
}
