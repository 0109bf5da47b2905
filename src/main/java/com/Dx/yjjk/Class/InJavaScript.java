/*
 * Holds the Activity it was created with and declares no methods of its own.
 */
package com.Dx.yjjk.Class;

import android.app.Activity;

/**
 * 以 "WebView" 为名注册给网页脚本的对象（JKZXWebViewActivity）
 */
public class InJavaScript {
	Activity activity;

	public InJavaScript(Activity activity) {
		this.activity = activity;
	}
}
