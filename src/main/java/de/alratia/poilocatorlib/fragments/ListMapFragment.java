/*
 * Lists the points of interest near the data model's current reference location and, when the
 * layout holds a visible map pane, also drives the shared global map view. The fragment listens to
 * the model only between onResume and onPause. Each model change refills the list through
 * updateListView and then redraws the map through updateMapView, while azimuth updates turn the
 * compass in each visible row. Map state passes through _mapSaveState: onPause saves into it,
 * onResume loads from it, onSaveInstanceState copies it out, and onCreate restores it along with
 * the last reference location. A tap opens a details screen in single pane mode, or checks the row
 * and shows the POI on the map in dual pane mode.
 */
package de.alratia.poilocatorlib.fragments;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.alratia.poilocatorlib.R;
import de.alratia.poilocatorlib.activities.DetailsActivity;
import de.alratia.poilocatorlib.helpers.DeviceOrientationHelper;
import de.alratia.poilocatorlib.helpers.IntentHelper;
import de.alratia.poilocatorlib.helpers.MapHelper;
import de.alratia.poilocatorlib.helpers.ResourceHelper;
import de.alratia.poilocatorlib.model.DataModel;
import de.alratia.poilocatorlib.model.DataModelListener;
import de.alratia.poilocatorlib.overlays.SinglePOIOverlay;
import de.alratia.poilocatorlib.structs.AddressLocation;
import de.alratia.poilocatorlib.structs.Enums;
import de.alratia.poilocatorlib.structs.LocationInfo;
import de.alratia.poilocatorlib.structs.POI;
import de.alratia.poilocatorlib.views.CompassView;

import java.util.ArrayList;

public class ListMapFragment extends ListFragment implements DataModelListener
{
	/**
	 * Set in onCreateContextMenu and read in onContextItemSelected, because the selected MenuItem
	 * alone does not say which row was long-pressed.
	 */
	private POI                          _contextMenuPOI;
	/**
	 * Snapshot of the reference location the list was last filled for; it is persisted across
	 * recreation so a restored fragment does not treat an unchanged model as a new location.
	 */
	private AddressLocation              _currentLocation;
	private LocationInfo                 _currentLocationInfo;
	/**
	 * Starts empty, so a first resume with no saved state loads the map from an empty bundle.
	 */
	private Bundle                       _mapSaveState      = new Bundle();
	
	// ===========================================================
	// Public methods
	// ===========================================================
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Null on a first creation, when there is nothing to restore and both snapshots stay null.
		if (savedInstanceState != null)
		{
			// take the map saved state from the global state bundle to our local map state bundle
			
			MapHelper.transferState(savedInstanceState, _mapSaveState);
			
			// restore internal data model
			
			_currentLocation = savedInstanceState.getParcelable("currentLocation");
			_currentLocationInfo = savedInstanceState.getParcelable("currentLocationInfo");
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// The fragment manager attaches the returned view itself, so it is not attached to the
		// container here.
		final View v = inflater.inflate(R.layout.layout_fragment_list_map, container, false);
		
		// if being in dual pane mode, we have a map view available now... put it from the cache to the interface...
		final FrameLayout mapViewFrameLayout = (FrameLayout) v.findViewById(R.id.poiMapView);
		
		// The frame only exists in the dual pane layout; the one global map view can have only one
		// parent, so it is removed from any earlier container before being added.
		if (mapViewFrameLayout != null)
		{
			MapHelper.detachMapViewFromParent(); // if not done already...
			mapViewFrameLayout.addView(MapHelper.globalMapView);
		}
		
		return v;
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Must run before onResume, whose updateListView casts getListAdapter to this adapter
		// type.
		setListAdapter(new POIArrayAdapter(getActivity()));
		
		// Single choice makes the checked position the one selection that updateMapView reads to
		// pick the POI overlay.
		if (isInDualPaneMode())
		{
			((ListView) getActivity().findViewById(android.R.id.list)).setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		
		registerForContextMenu(getListView());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Paired with the removal in onPause, so model callbacks only reach this fragment while it
		// is resumed and its views exist.
		DataModel.getInstance().addModelListener(this);
		
		// make sure the map view restores its state
		
		if (isInDualPaneMode())
		{
			// Restores position and zoom first, so the updateMapView below can still override
			// them.
			MapHelper.loadStateFromBundle(_mapSaveState);
		}
		
		updateListView();
		updateMapView();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		DataModel.getInstance().removeModelListener(this);
		
		// make sure the map view saves its state
		
		if (isInDualPaneMode())
		{
			MapHelper.saveStateToBundle(_mapSaveState);
		}
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// take the map state into global state bundle
		
		if (isResumed() && isInDualPaneMode()) // make sure we have a *current* state of the map
		{
			// While resumed the live map is newer than the copy taken in the last onPause.
			MapHelper.saveStateToBundle(outState);
		}
		else
		// use the already preserved state from onPause (hopefully)
		{
			outState.putAll(_mapSaveState);
		}
		
		// save internal data model
		
		outState.putParcelable("currentLocation", _currentLocation);
		// These keys must match the ones read back in onCreate.
		outState.putParcelable("currentLocationInfo", _currentLocationInfo);
	}
	
	// ===========================================================
	// DataModelListener - Interface
	// ===========================================================
	
	@Override
	public void onModelChanged()
	{
		updateListView();
		updateMapView();
	}
	
	@Override
	public void onSensorChanged(float newAzimut)
	{
		// adjust compass view(s) rotation
		
		ListView listView = getListView();
		
		// Only rows currently laid out are children, not every adapter item; rows scrolled in
		// later get their compass set up in getView.
		for (int i = 0; i < listView.getChildCount(); i++)
		{
			CompassView compassView = (CompassView) listView.getChildAt(i).findViewById(R.id.listItemCompassView);
			compassView.updateCompassInformation(newAzimut);
		}
	}
	
	// ===========================================================
	// ListView click events
	// ===========================================================
	
	@Override
	public void onListItemClick(final ListView listView, final View v, final int position, final long id)
	{
		final ListView lv = (ListView) getActivity().findViewById(android.R.id.list);
		final POI poi = (POI) lv.getItemAtPosition(position);
		
		if (isInDualPaneMode()) // dual pane...
		{
			// The checked row is what updateMapView reads to add the SinglePOIOverlay, so it must
			// be checked before that call.
			lv.setItemChecked(position, true);
			MapHelper.animateTo(poi.getAddressLocation().toGeoPoint());
			updateMapView();
		}
		else
		// single pane...
		{
			final Intent intent = new Intent(getActivity(), DetailsActivity.class);
			intent.putExtra("poi", poi);
			startActivity(intent);
		}
	}
	
	// ===========================================================
	// ListView context menu
	// ===========================================================
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final ListView lv = (ListView) getActivity().findViewById(android.R.id.list);
		
		// The adapter position from the menu info maps the long-pressed row to its POI.
		_contextMenuPOI = (POI) lv.getItemAtPosition(adapterMenuInfo.position);
		
		getActivity().getMenuInflater().inflate(R.menu.menu_activity_details, menu);
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		// Returns true only for the three known items; any other id returns false so other
		// handlers can take it.
		if (item.getItemId() == R.id.reportErroneous)
		{
			IntentHelper.startReportErrornousIntent(getActivity(), _contextMenuPOI);
		}
		else if (item.getItemId() == R.id.navigateTo)
		{
			IntentHelper.startNavigationIntent(getActivity(), _contextMenuPOI);
		}
		else if (item.getItemId() == R.id.sendAddress)
		{
			IntentHelper.startSendAddressIntent(getActivity(), _contextMenuPOI);
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
	// ===========================================================
	// Private methods
	// ===========================================================
	
	private void updateListView()
	{
		// The cast holds because onActivityCreated always installs a POIArrayAdapter.
		POIArrayAdapter listAdapter = (POIArrayAdapter) getListAdapter();
		
		if (DataModel.getInstance().hasValidLocation())
		{
			final AddressLocation currentModelLocation = DataModel.getInstance().getCurrentLocation();
			final LocationInfo currentModelLocationInfo = DataModel.getInstance().getCurrentLocationInfo();
			
			// detect change of reference location, if given, clear all data from list view before populating the new reference location's data
			
			if ((_currentLocation == null) ||
				(_currentLocationInfo == null) ||
				(_currentLocationInfo.equals(currentModelLocationInfo) == false))
			{
				// Clearing also drops the checked row, so in dual pane mode the map falls back to
				// the reference location instead of a POI from the old result set.
				listAdapter.update(new ArrayList<POI>());
				getListView().clearChoices();
				
				_currentLocation = currentModelLocation;
				_currentLocationInfo = new LocationInfo(currentModelLocationInfo);
			}
			
			// Runs on every call, changed reference or not, so the list always shows the model's
			// current POIs.
			listAdapter.update(DataModel.getInstance().getCurrentPOIsNearLocation());
		}
		else
		// no valid location given... clear all
		{
			listAdapter.update(new ArrayList<POI>());
			getListView().clearChoices();
			
			_currentLocation = null;
			_currentLocationInfo = null;
		}
	}
	
	private void updateMapView()
	{
		if (isInDualPaneMode()) // update map ONLY in dual-pane mode
		{
			// handle selected POI on map
			
			MapHelper.globalMapView.getOverlays().clear();
			
			final ListView listView = getListView();
			
			// With a checked row only its overlay is drawn and the map is not moved here, since
			// onListItemClick has already animated to it; otherwise the map centers on the
			// reference location at zoom 16.
			if (listView.getCheckedItemCount() > 0)
			{
				final POI poi = (POI) listView.getItemAtPosition(listView.getCheckedItemPosition());
				MapHelper.globalMapView.getOverlays().add(new SinglePOIOverlay(getActivity(), poi));
			}
			else
			{
				// zoom to current reference location, if any
				
				if (DataModel.getInstance().hasValidLocation())
				{
					MapHelper.jumpToLocation(DataModel.getInstance().getCurrentLocation());
					MapHelper.setZoom(16);
				}
				else
				// fall back to default position in Germany
				{
					MapHelper.jumpToGermany();
				}
			}
			
			MapHelper.postInvalidatorRunnables();
		}
	}
	
	// ===========================================================
	// Helper methods
	// ===========================================================
	
	private boolean isInDualPaneMode()
	{
		// detect if we are in dual pane mode (map view present and visible in the current layout)
		
		final View v = getActivity().findViewById(R.id.poiMapView);
		
		// A map frame that exists but is hidden counts as single pane mode.
		return (v != null) && (v.getVisibility() == View.VISIBLE);
	}
	
	// ===========================================================
	// Classes
	// ===========================================================
	
	private class POIArrayAdapter extends ArrayAdapter<POI> // data adapter for the POI list items
	{
		public POIArrayAdapter(Context context)
		{
			super(context, R.layout.layout_list_item_poi);
		}
		
		public void update(final ArrayList<POI> poiItems)
		{
			// Notifications are off during clear and the adds so observers hear one change at the
			// end; notifyDataSetChanged also turns automatic notification back on.
			setNotifyOnChange(false);
			clear();
			
			for (POI poi : poiItems)
			{
				add(poi);
			}
			
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			final POI poi = getItem(position);
			
			// Recycled rows keep their old content; text, distance and icon are reset below, but
			// the compass fields are only set for user locations.
			if (convertView == null)
			{
				final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.layout_list_item_poi, null);
			}
			
			final TextView textView = (TextView) convertView.findViewById(R.id.listItemTextView);
			final TextView distanceView = (TextView) convertView.findViewById(R.id.listItemDistanceView);
			final ImageView imageView = (ImageView) convertView.findViewById(R.id.listItemImageView);
			final CompassView compassView = (CompassView) convertView.findViewById(R.id.listItemCompassView);
			
			textView.setText(poi.toString());
			distanceView.setText(poi.getDistanceInKm() + " km");
			imageView.setImageResource(ResourceHelper.getImageIconResIDForPOI(poi.getName()));
			
			// Bearing, orientation and accuracy only matter when the compass can be shown, which
			// the visibility rule below limits to user locations.
			if (DataModel.getInstance().getCurrentLocationInfo().getLocationType() == Enums.LocationType.eUserLocation)
			{
				float currentLocationAccuracy = DataModel.getInstance().getCurrentLocation().getAccuracy();
				
				compassView.setBearing(poi.getBearing());
				compassView.setOrientation(DeviceOrientationHelper.getDisplayRotation(getActivity()));
				// The POI must be farther than twice the location accuracy; for example, accuracy
				// 50 and distance 80 gives 100 < 80, false, while distance 150 gives true.
				compassView.setIsAccurateEnough(2.0f * currentLocationAccuracy < poi.getDistance()); // be strict!
			}
			
			// set compass view visibility only if current location is provided by user
			
			compassView.setVisibility((DataModel.getInstance().getCurrentLocationInfo().getLocationType() == Enums.LocationType.eUserLocation) &&
									  (DataModel.getInstance().isCompassAvailable()) ? View.VISIBLE : View.INVISIBLE);
			
			// The same (possibly recycled) view is returned after all of its fields have been
			// updated.
			return convertView;
		}
	}
}
