/*
 * Renders a numbered question-and-answer list under the app help title, fetched off the UI thread.
 * A worker thread started by LoadingData reads the local help cache while IsUpdate reports it
 * current. Otherwise it reads the remote source when the network is up and refreshes the cache
 * with a non-empty result. Every outcome reaches the screen as a message to mHandler, which puts
 * the list container, a row, a no-record view or a no-network view into MainLayout. GetRow numbers
 * the rows through the q_num field.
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

public class BaiduMapActivity extends Activity {
	
	/**
	 * Activity reference used from the anonymous listener, the Handler and the worker's Runnable,
	 * where this would name the inner object.
	 */
	Activity Context = this;
	private RelativeLayout MainLayout =null;
	RelativeLayout.LayoutParams LayoutParams;
	/**
	 * Question counter starting at 1; GetRow bumps it per row, so the third row built is labelled
	 * Q3.
	 */
	int q_num = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mastpage_1);

		// The same params instance is passed with every view added to MainLayout, making each one
		// fill the container.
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
		// Placeholder shown until the first handler message replaces MainLayout's children.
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
		// Queued ahead of every LoadSuccess so rows have a container to land in.
		mHandler.sendEmptyMessage(EventSign.LoadComplete);

		// Executed on the worker thread; rows are posted individually with an 80 ms gap so they
		// appear one after another. With an empty list the screen ends up showing an empty scroll
		// container.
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
				// Each of the three branches below closes both helpers before the Runnable
				// returns.
				UpdateStateDbManage UpdateStateDb = new UpdateStateDbManage(Context);
				AppHelpDbManage AppHelpDb = new AppHelpDbManage(Context);

				// A false result from IsUpdate means the cached rows are shown and the remote
				// source is not contacted.
				if (!UpdateStateDb.IsUpdate("AppHelp", 10080)) {
					List<AppHelp> AreaList = AppHelpDb.SelectAll();
					SendFillViewMsg(AreaList);
					
					AppHelpDb.CloseDB();
					UpdateStateDb.CloseDB();
				} else {
					//获取网络状态
					if(!NetWorkState.isNetworkConnected(Context)){
						// A stale cache with no network shows only the no-network view; the cached
						// rows are not displayed.
						mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
						AppHelpDb.CloseDB();
						UpdateStateDb.CloseDB();
					}else{
					
					 ArrayList<AppHelp> AppHelpList=DataBaseAccess.AppHelp.SelectAll();


						
						// No remote rows: the no-record view is shown, and neither the cache nor
						// its timestamp changes.
						if(AppHelpList.size()==0){
							mHandler.sendEmptyMessage(EventSign.NoRecord); 
						}else{
							// Delete-then-insert makes the cache mirror the fetched list; the
							// timestamp is updated only once the insert has run.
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
				// Depends on LoadComplete having already inflated the layout that holds ScrollViewMain.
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
		
		
		// Example: q_num 1 and a title Settings produce the question text Q1、Settings.
		String Help_Title="Q"+q_num+"、"+AppHelp.Help_Title;
		textView_quest.setText(Help_Title);
		
		textView_answer.setText("A："+AppHelp.Help_Content);
		
		City_List_Row.findViewById(R.id.Row);

		q_num++;
		
		// Each row starts the platform's stock fade-in as soon as it is built, before it is
		// attached.
		Animation translateAnimation = AnimationUtils.loadAnimation(Context, android.R.anim.fade_in); City_List_Row.startAnimation(translateAnimation);
		return City_List_Row;
	}

	@Override
	public void finish() {
		super.finish();
	}

}
