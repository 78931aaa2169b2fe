/*
 * Shuttle management screen: a list filled by ShManamgentAdapter and a return button that closes
 * the screen. The back key also closes it.
 */
package com.lannelix.facecn.request_gdr;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;

/**
 * 班车管理界面
 */
public class ShuttleManagementActivity extends BaseActivity {
	private ListView list_management;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shuttle_management_activity);
		initView();
	}

	private void initView() {
		((Button) findViewById(R.id.btn_return)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list_management = (ListView) findViewById(R.id.list_management);
		// The adapter is created with no data passed in, so the rows come only from
		// ShManamgentAdapter itself.
		list_management.setAdapter(new ShManamgentAdapter());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The event still goes on to super.onKeyDown below.
			this.finish();

		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			// Focus and camera keys are consumed and ignored.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			super.openOptionsMenu(); // 默认的打开菜单的方法。
		}
		return super.onKeyDown(keyCode, event);
	}

}
