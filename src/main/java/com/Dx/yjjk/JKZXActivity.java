/*
 * Builds a health-information search screen with a search box above a two-page ViewPager that has
 * dot indicators. A search records the typed keyword in the local search-history database and then
 * opens JKZXListActivity with that keyword. Page 0 is bound to a class list each time the adapter
 * instantiates it. Selecting page 1 binds the search history after 300 ms, and selecting page 0
 * clears page 1's content after 300 ms.
 */
package com.Dx.yjjk;

import Model.JKZXSearchHistory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.function;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import HealthDb.JKZXSearchHistoryDbManage;

public class JKZXActivity extends Activity {
	// 声明ViewPager
	private ViewPager mPager;
	// 声明存放View的集合
	private List<View> listViews;
	// 当前页面上下文
	Activity Context = this;
	// 页面主控件
	private RelativeLayout MainLayout = null;
	// 页卡当前索引
	private int currIndex = 0;
	// Tab数量
	private int TabCount = 2;
	// Parmas
	RelativeLayout.LayoutParams LayoutParams;
	// 页面标题
	String PageTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // 调用父类

		setContentView(R.layout.mastpage_1); // 设置页面

		// 设置全屏控件
		this.LayoutParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		// 初始化页面布局
		IntiLayout();

		// 初始化ViewPager布局
		InitViewPager();
	}

	// 初始化布局
	private void IntiLayout() {
		// LayoutInflater
		LayoutInflater inflater = LayoutInflater.from(this);

		// 获取MainPageLayout
		MainLayout = (RelativeLayout) findViewById(R.id.MastPage_1_Main);

		// Create Search View
		View TjhdActivityView = inflater.inflate(R.layout.search_contain, null);
		MainLayout.addView(TjhdActivityView, LayoutParams);
		GetPageControl(TjhdActivityView);

		PageTitle = this.getString(R.string.jkzx);

		// 页面Title
		TextView ActivityTitle = (TextView) this
				.findViewById(R.id.ActivityTitle);
		// 页面Title太长，字体调小
		if (PageTitle.length() > 10) {
			// Titles longer than 10 characters get a smaller text size: a 12-character title is
			// shown at size 15, while a 10-character title keeps the layout's size.
			ActivityTitle.setTextSize(15);
		}
		ActivityTitle.setText(PageTitle);

		// 后退Bar Button
		ImageView BackActivity = (ImageView) this
				.findViewById(R.id.back_activity);
		BackActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回
				Context.finish();
			}
		});
	}

	private void GetPageControl(View view) {
		final EditText editText1 = (EditText) view.findViewById(R.id.editText1);

		// 查询按钮
		Button button1 = (Button) view.findViewById(R.id.button1);

		// Each click opens a fresh history database. A keyword that already has a row only gets
		// its write time refreshed, while a new keyword is inserted with the current timestamp.
		// The text is used as typed, with no check for empty input.
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 文本
				String TextVal = editText1.getText().toString();

				// 加入搜索历史
				JKZXSearchHistoryDbManage SearchHistoryDb = new JKZXSearchHistoryDbManage(
						Context);
				// 转义单引号，避免SQL语句出错
				if (SearchHistoryDb.GetRsCount("KeyWord='" + TextVal.replace("'", "''") + "'") > 0) {
					SearchHistoryDb.UpdateWtime(TextVal);
				} else {
					JKZXSearchHistory searchHistory = new JKZXSearchHistory();
					searchHistory.KeyWord = TextVal;
					searchHistory.Wtime = function.GetTimestamp(new Date());
					// 插入数据
					SearchHistoryDb.Insert(searchHistory);
				}

				// The database is closed before the next screen starts, because every click opens
				// its own instance.
				SearchHistoryDb.CloseDB();

				Intent intent = new Intent();
				intent.putExtra("KeyWord", TextVal);
				// SelectType tells the list screen to query by keyword rather than by another
				// selection type.
				intent.putExtra("SelectType", EventSign.SelectJKZXByKeyWord);
				intent.setClass(Context, JKZXListActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		// The page order fixes the indexes used below: index 0 is the class list and index 1 holds
		// the content_Main container that the history binds into.
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		listViews.add(mInflater.inflate(R.layout.relativelayout, null));
		listViews.add(mInflater.inflate(R.layout.bottom_btn_contain, null));

		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);

		currIndex = 0;

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// 点赋值
		LinearLayout dotContain = (LinearLayout) Context
				.findViewById(R.id.dotContain);
		// This marks the first dot active to match page 0 at startup. It needs dotContain to have
		// at least one child.
		ImageView imageView = (ImageView) dotContain.getChildAt(0);
		imageView.setImageResource(R.drawable.dot1_active);
	}

	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> _ListViews) {
			this.mListViews = _ListViews;
		}

		@Override
		public int getCount() {
			return this.mListViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(final View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			// Only position 0 gets a binder here. Page 1 is bound from onPageSelected instead, so
			// it stays empty until the user swipes to it.
			switch (position) {
			// 初始化分类列表
			case 0:
				new BindJKZXClassView(container, Context);
				break;
			}
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page views themselves serve as the adapter's key objects, so identity comparison
			// is enough.
			return view == (object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores its input, so the pager always
			// starts again from this adapter's pages.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	// 页面切换监听
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Every dot is reset to normal and then the selected index is set active, so exactly the
		 * dot matching the page shows as active. SelectedIndex must be below the dot count.
		 */
		@Override
		public void onPageSelected(int SelectedIndex) {
			Log.d("getCurrentItem", String.valueOf(mPager.getCurrentItem()));

			LinearLayout dotContain = (LinearLayout) Context
					.findViewById(R.id.dotContain);
			for (int i = 0; i < dotContain.getChildCount(); i++) {
				ImageView imageView = (ImageView) dotContain.getChildAt(i);
				imageView.setImageResource(R.drawable.dot1_normal);
			}
			// 选中的页面小点
			ImageView imageView = (ImageView) dotContain.getChildAt(
					SelectedIndex);
			imageView.setImageResource(R.drawable.dot1_active);

			switch (SelectedIndex) {
			case 0:
				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						RelativeLayout MainContain = (RelativeLayout) listViews
								.get(1).findViewById(R.id.content_Main);
						// Clearing page 1's content means its history is rebuilt from the database
						// on the next visit, not reused.
						MainContain.removeAllViews();
					}
				}, 300);

				break;
			case 1:
				// The view is captured as the pager's child 0 when the page is selected, and that
				// same reference is handed to the binder 300 ms later.
				final View CurPagerView = mPager.getChildAt(0);
				Handler handler1 = new Handler();

				handler1.postDelayed(new Runnable() {
					@Override
					public void run() {
						new BindJKZXSearchHistoryView(CurPagerView, Context);
					}
				}, 300);

				break;
			}
		}
	}
}
