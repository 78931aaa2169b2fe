/*
 * Covers self-registration of a guardian account. A successful registration saves the account and
 * password into the login prefs, and the server then accepts that login with a single entry of
 * account code 8. An existing phone number is refused with code 3, each input check shows its own
 * prompt, and the relationship wheel is filled with the server's names.
 */
package com.lannelix.facecn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.main.UserRegistActivity;
import com.lannelix.facecn.model.LoginInfo;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.MD5Encoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserRegistTest extends AppTest {

	/**
	 * Always types the same display name; a test that needs another name overwrites the field
	 * afterwards.
	 */
	private UserRegistActivity fill(String account, String password, String again) {
		UserRegistActivity a = Robolectric.buildActivity(UserRegistActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_company_name)).setText("孙家长");
		((EditText) a.findViewById(R.id.et_company_account)).setText(account);
		((EditText) a.findViewById(R.id.et_company_password)).setText(password);
		((EditText) a.findViewById(R.id.et_company_password_again)).setText(again);
		return a;
	}

	@Test
	public void registeredGuardianIsKeptForTheLoginFormAndCanLogIn() throws Exception {
		UserRegistActivity a = fill("13912340000", "abc123", "abc123");
		a.findViewById(R.id.btn_request_commit).performClick();
		assertEquals(a.getString(R.string.msg_regist_success_prompt), waitForToast());
		SharedPreferences sp = a.getSharedPreferences("face_attendance", Context.MODE_PRIVATE);
		assertEquals("13912340000", sp.getString("USER_NAME", ""));
		assertEquals("abc123", sp.getString("USER_PASSWORD", ""));

		// Logging in with the MD5 of the chosen password shows that the server now holds the new
		// account, not only the prefs.
		String answer = HttpSend.post("http://203.0.113.10:6080/Account/Login?account=13912340000&Password="
				+ MD5Encoder.encode("abc123"), null);
		ArrayList<LoginInfo> entries = new ArrayList<LoginInfo>();
		assertTrue(JsonParse.getLoginInfo(answer, entries));
		assertEquals(1, entries.size());
		assertEquals(8, entries.get(0).mAccountCode);
	}

	@Test
	public void anExistingAccountIsRefused() {
		UserRegistActivity a = fill("13800000003", "abc123", "abc123");
		a.findViewById(R.id.btn_request_commit).performClick();
		String toast = waitForToast();
		// The fail message must be followed by ":(3)" for a phone number that is already
		// registered.
		assertTrue(toast, toast.startsWith(a.getString(R.string.msg_commit_fail) + ":(3)"));
	}

	@Test
	public void eachCheckShowsItsOwnPrompt() {
		// Each row gives the name, account, password and repeated password, plus the string
		// resource name of the expected prompt. Only one field is wrong per row: an empty name, a
		// 10-digit phone number, a 5-character password, or a repeat that differs.
		String[][] cases = {
				{"", "13912340000", "abc123", "abc123", "msg_user_name_is_empty"},
				{"孙家长", "1391234000", "abc123", "abc123", "msg_phone_number_invalid"},
				{"孙家长", "13912340000", "abc12", "abc12", "msg_company_password_is_little_six"},
				{"孙家长", "13912340000", "abc123", "abc124", "msg_input_password_not_same"}};
		for (String[] c : cases) {
			UserRegistActivity a = fill(c[1], c[2], c[3]);
			((EditText) a.findViewById(R.id.et_company_name)).setText(c[0]);
			a.findViewById(R.id.btn_request_commit).performClick();
			// The prompt name is resolved to its resource id at run time so the table can hold
			// plain names. An unknown name gives 0, and getString would then throw.
			int id = a.getResources().getIdentifier(c[4], "string", a.getPackageName());
			assertEquals(a.getString(id), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void relationPickerOffersTheServersRelationNames() {
		UserRegistActivity a = fill("13912340000", "abc123", "abc123");
		TextView relation = (TextView) a.findViewById(R.id.tv_sn_children_relation);
		// The first click loads the relation names from the server and fills in the first one; the
		// test waits for it before opening the wheel.
		a.findViewById(R.id.ibtn_sn_children_relation_select).performClick();
		waitFor(() -> relation.getText().toString().equals("爸爸"));

		a.findViewById(R.id.ibtn_sn_children_relation_select).performClick();
		// The second click opens the wheel dialog on the loaded names, and stepping through its
		// seven items reads them in server order.
		AlertDialog wheelDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		WheelView wheel = wheelDialog.findViewById(R.id.leave_type);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			wheel.setCurrentItem(i);
			names.add(wheel.getCurrentItemValue());
		}
		assertEquals(Arrays.asList("爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "其他"), names);
		// Choosing item 1 and confirming must close the dialog and put that name in the relation
		// field.
		wheel.setCurrentItem(1);
		wheelDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !wheelDialog.isShowing());
		assertEquals("妈妈", relation.getText().toString());
	}
}
