/*
 * Checks three shared widget helpers against fixed inputs: the pinyin converter on Chinese and
 * mixed text, the section lookups and row headers of the sorted list adapter after sorting with
 * PinyinComparator, and the value a wheel reports for in-range, out-of-range and cyclic indexes.
 */
package com.lannelix.facecn;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lannelix.facecn.sortlistview.CharacterParser;
import com.lannelix.facecn.sortlistview.PinyinComparator;
import com.lannelix.facecn.sortlistview.SortAdapter;
import com.lannelix.facecn.sortlistview.SortModel;
import com.lannelix.facecn.timewheel.StrericWheelAdapter;
import com.lannelix.facecn.timewheel.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules the shared widgets rest on: pinyin, sections of the sorted list, the wheel's value. */
public class WidgetRulesTest extends AppTest {

	@Test
	public void chineseTurnsIntoTonelessLowerCasePinyinAndOtherCharactersStay() {
		CharacterParser p = CharacterParser.getInstance();
		// Each character becomes its syllable in lower case, with no tone marks or separators
		// between syllables.
		assertEquals("zhangxiaoming", p.getSelling("张小明"));
		// 吕 gives lv, with ü written as v, while the Latin letter and the digit pass through
		// unchanged.
		assertEquals("lvA1", p.getSelling("吕A1"));
	}

	@Test
	public void sectionsStartAtTheirFirstRowAndHashComesLast() {
		List<SortModel> list = new ArrayList<SortModel>();
		// The duplicate Z and the # bucket check that a section maps to its first row and that #
		// sorts after letters.
		for (String letter : new String[] { "Z", "#", "C", "Z" }) {
			SortModel m = new SortModel();
			m.setName(letter);
			m.setSortLetters(letter);
			list.add(m);
		}
		// After sorting, the order is C, Z, Z, #, so positions 0, 1 and 3 begin the three
		// sections.
		Collections.sort(list, new PinyinComparator());
		SortAdapter adapter = new SortAdapter(RuntimeEnvironment.getApplication(), list, false);
		assertEquals(0, adapter.getPositionForSection('C'));
		assertEquals(1, adapter.getPositionForSection('Z'));
		assertEquals(3, adapter.getPositionForSection('#'));
		// A letter with no rows gives -1 rather than a nearby position.
		assertEquals(-1, adapter.getPositionForSection('A'));
		// Row 2 is the second Z, so its section is still Z.
		assertEquals('Z', adapter.getSectionForPosition(2));
		// The letter heads only the first row of its section.
		TextView head = adapter.getView(1, null, null).findViewById(R.id.catalog);
		assertEquals(View.VISIBLE, head.getVisibility());
		assertEquals("Z", head.getText().toString());
		assertEquals(View.GONE, adapter.getView(2, null, null).findViewById(R.id.catalog).getVisibility());
	}

	@Test
	public void wheelGivesTheValueOfTheItemSetCurrent() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		wheel.setAdapter(new StrericWheelAdapter(new String[] { "小班", "中班", "大班" }));
		wheel.setCurrentItem(2);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals("大班", wheel.getCurrentItemValue());
		// Index 7 is past the last of three items, yet the value read is still the third item.
		wheel.setCurrentItem(7);
		assertEquals("大班", wheel.getCurrentItemValue());
		// With cyclic on, index 4 wraps to 4 mod 3 = 1, the second item.
		wheel.setCyclic(true);
		wheel.setCurrentItem(4);
		assertEquals("中班", wheel.getCurrentItemValue());
	}
}
