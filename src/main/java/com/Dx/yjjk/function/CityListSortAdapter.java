/*
 * Adapter for the city list. Each row shows the area Name, and setHeader shows the sortLetter
 * header only on the first row of each letter run.
 */
package com.Dx.yjjk.function;

import Model.Area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Dx.yjjk.R;

import java.util.List;

/**
 * 城市列表适配器：每个首字母的第一项上显示字母标题
 */
public class CityListSortAdapter extends LetterSortAdapter<Area> {

	public CityListSortAdapter(Context mContext, List<Area> list) {
		super(mContext, list);
	}

	String letterOf(Area area) {
		return area.sortLetter;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final Area area = list.get(position);
		// The first use inflates the row and caches both TextViews in a ViewHolder tag; recycled
		// rows reuse them, which works because setHeader resets the visibility every time.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_adapter_city_list, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog_city);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.list_city_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		setHeader(viewHolder.tvLetter, position);
		viewHolder.tvTitle.setText(area.Name);
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}
}
