/*
 * Orders SortModels by their sort letters in three ranks, treating an empty or null letter as #.
 */
package com.lannelix.facecn.sortlistview;

import java.util.Comparator;

/**
 * 按首字母排序："@" 在最前，A-Z 居中，"#" 在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = letterOf(o1);
		String l2 = letterOf(o2);
		int r1 = rank(l1);
		int r2 = rank(l2);
		if (r1 != r2) {
			return r1 - r2;
		}
		// Within the same rank it falls back to string order; for example, B against A gives a
		// positive result.
		return l1.compareTo(l2);
	}

	private static String letterOf(SortModel m) {
		String s = m.getSortLetters();
		return (s == null || s.length() == 0) ? "#" : s;
	}

	private static int rank(String letter) {
		if ("@".equals(letter)) {
			return 0;
		}
		if ("#".equals(letter)) {
			return 2;
		}
		return 1;
	}
}
