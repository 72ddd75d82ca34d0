/*
 * Shows one POI that arrives in the launching intent under the key "poi". The shared map view is
 * moved into this screen's frame, given an overlay for that POI only and centred on its address. A
 * list-item row shows the POI's text, distance, icon and a compass arrow. onCreate must initialise
 * the data model and global map view before anything reads them. onResume and onPause pair the
 * subscription to model and sensor updates, and onSensorChanged passes each azimuth to the
 * compass.
 */
package de.alratia.poilocatorlib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.MapActivity;

import de.alratia.poilocatorlib.R;
import de.alratia.poilocatorlib.helpers.DeviceOrientationHelper;
import de.alratia.poilocatorlib.helpers.IntentHelper;
import de.alratia.poilocatorlib.helpers.MapHelper;
import de.alratia.poilocatorlib.helpers.ResourceHelper;
import de.alratia.poilocatorlib.model.DataModel;
import de.alratia.poilocatorlib.model.DataModelListener;
import de.alratia.poilocatorlib.overlays.SinglePOIOverlay;
import de.alratia.poilocatorlib.structs.Enums;
import de.alratia.poilocatorlib.structs.POI;
import de.alratia.poilocatorlib.views.CompassView;

public class DetailsActivity extends MapActivity implements DataModelListener {

	private POI _poi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Super.
		super.onCreate(savedInstanceState);

		// Init model. 
		DataModel.initInstance(getApplicationContext());

		// Set current Google MapView. 
		MapHelper.initGlobalMapView(this);
		
		// Set layout. 
		setContentView(R.layout.layout_activity_details);
		
		// Read data. 
		final Intent intent = getIntent();
		// The rest of onCreate dereferences this POI without a check, so the launching intent must
		// carry a parcelable under "poi".
		_poi = intent.getParcelableExtra("poi");
		
		// Set/load Google Maps View.
		MapHelper.detachMapViewFromParent();
		// The global map view is shared between screens, so it is detached first; a view can have
		// only one parent, and adding it while it is still attached elsewhere makes addView throw.
		final FrameLayout mapViewFrameLayout = (FrameLayout) findViewById(R.id.poiMapView);
		mapViewFrameLayout.addView(MapHelper.globalMapView);
		
		// Add selected POI overlay. 
		MapHelper.globalMapView.getOverlays().clear();
		// Clearing first drops overlays added by whichever screen last held the shared map view,
		// so only this POI's marker is drawn.
		MapHelper.globalMapView.getOverlays().add(new SinglePOIOverlay(this, _poi));
		
		// Set zoom / center. 
		if (savedInstanceState != null) {
			// After a rotation or process restore, the map state saved in onSaveInstanceState is
			// reloaded. A fresh start uses zoom 16 instead.
			MapHelper.loadStateFromBundle(savedInstanceState);
		} else {
			MapHelper.setZoom(16); 
		}
		// The centre is set in both branches, so a restored state never keeps a centre other than
		// this POI.
		MapHelper.setCenter(_poi.getAddressLocation().toGeoPoint());

		// Set title. 
		getActionBar().setTitle("Details");
		getActionBar().setDisplayHomeAsUpEnabled(true); 

		// Set POI list item. 
		final TextView textView = ((TextView) findViewById(R.id.poiDetailsListItem).findViewById(R.id.listItemTextView));
		final TextView distanceView = ((TextView) findViewById(R.id.poiDetailsListItem).findViewById(R.id.listItemDistanceView));
		final ImageView imageView = (ImageView) findViewById(R.id.poiDetailsListItem).findViewById(R.id.listItemImageView);
		final CompassView compassView = (CompassView) findViewById(R.id.poiDetailsListItem).findViewById(R.id.listItemCompassView);
		textView.setText(_poi.toString());
		distanceView.setText(_poi.getDistanceInKm() + " km");
		imageView.setImageResource(ResourceHelper.getImageIconResIDForPOI(_poi.getName()));
		final float currentLocationAccuracy = DataModel.getInstance().getCurrentLocation().getAccuracy();
		compassView.setBearing(_poi.getBearing());  
		compassView.setOrientation(DeviceOrientationHelper.getDisplayRotation(this));
		// The arrow counts as accurate only when the POI lies farther away than twice the
		// location's accuracy radius. For example, accuracy 50 gives a limit of 100, so distance
		// 150 is true and distance 80 is false.
		compassView.setIsAccurateEnough(2.0f * currentLocationAccuracy < _poi.getDistance());
		// The compass is hidden when the location is not the user's own, for example a searched
		// address, or when the device has no compass.
		if (DataModel.getInstance().getCurrentLocationInfo().getLocationType() != Enums.LocationType.eUserLocation || !DataModel.getInstance().isCompassAvailable()) {
			compassView.setVisibility(View.INVISIBLE); 
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Subscribe for updates from the data model. 
		DataModel.getInstance().addModelListener(this);

		// Subscribe for orientation updates and restart timed worker runnables. 
		DataModel.getInstance().startSensorListening(); 
		MapHelper.postInvalidatorRunnables(); 
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unsubscribe data model updates and orientation updates. 
		DataModel.getInstance().removeModelListener(this);
		// This mirrors onResume, so a paused activity receives no model or sensor callbacks.
		DataModel.getInstance().stopSensorListening();

		// Disable transition animation. 
		overridePendingTransition(0, 0); 
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map state stored here is read back by loadStateFromBundle in onCreate.
		MapHelper.saveStateToBundle(outState);
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater(); 
		inflater.inflate(R.menu.menu_activity_details, menu); 
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false for unknown items lets the framework keep dispatching the selection.
		boolean isOptionTaken = true; 
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (item.getItemId() == R.id.reportErroneous) {
			IntentHelper.startReportErrornousIntent(this, _poi);
		} else if (item.getItemId() == R.id.navigateTo) {
			IntentHelper.startNavigationIntent(this, _poi);
		} else if (item.getItemId() == R.id.sendAddress) {
			IntentHelper.startSendAddressIntent(this, _poi); 
		} else {
			isOptionTaken = false; 
		}
		return isOptionTaken;
	}
	
	@Override
	public void onModelChanged() {
		// Nothing to do. 
	}

	@Override
	public void onSensorChanged(float azimut) {
		// Update compass bearing of POI list item. 
		final CompassView compassView = (CompassView) findViewById(R.id.poiDetailsListItem).findViewById(R.id.listItemCompassView);
		// The view is looked up on every reading rather than cached. Each azimuth turns the arrow
		// relative to the bearing set in onCreate.
		compassView.updateCompassInformation(azimut);
	}
	
	public void onNavigateToPOIButtonClicked(View view) {
		// Start navigation intent. 
		IntentHelper.startNavigationIntent(this, _poi); 
	}
}
