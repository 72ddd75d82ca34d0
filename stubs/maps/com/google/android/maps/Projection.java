// Stand-in for the Google Maps v1 add-on (com.google.android.maps): only the members this app calls.
package com.google.android.maps;

import android.graphics.Point;

/** Converts between map coordinates and the view's pixels. */
public interface Projection {

	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
