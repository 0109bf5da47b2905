// Stand-in for the outside map SDK (com.mapabc.mapapi), which cannot be had: only what the app calls.
package com.mapabc.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.route.Route;

/**
 * Draws a route as a line from its start to its end with the bus, car or foot paint (by the route's
 * mode) and a green start and red end dot. Either dot can be dragged; the registered handler is told.
 */
public class RouteOverlay extends Overlay {
	private final Route route;
	private final GeoPoint[] ends = new GeoPoint[2];
	private Paint busPaint = linePaint(Color.rgb(40, 160, 60), false);
	private Paint carPaint = linePaint(Color.rgb(30, 110, 230), false);
	private Paint footPaint = linePaint(Color.GRAY, true);
	private RouteMessageHandler handler;
	private int dragged = -1;
	private boolean dragging;
	private float downX, downY;

	public RouteOverlay(MapActivity activity, Route route) {
		this.route = route;
		restoreOverlay(null);
	}

	private static Paint linePaint(int color, boolean dashed) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setColor(color);
		if (dashed) {
			paint.setPathEffect(new DashPathEffect(new float[] { 12, 8 }, 0));
		}
		return paint;
	}

	public void setBusLinePaint(Paint paint) { busPaint = paint; }
	public void setCarLinePaint(Paint paint) { carPaint = paint; }
	public void setFootLinePaint(Paint paint) { footPaint = paint; }
	public GeoPoint getStartPos() { return ends[0]; }
	public GeoPoint getEndPos() { return ends[1]; }

	public void registerRouteMessage(RouteMessageHandler handler) {
		this.handler = handler;
	}

	public void addToMap(MapView mapView) {
		mapView.getOverlays().add(this);
		mapView.invalidate();
	}

	public void removeFromMap(MapView mapView) {
		mapView.getOverlays().remove(this);
		mapView.invalidate();
	}

	/** Puts dragged ends back where the route has them. */
	public void restoreOverlay(MapView mapView) {
		ends[0] = route.getStartPos();
		ends[1] = route.getEndPos();
		if (mapView != null) {
			mapView.invalidate();
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point from = mapView.getProjection().toPixels(ends[0], null);
		Point to = mapView.getProjection().toPixels(ends[1], null);
		int mode = route.getMode();
		canvas.drawLine(from.x, from.y, to.x, to.y, mode < 10 ? busPaint : mode < 20 ? carPaint : footPaint);
		Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
		dot.setColor(Color.rgb(40, 160, 60));
		canvas.drawCircle(from.x, from.y, 12, dot);
		dot.setColor(Color.RED);
		canvas.drawCircle(to.x, to.y, 12, dot);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragged = -1;
			dragging = false;
			downX = x;
			downY = y;
			for (int i = 0; i < 2; i++) {
				Point p = mapView.getProjection().toPixels(ends[i], null);
				if (Math.hypot(p.x - x, p.y - y) <= 30) {
					dragged = i;
				}
			}
			return dragged >= 0;
		case MotionEvent.ACTION_MOVE:
			if (dragged < 0) {
				return false;
			}
			if (!dragging && Math.hypot(x - downX, y - downY) > 10) {
				dragging = true;
				if (handler != null) handler.onDragBegin(mapView, this, dragged, ends[dragged]);
			}
			if (dragging) {
				ends[dragged] = mapView.getProjection().fromPixels((int) x, (int) y);
				mapView.invalidate();
				if (handler != null) handler.onDrag(mapView, this, dragged, ends[dragged]);
			}
			return true;
		case MotionEvent.ACTION_UP:
			int index = dragged;
			dragged = -1;
			if (index < 0 || !dragging) {
				return false;
			}
			ends[index] = mapView.getProjection().fromPixels((int) x, (int) y);
			mapView.invalidate();
			if (handler != null) handler.onDragEnd(mapView, this, index, ends[index]);
			return true;
		}
		return false;
	}
}
