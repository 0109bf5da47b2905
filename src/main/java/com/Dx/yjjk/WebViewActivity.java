package com.Dx.yjjk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.InJavaScript;

/**
 * 在WebView中显示页面（extras: Url, PageTitle），如医保查询页
 */
public class WebViewActivity extends Activity {

	Activity Context = this;
	ProgressBar progressBar;
	WebView WV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String Url = intent.getStringExtra("Url");
		String PageTitle = intent.getStringExtra("PageTitle");
		setContentView(R.layout.activity_webview_onlyone);

		progressBar = (ProgressBar) findViewById(R.id.page_progressbar);
		RelativeLayout MainLayout = (RelativeLayout) findViewById(R.id.MastPage_1_Main);
		MainLayout.addView(AddWebViewByUrl(Url), new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// 设置标题
		TextView ActivityTitle = (TextView) findViewById(R.id.ActivityTitle);
		if (PageTitle.length() > 15) {
			ActivityTitle.setTextSize(15);
		}
		ActivityTitle.setText(PageTitle);

		ImageView BackActivity = (ImageView) findViewById(R.id.back_activity);
		BackActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context.finish();
			}
		});
	}

	private View AddWebViewByUrl(String Url) {
		WV = new WebView(Context);
		WV.getSettings().setJavaScriptEnabled(true);
		WV.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WV.addJavascriptInterface(new InJavaScript(Context), "WebView");
		WV.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WV.getSettings().setSupportZoom(true);
		WV.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WV.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress < 100 ? progress : 0);
			}
		});
		WV.loadUrl(Url);
		return WV;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && WV.canGoBack()) {
			WV.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
