package com.Dx.yjjk.function;

import Model.Division;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Dx.yjjk.R;

import java.util.List;

/**
 * 科室列表适配器：浏览时每个首字母的第一项上显示字母标题；搜索结果按医院分组，每家医院的第一项上显示医院名称
 */
public class DivisionsSortAdapter extends BaseAdapter {
	private List<Division> list = null;
	private Context mContext;
	private boolean isSearch;

	public DivisionsSortAdapter(Context mContext, List<Division> list, boolean isSearch) {
		this.mContext = mContext;
		this.list = list;
		this.isSearch = isSearch;
	}

	/**
	 * 列表数据变化时（如输入过滤）更新ListView
	 */
	public void updateListView(List<Division> list) {
		this.list = list;
		notifyDataSetChanged();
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
		final Division division = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_adapter_division_list, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog_division);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.list_division_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		Division previous = position == 0 ? null : list.get(position - 1);
		if (isSearch) {
			// 每家医院的第一项显示医院名称
			if (previous == null || previous.kssuyy != division.kssuyy) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(division.ssyymsc);
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
		} else if (previous == null || !previous.sortLetter.equals(division.sortLetter)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(division.sortLetter);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(division.ksmc);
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
