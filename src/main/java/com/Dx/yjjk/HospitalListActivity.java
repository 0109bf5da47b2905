/*
 * Lists the hospitals for the area code stored under "AreaCode" in the "YJJK" preferences and
 * returns the one the user taps to the calling activity. A worker thread decides where the list
 * comes from. If the local cache is not due for an update it reads from the cache; otherwise it
 * fetches from the network and replaces that area's cached rows. The worker only sends messages to
 * mHandler, which swaps the loading spinner for the list, a no-network view or a no-record view on
 * the main thread. Tapping a row sets RESULT_OK with the hospital's ID, name and notes; the back
 * button sets RESULT_CANCELED.
 */
package com.Dx.yjjk;

import Model.Hospital;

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

import CacheDb.HospitalDbManage;
import CacheDb.UpdateStateDbManage;

public class HospitalListActivity extends Activity {

	Activity Context = this;

	private SharedPreferences Preferences = null;
	private RelativeLayout MainLayout = null;
	/**
	 * One full-size params object is shared by every view placed into MainLayout: the spinner, the
	 * scroll view and the empty-state views.
	 */
	RelativeLayout.LayoutParams LayoutParams;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mastpage_1);
		Preferences = getSharedPreferences("YJJK", 0);
		LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		IntiLayout();
		LoadingData();
	}

	private void IntiLayout() {
		// 获取LayoutInflater对象
		LayoutInflater inflater = LayoutInflater.from(this);
		MainLayout = (RelativeLayout) findViewById(R.id.MastPage_1_Main);

		// 往布局中添加一个布局
		View LoadingActivity = inflater.inflate(R.layout.myprogressbar_big,
				null);
		// The spinner stays until a LoadComplete, NotNetworkConnected or NoRecord message clears MainLayout.
		MainLayout.addView(LoadingActivity, LayoutParams);

		//主页标题
		TextView ActivityTitle = (TextView) findViewById(R.id.ActivityTitle);
		ActivityTitle.setText(getString(R.string.title_activity_hospital_list));

		//返回按钮
		ImageView BackActivity = (ImageView) findViewById(R.id.back_activity);
		BackActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel result carries no intent data.
				Context.setResult(RESULT_CANCELED);
				Context.finish();
			}
		});

	}

	private Handler mHandler = new Handler() {// 创建消息处理器对象
		@Override
		public void handleMessage(Message msg) {
			// 消息处理器处理消息，将不同的消息分开处理
			switch (msg.what) {
			// Rows go into ScrollViewMain, which exists only after LoadComplete has inflated scroll_view.
			case EventSign.LoadSuccess:
				// 在这里可以进行UI操作
				LinearLayout ScrollViewMain = (LinearLayout) Context
						.findViewById(R.id.ScrollViewMain);
				Hospital Hospital1 = (Hospital) msg.obj;// 结合obj来判断
				ScrollViewMain.addView(GetHospitalListRow(Hospital1));
				break;
			case EventSign.LoadComplete:
				// A LoadComplete message is sent before any LoadSuccess on the same handler, so the list
				// container is in place before rows arrive.
				MainLayout.removeAllViews();
				View Sroll_View = View.inflate(Context, R.layout.scroll_view,
						null);
				MainLayout.addView(Sroll_View, LayoutParams);
				break;
			case EventSign.NotNetworkConnected:
				MainLayout.removeAllViews();
				View NotNetWorkView = View.inflate(Context,
						R.layout.no_network, null);
				MainLayout.addView(NotNetWorkView, LayoutParams);
				break;
			case EventSign.NoRecord:
				MainLayout.removeAllViews();
				View NoRecordView = View.inflate(Context,
						R.layout.no_record, null);
				MainLayout.addView(NoRecordView, LayoutParams);
				break;
			}
		}
	};

	/**
	 * Runs on the worker thread. It sends LoadComplete first and then one LoadSuccess per
	 * hospital. An empty list still sends LoadComplete, which leaves an empty scroll view.
	 */
	private void SendFillViewMsg(List<Hospital> HospitalList) {
		mHandler.sendEmptyMessage(EventSign.LoadComplete);
		for (int i = 0; i < HospitalList.size(); i++) {
			// 创建一个消息
			Message msg = Message.obtain();
			msg.what = EventSign.LoadSuccess;
			msg.obj = HospitalList.get(i);
			mHandler.sendMessage(msg);
			try {
				// The 80 ms sleep spaces the rows out so each one's slide-in animation starts
				// after the one before. Ten hospitals take about 800 ms to fill.
				Thread.sleep(80);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void LoadingData() {
		Runnable runAble = new Runnable() {
			public void run() {
				UpdateStateDbManage UpdateStateDb = new UpdateStateDbManage(
						Context);
				HospitalDbManage HospitalDb = new HospitalDbManage(Context);

				// The cache key is "Hospital_" plus the area code, which defaults to 0 when the
				// preference is missing. When IsUpdate with threshold 10080 returns false, the
				// cached rows for that area are shown without touching the network.
				if (!UpdateStateDb.IsUpdate("Hospital_"
						+ Preferences.getInt("AreaCode", 0), 10080)) {
					List<Hospital> HospitalList = HospitalDb
							.SelectByFilter("sschengshi="
									+ Preferences.getInt("AreaCode", 0));
					SendFillViewMsg(HospitalList);// 发送填充视图消息
					HospitalDb.CloseDB();
					UpdateStateDb.CloseDB();
				} else {
					// Without a connection the cache is neither read nor changed, even if it holds
					// rows.
					if (!NetWorkState.isNetworkConnected(Context)) {
						mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
						HospitalDb.CloseDB();
						UpdateStateDb.CloseDB();
					} else {
						ArrayList<Hospital> HospitalList = DataBaseAccess.Hospital
								.SelectBySscs(Preferences.getInt("AreaCode", 0));
						// An empty network result shows NoRecord and leaves the cached rows and
						// update time as they were.
						if (HospitalList.size() == 0) {
							mHandler.sendEmptyMessage(EventSign.NoRecord);
						} else {
							// Old rows for the area are deleted before the new list is inserted,
							// and the update time is recorded only after that. The cache never
							// mixes old and new sets, and it is marked fresh only after a
							// successful fetch.
							HospitalDb.DelByAreaCode(Preferences.getInt(
									"AreaCode", 0));
							HospitalDb.InsertList(HospitalList);
							UpdateStateDb.Update_UpdateTime("Hospital_"
									+ Preferences.getInt("AreaCode", 0));

							SendFillViewMsg(HospitalList);// 发送填充视图消息
						}
						// Both database helpers are closed on every branch after use.
						HospitalDb.CloseDB();
						UpdateStateDb.CloseDB();
					}
				}
			}
		};
		new Thread(runAble).start();
	}

	private View GetHospitalListRow(final Hospital Hospital1) {
		final View List_Row = View.inflate(Context, R.layout.select_item_text2,
				null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		List_Row.setLayoutParams(params);

		final ImageView image_radio = (ImageView) List_Row
				.findViewById(R.id.image_radio);
		TextView HospitalName = (TextView) List_Row.findViewById(R.id.Name);
		HospitalName.setText(Hospital1.yymc);

		final View Row = List_Row.findViewById(R.id.Row);
		// The saved selection defaults to 0 when none is stored. Only a row whose yyid matches it
		// is drawn as checked.
		if (MyPreferences.GetMySelectHospitalID(Context, 0) == Hospital1.yyid) {
			image_radio.setBackgroundResource(R.drawable.bg6);
		}
		Row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped row is marked checked before the result is set. The bundle keys
				// "HospitalID", "HospitalName" and "yynotes" are what the caller reads back.
				image_radio.setBackgroundResource(R.drawable.bg6);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("HospitalID", Hospital1.yyid);
				bundle.putString("HospitalName", Hospital1.yymc);
				bundle.putString("yynotes", Hospital1.yynotes);
				intent.putExtras(bundle);
				Context.setResult(RESULT_OK, intent);
				Context.finish();
			}
		});
		// Each row runs push_left_in as it is built, so rows slide in as they are added.
		Animation translateAnimation = AnimationUtils.loadAnimation(Context,
				R.anim.push_left_in);
		List_Row.startAnimation(translateAnimation);

		return List_Row;
	}

	@Override
	public void finish() {
		super.finish();
	}

}
