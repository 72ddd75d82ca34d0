/*
 * Keeps one MapView in a static field for the whole process, so that screens pass the same map
 * between them instead of building new ones. initGlobalMapView must run before any other method,
 * since all the others dereference globalMapView. A screen detaches the map from its old parent
 * before adding it to its own layout. Zoom and centre move between bundles under three keys, with
 * the centre in microdegrees as GeoPoint stores it.
 */
package de.alratia.poilocatorlib.helpers;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import de.alratia.poilocatorlib.constants.Constants;
import de.alratia.poilocatorlib.model.DataModel;
import de.alratia.poilocatorlib.structs.AddressLocation;
import de.alratia.poilocatorlib.structs.POI;

import java.util.ArrayList;

/**
 * Holds the one map view of the app, which the screens hand on to each other, and moves it.
 */
public class MapHelper
{
	/**
	 * Null until initGlobalMapView runs. The view keeps the context of the activity that created
	 * it.
	 */
	public static MapView globalMapView = null;

	private static final String KEY_ZOOM = "mapZoomLevel";
	private static final String KEY_CENTER_LAT = "mapCenterLatE6";
	private static final String KEY_CENTER_LON = "mapCenterLonE6";

	/** Zoom level and centre that show all of Germany */
	private static final int GERMANY_ZOOM = 6;
	/**
	 * Microdegrees, as GeoPoint takes them, so 51163000 is 51.163 degrees.
	 */
	private static final GeoPoint GERMANY_CENTER = new GeoPoint(51163000, 10447000);

	/**
	 * Creates the map view on the first call; later calls keep it.
	 */
	public static void initGlobalMapView(Activity activity)
	{
		if (globalMapView == null)
		{
			globalMapView = new MapView(activity);
		}
	}

	public static void detachMapViewFromParent()
	{
		// A view can have only one parent, and adding an attached view elsewhere throws
		// IllegalStateException, so the map is removed from its old parent first.
		ViewGroup parent = (ViewGroup) globalMapView.getParent();
		if (parent != null)
		{
			parent.removeView(globalMapView);
		}
	}

	public static void setZoom(int zoomLevel)
	{
		globalMapView.getController().setZoom(zoomLevel);
	}

	public static void setCenter(GeoPoint point)
	{
		globalMapView.getController().setCenter(point);
	}

	public static void animateTo(GeoPoint point)
	{
		globalMapView.getController().animateTo(point);
	}

	public static void jumpToLocation(AddressLocation location)
	{
		setCenter(location.toGeoPoint());
	}

	public static void jumpToGermany()
	{
		setCenter(GERMANY_CENTER);
		setZoom(GERMANY_ZOOM);
	}

	/**
	 * Zooms so that the reference location, kept in the centre, and its nearest
	 * Constants.INITIAL_NUM_POIS_ON_MAP POIs are on the map.
	 */
	public static void zoomToOptimalLevel()
	{
		GeoPoint center = DataModel.getInstance().getCurrentLocation().toGeoPoint();
		ArrayList<POI> pois = DataModel.getInstance().getCurrentPOIsNearLocation();
		int latSpan = 0;
		int lonSpan = 0;
		for (int i = 0; i < pois.size() && i < Constants.INITIAL_NUM_POIS_ON_MAP; i++)
		{
			GeoPoint p = pois.get(i).getAddressLocation().toGeoPoint();
			// The centre stays fixed, so the span must reach the farthest POI on both sides. A POI
			// 600 microdegrees north of the centre needs a latitude span of 1200.
			latSpan = Math.max(latSpan, 2 * Math.abs(p.getLatitudeE6() - center.getLatitudeE6()));
			lonSpan = Math.max(lonSpan, 2 * Math.abs(p.getLongitudeE6() - center.getLongitudeE6()));
		}
		// With no POIs, both spans stay 0.
		globalMapView.getController().zoomToSpan(latSpan, lonSpan);
	}

	/**
	 * Redraws the map once the current work of the UI thread is done.
	 */
	public static void postInvalidatorRunnables()
	{
		globalMapView.post(new Runnable()
		{
			@Override
			public void run()
			{
				globalMapView.invalidate();
			}
		});
	}

	public static void saveStateToBundle(Bundle bundle)
	{
		bundle.putInt(KEY_ZOOM, globalMapView.getZoomLevel());
		bundle.putInt(KEY_CENTER_LAT, globalMapView.getMapCenter().getLatitudeE6());
		bundle.putInt(KEY_CENTER_LON, globalMapView.getMapCenter().getLongitudeE6());
	}

	/**
	 * Restores zoom and centre if the bundle holds them.
	 */
	public static void loadStateFromBundle(Bundle bundle)
	{
		if (bundle.containsKey(KEY_ZOOM))
		{
			setZoom(bundle.getInt(KEY_ZOOM));
			// The centre keys are not checked, because saveStateToBundle and transferState always
			// write all three keys together.
			setCenter(new GeoPoint(bundle.getInt(KEY_CENTER_LAT), bundle.getInt(KEY_CENTER_LON)));
		}
	}

	/**
	 * Copies the map state from one bundle into another.
	 */
	public static void transferState(Bundle from, Bundle to)
	{
		if (from.containsKey(KEY_ZOOM))
		{
			to.putInt(KEY_ZOOM, from.getInt(KEY_ZOOM));
			to.putInt(KEY_CENTER_LAT, from.getInt(KEY_CENTER_LAT));
			to.putInt(KEY_CENTER_LON, from.getInt(KEY_CENTER_LON));
		}
	}
}
