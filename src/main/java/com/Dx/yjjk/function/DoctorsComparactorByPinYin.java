/*
 * Orders doctors by sortLetter with "#" last, using the shared compareLetters rule.
 */
package com.Dx.yjjk.function;

import Model.DoctorsData;

import java.util.Comparator;

/**
 * 按首字母排序医生，"#"排在最后
 */
public class DoctorsComparactorByPinYin implements Comparator<DoctorsData> {

	@Override
	public int compare(DoctorsData o1, DoctorsData o2) {
		return CityListComparactor.compareLetters(o1.sortLetter, o2.sortLetter);
	}
}
