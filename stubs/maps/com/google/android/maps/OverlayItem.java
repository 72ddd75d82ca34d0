// Stand-in for the Google Maps v1 add-on (com.google.android.maps): only the members this app calls.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/** An item of an ItemizedOverlay: a point with a title, a snippet and an optional marker. */
public class OverlayItem {
	private final GeoPoint _point;
	private final String _title;
	private final String _snippet;
	private Drawable _marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		_point = point;
		_title = title;
		_snippet = snippet;
	}

	public GeoPoint getPoint() {
		return _point;
	}

	public String getTitle() {
		return _title;
	}

	public String getSnippet() {
		return _snippet;
	}

	public void setMarker(Drawable marker) {
		_marker = marker;
	}

	/** The item's own marker, or null to use the overlay's default marker. */
	public Drawable getMarker(int stateBitset) {
		// Ignores stateBitset; the add-on sets that state on the marker first.
		return _marker;
	}
}
