// Stand-in for the Google Maps v1 add-on (com.google.android.maps): only the members this app calls.
// It draws no map tiles, only a plain background under its overlays, and needs no API key.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A Web Mercator map of 256 << zoom pixels around the world. It draws its overlays, hands them
 * touches and taps, and pans when dragged.
 */
public class MapView extends View {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private final List<Overlay> _overlays = new ArrayList<Overlay>();
	private final MapController _controller = new MapController(this);
	private final Projection _projection = new MercatorProjection();
	private GeoPoint _center = new GeoPoint(0, 0);
	private int _zoom = MIN_ZOOM;
	private float _downX, _downY, _lastX, _lastY;
	private boolean _dragged;

	public MapView(Context context) {
		super(context);
		setClickable(true);
	}

	public List<Overlay> getOverlays() {
		return _overlays;
	}

	public MapController getController() {
		return _controller;
	}

	public Projection getProjection() {
		return _projection;
	}

	public GeoPoint getMapCenter() {
		return _center;
	}

	public int getZoomLevel() {
		return _zoom;
	}

	void setCenter(GeoPoint center) {
		_center = center;
		invalidate();
	}

	int setZoom(int zoom) {
		_zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		invalidate();
		return _zoom;
	}

	/** Width and height for projections; before the first layout the screen's size. */
	int viewWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int viewHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	static double worldSize(int zoom) {
		return 256.0 * (1 << zoom);
	}

	static double worldX(int longitudeE6, int zoom) {
		return (longitudeE6 / 1e6 + 180.0) / 360.0 * worldSize(zoom);
	}

	static double worldY(int latitudeE6, int zoom) {
		double lat = Math.toRadians(latitudeE6 / 1e6);
		return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * worldSize(zoom);
	}

	static GeoPoint fromWorld(double x, double y, int zoom) {
		double lon = x / worldSize(zoom) * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / worldSize(zoom)))));
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
	}

	private class MercatorProjection implements Projection {

		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			out.x = (int) Math.round(worldX(in.getLongitudeE6(), _zoom) - worldX(_center.getLongitudeE6(), _zoom) + viewWidth() / 2.0);
			out.y = (int) Math.round(worldY(in.getLatitudeE6(), _zoom) - worldY(_center.getLatitudeE6(), _zoom) + viewHeight() / 2.0);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			return fromWorld(worldX(_center.getLongitudeE6(), _zoom) + x - viewWidth() / 2.0,
					worldY(_center.getLatitudeE6(), _zoom) + y - viewHeight() / 2.0, _zoom);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xEA, 0xDF));
		boolean again = false;
		for (Overlay overlay : new ArrayList<Overlay>(_overlays)) {
			// Only the shadow=false pass runs here, whereas the add-on's MapView draws each
			// overlay twice, first with shadow true, then with false.
			again |= overlay.draw(canvas, this, false, getDrawingTime());
		}
		if (again) {
			postInvalidate();
		}
	}

	/**
	 * Only dragging pans and a still touch counts as a tap here. The add-on's MapView also zooms
	 * on double tap and pinch and keeps panning after a fling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<Overlay> overlays = new ArrayList<Overlay>(_overlays);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				_downX = _lastX = event.getX();
				_downY = _lastY = event.getY();
				_dragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.hypot(event.getX() - _downX, event.getY() - _downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					_dragged = true;
				}
				if (_dragged) {
					setCenter(fromWorld(worldX(_center.getLongitudeE6(), _zoom) - (event.getX() - _lastX),
							worldY(_center.getLatitudeE6(), _zoom) - (event.getY() - _lastY), _zoom));
					_lastX = event.getX();
					_lastY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!_dragged) {
					GeoPoint tapped = _projection.fromPixels((int) event.getX(), (int) event.getY());
					for (int i = overlays.size() - 1; i >= 0; i--) {
						if (overlays.get(i).onTap(tapped, this)) {
							break;
						}
					}
				}
				break;
		}
		return true;
	}
}
