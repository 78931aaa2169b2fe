/*
 * Drives the class-creation screen under Robolectric against the stub server's Store. It checks
 * two cases: a class saved from the form lands under the grade picked on the wheel, and a blank
 * name saves nothing. Both tests start through open(), which logs in account P1 through shared
 * preferences and then builds the activity.
 */
package com.lannelix.facecn.request_tch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.stubs.server.Store;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.HttpSend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ClassNewTest extends AppTest {

	private ClassNewActivity open() {
		RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", 0).edit()
				.putString("HR_TOKEN", "tkP1_S1").putInt("ACCOUNT_CODE", 2).putString("EMPLOYEE_ID", "P1").commit();
		// The login keys must be committed before setup, because the screen is created during
		// setup.
		ClassNewActivity a = Robolectric.buildActivity(ClassNewActivity.class).setup().get();
		TextView grade = (TextView) a.findViewById(R.id.tv_grade_name);
		// waitFor polls until the grade label shows the first grade, so the grade list has loaded
		// before any test clicks the wheel button.
		waitFor(() -> grade.getText().toString().equals("小班"));
		return a;
	}

	@Test
	public void newClassIsSavedInTheGradeChosenOnTheWheel() throws Exception {
		ClassNewActivity a = open();
		a.findViewById(R.id.ibtn_grade_select).performClick();
		AlertDialog dialog = (AlertDialog) waitForDialog();
		((WheelView) dialog.findViewById(R.id.leave_type)).setCurrentItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !dialog.isShowing());
		assertEquals("大班", ((TextView) a.findViewById(R.id.tv_grade_name)).getText().toString());

		((EditText) a.findViewById(R.id.et_class_name)).setText("大 二班");
		a.findViewById(R.id.btn_request_commit).performClick();
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		JSONObject d = Store.find("divisions", "Name", "大二班");
		assertEquals("D2", d.getString("ParentID"));
		// Level 3 is also the level that the GetMyClass query below asks for.
		assertEquals(3, d.getInt("Level"));
		// The headmaster who created it teaches it, and the class lists show it.
		assertEquals("P1", Store.find("teacherDivisions", "DivisionID", d.getString("DivisionID")).getString("PersonID"));
		// Reading the list through the HTTP API with the same token shows the class is served, not
		// only stored.
		assertTrue(HttpSend.get("http://203.0.113.10:6080/Division/GetMyClass?Token=tkP1_S1&level=3").contains("大二班"));

		a.findViewById(R.id.btn_hr_return).performClick();
		// Returning after a save hands SUCCESS_CODE back to the caller.
		assertEquals(ClassNewActivity.SUCCESS_CODE, shadowOf(a).getResultCode());
	}

	@Test
	public void emptyNameShowsThePromptAndSavesNothing() {
		ClassNewActivity a = open();
		((EditText) a.findViewById(R.id.et_class_name)).setText("  ");
		a.findViewById(R.id.btn_request_commit).performClick();
		assertEquals(a.getString(R.string.msg_class_name_is_null), ShadowToast.getTextOfLatestToast());
		// Five is the count of divisions Store starts with, so any insert would show as a sixth.
		assertEquals(5, Store.all("divisions", null, null).size());
	}
}
