/*
 * Lists saved search keywords as tappable rows, and the bottom button clears them after a
 * confirmation dialog. A background thread reads every entry and closes the database. It then
 * posts NoRecord for an empty list, or LoadComplete followed by one LoadSuccess per entry at 80 ms
 * intervals. The handler applies these messages to MainContain. The Cleared flag, set from the
 * dialog, makes the handler ignore everything but NoRecord, so loader messages still queued cannot
 * rebuild the list after a clear. Tapping a row calls UpdateWtime for its keyword, then opens
 * JKZXListActivity searching by that keyword.
 */
package com.Dx.yjjk;

import Model.JKZXSearchHistory;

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

import HealthDb.JKZXSearchHistoryDbManage;

public class BindJKZXSearchHistoryView
{
	private View view;
	private Context context;
	private RelativeLayout MainContain = null;

	private View loadingData;
	public BindJKZXSearchHistoryView(View view, Context _context)
	{
		context = _context;
		this.view = view;
		// Inflated once here and shown until the first handler message replaces it.
		loadingData = View.inflate(context, R.layout.loading_datas, null);
		LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		IntiLayout();
	}

	private void IntiLayout()
	{
		MainContain = (RelativeLayout) view.findViewById(R.id.content_Main);
		MainContain.removeAllViews();
		MainContain.addView(loadingData, LayoutParams);

		final Button button_bottom_1 = (Button) view.findViewById(R.id.button_bottom_1);
		button_bottom_1.setText(context.getString(R.string.clear_search_histroy));
		button_bottom_1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The dialog needs a WindowManager, so the context passed to the constructor
					// must be an Activity, or the cast throws on tap.
					final MyDialog_2 MD = new MyDialog_2(context, ((Activity) context).getWindowManager());
					MD.setTitle("提示:");
					MD.setContent("确定要清空搜索历史吗？");
					MD.SetMyDialogType(1);

					MD.SetYesBtn_ClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// A manager is opened for each operation and closed straight
								// after.
								JKZXSearchHistoryDbManage JKZXSearchHistoryDbManage1 = new JKZXSearchHistoryDbManage(context);
								JKZXSearchHistoryDbManage1.DelAll();
								JKZXSearchHistoryDbManage1.CloseDB();
								// Set before NoRecord is posted, so any LoadSuccess or
								// LoadComplete already queued behind it is dropped.
								Cleared = true;
								MD.cancel();
								// Routed through NoRecord so the rows on screen are replaced by the
								// empty-state view.
								mHandler.sendEmptyMessage(EventSign.NoRecord);
							}
						});
					MD.SetNoBtn_ClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								MD.cancel();
							}
						});

					MD.show();



				}
			}) ;

		LoadData();

	}

	private void LoadData()
	{

		Runnable runAble = new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							JKZXSearchHistoryDbManage JKZXSearchHistoryDbManage1 = new JKZXSearchHistoryDbManage(context);
							List<JKZXSearchHistory> JKZXSearchHistoryList = JKZXSearchHistoryDbManage1.SelectAll();
							// Closed before any message is posted. Rows only ever hold copies of
							// each entry's KeyWord.
							JKZXSearchHistoryDbManage1.CloseDB();

							// An empty list shows the no-record view. Otherwise LoadComplete replaces the
							// loading view, then one LoadSuccess follows per entry, in list order.
							if (JKZXSearchHistoryList.size() == 0)
							{
								mHandler.sendEmptyMessage(EventSign.NoRecord);
								
							}
							else
								
							{
								// 移除加载进度条
								mHandler.sendEmptyMessage(EventSign.LoadComplete);

								Message msg;
								for (JKZXSearchHistory SearchHistory : JKZXSearchHistoryList)
								{
									
									msg = Message.obtain();
									msg.what = EventSign.LoadSuccess;
									msg.obj = SearchHistory;
									mHandler.sendMessage(msg);
									Thread.sleep(80);
								}

							}
						}
						catch (Exception e)
						{
							Log.d("LoadData.java - FillView", e.getMessage());
						}

					}

				};
		new Thread(runAble).start();
	}

	RelativeLayout.LayoutParams LayoutParams;

	// Set once the history is cleared; rows still arriving from the loader are then dropped.
	private boolean Cleared = false;

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Example: if the user clears after 3 of 5 rows are shown, the last 2 LoadSuccess
			// messages return here, and the no-record view stays.
			if (Cleared && msg.what != EventSign.NoRecord)
			{
				return;
			}
			switch (msg.what)
			{
				case EventSign.LoadComplete:
				{
					MainContain.removeAllViews();
					View Sroll_View = View.inflate(context, R.layout.scroll_view, null);
					MainContain.addView(Sroll_View, LayoutParams);
					break;
				}
				case EventSign.LoadSuccess:
				{
					// This lookup succeeds only after LoadComplete has inserted the scroll view.
					LinearLayout ScrollViewMain = (LinearLayout) MainContain.findViewById(R.id.ScrollViewMain);
					JKZXSearchHistory SearchHistory = (JKZXSearchHistory) msg.obj;
					ScrollViewMain.addView(FillRowView(SearchHistory), LayoutParams);
					break;

				}
				case EventSign.NoRecord:
				{
					MainContain.removeAllViews();
					View NoRecordView = View.inflate(context, R.layout.no_record, null);
					MainContain.addView(NoRecordView, LayoutParams);
					
					// Overrides the no_record layout's text with a message specific to search
					// history.
					String Title = "没有任何搜索历史记录";

					TextView textView1 = (TextView)MainContain.findViewById(R.id.textView1);
					textView1.setText(Title);
					break;
				}

			}
		}
	};

	/**
	 * Builds one row without attaching it; the LoadSuccess branch adds it to ScrollViewMain. A
	 * fade-in is started as the row is created.
	 */
	private View FillRowView(JKZXSearchHistory SearchHistory)
	{
		
		View RowView = View.inflate(context, R.layout.list_row_only_text, null);
		TextView TextView_Name = (TextView) RowView.findViewById(R.id.Name);
		
		TextView_Name.setText(SearchHistory.KeyWord);
		final String KeyWord = SearchHistory.KeyWord;

		LinearLayout Row = (LinearLayout) RowView.findViewById(R.id.Row);
		Row.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					JKZXSearchHistoryDbManage SearchHistoryDb = new JKZXSearchHistoryDbManage(context);
					// The time update is written and closed before the list activity starts.
					SearchHistoryDb.UpdateWtime(KeyWord);
					SearchHistoryDb.CloseDB();

					// 打开资讯列表
					Intent intent = new Intent();

					intent.putExtra("KeyWord", SearchHistory.KeyWord);
					// Only the keyword and SelectJKZXByKeyWord are sent, with no category code.
					intent.putExtra("SelectType", EventSign.SelectJKZXByKeyWord);
					intent.setClass(context, JKZXListActivity.class);
					context.startActivity(intent);

				}
			});

		// 执行动画
		Animation translateAnimation =  AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		RowView.startAnimation(translateAnimation);

		return RowView;

	}

	
}
