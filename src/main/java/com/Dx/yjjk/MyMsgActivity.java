/*
 * Shows the user's messages in a two-page ViewPager, one page per tab, with an image cursor under
 * the tabs that slides to the selected tab. onCreate must run IntiLayout, InitImageView,
 * InitTabTextView and InitViewPager in that order. The layout has to be inserted before the cursor
 * and tab views can be found. The cursor geometry (bmpW, offset) must be set before
 * MyOnPageChangeListener is created, because its step is computed from those values when it is
 * built. Tapping a tab text changes the page, and each page selection animates the cursor from its
 * last position FromX to the new one.
 */
package com.Dx.yjjk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyMsgActivity extends Activity {
	Activity Context=this;
	private RelativeLayout MainLayout = null;
	RelativeLayout.LayoutParams  LayoutParams;
	private ViewPager mPager;
	private List<View> listViews; 
	private ImageView cursor;
	private TextView text_noread, text_readed;
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private int IsMove=1;
	/**
	 * Left edge where the cursor currently rests; each page animation starts here and then stores
	 * its end point.
	 */
	private int FromX=0;
	private int ToX=0;
	/**
	 * Number of tabs; the cursor width, its centring offset and its step are all derived from it.
	 */
	private int TabCount=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.mastpage_1);		
		LayoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		
		IntiLayout();
		InitImageView();
		InitTabTextView();
		InitViewPager();
	}

    private void IntiLayout(){
        LayoutInflater inflater=LayoutInflater.from(this);
		MainLayout=(RelativeLayout)findViewById(R.id.MastPage_1_Main);
			
		View TjhdActivityView=inflater.inflate(R.layout.activity_mymsg,null);
		MainLayout.addView(TjhdActivityView, LayoutParams);
		
		TextView ActivityTitle=(TextView)findViewById(R.id.ActivityTitle);
        ActivityTitle.setText(getString(R.string.mymsg));
        
        ImageView BackActivity=(ImageView)findViewById(R.id.back_activity);
        BackActivity.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Context.finish();
			}
        	
        });
	}
		
	 
	
	private void InitImageView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Division binds first: for a 720 px screen and 2 tabs, bmpW is 720/2-50 = 310.
		bmpW = screenW / TabCount-50;

		cursor = (ImageView) findViewById(R.id.cursor);
		ViewGroup.LayoutParams para;
		para = cursor.getLayoutParams();
		para.width = bmpW;
		cursor.setLayoutParams(para);

		// Centres the cursor under its tab: with the numbers above, (360-310)/2 = 25.
		offset = (screenW / TabCount - bmpW) / 2;

		Animation animation = new TranslateAnimation(0, offset, 0, 0);
		// A TranslateAnimation does not move the view itself, so fill-after is what keeps the
		// cursor drawn at offset.
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);
		FromX=offset;
	}
	protected void InitTabTextView() {
		text_noread = (TextView) findViewById(R.id.text_noread);
		text_readed = (TextView) findViewById(R.id.text_readed);
		
	
		// The index given to each listener is the page it selects: 0 for text_noread, 1 for
		// text_readed.
		text_noread.setOnClickListener(new MyOnClickListener(0));
		text_readed.setOnClickListener(new MyOnClickListener(1));
	}
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		// Both pages start from the same layout; they differ only in the type passed to
		// BindMyMsg_View when instantiated.
		listViews.add(mInflater.inflate(R.layout.bottom_btn_contain, null));
		listViews.add(mInflater.inflate(R.layout.bottom_btn_contain, null));
		
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		currIndex = 0;
		// Created last so that the listener's step reads the final offset and bmpW.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	public class MyOnClickListener implements View.OnClickListener {
		public int i = 0;
		public MyOnClickListener(int i) {
			this.i = i;
		}
		@Override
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
		 * Removes the same prebuilt view that instantiateItem added, so the two views are reused
		 * rather than recreated.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {  
            
            ((ViewPager) container).addView(mListViews.get(position), 0);  
            // Page 0 is bound with type 1 and page 1 with type 2; any other position gets no
            // binding.
            switch (position) {  
            case 0:  
            	new BindMyMsg_View(container,Context,1);
                break;  
            case 1:  
            	new BindMyMsg_View(container,Context,2);
                break;  
            
            }  
            
            // Returns the view itself as the key, which is why isViewFromObject compares by
            // identity.
            return mListViews.get(position);  
        }  
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, and restoreState ignores whatever it receives.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {
	    /**
	     * Step between tab positions, fixed when the listener is built: with offset 25 and bmpW
	     * 310 it is 25*2+310 = 360, the width of one tab.
	     */
	    int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		@Override
		public void onPageSelected(int SelectedIndex) {   		
	
			Log.i("ssss", String.valueOf(SelectedIndex)+" | " + String.valueOf(currIndex));
			// Target x for the selected page: page 1 gives 360*1+25 = 385, and page 0 gives back
			// 25.
			ToX=one*SelectedIndex+offset;
			Animation animation = new TranslateAnimation(FromX, ToX, 0, 0);
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            cursor.startAnimation(animation);
            // Remembering the end point lets the next animation start where this one left the
            // cursor.
            FromX=ToX;
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

}
