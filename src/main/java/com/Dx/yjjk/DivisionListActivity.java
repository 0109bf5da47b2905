/*
 * Shows the departments of the hospital whose ID is stored under "MySelectHospitalID" and returns
 * the one the user taps. onCreate puts a loading view into MainLayout and calls LoadingData, which
 * starts a worker thread. The worker reads the local cache, or when UpdateStateDbManage.IsUpdate
 * returns true it fetches from DataBaseAccess.Division and rewrites the cache. It then posts
 * messages to mHandler, which runs on the UI thread, replaces MainLayout's content and appends one
 * animated row per department. A row tap finishes with RESULT_OK and the extras ksid and ksmc,
 * while the back icon finishes with RESULT_CANCELED.
 */
package com.Dx.yjjk;

import Model.Division;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

import CacheDb.DivisionDbManage;
import CacheDb.UpdateStateDbManage;

public class DivisionListActivity  extends Activity {
	/**
	 * Alias for this activity, used by the inner listeners and the handler to inflate views, find
	 * views and finish.
	 */
	Activity Context=this;
	/**
	 * Shared match-parent params reused for every view placed in MainLayout: the loading view, the
	 * no-record view, the no-network view and the scroll view.
	 */
	RelativeLayout.LayoutParams LayoutParams;
	private SharedPreferences Preferences=null;
	private RelativeLayout MainLayout = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mastpage_1);
		Preferences=getSharedPreferences("YJJK", 0);
		// Built before IntiLayout runs, because IntiLayout adds the loading view with these
		// params.
		LayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		IntiLayout();
		LoadingData();
	}
	/**
	 * Must run before LoadingData so that MainLayout is set before any handler message clears it.
	 */
	private void IntiLayout(){
		LayoutInflater inflater =LayoutInflater.from(this);
		MainLayout=(RelativeLayout)findViewById(R.id.MastPage_1_Main);

		// The loading view stays until the handler receives LoadComplete, NoRecord or NotNetworkConnected, each of which
		// clears MainLayout first.
		View LoadingActivity =inflater.inflate(R.layout.myprogressbar_big, null);
		MainLayout.addView(LoadingActivity,LayoutParams);

		TextView ActivityTitle=(TextView)findViewById(R.id.ActivityTitle);
		ActivityTitle.setText(getString(R.string.title_activity_division_list));

		ImageView BackActivity=(ImageView)findViewById(R.id.back_activity);
		BackActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DivisionListActivity.this.Context.setResult(RESULT_CANCELED);
				DivisionListActivity.this.Context.finish();
			}
		});
	}
	/**
	 * Created on the UI thread, so all view changes from the worker run here. Message LoadSuccess looks
	 * up ScrollViewMain, so it only works after LoadComplete has added the scroll view.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case EventSign.NoRecord:
			{
				MainLayout.removeAllViews();
				View NoRecordView =View.inflate(Context, R.layout.no_record, null);
				MainLayout.addView(NoRecordView,LayoutParams);
			}
			break;
			case EventSign.NotNetworkConnected:
			{   

				MainLayout.removeAllViews();
				View NotNetWorkView =View.inflate(Context, R.layout.no_network, null);
				MainLayout.addView(NotNetWorkView,LayoutParams);
			}
			break;
			case EventSign.LoadComplete:
			{

				MainLayout.removeAllViews();
				View Sroll_View = View.inflate(Context, R.layout.scroll_view, null);

				MainLayout.addView(Sroll_View,LayoutParams);
			}
			break;
			case EventSign.LoadSuccess:
			{
				// The lookup searches the whole activity, so it finds the LinearLayout inside the
				// scroll_view that LoadComplete inflated.
				LinearLayout ScrollViewMain=(LinearLayout)Context.findViewById(R.id.ScrollViewMain);
				Division Division=(Division)msg.obj;
				ScrollViewMain.addView(GetDivisionListRow(Division));
			}
			break;
			}
		};
	};
	// 填充列表
	private void SendFillViewMsg(List<Division> DivisionList){
		// Sent from the same thread before the rows, so the queue delivers it ahead of every LoadSuccess.
		mHandler.sendEmptyMessage(EventSign.LoadComplete);
		// Runs on the worker thread and sends one LoadSuccess per department. An empty list sends
		// only LoadComplete, so the user sees an empty scroll view rather than the no-record view.
		for(int i=0;i<DivisionList.size();i++)
		{
			Message msg=Message.obtain();
			msg.what =EventSign.LoadSuccess;
			msg.obj =DivisionList.get(i);
			mHandler.sendMessage(msg);
			try {
				// Paces the rows so that each one's slide-in animation starts in turn; 20
				// departments keep the worker busy for about 1.6 seconds. An interruption is only
				// logged, and the loop goes on.
				Thread.sleep(80);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}


	// 载入数据
	private void LoadingData(){
		// The database and network work runs on a new thread, and every result reaches the views
		// through mHandler.
		Runnable runAble = new Runnable() {
			@Override
			public void run() {

				UpdateStateDbManage UpdateStateDb=new UpdateStateDbManage(Context);
				DivisionDbManage DivisionDb=new DivisionDbManage(Context);
				// The cache key joins "Division_" and the hospital ID, so hospital 7 gives
				// "Division_7" and a missing preference gives "Division_0". When IsUpdate returns
				// false, the cached rows are shown without checking the network.
				if(!UpdateStateDb.IsUpdate("Division_"+Preferences.getInt("MySelectHospitalID", 0), 10080))
				{
					// The filter text "kssuyy=7" picks the cached rows of hospital 7.
					List<Division> DivisionList=DivisionDb.SelectByFilter("kssuyy="+Preferences.getInt("MySelectHospitalID", 0));
					SendFillViewMsg(DivisionList);
					DivisionDb.CloseDB();
					UpdateStateDb.CloseDB();
				}else{
					if(!NetWorkState.isNetworkConnected(Context)){
						mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
						DivisionDb.CloseDB();
						UpdateStateDb.CloseDB();
					}else{
						// 取网络数据
						ArrayList<Division> DivisionList= DataBaseAccess.Division.SelectBySsyy(Preferences.getInt("MySelectHospitalID", 0));	
						// An empty server result leaves the cache as it was and shows the
						// no-record view.
						if(DivisionList.size()==0){
							mHandler.sendEmptyMessage(EventSign.NoRecord);
						}else{
							// Deleting before inserting replaces this hospital's cached rows. The
							// update time is recorded only after the insert, and the rows shown
							// come from the server list.
							DivisionDb.DelBykssuyy(Preferences.getInt("MySelectHospitalID", 0));
							DivisionDb.InsertList(DivisionList);
							UpdateStateDb.Update_UpdateTime("Division_"+Preferences.getInt("MySelectHospitalID", 0));
							SendFillViewMsg(DivisionList);
						}
						// Both managers are closed on every branch of the worker.
						DivisionDb.CloseDB();
						UpdateStateDb.CloseDB();
					}
				}
			}
		};
		new Thread(runAble).start();
	}
	/**
	 * Called on the UI thread for each LoadSuccess, and returns one row ready to append to
	 * ScrollViewMain.
	 */
	private View GetDivisionListRow(final Division Division){

		//获取视图
		View List_Row =View.inflate(Context, R.layout.select_item_text2, null);

		// LinearLayout params are used because the row is added to ScrollViewMain, which is a
		// LinearLayout.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		List_Row.setLayoutParams(params);

		final ImageView image_radio=(ImageView)List_Row.findViewById(R.id.image_radio);
		TextView Name=(TextView)List_Row.findViewById(R.id.Name);
		Name.setText(Division.ksmc);


		View Row=List_Row.findViewById(R.id.Row);
		// The row starts out marked when its ksid equals the department ID stored in
		// MyPreferences, which reads 0 when none is stored.
		if( MyPreferences.GetMySelectDivisionID(Context, 0)==Division.ksid)
		{
			image_radio.setBackgroundResource(R.drawable.bg6);
		}
		Row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The tapped row is marked, and then the activity returns its ksid and ksmc to the
				// caller.
				image_radio.setBackgroundResource(R.drawable.bg6);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("ksid", Division.ksid);
				bundle.putString("ksmc", Division.ksmc);
				intent.putExtras(bundle);
				Context.setResult(RESULT_OK, intent);
				DivisionListActivity.this.Context.finish();
			}
		});
		Animation translateAnimation = AnimationUtils.loadAnimation(Context, R.anim.push_left_in);
		List_Row.startAnimation(translateAnimation);
		// 返回视图

		return List_Row;
	}

	@Override
	public void finish() {
		super.finish();
	}

}
