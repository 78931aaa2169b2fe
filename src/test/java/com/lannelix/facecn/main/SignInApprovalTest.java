/*
 * Runs the teacher's sign-in approval screens against records added to the Store, with teacherOfP2
 * storing the teacher's token, person and account code before each screen is built. The day
 * screen's ViewFlipper holds the unapproved list as child 0 and the approved list as child 1;
 * clicks open a record's detail or, through the More popup, the batch approval screen and the date
 * picker. Confirmations go to the Store, whose records are read back, and results are fed back
 * with receiveResult to check that the day list refreshes. Separate cases check that recycled rows
 * without a photo show no face, that paging happens on scroll, and that a leap-day record is found
 * through the date wheel.
 */
package com.lannelix.facecn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.model.HrRecord;
import com.lannelix.facecn.stubs.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

public class SignInApprovalTest extends AppTest {

	@Test
	public void teacherOpensADaysSignInAndConfirmsTwoInBatch() throws Exception {
		// Three records share the date prefix of Store.now and differ by minute and child, all
		// with Status 0 so they start unapproved.
		for (int i = 1; i <= 3; i++) {
			Store.add("records", new JSONObject().put("RecordID", "TC" + i).put("ChildrenID", "C" + i)
					.put("GuardianID", "P3").put("DateTime", Store.now().substring(0, 10) + " 09:0" + i + ":00")
					.put("Photo", "child1.png").put("RecordCode", 2).put("LodgingType", 0).put("Status", 0));
		}
		teacherOfP2();
		SignInApprovalActivity day = Robolectric.buildActivity(SignInApprovalActivity.class).setup().get();
		ListView unapproved = (ListView) ((ViewGroup) day.findViewById(R.id.vf_flow_approval)).getChildAt(0)
				.findViewById(R.id.tl_hr_record);
		// The adapter is polled until all three records are listed.
		waitFor(() -> unapproved.getAdapter() != null && unapproved.getAdapter().getCount() == 3);
		unapproved.performItemClick(unapproved.getAdapter().getView(0, null, unapproved), 0, 0);
		Intent detail = shadowOf(day).getNextStartedActivity();
		assertEquals(SignInRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the tapped record as a parcelable RECORD extra.
		assertEquals("TC1", ((HrRecord) detail.getParcelableExtra("RECORD")).mRecordID);

		day.findViewById(R.id.btn_more).performClick();
		// The More button shows a popup whose batch approve button starts the batch screen.
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.btn_batch_approve).performClick();
		Intent batchIntent = shadowOf(day).getNextStartedActivity();
		// The batch screen is built from the intent the day screen started.
		SignInBatchApprovalActivity batch = Robolectric.buildActivity(SignInBatchApprovalActivity.class, batchIntent)
				.setup().get();
		ListView rows = (ListView) batch.findViewById(R.id.tl_record);
		for (int i = 0; i < 2; i++) {
			// Clicking rows 0 and 1 selects two of the three records.
			rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
		}
		batch.findViewById(R.id.btn_receive).performClick();
		((EditText) waitForDialog().findViewById(R.id.et_approval_comment)).setText("已接走");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_request_commit).performClick();
		String toast = waitForToast();
		// The summary toast, built from string resources, reads total 2, success 2, fail 0.
		assertEquals(batch.getString(R.string.msg_total) + batch.getString(R.string.msg_request_commit) + "2,"
				+ batch.getString(R.string.msg_commit_success) + "2" + batch.getString(R.string.msg_approval_unit) + ","
				+ batch.getString(R.string.msg_commit_fail) + "0" + batch.getString(R.string.msg_approval_unit), toast);
		// Confirming sets Status 3, stores the comment as ApproveDesc and sets RecordCode to 0;
		// the unselected TC3 stays at Status 0.
		assertEquals(3, Store.find("records", "RecordID", "TC1").getInt("Status"));
		assertEquals("已接走", Store.find("records", "RecordID", "TC2").getString("ApproveDesc"));
		assertEquals(0, Store.find("records", "RecordID", "TC2").getInt("RecordCode"));
		assertEquals(0, Store.find("records", "RecordID", "TC3").getInt("Status"));

		batch.findViewById(R.id.btn_return).performClick();
		// Forwarding the batch screen's result to the day screen leaves one record in its
		// unapproved list.
		shadowOf(day).receiveResult(batchIntent, shadowOf(batch).getResultCode(), shadowOf(batch).getResultIntent());
		assertEquals(1, unapproved.getAdapter().getCount());

		// Opened again, the day lists the confirmed records as approved.
		SignInApprovalActivity again = Robolectric.buildActivity(SignInApprovalActivity.class).setup().get();
		ListView first = (ListView) ((ViewGroup) again.findViewById(R.id.vf_flow_approval)).getChildAt(0)
				.findViewById(R.id.tl_hr_record);
		waitFor(() -> first.getAdapter() != null && first.getAdapter().getCount() == 1);
		// The approved button shows child 1 of the flipper, which lists the two confirmed records.
		again.findViewById(R.id.btn_approved).performClick();
		ListView approved = (ListView) ((ViewGroup) again.findViewById(R.id.vf_flow_approval)).getChildAt(1)
				.findViewById(R.id.tl_hr_record);
		assertEquals(2, approved.getAdapter().getCount());
	}

	/**
	 * Only the token, the person and the account code are stored for these screens; no login is
	 * run.
	 */
	static void teacherOfP2() {
		RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", Context.MODE_PRIVATE).edit()
				.putString("HR_TOKEN", "tkP2_S1").putString("EMPLOYEE_ID", "P2").putInt("ACCOUNT_CODE", 4).commit();
	}

	static ListView unapproved(SignInApprovalActivity a) {
		return (ListView) ((ViewGroup) a.findViewById(R.id.vf_flow_approval)).getChildAt(0).findViewById(R.id.tl_hr_record);
	}

	static Drawable face(View row) {
		return ((ImageView) row.findViewById(R.id.face_image_view)).getDrawable();
	}

	/** Once its first row shows a face, that row given to a record without a photo, as the list recycles rows, shows none. */
	static void aRecycledRowShowsNoFace(ListView lv, int position) {
		// Glide takes the row's size at its first frame: the clock moves on while waiting.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return face(lv.getChildAt(0)) != null;
		});
		// Rebinding row 0's view to a record with no photo must clear the face left by the earlier
		// load, so null is expected.
		assertNull(face(lv.getAdapter().getView(position, lv.getChildAt(0), lv)));
	}

	@Test
	public void rowsWithoutAPhotoShowNoFaceAndNoRecordIsSkippedAfterAConfirmation() throws Exception {
		// A fresh Glide: a load of the same picture that an earlier test left unanswered would hold this one's.
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		tearDown.invoke(null);
		// Eleven records, one more than the first page's ten; the first five have a photo and the
		// rest none, and the minutes run from 10 to 20, so TP10 is the latest at 09:20.
		for (int i = 0; i < 11; i++) {
			Store.add("records", new JSONObject().put("RecordID", "TP" + i).put("ChildrenID", "C1").put("GuardianID", "P3")
					.put("DateTime", Store.now().substring(0, 10) + " 09:" + (10 + i) + ":00").put("Photo", i < 5 ? "child1.png" : "")
					.put("RecordCode", 2).put("LodgingType", 0).put("Status", 0));
		}
		teacherOfP2();
		SignInApprovalActivity day = Robolectric.buildActivity(SignInApprovalActivity.class).setup().get();
		ListView lv = unapproved(day);
		// The first fetch lists ten of the eleven.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		// Position 9 is a record without a photo.
		aRecycledRowShowsNoFace(lv, 9);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent sent = shadowOf(day).getNextStartedActivity();
		SignInRecordDetailActivity detail = Robolectric.buildActivity(SignInRecordDetailActivity.class, sent).setup().get();
		detail.findViewById(R.id.btn_receive).performClick();
		waitForDialog().findViewById(R.id.btn_request_commit).performClick();
		assertEquals(detail.getString(R.string.msg_commit_success), waitForToast());
		detail.findViewById(R.id.btn_hr_return).performClick();
		// Result code 1 and the detail screen's result intent are delivered to the day screen
		// after the confirmation.
		shadowOf(day).receiveResult(sent, 1, shadowOf(detail).getResultIntent());

		// Scrolled to its end, the list fetches its next page.
		scrollToEnd(lv);
		// After one confirmation and the next page there are still ten: TP0 has gone and TP10 has
		// arrived at the end.
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("TP10", ((HrRecord) lv.getAdapter().getItem(9)).mRecordID);

		day.findViewById(R.id.btn_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_batch_approve).performClick();
		SignInBatchApprovalActivity batch = Robolectric.buildActivity(SignInBatchApprovalActivity.class,
				shadowOf(day).getNextStartedActivity()).setup().get();
		// The batch list must follow the same rule for a recycled row.
		aRecycledRowShowsNoFace((ListView) batch.findViewById(R.id.tl_record), 9);
	}

	@Test
	public void theDayWheelKeepsToTheDaysOfTheChosenMonth() throws Exception {
		// 29 February exists only in a leap year, so the day wheel must offer 29 days for February
		// 2024.
		Store.add("records", new JSONObject().put("RecordID", "TL1").put("ChildrenID", "C1").put("GuardianID", "P3")
				.put("DateTime", "2024-02-29 08:00:00").put("Photo", "child1.png").put("RecordCode", 2)
				.put("LodgingType", 0).put("Status", 0));
		teacherOfP2();
		SignInApprovalActivity day = Robolectric.buildActivity(SignInApprovalActivity.class).setup().get();
		// The toast from the first load is awaited before the popup is opened.
		waitForToast();
		day.findViewById(R.id.btn_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_time_select).performClick();
		// Confirming the date picker reloads the list, which must then find the single 29 February
		// record.
		toFebruaryFromThe31st(2024).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView lv = unapproved(day);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
	}
}
