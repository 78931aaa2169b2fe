/*
 * Handles the push SDK's broadcasts. onReceive picks a branch by intent action: a tapped
 * notification opens the login screen, rich-push callbacks and connection changes are logged, and
 * custom messages go to processCustomMessage. processCustomMessage maps the message code to a
 * counter key in the "face_attendance" preferences and increments that counter. It commits the
 * change and then broadcasts a package-local "Notice" intent carrying the code. Because the commit
 * comes before the broadcast, a "Notice" listener that reads the preferences sees the new count,
 * and any exception raised while handling is caught and printed.
 */
package com.lannelix.facecn.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.lannelix.facecn.main.UserLoginActivity;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Log tag shared by every log line this receiver writes.
	 */
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		// May be null when the intent has no extras; branches that read it then throw, and the
		// catch at the end absorbs that.
		Bundle bundle = intent.getExtras();
		
		try {
			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				bundle.getString("cn.jpush.android.REGISTRATION_ID");
			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				//收到自定义消息
				processCustomMessage(context, bundle);
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				//打开通知时跳转到登录界面
				Intent i = new Intent(context, UserLoginActivity.class);
				i.putExtras(bundle);
				// A receiver context is not an Activity, so NEW_TASK is needed for startActivity;
				// CLEAR_TOP drops any activities above an existing login screen in its task so
				// that screen comes to the front.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);

			} else if("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())){
				Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
				
			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				// Defaults to false when the extra is missing.
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			} else {
				Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e){
			// Swallows every Exception after printing the stack trace, including one from a null
			// bundle or message, so none escapes onReceive.
			e.printStackTrace();
		}
	}

	// 接收自定义消息，累加对应类型的通知数量
	private void processCustomMessage(Context context, Bundle bundle) {
		// The message body is a numeric code such as "1" or "21", and each branch below bumps one
		// counter; e.g. code "3" with EXCEPTION_SN_NOTICE_NUM at 4 reads 4 and writes 5. A null
		// message throws on content.equals before anything is stored or broadcast.
		String content = bundle.getString("cn.jpush.android.MESSAGE");

		// Counters persist in this private preferences file between receiver calls; a missing key
		// reads as 0, so the first message of a type stores 1.
		SharedPreferences sp = context.getSharedPreferences("face_attendance", Context.MODE_PRIVATE);
		int total_count = 0;

        if (content.equals("1"))
        {
            total_count = sp.getInt("SYSTEM_NOTICE_NUM", 0);
            total_count++;// 通知数量加1
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("SYSTEM_NOTICE_NUM", total_count);
            // commit writes synchronously, so the new value is stored before the "Notice"
            // broadcast goes out.
            editor.commit();
        }
        else if (content.equals("2"))
        {
            total_count = sp.getInt("SN_NOTICE_NUM", 0);
            total_count++;// 通知数量加1
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("SN_NOTICE_NUM", total_count);
            editor.commit();
        }
        else if (content.equals("3"))
        {
            total_count = sp.getInt("EXCEPTION_SN_NOTICE_NUM", 0);
            total_count++;// 通知数量加1
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("EXCEPTION_SN_NOTICE_NUM", total_count);
            editor.commit();
        }
        else if (content.equals("4"))
        {
            total_count = sp.getInt("FACE_ENROLL_NOTICE_NUM", 0);
            total_count++;// 通知数量加1
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("FACE_ENROLL_NOTICE_NUM", total_count);
            editor.commit();
        }
        else if (content.equals("5"))
        {
            total_count = sp.getInt("EXCEPTION_TEMP_NOTICE_NUM", 0);
            total_count++;// 通知数量加1
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("EXCEPTION_TEMP_NOTICE_NUM", total_count);
            editor.commit();
        }
        else if (content.equals("21")||content.equals("22"))
        {
            total_count = sp.getInt("JOIN_CLASS_BUS_NOTICE_NUM", 0);
            total_count++;// 通知数量加1
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("JOIN_CLASS_BUS_NOTICE_NUM", total_count);
            editor.commit();
        }
        else if (content.equals("25"))
        {
            total_count = sp.getInt("TEACHER_VERIFY_NOTICE_NUM", 0);
            total_count++;// 通知数量加1
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("TEACHER_VERIFY_NOTICE_NUM", total_count);
            editor.commit();
        }
        else if (content.equals("11"))
        {
            total_count = sp.getInt("EXCEPTION_SN_FINISH_NOTICE_NUM", 0);
            total_count++;// 通知数量加1
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("EXCEPTION_SN_FINISH_NOTICE_NUM", total_count);
            editor.commit();
        }
        else if (content.equals("12"))
        {
            total_count = sp.getInt("FACE_ENROLL_FINISH_NOTICE_NUM", 0);
            total_count++;// 通知数量加1
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("FACE_ENROLL_FINISH_NOTICE_NUM", total_count);
            editor.commit();
        }
        else if (content.equals("23"))
        {
            total_count = sp.getInt("MANAGE_CLASS_FINISH_NOTICE_NUM", 0);
            total_count++;// 通知数量加1
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("MANAGE_CLASS_FINISH_NOTICE_NUM", total_count);
            editor.commit();
        }
         else if (content.equals("24"))
        {
            total_count = sp.getInt("MANAGE_BUS_FINISH_NOTICE_NUM", 0);
            total_count++;// 通知数量加1
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("MANAGE_BUS_FINISH_NOTICE_NUM", total_count);
            editor.commit();
        }
        else if (content.equals("26"))
        {
            total_count = sp.getInt("TEACHER_VERIFY_FINISH_NOTICE_NUM", 0);
            total_count++;// 通知数量加1
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("TEACHER_VERIFY_FINISH_NOTICE_NUM", total_count);
            editor.commit();
        }
        else if (content.equals("28"))
        {
            total_count = sp.getInt("NEW_TOPIC_NUM", 0);
            total_count++;// 通知数量加1
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("NEW_TOPIC_NUM", total_count);
            editor.commit();
        }

		// Unrecognised codes fall through with no counter change, but the broadcast below is
		// still sent.
		//发送广播到界面,修改标签显示数字
		Intent intent = new Intent();
		intent.setAction("Notice");
		// Limits delivery to receivers inside this app's own package.
		intent.setPackage(context.getPackageName());
		// Carries the unchanged message code, also for codes that matched no counter.
		intent.putExtra("Content",content);
		context.sendBroadcast(intent);
	}

}
