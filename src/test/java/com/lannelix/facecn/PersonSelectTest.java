/*
 * Checks the guardian list shown to a user holding P2's token. The face-person ID is put on P3 in
 * the stub store first. The screen then fills its table with a list of two entries. A click on
 * P3's row starts the face registration tips screen, carrying P3's ID, name and that face-person
 * ID as extras.
 */
package com.lannelix.facecn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TableLayout;

import com.lannelix.facecn.face.FaceRegistrationTipsActivity;
import com.lannelix.facecn.main.PersonSelectActivity;
import com.lannelix.facecn.stubs.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PersonSelectTest extends AppTest {

	@Test
	public void listsTheSchoolsGuardiansAndOpensTheTipsForOneWithItsFacePerson() throws Exception {
		Store.find("persons", "ID", "P3").put("IOSPersonID", "FP7");
		RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", 0).edit()
				.putString("HR_TOKEN", "tkP2_S1").commit();
		PersonSelectActivity a = Robolectric.buildActivity(PersonSelectActivity.class).setup().get();
		TableLayout table = (TableLayout) a.findViewById(R.id.tl_children);
		// The table gets its children only after the server answers, so the list inside it is
		// looked up after this wait.
		waitFor(() -> table.getChildCount() > 0);
		ListView list = (ListView) table.findViewById(R.id.country_lvcountry);
		assertEquals(2, list.getCount());
		// The order of the two entries is not fixed, so P3's row is found by ID: if the first item
		// is not P3, P3 must be the second.
		int row = ((com.lannelix.facecn.sortlistview.SortModel) list.getItemAtPosition(0)).getID().equals("P3") ? 0 : 1;
		list.performItemClick(null, row, row);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FaceRegistrationTipsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("P3", i.getStringExtra("ChildrenID"));
		assertEquals("张建国", i.getStringExtra("ChildrenName"));
		assertEquals("FP7", i.getStringExtra("IOSPersonID"));
	}
}
