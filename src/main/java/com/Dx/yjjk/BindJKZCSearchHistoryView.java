/*
 * Lists the stored search-history keywords in the content_Main container of a given view, showing
 * a loading view until the first result arrives. A background thread reads every record through
 * JKZCSearchHistoryDbManage and posts messages to a UI-thread Handler. That thread sends NoRecord
 * when there are no records; otherwise it sends LoadComplete, then one LoadSuccess per record. The
 * bottom button clears the history after a confirmation dialog. The shared Cleared flag then makes
 * the Handler drop rows still queued from the loader. Tapping a row calls UpdateWtime for its
 * keyword and opens JKZCSymptomActivity to search by that keyword.
 */
package com.Dx.yjjk;

import Model.JKZCSearchHistory;

import MyDialog.MyDialog_2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;

import java.util.List;

import HealthDb.JKZCSearchHistoryDbManage;

public class BindJKZCSearchHistoryView {
	private RelativeLayout MainContain = null;

	private Context context;
	private View view;
	private View loadingData;
	// Set once the history is cleared; rows still arriving from the loader are then dropped.
	private boolean Cleared = false;

	RelativeLayout.LayoutParams LayoutParams;

	public BindJKZCSearchHistoryView(View view, Context _context) {
		this.context = _context;
		this.view = view;
		// Inflated before IntiLayout so it can be shown at once; the first NoRecord or
		// LoadComplete message removes it.
		this.loadingData = View.inflate(context, R.layout.loading_datas, null);
		LayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		IntiLayout();
	}

	private void IntiLayout() {
		MainContain = (RelativeLayout) view.findViewById(R.id.content_Main);
		MainContain.removeAllViews();
		MainContain.addView(loadingData, LayoutParams);
		 // The host view's bottom button is relabeled and reused as the clear-history trigger.
		 Button button_bottom_1 = (Button) view.findViewById(R.id.button_bottom_1);
		 button_bottom_1.setText(context.getString(R.string.clear_search_histroy));
		 button_bottom_1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				 // The dialog needs the Activity's window manager, so context must be an Activity.
				 final MyDialog_2 MD = new MyDialog_2(context,	((Activity) context).getWindowManager());
				 MD.setTitle("提示:");
				 MD.setContent("确定要清空搜索历史吗？");
				 MD.SetMyDialogType(1);
				 MD.SetYesBtn_ClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							JKZCSearchHistoryDbManage JKZCSearchHistoryDbManage = new JKZCSearchHistoryDbManage(
									context);
							// Deletes every stored keyword, then posts NoRecord so the empty view
							// replaces the list without reading the database again.
							JKZCSearchHistoryDbManage.DelAll();
							JKZCSearchHistoryDbManage.CloseDB();
							// Set before NoRecord is posted. Both run on the UI thread, so every
							// later LoadComplete or LoadSuccess is discarded and cannot redraw the
							// list over the empty view.
							Cleared = true;
							MD.cancel();
							mHandler.sendEmptyMessage(EventSign.NoRecord);
						}
					});
				 MD.SetNoBtn_ClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MD.cancel();
					}
				});
				
				 MD.show();
			}			 
		 });		
		 // Loading starts only after the clear button is wired, so the user can clear while rows
		 // are still arriving.
		 LoadData();
	}

	private void LoadData() {
		Runnable runAble = new Runnable() {
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				try {
					JKZCSearchHistoryDbManage JKZCSearchHistoryDbManage = new JKZCSearchHistoryDbManage(
							context);
					List<JKZCSearchHistory> JKZCSearchHistoryList = JKZCSearchHistoryDbManage
							.SelectAll();
					// Closed before any message is posted, since SelectAll has already returned
					// the full list.
					JKZCSearchHistoryDbManage.CloseDB();
					// Empty history posts only NoRecord. Otherwise LoadComplete precedes every row so the
					// scroll container exists first, and no message follows the last row.
					if (JKZCSearchHistoryList.size() == 0) {
						mHandler.sendEmptyMessage(EventSign.NoRecord);
					} else {
						mHandler.sendEmptyMessage(EventSign.LoadComplete);

						for (JKZCSearchHistory JKZCSearchHistory : JKZCSearchHistoryList) {
							Message msg = Message.obtain();
							msg.what = EventSign.LoadSuccess;
							msg.obj = JKZCSearchHistory;
							mHandler.sendMessage(msg);
							// Same 80 ms spacing per row: five keywords take about 400 ms to
							// appear.
							Thread.currentThread().sleep(80);
						}
					}
				} catch (Exception e) {
					// A failure stops posting; the loading view or a partial list stays on screen.
					Log.d("BindPoiClassView.java - FillView", e.getMessage());
				}
			}
		};
		new Thread(runAble).start();
	}

	/**
	 * Bound to the looper of the constructing thread, so this object must be created on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// For example, if the user clears after 3 of 10 rows have appeared, the 7 pending
			// LoadSuccess messages return here. The empty view stays.
			if (Cleared && msg.what != EventSign.NoRecord) {
				return;
			}
			switch (msg.what) {
			case EventSign.LoadComplete:
				MainContain.removeAllViews();
				View Sroll_View = View.inflate(context, R.layout.scroll_view,
						null);
				MainContain.addView(Sroll_View, LayoutParams);
				break;
			case EventSign.LoadSuccess:
				// Looked up for each row because it lives inside the view inflated by
				// LoadComplete, which must be handled first.
				LinearLayout ScrollViewMain = (LinearLayout) MainContain
						.findViewById(R.id.ScrollViewMain);
				final JKZCSearchHistory SearchHistory = (Model.JKZCSearchHistory) msg.obj;
				ScrollViewMain.addView(FillRowView(SearchHistory), LayoutParams);
				break;
			case EventSign.NoRecord:
				MainContain.removeAllViews();
				View NoRecordView = View.inflate(context, R.layout.no_record,
						null);
				MainContain.addView(NoRecordView, LayoutParams);
				{
					TextView TextView_NoResult = (TextView) MainContain
							.findViewById(R.id.textView1);
					TextView_NoResult.setText("没有任何搜索历史记录");
				}
				break;
			}
		}
	};
	
	private View FillRowView(final JKZCSearchHistory SearchHistory) {
		View RowView = View
				.inflate(context, R.layout.list_row_only_text, null);

		TextView TextView_Name = (TextView) RowView.findViewById(R.id.Name);
		TextView_Name.setText(SearchHistory.nameCh);
		final String KeyWord = SearchHistory.nameCh;

		LinearLayout Row = (LinearLayout) RowView.findViewById(R.id.Row);

		Row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap opens its own database manager and closes it before navigating, so
				// nothing stays open between taps.
				JKZCSearchHistoryDbManage SearchHistoryDb = new JKZCSearchHistoryDbManage(
						context);
				SearchHistoryDb.UpdateWtime(KeyWord);	
				SearchHistoryDb.CloseDB();
				Intent intent = new Intent();	
				intent.putExtra("nameCh",SearchHistory.nameCh);
				// Tells JKZCSymptomActivity to select symptoms by the keyword passed as nameCh.
				intent.putExtra("SymptomSelectType",EventSign.SelectSymptomByKeyWord);
				intent.setClass(context, JKZCSymptomActivity.class);
				// The history screen stays open underneath, so returning from the symptom view
				// shows the list again.
				context.startActivity(intent);
			}
		
		});
		// 添加动画
		Animation translateAnimation = AnimationUtils.loadAnimation(context,
				android.R.anim.fade_in);
		RowView.startAnimation(translateAnimation);
		return RowView;
	}
}
