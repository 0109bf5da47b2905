/*
 * Shows the account page: a header that switches between login and register buttons and the
 * current user's name, above rows that lead to the user's other pages. onCreate builds the view
 * tree, binds the controls, then sets the header through CheckUserLogin. Rows that need a login
 * open LoginActivity for a result instead of their page. onActivityResult refreshes the header on
 * every return and opens the wanted page if the login check now passes. Logout clears the stored
 * user id and name and refreshes the header without leaving the page.
 */
package com.Dx.yjjk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.function;

public class MeActivity extends Activity
{
	TextView textView_CurUserName;
	
	Button button_login,button_reg,button_UserOut;
	LinearLayout Patient_layout,wdyy_layout,wdsc_layout,mmxg_layout,help_layout,mymsg_layout;
	
	
	
	
	/**
	 * Alias for this activity. It serves as the Context for intents, preferences and inflation,
	 * and for finding views by id anywhere in the window.
	 */
	Activity Context=this;
	RelativeLayout.LayoutParams LayoutParams;
	private RelativeLayout MainLayout=null;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.mastpage_1);
	  // One fill-parent params object is reused by every addView in IntiLayout. The constants are
	  // static, so reading them through the field while it is still null works.
	  LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	  // IntiLayout must come first, because CheckUserLogin writes to textView_CurUserName and
	  // toggles views that exist only after the page is inflated and GetPageControl has run.
	  IntiLayout();
	  CheckUserLogin();
	}
	
	private void IntiLayout()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		MainLayout=(RelativeLayout)findViewById(R.id.MastPage_1_Main);//首先获得activity中的RelativeLayout
		// The scroll frame is attached before ScrollViewMain is looked up. That lookup goes
		// through the activity and only finds views already in its tree.
		View Sroll_View = View.inflate(Context, R.layout.scrollview, null);
	    MainLayout.addView(Sroll_View,LayoutParams);
	    LinearLayout ScrollViewMain=(LinearLayout)Context.findViewById(R.id.ScrollViewMain);
	    View MeView = inflater.inflate(R.layout.activity_me, null);
	    ScrollViewMain.addView(MeView,LayoutParams);
	    
	    GetPageControl(MeView);
	    
	    TextView ActivityTitle=(TextView)findViewById(R.id.ActivityTitle);
	    ActivityTitle.setText(getString(R.string.title_activity_me));
	    
	    ImageView BackActivity=(ImageView)findViewById(R.id.back_activity);
	    // 8 is View.GONE, so the back arrow is hidden and takes no space in the title bar, unlike
	    // INVISIBLE.
	    BackActivity.setVisibility(8);
	    
	    
	}
	
	private  void GetPageControl(View view)
	{
		textView_CurUserName=(TextView)view.findViewById(R.id.textView_CurUserName);
		
		button_login=(Button)view.findViewById(R.id.button_login);
		button_login.setOnClickListener(ViewOnClickListener);
		button_reg=(Button)view.findViewById(R.id.button_reg);
		button_reg.setOnClickListener(ViewOnClickListener);
		button_UserOut=(Button)view.findViewById(R.id.button_UserOut);
		button_UserOut.setOnClickListener(ViewOnClickListener);
		
		Patient_layout=(LinearLayout)view.findViewById(R.id.Patient_layout);
		Patient_layout.setOnClickListener(ViewOnClickListener);
		
		wdyy_layout=(LinearLayout)view.findViewById(R.id.wdyy_layout);
		wdyy_layout.setOnClickListener(ViewOnClickListener);
		wdsc_layout=(LinearLayout)view.findViewById(R.id.wdsc_layout);
		wdsc_layout.setOnClickListener(ViewOnClickListener);
		mmxg_layout=(LinearLayout)view.findViewById(R.id.mmxg_layout);
		mmxg_layout.setOnClickListener(ViewOnClickListener);
		help_layout=(LinearLayout)view.findViewById(R.id.help_layout);
		help_layout.setOnClickListener(ViewOnClickListener);
		mymsg_layout=(LinearLayout)view.findViewById(R.id.mymsg_layout);
		mymsg_layout.setOnClickListener(ViewOnClickListener);
	}
	
	
	/**
	 * One listener serves every clickable control, switching on view id. Request codes are matched
	 * in onActivityResult: ForLogin and ForReg only refresh the header, and
	 * ForLoginAndToSelectPatient, ForLoginAndToMyGuahaoActivity and ForLoginAndToEditPwd reopen the
	 * target page after a successful login. ForGetMyMsg has no case there, so only the header
	 * refreshes.
	 */
	private View.OnClickListener ViewOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			Intent intent=new Intent();
			switch (v.getId())
			{
			case R.id.button_login:
				intent.setClass(Context,LoginActivity.class);
				Context.startActivityForResult(intent, EventSign.ForLogin);
				break;
			case R.id.button_reg:
				intent.setClass(Context,RegActivity.class);
				Context.startActivityForResult(intent, EventSign.ForReg);
				break;
			case R.id.button_UserOut:
				// Logout clears only the stored user id and name. It then reruns CheckUserLogin so
				// the login and register buttons replace the name at once.
				MyPreferences.RemoveCurUserID(Context);
				MyPreferences.RemoveCurUserName(Context);
				
				CheckUserLogin();
				break;
			case R.id.Patient_layout:
				if(function.CheackLogin(Context))
				{
					intent.setClass(Context,MyPatientActivity.class);
					// The same "Moden" extra is sent when this page is reopened after login, so
					// both paths open MyPatientActivity alike.
					intent.putExtra("Moden", "MyPatientManage");
					startActivity(intent);
				}
				else
				{
					// Without a login the target page is not opened. LoginActivity runs under a
					// request code that onActivityResult maps back to this page, and a toast asks
					// the user to log in.
					intent.setClass(Context,LoginActivity.class);
					Context.startActivityForResult(intent, EventSign.ForLoginAndToSelectPatient);
					function.makeText(Context, Context.getString(R.string.you_mast_login));
				}
				break;
			case R.id.wdyy_layout:
				if(function.CheackLogin(Context))
				{
					intent.setClass(Context,MyGuahaoAcitivity.class);
					startActivity(intent);
				}
				else
				{
					intent.setClass(Context,LoginActivity.class);
					Context.startActivityForResult(intent, EventSign.ForLoginAndToMyGuahaoActivity);
					function.makeText(Context, Context.getString(R.string.you_mast_login));
				}
				break;
			case R.id.wdsc_layout:
				// Collections and help open without any login check, unlike the other rows.
				intent.setClass(Context,MyCollectionActivity.class);
				startActivity(intent);
				break;
			case R.id.mymsg_layout:
				if(function.CheackLogin(Context))
				{
					intent.setClass(Context,MyMsgActivity.class);
					startActivity(intent);
				}
				else
				{
					intent.setClass(Context,LoginActivity.class);
					Context.startActivityForResult(intent, EventSign.ForGetMyMsg);
					function.makeText(Context, Context.getString(R.string.you_mast_login));
				}
				break;
			case R.id.mmxg_layout:
				if(function.CheackLogin(Context))
				{
					intent.setClass(Context,EditPwdActivity.class);
					// Started without a request code, so only the login fallback below returns under
					// ForLoginAndToEditPwd and a finished change leaves the user on this page.
					startActivity(intent);
				}
				else
				{
					intent.setClass(Context,LoginActivity.class);
					Context.startActivityForResult(intent, EventSign.ForLoginAndToEditPwd);
					function.makeText(Context, Context.getString(R.string.you_mast_login));
				}
				break;
			case R.id.help_layout:
				intent.setClass(Context,AppHelpActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
	
	
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		// Runs on every return, whatever the request code or result, so a login or logout done in
		// any child page shows in the header. The per-case calls below run it again.
		CheckUserLogin();
		Intent intent=new Intent();
		switch (requestCode)
		{
			case EventSign.ForLoginAndToSelectPatient:
				if(resultCode==RESULT_OK)
				{
					// Besides RESULT_OK, the login check must pass again before the patient page
					// opens.
					if(function.CheackLogin(Context))
					{
						intent.setClass(Context,MyPatientActivity.class);
						intent.putExtra("Moden", "MyPatientManage");
						startActivity(intent);
					}
				}
				break;
			case EventSign.ForLoginAndToMyGuahaoActivity:
				if(resultCode==RESULT_OK)
				{
					if(function.CheackLogin(Context))
					{
						intent.setClass(Context,MyGuahaoAcitivity.class);
						startActivity(intent);
					}
				}
				break;
			case EventSign.ForLoginAndToEditPwd:
				if(resultCode==RESULT_OK&&function.CheackLogin(Context))
				{
					intent.setClass(Context,EditPwdActivity.class);
					startActivity(intent);
				}
				break;
			case EventSign.ForLogin:
				if(resultCode==RESULT_OK)
				{
					CheckUserLogin();
				}
				break;
			case EventSign.ForReg:
				if(resultCode==RESULT_OK)
				{
					CheckUserLogin();
				}
				break;
		}
		
	}
	
	
	/**
	 * Reads the login state afresh on each call, so it can follow any change. For example, after
	 * logout the check fails: btn_layout becomes visible and CurUser_layout is GONE.
	 */
	private void CheckUserLogin()
	{
		//先判断时候已经登录，登录了显示层用户名的信息，没登录了显示登录和注册按钮
		if(function.CheackLogin(Context))
		{
			findViewById(R.id.btn_layout).setVisibility(8);
			findViewById(R.id.CurUser_layout).setVisibility(View.VISIBLE);
			// With an empty default, a logged-in user with no stored name gets the fixed
			// placeholder label instead of a blank header.
			String CurUserName=MyPreferences.GetCurUserName(Context, "");
			
			if(CurUserName.equals(""))
			{
				CurUserName="未登录用户";
			}
			textView_CurUserName.setText(CurUserName);
		}
		else
		{
			findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.CurUser_layout).setVisibility(8);
		}
	}
	
}
