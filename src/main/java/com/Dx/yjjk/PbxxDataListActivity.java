/*
 * Loads the schedule rows for the hospital and division ids saved in shared preferences and shows
 * each one as a selectable row. A worker thread picks the source: cached rows when IsUpdate
 * returns false, a no-network view when offline, or otherwise a remote fetch that replaces the
 * cache. It sends all results as messages to mHandler, so views are only changed on the UI thread.
 * Tapping a row with a nonzero remaining count returns zzid, ysxm and the date and time as the
 * activity result and closes the screen.
 */
package com.Dx.yjjk;

import Model.PbxxData;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.NetWorkState;
import com.Dx.yjjk.Class.function;

import java.util.ArrayList;
import java.util.List;

import CacheDb.PbxxDataDbManage;
import CacheDb.UpdateStateDbManage;

public class PbxxDataListActivity extends Activity {

	Activity Context = this;
	
	RelativeLayout.LayoutParams LayoutParams;
	private SharedPreferences Preferences = null;
	private RelativeLayout MainLayout = null;
	private int ZzID=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mastpage_1);
		// Defaults to 0 when the caller passes no ZzID; any row whose zzid equals it is drawn with
		// the jiao_2 marker.
		ZzID=getIntent().getIntExtra("ZzID", 0);
		Preferences = getSharedPreferences("YJJK", MODE_PRIVATE);
		// One full-size params object is reused for every view placed in MainLayout: the spinner,
		// the scroll view and the no-network and no-record views.
		LayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		IntiLayout();
		LoadingData();
	}
	
	private void IntiLayout()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		MainLayout=(RelativeLayout)findViewById(R.id.MastPage_1_Main);
		// The big progress view fills MainLayout until the first handler message clears it with
		// removeAllViews.
		View LoadingActivity=inflater.inflate(R.layout.myprogressbar_big, null);
		MainLayout.addView(LoadingActivity,LayoutParams);
		
		//设置Title
	    TextView ActivityTitle = (TextView)findViewById(R.id.ActivityTitle);
		ActivityTitle.setText(getString(R.string.title_activity_pbxxdata_list));
		//返回按钮
		ImageView BackActivity = (ImageView)findViewById(R.id.back_activity);
		BackActivity.setOnClickListener(new View.OnClickListener() {			
      	  public void onClick(View v) {
      		  Context.finish();
      	  } 
        });		
	}
	
	private void SendFillViewMsg(List<PbxxData> PbxxDataList) 
	{
		// Sent before any row message. The handler runs messages in order, so the scroll view
		// holding ScrollViewMain is in place before the first LoadSuccess row is added to it.
		mHandler.sendEmptyMessage(EventSign.LoadComplete);
	  	// Each row is its own message, with an 80 ms sleep on the worker thread between sends, so
	  	// rows appear one by one; 10 rows take about 800 ms. An interrupt is printed and the loop
	  	// goes on, and an empty list leaves only the empty scroll view.
	  	for (int i=0;i<PbxxDataList.size();i++)
	  	{
	  		Message msg = Message.obtain();
	    	msg.what =EventSign.LoadSuccess;
	    	msg.obj = PbxxDataList.get(i);
	    	mHandler.sendMessage(msg);
	    	try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	  	}
	}
	
	private void LoadingData()
	{
		Runnable runAble = new Runnable() {
			public void run() 
			{
				// Each worker run opens its own pair of database managers, and every branch below
				// closes both of them.
				UpdateStateDbManage UpdateStateDb=new UpdateStateDbManage(Context);
				PbxxDataDbManage PbxxDataDb=new PbxxDataDbManage(Context);
				// Built from the same preference ids as the queries, which default to 0; hospital
				// 3 and division 7 give "PbxxData_3_7".
				String TableName="PbxxData_"+Preferences.getInt("MySelectHospitalID", 0)+"_"+Preferences.getInt("MySelectDivisionID", 0);
				if (!UpdateStateDb.IsUpdate(TableName, 1))//是否已过期
				{
				  // Cached rows are picked by the same hospital and division ids that name the
				  // table.
				  List<PbxxData> PbxxDataList=PbxxDataDb.SelectByFilter("zzyyid="+Preferences.getInt("MySelectHospitalID", 0)+" and zzksid="+Preferences.getInt("MySelectDivisionID", 0));
				  SendFillViewMsg(PbxxDataList);
				  PbxxDataDb.CloseDB();
				  UpdateStateDb.CloseDB();
				}
			    else if (!NetWorkState.isNetworkConnected(Context)) 
			    {
			    	mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
			    	PbxxDataDb.CloseDB();
			    	UpdateStateDb.CloseDB();
				}
			    else 
			    {
			      // The remote call runs on this worker thread, not the UI thread.
			      ArrayList<PbxxData> PbxxDataList =  DataBaseAccess.PbxxData.Select_By_zzks_zzyy(Preferences.getInt("MySelectHospitalID", 0),Preferences.getInt("MySelectDivisionID", 0));
			      // An empty remote result shows the no-record view and leaves the cached rows and
			      // update time unchanged.
			      if (PbxxDataList.size()==0)
			      {
			    	  mHandler.sendEmptyMessage(EventSign.NoRecord);
				  }
			      else
			      {
			    	  // The old rows for this hospital and division are deleted before the insert,
			    	  // so the cache holds only the new list, and the update time is stamped under
			    	  // the same TableName that IsUpdate is asked about.
			    	  PbxxDataDb.Del(Preferences.getInt("MySelectHospitalID", 0),Preferences.getInt("MySelectDivisionID", 0));
				      PbxxDataDb.InsertList(PbxxDataList);
				      UpdateStateDb.Update_UpdateTime(TableName);
				    
					  SendFillViewMsg(PbxxDataList);
			      }
				  PbxxDataDb.CloseDB();
				  UpdateStateDb.CloseDB();
				}
			}				
		};
		// The thread is started and not kept, so nothing stops it if the activity finishes first.
		new Thread(runAble).start();	
	}
	
	/**
	 * Created with the activity on the main thread, so messages from the worker thread are handled
	 * on the UI thread. LoadComplete swaps in the scroll view, LoadSuccess appends a row, NotNetworkConnected shows no network,
	 * and NoRecord shows no record.
	 */
	private Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {
	      switch (msg.what) 
	      {
	        case EventSign.LoadComplete: 
	        {
	        	MainLayout.removeAllViews(); 
	        	View Sroll_View = View.inflate(Context, R.layout.scrollview, null);
	        	MainLayout.addView(Sroll_View,LayoutParams);
	        	
    		  break;
	        }
	        case EventSign.LoadSuccess: 
	        {
	        	// ScrollViewMain is looked up on each row because it only exists after
	        	// LoadComplete has inflated the scroll view.
	        	LinearLayout ScrollViewMain = (LinearLayout)Context.findViewById(R.id.ScrollViewMain);
	        	PbxxData PbxxData=(PbxxData)msg.obj;
	        	ScrollViewMain.addView(GetPbxxDataListRow(PbxxData));
	        	
    		  break;
	        }
	        case EventSign.NotNetworkConnected: 
	        {
	        	MainLayout.removeAllViews(); 
	        	View NotNetWorkView = View.inflate(Context, R.layout.no_network, null);
				MainLayout.addView(NotNetWorkView,LayoutParams);
	        	 
    		  break;
	        }
	        
	        case EventSign.NoRecord: 
	        {
	        	MainLayout.removeAllViews(); 
	        	View NoRecordView = View.inflate(Context, R.layout.no_record, null);
				MainLayout.addView(NoRecordView,LayoutParams);
	        	 
    		  break;
	        }
	        
	      }
	    }
	};	
	
	private View GetPbxxDataListRow(PbxxData PbxxData)
	{
		// The remaining count is rsxz minus yyyrs; rsxz 20 and yyyrs 15 show 20 and 5.
		int SYHY=PbxxData.rsxz-PbxxData.yyyrs;
		
		View List_Row = View.inflate(Context, R.layout.doctor_item, null);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
		List_Row.setLayoutParams(params); 
		ImageView image_radio = (ImageView)List_Row.findViewById(R.id.image_radio);
		TextView TextView_datetime = (TextView)List_Row.findViewById(R.id.TextView_datetime);
		TextView textView_doctorName = (TextView)List_Row.findViewById(R.id.textView_doctorName);
		TextView textView_zc = (TextView)List_Row.findViewById(R.id.textView_zc);
		TextView TextView_info = (TextView)List_Row.findViewById(R.id.TextView_info);
		TextView TextView_hysl = (TextView)List_Row.findViewById(R.id.TextView_hysl);
		TextView TextView_syhy = (TextView)List_Row.findViewById(R.id.TextView_syhy);
		
		TextView_datetime.setText(PbxxData.rq+"   "+PbxxData.sj);
		textView_doctorName.setText(PbxxData.ysxm);
		textView_zc.setText(PbxxData.zc);
		TextView_info.setText(PbxxData.zzfw);
		TextView_hysl.setText(String.valueOf(PbxxData.rsxz));
		TextView_syhy.setText(String.valueOf(SYHY));
		
		
        // The literal text "null" is treated like an empty zzfw, and in both cases the info block
        // is removed from the row layout.
        if (PbxxData.zzfw.isEmpty() || "null".equals(PbxxData.zzfw)) 
        {
			LinearLayout ZZxxinfo_layout=(LinearLayout)List_Row.findViewById(R.id.ZZxxinfo_layout);
			ZZxxinfo_layout.setVisibility(View.GONE);
		}
		if (ZzID==PbxxData.zzid)
        {
			 image_radio.setImageResource(R.drawable.jiao_2);
		}
        
        View Row = List_Row.findViewById(R.id.Row);
        Row.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The difference is worked out again at tap time; only exactly zero is refused
				// with a toast, and the row stays unselected.
				if (PbxxData.rsxz-PbxxData.yyyrs==0)
				{
					function.makeText(Context, Context.getString(R.string.no_hy));
				}
				else
				{
					image_radio.setImageResource(R.drawable.jiao_2);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("zzid", PbxxData.zzid);
					bundle.putString("ysxm", PbxxData.ysxm);
					// The result date joins rq and sj with two spaces, while the row text uses
					// three.
					bundle.putString("zzDate", PbxxData.rq+"  "+PbxxData.sj);
					intent.putExtras(bundle);
					// The caller gets RESULT_OK with these extras when this activity finishes.
					Context.setResult(RESULT_OK, intent);
					Context.finish();
				}
        		
			}
		});
		
		return List_Row;
	}
	
	@Override
	public void finish() {
		// Only calls the base finish.
		super.finish();
	}
	
}
