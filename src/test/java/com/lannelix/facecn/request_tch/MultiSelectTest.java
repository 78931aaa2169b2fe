/*
 * Robolectric tests of MultiSelectActivity, the screen where a user ticks children from an
 * alphabetised list. open() commits the login values to the "face_attendance" preferences, builds
 * the activity, keeps it in the field a and waits until the list lays out its four rows. Each test
 * calls open() before using a. One test ticks rows, presses return and reads the ids and names
 * from the result intent. The other types pinyin or part of a name into the search box and counts
 * the rows left.
 */
package com.lannelix.facecn.request_tch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.sortlistview.SortModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class MultiSelectTest extends AppTest {

	/**
	 * The preferences are committed before the activity is built, so they are in place when
	 * setup() starts it.
	 */
	private ListView open() {
		RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", 0).edit()
				.putString("HR_TOKEN", "tkP1_S1").putInt("ACCOUNT_CODE", 2).putString("EMPLOYEE_ID", "P1").commit();
		a = Robolectric.buildActivity(MultiSelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MultiSelectActivity.class)).setup().get();
		waitFor(() -> a.findViewById(R.id.country_lvcountry) != null);
		ListView list = (ListView) a.findViewById(R.id.country_lvcountry);
		// getChildCount() counts the row views laid out, so this wait ends only once all four rows
		// are drawn.
		waitFor(() -> list.getChildCount() == 4);
		return list;
	}

	/**
	 * Holds the activity from the latest open(). It is null until open() runs.
	 */
	private MultiSelectActivity a;

	/**
	 * Reads the SortModel behind the adapter position rather than the row view, so after a search
	 * it follows the filtered data.
	 */
	private String name(ListView list, int row) {
		return ((SortModel) list.getAdapter().getItem(row)).getName();
	}

	@Test
	public void tickedChildrenComeBackAsIdsAndNames() {
		ListView list = open();
		// By the first letter of the pinyin: 陈 (C) before the three Z names.
		assertEquals("陈乐乐", name(list, 0));
		// The first row carries the section header, here the letter C.
		assertEquals("C", ((TextView) list.getChildAt(0).findViewById(R.id.catalog)).getText().toString());
		assertEquals("张小明", name(list, 3));
		// Positions 0 and 3 tick the first and last child, in that order.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(3), 3, 3);
		assertTrue(((CheckBox) list.getChildAt(3).findViewById(R.id.cb_muti_select)).isChecked());
		// A search that hides a ticked child leaves it ticked.
		((EditText) a.findViewById(R.id.filter_edit)).setText("zhang");

		// The return button finishes the screen with the ticked children as its result.
		a.findViewById(R.id.btn_hr_return).performClick();
		ShadowActivity shadow = shadowOf(a);
		assertTrue(a.isFinishing());
		assertEquals(MultiSelectActivity.REQUEST_CODE, shadow.getResultCode());
		// The ids come in list order, row 0 then row 3, and are joined by commas with no spaces.
		assertEquals("C4,C1", shadow.getResultIntent().getStringExtra("IDS"));
		assertEquals("陈乐乐,张小明", shadow.getResultIntent().getStringExtra("NAMES"));
	}

	@Test
	public void pinyinOrPartOfTheNameFiltersTheList() {
		ListView list = open();
		EditText search = (EditText) a.findViewById(R.id.filter_edit);
		search.setText("zhang");
		// "zhang" keeps both 张 names and drops the other two.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("张小红", name(list, 0));
		assertEquals("张小明", name(list, 1));
		// Part of the Chinese name also filters the list.
		search.setText("小宝");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("赵小宝", name(list, 0));
		// Clearing the text brings back all four rows.
		search.setText("");
		assertEquals(4, list.getAdapter().getCount());
	}
}
