/*
 * Shows the user's collections as three swipeable pages, with clickable tab titles and a sliding
 * underline cursor. onCreate must call the init methods in order: page frame, cursor geometry, tab
 * titles, then the pager. The page-change listener reads the cursor's offset and width when it is
 * created. Every page uses the same layout, and a page-specific binder fills it when the adapter
 * instantiates it. Tapping a title or swiping selects a page, and onPageSelected slides the cursor
 * from its last stop to the new tab.
 */
package com.Dx.yjjk;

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

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends Activity
{
	Activity Context=this;
	RelativeLayout.LayoutParams LayoutParams;
	private RelativeLayout MainLayout=null;
	
	private int offset = 0;//动画图片偏移量
	private int currIndex = 0;//当前页卡编号
	private int bmpW;//动画图片宽度
	private ViewPager mPager;//页卡内容
	private List<View> listViews; // Tab页面列表
	private ImageView cursor;//动画图片
	private TextView text_ys, text_zz, text_zx;//页卡头标
    
    private int IsMove = 1;
	
    /**
     * FromX holds where the cursor was last left and ToX where the current slide ends. Each slide
     * starts from FromX, so the cursor moves on from its last stop.
     */
    private int  FromX=0,ToX=0;
    
    /**
     * Must match the number of pages and tab titles, since the cursor width and step are computed
     * from it.
     */
    private int TabCount=3;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.mastpage_1);
	  LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	  IntiLayout();
	  InitImageView();
	  InitTabTextView();
	  InitViewPager();
	}
	
	//初始化页面布局
	private void IntiLayout()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		MainLayout=(RelativeLayout)findViewById(R.id.MastPage_1_Main);//首先获得activity中的RelativeLayout
		View TjhdActivityView = inflater.inflate(R.layout.activity_mycollection,null);
	    MainLayout.addView(TjhdActivityView,LayoutParams);
	    
	    TextView ActivityTitle=(TextView)findViewById(R.id.ActivityTitle);
	    ActivityTitle.setText(getString(R.string.title_activity_MyCollection));
	    
	    ImageView BackActivity=(ImageView)findViewById(R.id.back_activity);
	    BackActivity.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Context.finish();
			}});
	 }
	
	//初始化动画
    private void InitImageView() 
    {
    	DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		
		
		// Worked example for a 720 px wide screen: each tab is 720 / 3 = 240 px wide, and the
		// cursor is 240 - 50 = 190 px.
		bmpW=screenW/TabCount-50;
		cursor = (ImageView) findViewById(R.id.cursor);
		
		ViewGroup.LayoutParams para;
        para = cursor.getLayoutParams();
        para.width = bmpW;
        cursor.setLayoutParams(para);
		
		// Centres the cursor in the first tab. In the example that is (240 - 190) / 2 = 25 px from
		// the left edge.
		offset = (screenW / TabCount - bmpW) / 2;// 计算偏移量
		Animation animation = new TranslateAnimation(0, offset, 0, 0);// 平移动画
		animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
		animation.setDuration(300);// 动画持续时间0.3秒
		cursor.startAnimation(animation);// 是用ImageView来显示动画的
		// Records where this slide ends, so the first page change starts from 25 px rather than 0.
		FromX=offset;
	}
    
    //分页标题
    protected void InitTabTextView() 
    {
		text_ys = (TextView) findViewById(R.id.text_ys);
		text_zz = (TextView) findViewById(R.id.text_zz);
		text_zx = (TextView) findViewById(R.id.text_zx);
		
		// The indexes match the pager's page order. A title click only selects that page, and
		// onPageSelected then moves the cursor.
		text_ys.setOnClickListener(new MyOnClickListener(0));
		text_zz.setOnClickListener(new MyOnClickListener(1));
		text_zx.setOnClickListener(new MyOnClickListener(2));
	}
     
   //分页内容
    private void InitViewPager() 
    {
       mPager = (ViewPager) findViewById(R.id.vPager);
       listViews = new ArrayList<View>();
       LayoutInflater mInflater = getLayoutInflater();
       // Three separate inflations of one layout give each page its own view tree for its binder
       // to fill.
       listViews.add(mInflater.inflate(R.layout.bottom_btn_contain, null));
       listViews.add(mInflater.inflate(R.layout.bottom_btn_contain, null));
       listViews.add(mInflater.inflate(R.layout.bottom_btn_contain, null));
       
       mPager.setAdapter(new MyPagerAdapter(listViews));
       mPager.setCurrentItem(0);
       currIndex = 0;
       // The listener is set after setCurrentItem(0), so the initial selection triggers no slide.
       // The cursor's first position comes from InitImageView.
       mPager.setOnPageChangeListener(new MyOnPageChangeListener());
     }
    
    public class MyOnClickListener implements View.OnClickListener 
    {
    	public int i = 0;
    	public MyOnClickListener(int TabIndex)
    	 {
    		i = TabIndex;
    	  }
    	public void onClick(View v) 
    	{
			mPager.setCurrentItem(i);
		  }
     }
     
     public class MyPagerAdapter extends PagerAdapter
     {
         public List<View> mListViews;

         public MyPagerAdapter(List<View> _ListViews) 
         {
            mListViews = _ListViews;
          }

         @Override
         public int getCount() {
            return mListViews.size();//返回页卡的数量
           }

          @Override
          public void destroyItem(View container, int position, Object object) 
          {
              ((ViewPager)container).removeView(mListViews.get(position));//删除页卡
            }

          @Override
          public Object instantiateItem(View container, int position) 
          {  
              ((ViewPager)container).addView(mListViews.get(position), 0);//添加页卡
              
              // The binder is created here, so it runs again each time the pager re-creates a page
              // it earlier removed through destroyItem.
              switch(position)
              {
              case 0:
            	  new BindMyCollection_doctor_View(mListViews.get(position),Context);
            	  break;
              case 1:
            	  new BindMyCollection_zz_View(mListViews.get(position),Context);
            	  break;
              case 2:
            	  new BindMyCollection_jkzx_View(mListViews.get(position),Context);
            	  break;
              }
              
              return  mListViews.get(position);
            }

           @Override
           public boolean isViewFromObject(View arg0, Object arg1) 
           {
               // instantiateItem returns the page view itself as the key, so comparing identity is
               // enough.
               return  (arg0==arg1);
           }
           @Override
           public void startUpdate(View arg0) 
           {

           }
           @Override
           public Parcelable saveState() 
           {
               return null;
           }
           @Override
           public void restoreState(Parcelable arg0, ClassLoader arg1) 
           {

           }
      }
      
      public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
      {
         /**
          * Distance between neighbouring cursor positions: 2 * 25 + 190 = 240 px in the example,
          * one tab width. It is computed when the listener is built, so offset and bmpW must
          * already be set.
          */
         int one = offset * 2 +bmpW;// 页卡1 -> 页卡2 偏移量
    
         @Override
         public void onPageSelected(int SelectedIndex) 
         {
        	 Log.i("ssss", String.valueOf(SelectedIndex)+" | "+String.valueOf(currIndex));
        	 // Selecting page 2 in the example gives ToX = 240 * 2 + 25 = 505.
        	 ToX=one * SelectedIndex+offset;
        	 // Starting from the previous stop means a jump of two tabs also slides from where the
        	 // cursor actually is.
        	 Animation animation = new TranslateAnimation(FromX, ToX, 0, 0);
        	 animation.setFillAfter(true);// True:图片停在动画结束位置
             animation.setDuration(300);
             cursor.startAnimation(animation);
             FromX=ToX;
          }
         @Override
         public void onPageScrolled(int arg0, float arg1, int arg2)
         {
         }
         
         @Override
         public void onPageScrollStateChanged(int arg0) 
         {
         
         }
      }
}
