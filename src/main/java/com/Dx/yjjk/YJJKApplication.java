package com.Dx.yjjk;

import android.app.Application;

import com.Dx.yjjk.Class.Share;

public class YJJKApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		//数据库与图片缓存都放在应用自己的数据目录下
		Share.AppPackagePath = getApplicationInfo().dataDir;
	}
}
