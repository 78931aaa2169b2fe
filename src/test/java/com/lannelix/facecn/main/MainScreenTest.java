/*
 * Tests the main screen built from stored login state: main grants the camera and storage
 * permissions, writes a logged-in record for the given person and account code into
 * face_attendance, and builds MainActivity. The checks read the visibility of role-specific
 * sections, the ViewFlipper page, the next started activity, toasts and preferences. Further cases
 * change the password and bind children, which ends in a background re-login; add a second school
 * to the Store; take the network down; log out; deny the camera permission; and open the system
 * notices.
 */
package com.lannelix.facecn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.face.TchFaceIdentifyActivity;
import com.lannelix.facecn.stubs.server.Store;
import com.lannelix.facecn.util.HttpSend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its pages by AccountCode, their buttons, settings, re-login and log out. */
public class MainScreenTest extends AppTest {


	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", Context.MODE_PRIVATE);
	}

	/** The main screen as a login of this person leaves it, the permissions granted. */
	private static MainActivity main(String person, int code) {
		// Granted up front so the screen has no permissions to request; the permission test builds
		// the activity without this helper so it can see the request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The token is built as tk + person + _S1 and the user name as 1380000000 plus the
		// person's digit, matching the accounts LoginTest logs in with; for P3 that gives tkP3_S1
		// and 13800000003.
		prefs().edit().putString("HR_TOKEN", "tk" + person + "_S1").putString("EMPLOYEE_ID", person)
				.putInt("ACCOUNT_CODE", code).putString("USER_NAME", "1380000000" + person.substring(1))
				.putString("USER_PASSWORD", "123456").putInt("LOGIN_STATUS", 1)
				.putString("SCHOOL_NAME_TCH", "阳光幼儿园").putString("SCHOOL_CODE_TCH", "100001").commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static int shown(MainActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static String started() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Null when nothing was started; otherwise the class name, consuming that intent from the
		// queue.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void eachRoleSeesItsOwnRequestsAndApprovals() {
		// Code 8 shows the guardian's request and sign-in sections and hides class management,
		// teacher verification and the school section.
		MainActivity guardian = main("P3", 8);
		assertEquals(View.VISIBLE, shown(guardian, R.id.ll_request_3));
		assertEquals(View.GONE, shown(guardian, R.id.ll_request_manage_class));
		assertEquals(View.GONE, shown(guardian, R.id.ll_request_3_2));
		assertEquals(View.VISIBLE, shown(guardian, R.id.ll_ex_sign_in));
		assertEquals(View.GONE, shown(guardian, R.id.ll_teacher_verify));
		assertEquals(View.GONE, shown(guardian, R.id.ll_school));

		// Code 4 shows class management and face update and hides the guardian's sections.
		MainActivity teacher = main("P2", 4);
		assertEquals(View.GONE, shown(teacher, R.id.ll_request_3));
		assertEquals(View.VISIBLE, shown(teacher, R.id.ll_request_manage_class));
		assertEquals(View.GONE, shown(teacher, R.id.ll_ex_sign_in));
		assertEquals(View.VISIBLE, shown(teacher, R.id.ll_face_update));
		assertEquals(View.GONE, shown(teacher, R.id.ll_teacher_verify));
		assertEquals(View.GONE, shown(teacher, R.id.ll_sn_person));

		// Code 2 shows teacher verification and the school code stored under SCHOOL_CODE_TCH.
		MainActivity headmaster = main("P1", 2);
		assertEquals(View.VISIBLE, shown(headmaster, R.id.ll_teacher_verify));
		assertEquals(View.GONE, shown(headmaster, R.id.ll_face_update));
		assertEquals("100001", ((TextView) headmaster.findViewById(R.id.tv_school_code)).getText().toString());
	}

	@Test
	public void theBottomButtonsSwitchPagesAndThePageButtonsOpenTheirScreens() {
		MainActivity a = main("P2", 4);
		ViewFlipper pages = (ViewFlipper) a.findViewById(R.id.vf_main);
		a.findViewById(R.id.btn_main_notice).performClick();
		// The notice button shows the third page, index 2.
		assertEquals(2, pages.getDisplayedChild());
		a.findViewById(R.id.btn_signin_approval).performClick();
		assertEquals(SignInApprovalActivity.class.getName(), started());
		a.findViewById(R.id.btn_main_home).performClick();
		assertEquals(0, pages.getDisplayedChild());
		a.findViewById(R.id.btn_day_report).performClick();
		assertEquals(DayRecordActivity.class.getName(), started());

		// The teacher teaches one class: its face sign-in opens at once for that class.
		a.findViewById(R.id.btn_face_hr_tch).performClick();
		// The start comes only after the class list is fetched, so it is polled for rather than
		// read at once.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(TchFaceIdentifyActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("D3", next[0].getStringExtra("GroupID"));
	}

	@Test
	public void aChangedPasswordStillLogsInAgain() throws Exception {
		MainActivity a = main("P3", 8);
		// The dialog's positive button submits the old password and the new one, typed twice.
		a.findViewById(R.id.btn_reset_password).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.tbOldPassword)).setText("123456");
		((EditText) dialog.findViewById(R.id.tbPassword)).setText("abcdef");
		((EditText) dialog.findViewById(R.id.tbPasswordAgain)).setText("abcdef");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(a.getString(R.string.msg_password_setting_success), waitForToast());

		// Binding a child ends with a background re-login, which stores the guardian's lists.
		ShadowToast.reset();
		a.findViewById(R.id.btn_signin_binding).performClick();
		// The binding screen's result is fed back with code 1, the value of RESULT_FIRST_USER,
		// which sets off the re-login.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), RESULT_FIRST_USER, null);
		// APPID_GDR is empty until the re-login stores it, so its filling marks completion.
		waitFor(() -> !prefs().getString("APPID_GDR", "").isEmpty());
		assertEquals("S1", prefs().getString("APPID_GDR", ""));
		assertEquals("tkP3_S1", prefs().getString("HR_TOKEN_GDR", ""));
		assertEquals("张小明,张小红", prefs().getString("CHILDREN_NAME", ""));
		// The re-login used the new password, which was also stored.
		assertEquals("abcdef", prefs().getString("USER_PASSWORD", ""));
		// The main screen is built again for the new accounts, with no error shown.
		waitFor(() -> ((ViewFlipper) a.findViewById(R.id.vf_main)).getChildCount() == 4);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Defined locally with the value of Activity.RESULT_FIRST_USER.
	 */
	private static final int RESULT_FIRST_USER = 1;

	@Test
	public void aGuardianBoundInASecondSchoolChoosesTheSchoolForFaceSignIn() throws Exception {
		MainActivity a = main("P3", 8);
		// The binding screen binds the guardian to a child of another kindergarten.
		Store.add("schools", new JSONObject().put("AppID", "S2").put("Name", "月亮幼儿园").put("Code", "100002").put("Email", ""));
		Store.add("children", new JSONObject().put("ChildrenID", "C9").put("AppID", "S2").put("DivisionID", "")
				.put("Name", "张小亮").put("CardNo", "B001").put("Gender", 1).put("lodging", 0).put("BindCode", "200101").put("Photo", ""));
		Store.add("guardianChildren", new JSONObject().put("PersonID", "P3").put("ChildrenID", "C9").put("RelateName", "爸爸"));
		a.findViewById(R.id.btn_signin_binding).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), RESULT_FIRST_USER, null);
		// After the re-login, APPID_GDR becomes the comma-joined list S1,S2.
		waitFor(() -> prefs().getString("APPID_GDR", "").equals("S1,S2"));

		a.findViewById(R.id.btn_face_hr_gdr).performClick();
		// With two schools, the guardian sign-in button asks for a school in a dialog with one row
		// each; row 1 is the school just added.
		TableLayout schools = (TableLayout) waitForDialog().findViewById(R.id.tl_record);
		assertEquals(2, schools.getChildCount());
		assertEquals("月亮幼儿园", ((TextView) schools.getChildAt(1).findViewById(R.id.tvClassName)).getText().toString());
	}

	@Test
	public void aClassListThatCannotBeReadEndsItsProgress() {
		MainActivity a = main("P2", 4);
		// The network is down.
		assertEquals(a.getString(R.string.msg_network_exception), offline(() -> {
			a.findViewById(R.id.btn_face_hr_tch).performClick();
			return waitForToast();
		}));
		// After the failure, the progress dialog must be dismissed rather than left showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loggingOutKeepsOnlyThePrivacyConsent() {
		MainActivity a = main("P2", 4);
		a.findViewById(R.id.btn_login_out).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper is idled so that work posted by the confirm click runs before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals(UserLoginActivity.class.getName(), started());
		assertEquals(0, prefs().getInt("LOGIN_STATUS", 0));
		// PrivacyPolicy stays true, while HR_TOKEN and LOGIN_STATUS are cleared.
		assertTrue(prefs().getBoolean("PrivacyPolicy", false));
		assertEquals("", prefs().getString("HR_TOKEN", ""));
	}

	@Test
	public void aDeniedPermissionIsToldAndSystemNoticesClearTheirCount() throws Exception {
		// The device defines the camera permission as a dangerous one, which the user may deny.
		PermissionInfo camera = new PermissionInfo();
		camera.name = android.Manifest.permission.CAMERA;
		camera.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(camera);
		// With the permission denied, the screen launches the permission request as an activity
		// for result; the activity is built directly, not through main.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
		// The counts are preset to nonzero values so that opening the notices screen can be seen
		// to zero them.
		prefs().edit().putInt("SYSTEM_NOTICE_NUM", 2).putInt("NEW_TOPIC_NUM", 1).commit();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The request intent is kept so it can be answered with the framework's names and results
		// extras.
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
				new String[] { android.Manifest.permission.CAMERA })
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { PackageManager.PERMISSION_DENIED });
		// Result code -1 is RESULT_OK; the denial travels in the results array, and the screen
		// reports it with a toast.
		shadowOf(a).receiveResult(request, -1, answer);
		assertEquals("Please grant required permissions.", ShadowToast.getTextOfLatestToast());

		prefs().edit().putString("HR_TOKEN", "tkP2_S1").commit();
		SystemNoticeActivity notices = Robolectric.buildActivity(SystemNoticeActivity.class).setup().get();
		// A default of -1 tells a stored zero apart from a missing key.
		assertEquals(0, prefs().getInt("SYSTEM_NOTICE_NUM", -1));
		assertEquals(0, prefs().getInt("NEW_TOPIC_NUM", -1));
		// The URL loaded into the web view is fetched directly to check that it serves the notice
		// text.
		String page = shadowOf((WebView) notices.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(HttpSend.get(page).contains("元旦放假通知"));
	}
}
