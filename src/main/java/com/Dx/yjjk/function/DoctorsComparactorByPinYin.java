package com.Dx.yjjk.function;

import Model.DoctorsData;

import java.util.Comparator;

/**
 * 按首字母排序医生，"#"排在最后
 */
public class DoctorsComparactorByPinYin implements Comparator<DoctorsData> {

	@Override
	public int compare(DoctorsData o1, DoctorsData o2) {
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
