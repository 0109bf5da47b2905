// Stand-in for the outside map SDK (com.mapabc.mapapi), which cannot be had: only what the app calls.
package com.mapabc.mapapi.map;

import com.mapabc.mapapi.core.GeoPoint;

/** Told when a route end is dragged (index 0 = start, 1 = end). The stand-in raises no route events. */
public interface RouteMessageHandler {
	void onDragBegin(MapView mapView, RouteOverlay overlay, int index, GeoPoint point);

	void onDrag(MapView mapView, RouteOverlay overlay, int index, GeoPoint point);

	void onDragEnd(MapView mapView, RouteOverlay overlay, int index, GeoPoint point);

	boolean onRouteEvent(MapView mapView, RouteOverlay overlay, int index, int event);
}
