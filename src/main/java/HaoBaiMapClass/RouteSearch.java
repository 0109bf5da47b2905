/*
 * Runs the route-planning dialog shown over the host map screen and draws the chosen route on its
 * map. The user fills a start and an end from the current location, a map tap or a pick list, then
 * presses bus or car search and picks a mode from a list. Control passes from the button listener
 * through DoRouteSearch, startSearchResult, endSearchResult and ShowSelectRouteModeDialog. A pick
 * list can interrupt this chain, and the host must pass its results to onActivityResult to resume
 * it. All steps share the start and end name and point fields plus mode and modeStr, and a worker
 * thread reports back through mHandler.
 */
package HaoBaiMapClass;

import LBS.Model.Poi;

import MyDialog.MyDialog_2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.function;
import com.Dx.yjjk.HBMapActivity;
import com.Dx.yjjk.PoiListActivity;
import com.Dx.yjjk.R;
import com.google.gson.Gson;
import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.MapAbcException;
import com.mapabc.mapapi.map.MapActivity;
import com.mapabc.mapapi.map.MapView;
import com.mapabc.mapapi.map.Overlay;
import com.mapabc.mapapi.map.RouteMessageHandler;
import com.mapabc.mapapi.map.RouteOverlay;
import com.mapabc.mapapi.route.Route;

import java.util.List;

/**
 * 路径类
 */
public class RouteSearch {
	
	/**
	 *  1、设置起点
	 *  
	 *  2、设置终点
	 *  3、搜索结果
	 *   
	 *   标准启动，确认路线(不回调参数)
	 *   输出规划的路线图和相关路线数据
	 *   
	 * */
	private  View DialogView	;
	/**
	 * RouteSearchDialog is built once in the constructor and is only hidden and shown again
	 * afterwards, so its fields keep their text; LoadingDialog and SelectRouteModeDialog are built
	 * anew each time they are needed.
	 */
	private  MyDialog_2 RouteSearchDialog,LoadingDialog,SelectRouteModeDialog;
	//起点名称及起点坐标
	private String strStart;
	/**
	 * Stays null until my location, a map tap, a pick-list result or a swap sets it; while it is
	 * null, startSearchResult always opens the pick list for the start.
	 */
	private GeoPoint startPoint = null;
	//终点名称及终点坐标
	private String strEnd;
	private GeoPoint endPoint = null;
	/**
	 * These two labels are what the start and end checks compare the field text against, so a
	 * field still showing one of them counts as already resolved to its stored point.
	 */
	private String MyLocalStr = "我的位置";
	private String MapPointStr="地图上的点";
	//路线图标起点和终点
	private ImageView Nav_StartImg;
	private ImageView Nav_EndImg;
	
	/**
	 * Gets added to the map's overlays by both set-point buttons, and it is what turns a map tap
	 * into a start or end point.
	 */
	private MapPointOverlay overlay;
	
	private Activity activity;
	private Context context;
	/**
	 * The same object as context, cast a second time so the code can reach the location overlay
	 * and the map view.
	 */
	private HBMapActivity HBMapActivity;
	
	/**
	 * Written by the worker thread in searchRouteResult before it posts message 2002, and read by
	 * the handler for that message, which draws only the first route.
	 */
	private List<Route> routeResult;	//计算返回方案
	
	
	/** 选点类型 */
	private String poiType = "";
	
	/**
	 *  路线的默认启动，是使用公交车
	 *  modeStr，是用来实现路线搜索方式的方法自动调用哪个mode组
	 * */
	private String modeStr="Bus";
	
	//路线搜索方式
	private int mode = 0;
	private int SearchDirection = EventSign.ToTargetAddr;
	
	/**
	 * Holds the route currently drawn, so that the next successful search can remove it from the
	 * map before adding its replacement.
	 */
	private RouteOverlay routeOverlay;
	
	/**绑定赋值的变量*/
	EditText editText_beginPoint,EditText_endPoint;
	ImageView imageView_setBeginPoint,ImageView_setEndPoint,imageView_SearchBus,imageView_SearchNav,imageView_ChangeRoute;
	LinearLayout layout_beginpoint,layout_endpoint;
	
	/**
	 * Lets MapPointOverlay react to taps; a set-point button sets it to true, and clicking the
	 * popup that confirms a point sets it back to false.
	 */
	private boolean OnTapAble = false;
	
	/**
	 * The context must be an Activity that is also HBMapActivity, and the route drawing later
	 * casts it to MapActivity as well; any other context throws ClassCastException at these casts.
	 * The dialog is created here but is not shown.
	 */
	public RouteSearch(Context context){
		this.context = context;
		this.activity=(Activity)context;
		this.HBMapActivity = (HBMapActivity)context;
		this.overlay =this.new MapPointOverlay();
		
		//显示对话框
		RouteSearchDialog = new MyDialog_2(context,R.style.lbs_route_dialog,R.layout.route_search_dialog,((Activity)context).getWindowManager());
	}
	
	//带有默认值
	public  RouteSearch(Context context, String TargetName ,GeoPoint TargetGeoPoint){
		// Presets the end name and point; GetTargetLocal copies the name into the end field when
		// the dialog is shown, and the preset point lets endSearchResult skip the pick list.
		this(context);
		strEnd = TargetName;
		endPoint = TargetGeoPoint;
	}
	
	

	/**
	 * The steps must run in this order: the dialog view exists only after show(), BindControl
	 * needs that view, and the two fill-in calls need the bound fields. Each call binds the
	 * listeners again and resets the start to my location.
	 */
	public void ShowRouteSearchDialog() {
		//显示选择路径的对话框
		RouteSearchDialog.SetAnimationInResID(R.anim.dialog_push_right_in);
		RouteSearchDialog.SetAnimationOutResID(R.anim.dialog_push_left_out);
		RouteSearchDialog.SetGravity(Gravity.TOP);
		RouteSearchDialog.show();
		DialogView = RouteSearchDialog.GetDialogView();
		
		//绑定控件和事件
		BindControl();
		
		//获取我的位置
		this.GetMyLocal("Start");
		
		//获取目标的位置
		this.GetTargetLocal();
		
	}
	/**
	 * 绑定控件
	 * */
	private void BindControl(){
		/**绑定控件和事件*/
		editText_beginPoint = (EditText) DialogView.findViewById(R.id.editText_beginPoint);
		// Marks the focused field by giving its parent the pressed background and the other
		// field's parent the normal one; the end field is bound further down, which is in time
		// because focus changes only come later.
		editText_beginPoint.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					((View)editText_beginPoint.getParent()).setBackgroundResource(R.drawable.lt_poi_btn_pressed);
					((View)EditText_endPoint.getParent()).setBackgroundResource(R.drawable.lt_poi_btn_normal);
				}
			}
		});
		
		editText_beginPoint.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the field's normal handling, so focus and
				// the cursor still work.
				return false;
			}
		});
		
		editText_beginPoint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		EditText_endPoint = (EditText) DialogView.findViewById(R.id.EditText_endPoint);
		EditText_endPoint.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					((View)editText_beginPoint.getParent()).setBackgroundResource(R.drawable.lt_poi_btn_normal);
					((View)EditText_endPoint.getParent()).setBackgroundResource(R.drawable.lt_poi_btn_pressed);
				}
			}
		});
		
		// All five buttons share myOnClickListener, which tells them apart by view id.
		imageView_ChangeRoute = (ImageView) DialogView.findViewById(R.id.imageView_ChangeRoute);
		imageView_ChangeRoute.setOnClickListener(myOnClickListener);
		
		imageView_setBeginPoint = (ImageView) DialogView.findViewById(R.id.imageView_setBeginPoint);
		imageView_setBeginPoint.setOnClickListener(myOnClickListener);
		ImageView_setEndPoint = (ImageView) DialogView.findViewById(R.id.ImageView_setEndPoint);
		ImageView_setEndPoint.setOnClickListener(myOnClickListener);
		imageView_SearchBus = (ImageView) DialogView.findViewById(R.id.imageView_SearchBus);
		imageView_SearchBus.setOnClickListener(myOnClickListener);
		imageView_SearchNav = (ImageView) DialogView.findViewById(R.id.imageView_SearchNav);
		imageView_SearchNav.setOnClickListener(myOnClickListener);
		
		layout_beginpoint = (LinearLayout) DialogView.findViewById(R.id.layout_beginpoint);
		layout_endpoint = (LinearLayout) DialogView.findViewById(R.id.layout_endpoint);
	}
	

	
	/**
	 * 获取我的位置
	 * */
	private void GetMyLocal(String Label){
		//获取我的位置
		GeoPoint MyGeoPoint = HBMapActivity.mLocationOverlay.getMyLocation();
		// "Start" fills the start field; any other label fills the end field.
		if(Label.equals("Start")){
			strStart = MyLocalStr;
			startPoint = MyGeoPoint;
			editText_beginPoint.setText(strStart.toString());
			editText_beginPoint.selectAll();
		}
		else{
			strEnd = MyLocalStr;
			endPoint = MyGeoPoint;
			EditText_endPoint.setText(strEnd);
			EditText_endPoint.selectAll();
		}
	}
	
	//获取目标的位置
	private void GetTargetLocal(){
		
		EditText_endPoint.setText(strEnd);
		
	}
	
	
	
	/**
	 * Only checks that both fields are non-blank. Since the text is trimmed, a field holding only
	 * spaces is rejected with a toast and no search starts.
	 */
	private void DoRouteSearch(){
		String editText_beginPoint = this.editText_beginPoint.getText().toString().trim();
		String editText_EndPoint =this.EditText_endPoint.getText().toString().trim();

		//检查起点
		if(editText_beginPoint==null || editText_beginPoint.length()==0){
			function.makeText(activity, "请选择起始点");
			
			return;
		}
		//检查终点
		if(editText_EndPoint==null || editText_EndPoint.length()==0){
			function.makeText(activity, "请选择终点");
			return;
		}
		//搜索结果
		this.startSearchResult();
		
	}
	
	
	/**
	 * 1、首先检查起点
	 * */
	public void startSearchResult(){
		
		String editText_beginPoint = this.editText_beginPoint.getText().toString().trim();
		// The typed start text is accepted only if startPoint is set and the text still equals one
		// of the known labels. Any other text is treated as a keyword for the point picker, and
		// the chain resumes in onActivityResult with code ForSelectPoi_Start.
		if(this.startPoint != null && 
			(editText_beginPoint.equals(MyLocalStr)|| editText_beginPoint.equals(MapPointStr)|| editText_beginPoint.equals(strEnd) || editText_beginPoint.equals(strStart))
		  )
		{
			this.endSearchResult();
		}
		else
		{
			//通过选择面板选择点
			Intent intent = new Intent();
			// The pick list opens in select mode with the typed text as its search keyword. For
			// example, typing "abc" opens it searching "abc", and the choice comes back through
			// the host's onActivityResult.
			intent.setClass(context, PoiListActivity.class);
			intent.putExtra("ActivityMode", EventSign.ActivityMode_Select);
			intent.putExtra("PageTitle", "请选择起始点");
			intent.putExtra("SearchKeyWord", editText_beginPoint);
			intent.putExtra("PoiSelectType", EventSign.SelectAllPoi);
			activity.startActivityForResult(intent, EventSign.ForSelectPoi_Start);
		}
	}
	

	
	/**
	 * 2、首先检查终点
	 * */
	public void endSearchResult(){
		// Swapped or preset names pass this check too. After a swap, the end field shows the old
		// start name, which now equals strEnd, so no pick list opens.
		String editText_EndPoint =this.EditText_endPoint.getText().toString().trim();
		// This is the same rule as for the start field. A matching end point leads straight to the
		// mode list; otherwise the picker returns through code ForSelectPoi_End.
		if(this.endPoint != null && 
				(editText_EndPoint.equals(MyLocalStr)|| editText_EndPoint.equals(MapPointStr)|| editText_EndPoint.equals(strEnd) || editText_EndPoint.equals(strStart))
		  )
		{
			//这里查询结果
			this.ShowSelectRouteModeDialog(this.modeStr);
		}
		else
		{
			//通过选择面板选择点
			Intent intent = new Intent();
			intent.setClass(context, PoiListActivity.class);
			intent.putExtra("ActivityMode", EventSign.ActivityMode_Select);
			intent.putExtra("PageTitle", "请选择终点");
			intent.putExtra("SearchKeyWord", editText_EndPoint);
			intent.putExtra("PoiSelectType", EventSign.SelectAllPoi);
			activity.startActivityForResult(intent, EventSign.ForSelectPoi_End);
		}
	}
	
	
	//获取最好的路线
	//mode=0	//公交（系统推荐）
	//mode=1	//公交（花费最少）
	//mode=2	//公交（换乘次数最少）
	//mode=3	//公交（步行距离最短）
	//mode=4	//公交（乘坐最舒适）
	
	//mode=10	//自驾（系统推荐）
	//mode=11	//自驾（最省钱）
	//mode=12	//自驾（行程距离最短）
	//mode=13	//自驾（避开高速路）
	
	//mode=20	//步行距离
	public void searchRouteResult(final GeoPoint startPoint, final GeoPoint endPoint) {
		
		// Built from the arguments rather than the fields, and captured by the worker thread, so
		// later changes to the fields do not affect a search already running.
		final Route.FromAndTo fromAndTo = new Route.FromAndTo(startPoint, endPoint);
		// Route.calculateRoute runs on a worker thread. Results reach the UI only through mHandler
		// messages: IsLoading before the call, then 2002 for a non-empty list, NoRecord for an empty one,
		// and LoadFail for a null result or a MapAbcException.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {	
					// IsLoading is queued before the calculation, so the handler creates LoadingDialog
					// before any of 2002, LoadFail or NoRecord cancel it.
					mHandler.sendMessage(Message.obtain(mHandler, EventSign.IsLoading));
					
					// Reads mode when the thread runs, which is why RouteModeRow sets mode before
					// it calls this method.
					routeResult = Route.calculateRoute(activity, context.getString(R.string.hb_maps_api_key),fromAndTo, mode);
					if(routeResult!=null){
						if(routeResult.size()>0)
							mHandler.sendMessage(Message.obtain(mHandler, 2002));
						else
							mHandler.sendMessage(Message.obtain(mHandler, EventSign.NoRecord));
					}
					else
					{
						// The handler's LoadFail case calls toString on msg.obj, so this message
						// always carries a string.
						mHandler.sendMessage(Message.obtain(mHandler, EventSign.LoadFail, context.getString(R.string.http_error)));
					}
				} catch (MapAbcException e) {
					Log.d("searchRouteResult", e.getErrorMessage());

					// This message is built without a target; sending it through mHandler delivers
					// it to the same handleMessage as the other messages.
					Message msg = Message.obtain();
					msg.obj = e.getErrorMessage();
					msg.what = EventSign.LoadFail;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();

	}

	/**
	 * Built with no Looper argument, so it binds to the thread that constructed RouteSearch (the
	 * activity's UI thread), and every dialog and map change below runs there.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Removing the old overlay before building the new one means only one route is ever
			// drawn on the map.
			case 2002:
				// 查询成功
				LoadingDialog.cancel();
				// 显示路线图
				Route route = routeResult.get(0);

				if (routeOverlay != null) {
					routeOverlay.removeFromMap(HBMapActivity.mMapView);
				}
				routeOverlay = new RouteOverlay((MapActivity)context, route);
				// 自定义设置路线paint
				Paint carLine = new Paint();
				carLine.setStyle(Paint.Style.STROKE);
				carLine.setColor(Color.rgb(9, 129, 240));
				// An alpha of 180 out of 255 makes the blue line about 70% opaque, so the map
				// stays visible beneath it.
				carLine.setAlpha(180);
				carLine.setStrokeWidth(6.5f);
				carLine.setStrokeJoin(Paint.Join.ROUND);
				carLine.setStrokeCap(Paint.Cap.ROUND);
				carLine.setAntiAlias(true);
				// Bus modes (0-4) get the bus line paint, car modes (10-13) the car line paint, and the
				// foot mode the foot line paint.
				if(mode<10){
					routeOverlay.setBusLinePaint(carLine);
				}
				else if(mode<20){
					routeOverlay.setCarLinePaint(carLine);
				}
				else{
					routeOverlay.setFootLinePaint(carLine);
				}
				
				routeOverlay.registerRouteMessage(new RouteMessageHandler() {

					@Override
					public void onDragBegin(MapView arg0, RouteOverlay arg1,int arg2, GeoPoint arg3) {
					}

					@Override
					public void onDrag(MapView arg0, RouteOverlay arg1,int arg2, GeoPoint arg3) {
					}

					@Override
					public boolean onRouteEvent(MapView arg0, RouteOverlay arg1,int arg2, int arg3) {
						return false;
					}

					// When a route end is dragged, its new start and end replace the stored points
					// and a fresh search runs with the same mode; the result arrives as a new 2002
					// message.
					@Override
					public void onDragEnd(MapView mapView, RouteOverlay overlay,int index, GeoPoint pos) {
						try 
						{
							// These assign the outer class's fields, so a drag also changes the
							// points that a later mode choice searches with.
							startPoint = overlay.getStartPos();
							endPoint = overlay.getEndPos();
							searchRouteResult(startPoint,endPoint);
						} 
						catch (IllegalArgumentException e) 
						{
							routeOverlay.restoreOverlay(HBMapActivity.mMapView);
							overlayToBack(routeOverlay,HBMapActivity.mMapView);
						} 
						catch (Exception e) 
						{
							overlay.restoreOverlay(HBMapActivity.mMapView);
							overlayToBack(routeOverlay,HBMapActivity.mMapView);
						}
					}

					// Here overlay is the parameter, not the MapPointOverlay field of the outer
					// class.
					private void overlayToBack(RouteOverlay overlay,MapView mapView){
						startPoint = overlay.getStartPos();
						endPoint = overlay.getEndPos();
					}
				});

				routeOverlay.addToMap(HBMapActivity.mMapView);

				break;
			// A new LoadingDialog replaces the reference each time; 2002, LoadFail and NoRecord
			// cancel whichever one is current.
			case EventSign.IsLoading:
				function.makeText(activity, "开始搜索路线");
				//显示加载层
				LoadingDialog = new MyDialog_2(context,((Activity)context).getWindowManager());
				LoadingDialog.SetIsShowTitle(false);
				LoadingDialog.setContent(R.layout.myprogressbar_big);
				LoadingDialog.SetMyDialogType(3);
				LoadingDialog.show();
				break;
			case EventSign.LoadFail:
				String error = msg.obj.toString();
				function.makeText(activity, error);
				//隐藏加载层
				LoadingDialog.cancel();
				break;
			case EventSign.NoRecord:
				function.makeText(activity, "没有找到相关记录");
				//隐藏加载层
				LoadingDialog.cancel();
				break;
			}
		}
	};
	
	
	/**
	 * draw only keeps the canvas; all the work is in onTap, and it happens only while OnTapAble is
	 * true.
	 */
	public class MapPointOverlay extends Overlay {
		/**选点气泡*/
		private View popUpView;
		private Canvas canvas;
		
		@Override
		public void draw(Canvas canvas, MapView view, boolean arg2) {
			this.canvas = canvas;
		}
		
		@Override
		public boolean onTap(final GeoPoint point, final MapView view) {
			// A tap removes the previous popup and the marker of the current point type, then puts
			// a fresh popup and marker at the tapped point. The marker of the other type stays
			// where it is.
			if(OnTapAble)
			{
				//先清理所有的view
				if(popUpView!=null)
				{
					view.removeView(popUpView);
				}
				
				if(Nav_StartImg!=null && poiType.equals("startPoint"))
				{
					view.removeView(Nav_StartImg);
				}
				
				if(Nav_EndImg!=null && poiType.equals("endPoint"))
				{
					view.removeView(Nav_EndImg);
				}
				
				//显示气泡
				Point screenPts = new Point();
				view.getProjection().toPixels(point, screenPts);
				
				popUpView = View.inflate(context, R.layout.map_point_action_popup, null);
				TextView textView = (TextView) popUpView.findViewById(R.id.textView_name);
				textView.setText("点击即可选择此点");
				// 81 = 底部居中
				MapView.LayoutParams lp = new MapView.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT, point, 0, -50, 81);
				view.addView(popUpView, lp);
				
				MapView.LayoutParams lp_img = new MapView.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT, point, 0, 0, 81);
				if(poiType.equals("startPoint"))
				{
					Nav_StartImg = new ImageView(context);
					Nav_StartImg.setImageResource(R.drawable.nav_start);
					view.addView(Nav_StartImg,lp_img);
				}
				
				if(poiType.equals("endPoint"))
				{
					Nav_EndImg = new ImageView(context);
					Nav_EndImg.setImageResource(R.drawable.nav_end);
					view.addView(Nav_EndImg,lp_img);
				}
				
				// Confirming keeps the marker on the map, stores the tapped point under the
				// "地图上的点" label so the later checks accept it, disables tapping and shows the
				// search dialog again.
				popUpView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						if(poiType.equals("startPoint"))
						{
							editText_beginPoint.setText("地图上的点");
							editText_beginPoint.selectAll();
							startPoint = point;
							strStart = MapPointStr;
							
							OnTapAble = false;
							RouteSearchDialog.show();
						}
						
						if(poiType.equals("endPoint"))
						{
							EditText_endPoint.setText("地图上的点");
							EditText_endPoint.selectAll();
							endPoint = point;
							strEnd = MapPointStr;
							
							OnTapAble = false;
							RouteSearchDialog.show();
						}
						view.removeView(popUpView);
					}
				});
				
				// Returning false while tapping is disabled leaves the tap to other overlays.
				return super.onTap(point, view);
			}
			
			return false;
			
		}
	}
	
	
	
	
    /**
     * 按钮绑定事件
     * */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		// The set-point cases only hide the dialog, not cancel it, so the fields and their text
		// survive until a map tap is confirmed.
		public void onClick(View v) {
			switch (v.getId()) {
				/**设置起点*/
				case R.id.imageView_setBeginPoint:
					 {
						function.makeText(activity,"在地图上点击您的起点");
						
						 poiType = "startPoint";
								
						//地图添加图层
						HBMapActivity.mMapView.getOverlays().add(overlay);
						
						//改变按钮状态
						((View)imageView_setBeginPoint.getParent()).setBackgroundResource(R.drawable.lt_poi_btn_pressed);
						((View)ImageView_setEndPoint.getParent()).setBackgroundResource(R.drawable.lt_poi_btn_normal);
						
						//隐藏窗口让他获取点
						RouteSearchDialog.hide();
						OnTapAble = true;
					}
					break;
				/**设置终点*/
				case R.id.ImageView_setEndPoint:
					{
						function.makeText(activity, "在地图上点击您的终点");
						
						poiType = "endPoint";
						
						//地图添加图层
						HBMapActivity.mMapView.getOverlays().add(overlay);
						
						//改变按钮状态
						((View)imageView_setBeginPoint.getParent()).setBackgroundResource(R.drawable.lt_poi_btn_normal);
						((View)ImageView_setEndPoint.getParent()).setBackgroundResource(R.drawable.lt_poi_btn_pressed);
						
						//隐藏窗口让他获取点
						RouteSearchDialog.hide();
						OnTapAble = true;
					}
					break;
				/**切换起终点*/
				case R.id.imageView_ChangeRoute:
					{
						//切换起始和目标
						//交换路线
						String C_text = strStart;
						GeoPoint C_Point = startPoint;
						
						strStart = strEnd;
						startPoint = endPoint;
						
						strEnd = C_text;
						endPoint = C_Point;
												
						editText_beginPoint.setText(strStart);
						editText_beginPoint.selectAll();
						
						EditText_endPoint.setText(strEnd);
					}
					break;
				/**公交搜索*/
				case R.id.imageView_SearchBus:
					//公交
					modeStr="Bus";
					DoRouteSearch();
					break;
				/**自驾搜索*/
				case R.id.imageView_SearchNav:
					//自驾
					modeStr="Nav";
					DoRouteSearch();
					break;
			}
		}
	};
	
	/** 展示路线方式选择列表  */
	public void ShowSelectRouteModeDialog(String Type){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// 得到 自定义的dialog 实例
		SelectRouteModeDialog = new MyDialog_2(context, activity.getWindowManager());

		// 设置显示标题
		SelectRouteModeDialog.SetIsShowTitle(true);
		
		// 设置对话框类型
		SelectRouteModeDialog.SetMyDialogType(3);
		
		// 取值
		LinearLayout mydialog_content_main = (LinearLayout)SelectRouteModeDialog.MyDialogMainView.findViewById(R.id.mydialog_content_main);

		// 清空 mydialog_content_main 内容
		if (mydialog_content_main != null) {
			mydialog_content_main.removeAllViews();
		}
		
		if(Type.equals("Bus")){
			//设置title
			SelectRouteModeDialog.setTitle("请选择公交线路方式");
			
			mydialog_content_main.addView(this.RouteModeRow("系统推荐",0), params);
			mydialog_content_main.addView(this.RouteModeRow("换乘次数最少",2), params);
			mydialog_content_main.addView(this.RouteModeRow("步行长度最小",3), params);
			mydialog_content_main.addView(this.RouteModeRow("乘坐最舒适的路线",4), params);
			mydialog_content_main.addView(this.RouteModeRow("花费最少的路线",1), params);
		}
		
		if(Type.equals("Nav")){
			SelectRouteModeDialog.setTitle("请选择自驾线路方式");
			
			mydialog_content_main.addView(this.RouteModeRow("系统推荐",10), params);
			mydialog_content_main.addView(this.RouteModeRow("行驶距离最短的路线",12), params);
			mydialog_content_main.addView(this.RouteModeRow("绕开高速路",13), params);
			mydialog_content_main.addView(this.RouteModeRow("最省钱的路线",11), params);
		}
		
		
		SelectRouteModeDialog.show();
	}
	
	
	/**
	 * The modeStr parameter hides the field and is used only as the row text. A click stores the
	 * row's mode, starts the search with the current points, closes the mode list and hides the
	 * search dialog.
	 */
	public View RouteModeRow(String modeStr,final int _mode){
		View view = View.inflate(context, R.layout.select_item_text3, null);
		TextView name = (TextView) view.findViewById(R.id.Name);
		LinearLayout Row = (LinearLayout) view.findViewById(R.id.Row);
		name.setText(modeStr);
		Row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 获取交通方式
				mode = _mode;
				
				// 搜索线路
				searchRouteResult(startPoint,endPoint);
				
				// 关闭选择路线
				SelectRouteModeDialog.cancel();
				
				//关闭 路线选择对话框
				RouteSearchDialog.hide();
				
			}
		});

		return view;
	}
	
	
	/**
	 * Both branches expect the pick list to put a JSON Poi under "PoiJsonData" whenever it returns
	 * RESULT_OK.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {// 选择起始点回调方法
		switch (requestCode) {
		//起点回调
		case EventSign.ForSelectPoi_Start:
		{		if(resultCode==Activity.RESULT_OK)
				{
					String PoiJsonData = data.getStringExtra("PoiJsonData");	//获取代表数据的字段
					Gson gson=new Gson();
					// Only results for request code ForSelectPoi_Start or ForSelectPoi_End with RESULT_OK are used; any
					// other code or result is ignored. The start callback goes on to check the end
					// point, and the end callback opens the mode list, so the search chain
					// continues from where the picker interrupted it.
					Poi Poi1 = gson.fromJson(PoiJsonData, Poi.class);
					
					strStart = Poi1.name;
			
					//大家往意这里是先y，后x，所以得到的时候，也要先Y后X
					String[] Local = Poi1.coord.split(",");
					String CentX = Local[1];
					String CentY =Local[0];
					startPoint =new GeoPoint(
							(int)(Double.parseDouble(CentY)*1e6),(int)(Double.parseDouble(CentX)*1e6) 
							);
					
					editText_beginPoint.setText(strStart.toString());
					
					//继续搜索终点
					this.endSearchResult();
				}
			}
			break;
		//终点回调
		case EventSign.ForSelectPoi_End:
		{		if(resultCode==Activity.RESULT_OK)
				{
					String PoiJsonData = data.getStringExtra("PoiJsonData");	//获取代表数据的字段
					Gson gson=new Gson();
					Poi Poi1 = gson.fromJson(PoiJsonData, Poi.class);
					
					strEnd = Poi1.name;
			
					//大家往意这里是先y，后x，所以得到的时候，也要先Y后X
					String[] Local = Poi1.coord.split(",");
					// The parsing is the same as in the start branch, so "39.5,116.25" gives the
					// end point GeoPoint(39500000, 116250000).
					String CentX = Local[1];
					String CentY =Local[0];
					endPoint =new GeoPoint(
							(int)(Double.parseDouble(CentY)*1e6),(int)(Double.parseDouble(CentX)*1e6) 
							);
					
					EditText_endPoint.setText(strEnd.toString());
					//继续搜索路线
					this.ShowSelectRouteModeDialog(this.modeStr);
				}
				
			}	
			break;
		}
	}
	
}
