/*
 * Registers a new user. A form inside a scroll view checks that the user name, password and
 * repeated password are filled in and match. A background thread then posts the name and password
 * and parses the JSON reply. Results reach the UI thread only as mHandler messages, which show a
 * progress dialog, report errors as toasts, or on success store the user in preferences and finish
 * with RESULT_OK carrying the new id and name. The back button finishes with RESULT_CANCELED, so a
 * caller started for a result can tell the two outcomes apart.
 */
package com.Dx.yjjk;

import Model.UserData;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.HttpUtil;
import com.Dx.yjjk.Class.NetWorkState;
import com.Dx.yjjk.Class.function;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegActivity extends Activity {
	RelativeLayout.LayoutParams LayoutParams;
	Activity Context=this;
	EditText EditText_UserName;
	EditText EditText_pwd;
	EditText EditText_repwd;
	Button button_reg;
	private MyDialog_2 MD;//弹出层
	
	private RelativeLayout MainLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mastpage_1);
		LayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		IntiLayout();
	}
	
	private void IntiLayout(){
		LayoutInflater inflater = LayoutInflater.from(this);
		MainLayout = (RelativeLayout) findViewById(R.id.MastPage_1_Main);
		// The scroll view is attached first so that ScrollViewMain can be found, and the
		// registration form is then placed inside it.
		View Sroll_View =View.inflate(Context,R.layout.scrollview,null);
		MainLayout.addView(Sroll_View, LayoutParams);
		
		LinearLayout ScrollViewMain=(LinearLayout)Context.findViewById(R.id.ScrollViewMain);
		View LoginActivity=inflater.inflate(R.layout.activity_reg, null);
		ScrollViewMain.addView(LoginActivity,LayoutParams);
		GetPageControl(LoginActivity);
		//页面标题
		TextView ActivityTitle=(TextView)findViewById(R.id.ActivityTitle);
		ActivityTitle.setText(getString(R.string.title_activity_reg));
		//后退按钮
		ImageView BackActivity=(ImageView)findViewById(R.id.back_activity);
		BackActivity.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Context.setResult(Activity.RESULT_CANCELED); //RESULT_CANCELED=0
				Context.finish();
			}
		});
	}
	
	private  void GetPageControl(View view){
		button_reg=(Button)view.findViewById(R.id.button_reg);
		button_reg.setOnClickListener(ViewOnClickListener);
		EditText_UserName=(EditText)view.findViewById(R.id.EditText_UserName);
		EditText_pwd=(EditText)view.findViewById(R.id.EditText_pwd);
		EditText_repwd=(EditText)view.findViewById(R.id.EditText_repwd);
		
	}
	
	private View.OnClickListener ViewOnClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			switch (v.getId()) {
				case R.id.button_reg:
					// Inputs are trimmed, so a password of only spaces counts as empty. The checks
					// run in order (empty name or password, empty repeat, mismatch), and only the
					// first one that fails is shown.
					String UserName=EditText_UserName.getText().toString().trim();
					String Pwd=EditText_pwd.getText().toString().trim();
					String RePwd=EditText_repwd.getText().toString().trim();
					if(UserName.isEmpty()||Pwd.isEmpty()){
						//为空
						function.makeText(Context,"用户名和密码不能为空");
					}else if(RePwd.isEmpty()){
						//为空
						function.makeText(Context,"请重新填写密码");
					}else if(!Pwd.equals(RePwd)){
						//两次密码不一致
						function.makeText(Context,"两次密码填写不一致 ");
					}else{
						Reg(UserName.trim(),Pwd.trim());
					}
					break;
			  }
		}
    };
    
    /**
	 * 用户注册
	 * @param UserName 登录名
	 * @param Pwd  登录密码
	 */
	private void Reg(final String UserName,final String Pwd){
		// The network request and parsing run off the UI thread; the dialog, the toasts and
		// finishing all happen through mHandler.
		Runnable runAble=new Runnable(){
			@Override
			public void run() {
				 // Without a connection no dialog is shown, and only the not-connected toast
				 // appears.
				 if(NetWorkState.isNetworkConnected(Context)){
					 try {
						 	// Reg_begin is always queued before any Reg_OK or Reg_Error, so the
						 	// handler has created MD before it dismisses it.
						 	mHandler.sendEmptyMessage(EventSign.Reg_begin);//弹出进行层
						 	Thread.sleep(500);
				            Map<String, String> Params = new HashMap<String, String>();
				            Params.put("loginName", UserName);
				            Params.put("loginpassword", Pwd);
				            //使用httpPost请求
				            String RegResult=HttpUtil.HttpPost("http://203.0.113.10/interface/DIFRegister.aspx", "utf-8", Params);
				            Log.d("RegResult", RegResult);
				            UserData UserData=new UserData();
				            //格式化注册后返回的用户信息
				            String RegisterMessage="";
			    			JSONObject jsonObj;  
							// A missing RegisterData key, a missing Userid or a malformed reply
							// throws and lands in the catch, which reports the generic http_error
							// text.
							JSONArray DataJsonArray =new JSONObject(RegResult).getJSONArray("RegisterData");
					    	if(DataJsonArray!=null&&DataJsonArray.length()>0){
					    		// Only the first array element is read; the loop breaks after it.
					    		for (int i = 0; i < DataJsonArray.length(); i++){  
					    		   jsonObj = (JSONObject)DataJsonArray.opt(i); 
					    		   UserData.yygh_userid=jsonObj.getInt("Userid");
					    		   UserData.UserName=UserName;
					    		   RegisterMessage=jsonObj.getString("RegisterMessage");
					    		   break;
					    		}
					    	}
					    	// Success depends only on a positive Userid; otherwise the server's
					    	// RegisterMessage is shown, which is an empty string when the array
					    	// had no elements.
					    	if (UserData.yygh_userid>0){//保存注册成功的用户
					    		// Saved before Reg_OK is sent, because the handler reads the id
					    		// and name back from preferences for the result intent.
					    		MyPreferences.PutCurUserID(Context, UserData.yygh_userid);
				    		    MyPreferences.PutCurUserName(Context, UserName);
				    		    mHandler.sendEmptyMessage(EventSign.Reg_OK);//注册成功
					    	}else{//返回注册信息
					    		Message msg=Message.obtain();
					    		msg.what=EventSign.Reg_Error;
					    		msg.obj=RegisterMessage;
					    		mHandler.sendMessage(msg);
					    	}
			    		} catch (Exception e) {// 异常
			    				 e.printStackTrace();
			    				 mHandler.sendMessage(mHandler.obtainMessage(EventSign.Reg_Error, Context.getString(R.string.http_error)));
			    		}
		         }else{
		    		 mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
		    	 }
			}
		};
		Thread sThread=new Thread(runAble);
		sThread.start();
	}
	
	/**
	 * Built when the activity is constructed on the main thread, so every case here runs on the UI
	 * thread and may touch views and the dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			   case EventSign.NotNetworkConnected:
		    		 function.makeText(Context,Context.getString(R.string.not_network_connected));
		    		 break;
			   case EventSign.Reg_begin:
				    //弹出进行层
					MD=new MyDialog_2(Context,getWindowManager());
					MD.SetIsShowTitle(false);
					MD.setContent(R.layout.myprogressbar_big);
					MD.SetMyDialogType(3);
				    MD.show();
				    break;
			   case EventSign.Reg_OK:
					MD.dismiss();
					//注册成功
				    function.makeText(Context,Context.getString(R.string.reg_ok));
				    Intent intent=new Intent();
				    Bundle bundle=new Bundle();
				    // The defaults 0 and "" apply only if the preferences were not written.
				    bundle.putInt("yygh_userid", MyPreferences.GetCurUserID(Context,0));
				    bundle.putString("UserName", MyPreferences.GetCurUserName(Context,""));
				    intent.putExtras(bundle);
				    Context.setResult(Activity.RESULT_OK, intent);//RESULT_OK=-1
				    Context.finish();
				    break;
			   case EventSign.Reg_Error:
				    MD.dismiss();
					//注册失败
					String RegisterMessage=msg.obj.toString();
					function.makeText(Context,RegisterMessage);
					break;
			}
		  }
	};
}
