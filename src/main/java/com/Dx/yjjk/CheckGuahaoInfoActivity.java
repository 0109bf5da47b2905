/*
 * Shows a confirmation page for an appointment, built from the ysxm, zzDate and ZzID extras of the
 * starting Intent and from the stored patient, hospital and division names. Pressing save runs
 * Submit, which posts the booking request on a background thread and reports back through
 * mHandler. Post_Begin opens a progress dialog held in MD. Post_OK then turns that same dialog
 * into a success notice whose yes button opens MyGuahaoAcitivity, while Post_Error closes it and
 * shows a toast. Because MD is created only by Post_Begin, the worker sends Post_Begin before any
 * outcome message.
 */
package com.Dx.yjjk;

import Model.Patient;

import MyDialog.MyDialog_2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.HttpUtil;
import com.Dx.yjjk.Class.NetWorkState;
import com.Dx.yjjk.Class.function;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import CacheDb.PatientDbManage;

/**
 * 确认挂号信息
 *
 */
public class CheckGuahaoInfoActivity extends Activity{

	/**
	 * The activity itself, kept in a field so anonymous listeners, the Handler and the worker
	 * thread can use it as an Activity or a Context.
	 */
	Activity Context = this;	
	TextView SelectDate;
	TextView SelectDivision;
	TextView SelectHospital;
	TextView SelectDoct;
	TextView PatientName;
	
	String ysxm;
	String zzDate;
	/**
	 * Falls back to 0 when the extra is missing, and that 0 is then sent as YyghZzid.
	 */
	int ZzID = 0;
	Button button_Save;
	private MyDialog_2 MD;
	
	RelativeLayout.LayoutParams LayoutParams;
	private RelativeLayout MainLayout=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ysxm = this.getIntent().getStringExtra("ysxm");
		zzDate = this.getIntent().getStringExtra("zzDate");
		ZzID = this.getIntent().getIntExtra("ZzID",0);

		setContentView(R.layout.mastpage_1);		
		LayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		IntiLayout(); 
	}
	
	private void IntiLayout(){ 
		LayoutInflater inflater = LayoutInflater.from(this);
		MainLayout=(RelativeLayout) findViewById(R.id.MastPage_1_Main);
		View Sroll_View = View.inflate(Context, R.layout.scrollview, null);
		MainLayout.addView(Sroll_View,LayoutParams);
		
		// Found through the activity only after the scroll view was added to MainLayout above;
		// before that addView this lookup would not find it.
		LinearLayout ScrollViewMain=(LinearLayout)Context.findViewById(R.id.ScrollViewMain);
		View LoginActivity = inflater.inflate(R.layout.check_guahaoinfo_activity, null); 
		ScrollViewMain.addView(LoginActivity,LayoutParams);	
		// Runs after the form is attached, because GetPageControl looks up the text fields through
		// this.findViewById rather than through the form view.
		GetPageControl(LoginActivity);
		
		TextView ActivityTitle=(TextView)findViewById(R.id.ActivityTitle);
		ActivityTitle.setText(getString(R.string.title_activity_checkguahaoinfo));
		
		ImageView BackActivity=(ImageView)findViewById(R.id.back_activity);
		BackActivity.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) { 
				// Leaving by the back icon reports RESULT_CANCELED, so the caller can tell no
				// booking was made.
				Context.setResult(RESULT_CANCELED);
				Context.finish(); 
			}		
		});		
	}
	
	
	private void GetPageControl(View view){
		button_Save=(Button)view.findViewById(R.id.button_save); 
		button_Save.setOnClickListener(ViewOnClickListener);
		
		SelectDate=(TextView) this.findViewById(R.id.SelectDate);
		PatientName=(TextView) this.findViewById(R.id.PatientName);
		SelectHospital=(TextView) this.findViewById(R.id.SelectHospital);
		SelectDivision=(TextView) this.findViewById(R.id.SelectDivision);
		SelectDoct=(TextView) this.findViewById(R.id.SelectDoct);
		
		SelectDate.setText(zzDate);
		// Each of these preferences falls back to an empty string when nothing is stored.
		PatientName.setText(MyPreferences.GetCurPatientName(Context, ""));
		SelectHospital.setText(MyPreferences.GetMySelectHospitalName(Context, ""));
		SelectDivision.setText(MyPreferences.GetMySelectDivisionName(Context, "")); 
		SelectDoct.setText(ysxm);
		
	}	
 
	private View.OnClickListener ViewOnClickListener=new View.OnClickListener(){
		public void onClick(View v) { 
			Intent intent =new Intent();
			switch (v.getId()){
			   case R.id.button_save: 
				   Submit();
			   break;				
			} 
		}	
    };  
	
	private Handler mHandler=new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what){
			    // 显示进度对话框
			    case EventSign.Post_Begin:
			    	MD = new MyDialog_2(Context,getWindowManager());
					MD.SetIsShowTitle(false);
					MD.setContent(R.layout.myprogressbar_big);
					MD.SetMyDialogType(3);
					MD.show();
			    break;	 
			    // 预约成功
			    case EventSign.Post_OK:	
			    	// The success dialog is made non-cancelable, so its yes button is the only way
			    	// out; that button opens MyGuahaoAcitivity and finishes this page.
			    	MD.setCancelable(false);
					MD.SetMyDialogType(2);
					MD.SetIsShowTitle(true);
					MD.setTitle("预约成功提示："); 
					String Action="<font color='red'>恭喜您预约成功。</font>" +
							"<br/>请携带<font color='red'>身份证</font>，按照预约时间到医院的<font color='red'>114预约挂号服务台</font>领取号源。";
					MD.setContent(Action);
					MD.SetYesBtn_ClickListener(new View.OnClickListener() { 
						public void onClick(View v){
							Intent intent=new Intent();
							intent.setClass(Context, MyGuahaoAcitivity.class);
							startActivity(intent);
							Context.finish();	
							MD.dismiss();
						}
					});
					
				break;	
			    // 预约失败
			    case EventSign.Post_Error:	
			    	MD.cancel();
			    	// msg.obj holds either the server's ReturnMessage or the generic http_error
			    	// string set in the catch block.
			    	String ReturnMessage=msg.obj.toString();
			    	function.makeText(Context, ReturnMessage);
			    break;		
			    // 无网络连接
			    case EventSign.NotNetworkConnected:	
			    	function.makeText(Context, Context.getString(R.string.not_network_connected));
			    break;			    	
		    }
		}	
    };
    
    
    private void Submit()
    {
		Runnable runAble =new Runnable(){
			public void run(){ 
        	// Without a connection, only a toast is shown, and no dialog or request is made.
        	if(!NetWorkState.isNetworkConnected(Context))
        		mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
        	else{       	        
        		try { 
        			mHandler.sendEmptyMessage(EventSign.Post_Begin);
        			// Gives the progress dialog time to appear before the request blocks the
        			// thread.
        			Thread.sleep(500);
        			String YyghSjh=""; 
        			PatientDbManage PatientDb=new PatientDbManage(Context);
        			// The current patient ID from preferences (default 0) selects the record whose
        			// phone number becomes YyghSjh.
        			Patient Patient=PatientDb.Select(MyPreferences.GetCurPatientID(Context, 0)); 
        			PatientDb.CloseDB();
        			if(!Patient.equals(null))
        				YyghSjh=Patient.phone;
        			Log.d("YyghSjh",YyghSjh); 
        			
        			// Four form fields are sent; user and patient IDs fall back to 0 when they are
        			// not stored.
        			Map<String,String> parmas= new HashMap<String,String>(); 
        			parmas.put("PortalUserid", String.valueOf(MyPreferences.GetCurUserID(Context,0)));
    				parmas.put("YyghZzid", String.valueOf(ZzID)); 
    				parmas.put("YyghHzid", String.valueOf(MyPreferences.GetCurPatientID(Context, 0))); 
    				parmas.put("YyghSjh", YyghSjh); 
    				Log.d("PostParmas",new Gson().toJson(parmas));   
    				 
    				String SubmitResult = HttpUtil.HttpPost("http://203.0.113.10/interface/DIFYygh.aspx","utf-8",parmas);			
    				Log.d("SubmitResult",SubmitResult);  
    				 
    				String ReturnMessage ="";
    				int ReturnValue=0;
    				// The reply must be a JSON object with a QryyData array, and only its first
    				// element is read. For example, Yycb 1 leads to Post_OK, while Yycb 0, or an
    				// empty array that leaves ReturnValue at 0, leads to Post_Error carrying
    				// ReturnMessage (an empty string in the second case).
    				JSONArray jsonObjs = new JSONObject(SubmitResult).getJSONArray("QryyData");	
    				if(jsonObjs.length()>0)
                    {
                    	JSONObject jsonObj = (JSONObject) jsonObjs.opt(0);			         
    					ReturnValue=jsonObj.getInt("Yycb");
    					ReturnMessage=jsonObj.getString("ReturnMessage"); 
                    }
    				if(ReturnValue>0)
    				    mHandler.sendEmptyMessage(EventSign.Post_OK);
    				else{
    				    Message msg = Message.obtain();
    			        msg.what=EventSign.Post_Error;
    			        msg.obj=ReturnMessage;
    				    mHandler.sendMessage(msg);
    				}
    				 
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, whether from networking, JSON parsing or a missing key, is
					// reported with the same generic http_error text.
					Message msg = Message.obtain();
					msg.what=EventSign.Post_Error;
					msg.obj=Context.getString(R.string.http_error);
					mHandler.sendMessage(msg);
				}
        	}
    		}
		};
		new Thread(runAble).start();	
    }
}
