package com.Dx.yjjk.Class;

/**
 * 全局共享的路径
 */
public class Share {
	/** 应用数据目录（由 YJJKApplication 设置），数据库在其下 /DataBases，图片缓存在 /cache/Images */
	public static String AppPackagePath;
	/** 下载安装包的目录（由 YJJKApplication 设置为应用的缓存目录） */
	public static String DownLoadPath;
}
