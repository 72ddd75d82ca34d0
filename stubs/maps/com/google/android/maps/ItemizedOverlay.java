// Stand-in for the Google Maps v1 add-on (com.google.android.maps): only the members this app calls.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/** An overlay of items, each drawn as its marker at its point; a tap on a marker selects its item. */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable _defaultMarker;
	private final ArrayList<Item> _items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		_defaultMarker = defaultMarker;
	}

	/** Puts the drawable's bottom centre on the item's point. */
	protected static Drawable boundCenterBottom(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		drawable.setBounds(-w / 2, -h, w - w / 2, 0);
		return drawable;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again through size() and createItem(). */
	protected final void populate() {
		_items.clear();
		for (int i = 0; i < size(); i++) {
			_items.add(createItem(i));
		}
	}

	public Item getItem(int position) {
		return _items.get(position);
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : _defaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing and markers are drawn in list order. The add-on's
		// ItemizedOverlay draws marker shadows in that pass and by default draws southern items on
		// top.
		if (shadow) {
			return;
		}
		Point p = new Point();
		for (Item item : _items) {
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			markerOf(item).draw(canvas);
			canvas.restore();
		}
	}

	/** Hands the tap to the topmost item whose marker covers the tapped point. */
	@Override
	public boolean onTap(GeoPoint tapped, MapView mapView) {
		Point t = mapView.getProjection().toPixels(tapped, null);
		Point p = new Point();
		for (int i = _items.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(_items.get(i).getPoint(), p);
			Rect bounds = markerOf(_items.get(i)).getBounds();
			if (bounds.contains(t.x - p.x, t.y - p.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
