/*
 * Adapter for the hospital list. Each row shows yymc, and setHeader shows the sortLetters header
 * only on the first row of each letter run.
 */
package com.Dx.yjjk.function;

import Model.Hospital;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Dx.yjjk.R;

import java.util.List;

/**
 * 医院列表适配器：每个首字母的第一项上显示字母标题
 */
public class HospitalSortAdapter extends LetterSortAdapter<Hospital> {

	public HospitalSortAdapter(Context mContext, List<Hospital> list) {
		super(mContext, list);
	}

	String letterOf(Hospital hospital) {
		return hospital.sortLetters;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final Hospital hospital = list.get(position);
		// The first use inflates the row and caches both TextViews in a ViewHolder tag. Recycled
		// rows reuse them; setHeader sets visibility and text again, so a reused row never keeps a
		// stale header.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_adapter_hospital_list, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.list_hospital_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		setHeader(viewHolder.tvLetter, position);
		viewHolder.tvTitle.setText(hospital.yymc);
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}
}
