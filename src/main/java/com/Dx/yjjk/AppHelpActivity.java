/*
 * Shows a question-and-answer help list, loading it on a worker thread and drawing it on the UI
 * thread through a Handler. LoadingData picks the source: the local help cache while it is still
 * current, otherwise the remote list, which replaces the cache when it is non-empty. Results cross
 * threads only as messages to mHandler, which swaps MainLayout's content between a progress view,
 * the scroll list, an empty-record view and a no-network view. GetRow builds one numbered row per
 * item using the shared q_num counter.
 */
package com.Dx.yjjk;

import Model.AppHelp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.NetWorkState;

import java.util.ArrayList;
import java.util.List;

import CacheDb.AppHelpDbManage;
import CacheDb.UpdateStateDbManage;

public class AppHelpActivity extends Activity {
	
	/**
	 * Self reference used inside the anonymous classes and the worker's Runnable, where a bare
	 * this would name the inner object.
	 */
	Activity Context = this;
	private RelativeLayout MainLayout =null;
	RelativeLayout.LayoutParams LayoutParams;
	/**
	 * Next question number; it starts at 1 and GetRow increments it after each row, so rows read
	 * Q1, Q2, Q3 in message order.
	 */
	int q_num = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mastpage_1);

		// One params object is reused for every child added to MainLayout, so each swapped-in view
		// fills the whole container.
		this.LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);// 为 RelativeLayout 创建 缩放大小

		IntiLayout();//初始化布局

		LoadingData();//异步加载

	}

	private void IntiLayout() {
		LayoutInflater inflater = LayoutInflater.from(this);
		this.MainLayout = (RelativeLayout) this
				.findViewById(R.id.MastPage_1_Main);
		View LoadingActivity = inflater.inflate(
				R.layout.myprogressbar_big, null);
		// The progress view stays until the worker's first message clears all of MainLayout's
		// children.
		this.MainLayout.addView(LoadingActivity, this.LayoutParams);

		TextView ActivityTitle = (TextView) findViewById(R.id.ActivityTitle);
		ActivityTitle.setText(this.getString(R.string.title_activity_apphelp));
		// 返回
		ImageView BackActivity = (ImageView) findViewById(R.id.back_activity);
		BackActivity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Context.setResult(RESULT_CANCELED);
				Context.finish();
			}
		});
	}
	//发送消息
	private void SendFillViewMsg(List<AppHelp> List) {
		// LoadComplete is queued before any LoadSuccess so the scroll container exists when rows arrive; a single
		// looper keeps that order.
		mHandler.sendEmptyMessage(EventSign.LoadComplete);

		// Runs on the worker thread, one message per item, so the UI thread adds rows one at a
		// time; the 80 ms pause staggers their fade-ins. An empty list sends only LoadComplete and
		// leaves an empty scroll list.
		for (int i = 0; i < List.size(); i++) {
			Message msg = Message.obtain();// 消息(一个Message对象)
			msg.what = EventSign.LoadSuccess;
			msg.obj = List.get(i);
			mHandler.sendMessage(msg);// 发送消息
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
		
	

	private void LoadingData() {
		Runnable runAble = new Runnable() {
			public void run() {
				// Both helpers are closed at the end of each of the three branches below.
				UpdateStateDbManage UpdateStateDb = new UpdateStateDbManage(Context);
				AppHelpDbManage AppHelpDb = new AppHelpDbManage(Context);

				// When IsUpdate for the AppHelp key returns false, rows come straight from the
				// local cache and no network call is made.
				if (!UpdateStateDb.IsUpdate("AppHelp", 10080)) {
					List<AppHelp> AreaList = AppHelpDb.SelectAll();
					SendFillViewMsg(AreaList);
					
					AppHelpDb.CloseDB();
					UpdateStateDb.CloseDB();
				} else {	
					//获取网络状态
					if(!NetWorkState.isNetworkConnected(Context)){
						mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
						AppHelpDb.CloseDB();
						UpdateStateDb.CloseDB();
					}else{
					
					 ArrayList<AppHelp> AppHelpList=DataBaseAccess.AppHelp.SelectAll();

						
						// An empty remote list shows the no-record view and leaves the existing
						// cache and its update time as they were.
						if(AppHelpList.size()==0){
							mHandler.sendEmptyMessage(EventSign.NoRecord); 
						}else{
							// The cache is cleared before the insert so it holds exactly the
							// remote list, and the update time is stamped only after the insert.
							AppHelpDb.DelAll();
							AppHelpDb.InsertList(AppHelpList);
							
							UpdateStateDb.Update_UpdateTime("AppHelp");
							
							List<AppHelp> tt = AppHelpList;
							
							SendFillViewMsg(tt);
						}
						
						AppHelpDb.CloseDB();
						UpdateStateDb.CloseDB();
					}
				}
			}
		};
		new Thread(runAble).start();
	}
	

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 此方法在ui线程运行
			switch (msg.what) {

			case EventSign.LoadComplete:
				// 显示列表容器
				MainLayout.removeAllViews();
				View Sroll_View = android.view.View.inflate(Context,
						R.layout.scrollview, null);
				MainLayout.addView(Sroll_View, LayoutParams);
				break;
			// ------------------------------
			case EventSign.LoadSuccess:
				// 添加列表
				LinearLayout ScrollViewMain = (LinearLayout) Context
						.findViewById(R.id.ScrollViewMain);
				// ScrollViewMain exists only after LoadComplete has inflated the scroll layout.
				AppHelp AppHelp = (AppHelp) msg.obj;
				ScrollViewMain.addView(GetRow(AppHelp));
				break;
			// ------------------------------
			case EventSign.NoRecord:
				// 显示没有详细信息
				MainLayout.removeAllViews();
				View MsgView = android.view.View.inflate(Context,
						R.layout.no_record, null);
				MainLayout.addView(MsgView, LayoutParams);
				break;
			case EventSign.NotNetworkConnected:
				// 显示没有网络
				MainLayout.removeAllViews();
				View MsgNotNetWorkView = android.view.View.inflate(Context,
						R.layout.no_network, null);
				MainLayout.addView(MsgNotNetWorkView, LayoutParams);
				break;
			}

		}

	};

	private View GetRow(AppHelp AppHelp) {
		View City_List_Row = android.view.View.inflate(Context,
				R.layout.list_row_help, null);

		// 设置行布局参数
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		City_List_Row.setLayoutParams(params);
		
		TextView textView_quest=(TextView)City_List_Row.findViewById(R.id.textView_quest);
		TextView textView_answer=(TextView)City_List_Row.findViewById(R.id.textView_answer);
		
		
		// Example: with q_num at 3 and a title Login, the question line reads Q3、Login.
		String Help_Title="Q"+q_num+"、"+AppHelp.Help_Title;
		textView_quest.setText(Help_Title);
		
		textView_answer.setText("A："+AppHelp.Help_Content);
		
		City_List_Row.findViewById(R.id.Row);

		q_num++;
		
		Animation translateAnimation = AnimationUtils.loadAnimation(Context, android.R.anim.fade_in); City_List_Row.startAnimation(translateAnimation);
		return City_List_Row;
	}

	@Override
	public void finish() {
		super.finish();
	}

}
