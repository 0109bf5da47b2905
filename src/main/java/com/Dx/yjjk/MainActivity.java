/*
 * Home screen that starts the background service, seeds a default city, area code and location on
 * first run, wires the menu tiles and fetches a notice. Each tile click starts a screen, most of
 * them one tabbed MyTab screen chosen by a TabTag extra. The city label opens CityListActivity for
 * a result, and onActivityResult stores the picked city and clears the saved hospital and division
 * choices when the area code changes. GetNotice fetches on a worker thread and hands the result to
 * mHandler, which shows or hides the notice bar. Back opens a confirm dialog that ends the
 * process.
 */
package com.Dx.yjjk;

import Model.Notice;

import MyDialog.MyDialog_2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.CheckVersion;
import com.Dx.yjjk.Class.NetWorkState;
import com.Dx.yjjk.Class.function;
import com.Dx.yjjk.Service.YJJKService;

import java.lang.reflect.Method;

public class MainActivity extends Activity {

	/**
	 * The activity itself, used as the context by the listeners, the worker thread and the
	 * handler.
	 */
	Activity Context = this;
	LinearLayout btn_yygh = null;
	LinearLayout btn_zbss = null;
	LinearLayout btn_jkzc = null;	
	LinearLayout btn_ybcx = null;
	LinearLayout btn_hdtj = null;	
	LinearLayout btn_grzx = null;
	LinearLayout btn_jkzx = null;
	LinearLayout btn_wdsc = null;
	LinearLayout	 linearLayout_btn_notice = null;
	TextView		textView_notice = null;
	double 	Latitude = 0;
	double	Longitude = 0;
	private	TextView			myLocation; 
	/**
	 * Filled by the connection in BinderService and reset to null on disconnect; null until a bind
	 * completes.
	 */
	private YJJKService YJJKService = null;
	protected static final String Model = null;

	//服务绑定
	private void BinderService()
	{
		// BIND_AUTO_CREATE creates the service if it is not already running; the anonymous
		// connection object is not stored in a field.
		Intent ServiceIntent = new Intent(this,YJJKService.class);
		bindService(ServiceIntent, new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				YJJKService = ((YJJKService.LocalBinder)binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				YJJKService = null;
			}
		},
		BIND_AUTO_CREATE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// startService keeps the service running on its own, not only while something is bound to
		// it.
		Intent ServiceIntent = new Intent(Context,YJJKService.class);
    	ServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(ServiceIntent);
        
        if(MyPreferences.GetMyCity(Context,"").equals(""))					//如果当前城市名称为空（第一次进入系统的时候）
        {
        	// City name and area code are seeded together so the area-code comparison in
        	// onActivityResult starts from a real stored value.
        	MyPreferences.PutMyCity(Context,getString(R.string.mycity));
        	MyPreferences.PutAreaCode(Context,53010000);
        }
        if(MyPreferences.GetMyLocaltion(Context,"").equals(""))						//第一次启动程序时，设置默认定位坐标
        {
        	// Stored as one comma-joined string of two decimal coordinates; readers must split it
        	// on the comma.
        	MyPreferences.PutMyLocaltion(Context, "102.7122510000"+","+"25.0406090000");										
        }
        GetPageControl();
        GetNotice();
        new CheckVersion(function.GetPackageInfo(Context).packageName,Context,true).Excute();							//检查版本更新
        checkNetworkCconnection();
	}
	
	private void GetPageControl()
	{
        btn_yygh = (LinearLayout)findViewById(R.id.btn_yygh);					
        btn_yygh.setOnClickListener(ViewOnClickListener);
        btn_zbss = (LinearLayout)findViewById(R.id.btn_zbss);
        btn_zbss.setOnClickListener(ViewOnClickListener);
        btn_jkzc = (LinearLayout)findViewById(R.id.btn_jkzc);
        btn_jkzc.setOnClickListener(ViewOnClickListener);
        btn_ybcx = (LinearLayout)findViewById(R.id.btn_ybcx);
        btn_ybcx.setOnClickListener(ViewOnClickListener);
        btn_hdtj = (LinearLayout)findViewById(R.id.btn_hdtj);
        btn_hdtj.setOnClickListener(ViewOnClickListener);
        btn_grzx = (LinearLayout)findViewById(R.id.btn_grzx);
        btn_grzx.setOnClickListener(ViewOnClickListener);
        btn_jkzx = (LinearLayout)findViewById(R.id.btn_jkzx);
        btn_jkzx.setOnClickListener(ViewOnClickListener);
        btn_wdsc = (LinearLayout)findViewById(R.id.btn_wdsc);
        btn_wdsc.setOnClickListener(ViewOnClickListener);
        textView_notice = (TextView)findViewById(R.id.textView_notice);
        linearLayout_btn_notice = (LinearLayout)findViewById(R.id.linearLayout_btn_notice);
        // The notice bar starts hidden and is only shown by mHandler when a non-blank notice
        // arrives.
        linearLayout_btn_notice.setVisibility(View.GONE);
        myLocation = (TextView)findViewById(R.id.MyLoacl); 									//点击改变我的城市
        // Falls back to the default city string when no city is stored.
        myLocation.setText(MyPreferences.GetMyCity(Context,getString(R.string.mycity)));
        myLocation.setOnClickListener(ViewOnClickListener);
	}
	
	private	void GetNotice()
	{
        // Loads the notice from DataBaseAccess on a worker thread; every outcome, including no
        // network, is sent to mHandler so the bar is only changed on the main thread.
        Runnable runable = new Runnable() 
        {  
        		@Override  
        		public void run() 
        		{  
        			if(!NetWorkState.isNetworkConnected(Context))
        			{
        				mHandler.sendEmptyMessage(id_net_error);
        			}
        			else
        			{ 	 
        				Notice	notice = DataBaseAccess.Notice.GetNotice();
        				if (notice != null) 
        				{
        					Message msg = Message.obtain();
        					msg.obj = notice;
        					msg.what = ID_GetNotice_OK;
        					mHandler.sendMessage(msg);
        				}
        				else
        				{
        					mHandler.sendEmptyMessage(ID_GetNotice_Error);
        				}
        			}
        		}  
        	};  
     new Thread(runable).start();                												//开启线程  		
	}
	
	private View.OnClickListener ViewOnClickListener = new View.OnClickListener() 
	{  
	    @Override  
	    public void onClick(View v) 
	    {  	
	    	Intent intent = new Intent();
	        // Every case reuses the one Intent; the four MyTab cases differ only in the TabTag
	        // extra, which picks the tab to open.
	        switch (v.getId()) 
	        {  
		        case R.id.MyLoacl:																					//改变当前城市
					intent.setClass(getApplicationContext(),CityListActivity.class);
					// Started for a result under GetCityCode so onActivityResult can store the
					// chosen city.
					startActivityForResult(intent, GetCityCode);
			        overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
		            break;
	            case R.id.btn_yygh:
					intent.setClass(getApplicationContext(),MyTab.class);
					intent.putExtra("TabTag", "GuahaoTab");
					startActivity(intent);											//启动新的窗体
	            	break;
	            case R.id.btn_zbss:
			        intent.setClass(Context,PoiSearchActivity.class);
			        startActivity(intent);
	            	break;
	            case R.id.btn_jkzc:					
					intent.setClass(getApplicationContext(),JKZCActivity.class);
					startActivity(intent);											//启动新的窗体
	            	break;
	            case R.id.btn_jkzx:
					intent.setClass(getApplicationContext(),MyTab.class);
					intent.putExtra("TabTag", "InformationTab");
					startActivity(intent);											//启动新的窗体
	            	break;
	            case R.id.btn_hdtj:
	            	intent.setClass(getApplicationContext(), TjhdActivity.class);
	            	startActivity(intent);
		            break;	            	
	            case R.id.btn_ybcx:
					intent.setClass(getApplicationContext(),MyTab.class);
					intent.putExtra("TabTag", "YbcxTab");
					startActivity(intent);											//启动新的窗体
	            	break;
	            case R.id.btn_grzx:
					intent.setClass(getApplicationContext(),MyTab.class);
					intent.putExtra("TabTag", "MeTab");
					startActivity(intent);											//启动新的窗体
	            	break;	
	            case R.id.btn_wdsc:
					intent.setClass(getApplicationContext(),MyCollectionActivity.class);
					startActivity(intent);											//启动新的窗体
	            	break;
	        }  
	    }  
	};  
	

	/**
	 * Handles only the city picker's RESULT_OK: the returned area code and name are saved and the
	 * label refreshed; other request codes and results change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) 				//获取另一个Activity返回的值
	{
		switch(requestCode)					
		{
		case GetCityCode:
			switch (resultCode)
			{
			case RESULT_OK:
			{
				Bundle bundle = data.getExtras();
				int	cityAreCode = bundle.getInt("AreaCode");
				String	cityName = bundle.getString("Name");
				// Example: stored code 53010000 and a different non-zero returned code clear the
				// saved hospital and division; the same code or 0 keeps them, though 0 is still
				// stored below.
				if((MyPreferences.GetAreaCode(Context,0) != cityAreCode)&&(cityAreCode != 0))				 // 如果切换了二级城市，则将之前选择的数据清空
				{
					MyPreferences.RemoveMySelectHospitalName(Context);
					MyPreferences.RemoveMySelectHospitalID(Context);
					MyPreferences.RemoveMySelectDivisionName(Context);
					MyPreferences.RemoveMySelectDivisionID(Context);		
				}
				MyPreferences.PutMyCity(Context, cityName);
				MyPreferences.PutAreaCode(Context, cityAreCode);
				// Read back from preferences with cityName as the fallback; onResume refreshes the
				// label again with the default city as fallback.
				myLocation.setText(MyPreferences.GetMyCity(Context,cityName));
			}
			default:
				break;
			}
		default:
			return;
		}
	}

	/**
	 * Runs on the main thread: shows the notice bar only for a non-blank notice and hides it on a
	 * fetch error or when there is no network.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ID_GetNotice_OK:
				final Notice	notice = (Notice)msg.obj;
				// Whitespace-only NoticeInfo counts as no notice and keeps the bar hidden.
				if(notice.NoticeInfo.trim().equals(""))
				{
					linearLayout_btn_notice.setVisibility(View.GONE);
				}
				else
				{
					linearLayout_btn_notice.setVisibility(View.VISIBLE);
					textView_notice.setText(notice.NoticeInfo);
					// The click listener captures this notice, so a later notice message replaces
					// it with a new listener showing the new text.
					linearLayout_btn_notice.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final MyDialog_2	MD = new MyDialog_2(Context,getWindowManager());
							MD.SetIsShowTitle(true);
							MD.setTitle(R.string.notice_text);
							MD.setContent(notice.NoticeInfo);
							MD.SetMyDialogType(2);
							MD.SetYesBtn_ClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MD.cancel();
								}
							});
							MD.show();
						}
					});
				}
				break;
			case ID_GetNotice_Error:

				linearLayout_btn_notice.setVisibility(View.GONE);
				break;
			case id_net_error:

				linearLayout_btn_notice.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * When there is no active network at all, tries to turn mobile data on through
	 * setMobileNetChange; any failure there is caught and only printed.
	 */
	public void checkNetworkCconnection() 
	{
		 //检查网络连接是否可用
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = cm.getActiveNetworkInfo();
	    if(info == null)
	    {
	    	setMobileNetChange(Context, true);
	    }
	}
	
	public static void setMobileNetChange(Context context, Boolean state){  
        try {
        	invokeBooleanArgMethod(context, "setMobileDataEnabled", state);  
        }catch (Exception e){
        	e.printStackTrace();
        }
    } 
	
    /**
     * Looks up a public method with the given name and one primitive boolean parameter on the
     * runtime ConnectivityManager class and invokes it; getMethod throws NoSuchMethodException
     * when no such method exists, and setMobileNetChange catches that.
     */
    public static Object invokeBooleanArgMethod(Context context, String methodName, boolean value) throws Exception {  
    	ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);  
        @SuppressWarnings("rawtypes")  
        Class ownerClass = mConnectivityManager.getClass();  
        @SuppressWarnings("rawtypes")  
        Class[] argsClass = new Class[1];  
        argsClass[0] = boolean.class;  
  
        Method method = ownerClass.getMethod(methodName, argsClass);  
        return method.invoke(mConnectivityManager, value);  
    }  
    
    //按键事件
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        // Only the first back press (repeat count 0) is consumed to show the exit dialog;
        // held-down repeats fall through to default and go to the superclass.
        boolean result;  
        switch (keyCode)  
        {  
        case KeyEvent.KEYCODE_BACK:  
            if (event.getRepeatCount() == 0)  
            {  
            	ShowCanelAppDialog();
            	result = true;  
            	break;  
            }  
        default:  
            result = super.onKeyDown(keyCode, event);  
            break;  
        }  
        return result;  
    }  
    
    //定义一个对话框
	private void ShowCanelAppDialog()
	{
		// Type 1 dialog with yes and no buttons: no just cancels it, and yes kills this process by
		// its own pid, so the finish call after it may not run.
		final MyDialog_2	MD = new MyDialog_2(Context,getWindowManager());
		MD.SetIsShowTitle(false);
		MD.setContent(R.layout.finish_app);
		MD.SetMyDialogType(1);
		MD.SetNoBtn_ClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) 
            {  	
            	MD.cancel();
            }  
        });
		MD.SetYesBtn_ClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) 
            {  	
				android.os.Process.killProcess(android.os.Process.myPid());
				finish();
            }  
        });
		MD.show();		
	}
    @Override
    protected void onPause()
    {
		Log.d("onPause","1");
		super.onPause();
	}
    
    @Override
    protected void onResume()
    {
       super.onResume(); 
       // Refreshed on every resume so a city changed on another screen shows here, with the
       // default city as fallback.
       myLocation.setText(MyPreferences.GetMyCity(Context,getString(R.string.mycity)));
    }
    
    @Override
    protected void onDestroy()
    {
		Log.i("onDestroy", "onDestroy");
		super.onDestroy();
	}
	/**
	 * Message and request codes; id_net_error has the same value as in LoginActivity, but each is
	 * only compared within its own class.
	 */
	private final static	int id_net_error = 4001;
	private final static	int GetCityCode = 1000;
	private final static	int ID_GetNotice_OK = 3003;
	private final static	int ID_GetNotice_Error = 3004;											//获取公告错误
}
