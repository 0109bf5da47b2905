/*
 * Adapter for doctor rows. Each row shows the name, the title, either the department (in search)
 * or Jsfw, a count of bookable schedule entries and a face image. Headers come from setHeader:
 * grouped by letter, or with isSearch by hospital ID with the hospital name Ssyy as the header.
 * addList appends one doctor during paging, and the caller must then call notifyDataSetChanged.
 */
package com.Dx.yjjk.function;

import Model.DoctorZZJL;
import Model.DoctorsData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Dx.yjjk.Class.DownLoadImage;
import com.Dx.yjjk.R;

import java.util.List;

/**
 * 医生列表适配器：浏览时每个首字母的第一项上显示字母标题；搜索结果按医院分组，每家医院的第一项上显示医院名称
 */
public class DoctorsSortAdapter extends LetterSortAdapter<DoctorsData> {
	private boolean isSearch;

	public DoctorsSortAdapter(Context mContext, List<DoctorsData> list, boolean isSearch) {
		super(mContext, list);
		this.isSearch = isSearch;
	}

	/**
	 * 分页加载时追加一项，调用者随后调用notifyDataSetChanged
	 */
	public void addList(DoctorsData doctor) {
		// Appends to the same list object the adapter reads, so getCount grows at once.
		list.add(doctor);
	}

	String letterOf(DoctorsData doctor) {
		return doctor.sortLetter;
	}

	// 搜索结果按医院分组，每家医院的第一项显示医院名称
	String groupOf(DoctorsData doctor) {
		// In search mode the key is SsyyID as a string, so consecutive doctors of one hospital
		// share a header.
		return isSearch ? String.valueOf(doctor.SsyyID) : doctor.sortLetter;
	}

	String headerOf(DoctorsData doctor) {
		return isSearch ? doctor.Ssyy : doctor.sortLetter;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		// 头像异步下载，行视图不复用，免得下载完的头像落到别的行上
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_adapter_doctor_list, null);
		TextView tvLetter = (TextView) view.findViewById(R.id.catalog_doctors);
		ImageView imageFace = (ImageView) view.findViewById(R.id.image_doctor_face);
		TextView tvName = (TextView) view.findViewById(R.id.tv_doctor_name);
		TextView tvZc = (TextView) view.findViewById(R.id.tv_doctor_zc);
		TextView tvInfo = (TextView) view.findViewById(R.id.tv_doctor_info);
		TextView tvZzjl = (TextView) view.findViewById(R.id.doctor_zzjl_infor);
		final DoctorsData doctor = list.get(position);
		setHeader(tvLetter, position);

		tvName.setText(doctor.Ysxm);
		tvZc.setText(doctor.Zc);
		// Hidden when Zc is null or empty so no blank line remains.
		tvZc.setVisibility(doctor.Zc == null || doctor.Zc.isEmpty() ? View.GONE : View.VISIBLE);
		tvInfo.setText(isSearch ? doctor.Ssks : doctor.Jsfw);
		// Checks the text as it was set, so an empty source string hides the line.
		tvInfo.setVisibility(tvInfo.getText().length() == 0 ? View.GONE : View.VISIBLE);

		// 可预约：有剩余号源且开诊
		int count = 0;
		if (doctor.zzjl != null) {
			for (DoctorZZJL zzjl : doctor.zzjl) {
				// Counts entries that still have places (rsxz differs from yyyrs) and an open
				// status. For example, one full entry, one open entry with places and one closed
				// entry give 1.
				if (zzjl.rsxz != zzjl.yyyrs && "开诊".equals(zzjl.zt)) {
					count++;
				}
			}
		}
		tvZzjl.setText(count > 0 ? "可预约时段：" + count + "个" : "暂无可预约号源");

		// Any other Xb value, including null, gets the female placeholder.
		if ("男".equals(doctor.Xb)) {
			imageFace.setImageResource(R.drawable.doctor_man);
		} else {
			imageFace.setImageResource(R.drawable.doctor_woman);
		}
		if (doctor.FaceImg != null && !doctor.FaceImg.isEmpty()) {
			// The placeholder stays until the download finishes and sets the image on this row's
			// own ImageView.
			new DownLoadImage(imageFace).execute(doctor.FaceImg);
		}
		return view;
	}
}
