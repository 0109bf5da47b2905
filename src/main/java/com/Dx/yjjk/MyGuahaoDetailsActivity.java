/*
 * Shows the details of one booking record passed in as JSON, and lets the user cancel it when its
 * status is "未就诊". onCreate parses the intent extra with Gson, then IntiLayout builds a key/value
 * list through FillView and GetView and wires the header and the bottom button. CancelGuahao opens
 * a MyDialog_2, and its yes button starts a worker thread that posts the cancellation. That thread
 * reports only through mHandler, which runs on the main thread and reuses the same dialog, MD, for
 * the progress, error, no-network and success states. On success the activity finishes with
 * RESULT_OK and the booking's yyid; the back icon finishes with RESULT_CANCELED.
 */
package com.Dx.yjjk;

import Model.MyGuahaoItem;

import MyDialog.MyDialog_2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.HttpUtil;
import com.Dx.yjjk.Class.NetWorkState;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGuahaoDetailsActivity extends Activity {
	Activity Context=this;
	private RelativeLayout MainLayout = null;
	RelativeLayout.LayoutParams  LayoutParams;
	Button Button_bottom_1;
	String Title="";
	/**
	 * Starts as an empty instance and is replaced by the parsed one only when the "ModelJsonStr"
	 * extra is present.
	 */
	MyGuahaoItem MyGuahaoItem=null;
	private String TAG="jz";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String ModelJsonStr = getIntent().getStringExtra("ModelJsonStr");
			
		MyGuahaoItem = new MyGuahaoItem();
			if(ModelJsonStr!=null){				
				Gson gson=new Gson();
				MyGuahaoItem = gson.fromJson(ModelJsonStr, MyGuahaoItem.class);
				
				// Title is hzxm followed by jzsj in parentheses, so a name and a time become
				// "name(time)"; without the extra it stays empty.
				Title=MyGuahaoItem.hzxm+"("+MyGuahaoItem.jzsj+")";
			}	
			
		// mastpage_2 must be set before IntiLayout, because every findViewById there looks up
		// views in this layout.
		setContentView(R.layout.mastpage_2);		
		LayoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		
		IntiLayout();
	}
	private void IntiLayout(){
        LayoutInflater.from(this);
		MainLayout=(RelativeLayout)findViewById(R.id.MastPage_1_Main);
			
		// The scroll layout is added first so that ScrollViewMain exists in the activity's
		// hierarchy when it is looked up on the next step.
		View Sroll_View=View.inflate(Context,R.layout.scroll_view,null);
		MainLayout.addView(Sroll_View, LayoutParams);
		
		LinearLayout ScrollViewMain=(LinearLayout)Context.findViewById(R.id.ScrollViewMain);
		
		FillView(ScrollViewMain);
		
		Button_bottom_1=(Button)findViewById(R.id.button_bottom_1);
		// The bottom button is shown and wired to CancelGuahao only for status "未就诊"; any other
		// status hides it entirely.
		if(MyGuahaoItem.zt.equals("未就诊")){
			Button_bottom_1.setVisibility(View.VISIBLE);
			
			Button_bottom_1.setText("撤销预约");
			Button_bottom_1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					CancelGuahao();
				}			
			});
		}else{
			Button_bottom_1.setVisibility(View.GONE);
		}		
			
		
		TextView ActivityTitle=(TextView)findViewById(R.id.ActivityTitle);
        ActivityTitle.setText(Title);
        
        ImageView BackActivity=(ImageView)findViewById(R.id.back_activity);
        BackActivity.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Context.setResult(RESULT_CANCELED);
				Context.finish();
			}
        	
        });
        
        ImageView Top_Right_btn=(ImageView)findViewById(R.id.top_right_btn);
        Top_Right_btn.setVisibility(View.GONE);

	}
	
	/**
	 * Adds one row per field in a fixed order; only the doctor row may get a button, and only when
	 * zt equals "就诊".
	 */
	private void FillView(LinearLayout ParentView){
		
		ParentView.addView(GetView("就诊时间：",MyGuahaoItem.jzsj,null));
		ParentView.addView(GetView("就诊者：",MyGuahaoItem.hzxm,null));
		ParentView.addView(GetView("医院：",MyGuahaoItem.yy,null));
		ParentView.addView(GetView("科室：",MyGuahaoItem.ks,null));
		if(MyGuahaoItem.zt.equals("就诊")){
			// Passing a non-null tag is what makes GetView show btn_pl on this row; the value of
			// TAG itself is never read.
			ParentView.addView(GetView("医生姓名：",MyGuahaoItem.ysxm,TAG));
		}else{
			ParentView.addView(GetView("医生姓名：",MyGuahaoItem.ysxm,null));
		}
		ParentView.addView(GetView("当前状态：",MyGuahaoItem.zt,null));
		ParentView.addView(GetView("处理情况：",MyGuahaoItem.cl,null));
		ParentView.addView(GetView("预约方式：",MyGuahaoItem.yyfs,null));
		ParentView.addView(GetView("预约时间：",MyGuahaoItem.yysj,null));
		
			
	}
	private Button btnPl;
	/**
	 * Inflates a fresh key_value_textview row on each call; a non-null tagString reveals btn_pl,
	 * whose click opens AppraiseActivity with hzid as "yhid" and zzid as "ysid", both sent as
	 * strings.
	 */
	private View GetView(String Key, String Value,String tagString) {
		View view=View.inflate(Context,R.layout.key_value_textview,null);
		TextView TextView_key=(TextView)view.findViewById(R.id.TextView_key);
		
		TextView  TextView_Value=(TextView)view.findViewById(R.id.TextView_Value);
		if(tagString!=null){			
			btnPl = (Button) view.findViewById(R.id.btn_pl);
			btnPl.setVisibility(View.VISIBLE);
			btnPl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("yhid", String.valueOf(MyGuahaoItem.hzid));
					intent.putExtra("ysid", String.valueOf(MyGuahaoItem.zzid));
					intent.setClass(Context, AppraiseActivity.class);
					startActivity(intent);
				}
			});
		}
		TextView_key.setText(Key);
		TextView_Value.setText(Value);
		
		return view;
	}
	/**
	 * One dialog shared by the confirmation, the worker's progress and every result state in
	 * mHandler; CancelGuahao assigns it before any message can be sent.
	 */
	private MyDialog_2 MD; 	
	private void CancelGuahao() {
		MD = new MyDialog_2(Context,getWindowManager());
       	MD.setTitle("提示");
   		MD.setContent("您确定要撤销此次预约吗？");
   		MD.SetMyDialogType(1);
   		MD.show();    
   		MD.SetYesBtn_ClickListener(new OnClickListener(){
   			@Override
   			public void onClick(View v) {
   				// The network request runs off the main thread; all UI changes are left to
   				// mHandler.
   				Runnable  runAble=new Runnable(){
   				   		   public void run(){
   				   			// Without a connection the request is skipped and only
   				   			// NotNetworkConnected is posted.
   				   			if(!NetWorkState.isNetworkConnected(Context)){
   			  					mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
   			  				   }else{
   			       				try{
   			       					mHandler.sendEmptyMessage(EventSign.Post_Begin);
   			       					// Post_Begin is sent before the 300 ms pause, so the progress
   			       					// state is posted before the request starts.
   			       					Thread.sleep(300);
   			       					
   			       					Map<String, String> parmas=new HashMap<String, String>();
   			       						//挂号ID	YyghYyID
   			       					parmas.put("YyghYyID",String.valueOf(MyGuahaoItem.yyid));
   			       					//DIFDellYygh.aspx
	             					String PostResult=HttpUtil.HttpPost("http://203.0.113.10/interface/DIFDellYygh.aspx","utf-8",parmas);
	             		   			
	             		   			Log.d("PostResult", PostResult);
	             		   			
	             		   			int SC=0;
	             		   			// These defaults make an empty response, or an empty
	             		   			// DelYyghData array, end in Post_Error with the http_error
	             		   			// text.
	             		   			String ReturnMessage=getString(R.string.http_error);
	             		   			
	             		   			if(!PostResult.equals("")){
	             		   				JSONObject jsonObject=new JSONObject(PostResult);
	             		   				
	             		   				JSONArray jsonObjs  = jsonObject.getJSONArray("DelYyghData");
		             			   		if(jsonObjs.length()>0){
		             			   			// Only the first array element is read:
		             			   			// {"DelYyghData":[{"Sc":1,...}]} gives SC 1 and
		             			   			// Post_OK, while Sc 0 sends Post_Error carrying that
		             			   			// element's ReturnMessage.
		             			   			JSONObject jsonObj=(JSONObject) jsonObjs.opt(0);
		             			   			SC=jsonObj.getInt("Sc");
		             			   			ReturnMessage=jsonObj.getString("ReturnMessage");
		             			   		}
	             		   			}
	             		   			if(SC>0){
	             		   				mHandler.sendEmptyMessage(EventSign.Post_OK);
	             		   			}else{	             		   				
	             		   				Message msg=Message.obtain();
	             		   				msg.what=EventSign.Post_Error;
	             		   				msg.obj=ReturnMessage;
	             		   				mHandler.sendMessage(msg);
	             		   			}
			   					}catch(Exception e){							
			   						e.printStackTrace();
			   						mHandler.sendMessage(mHandler.obtainMessage(EventSign.Post_Error, getString(R.string.http_error)));
			   					}
   			       			}	       				
   			       		}
   			        };
   			        new Thread(runAble).start();

   			}
   			
   		});
   		
   		MD.SetNoBtn_ClickListener(new OnClickListener(){
   			@Override
   			public void onClick(View v) {
   				MD.cancel();
   			}
   			
   		});
		
	}
	/**
	 * Created as a field on the main thread, so messages from the worker are handled there; every
	 * case assumes MD already exists.
	 */
	private Handler mHandler=new Handler(){
	     	public void handleMessage(Message msg) {
		 		switch(msg.what){	
		 		
			 		case EventSign.Post_OK:
				 		// Success makes the dialog non-cancelable, so the only way out is the yes
				 		// button, which returns RESULT_OK with the booking's yyid under "yyid".
				 		MD.setCancelable(false);
			 			MD.setContent("撤销成功");
			 			MD.SetMyDialogType(2);
			 			MD.SetYesBtn_ClickListener(new OnClickListener(){
			    			@Override
			    			public void onClick(View v) {
			    				
			    				Intent intent=new Intent();
			    				Bundle bundle=new Bundle();
			    				bundle.putInt("yyid", MyGuahaoItem.yyid);
			    				intent.putExtras(bundle);
			    				
			    				Context.setResult(RESULT_OK,intent);
			    				Context.finish();
			    				MD.dismiss();
			    			}			    			
			    		});			 			
			 		break;
			 		
			 		case EventSign.Post_Error:
			 			// msg.obj is always a String here: either ReturnMessage from the server or
			 			// the http_error text.
			 			String ResoultMessage=msg.obj.toString();
			 						 			
			 			MD.setContent(ResoultMessage);
			 			MD.SetMyDialogType(2);
			 			MD.SetYesBtn_ClickListener(new OnClickListener(){
			    			@Override
			    			public void onClick(View v) {
			    				MD.cancel();
			    			}
			    			
			    		});
			 			
			 			
			 		break;
			 		
			 		
			 		case EventSign.NotNetworkConnected:
			 			// Replaces the dialog content with the no_network layout; yes just closes
			 			// it.
			 			MD.setContentView(R.layout.no_network);
		     			MD.SetMyDialogType(2);
			 			
			 			MD.SetYesBtn_ClickListener(new OnClickListener(){
			    			@Override
			    			public void onClick(View v) {
			    				MD.cancel();
			    			}
			    			
			    		});
			 			
			 		break;
			 			
					case EventSign.Post_Begin:
						// No listener is set in this state; the next result message from the
						// worker replaces it.
						MD.setContent(R.layout.myprogressbar_big);
		     			MD.SetMyDialogType(3);	
			 		break;
			 		
			 			
		 		
		 		}

		 	}
	 };
	 
}
