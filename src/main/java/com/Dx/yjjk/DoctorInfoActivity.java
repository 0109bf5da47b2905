/*
 * Shows one doctor's details, read from a JSON intent extra into DoctorsData, as three swipeable
 * pages under tab labels, with a cursor image that slides under the selected tab and a top-right
 * button that adds or removes the doctor from a local favourites database. onCreate reads the
 * extras and copies the ids, then runs IntiLayout, InitImageView, InitTabTextView and
 * InitViewPager in that order. InitViewPager must come after InitImageView, because cursor
 * movement uses the offset, bmpW and FromX values that InitImageView sets. Tab taps and swipes
 * both end in SetCursorAddress, which animates from the last end position (FromX) to the new one.
 */
package com.Dx.yjjk;

import Model.DoctorCollection;
import Model.DoctorsData;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.function;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import CollectionDb.DoctorCollectionDbManage;

public class DoctorInfoActivity extends Activity {
	/**
	 * Kept so anonymous listeners and the pager adapter can reach the activity without qualifying
	 * this.
	 */
	Activity Context = this;
	private RelativeLayout MainLayout = null;
	RelativeLayout.LayoutParams LayoutParams;
	private ViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表
	private TextView text_jj, text_zzjl,text_pl;// 页卡标签
	private ImageView cursor;// 动画图片

	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private int IsMove = 1;
	private int FromX = 0;
	private int ToX = 0;
	private int TabCount = 3;
	/**
	 * 1 when the doctor is in the favourites table, 0 otherwise; it drives both the button icon
	 * and whether a tap inserts or deletes.
	 */
	int IsCollection = 0;
	private ImageView Top_Right_btn;
	/** Runs the favourite inserts and deletes one at a time, in the order they were tapped. */
	private static final ExecutorService CollectionWriter = Executors.newSingleThreadExecutor();
	private int DoctorId = 0;
	private int HospitalId = 0;
	private int DivisionId = 0;

	int CurPageIndex = 0; 
	public String IsFromCollection = null;
	private DoctorsData DoctorsData = new DoctorsData();
	private boolean isSearch = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String DoctorsDataJsonStr = getIntent().getStringExtra("DoctorsDataJsonStr");
		CurPageIndex = getIntent().getIntExtra("CurPageIndex", 0);
		IsFromCollection = getIntent().getExtras().getString("IsComeFromCollection");
		isSearch = getIntent().getExtras().getBoolean("isSearch");
		
		Gson gson = new Gson();
		DoctorsData = gson.fromJson(DoctorsDataJsonStr,
				DoctorsData.class);
		DoctorId = DoctorsData.ysid;
		HospitalId = DoctorsData.SsyyID;
		DivisionId = DoctorsData.SsksID;

		setContentView(R.layout.mastpage_1);
		LayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		IntiLayout();
		InitImageView();
		InitTabTextView();
		InitViewPager();
	}

	private void IntiLayout() {
		
		//判断是否收藏过
		DoctorCollectionDbManage doctorCollectionDbManage = new DoctorCollectionDbManage(
				Context);
		// Counts favourite rows whose DOCTOR_ID matches this doctor; any count above zero marks
		// the doctor as already saved.
		int rc = doctorCollectionDbManage.GetRsCount("DOCTOR_ID=" + DoctorId);
		if (rc > 0) {
			IsCollection = 1;
		}
		doctorCollectionDbManage.CloseDB();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		MainLayout = (RelativeLayout) findViewById(R.id.MastPage_1_Main);
		View DoctorView = inflater.inflate(R.layout.activity_doctor, null);
		MainLayout.addView(DoctorView, LayoutParams);

		TextView ActivityTitle = (TextView) findViewById(R.id.ActivityTitle);
		ActivityTitle.setText(DoctorsData.Ysxm);
		ImageView BackActivity = (ImageView)findViewById(R.id.back_activity);
		BackActivity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Context.finish();
			}
		});
		Top_Right_btn = (ImageView) findViewById(R.id.top_right_btn);
		// The icon is set from the database state read above, before any tap can change it.
		if (IsCollection == 0) {
			Top_Right_btn.setImageResource(R.drawable.top_right_sc);
		} else {
			Top_Right_btn.setImageResource(R.drawable.top_right_sc_active);
		}
		Top_Right_btn.setVisibility(android.view.View.VISIBLE);
		Top_Right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Final so the background Runnable can capture it; it is filled on the UI thread
				// before the write is queued.
				final DoctorCollection Doctor_Collection = new DoctorCollection();
				Doctor_Collection.DoctorId = DoctorId;
				Doctor_Collection.DoctorName = DoctorsData.Ysxm;
				Doctor_Collection.DoctorSex = DoctorsData.Xb;
				Doctor_Collection.DoctorTitle = DoctorsData.Zc;
				Doctor_Collection.DoctorHospital = DoctorsData.Ssyy;
				Doctor_Collection.DoctorHospitalId = DoctorsData.SsyyID;
				Doctor_Collection.DoctorDivition = DoctorsData.Ssks;
				Doctor_Collection.DoctorDivitionId = DoctorsData.SsksID;
				// Area name and code come from stored preferences, not from the doctor data, with
				// "" and 0 as defaults.
				Doctor_Collection.DoctorArea= MyPreferences.GetMyCity(Context,"");
				Doctor_Collection.DoctorAreaCode= MyPreferences.GetAreaCode(Context,0);
				Doctor_Collection.DoctorFaceImg = DoctorsData.FaceImg;
				// The database write runs on a background thread, after any earlier one, while
				// the toast, flag and icon change at once without waiting for it.
				if (IsCollection == 0) {
					// 数据执行插入
					CollectionWriter.execute(new Runnable() {
						public void run() {
							DoctorCollectionDbManage DCdbm = new DoctorCollectionDbManage(
									Context);
							DCdbm.Insert(Doctor_Collection);
							DCdbm.CloseDB();
						}
					});
					function.makeText(Context, "收藏成功");
					IsCollection = 1;
					Top_Right_btn
							.setImageResource(R.drawable.top_right_sc_active);

				} else {
					// 数据执行取消收藏
					CollectionWriter.execute(new Runnable() {
						public void run() {
							DoctorCollectionDbManage dcdbm  = new DoctorCollectionDbManage(
									Context);
							// Deletion is keyed by the doctor id passed as a string.
							dcdbm.Del(String.valueOf(DoctorId));
							dcdbm.CloseDB();
						}
					});
					function.makeText(Context, "取消收藏成功");
					IsCollection = 0;
					Top_Right_btn.setImageResource(R.drawable.top_right_sc);
				}
			}
		});
		
	}

	private void InitImageView() {
		// 获取屏幕宽度（像素）
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// 计算动画图片宽度
		bmpW = (screenW / TabCount) - 50;
		// 最后得到整个cursor偏移量
		cursor = (ImageView) findViewById(R.id.cursor);
		ViewGroup.LayoutParams para;
		para = cursor.getLayoutParams();
		para.width = bmpW;
		cursor.setLayoutParams(para);

		// Centres the cursor in the first slot; with the numbers above, offset = (360 - 310) / 2 =
		// 25.
		offset = ((screenW / TabCount) - bmpW) / 2;
		Animation animation = new TranslateAnimation(0, offset, 0, 0);
		animation.setFillAfter(true);// true表示图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);
		// Records where this first animation stops, so the next TranslateAnimation starts from
		// here instead of jumping back to 0.
		FromX = offset;

	}

	protected void InitTabTextView() {
		text_jj = (TextView) findViewById(R.id.text_jj);
		text_zzjl = (TextView) findViewById(R.id.text_zzjl);
		text_pl = (TextView) findViewById(R.id.text_pl);

		// Each label carries its page index; the resulting page change moves the cursor through
		// onPageSelected.
		text_jj.setOnClickListener(new MyOnClickListener(0));
		text_zzjl.setOnClickListener(new MyOnClickListener(1));
		text_pl.setOnClickListener(new MyOnClickListener(2));

	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		listViews.add(mInflater.inflate(R.layout.relativelayout, null));
		listViews.add(mInflater.inflate(R.layout.relativelayout, null));
		listViews.add(mInflater.inflate(R.layout.bottom_btn_contain, null));
		// The list order fixes the page order, and the adapter binds content by that same
		// position.
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(CurPageIndex);
		currIndex = CurPageIndex;
		// Attached after setCurrentItem, so the start page selection does not reach the listener;
		// the cursor is placed by the direct call below instead.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		SetCursorAddress(CurPageIndex);//初始化地址
	}

	private void SetCursorAddress(int SelectedIndex) {
		// Because bmpW is always the slot width minus 50, offset is 25 and one equals the slot
		// width, e.g. 25 * 2 + 310 = 360.
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		Log.i(
				"ssss",
				String.valueOf(SelectedIndex) + " | "
						+ String.valueOf(currIndex));
		// The cursor's left edge for a tab, e.g. tab 2 with a 360 px slot gives 360 * 2 + 25 =
		// 745.
		ToX = one * SelectedIndex + offset;
		Animation animation = new TranslateAnimation(FromX, ToX, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);
		// FromX keeps the end position so that the next move starts from where this animation
		// stops.
		FromX = ToX;
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int one = offset * 2 + bmpW;

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int SelectedIndex) {
			// Swipes and tab taps both end here, so the cursor follows either kind of page change.
			SetCursorAddress(SelectedIndex);
		}
	}

	public class MyOnClickListener implements View.OnClickListener {

		public int i = 0;

		public MyOnClickListener(int TabIndex) {
			i = TabIndex;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(i);
		}
	}

	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Only detaches the view; mListViews keeps it, so instantiateItem can add it again later.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		/**
		 * Adds the stored view at child index 0 and then binds that page's content; the binders
		 * get the pager itself, not the page view, and run again each time the page is
		 * instantiated.
		 */
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			switch (arg1) {
			case 0:
				new BindDoctorInfoView(arg0, Context, DoctorsData);
				break;
			case 1:
				new BindDoctorZZJLView(arg0, Context, DoctorsData.zzjl , DoctorsData.Ysxm, DoctorsData.Ssyy, DoctorsData.Ssks, HospitalId, DivisionId, IsFromCollection, DoctorId,isSearch,DoctorsData.bz);
				break;
			case 2:
				new BindDoctorPLView(arg0, Context, DoctorsData.ysid);
				break;
			default:
				break;
			}
			// The view itself serves as the page key, which is why isViewFromObject compares by
			// identity.
			return mListViews.get(arg1);
		}

		public boolean isViewFromObject(View view, Object arg1) {
			return view == arg1;
		}

		public int getCount() {
			// Three views are added in InitViewPager, so the pager shows three pages.
			return mListViews.size();
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		public Parcelable saveState() {
			// Returning null saves no adapter state, so restoreState has nothing to restore.
			return null;
		}

		public void startUpdate(View arg0) {
		}
	}
}
