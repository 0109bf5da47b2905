/*
 * Shows a login form inside a scrollable container and returns the logged-in user to the calling
 * activity. A button click checks the two fields, and then Login posts them from a background
 * thread. That worker reports progress and outcome to mHandler by message code; the handler, on
 * the main thread, shows or dismisses the shared progress dialog MD and finishes with RESULT_OK
 * plus yygh_userid and UserName extras. The register button instead starts RegActivity for a
 * result, and onActivityResult relays a successful registration to the caller in the same extras.
 * The back icon finishes with RESULT_CANCELED.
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

import com.Dx.yjjk.Class.HttpUtil;
import com.Dx.yjjk.Class.NetWorkState;
import com.Dx.yjjk.Class.function;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * The activity itself, kept so the anonymous listeners, the worker thread and the handler can
	 * all use it as a context.
	 */
	Activity	Context	=	this;
	EditText EditText_UserName;
	EditText EditText_pwd;
	Button button_login;
	Button button_reg;
	/**
	 * Match-parent size shared by both views that IntiLayout adds.
	 */
	RelativeLayout.LayoutParams LayoutParams;
	/**
	 * Progress dialog created on the wait message and dismissed on the success or denied message;
	 * all three run on mHandler in the order sent, so it exists before it is dismissed.
	 */
	private MyDialog_2 MD;
	private RelativeLayout MainLayout = null; 

	@Override  
    public void onCreate(Bundle savedInstanceState)  
    {  
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.mastpage_1);
		LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		IntiLayout();
    } 
	
	/**
	 * Builds the page in layers: the scroll view is added to the root layout first, so that
	 * ScrollViewMain can be found by id, and only then is the login form inflated into it and its
	 * controls wired.
	 */
	private void IntiLayout()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		MainLayout = (RelativeLayout)findViewById(R.id.MastPage_1_Main);  		
		View	Sroll_View = View.inflate(Context, R.layout.scrollview, null);
		MainLayout.addView(Sroll_View,LayoutParams);
		LinearLayout ScrollViewMain = (LinearLayout)Context.findViewById(R.id.ScrollViewMain);
		View LoginActivity = inflater.inflate(R.layout.activity_login, null);
		ScrollViewMain.addView(
				LoginActivity,LayoutParams);
		GetPageControl(LoginActivity);
		// The title and back icon are looked up in the activity's whole view tree, not in the
		// inflated login form.
		TextView	ActivityTitle	=	(TextView)findViewById(R.id.ActivityTitle);
		ActivityTitle.setText(getString(R.string.title_activity_login));
		ImageView BackActivity = (ImageView)findViewById(R.id.back_activity);
		BackActivity.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
						Context.setResult(Activity.RESULT_CANCELED);
						Context.finish();
			}
		});
	}
	
	/**
	 * Binds the form's buttons and inputs from the inflated login view; the two fields must be set
	 * before ViewOnClickListener reads them.
	 */
	private void GetPageControl(View view)
	{
		button_login = (Button) view.findViewById(R.id.button_login);
		button_login.setOnClickListener(ViewOnClickListener);
		button_reg = (Button) view.findViewById(R.id.button_reg);
		button_reg.setOnClickListener(ViewOnClickListener);
        EditText_UserName = (EditText) view.findViewById(R.id.EditText_UserName);
        EditText_pwd = (EditText) view.findViewById(R.id.EditText_pwd);
	}
	
    private View.OnClickListener ViewOnClickListener = new View.OnClickListener() {  
        @Override  
        public void onClick(View v) 
        {  	
        	Intent intent = new Intent();
            switch (v.getId()) 
            {  
            case R.id.button_login:
            	String UserName = EditText_UserName.getText().toString();
            	String Pwd = EditText_pwd.getText().toString();
            	// Whitespace-only input counts as empty, e.g. a user name of "  " shows the
            	// warning and no request is made; when both pass, the untrimmed values are sent.
            	if((UserName.trim().isEmpty()) || (Pwd.trim().isEmpty()))
				{
					function.makeText(Context, "用户名和密码不能为空");
				}
				else
				{
					Login(UserName,Pwd);
				}
            	break;
            case R.id.button_reg:
            	intent = new Intent();
				intent.setClass(Context, RegActivity.class);
				startActivityForResult(intent, RegCode);
            	break;
            }  
        }  
    };  
    
    /**
     * Runs the request off the main thread and reports only through mHandler message codes, so all
     * dialog, toast and finish calls stay on the main thread.
     */
    private void Login(final String UserName,final String Pwd)
    {
    	Runnable runAble = new Runnable() {  
            @Override  
            public void run() {  
            	if(!NetWorkState.isNetworkConnected(Context))
		    	{
		    		mHandler.sendEmptyMessage(id_net_error);
			    }
            	else
            	{ 	
	            	try
	        		{ 
	            		// Sent first so the progress dialog exists before any success or denied
	            		// message arrives to dismiss it.
	            		mHandler.sendEmptyMessage(ID_AddReg_User_Waite);
	            		Thread.sleep(500);
	        			Map<String,String> parmas = new HashMap<String,String>();
	        			parmas.put("loginName", UserName);
	        			parmas.put("loginpassword", Pwd);
	        			String LoginResult = HttpUtil.HttpPost("http://203.0.113.10/interface/DIFSingin.aspx", "utf-8", parmas);
	        			Log.d("LoginResult",LoginResult);
	        			UserData	UserData = new UserData();
	        			
						// The response must be a JSON object with a UserData array; only its first
						// element is read, and a missing key or a non-JSON body throws into the
						// catch below.
						JSONObject jsonobject = new JSONObject(LoginResult);
		    			JSONArray  jsonObjs = jsonobject.getJSONArray("UserData");
		    			if(jsonObjs.length() > 0)
		    			{
		    				JSONObject  jsonObj =  (JSONObject) jsonObjs.opt(0);
		    				UserData.hz_id	=	jsonObj.getInt("hz_id");
		    				UserData.yygh_hzid	=	jsonObj.getInt("yygh_hzid");
		    				UserData.yygh_userid	=	jsonObj.getInt("yygh_userid");
		    				UserData.UserName	=	UserName;
		    			}
		    			// Only a positive yygh_userid counts as success; the id and name are saved
		    			// to preferences before the message because the success handler reads them
		    			// back from there.
		    			if(UserData.yygh_userid > 0)
		    			{
		    				MyPreferences.PutCurUserID(Context, UserData.yygh_userid);
		    				MyPreferences.PutCurUserName(Context, UserName);
		    				mHandler.sendEmptyMessage(ID_Login_OK);
		    			}
		    			else
		    			{
		    				mHandler.sendEmptyMessage(ID_Login_Resultdenied);
		    			}
	        		}
	        		catch (Exception e)
	        		{
	        			e.printStackTrace();
	        			// Any failure, network or parsing, becomes a denied message carrying the
	        			// http_error text as msg.obj, which the handler shows instead of the
	        			// generic login error.
	        			mHandler.sendMessage(mHandler.obtainMessage(ID_Login_Resultdenied, Context.getString(R.string.http_error)));
	        		}
            	}
            }  
        };  
        new Thread(runAble).start(); 
    }
    
	 /**
	  * Only RESULT_OK from the registration request is handled: its yygh_userid and UserName are
	  * copied into a new result so the caller gets the same extras as after a normal login;
	  * cancels and other codes leave the form open.
	  */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
	        switch (requestCode) 
	        {
	        case RegCode:
	            switch (resultCode) {
	            case Activity.RESULT_OK:
	            {
					Bundle bundle = data.getExtras();
					int yygh_userid = bundle.getInt("yygh_userid");
					String UserName = bundle.getString("UserName");
					Intent intent = new Intent();
					Bundle bundle2 = new Bundle();
					bundle2.putInt("yygh_userid", yygh_userid);
					bundle2.putString("UserName", UserName);
					intent.putExtras(bundle2);
				    Context.setResult(Activity.RESULT_OK,intent);
				    Context.finish();
	            }
	                return;
	            default:
	                return;
	            }
	        default:
	            return;
	        }
	 }	
	 
	 /**
	  * Main-thread side of Login; messages are handled in the order the worker sends them.
	  */
	 private	Handler mHandler = new Handler() 
	 {
			@Override
			public void handleMessage(Message msg) 
			 {
					switch (msg.what) 
					{
						case id_net_error:
							function.makeText(Context, Context.getString(R.string.not_network_connected));
							break;
						case ID_AddReg_User_Waite:
							{
								MD = new MyDialog_2(Context, getWindowManager());
								MD.SetIsShowTitle(false);
								MD.setContent(R.layout.myprogressbar_big);
								MD.SetMyDialogType(3);
								MD.show();		
							}
							break;
						case ID_Login_OK:
							{
								MD.dismiss();
								function.makeText(Context, Context.getString(R.string.login_ok));
								Intent intent = new Intent();  
						        Bundle bundle = new Bundle();
								bundle.putInt("yygh_userid", MyPreferences.GetCurUserID(Context, 0));
								bundle.putString("UserName", MyPreferences.GetCurUserName(Context, ""));
								intent.putExtras(bundle);
							    Context.setResult(Activity.RESULT_OK,intent);
							    Context.finish();
							}
						    break;
						case ID_Login_Resultdenied:
							MD.dismiss();
							// msg.obj holds error text only in the exception case; a plain denial
							// has no object and falls back to login_error.
							function.makeText(Context, msg.obj != null ? msg.obj.toString() : Context.getString(R.string.login_error));
							break;
						default:
							break;
					}
			 }
	 };
		/**
		 * Message codes shared by the worker and mHandler, plus RegCode for the registration
		 * request; each only needs to be distinct within this class.
		 */
		private final static	int id_net_error = 4001;
		private final static	int ID_AddReg_User_Waite = 2004;
		private final static	int ID_Login_OK = 2002;
		private final static	int ID_Login_Resultdenied = 2003;
		private final static	int RegCode = 2008;
	
}
