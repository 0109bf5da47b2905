package com.Dx.yjjk.function;

import Model.Area;

import java.util.Comparator;

/**
 * 按首字母排序城市，"#"排在最后
 */
public class CityListComparactor implements Comparator<Area> {

	@Override
	public int compare(Area o1, Area o2) {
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
