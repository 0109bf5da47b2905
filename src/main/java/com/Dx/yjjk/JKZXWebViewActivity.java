/*
 * Shows one article in a WebView and lets the user add it to, or remove it from, a local
 * favourites table. onCreate reads Url, PageTitle and Id from the intent that JKZXListActivity
 * builds. IntiLayout then checks the table for that Id, builds the WebView and sets the star
 * button from IsCollection. A star tap writes to the table on a background thread while switching
 * IsCollection and the icon at once. The back key steps through the page history before closing
 * the activity.
 */
package com.Dx.yjjk;

import Model.JKZX_Article;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import com.Dx.yjjk.Class.function;

import java.util.Date;

import HealthDb.JKZX_ArticleDbManage;

public class JKZXWebViewActivity extends Activity {

	Activity Context = this;
	private RelativeLayout MainLayout = null;
	ProgressBar progressBar;
	WebView WV;
	String Url = "";
	String PageTitle = "";
	/**
	 * Defaults to 0 when the intent has no Id extra.
	 */
	int Id = 0;
	RelativeLayout.LayoutParams LayoutParams;
	/**
	 * 1 when the article is in the favourites table, otherwise 0; it picks both the star icon and
	 * whether a tap inserts or deletes.
	 */
	int IsCollection = 0;
	ImageView Top_Right_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Url = intent.getStringExtra("Url");
		PageTitle = intent.getStringExtra("PageTitle");
		Id = intent.getIntExtra("Id", 0);
		setContentView(R.layout.activity_webview_onlyone);
		LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		IntiLayout();
	}

	private void IntiLayout() {
		JKZX_ArticleDbManage ArticleDb = new JKZX_ArticleDbManage(
				Context);

		// Any count of rows matching "Id=" plus the article Id above zero marks the article as
		// saved.
		int rc = ArticleDb.GetRsCount("Id=" + Id);
		if (rc > 0) {
			IsCollection = 1;
		}
		ArticleDb.CloseDB();
		MainLayout = (RelativeLayout) findViewById(R.id.MastPage_1_Main);
		progressBar = (ProgressBar) findViewById(R.id.page_progressbar);
		MainLayout.addView(AddWebViewByUrk(Url), LayoutParams);
		// 设置标题
		TextView ActivityTitle = (TextView) findViewById(R.id.ActivityTitle);
		// Titles over 15 characters get a smaller text size.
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

		Top_Right_btn = (ImageView) findViewById(R.id.top_right_btn);
		if (IsCollection == 0) {
			Top_Right_btn.setImageResource(R.drawable.top_right_sc);
		} else {
			Top_Right_btn.setImageResource(R.drawable.top_right_sc_active);
		}
		Top_Right_btn.setVisibility(View.VISIBLE);
		Top_Right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final JKZX_Article article = new JKZX_Article();
				article.Id = Id;
				article.Title = PageTitle;
				// The saved row is stamped with the time of the tap.
				article.Wtime = function.GetTimestamp(new Date());
				if (IsCollection == 0) {
					// The insert runs off the UI thread; the toast, flag and icon change without
					// waiting for it to finish.
					new Thread(new Runnable() {
						public void run() {
							JKZX_ArticleDbManage ArticleDb = new JKZX_ArticleDbManage(Context);
							ArticleDb.Insert(article);
							ArticleDb.CloseDB();
						}
					}).start();
					function.makeText(Context, "收藏成功");
					IsCollection = 1;
					Top_Right_btn.setImageResource(R.drawable.top_right_sc_active);
				} else {
					// The delete goes by Id only, matching the lookup made in IntiLayout.
					new Thread(new Runnable() {
						public void run() {
							JKZX_ArticleDbManage ArticleDb = new JKZX_ArticleDbManage(Context);
							ArticleDb.Del(Id);
							ArticleDb.CloseDB();
						}
					}).start();
					function.makeText(Context, "取消收藏成功");
					IsCollection = 0;
					Top_Right_btn.setImageResource(R.drawable.top_right_sc);
				}
			}
		});
	}

	private View AddWebViewByUrk(String Url) {
		WV = new WebView(Context);
		WV.getSettings().setJavaScriptEnabled(true);
		WV.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Page scripts can reach the InJavaScript object under the name "WebView".
		WV.addJavascriptInterface(new InJavaScript(Context), "WebView");
		// Every load fetches from the network instead of the cache.
		WV.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WV.getSettings().setSupportZoom(true);
		WV.setWebViewClient(new WebViewClient() {
			// String.valueOf turns a missing host into the text "null", so two host-less addresses
			// compare equal. A link to another host is handed to ACTION_VIEW; a same-host link is
			// loaded with loadUrl. Both paths return true.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 只在本页的站点内打开链接：别的网站交给浏览器，拿不到本页的脚本接口
				if (!String.valueOf(Uri.parse(url).getHost()).equals(String.valueOf(Uri.parse(Url).getHost()))) {
					try {
						Context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// 没有能打开该链接的应用
					}
					return true;
				}
				view.loadUrl(url);
				return true;
			}
		});
		WV.loadUrl(Url);
		// The page's load progress drives progressBar.
		setProgress(WV);
		return WV;
	}

	private void setProgress(WebView wv) {
		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// At 100 the bar is reset to 0, so a finished page shows an empty bar.
				if (progress < 100) {
					progressBar.setProgress(progress);
				} else {
					progressBar.setProgress(0);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first steps through the WebView's history; only when there is none does it close
		// the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && WV.canGoBack()) {
			WV.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
