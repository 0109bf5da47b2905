// Stand-in for the outside map SDK (com.mapabc.mapapi), which cannot be had: only what the app calls.
package com.mapabc.mapapi.core;

/** A point on the map in microdegrees (degrees * 1E6). */
public class GeoPoint {
	private final int latE6;
	private final int lngE6;

	public GeoPoint(int latE6, int lngE6) {
		this.latE6 = latE6;
		this.lngE6 = lngE6;
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lngE6;
	}

	public long getlongLatitudeE6() {
		return latE6;
	}

	public long getlongLongitudeE6() {
		return lngE6;
	}
}
