/*
 * Fills the content_Main container of a given view with one doctor's consultation schedule, built
 * from a list of DoctorZZJL entries. The constructor stores the selection context (hospital,
 * department and doctor ids and names, notes, search flag), clears the container and starts a
 * background thread. That thread never touches views. It posts messages to a Handler that builds
 * the UI: NoRecord for an empty list; otherwise LoadComplete, then one LoadSuccess per entry
 * spaced 80 ms apart, then Recommend_ZZJL. Each row shows the date and time, the slot counts and a
 * status tag. Bookable rows either start GuahaoActivity or return the selection to the calling
 * Activity as a result.
 */
package com.Dx.yjjk;

import Model.DoctorZZJL;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;

import java.util.ArrayList;
import java.util.List;

public class BindDoctorZZJLView {
	private RelativeLayout MainContain = null;
	private LinearLayout ScrollViewMain = null;
	/**
	 * Replaced by the constructor argument, so the initial empty list is never iterated; the
	 * loader thread reads whichever list was passed in.
	 */
	List<DoctorZZJL> DoctorZZJLList = new ArrayList<DoctorZZJL>();
	String Ysxm = "";
	private String Ssyy = "";
	private String Ssks = "";

	private int YYID = 0;
	private int KSID = 0;
	/**
	 * Only tested against null: non-null makes bookable rows start GuahaoActivity, and null makes
	 * them return a result and finish the host. Its text is never sent; the "tag" extra is the
	 * literal "fromCollection".
	 */
	private String TAG_FROMCOLLECTION = null;
	private int YSID = 0;
	private int TAG_TUIJIAN = -1;
	private boolean ISSEARCH = false;
	private String NOTES = "";
	
	private Context context;
	private View view;


	/**
	 * MATCH_PARENT in both directions, shared by the scroll container, the no-record view and
	 * every row added to the scroll list.
	 */
	RelativeLayout.LayoutParams LayoutParams;

	/**
	 * Every field is assigned before LoadData starts the loader thread, because that thread and
	 * the row click listeners read them.
	 */
	public BindDoctorZZJLView(View view, Context _context,List<DoctorZZJL> ZZJLList, String ysxm,String ssyy,String ssks,int yyid,int ksid,String fromCollection,int ysid,boolean issearch,String notes) {
		this.context = _context;
		this.view = view;
		this.DoctorZZJLList = ZZJLList;
		this.Ssyy = ssyy;
		this.Ssks = ssks;
		this.YYID = yyid;
		this.KSID = ksid;
		this.TAG_FROMCOLLECTION  = fromCollection;
		this.YSID = ysid;
		this.ISSEARCH = issearch;
		this.NOTES = notes;
		this.Ysxm = ysxm;
		LayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// MainContain must be set before the Handler processes the messages that LoadData posts,
		// since every case writes into it.
		IntiLayout();
		LoadData();
	}
	

	/**
	 * Requires the passed view to contain content_Main; any earlier content is discarded.
	 */
	private void IntiLayout() {
		MainContain = (RelativeLayout) view.findViewById(R.id.content_Main);
		MainContain.removeAllViews();

	}
	private void LoadData() {
		Runnable runAble = new Runnable() {
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				try {
					if (DoctorZZJLList.size() == 0) {
						mHandler.sendEmptyMessage(EventSign.NoRecord);
						
					} else {
						// Posted before any row so the scroll container exists when the first LoadSuccess
						// is handled. Messages sent from one thread arrive in send order.
						mHandler.sendEmptyMessage(EventSign.LoadComplete);
							                                                                                                                               
						for (DoctorZZJL DoctorZZJL : DoctorZZJLList) {
							Message msg = Message.obtain();
							msg.what = EventSign.LoadSuccess;
							msg.obj = DoctorZZJL;
							mHandler.sendMessage(msg);
							// Spaces the rows so each fade-in starts separately; ten entries take
							// about 800 ms to appear. sleep is static but called through the
							// current thread, which the SuppressWarnings annotation accepts.
							Thread.currentThread().sleep(80);
						}
						// Sent only after the last LoadSuccess, so it is processed after every row
						// has been added.
						mHandler.sendEmptyMessage(EventSign.Recommend_ZZJL);
						
					}				

				} catch (Exception e) {
					// Any exception, including an interrupted sleep, ends the loop; rows already
					// posted are still shown.
					Log.d("BindDoctorZZJLView.java - FillView", e.getMessage());
				}
			}
		};
		new Thread(runAble).start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * construction must happen on the UI thread for these view changes to be legal.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EventSign.LoadComplete:
				MainContain.removeAllViews();
				View Sroll_View = View.inflate(context,
						R.layout.scrollview,null);
				MainContain.addView(Sroll_View, LayoutParams);
				break;
			case EventSign.LoadSuccess:
				// Looked up for each row, since it lives inside the view inflated by LoadComplete.
				ScrollViewMain = (LinearLayout) MainContain
						.findViewById(R.id.ScrollViewMain);
				final DoctorZZJL DoctorZZJL = (Model.DoctorZZJL) msg.obj;
				ScrollViewMain.addView(FillRowView(DoctorZZJL), LayoutParams);
				break;
			case EventSign.NoRecord:
				MainContain.removeAllViews();
				View NoRecordView = View.inflate(context,
						R.layout.no_record, null);
				MainContain.addView(NoRecordView, LayoutParams);
				{
					TextView TextView_NoResult = (TextView) MainContain
							.findViewById(R.id.textView1);
					// Replaces the layout's default text with "no consultation schedule" for this
					// screen.
					TextView_NoResult.setText("没有任何坐诊安排");
				}
			}
		}
	};

	private View FillRowView(final DoctorZZJL DoctorZZJL) {
		View RowView = View.inflate(context,
				R.layout.list_row_doctor_zzjl, null);

		TextView Title = (TextView) RowView.findViewById(R.id.Title);
		TextView content = (TextView) RowView.findViewById(R.id.content);
		final LinearLayout Layout_btn_contain = (LinearLayout) RowView
				.findViewById(R.id.Layout_btn_contain);
		// Title is the date and time separated by one space; the click paths send the same pair
		// with two spaces as zzDate.
		Title.setText(String.valueOf(DoctorZZJL.rq) + " " + DoctorZZJL.sj);
		// Remaining slots are the total minus those already booked: with rsxz 20 and yyyrs 15 the
		// text ends "剩余号源：5".
		content.setText("共有号源：" + DoctorZZJL.rsxz + "  剩余号源："+ String.valueOf(DoctorZZJL.rsxz - DoctorZZJL.yyyrs));

		// LayoutParams here names the RelativeLayout.LayoutParams field, so WRAP_CONTENT is read
		// through it as the inherited constant.
		LinearLayout.LayoutParams TagViewParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TagViewParams.gravity = Gravity.CENTER_VERTICAL;

		// Overwritten in every branch below, so this plain View is never added.
		View tagView = new View(context);
		// Fullness is checked first, so a fully booked session shows "已预约完" even when its status
		// is "开诊". Only the remaining case with status "开诊" gets the green tag and a click
		// handler.
		if (DoctorZZJL.rsxz == DoctorZZJL.yyyrs) {
			tagView = View.inflate(context, R.layout.tag_red, null);
			Button Tag = (Button) tagView.findViewById(R.id.Tag);
			Tag.setTextSize(15);
			Tag.setText("已预约完");
		} else {

			if (!(DoctorZZJL.zt.equals("开诊"))) {
				tagView = View.inflate(context, R.layout.tag_red, null);
				Button  Tag = (Button) tagView.findViewById(R.id.Tag);
				Tag.setTextSize(15);
				Tag.setText("不可预约");

			} else {
				tagView = View.inflate(context, R.layout.tag_green, null);
				Button Tag = (Button) tagView.findViewById(R.id.Tag);
				Tag.setTextSize(15);
				Tag.setText("可以预约");
				
				  Tag.setOnClickListener(new OnClickListener(){


					@Override
					public void onClick(View v) {
						
						if(null != TAG_FROMCOLLECTION){
							 // The click paths require context to be an Activity, both for
							 // starting GuahaoActivity and for setResult and finish.
							 Activity CurActivity = (Activity)context;
							 Intent intent = new Intent(CurActivity,GuahaoActivity.class);							
			            	 intent.putExtra("tag", "fromCollection");
			            	 intent.putExtra("ssyy", Ssyy);
			            	 intent.putExtra("ssks", Ssks);
			            	 intent.putExtra("zzid", DoctorZZJL.zzid);
			            	 intent.putExtra("ysxm", Ysxm);
			            	 intent.putExtra("ksid", KSID);
			            	 intent.putExtra("yyid", YYID);
			            	 intent.putExtra("ysid", YSID);
			            	 intent.putExtra("notes", NOTES);
			            	 intent.putExtra("zzDate", String.valueOf(DoctorZZJL.rq) + "  " + DoctorZZJL.sj);
							 CurActivity.startActivity(intent);
							 Log.v("来源","收藏");
						}else{
							 Activity CurActivity = (Activity)context;
							 Intent intent = new Intent();							
							 Bundle bundle = new Bundle();
						     bundle.putInt("zzid", DoctorZZJL.zzid);
				             bundle.putString("ysxm",Ysxm);
				             bundle.putString("zzDate", String.valueOf(DoctorZZJL.rq) + "  " + DoctorZZJL.sj);
				             bundle.putString("yymc", Ssyy);
				             bundle.putInt("yyid", YYID);
				             bundle.putString("ksmc", Ssks);
				             bundle.putInt("ksid", KSID);
				             bundle.putString("notes", NOTES);
				             bundle.putBoolean("issearch", ISSEARCH);
				             intent.putExtras(bundle);
				             // Hands the selection back to the activity that started the host for
				             // a result, then closes the host; no new screen is opened.
				             CurActivity.setResult(Activity.RESULT_OK, intent);
				             CurActivity.finish();
				             Log.v("来源","挂号"+"+"+ISSEARCH+"+"+Ssyy+"+"+Ssks+"+"+NOTES);
						}
						
					}
					  
				  });
			}

		}
		tagView.setLayoutParams(TagViewParams);
		Layout_btn_contain.addView(tagView);

		LinearLayout Row = (LinearLayout) RowView.findViewById(R.id.Row);
		// Negation of "full or not open", which is the same condition that produced the green tag.
		// Tapping anywhere on a bookable row therefore behaves exactly like tapping its tag.
		if (!((DoctorZZJL.rsxz == DoctorZZJL.yyyrs) || !(DoctorZZJL.zt
				.equals("开诊")))) {
			Row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(null != TAG_FROMCOLLECTION){					
						Activity CurActivity = (Activity)context;
						Intent intent = new Intent(CurActivity,GuahaoActivity.class);							
		            	intent.putExtra("tag", "fromCollection");
		            	intent.putExtra("ssyy", Ssyy);
		            	intent.putExtra("ssks", Ssks);
		            	intent.putExtra("zzid", DoctorZZJL.zzid);
		            	intent.putExtra("ysxm", Ysxm);
		            	intent.putExtra("ksid", KSID);
		            	intent.putExtra("yyid", YYID);
		            	intent.putExtra("ysid", YSID);
		            	intent.putExtra("notes", NOTES);
		            	intent.putExtra("zzDate", String.valueOf(DoctorZZJL.rq) + "  " + DoctorZZJL.sj);
						CurActivity.startActivity(intent);
						Log.v("来源","收藏");
					}else{
						 Activity CurActivity = (Activity)context;
						 Intent intent = new Intent();							
						 Bundle bundle = new Bundle();
					     bundle.putInt("zzid", DoctorZZJL.zzid);
					     bundle.putString("ysxm",Ysxm);
					     bundle.putString("zzDate", String.valueOf(DoctorZZJL.rq) + "  " + DoctorZZJL.sj);
					     bundle.putString("yymc", Ssyy);
					     bundle.putInt("yyid", YYID);
					     bundle.putString("ksmc", Ssks);
					     bundle.putInt("ksid", KSID);
					     bundle.putString("notes", NOTES);
					     bundle.putBoolean("issearch", ISSEARCH);
					     intent.putExtras(bundle);
					     CurActivity.setResult(Activity.RESULT_OK, intent);
					     CurActivity.finish();
					     Log.v("来源","挂号"+"+"+ISSEARCH+"+"+Ssyy+"+"+Ssks+"+"+NOTES);
					}
				}
			});
		}	

		// 添加动画
		Animation translateAnimation = AnimationUtils.loadAnimation(context,
				android.R.anim.fade_in);
		// Each row fades in as it is added, which the 80 ms spacing staggers.
		RowView.startAnimation(translateAnimation);
		return RowView;
	}
	/**
	 * The button is disabled, so this separator row is displayed but ignores taps.
	 */
	private View FillPartingLine() {
		 View hospitalZZJLView = View.inflate(context, R.layout.list_row_doctor_zzjl_slyy, null);
		 Button btn_slyy_zzjl = (Button)hospitalZZJLView.findViewById(R.id.btn_slyy_zzjl);
		 btn_slyy_zzjl.setEnabled(false);
		return hospitalZZJLView;
		
	}
	/**
	 * Builds a blue "前往预约" row. Tapping the row or its tag sends the same ACTION_VIEW intent for a
	 * fixed web address, started from context.
	 */
	private View FillPrivateHospitalInfo() {
		View infoView = View.inflate(context, R.layout.list_row_slyy_zzjl,null);
		TextView hospitalInfo=(TextView)infoView.findViewById(R.id.slyy_zzjl);
		final LinearLayout Layout_btn_contain =  (LinearLayout) infoView.findViewById(R.id.Layout_btn_slyy_zzjl);
		
		LinearLayout.LayoutParams TagViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TagViewParams.gravity = Gravity.CENTER_VERTICAL;
		View tagView = new View(context);
		tagView = View.inflate(context, R.layout.tag_blue, null);
		Button Tag = (Button) tagView.findViewById(R.id.Tag);
		tagView.setLayoutParams(TagViewParams);
		Layout_btn_contain.addView(tagView);
		Tag.setTextSize(15);
		Tag.setText("前往预约");
		
		LinearLayout Row = (LinearLayout) infoView.findViewById(R.id.slyy_row);
		Row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");   
				Uri uri = Uri.parse("http://www.baidu.com");    
				intent.setData(uri);
				context.startActivity(intent);
			}
			  
		});	
	    Tag.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");   
			Uri uri = Uri.parse("http://www.baidu.com");    
			intent.setData(uri);
			context.startActivity(intent);
		}
		  
	    	 }); 
	    hospitalInfo.setText("某某甲医院");			
		Animation animation = AnimationUtils.loadAnimation(context,
				android.R.anim.fade_in);
		infoView.startAnimation(animation);
		return infoView;
	}

}
