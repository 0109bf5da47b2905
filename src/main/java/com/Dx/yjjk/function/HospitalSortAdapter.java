package com.Dx.yjjk.function;

import Model.Hospital;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Dx.yjjk.R;

import java.util.List;

/**
 * 医院列表适配器：每个首字母的第一项上显示字母标题
 */
public class HospitalSortAdapter extends BaseAdapter {
	private List<Hospital> list = null;
	private Context mContext;

	public HospitalSortAdapter(Context mContext, List<Hospital> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 列表数据变化时（如输入过滤）更新ListView
	 */
	public void updateListView(List<Hospital> list) {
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
		final Hospital hospital = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_adapter_hospital_list, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.list_hospital_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// 该首字母的第一项显示字母标题
		if (position == 0 || !list.get(position - 1).sortLetters.equals(hospital.sortLetters)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(hospital.sortLetters);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(hospital.yymc);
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
			if (list.get(i).sortLetters.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
