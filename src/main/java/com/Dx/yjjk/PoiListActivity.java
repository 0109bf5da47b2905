/*
 * Shows a paged list of points of interest around a location: a background thread fetches each
 * page, and one Handler on the UI thread draws the results. onCreate reads the search extras and
 * calls LoadingData for page 1. LoadingData builds the query, calls LBS.Poi.SearchPoi and posts
 * state messages, and SendFillViewMsg posts one LoadSuccess per result, then message 200. The
 * handler swaps the full-screen spinner for a scroll view on LoadComplete and appends rows. It
 * shows problems full-screen before a list exists, or in one shared footer row afterwards. Tapping
 * the footer loads the next page, and tapping a row either returns the POI as JSON or opens its
 * details.
 */
package com.Dx.yjjk;

import LBS.Model.Poi;
import LBS.Model.ResponsePoi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.NetWorkState;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PoiListActivity extends Activity {
	
	/**
	 * Alias of the activity itself, so the anonymous listeners, the runnable and the handler can
	 * reach activity methods.
	 */
	Activity Context = this;
	private RelativeLayout MainLayout = null;
	String SearchKeyWord="";
	String ClaCode="";
	ScrollView Sroll_View = null;
	LinearLayout ScrollViewMain=null;
	RelativeLayout.LayoutParams LayoutParams;
	View LoadingView=null;
	/**
	 * Page last requested, counting from 1; the footer tap raises it and the failure cases lower
	 * it again.
	 */
	int CurPage = 1;
	/**
	 * Rows asked for per request; a page with fewer rows than this is taken as the last one.
	 */
	int PageSize = 10;
	// Filled by the loader thread while the map button may read it on the UI thread.
	List<Poi> PoiList = new CopyOnWriteArrayList<Poi>();
	// True from a footer tap until the handler has that page's last message.
	boolean IsLoading = false;
	int ActivityMode = 0;
	String PoiLocal;
	/**
	 * Overwritten in onCreate, so this initial value is only seen before the intent is read.
	 */
	int PoiSelectType = EventSign.SelectRangePoi;
	String PageTitle = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SearchKeyWord = getIntent().getStringExtra("SearchKeyWord");
        ClaCode = getIntent().getStringExtra("ClaCode");
        PoiLocal = getIntent().getStringExtra("PoiLocal");
        ActivityMode = getIntent().getIntExtra("ActivityMode",0);
        // A missing extra gives 0, not the field's SelectRangePoi, so neither type branch in LoadingData
        // adds sid or range.
        PoiSelectType = getIntent().getIntExtra("PoiSelectType",0);
        PageTitle = getIntent().getStringExtra("PageTitle");
        
		setContentView(R.layout.mastpage_1);
		// This single params object is shared by every addView call in the activity.
		LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		IntiLayout();
		LoadingData(1);
    }
    
    private void IntiLayout(){
    	LayoutInflater inflater = LayoutInflater.from(this);
    	MainLayout = (RelativeLayout)this.findViewById(R.id.MastPage_1_Main);

        // The big spinner stays until LoadComplete or a full-screen state message clears
        // MainLayout.
        View LoadingActivity = inflater.inflate(R.layout.myprogressbar_big, null);			
        MainLayout.addView(LoadingActivity, LayoutParams);
        
        TextView ActivityTitle = (TextView)findViewById(R.id.ActivityTitle);
        if(PageTitle!=null&&!PageTitle.equals(""))
        	ActivityTitle.setText(PageTitle);
        else
        	ActivityTitle.setText("周边的" + SearchKeyWord);
        
        ImageView BackActivity = (ImageView)findViewById(R.id.back_activity);
        BackActivity.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Context.setResult(RESULT_CANCELED); 
				Context.finish();
			}
		});
        
        ImageView Top_Right_Btn = (ImageView)findViewById(R.id.top_right_btn);
        Top_Right_Btn.setImageResource(R.drawable.getmap2);
        Top_Right_Btn.setVisibility(View.VISIBLE);
        Top_Right_Btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The map opens only once at least one POI has loaded, and it receives every page
				// loaded so far as one JSON list.
				if(PoiList.size()!=0){
					Intent intent = new Intent();
					intent.setClass(Context, HBMapActivity.class);
					Gson gson = new Gson();
					String PoiListJsonData =gson.toJson(PoiList);
					intent.putExtra("PoiListJsonData", PoiListJsonData);					
					startActivity(intent);
				}
			}
		});
        // Mode ActivityMode_Select is a picker: the map is hidden and tapping a row returns that POI as the
        // result.
        if(ActivityMode==EventSign.ActivityMode_Select){
        	Top_Right_Btn.setVisibility(View.GONE);
        }
        
        // One footer view is created here and moved between pages rather than recreated, so its
        // text and click listener carry over from page to page.
        LoadingView = View.inflate(Context, R.layout.list_row_loading, null);
    }
    
    private void SendFillViewMsg(List<Poi> PoiList){
    	
    	// Rows accumulate in the shared list before any of them are drawn, so the map button can
    	// already see the whole page.
    	this.PoiList.addAll(PoiList);
    	for(int i=0; i<PoiList.size(); i++){
    		 Message msg=Message.obtain(); 
    	     msg.what = EventSign.LoadSuccess; 
    	     msg.obj = PoiList.get(i);
    	     mHandler.sendMessage(msg);
    	     // This runs on the loader thread, so the pause only spaces out the LoadSuccess messages and
    	     // lets rows appear one at a time without blocking the UI.
    	     try { Thread.sleep(80);} catch (InterruptedException e) { e.printStackTrace(); }
    	}
    	// For example, 7 rows against a PageSize of 10 posts NoRecord, which turns the footer into
    	// the "no more" message.
    	if(PoiList.size()<PageSize)
    		mHandler.sendEmptyMessage(EventSign.NoRecord);
    	// When the page came back short, NoRecord has already placed the footer with its "no more"
    	// text, so this message finds it present and does not overwrite that text.
    	mHandler.sendEmptyMessage(200);	
    }
    
    private void LoadingData(final int Page){
		Runnable runAble = new Runnable(){
			@Override
			public void run() {
    			// On the first page no list exists yet, so this only matters for later pages,
    			// where it moves the footer back to the bottom.
    			mHandler.sendEmptyMessage(EventSign.IsLoading);
				try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
				if(!NetWorkState.isNetworkConnected(Context)){
					mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);					
				}
				else{
					// Keeps only the first six digits of the stored area code, so the default
					// 53010000 is sent as 530100.
					String MyAreaCode = String.valueOf(MyPreferences.GetAreaCode(Context, 53010000)).substring(0, 6);
					String Cenx="";
					String Ceny="";
					if(PoiLocal==null||PoiLocal.equals(null)||PoiLocal.equals(""))
					{
						// The stored location is read with x first, the reverse of PoiLocal's
						// order.
						String strMyLocation = MyPreferences.GetMyLocaltion(Context, "102.7122510000,25.0406090000");
						String[] Local=strMyLocation.split(",");
						Cenx=Local[0];
						Ceny=Local[1];
					}else{
						// PoiLocal is stored as "y,x"
						String[] Local=PoiLocal.split(",");
						Cenx=Local[1];
						Ceny=Local[0];
					}
					Log.d("Local",Cenx+","+Ceny);
				    Map<String, String> parmas = new HashMap<String, String>();
				    parmas.put("city", MyAreaCode);
				    parmas.put("cenx", Cenx);
				    parmas.put("ceny", Ceny);
				    if(PoiSelectType==EventSign.SelectRangePoi){
				    	parmas.put("range", "5000");
					    parmas.put("sid", "102");
					    parmas.put("geotype", "0");
				    }
				    if(PoiSelectType==EventSign.SelectAllPoi){
				    	parmas.put("sid", "101");
				    	parmas.put("apptype", "0");
				    }
				    Log.d("PoiSelectType",String.valueOf(PoiSelectType));
				    
				    // A category code takes priority over the keyword; the keyword is sent only
				    // when no code is given.
				    if(ClaCode!=null&&!ClaCode.equals(null)&&!ClaCode.equals("")){
					    parmas.put("featcode", ClaCode);
				    }else{
					    if(!SearchKeyWord.equals(null)&&!SearchKeyWord.equals("")){
						    parmas.put("keyword", SearchKeyWord.trim()); 
					    }
				    }
				    parmas.put("srctype", "POI:100");
				    parmas.put("rows", String.valueOf(PageSize));
				    parmas.put("page", String.valueOf(Page));
				    parmas.put("sort", "1");
				    
				    // Runs synchronously on this worker thread; an empty error string marks
				    // success.
				    ResponsePoi ResPoi = LBS.Poi.SearchPoi(parmas);
				    if(ResPoi.response.error.equals("")){
				    	
				    	if(ResPoi.response.docs.size()==0){
				    		mHandler.sendEmptyMessage(EventSign.NoRecord);
				    	}else{
					    	// LoadComplete must be queued before any LoadSuccess, because adding rows needs the
					    	// scroll view that LoadComplete inflates.
					    	mHandler.sendEmptyMessage(EventSign.LoadComplete);
					    	SendFillViewMsg(ResPoi.response.docs);
				    	}
				    }
				    else{
				    	Message Msg = Message.obtain();
				    	Msg.what = EventSign.LoadFail;
				    	Msg.obj = ResPoi.response.error;
				    	mHandler.sendMessage(Msg);
				    }
				}
			}
		};
		new Thread(runAble).start();
    }    
    
    /**
     * True once LoadComplete has found or inflated the scroll view; every state message uses this
     * to choose between a full-screen view and the footer.
     */
    private boolean IsHasPoiList(){
    	if(Sroll_View!=null)
    		return true;
    	else
    		return false;
    }

    /**
     * Created while the activity is constructed on the UI thread, so every message from the loader
     * thread is handled there.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			View v = null;
			switch (msg.what) {
			case EventSign.IsLoading: // loading
				if(IsHasPoiList()){
					// The lookup of ListRowLoadingContain serves as the test for whether the
					// footer is currently attached.
					if(findViewById(R.id.ListRowLoadingContain)==null)
						ScrollViewMain.addView(LoadingView, LayoutParams);
					else{
						// Removing and re-adding moves an attached footer below any rows added
						// since.
						ScrollViewMain.removeViewInLayout(LoadingView);
						ScrollViewMain.addView(LoadingView, LayoutParams);
					}
				}
				break;
			case 200:
				IsLoading = false;
				String loadMore = getString(R.string.morers);
				// The footer gets its "more" text and tap listener only when it is not attached;
				// one left by NoRecord keeps its text.
				if(findViewById(R.id.ListRowLoadingContain)==null)
				{
					ScrollViewMain.addView(LoadingView, LayoutParams);
					TextView Name = (TextView )LoadingView.findViewById(R.id.Name);
					Name.setText(loadMore);
					LinearLayout	Row = (LinearLayout)LoadingView.findViewById(R.id.Row);
					Row.setOnClickListener(new View.OnClickListener() { //点击加载更多
						public void onClick(View v) {
							
							// The page number is advanced before the request, matching
							// LoadingData(1) in onCreate; a failed page takes it back.
							if(IsLoading)
								return;
							IsLoading = true;
							CurPage++;
							LoadingData(CurPage);
						}
					});
					
					LoadingView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
				}
				
				break;
			case EventSign.LoadFail:
				IsLoading = false;
				String FailStr = msg.obj.toString();	
				// On a later page, a server message containing this no-data phrase is replaced by
				// the local "no more" string; on page 1 it is shown as sent.
				if(FailStr.contains("查询不到数据")){
					if(CurPage>1){
						FailStr = getString(R.string.nomorers);
					}
				}
				// Before any list exists, the whole screen shows the error. After that, the footer
				// shows it and CurPage is taken back. For example, a failed tap for page 2 returns
				// CurPage to 1, so the next tap asks for page 2 again.
				if(!IsHasPoiList()){
					MainLayout.removeAllViews();
					v = View.inflate(Context, R.layout.no_record, null);
					TextView textView1 = (TextView)v.findViewById(R.id.textView1);
					textView1.setText(FailStr);
					MainLayout.addView(v, LayoutParams);
				}else{
					if(findViewById(R.id.ListRowLoadingContain)==null)
						ScrollViewMain.addView(LoadingView, LayoutParams);
					TextView Name = (TextView )LoadingView.findViewById(R.id.Name);
					Name.setText(FailStr);
					LoadingView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
					CurPage--;
				}
				break;
			case EventSign.NotNetworkConnected:
				IsLoading = false;
				if(!IsHasPoiList()){
					MainLayout.removeAllViews();
					v = View.inflate(Context, R.layout.no_network, null);
					MainLayout.addView(v, LayoutParams);
				}else{
					if(findViewById(R.id.ListRowLoadingContain)==null)
						ScrollViewMain.addView(LoadingView, LayoutParams);
					TextView Name = (TextView )LoadingView.findViewById(R.id.Name);
					Name.setText(getString(R.string.not_network_connected));
					LoadingView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
					CurPage--;
				}
				break;
			// Unlike the two failure cases, CurPage is not taken back here, so a later tap asks
			// for the page after the empty one.
			case EventSign.NoRecord:
				IsLoading = false;
				if(!IsHasPoiList()){
					MainLayout.removeAllViews();
					v = View.inflate(Context, R.layout.no_record, null);
					MainLayout.addView(v, LayoutParams);
				}else{
					if(findViewById(R.id.ListRowLoadingContain)==null)
						ScrollViewMain.addView(LoadingView, LayoutParams);
					TextView Name = (TextView )LoadingView.findViewById(R.id.Name);
					Name.setText(getString(R.string.nomorers));
					LoadingView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
				}
				
				break;
			case EventSign.LoadSuccess:
				// The footer is taken out while rows are added, so new rows land above where it is
				// later put back.
				if(findViewById(R.id.ListRowLoadingContain)!=null)
					ScrollViewMain.removeViewInLayout(LoadingView);
				// Looked up on every row because the inner layout exists only after LoadComplete
				// has inflated the scroll view.
				ScrollViewMain = (LinearLayout) Context.findViewById(R.id.ScrollViewMain);
				Poi Poi = (Poi)msg.obj;
				ScrollViewMain.addView(GetPoiRowView(Poi));
				break;
			case EventSign.LoadComplete:
				// On the first page this replaces the spinner with the scroll view; on later pages
				// the scroll view is found and the existing rows are kept.
				Sroll_View = (ScrollView)MainLayout.findViewById(R.id.ScrollView);
				if(Sroll_View==null)
				{
					MainLayout.removeAllViews();
					Sroll_View = (ScrollView)View.inflate(Context, R.layout.scroll_view, null);
					MainLayout.addView(Sroll_View, LayoutParams);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds one row from a POI. In select mode a tap ends the activity with the POI as JSON under
	 * PoiJsonData; otherwise it opens PoiDetailsActivity with the same extra.
	 */
	private View GetPoiRowView(final Poi Poi){
		View ListRow = View.inflate(Context, R.layout.list_row_poi, null);
		TextView Name = (TextView )ListRow.findViewById(R.id.Name);
		TextView textView_subject = (TextView )ListRow.findViewById(R.id.textView_subject);
		TextView TextView_addr = (TextView )ListRow.findViewById(R.id.TextView_addr);
		TextView textView_distance = (TextView )ListRow.findViewById(R.id.textView_distance);
		final LinearLayout	Row = (LinearLayout)ListRow.findViewById(R.id.Row);
		// Type SelectAllPoi does not show distance.
		if(PoiSelectType==EventSign.SelectAllPoi){
			textView_distance.setVisibility(View.GONE);
		}
		Name.setText(Poi.name);
		textView_subject.setText(Poi.subject);
		TextView_addr.setText(Poi.addr);
		// The distance is always filled in, even when it is hidden for SelectAllPoi.
		textView_distance.setText(Poi.distance+"米");
		Row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(ActivityMode == EventSign.ActivityMode_Select){
					Gson gson = new Gson();
					String PoiJsonData =gson.toJson(Poi);
					Intent intent=new Intent();
			        intent.putExtra("PoiJsonData", PoiJsonData);
			        Context.setResult(RESULT_OK, intent); 
			        
			        Context.finish();
				}else{
					Gson gson = new Gson();
					String PoiJsonData =gson.toJson(Poi);
					Intent intent = new Intent();
					intent.putExtra("PoiJsonData", PoiJsonData);
					intent.setClass(Context, PoiDetailsActivity.class);
					startActivity(intent);
				}
			}
		});
		return ListRow;
	}
 
}
