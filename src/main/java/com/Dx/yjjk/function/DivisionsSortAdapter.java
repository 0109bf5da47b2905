/*
 * Adapter for the division list, showing ksmc on each row. When browsing, headers mark letter
 * runs. With isSearch, rows are grouped by hospital and the header is the hospital name; that
 * grouping works only if the list was sorted by DivisionsComparatorByHospital.
 */
package com.Dx.yjjk.function;

import Model.Division;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Dx.yjjk.R;

import java.util.List;

/**
 * 科室列表适配器：浏览时每个首字母的第一项上显示字母标题；搜索结果按医院分组，每家医院的第一项上显示医院名称
 */
public class DivisionsSortAdapter extends LetterSortAdapter<Division> {
	private boolean isSearch;

	public DivisionsSortAdapter(Context mContext, List<Division> list, boolean isSearch) {
		super(mContext, list);
		this.isSearch = isSearch;
	}

	String letterOf(Division division) {
		return division.sortLetter;
	}

	// 搜索结果按医院分组，每家医院的第一项显示医院名称
	String groupOf(Division division) {
		// In search mode the group key is kssuyy as a string, so adjacent rows of the same
		// hospital share one header.
		return isSearch ? String.valueOf(division.kssuyy) : division.sortLetter;
	}

	String headerOf(Division division) {
		// The header text is the hospital name ssyymsc in search mode, otherwise the letter.
		return isSearch ? division.ssyymsc : division.sortLetter;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final Division division = list.get(position);
		// Inflates the row once and caches its two TextViews in a ViewHolder tag for recycled
		// rows.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_adapter_division_list, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog_division);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.list_division_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		setHeader(viewHolder.tvLetter, position);
		viewHolder.tvTitle.setText(division.ksmc);
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}
}
