package com.Dx.yjjk.function;

import Model.Area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Dx.yjjk.R;

import java.util.List;

/**
 * 城市列表适配器：每个首字母的第一项上显示字母标题
 */
public class CityListSortAdapter extends BaseAdapter {
	private List<Area> list = null;
	private Context mContext;

	public CityListSortAdapter(Context mContext, List<Area> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final Area area = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_adapter_city_list, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog_city);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.list_city_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// 该首字母的第一项显示字母标题
		if (position == 0 || !list.get(position - 1).sortLetter.equals(area.sortLetter)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(area.sortLetter);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(area.Name);
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * 首字母为section的第一项的位置，没有则为-1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).sortLetter.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
