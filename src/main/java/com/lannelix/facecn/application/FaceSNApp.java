/*
 * Starts the JPush push SDK, with debug logging off, when the application process is created, so
 * push setup happens before any activity runs.
 */
package com.lannelix.facecn.application;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class FaceSNApp extends Application {

	private Context mContext;
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}

}
