/*
 * Starts and stops location updates through the mapabc LocationManagerProxy and forwards fixes to
 * the LocationListener given at construction. enableMyLocation gets the proxy with the API key
 * from resources and wraps it in a LocationListenerProxy, passing 1000 ms and 10 m as the minimum
 * time and distance between updates. disableMyLocation stops and discards that wrapper, so a later
 * enableMyLocation registers afresh.
 */
package HaoBaiMapClass;

import HaoBaiMapClass.LocationListenerProxy;

import android.content.Context;
import android.location.LocationListener;
import android.util.Log;

import com.Dx.yjjk.R;
import com.mapabc.mapapi.location.LocationManagerProxy;

public class Hb_MyLocaltionManage{
	// 定义相关变量
	private Context context = null;
	private LocationManagerProxy locationManager = null; // 通过此对象实现定位。
	private LocationListenerProxy mLocationListener = null; // 位置监听器。
	// 这里设置定位的最小时间和最小位置变化量作为参数传入。
	private static final long mLocationUpdateMinTime = 1000; // 1秒
	private static final float mLocationUpdateMinDistance = 10f; // 10米
	private Double geoLat;// 经纬度
	private Double geoLng;
	private LocationListener MyLocationListener = null;
	
	public Hb_MyLocaltionManage(Context _Context, LocationListener _MyLocationListener) {
		this.context = _Context;
		this.MyLocationListener = _MyLocationListener;
	}

	// 开启定位
	public boolean enableMyLocation() {
		// 创建 LocationManagerProxy 对象
		locationManager = LocationManagerProxy.getInstance(context, context.getString(R.string.hb_maps_api_key)); // APIkey
		//封装监听
		if (mLocationListener == null) {
			// The wrapper is created only when none exists; a second enable while listening skips
			// registration and just returns true.
			mLocationListener = new LocationListenerProxy(locationManager);
			boolean b = mLocationListener.startListening(MyLocationListener,
					mLocationUpdateMinTime, mLocationUpdateMinDistance);
			Log.d("enableMyLocation", String.valueOf(b));
			return b;
		}
		return true;
	}

	// 取消定位
	public void disableMyLocation() {
		if (mLocationListener != null) {
			mLocationListener.stopListening();
			Log.d("disableMyLocation", "disableMyLocation");
		}
		// The field is cleared even when already null, so disable can be called repeatedly, or
		// before any enable, without error.
		mLocationListener = null;
	}
}
