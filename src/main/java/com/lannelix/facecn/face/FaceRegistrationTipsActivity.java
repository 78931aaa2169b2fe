/*
 * Shows a tips screen before face enrollment. When the user taps the image, the text or the
 * surrounding layout, it launches an enrollment activity chosen from the IsFlag and IsFirst extras
 * passed in. The extras read in onCreate are kept in fields and partly forwarded to the chosen
 * enrollment screen, which is started for result. When that screen answers with
 * GdrFaceEnrollActivity.RESULT_CODE, the result and its data are passed back to this screen's
 * caller and this screen closes.
 */
package com.lannelix.facecn.face;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;

public class FaceRegistrationTipsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView img;
	private TextView txtView;
	private RelativeLayout relativeLayout;

	private boolean isHaveEnroll = false;

	/**
	 * Request code used both to start enrollment and to recognise its reply in onActivityResult.
	 */
	private static int FACE_ENROLL = 1;
	private boolean isFlag = false;

	private String mPersonID;
	private boolean mIsNeedFaceID = false;
	private String mEmployeeID;
	private String mEmployeeName;

	private boolean mIsParent = false;
	private boolean mIsFirst = false;

	private ImageButton btn_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.face_registration_tips_activity);
		Intent intent = getIntent ();
		mPersonID = intent.getStringExtra ("IOSPersonID");
		// Read from the same "IsFirst" extra as mIsFirst below, so both fields hold the same
		// value.
		mIsNeedFaceID = intent.getBooleanExtra ("IsFirst", false);

		isFlag = intent.getBooleanExtra ("IsFlag", false);

		mEmployeeID = intent.getStringExtra ("ChildrenID");
		mEmployeeName = intent.getStringExtra ("ChildrenName");

		mIsParent = intent.getBooleanExtra ("IsParentSide", false);
		mIsFirst = intent.getBooleanExtra ("IsFirst", false);

		initView ();
	}

	private void initView() {
		relativeLayout = (RelativeLayout) findViewById (R.id.rll_start_registration);
		img = (ImageView) findViewById (R.id.img_start_registration);
		txtView = (TextView) findViewById (R.id.txt_start_registration);

		btn_return = (ImageButton) findViewById (R.id.btn_return);

		relativeLayout.setOnClickListener (this);
		img.setOnClickListener (this);
		txtView.setOnClickListener (this);

		btn_return.setOnClickListener (this);

	}

	public void onClick(View v) {

		int vid = v.getId ();
		switch (vid) {
		// 返回
			case R.id.btn_return:
			finish ();
			break;

			case R.id.img_start_registration:
			case R.id.rll_start_registration:
			case R.id.txt_start_registration: {

				Intent intent = new Intent ();

				// IsFlag set without IsFirst opens the teacher enrollment screen with the child's
				// ID, name and person ID. IsFirst without IsFlag opens that screen in teacher-side
				// first-time mode, adding IsParentSide only when that extra was true. Neither flag
				// opens GdrFaceEnrollActivity.
				if (isFlag && !mIsFirst) {
					intent.setClass (this, TchFaceEnrollActivity.class);
					intent.putExtra ("IsFirst", mIsNeedFaceID);
					intent.putExtra ("ChildrenID", mEmployeeID);
					intent.putExtra ("ChildrenName", mEmployeeName);
					intent.putExtra ("IOSPersonID", mPersonID);
				} else if (!isFlag && mIsFirst) {
					intent.setClass (this, TchFaceEnrollActivity.class);
					intent.putExtra ("IsFirst", true);
					intent.putExtra ("TEACHER_SIDE", true);
					if (mIsParent) {
						intent.putExtra ("IsParentSide", true);
					}

				} else if (!isFlag && !mIsFirst) {
					intent.setClass (this, GdrFaceEnrollActivity.class);
					intent.putExtra ("mFaceRegistrationTips", true);

				}
				startActivityForResult (intent, FACE_ENROLL);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result code leaves this screen open, so the user can start
		// enrollment again from the tips.
		if (requestCode == FACE_ENROLL && resultCode == GdrFaceEnrollActivity.RESULT_CODE) {
			setResult (resultCode, data);
			finish ();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes the screen here, then still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish ();
		}

		return super.onKeyDown (keyCode, event);
	}
}
