/*
 * Sorts divisions by the hospital ID kssuyy, then by sortLetter, so each hospital's rows form one
 * run.
 */
package com.Dx.yjjk.function;

import Model.Division;

import java.util.Comparator;

/**
 * 按所属医院排序科室（搜索结果按医院分组），同一医院内按首字母，"#"排在最后
 */
public class DivisionsComparatorByHospital implements Comparator<Division> {
	private DivisionsPinYinComparactor pinYinComparactor = new DivisionsPinYinComparactor();

	@Override
	public int compare(Division o1, Division o2) {
		// Compares without subtraction; for example 3 against 7 gives -1, and equal IDs fall back
		// to letter order.
		if (o1.kssuyy != o2.kssuyy) {
			return o1.kssuyy < o2.kssuyy ? -1 : 1;
		}
		return pinYinComparactor.compare(o1, o2);
	}
}
