/*
 * Lists the current user's appointment records. onCreate shows a loading spinner and starts a
 * worker thread that checks the network, fetches the records for the stored user id and posts
 * messages to mHandler. The handler swaps the spinner for an empty scroll frame, a no-record page
 * or a no-network page, and appends one row per record. Tapping a row opens a detail page for a
 * result, with the record serialized to JSON. When that page returns RESULT_OK, the row tagged
 * with the returned yyid is removed and the whole list is reloaded.
 */
package com.Dx.yjjk;

import DataBaseAccess.MyGaohao;

import Model.MyGuahaoItem;

import android.app.Activity;
import android.content.Intent;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MyGuahaoAcitivity extends Activity
{
	Activity Context=this;
	RelativeLayout.LayoutParams LayoutParams;
	private RelativeLayout MainLayout=null;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.mastpage_1);
	  LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	  IntiLayout();
	  LoadingData();
	}
	
	private void IntiLayout()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		MainLayout=(RelativeLayout)findViewById(R.id.MastPage_1_Main);//首先获得activity中的RelativeLayout
		View LoadingActivity=inflater.inflate(R.layout.myprogressbar_big, null);
		MainLayout.addView(LoadingActivity,LayoutParams);
		
		TextView ActivityTitle=(TextView)findViewById(R.id.ActivityTitle);
	    ActivityTitle.setText(getString(R.string.me_activity_wdyy));
		 
	    ImageView BackActivity=(ImageView)findViewById(R.id.back_activity);
	    BackActivity.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Back reports RESULT_CANCELED to whichever page started this one for a result.
				Context.setResult(RESULT_CANCELED);
				Context.finish();
			}});
	}
	
	/**
	 * Created on the UI thread, so view changes posted from the loader thread run there. Codes:
	 * LoadComplete empty scroll frame, LoadSuccess append one row, NoRecord no records, NotNetworkConnected no network.
	 */
	private Handler mHandler = new Handler()
	{
	 public void handleMessage(Message msg) 
	 {
		switch(msg.what)
		 {
		 // Replaces everything in MainLayout, including the spinner, so it must be handled before
		 // any LoadSuccess.
		 case EventSign.LoadComplete://生成空布局
				{
					MainLayout.removeAllViews();
					View Sroll_View = View.inflate(Context, R.layout.scroll_view, null);
					MainLayout.addView(Sroll_View,LayoutParams);	
				}
				break;
		 case EventSign.LoadSuccess://写入挂号记录
				{
					// Found through the activity, so this only works once a LoadComplete frame is
					// attached. Messages from one thread arrive in send order, so that frame is in
					// place by now.
					LinearLayout ScrollViewMain=(LinearLayout)Context.findViewById(R.id.ScrollViewMain);
			        MyGuahaoItem MyGuahaoItem1=(MyGuahaoItem)msg.obj;
			        ScrollViewMain.addView(GetListRow(MyGuahaoItem1));
				}
				break;
		 case EventSign.NotNetworkConnected://没有网络
				{
					// Like NoRecord, this clears the spinner and any frame, so the page ends on a
					// message view.
					MainLayout.removeAllViews();
					View NotNetWorkView = View.inflate(Context, R.layout.no_network, null);
					MainLayout.addView(NotNetWorkView,LayoutParams);	
				}
				break;
		 case EventSign.NoRecord://没有记录
				MainLayout.removeAllViews();
				View NoRecordView = View.inflate(Context, R.layout.no_record, null);
				MainLayout.addView(NoRecordView,LayoutParams);	
				break;
		 }
	 }
	};
	
	//发送数据
	private void SendFillViewMsg(List<MyGuahaoItem> MyGuahaoList)
	{
		// LoadingData has already sent one LoadComplete, and this one rebuilds the empty frame
		// again. Rows are only sent after it, so they all land in the newest frame.
		mHandler.sendEmptyMessage(EventSign.LoadComplete);
		for(int i=0;i<MyGuahaoList.size();i++)
		{
			// Message.obtain reuses pooled messages. Each message carries one record in obj, which
			// the LoadSuccess case casts back.
			Message msg = Message.obtain();
			msg.what = EventSign.LoadSuccess;
			msg.obj = MyGuahaoList.get(i);
			mHandler.sendMessage(msg);	
			try
			{
				// Runs on the worker thread, so the pause spaces out row messages without blocking
				// the UI. For example, 10 records take about 800 ms to appear one by one. An
				// interrupt is only printed, and the loop goes on.
				Thread.sleep(80);
			} 
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	//加载数据
	private void LoadingData()
	{
		Runnable runAble = new Runnable()
		 {
		  // 将要执行的操作写在线程对象的run方法当中 	
		  public void run() 
		  {
			   // Runs off the UI thread and touches views only through mHandler messages.
			   if(!NetWorkState.isNetworkConnected(Context))
			   {
				   mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
			   }
			   else
			   {
				   List<MyGuahaoItem> MyGuahaoList=new ArrayList<MyGuahaoItem>();
				   // User id 0 is passed when none is stored.
				   MyGuahaoList=MyGaohao.GetMyGuahaoListByCurUserID(MyPreferences.GetCurUserID(Context, 0));
				   
				   // An empty list shows the no-record page. The scroll frame is built only when
				   // there is at least one row.
				   if(MyGuahaoList.size()==0)
				   {
					   mHandler.sendEmptyMessage(EventSign.NoRecord);
				   }
				   else
				   {
					   mHandler.sendEmptyMessage(EventSign.LoadComplete);
					   SendFillViewMsg(MyGuahaoList);
				   }
			   }
		  }
		 };
		new Thread(runAble).start();
	}

	//产生一行布局
	private View GetListRow(final MyGuahaoItem MyGuahaoItem1)
	{
		View List_Row = View.inflate(Context, R.layout.myguahao_item, null);
		// Full width and content height, so rows stack vertically in the scroll frame's
		// LinearLayout.
		LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		List_Row.setLayoutParams(params);
		TextView TextView_jzsj=(TextView)List_Row.findViewById(R.id.TextView_jzsj);
		TextView textView_hzxm=(TextView)List_Row.findViewById(R.id.textView_hzxm);
		TextView TextView_zt=(TextView)List_Row.findViewById(R.id.TextView_zt);
		TextView TextView_cl=(TextView)List_Row.findViewById(R.id.TextView_cl);
		TextView TextView_yysj=(TextView)List_Row.findViewById(R.id.TextView_yysj);
		TextView_jzsj.setText(MyGuahaoItem1.jzsj);
		textView_hzxm.setText(MyGuahaoItem1.hzxm);
		TextView_zt.setText(MyGuahaoItem1.zt);
		TextView_cl.setText(MyGuahaoItem1.cl);
		TextView_yysj.setText(MyGuahaoItem1.yysj);
		
		RelativeLayout Row=(RelativeLayout)List_Row.findViewById(R.id.Row);
		//将yyid绑定的view上面，方便后期查找并删除改view
		List_Row.setTag(MyGuahaoItem1.yyid);
		Row.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The whole record goes to the detail page as a JSON string in the ModelJsonStr
				// extra. The page is started for a result so that its RESULT_OK return can remove
				// this row here.
				Gson gson = new Gson();
				String ModelJsonStr=gson.toJson(MyGuahaoItem1);
				
				Intent intent=new Intent();
				intent.setClass(Context, MyGuahaoDetailsActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("ModelJsonStr", ModelJsonStr);
				intent.putExtras(bundle);
				Context.startActivityForResult(intent, EventSign.ForShowMyGuahaoDetails);
			}});

		return List_Row; 
	}
	
	@Override 
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
	   //处理startActivityForResult过来的回调信息
		switch (requestCode)
		{
			case EventSign.ForShowMyGuahaoDetails:
				if(resultCode==RESULT_OK)
				{
					//如果点了取消，就删除改行
					int yyid=data.getIntExtra("yyid", 0);
					// Only positive ids are looked up. A missing extra yields the default 0 and
					// skips removal.
					if(yyid>0)
					{
						//查找yyid对应的布局进行删除
						View view=MainLayout.findViewWithTag(yyid);	
						// The found view is the tagged outer row, so its parent is the
						// ScrollViewMain LinearLayout.
						LinearLayout ViewParent=(LinearLayout)view.getParent();
						ViewParent.removeViewInLayout(view);
					}
					
					// Clears MainLayout and restarts the loader thread. No spinner is shown, so
					// the page stays blank until LoadComplete, NoRecord or NotNetworkConnected arrives.
					MainLayout.removeAllViews();
					LoadingData();//刷新页面，其实不用这样，可以只搜索到改view然后删除即可
				}
				break;
	    }
	}
}
