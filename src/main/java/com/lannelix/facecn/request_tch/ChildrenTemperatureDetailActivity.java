/*
 * Shows one temperature record passed in by the list screen as the Parcelable extra "RECORD". It
 * fills text views with the child, class, temperature, measurer, time and memo. It also shows the
 * thumbnail the list screen cached, or a default drawable when there is none. The only action is
 * returning, by button or back key, which finishes the activity.
 */
package com.lannelix.facecn.request_tch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.model.Children;
import com.lannelix.facecn.model.ChildrenTemperature;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.util.FileUtil;

import java.util.ArrayList;

//体温详情界面
public class ChildrenTemperatureDetailActivity extends BaseActivity{
	private Context mContext;
	
	String mRecordRevokeUrl ;
	String mRecordCommitUrl;
	
	//获得学生URL
	String mGetChildrenUrl ;
	String mEmployeeID ;
	String mEmployeeName ;
	private int mAccountCode;

	/**
	 * Set from the intent in onCreate and read by initView, so it must be assigned before initView
	 * runs.
	 */
	private ChildrenTemperature mRecord;
	
    private Children mChildren = null;
	
	private String mCommitDesc;
	
	//显示控件
	private TextView tvChildrenName;
	private TextView tvChildrenClass;
	private TextView tvTemperature;
	private TextView tvTeacherName;
	private TextView tvMeasureTime;
	private TextView tvMemo;
	
	//返回按钮
	private Button mBtnHrReturn;
	private Button mBtnRevoke;
	//同意按钮
	private Button mBtnAgree;
	//不同意按钮
	private Button mBtnDisagree;
	
	private JsonResult mResult ;
	
	public static final int SINGLE_REQUEST_CODE = 1;

	// 学生列表
	private ArrayList<Children> mChildrenList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate sits inside the try, so any setup failure ends in showError rather than
		// propagating. That includes a missing record extra, which leaves mRecord null for
		// initView to dereference.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.temperature_detail);
			mContext = this;
			
			//取得体温记录详情
			mRecord = getIntent().getParcelableExtra("RECORD");
			// Defaults to an empty ID when the preferences lack it, just as the account code below
			// defaults to 0.
			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");		
			//取得账户代码
			mAccountCode = mSP.getInt("ACCOUNT_CODE", 0);
			// 取得Token
			String token = mSP.getString("HR_TOKEN", "");

			initView();
		}
		catch(Exception ex){
			showError(ex.getMessage());
		}
	}	
 
	private void initView() {
		tvChildrenName = (TextView) findViewById(R.id.tv_children_name);
		tvChildrenName.setText(mRecord.mChildrenName);

		tvChildrenClass = (TextView) findViewById(R.id.tv_children_class);
		tvChildrenClass.setText(mRecord.mClassName);

		tvTemperature = (TextView) findViewById(R.id.tv_measure_temperature);
		tvTemperature.setText(String.valueOf(mRecord.mTemperature));

		tvTeacherName = (TextView) findViewById(R.id.tv_measure_person);
		tvTeacherName.setText(mRecord.mTeacherName);

		tvMeasureTime = (TextView) findViewById(R.id.tv_request_time);
		tvMeasureTime.setText(mRecord.mDateTime);

		tvMemo = (TextView) findViewById(R.id.tv_measure_memo);
		tvMemo.setText(mRecord.mMemo);


		LinearLayout ll_image = (LinearLayout) findViewById(R.id.layout_children_image);
			// 显示图像
		  if (mRecord.mFaceImageName != null) {
			  ImageView imageView = new ImageView(mContext); 
			  imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			  imageView.setAdjustViewBounds(true);
			  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
			  lp.setMargins( 3, 3, 3, 3 );
			  imageView.setLayoutParams(lp);  
			  Bitmap bm = FileUtil.GetImage(mContext, mRecord.mFaceImageName);
			  imageView.setImageBitmap(bm); 
			  ll_image.addView(imageView);
		  }
		  else{
			  	ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setAdjustViewBounds(true);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				lp.setMargins(3, 3, 3, 3);
				imageView.setLayoutParams(lp);
				
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.children_image);
				imageView.setImageBitmap(bitmap);
				ll_image.addView(imageView); 
		  } 
		mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Same key handling as the list screen: back finishes and still reaches the superclass, focus
	 * and camera are swallowed, and menu opens the options menu.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
				
			case KeyEvent.KEYCODE_FOCUS:
			case KeyEvent.KEYCODE_CAMERA:
				return true;
			case KeyEvent.KEYCODE_MENU:
				super.openOptionsMenu();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume() {
	    super.onResume();
	}
}
