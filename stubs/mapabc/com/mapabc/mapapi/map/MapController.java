// Stand-in for the outside map SDK (com.mapabc.mapapi), which cannot be had: only what the app calls.
package com.mapabc.mapapi.map;

import com.mapabc.mapapi.core.GeoPoint;

/** Moves the map's flat projection: its centre and zoom level (3 to 20). */
public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setCenter(GeoPoint point) {
		map.center = point;
		map.moved();
	}

	/** The stand-in does not animate: the map jumps to the point. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoom) {
		map.zoom = Math.max(3, Math.min(20, zoom));
		map.moved();
		return map.zoom;
	}
}
