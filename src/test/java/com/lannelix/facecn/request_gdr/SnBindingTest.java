/*
 * Tests binding a guardian to a child by its binding code. The bind form takes a code and a
 * relation chosen on a wheel dialog and posts them, then shows the server's failure or finishes
 * with SUCCESS_CODE. The list of my children loads in pages of eight and reads again from the
 * first page when a bind result comes back. A background re-login then stores the children's names
 * in preferences. Helpers seed the login preferences before building an activity; startList and
 * openList are shared with MyChildTest and return the built activity through a one-element array.
 */
package com.lannelix.facecn.request_gdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.model.Children;
import com.lannelix.facecn.request_tch.StudentManageDetailActivity;
import com.lannelix.facecn.stubs.server.Store;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.HttpSend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SnBindingTest extends AppTest {

	/** The bind form of the guardian 赵丽 (P4, mother of 赵小宝), its relation wheel filled. */
	private SnBindingActivity open() {
		// Token, account code and employee id follow ClassManageTest.login: "tk" plus the person
		// id plus "_S1", so P4 gives tkP4_S1.
		RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", 0).edit()
				.putString("HR_TOKEN", "tkP4_S1").putInt("ACCOUNT_CODE", 12).putString("EMPLOYEE_ID", "P4").commit();
		SnBindingActivity a = Robolectric.buildActivity(SnBindingActivity.class).setup().get();
		TextView relation = (TextView) a.findViewById(R.id.tv_sn_children_relation);
		// Waits for the relation choices to load and fill the field before any bind is tried.
		waitFor(() -> relation.getText().toString().equals("爸爸"));
		return a;
	}

	/** The list of my children of 赵丽, who logged in with her phone, as it opens. */
	static ListView startList(SnBindingMainActivity[] main) {
		// Besides the account keys, this seeds the phone and password for the background re-login
		// and the AppID and token that a row tap copies into psAppID and psAppToken.
		RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", 0).edit()
				.putString("HR_TOKEN", "tkP4_S1").putInt("ACCOUNT_CODE", 12).putString("EMPLOYEE_ID", "P4")
				.putString("USER_NAME", "13800000004").putString("USER_PASSWORD", "123456")
				.putString("APPID_GDR", "S1").putString("FACE_TOKEN_GDR", "ftS1").commit();
		// The built activity goes into main[0] so callers can reach it; the method itself returns
		// only its list.
		main[0] = Robolectric.buildActivity(SnBindingMainActivity.class).setup().get();
		return (ListView) main[0].findViewById(R.id.lv_student);
	}

	/** The list of my children of 赵丽, all its rows shown. */
	static ListView openList(SnBindingMainActivity[] main) {
		ListView list = startList(main);
		// The adapter exists once the first load ends; matching the row count to the item count
		// means every item has a view before callers use getChildAt.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		return list;
	}

	static String name(ListView list, int row) {
		// Reads the adapter item, not the row view, so it also works for rows that are not laid
		// out.
		return ((Children) list.getAdapter().getItem(row)).mChildrenName;
	}

	@Test
	public void childBoundFromTheListShowsUpAndTheReLoginStoresIt() throws Exception {
		SnBindingMainActivity[] main = new SnBindingMainActivity[1];
		ListView list = openList(main);
		// Before the bind the guardian has one child.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("赵小宝", name(list, 0));
		assertEquals("绑定码:100103", ((TextView) list.getChildAt(0).findViewById(R.id.tv_binding_code)).getText().toString());

		main[0].findViewById(R.id.btn_request_new).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main[0]).getNextStartedActivityForResult();
		assertEquals(SnBindingActivity.class.getName(), started.intent.getComponent().getClassName());
		SnBindingActivity a = Robolectric.buildActivity(SnBindingActivity.class, started.intent).setup().get();
		TextView relation = (TextView) a.findViewById(R.id.tv_sn_children_relation);
		waitFor(() -> relation.getText().toString().equals("爸爸"));
		// Code 100104 belongs to a child not yet bound to this guardian, so the bind succeeds and
		// adds it as the second item.
		bind(a, "100104");
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		// Handing the bind form's result to the list makes it read its children again.
		shadowOf(main[0]).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());

		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("陈乐乐", name(list, 1));
		SharedPreferences sp = main[0].getSharedPreferences("face_attendance", 0);
		// The re-login stores all the children's names, comma separated in list order, under
		// CHILDREN_NAME.
		waitFor(() -> sp.getString("CHILDREN_NAME", "").equals("赵小宝,陈乐乐"));
		assertEquals("P4", sp.getString("EMPLOYEE_ID", ""));
		main[0].findViewById(R.id.btn_hr_return).performClick();
		// The return button finishes the list with SUCCESS_CODE.
		assertEquals(SnBindingMainActivity.SUCCESS_CODE, shadowOf(main[0]).getResultCode());
	}

	/** Binds 赵丽 (P4) to a new child of that name and photo. */
	private static void addChild(String name, String photo) throws Exception {
		// Store.newId gives a fresh id with prefix C, so repeated calls do not collide; an empty
		// Photo means no picture, while a file name such as gone.png makes a photo that does not
		// come.
		JSONObject c = Store.add("children", new JSONObject().put("ChildrenID", Store.newId("C")).put("AppID", "S1")
				.put("DivisionID", "D3").put("Name", name).put("CardNo", "").put("Gender", 1).put("lodging", 0)
				.put("BindCode", "").put("Photo", photo));
		// This binding row ties the child to P4, so P4's list of children includes it.
		Store.add("guardianChildren", new JSONObject().put("PersonID", "P4").put("ChildrenID", c.getString("ChildrenID"))
				.put("RelateName", "妈妈"));
	}

	@Test
	public void listReadAgainAfterTheSecondPageStartsAtTheFirst() throws Exception {
		// Eight new children plus the one already bound makes nine, one more than a page of eight.
		for (int i = 1; i <= 8; i++) {
			addChild("孩子" + i, "");
		}
		SnBindingMainActivity[] main = new SnBindingMainActivity[1];
		ListView list = startList(main);
		// The first page holds eight rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
		// The last row of the first page of eight brings the second page.
		scrollToEnd(list);
		// Reaching the last row loads the second page, which adds the ninth child: 8 + 1 = 9.
		assertEquals(9, list.getAdapter().getCount());

		main[0].findViewById(R.id.btn_request_new).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main[0]).getNextStartedActivityForResult();
		// Keeps the current adapter so the wait below can tell when the reload has put in a new
		// one.
		Object read = list.getAdapter();
		// A SUCCESS_CODE result makes the list read again from the first page, so eight rows come
		// back, not nine or seventeen.
		shadowOf(main[0]).receiveResult(started.intent, SnBindingMainActivity.SUCCESS_CODE, new Intent());
		waitFor(() -> list.getAdapter() != read);
		assertEquals(8, list.getAdapter().getCount());
		// The reloaded first page starts with the child bound before the test.
		assertEquals("赵小宝", name(list, 0));
	}

	@Test
	public void rowShownAgainForAChildWhosePhotoDoesNotComeLosesTheFormerPhoto() throws Exception {
		addChild("孩子", "gone.png");
		SnBindingMainActivity[] main = new SnBindingMainActivity[1];
		ListView list = openList(main);
		View row = list.getChildAt(0);
		ImageView photo = (ImageView) row.findViewById(R.id.iv_children_image);
		// The photo loads in the background; this waits until the first item holds its bitmap.
		waitFor(() -> ((Children) list.getAdapter().getItem(0)).mImage != null);
		// Binding item 0 again into the same view puts the loaded bitmap on its ImageView.
		list.getAdapter().getView(0, row, list);
		Drawable shown = photo.getDrawable();
		assertTrue(((BitmapDrawable) shown).getBitmap() == ((Children) list.getAdapter().getItem(0)).mImage);
		// The row goes to the child whose photo does not come.
		list.getAdapter().getView(1, row, list);
		// Reused for the second child, whose photo does not come, the view must not keep the first
		// child's bitmap.
		assertTrue(photo.getDrawable() != shown);
	}

	private void bind(SnBindingActivity a, String code) {
		// Clears earlier toasts so waitForToast returns the toast of this bind.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.et_binding_code)).setText(code);
		a.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void codeAndRelationFromTheWheelBindTheChild() throws Exception {
		SnBindingActivity a = open();
		// The select button opens the relation wheel in an AlertDialog.
		a.findViewById(R.id.ibtn_sn_children_relation_select).performClick();
		AlertDialog wheel = (AlertDialog) waitForDialog();
		((WheelView) wheel.findViewById(R.id.leave_type)).setCurrentItem(1);
		wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the dialog to close so the chosen relation is in the field before the bind.
		waitFor(() -> !wheel.isShowing());

		bind(a, "100104");
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		assertEquals(SnBindingActivity.SUCCESS_CODE, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		// Asks the server directly with the guardian's token; the bound child's name must now be
		// among its children.
		assertTrue(HttpSend.get("http://203.0.113.10:6080/Children/GetMyChild?Token=tkP4_S1").contains("陈乐乐"));
		// C4 is the child of code 100104; its new binding carries the relation chosen on the
		// wheel.
		assertEquals("妈妈", Store.find("guardianChildren", "ChildrenID", "C4").getString("RelateName"));
	}

	@Test
	public void wrongCodeOrAChildBoundAlreadyShowTheServersFailure() {
		SnBindingActivity a = open();
		// 999999 is no child's code; the server answers error 6 and the form shows it after
		// "提交失败:".
		bind(a, "999999");
		assertEquals("提交失败:(6)绑定码无效", waitForToast());
		// 100103 is the code of the child already bound to this guardian, which the server refuses
		// with error 7.
		bind(a, "100103");
		assertEquals("提交失败:(7)已绑定该幼儿", waitForToast());
		// After a failure the form stays open for another try.
		assertTrue(!a.isFinishing());
		// No binding was added: the store still has its three rows and none for C4.
		assertEquals(3, Store.all("guardianChildren", null, null).size());
		assertNull(Store.find("guardianChildren", "ChildrenID", "C4"));
	}
}
