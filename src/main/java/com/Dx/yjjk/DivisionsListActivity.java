/*
 * Lets the user pick a department, either from the stored hospital's list or through a network
 * search by name and area code, and returns it to the caller. onCreate shows a prompt when no
 * hospital ID is stored and otherwise starts loadDatas on a worker thread. The search button
 * starts its own worker. Both workers post NoRecord, NotNetworkConnected or LoadSuccess to
 * mHandler, which switches the visible views, assigns sort letters through filedData, sorts the
 * list and installs a new DivisionsSortAdapter. Typing filters the loaded list locally, and the
 * side bar jumps to a letter's section. Picking an item finishes with RESULT_OK and the
 * department's fields.
 */
package com.Dx.yjjk;

import Model.Division;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.NetWorkState;
import com.Dx.yjjk.function.ChineseToPinyin;
import com.Dx.yjjk.function.DivisionsComparatorByHospital;
import com.Dx.yjjk.function.DivisionsPinYinComparactor;
import com.Dx.yjjk.function.DivisionsSortAdapter;
import com.Dx.yjjk.function.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 科室列表选择页面
 */
@SuppressLint("DefaultLocale")
public class DivisionsListActivity extends Activity {
	/**
	 * Holds the last list delivered by message LoadSuccess, already lettered by filedData. While it is
	 * null, typing in the search box does nothing.
	 */
	private List<Division> divisionList = null;//科室名称数据源
	private ImageView backView;// 返回按钮
	private EditText clearEditText;// 搜索框
	private Button searchBtn;// 搜索按钮
	private LinearLayout searchLayout;// 搜索框区域
	private ProgressBar loaddingBar;// 进度栏
	private ListView divisionListView;// 科室列表
	private TextView dialogView;// 自定义dialog显示的信息
	private TextView networkState;//是否网络异常
	private TextView norecordState;//是否存在
	private SideBar sideBar;// 自定义右侧导航界面
	private DivisionsComparatorByHospital hospitalComparactor;// 根据医院ID排序的实例
	private DivisionsSortAdapter sortAdapter;// 自定义科室列表适配器
	private DivisionsPinYinComparactor pinyinComparator;// 根据首字母排序的比较器
	/**
	 * Only the search button sets this, and nothing resets it. After a search, LoadSuccess sorts
	 * by hospital and hides the side bar, and typing no longer filters.
	 */
	private boolean isSearch = false;// 是否搜索状态
	private Context context;
	/**
	 * loadDatas reads the hospital ID from here under "MySelectHospitalID", while onCreate checks
	 * it through MyPreferences.
	 */
	private SharedPreferences Preferences=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_divisions_list);
		pinyinComparator = new DivisionsPinYinComparactor();
		hospitalComparactor = new DivisionsComparatorByHospital();
		Preferences=getSharedPreferences("YJJK", 0);
		findView();
		// An ID of 0 means no hospital is stored. The prompt is sent as a message, so it is
		// handled after onCreate returns and all views have been found.
		if(MyPreferences.GetMySelectHospitalID(context, 0)==0){
			mHandler.sendEmptyMessage(EventSign.NoCacheHospitalId);
		}else{
			loadDatas();
		}
		backView.setOnClickListener(clickLr);
		searchBtn.setOnClickListener(clickLr);
		sideBar.setTextView(dialogView);// 设置右侧栏监听事件
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter maps the touched letter's first character to a list position. A
				// result of -1 means no item falls under that letter, and the list stays where it
				// is.
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					divisionListView.setSelection(position);
				}
			}
		});
		// 根据输入框输入值的改变来过滤搜索
		clearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering works only on a list already delivered by LoadSuccess, and only
				// outside search mode.
				if (divisionList != null) {
					if (!isSearch) {// 按关键字模糊查询科室列表
						filedChangeData(s.toString() != null ? s.toString()
								: null);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 查找各个控件
	 */
	private void findView() {

		backView = (ImageView) findViewById(R.id.back_division_list);
		clearEditText = (EditText) findViewById(R.id.divisions_edit);
		searchBtn = (Button) findViewById(R.id.divisions_search_btn);
		searchLayout = (LinearLayout) findViewById(R.id.layout_divisions_search);
		loaddingBar = (ProgressBar) findViewById(R.id.progressBar_divisions);
		networkState = (TextView) findViewById(R.id.division_state_network);
		norecordState = (TextView) findViewById(R.id.division_state_norecord);
		divisionListView = (ListView) findViewById(R.id.divisions_list);
		dialogView = (TextView) findViewById(R.id.division_dialog);
		sideBar = (SideBar) findViewById(R.id.division_sidrbar);
	}

	/**
	 * 数据加载
	 */
	private void loadDatas() {
		
		Runnable runAble = new Runnable() {
			@Override
			public void run() {
				// Unlike the single-hospital screen, nothing is cached here, so every load needs
				// the network.
				if(!NetWorkState.isNetworkConnected(context)){
					mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
				}else{
					// 取网络数据
					ArrayList<Division> DivisionList= DataBaseAccess.Division.SelectBySsyy(Preferences.getInt("MySelectHospitalID", 0));	
					if(DivisionList.size()==0){
						mHandler.sendEmptyMessage(EventSign.NoRecord);
					}else{
						Message msg=Message.obtain();
						msg.what =EventSign.LoadSuccess;
						// The whole list travels in one message, and the handler casts msg.obj
						// back to a List.
						msg.obj =DivisionList;
						mHandler.sendMessage(msg);      
					}
				}
			}
		};
		new Thread(runAble).start();
		
		
	}

	/**
	 * 为每个科室设置排序用的首字母
	 */
	@SuppressLint("DefaultLocale")
	private List<Division> filedData(
			List<Division> list) {

		// Returns a new list holding the same objects, each with its sortLetter set in place.
		List<Division> divisions_sort = new ArrayList<Division>();
		Division division = new Division();
		for (int i = 0; i < list.size(); i++) {

			division = list.get(i);
			String shouZiMu = ChineseToPinyin.getFirstSpell(division.ksmc);
			// A first spelling letter from A to Z becomes the section letter, and anything else is
			// grouped under "#". For example, a spelling starting with "K" gives "K", and one
			// starting with a digit gives "#".
			if (shouZiMu.substring(0, 1).matches("[A-Z]")) {
				division.sortLetter = shouZiMu.substring(0, 1).toUpperCase();
			} else {
				division.sortLetter = "#";
			}
			divisions_sort.add(division);
		}

		return divisions_sort;

	}

	/**
	 * 关键字改变时来过滤出数据源
	 */
	private void filedChangeData(String key) {

		List<Division> divisions = new ArrayList<Division>();

		// 过滤出数据源
		if (key != null && key != "") {
			divisions.clear();
			for (int i = 0; i < divisionList.size(); i++) {

				Division division = new Division();
				division = divisionList.get(i);

				String divisionName = division.ksmc;

				// A department matches when its name contains the key, ignoring case, or when the
				// first letter of its spelling starts with the key. So "k" matches every
				// department filed under K, while "ke" can match only through the name, because
				// the letter is one character long.
				if ((divisionName.toUpperCase().indexOf(
						key.toString().toUpperCase()) != -1)
						|| ChineseToPinyin.getFirstSpell(divisionName)
						.substring(0, 1).toUpperCase()
						.startsWith(key.toString().toUpperCase())) {

					divisions.add(division);
				}
			}
			// 排序
			Collections.sort(divisions, pinyinComparator);
			// The adapter receives the sorted subset, while divisionList keeps the full list for
			// the next keystroke.
			sortAdapter.updateListView(divisions);
		} else {
			divisions = divisionList;
		}

	}
	/**
	 * 按钮点击事件
	 */
	private View.OnClickListener clickLr = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.divisions_search_btn:
				// Search mode also changes how LoadSuccess sorts the results and whether it shows
				// the side bar.
				isSearch = true;// 标记为搜索状态

				sideBar.setVisibility(View.GONE);
				divisionListView.setVisibility(View.GONE);
				dialogView.setVisibility(View.GONE);
				networkState.setVisibility(View.GONE);
				norecordState.setVisibility(View.GONE);
				// Only the progress bar stays visible until the worker's message arrives.
				loaddingBar.setVisibility(View.VISIBLE);
				
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						try {
							if(!NetWorkState.isNetworkConnected(context)){
								mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
							}else{
								
								// The trimmed search text and the area code from MyPreferences,
								// which reads 0 when none is stored, are read on the worker
								// thread. Any exception in this block is shown as NoRecord.
								ArrayList<Division> divisionList=DataBaseAccess.Division.SelectBySearch(clearEditText.getText().toString().trim(), MyPreferences.GetAreaCode(context, 0));
								
								if(divisionList.size()==0){
									mHandler.sendEmptyMessage(EventSign.NoRecord);
								}else{
							        Message msg=Message.obtain();
								    msg.what =EventSign.LoadSuccess;
									msg.obj =divisionList;
									mHandler.sendMessage(msg);     
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(EventSign.NoRecord);
						}
					}
				};
				new Thread(runnable).start();
				break;
			case R.id.back_division_list:
				((Activity) context).setResult(RESULT_CANCELED);
				((Activity) context).finish();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Runs on the UI thread. Each case sets the visibility of every state view, so only one of the
	 * list, progress, no-network and no-record views shows at a time.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case EventSign.NoRecord:{
				searchLayout.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.GONE);
				loaddingBar.setVisibility(View.GONE);
				divisionListView.setVisibility(View.GONE);
				dialogView.setVisibility(View.GONE);
				networkState.setVisibility(View.GONE);
				norecordState.setVisibility(View.VISIBLE);
			}
			break;
			// This is the same layout as NoRecord plus a prompt. The text is set only here, so a later
			// NoRecord keeps whatever text was last set.
			case EventSign.NoCacheHospitalId:{
				searchLayout.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.GONE);
				loaddingBar.setVisibility(View.GONE);
				divisionListView.setVisibility(View.GONE);
				dialogView.setVisibility(View.GONE);
				networkState.setVisibility(View.GONE);
				norecordState.setVisibility(View.VISIBLE);
				norecordState.setText("请先选择医院或输入科室名称查询！");
			}
			break;
			case EventSign.NotNetworkConnected:{   
				searchLayout.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.GONE);
				loaddingBar.setVisibility(View.GONE);
				divisionListView.setVisibility(View.GONE);
				dialogView.setVisibility(View.GONE);
				norecordState.setVisibility(View.GONE);
				networkState.setVisibility(View.VISIBLE);
			}
			break;
			// 填充列表
            case EventSign.LoadSuccess:{
            	// Replaces divisionList with the lettered results and rebuilds the adapter. Browse
            	// results are sorted by letter, and search results by hospital. The adapter is
            	// also told whether this is search mode.
            	loaddingBar.setVisibility(View.GONE);
				networkState.setVisibility(View.GONE);
				norecordState.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				if(!isSearch){
					sideBar.setVisibility(View.VISIBLE);	
				}else{
					sideBar.setVisibility(View.GONE);	
				}
				divisionListView.setVisibility(View.VISIBLE);
				divisionList = null;
				divisionList = filedData((List<Division>) msg.obj);
				if (!isSearch) {
					Collections.sort(divisionList, pinyinComparator);// 字母排序
				} else {
					Collections.sort(divisionList, hospitalComparactor);// ID排序
				}

				sortAdapter = null;
				sortAdapter = new DivisionsSortAdapter(context, divisionList,
						isSearch);
				divisionListView.setAdapter(sortAdapter);
				
				// Positions are read from the current sortAdapter, so after filtering they refer
				// to the filtered list.
				divisionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("ksid", ((Division)sortAdapter.getItem(position)).ksid);
						bundle.putString("ksmc", ((Division)sortAdapter.getItem(position)).ksmc);
						// These extras carry the department's own kssuyy and ssyymsc fields, so a
						// search result reports the hospital it belongs to.
						bundle.putInt("hospitalId", ((Division)sortAdapter.getItem(position)).kssuyy);
						bundle.putString("hospitalName", ((Division)sortAdapter.getItem(position)).ssyymsc);
						bundle.putBoolean("isSearch", isSearch);
						bundle.putString("notes", ((Division)sortAdapter.getItem(position)).ksnotes);
						intent.putExtras(bundle);
						((Activity) context).setResult(RESULT_OK, intent);
						((Activity) context).finish();
					}
				});
			}
			}
		};
	};
}
