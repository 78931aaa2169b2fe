/*
 * Exercises the abnormal sign-in flow. A teacher records a stranger taking or bringing a child,
 * list and detail screens show the record's state, the child's guardian approves it alone or in a
 * batch, and the creator may revoke it. Tests switch user by rewriting the login keys in shared
 * preferences with login(). Screens are built with Robolectric and linked by reading the intents
 * the app started, then feeding their results back with receiveResult. Some checks bypass the
 * screens, calling the stub server through HttpSend and reading the abnormals table in Store,
 * whose Status and Code numbers the tests compare.
 */
package com.lannelix.facecn.request_tch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.face.FaceCapActivity;
import com.lannelix.facecn.stubs.server.Store;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.CommonData;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;

public class ExceptionSignInTest extends AppTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The token has the form tk + person + _S1, the same shape the direct HttpSend calls use; for
	 * example, P3 gives tkP3_S1.
	 */
	private static void login(String person, int code, String name) {
		app().getSharedPreferences("face_attendance", Context.MODE_PRIVATE).edit()
				.putString("HR_TOKEN", "tk" + person + "_S1").putString("EMPLOYEE_ID", person)
				.putInt("ACCOUNT_CODE", code).putString("EMPLOYEE_NAME", name).commit();
	}

	/** Builds the activity the app started last, with the intent it started it with. */
	private static <T extends Activity> T next(Class<T> cls) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
		// next start. The class check fails at once if the app started a different screen.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Building from the captured intent gives the new screen the extras the app passed.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static JSONObject record(String id) {
		// The object is Store's own row, so a test that puts into it changes what the server
		// serves next, as the photo and nickname tests do.
		return Store.find("abnormals", "RecordID", id);
	}

	/** Types the comment and presses "ok" in the comment dialog, as agree and disagree ask for one. */
	private static void commitComment(String comment) {
		// The dialog is the one the agree buttons open; the caller clicks agree first, and this
		// helper does not wait for the toast.
		Dialog dialog = waitForDialog();
		((EditText) dialog.findViewById(R.id.et_approval_comment)).setText(comment);
		dialog.findViewById(R.id.btn_request_commit).performClick();
	}

	private static ExceptionSignInNewActivity newForm(String name) {
		// Building without an intent gives a blank form for the logged-in teacher.
		ExceptionSignInNewActivity form = Robolectric.buildActivity(ExceptionSignInNewActivity.class).setup().get();
		((EditText) form.findViewById(R.id.et_sn_name)).setText(name);
		return form;
	}

	private static void pickChild(ExceptionSignInNewActivity form) {
		// Instead of running the picker, this checks that the click started MultiSelectActivity
		// and answers with IDS C1 and the child's name, as if the user had chosen that child.
		form.findViewById(R.id.ibtn_sn_children_select).performClick();
		Intent picker = shadowOf(form).getNextStartedActivity();
		assertEquals(MultiSelectActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(form).receiveResult(picker, MultiSelectActivity.REQUEST_CODE,
				new Intent().putExtra("IDS", "C1").putExtra("NAMES", "张小明"));
	}

	@Test
	public void teacherRecordsPickUpWithPhotoAndSeesItOnReturn() throws Exception {
		login("P2", 4, "李老师");
		ExceptionSignInActivity list = Robolectric.buildActivity(ExceptionSignInActivity.class).setup().get();
		ViewGroup table = (ViewGroup) list.findViewById(R.id.tl_request_record);
		// Three rows are the seeded records the teacher P2 can see.
		waitFor(() -> table.getChildCount() == 3);
		list.findViewById(R.id.btn_request_new).performClick();
		// peek leaves the intent queued so that next() can still take it; the peeked intent is
		// needed later to hand the form's result back to the list.
		Intent newIntent = shadowOf(list).peekNextStartedActivityForResult().intent;
		ExceptionSignInNewActivity form = next(ExceptionSignInNewActivity.class);
		((EditText) form.findViewById(R.id.et_sn_name)).setText("孙阿姨");
		pickChild(form);
		assertEquals("张小明", text(form.getWindow().getDecorView(), R.id.tv_sn_children));

		form.findViewById(R.id.ibtn_sn_face_image_select).performClick();
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals(FaceCapActivity.class.getName(), camera.getComponent().getClassName());
		// The form reads the photo from the file name that comes back in the camera result, so the
		// JPEG is written under that name first.
		Bitmap face = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.rgb(200, 160, 140));
		try (OutputStream out = form.openFileOutput("TempSnFace.jpg", Context.MODE_PRIVATE)) {
			face.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(form).receiveResult(camera, FaceCapActivity.RESULT_CODE,
				new Intent().putExtra("FaceImageFile", "TempSnFace.jpg"));
		// One child view in the photo layout means the returned picture is shown on the form.
		assertEquals(1, ((ViewGroup) form.findViewById(R.id.layout_sn_face_image)).getChildCount());

		form.findViewById(R.id.btn_request_commit).performClick();
		assertEquals(form.getString(R.string.msg_commit_success), waitForToast());
		// After a successful commit the form clears the name and the photo, ready for another
		// entry.
		assertEquals("", text(form.getWindow().getDecorView(), R.id.et_sn_name));
		assertEquals(0, ((ViewGroup) form.findViewById(R.id.layout_sn_face_image)).getChildCount());
		List<JSONObject> made = Store.all("abnormals", "StangerName", "孙阿姨");
		assertEquals(1, made.size());
		assertEquals("C1", made.get(0).getString("ChildrenID"));
		// RecordCode 0 is the default pick-up type; the drop-off test below saves 1.
		assertEquals(0, made.get(0).getInt("RecordCode"));
		assertEquals("P2", made.get(0).getString("TeacherID"));
		byte[] photo = Store.photo(made.get(0).getString("Photo"));
		// The first two bytes 0xFF 0xD8 are the JPEG start marker, so the server stored the
		// compressed image as sent.
		assertTrue((photo[0] & 0xff) == 0xff && (photo[1] & 0xff) == 0xd8);

		form.findViewById(R.id.btn_hr_return).performClick();
		// Handing the form's result to the list makes it reload, growing from three rows to four.
		shadowOf(list).receiveResult(newIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		waitFor(() -> table.getChildCount() == 4);
		View row = null;
		// The loop keeps the matching row wherever it sits, since the position of the new row is
		// not asserted.
		for (int i = 0; i < 4; i++) {
			row = text(table.getChildAt(i), R.id.tv_sn_name).equals("孙阿姨") ? table.getChildAt(i) : row;
		}
		assertEquals("张小明", text(row, R.id.tv_sn_children));
		// A record that no guardian has answered yet shows the unknown text.
		assertEquals(list.getString(R.string.msg_unknown), text(row, R.id.tv_is_agree));
		assertEquals(1, ((ViewGroup) row.findViewById(R.id.layout_sn_face_image)).getChildCount());
	}

	@Test
	public void eachMissingFieldHasItsPromptAndOnlyPickUpNeedsPhoto() {
		login("P2", 4, "李老师");
		ExceptionSignInNewActivity form = newForm("");
		// The prompts come one at a time in the order name, child, photo; each commit stops at the
		// first missing field.
		form.findViewById(R.id.btn_request_commit).performClick();
		assertEquals(form.getString(R.string.msg_sn_name_is_null), ShadowToast.getTextOfLatestToast());
		form = newForm("孙阿姨");
		form.findViewById(R.id.btn_request_commit).performClick();
		assertEquals(form.getString(R.string.msg_children_name_is_null), ShadowToast.getTextOfLatestToast());
		pickChild(form);
		form.findViewById(R.id.btn_request_commit).performClick();
		assertEquals(form.getString(R.string.msg_sn_face_image_is_null), ShadowToast.getTextOfLatestToast());
		// None of the failed commits saved a record.
		assertTrue(Store.all("abnormals", "StangerName", "孙阿姨").isEmpty());

		// A drop-off goes without a photo.
		form.findViewById(R.id.ibtn_sn_type_select).performClick();
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) types.findViewById(R.id.leave_type)).setCurrentItem(1);
		types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		View screen = form.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.tv_sn_type).equals(screen.getContext().getString(R.string.msg_send)));
		// Earlier prompts are cleared, so the toast read next comes from this commit.
		ShadowToast.reset();
		form.findViewById(R.id.btn_request_commit).performClick();
		assertEquals(form.getString(R.string.msg_commit_success), waitForToast());
		JSONObject made = Store.find("abnormals", "StangerName", "孙阿姨");
		assertEquals(1, made.optInt("RecordCode"));
		assertEquals("", made.optString("Photo"));
	}

	@Test
	public void creatorRevokesAndTheRecordCanNoLongerBeApproved() throws Exception {
		login("P2", 4, "李老师");
		ExceptionSignInActivity list = Robolectric.buildActivity(ExceptionSignInActivity.class).setup().get();
		ViewGroup table = (ViewGroup) list.findViewById(R.id.tl_request_record);
		waitFor(() -> table.getChildCount() == 3);
		// Newest first: A3 (revoked), A2, A1.
		assertEquals(list.getString(R.string.msg_have_revoke), text(table.getChildAt(0), R.id.tv_is_agree));
		assertEquals("张小红", text(table.getChildAt(1), R.id.tv_sn_children));
		// Row 0 is A3, already revoked, so its detail disables the revoke button.
		table.getChildAt(0).performClick();
		ExceptionSignInDetailActivity revoked = next(ExceptionSignInDetailActivity.class);
		assertFalse(revoked.findViewById(R.id.btn_revoke).isEnabled());

		// Row 2 is A1, the oldest. Its class name loads after setup, hence the wait.
		table.getChildAt(2).performClick();
		ExceptionSignInDetailActivity detail = next(ExceptionSignInDetailActivity.class);
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_children_class).equals("小一班"));
		assertEquals("王阿姨", text(detail.getWindow().getDecorView(), R.id.tv_sn_guarder));
		// The creator sees revoke but not agree; the guardian's detail further down shows the
		// reverse.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_agree).getVisibility());
		detail.findViewById(R.id.btn_revoke).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(detail.getString(R.string.msg_revoke_success), waitForToast());
		assertEquals(detail.getString(R.string.msg_have_revoke), text(detail.getWindow().getDecorView(), R.id.tv_guardian_opinion));
		// Status 6 marks a revoked record.
		assertEquals(6, record("A1").getInt("Status"));

		// The guardian P3 then tries to approve A1 directly and gets Code 6 with the status
		// unchanged, so a revoke cannot be overridden.
		String answer = HttpSend.get("http://203.0.113.10:6080/Record/AbnormalCofirm?Token=tkP3_S1&recordID=A1&approveCode=3");
		assertTrue(answer, answer.contains("\"Code\":\"6\""));
		assertEquals(6, record("A1").getInt("Status"));
	}

	@Test
	public void guardianAgreesAndTheTeacherSeesItAgreed() throws Exception {
		login("P3", 8, "张建国");
		ExSignInApprovalActivity approvals = Robolectric.buildActivity(ExSignInApprovalActivity.class).setup().get();
		// Page 0 of the view flipper lists unapproved records, and page 1, opened by btn_approved,
		// lists approved ones.
		ListView unapproved = (ListView) ((ViewGroup) approvals.findViewById(R.id.vf_flow_approval)).getChildAt(0)
				.findViewById(R.id.tl_hr_record);
		// The adapter is set only after loading, so the wait checks both that it exists and that
		// it holds P3's three pending records.
		waitFor(() -> unapproved.getAdapter() != null && unapproved.getAdapter().getCount() == 3);
		View first = unapproved.getAdapter().getView(0, null, unapproved);
		assertEquals("王阿姨", text(first, R.id.tv_sn_name));
		assertEquals("张小明", text(first, R.id.tv_sn_children));
		unapproved.performItemClick(first, 0, 0);
		Intent detailIntent = shadowOf(approvals).peekNextStartedActivityForResult().intent;
		ExceptionSignInDetailActivity detail = next(ExceptionSignInDetailActivity.class);
		assertEquals(View.GONE, detail.findViewById(R.id.btn_revoke).getVisibility());
		detail.findViewById(R.id.btn_agree).performClick();
		commitComment("已电话确认");
		assertEquals(detail.getString(R.string.msg_commit_success), waitForToast());
		// The comment typed in the dialog is stored as ApproveDesc.
		assertEquals("已电话确认", record("A1").getString("ApproveDesc"));
		View screen = detail.getWindow().getDecorView();
		assertEquals("张建国", text(screen, R.id.tv_confirm_guardian_name));
		assertEquals(detail.getString(R.string.msg_yes), text(screen, R.id.tv_guardian_opinion));
		// Status 3 marks agreement, and the guardian's nickname for this child is copied into the
		// record.
		assertEquals(3, record("A1").getInt("Status"));
		assertEquals("张小明爸爸", record("A1").getString("GuardianNickName"));

		detail.findViewById(R.id.btn_hr_return).performClick();
		shadowOf(approvals).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// Once the detail's result comes back, the agreed record leaves the unapproved list (3 to
		// 2) and appears on the approved page.
		assertEquals(2, unapproved.getAdapter().getCount());
		approvals.findViewById(R.id.btn_approved).performClick();
		ListView approved = (ListView) ((ViewGroup) approvals.findViewById(R.id.vf_flow_approval)).getChildAt(1)
				.findViewById(R.id.tl_hr_record);
		assertEquals(1, approved.getAdapter().getCount());

		login("P2", 4, "李老师");
		ExceptionSignInActivity list = Robolectric.buildActivity(ExceptionSignInActivity.class).setup().get();
		ViewGroup table = (ViewGroup) list.findViewById(R.id.tl_request_record);
		waitFor(() -> table.getChildCount() == 3);
		assertEquals(list.getString(R.string.msg_yes), text(table.getChildAt(2), R.id.tv_is_agree));
		// The list shows the stored nickname with the child's name prefix removed; the nickname
		// test further down covers one that has no such prefix.
		assertEquals("爸爸", text(table.getChildAt(2), R.id.tv_approval_guarder));
	}

	@Test
	public void aRowShownForAnotherRecordHoldsOnlyThatRecordsFace() throws Exception {
		// Giving A1 a photo makes row 0 carry one face image.
		record("A1").put("Photo", "child1.png");
		login("P3", 8, "张建国");
		ExSignInApprovalActivity approvals = Robolectric.buildActivity(ExSignInApprovalActivity.class).setup().get();
		ListView unapproved = (ListView) ((ViewGroup) approvals.findViewById(R.id.vf_flow_approval)).getChildAt(0)
				.findViewById(R.id.tl_hr_record);
		waitFor(() -> unapproved.getAdapter() != null && unapproved.getAdapter().getCount() == 3);
		View row = unapproved.getAdapter().getView(0, null, unapproved);
		ViewGroup faces = (ViewGroup) row.findViewById(R.id.layout_sn_face_image);
		assertEquals(1, faces.getChildCount());
		// The row goes to a record without a face picture.
		unapproved.getAdapter().getView(1, row, unapproved);
		assertEquals(0, faces.getChildCount());
	}

	@Test
	public void onlyTheChildsGuardianSeesAndSettlesItOnce() throws Exception {
		String base = "http://203.0.113.10:6080/Record/";
		// The time window is wide enough to cover every seeded record.
		String day = "&StartTime=2000-01-01%2000:00:00&EndTime=2999-12-31%2023:59:59";
		// P4 guards no child, so it sees no records and its approval below is refused with Code 3.
		assertEquals(0, new org.json.JSONObject(HttpSend.get(base + "GetAbnormalRecord?Token=tkP4_S1" + day))
				.getJSONArray("Result").length());
		assertTrue(HttpSend.get(base + "AbnormalCofirm?Token=tkP4_S1&recordID=A2&approveCode=3").contains("\"Code\":\"3\""));
		// Code 3 also answers P3's cancel, since only the creator may cancel.
		assertTrue(HttpSend.get(base + "Cancel?Token=tkP3_S1&recordID=A2").contains("\"Code\":\"3\""));
		// The first answer from the guardian succeeds with Code 0; a second answer, and a later
		// cancel by the creator P2, both get Code 6.
		assertTrue(HttpSend.get(base + "AbnormalCofirm?Token=tkP3_S1&recordID=A2&approveCode=4").contains("\"Code\":\"0\""));
		assertTrue(HttpSend.get(base + "AbnormalCofirm?Token=tkP3_S1&recordID=A2&approveCode=3").contains("\"Code\":\"6\""));
		assertTrue(HttpSend.get(base + "Cancel?Token=tkP2_S1&recordID=A2").contains("\"Code\":\"6\""));
		// The status stays 4, the approveCode of the one call that succeeded.
		assertEquals(4, record("A2").getInt("Status"));
	}

	@Test
	public void guardianSettlesABatchAndRevokedRowsFail() {
		login("P3", 8, "张建国");
		ExSignInApprovalActivity approvals = Robolectric.buildActivity(ExSignInApprovalActivity.class).setup().get();
		ListView unapproved = (ListView) ((ViewGroup) approvals.findViewById(R.id.vf_flow_approval)).getChildAt(0)
				.findViewById(R.id.tl_hr_record);
		waitFor(() -> unapproved.getAdapter() != null && unapproved.getAdapter().getCount() == 3);
		// Batch approval is reached through the popup that btn_more opens.
		approvals.findViewById(R.id.btn_more).performClick();
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.btn_batch_approve).performClick();
		ExSignInBatchApprovalActivity batch = next(ExSignInBatchApprovalActivity.class);
		batch.findViewById(R.id.btn_agree).performClick();
		// Agreeing with nothing selected only prompts.
		assertEquals(batch.getString(R.string.msg_please_select_bill), ShadowToast.getTextOfLatestToast());
		batch.findViewById(R.id.btn_all_select).performClick();
		// After select-all the button changes to the cancel text, so it toggles the selection.
		assertEquals(batch.getString(R.string.msg_cancel), ((Button) batch.findViewById(R.id.btn_all_select)).getText());
		ShadowToast.reset();
		batch.findViewById(R.id.btn_agree).performClick();
		commitComment("王阿姨是邻居");
		String toast = waitForToast();
		// The toast reports three tried, two succeeded and one failed: A3 was already revoked.
		assertTrue(toast, toast.contains("3,") && toast.contains(batch.getString(R.string.msg_commit_success) + "2")
				&& toast.contains(batch.getString(R.string.msg_commit_fail) + "1"));
		assertEquals(3, record("A1").optInt("Status"));
		assertEquals(3, record("A2").optInt("Status"));
		assertEquals("王阿姨是邻居", record("A2").optString("ApproveDesc"));
		assertEquals(6, record("A3").optInt("Status"));
	}

	@Test
	public void backFromAPickerWhoseListDidNotLoadLeavesTheFormAsItWas() {
		login("P2", 4, "李老师");
		ExceptionSignInNewActivity form = newForm("孙阿姨");
		form.findViewById(R.id.ibtn_sn_children_select).performClick();
		Intent sent = shadowOf(form).getNextStartedActivity();
		// offline() runs the picker while the server cannot be reached, so its list never loads
		// and it shows the no-access toast.
		MultiSelectActivity picker = offline(() -> {
			MultiSelectActivity p = Robolectric.buildActivity(MultiSelectActivity.class, sent).setup().get();
			assertEquals(form.getString(R.string.msg_can_not_access_server), waitForToast());
			return p;
		});
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Backing out of the empty picker and feeding its result to the form must leave the child
		// unset, as the prompt on commit shows.
		shadowOf(form).receiveResult(sent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		form.findViewById(R.id.btn_request_commit).performClick();
		assertEquals(form.getString(R.string.msg_children_name_is_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aConfirmerNicknameWithoutTheChildsNameShowsAsItIs() throws Exception {
		// A1 is approved first so it has a confirmer, and the nickname is then replaced with one
		// that has no child-name prefix.
		HttpSend.get("http://203.0.113.10:6080/Record/AbnormalCofirm?Token=tkP3_S1&recordID=A1&approveCode=3");
		record("A1").put("GuardianNickName", "爸爸");
		login("P2", 4, "李老师");
		ExceptionSignInActivity list = Robolectric.buildActivity(ExceptionSignInActivity.class).setup().get();
		ViewGroup table = (ViewGroup) list.findViewById(R.id.tl_request_record);
		waitFor(() -> table.getChildCount() == 3);
		assertEquals("爸爸", text(table.getChildAt(2), R.id.tv_approval_guarder));
		table.getChildAt(2).performClick();
		ExceptionSignInDetailActivity detail = next(ExceptionSignInDetailActivity.class);
		assertEquals("爸爸", text(detail.getWindow().getDecorView(), R.id.tv_confirm_guardian_name));
	}

	@Test
	public void aRecordRevokedAfterTheListReloadedShowsRevoked() {
		login("P2", 4, "李老师");
		ExceptionSignInActivity list = Robolectric.buildActivity(ExceptionSignInActivity.class).setup().get();
		ViewGroup table = (ViewGroup) list.findViewById(R.id.tl_request_record);
		waitFor(() -> table.getChildCount() == 3);
		// The old row view is kept so the wait below can tell when the list has rebuilt its rows.
		View before = table.getChildAt(2);
		list.findViewById(R.id.btn_request_new).performClick();
		Intent newIntent = shadowOf(list).peekNextStartedActivityForResult().intent;
		ExceptionSignInNewActivity form = next(ExceptionSignInNewActivity.class);
		// Backing out of the new form without saving still sends a result that makes the list
		// reload.
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(list).receiveResult(newIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// The row count stays three, so only a new view object at position 2 shows the reload
		// finished.
		waitFor(() -> table.getChildCount() == 3 && table.getChildAt(2) != before);

		table.getChildAt(2).performClick();
		Intent detailIntent = shadowOf(list).peekNextStartedActivityForResult().intent;
		ExceptionSignInDetailActivity detail = next(ExceptionSignInDetailActivity.class);
		detail.findViewById(R.id.btn_revoke).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(detail.getString(R.string.msg_revoke_success), waitForToast());
		detail.findViewById(R.id.btn_hr_return).performClick();
		shadowOf(list).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The revoke must show on the rebuilt row, not on the one the list held before.
		assertEquals(list.getString(R.string.msg_have_revoke), text(table.getChildAt(2), R.id.tv_is_agree));
	}

	@Test
	public void approvingWhileAPageIsStillUnloadedSkipsNoRecord() throws Exception {
		for (int i = 1; i <= 8; i++) {
			// Eight extra drop-offs for C1 make eleven pending records for P3, one more than a
			// page.
			HttpSend.get("http://203.0.113.10:6080/Record/AbnormalCreate?Token=tkP2_S1&recordCode=1&children=C1&name=" + i
					+ "&dateTime=" + URIencode.encodeURIComponent(CommonData.TimeFormat.format(new Date())));
		}
		login("P3", 8, "张建国");
		ExSignInApprovalActivity approvals = Robolectric.buildActivity(ExSignInApprovalActivity.class).setup().get();
		ListView unapproved = (ListView) ((ViewGroup) approvals.findViewById(R.id.vf_flow_approval)).getChildAt(0)
				.findViewById(R.id.tl_hr_record);
		waitFor(() -> unapproved.getAdapter() != null);
		// The ListView wraps its adapter with header or footer views, so the record rows are
		// counted on the wrapped adapter.
		ListAdapter rows = ((HeaderViewListAdapter) unapproved.getAdapter()).getWrappedAdapter();
		// A page of ten, the eleventh waiting for the user to scroll down.
		assertEquals(10, rows.getCount());
		unapproved.performItemClick(rows.getView(0, null, unapproved), 0, 0);
		Intent detailIntent = shadowOf(approvals).peekNextStartedActivityForResult().intent;
		ExceptionSignInDetailActivity detail = next(ExceptionSignInDetailActivity.class);
		detail.findViewById(R.id.btn_agree).performClick();
		commitComment("");
		assertEquals(detail.getString(R.string.msg_commit_success), waitForToast());
		detail.findViewById(R.id.btn_hr_return).performClick();
		shadowOf(approvals).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// With one of the eleven approved, ten remain. Scrolling to the last row loads the next
		// page, which must end with exactly ten rows, so the record that moved up into the first
		// page is neither skipped nor repeated.
		unapproved.setSelection(rows.getCount() - 1);
		waitFor(() -> rows.getCount() == 10);
	}

	@Test
	public void theDayWheelKeepsToTheChosenMonth() {
		login("P2", 4, "李老师");
		ExceptionSignInActivity list = Robolectric.buildActivity(ExceptionSignInActivity.class).setup().get();
		ViewGroup table = (ViewGroup) list.findViewById(R.id.tl_request_record);
		waitFor(() -> table.getChildCount() == 3);
		list.findViewById(R.id.btn_date_select).performClick();
		toFebruaryFromThe31st(2026).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Button date = (Button) list.findViewById(R.id.btn_date_select);
		// Confirming moves the chosen day back to the 28th, the last day of February, instead of
		// overflowing into March.
		waitFor(() -> date.getText().toString().endsWith("2026-02-28"));

		login("P3", 8, "张建国");
		ExSignInApprovalActivity approvals = Robolectric.buildActivity(ExSignInApprovalActivity.class).setup().get();
		ListView unapproved = (ListView) ((ViewGroup) approvals.findViewById(R.id.vf_flow_approval)).getChildAt(0)
				.findViewById(R.id.tl_hr_record);
		waitFor(() -> unapproved.getAdapter() != null);
		approvals.findViewById(R.id.btn_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_time_select).performClick();
		// The approval screen's time picker keeps the day wheel to 28 in the same way.
		assertEquals("28", ((WheelView) toFebruaryFromThe31st(2026).findViewById(R.id.daywheel)).getCurrentItemValue());
	}
}
