/*
 * Builds a tab container that shows five tabs. Each tab's indicator is inflated from the same
 * layout, and each tab's content is an activity started from an Intent. onCreate sets the layout,
 * builds the tabs through InitTabView, and then selects the tab whose tag arrives in the "TabTag"
 * extra. A tab-change listener recolours every indicator's title so the current one stands out.
 * Touching the first indicator finishes this activity. onPause applies a pending transition from
 * AnimCommon when both of its values are set, then clears them.
 */
package com.Dx.yjjk;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.Dx.yjjk.Class.AnimCommon;

public class MyTab extends TabActivity {
	/**
	 * Holds this activity so the anonymous listeners below can finish it and read its resources.
	 */
	Activity Context = this;
	private TabHost mTabHost;
	private TabWidget mTabWidget;

	private RelativeLayout IndexTab;
	private RelativeLayout GuahaoTab;
	private RelativeLayout InformationTab;
	private RelativeLayout MeTab;
	private RelativeLayout YBTab;
	private RelativeLayout MoreTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytab);
		
		InitTabView();
		mTabHost.setup();

		String TabTag = getIntent().getStringExtra("TabTag");
		// The tag must match one of the tags given to newTabSpec, such as "GuahaoTab" or
		// "YbcxTab", for a caller to open that tab.
		mTabHost.setCurrentTabByTag(TabTag);
	}

	// 初始化Tab
	protected void InitTabView() {
		mTabHost = getTabHost();
		mTabWidget = getTabWidget();
		// The tab widget is taken as the second child of the host's first child. The casts fail if
		// the mytab layout orders its views differently.
		LinearLayout layout = (LinearLayout) mTabHost.getChildAt(0);
		TabWidget tw = (TabWidget) layout.getChildAt(1);
		

		// Inflating with tw as parent and attachToRoot false gives the indicator layout params
		// without adding it to the widget; addTab places it instead.
		IndexTab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabwidget, tw, false);
		// In the tabwidget layout, child 0 is the icon and child 1 is the title. The same indexes
		// are used for every tab.
		TextView tvTab1 = (TextView) IndexTab.getChildAt(1);
		ImageView ivTab1 = (ImageView) IndexTab.getChildAt(0);
		ivTab1.setBackgroundResource(R.drawable.home);
		tvTab1.setText("首页");
		IndexTab.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On the first touch-down this activity finishes. Returning false does not consume
				// the event, so the touch still reaches the tab widget.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Context.finish();
				}
				return false;
			}
		});
		// The first tab's content is GuahaoActivity, the same class as the second tab, and both
		// receive an empty "tag" extra.
		Intent tab1_intent = new Intent();
		tab1_intent.putExtra("tag", "");
		tab1_intent.setClass(this, GuahaoActivity.class);
		TabHost.TabSpec tab1spec = mTabHost.newTabSpec("IndexTab");
		tab1spec.setIndicator(IndexTab);
		tab1spec.setContent(tab1_intent);
		mTabHost.addTab(tab1spec);

		// Tab 2
		GuahaoTab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabwidget, tw, false);
		TextView tvTab2 = (TextView) GuahaoTab.getChildAt(1);
		ImageView ivTab2 = (ImageView) GuahaoTab.getChildAt(0);
		ivTab2.setBackgroundResource(R.drawable.tab_yygh);
		tvTab2.setText("挂号");
		Intent tab2_intent = new Intent();
		tab2_intent.putExtra("tag", "");
		tab2_intent.setClass(this, GuahaoActivity.class);
		TabHost.TabSpec tab2spec = mTabHost.newTabSpec("GuahaoTab");
		tab2spec.setIndicator(GuahaoTab);
		tab2spec.setContent(tab2_intent);
		mTabHost.addTab(tab2spec);

		// Tab 3
		InformationTab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabwidget, tw, false);
		TextView tvTab3 = (TextView) InformationTab.getChildAt(1);
		ImageView ivTab3 = (ImageView) InformationTab.getChildAt(0);
		ivTab3.setBackgroundResource(R.drawable.tab_jkzx);
		tvTab3.setText("资讯");
		Intent tab3_intent = new Intent();
		tab3_intent.setClass(this, JKZXActivity.class);
		TabHost.TabSpec tab3spec = mTabHost.newTabSpec("InformationTab");
		tab3spec.setIndicator(InformationTab);
		tab3spec.setContent(tab3_intent);
		mTabHost.addTab(tab3spec);

		// Tab 4
		MeTab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabwidget, tw, false);
		TextView tvTab4 = (TextView) MeTab.getChildAt(1);
		ImageView ivTab4 = (ImageView) MeTab.getChildAt(0);
		ivTab4.setBackgroundResource(R.drawable.tab_grzx);
		tvTab4.setText("个人");
		Intent tab4_intent = new Intent();
		tab4_intent.setClass(this, MeActivity.class);
		TabHost.TabSpec tab4spec = mTabHost.newTabSpec("MeTab");
		tab4spec.setIndicator(MeTab);
		tab4spec.setContent(tab4_intent);
		mTabHost.addTab(tab4spec);

		// Tab 5
		YBTab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabwidget, tw, false);
		TextView tvTab5 = (TextView) YBTab.getChildAt(1);
		ImageView ivTab5 = (ImageView) YBTab.getChildAt(0);
		ivTab5.setBackgroundResource(R.drawable.tab_ybcx);
		tvTab5.setText("医保");
		Intent tab5_intent = new Intent();
		tab5_intent.setClass(this, WebViewActivity.class);
		// The web view tab loads a page bundled in the app's assets and gets its title from a
		// string resource.
		tab5_intent.putExtra("Url", "file:///android_asset/html/YbSearch.htm");
		tab5_intent.putExtra("PageTitle", getString(R.string.ybcx));
		TabHost.TabSpec tab5spec = mTabHost.newTabSpec("YbcxTab");
		tab5spec.setIndicator(YBTab);
		tab5spec.setContent(tab5_intent);
		mTabHost.addTab(tab5spec);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Walks every indicator and compares its index with the current tab index. For
				// example, with tab 2 current, index 2 gets the highlight colour and indexes 0, 1,
				// 3 and 4 get the grey one.
				for (int i = 0; i < mTabWidget.getChildCount(); i++) {
					View tw = mTabWidget.getChildAt(i);
					ImageView view = (ImageView) tw.findViewById(R.id.icon);
					TextView title = (TextView) tw.findViewById(R.id.title);
					if (mTabHost.getCurrentTab() == i) {
						title.setTextColor(Context.getResources().getColor(R.color.huang_FCA845));
					} else {
						title.setTextColor(Context.getResources().getColor(R.color.hui_555));
					}
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// A value of zero means no animation was set, so the transition applies only when both
		// values are nonzero. Clearing them afterwards makes it apply just once.
		if (AnimCommon.in != 0 && AnimCommon.out != 0) {
			super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
			AnimCommon.clear();
		}
		super.onPause();
	}

}
