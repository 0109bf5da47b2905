/*
 * Shows the doctors saved in a collection database as a list inside a container view, with a
 * selection mode for deleting entries. LoadData reads all records on a new thread and posts them
 * to mHandler, whose handleMessage runs on the thread that built this object; there it swaps in a
 * scroll layout and adds rows one by one, or shows a no-record layout. Each load gets a number
 * carried in every message, so only the newest load changes the view. A long press on a row enters
 * selection mode, where taps fill Select_IDList; the bottom button deletes those IDs, returns to
 * normal mode and reloads.
 */
package com.Dx.yjjk;

import Model.DoctorCollection;
import Model.DoctorsData;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.DownLoadImage;
import com.Dx.yjjk.Class.EventSign;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import CollectionDb.DoctorCollectionDbManage;

@SuppressLint("NewApi") public class BindMyCollection_doctor_View {

	private RelativeLayout MainContain = null;

	private Context context;
	private Activity activity;
	private View view;
	private View loadingData;
	private Button button_bottom_1;
	private LinearLayout TopLayout;
	private LinearLayout SelectCtrlLayout;
	private Button button_cancel;
	private Button Button_SelectAll;

	private Animation slideInAnim;
	private Animation fadeInAnim;
	private Animation slideOutAnim;
	private Animation fadeOutAnim;

	/**
	 * Holds selected doctor IDs as strings, the same form FillRowView stores as each row's tag, so
	 * contains, findViewWithTag and the delete call all match on that string.
	 */
	private List<String> Select_IDList = new ArrayList<String>();

	/**
	 * 0 means normal mode and 1 means selection mode; a row tap opens the doctor's details in mode
	 * 0 and toggles selection otherwise.
	 */
	private int IsSelectState = 0;
	// The number of the latest load; messages of an earlier load are dropped.
	private int LoadNo = 0;

	/**
	 * One MATCH_PARENT-by-MATCH_PARENT params object, shared by the loading view, the scroll
	 * layout, the no-record view and every row.
	 */
	RelativeLayout.LayoutParams LayoutParams;

	/**
	 * The context must be an Activity because of the cast; the top bar, selection bar and their
	 * buttons come from the activity, while the container and bottom button come from the passed
	 * view.
	 */
	public BindMyCollection_doctor_View(View view, Context _context) {
		context = _context;
		activity = (Activity) context;
		this.view = view;
		loadingData = View.inflate(context, R.layout.loading_datas, null);
		TopLayout = (LinearLayout) activity.findViewById(R.id.TopLayout);
		SelectCtrlLayout = (LinearLayout) activity
				.findViewById(R.id.SelectCtrlLayout);
		button_cancel = (Button) activity.findViewById(R.id.button_cancel);
		Button_SelectAll = (Button) activity.findViewById(R.id.Button_SelectAll);

		slideInAnim = AnimationUtils.loadAnimation(context,
				R.anim.dialog_bottom_in);
		fadeInAnim = AnimationUtils
				.loadAnimation(context, android.R.anim.fade_in);
		fadeOutAnim = AnimationUtils.loadAnimation(context,
				android.R.anim.fade_out);
		slideOutAnim = AnimationUtils.loadAnimation(context,
				R.anim.dialog_bottom_out);

		LayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		IntiLayout();
	}

	private void IntiLayout() {
		MainContain = (RelativeLayout) view.findViewById(R.id.content_Main);
		// Clears whatever the container held before this view was bound.
		MainContain.removeAllViews();

		// The loading view stays until message LoadComplete or NoRecord replaces the container's content.
		MainContain.addView(loadingData, LayoutParams);

		button_bottom_1 = (Button) view.findViewById(R.id.button_bottom_1);
		button_bottom_1.setVisibility(View.GONE);
		button_bottom_1.setText("清除选中的收藏");
		// The deletes and row hiding must run before GotoNomalState, because that call empties
		// Select_IDList; the hidden rows give feedback until the reload replaces the list.
		button_bottom_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DoctorCollectionDbManage db = new DoctorCollectionDbManage(
						context);
				for (String str : Select_IDList) {
					db.Del(str);
					View mView = view.findViewWithTag(str);
					if (mView != null) {
						mView.setVisibility(View.GONE);
					}
				}
				db.CloseDB();
				GotoNomalState();
				LoadData();
			}
		});
		LoadData();
	}

	/**
	 * Each call takes a new load number and captures it. For example, if a delete starts load 2
	 * while load 1 is still posting rows, load 1's messages carry arg1 1, differ from LoadNo 2,
	 * and are dropped.
	 */
	private void LoadData() {
		final int No = ++LoadNo;
		Runnable runAble = new Runnable() {
			@Override
			public void run() {
				try {
					DoctorCollectionDbManage dbaccess = new DoctorCollectionDbManage(
							context);
					List<DoctorCollection> DoctorCollectionList = dbaccess
							.SelectAll();
					dbaccess.CloseDB();
					// An empty collection sends NoRecord, which shows the no-record layout instead of
					// the list.
					if (DoctorCollectionList.size() == 0) {
						mHandler.sendMessage(mHandler.obtainMessage(EventSign.NoRecord, No, 0));
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(EventSign.LoadComplete, No, 0));
						// Messages are handled in send order, so LoadComplete always installs the scroll
						// layout before any LoadSuccess looks up ScrollViewMain inside it.
						for (DoctorCollection doctorCollection : DoctorCollectionList) {
							Message msg = Message.obtain();
							msg.what = EventSign.LoadSuccess;
							msg.arg1 = No;
							msg.obj = doctorCollection;
							mHandler.sendMessage(msg);
							// Spaces row messages 80 ms apart so rows appear in turn with their
							// fade-in; ten records take about 800 ms after LoadComplete.
							Thread.sleep(80);
						}
					}
				} catch (Exception e) {
					Log.d("BindMyCollection_jkzx_View.java - FillView",
							e.getMessage());
				}
			}
		};
		new Thread(runAble).start();
	}

	/**
	 * Builds one row for a record and wires its tap and long-press handlers to the shared
	 * selection state.
	 */
	@SuppressLint("NewApi") private View FillRowView(
			final DoctorCollection doctorCollection) {
		View RowView = View.inflate(context, R.layout.doctorinfo, null);
		final TextView TextView_DoctorName = (TextView) RowView
				.findViewById(R.id.TextView_DoctorName);
		TextView TextView_zc = (TextView) RowView.findViewById(R.id.TextView_zc);
		final TextView TextView_ssyy = (TextView) RowView
				.findViewById(R.id.TextView_ssyy);
		final TextView TextView_ssks = (TextView) RowView
				.findViewById(R.id.TextView_ssks);
		final ImageView imageView_face = (ImageView) RowView
				.findViewById(R.id.imageView_face);
		final ImageView image_radio = (ImageView) RowView
				.findViewById(R.id.image_radio);

		LinearLayout jsfw_contain = (LinearLayout) RowView
				.findViewById(R.id.jsfw_contain);
		jsfw_contain.setVisibility(View.GONE);

		TextView_DoctorName.setText(doctorCollection.DoctorName);
		TextView_zc.setText("职称：" + doctorCollection.DoctorTitle);
		TextView_ssyy.setText("所属医院：" + doctorCollection.DoctorHospital);
		TextView_ssks.setText("所属科室：" + doctorCollection.DoctorDivition);
		// This tag is what select-all reads back and what the delete button passes to
		// findViewWithTag.
		RowView.setTag(String.valueOf(doctorCollection.DoctorId));
		// Any sex value other than the male string gets the female default image; the default is
		// set before DownLoadImage starts, and that call is only made for a non-empty image URL.
		if (doctorCollection.DoctorSex.equals("男")) {
			imageView_face.setImageResource(R.drawable.doctor_man);
		} else {
			imageView_face.setImageResource(R.drawable.doctor_woman);
		}
		if (!doctorCollection.DoctorFaceImg.isEmpty()) {
			new DownLoadImage(imageView_face)
					.execute(doctorCollection.DoctorFaceImg);
		}

		// The title text was already set above; it is hidden here when the title is null or empty,
		// leaving just the label.
		if (doctorCollection.DoctorTitle == null
				|| doctorCollection.DoctorTitle.isEmpty()) {
			TextView_zc.setVisibility(View.GONE);
		}

		RelativeLayout Row = (RelativeLayout) RowView.findViewById(R.id.Row);
		Row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (IsSelectState == 0) {
					// The doctor is fetched by ID and passed on as JSON, with page index 0 and a
					// marker telling the details screen it was opened from the collection.
					DoctorsData doctorsData = DataBaseAccess.DoctorsData
							.Select_By_Doctor_Id(doctorCollection.DoctorId);
					Gson g = new Gson();
					Intent intent = new Intent();
					intent.putExtra("DoctorsDataJsonStr", g.toJson(doctorsData));
					intent.putExtra("CurPageIndex", 0);
					intent.putExtra("IsComeFromCollection", "FromCollection");
					intent.setClass(context, DoctorInfoActivity.class);
					context.startActivity(intent);
				} else {
					// bg5 marks an unselected row and bg6 a selected one, the same images the
					// select-all and reset code use.
					if (Select_IDList.contains(String
							.valueOf(doctorCollection.DoctorId))) {
						image_radio.setBackgroundResource(R.drawable.bg5);
						Select_IDList.remove(String
								.valueOf(doctorCollection.DoctorId));
					} else {
						image_radio.setBackgroundResource(R.drawable.bg6);
						Select_IDList.add(String
								.valueOf(doctorCollection.DoctorId));
					}
				}
			}
		});
		Row.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Selection mode is entered only once; the cancel and select-all listeners are
				// attached at that point. Returning false leaves the long press unconsumed, so the
				// click that follows on release toggles this row.
				if (IsSelectState != 1) {
					GotoManageState();
					button_cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GotoNomalState();
						}
					});
					Button_SelectAll.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							LinearLayout ScrollViewMain = (LinearLayout) MainContain
									.findViewById(R.id.ScrollViewMain);
							// A label containing the select-all text selects every current row and
							// adds each tag only if absent, so IDs never repeat; otherwise all
							// images reset to bg5 and the list empties. With no rows, the select
							// path leaves the label unchanged.
							if (Button_SelectAll.getText().toString().contains("全选")) {
								for (int i = 0; i < ScrollViewMain.getChildCount(); i++) {
									View row = ScrollViewMain.getChildAt(i);
									ImageView image_radio = (ImageView) row
											.findViewById(R.id.image_radio);
									image_radio.setBackgroundResource(R.drawable.bg6);
									String ID = row.getTag().toString();
									Log.d("ID", ID);
									if (!Select_IDList.contains(ID)) {
										Select_IDList.add(ID);
									}

									Button_SelectAll.setText("全不选");
								}
							} else {
								for (int i = 0; i < ScrollViewMain.getChildCount(); i++) {
									View row = ScrollViewMain.getChildAt(i);
									ImageView image_radio = (ImageView) row
											.findViewById(R.id.image_radio);
									image_radio.setBackgroundResource(R.drawable.bg5);
									Select_IDList.clear();
								}
								Button_SelectAll.setText("全选");
							}
						}
					});
				}
				return false;
			}
		});
		Animation translateAnimation = AnimationUtils.loadAnimation(context,
				android.R.anim.fade_in);
		RowView.startAnimation(translateAnimation);
		return RowView;
	}

	/**
	 * Shows the radio images and delete button, swaps the top bar for the selection bar, and sets
	 * a touch listener on the root view that returns true, consuming touches that reach that view
	 * itself.
	 */
	private void GotoManageState() {
		IsSelectState = 1;
		button_bottom_1.startAnimation(slideInAnim);
		button_bottom_1.setVisibility(View.VISIBLE);
		LinearLayout ScrollViewMain = (LinearLayout) MainContain
				.findViewById(R.id.ScrollViewMain);
		for (int i = 0; i < ScrollViewMain.getChildCount(); i++) {
			View row = ScrollViewMain.getChildAt(i);
			ImageView image_radio = (ImageView) row
					.findViewById(R.id.image_radio);
			image_radio.startAnimation(fadeInAnim);
			image_radio.setVisibility(View.VISIBLE);
		}
		TopLayout.setVisibility(View.GONE);
		SelectCtrlLayout.setAnimation(fadeInAnim);
		SelectCtrlLayout.setVisibility(View.VISIBLE);
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Used by cancel and after a delete: it resets every radio to unselected, restores the top bar
	 * and select-all label, empties Select_IDList and puts back a touch listener that returns
	 * false.
	 */
	public void GotoNomalState() {
		IsSelectState = 0;
		button_bottom_1.startAnimation(slideOutAnim);
		button_bottom_1.setVisibility(View.GONE);
		LinearLayout ScrollViewMain = (LinearLayout) MainContain
				.findViewById(R.id.ScrollViewMain);
		for (int i = 0; i < ScrollViewMain.getChildCount(); i++) {
			View row = ScrollViewMain.getChildAt(i);
			ImageView image_radio = (ImageView) row
					.findViewById(R.id.image_radio);
			image_radio.setBackgroundResource(R.drawable.bg5);
			image_radio.startAnimation(fadeOutAnim);
			image_radio.setVisibility(View.GONE);
		}
		TopLayout.setAnimation(fadeInAnim);
		TopLayout.setVisibility(View.VISIBLE);
		SelectCtrlLayout.setVisibility(View.GONE);
		Button_SelectAll.setText("全选");
		Select_IDList.clear();
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops messages from any load other than the latest, so a slower earlier load cannot
			// add rows to the new list.
			if (msg.arg1 != LoadNo) return;
			switch (msg.what) {
			case EventSign.LoadComplete:
				MainContain.removeAllViews();
				View Sroll_View = View.inflate(context, R.layout.scroll_view,
						null);
				MainContain.addView(Sroll_View, LayoutParams);
				break;
			// Depends on LoadComplete having already added the scroll layout that contains
			// ScrollViewMain; a load's messages are sent in that order and handled in order.
			case EventSign.LoadSuccess:
				LinearLayout ScrollViewMain = (LinearLayout) MainContain
						.findViewById(R.id.ScrollViewMain);
				DoctorCollection doctorCollection = (DoctorCollection) msg.obj;
				ScrollViewMain.addView(FillRowView(doctorCollection),
						LayoutParams);
				break;
			// Replaces the loading view with the no-record layout and sets its message text.
			case EventSign.NoRecord:
				MainContain.removeAllViews();
				View NoRecordView = View.inflate(context, R.layout.no_record,
						null);
				MainContain.addView(NoRecordView, LayoutParams);
				TextView textView1 = (TextView) MainContain
						.findViewById(R.id.textView1);
				textView1.setText("您还没有收藏任何医生");
				break;
			}
		}

	};

}
