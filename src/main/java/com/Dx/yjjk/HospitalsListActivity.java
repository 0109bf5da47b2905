/*
 * Shows the hospitals for the saved area code, lets the user filter or search them, and returns
 * the chosen one to the caller. onCreate binds the views and starts loadingDatas; the search
 * button starts a similar background query. Both background threads report only through mHandler
 * with an EventSign code, and mHandler on the main thread switches the visible views. On
 * LoadSuccess, mHandler rebuilds the shared hospitals list and sortAdapter, which the text filter,
 * side bar and item click then read. Picking a row sets RESULT_OK with the hospital's id, name and
 * notes, and finishes.
 */
package com.Dx.yjjk;

import Model.Hospital;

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
import com.Dx.yjjk.function.HospitalPinyinComparator;
import com.Dx.yjjk.function.HospitalSortAdapter;
import com.Dx.yjjk.function.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("DefaultLocale")
public class HospitalsListActivity extends Activity {

	private ImageView backView;
	private Context context;
	private LinearLayout lLayoutSearch;
	private EditText clearEditText;
	private ListView listView;
	private ProgressBar progressBar;
	/**
	 * Opened as the "YJJK" preferences file in onCreate; loadingDatas reads its "AreaCode" int,
	 * with 0 as the default.
	 */
	private SharedPreferences Preferences = null;
	private TextView dialogView;
	private TextView networkView;
	private TextView norecordView;
	private Button searchButton;
	private SideBar sideBar;
	private HospitalSortAdapter sortAdapter;
	/**
	 * Holds the full, letter-tagged and sorted result of the last load; filledChangeData filters
	 * from this list, so it is not replaced by filtering.
	 */
	private List<Hospital> hospitals = null;
	private HospitalPinyinComparator pinyinComparator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_hospital_list);
		pinyinComparator = new HospitalPinyinComparator();
		Preferences = getSharedPreferences("YJJK", 0);
		findView();
		loadingDatas();
		backView.setOnClickListener(click);
		searchButton.setOnClickListener(click);
		sideBar.setTextView(dialogView);
		sideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = sortAdapter.getPositionForSection(s
								.charAt(0));
						// -1 means no row has that section letter, so the list stays where it is.
						if (position != -1) {
							listView.setSelection(position);
						}
					}
				});
		clearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// hospitals stays null until the first LoadSuccess message, so typing before the list has
				// loaded does nothing.
				if (hospitals != null) {
					if (s.toString() != null) {
						filledChangeData(s.toString());
					} else {
						filledChangeData(null);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Handles both the back image and the search button, dispatching on the view id.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_hospital_list:
				((Activity) context).setResult(Activity.RESULT_CANCELED);
				((Activity) context).finish();
				break;
			case R.id.hospital_search_btn:
				// Hides the result and state views and shows only the progress bar until mHandler
				// gets the outcome.
				sideBar.setVisibility(View.GONE);
				dialogView.setVisibility(View.GONE);
				networkView.setVisibility(View.GONE);
				norecordView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				// The network and database calls run off the main thread. They post NotNetworkConnected when
				// there is no network, NoRecord for an empty result or a failure, and LoadSuccess with the list
				// in msg.obj.
				Runnable runnable = new Runnable() {
					public void run() {
						try {
							if (!NetWorkState.isNetworkConnected(context)) {
								mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
							} else {
								// The query uses the trimmed search text and the area code from
								// MyPreferences, not the "AreaCode" value that loadingDatas reads.
								ArrayList<Hospital> hospitalList = DataBaseAccess.Hospital
										.SelectBySearch(
												clearEditText.getText()
														.toString().trim(),
												MyPreferences.GetAreaCode(
														context, 0));
								if (hospitalList.size() == 0) {
									mHandler.sendEmptyMessage(EventSign.NoRecord);
								} else {
									Message msg = Message.obtain();
									msg.what = EventSign.LoadSuccess;
									msg.obj = hospitalList;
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
			default:
				break;
			}
		}
	};

	private void findView() {
		backView = (ImageView) findViewById(R.id.back_hospital_list);
		clearEditText = (EditText) findViewById(R.id.hospital_edit);
		sideBar = (SideBar) findViewById(R.id.hospital_sidrbar);
		listView = (ListView) findViewById(R.id.hospital_list);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_hospitals);
		networkView = (TextView) findViewById(R.id.hospital_state_network);
		norecordView = (TextView) findViewById(R.id.hospital_state_norecord);
		dialogView = (TextView) findViewById(R.id.hospital_dialog);
		lLayoutSearch = (LinearLayout) findViewById(R.id.layout_hospital_search);
		searchButton = (Button) findViewById(R.id.hospital_search_btn);
	}

	/**
	 * Runs the first load off the main thread. It posts NotNetworkConnected when there is no
	 * network, NoRecord when the area returns no hospitals, and otherwise LoadSuccess with the
	 * list in msg.obj.
	 */
	private void loadingDatas() {
		Runnable runnable = new Runnable() {
			public void run() {
				if (!NetWorkState.isNetworkConnected(context)) {
					mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
				} else {
					ArrayList<Hospital> HospitalList = DataBaseAccess.Hospital
							.SelectBySscs(Preferences.getInt("AreaCode", 0));
					if (HospitalList.size() == 0) {
						mHandler.sendEmptyMessage(EventSign.NoRecord);
					} else {
						Message msg = Message.obtain();
						msg.what = EventSign.LoadSuccess;
						msg.obj = HospitalList;
						mHandler.sendMessage(msg);
					}
				}
			}
		};
		new Thread(runnable).start();
	}

	@SuppressLint("DefaultLocale")
	private List<Hospital> filledData(List<Hospital> list) {
		List<Hospital> hospitals_sort = new ArrayList<Hospital>();
		Hospital sortHospitalModel = new Hospital();
		for (int i = 0; i < list.size(); i++) {
			Hospital hospital = list.get(i);
			// The input object itself is modified, so the list in msg.obj and the returned list
			// share the same Hospital instances.
			sortHospitalModel = hospital;
			String sortString = ChineseToPinyin.getFirstSpell(hospital.yymc)
					.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortHospitalModel.sortLetters = sortString.toUpperCase();
			} else {
				sortHospitalModel.sortLetters = "#";
			}
			hospitals_sort.add(sortHospitalModel);
		}
		return hospitals_sort;
	}

	@SuppressLint("DefaultLocale")
	private void filledChangeData(String fillData) {
		List<Hospital> hospitalList = new ArrayList<Hospital>();
		if (fillData == null || fillData == "") {
			hospitalList = hospitals;
		} else {
			hospitalList.clear();
			for (int i = 0; i < hospitals.size(); i++) {
				Hospital hospitalModel = new Hospital();
				// The Hospital created on the line above is discarded; each entry of hospitals is
				// reused as is.
				hospitalModel = hospitals.get(i);
				String hospitalName = hospitalModel.yymc;
				if (hospitalName.toUpperCase().indexOf(
						fillData.toString().toUpperCase()) != -1
						|| ChineseToPinyin.getFirstSpell(hospitalName)
								.substring(0, 1)
								.toUpperCase()
								.startsWith(
										fillData.toString().toUpperCase())) {
					hospitalList.add(hospitalModel);
				}
			}
			Collections.sort(hospitalList, pinyinComparator);
			sortAdapter.updateListView(hospitalList);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EventSign.NotNetworkConnected:
				// The search layout stays visible in both failure states, so the user can retry
				// with the search button.
				lLayoutSearch.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				dialogView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				norecordView.setVisibility(View.GONE);
				networkView.setVisibility(View.VISIBLE);
				break;
			case EventSign.LoadSuccess:
				progressBar.setVisibility(View.GONE);
				networkView.setVisibility(View.GONE);
				norecordView.setVisibility(View.GONE);
				lLayoutSearch.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				@SuppressWarnings("unchecked")
				List<Hospital> DbData = ((List<Hospital>) msg.obj);
				// The list and adapter are replaced on every successful load or search, so earlier
				// filter results are dropped.
				hospitals = null;
				hospitals = filledData(DbData);
				// Sorting happens after filledData has set sortLetters, and before the adapter is
				// built from the sorted list.
				Collections.sort(hospitals, pinyinComparator);
				sortAdapter = null;
				sortAdapter = new HospitalSortAdapter(context, hospitals);
				listView.setAdapter(sortAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("HospitalID",
								((Hospital) sortAdapter.getItem(position)).yyid);
						bundle.putString("HospitalName",
								((Hospital) sortAdapter.getItem(position)).yymc);
						bundle.putString(
								"yynotes",
								((Hospital) sortAdapter.getItem(position)).yynotes);
						intent.putExtras(bundle);
						((Activity) context).setResult(Activity.RESULT_OK,
								intent);
						((Activity) context).finish();
					}
				});
				break;
			case EventSign.NoRecord:
				lLayoutSearch.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				dialogView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				networkView.setVisibility(View.GONE);
				norecordView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
}
