package com.Dx.yjjk.function;

import Model.Division;

import java.util.Comparator;

/**
 * 按首字母排序科室，"#"排在最后
 */
public class DivisionsPinYinComparactor implements Comparator<Division> {

	@Override
	public int compare(Division o1, Division o2) {
		if (o1.sortLetter.equals(o2.sortLetter)) {
			return 0;
		} else if (o1.sortLetter.equals("#")) {
			return 1;
		} else if (o2.sortLetter.equals("#")) {
			return -1;
		}
		return o1.sortLetter.compareTo(o2.sortLetter);
	}
}
