/*
 * Shows a progress view in the content_Main container. On a worker thread it parses the bundled
 * XML resource classlist and walks its Cla1 elements, building one LoadSuccess message per element
 * with an 80 ms pause between them.
 */
package com.Dx.yjjk;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.Dx.yjjk.Class.EventSign;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class BindPoiListView {
	
	private View view = null;
	private Context context = null;
	private RelativeLayout MainContain = null;
	private String PoiLocal = "";
	RelativeLayout.LayoutParams LayoutParams ;
	
	/**
	 * Stores the location string and starts loading at once, so the passed view must already
	 * contain content_Main.
	 */
	public BindPoiListView(View view,String _PoiLocal,Context _context){
		context = _context;
		this.view = view;
		PoiLocal = _PoiLocal;
		LayoutParams = new RelativeLayout.LayoutParams( 
		     			android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		IntiLayout();
	}
	
	private void IntiLayout(){
		MainContain = (RelativeLayout)view.findViewById(R.id.content_Main);
		View LoadingActivity = View.inflate(context, R.layout.myprogressbar_big, null);
		MainContain.addView(LoadingActivity,LayoutParams);
		LoadData();
	}
	
	private void LoadData(){
		Runnable runAble = new Runnable() { 
		    @Override 
		    public void run() { 
		    	try{
		    		// The stream is closed in the finally block even when parsing fails; any
		    		// exception ends the walk and is only logged.
		    		InputStream is = context.getResources().openRawResource(R.raw.classlist);
		    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc;
					try {
						doc = builder.parse(is);
					} finally {
						is.close();
					}
					NodeList Cla1List = doc.getDocumentElement().getElementsByTagName("Cla1");
					if(Cla1List.getLength() > 0){
						for(int i = 0; i< Cla1List.getLength(); i++){
							Message msg = Message.obtain();
							msg.what = EventSign.LoadSuccess;
							msg.obj = Cla1List.item(i);
							// With 20 Cla1 elements the loop takes about 1.6 s.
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

}
