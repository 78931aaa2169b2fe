/*
 * Drives the kindergarten registration screen against the test server. A complete form is sent,
 * and the account it creates is then logged into directly over HTTP. The same account sent twice
 * is refused by the server, and empty or wrong fields are caught on the screen before anything is
 * sent. Every test builds its screen through fill, so each starts from the same valid form and
 * changes only what it tests.
 */
package com.lannelix.facecn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.main.CompanyRegistActivity;
import com.lannelix.facecn.model.LoginInfo;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.MD5Encoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class CompanyRegistTest extends AppTest {

	/**
	 * Builds a fresh, fully set-up screen and fills every field with valid values. Only the
	 * company name varies, and both password fields match, so a prompt appears only for a field a
	 * test changes afterwards.
	 */
	private CompanyRegistActivity fill(String name) {
		CompanyRegistActivity a = Robolectric.buildActivity(CompanyRegistActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_company_name)).setText(name);
		((EditText) a.findViewById(R.id.et_contact_name)).setText("刘园长");
		((EditText) a.findViewById(R.id.et_company_account)).setText("13912345678");
		((EditText) a.findViewById(R.id.et_company_password)).setText("abc123");
		((EditText) a.findViewById(R.id.et_company_password_again)).setText("abc123");
		((EditText) a.findViewById(R.id.et_company_tel)).setText("0571-8888");
		((EditText) a.findViewById(R.id.et_company_mail)).setText("yy@example.com");
		return a;
	}

	@Test
	public void registeredKindergartenHeadmasterCanLogIn() throws Exception {
		CompanyRegistActivity a = fill("彩虹幼儿园");
		a.findViewById(R.id.btn_request_commit).performClick();
		// Success shows as a dialog, not a toast. Its message view may be filled after the dialog
		// is already showing, so there is a second wait for it.
		AlertDialog dialog = (AlertDialog) waitForDialog();
		waitFor(() -> dialog.findViewById(android.R.id.message) != null);
		assertEquals(a.getString(R.string.msg_company_regist_success_prompt),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

		// Logs in with the new account over HTTP, sending the password as its MD5 digest. The
		// answer must parse into exactly one entry with account code 2, the typed school name and
		// a six-digit school code.
		String answer = HttpSend.post("http://203.0.113.10:6080/Account/Login?account=13912345678&Password="
				+ MD5Encoder.encode("abc123"), null);
		ArrayList<LoginInfo> entries = new ArrayList<LoginInfo>();
		assertTrue(JsonParse.getLoginInfo(answer, entries));
		assertEquals(1, entries.size());
		assertEquals(2, entries.get(0).mAccountCode);
		assertEquals("彩虹幼儿园", entries.get(0).mSchoolName);
		assertTrue(entries.get(0).mSchoolCode.matches("\\d{6}"));
	}

	@Test
	public void sameAccountTwiceIsRefusedByTheServer() {
		// The first registration must finish, shown by its dialog, before the second is sent, so
		// the server already holds the account.
		fill("彩虹幼儿园").findViewById(R.id.btn_request_commit).performClick();
		waitForDialog();
		CompanyRegistActivity second = fill("月亮幼儿园");
		second.findViewById(R.id.btn_request_commit).performClick();
		String toast = waitForToast();
		// The refusal is a toast of the commit-failure text followed by ':(3)'. The toast itself
		// is the assertion message, so a failure shows what arrived.
		assertTrue(toast, toast.startsWith(second.getString(R.string.msg_commit_fail) + ":(3)"));
	}

	@Test
	public void eachEmptyOrWrongFieldShowsItsOwnPrompt() {
		// Validation runs before any request, so the prompt toast is already there after the click
		// and no wait is needed. Each case builds a new screen with one wrong field: an empty
		// name, a seven-digit phone number, and a repeated password that differs in its last
		// character.
		CompanyRegistActivity a = fill("");
		a.findViewById(R.id.btn_request_commit).performClick();
		assertEquals(a.getString(R.string.msg_company_name_is_empty), ShadowToast.getTextOfLatestToast());
		a = fill("彩虹幼儿园");
		((EditText) a.findViewById(R.id.et_company_account)).setText("1391234");
		a.findViewById(R.id.btn_request_commit).performClick();
		assertEquals(a.getString(R.string.msg_phone_number_invalid), ShadowToast.getTextOfLatestToast());
		a = fill("彩虹幼儿园");
		((EditText) a.findViewById(R.id.et_company_password_again)).setText("abc124");
		a.findViewById(R.id.btn_request_commit).performClick();
		assertEquals(a.getString(R.string.msg_input_password_not_same), ShadowToast.getTextOfLatestToast());
	}
}
