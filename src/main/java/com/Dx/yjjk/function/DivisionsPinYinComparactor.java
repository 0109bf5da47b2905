/*
 * Orders divisions by sortLetter with "#" last, using the shared compareLetters rule.
 */
package com.Dx.yjjk.function;

import Model.Division;

import java.util.Comparator;

/**
 * 按首字母排序科室，"#"排在最后
 */
public class DivisionsPinYinComparactor implements Comparator<Division> {

	@Override
	public int compare(Division o1, Division o2) {
		return CityListComparactor.compareLetters(o1.sortLetter, o2.sortLetter);
	}
}
