// Stand-in for the Google Maps v1 add-on (com.google.android.maps): only the members this app calls.
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {
	private final MapView _mapView;

	MapController(MapView mapView) {
		_mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		return _mapView.setZoom(zoomLevel);
	}

	public void setCenter(GeoPoint point) {
		_mapView.setCenter(point);
	}

	/** Moves to the point; this stand-in does not animate. */
	public void animateTo(GeoPoint point) {
		_mapView.setCenter(point);
	}

	/** Zooms in by one level, keeping the map point under the pixel (x, y) in place. */
	public boolean zoomInFixing(int x, int y) {
		int zoom = _mapView.getZoomLevel();
		if (zoom >= MapView.MAX_ZOOM) {
			return false;
		}
		GeoPoint fixed = _mapView.getProjection().fromPixels(x, y);
		double worldX = MapView.worldX(fixed.getLongitudeE6(), zoom + 1) - (x - _mapView.viewWidth() / 2.0);
		double worldY = MapView.worldY(fixed.getLatitudeE6(), zoom + 1) - (y - _mapView.viewHeight() / 2.0);
		_mapView.setZoom(zoom + 1);
		_mapView.setCenter(MapView.fromWorld(worldX, worldY, zoom + 1));
		return true;
	}

	/** Takes the highest zoom level at which the given span, in microdegrees, fits the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		GeoPoint c = _mapView.getMapCenter();
		int zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM
				&& (MapView.worldX(c.getLongitudeE6() + lonSpanE6 / 2, zoom) - MapView.worldX(c.getLongitudeE6() - lonSpanE6 / 2, zoom) > _mapView.viewWidth()
				|| MapView.worldY(c.getLatitudeE6() - latSpanE6 / 2, zoom) - MapView.worldY(c.getLatitudeE6() + latSpanE6 / 2, zoom) > _mapView.viewHeight())) {
			zoom--;
		}
		_mapView.setZoom(zoom);
	}
}
