/*
 * Combines a keyword search box with a two-page ViewPager. A search records the keyword in the
 * search history database, then opens JKZCSymptomActivity with the keyword. Page 0 is bound by
 * BindBodyView and page 1 by BindJKZCSearchHistoryView. A row of dots under the pager marks the
 * current page. onCreate must run IntiLayout before InitViewPager, because the pager pages are
 * bound separately from the search layout.
 */
package com.Dx.yjjk;

import Model.JKZCSearchHistory;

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

import HealthDb.JKZCSearchHistoryDbManage;

public class JKZCActivity extends Activity {
	Activity Context = this;
	private RelativeLayout MainLayout = null;
	RelativeLayout.LayoutParams LayoutParams;
	private int currIndex = 0;
	private ViewPager mPager;
	private List<View> listViews;
	private int TabCount = 2;
	String PageTitle = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mastpage_1);
		
		// LayoutParams.FILL_PARENT is a static constant, so reading it through the still-null
		// field does not dereference the field. The params make the inflated search layout fill
		// MainLayout.
		LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		IntiLayout();
		InitViewPager();
	}

	private void IntiLayout() {
		LayoutInflater inflater = LayoutInflater.from(this);
		MainLayout = (RelativeLayout) findViewById(R.id.MastPage_1_Main);
		View TjhdActivityView = inflater.inflate(R.layout.search_contain, null);
		MainLayout.addView(TjhdActivityView, LayoutParams);
		GetPageControl(TjhdActivityView);

		PageTitle = getString(R.string.jkzc);
		TextView ActivityTitle = (TextView) findViewById(R.id.ActivityTitle);
		// Titles longer than 10 characters drop to a text size of 15 so they fit.
		if (PageTitle.length() > 10) {// 标题较长时缩小字号
			ActivityTitle.setTextSize(15);
		}
		ActivityTitle.setText(PageTitle);

		ImageView BackActivity = (ImageView) findViewById(R.id.back_activity);
		BackActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context.finish();
			}
		});
	}

	private void GetPageControl(View view) {
		final EditText editText1 = (EditText) view
				.findViewById(R.id.editText1);
		Button button1 = (Button) view.findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String TextVal = editText1.getText().toString();
				JKZCSearchHistoryDbManage SearchHistoryDb = new JKZCSearchHistoryDbManage(
						Context);
				// Single quotes are doubled so the keyword is valid inside the SQL string literal;
				// for example, a'b becomes 'a''b'. A match only refreshes the write time, so each
				// keyword appears once in the history.
				int RsCount = SearchHistoryDb.GetRsCount("nameCh='" + TextVal.replace("'", "''") + "'");
				if (RsCount > 0) {
					SearchHistoryDb.UpdateWtime(TextVal);
				} else {
					JKZCSearchHistory JKZCSearchHistory = new JKZCSearchHistory();
					JKZCSearchHistory.nameCh = TextVal;
					JKZCSearchHistory.Wtime = function.GetTimestamp(new Date());
					SearchHistoryDb.Insert(JKZCSearchHistory);
				}
				// The database is closed before the next screen starts, so each click opens and
				// closes its own connection.
				SearchHistoryDb.CloseDB();

				Intent intent = new Intent();
				intent.putExtra("nameCh", TextVal);
				// The keyword is passed along with EventSign.SelectSymptomByKeyWord as the select
				// type.
				intent.putExtra("SymptomSelectType", EventSign.SelectSymptomByKeyWord);
				intent.setClass(Context,
						JKZCSymptomActivity.class);
				Context.startActivity(intent);
			}
		});
	}


	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		listViews.add(mInflater.inflate(R.layout.body, null));
		listViews.add(mInflater.inflate(R.layout.bottom_btn_contain, null));
		mPager.setAdapter(new MyPagerAdapter(listViews));// 设置适配器
		mPager.setCurrentItem(0);// 设置当前要显示的页面
		currIndex = 0;
		// The listener is registered after setCurrentItem(0), so the first dot is marked active by
		// hand below.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		LinearLayout dotContain = (LinearLayout) Context.findViewById(R.id.dotContain);
 		// Dots are matched to pages by child index, so dotContain needs at least as many children
 		// as there are pages.
 		ImageView dot = (ImageView) dotContain.getChildAt(0);
		dot.setImageResource(R.drawable.dot1_active);
	}

	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> _ListViews) {
			this.mListViews = _ListViews;// 构造方法，参数是我们的页卡，这样比较方便。
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public Object instantiateItem(View container, int position) {// 这个方法用来实例化页卡
			((ViewPager) container).addView(mListViews.get(position), 0);
 			switch (position) {
			case 0:
				new BindBodyView(container, Context);
				break;
 			}
			return mListViews.get(position);
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int SelectedIndex) {
			Log.d("getCurrentItem", String.valueOf(mPager.getCurrentItem()));

			// 找到底部相应的控件
			LinearLayout dotContain = (LinearLayout) Context.findViewById(R.id.dotContain);
			// Every dot is reset before the selected one is marked, so exactly the dot at
			// SelectedIndex shows as active.
			for (int i = 0, l = dotContain.getChildCount(); i < l; i++) {
				ImageView dot = (ImageView) dotContain.getChildAt(i);
				dot.setImageResource(R.drawable.dot1_normal);
			}
			ImageView curDot = (ImageView) dotContain.getChildAt(SelectedIndex);
			curDot.setImageResource(R.drawable.dot1_active);

			switch (SelectedIndex) {
			case 0:
				Handler mHandle = new Handler();
				// After 300 ms, the search-history content of page 1 is cleared when the user
				// returns to page 0.
				mHandle.postDelayed(new Runnable() {
					public void run() {
						RelativeLayout MainContain = (RelativeLayout) listViews
								.get(1).findViewById(R.id.content_Main);
						MainContain.removeAllViews();
					}
				}, 300);
				break;
			case 1:
				// Captured now, then bound to the search history 300 ms later by a Handler on the
				// main thread. The second page is therefore rebuilt on each visit.
				final View CurPagerView = mPager.getChildAt(0);
				Handler mHandleCurPage = new Handler();
				mHandleCurPage.postDelayed(new Runnable() {
					public void run() {
						new BindJKZCSearchHistoryView(CurPagerView, Context);
					}
				}, 300);
				break;
			}
		}
	}
}
