/*
 * Static helpers shared across the app: toasts, the login check through MyPreferences, package
 * info, millisecond timestamps, asset bitmaps, short time strings and MD5 strings. getShortTime
 * tries several date patterns in order, then compares the parsed date with today and yesterday on
 * the device calendar.
 */
package com.Dx.yjjk.Class;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.Dx.yjjk.MyPreferences;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 公共方法
 */
public class function {

	/** 提示信息 */
	public static void makeText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 是否已登录（保存的用户ID及其签名有效） */
	public static boolean CheackLogin(Context context) {
		// Logged in means GetCurUserID, with 0 as the fallback, returns a positive id.
		return MyPreferences.GetCurUserID(context, 0) > 0;
	}

	/** 本应用的包信息 */
	public static PackageInfo GetPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the lookup fails, so callers must check for it.
		return null;
	}

	/** 时间戳（毫秒） */
	public static long GetTimestamp(Date date) {
		return date.getTime();
	}

	/** 由 GetTimestamp 得到的时间戳还原时间 */
	public static Date GetDate2ByTimestamp(long Timestamp) {
		return new Date(Timestamp);
	}

	/** 读取 assets 下的图片，文件不存在或不是图片时返回 null */
	public static Bitmap getImageFromAssetFile(Context context, String FileName) {
		Bitmap image = null;
		try {
			InputStream is = context.getAssets().open(FileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * 把 "yyyy-MM-dd HH:mm:ss" 形式的时间缩短显示：今天只显示时分，昨天显示 "昨天 时:分"，
	 * 今年显示月日，更早显示年月日；无法识别的原样返回
	 */
	public static String getShortTime(String time) {
		// A null time gives an empty string instead of the input.
		if (time == null) return "";
		String[] Formats = { "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd" };
		Date date = null;
		// Order matters because parse only needs a matching prefix: a date-only pattern would also
		// accept a full date-time and drop the time. Longer patterns come first, so a value with
		// minutes but no seconds fails the first two and matches the third.
		for (String f : Formats) {
			try {
				date = new SimpleDateFormat(f).parse(time.trim());
				break;
			} catch (ParseException e) {
			}
		}
		// Text that matches no pattern comes back unchanged.
		if (date == null) return time;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		Calendar now = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		// Going back one day of the year rolls over into the previous year when needed, so on a
		// year's first day "yesterday" still works.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (SameDay(c, now)) return new SimpleDateFormat("HH:mm").format(date);
		if (SameDay(c, yesterday)) return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
		// A date in the same year that is not today or yesterday shows only month and day.
		if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) return new SimpleDateFormat("MM-dd").format(date);
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	private static boolean SameDay(Calendar a, Calendar b) {
		// Compares calendar year and day of year rather than elapsed milliseconds, so 23:59 and
		// 00:01 on the next day count as different days.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** 字符串的MD5（小写十六进制），用作缓存文件名 */
	public static String MD5(String str) {
		// getBytes() encodes with the platform default charset before hashing.
		return com.Dx.yjjk.Class.MD5.getMD5(str.getBytes());
	}
}
