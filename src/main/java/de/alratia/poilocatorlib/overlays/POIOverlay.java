/*
 * Abstract base for POI marker overlays that adds double-tap zoom on top of ItemizedOverlay.
 * Subclasses supply the items, their count and the tap handling.
 */
package de.alratia.poilocatorlib.overlays;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class POIOverlay extends ItemizedOverlay<OverlayItem> {
	/**
	 * -1 marks that no first tap is waiting to be paired.
	 */
	long lastClickTime = -1;

	public POIOverlay(Drawable drawable) {
		super(drawable);
	}

	// helper method to support double tap (= zoom in)
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Two ACTION_DOWN events less than 250 ms apart count as a double tap, e.g. downs at
			// 1000 and 1200 ms give 200 and zoom in.
			if (event.getEventTime() - lastClickTime < 250) {
				// doubleTap => zoom on the tapped point
				mapView.getController().zoomInFixing((int) event.getX(), (int) event.getY());
				// Reset so that a third quick tap starts a new pair instead of zooming again.
				lastClickTime = -1;
				return true;
			}
			lastClickTime = event.getEventTime();
		}

		// False leaves single taps and other events to the map and to item tap handling.
		return false;
	}
}
