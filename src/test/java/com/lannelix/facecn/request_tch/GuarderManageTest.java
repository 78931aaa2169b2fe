/*
 * Tests guardian management from a teacher's account: adding a new guardian with a face to a
 * child, linking an existing guardian found by search, editing a guardian's name, phone and
 * relation, and unbinding one. Screens are built with Robolectric from intents the app or the test
 * prepares. Relation wheels are driven through pickRelation, and results are checked on screen and
 * through the stub server's HTTP API and Store tables. Each screen the file builds itself is
 * opened after teacher() has written the P2 login into shared preferences.
 */
package com.lannelix.facecn.request_tch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.face.FaceRegistrationTipsActivity;
import com.lannelix.facecn.model.SnPersonInfo;
import com.lannelix.facecn.stubs.server.Store;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.FileUtil;
import com.lannelix.facecn.util.HttpSend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class GuarderManageTest extends AppTest {

	/** The teacher 李老师 (P2) is logged in. */
	static void teacher() {
		// The token written here is the one guardians() sends, so direct queries see what the
		// screens saw.
		RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", 0).edit()
				.putString("HR_TOKEN", "tkP2_S1").putInt("ACCOUNT_CODE", 4).putString("EMPLOYEE_ID", "P2").commit();
	}

	static String guardians(String child) throws Exception {
		// Returns the raw JSON reply; tests parse its Result array or search the text.
		return HttpSend.get("http://203.0.113.10:6080/Guardian/GetByChildren?Token=tkP2_S1&ChildrenID=" + child);
	}

	/** Picks row n of the relation wheel the button opens. */
	static void pickRelation(android.app.Activity a, android.view.View button, int n) {
		// Clearing earlier dialogs makes waitForDialog return the wheel, not a dialog already
		// showing, such as the edit form.
		ShadowDialog.reset();
		button.performClick();
		AlertDialog wheel = (AlertDialog) waitForDialog();
		((WheelView) wheel.findViewById(R.id.leave_type)).setCurrentItem(n);
		wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for dismissal means the relation label has been updated before the caller reads
		// it.
		waitFor(() -> !wheel.isShowing());
	}

	@Test
	public void newGuardianWithAFaceIsListedAndCanLogIn() throws Exception {
		StudentManageDetailActivity d = StudentManageTest.openDetail();
		d.findViewById(R.id.btn_more).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The menu item is fired through the popup's listener, since a shadow menu has no view to
		// click.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_new_sn_person));
		ShadowActivity.IntentForResult started = shadowOf(d).getNextStartedActivityForResult();
		GuarderManageNewActivity a = Robolectric.buildActivity(GuarderManageNewActivity.class, started.intent).setup().get();
		assertEquals("张小明", ((TextView) a.findViewById(R.id.tv_student_name)).getText().toString());
		TextView relation = (TextView) a.findViewById(R.id.tv_sn_children_relation);
		// The relation label shows the first wheel row once the relation list has loaded.
		waitFor(() -> relation.getText().toString().equals("爸爸"));
		((EditText) a.findViewById(R.id.et_guarder_name)).setText("张奶奶");
		((EditText) a.findViewById(R.id.et_guarder_phone)).setText("13700000007");
		// The relation picked on row 3 shows up below as the suffix of the new nickname, after the
		// child's name.
		pickRelation(a, a.findViewById(R.id.ibtn_sn_children_relation_select), 3);

		// The face comes back from the tips screen as TchFaceEnrollActivity hands it on: a face of the school's face server.
		a.findViewById(R.id.ibtn_image_select).performClick();
		ShadowActivity.IntentForResult tips = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(FaceRegistrationTipsActivity.class.getName(), tips.intent.getComponent().getClassName());
		Bitmap face = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.GREEN);
		// The face is saved under the file name that the tips result carries, so the form can load
		// it.
		FileUtil.SaveImage(a, face, "TempSnFace.jpg");
		// A face F9 with a stored photo is added so that the FaceID returned next refers to an
		// existing face with an image.
		Store.add("faces", new JSONObject().put("FaceID", "F9").put("AppID", "S1").put("Photo", "child1.png"));
		shadowOf(a).receiveResult(tips.intent, 1, new Intent().putExtra("FaceID", "F9").putExtra("FaceImageFile", "TempSnFace.jpg"));
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());

		shadowOf(d).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		LinearLayout rows = (LinearLayout) d.findViewById(R.id.ll_guarder);
		// Two rows are the existing guardian and the new one, the name shown with the phone in
		// parentheses.
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("张奶奶(13700000007)", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_sn_name)).getText().toString());
		assertEquals("张小明奶奶", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_appellation)).getText().toString());
		JSONObject p = Store.find("persons", "Login", "13700000007");
		// The new person record holds a non-empty IOSPersonID and a photo that Store can return.
		assertFalse(p.getString("IOSPersonID").isEmpty());
		assertNotNull(Store.photo(p.getString("Photo")));
		// Logging in with the phone as account and the hashed password sent here gives AccountCode
		// 8, the guardian code the other tests log in with.
		assertTrue(HttpSend.post("http://203.0.113.10:6080/Account/Login?account=13700000007&Password="
				+ "e10adc3949ba59abbe56e057f20f883e", null).contains("\"AccountCode\":8"));
	}

	private GuarderManageBindSNActivity openBind() {
		teacher();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GuarderManageBindSNActivity.class)
				.putExtra("CHILDREN_ID", "C3").putExtra("CHILDREN_NAME", "赵小宝");
		GuarderManageBindSNActivity a = Robolectric.buildActivity(GuarderManageBindSNActivity.class, i).setup().get();
		TextView relation = (TextView) a.findViewById(R.id.tv_sn_children_relation);
		// Like the other forms, this waits for the relation list to load before the test acts.
		waitFor(() -> relation.getText().toString().equals("爸爸"));
		return a;
	}

	@Test
	public void guardianFoundByNameIsLinkedToTheChild() throws Exception {
		GuarderManageBindSNActivity a = openBind();
		((EditText) a.findViewById(R.id.et_condition)).setText("张");
		// Searching by the first character of a name matches exactly one person in the seed data.
		a.findViewById(R.id.btn_search).performClick();
		TableLayout rows = (TableLayout) a.findViewById(R.id.tl_request_record);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("张建国", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_guardian_name)).getText().toString());
		assertEquals("13800000003", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_guardian_phone)).getText().toString());

		a.findViewById(R.id.btn_ok).performClick();
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		// A successful link finishes with result code 1.
		assertEquals(1, shadowOf(a).getResultCode());
		// The new link is second in C3's list, and its nickname is the child's name followed by
		// the default relation.
		JSONObject g = new JSONObject(guardians("C3")).getJSONArray("Result").getJSONObject(1);
		assertEquals("P3", g.getString("GuardianID"));
		assertEquals("赵小宝爸爸", g.getString("NickName"));
	}

	@Test
	public void searchWithNoHitListsNoneAndLinksNone() {
		GuarderManageBindSNActivity a = openBind();
		((EditText) a.findViewById(R.id.et_condition)).setText("王五");
		a.findViewById(R.id.btn_search).performClick();
		// A search with no hit shows a toast and adds no rows, and OK then asks for a selection
		// instead of saving.
		assertEquals(a.getString(R.string.msg_person_no_find), waitForToast());
		assertEquals(0, ((TableLayout) a.findViewById(R.id.tl_request_record)).getChildCount());
		ShadowToast.reset();
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals(a.getString(R.string.msg_please_search_select_sn), waitForToast());
		// Three links are what Store starts with, so nothing was added.
		assertEquals(3, Store.all("guardianChildren", null, null).size());
	}

	/** The detail of 张建国 (P3), the father of 张小明 (C1), as the child's guardian list hands it on. */
	private GuarderManageDetailActivity openDetail() {
		teacher();
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		FileUtil.SaveImage(RuntimeEnvironment.getApplication(), photo, "image_0_.jpg");
		// The record is built by hand with the fields the guardian list passes; mImageName names
		// the file saved just above, which the detail then shows at 40 pixels wide.
		SnPersonInfo p = new SnPersonInfo();
		p.mEmployeeID = "P3";
		p.mEmployeeName = "张建国";
		p.mPhoneNum = "13800000003";
		p.mAppellation = "张小明爸爸";
		p.mImageUrl = "";
		p.mIOSPersonID = "";
		p.mImageName = "image_0_.jpg";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GuarderManageDetailActivity.class)
				.putExtra("ChildrenID", "C1").putExtra("RECORD", p);
		return Robolectric.buildActivity(GuarderManageDetailActivity.class, i).setup().get();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void guardianEditedInTheFormIsUpdatedAndCanLogInWithTheNewPhone() throws Exception {
		GuarderManageDetailActivity a = openDetail();
		assertEquals("张建国", text(a, R.id.tv_guarder_name));
		assertEquals("13800000003", text(a, R.id.tv_guardian_phone));
		assertEquals("张小明爸爸", text(a, R.id.tv_appellation));
		Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_guarder_image)).getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());

		a.findViewById(R.id.btn_update).performClick();
		Dialog form = waitForDialog();
		assertEquals("张建国", ((EditText) form.findViewById(R.id.et_guarder_name)).getText().toString());
		TextView relation = (TextView) form.findViewById(R.id.tv_sn_children_relation);
		waitFor(() -> relation.getText().toString().equals("爸爸"));
		((EditText) form.findViewById(R.id.et_guarder_name)).setText("张建军");
		((EditText) form.findViewById(R.id.et_guarder_phone)).setText("13900000009");
		// Row 2 of the wheel changes the relation, and the saved nickname follows it.
		pickRelation(a, form.findViewById(R.id.ibtn_sn_children_relation_select), 2);
		assertEquals("爷爷", relation.getText().toString());
		form.findViewById(R.id.btn_ok).performClick();

		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		// A successful update returns SUCCESS_CODE and closes the detail.
		assertEquals(GuarderManageDetailActivity.SUCCESS_CODE, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		JSONObject g = new JSONObject(guardians("C1")).getJSONArray("Result").getJSONObject(0);
		assertEquals("张建军", g.getString("GuardianName"));
		assertEquals("张小明爷爷", g.getString("NickName"));
		assertEquals("13900000009", g.getString("Phone"));
		// Logging in with the new phone returns P3's token, so the existing account changed rather
		// than a new one being made.
		assertTrue(HttpSend.post("http://203.0.113.10:6080/Account/Login?account=13900000009&Password="
				+ "e10adc3949ba59abbe56e057f20f883e", null).contains("tkP3_S1"));
		// The other child keeps its relation.
		assertTrue(guardians("C2").contains("张小红爸爸"));
	}

	@Test
	public void removedGuardianNoLongerListsTheChild() throws Exception {
		GuarderManageDetailActivity a = openDetail();
		a.findViewById(R.id.btn_delete).performClick();
		((AlertDialog) waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Unbinding asks for confirmation, then reports success and returns SUCCESS_CODE.
		assertEquals(a.getString(R.string.msg_unbind_success), waitForToast());
		assertEquals(GuarderManageDetailActivity.SUCCESS_CODE, shadowOf(a).getResultCode());
		// Only the link to C1 goes: P3 still sees the other child.
		assertFalse(guardians("C1").contains("P3"));
		String mine = HttpSend.get("http://203.0.113.10:6080/Children/GetMyChild?Token=tkP3_S1");
		assertFalse(mine.contains("张小明"));
		assertTrue(mine.contains("张小红"));
		// No guardianChildren row for C1 remains, since P3 was its only guardian.
		assertNull(Store.find("guardianChildren", "ChildrenID", "C1"));
	}
}
