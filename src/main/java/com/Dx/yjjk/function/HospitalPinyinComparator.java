package com.Dx.yjjk.function;

import Model.Hospital;

import java.util.Comparator;

/**
 * 按首字母排序医院，"#"排在最后
 */
public class HospitalPinyinComparator implements Comparator<Hospital> {

	@Override
	public int compare(Hospital o1, Hospital o2) {
		if (o1.sortLetters.equals(o2.sortLetters)) {
			return 0;
		} else if (o1.sortLetters.equals("#")) {
			return 1;
		} else if (o2.sortLetters.equals("#")) {
			return -1;
		}
		return o1.sortLetters.compareTo(o2.sortLetters);
	}
}
