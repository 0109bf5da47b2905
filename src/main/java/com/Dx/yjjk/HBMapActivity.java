/*
 * Shows a list of points of interest, passed in as JSON, as markers on a MapABC map centred on the
 * user's saved position, and optionally opens a route dialog to the first point. onCreate parses
 * the intent extras and then builds the map, the my-location layer and the marker overlay, in that
 * order. A main-thread handler takes work posted from other threads: the first location fix moves
 * the map to the user, and reverse-geocode results arrive from a worker thread that each onResume
 * starts. Location updates run only between onResume and onPause.
 */
package com.Dx.yjjk;

import HaoBaiMapClass.MyPoiOverlay;
import HaoBaiMapClass.RouteSearch;

import LBS.Model.Poi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.function;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.MapAbcException;
import com.mapabc.mapapi.core.PoiItem;
import com.mapabc.mapapi.geocoder.Geocoder;
import com.mapabc.mapapi.map.MapActivity;
import com.mapabc.mapapi.map.MapController;
import com.mapabc.mapapi.map.MapView;
import com.mapabc.mapapi.map.MyLocationOverlay;
import com.mapabc.mapapi.map.PoiOverlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HBMapActivity extends MapActivity {

	public MapView mMapView;
	public MapController mMapController;
	public MyLocationOverlay mLocationOverlay;// 我的位置的图层
	public PoiOverlay poiOverlay;
	public GeoPoint point;
	Activity Context = this;
	private String Moden = "";
	/**
	 * Parsed in onCreate from the "PoiListJsonData" extra, and InitPoiOverlay needs it to be a
	 * list. Each entry's coord holds "latitude,longitude".
	 */
	private List<Poi> PoiList=null;
	private RouteSearch RS; 

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The extras are read before super.onCreate because the init steps below depend on
		// PoiList.
		String PoiListJsonData= getIntent().getStringExtra("PoiListJsonData");
		Gson gson = new Gson();  
		
		PoiList= gson.fromJson(PoiListJsonData, new TypeToken<List<Poi>>(){}.getType()); 
		Moden = getIntent().getStringExtra("Moden");
		setCachInInstalledPackage(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hbmap);

		InitMapView(); // 初始化个性划地图
		InitMyLocationOverlay();// 初始化'我的位置'图层
		InitPoiOverlay();//加载所搜索周边列表
		
		// The route dialog is set up only when the "Moden" extra is exactly "RouteSearch". Any
		// other value, or no extra, shows just the markers.
		if(Moden!=null && Moden.equals("RouteSearch")){
			GetRouteSearch();
		}
		
	}

	private void GetRouteSearch(){
		// The dialog is opened 300 ms later through a handler on the main thread, not from inside
		// onCreate. It targets only the first POI in the list.
		new Handler().postDelayed(new Runnable(){  
		public void run() {  
		    if(PoiList!=null && PoiList.size()>0){
				Poi Poi1 = PoiList.get(0);
				String Name=Poi1.name;
				String[] Local = Poi1.coord.split(",");
				String CentX = Local[1];// 经度
				String CentY = Local[0];// 纬度
				// A coordinate is turned into integer micro-degrees, so a latitude of 25.5 becomes
				// 25500000. The cast truncates, so the seventh decimal place and beyond are
				// dropped.
				GeoPoint GP = new GeoPoint((int)(Double.parseDouble(CentY)*1E6), (int)(Double.parseDouble(CentX)*1E6));
		    	RS = new RouteSearch(Context, Name, GP);
		    	RS.ShowRouteSearchDialog();
		    }
		}  
		}, 300);  
	}
	private Handler handler = new Handler() {
		// 在这个方法里面接收子线程向主线程传递过来的数据并进行操作
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 1002 is sent only by the runOnFirstFix callback. Going through this handler
			// makes animateTo run on the main thread.
			case 1002:
				// 定位后，移动到我的位置
				mMapController.animateTo(mLocationOverlay.getMyLocation());
				break;
			case EventSign.GeoCodeResult_OK:
				// 只取第一个地址
				Iterator<Address> iterator = ((List<Address>) msg.obj).iterator();
				if (iterator.hasNext()) {
					Address addres = iterator.next();
					String str = addres.getPremises() + ":";
					str = str + addres.getAdminArea();
					if (addres.getLocality() != null) {
						str = str + addres.getLocality();
					}
					if (addres.getSubLocality() != null) {
						str = str + addres.getSubLocality();
					}
					str += addres.getFeatureName() + "附近";
					final String String = "您在：" + str.replace("Cross:", "");
					
				}
				break;
			}
		}
	};

	private void InitMapView() {
		mMapView = ((MapView) this.findViewById(R.id.HbMapView));
		mMapView.setBuiltInZoomControls(true);//缩放
		mMapController = mMapView.getController();
		
		//获取我的位置
		String Localtion = MyPreferences.GetMyLocaltion(Context, "102.7122510000,25.0406090000");
		// The saved location is stored as "longitude,latitude", so index 0 is X. This is the
		// reverse of the POI coord order.
		String[] Local = Localtion.split(",");
		String MyCentX = Local[0];// 经度
		String MyCentY = Local[1];// 纬度
		point = new GeoPoint(
				(int)(Double.parseDouble(MyCentY)*1E6), 
				(int)(Double.parseDouble(MyCentX)*1E6));
		
		mMapController.setCenter(point);
		mMapController.setZoom(12);
	}
	
	
	private void InitMyLocationOverlay() {
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		// 放置我的位置Marker
		mLocationOverlay.enableCompass();
		// 在mapView中添加，系统自动进行我的位置的绘制
		mMapView.getOverlays().add(mLocationOverlay);
		// The fix callback does not move the map itself. It posts message 1002 so the handler does
		// the move.
		mLocationOverlay.runOnFirstFix(new Runnable() {// 首次定位完成
			public void run() {
				handler.sendMessage(Message.obtain(handler, 1002));
			}
		});
	}
	
	public void GotoMyLocal(){
		GeoPoint MyGeoPoint=mLocationOverlay.getMyLocation();	
		function.makeText(Context, MyGeoPoint.getlongLongitudeE6()+","+MyGeoPoint.getlongLatitudeE6());
	}
	
	private void InitPoiOverlay() {
		List<PoiItem> poiItems =new ArrayList<PoiItem>();
		// Each POI gets its own PoiItem at its parsed GeoPoint.
		for (Poi Poi1 : PoiList) {
			String[] Local = Poi1.coord.split(",");
			String CentX = Local[1];// 经度
			String CentY = Local[0];// 纬度
			GeoPoint GP = new GeoPoint(
				(int)(Double.parseDouble(CentY)*1E6), 
				(int)(Double.parseDouble(CentX)*1E6));	
			// The distance string is multiplied by 100 and cut at the decimal point to give an
			// integer. For example "1.234" becomes 123.4, then "123".
			String Distance =String.valueOf(Double.parseDouble(Poi1.distance)*100);
			Distance =Distance.substring(0,Distance.indexOf("."));
			
			PoiItem poiItem = new PoiItem(Poi1.poiid, GP, Poi1.name, Poi1.addr);
			poiItem.setDistance(Integer.parseInt(Distance));
			poiItem.setTel(Poi1.tel);
			poiItem.setTypeCode(Poi1.featcode);
			poiItem.setTypeDes(Poi1.subject);
			poiItem.setPoint(GP);

			poiItems.add(poiItem);

		}
		// When there is at least one item, the map zooms to 13 and pans to the first item. Any
		// earlier overlay is removed before the new one is added, and the popup for item 0 is
		// opened.
		if (poiItems != null && poiItems.size() > 0) {
			mMapController.setZoom(13);
			mMapController.animateTo(poiItems.get(0).getPoint());
			if (poiOverlay != null) {
				poiOverlay.removeFromMap();
			}
			Drawable drawable = getResources().getDrawable(
					R.drawable.lt_marker_default);
			// 我自己的 类
			poiOverlay = new MyPoiOverlay(Context, drawable, poiItems);
			poiOverlay.addToMap(mMapView);
			poiOverlay.showPopupWindow(0);
			mMapView.invalidate();
		}
	}

	/*************
	 * 个人行动路线就、地图引导路线回调函数
	 * 
	 * */
	@Override    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are passed straight to RS. RS is assigned only in GetRouteSearch, so this
		// expects the route dialog to have been created.
		RS.onActivityResult(requestCode, resultCode, data);
	}

	private Geocoder coder;

	public void getAddress(final double mlat, final double mLon) {
		// The lookup runs on its own thread. Each lookup hands its own result to the handler in the
		// message.
		coder = new Geocoder(Context, getString(R.string.hb_maps_api_key));
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// Up to 3 addresses are requested. A null or empty result sends no message,
					// and a MapAbcException sends GeoCodeResult_Fail with no payload.
					List<Address> address = coder.getFromLocation(mlat, mLon, 3);
					if (address != null && address.size() > 0) {
						handler.sendMessage(Message.obtain(handler, EventSign.GeoCodeResult_OK, address));// 地址反编译成功
						Log.d("getAddress", "ok");
					}
				} catch (MapAbcException e) {
					handler.sendMessage(Message.obtain(handler, EventSign.GeoCodeResult_Fail));// 地址反编译失败
					Log.d("getAddress", e.getErrorMessage());
				}
			}
		});
		t.start();
	}

	@Override
	protected void onPause() {
		// Location updates stop on pause and start again in onResume, so the overlay only tracks
		// the user while the activity is visible.
		mLocationOverlay.disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mLocationOverlay.enableMyLocation();
		super.onResume();
		// Every resume starts a new geocode thread for this fixed coordinate pair.
		getAddress(25.046989, 102.719630);
	}
}
