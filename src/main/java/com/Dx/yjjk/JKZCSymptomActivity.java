package com.Dx.yjjk;

import DataBaseAccess.JKZC_Symptom;

import Model.JKZC_Symptom_Item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.NetWorkState;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows symptom search results ten at a time. A worker thread runs each query and only posts
 * message codes to mHandler, so every view change happens in handleMessage on the main thread.
 */
public class JKZCSymptomActivity extends Activity {
	// 当前页面上下文
	Activity Context = this;
	// 页面主控件
	private RelativeLayout MainLayout = null;
	// ScrollView
	ScrollView Sroll_View = null;
	LinearLayout ScrollViewMain = null;
	// Loading's View
	View LoadingView = null;
	// Parmas
	RelativeLayout.LayoutParams LayoutParams;
	//当前加载页码
	int CurPage = 1;
	//每页加载数量
	int PageSize = 10;
	// 点击加载更多后为true，直到该页的最后一条消息
	boolean IsLoading = false;
	//查询类型
	private int SymptomSelectType = EventSign.SelectSymptomByKeyWord;
	// 页面标题
	private String PageTitle = "";
	// 查询关键词
	private String nameCh = "";
	//查询部位分类
	private String positionCls = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//关键字
		nameCh = getIntent().getStringExtra("nameCh"); 		
		//类别
		positionCls = getIntent().getStringExtra("positionCls");
		//查询类型
		SymptomSelectType = getIntent().getIntExtra("SymptomSelectType", 0);	
		
		// The intent extra replaces the field default of SelectSymptomByKeyWord. If the extra is missing the type
		// becomes 0, so loading uses the position-class query instead of the keyword query.
		setContentView(R.layout.mastpage_1);
		
		// 设置全屏控件
		this.LayoutParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		// 初始化页面布局
		IntiLayout();
		
		// 首次加载数据
		LoadingData(CurPage);
	}

	// 初始化布局
	private void IntiLayout() {
		// LayoutInflater
		LayoutInflater inflater = LayoutInflater.from(this);
		// 获取MainPageLayout
		MainLayout = (RelativeLayout) findViewById(R.id.MastPage_1_Main);
		// Create Loading Activity
		View LoadingActivity = inflater.inflate(R.layout.myprogressbar_big,
				null);
		MainLayout.addView(LoadingActivity, LayoutParams);

		// 页面Title
		TextView ActivityTitle = (TextView) this
				.findViewById(R.id.ActivityTitle);

		PageTitle = this.getString(R.string.title_activity_zzcxresult);

		ActivityTitle.setText(PageTitle);

		// 后退Bar Button
		ImageView BackActivity = (ImageView) this
				.findViewById(R.id.back_activity);
		BackActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回
				Context.setResult(RESULT_CANCELED);
				Context.finish();
			}
		});

		// 隐藏地图图标
		ImageView Top_Right_Btn = (ImageView) this
				.findViewById(R.id.top_right_btn);
		// 设置地图图标
		Top_Right_Btn.setImageResource(R.drawable.getmap2);
		Top_Right_Btn.setVisibility(android.view.View.GONE);
		
		// 生成LOADING视图
		LoadingView = View.inflate(Context, R.layout.list_row_loading, null);
	}

	// 发送填充页面消息
	private void SendFillViewMsg(List<JKZC_Symptom_Item> ItemList) {
		// This runs on the worker thread. Each row goes out as its own LoadSuccess message, 80 ms apart,
		// so a full page of 10 rows takes about 800 ms to appear.
		for (int i = 0; i < ItemList.size(); i++) {
			Message msg2 = Message.obtain();
			msg2.what = EventSign.LoadSuccess;
			msg2.obj = ItemList.get(i);
			mHandler.sendMessage(msg2);
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// 不足一页，说明无更多数据
		if(ItemList.size()<this.PageSize){
			mHandler.sendEmptyMessage(EventSign.NoRecord);
		}
		
		// 200 is always sent last, after every row and after any NoRecord.
		mHandler.sendEmptyMessage(200);
	}

	// 加载数据
	private void LoadingData(final int Page) {
		// Page numbers start at 1. A null result and an empty result are handled differently: null
		// sends LoadFail with a text, while empty sends NoRecord.
		Runnable runAble = new Runnable() {
			@Override
			public void run() {
				// 显示Loading
				mHandler.sendEmptyMessage(EventSign.IsLoading);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 是否有可用网络连接
				if (!NetWorkState.isNetworkConnected(Context)) {
					mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
				} else {
					List<JKZC_Symptom_Item> SymptomList = new ArrayList<JKZC_Symptom_Item>();
					
					if(SymptomSelectType==EventSign.SelectSymptomByKeyWord){
						SymptomList=JKZC_Symptom.SelectByKeyWord(nameCh,PageSize,Page);
					}
					else{
						SymptomList=JKZC_Symptom.SelectBypositionCls(positionCls,PageSize,Page);
					}
					if(SymptomList != null){
						if(SymptomList.size()>0)
						{
							//初始化容器
							mHandler.sendEmptyMessage(EventSign.LoadComplete);
							//填充列表
							SendFillViewMsg(SymptomList);
						}
						else{
							mHandler.sendEmptyMessage(EventSign.NoRecord);
						}
					}
					else{						
						// This text must stay identical to the one checked in case LoadFail, or later
						// pages will show it instead of the no-more-rows text.
						Message Msg = Message.obtain();
						Msg.what = EventSign.LoadFail;
						Msg.obj = "查询不到数据";
						mHandler.sendMessage(Msg);
					}					
				}
			}
		};

		Thread myThread = new Thread(runAble);// 创建子线程
		myThread.start();// 启动线程
	}

	// 是否有列表，如果有，则Loading View显示到List后，没有，显示到中间
	private boolean IsHasList() {
		// Sroll_View is set only by message LoadComplete. Until the first non-empty page arrives, each
		// status message replaces the whole main layout instead of writing into the loading row.
		return Sroll_View != null;
	}

	// Handler
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// IsLoading is loading, LoadComplete creates the scroll container, LoadFail is a query failure, LoadSuccess
			// adds one row, NoRecord means no more rows, 200 is the more-rows button, and NotNetworkConnected means
			// no network.
			switch (msg.what) {
			// 加载 LOADING... View
			case EventSign.IsLoading:
				if (IsHasList()) {
					// 如果加载按钮不存在，则添加按钮
					View ListRowLoadingContain = findViewById(R.id.ListRowLoadingContain);
					if (ListRowLoadingContain == null) {
						// There is only one LoadingView. A view can have only one parent, so it is
						// removed before it is added again. This also moves it to the bottom of
						// the list.
						ScrollViewMain.addView(LoadingView, LayoutParams);
					} else {
						// 判断LOADING在列表中
						ScrollViewMain.removeViewInLayout(LoadingView);
						ScrollViewMain.addView(LoadingView, LayoutParams);
					}
				}

				break;
			// 初始化SCROLLVIEW容器
			case EventSign.LoadComplete:

				// The ScrollView is reused across pages. Only the first page clears MainLayout,
				// which also removes the big progress bar.
				Sroll_View = (ScrollView) MainLayout
						.findViewById(R.id.ScrollView);
				if (Sroll_View == null) {
					MainLayout.removeAllViews();
					Sroll_View = (ScrollView) View.inflate(Context,
							R.layout.scroll_view, null);
					MainLayout.addView(Sroll_View, LayoutParams);
				}
				break;
			// 查询不到数据
			case EventSign.LoadFail:
				IsLoading = false;
				String FailStr = msg.obj.toString();
				if(FailStr.contains("查询不到数据")){
					// Past the first page, a null result is shown as "no more rows" rather than as
					// a failure.
					if(CurPage>1){
						FailStr =getString(R.string.nomorers);
					}
				}
				if (!IsHasList()) {

					MainLayout.removeAllViews();
					View NoRecordView = View.inflate(Context,
							R.layout.no_record, null);
					TextView textView1 = (TextView) NoRecordView
							.findViewById(R.id.textView1);
					textView1.setText(FailStr);
					MainLayout.addView(NoRecordView, LayoutParams);
				} else {
					// 如果加载按钮不存在，则添加按钮
					if (findViewById(R.id.ListRowLoadingContain) == null) {
						ScrollViewMain.addView(LoadingView, LayoutParams);
					}
					TextView Name = (TextView) LoadingView
							.findViewById(R.id.Name);
					Name.setText(FailStr);
					// 隐藏进度条
					LoadingView.findViewById(R.id.progressBar1)
							.setVisibility(android.view.View.GONE);
					CurPage = CurPage - 1;
				}
				break;
			
			// 添加填充项
			case EventSign.LoadSuccess:

				// The loading row is taken out before each new row is added so that it stays below
				// the rows. Message 200 puts it back afterwards.
				if (findViewById(R.id.ListRowLoadingContain) != null) {
					ScrollViewMain.removeViewInLayout(LoadingView);
				}
				// ScrollViewMain is assigned only here. The list branches of the other cases
				// depend on an earlier LoadSuccess having set it.
				ScrollViewMain = (LinearLayout) Context
						.findViewById(R.id.ScrollViewMain);					
				JKZC_Symptom_Item item = (JKZC_Symptom_Item)msg.obj;
				ScrollViewMain.addView(GetRowView(item));
				break;
				
			//无更多数据
			case EventSign.NoRecord:				
				IsLoading = false;
				if (!IsHasList()) {
					MainLayout.removeAllViews();
					View NoRecordView = View.inflate(Context,
							R.layout.no_record, null);
					MainLayout.addView(NoRecordView, LayoutParams);
				} else {
					// 如果加载按钮不存在，则添加按钮
					if (findViewById(R.id.ListRowLoadingContain) == null) {
						ScrollViewMain.addView(LoadingView, LayoutParams);
					}
					TextView Name = (TextView) LoadingView
							.findViewById(R.id.Name);
					Name.setText(getString(R.string.nomorers));
					// 隐藏进度条
					LoadingView.findViewById(R.id.progressBar1)
							.setVisibility(android.view.View.GONE);
				}
				
				break;
			// 添加加载按钮
			case 200:
				IsLoading = false;

				// 按钮标题
				String BtnTitle = getString(R.string.morers);
				// 添加自动加载第二页
				View ListRowLoadingContain = findViewById(R.id.ListRowLoadingContain);
				// Only the first 200 wires up the click. Later pages reuse the same LoadingView
				// and its listener.
				if (ListRowLoadingContain == null) {
					ScrollViewMain.addView(LoadingView, LayoutParams);
					
					// 加载按钮Title
					TextView Name = (TextView) LoadingView
							.findViewById(R.id.Name);
					Name.setText(BtnTitle);

					// 按钮点击
					LinearLayout Row = (LinearLayout) LoadingView
							.findViewById(R.id.Row);
					Row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// CurPage is advanced before the request, so the first click loads
							// page 2; a failed page takes it back.
							if (IsLoading) {
								return;
							}
							IsLoading = true;
							CurPage = CurPage +1;
							LoadingData(CurPage);						
						}
					});
					LoadingView.findViewById(R.id.progressBar1)
							.setVisibility(android.view.View.GONE);
				}
				break;			
			//无可用网络连接
			case EventSign.NotNetworkConnected:
				IsLoading = false;
				if (!IsHasList()) {
					MainLayout.removeAllViews();
					View NotNetWorkView = View.inflate(Context,
							R.layout.no_network, null);
					MainLayout.addView(NotNetWorkView, LayoutParams);
				} else {
					// 如果加载按钮不存在，则添加按钮
					if (findViewById(R.id.ListRowLoadingContain) == null) {
						ScrollViewMain.addView(LoadingView, LayoutParams);
					}
					TextView Name = (TextView) LoadingView
							.findViewById(R.id.Name);
					Name.setText(getString(R.string.not_network_connected));
					// 隐藏进度条
					LoadingView.findViewById(R.id.progressBar1)
							.setVisibility(android.view.View.GONE);
					CurPage = CurPage - 1;
				}
				break;
			}
		}
	};

	// 获取新的列表View
	private View GetRowView(final JKZC_Symptom_Item item) {
		// 生成视图
		View RowView = View.inflate(Context, R.layout.list_row_only_text, null);
		TextView TextView_Name = (TextView) RowView.findViewById(R.id.Name);
		TextView_Name.setText(item.NamCh);
		String s = item.NamCh;

		// 点击进入症状详情
		LinearLayout Row = (LinearLayout) RowView.findViewById(R.id.Row);
		Row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The detail page receives the row's Id as "ID" and its name as "nameCh".
				intent.putExtra("ID",item.Id);
				intent.putExtra("nameCh",item.NamCh);
				intent.setClass(Context, SymptomDetailActivity.class);
				startActivity(intent);
			}
		});

		Animation translateAnimation = AnimationUtils.loadAnimation(Context,
				android.R.anim.fade_in);
		// 显示动画
		RowView.startAnimation(translateAnimation);
		return RowView;
	}
}
