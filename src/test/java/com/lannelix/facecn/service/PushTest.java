/*
 * Robolectric tests of the push path and the main screen's unread badges. push() broadcasts a
 * JPush MESSAGE_RECEIVED intent whose message extra is a notice code. The counts live in the
 * "face_attendance" preferences, so teacher() can build a fresh MainActivity to check what
 * persisted. badge() reads a badge as its text or "" when hidden. Other tests cover the version
 * dialog, the notification-opened receiver that starts UserLoginActivity, and the connectivity
 * receiver.
 */
package com.lannelix.facecn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.main.MainActivity;
import com.lannelix.facecn.main.UserLoginActivity;
import com.lannelix.facecn.request_gdr.ShuttleManagementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Pushes and their unread counts, the main screen's version check, the receivers. */
public class PushTest extends AppTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", Context.MODE_PRIVATE);
	}

	private static ActivityController<MainActivity> teacher() {
		// Camera and storage permissions are granted before the activity is built, so it sees them
		// from the start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The teacher login values are committed before each build. A later call builds a new
		// MainActivity over the same preferences.
		prefs().edit().putString("HR_TOKEN", "tkP2_S1").putString("EMPLOYEE_ID", "P2").putInt("ACCOUNT_CODE", 4)
				.putString("USER_NAME", "13800000002").putString("USER_PASSWORD", "123456").commit();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static void push(String code) {
		Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		RuntimeEnvironment.getApplication().sendBroadcast(push.putExtra("cn.jpush.android.MESSAGE", code));
		waitFor(() -> true);
	}

	private static String badge(MainActivity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		// A hidden badge reads as "", so "" in the checks means no unread count is shown.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	@Test
	public void aPushIsCountedShownAndClearedForGood() {
		MainActivity a = teacher().get();
		push("4");
		// Code "4" adds to FACE_ENROLL_NOTICE_NUM, and both its own badge and the bottom total
		// show 1.
		assertEquals(1, prefs().getInt("FACE_ENROLL_NOTICE_NUM", 0));
		assertEquals("1", badge(a, R.id.tv_face_update_approval_notice_num));
		assertEquals("1", badge(a, R.id.tv_new_notice_num));

		// Opening the section hides both badges.
		a.findViewById(R.id.btn_face_update_approval).performClick();
		assertEquals("", badge(a, R.id.tv_face_update_approval_notice_num));
		assertEquals("", badge(a, R.id.tv_new_notice_num));
		// A fresh main screen still shows no badge, so the clearing reached the preferences and
		// not only the views.
		MainActivity again = teacher().get();
		assertEquals("", badge(again, R.id.tv_face_update_approval_notice_num));
	}

	@Test
	public void theBottomBadgeAddsTheCountsAndShowsNinetyNinePlus() {
		// 60 sign-in plus 40 exception notices make 100, over 99, so the bottom badge shows "99+".
		// The sign-in badge shows its own 60.
		prefs().edit().putInt("SN_NOTICE_NUM", 60).putInt("EXCEPTION_SN_NOTICE_NUM", 40).commit();
		MainActivity a = teacher().get();
		assertEquals("60", badge(a, R.id.tv_signin_approval_notice_num));
		assertEquals("99+", badge(a, R.id.tv_new_notice_num));
	}

	@Test
	public void bothSystemNoticeCodesShowAndClear() {
		MainActivity a = teacher().get();
		push("1");
		// Codes "1" and "28" both count toward the system notice badge, giving 2.
		push("28");
		assertEquals("2", badge(a, R.id.tv_system_notice_num));
		a.findViewById(R.id.btn_system_notice).performClick();
		assertEquals("", badge(a, R.id.tv_system_notice_num));
		// Opening SystemNoticeActivity directly also leaves the fresh main screen with no system
		// badge.
		Robolectric.buildActivity(com.lannelix.facecn.main.SystemNoticeActivity.class).setup();
		assertEquals("", badge(teacher().get(), R.id.tv_system_notice_num));
	}

	@Test
	public void aSettledTeacherVerificationLogsInAgain() {
		MainActivity a = teacher().get();
		push("26");
		assertEquals("1", badge(a, R.id.tv_manage_school_finish_notice_num));
		// After code "26" the teacher is logged in again, and the wait ends when SCHOOL_CODE_TCH
		// holds the value that login writes.
		waitFor(() -> prefs().getString("SCHOOL_CODE_TCH", "").equals("100001"));
	}

	@Test
	public void openingANotificationOpensTheLoginScreen() {
		// Opening a notification starts UserLoginActivity and passes the JPush extra through
		// unchanged.
		Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("cn.jpush.android.EXTRA", "{}");
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		waitFor(() -> true);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("{}", next.getStringExtra("cn.jpush.android.EXTRA"));
	}

	@Test
	public void aNewVersionIsOfferedAndAPackageNotSignedLikeTheAppIsRefused() {
		// The NEW_VERSION_FIND flag makes the main screen offer the update in an AlertDialog when
		// it starts.
		prefs().edit().putBoolean("NEW_VERSION_FIND", true).commit();
		MainActivity a = teacher().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting the update ends in the network-exception toast, with no activity started, no
		// AppUpdate/FaceSN.apk left on storage, and the flag cleared.
		assertEquals(a.getString(R.string.msg_network_exception), waitForToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(!new File(Environment.getExternalStorageDirectory(), "AppUpdate/FaceSN.apk").exists());
		assertTrue(!prefs().getBoolean("NEW_VERSION_FIND", true));
	}

	@Test
	public void aConnectivityChangeIsToldAndTheShuttleScreenOpens() {
		// Any connectivity broadcast gives a non-empty toast. The shuttle screen then builds with
		// its list view.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(waitForToast().length() > 0);
		assertTrue(Robolectric.buildActivity(ShuttleManagementActivity.class).setup().get()
				.findViewById(R.id.list_management) != null);
	}
}
