/*
 * Sets the shared paths in Share once at process start, before any activity runs, from the app's
 * data and external cache directories.
 */
package com.Dx.yjjk;

import android.app.Application;

import com.Dx.yjjk.Class.Share;

public class YJJKApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		//数据库与图片缓存都放在应用自己的数据目录下
		Share.AppPackagePath = getApplicationInfo().dataDir;
		//下载的安装包放在应用的外部缓存目录，安装程序才能读取（getExternalCacheDir 会建好该目录）
		Share.DownLoadPath = getExternalCacheDir().getAbsolutePath();
	}
}
