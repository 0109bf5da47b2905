/*
 * Shows the details of one Poi that the caller passes as JSON in the "PoiJsonData" extra. Gson
 * decodes it before any layout work, because the title and all fields are filled from it. Four
 * buttons act on it: a nearby search in PoiSearchActivity, a map view and a route search in
 * HBMapActivity, and the phone dialer. Back returns RESULT_CANCELED.
 */
package com.Dx.yjjk;

import LBS.Model.Poi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PoiDetailsActivity extends Activity {
	Activity Context = this;
	RelativeLayout.LayoutParams LayoutParams;
	private RelativeLayout MainLayout = null;
	private Poi Poi=null;
	String PageTitle="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String PoiJsonData=getIntent().getStringExtra("PoiJsonData");
		Gson gson=new Gson();
		// Decoded before IntiLayout, which reads Poi.name and, through GetPageControl, the other
		// fields.
		Poi =gson.fromJson(PoiJsonData, Poi.class);
		
		setContentView(R.layout.mastpage_1);
		LayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		IntiLayout();
	}
	
	
	private void IntiLayout()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		MainLayout=(RelativeLayout)findViewById(R.id.MastPage_1_Main);
		View activity_poi_details=inflater.inflate(R.layout.activity_poi_details, null);
		MainLayout.addView(activity_poi_details,LayoutParams);
		
		// Given the inflated detail view, so control lookups search only within it.
		GetPageControl(activity_poi_details);
		
	//设置Title
    TextView ActivityTitle = (TextView)findViewById(R.id.ActivityTitle);
    PageTitle=Poi.name;
	// Names longer than 10 characters get a 15 sp title; a 12-character name is shrunk and a
	// 10-character one keeps the layout's size.
	if (PageTitle.length()>10)
	{
		ActivityTitle.setTextSize(15F);
	}
	
	ActivityTitle.setText(PageTitle);
	//返回按钮
	ImageView BackActivity = (ImageView)findViewById(R.id.back_activity);
	BackActivity.setOnClickListener(new View.OnClickListener() {			
  	  public void onClick(View v) {
  		  // The caller sees RESULT_CANCELED when the user leaves through this button.
  		  Context.setResult(Activity.RESULT_CANCELED);
		  Context.finish();
  	  } 
    });	
    ImageView Top_Right_Btn = (ImageView)findViewById(R.id.top_right_btn);
    Top_Right_Btn.setImageResource(R.drawable.getmap2);
    // The top-right button gets a map icon but is hidden, and its click handler does nothing.
    Top_Right_Btn.setVisibility(View.GONE);
    Top_Right_Btn.setOnClickListener(new View.OnClickListener() {						
    	public void onClick(View v) {
    		
    	}
    });		
	
  }
	
	private void GetPageControl(View view)
	{
		TextView TextView_subject = (TextView) view.findViewById(R.id.TextView_subject);
		TextView TextView_name = (TextView) view.findViewById(R.id.TextView_name);
		TextView TextView_addr = (TextView) view.findViewById(R.id.TextView_addr);
		TextView textView_distance = (TextView) view.findViewById(R.id.textView_distance);
		TextView TextView_tel = (TextView) view.findViewById(R.id.TextView_tel);
		ImageView imageView_around = (ImageView) view.findViewById(R.id.imageView_around);
		ImageView imageView_viewmap = (ImageView) view.findViewById(R.id.imageView_viewmap);
		ImageView imageView_route = (ImageView) view.findViewById(R.id.imageView_route);
		ImageView imageView_call = (ImageView) view.findViewById(R.id.imageView_call);
		TextView_subject.setText(Poi.subject);
		TextView_name.setText(Poi.name);
		TextView_addr.setText(Poi.addr);
		// The distance is shown as received with a unit suffix appended.
		textView_distance.setText(Poi.distance+"米");

		// With a null or empty tel, the phone row's parent is hidden and the call button is
		// disabled, so the dial handler below cannot run.
		if (Poi.tel != null && !Poi.tel.equals("") )
		{
			TextView_tel.setText(Poi.tel);
		}else
		{
			((View)TextView_tel.getParent()).setVisibility(View.GONE);
			imageView_call.setEnabled(false);
		}
		
		imageView_around.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes the coord and name as they are, to search around this place.
				intent.putExtra("PoiLocal", Poi.coord);
				intent.putExtra("PoiName", Poi.name);
				intent.setClass(Context, PoiSearchActivity.class);
                startActivity(intent);
			}
		});
		
		imageView_route.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Context, HBMapActivity.class);
				// HBMapActivity reads a JSON list, so the single Poi is wrapped in a one-item
				// list.
				List<Poi> PoiList=new ArrayList<Poi>();
				PoiList.add(Poi);

				Gson gson=new Gson();
				String PoiListJsonData = gson.toJson(PoiList);
				intent.putExtra("PoiListJsonData", PoiListJsonData);
				// This extra is the only thing that sets the route request apart from the view-map
				// handler below.
				intent.putExtra("Moden", "RouteSearch");
				startActivity(intent);
			}
		});
		
		imageView_call.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				Uri uri = Uri.parse("tel:"+Poi.tel);
			    Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			}
		});
		
		// Sends the same one-item list as the route handler but without a Moden extra.
		imageView_viewmap.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Context, HBMapActivity.class);
				List<Poi> PoiList=new ArrayList<Poi>();
				PoiList.add(Poi);
				
				Gson gson=new Gson();
				String PoiListJsonData = gson.toJson(PoiList);
				intent.putExtra("PoiListJsonData", PoiListJsonData);

				startActivity(intent);
			}
		});

	}
	
}
