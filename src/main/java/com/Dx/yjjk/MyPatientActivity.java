/*
 * Shows the current user's patient list, either for picking one patient to return to the caller
 * or, when the "Moden" extra is "MyPatientManage", for managing patients without picking. onCreate
 * builds the page with a loading spinner, then LoadingData fetches patients on a background
 * thread. They come from the local PatientDb cache, or from DataBaseAccess when
 * UpdateStateDb.IsUpdate returns true, in which case the cache is refreshed. Results reach the
 * main thread only as messages to mHandler, which swaps MainLayout's content and appends one row
 * per patient. Add and edit both open PatientEditActivity, and an OK result clears the page and
 * reruns LoadingData.
 */
package com.Dx.yjjk;

import Model.Patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.NetWorkState;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import CacheDb.PatientDbManage;
import CacheDb.UpdateStateDbManage;

public class MyPatientActivity extends Activity {

	Button Button_bottom_1;
	/**
	 * Aliases the activity so the anonymous listeners and the background Runnable can reach it.
	 */
	Activity Context=this;
	
	RelativeLayout.LayoutParams LayoutParams;
	private RelativeLayout MainLayout = null;
	/**
	 * Read once in onCreate; "MyPatientManage" changes the title and stops rows from being picked,
	 * while null or any other value gives pick mode.
	 */
	String Moden="";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Moden = getIntent().getStringExtra("Moden");
		
		 setContentView(R.layout.mastpage_2);
		 // One shared fill-both params object, reused for every view that is added to MainLayout.
		 LayoutParams = new RelativeLayout.LayoutParams(
	                RelativeLayout.LayoutParams.FILL_PARENT,
	                RelativeLayout.LayoutParams.FILL_PARENT);
		 
		 // IntiLayout must run first, because the handler messages that LoadingData triggers write
		 // into MainLayout.
		 IntiLayout();
		 LoadingData();
	}
	
	
    private void IntiLayout() {
    	
    	LayoutInflater inflater = LayoutInflater.from(this);  
    	
        MainLayout = (RelativeLayout) findViewById(R.id.MastPage_1_Main);
        // The spinner stays until the first handler message calls removeAllViews on MainLayout.
        View LoadingActivity = inflater.inflate(R.layout.myprogressbar_big, null);
        MainLayout.addView(LoadingActivity, LayoutParams);
        
        
        Button_bottom_1=(Button)findViewById(R.id.button_bottom_1);
        Button_bottom_1.setText(R.string.title_activity_addpatient);
        Button_bottom_1.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Context, PatientEditActivity.class);
				// Request code ForEditPatient is shared with the edit button on each row, and
				// onActivityResult reloads the list for both.
				startActivityForResult(intent, EventSign.ForEditPatient);
			}
		});
        
        TextView ActivityTitle=(TextView)findViewById(R.id.ActivityTitle);
     
        // Null check needed because the caller may not supply the "Moden" extra.
        if (Moden!=null&&Moden.equals("MyPatientManage")) {
        	ActivityTitle.setText(getString(R.string.title_activity_PatientManage));
		}else {
			ActivityTitle.setText(getString(R.string.title_activity_MyPatient));
		}
        
        
        ImageView BackActivity=(ImageView)findViewById(R.id.back_activity);
        BackActivity.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Returns RESULT_CANCELED with no data, so the caller receives no patient.
				Context.setResult(RESULT_CANCELED);  
		        Context.finish();
			}
		});
    }
    
    /**
     * 发送填充现场消息
     */
    private void SendFillViewMsg(List<Patient> PatientList){
    	 // LoadComplete must arrive before any LoadSuccess, since rows are added to the scroll view that LoadComplete
    	 // inflates. Messages sent from one thread are handled in the order sent.
    	 mHandler.sendEmptyMessage(EventSign.LoadComplete); 
		 // One message per patient with an 80 ms pause: 10 patients take about 800 ms, so rows
		 // appear one by one, each playing its slide-in animation. The sleep blocks only the
		 // loader thread.
		 for (int i = 0; i < PatientList.size(); i++) {	
		 		Message msg=Message.obtain();
		 		msg.what=EventSign.LoadSuccess;
		 		msg.obj=PatientList.get(i);
		 		mHandler.sendMessage(msg);
		 		 
		 		try {
		 		   //延时
		 			Thread.sleep(80);
		 		  } catch (InterruptedException e) {
		 		   // An interrupt is only printed and the loop goes on, so every patient is still
		 		   // sent.
		 		   e.printStackTrace();
		 		  }
		 	}
    }
    
    private void LoadingData(){
    	
    	Runnable runAble = new Runnable(){                              
  			public void run() {     
  			
  			UpdateStateDbManage	UpdateStateDb=new UpdateStateDbManage(Context);
  			PatientDbManage PatientDb=new PatientDbManage(Context);
  			
  			// The cache is per user, e.g. user 12 gives "Patient_12"; GetCurUserID yields 0 when
  			// its sign check fails.
  			String TableName="Patient_"+MyPreferences.GetCurUserID(Context, 0);
  			
  			// A false result serves the list from the local cache with no network check at all.
  			if (!UpdateStateDb.IsUpdate(TableName, 1440)) {
  				
  				List<Patient> PatientList=PatientDb.SelectByUserID(MyPreferences.GetCurUserID(Context, 0));
		  			
		  			// Both databases are closed before any message is sent; the list is already in
		  			// memory.
		  			PatientDb.CloseDB();
		  			UpdateStateDb.CloseDB();
		  			
		  			if (PatientList.size()>0) {
		  				SendFillViewMsg(PatientList);			
					}else {
						mHandler.sendEmptyMessage(EventSign.NoRecord); 
					}
  				
			}else {
				
				// With no connection the cache is not used; the page shows the no_network layout
				// instead.
				if (!NetWorkState.isNetworkConnected(Context)) {
					mHandler.sendEmptyMessage(EventSign.NotNetworkConnected); 
					PatientDb.CloseDB();
					UpdateStateDb.CloseDB();
				}else {
					ArrayList<Patient> PatientList=DataBaseAccess.Patient.SelectByPortalUserid(MyPreferences.GetCurUserID(Context, 0));
  					
  					// An empty server result leaves the cached rows and the stored update time
  					// unchanged.
  					if (PatientList.size()==0) {
  						mHandler.sendEmptyMessage(EventSign.NoRecord); 
  					} else {
  					
  						//更新数据
  						PatientDb.DelByUserID(MyPreferences.GetCurUserID(Context, 0));
  						PatientDb.InsertList(PatientList);
  						
  						//更新更新时间
  						UpdateStateDb.Update_UpdateTime(TableName);
  						
  						SendFillViewMsg(PatientList);
  					}
  					
  					PatientDb.CloseDB();
  		  			UpdateStateDb.CloseDB();
				}
				
  				
			}
			}
    	};     
    	
    	  new Thread(runAble).start();
    	
    }
    
    /**
     * 获取病人列表行
     */
    private View GetPatientListRow(final Patient Patient) {
    	

    	View List_Row=View.inflate(Context, R.layout.select_item_patient, null);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
		
    	List_Row.setLayoutParams(params);

  		// Tags the row with the patient's otherHzid.
  		List_Row.setTag(Patient.otherHzid);

  		final ImageView image_radio=(ImageView)List_Row.findViewById(R.id.image_radio);
  		TextView CityName=(TextView)List_Row.findViewById(R.id.Name);
  		
  		View Name_Layout=List_Row.findViewById(R.id.Name_Layout);
  		View Edit_Layout=List_Row.findViewById(R.id.Edit_Layout);
  		
  		CityName.setText(Patient.name);
  		
  		
  		// Marks the stored current patient; with none stored, the default 0 is compared.
  		if (MyPreferences.GetCurPatientID(Context, 0)==Patient.otherHzid) {
  			image_radio.setBackgroundResource(R.drawable.bg6);
		}
  		
  		if (Moden!=null&&Moden.equals("MyPatientManage")) {
		    			Name_Layout.setClickable(false);
				}else {
		    			Name_Layout.setOnClickListener(new OnClickListener() {
		    				
		    				public void onClick(View v) {
		    					
		    					// Marks the row, then returns otherHzid and name to the caller as
		    					// RESULT_OK and closes the list.
		    					image_radio.setBackgroundResource(R.drawable.bg6);
		    					
		    					Intent intent = new Intent();
		    			        Bundle bundle = new Bundle();
		    			        bundle.putInt("otherHzid", Patient.otherHzid); 
		    			        bundle.putString("name", Patient.name); 
		    				    intent.putExtras(bundle);
		    					
		    				    Context.setResult(RESULT_OK, intent);
		    				    Context.finish();
		    				}
		    			});
				}
  		
  		
  		Edit_Layout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {

			    //获取数据
				Gson gson = new Gson();
		    	// The patient goes to the editor as JSON under "Patient"; the add button sends no
		    	// extra.
		    	String PatientJson=gson.toJson(Patient);
		    	
		    	//绑定数据
		    	Intent intent = new Intent();
		    	intent.putExtra("Patient", PatientJson);
		    	
		    	intent.setClass(Context, PatientEditActivity.class);
				startActivityForResult(intent, EventSign.ForEditPatient);
			}
		});
  		
		
		Animation translateAnimation = AnimationUtils.loadAnimation(Context, R.anim.push_left_in); 
		List_Row.startAnimation(translateAnimation);
		
    	return List_Row;
    }

    
    
    
	/**
	 * This is created on the main thread, so messages run there. NotNetworkConnected (no network), LoadComplete (empty
	 * scroll list) and NoRecord (no patients) each clear MainLayout first. LoadSuccess appends one row.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			
			LinearLayout ScrollViewMain;
			switch (msg.what) {
			
			case EventSign.NotNetworkConnected:// 无网络状态
				MainLayout.removeAllViews();
				
				View NotNetWorkView = View.inflate(Context, R.layout.no_network, null);
				MainLayout.addView(NotNetWorkView, LayoutParams);
				
				break;
			case EventSign.LoadComplete:
				MainLayout.removeAllViews();

				View Sroll_View = View.inflate(Context, R.layout.scroll_view, null);
				
				MainLayout.addView(Sroll_View, LayoutParams);
				break;

			case EventSign.LoadSuccess:

				// This is found only after LoadComplete has inflated scroll_view into MainLayout.
				ScrollViewMain = (LinearLayout) Context.findViewById(R.id.ScrollViewMain);
				 Patient Patient = (Patient)msg.obj;
			
				 ScrollViewMain.addView(GetPatientListRow(Patient));
				
				
				break;
				
			case EventSign.NoRecord:
				MainLayout.removeAllViews();

				View NoRecordView = View.inflate(Context, R.layout.no_record_patient, null);
				MainLayout.addView(NoRecordView, LayoutParams);
				break;
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        switch (requestCode) {  
	        case EventSign.ForEditPatient:
	        	if (resultCode == RESULT_OK) {  
	        	    
	        		// Clears the old rows before reloading; no spinner is shown until the new
	        		// messages arrive.
	        		MainLayout.removeAllViews();
	        		
	        		Bundle bundle = data.getExtras(); 
	        		
	        		String PatientJson=bundle.getString("PatientJson");
	        		// This local shadows the field; it carries the editor's action, not the page
	        		// mode.
	        		String Moden=bundle.getString("Moden");
	        		
	        		Gson gson = new Gson();
			    	 Patient Patient = gson.fromJson(PatientJson, Model.Patient.class);
	        		
	        		// Deleting the stored current patient clears both its stored ID and its name,
	        		// so no removed patient stays selected.
	        		if (Moden.equals("Del")&&MyPreferences.GetCurPatientID(Context, 0)==Patient.otherHzid) 
					{
						MyPreferences.RemoveCurPatientID(Context);
						MyPreferences.RemoveCurPatientName(Context);
					}
	        		
	  				LoadingData();
				} 
	        		
			break;

			}  
	}
    
    @Override
    public void finish() {
        // Only delegates to Activity.finish.
        super.finish();
    }

}
