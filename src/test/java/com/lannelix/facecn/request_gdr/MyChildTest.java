/*
 * Tests, under Robolectric, the guardian's list of children. A tap on a row starts the child's
 * detail for a result, and the detail then shows the child's fields and one row per guardian.
 * Releasing the child deletes its binding, and the list empties once it gets the detail's result.
 * Each test builds the list through SnBindingTest.openList, which seeds the login preferences and
 * fills main before returning the ListView.
 */
package com.lannelix.facecn.request_gdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.model.SnPersonInfo;
import com.lannelix.facecn.request_tch.GuarderManageDetailActivity;
import com.lannelix.facecn.request_tch.StudentManageDetailActivity;
import com.lannelix.facecn.stubs.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** A guardian's children: a child's details and guardians, and unbinding it. */
public class MyChildTest extends AppTest {

	/**
	 * One-element holder: SnBindingTest.openList puts the list activity it builds here while
	 * returning only the ListView, and the tests read main[0] afterwards.
	 */
	private SnBindingMainActivity[] main = new SnBindingMainActivity[1];
	/**
	 * The intent the list started for a result, kept so releasedChildLeavesMyList can hand the
	 * detail's result back under that same request.
	 */
	private ShadowActivity.IntentForResult started;

	/** Taps row 0 of the list (赵小宝) and opens the detail it starts. */
	private StudentManageDetailActivity openDetail() {
		// openList waits until every adapter item has a row view, so getChildAt(0) below is not
		// null.
		ListView list = SnBindingTest.openList(main);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// This call takes the pending start off the shadow's queue, so a second call would return
		// the next start, not this one.
		started = shadowOf(main[0]).getNextStartedActivityForResult();
		assertEquals(StudentManageDetailActivity.class.getName(), started.intent.getComponent().getClassName());
		// The detail is built from the list's own intent, so it gets exactly the extras the list
		// put in.
		StudentManageDetailActivity d = Robolectric.buildActivity(StudentManageDetailActivity.class, started.intent).setup().get();
		LinearLayout guardians = (LinearLayout) d.findViewById(R.id.ll_guarder);
		// Guardian rows load in the background; waiting for the single guardian of this child
		// keeps the assertions off a half-filled screen.
		waitFor(() -> guardians.getChildCount() == 1);
		return d;
	}

	/**
	 * Reads a TextView's text from an activity; the cast throws ClassCastException if the id names
	 * another kind of view.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Same lookup inside a view, used for the rows of ll_guarder.
	 */
	private static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void rowOpensTheChildsDetailsWithItsGuardians() {
		StudentManageDetailActivity d = openDetail();
		// The tap keeps the face server of the child's school for the enrolment screens.
		assertEquals("S1", main[0].getSharedPreferences("face_attendance", 0).getString("psAppID", ""));
		assertEquals("ftS1", main[0].getSharedPreferences("face_attendance", 0).getString("psAppToken", ""));
		assertEquals("赵小宝", text(d, R.id.tv_student_name));
		assertEquals("100103", text(d, R.id.tv_binding_code));
		assertEquals("A003", text(d, R.id.tv_card_no));
		assertEquals(d.getString(R.string.msg_lodging_out), text(d, R.id.tv_lodging));
		// The title counts the guardian rows: one row gives "(1)".
		assertEquals("接送人(1)", text(d, R.id.tv_sn_title));
		LinearLayout row = (LinearLayout) ((LinearLayout) d.findViewById(R.id.ll_guarder)).getChildAt(0);
		assertEquals("赵丽(13800000004)", text(row, R.id.tv_sn_name));
		assertEquals("赵小宝妈妈", text(row, R.id.tv_appellation));

		// The guardian row starts the guardian detail for a result, passing the child id, the
		// guardian record and the parent-side flag checked below.
		row.performClick();
		ShadowActivity.IntentForResult g = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(GuarderManageDetailActivity.class.getName(), g.intent.getComponent().getClassName());
		assertEquals("C3", g.intent.getStringExtra("ChildrenID"));
		// RECORD holds a Parcelable SnPersonInfo; its id is P4, the same person that startList
		// logs in.
		assertEquals("P4", ((SnPersonInfo) g.intent.getParcelableExtra("RECORD")).mEmployeeID);
		assertTrue(g.intent.getBooleanExtra("IsParentSide", false));
	}

	@Test
	public void releasedChildLeavesMyList() {
		StudentManageDetailActivity d = openDetail();
		Button release = (Button) d.findViewById(R.id.btn_delete);
		assertEquals(d.getString(R.string.msg_release_sn), release.getText().toString());
		// Release first asks for confirmation; the binding is removed only after the positive
		// button.
		release.performClick();
		((AlertDialog) waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(d.getString(R.string.msg_unbind_success), waitForToast());
		// On success the detail finishes itself, so its result code and intent are ready to hand
		// back.
		assertTrue(d.isFinishing());
		// The binding row for C3 is gone from the store, not only from the screen.
		assertNull(Store.find("guardianChildren", "ChildrenID", "C3"));

		// Robolectric does not pass results between activities built apart, so the test hands the
		// detail's result to the list, which then reads its children again.
		shadowOf(main[0]).receiveResult(started.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		ListView list = (ListView) main[0].findViewById(R.id.lv_student);
		// The only child was unbound, so the reloaded adapter holds zero items.
		waitFor(() -> list.getAdapter().getCount() == 0);
	}
}
