/*
 * Tests the bus screens, which reuse the class screens. The tests create a bus with its line, ask
 * to join a bus and put ticked pupils of a class on a bus. They also list a bus's teachers and
 * children, and have a child or a teacher leave it. A bus is a division of Level 4, and a child
 * rides it through a childBus row kept apart from its class, so leaving the bus keeps the child's
 * DivisionID. Helpers come from ClassManageTest: login seeds the account, open builds an activity
 * for an intent, detail waits for the pupil rows and menu runs a popup item.
 */
package com.lannelix.facecn.request_tch;

import static com.lannelix.facecn.request_tch.ClassManageTest.detail;
import static com.lannelix.facecn.request_tch.ClassManageTest.login;
import static com.lannelix.facecn.request_tch.ClassManageTest.deleteAfterScrolling;
import static com.lannelix.facecn.request_tch.ClassManageTest.menu;
import static com.lannelix.facecn.request_tch.ClassManageTest.newPupils;
import static com.lannelix.facecn.request_tch.ClassManageTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.model.Children;
import com.lannelix.facecn.sortlistview.SortModel;
import com.lannelix.facecn.stubs.server.Store;
import com.lannelix.facecn.util.HttpSend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BusManageTest extends AppTest {

	@Test
	public void newBusRouteIsSavedWithItsLine() throws Exception {
		// P2 logs in with account code 4.
		login("P2", 4);
		BusNewActivity a = open(BusNewActivity.class, new Intent());
		((EditText) a.findViewById(R.id.et_class_name)).setText("二号 车");
		((EditText) a.findViewById(R.id.et_line_name)).setText("南门-北门");
		// Commit sends the name and line; the space typed into the name is not in the stored name,
		// so "二号 车" is found as "二号车".
		a.findViewById(R.id.btn_request_commit).performClick();
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		JSONObject bus = Store.find("divisions", "Name", "二号车");
		// The bus is stored as a division of Level 4 with its line in Remark, and its creator is
		// linked to it through teacherDivisions.
		assertEquals(4, bus.getInt("Level"));
		assertEquals("南门-北门", bus.getString("Remark"));
		assertEquals("P2", Store.find("teacherDivisions", "DivisionID", bus.getString("DivisionID")).getString("PersonID"));
		a.findViewById(R.id.btn_hr_return).performClick();
		// Returning after a save finishes with SUCCESS_CODE, which tells the starter to reload.
		assertEquals(BusNewActivity.SUCCESS_CODE, shadowOf(a).getResultCode());
	}

	@Test
	public void teacherAsksToJoinTheTickedBus() throws Exception {
		login("P4", 4);
		BusJoinActivity a = open(BusJoinActivity.class, new Intent());
		TableLayout table = (TableLayout) a.findViewById(R.id.tl_request_record);
		// One bus is offered to this teacher.
		waitFor(() -> table.getChildCount() == 1);
		assertEquals("一号车", ((TextView) table.getChildAt(0).findViewById(R.id.tv_class_name)).getText().toString());
		// Joining with no row ticked only shows a prompt.
		a.findViewById(R.id.tv_button_class_join).performClick();
		assertEquals(a.getString(R.string.msg_please_select_join_bus), waitForToast());

		ShadowToast.reset();
		// Tapping the row ticks it for the join.
		table.getChildAt(0).performClick();
		a.findViewById(R.id.tv_button_class_join).performClick();
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		// The request is stored as a joinSigns row for bus D5.
		assertEquals("P4", Store.find("joinSigns", "DivisionID", "D5").getString("PersonID"));
	}

	@Test
	public void tickedChildrenOfAClassGoOnTheBus() throws Exception {
		login("P2", 4);
		// ClassID picks the class whose pupils are listed, and BusID the bus they are put on.
		ClassChildrenSelectActivity a = open(ClassChildrenSelectActivity.class,
				new Intent().putExtra("ClassID", "D4").putExtra("BusID", "D5"));
		// Waits for the list view to exist before the cast below.
		waitFor(() -> a.findViewById(R.id.country_lvcountry) != null);
		ListView list = (ListView) a.findViewById(R.id.country_lvcountry);
		// Class D4 shows two pupils.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("张小红", ((SortModel) list.getAdapter().getItem(1)).getName());
		// Ticks only row 1, so commit sends just that child.
		list.performItemClick(list.getChildAt(1), 1, 1);
		a.findViewById(R.id.btn_commit).performClick();
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		assertEquals("D5", Store.find("childBus", "ChildrenID", "C2").getString("DivisionID"));
		// The unticked child C4 is not put on the bus.
		assertNull(Store.find("childBus", "ChildrenID", "C4"));
		a.findViewById(R.id.btn_hr_return).performClick();
		assertEquals(ClassChildrenSelectActivity.SUCCESS_CODE, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void myBusListsItsChildrenAndAChildLeavesItFromItsDetail() throws Exception {
		login("P2", 4);
		BusManageMainActivity main = open(BusManageMainActivity.class, new Intent());
		TableLayout table = (TableLayout) main.findViewById(R.id.tl_record);
		waitFor(() -> table.getChildCount() == 1);
		// The row title joins the bus name and its line in parentheses.
		assertEquals("一号车(东门-人民路-西门)", ((TextView) table.getChildAt(0).findViewById(R.id.tv_class_name)).getText().toString());
		table.getChildAt(0).performClick();
		// detail opens the bus detail and waits until every child has a row.
		BusManageDetailActivity a = detail(BusManageDetailActivity.class, shadowOf(main).getNextStartedActivity());
		// The titles count the teachers and the children: one of each here.
		assertEquals(a.getString(R.string.msg_teacher) + "(1)", ((TextView) a.findViewById(R.id.tv_teacher_title)).getText().toString());
		assertEquals(a.getString(R.string.msg_student) + "(1)", ((TextView) a.findViewById(R.id.tv_student_title)).getText().toString());
		ListView children = (ListView) a.findViewById(R.id.lv_student);
		children.performItemClick(children.getChildAt(0), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		// The child row passes its Children record as a Parcelable under RECORD.
		assertEquals("张小明", ((Children) next.getParcelableExtra("RECORD")).mChildrenName);

		// The child's detail offers to leave the bus, not to delete the pupil.
		StudentManageDetailActivity s = open(StudentManageDetailActivity.class, next);
		// Opened from a bus, the delete button reads as leaving, and confirming it removes only
		// the childBus row.
		Button leave = (Button) s.findViewById(R.id.btn_delete);
		assertEquals(s.getString(R.string.menu_depart_student), leave.getText().toString());
		ShadowToast.reset();
		leave.performClick();
		((AlertDialog) waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(s.getString(R.string.msg_commit_success), waitForToast());
		assertNull(Store.find("childBus", "ChildrenID", "C1"));
		// The child stays a pupil of its class D3.
		assertEquals("D3", Store.find("children", "ChildrenID", "C1").getString("DivisionID"));
		// Handing the result back makes the bus read its children again, now none.
		shadowOf(a).receiveResult(next, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		waitFor(() -> children.getAdapter().getCount() == 0);
	}

	@Test
	public void teacherLeavesTheBusAndTheTeacherListReloads() throws Exception {
		login("P2", 4);
		// The intent carries only ClassID D5; detail still waits for the children before
		// returning.
		BusManageDetailActivity a = detail(BusManageDetailActivity.class, new Intent().putExtra("ClassID", "D5"));
		LinearLayout teachers = (LinearLayout) a.findViewById(R.id.ll_teacher);
		// The teacher row starts the teacher detail, which names its quit button for leaving a
		// bus.
		teachers.getChildAt(0).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		TeacherManageDetailActivity t = open(TeacherManageDetailActivity.class, next);
		assertEquals(t.getString(R.string.msg_exit_bus), ((TextView) t.findViewById(R.id.tv_button_quit_class)).getText().toString());
		ShadowToast.reset();
		t.findViewById(R.id.tv_button_quit_class).performClick();
		((AlertDialog) waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(t.getString(R.string.msg_commit_success), waitForToast());
		// No teacher is left on bus D5.
		assertTrue(Store.all("teacherDivisions", "DivisionID", "D5").isEmpty());
		t.findViewById(R.id.btn_hr_return).performClick();
		// Once the result is handed back, the bus detail reloads its teachers and its title count
		// falls to zero.
		shadowOf(a).receiveResult(next, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		waitFor(() -> teachers.getChildCount() == 0);
		assertEquals(a.getString(R.string.msg_teacher) + "(0)", ((TextView) a.findViewById(R.id.tv_teacher_title)).getText().toString());
	}

	@Test
	public void childPutOnTheBusLeavesItAgain() throws Exception {
		login("P2", 4);
		BusManageDetailActivity a = detail(BusManageDetailActivity.class, new Intent().putExtra("ClassID", "D5"));
		// Adding children first asks which class to pick from; the dialog lists two classes.
		menu(a, R.id.menu_add_student);
		AlertDialog classes = (AlertDialog) waitForDialog();
		assertEquals(2, classes.getListView().getAdapter().getCount());
		assertEquals("大一班", classes.getListView().getAdapter().getItem(1));
		// Picking item 1 starts the selection screen for that class.
		shadowOf(classes).clickOnItem(1);
		Intent next = shadowOf(a).getNextStartedActivity();
		ClassChildrenSelectActivity select = open(ClassChildrenSelectActivity.class, next);
		ListView list = (ListView) select.findViewById(R.id.country_lvcountry);
		waitFor(() -> list.getChildCount() == 2);
		// Ticks row 0, the child C4 checked in the store below.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// (The bus detail's list has told "no more data" by now.)
		ShadowToast.reset();
		select.findViewById(R.id.btn_commit).performClick();
		assertEquals(select.getString(R.string.msg_commit_success), waitForToast());
		select.findViewById(R.id.btn_hr_return).performClick();
		shadowOf(a).receiveResult(next, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		ListView children = (ListView) a.findViewById(R.id.lv_student);
		// Waits for both items and rows, so getChildAt works for either row below.
		waitFor(() -> children.getAdapter().getCount() == 2 && children.getChildCount() == 2);
		assertEquals("D5", Store.find("childBus", "ChildrenID", "C4").getString("DivisionID"));

		menu(a, R.id.menu_delete_student);
		// The order of the two rows is not fixed, so the row of C4 is found by its id.
		int row = ((Children) children.getAdapter().getItem(0)).mChildrenID.equals("C4") ? 0 : 1;
		children.performItemClick(children.getChildAt(row), row, row);
		// In delete mode the delete button takes the ticked children off the bus.
		a.findViewById(R.id.btn_delete).performClick();
		waitFor(() -> children.getAdapter().getCount() == 1);
		assertNull(Store.find("childBus", "ChildrenID", "C4"));
		// It stays a pupil of its class.
		assertEquals("D4", Store.find("children", "ChildrenID", "C4").getString("DivisionID"));
	}

	@Test
	public void aReloadThatFailsAfterANewBusLeavesNoOldRowToTick() {
		login("P4", 4);
		BusJoinActivity a = open(BusJoinActivity.class, new Intent());
		TableLayout table = (TableLayout) a.findViewById(R.id.tl_request_record);
		waitFor(() -> table.getChildCount() == 1);
		// The new-bus button starts the create screen; its SUCCESS_CODE result makes the join list
		// reload.
		a.findViewById(R.id.btn_request_new).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// offline runs the block with the server out of reach and returns its value, here the
		// toast's text.
		assertEquals(a.getString(R.string.msg_can_not_access_server), offline(() -> {
			shadowOf(a).receiveResult(next, BusNewActivity.SUCCESS_CODE, new Intent());
			return waitForToast();
		}));
		// A failed reload still clears the old rows, so none is left to tick.
		assertEquals(0, table.getChildCount());
	}

	@Test
	public void deleteModeWaitsForTheChildren() {
		login("P2", 4);
		// The detail opens offline, so its children never load.
		BusManageDetailActivity a = offline(() -> {
			BusManageDetailActivity d = open(BusManageDetailActivity.class, new Intent().putExtra("ClassID", "D5"));
			assertEquals(d.getString(R.string.msg_can_not_access_server), waitForToast());
			return d;
		});
		menu(a, R.id.menu_delete_student);
		// Delete mode needs loaded children; without them the delete bar stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.ll_delete).getVisibility());
	}

	@Test
	public void afterScrollingAndALeavingTheChildrenShowFromTheFirst() throws Exception {
		// Five new pupils of class D4 join the children already in the store.
		newPupils("D4", 5);
		String ids = "";
		// Collects every child id into one comma list, with a trailing comma.
		for (JSONObject c : Store.all("children", null, null)) {
			ids += c.getString("ChildrenID") + ",";
		}
		// Puts every child on bus D5 with P1's token.
		HttpSend.get("http://203.0.113.10:6080/Children/DistributionChildren?Token=tkP1_S1&divisionID=D5&childrenID=" + ids);
		login("P2", 4);
		// deleteAfterScrolling needs nine children on the bus, a first page of eight and one more,
		// and takes one off.
		deleteAfterScrolling(open(BusManageDetailActivity.class, new Intent().putExtra("ClassID", "D5")));
		// Nine on the bus minus the one taken off leaves eight.
		assertEquals(8, Store.all("childBus", "DivisionID", "D5").size());
	}
}
