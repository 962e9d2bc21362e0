package com.cylanor.android.sortlistview;

import java.util.Comparator;

/**
 * Orders rows by their sort letter: "@" first, then A to Z, then "#".
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		if (l1.equals(l2)) {
			return 0;
		} else if (l1.equals("@") || l2.equals("#")) {
			return -1;
		} else if (l1.equals("#") || l2.equals("@")) {
			return 1;
		} else {
			return l1.compareTo(l2);
		}
	}
}
