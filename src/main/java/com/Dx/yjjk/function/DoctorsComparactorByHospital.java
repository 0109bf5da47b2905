/*
 * Sorts doctors by the hospital ID SsyyID, then by sortLetter, so search results form one run per
 * hospital.
 */
package com.Dx.yjjk.function;

import Model.DoctorsData;

import java.util.Comparator;

/**
 * 按所属医院排序医生（搜索结果按医院分组），同一医院内按首字母，"#"排在最后
 */
public class DoctorsComparactorByHospital implements Comparator<DoctorsData> {
	private DoctorsComparactorByPinYin pinYinComparactor = new DoctorsComparactorByPinYin();

	@Override
	public int compare(DoctorsData o1, DoctorsData o2) {
		if (o1.SsyyID != o2.SsyyID) {
			// Compares without subtraction; equal IDs fall back to letter order with "#" last.
			return o1.SsyyID < o2.SsyyID ? -1 : 1;
		}
		return pinYinComparactor.compare(o1, o2);
	}
}
