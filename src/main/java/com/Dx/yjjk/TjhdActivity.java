/*
 * Shows the recommended activities for the user's city. onCreate builds the page with a progress
 * spinner, then a worker thread loads the list for the stored area code and posts messages that
 * mHandler applies on the main thread. The handler swaps the spinner for a scroll container, a
 * no-record view or a no-network view, and appends one row per activity built by GetRow.
 * IntiLayout must run before LoadingData because the handler writes into MainLayout and reads
 * CityName, and both are set there.
 */
package com.Dx.yjjk;

import Model.Active;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.NetWorkState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 活动推荐：当前城市的活动列表
 */
public class TjhdActivity extends Activity {

	Activity Context = this;
	/**
	 * Content area whose children each handler state replaces; it is null until IntiLayout assigns
	 * it.
	 */
	private RelativeLayout MainLayout = null;
	RelativeLayout.LayoutParams LayoutParams;
	String CityName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mastpage_1);
		// One MATCH_PARENT params object is reused for every view added to the page and to
		// MainLayout.
		LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		IntiLayout();
		LoadingData();
	}

	private void IntiLayout() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View TjhdActivityView = inflater.inflate(R.layout.activity_tjhd, null);
		((RelativeLayout) findViewById(R.id.MastPage_1_Main)).addView(TjhdActivityView, LayoutParams);
		// 列表区域
		MainLayout = (RelativeLayout) TjhdActivityView.findViewById(R.id.content_Main);
		// The spinner stays until the first handler message clears MainLayout.
		MainLayout.addView(inflater.inflate(R.layout.myprogressbar_big, null), LayoutParams);

		// Kept in a field because the no-record message repeats the city name.
		CityName = MyPreferences.GetMyCity(Context, getString(R.string.mycity));
		((TextView) findViewById(R.id.text_curcity)).setText(CityName);

		TextView ActivityTitle = (TextView) findViewById(R.id.ActivityTitle);
		ActivityTitle.setText(getString(R.string.title_activity_tjhdlist));
		ImageView BackActivity = (ImageView) findViewById(R.id.back_activity);
		BackActivity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Context.finish();
			}
		});
	}

	private void LoadingData() {
		// Read on the main thread and captured as final for the worker.
		final int AreaCode = MyPreferences.GetAreaCode(Context, 0);
		Runnable runAble = new Runnable() {
			public void run() {
				if (!NetWorkState.isNetworkConnected(Context)) {
					mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
				} else {
					List<Active> ActiveList = DataBaseAccess.Active.GetActivityList(AreaCode);
					if (ActiveList.size() == 0) {
						mHandler.sendEmptyMessage(EventSign.NoRecord);
					} else {
						// Sent before any row so the handler builds the scroll container first.
						// Messages sent from one thread to one Handler are handled in order, so
						// each LoadSuccess finds ScrollViewMain.
						mHandler.sendEmptyMessage(EventSign.LoadComplete);
						for (Active Active : ActiveList) {
							Message msg = Message.obtain();
							msg.what = EventSign.LoadSuccess;
							msg.obj = Active;
							mHandler.sendMessage(msg);
						}
					}
				}
			}
		};
		new Thread(runAble).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 显示列表容器
			case EventSign.LoadComplete:
				MainLayout.removeAllViews();
				MainLayout.addView(View.inflate(Context, R.layout.scroll_view, null), LayoutParams);
				break;
			// 添加一项活动
			case EventSign.LoadSuccess:
				// Looked up again for every row; it exists because LoadComplete was handled
				// earlier.
				LinearLayout ScrollViewMain = (LinearLayout) MainLayout.findViewById(R.id.ScrollViewMain);
				ScrollViewMain.addView(GetRow((Active) msg.obj));
				break;
			// 本城市没有活动
			case EventSign.NoRecord:
				MainLayout.removeAllViews();
				View NoRecordView = View.inflate(Context, R.layout.no_record, null);
				((TextView) NoRecordView.findViewById(R.id.textView1)).setText(CityName + "暂时没有推荐活动");
				MainLayout.addView(NoRecordView, LayoutParams);
				break;
			// 没有网络
			case EventSign.NotNetworkConnected:
				MainLayout.removeAllViews();
				MainLayout.addView(View.inflate(Context, R.layout.no_network, null), LayoutParams);
				break;
			}
		}
	};

	private View GetRow(Active Active) {
		View RowView = View.inflate(Context, R.layout.list_row_msg, null);
		RowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		((TextView) RowView.findViewById(R.id.Title)).setText(Active.Title);
		((TextView) RowView.findViewById(R.id.content)).setText(Active.InfoContent);
		// 活动时间（秒级时间戳）
		SimpleDateFormat Format = new SimpleDateFormat("yyyy-MM-dd");
		((TextView) RowView.findViewById(R.id.time)).setText(Format.format(new Date(Active.BeginTime * 1000L))
				+ " 至 " + Format.format(new Date(Active.EndTime * 1000L)));
		RowView.startAnimation(AnimationUtils.loadAnimation(Context, android.R.anim.fade_in));
		return RowView;
	}
}
