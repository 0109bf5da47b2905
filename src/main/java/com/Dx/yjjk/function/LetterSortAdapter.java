/*
 * Base adapter for lists kept sorted by a group key. Subclasses supply letterOf and may override
 * groupOf and headerOf, then call setHeader from getView so only the first row of each run of
 * equal groups shows its header. getPositionForSection finds the first row whose letter matches a
 * given character.
 */
package com.Dx.yjjk.function;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 按首字母分组的列表适配器（城市、医院、科室、医生列表共用）：每组的第一项上显示标题
 */
public abstract class LetterSortAdapter<T> extends BaseAdapter {
	protected List<T> list = null;
	protected Context mContext;

	LetterSortAdapter(Context mContext, List<T> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** 该项的首字母 */
	abstract String letterOf(T item);

	/** 该项所在的组，默认按首字母分组 */
	String groupOf(T item) {
		return letterOf(item);
	}

	/** 组标题，默认为首字母 */
	String headerOf(T item) {
		return letterOf(item);
	}

	/**
	 * 列表数据变化时（如输入过滤）更新ListView
	 */
	public void updateListView(List<T> list) {
		// Keeps the passed list itself rather than a copy, then redraws.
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

	/** 该组的第一项显示组标题，其余项隐藏 */
	void setHeader(TextView tvHeader, int position) {
		T item = list.get(position);
		// Relies on the list being sorted so each group is contiguous. For example, groups A, A, B
		// show headers on rows 0 and 2 only.
		if (position == 0 || !groupOf(list.get(position - 1)).equals(groupOf(item))) {
			tvHeader.setVisibility(View.VISIBLE);
			tvHeader.setText(headerOf(item));
		} else {
			tvHeader.setVisibility(View.GONE);
		}
	}

	/**
	 * 首字母为section的第一项的位置，没有则为-1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// section is a character code, so 'B' means 66; the first character of letterOf is
			// uppercased before the comparison.
			if (letterOf(list.get(i)).toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
