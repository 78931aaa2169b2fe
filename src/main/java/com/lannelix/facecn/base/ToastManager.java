/*
 * Shows long, centred toasts and drops a repeat of the same text shown within the last four
 * seconds. Both overloads lock on the class. The resource-id form resolves its string first, so a
 * resource id and its literal text share one timestamp entry in the map.
 */
package com.lannelix.facecn.base;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一化管理Toast。
 * 
 * 思路就是如果同一内容的Toast距上次显示超过一定时间就显示，否则丢弃。
 */
public final class ToastManager {

	private static final int DURATION = 4000;
	private static final Map<Object, Long> sLastShown = new HashMap<Object, Long>();

	private ToastManager() {
	}

	/**
	 * Example: text shown at 1000 ms. A call at 4500 finds 1000 + 4000 = 5000, which is not below
	 * 4500, so it is recent and dropped. A call at 5001 is shown.
	 */
	private static boolean isRecent(Object key) {
		Long lastShow = sLastShown.get(key);
		if (lastShow == null) {
			return false;
		}

		long curTime = System.currentTimeMillis();
		if (lastShow + DURATION < curTime) {
			return false;
		}

		return true;
	}

	public synchronized static void show(Context context, int resid) {
		if (context == null) {
			throw new NullPointerException("context");
		}

		String text = context.getString(resid);
		show(context, text);
	}

	public synchronized static void show(Context context, String text) {
		if (context == null) {
			throw new NullPointerException("context");
		}

		if (isRecent(text)) {
			return;
		}

		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 10, 10);
		toast.show();

		long curTime = System.currentTimeMillis();
		// The time is recorded only when the toast was actually shown, so a dropped repeat does
		// not extend the quiet period.
		sLastShown.put(text, curTime);
	}
}
