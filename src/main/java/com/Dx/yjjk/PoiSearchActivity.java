/*
 * Shows a nearby-search screen for a place passed in the launching intent: a title, a keyword box
 * that records the keyword in search history and opens PoiListActivity, and a two-page ViewPager
 * with dot indicators. Page 0 is bound to the place's location through BindPoiClassView each time
 * the adapter instantiates it. Page 1's content is filled with search history when that page is
 * selected and emptied when page 0 is selected again. At the same time onCreate starts location
 * updates; the first fix with positive coordinates is saved to preferences, and a handler message
 * then turns the listener off on the UI thread, with onDestroy turning it off again.
 */
package com.Dx.yjjk;

import HaoBaiMapClass.Hb_MyLocaltionManage;

import Model.SearchHistory;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import LBSDb.SearchHistoryDbManage;

/**
 * POI周边搜索Activity
 */
public class PoiSearchActivity extends Activity {
	RelativeLayout.LayoutParams LayoutParams;
	Activity Context=this;
	private RelativeLayout MainLayout = null;
	private int currIndex = 0; 
	private  ViewPager mPager;//页卡内容 
	private List<View> listViews; // Tab页面列表 
	private int TabCount=2;
	String PoiLocal="";
	String PoiName="";
	String PageTitle="";
	public Hb_MyLocaltionManage MyLocaltionManage = null;
	
	/**
	 * Created with the activity on the UI thread, so the location callback hands the disabling of
	 * MyLocaltionManage to this thread after the first accepted fix.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			   case EventSign.StopMyLocaltionListener://定位成功
				 MyLocaltionManage.disableMyLocation();
				 break;
			}
	    }
	};
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read before IntiLayout, which builds the title from PoiName; either extra
		// may be missing and leave the field null.
		PoiName = this.getIntent().getStringExtra("PoiName");
		PoiLocal=this.getIntent().getStringExtra("PoiLocal");
		setContentView(R.layout.mastpage_1);
		LayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		IntiLayout();
		InitViewPager();
		//开启时时获取本地定位
		GetMyLocaltion();
	}
	
	/**
	 * 开启时时获取本地定位
	 */
	private void GetMyLocaltion(){
		 MyLocaltionManage=new Hb_MyLocaltionManage(Context,new LocationListener(){
			@Override
			public void onStatusChanged(String provider, int status,Bundle extras) {
			}
			@Override
			public void onProviderEnabled(String provider) {
				Log.d("onProviderEnabled",provider);
			}
			@Override
			public void onProviderDisabled(String provider) {
				Log.d("onProviderDisabled",provider);
			}
			@Override
			public void onLocationChanged(android.location.Location location) {
				if (location != null) {
					try{
						double geoLat = location.getLatitude();
						double geoLng = location.getLongitude();
						// A fix is accepted only when both latitude and longitude are above zero;
						// otherwise nothing is stored, the listener stays on and the next update
						// is tried.
						if(geoLat>0.00&&geoLng>0.00){
							// Stored longitude first, so latitude 39.9 and longitude 116.4 give
							// "116.4,39.9".
							String mylocal=String
							.valueOf(geoLng) + "," + String.valueOf(geoLat);
							MyPreferences.PutMyLocaltion(Context, mylocal);
							Log.d("MyLocal", mylocal);
							// Stopping is posted to mHandler instead of being done inside the
							// callback itself.
							mHandler.sendEmptyMessage(EventSign.StopMyLocaltionListener);
						}
					}catch(Exception e){e.printStackTrace();}
				}
			}
		});
	    MyLocaltionManage.enableMyLocation();
	}
	
	/**
	 * Disables location again even when the first fix already did; MyLocaltionManage is assigned
	 * in onCreate, so it is set by the time this runs.
	 */
	@Override
	protected void onDestroy() {
		//离开页面时停止定位
		MyLocaltionManage.disableMyLocation();
		super.onDestroy();
	}
	
	private void IntiLayout(){
		LayoutInflater inflater = LayoutInflater.from(this);
		MainLayout = (RelativeLayout) findViewById(R.id.MastPage_1_Main);
		View TjhdActivityView = inflater.inflate(R.layout.search_contain, null);
		MainLayout.addView(TjhdActivityView, LayoutParams);
		//获取页面控件
		GetPageControl(TjhdActivityView);
		
		// The resource title is the default and is replaced by PoiName plus "的周边搜索" only when a
		// non-empty place name was passed.
		PageTitle=getString(R.string.zbss);
		//页面标题
		TextView ActivityTitle=(TextView)findViewById(R.id.ActivityTitle);
		if(PoiName!=null&&!PoiName.equals("")){
			PageTitle=PoiName+"的周边搜索";
		}
		// Long titles get a smaller font: a 6-character place name plus the 5-character suffix
		// makes 11 characters, which exceeds 10 and sets size 15.
		if(PageTitle.length()>10){
			ActivityTitle.setTextSize(15);
		}
		ActivityTitle.setText(PageTitle);
		//后退按钮
		ImageView BackActivity=(ImageView)findViewById(R.id.back_activity);
		BackActivity.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Context.finish();
			}
		});
	}
	
	/**
	 * 获取页面控件
	 * @param view
	 */
	private  void GetPageControl(View view){
		// Declared final so the click listener reads the box's current text at click time.
		final EditText editText1=(EditText)view.findViewById(R.id.editText1);
		Button button1=(Button)view.findViewById(R.id.button1);	//查询按钮
		button1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Empty text is not filtered out; it is recorded and searched like any other
				// keyword.
				String TextVal=editText1.getText().toString();
		    	// A DB manager is opened for each click and closed before the list screen starts.
		    	// The count query doubles single quotes, so O'Neil becomes KeyWord='O''Neil'. An
		    	// existing keyword only has its time refreshed, which keeps one history row per
		    	// keyword.
		    	SearchHistoryDbManage SearchHistoryDb=new SearchHistoryDbManage(Context);
		    	//转义单引号，防止SQL注入
		    	if(SearchHistoryDb.GetRsCount("KeyWord='"+TextVal.replace("'", "''")+"'")>0){
		    		SearchHistoryDb.UpdateWtime(TextVal);
		    	}else{
		    		SearchHistory History=new SearchHistory();
		    		History.KeyWord=TextVal;
		    		// New history rows carry an empty class code and the current timestamp.
		    		History.ClaCode="";
		    		History.wtime=function.GetTimestamp(new Date());
		    		SearchHistoryDb.Insert(History);
		    	}
		    	SearchHistoryDb.CloseDB();
		    	//新界面执行查询
				Intent intent =new Intent();
				// PoiListActivity receives the typed keyword and an empty ClaCode.
				intent.putExtra("SearchKeyWord", TextVal);
				intent.putExtra("ClaCode", "");
				intent.setClass(Context, PoiListActivity.class);
				Context.startActivity(intent);
			}
		});
	}
	
	/**
	 * 页面容器
	 */
	private void InitViewPager() { 
		//初始化滑动Tab
        mPager = (ViewPager) findViewById(R.id.vPager); 
        // Two pages: index 0 is the place-class view and index 1 is the container that search
        // history is loaded into.
        listViews = new ArrayList<View>(); 
	    LayoutInflater mInflater = getLayoutInflater();
	    listViews.add(mInflater.inflate(R.layout.relativelayout, null));  //1
		listViews.add(mInflater.inflate(R.layout.bottom_btn_contain, null)); //2
		mPager.setAdapter(new MyPagerAdapter(listViews)); 
		mPager.setCurrentItem(0); 
		currIndex = 0; 
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The listener is attached after setCurrentItem(0), so the first dot is activated here by
		// hand; dotContain is expected to hold one ImageView per page.
		LinearLayout dotContain=(LinearLayout)Context.findViewById(R.id.dotContain);
		((ImageView)dotContain.getChildAt(0)).setImageResource(R.drawable.dot1_active);//默认第一个点激活
	}
	
	/**
	 * Serves the fixed view list, and each view is its own page key, which is why isViewFromObject
	 * compares by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {  
		public List<View> mListViews;
		public MyPagerAdapter(List<View> mListViews) { 
			this.mListViews = mListViews; 
		 } 

		/**
		 * The removed view stays in mListViews, so the same view is added back if the page is
		 * instantiated again.
		 */
		@Override  public void destroyItem(View arg0, int arg1, Object arg2) { 
			((ViewPager) arg0).removeView(mListViews.get(arg1)); 
		 } 

		@Override public int getCount() { 
			return mListViews.size(); 
		 } 

		/**
		 * Each page is inserted at child index 0. Page 0 is rebound with PoiLocal on every
		 * instantiation, while page 1 is filled only from onPageSelected.
		 */
		@Override  public Object instantiateItem(View arg0, int arg1) { 
		    	 ((ViewPager) arg0).addView(mListViews.get(arg1), 0);
		    	 //绑定参数
		    	 switch(arg1){
		    	    case 0:
		    	    	new BindPoiClassView(arg0,PoiLocal,Context);
		    	    	break;
		    	 }
		    	 return mListViews.get(arg1); 
		 } 
		
		@Override 
		public boolean isViewFromObject(View arg0, Object arg1) {
		  return arg0 == (arg1); 
		 } 
		
		@Override 
		public void restoreState(Parcelable arg0, ClassLoader arg1) { 
		 } 
		
		@Override 
		public Parcelable saveState() {
			// Returning null means no adapter state is saved for the pager to restore.
			return null; 
		 } 
		
		@Override
		public void startUpdate(View arg0) { 
		 } 
	}
	
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener { 
		
		@Override 
		public void onPageScrollStateChanged(int arg0) { 
		 } 
		
		@Override 
		public void onPageScrolled(int arg0, float arg1, int arg2) { 
		 } 

		/**
		 * Every dot is reset before the selected one is activated, so dotContain needs at least as
		 * many children as there are pages.
		 */
		@Override
		public void onPageSelected(int SelectedIndex) { 
		     //滑动dot指向当前页
			 LinearLayout dotContain=(LinearLayout)Context.findViewById(R.id.dotContain);	//滑动前dot变正常
			 for(int i=0;i<dotContain.getChildCount();i++){
				 ((ImageView)dotContain.getChildAt(i)).setImageResource(R.drawable.dot1_normal);
			 }
			((ImageView)dotContain.getChildAt(SelectedIndex)).setImageResource(R.drawable.dot1_active);
		    //根据类型控制功能
		    switch(SelectedIndex){
		      case 0:
		    	  // After 300 ms, empties page 1's content_Main so its history is rebuilt on the
		    	  // next visit.
		    	  new Handler().postDelayed(new Runnable(){//清空第二个控件的内容
						@Override
						public void run() {
							RelativeLayout MainContain=(RelativeLayout)listViews.get(1).findViewById(R.id.content_Main);
							MainContain.removeAllViews();
						}
			      },300);
			     break;
		      case 1:
		    	// Taken before the delay: the pager's child at index 0, which is the page most
		    	// recently added by instantiateItem.
		    	final View CurPagerView=mPager.getChildAt(0);
		    	new Handler().postDelayed(new Runnable(){//加载搜索历史
						@Override
						public void run() {
							// BindSearchHistoryView gets the captured view and the place location.
							new BindSearchHistoryView(CurPagerView,PoiLocal,Context);
						}
			     },300);
			    break;
			default:
			    break;
			}
		 } 
	}
}
