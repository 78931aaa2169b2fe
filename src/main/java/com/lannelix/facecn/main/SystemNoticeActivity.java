/*
 * Shows the school notice page: it zeroes two unread counters in the shared preferences, makes the
 * return button close the screen, and loads the page in a WebView with the stored token as a query
 * parameter.
 */
package com.lannelix.facecn.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;
import com.lannelix.facecn.util.URIencode;

/**
 * 系统通知：显示学校的系统通知页面，并清除系统通知消息条数。
 */
public class SystemNoticeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_notice_view);

		// 推送“1”与“28”分别计入两个条数，阅读后一并清零
		SharedPreferences.Editor editor = mSP.edit();
		editor.putInt("SYSTEM_NOTICE_NUM", 0);
		editor.putInt("NEW_TOPIC_NUM", 0);
		editor.commit();

		findViewById(R.id.btn_hr_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.web_view);
		// The token is percent-encoded so that reserved characters such as & or + cannot break the
		// query string.
		webView.loadUrl("http://203.0.113.10:6080/Notice/Page?Token="
				+ URIencode.encodeURIComponent(mSP.getString("HR_TOKEN", "")));
	}
}
