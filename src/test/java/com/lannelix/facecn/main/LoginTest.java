/*
 * Exercises the login screen: accounts are typed into the form, the login button is clicked, and
 * the results are read from the face_attendance shared preferences and from the next started
 * activity. logIn first stores privacy consent, because without it the screen shows the privacy
 * dialog; waitForStarted polls the application's queue of started activities. The cases cover a
 * single account, a guardian whose stored data lets face sign-in open, a person with two accounts
 * choosing one from a dialog, cancelling that choice, a wrong password, auto-login, and refusing
 * the privacy policy.
 */
package com.lannelix.facecn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.face.GdrFaceIdentifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start screen: the privacy gate, logging in with one or several accounts, auto-login. */
public class LoginTest extends AppTest {

	/**
	 * The preferences file the assertions read the stored login state from.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", Context.MODE_PRIVATE);
	}

	private static UserLoginActivity logIn(String account, String password) {
		// commit, not apply, so the flag is written before the activity reads it during setup.
		prefs().edit().putBoolean("PrivacyPolicy", true).commit();
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_user_name)).setText(account);
		((EditText) a.findViewById(R.id.et_user_password)).setText(password);
		a.findViewById(R.id.btn_user_login).performClick();
		return a;
	}

	private static Intent waitForStarted() {
		final Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the intent that ended the wait;
		// getNextStartedActivity consumes it from the queue, so it cannot be read a second time.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void oneAccountIsStoredAndTheMainScreenOpens() {
		UserLoginActivity a = logIn("13800000002", "123456");
		// The activity started is MainActivity, and the login screen finishes itself.
		assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("tkP2_S1", prefs().getString("HR_TOKEN", ""));
		assertEquals("ftS1", prefs().getString("FACE_TOKEN_TCH", ""));
		// Account code 4 is the same code MainScreenTest uses for this person's main screen.
		assertEquals(4, prefs().getInt("ACCOUNT_CODE", 0));
		assertEquals("P2", prefs().getString("EMPLOYEE_ID", ""));
		assertEquals("阳光幼儿园", prefs().getString("SCHOOL_NAME_TCH", ""));
		// LOGIN_STATUS 1 marks a completed login; the auto-login test starts from this value.
		assertEquals(1, prefs().getInt("LOGIN_STATUS", 0));
	}

	@Test
	public void aGuardiansLoginStoresTheNameChildrenAndSchoolsSoThatFaceSignInOpens() {
		logIn("13800000003", "123456");
		waitForStarted();
		assertEquals("张建国", prefs().getString("EMPLOYEE_NAME", ""));
		// The children's names are stored comma-joined in one string.
		assertEquals("张小明,张小红", prefs().getString("CHILDREN_NAME", ""));
		assertEquals("S1", prefs().getString("APPID_GDR", ""));
		assertEquals("阳光幼儿园", prefs().getString("SCHOOL_NAME_GDR", ""));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the guardian's data stored, the guardian face sign-in button opens
		// GdrFaceIdentifyActivity.
		main.findViewById(R.id.btn_face_hr_gdr).performClick();
		assertEquals(GdrFaceIdentifyActivity.class.getName(), waitForStarted().getComponent().getClassName());
	}

	@Test
	public void aPersonWithTwoAccountsChoosesOne() {
		logIn("13800000004", "123456");
		// The dialog is polled until its account list has been inflated, not just until any dialog
		// appears.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.c_account_login_list) != null);
		LinearLayout list = ShadowDialog.getLatestDialog().findViewById(R.id.c_account_login_list);
		// There is one button per account; the second is the guardian account, whose label ends
		// with the relation name.
		assertEquals(2, list.getChildCount());
		Button guardian = (Button) list.getChildAt(1);
		assertTrue(guardian.getText().toString(), guardian.getText().toString().endsWith("赵小宝妈妈"));
		guardian.performClick();
		assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
		// Choosing it stores account code 8 instead of the teacher's 4.
		assertEquals(8, prefs().getInt("ACCOUNT_CODE", 0));
		assertEquals(1, prefs().getInt("LOGIN_STATUS", 0));
	}

	@Test
	public void dismissingTheAccountChoiceLeavesNoLogin() {
		prefs().edit().putBoolean("PrivacyPolicy", true).commit();
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_user_name)).setText("13800000004");
		((EditText) a.findViewById(R.id.et_user_password)).setText("123456");
		((CheckBox) a.findViewById(R.id.cb_auto_login)).setChecked(true);
		a.findViewById(R.id.btn_user_login).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.c_account_login_list) != null);
		// Cancelling the chooser saves the AUTO_LOGIN flag but leaves LOGIN_STATUS at 0.
		ShadowDialog.getLatestDialog().cancel();
		waitFor(() -> prefs().getBoolean("AUTO_LOGIN", false));
		assertEquals(0, prefs().getInt("LOGIN_STATUS", 0));
		// The next start shows the form again.
		UserLoginActivity again = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// Without LOGIN_STATUS 1, auto-login does not skip the form, so this screen stays open.
		assertFalse(again.isFinishing());
	}

	@Test
	public void aWrongPasswordIsRefused() {
		UserLoginActivity a = logIn("13800000002", "654321");
		// The refusal is shown as a toast, and no login is stored.
		assertEquals(a.getString(R.string.msg_user_password_is_error), waitForToast());
		assertEquals(0, prefs().getInt("LOGIN_STATUS", 0));
	}

	@Test
	public void autoLoginGoesStraightToTheMainScreen() {
		// LOGIN_STATUS 1 and AUTO_LOGIN are both preset, so building the screen alone starts
		// MainActivity without any click.
		prefs().edit().putInt("LOGIN_STATUS", 1).putBoolean("AUTO_LOGIN", true).putBoolean("PrivacyPolicy", true).commit();
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void refusingThePrivacyPolicyTwiceClosesTheApp() {
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// Refusing once shows the dialog again, still with its OK button; refusing a second time
		// finishes the screen without storing consent.
		privacyDialog().findViewById(R.id.btnCancel).performClick();
		Dialog second = privacyDialog();
		assertNotNull(second.findViewById(R.id.btnOK));
		second.findViewById(R.id.btnCancel).performClick();
		assertTrue(a.isFinishing());
		assertTrue(!prefs().getBoolean("PrivacyPolicy", false));
	}

	private static Dialog privacyDialog() {
		// Only dialogs still showing are considered, so an earlier dismissed one is passed over.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.btnCancel) != null) {
				return d;
			}
		}
		// Reaching here means no privacy dialog is on screen.
		throw new AssertionError("no privacy dialog");
	}
}
