/*
 * Lists doctors for the selected hospital and division, or for a keyword search, and returns a
 * chosen doctor to the caller. onCreate wires the views and either starts a load or shows a
 * prompt. Loading and searching run on worker threads that post EventSign codes to mHandler, which
 * alone switches views and builds the adapter. The shared fields doctorsDatasList, sortAdapter and
 * isSearch decide how the list is sorted, filtered as text is typed, and paged in blocks of count
 * rows. Picking a row opens DoctorInfoActivity for a result, and an OK reply is passed on as this
 * activity's own result before it finishes.
 */
package com.Dx.yjjk;

import Model.DoctorsData;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.NetWorkState;
import com.Dx.yjjk.function.ChineseToPinyin;
import com.Dx.yjjk.function.DoctorsComparactorByHospital;
import com.Dx.yjjk.function.DoctorsComparactorByPinYin;
import com.Dx.yjjk.function.DoctorsSortAdapter;
import com.Dx.yjjk.function.SideBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("DefaultLocale")
public class DoctorsDatasListActivity extends Activity {
	private ImageView backView;// 返回
	private EditText clearEditText;// 搜索内容
	private Button searchButton;// 查询
	private LinearLayout searchLayout;// 搜索布局
	private ProgressBar loadingBar;
	private TextView networkView;// 网络状态
	private TextView norecordView;// 没有记录
	private ListView doctorsListView;
	private TextView dialogView;
	private SideBar sideBar;
	private DoctorsSortAdapter sortAdapter;
	private DoctorsComparactorByPinYin pinYinComparactor;// 按照拼音排序类
	private DoctorsComparactorByHospital hospitalComparactor;// 按照医院排序类
	private Spinner doctorSpinner;
	private String[] searchType;
	/**
	 * Opened in onCreate as the YJJK preferences file; loadDatas reads the selected hospital and
	 * division IDs from it, each defaulting to 0.
	 */
	private SharedPreferences Preferences = null;// 存贮全局变量
	private List<DoctorsData> doctorsDatasList;// 医生
	private Context context;
	/**
	 * Set once the search button is pressed. It hides the side bar, stops typed text from
	 * filtering the list, makes results sort by hospital and turns on paging for doctor searches.
	 */
	private boolean isSearch = false;
	/**
	 * Page size for doctor search results; the first page and each appended block hold at most
	 * this many rows.
	 */
	private int count = 20;
	/**
	 * Position just past the last visible row, kept up to date by onScroll and used to put the
	 * list back in place after a page is appended.
	 */
	private int lastItem = 0;
	/**
	 * Number of rows in doctorsDatasList after the last successful load; paging stops appending
	 * once the adapter holds this many.
	 */
	private int MAXNUM = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_doctors_list);

		pinYinComparactor = new DoctorsComparactorByPinYin();
		hospitalComparactor = new DoctorsComparactorByHospital();
		Preferences = this.getSharedPreferences("YJJK", 0);
		findView();
		// With no stored hospital and no stored division there is nothing to query, so a prompt is
		// shown instead of starting a load.
		if (MyPreferences.GetMySelectHospitalID(context, 0) == 0
				&& MyPreferences.GetMySelectDivisionID(context, 0) == 0) {
			mHandler.sendEmptyMessage(EventSign.NoCacheHospitalId);
		} else {
			loadDatas();
		}
		backView.setOnClickListener(clickLr);
		searchButton.setOnClickListener(clickLr);

		sideBar.setTextView(dialogView);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no row has that letter, and then the list is
				// left where it is.
				if (position != -1) {
					doctorsListView.setSelection(position);
				}

			}
		});

		clearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表

				if (doctorsDatasList != null && !isSearch) {
					if (s.toString() != null) {
						onListChangedData(s.toString());
					} else {
						onListChangedData(null);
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

		searchType = new String[] {
				getResources().getString(R.string.search_type_doctor),
				getResources().getString(R.string.search_type_division) };
		ArrayAdapter<String> searchAd = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, searchType);
		searchAd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		doctorSpinner.setPrompt("选择搜索方式");
		doctorSpinner.setAdapter(searchAd);
		doctorSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						TextView selectTv = (TextView) view;
						String type = selectTv.getText().toString();
						// The hint follows the chosen search type: the first entry of searchType
						// means a doctor-name search, and any other entry means a division search.
						if (type.equals(searchType[0])) {
							clearEditText.setHint(getResources().getString(
									R.string.doctor_search));
						} else {
							clearEditText.setHint(getResources().getString(
									R.string.division_search));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	private void findView() {
		backView = (ImageView) findViewById(R.id.back_doctors_list);
		clearEditText = (EditText) findViewById(R.id.doctors_edit);
		searchButton = (Button) findViewById(R.id.doctors_search_btn);
		searchLayout = (LinearLayout) findViewById(R.id.layout_doctors_search);
		loadingBar = (ProgressBar) findViewById(R.id.progressBar_doctors);
		networkView = (TextView) findViewById(R.id.doctors_state_network);
		norecordView = (TextView) findViewById(R.id.doctors_state_norecord);
		doctorsListView = (ListView) findViewById(R.id.doctors_list);
		dialogView = (TextView) findViewById(R.id.doctor_dialog);
		sideBar = (SideBar) findViewById(R.id.doctor_sidrbar);
		doctorSpinner = (Spinner) findViewById(R.id.spinner_doctor);
	}

	private void loadDatas() {

		Runnable runAble = new Runnable() {

			@Override
			public void run() {
				if (NetWorkState.isNetworkConnected(context)) {
					ArrayList<DoctorsData> DataList = DataBaseAccess.DoctorsData.Select_By_zzks_zzyy(
							Preferences.getInt("MySelectHospitalID", 0),
							Preferences.getInt("MySelectDivisionID", 0));
					if (DataList.size() == 0) {
						mHandler.sendEmptyMessage(EventSign.NoRecord);
					} else {
						// Message.obtain takes a pooled message; the result list travels in obj
						// and is cast back in the LoadSuccess case.
						Message msg = Message.obtain();
						msg.what = EventSign.LoadSuccess;
						msg.obj = DataList;
						mHandler.sendMessage(msg);
					}

				} else {
					mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
				}

			}
		};
		// The query runs off the UI thread. Its outcome is posted to mHandler as LoadSuccess (data), NoRecord
		// (empty) or NotNetworkConnected (no network), and the views are changed only there.
		new Thread(runAble).start();
	}

	private View.OnClickListener clickLr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_doctors_list:
				((Activity) context).finish();
				break;

			case R.id.doctors_search_btn:
				// Every result view is hidden and the progress bar shown until mHandler receives
				// the outcome of the search.
				isSearch = true;
				sideBar.setVisibility(View.GONE);
				doctorsListView.setVisibility(View.GONE);
				dialogView.setVisibility(View.GONE);
				networkView.setVisibility(View.GONE);
				norecordView.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);

				Runnable runableSearch = new Runnable() {
					@Override
					public void run() {
						try {
							if (NetWorkState.isNetworkConnected(context)) {
								// The keyword, the selected search type text and the stored area
								// code are read on the worker thread and passed to the query.
								ArrayList<DoctorsData> DataList = DataBaseAccess.DoctorsData.Select_By_Search(
										clearEditText.getText().toString(),
										searchType[doctorSpinner
												.getSelectedItemPosition()],
										MyPreferences.GetAreaCode(context, 0));
								if (DataList.size() == 0) {
									mHandler.sendEmptyMessage(EventSign.NoRecord);
								} else {
									Message msg = Message.obtain();
									msg.what = EventSign.LoadSuccess;
									msg.obj = DataList;
									mHandler.sendMessage(msg);
								}
							} else {
								mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(EventSign.NoRecord);
						}
					}
				};
				new Thread(runableSearch).start();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EventSign.LoadSuccess:
				loadingBar.setVisibility(View.GONE);
				networkView.setVisibility(View.GONE);
				norecordView.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				if (!isSearch) {
					sideBar.setVisibility(View.VISIBLE);
				} else {
					sideBar.setVisibility(View.GONE);
				}

				doctorsListView.setVisibility(View.VISIBLE);

				doctorsDatasList = null;
				// filledDatas gives each doctor a sortLetter before sorting; browse mode then
				// orders by pinyin and search mode by hospital.
				doctorsDatasList = filledDatas((List<DoctorsData>) msg.obj);

				// 根据a-z进行排序源数据
				if (!isSearch) {
					Collections.sort(doctorsDatasList, pinYinComparactor);
				} else {
					Collections.sort(doctorsDatasList, hospitalComparactor);
				}

				MAXNUM = doctorsDatasList.size();
				sortAdapter = null;
				// For a doctor search with more than count results, only the first count rows go
				// to the adapter and the rest are appended on scroll. Every other case shows the
				// whole list. The type check compares the selected spinner text with the literal
				// 医生.
				if (isSearch && doctorsDatasList.size() > count
						&& searchType[doctorSpinner.getSelectedItemPosition()].equals("医生")) {
					List<DoctorsData> listDatas = new ArrayList<DoctorsData>();
					for (int i = 0; i < count; i++) {
						listDatas.add(doctorsDatasList.get(i));
					}

					sortAdapter = new DoctorsSortAdapter(context, listDatas,
							isSearch);
				} else {
					sortAdapter = new DoctorsSortAdapter(context,
							doctorsDatasList, isSearch);
				}
				doctorsListView.setAdapter(sortAdapter);
				doctorsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// 判断滚动到底部
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& view.getLastVisiblePosition() == view
										.getCount() - 1 && isSearch
								&& searchType[doctorSpinner.getSelectedItemPosition()].equals("医生")) {
							// Paging applies only when the full result is bigger than one page,
							// and the check above also needs the list idle with its last row
							// visible during a doctor search.
							if (doctorsDatasList.size() > count) {
								int lastNum = sortAdapter.getCount();
								// Example with MAXNUM 45 and count 20: the adapter starts with
								// rows 0 to 19. The first stop at the bottom has lastNum 20 and 40
								// <= 45, so rows 20 to 39 are added. The next has lastNum 40 and
								// 60 > 45, so rows 40 to 44 are added. Later stops add nothing
								// because the loop starts at 45.
								if (lastNum + count <= MAXNUM) {
									for (int i = lastNum; i < count + lastNum; i++) {
										DoctorsData li = new DoctorsData();

										li = doctorsDatasList.get(i);

										sortAdapter.addList(li);
									}
									sortAdapter.notifyDataSetChanged();
									// Selecting lastItem keeps the list near where the user
									// stopped scrolling once the new rows are added.
									doctorsListView.setSelection(lastItem);
								} else {
									for (int i = lastNum; i < MAXNUM; i++) {
										DoctorsData li = new DoctorsData();

										li = doctorsDatasList.get(i);

										sortAdapter.addList(li);
									}
									sortAdapter.notifyDataSetChanged();
									doctorsListView.setSelection(lastItem);
								}

							}

						} else {
							return;
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// 记录最后一个可见项的位置
						lastItem = firstVisibleItem + visibleItemCount;
					}
				});

				doctorsListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
								Gson gson = new Gson();
								Intent doctorIntent = new Intent();
								doctorIntent.putExtra("DoctorsDataJsonStr",
										gson.toJson(sortAdapter.getItem(position)));
								doctorIntent.putExtra("CurPageIndex", 0);
								doctorIntent.putExtra("isSearch", isSearch);
								doctorIntent.setClass(context,
										DoctorInfoActivity.class);
								((Activity) context).startActivityForResult(
										doctorIntent, EventSign.SelectDoctorSign);
							}
						});
				break;
			// Used for an empty result and for any search failure; the search bar stays visible so
			// the user can try again.
			case EventSign.NoRecord:
				searchLayout.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
				doctorsListView.setVisibility(View.GONE);
				dialogView.setVisibility(View.GONE);
				norecordView.setVisibility(View.VISIBLE);
				networkView.setVisibility(View.GONE);
				break;
			// Reuses the no-record view with a prompt asking the user to pick a division or search
			// by doctor name.
			case EventSign.NoCacheHospitalId:
				searchLayout.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
				doctorsListView.setVisibility(View.GONE);
				dialogView.setVisibility(View.GONE);
				networkView.setVisibility(View.GONE);
				norecordView.setVisibility(View.VISIBLE);
				norecordView.setText("请先选择科室或输入医生名称查询！");
				break;
			case EventSign.NotNetworkConnected:
				searchLayout.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
				doctorsListView.setVisibility(View.GONE);
				dialogView.setVisibility(View.GONE);
				norecordView.setVisibility(View.GONE);
				networkView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 为ListView填充数据
	 * 
	 * @param doctorsList
	 */
	@SuppressLint("DefaultLocale")
	private List<DoctorsData> filledDatas(List<DoctorsData> doctorsList) {
		// Builds a new list that holds the same DoctorsData objects, setting each one's sortLetter
		// from the first letter of the pinyin of its Ysxm name.
		List<DoctorsData> mSortList = new ArrayList<DoctorsData>();

		DoctorsData dData = new DoctorsData();
		for (int i = 0; i < doctorsList.size(); i++) {
			DoctorsData sortModel = (DoctorsData) doctorsList.get(i);
			// 汉字转换成拼音
			String xingMing = sortModel.Ysxm;
			String pinyin = ChineseToPinyin.getFirstSpell(xingMing);
			String sortString = pinyin.substring(0, 1);

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.substring(0, 1).matches("[A-Z]")) {
				sortModel.sortLetter = sortString.substring(0, 1).toUpperCase();
			} else {
				sortModel.sortLetter = "#";
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	@SuppressLint("DefaultLocale")
	private void onListChangedData(String filterStr) {
		// A doctor matches when the filter appears anywhere in the name, ignoring case, or when
		// the first pinyin letter of the name starts with the filter. Filter w matches names whose
		// pinyin begins with W. Only one pinyin letter is compared, so a longer filter can match
		// only through the name test.
		List<DoctorsData> filterDateList = new ArrayList<DoctorsData>();

		if (filterStr != null && filterStr != "") {
			filterDateList.clear();
			DoctorsData doctor = new DoctorsData();
			for (int i = 0; i < doctorsDatasList.size(); i++) {
				doctor = doctorsDatasList.get(i);
				String name = doctor.Ysxm;
				if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1
						|| ChineseToPinyin.getFirstSpell(name).substring(0, 1)
								.toUpperCase()
								.startsWith(filterStr.toString().toUpperCase())) {
					filterDateList.add(doctor);
				}
			}
			// Matches are sorted again by pinyin and handed to the adapter through updateListView.
			// doctorsDatasList itself is not changed, so each later filter starts again from the
			// full list.
			Collections.sort(filterDateList, pinYinComparactor);
			sortAdapter.updateListView(filterDateList);
		} else {
			filterDateList = doctorsDatasList;
		}
	}

	/**
	 * 处理Activity跳转的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// SelectDoctorSign is the request code used when opening DoctorInfoActivity. Only a RESULT_OK reply is
		// handled.
		case EventSign.SelectDoctorSign:
			if (resultCode == RESULT_OK) {
				// The reply fields from the detail screen are copied one by one into a new bundle
				// and returned as this activity's RESULT_OK result. The activity then finishes so
				// its caller receives the chosen doctor.
				Bundle b = data.getExtras();
				int zzid = b.getInt("zzid");
				String ysxm = b.getString("ysxm");
				String zzDate = b.getString("zzDate");
				int yyid = b.getInt("yyid");
				String yymc = b.getString("yymc");
				int ksid = b.getInt("ksid");
				String ksmc = b.getString("ksmc");
				String notes = b.getString("notes");
				boolean issearch = b.getBoolean("issearch");
				Intent i = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("zzid", zzid);
				bundle.putString("ysxm", ysxm);
				bundle.putString("zzDate", zzDate);
				bundle.putString("yymc", yymc);
				bundle.putInt("yyid", yyid);
				bundle.putString("ksmc", ksmc);
				bundle.putInt("ksid", ksid);
				bundle.putString("notes", notes);
				bundle.putBoolean("issearch", issearch);
				i.putExtras(bundle);
				((Activity) context).setResult(Activity.RESULT_OK, i);
				((Activity) context).finish();
			}
			break;
		}
	}
}
