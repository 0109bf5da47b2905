// Stand-in for the outside map SDK (com.mapabc.mapapi), which cannot be had: only what the app calls.
package com.mapabc.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mapabc.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: a plain surface with a flat projection (a fixed number of pixels per degree
 * at each zoom level, 256 per 360 degrees at zoom 0). It draws its overlays, places children at
 * their GeoPoints and passes touches and taps to the overlays, top layer first.
 */
public class MapView extends ViewGroup {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	/** The stand-in has no zoom control widget. */
	public void setBuiltInZoomControls(boolean on) {
	}

	void moved() {
		requestLayout();
		invalidate();
	}

	/** Converts between GeoPoints and pixels of this view. */
	public class Projection {
		private double pixelsPerE6() {
			return 256.0 * (1 << zoom) / 360.0 / 1E6;
		}

		public Point toPixels(GeoPoint point, Point out) {
			if (out == null) {
				out = new Point();
			}
			double scale = pixelsPerE6();
			out.set((int) Math.round(getWidth() / 2.0 + (point.getLongitudeE6() - center.getLongitudeE6()) * scale),
					(int) Math.round(getHeight() / 2.0 - (point.getLatitudeE6() - center.getLatitudeE6()) * scale));
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double scale = pixelsPerE6();
			return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2.0) / scale),
					(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) / scale));
		}
	}

	/** Places a child with the given Gravity alignment at a GeoPoint plus an offset in pixels. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int align = Gravity.TOP | Gravity.LEFT;
			p.set(0, 0);
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if (lp.point != null) {
					projection.toPixels(lp.point, p);
				}
				p.offset(lp.x, lp.y);
				align = lp.alignment;
			}
			int horizontal = align & Gravity.HORIZONTAL_GRAVITY_MASK, vertical = align & Gravity.VERTICAL_GRAVITY_MASK;
			if (horizontal == Gravity.CENTER_HORIZONTAL) p.x -= w / 2;
			else if (horizontal == Gravity.RIGHT) p.x -= w;
			if (vertical == Gravity.CENTER_VERTICAL) p.y -= h / 2;
			else if (vertical == Gravity.BOTTOM) p.y -= h;
			child.layout(p.x, p.y, p.x + w, p.y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(238, 234, 222));
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<Overlay> layers = new ArrayList<Overlay>(overlays);
		for (int i = layers.size() - 1; i >= 0; i--) {
			if (layers.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (layers.get(i).onTap(point, this)) {
					break;
				}
			}
		}
		return true;
	}
}
