package com.lannelix.facecn.request_tch;

import static com.lannelix.facecn.request_tch.ClassManageTest.login;
import static com.lannelix.facecn.request_tch.ClassManageTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.sortlistview.SortModel;
import com.lannelix.facecn.stubs.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BusManageTest extends AppTest {

	@Test
	public void newBusRouteIsSavedWithItsLine() throws Exception {
		login("P2", 4);
		BusNewActivity a = open(BusNewActivity.class, new Intent());
		((EditText) a.findViewById(R.id.et_class_name)).setText("二号 车");
		((EditText) a.findViewById(R.id.et_line_name)).setText("南门-北门");
		a.findViewById(R.id.btn_request_commit).performClick();
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		JSONObject bus = Store.find("divisions", "Name", "二号车");
		assertEquals(4, bus.getInt("Level"));
		assertEquals("南门-北门", bus.getString("Remark"));
		assertEquals("P2", Store.find("teacherDivisions", "DivisionID", bus.getString("DivisionID")).getString("PersonID"));
		a.findViewById(R.id.btn_hr_return).performClick();
		assertEquals(BusNewActivity.SUCCESS_CODE, shadowOf(a).getResultCode());
	}

	@Test
	public void teacherAsksToJoinTheTickedBus() throws Exception {
		login("P4", 4);
		BusJoinActivity a = open(BusJoinActivity.class, new Intent());
		TableLayout table = (TableLayout) a.findViewById(R.id.tl_request_record);
		waitFor(() -> table.getChildCount() == 1);
		assertEquals("一号车", ((TextView) table.getChildAt(0).findViewById(R.id.tv_class_name)).getText().toString());
		a.findViewById(R.id.tv_button_class_join).performClick();
		assertEquals(a.getString(R.string.msg_please_select_join_bus), waitForToast());

		ShadowToast.reset();
		table.getChildAt(0).performClick();
		a.findViewById(R.id.tv_button_class_join).performClick();
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		assertEquals("P4", Store.find("joinSigns", "DivisionID", "D5").getString("PersonID"));
	}

	@Test
	public void tickedChildrenOfAClassGoOnTheBus() throws Exception {
		login("P2", 4);
		ClassChildrenSelectActivity a = open(ClassChildrenSelectActivity.class,
				new Intent().putExtra("ClassID", "D4").putExtra("BusID", "D5"));
		waitFor(() -> a.findViewById(R.id.country_lvcountry) != null);
		ListView list = (ListView) a.findViewById(R.id.country_lvcountry);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("张小红", ((SortModel) list.getAdapter().getItem(1)).getName());
		list.performItemClick(list.getChildAt(1), 1, 1);
		a.findViewById(R.id.btn_commit).performClick();
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		assertEquals("D5", Store.find("childBus", "ChildrenID", "C2").getString("DivisionID"));
		assertNull(Store.find("childBus", "ChildrenID", "C4"));
		a.findViewById(R.id.btn_hr_return).performClick();
		assertEquals(ClassChildrenSelectActivity.SUCCESS_CODE, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}
}
