// Stand-in for the outside map SDK (com.mapabc.mapapi), which cannot be had: only what the app calls.
package com.mapabc.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.PoiItem;

import java.util.List;

/**
 * Draws the marker at each PoiItem (its bottom centre on the point) and shows a popup above the
 * chosen one. A tap on a marker chooses it. Subclasses make the popup in getPopupView, and may give
 * it getPopupBackground.
 */
public abstract class PoiOverlay extends Overlay {
	private final Drawable marker;
	private final List<PoiItem> items;
	private MapView mapView;
	private View popup;

	public PoiOverlay(Drawable marker, List<PoiItem> items) {
		this.marker = marker;
		this.items = items;
	}

	public void addToMap(MapView mapView) {
		this.mapView = mapView;
		mapView.getOverlays().add(this);
		mapView.invalidate();
	}

	public void removeFromMap() {
		if (mapView != null) {
			mapView.getOverlays().remove(this);
			if (popup != null) {
				mapView.removeView(popup);
			}
			mapView.invalidate();
		}
		popup = null;
	}

	public boolean showPopupWindow(int index) {
		if (mapView == null || index < 0 || index >= items.size()) {
			return false;
		}
		if (popup != null) {
			mapView.removeView(popup);
		}
		popup = getPopupView(items.get(index));
		mapView.addView(popup, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				items.get(index).getPoint(), 0, -markerHeight(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		return true;
	}

	protected abstract View getPopupView(PoiItem item);

	protected Drawable getPopupBackground() {
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setStroke(2, Color.GRAY);
		background.setCornerRadius(8);
		return background;
	}

	private int markerHeight() {
		return marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : 32;
	}

	private Rect markerBounds(MapView mapView, PoiItem item) {
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 32;
		return new Rect(p.x - w / 2, p.y - markerHeight(), p.x + w - w / 2, p.y);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (PoiItem item : items) {
			marker.setBounds(markerBounds(mapView, item));
			marker.draw(canvas);
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point p = mapView.getProjection().toPixels(point, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			if (markerBounds(mapView, items.get(i)).contains(p.x, p.y)) {
				return showPopupWindow(i);
			}
		}
		return false;
	}
}
