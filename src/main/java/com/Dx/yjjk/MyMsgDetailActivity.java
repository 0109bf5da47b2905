/*
 * Shows one stored message passed in as JSON under "UserMsgJson", listing its non-empty title,
 * content and date as key/value rows, and marks it in the local message database. onCreate parses
 * the extra with Gson, takes the header title from f_title and builds the rows through IntiLayout
 * and FillView. Only after that does it set the record's state to 2 by zntzid and close the
 * database.
 */
package com.Dx.yjjk;

import Model.UserMsg;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import CacheDb.UserMsgDbManage;

public class MyMsgDetailActivity extends Activity {
	Activity Context=this;
	private RelativeLayout MainLayout = null;
	RelativeLayout.LayoutParams  LayoutParams;
	String Title="";	
	int IsCollection=0;
	
	UserMsg UserMsg=null;
	
	ImageView  Top_Right_btn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String UserMsgJson = getIntent().getStringExtra("UserMsgJson");
			Gson gson=new Gson();
			UserMsg = gson.fromJson(UserMsgJson, UserMsg.class);	
			
		Title=UserMsg.f_title;
		setContentView(R.layout.mastpage_1);		
		LayoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		
		IntiLayout();
		
		UserMsgDbManage UserMsgDb=new UserMsgDbManage(Context);
		// The state update runs each time the message is opened; the connection is closed right
		// after, so it is not held for the activity's life.
		UserMsgDb.UpdateState(UserMsg.zntzid, 2);
		UserMsgDb.CloseDB();
	
	}

	private void IntiLayout(){
        LayoutInflater.from(this);
		MainLayout=(RelativeLayout)findViewById(R.id.MastPage_1_Main);
			
		View Sroll_View=View.inflate(Context,R.layout.scrollview,null);
		MainLayout.addView(Sroll_View, LayoutParams);
		
		LinearLayout ScrollViewMain=(LinearLayout)Context.findViewById(R.id.ScrollViewMain);
		
		FillView(ScrollViewMain);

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
        
        Top_Right_btn=(ImageView)findViewById(R.id.top_right_btn);
        // The icon is set, but the button is hidden on the next line, so it stays invisible.
        Top_Right_btn.setImageResource(R.drawable.top_right_sc);
        Top_Right_btn.setVisibility(View.GONE);

	}
	
	/**
	 * Each call inflates a new key_value_textview row; FillView adds it to the list.
	 */
	private View GetView(String Key, String Value) {
		View view=View.inflate(Context,R.layout.key_value_textview,null);
		TextView TextView_key=(TextView)view.findViewById(R.id.TextView_key);
		TextView  TextView_Value=(TextView)view.findViewById(R.id.TextView_Value);
		TextView_key.setText(Key);
		TextView_Value.setText(Value);
		return view;
	}
	/**
	 * A field whose string has length 0 gets no row, so the list may hold fewer than three rows.
	 */
	private void FillView(LinearLayout ParentView){
		if(UserMsg.f_title.length()>0){
			ParentView.addView(GetView("标题：",UserMsg.f_title));
		}		
		if(UserMsg.f_content.length()>0){
			ParentView.addView(GetView("内容：",UserMsg.f_content));
		}
		if(UserMsg.f_create_date.length()>0){
			ParentView.addView(GetView("收到时间：",UserMsg.f_create_date));
		}
		
	}
	
	
}
