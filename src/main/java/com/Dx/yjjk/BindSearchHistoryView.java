/*
 * Shows the stored search history inside the content_Main container of a supplied view. The
 * constructor first shows a loading placeholder and makes the bottom button a confirm-and-clear
 * action. It then starts a background thread that reads every SearchHistory row and posts them one
 * at a time to a main-thread Handler. The Handler switches the container between a no-record view,
 * an empty scroll list and appended rows. The Cleared flag, shared by the clear action and the
 * Handler, drops rows still arriving after a clear. Tapping a row refreshes its stored time and
 * opens PoiListActivity with that keyword.
 */
package com.Dx.yjjk;

import Model.SearchHistory;

import MyDialog.MyDialog_2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;

import java.util.List;

import LBSDb.SearchHistoryDbManage;

public class BindSearchHistoryView {
	private Context context=null;
	private View view=null;
	private View loadingData=null;
	private RelativeLayout MainContain=null;
	/**
	 * Not used for display; it is passed unchanged to PoiListActivity whenever a row is tapped.
	 */
	private String PoiLocal="";	
	RelativeLayout.LayoutParams LayoutParams;
	
	public BindSearchHistoryView(View _view,String _PoiLocal,Context _context)
	{	 
		context=_context;
		view=_view;		
		// Inflated once here so IntiLayout can put it on screen before any data exists.
		loadingData = View.inflate(context, R.layout.loading_datas, null);
		PoiLocal=_PoiLocal;
		
		// One params object is reused for the placeholder, the no-record view, the scroll
		// container and every row, all filling their parent.
		LayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// Must run last, because IntiLayout and the loader it starts use view, context,
		// loadingData and LayoutParams.
		IntiLayout();
	}
	
	/**
	 * 主布局初始化函数
	 */
	private void IntiLayout()
	{ 
		MainContain=(RelativeLayout) view.findViewById(R.id.content_Main);
		// Empties the container so the loading placeholder is its only child until the Handler
		// replaces it.
		MainContain.removeAllViews();
	    MainContain.addView(loadingData,LayoutParams);  
	    
	    
		Button button_bottom_1=(Button)view.findViewById(R.id.button_bottom_1);
		button_bottom_1.setText(context.getString(R.string.clear_search_histroy)); 
		button_bottom_1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// The cast means this class only works when the context given to the constructor
				// is an Activity.
				final MyDialog_2 MD = new MyDialog_2(context,((Activity)context).getWindowManager());
				MD.setTitle("提示:");
				MD.setContent("确定要清空搜索历史吗？");
				MD.SetMyDialogType(1);
				MD.SetYesBtn_ClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						SearchHistoryDbManage SearchHistoryDb=new SearchHistoryDbManage(context);
						SearchHistoryDb.DelAll();
						SearchHistoryDb.CloseDB();
						// Set before NoRecord is sent, so LoadSuccess messages already queued, or
						// still to be posted by the loader, are dropped by the Handler.
						Cleared = true;
						MD.cancel();
						mHandler.sendEmptyMessage(EventSign.NoRecord);
					}		 
				});
				MD.SetNoBtn_ClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						MD.cancel();
					}		 
				});
				MD.show();    		    	 
			}
		});
		
	    LoadData();
	} 
		
	// 清空后，加载线程仍在送来的行不再显示
	private boolean Cleared=false;
	
	private Handler mHandler=new Handler() {
		public void handleMessage(Message msg) {
			// NoRecord is let through even after a clear, because the clear action itself relies
			// on it to show the empty view.
			if(Cleared&&msg.what!=EventSign.NoRecord)
				return;
			switch (msg.what){
			    // 无记录
			    case EventSign.NoRecord:
			    	MainContain.removeAllViews();
			    	View NoRecordView = View.inflate(context, R.layout.no_record, null);
			    	MainContain.addView(NoRecordView,LayoutParams);
			    	TextView textView1 = (TextView)MainContain.findViewById(R.id.textView1);
					textView1.setText("没有任何搜索历史记录");
			    break;
			    // 加载完成，显示列表容器
			    case EventSign.LoadComplete:  
			    	// Must be handled before any LoadSuccess, since LoadSuccess finds
			    	// ScrollViewMain inside the scroll_view inflated here; the loader always sends
			    	// this first and the Handler processes messages in order.
			    	MainContain.removeAllViews(); 
			    	View Sroll_View = View.inflate(context, R.layout.scroll_view, null);
			    	MainContain.addView(Sroll_View,LayoutParams);
			    break;	
			    
			    // 添加一行
			    case EventSign.LoadSuccess:
			    	LinearLayout ScrollViewMain=(LinearLayout)MainContain.findViewById(R.id.ScrollViewMain);
			    	SearchHistory SearchHistory = (SearchHistory)msg.obj;	
					ScrollViewMain.addView(FillRowView(SearchHistory),LayoutParams);
			    break;				    				    
			    	
		    } 
		}	
    };
    
    /**
     * 加载数据
     */
	private void LoadData()
	   { 
			Runnable runAble =new Runnable(){
				public void run(){ 
			        try{    	
			        	// A short pause that leaves the loading placeholder on screen before the
			        	// database is read.
			        	Thread.sleep(200);	
			        	SearchHistoryDbManage SearchHistoryDb=new SearchHistoryDbManage(context);
			        	List<SearchHistory> SearchHistoryList=SearchHistoryDb.SelectAll();
			        	SearchHistoryDb.CloseDB();
			        	// An empty table sends only NoRecord; otherwise LoadComplete is sent,
			        	// followed by one LoadSuccess per row.
			        	if(SearchHistoryList.size()==0)
			        		mHandler.sendEmptyMessage(EventSign.NoRecord);
			        	else
				        {
			        	    mHandler.sendEmptyMessage(EventSign.LoadComplete);
			        		Thread.sleep(200);	
			        		for(SearchHistory SearchHistory:SearchHistoryList)
			        		{
			        			Message msg = Message.obtain();
			        			msg.what=EventSign.LoadSuccess;
			        			msg.obj=SearchHistory;
			        			mHandler.sendMessage(msg);
			        			// Staggers rows so each fades in separately; for example, 10 rows
			        			// finish about 200 + 10 × 80 = 1000 ms after LoadComplete.
			        			Thread.sleep(80);
			        		}
				        }			                
		        	}catch(Exception e){ 
		        		// Any failure, such as an interrupted sleep or a database error, is only
		        		// logged; if it happens before the first message, the loading placeholder
		        		// stays up.
		        		Log.d("BindPoiClassView.java - FillView",e.getMessage());
		        	}; 
				}; 
			};
			new Thread(runAble).start(); 
       }  
	
	
	
	/**
	 * 行填充函数
	 */
	 private View FillRowView(SearchHistory SearchHistory)
	{	
		View RowView = View.inflate(context, R.layout.list_row_only_text, null);  
		TextView TextView_Name=(TextView)RowView.findViewById(R.id.Name);
		TextView_Name.setText(SearchHistory.KeyWord);
		// Copied into a final local so the click listener below can use it.
		final String KeyWord=SearchHistory.KeyWord;
		LinearLayout Row=(LinearLayout)RowView.findViewById(R.id.Row); 
		Row.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				//更新记录
				SearchHistoryDbManage SearchHistoryDb=new SearchHistoryDbManage(context);
				// Runs on the main thread before navigating, so the tapped keyword's time is
				// refreshed before PoiListActivity starts.
				SearchHistoryDb.UpdateWtime(KeyWord);
				SearchHistoryDb.CloseDB();
				
				Intent intent =new Intent();   
                intent.putExtra("SearchKeyWord",SearchHistory.KeyWord);
                intent.putExtra("ClaCode",SearchHistory.ClaCode);
                intent.putExtra("PoiLocal",PoiLocal);
                intent.putExtra("PoiSelectType",EventSign.SelectRangePoi);
				intent.setClass(context, PoiListActivity.class);
		        context.startActivity(intent); 
			}
		});	
		
		
		// Each row fades in on its own when it is appended, which pairs with the loader's 80 ms
		// spacing.
		Animation translateAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);  	    
		RowView.startAnimation(translateAnimation); 
		return RowView;
	}	 
}
