// Stand-in for the Google Maps v1 add-on (com.google.android.maps), a device library that no
// registry serves: only the members this app calls. It draws no map tiles and needs no API key.
package com.google.android.maps;

/** A point in microdegrees. */
public class GeoPoint {
	private final int _latitudeE6;
	private final int _longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		_latitudeE6 = latitudeE6;
		_longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return _latitudeE6;
	}

	public int getLongitudeE6() {
		return _longitudeE6;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GeoPoint && ((GeoPoint) o)._latitudeE6 == _latitudeE6 && ((GeoPoint) o)._longitudeE6 == _longitudeE6;
	}

	@Override
	public int hashCode() {
		return 31 * _latitudeE6 + _longitudeE6;
	}
}
