/*
 * Checks the children's temperature screens: the day list and its detail, the date wheel, and the
 * form that records a new measurement. It borrows login, date picking, intent delivery and text
 * reading from RecordsTest, and reads the stub Store to confirm what a submit saved. The list
 * opens on a day with no records and shows the no-record toast, so the listing tests move to the
 * day before with yesterdays(). Children are picked through MultiSelectActivity, and the tests
 * feed its result back themselves with receiveResult.
 */
package com.lannelix.facecn;

import static com.lannelix.facecn.RecordsTest.daysAgo;
import static com.lannelix.facecn.RecordsTest.delivered;
import static com.lannelix.facecn.RecordsTest.login;
import static com.lannelix.facecn.RecordsTest.pick;
import static com.lannelix.facecn.RecordsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lannelix.facecn.request_tch.ChildrenTemperatureActivity;
import com.lannelix.facecn.request_tch.ChildrenTemperatureDetailActivity;
import com.lannelix.facecn.request_tch.ChildrenTemperatureNewActivity;
import com.lannelix.facecn.request_tch.MultiSelectActivity;
import com.lannelix.facecn.stubs.server.Store;
import com.lannelix.facecn.timewheel.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class TemperatureTest extends AppTest {

	/** "child temperature" of each row of the list. */
	static String rows(ViewGroup table) {
		// Each row becomes "name temperature;", so two rows read like "A 36.8;B 36.5;" and an
		// empty table gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < table.getChildCount(); i++) {
			sb.append(text(table.getChildAt(i), R.id.tv_children)).append(' ')
					.append(text(table.getChildAt(i), R.id.tv_temperature)).append(';');
		}
		return sb.toString();
	}

	static ChildrenTemperatureActivity yesterdays() {
		ChildrenTemperatureActivity a = Robolectric.buildActivity(ChildrenTemperatureActivity.class).setup().get();
		// The no-record toast from the first load must be consumed before picking the day before;
		// the method then waits until at least one row has loaded.
		assertEquals(RecordsTest.NO_RECORD, waitForToast());
		pick(a, daysAgo(1));
		ViewGroup table = (ViewGroup) a.findViewById(R.id.tl_request_record);
		waitFor(() -> table.getChildCount() > 0);
		return a;
	}

	@Test
	public void daysTemperaturesAreListedWithADetail() {
		login("P2", 4, "李老师");
		ChildrenTemperatureActivity a = yesterdays();
		ViewGroup table = (ViewGroup) a.findViewById(R.id.tl_request_record);
		// For the teacher the day holds three rows, and the second one is the measurement whose
		// detail is checked below.
		assertEquals("张小红 36.8;赵小宝 37.6;张小明 36.5;", rows(table));
		table.getChildAt(1).performClick();
		Intent sent = shadowOf(a).getNextStartedActivity();
		ChildrenTemperatureDetailActivity d = Robolectric.buildActivity(ChildrenTemperatureDetailActivity.class, delivered(sent)).setup().get();
		assertEquals("赵小宝", text(d, R.id.tv_children_name));
		assertEquals("37.6", text(d, R.id.tv_measure_temperature));
		assertEquals("小一班", text(d, R.id.tv_children_class));
		assertEquals("李老师", text(d, R.id.tv_measure_person));
		assertEquals("有点发烧，已通知家长", text(d, R.id.tv_measure_memo));
		assertTrue(text(d, R.id.tv_request_time).endsWith(" 08:35:00"));
	}

	@Test
	public void theDayWheelKeepsToTheDaysOfTheChosenMonth() {
		login("P2", 4, "李老师");
		ChildrenTemperatureActivity a = Robolectric.buildActivity(ChildrenTemperatureActivity.class).setup().get();
		assertEquals(RecordsTest.NO_RECORD, waitForToast());
		a.findViewById(R.id.btn_date_select).performClick();
		// The wheel moves from a 31st to February, and the day wheel must clamp to 28, the last
		// day of a February with 28 days.
		assertEquals("28", ((WheelView) toFebruaryFromThe31st(2026).findViewById(R.id.daywheel)).getCurrentItemValue());
	}

	@Test
	public void aGuardianSeesItsOwnChildrensTemperaturesAndCannotAddOne() {
		login("P3", 8, "张建国");
		ChildrenTemperatureActivity a = yesterdays();
		// The guardian gets no add button and sees only the two rows of its own children.
		assertEquals(View.GONE, a.findViewById(R.id.btn_request_new).getVisibility());
		assertEquals("张小红 36.8;张小明 36.5;", rows((ViewGroup) a.findViewById(R.id.tl_request_record)));
	}

	static ChildrenTemperatureNewActivity newForm(ChildrenTemperatureActivity list) {
		// The list starts the form for a result, so the form is built from the recorded intent.
		list.findViewById(R.id.btn_request_new).performClick();
		Intent sent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(ChildrenTemperatureNewActivity.class, sent).setup().get();
	}

	/** Picks the child through MultiSelectActivity, handing back its result as it returns it. */
	static void pickChild(ChildrenTemperatureNewActivity a, String id, String name) {
		// Checks that the picker started is MultiSelectActivity. It then answers with the chosen
		// ID and name in the IDS and NAMES extras, using MultiSelectActivity.REQUEST_CODE as the
		// result code.
		a.findViewById(R.id.ibtn_sn_children_select).performClick();
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(MultiSelectActivity.class.getName(), sent.getComponent().getClassName());
		shadowOf(a).receiveResult(sent, MultiSelectActivity.REQUEST_CODE, new Intent().putExtra("IDS", id).putExtra("NAMES", name));
	}

	@Test
	public void aNewTemperatureIsRecordedAndTheListRefreshed() throws Exception {
		login("P2", 4, "李老师");
		ChildrenTemperatureActivity list = Robolectric.buildActivity(ChildrenTemperatureActivity.class).setup().get();
		assertEquals(RecordsTest.NO_RECORD, waitForToast());
		ChildrenTemperatureNewActivity a = newForm(list);
		pickChild(a, "C1", "张小明");
		assertEquals("张小明", text(a, R.id.tv_sn_children));
		((EditText) a.findViewById(R.id.et_measure_temperature)).setText("36.9");
		((EditText) a.findViewById(R.id.et_measure_memo)).setText("午检");
		a.findViewById(R.id.btn_request_commit).performClick();
		// After a successful submit the form clears the child and the temperature for the next
		// entry. The stored record, the last one for C1, carries the value, the teacher name from
		// the login and the memo.
		assertEquals("提交成功", waitForToast());
		assertEquals("", text(a, R.id.tv_sn_children));
		assertEquals("", text(a, R.id.et_measure_temperature));
		List<JSONObject> all = Store.all("temperatures", "ChildrenID", "C1");
		JSONObject added = all.get(all.size() - 1);
		assertEquals(36.9, added.getDouble("TemperatureVal"), 0);
		assertEquals("李老师", added.getString("TeacherName"));
		assertEquals("午检", added.getString("Desc"));

		a.findViewById(R.id.btn_hr_return).performClick();
		// Handing the form's result code back to the list makes it reload. The reloaded list then
		// shows just the new measurement.
		shadowOf(list).receiveResult(new Intent(list, ChildrenTemperatureNewActivity.class), shadowOf(a).getResultCode(), new Intent());
		ViewGroup table = (ViewGroup) list.findViewById(R.id.tl_request_record);
		waitFor(() -> table.getChildCount() > 0);
		assertEquals("张小明 36.9;", rows(table));
	}

	@Test
	public void backFromAPickerWhoseListDidNotLoadLeavesTheFormAsItWas() {
		login("P2", 4, "李老师");
		ChildrenTemperatureNewActivity a = Robolectric.buildActivity(ChildrenTemperatureNewActivity.class).setup().get();
		a.findViewById(R.id.ibtn_sn_children_select).performClick();
		Intent sent = shadowOf(a).getNextStartedActivity();
		// Built offline, the picker fails to load its list and raises the cannot-access toast.
		MultiSelectActivity picker = offline(() -> {
			MultiSelectActivity p = Robolectric.buildActivity(MultiSelectActivity.class, sent).setup().get();
			assertEquals(a.getString(R.string.msg_can_not_access_server), waitForToast());
			return p;
		});
		// Pressing back returns the picker's own result code and intent; the form must keep its
		// empty child field and accept a later pick.
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(a).receiveResult(sent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("", text(a, R.id.tv_sn_children));
		pickChild(a, "C1", "张小明");
		assertEquals("张小明", text(a, R.id.tv_sn_children));
	}

	@Test
	public void noChildOrATemperatureOutside32To43IsRefused() {
		login("P2", 4, "李老师");
		ChildrenTemperatureNewActivity a = Robolectric.buildActivity(ChildrenTemperatureNewActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_measure_temperature)).setText("36.5");
		// The child check runs before the range check, so with no child picked the child prompt
		// appears even though 36.5 is in range.
		a.findViewById(R.id.btn_request_commit).performClick();
		assertEquals(a.getString(R.string.msg_children_name_is_null), waitForToast());
		pickChild(a, "C1", "张小明");
		((EditText) a.findViewById(R.id.et_measure_temperature)).setText("43.1");
		a.findViewById(R.id.btn_request_commit).performClick();
		assertEquals(a.getString(R.string.msg_temperature_range_prompt), waitForToast());
		// Neither refused submit stores anything, so the Store keeps its 4 fixture temperatures.
		assertEquals(4, Store.all("temperatures", null, null).size());
	}
}
