/*
 * Shows the doctors of one hospital department with their bookable time slots and passes the slot
 * the user picks back to the activity that opened this one. A background thread either reads
 * cached rows from a local database or, when UpdateStateDbManage reports the cache is due for an
 * update, fetches from the server and replaces the cache. Results travel as Messages to mHandler
 * on the main thread, which swaps MainLayout's content and appends one row per doctor. Picking an
 * open slot here, or inside DoctorInfoActivity, ends this activity with RESULT_OK and the extras
 * zzid, ysxm and zzDate.
 */
package com.Dx.yjjk;

import Model.DoctorZZJL;
import Model.DoctorsData;

import MyControl.FlowLayout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.DownLoadImage;
import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.NetWorkState;
import com.Dx.yjjk.Class.function;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import CacheDb.DoctorsDataDbManage;
import CacheDb.UpdateStateDbManage;

//获得某医院某科室的医生排班信息
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class DoctorsDataListActivity extends Activity {
	/**
	 * The activity itself, used as the Context by the worker thread, the handler and every click
	 * listener.
	 */
	Activity Context = this;
	private SharedPreferences Preferences = null;
	private RelativeLayout MainLayout = null;
	private int ZzID = 0;
	/**
	 * One shared fill-parent params object, reused for each full-screen view swapped into
	 * MainLayout.
	 */
	RelativeLayout.LayoutParams LayoutParams;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mastpage_1);
		ZzID = this.getIntent().getIntExtra("ZzID", 0);
		// The "YJJK" preferences supply MySelectHospitalID and MySelectDivisionID to LoadingData;
		// a missing key reads as 0.
		Preferences = getSharedPreferences("YJJK", MODE_PRIVATE);
		LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// IntiLayout has to run before LoadingData, because the handler uses MainLayout and
		// MainLayout is assigned only in IntiLayout.
		IntiLayout();
		LoadingData();
	}

	private void IntiLayout() {
		LayoutInflater inflater = LayoutInflater.from(Context);

		MainLayout = (RelativeLayout) findViewById(R.id.MastPage_1_Main);
		// The spinner fills MainLayout until the first handler message clears it.
		View LoadingActivity = inflater.inflate(R.layout.myprogressbar_big, null);
		MainLayout.addView(LoadingActivity, LayoutParams);

		TextView ActivityTitle = (TextView) findViewById(R.id.ActivityTitle);
		ActivityTitle.setText(getString(R.string.title_activity_pbxxdata_list));

		ImageView BackActivity = (ImageView) findViewById(R.id.back_activity);
		BackActivity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Context.finish();
			}
		});
	}

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there;
	 * this is the only place loaded data reaches the views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EventSign.LoadComplete:// 显示列表容器
				// Each case except LoadSuccess clears MainLayout first, which removes the spinner
				// or any earlier content.
				MainLayout.removeAllViews();
				View Sroll_View = View.inflate(Context, R.layout.scroll_view, null);
				MainLayout.addView(Sroll_View, LayoutParams);
				break;
			case EventSign.LoadSuccess:// 添加列表数据
				// The lookup searches the whole activity, so it finds the container only once
				// LoadComplete has added scroll_view.
				LinearLayout ScrollViewMain = (LinearLayout) Context.findViewById(R.id.ScrollViewMain);
				final DoctorsData DoctorsData = (DoctorsData) msg.obj;// 从Message中获取传递的消息.
				ScrollViewMain.addView(GetDoctorsDataListRow(DoctorsData));
				break;
			// ****************网络连接无效****************
			case EventSign.NotNetworkConnected:
				MainLayout.removeAllViews();
				View NotNetWorkView = View.inflate(Context, R.layout.no_network, null);
				MainLayout.addView(NotNetWorkView, LayoutParams);
				break;
			// ****************没有找到数据****************
			case EventSign.NoRecord:
				MainLayout.removeAllViews();
				View NoRecordView = View.inflate(Context, R.layout.no_record, null);
				MainLayout.addView(NoRecordView, LayoutParams);
				break;
			default:
				break;
			}
		}
	};

	private void SendFillViewMsg(List<DoctorsData> List) {
		// Message LoadComplete has to be queued before any LoadSuccess row. The handler runs messages in order,
		// and each LoadSuccess looks up ScrollViewMain, which exists only after LoadComplete has inflated
		// scroll_view.
		mHandler.sendEmptyMessage(EventSign.LoadComplete);
		// An empty list sends only LoadComplete, so an empty cache shows a blank scroll view, not
		// the no_record layout.
		for (int I = 0; I < List.size(); I++) {
			Message msg = Message.obtain(); // 获取消息
			msg.what = EventSign.LoadSuccess;
			msg.obj = List.get(I);
			mHandler.sendMessage(msg);
			try {
				// This runs on the worker thread, so the pause spaces out row messages without
				// blocking the UI; ten doctors take about 0.8 s to arrive.
				Thread.sleep(80);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
	}

	private void LoadingData() {
		Runnable runAble = new Runnable() {
			@Override
			public void run() {
				UpdateStateDbManage UpdateStateDb = new UpdateStateDbManage(Context);// 更新状态表
				DoctorsDataDbManage DoctorsDataDb = new DoctorsDataDbManage(Context);
				// Hospital 3 and division 12 give "DoctorsData3_12", the key for this department's
				// row in the update-state table.
				String TableName = "DoctorsData" + Preferences.getInt("MySelectHospitalID", 0) + "_"+ Preferences.getInt("MySelectDivisionID", 0);
				// When IsUpdate returns false, the cached rows are shown; when it returns true,
				// the data is refreshed from the server.
				if (!UpdateStateDb.IsUpdate(TableName, 5)) {// 指定时间以内更新过，调用本地数据库
					List<DoctorsData> DoctorsDataList = DoctorsDataDb.SelectBySsYyAndSsKs(Preferences.getInt("MySelectHospitalID", 0),Preferences.getInt("MySelectDivisionID", 0));
					SendFillViewMsg(DoctorsDataList);
					DoctorsDataDb.CloseDB();
					UpdateStateDb.CloseDB();
				} else {   
					// With no connection the no_network view is shown, even if cached rows exist
					// for this department.
					if (!NetWorkState.isNetworkConnected(Context)) {
						mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
						DoctorsDataDb.CloseDB();
						UpdateStateDb.CloseDB();
					} else {// 从服务器获取数据并替换本地记录
						ArrayList<DoctorsData> DataList = DataBaseAccess.DoctorsData.Select_By_zzks_zzyy(Preferences.getInt("MySelectHospitalID", 0),Preferences.getInt("MySelectDivisionID", 0));
						// An empty server answer shows no_record and leaves the cached rows and
						// their update time as they were.
						if (DataList.size() == 0) {
							mHandler.sendEmptyMessage(EventSign.NoRecord);
						} else {
							// Deleting this department's rows before inserting makes the refresh
							// replace the cache, not add to it; the update time is written only
							// after the insert.
							DoctorsDataDb.Del(Preferences.getInt("MySelectHospitalID", 0),Preferences.getInt("MySelectDivisionID", 0));
							DoctorsDataDb.InsertList(DataList);
							UpdateStateDb.Update_UpdateTime(TableName);
							// Rows are displayed from the server list, not re-read from the
							// database.
							SendFillViewMsg(DataList);
						}
						DoctorsDataDb.CloseDB();
						UpdateStateDb.CloseDB();
					}
				}
			}
		};
		// Database and network work happen on this plain thread, off the main thread.
		new Thread(runAble).start();
	}

	@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private View GetDoctorsDataListRow(final DoctorsData DoctorsData) {
		View List_Row = View.inflate(Context, R.layout.doctor_item2, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);		
		List_Row.setLayoutParams(params);

		ImageView view = (ImageView)List_Row.findViewById(R.id.image_radio);
		
		
		//填充列表
		TextView TextView_DoctorName = (TextView) List_Row.findViewById(R.id.TextView_DoctorName);
		TextView TextView_zc = (TextView) List_Row.findViewById(R.id.TextView_zc);
		TextView TextView_info = (TextView) List_Row.findViewById(R.id.TextView_info);
		ImageView imageView_face = (ImageView) List_Row.findViewById(R.id.imageView_face);
		FlowLayout ZZJL_ContainLayout = (FlowLayout) List_Row.findViewById(R.id.ZZJL_ContainLayout);
		
		// PAD_H and PAD_V are static, so these values apply to every FlowLayout and are set again
		// for each row.
		FlowLayout.PAD_H = 5;
		FlowLayout.PAD_V = 5;
		
		TextView_DoctorName.setText(DoctorsData.Ysxm);
		TextView_zc.setText(DoctorsData.Zc);
		TextView_info.setText(DoctorsData.Jsfw);

		// Any value other than "男" gets the woman icon.
		if(DoctorsData.Xb.equals("男"))
		{			
			imageView_face.setImageResource(R.drawable.doctor_man);
		}
		else
		{
			imageView_face.setImageResource(R.drawable.doctor_woman);
		}
		

		// The gender icon stays in place until DownLoadImage replaces it; an empty FaceImg keeps
		// the icon.
		if(!DoctorsData.FaceImg.isEmpty())
		{
			new DownLoadImage(imageView_face).execute(DoctorsData.FaceImg);
		}
		
		if(DoctorsData.Zc == null || DoctorsData.Zc.isEmpty())
		{
			TextView_zc.setVisibility(View.GONE);
		}
		
		if(DoctorsData.Jsfw == null || DoctorsData.Jsfw.isEmpty())
		{
			TextView_info.setVisibility(View.GONE);
		}
		
		LinearLayout.LayoutParams TagViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		
		if(DoctorsData.zzjl != null && DoctorsData.zzjl.size() > 0)
		{
			for (final DoctorZZJL zzjl : DoctorsData.zzjl) {
				 View tagView = new View(Context);
				 tagView.setClickable(true);

				// A slot is green only when rsxz differs from yyyrs and zt is "开诊"; for example,
				// rsxz 20 with yyyrs 20 gives red.
				if(zzjl.rsxz != zzjl.yyyrs && zzjl.zt.equals("开诊"))
				{
				   tagView = View.inflate(Context, R.layout.tag_green, null);
				}
				else
				{
				   tagView = View.inflate(Context, R.layout.tag_red, null);
				}				
			    tagView.setLayoutParams(TagViewParams);
			     
			    Button Tag = (Button)tagView.findViewById(R.id.Tag);
			    
			    //日期处理,把今年的去掉
			    Calendar ca = Calendar.getInstance();
				int year = ca.get(Calendar.YEAR);
				// A rq that starts with the current year, for example "Y-05-06" in year Y, becomes
				// "05-06"; other years stay as they are. The change is written into the zzjl
				// object, so later JSON copies of DoctorsData carry the shorter date.
				zzjl.rq = zzjl.rq.replace(String.valueOf(year) + "-", "");
				Tag.setText(zzjl.rq + "  " + zzjl.sj);
				// The click rechecks the same conditions, so a red tag shows a toast (full, or not
				// open) instead of selecting the slot.
				Tag.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {						
						if(zzjl.rsxz == zzjl.yyyrs)
						{
							function.makeText(Context,Context.getString(R.string.no_hy));
						}else if(!zzjl.zt.equals("开诊"))
						{
							function.makeText(Context,Context.getString(R.string.tingzhen));
						}
						else
						{
							// Hands the chosen slot back to the caller and closes this list.
							Intent intent = new Intent();
						    Bundle bundle = new Bundle();
						    bundle.putInt("zzid", zzjl.zzid);
						    bundle.putString("ysxm", DoctorsData.Ysxm);
						    bundle.putString("zzDate", zzjl.rq + "  " + zzjl.sj);				       						    
						    intent.putExtras(bundle);
						    Context.setResult(RESULT_OK,intent); 
						    Context.finish();
						}
					}
				});
				ZZJL_ContainLayout.addView(tagView);
			}
			
			// The blue tag follows the slot tags and opens DoctorInfoActivity at page index 1; a
			// click on the row itself opens it at index 0.
			View GetAllzzjlbtn = View.inflate(Context, R.layout.tag_blue, null);
			GetAllzzjlbtn.setLayoutParams(TagViewParams);
			Button GetAllzzjlbtn_btn = (Button)GetAllzzjlbtn.findViewById(R.id.Tag);
			GetAllzzjlbtn_btn.setText("查看一周后排班表");
            GetAllzzjlbtn_btn.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Gson gson = new Gson();
					Intent intent = new Intent();
				    // The JSON includes rq values already shortened by the year stripping above.
				    intent.putExtra("DoctorsDataJsonStr", gson.toJson(DoctorsData));
				    intent.putExtra("CurPageIndex", 1);
				    intent.setClass(Context, DoctorInfoActivity.class);
					startActivityForResult(intent, EventSign.SelectDoctorSign);
				}
			});
            ZZJL_ContainLayout.addView(GetAllzzjlbtn);
 			
		}
		else
		{
			// A doctor without slots gets a single red notice and no blue button.
			View Nozzjl = View.inflate(Context, R.layout.tag_red, null);
			Nozzjl.setLayoutParams(TagViewParams);
		    Button Tag = (Button)Nozzjl.findViewById(R.id.Tag);
		    Tag.setText("没有预留号源，只能现场挂号");
			ZZJL_ContainLayout.addView(Nozzjl);
		}
	
		View Row = List_Row.findViewById(R.id.Row);
		Row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    Gson gson = new Gson();
			    Intent intent = new Intent();
			    intent.putExtra("DoctorsDataJsonStr", gson.toJson(DoctorsData));
			    intent.putExtra("CurPageIndex", 0);
			    intent.setClass(Context, DoctorInfoActivity.class);
				startActivityForResult(intent, EventSign.SelectDoctorSign);				
			}
		});
		
		return List_Row;
	}

	/**
	 * Passes a slot chosen in DoctorInfoActivity unchanged to this activity's caller, so the
	 * caller receives the same extras whichever screen the choice was made on. Any result other
	 * than RESULT_OK leaves this list open.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
    	   case EventSign.SelectDoctorSign:
    		   if(resultCode==RESULT_OK){    //子页面返回值返回给父页面
    		    Bundle bundle=data.getExtras();   //得到子数据
    		    int zzid = bundle.getInt("zzid");
    		    String ysxm = bundle.getString("ysxm");
    		    String zzDate = bundle.getString("zzDate");
    		    
    		    Intent intent = new Intent();
			    Bundle bundle2 = new Bundle();
			    bundle2.putInt("zzid", zzid);
			    bundle2.putString("ysxm", ysxm);
			    bundle2.putString("zzDate", zzDate);				       						    
			    intent.putExtras(bundle2);
			    Context.setResult(RESULT_OK,intent); 
			    Context.finish();
    		}
    		break;
    	   default:
    		   break;
        }
    }
	
	@Override
	public void finish() {
		super.finish();		
	}

}
