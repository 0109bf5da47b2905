/*
 * Shows one symptom's details and lets the user collect it locally. onCreate reads ID and nameCh
 * from the intent. IntiLayout reads the stored collection state, shows a large progress bar and
 * wires the back and collect buttons. LoadingData fetches the details on a worker thread and posts
 * the outcome to mHandler, which on the main thread replaces the progress view with the detail
 * rows, a no-record view or a no-network view; only a successful load reveals the collect button,
 * whose handler writes Details.
 */
package com.Dx.yjjk;

import DataBaseAccess.JKZC_Symptom;

import Model.JKZC_SymptomDetails;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.NetWorkState;
import com.Dx.yjjk.Class.function;

import HealthDb.JKZCSymptomDetailDbManage;

/**
 * 症状详情（extras: ID, nameCh），右上角按钮收藏/取消收藏
 */
public class SymptomDetailActivity extends Activity {

	Activity Context = this;
	private RelativeLayout MainLayout = null;
	RelativeLayout.LayoutParams LayoutParams;
	int ID = 0;
	String nameCh = "";
	/**
	 * Either 0 or 1; it mirrors the stored IsCollection and flips on each tap.
	 */
	int IsCollection = 0;
	JKZC_SymptomDetails Details = null;
	ImageView Top_Right_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ID = getIntent().getIntExtra("ID", 0);
		// nameCh is required, because IntiLayout reads its length to size the title.
		nameCh = getIntent().getStringExtra("nameCh");
		// setContentView has to run before IntiLayout looks up views; LayoutParams is reused for
		// every view added to MainLayout.
		setContentView(R.layout.mastpage_1);
		LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		IntiLayout();
		LoadingData();
	}

	private void IntiLayout() {
		JKZCSymptomDetailDbManage SymptomDetailDb = new JKZCSymptomDetailDbManage(Context);
		JKZC_SymptomDetails Stored = SymptomDetailDb.Select(ID);
		// A stored row counts as collected only when its IsCollection is 1; a missing row leaves
		// the default 0.
		if (Stored != null && Stored.IsCollection == 1) {
			IsCollection = 1;
		}
		SymptomDetailDb.CloseDB();

		MainLayout = (RelativeLayout) findViewById(R.id.MastPage_1_Main);
		// The progress view stays until mHandler's removeAllViews replaces it.
		MainLayout.addView(View.inflate(Context, R.layout.myprogressbar_big, null), LayoutParams);
		TextView ActivityTitle = (TextView) findViewById(R.id.ActivityTitle);
		// Titles longer than ten characters use 15 sp; a ten-character title keeps the layout's
		// own size.
		if (nameCh.length() > 10) {
			ActivityTitle.setTextSize(15);
		}
		ActivityTitle.setText(nameCh);
		ImageView BackActivity = (ImageView) findViewById(R.id.back_activity);
		BackActivity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Context.finish();
			}
		});

		// 收藏按钮，详情加载后显示
		Top_Right_btn = (ImageView) findViewById(R.id.top_right_btn);
		Top_Right_btn.setImageResource(IsCollection == 0 ? R.drawable.top_right_sc : R.drawable.top_right_sc_active);
		// Hidden until the load succeeds, because collecting needs Details.
		Top_Right_btn.setVisibility(View.GONE);
		Top_Right_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Computed before the thread starts, so the thread writes the state the user chose
				// even if IsCollection changes again.
				final int NewState = 1 - IsCollection;
				new Thread(new Runnable() {
					public void run() {
						JKZCSymptomDetailDbManage SymptomDetailDb = new JKZCSymptomDetailDbManage(Context);
						// Uncollecting only clears the flag, and the row stays in the table.
						if (NewState == 0) {
							SymptomDetailDb.UpdateIsCollection(ID, 0);
						} else {
							// Collecting writes the whole Details with IsCollection 1, updating an
							// existing row or inserting a new one.
							Details.IsCollection = 1;
							if (SymptomDetailDb.Select(ID) != null) {
								SymptomDetailDb.Update(Details);
							} else {
								SymptomDetailDb.Insert(Details);
							}
						}
						SymptomDetailDb.CloseDB();
					}
				}).start();
				// The toast and icon change happen at once on the main thread, without waiting for
				// the database write.
				function.makeText(Context, NewState == 1 ? "收藏成功" : "取消收藏成功");
				IsCollection = NewState;
				Top_Right_btn.setImageResource(IsCollection == 0 ? R.drawable.top_right_sc : R.drawable.top_right_sc_active);
			}
		});
	}

	private void LoadingData() {
		new Thread(new Runnable() {
			public void run() {
				// The offline check comes first, so no request is attempted without a network.
				if (!NetWorkState.isNetworkConnected(Context)) {
					mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
					return;
				}
				JKZC_SymptomDetails SymptomDetails = null;
				try {
					SymptomDetails = JKZC_Symptom.GetSymptomDetails(ID);
				} catch (Exception e) {
					// String.valueOf turns a null message into "null" for the log.
					Log.e("SymptomDetail", String.valueOf(e.getMessage()));
				}
				// A fetch that threw and a null result both end as NoRecord.
				if (SymptomDetails == null) {
					mHandler.sendEmptyMessage(EventSign.NoRecord);
				} else {
					// Message.obtain takes a pooled message, and obj carries the details to the
					// main thread.
					Message msg = Message.obtain();
					msg.what = EventSign.LoadSuccess;
					msg.obj = SymptomDetails;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every outcome first clears the progress view.
			MainLayout.removeAllViews();
			switch (msg.what) {
			case EventSign.LoadSuccess:
				// Details is assigned here on the main thread before the collect button becomes
				// visible.
				Details = (JKZC_SymptomDetails) msg.obj;
				MainLayout.addView(View.inflate(Context, R.layout.scroll_view, null), LayoutParams);
				LinearLayout ScrollViewMain = (LinearLayout) MainLayout.findViewById(R.id.ScrollViewMain);
				// Rows appear in a fixed order, and a null value shows as empty text.
				ScrollViewMain.addView(GetRow("症状名称", Details.nameCh));
				ScrollViewMain.addView(GetRow("其他名称", Details.nameGiven));
				ScrollViewMain.addView(GetRow("症状类型", Details.Pidtype));
				ScrollViewMain.addView(GetRow("所属部位", Details.PositionCls));
				ScrollViewMain.addView(GetRow("相关人群", Details.CrowdCls));
				ScrollViewMain.addView(GetRow("症状简介", Details.Introduction));
				Top_Right_btn.setVisibility(View.VISIBLE);
				break;
			case EventSign.NoRecord:
				View NoRecordView = View.inflate(Context, R.layout.no_record, null);
				((TextView) NoRecordView.findViewById(R.id.textView1)).setText("查询不到数据");
				MainLayout.addView(NoRecordView, LayoutParams);
				break;
			case EventSign.NotNetworkConnected:
				MainLayout.addView(View.inflate(Context, R.layout.no_network, null), LayoutParams);
				break;
			}
		}
	};

	private View GetRow(String Key, String Value) {
		View RowView = View.inflate(Context, R.layout.key_value_textview, null);
		// Layout params are set explicitly because View.inflate with a null root drops the
		// layout's own root parameters.
		RowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		((TextView) RowView.findViewById(R.id.TextView_key)).setText(Key);
		((TextView) RowView.findViewById(R.id.TextView_Value)).setText(Value);
		return RowView;
	}
}
