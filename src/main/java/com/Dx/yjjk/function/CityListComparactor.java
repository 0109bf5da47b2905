/*
 * Orders areas by sortLetter with "#" after every letter. The static compareLetters holds that
 * rule and is shared by the division, doctor and hospital comparators.
 */
package com.Dx.yjjk.function;

import Model.Area;

import java.util.Comparator;

/**
 * 按首字母排序城市，"#"排在最后
 */
public class CityListComparactor implements Comparator<Area> {

	@Override
	public int compare(Area o1, Area o2) {
		return compareLetters(o1.sortLetter, o2.sortLetter);
	}

	/**
	 * 按首字母比较，"#"排在最后
	 */
	static int compareLetters(String letter1, String letter2) {
		if (letter1.equals(letter2)) {
			return 0;
		} else if (letter1.equals("#")) {
			return 1;
		} else if (letter2.equals("#")) {
			return -1;
		}
		return letter1.compareTo(letter2);
	}
}
