/*
 * Seeds signature records straight into the server's Store, then drives three kinds of screen: the
 * guardian's request list, the detail screen both sides share, and the teacher's single and batch
 * approval lists. Login is simulated by writing token, account code and person into the app's
 * preferences. So one test can switch between guardian P4 (code 8) and teacher P2 (code 4) by
 * rewriting them. A child screen is opened by reading the started intent and building that
 * activity directly. Its result is handed back with receiveResult, which is what makes a list read
 * itself again. Assertions on ApproveFlag read the object Store.add returned, so they rely on it
 * being the live record the server updates.
 */
package com.lannelix.facecn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facecn.face.GdrFaceEnrollActivity;
import com.lannelix.facecn.main.FaceEnrollApprovalActivity;
import com.lannelix.facecn.main.FaceEnrollBatchApprovalActivity;
import com.lannelix.facecn.model.FaceEnrollRecord;
import com.lannelix.facecn.request_gdr.FaceEnrollRequestActivity;
import com.lannelix.facecn.request_gdr.FaceEnrollRequestDetailActivity;
import com.lannelix.facecn.stubs.server.Store;
import com.lannelix.facecn.util.HttpSend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Face-enrolment requests: the guardian follows and revokes them, a teacher approves them singly and in batch. */
public class FaceEnrollApprovalTest extends AppTest {

	/** A pending request of the guardian P4 with three photos of the face in face.jpg. */
	private static JSONObject seedRequest() throws Exception {
		// Three photos is the count the guardian's list row is checked against.
		return seedRequest(3);
	}

	/** A pending request of the guardian P4 with that many photos of the face in face.jpg. */
	private static JSONObject seedRequest(int count) throws Exception {
		// The path is relative, so these tests must run from the module directory. The same image
		// is saved once for each photo.
		byte[] jpeg = Files.readAllBytes(Paths.get("src/test/resources/face.jpg"));
		JSONArray photos = new JSONArray();
		for (int i = 0; i < count; i++) {
			photos.put(Store.savePhoto(jpeg));
		}
		// The record starts pending, with ApproveFlag 0 and an empty approver and address. With
		// count 0 its Photos array is empty, which the paging test uses.
		return Store.add("signatures", new JSONObject().put("ID", Store.newId("SG")).put("AppID", "S1")
				.put("GuardianID", "P4").put("GuardianName", "赵丽").put("GuardianNickName", "赵小宝妈妈")
				.put("CreateTime", Store.now()).put("ApproveFlag", 0).put("ApproveName", "").put("Address", "")
				.put("Photos", photos));
	}

	private static void login(String person, int code, String name) {
		// Clears the whole face_attendance file first, so nothing from an earlier login survives.
		// The token is 'tk' + person + '_S1', so P2 gives tkP2_S1. commit writes at once, so the
		// next screen built reads the new values.
		RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", 0).edit().clear()
				.putString("HR_TOKEN", "tk" + person + "_S1").putInt("ACCOUNT_CODE", code)
				.putString("EMPLOYEE_ID", person).putString("EMPLOYEE_NAME", name).commit();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The detail screen the intent names, with the guardian's children read. */
	private static FaceEnrollRequestDetailActivity detail(Intent intent) {
		FaceEnrollRequestDetailActivity d = Robolectric.buildActivity(FaceEnrollRequestDetailActivity.class, intent).setup().get();
		// The guardian's children are loaded after setup, so the screen is ready only once the
		// child's name shows.
		waitFor(() -> text(d, R.id.tv_children_name).equals("赵小宝"));
		return d;
	}

	/** Agree or disagree on the detail screen, with a comment; gives the toast. */
	private static String settle(FaceEnrollRequestDetailActivity d, int button) {
		// Clears earlier dialogs and toasts so the waits below see only this action's comment
		// dialog and result toast. Without this, a previous toast would end the wait at once.
		ShadowDialog.reset();
		ShadowToast.reset();
		d.findViewById(button).performClick();
		Dialog comment = waitForDialog();
		((EditText) comment.findViewById(R.id.et_approval_comment)).setText("照片清晰");
		comment.findViewById(R.id.btn_request_commit).performClick();
		return waitForToast();
	}

	private static ListView tab(FaceEnrollApprovalActivity a, int i) {
		// Each child of the view flipper is one tab, 0 pending and 1 approved, and each holds its
		// own list view.
		return (ListView) ((ViewGroup) a.findViewById(R.id.vf_flow_approval)).getChildAt(i).findViewById(R.id.tl_hr_record);
	}

	private static FaceEnrollApprovalActivity approvals(int pending) {
		login("P2", 4, "李老师");
		FaceEnrollApprovalActivity a = Robolectric.buildActivity(FaceEnrollApprovalActivity.class).setup().get();
		// The adapter is set only after the first page arrives, so it is checked for null before
		// its count.
		waitFor(() -> tab(a, 0).getAdapter() != null && tab(a, 0).getAdapter().getCount() == pending);
		return a;
	}

	/** Whether Guardian/Get reports P4 as registered. */
	private static boolean registered() throws Exception {
		// Asks the API with P4's token rather than reading the Store, so this checks what the
		// server reports.
		return new JSONObject(HttpSend.get("http://203.0.113.10:6080/Guardian/Get?Token=tkP4_S1"))
				.getJSONObject("Result").getBoolean("IsRegistered");
	}

	@Test
	public void guardianFollowsRequestsAndRevokesOne() throws Exception {
		JSONObject sig = seedRequest();
		login("P4", 8, "赵丽");
		FaceEnrollRequestActivity list = Robolectric.buildActivity(FaceEnrollRequestActivity.class).setup().get();
		TableLayout rows = (TableLayout) list.findViewById(R.id.tl_request_record);
		// The table fills once the request list returns: one row for the one seeded request.
		waitFor(() -> rows.getChildCount() == 1);
		View row = rows.getChildAt(0);
		assertEquals("赵丽", text(row, R.id.tv_leave_request_employee));
		assertEquals(list.getString(R.string.msg_unapproval), text(row, R.id.tv_approval_status));
		assertEquals(sig.getString("CreateTime"), text(row, R.id.tv_face_enroll_time));
		assertEquals(3, ((ViewGroup) row.findViewById(R.id.layout_face_enroll_image)).getChildCount());

		row.performClick();
		// A row click starts the detail screen for a result. The intent is kept so the result can
		// be handed back later.
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		FaceEnrollRequestDetailActivity d = detail(open);
		// Opened by the guardian, the detail hides agreeing and offers revoking.
		assertEquals(View.GONE, d.findViewById(R.id.btn_agree).getVisibility());
		assertEquals("赵小宝妈妈", text(d, R.id.tv_children_call));
		d.findViewById(R.id.btn_revoke).performClick();
		((AlertDialog) waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(d.getString(R.string.msg_revoke_success), waitForToast());
		assertEquals(d.getString(R.string.msg_have_revoke), text(d, R.id.tv_bill_status));
		assertFalse(d.findViewById(R.id.btn_revoke).isEnabled());
		// A revoke sets ApproveFlag to 6, the code later refusals report as ':(6)'.
		assertEquals(6, sig.getInt("ApproveFlag"));

		d.findViewById(R.id.btn_hr_return).performClick();
		// The detail's result, handed to the list, makes it read again and show the row as
		// revoked.
		shadowOf(list).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals(list.getString(R.string.msg_have_revoke), text(rows.getChildAt(0), R.id.tv_approval_status));

		// "new" opens the face enrolment, and the list is read again on return.
		list.findViewById(R.id.btn_request_new).performClick();
		Intent enrol = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(GdrFaceEnrollActivity.class.getName(), enrol.getComponent().getClassName());
		// Seeding a second request before the result arrives means the list read again must show
		// two rows.
		seedRequest();
		shadowOf(list).receiveResult(enrol, Activity.RESULT_OK, null);
		waitFor(() -> rows.getChildCount() == 2);
	}

	@Test
	public void aSettledRequestCanNeitherBeRevokedNorSettledAgain() throws Exception {
		JSONObject sig = seedRequest();
		login("P4", 8, "赵丽");
		FaceEnrollRequestActivity list = Robolectric.buildActivity(FaceEnrollRequestActivity.class).setup().get();
		waitFor(() -> ((TableLayout) list.findViewById(R.id.tl_request_record)).getChildCount() == 1);
		((TableLayout) list.findViewById(R.id.tl_request_record)).getChildAt(0).performClick();
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		// The guardian's detail stays open while the teacher acts on the same request below.
		FaceEnrollRequestDetailActivity mine = detail(open);

		// Meanwhile the teacher disagrees: that enrols nothing.
		login("P2", 4, "李老师");
		FaceEnrollRequestDetailActivity teacher = detail(open);
		assertEquals(teacher.getString(R.string.msg_commit_success), settle(teacher, R.id.btn_disagree));
		assertEquals(teacher.getString(R.string.msg_disagree), text(teacher, R.id.tv_bill_status));
		// Disagreeing sets ApproveFlag to 4. No person tagged P4 is created, so the guardian stays
		// unregistered.
		assertEquals(4, sig.getInt("ApproveFlag"));
		assertNull(Store.find("facePersons", "Tag", "P4"));
		assertFalse(registered());
		// Agreeing afterwards is refused and changes nothing.
		assertTrue(settle(teacher, R.id.btn_agree).startsWith(teacher.getString(R.string.msg_commit_fail) + ":(6)"));
		// The refused agree (code 6) leaves the flag at 4.
		assertEquals(4, sig.getInt("ApproveFlag"));
		assertFalse(registered());

		// The guardian's screen still offers revoking; the server refuses it.
		ShadowToast.reset();
		// The earlier toast was cleared, so the wait below returns the revoke's own answer.
		mine.findViewById(R.id.btn_revoke).performClick();
		((AlertDialog) waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitForToast().startsWith(mine.getString(R.string.msg_revoke_fail) + ":(6)"));
		assertEquals(4, sig.getInt("ApproveFlag"));
	}

	@Test
	public void teacherAgreesAndTheGuardiansFaceIsEnrolled() throws Exception {
		JSONObject sig = seedRequest();
		assertFalse(registered());
		// Logs in as the teacher and waits for the one pending row.
		FaceEnrollApprovalActivity a = approvals(1);
		ListView pending = tab(a, 0);
		assertEquals(a.getString(R.string.msg_unapproval), text(pending.getAdapter().getView(0, null, pending), R.id.tv_approval_status));
		// An item click needs a row view, so the adapter's view for position 0 is passed.
		pending.performItemClick(pending.getAdapter().getView(0, null, pending), 0, 0);
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		FaceEnrollRequestDetailActivity d = detail(open);
		// Opened by the teacher, revoking is hidden.
		assertEquals(View.GONE, d.findViewById(R.id.btn_revoke).getVisibility());

		assertEquals(d.getString(R.string.msg_commit_success), settle(d, R.id.btn_agree));
		assertEquals(d.getString(R.string.msg_agree), text(d, R.id.tv_bill_status));
		assertEquals("李老师", text(d, R.id.tv_sn_teacher));
		// Agreeing sets ApproveFlag to 3 and stores the approver's name and the typed comment.
		assertEquals(3, sig.getInt("ApproveFlag"));
		assertEquals("李老师", sig.getString("ApproveName"));
		assertEquals("照片清晰", sig.getString("ApproveDesc"));
		// The request's faces are the guardian's enrolled faces now.
		JSONObject person = Store.find("facePersons", "Tag", "P4");
		// The person tagged P4 holds the request's photo list in the same order, belongs to app
		// S1, and is now reported as registered.
		assertEquals(sig.getJSONArray("Photos").toString(), person.getJSONArray("Faces").toString());
		assertEquals("S1", person.getString("AppID"));
		assertTrue(registered());

		// Back on the list the request moves to the approved tab.
		d.findViewById(R.id.btn_hr_return).performClick();
		shadowOf(a).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// After the result the pending tab is read again and is empty.
		assertEquals(0, pending.getAdapter().getCount());
		a.findViewById(R.id.btn_approved).performClick();
		ListView done = tab(a, 1);
		assertEquals(1, done.getAdapter().getCount());
		assertEquals(a.getString(R.string.msg_agree), text(done.getAdapter().getView(0, null, done), R.id.tv_approval_status));
	}

	@Test
	public void batchApprovalCountsSuccessesAndRefusals() throws Exception {
		JSONObject first = seedRequest();
		JSONObject second = seedRequest();
		FaceEnrollApprovalActivity a = approvals(2);
		// Batch approval is reached through the more popup, found as the application's latest
		// popup window.
		a.findViewById(R.id.btn_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_batch_approve).performClick();
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		FaceEnrollBatchApprovalActivity b = Robolectric.buildActivity(FaceEnrollBatchApprovalActivity.class, open).setup().get();
		assertEquals(2, ((TableLayout) b.findViewById(R.id.tl_record)).getChildCount());

		// The guardian revokes the second one before the teacher gets to it.
		second.put("ApproveFlag", 6);
		b.findViewById(R.id.btn_all_select).performClick();
		b.findViewById(R.id.btn_agree).performClick();
		Dialog comment = waitForDialog();
		((EditText) comment.findViewById(R.id.et_approval_comment)).setText("照片清晰");
		comment.findViewById(R.id.btn_request_commit).performClick();
		// The summary reads as total sent 2, succeeded 1, failed 1. It is built from resources as
		// total + commit + '2,' + success + '1' + unit + ',' + fail + '1' + unit.
		String total = b.getString(R.string.msg_total) + b.getString(R.string.msg_request_commit) + "2,"
				+ b.getString(R.string.msg_commit_success) + "1" + b.getString(R.string.msg_approval_unit) + ","
				+ b.getString(R.string.msg_commit_fail) + "1" + b.getString(R.string.msg_approval_unit);
		assertEquals(total, waitForToast());
		assertEquals(3, first.getInt("ApproveFlag"));
		assertEquals("照片清晰", first.getString("ApproveDesc"));
		// The revoked request keeps flag 6. The first is approved with the comment, which enrols
		// the guardian.
		assertEquals(6, second.getInt("ApproveFlag"));
		assertTrue(registered());

		b.findViewById(R.id.btn_return).performClick();
		shadowOf(a).receiveResult(open, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		// Back on the list, only the refused request is still pending.
		assertEquals(1, tab(a, 0).getAdapter().getCount());
	}

	@Test
	public void aRequestWithOnePhotoIsListed() throws Exception {
		// A single photo is the edge case for the row's image strip. The test only checks that the
		// row appears.
		seedRequest(1);
		FaceEnrollApprovalActivity a = approvals(1);
		ListView pending = tab(a, 0);
		assertEquals("赵丽", text(pending.getAdapter().getView(0, null, pending), R.id.tv_leave_request_employee));
	}

	@Test
	public void aRefusedListIsToldAndItsProgressEnds() throws Exception {
		// The teacher has left the school since logging in.
		Store.remove("members", Store.find("members", "PersonID", "P2"));
		login("P2", 4, "李老师");
		FaceEnrollApprovalActivity a = Robolectric.buildActivity(FaceEnrollApprovalActivity.class).setup().get();
		assertEquals(a.getString(R.string.msg_can_not_access_server), waitForToast());
		// The progress dialog must close after a failed list request too.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theNextPageFollowsOnATabSwitchAndAnApproval() throws Exception {
		JSONObject last = null;
		// Eleven requests without photos: the first load shows 10 rows and scrolling to the end
		// brings the eleventh.
		for (int i = 0; i < 11; i++) {
			last = seedRequest(0);
		}
		FaceEnrollApprovalActivity a = approvals(10);
		ListView pending = tab(a, 0);
		scrollToEnd(pending);
		assertEquals(11, pending.getAdapter().getCount());
		// Back from the approved tab the list starts again at its first page.
		a.findViewById(R.id.btn_approved).performClick();
		a.findViewById(R.id.btn_unapproved).performClick();
		// Switching tabs reads the list again from its first page, so the count is back to 10.
		assertEquals(10, pending.getAdapter().getCount());

		pending.performItemClick(pending.getAdapter().getView(0, null, pending), 0, 0);
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		FaceEnrollRequestDetailActivity d = detail(open);
		assertEquals(d.getString(R.string.msg_commit_success), settle(d, R.id.btn_agree));
		d.findViewById(R.id.btn_hr_return).performClick();
		shadowOf(a).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// After one approval, ten requests remain. The last seeded one must sit at index 9, so the
		// next page loses and repeats no row even though the pending set shrank.
		scrollToEnd(pending);
		assertEquals(10, pending.getAdapter().getCount());
		assertEquals(last.getString("ID"), ((FaceEnrollRecord) pending.getAdapter().getItem(9)).mRecordID);
	}
}
