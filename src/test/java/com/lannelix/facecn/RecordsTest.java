/*
 * Drives the record screens under Robolectric against the stub server's data. It covers the day
 * list of a teacher or a guardian, the record detail with its one-time confirmation, the month
 * calendar for one child or for a chosen child from a list, and the batch-confirm endpoint called
 * directly. Most tests write a login into the face_attendance preferences, start a screen, turn
 * the date picker with pick, and wait for asynchronous answers before reading views. Yesterday
 * holds the sample records.
 */
package com.lannelix.facecn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.main.DayRecordActivity;
import com.lannelix.facecn.main.MonthHrRecordActivity;
import com.lannelix.facecn.main.SignInRecordDetailActivity;
import com.lannelix.facecn.model.BatchCommitResult;
import com.lannelix.facecn.sortlistview.SortModel;
import com.lannelix.facecn.stubs.server.Store;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.HttpSend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

public class RecordsTest extends AppTest {

	/**
	 * Toast text the day and month screens show when the loaded period has no records.
	 */
	static final String NO_RECORD = "没有记录";

	/** The prefs a login leaves for the person with the code at school S1. */
	static void login(String person, int code, String name) {
		// The token follows the stub's tk<person>_S1 form. In these tests the teacher P2 uses code
		// 4 and guardians use code 8.
		RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", 0).edit()
				.putString("HR_TOKEN", "tk" + person + "_S1").putInt("ACCOUNT_CODE", code)
				.putString("EMPLOYEE_ID", person).putString("EMPLOYEE_NAME", name).commit();
	}

	/**
	 * Calendar.add rolls month and year over, so daysAgo(1) on March 1st gives the last day of
	 * February.
	 */
	static Calendar daysAgo(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -n);
		return c;
	}

	/** Turns the picker's wheels (year, month and, when it has one, day) to the date and presses OK. */
	static void pick(Activity a, Calendar date) {
		a.findViewById(R.id.btn_date_select).performClick();
		// The year wheel counts from 2015, so 2024 is item 9, and the month wheel is zero-based
		// like Calendar.MONTH.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.yearwheel)).setCurrentItem(date.get(Calendar.YEAR) - 2015);
		((WheelView) d.findViewById(R.id.monthwheel)).setCurrentItem(date.get(Calendar.MONTH));
		// The month-only picker has no day wheel, so this is null there; otherwise the 15th is
		// item 14.
		WheelView day = d.findViewById(R.id.daywheel);
		if (day != null) {
			day.setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the OK click posted to the main looper before the caller checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An intent as it arrives in another activity: its extras cross a Parcel. */
	static Intent delivered(Intent sent) {
		Parcel p = Parcel.obtain();
		sent.writeToParcel(p, 0);
		// Rewinds to the start of the written data; without it createFromParcel would read from
		// the end.
		p.setDataPosition(0);
		Intent got = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return got;
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The day list's rows as the user sees them: "child time lodging in/out". */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time, so rows are read
			// without the list being laid out.
			View row = lv.getAdapter().getView(i, null, lv);
			sb.append(text(row, R.id.tv_name)).append(' ').append(text(row, R.id.tv_time)).append(' ')
					.append(text(row, R.id.tv_lodging)).append(' ').append(text(row, R.id.tv_outin)).append(';');
		}
		return sb.toString();
	}

	DayRecordActivity dayOfYesterday() {
		DayRecordActivity a = Robolectric.buildActivity(DayRecordActivity.class).setup().get();
		// The first load, before any date is picked, finds nothing; waiting for its toast also
		// means that load has answered before the picker is used.
		assertEquals(NO_RECORD, waitForToast());
		pick(a, daysAgo(1));
		ListView lv = (ListView) a.findViewById(R.id.tl_sn_record);
		// Yesterday's list arrives asynchronously; until then the adapter is null or empty.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return a;
	}

	@Test
	public void daysSignInsAreListed() {
		login("P2", 4, "李老师");
		DayRecordActivity a = dayOfYesterday();
		// The expected string lists all five of yesterday's records, across three children, in
		// time order.
		assertEquals("赵小宝 07:58 走读 入园;张小明 08:12 走读 入园;张小红 08:20 住宿 入园;赵小宝 16:50 走读 离园;张小明 17:05 走读 离园;",
				rows((ListView) a.findViewById(R.id.tl_sn_record)));
	}

	@Test
	public void aGuardianSeesOnlyItsOwnChildrensSignIns() {
		login("P3", 8, "张建国");
		DayRecordActivity a = dayOfYesterday();
		// For guardian P3 only 张小明's and 张小红's three records remain, and 赵小宝's are left out.
		assertEquals("张小明 08:12 走读 入园;张小红 08:20 住宿 入园;张小明 17:05 走读 离园;",
				rows((ListView) a.findViewById(R.id.tl_sn_record)));
	}

	@Test
	public void aRecordIsConfirmedFromItsDetailOnlyOnce() throws Exception {
		login("P2", 4, "李老师");
		DayRecordActivity day = dayOfYesterday();
		ListView lv = (ListView) day.findViewById(R.id.tl_sn_record);
		// Position 2 is the third row, 张小红 at 08:20.
		lv.performItemClick(null, 2, 2);
		Intent sent = shadowOf(day).getNextStartedActivity();
		// The detail is built from the day screen's intent after a parcel round trip, so extras
		// must survive parcelling.
		SignInRecordDetailActivity a = Robolectric.buildActivity(SignInRecordDetailActivity.class, delivered(sent)).setup().get();
		assertEquals("张小红", text(a, R.id.tv_children_name));
		assertEquals("住宿", text(a, R.id.tv_lodging));
		// Name and lodging come with the intent, but the class text is filled in later, so it is
		// awaited.
		waitFor(() -> text(a, R.id.tv_children_class).length() > 0);
		assertEquals("大一班", text(a, R.id.tv_children_class));

		// Cleared so that the next toast read belongs to this submission.
		ShadowToast.reset();
		a.findViewById(R.id.btn_send).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_approval_comment)).setText("奶奶来接");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_request_commit).performClick();
		assertEquals("提交成功", waitForToast());
		assertEquals("送", text(a, R.id.tv_sn_type));
		assertEquals("李老师", text(a, R.id.tv_sn_teacher));
		JSONObject rec = Store.find("records", "RecordID", "R4");
		// The dialog's submission reached the stub store: R4 now holds status 3, record code 1, P2
		// as teacher and the typed comment.
		assertEquals(3, rec.getInt("Status"));
		assertEquals(1, rec.getInt("RecordCode"));
		assertEquals("P2", rec.getString("TeacherID"));
		assertEquals("奶奶来接", rec.getString("ApproveDesc"));

		ShadowToast.reset();
		a.findViewById(R.id.btn_disagree).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_request_commit).performClick();
		// A second decision on the settled R4 is refused with code 6, and the record keeps status
		// 3.
		assertEquals("提交失败:(6)记录不存在或已确认", waitForToast());
		assertEquals(3, rec.getInt("Status"));

		// Read again with the day's list, the confirmed record offers no decision.
		Object shown = lv.getAdapter();
		// Picking another day and then yesterday again forces two reloads. Each wait compares
		// adapter identity, since each reload is awaited as a new adapter.
		pick(day, daysAgo(2));
		waitFor(() -> lv.getAdapter() != shown);
		Object other = lv.getAdapter();
		pick(day, daysAgo(1));
		waitFor(() -> lv.getAdapter() != other);
		lv.performItemClick(null, 2, 2);
		SignInRecordDetailActivity again = Robolectric.buildActivity(SignInRecordDetailActivity.class,
				delivered(shadowOf(day).getNextStartedActivity())).setup().get();
		// Reloaded from the server, R4 is settled, so its detail hides the send button.
		assertEquals(View.GONE, again.findViewById(R.id.btn_send).getVisibility());
	}

	@Test
	public void theDayWheelKeepsToTheDaysOfTheChosenMonth() {
		login("P2", 4, "李老师");
		DayRecordActivity a = Robolectric.buildActivity(DayRecordActivity.class).setup().get();
		assertEquals(NO_RECORD, waitForToast());
		a.findViewById(R.id.btn_date_select).performClick();
		toFebruaryFromThe31st(2024).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 2024 is a leap year, so the day left on the 31st must end as February 29th in the title.
		assertEquals("2024-02-29", text(a, R.id.tv_title_name));
	}

	@Test
	public void batchFormSettlesOnlyTheRecordsNotYetSettled() throws Exception {
		// approveCode and recordCode go in the query; the recordID form field holds
		// comma-separated IDs.
		String url = "http://203.0.113.1:6080/Record/BatchConfirm?Token=tkP2_S1&approveCode=4&recordCode=2";
		BatchCommitResult r = JsonParse.getBatchCommitResult(HttpSend.post(url, Collections.singletonMap("recordID", "R3,R5")));
		assertEquals(0, r.mCode);
		assertEquals("R3,R5", r.mSuccessIDs);
		assertEquals("", r.mFailIDs);
		// R3 was settled by the first call and R99 does not exist, so only R6 succeeds.
		r = JsonParse.getBatchCommitResult(HttpSend.post(url.replace("=4", "=3"), Collections.singletonMap("recordID", "R3,R6,R99")));
		assertEquals("R6", r.mSuccessIDs);
		assertEquals("R3,R99", r.mFailIDs);
		// The failed second call left R3 with the status set by the first call, which used
		// approveCode 4.
		assertEquals(4, Store.find("records", "RecordID", "R3").getInt("Status"));
		// A request whose only record is already settled gets code 6 instead of 0.
		assertEquals(6, JsonParse.getBatchCommitResult(HttpSend.post(url, Collections.singletonMap("recordID", "R5"))).mCode);
		// A guardian cannot settle another family's record.
		url = url.replace("tkP2", "tkP3");
		assertEquals(6, JsonParse.getBatchCommitResult(HttpSend.post(url, Collections.singletonMap("recordID", "R6"))).mCode);
	}

	/**
	 * Finds a row by the day number in its date text, not by position; returns null when that day
	 * is not shown.
	 */
	static View dayRow(ViewGroup calendar, int day) {
		for (int i = 0; i < calendar.getChildCount(); i++) {
			View row = calendar.getChildAt(i);
			if (Integer.parseInt(text(row, R.id.tv_day_report_date)) == day) {
				return row;
			}
		}
		return null;
	}

	/** "time in/out" of each record the calendar shows on the day. */
	static String dayRecords(ViewGroup calendar, int day) {
		ViewGroup records = (ViewGroup) dayRow(calendar, day).findViewById(R.id.layout_sn_record);
		StringBuilder sb = new StringBuilder();
		// Starts at index 1, so the layout's first child is not read as a record row.
		for (int i = 1; i < records.getChildCount(); i++) {
			sb.append(text(records.getChildAt(i), R.id.tv_name)).append(' ').append(text(records.getChildAt(i), R.id.tv_time))
					.append(' ').append(text(records.getChildAt(i), R.id.tv_outin)).append(';');
		}
		return sb.toString();
	}

	@Test
	public void oneChildsMonthShowsItsDaysWithTheDaysOfRecordsMarked() {
		login("P4", 8, "赵丽");
		MonthHrRecordActivity a = Robolectric.buildActivity(MonthHrRecordActivity.class).setup().get();
		ViewGroup calendar = (ViewGroup) a.findViewById(R.id.tl_sn_record);
		waitFor(() -> calendar.getChildCount() > 0);
		assertEquals("赵小宝", text(a, R.id.tv_title_name));
		// For the current month there is one row per day up to today, e.g. 15 rows on the 15th.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), calendar.getChildCount());

		Calendar y = daysAgo(1);
		pick(a, y);
		int d = y.get(Calendar.DAY_OF_MONTH);
		// Yesterday counts as loaded once its no-record label is hidden.
		waitFor(() -> dayRow(calendar, d).findViewById(R.id.tv_no_sn_record).getVisibility() == View.GONE);
		assertEquals("赵小宝 07:58 入园;赵小宝 16:50 离园;", dayRecords(calendar, d));
		assertNotNull(dayRow(calendar, d).findViewById(R.id.ll_day_report_date).getBackground());
		// The day before yesterday, or day 2 when yesterday is the 1st, serves as a day without
		// records.
		View other = dayRow(calendar, d == 1 ? 2 : d - 1);
		assertEquals(View.VISIBLE, other.findViewById(R.id.tv_no_sn_record).getVisibility());
		assertNull(other.findViewById(R.id.ll_day_report_date).getBackground());

		// An earlier month shows all its days, none marked.
		Calendar earlier = daysAgo(1);
		// Two months before yesterday is a month wholly in the past.
		earlier.add(Calendar.MONTH, -2);
		ShadowToast.reset();
		pick(a, earlier);
		// A past month shows every day, e.g. 30 rows for April, and its load ends on the no-record
		// toast.
		assertEquals(earlier.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.getChildCount());
		assertEquals(NO_RECORD, waitForToast());
		assertEquals("", dayRecords(calendar, 1));
	}

	@Test
	public void aMonthCanBePickedWhenNoChildIsShown() {
		// Code 0 shows no child, yet the picker still sets the button's month.
		login("P2", 0, "李老师");
		MonthHrRecordActivity a = Robolectric.buildActivity(MonthHrRecordActivity.class).setup().get();
		Calendar earlier = daysAgo(0);
		earlier.add(Calendar.MONTH, -1);
		pick(a, earlier);
		// %tY-%<tm formats the same date twice, as year and zero-padded month, e.g. 2024-03 after
		// the label.
		assertEquals(a.getString(R.string.msg_date_select) + String.format("%tY-%<tm", earlier), text(a, R.id.btn_date_select));
	}

	@Test
	public void severalChildrenAreListedAndTheChosenOnesMonthShown() {
		login("P2", 4, "李老师");
		MonthHrRecordActivity list = Robolectric.buildActivity(MonthHrRecordActivity.class).setup().get();
		waitFor(() -> list.findViewById(R.id.country_lvcountry) != null);
		ListView children = (ListView) list.findViewById(R.id.country_lvcountry);
		// Teacher P2 gets four children in a list, and the calendar stays hidden until one is
		// chosen.
		assertEquals(4, children.getAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.sv_sn_record).getVisibility());
		Calendar y = daysAgo(1);
		// The month is picked before a child is clicked, so the started screen should show
		// yesterday's month.
		pick(list, y);
		for (int i = 0; i < children.getAdapter().getCount(); i++) {
			if (((SortModel) children.getAdapter().getItem(i)).getName().equals("张小明")) {
				children.performItemClick(null, i, i);
			}
		}
		Intent sent = shadowOf(list).getNextStartedActivity();
		// Reading with a default of true makes a missing extra fail this check.
		assertFalse(sent.getBooleanExtra("IsFirst", true));
		MonthHrRecordActivity a = Robolectric.buildActivity(MonthHrRecordActivity.class, sent).setup().get();
		assertEquals("张小明", text(a, R.id.tv_title_name));
		ViewGroup calendar = (ViewGroup) a.findViewById(R.id.tl_sn_record);
		int d = y.get(Calendar.DAY_OF_MONTH);
		waitFor(() -> dayRow(calendar, d).findViewById(R.id.tv_no_sn_record).getVisibility() == View.GONE);
		assertEquals("张小明 08:12 入园;张小明 17:05 离园;", dayRecords(calendar, d));
	}
}
