/*
 * Shows the same page screen as JKZXWebViewActivity, but hides the top-right button once the
 * parent's onCreate has run.
 */
package com.Dx.yjjk;

import android.os.Bundle;
import android.view.View;

/**
 * 在WebView中显示页面（extras: Url, PageTitle），如医保查询页：与资讯页面相同，只是没有收藏按钮
 */
public class WebViewActivity extends JKZXWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.top_right_btn).setVisibility(View.GONE);
	}
}
