// Stand-in for the outside map SDK (com.mapabc.mapapi), which cannot be had: only what the app calls.
package com.mapabc.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the device's own location as a dot. Fixes come from Android's LocationManager (all
 * enabled providers, starting with their last known fix). The flat map always has north up, so
 * there is no compass to show.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManagerProxy manager;
	private final MapView mapView;
	private final List<Runnable> firstFixTasks = new ArrayList<Runnable>();
	private GeoPoint myLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.manager = LocationManagerProxy.getInstance(context, null);
		this.mapView = mapView;
	}

	public boolean enableCompass() {
		return true;
	}

	public boolean enableMyLocation() {
		List<String> providers = manager.getProviders(true);
		for (String provider : providers) {
			manager.requestLocationUpdates(provider, 1000, 0, this);
		}
		for (String provider : providers) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null && myLocation == null) {
				onLocationChanged(last);
			}
		}
		return !providers.isEmpty();
	}

	public void disableMyLocation() {
		manager.removeUpdates(this);
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	/** Runs the task on the first fix, or at once if there is one already. */
	public boolean runOnFirstFix(Runnable task) {
		if (myLocation != null) {
			task.run();
			return true;
		}
		firstFixTasks.add(task);
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		List<Runnable> tasks = new ArrayList<Runnable>(firstFixTasks);
		firstFixTasks.clear();
		for (Runnable task : tasks) {
			task.run();
		}
		mapView.postInvalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (myLocation == null) {
			return;
		}
		Point p = mapView.getProjection().toPixels(myLocation, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(p.x, p.y, 11, paint);
		paint.setColor(Color.rgb(30, 110, 230));
		canvas.drawCircle(p.x, p.y, 8, paint);
	}
}
