/*
 * Orders hospitals by sortLetters with "#" last, using the shared compareLetters rule.
 */
package com.Dx.yjjk.function;

import Model.Hospital;

import java.util.Comparator;

/**
 * 按首字母排序医院，"#"排在最后
 */
public class HospitalPinyinComparator implements Comparator<Hospital> {

	@Override
	public int compare(Hospital o1, Hospital o2) {
		return CityListComparactor.compareLetters(o1.sortLetters, o2.sortLetters);
	}
}
