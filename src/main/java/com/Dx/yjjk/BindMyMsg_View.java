/*
 * Shows the stored user messages of one state in a scrolling list. The user can open a message, or
 * long-press a row to enter a selection mode and delete several messages at once. The constructor
 * shows a loading view and starts a worker thread that reads the database and posts messages to
 * mHandler. On the UI thread, mHandler swaps in the scroll container and adds one row per message.
 * Rows are tagged with their message id, and those tags, Select_IDList and IsSelectState tie the
 * row listeners, the select-all toggle and the delete button together. GotoManageState and
 * GotoNomalState switch between the two modes.
 */
package com.Dx.yjjk;

import Model.UserMsg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.function;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import CacheDb.UserMsgDbManage;

public class BindMyMsg_View {
	
	private View view = null;
	private Context context = null;
	private Activity activity = null;
	private View loadingData = null;
	private LinearLayout TopLayout = null, SelectCtrlLayout = null;
	private	Button button_cancel = null,Button_SelectAll = null;
	private Animation bottomInAnimation = null,fadeInAnimation = null,fadeOutAnimation = null,bottomOutAnimation = null;
	private RelativeLayout MainContain = null;
	private Button button_bottom_1 = null;
	/**
	 * Ids of the selected messages, kept as strings equal to the row tags so they can be found
	 * with findViewWithTag and parsed back to int for deletion; cleared whenever normal mode
	 * returns.
	 */
	private List<String> Select_IDList = new ArrayList<String>();
	/**
	 * IsSelectState is 1 while selection mode is on and 0 otherwise; MsgState is the f_state value
	 * whose messages are listed, and when it is 1 an opened row is hidden.
	 */
	private int IsSelectState = 0,MsgState = 1;
	/**
	 * One match-parent parameter object is reused for every view added to the container and to the
	 * list.
	 */
	RelativeLayout.LayoutParams LayoutParams ;
	
	/**
	 * The context must be an Activity, since the header and selection bars are looked up in the
	 * activity while the list container and bottom button come from the passed view. It must be
	 * built on the UI thread, because the no-argument Handler binds to the looper of the creating
	 * thread.
	 */
	public BindMyMsg_View(View view,Context _context,int _MsgState){
		context = _context;
		activity = (Activity)context;
		this.view = view;
		MsgState = _MsgState;
		loadingData = View.inflate(context, R.layout.loading_datas, null);
		TopLayout = (LinearLayout)activity.findViewById(R.id.TopLayout);
		SelectCtrlLayout = (LinearLayout)activity.findViewById(R.id.SelectCtrlLayout);
		button_cancel = (Button)activity.findViewById(R.id.button_cancel);
		Button_SelectAll = (Button)activity.findViewById(R.id.Button_SelectAll);
		
		bottomInAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_bottom_in);
		fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		bottomOutAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_bottom_out);
		LayoutParams = new RelativeLayout.LayoutParams( 
		     			android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// mHandler is a field initializer, so it already exists when IntiLayout starts the loader
		// thread from here.
		IntiLayout();
	}
	
	private void IntiLayout(){
		MainContain = (RelativeLayout)view.findViewById(R.id.content_Main);
		// Clearing first leaves the loading view as the only child until the first handler message
		// replaces it.
		MainContain.removeAllViews();
		MainContain.addView(loadingData,LayoutParams);
		button_bottom_1 = (Button)view.findViewById(R.id.button_bottom_1);
		// The delete button stays hidden until GotoManageState shows it.
		button_bottom_1.setVisibility(View.GONE);
		button_bottom_1.setText("清除选中的消息");
		button_bottom_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserMsgDbManage UserMsgDb = new UserMsgDbManage(context);
				// Each selected id is deleted from the database and its row is hidden rather than
				// removed; hidden rows are later skipped by select-all.
				for(String ID: Select_IDList){
					UserMsgDb.Del(Integer.parseInt(ID));
					View taggedView = view.findViewWithTag(ID);
					if(taggedView!=null)
						taggedView.setVisibility(View.GONE);
				}
				// Recounts what is left with a where clause such as f_state=1 for MsgState 1, and
				// queues the empty view when nothing remains. Because the message is queued, it
				// runs after this click handler returns, so GotoNomalState below still finds the
				// scroll container.
				if(UserMsgDb.GetRsCount("f_state="+MsgState) == 0)
					mHandler.sendEmptyMessage(EventSign.NoRecord);
				UserMsgDb.CloseDB();
				// Leaves selection mode, which also clears Select_IDList.
				GotoNomalState();
			}
		});
		LoadData();
	}
	
	/**
	 * All view changes from the loader thread pass through here. LoadComplete installs the scroll
	 * container, LoadSuccess appends one row and NoRecord shows the empty view.
	 */
	private Handler mHandler =new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// no messages: show the empty view
				case EventSign.NoRecord:		
						MainContain.removeAllViews();
						View NoRecordView = View.inflate(context, R.layout.no_record, null);
						MainContain.addView(NoRecordView, LayoutParams);
						TextView TextView_NoRecord = (TextView)MainContain.findViewById(R.id.textView1);
						TextView_NoRecord.setText("还没有任何消息");
					break;
					
				// replace the loading view with the scroll container
				case EventSign.LoadComplete:
						MainContain.removeAllViews();
						View Sroll_View = View.inflate(context, R.layout.scroll_view, null);
						MainContain.addView(Sroll_View,LayoutParams);
					break;
					
				// append one message row
				case EventSign.LoadSuccess:
						// This relies on LoadComplete having been handled first, since ScrollViewMain
						// exists only after scroll_view is inflated. Messages from one sender
						// arrive in the order sent.
						LinearLayout ScrollViewMain = (LinearLayout)MainContain.findViewById(R.id.ScrollViewMain);
						UserMsg UserMsg1 =  (UserMsg)msg.obj;
						ScrollViewMain.addView(FillRowView(UserMsg1),LayoutParams);
					break;		
			}
		}
	};

	/**
	 * The database is queried off the UI thread. It sends either NoRecord, or LoadComplete followed by one
	 * LoadSuccess per message.
	 */
	private void LoadData(){
		Runnable runAble = new Runnable() { 
		    @Override 
		    public void run() { 
		    	try{
		    		UserMsgDbManage UserMsgDb = new UserMsgDbManage(context);
		    		// The whole result list is read before the database is closed, so the loop
		    		// below works on memory only.
		    		List<UserMsg> UserMsgList = UserMsgDb.SelectAllBystate(MsgState);
		    		UserMsgDb.CloseDB();
		    		Log.v("消息状态", String.valueOf(MsgState));
		    		if(UserMsgList.size() == 0)
		    			mHandler.sendEmptyMessage(EventSign.NoRecord);
		    		else{
		    			mHandler.sendEmptyMessage(EventSign.LoadComplete);
		    			for(UserMsg userMsg: UserMsgList){
		    				Message msg = Message.obtain();
							msg.what = EventSign.LoadSuccess;
							msg.obj = userMsg;
							mHandler.sendMessage(msg);
							// Pauses 80 ms between rows so they appear one by one; for 10 messages
							// posting takes about 800 ms. An interrupt or any other exception ends
							// the loop and is only logged.
							Thread.sleep(80);
		    			}
		    		}
		    	}catch (Exception e) { 
		    		Log.d("BindMyMsg_NoRead_View.java - LoadData", e.getMessage());
		    	} 
		    } 
		}; 
		new Thread(runAble).start(); 
	}
	
	/**
	 * Builds one list row for a message and wires its click and long-click listeners; the handler
	 * adds it to ScrollViewMain. The fade-in is started here, before the row is attached.
	 */
	private View FillRowView(final UserMsg UserMsg1){
		View RowView = View.inflate(context, R.layout.list_row_msg, null);
		final TextView TextView_Title = (TextView)RowView.findViewById(R.id.Title);
		TextView_Title.setText(UserMsg1.f_title);
		final TextView TextView_Content = (TextView)RowView.findViewById(R.id.content);
		TextView_Content.setText(UserMsg1.f_content);
		final TextView TextView_time = (TextView)RowView.findViewById(R.id.time);
		TextView_time.setText(function.getShortTime(UserMsg1.f_create_date));
		final ImageView image_radio = (ImageView)RowView.findViewById(R.id.image_radio);
		final LinearLayout Row = (LinearLayout)RowView.findViewById(R.id.Row);
		// The tag is the message id as a string, the same form stored in Select_IDList and looked
		// up when deleting.
		RowView.setTag(String.valueOf(UserMsg1.zntzid));
		Row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In normal mode a click opens the detail screen with the message serialized by
				// Gson under the extra UserMsgJson. In selection mode it toggles the row's id in
				// Select_IDList and swaps the radio image between bg5, unselected, and bg6,
				// selected.
				if(IsSelectState == 0){
					Gson gson = new Gson();
					String UserMsgJson = gson.toJson(UserMsg1);
					Intent intent = new Intent();
					intent.setClass(context, MyMsgDetailActivity.class);
					intent.putExtra("UserMsgJson", UserMsgJson);
				   	context.startActivity(intent);
				   	// For MsgState 1 the row's parent is hidden once opened; it stays in the list,
				   	// but select-all skips it.
				   	if(MsgState == 1)
				   		((View)Row.getParent()).setVisibility(View.GONE);
				}else{
					if(Select_IDList.contains(String.valueOf(UserMsg1.zntzid))){
						image_radio.setBackgroundResource(R.drawable.bg5);
						Select_IDList.remove(String.valueOf(UserMsg1.zntzid));
					}else{
						image_radio.setBackgroundResource(R.drawable.bg6);
						Select_IDList.add(String.valueOf(UserMsg1.zntzid));
					}
				}
			}
		});
		Row.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Entering selection mode installs fresh cancel and select-all listeners each
				// time; a long-press while already selecting does nothing here.
				if(IsSelectState != 1){
					GotoManageState();
					button_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GotoNomalState();
						}
					});
					Button_SelectAll.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LinearLayout ScrollViewMain = (LinearLayout)MainContain.findViewById(R.id.ScrollViewMain);
							// The select-all button toggles on its own label. While the label
							// holds the select-all text, every visible row is marked and its id
							// added once; otherwise every row is unmarked and the list emptied.
							if(Button_SelectAll.getText().toString().contains("全选")){
								for(int i = 0; i< ScrollViewMain.getChildCount(); i++){
									View rowView = ScrollViewMain.getChildAt(i);
									// Only the rows shown are selected, not those hidden after
									// being opened or deleted.
									if(rowView.getVisibility() != View.VISIBLE)
										continue;
									ImageView ImageView_radio = (ImageView)rowView.findViewById(R.id.image_radio);
									ImageView_radio.setBackgroundResource(R.drawable.bg6);
									String ID = rowView.getTag().toString();
									Log.d("ID", ID);
									if(!Select_IDList.contains(ID))
										Select_IDList.add(ID);
									Button_SelectAll.setText("全不选");
								}
							}else{
								for(int i = 0; i< ScrollViewMain.getChildCount(); i++){
									View rowView = ScrollViewMain.getChildAt(i);
									ImageView ImageView_radio = (ImageView)rowView.findViewById(R.id.image_radio);
									ImageView_radio.setBackgroundResource(R.drawable.bg5);
									Select_IDList.clear();
								}
								Button_SelectAll.setText("全选");
							}
						}
					});
				}
				// Returning false leaves the long-press unconsumed.
				return false;
			}
		});
		Animation translateAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		RowView.startAnimation(translateAnimation);
		return RowView;
	}
	
	/**
	 * Switches to selection mode: shows the delete button and every row's radio image, and swaps
	 * the top bar for the selection bar. It expects ScrollViewMain to exist, which holds once rows
	 * have been added.
	 */
	private void GotoManageState(){
		IsSelectState = 1;
		button_bottom_1.startAnimation(bottomInAnimation);
		button_bottom_1.setVisibility(View.VISIBLE);
		LinearLayout ScrollViewMain = (LinearLayout)MainContain.findViewById(R.id.ScrollViewMain);
		for(int i = 0; i< ScrollViewMain.getChildCount(); i++){
			ImageView image_radio = (ImageView)ScrollViewMain.getChildAt(i).findViewById(R.id.image_radio);
			image_radio.startAnimation(fadeInAnimation);
			image_radio.setVisibility(View.VISIBLE);
		}
		TopLayout.setVisibility(View.GONE);
		SelectCtrlLayout.setAnimation(fadeInAnimation);
		SelectCtrlLayout.setVisibility(View.VISIBLE);
		// Consumes touch events delivered to the root view itself while selecting; GotoNomalState
		// replaces this with a listener that returns false.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	/**
	 * Public so the owner can leave selection mode. It resets every radio image to bg5, hides
	 * them, restores the top bar and clears both the selection and the select-all label. Like
	 * GotoManageState, it needs the scroll container to be present.
	 */
	public void GotoNomalState(){
		IsSelectState = 0;
		button_bottom_1.startAnimation(bottomOutAnimation);
		button_bottom_1.setVisibility(View.GONE);
		LinearLayout ScrollViewMain = (LinearLayout)MainContain.findViewById(R.id.ScrollViewMain);
		for(int i = 0; i< ScrollViewMain.getChildCount(); i++){
			ImageView image_radio = (ImageView)ScrollViewMain.getChildAt(i).findViewById(R.id.image_radio);
			image_radio.setBackgroundResource(R.drawable.bg5);
			image_radio.startAnimation(fadeOutAnimation);
			image_radio.setVisibility(View.GONE);
		}
		TopLayout.setAnimation(fadeInAnimation);
		TopLayout.setVisibility(View.VISIBLE);
		SelectCtrlLayout.setVisibility(View.GONE);
		Button_SelectAll.setText("全选");
		Select_IDList.clear();
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}
}
