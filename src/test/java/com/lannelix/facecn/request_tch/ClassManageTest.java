package com.lannelix.facecn.request_tch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.model.Teacher;
import com.lannelix.facecn.stubs.server.Store;
import com.lannelix.facecn.util.HttpSend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ClassManageTest extends AppTest {

	static void login(String person, int code) {
		RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", 0).edit()
				.putString("HR_TOKEN", "tk" + person + "_S1").putInt("ACCOUNT_CODE", code)
				.putString("EMPLOYEE_ID", person).commit();
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	@Test
	public void teacherAsksToJoinTheTickedClass() throws Exception {
		login("P4", 4);
		ClassJoinActivity a = open(ClassJoinActivity.class, new Intent());
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.exlistview);
		waitFor(() -> list.getExpandableListAdapter() != null);
		// Grades with their classes, the first grade open.
		assertEquals("小班(1" + a.getString(R.string.msg_class_number_prompt) + ")",
				((TextView) list.getChildAt(0).findViewById(R.id.id_group_text)).getText().toString());
		assertEquals("小一班", ((TextView) list.getChildAt(1).findViewById(R.id.id_text)).getText().toString());

		int before = Store.all("joinSigns", null, null).size();
		a.findViewById(R.id.tv_button_class_join).performClick();
		assertEquals(a.getString(R.string.msg_please_select_join_class), waitForToast());
		assertEquals(before, Store.all("joinSigns", null, null).size());

		ShadowToast.reset();
		list.performItemClick(list.getChildAt(1), 1, 0);
		a.findViewById(R.id.tv_button_class_join).performClick();
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		List<JSONObject> requests = Store.all("joinSigns", null, null);
		assertEquals(before + 1, requests.size());
		JSONObject request = requests.get(before);
		assertEquals("P4", request.getString("PersonID"));
		assertEquals("D3", request.getString("DivisionID"));
		assertEquals(1, request.getInt("Flag"));
	}

	@Test
	public void removedTeacherNoLongerListsTheClass() throws Exception {
		login("P1", 2);
		Teacher t = new Teacher();
		t.mTeacherID = "P2";
		t.mTeacherName = "李老师";
		TeacherManageDetailActivity a = open(TeacherManageDetailActivity.class,
				new Intent().putExtra("ClassID", "D3").putExtra("RECORD", t));
		assertEquals("李老师", ((TextView) a.findViewById(R.id.tv_teacher_name)).getText().toString());
		a.findViewById(R.id.tv_button_quit_class).performClick();
		((AlertDialog) waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		assertFalse(HttpSend.get("http://203.0.113.10:6080/Division/GetMyClass?Token=tkP2_S1&level=3").contains("小一班"));
		a.findViewById(R.id.btn_hr_return).performClick();
		assertEquals(TeacherManageDetailActivity.SUCCESS_CODE, shadowOf(a).getResultCode());

		// Once gone, removing again is refused with the stand-in's reason.
		ShadowToast.reset();
		a = open(TeacherManageDetailActivity.class, new Intent().putExtra("ClassID", "D3").putExtra("RECORD", t));
		a.findViewById(R.id.tv_button_quit_class).performClick();
		((AlertDialog) waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(a.getString(R.string.msg_commit_fail) + ":(8)不是该班老师", waitForToast());
	}
}
