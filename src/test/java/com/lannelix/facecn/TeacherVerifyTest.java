/*
 * Drives the teacher-verification screens under Robolectric against the stub server, whose Store
 * the tests read back directly. The flows covered are applying to a school with its code, revoking
 * a pending application, leaving a school, and approving teacher applications (list type 0) and
 * class join requests (list type 1), one at a time or in batch. Each test first writes the login
 * prefs with login(), because the activities take their token and account code from them. It then
 * builds each activity with setup() and follows started intents by hand, since the shadow
 * application only records them. Outcomes are checked three ways: on screen, through Store rows,
 * and through a fresh Account/Login call in codesAtS1.
 */
package com.lannelix.facecn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.main.TeacherVerifyApprovalActivity;
import com.lannelix.facecn.main.TeacherVerifyBatchApprovalActivity;
import com.lannelix.facecn.model.LoginInfo;
import com.lannelix.facecn.request_tch.TeacherVerifyDetailActivity;
import com.lannelix.facecn.request_tch.TeacherVerifyMainActivity;
import com.lannelix.facecn.request_tch.TeacherVerifyNewActivity;
import com.lannelix.facecn.stubs.server.Store;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.MD5Encoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Becoming a school's teacher, leaving it, and approving teacher applications and join requests. */
public class TeacherVerifyTest extends AppTest {

	/**
	 * The shadow of this application records every started activity, and the tests pop those
	 * intents with getNextStartedActivity to build the next screen themselves.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by decide() to the intent that opened the detail screen, so a test can later hand the
	 * detail's result back to the list with receiveResult for that same request.
	 */
	private Intent mDetailIntent;

	/** Sets the prefs that a login of the person at school S1 leaves. */
	private void login(String person, int accountCode) {
		// commit() writes synchronously, so the prefs are in place before the activity under test
		// reads them. For example, login("P1", 2) stores token tkP1_S1, the same token the tests
		// pass when they call the server directly.
		app.getSharedPreferences("face_attendance", Context.MODE_PRIVATE).edit()
				.putString("HR_TOKEN", "tk" + person + "_S1").putString("EMPLOYEE_ID", person)
				.putInt("ACCOUNT_CODE", accountCode).putString("SCHOOL_NAME_TCH", "阳光幼儿园")
				.putString("SCHOOL_CODE_TCH", "100001").commit();
	}

	/**
	 * Clearing earlier toasts first makes waitForToast return the toast raised by the action just
	 * taken, not one left over from loading the screen.
	 */
	private static String nextToast() {
		ShadowToast.reset();
		return waitForToast();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The AccountCodes that Account/Login now gives the person at school S1. */
	private static String codesAtS1(String login) throws Exception {
		ArrayList<LoginInfo> entries = new ArrayList<LoginInfo>();
		// Logs in again with the fixture password, MD5-hashed as the app sends it, so the answer
		// shows the accounts the server holds now rather than those in the prefs.
		JsonParse.getLoginInfo(HttpSend.post("http://203.0.113.10:6080/Account/Login?account=" + login
				+ "&Password=" + MD5Encoder.encode("123456"), null), entries);
		// Keeps only the entries whose AppID is S1 and joins their account codes with spaces.
		// Entries with codes 4 and 8 at S1 give "4 8"; no entries give "" after trim().
		String codes = "";
		for (LoginInfo e : entries) {
			codes += "S1".equals(e.AppID) ? e.mAccountCode + " " : "";
		}
		return codes.trim();
	}

	private static int flag(String table, String id) throws Exception {
		// Reads the Flag column of the row with that ID straight from the Store; the tests compare
		// it with the value each action is expected to leave.
		return Store.find(table, "ID", id).getInt("Flag");
	}

	/**
	 * Clicks the positive button of whatever dialog waitForDialog returns; the cast fails if that
	 * dialog is not an AlertDialog.
	 */
	private static void positive() {
		((AlertDialog) waitForDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Opens the approval list of a type and waits for its unapproved rows. */
	private TeacherVerifyApprovalActivity approvals(int type) {
		// The Type extra picks the list: the tests pass 0 for teacher applications and 1 for class
		// join requests. The rows load asynchronously, so the wait lasts until the unapproved list
		// has an adapter.
		TeacherVerifyApprovalActivity a = Robolectric.buildActivity(TeacherVerifyApprovalActivity.class,
				new Intent(app, TeacherVerifyApprovalActivity.class).putExtra("Type", type)).setup().get();
		waitFor(() -> unapproved(a).getAdapter() != null);
		return a;
	}

	private static ListView unapproved(Activity a) {
		// Child 0 of the flipper is the unapproved page and child 1 the approved page, and both
		// lists share the id tl_hr_record. The lookup therefore has to start from the flipper
		// child, not from the activity.
		return (ListView) ((android.widget.ViewFlipper) a.findViewById(R.id.vf_flow_approval)).getChildAt(0)
				.findViewById(R.id.tl_hr_record);
	}

	/** Taps a row of the unapproved list, opens the detail, and gives a decision with a comment. */
	private TeacherVerifyDetailActivity decide(TeacherVerifyApprovalActivity a, int row, int button) {
		ListView lv = unapproved(a);
		// The row view is taken from the adapter and clicked at the same position and id, which
		// makes the list start the detail activity; the next line takes that intent.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		mDetailIntent = shadowOf(app).getNextStartedActivity();
		TeacherVerifyDetailActivity d = Robolectric.buildActivity(TeacherVerifyDetailActivity.class, mDetailIntent)
				.setup().get();
		d.findViewById(button).performClick();
		// Agree and disagree both open a comment dialog, so the same comment is entered whichever
		// button was passed in.
		View comment = waitForDialog().findViewById(R.id.et_approval_comment);
		((EditText) comment).setText("同意加入");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_request_commit).performClick();
		// Waiting for the success toast before returning means the server has answered, so callers
		// can check the Store at once.
		assertEquals(d.getString(R.string.msg_commit_success), nextToast());
		return d;
	}

	@Test
	public void guardianAppliesWithTheSchoolCodeAndSeesTheApplication() {
		login("P3", 8);
		TeacherVerifyMainActivity main = Robolectric.buildActivity(TeacherVerifyMainActivity.class).setup().get();
		TableLayout table = (TableLayout) main.findViewById(R.id.tl_request_record);
		waitFor(() -> table.getChildCount() == 1);
		main.findViewById(R.id.btn_request_new).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		TeacherVerifyNewActivity form = Robolectric.buildActivity(TeacherVerifyNewActivity.class, started).setup().get();
		((EditText) form.findViewById(R.id.et_binding_code)).setText("100001");
		form.findViewById(R.id.btnOK).performClick();
		assertEquals(form.getString(R.string.msg_commit_success), nextToast());
		assertTrue(form.isFinishing());

		// The form has finished, so the test delivers SUCCESS_CODE to the list itself; the list
		// then reloads and shows the new application as its second row.
		shadowOf(main).receiveResult(started, TeacherVerifyNewActivity.SUCCESS_CODE, new Intent());
		waitFor(() -> table.getChildCount() == 2);
		View row = table.getChildAt(1);
		assertEquals(main.getString(R.string.msg_unapproval), text(row, R.id.tv_approval_status));
		assertEquals("阳光幼儿园", text(row, R.id.tv_school_name));
		assertEquals("100001", text(row, R.id.tv_school_code));
		assertEquals(2, Store.all("teacherSigns", "PersonID", "P3").size());
	}

	@Test
	public void wrongSchoolCodeGetsTheServersFailure() {
		login("P3", 8);
		TeacherVerifyNewActivity form = Robolectric.buildActivity(TeacherVerifyNewActivity.class).setup().get();
		((EditText) form.findViewById(R.id.et_binding_code)).setText("999999");
		form.findViewById(R.id.btnOK).performClick();
		assertTrue(nextToast().startsWith(form.getString(R.string.msg_commit_fail) + ":(5)"));
		assertFalse(form.isFinishing());
		assertEquals(1, Store.all("teacherSigns", "PersonID", "P3").size());
	}

	@Test
	public void applicantRevokesAPendingApplication() throws Exception {
		login("P3", 8);
		TeacherVerifyMainActivity main = Robolectric.buildActivity(TeacherVerifyMainActivity.class).setup().get();
		TableLayout table = (TableLayout) main.findViewById(R.id.tl_request_record);
		waitFor(() -> table.getChildCount() == 1);
		table.getChildAt(0).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		// A row opened from the applicant's own list carries IsMy=true, which makes the detail
		// hide the agree button and offer revoke instead.
		assertTrue(started.getBooleanExtra("IsMy", false));
		TeacherVerifyDetailActivity d = Robolectric.buildActivity(TeacherVerifyDetailActivity.class, started).setup().get();
		assertEquals(View.GONE, d.findViewById(R.id.btn_agree).getVisibility());
		d.findViewById(R.id.btn_revoke).performClick();
		positive();
		assertEquals(d.getString(R.string.msg_revoke_success), nextToast());
		assertEquals(d.getString(R.string.msg_have_revoke), text(d.getWindow().getDecorView(), R.id.tv_record_status));
		// After the revoke the test expects Flag 6 on the application and a disabled revoke
		// button.
		assertEquals(6, flag("teacherSigns", "TS1"));
		assertFalse(d.findViewById(R.id.btn_revoke).isEnabled());
	}

	@Test
	public void teacherLeavesTheSchoolAndLosesTheTeacherAccount() throws Exception {
		login("P2", 4);
		TeacherVerifyMainActivity main = Robolectric.buildActivity(TeacherVerifyMainActivity.class).setup().get();
		View row = ((TableLayout) main.findViewById(R.id.tl_request_record)).getChildAt(0);
		assertEquals("阳光幼儿园", text(row, R.id.tv_school_name));
		assertEquals("100001", text(row, R.id.tv_school_code));
		main.findViewById(R.id.btn_request_new).performClick();
		assertEquals(main.getString(R.string.msg_have_join_school_prompt), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		assertEquals("4", codesAtS1("13800000002"));
		// Before unbinding, the login at S1 still returns code 4. Afterwards it returns nothing at
		// S1, and every teacherDivisions row of P2 is gone.
		main.findViewById(R.id.btn_unbinding).performClick();
		positive();
		assertEquals(main.getString(R.string.msg_release_success), nextToast());
		assertEquals("", codesAtS1("13800000002"));
		assertTrue(Store.all("teacherDivisions", "PersonID", "P2").isEmpty());
	}

	@Test
	public void headmasterAgreesAndTheApplicantLogsInAsTeacher() throws Exception {
		login("P1", 2);
		TeacherVerifyApprovalActivity a = approvals(0);
		ListAdapter rows = unapproved(a).getAdapter();
		assertEquals(1, rows.getCount());
		View row = rows.getView(0, null, unapproved(a));
		assertEquals("张建国", text(row, R.id.tv_request_employee));
		assertEquals("阳光幼儿园", text(row, R.id.tv_request_dept));
		assertEquals(a.getString(R.string.msg_unapproval), text(row, R.id.tv_approval_status));

		TeacherVerifyDetailActivity d = decide(a, 0, R.id.btn_agree);
		assertEquals(a.getString(R.string.msg_agree), text(d.getWindow().getDecorView(), R.id.tv_record_status));
		assertEquals("同意加入", Store.find("teacherSigns", "ID", "TS1").getString("ApproveDesc"));
		assertEquals("4 8", codesAtS1("13800000003"));

		d.findViewById(R.id.btn_hr_return).performClick();
		// The test passes result code 1 and the detail's own result intent to the list. The list
		// must then drop the decided row from the unapproved page and show it on the approved page
		// with the agree status.
		shadowOf(a).receiveResult(mDetailIntent, 1, shadowOf(d).getResultIntent());
		assertEquals(0, unapproved(a).getAdapter().getCount());
		a.findViewById(R.id.btn_approved).performClick();
		ListView approved = (ListView) ((android.widget.ViewFlipper) a.findViewById(R.id.vf_flow_approval))
				.getChildAt(1).findViewById(R.id.tl_hr_record);
		assertEquals(1, approved.getAdapter().getCount());
		assertEquals(a.getString(R.string.msg_agree),
				text(approved.getAdapter().getView(0, null, approved), R.id.tv_approval_status));
	}

	@Test
	public void disagreeingLeavesNoAccountAndAHandledApplicationCannotBeDecidedAgain() throws Exception {
		login("P1", 2);
		TeacherVerifyApprovalActivity a = approvals(0);
		decide(a, 0, R.id.btn_disagree);
		assertEquals(4, flag("teacherSigns", "TS1"));
		assertEquals("8", codesAtS1("13800000003"));
		// A second decision sent straight to BatchConfirm for the same ID must answer with code 7
		// and leave the accounts unchanged.
		String again = HttpSend.get("http://203.0.113.10:6080/Teacher/BatchConfirm?Token=tkP1_S1&ID=TS1&approveCode=3");
		assertEquals(7, JsonParse.getResult(again).mCode);
		assertEquals("8", codesAtS1("13800000003"));
	}

	@Test
	public void anotherMonthListsOnlyItsApplications() {
		login("P1", 2);
		TeacherVerifyApprovalActivity a = approvals(0);
		assertEquals(1, unapproved(a).getAdapter().getCount());
		a.findViewById(R.id.btn_more).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_time_select).performClick();
		AlertDialog picker = (AlertDialog) waitForDialog();
		WheelView year = (WheelView) picker.findViewById(R.id.yearwheel);
		year.setCurrentItem(year.getCurrentItem() - 1);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.getString(R.string.msg_no_record).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, unapproved(a).getAdapter().getCount());
	}

	@Test
	public void batchApprovalCountsSuccessesAndFailures() throws Exception {
		// Made as P3 before the list opens, this second application raises the pending count to 2.
		HttpSend.get("http://203.0.113.10:6080/Teacher/BindCode?Token=tkP3_S1&BindCode=100001");
		login("P1", 2);
		TeacherVerifyApprovalActivity a = approvals(0);
		assertEquals(2, unapproved(a).getAdapter().getCount());
		// The applicant withdraws the first one while the headmaster's list is open.
		HttpSend.get("http://203.0.113.10:6080/Teacher/CancelTeacherSign?Token=tkP3_S1&ID=TS1");

		// The list now shows TS1 as pending although it was just revoked. A batch agreement over
		// both rows is expected to report 2 processed, 1 success and 1 failure, to leave TS1 at
		// Flag 6, and to store the comment only on the new application.
		a.findViewById(R.id.btn_more).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_batch_approve).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		TeacherVerifyBatchApprovalActivity b = Robolectric.buildActivity(TeacherVerifyBatchApprovalActivity.class, started)
				.setup().get();
		TableLayout table = (TableLayout) b.findViewById(R.id.tl_record);
		assertEquals("张建国", text(table.getChildAt(0), R.id.tv_request_employee));
		b.findViewById(R.id.btn_all_select).performClick();
		b.findViewById(R.id.btn_agree).performClick();
		((EditText) waitForDialog().findViewById(R.id.et_approval_comment)).setText("欢迎加入");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_request_commit).performClick();
		String toast = nextToast();
		assertTrue(toast, toast.contains("2,") && toast.contains(b.getString(R.string.msg_commit_success) + "1")
				&& toast.contains(b.getString(R.string.msg_commit_fail) + "1"));
		assertEquals(6, flag("teacherSigns", "TS1"));
		assertEquals("欢迎加入", Store.all("teacherSigns", "PersonID", "P3").get(1).getString("ApproveDesc"));
		assertEquals("4 8", codesAtS1("13800000003"));
	}

	@Test
	public void theListKeepsItsPagesWholeAcrossATabSwitchAndAnApproval() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Each row is dated today, built from the first ten characters of Store.now() plus "
			// 07:0i:00", so i from 0 to 9 gives 07:00:00 to 07:09:00. With Flag 1 the rows count
			// as pending, which together with TS1 makes 11.
			Store.add("teacherSigns", new JSONObject().put("ID", "TX" + i).put("PersonID", "P3").put("AppID", "S1")
					.put("DateTime", Store.now().substring(0, 10) + " 07:0" + i + ":00").put("Flag", 1));
		}
		login("P1", 2);
		TeacherVerifyApprovalActivity a = approvals(0);
		// The first page holds 10 rows, and scrolling to the end loads the 11th.
		assertEquals(10, unapproved(a).getAdapter().getCount());
		scrollToEnd(unapproved(a));
		assertEquals(11, unapproved(a).getAdapter().getCount());
		a.findViewById(R.id.btn_approved).performClick();
		// Leaving the tab and coming back must reload only the first page: 10 rows, with the top
		// one at 08:30:00.
		a.findViewById(R.id.btn_unapproved).performClick();
		ListAdapter rows = unapproved(a).getAdapter();
		assertEquals(10, rows.getCount());
		assertTrue(text(rows.getView(0, null, unapproved(a)), R.id.tv_request_time).endsWith("08:30:00"));

		TeacherVerifyDetailActivity d = decide(a, 0, R.id.btn_agree);
		d.findViewById(R.id.btn_hr_return).performClick();
		shadowOf(a).receiveResult(mDetailIntent, 1, shadowOf(d).getResultIntent());
		// After agreeing to the top row and returning, scrolling again must end with exactly 10
		// rows, the tenth at 07:09:00, so no row is lost or repeated across the reload.
		scrollToEnd(unapproved(a));
		rows = unapproved(a).getAdapter();
		assertEquals(10, rows.getCount());
		assertTrue(text(rows.getView(9, null, unapproved(a)), R.id.tv_request_time).endsWith("07:09:00"));
	}

	@Test
	public void teacherAgreesToAJoinRequestAndTheRequesterJoinsTheClass() throws Exception {
		login("P2", 4);
		TeacherVerifyApprovalActivity a = approvals(1);
		View row = unapproved(a).getAdapter().getView(0, null, unapproved(a));
		assertEquals("赵丽", text(row, R.id.tv_request_employee));
		assertEquals("小一班", text(row, R.id.tv_request_dept));
		TeacherVerifyDetailActivity d = decide(a, 0, R.id.btn_agree);
		assertEquals(d.getString(R.string.msg_join_class_bus_detail), text(d.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(3, flag("joinSigns", "JS1"));
		assertEquals("同意加入", Store.find("joinSigns", "ID", "JS1").getString("ApproveDesc"));
		assertEquals(1, Store.all("teacherDivisions", "PersonID", "P4").stream()
				.filter(td -> td.optString("DivisionID").equals("D3")).count());
	}

	@Test
	public void joinRequestsInBatchAndOnlyTheTeachersOwnDivisionsAreListed() throws Exception {
		// 赵丽, teacher of 大一班, asks to join the bus and 大一班; the list holds empty elements.
		HttpSend.get("http://203.0.113.10:6080/Teacher/JoinClass?Token=tkP4_S1&ClassID=D5,,D4,");
		login("P2", 4);
		TeacherVerifyApprovalActivity a = approvals(1);
		// 李老师 teaches 小一班 and the bus: 大一班's request is not hers to approve.
		assertEquals(2, unapproved(a).getAdapter().getCount());
		a.findViewById(R.id.btn_more).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_batch_approve).performClick();
		TeacherVerifyBatchApprovalActivity b = Robolectric.buildActivity(TeacherVerifyBatchApprovalActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// A batch disagreement over both listed rows must report 2 successes, set JS1 to Flag 4,
		// and leave P4 with its single division.
		b.findViewById(R.id.btn_all_select).performClick();
		b.findViewById(R.id.btn_disagree).performClick();
		waitForDialog().findViewById(R.id.btn_request_commit).performClick();
		assertTrue(nextToast().contains(b.getString(R.string.msg_commit_success) + "2"));
		assertEquals(4, flag("joinSigns", "JS1"));
		assertEquals(3, Store.all("joinSigns", null, null).size());
		assertEquals(1, Store.all("teacherDivisions", "PersonID", "P4").size());
	}
}
