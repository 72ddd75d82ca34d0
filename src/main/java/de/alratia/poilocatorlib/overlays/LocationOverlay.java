/*
 * Draws the current position held by the DataModel singleton onto the map, and opens a details
 * dialog when the user taps near it. The constructor builds one arrow path around the origin and
 * loads the pin drawable. Both are reused on every draw. draw() projects the location to pixels
 * and moves the canvas origin there. For a user location it adds an accuracy circle, then either
 * the arrow, turned by display rotation and heading, or the pin. Other location types get only the
 * pin. setAzimut keeps a new heading only past a threshold and returns whether the caller should
 * repaint.
 */
package de.alratia.poilocatorlib.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.TypedValue;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import de.alratia.poilocatorlib.R;
import de.alratia.poilocatorlib.constants.Constants;
import de.alratia.poilocatorlib.helpers.DeviceOrientationHelper;
import de.alratia.poilocatorlib.helpers.LocationDetailsHelper;
import de.alratia.poilocatorlib.model.DataModel;
import de.alratia.poilocatorlib.structs.Enums;

public class LocationOverlay extends Overlay {
	protected Context _context;
	/**
	 * Added unchanged to the degree value passed to canvas.rotate in draw().
	 */
	protected int _orientation;
	/**
	 * Heading in radians; draw() turns it into degrees by multiplying with 360/6.28318.
	 */
	protected float _azimut;
	private Paint _paint;
	private Path _path;
	private Drawable _searchLocationIcon;

	public LocationOverlay(Context context) {
		_context = context;
		_azimut = 0;
		_orientation = DeviceOrientationHelper.getDisplayRotation(context);

		_paint = new Paint();
		_paint.setAntiAlias(true);

		// Arrow size in pixels. The path is built around (0,0) so it lands on the translated
		// location point, pointing up. For size 40: tip (0,-14) after integer division, wings
		// (±10,10), notch (0,4).
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Constants.MAP_ARROW_SIZE_DP, context.getResources().getDisplayMetrics());
		_path = new Path();
		_path.moveTo(0, -size / 2 + size / 6);
		_path.lineTo(-size * 1.0f / 4.0f, size / 2 - size / 4);
		_path.lineTo(0, size / 2 - size / 2.5f);
		_path.lineTo(size * 1.0f / 4.0f, size / 2 - size / 4);
		_path.close();

		_searchLocationIcon = context.getResources().getDrawable(R.drawable.xml_pin);
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		// Without a valid location nothing is drawn, and the method still returns false.
		if (DataModel.getInstance().hasValidLocation()) {
			Point locationCenter = new Point();
			Projection projection = mapView.getProjection();
			projection.toPixels(DataModel.getInstance().getCurrentLocation().toGeoPoint(), locationCenter);

			int iconW = _searchLocationIcon.getIntrinsicWidth();
			int iconH = _searchLocationIcon.getIntrinsicHeight();
			// Bounds centred on (0,0) put the middle of the icon on the location, not its bottom
			// edge.
			_searchLocationIcon.setBounds(-iconW / 2, -iconH / 2, iconW / 2, iconH / 2);

			// Paired with restore() so the translate and rotate do not carry over to overlays
			// drawn later.
			canvas.save();
			canvas.translate(locationCenter.x, locationCenter.y);
			if (DataModel.getInstance().getCurrentLocationInfo().getLocationType() == Enums.LocationType.eUserLocation) {
				float[] results = new float[1];
				double locationLatitude = DataModel.getInstance().getCurrentLocation().getLatitude();
				double locationLongitude = DataModel.getInstance().getCurrentLocation().getLongitude();
				float locationAccuracy = DataModel.getInstance().getCurrentLocation().getAccuracy();
				// Metres covered by one degree of longitude at this latitude. This turns the
				// accuracy radius in metres into a longitude offset: 50 m at roughly 111 km per
				// degree is about 0.00045°.
				Location.distanceBetween(locationLatitude, locationLongitude, locationLatitude, locationLongitude + 1, results);
				float longitudeLineDistance = results[0];
				// GeoPoint takes integer microdegrees, hence the 1e6 scaling. The edge point lies
				// accuracy metres west of the centre.
				GeoPoint accuracyEdge = new GeoPoint((int) (locationLatitude * 1e6), (int) ((locationLongitude - locationAccuracy / longitudeLineDistance) * 1e6));
				Point accuracyEdgePoint = new Point();
				projection.toPixels(accuracyEdge, accuracyEdgePoint);

				// Because the edge point is to the west, centre x minus edge x gives a positive
				// pixel radius at the current zoom.
				int radius = locationCenter.x - accuracyEdgePoint.x;

				// Rotation comes after the radius is measured. The circle looks the same at any
				// angle, so only the arrow, or the pin, is visibly turned.
				canvas.rotate(_orientation + _azimut * 360.0f / 6.28318f);

				// Below the threshold no circle is drawn. The fill uses alpha 0x18, so the map
				// stays visible under it, and the outline is opaque.
				if (locationAccuracy >= Constants.ACCURACY_THRESHOLD) {
					_paint.setColor(0x186666FF);
					_paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(0, 0, radius, _paint);

					_paint.setColor(0xFF6666FF);
					_paint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle(0, 0, radius, _paint);
				}

				// Without a compass the pin stands in for the arrow, still on the rotated canvas.
				if (DataModel.getInstance().isCompassAvailable()) {
					_paint.setColor(Color.rgb(51, 117, 196));
					_paint.setStyle(Paint.Style.FILL);
					canvas.drawPath(_path, _paint);

					_paint.setColor(Color.DKGRAY);
					_paint.setStyle(Paint.Style.STROKE);
					_paint.setStrokeWidth(2.0f);
					canvas.drawPath(_path, _paint);
				}
				else {
					_searchLocationIcon.draw(canvas);
				}
			}
			else {
				_searchLocationIcon.draw(canvas);
			}
			canvas.restore();
		}

		// False asks the map for no immediate extra redraw; heading changes rely on the caller
		// repainting when setAzimut returns true.
		return false;
	}

	/**
	 * Changes at or below AZIMUT_THRESHOLD are dropped and return false, so sensor jitter does not
	 * cause a redraw.
	 */
	public boolean setAzimut(float azimut) {
		boolean needsRepaint = false;

		if (Math.abs(_azimut - azimut) > Constants.AZIMUT_THRESHOLD) {
			_azimut = azimut;
			needsRepaint = true;
		}

		return needsRepaint;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		boolean handled = false;
		if (DataModel.getInstance().hasValidLocation()) {
			Point p = new Point();
			Point locationPoint = new Point();
			mapView.getProjection().toPixels(point, p);
			mapView.getProjection().toPixels(DataModel.getInstance().getCurrentLocation().toGeoPoint(), locationPoint);
			// The hit area is a square reaching 20 dp each way from the location pixel. At density
			// 2.0 that is 40 px horizontally and vertically.
			int hitDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, _context.getResources().getDisplayMetrics());
			if (Math.abs(p.x - locationPoint.x) <= hitDistance && Math.abs(p.y - locationPoint.y) <= hitDistance) {
				LocationDetailsHelper.getLocationDetailsDialog(_context).show();
				handled = true;
			}
		}

		return handled;
	}
}
