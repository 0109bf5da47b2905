/*
 * Builds an expandable two-level category list from the bundled XML resource classlist, and starts
 * a place search when a second-level entry is tapped. A worker thread parses the resource and
 * posts one message per Cla1 element to mHandler. mHandler first swaps the progress view for the
 * scroll container, then adds each top-level row with its Cla2 children on the UI thread.
 * Top-level rows act as an accordion keyed by their Code tag. A child tap records the keyword in
 * search history before opening PoiListActivity with the category and PoiLocal.
 */
package com.Dx.yjjk;

import Model.SearchHistory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.function;

import java.io.InputStream;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import LBSDb.SearchHistoryDbManage;

public class BindPoiClassView {
	
	private View view = null;
	private Context context = null;
	private RelativeLayout MainContain = null;
	/**
	 * Passed unchanged to the search screen as the PoiLocal extra.
	 */
	private String PoiLocal = "";
	RelativeLayout.LayoutParams LayoutParams ;
	
	public BindPoiClassView(View view,String _PoiLocal,Context _context){
		context = _context;
		this.view = view;
		PoiLocal = _PoiLocal;
		LayoutParams = new RelativeLayout.LayoutParams( 
		     			android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// mHandler is a field initializer, so it exists before IntiLayout starts the parsing
		// thread.
		IntiLayout();
	}
	
	private void IntiLayout(){
		MainContain = (RelativeLayout)view.findViewById(R.id.content_Main);
		View LoadingActivity = View.inflate(context, R.layout.myprogressbar_big, null);
		// The progress view stays until message LoadComplete replaces it with the scroll container.
		MainContain.addView(LoadingActivity,LayoutParams);
		LoadData();
	}
	
	private void LoadData(){
		Runnable runAble = new Runnable() { 
		    @Override 
		    public void run() { 
		    	try{
		    		// The stream is closed in the finally block whether or not parsing succeeds.
		    		InputStream is = context.getResources().openRawResource(R.raw.classlist);
		    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc;
					try {
						doc = builder.parse(is);
					} finally {
						is.close();
					}
					// getElementsByTagName matches Cla1 elements at any depth, in document order;
					// with none found nothing is posted and the progress view stays.
					NodeList Cla1List = doc.getDocumentElement().getElementsByTagName("Cla1");
					if(Cla1List.getLength() > 0){
						mHandler.sendEmptyMessage(EventSign.LoadComplete);
						for(int i = 0; i< Cla1List.getLength(); i++){
							Message msg = Message.obtain();
							msg.what = EventSign.LoadSuccess;
							// The DOM node itself is handed to the UI thread, where it is only
							// read.
							msg.obj = Cla1List.item(i);
							mHandler.sendMessage(msg);
							// The 80 ms pause between posts lets the categories appear one at a
							// time; an exception ends the loop and is only logged.
							Thread.sleep(80);
						}
					}
		   	 	}catch (Exception e) { 
		   	 		Log.d("BindPoiClassView.java - FillView", e.getMessage());
		   	 	} 
		    } 
		}; 
		new Thread(runAble).start(); 
	}
	
	private Handler mHandler =new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// nothing to show: show the empty view
				case EventSign.NoRecord:
					MainContain.removeAllViews();
					View NoRecordView = View.inflate(context, R.layout.no_record, null);
					MainContain.addView(NoRecordView, LayoutParams);
					break;
					
				// replace the progress view with the scroll container
				case EventSign.LoadComplete:
					MainContain.removeAllViews();
					View Sroll_View = View.inflate(context, R.layout.scroll_view, null);
					MainContain.addView(Sroll_View,LayoutParams);
					break;
					
				// add one top-level category with its children
				case EventSign.LoadSuccess:	
					Node Cla1 = (Node)msg.obj;
					FillRow(Cla1);
					break;
			}
		}
	};
	
	/**
	 * Adds one top-level row to ScrollViewMain and returns it so its children can be attached,
	 * which needs LoadComplete to have been handled. The row's tag is its Code, which the click
	 * listener uses to tell it apart from the others.
	 */
	private View FillView_Cla1(String Name,String Code,String IconPath){
		final LinearLayout ScrollViewMain = (LinearLayout)MainContain.findViewById(R.id.ScrollViewMain);
		View Cla1View = View.inflate(context, R.layout.list_row_icon, null);
		ScrollViewMain.addView(Cla1View, LayoutParams);
		ImageView ImageView_Icon = (ImageView)Cla1View.findViewById(R.id.ImageView_Icon);
		final ImageView ImageView_Group = (ImageView)Cla1View.findViewById(R.id.imageView_Group);
		TextView TextView_Name = (TextView)Cla1View.findViewById(R.id.Name);
		LinearLayout Row = (LinearLayout)Cla1View.findViewById(R.id.Row);
		final LinearLayout ChildrenViewContain = (LinearLayout)Cla1View.findViewById(R.id.ChildrenViewContain);
		
		Bitmap Icon = function.getImageFromAssetFile(context,IconPath);
		ImageView_Icon.setImageBitmap(Icon);
		TextView_Name.setText(Name.toString());
		Cla1View.setTag(Code);
		Row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row is a direct child of the tagged row view, so its parent's tag is this
				// category's Code; the tapped category then toggles between expanded and
				// collapsed.
				View ParentView = (View)v.getParent();
				String CurTag = ParentView.getTag().toString();
				if(ChildrenViewContain.getVisibility() != View.VISIBLE){
					ChildrenViewContain.setVisibility(View.VISIBLE);
					ImageView_Group.setBackgroundResource(R.drawable.lt_expandable_list_group_open);
				}
				else{
					ChildrenViewContain.setVisibility(View.GONE);
					ImageView_Group.setBackgroundResource(R.drawable.lt_expandable_list_group_normal);
				}
				// collapse every other category
				for(int i = 0; i<ScrollViewMain.getChildCount(); i++){
					LinearLayout RowParentView = (LinearLayout)ScrollViewMain.getChildAt(i);
					// Rows sharing the tapped Code are skipped, so two categories with equal Code
					// would both keep their state. Every other row has its children container
					// hidden and its group image reset.
					if(!RowParentView.getTag().toString().equals(CurTag)){
						for(int y = 0; y < RowParentView.getChildCount(); y++){
							View ChildView = RowParentView.getChildAt(y);
							if(ChildView.getId() == R.id.ChildrenViewContain)
								ChildView.setVisibility(View.GONE);
							if(ChildView.getId() == R.id.Row){
								ImageView img = (ImageView)ChildView.findViewById(R.id.imageView_Group);
								img.setBackgroundResource(R.drawable.lt_expandable_list_group_normal);
							}
						}
					}
				}
			}
		});
		return Cla1View;
	}
	
	/**
	 * Adds one child row inside the given top-level row's ChildrenViewContain. The icon is made
	 * INVISIBLE rather than GONE, so it still takes up its layout space, and the group image is
	 * replaced.
	 */
	private void FillView_Cla2(View ParentView,final String Cla2Name,final String Cla2Code){
		LinearLayout ChildrenViewContain = (LinearLayout)ParentView.findViewById(R.id.ChildrenViewContain);
		View Cla2View = View.inflate(context, R.layout.list_row_icon, null);
		ChildrenViewContain.addView(Cla2View, LayoutParams);
		ImageView ImageView_Icon = (ImageView)Cla2View.findViewById(R.id.ImageView_Icon);
		ImageView ImageView_Group = (ImageView)Cla2View.findViewById(R.id.imageView_Group);
		TextView TextView_Name = (TextView)Cla2View.findViewById(R.id.Name);
		LinearLayout Row = (LinearLayout)Cla2View.findViewById(R.id.Row);
		LinearLayout ChildrenViewContainLayout = (LinearLayout)Cla2View.findViewById(R.id.ChildrenViewContain);
		
		ImageView_Icon.setVisibility(View.INVISIBLE);
		ImageView_Group.setBackgroundResource(R.drawable.preference_right_jt);
		TextView_Name.setText(Cla2Name.toString());
		Cla2View.setTag(Cla2Code);
		Row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap upserts the keyword into search history. An existing entry only gets its
				// time updated; otherwise a new one is stored with the category code and the
				// current timestamp, and then the database is closed.
				SearchHistoryDbManage SearchHistoryDb = new SearchHistoryDbManage(context);
				// single quotes are doubled so the name stays inside the SQL literal
				if(SearchHistoryDb.GetRsCount("KeyWord='"+Cla2Name.replace("'", "''")+"'")>0)
					SearchHistoryDb.UpdateWtime(Cla2Name);
				else{
					SearchHistory SearchHistory1 = new SearchHistory();
					SearchHistory1.KeyWord = Cla2Name;
					SearchHistory1.ClaCode = Cla2Code;
					SearchHistory1.wtime = function.GetTimestamp(new Date());
					SearchHistoryDb.Insert(SearchHistory1);
				}
				SearchHistoryDb.CloseDB();
				// The search screen receives the keyword, the category code, PoiLocal and the
				// SelectRangePoi selection type.
				Intent intent = new Intent();
				intent.putExtra("SearchKeyWord",Cla2Name);
				intent.putExtra("ClaCode",Cla2Code);
				intent.putExtra("PoiLocal",PoiLocal);
				intent.putExtra("PoiSelectType",EventSign.SelectRangePoi);
				intent.setClass(context, PoiListActivity.class);
			   	context.startActivity(intent);
			}
		});	
	}
	
	/**
	 * Reads the name, Code and Icon attributes of one Cla1 element, adds its row, then adds one
	 * child row per direct Cla2 child. Attribute names are matched exactly, and a missing one
	 * stays empty. For example, <Cla1 name="A" Code="1" Icon="a.png"><Cla2 name="B"
	 * Code="11"/></Cla1> gives a row A tagged 1 holding one child B tagged 11.
	 */
	private void FillRow(Node Cla1){
		String Cla1Name = "";
		String Cla1Code = "";
		String Cla1Icon = "";
		NamedNodeMap Attrs = Cla1.getAttributes();
		for(int j = 0; j< Attrs.getLength(); j++){
			Node attr = Attrs.item(j);
			if(attr.getNodeName().equals("name"))
				Cla1Name = attr.getNodeValue();
			if(attr.getNodeName().equals("Code"))
				Cla1Code = attr.getNodeValue();
			if(attr.getNodeName().equals("Icon"))
				Cla1Icon = attr.getNodeValue();
		}
		View Cla1View = FillView_Cla1(Cla1Name,Cla1Code,Cla1Icon);
		NodeList Cla2List = Cla1.getChildNodes();
		// getChildNodes also returns whitespace text nodes, which the Cla2 name check filters out;
		// Cla2Name and Cla2Code are reset for each child.
		for(int k = 0; k<Cla2List.getLength(); k++){
			Node Cla2 = Cla2List.item(k);
			String Cla2Name = "";
			String Cla2Code = "";
			if(Cla2.getNodeName().equals("Cla2")){
				NamedNodeMap Attrs_2 = Cla2.getAttributes();
				 for(int j = 0; j< Attrs_2.getLength(); j++){
					 Node attr = Attrs_2.item(j);
					if(attr.getNodeName().equals("name"))
						Cla2Name = attr.getNodeValue();
					if(attr.getNodeName().equals("Code"))
						Cla2Code = attr.getNodeValue();
				}
				FillView_Cla2(Cla1View,Cla2Name,Cla2Code);
			}
		}
	}
}
