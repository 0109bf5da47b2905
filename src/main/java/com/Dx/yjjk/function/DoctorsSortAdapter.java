package com.Dx.yjjk.function;

import Model.DoctorZZJL;
import Model.DoctorsData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Dx.yjjk.Class.DownLoadImage;
import com.Dx.yjjk.R;

import java.util.List;

/**
 * 医生列表适配器：浏览时每个首字母的第一项上显示字母标题；搜索结果按医院分组，每家医院的第一项上显示医院名称
 */
public class DoctorsSortAdapter extends BaseAdapter {
	private List<DoctorsData> list = null;
	private Context mContext;
	private boolean isSearch;

	public DoctorsSortAdapter(Context mContext, List<DoctorsData> list, boolean isSearch) {
		this.mContext = mContext;
		this.list = list;
		this.isSearch = isSearch;
	}

	/**
	 * 列表数据变化时（如输入过滤）更新ListView
	 */
	public void updateListView(List<DoctorsData> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 分页加载时追加一项，调用者随后调用notifyDataSetChanged
	 */
	public void addList(DoctorsData doctor) {
		list.add(doctor);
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
		DoctorsData previous = position == 0 ? null : list.get(position - 1);
		if (isSearch) {
			// 每家医院的第一项显示医院名称
			if (previous == null || previous.SsyyID != doctor.SsyyID) {
				tvLetter.setVisibility(View.VISIBLE);
				tvLetter.setText(doctor.Ssyy);
			} else {
				tvLetter.setVisibility(View.GONE);
			}
		} else if (previous == null || !previous.sortLetter.equals(doctor.sortLetter)) {
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(doctor.sortLetter);
		} else {
			tvLetter.setVisibility(View.GONE);
		}

		tvName.setText(doctor.Ysxm);
		tvZc.setText(doctor.Zc);
		tvZc.setVisibility(doctor.Zc == null || doctor.Zc.isEmpty() ? View.GONE : View.VISIBLE);
		tvInfo.setText(isSearch ? doctor.Ssks : doctor.Jsfw);
		tvInfo.setVisibility(tvInfo.getText().length() == 0 ? View.GONE : View.VISIBLE);

		// 可预约：有剩余号源且开诊
		int count = 0;
		if (doctor.zzjl != null) {
			for (DoctorZZJL zzjl : doctor.zzjl) {
				if (zzjl.rsxz != zzjl.yyyrs && "开诊".equals(zzjl.zt)) {
					count++;
				}
			}
		}
		tvZzjl.setText(count > 0 ? "可预约时段：" + count + "个" : "暂无可预约号源");

		if ("男".equals(doctor.Xb)) {
			imageFace.setImageResource(R.drawable.doctor_man);
		} else {
			imageFace.setImageResource(R.drawable.doctor_woman);
		}
		if (doctor.FaceImg != null && !doctor.FaceImg.isEmpty()) {
			new DownLoadImage(imageFace).execute(doctor.FaceImg);
		}
		return view;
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
