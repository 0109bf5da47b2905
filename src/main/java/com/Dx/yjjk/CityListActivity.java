/*
 * Loads the area list on a background thread, after a network check, from
 * DataBaseAccess.Area.SelectAll. Each area is tagged with the upper-case first letter of its first
 * spell and sorted, and the user picks one; its AreaCode and Name go back to the caller with
 * RESULT_OK. A SideBar of letters jumps the list through the adapter's section lookup. mHandler
 * switches visibility among the loading bar, the no-network text, the no-record text and the list,
 * and sortAdapter is only assigned when LoadSuccess arrives.
 */
package com.Dx.yjjk;

import Model.Area;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.NetWorkState;
import com.Dx.yjjk.function.ChineseToPinyin;
import com.Dx.yjjk.function.CityListComparactor;
import com.Dx.yjjk.function.CityListSortAdapter;
import com.Dx.yjjk.function.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("DefaultLocale")
public class CityListActivity extends Activity {
	private ListView areaListView;
	
	private TextView networkView;
	private TextView norecordView;
	private ImageView backView;
	private ProgressBar loadingBar;

	private TextView dialogView;
	private SideBar sideBar;
	
	private List<Area> areasList = null;

	private CityListSortAdapter sortAdapter;

	private CityListComparactor comparactor;

	Activity context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citys_list);
		comparactor = new CityListComparactor();

		// Views are looked up first, because the listeners set below and the Handler's messages
		// all use these fields.
		findView();
		LoadingData();
		
		backView.setOnClickListener(clickLr);

		sideBar.setTextView(dialogView);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The first character of the touched letter is mapped to a list position; -1 is
				// treated as no match and leaves the list where it is.
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					areaListView.setSelection(position);
				}

			}
		});
	}

	private void findView() {
		backView = (ImageView) findViewById(R.id.back_city_list);
		loadingBar = (ProgressBar) findViewById(R.id.progressBar_citys);
		networkView = (TextView) findViewById(R.id.city_state_network);
		norecordView = (TextView) findViewById(R.id.city_state_norecord);
		areaListView = (ListView) findViewById(R.id.city_list);
		dialogView = (TextView) findViewById(R.id.citys_dialog);
		sideBar = (SideBar) findViewById(R.id.citys_sidrbar);
	}

	@SuppressLint("HandlerLeak")
	private void LoadingData() {
		Runnable runAble = new Runnable() {
			public void run() {
				if (!NetWorkState.isNetworkConnected(context)) {
					mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
				} else
		 		{		
					// The query runs on the worker thread, and its result goes to the main thread
					// whole, inside a single message.
					ArrayList<Area> AreaList=DataBaseAccess.Area.SelectAll();
					if (AreaList.size() == 0)
	        			mHandler.sendEmptyMessage(EventSign.NoRecord);
		 			else
		 			{
		 				Message msg = Message.obtain();
		        			msg.what = EventSign.LoadSuccess;
		        			msg.obj=AreaList;
		        		mHandler.sendMessage(msg);  
		 			} 
				}
			};
		};
		new Thread(runAble).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 无网络连接
			case EventSign.NotNetworkConnected:
				// Each state hides every other view and shows only its own, so states never
				// overlap on screen.
				sideBar.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
				areaListView.setVisibility(View.GONE);
				dialogView.setVisibility(View.GONE);
				norecordView.setVisibility(View.GONE);
				networkView.setVisibility(View.VISIBLE);
				break;
			// 无记录
			case EventSign.NoRecord:
				sideBar.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
				areaListView.setVisibility(View.GONE);
				dialogView.setVisibility(View.GONE);
				networkView.setVisibility(View.GONE);
				norecordView.setVisibility(View.VISIBLE);
				break;
			// 数据加载完成
			case EventSign.LoadSuccess:
				loadingBar.setVisibility(View.GONE);
				networkView.setVisibility(View.GONE);
				norecordView.setVisibility(View.GONE);
				sideBar.setVisibility(View.VISIBLE);
				areaListView.setVisibility(View.VISIBLE);

				// The list and adapter are rebuilt from the message on every LoadSuccess,
				// replacing any earlier ones.
				areasList = null;
				areasList = filledData((List<Area>) msg.obj);
				// Sorting happens after filledData, so every Area already carries its sortLetter
				// when compared.
				Collections.sort(areasList, comparactor);
				sortAdapter = null;
				sortAdapter = new CityListSortAdapter(context, areasList);
				areaListView.setAdapter(sortAdapter);

				areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The position refers to the sorted adapter, so getItem returns the area
						// shown at that row.
						bundle.putInt("AreaCode", ((Area) sortAdapter.getItem(position)).AreaCode);
						bundle.putString("Name", ((Area) sortAdapter.getItem(position)).Name);
						intent.putExtras(bundle);
						context.setResult(Activity.RESULT_OK, intent);
						context.finish();
					}
				});

				break;
			}
		}
	};

	private View.OnClickListener clickLr = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_city_list:
				context.setResult(Activity.RESULT_CANCELED);
				context.finish();
				break;
			}
		}
	};

	/**
	 * Sets sortLetter on the passed Area objects themselves and returns a new list of the same
	 * references. For example, a first spell starting with "b" gives "B", while one starting with
	 * a digit gives "#".
	 */
	private List<Area> filledData(List<Area> list) {
		List<Area> areasList = new ArrayList<Area>();
		Area sortModel = new Area();
		for (int i = 0; i < list.size(); i++) {
			 Area area =list.get(i);
			String shouZiMu = ChineseToPinyin.getFirstSpell(area.Name);

			if (shouZiMu.substring(0, 1).toUpperCase().matches("[A-Z]")) {
				area.sortLetter = shouZiMu.substring(0, 1)
						.toUpperCase();
			} else {
				area.sortLetter = "#";
			}
			areasList.add(area);
		}
		
		return areasList;
	}

}
