// Stand-in for the outside map SDK (com.mapabc.mapapi), which cannot be had: only what the app calls.
package com.mapabc.mapapi.route;

import android.content.Context;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.MapAbcException;

import java.util.ArrayList;
import java.util.List;

/**
 * A route without the SDK's route service: one straight leg from the start to the end point. Modes
 * below 10 are bus routes, 10 to 19 drives, others walks; RouteOverlay paints them accordingly.
 */
public class Route {
	public static class FromAndTo {
		public final GeoPoint mFrom;
		public final GeoPoint mTo;

		public FromAndTo(GeoPoint from, GeoPoint to) {
			mFrom = from;
			mTo = to;
		}
	}

	private final GeoPoint start;
	private final GeoPoint end;
	private final int mode;

	private Route(GeoPoint start, GeoPoint end, int mode) {
		this.start = start;
		this.end = end;
		this.mode = mode;
	}

	public GeoPoint getStartPos() { return start; }
	public GeoPoint getEndPos() { return end; }
	public int getMode() { return mode; }

	public static List<Route> calculateRoute(Context context, String apiKey, FromAndTo fromAndTo, int mode)
			throws MapAbcException {
		if (fromAndTo.mFrom == null || fromAndTo.mTo == null) {
			throw new MapAbcException("起点或终点无效");
		}
		List<Route> routes = new ArrayList<Route>();
		routes.add(new Route(fromAndTo.mFrom, fromAndTo.mTo, mode));
		return routes;
	}
}
