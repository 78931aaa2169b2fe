/*
 * Tests the class screens and holds helpers that the bus tests reuse. login seeds the account in
 * preferences, open builds an activity for an intent, detail waits until every pupil has a row,
 * and menu runs a popup item. newPupils and deleteAfterScrolling set up and check paging. The
 * tests join a class, remove a teacher, list teachers and pupils, add a pupil with a face photo,
 * and delete pupils ticked in a list or one at a time from its detail. Each result a screen
 * returns is handed back to its starter with receiveResult, which makes the starter reload.
 */
package com.lannelix.facecn.request_tch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.face.FaceCapActivity;
import com.lannelix.facecn.model.Children;
import com.lannelix.facecn.model.Teacher;
import com.lannelix.facecn.stubs.server.Store;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class ClassManageTest extends AppTest {

	/**
	 * The token is "tk" plus the person id plus "_S1", so P2 gives tkP2_S1; the code is stored as
	 * ACCOUNT_CODE, 4 or 2 in these tests.
	 */
	static void login(String person, int code) {
		RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", 0).edit()
				.putString("HR_TOKEN", "tk" + person + "_S1").putInt("ACCOUNT_CODE", code)
				.putString("EMPLOYEE_ID", person).commit();
	}

	/**
	 * setClass points the intent at c, so both a new Intent and one started by another screen
	 * work; setup runs the lifecycle through resume.
	 */
	static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	@Test
	public void teacherAsksToJoinTheTickedClass() throws Exception {
		login("P4", 4);
		ClassJoinActivity a = open(ClassJoinActivity.class, new Intent());
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.exlistview);
		// The adapter is set once the grades and classes have loaded.
		waitFor(() -> list.getExpandableListAdapter() != null);
		// Grades with their classes, the first grade open.
		assertEquals("小班(1" + a.getString(R.string.msg_class_number_prompt) + ")",
				((TextView) list.getChildAt(0).findViewById(R.id.id_group_text)).getText().toString());
		// Row 1 is the first class of the grade that opens first.
		assertEquals("小一班", ((TextView) list.getChildAt(1).findViewById(R.id.id_text)).getText().toString());

		// Counts the join requests before the empty try, to show that it adds none.
		int before = Store.all("joinSigns", null, null).size();
		a.findViewById(R.id.tv_button_class_join).performClick();
		assertEquals(a.getString(R.string.msg_please_select_join_class), waitForToast());
		assertEquals(before, Store.all("joinSigns", null, null).size());

		ShadowToast.reset();
		// Ticks that class through its flat position 1 in the expanded list.
		list.performItemClick(list.getChildAt(1), 1, 0);
		a.findViewById(R.id.tv_button_class_join).performClick();
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		List<JSONObject> requests = Store.all("joinSigns", null, null);
		assertEquals(before + 1, requests.size());
		// The new request is appended, so it sits at index before.
		JSONObject request = requests.get(before);
		assertEquals("P4", request.getString("PersonID"));
		assertEquals("D3", request.getString("DivisionID"));
		assertEquals(1, request.getInt("Flag"));
	}

	@Test
	public void removedTeacherNoLongerListsTheClass() throws Exception {
		// P1 with code 2 removes another teacher, P2, from class D3.
		login("P1", 2);
		Teacher t = new Teacher();
		t.mTeacherID = "P2";
		t.mTeacherName = "李老师";
		// The detail gets the class id and a Serializable Teacher under RECORD.
		TeacherManageDetailActivity a = open(TeacherManageDetailActivity.class,
				new Intent().putExtra("ClassID", "D3").putExtra("RECORD", t));
		assertEquals("李老师", ((TextView) a.findViewById(R.id.tv_teacher_name)).getText().toString());
		a.findViewById(R.id.tv_button_quit_class).performClick();
		((AlertDialog) waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		// Asked with P2's token for its level 3 classes, the server no longer lists this class.
		assertFalse(HttpSend.get("http://203.0.113.10:6080/Division/GetMyClass?Token=tkP2_S1&level=3").contains("小一班"));
		a.findViewById(R.id.btn_hr_return).performClick();
		assertEquals(TeacherManageDetailActivity.SUCCESS_CODE, shadowOf(a).getResultCode());

		// Once gone, removing again is refused with the stand-in's reason.
		ShadowToast.reset();
		// A second detail for the same teacher and class; the server answers error 8, and the
		// toast adds its reason after the failure text.
		a = open(TeacherManageDetailActivity.class, new Intent().putExtra("ClassID", "D3").putExtra("RECORD", t));
		a.findViewById(R.id.tv_button_quit_class).performClick();
		((AlertDialog) waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(a.getString(R.string.msg_commit_fail) + ":(8)不是该班老师", waitForToast());
	}

	@Test
	public void myClassListsItsTeachersAndPupils() throws Exception {
		// Gives C3 a photo that does not come, for the photo check at the end.
		Store.find("children", "ChildrenID", "C3").put("Photo", "gone.png");
		login("P2", 4);
		ClassManageMainActivity main = open(ClassManageMainActivity.class, new Intent());
		TableLayout table = (TableLayout) main.findViewById(R.id.tl_record);
		waitFor(() -> table.getChildCount() == 1);
		assertEquals("小一班", ((TextView) table.getChildAt(0).findViewById(R.id.tv_class_name)).getText().toString());
		table.getChildAt(0).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The row passes its class id to the detail.
		assertEquals("D3", next.getStringExtra("ClassID"));

		ClassManageDetailActivity a = detail(next);
		assertEquals(a.getString(R.string.msg_teacher) + "(1)", ((TextView) a.findViewById(R.id.tv_teacher_title)).getText().toString());
		LinearLayout teachers = (LinearLayout) a.findViewById(R.id.ll_teacher);
		assertEquals("李老师", ((TextView) teachers.getChildAt(0).findViewById(R.id.tv_teacher_name)).getText().toString());
		ListView pupils = (ListView) a.findViewById(R.id.lv_student);
		// Pupil row 1 shows its binding code after the label and a colon.
		assertEquals(a.getString(R.string.msg_binding_code) + ":100103",
				((TextView) pupils.getChildAt(1).findViewById(R.id.tv_binding_code)).getText().toString());
		teachers.getChildAt(0).performClick();
		// Teacher rows pass a Serializable Teacher, pupil rows a Parcelable Children.
		assertEquals("P2", ((Teacher) shadowOf(a).getNextStartedActivity().getSerializableExtra("RECORD")).mTeacherID);
		pupils.performItemClick(pupils.getChildAt(0), 0, 0);
		assertEquals("张小明", ((Children) shadowOf(a).getNextStartedActivity().getParcelableExtra("RECORD")).mChildrenName);

		// The first row shown again for 赵小宝, whose photo does not come, loses 张小明's photo.
		View row = pupils.getChildAt(0);
		ImageView photo = (ImageView) row.findViewById(R.id.iv_children_image);
		// Waits for the first pupil's photo to load.
		waitFor(() -> ((Children) pupils.getAdapter().getItem(0)).mImage != null);
		pupils.getAdapter().getView(0, row, pupils);
		Object shown = photo.getDrawable();
		pupils.getAdapter().getView(1, row, pupils);
		// Reused for pupil 1, whose photo does not come, the view must drop the first pupil's
		// photo.
		assertTrue(photo.getDrawable() != shown);
	}

	/** The class detail of the intent, once its teachers and pupils are shown. */
	static <T extends Activity> T detail(Class<T> c, Intent intent) {
		T a = open(c, intent);
		ListView pupils = (ListView) a.findViewById(R.id.lv_student);
		// Waits for an adapter and one row per item.
		waitFor(() -> pupils.getAdapter() != null && pupils.getChildCount() == pupils.getAdapter().getCount());
		return a;
	}

	/**
	 * Shortcut for the class detail screen.
	 */
	static ClassManageDetailActivity detail(Intent intent) {
		return detail(ClassManageDetailActivity.class, intent);
	}

	static void menu(Activity a, int item) {
		// The more button shows a PopupMenu, and Robolectric keeps the latest one shown.
		a.findViewById(R.id.btn_more).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the popup's listener directly with the item, as a tap on it would.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	@Test
	public void newPupilWithItsPhotoJoinsTheClassWithABindingCode() throws Exception {
		login("P4", 4);
		// The phone and password let the background login run after the pupil is added.
		RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", 0).edit()
				.putString("USER_NAME", "13800000004").putString("USER_PASSWORD", "123456").commit();
		ClassManageDetailActivity detail = detail(new Intent().putExtra("ClassID", "D4"));
		menu(detail, R.id.menu_add_student);
		// The add item starts the new-pupil screen with the class id.
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals("D4", next.getStringExtra("ClassID"));
		StudentManageNewActivity a = open(StudentManageNewActivity.class, next);

		// The photo button starts the face capture screen.
		a.findViewById(R.id.ibtn_image_select).performClick();
		Intent cap = shadowOf(a).getNextStartedActivity();
		assertEquals(FaceCapActivity.class.getName(), cap.getComponent().getClassName());
		// Writes a test face into the app's files under the name the capture result will give.
		try (OutputStream out = a.openFileOutput("TempSnFace.jpg", 0)) {
			out.write(Files.readAllBytes(Paths.get("src/test/resources/face.jpg")));
		}
		// Hands back a capture result whose FaceImageFile names that file.
		shadowOf(a).receiveResult(cap, FaceCapActivity.RESULT_CODE, new Intent().putExtra("FaceImageFile", "TempSnFace.jpg"));
		((EditText) a.findViewById(R.id.et_student_name)).setText("刘小宇");
		((EditText) a.findViewById(R.id.et_card_no)).setText("A009");
		((RadioButton) a.findViewById(R.id.radio_girl)).setChecked(true);
		((RadioButton) a.findViewById(R.id.radio_lodging_in)).setChecked(true);
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		JSONObject c = Store.find("children", "Name", "刘小宇");
		assertEquals("D4", c.getString("DivisionID"));
		// The server gives the new pupil the next binding code, 100105.
		assertEquals("100105", c.getString("BindCode"));
		// The girl button is stored as Gender 2 and lodging in as 1.
		assertEquals(2, c.getInt("Gender"));
		assertEquals(1, c.getInt("lodging"));
		// The uploaded photo is stored and not empty.
		assertTrue(Store.photo(c.getString("Photo")).length > 0);

		// Back in the class, the pupils reload and the background login stores the account's children.
		shadowOf(detail).receiveResult(next, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		ListView pupils = (ListView) detail.findViewById(R.id.lv_student);
		// Class D4 now shows three pupils.
		waitFor(() -> pupils.getAdapter().getCount() == 3);
		SharedPreferences sp = detail.getSharedPreferences("face_attendance", 0);
		// Waits for the login to write the key; P4's only child is then the one named.
		waitFor(() -> sp.contains("CHILDREN_NAME"));
		assertEquals("赵小宝", sp.getString("CHILDREN_NAME", ""));
	}

	@Test
	public void tickedPupilsAreDeleted() throws Exception {
		login("P2", 4);
		ClassManageDetailActivity a = detail(new Intent().putExtra("ClassID", "D3"));
		ListView pupils = (ListView) a.findViewById(R.id.lv_student);
		// Delete mode shows the delete bar, and taps tick rows instead of opening them.
		menu(a, R.id.menu_delete_student);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_delete).getVisibility());
		// Ticks row 1, whose box is then checked.
		pupils.performItemClick(pupils.getChildAt(1), 1, 1);
		assertTrue(((CheckBox) pupils.getChildAt(1).findViewById(R.id.cb_select)).isChecked());
		a.findViewById(R.id.btn_delete).performClick();
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		waitFor(() -> pupils.getAdapter().getCount() == 1);
		// Deleting the pupil also removes its guardian bindings.
		assertNull(Store.find("children", "ChildrenID", "C3"));
		assertNull(Store.find("guardianChildren", "ChildrenID", "C3"));
		assertEquals("张小明", ((Children) pupils.getAdapter().getItem(0)).mChildrenName);
	}

	@Test
	public void onePupilIsDeletedFromItsDetail() throws Exception {
		login("P2", 4);
		ClassManageDetailActivity a = detail(new Intent().putExtra("ClassID", "D3"));
		ListView pupils = (ListView) a.findViewById(R.id.lv_student);
		// Row 0 opens the detail of C1.
		pupils.performItemClick(pupils.getChildAt(0), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		StudentManageDetailActivity s = open(StudentManageDetailActivity.class, next);
		s.findViewById(R.id.btn_delete).performClick();
		((AlertDialog) waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(s.getString(R.string.msg_commit_success), waitForToast());
		// Gone from the school, its bus and its guardians.
		assertNull(Store.find("children", "ChildrenID", "C1"));
		assertNull(Store.find("childBus", "ChildrenID", "C1"));
		assertNull(Store.find("guardianChildren", "ChildrenID", "C1"));
		// Handing the result back makes the class reload its pupils.
		shadowOf(a).receiveResult(next, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		waitFor(() -> pupils.getAdapter().getCount() == 1);
	}

	@Test
	public void aTeacherWhoLeftTheClassGoesFromItsListOnTheBackKey() {
		login("P2", 4);
		ClassManageDetailActivity a = detail(new Intent().putExtra("ClassID", "D3"));
		LinearLayout teachers = (LinearLayout) a.findViewById(R.id.ll_teacher);
		teachers.getChildAt(0).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		TeacherManageDetailActivity t = open(TeacherManageDetailActivity.class, next);
		// Leaves the class from the teacher detail after confirming.
		t.findViewById(R.id.tv_button_quit_class).performClick();
		((AlertDialog) waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(t.getString(R.string.msg_commit_success), waitForToast());
		// Leaving by the back key instead of the return button must still give a result that
		// reloads the teachers.
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(a).receiveResult(next, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		waitFor(() -> teachers.getChildCount() == 0);
	}

	@Test
	public void deleteModeWaitsForThePupils() {
		login("P2", 4);
		ClassManageDetailActivity a = offline(() -> {
			// The detail opens offline, so its pupils never load and a server toast shows.
			ClassManageDetailActivity d = open(ClassManageDetailActivity.class, new Intent().putExtra("ClassID", "D3"));
			assertEquals(d.getString(R.string.msg_can_not_access_server), waitForToast());
			return d;
		});
		menu(a, R.id.menu_delete_student);
		// Delete mode needs loaded pupils; without them the delete bar stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.ll_delete).getVisibility());
	}

	/** New pupils of the class, named 新生1, 新生2 and on. */
	static void newPupils(String classID, int count) throws Exception {
		// Each call creates one pupil as P1, with its name encoded for the URL.
		for (int i = 1; i <= count; i++) {
			HttpSend.get("http://203.0.113.10:6080/Children/Create?Token=tkP1_S1&gender=1&lodging=0&DivisionID=" + classID
					+ "&Name=" + URIencode.encodeURIComponent("新生" + i));
		}
	}

	/**
	 * Scrolls the nine pupils of the detail down to the ninth, deletes the first one shown and waits
	 * for the list to show its first page of eight again.
	 */
	static void deleteAfterScrolling(Activity a) {
		ListView pupils = (ListView) a.findViewById(R.id.lv_student);
		// The first page holds eight rows.
		waitFor(() -> pupils.getAdapter() != null && pupils.getAdapter().getCount() == 8);
		// Selecting row 7, the last of the page, brings the next page.
		pupils.setSelection(7);
		// Nine items and no footer mean the second load has ended.
		waitFor(() -> pupils.getAdapter().getCount() == 9 && pupils.getFooterViewsCount() == 0);
		menu(a, R.id.menu_delete_student);
		// After scrolling, the first row shown is not at position 0, so the click passes its
		// adapter position.
		int first = pupils.getFirstVisiblePosition();
		pupils.performItemClick(pupils.getChildAt(0), first, first);
		ShadowToast.reset();
		a.findViewById(R.id.btn_delete).performClick();
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		// After the delete the list reads again from the first page, eight rows.
		waitFor(() -> pupils.getAdapter().getCount() == 8);
	}

	@Test
	public void afterScrollingAndADeletionThePupilsShowFromTheFirst() throws Exception {
		// Seven new pupils with the two already in class D3 make nine.
		newPupils("D3", 7);
		login("P2", 4);
		deleteAfterScrolling(open(ClassManageDetailActivity.class, new Intent().putExtra("ClassID", "D3")));
		// Nine pupils minus the one deleted leaves eight in class D3.
		assertEquals(8, Store.all("children", "DivisionID", "D3").size());
	}
}
