package de.alratia.poilocatorlib.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;

import de.alratia.poilocatorlib.R;
import de.alratia.poilocatorlib.helpers.MapHelper;
import de.alratia.poilocatorlib.model.DataModel;
import de.alratia.poilocatorlib.model.DataModelListener;
import de.alratia.poilocatorlib.overlays.LocationOverlay;
import de.alratia.poilocatorlib.overlays.MultiPOIOverlay;
import de.alratia.poilocatorlib.structs.AddressLocation;
import de.alratia.poilocatorlib.structs.Enums;
import de.alratia.poilocatorlib.structs.LocationInfo;
import de.alratia.poilocatorlib.structs.SimpleAddress;

import java.io.IOException;
import java.util.List;

/**
 * Full screen map showing all POIs and the location overlay. It can start a search from the
 * current map center by reverse geocoding.
 */
public class MapFragment extends Fragment implements DataModelListener
{
	private Bundle              _mapSaveState      = new Bundle();
	private LocationOverlay     _locationOverlay;
	private MultiPOIOverlay     _poiOverlay;
	/**
	 * Kept so the task can be cancelled on pause or when its progress dialog is cancelled.
	 */
	private ReverseGeoCodeTask  _currentReverseGeoCodeTask;                                        // for fast access and to quickly cancel this
	private AddressLocation     _currentLocation;
	private LocationInfo        _currentLocationInfo;
	
	// ===========================================================
	// Public methods
	// ===========================================================
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null)
		{
			// take the map saved state from the global state bundle to our local map state bundle
			
			MapHelper.transferState(savedInstanceState, _mapSaveState);
			
			// restore internal data model
			
			_currentLocation = savedInstanceState.getParcelable("currentLocation");
			_currentLocationInfo = savedInstanceState.getParcelable("currentLocationInfo");
		}
		
		// for handling the default menu
		
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// The shared map view may still sit in the previous fragment's layout, and a View can have
		// only one parent.
		MapHelper.detachMapViewFromParent(); // to be safe
		
		return MapHelper.globalMapView;
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// create all necessary overlays
		
		_poiOverlay = new MultiPOIOverlay(getActivity());
		_locationOverlay = new LocationOverlay(getActivity());
		
		// Clearing removes overlays left by ListMapFragment. The POI overlay is added first, so it
		// is drawn beneath the location overlay.
		MapHelper.globalMapView.getOverlays().clear();
		MapHelper.globalMapView.getOverlays().add(_poiOverlay);
		MapHelper.globalMapView.getOverlays().add(_locationOverlay);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		DataModel.getInstance().addModelListener(this);
		
		// The map state must be restored before updateMapView, which may move the map.
		MapHelper.loadStateFromBundle(_mapSaveState);
		
		updateMapView();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		DataModel.getInstance().removeModelListener(this);
		
		// cancel any potentially running geo-code task
		
		cancelReverseGeoCodeTask();
		
		// make sure the map view saves its state
		
		MapHelper.saveStateToBundle(_mapSaveState);
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// take the map state into global state bundle
		
		if (isResumed()) // make sure we have a *current* state of the map
		{
			MapHelper.saveStateToBundle(outState);
		}
		else
		// use the already preserved state from onPause (hopefully)
		{
			outState.putAll(_mapSaveState);
		}
		
		// save internal data model
		
		outState.putParcelable("currentLocation", _currentLocation);
		outState.putParcelable("currentLocationInfo", _currentLocationInfo);
	}
	
	// ===========================================================
	// Options menu
	// ===========================================================
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_fragment_map, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Coordinates come in microdegrees. For example, 52520000 / 1E6 = 52.52 degrees.
		if (item.getItemId() == R.id.searchHere) // used to trigger a location search from current map center
		{
			
			final GeoPoint mapCenter = MapHelper.globalMapView.getMapCenter();
			Location location = new Location("map");
			
			location.setLatitude(mapCenter.getLatitudeE6() / 1E6);
			location.setLongitude(mapCenter.getLongitudeE6() / 1E6);
			
			AddressLocation addressLocation = new AddressLocation(location);
			
			executeReverseGeoCodeTask(addressLocation); // execute an inverse geocoding task for the current map center request
		}
		else if (item.getItemId() == R.id.resetMap) // used to reset the map position to the current reference location, if any
		{
			if (_currentLocationInfo != null)
			{
				// The next updateMapView then sees a different ID and jumps back to the reference
				// location, unless the model's ID is also -1.
				_currentLocationInfo.setID(-1); // reset LocationInfo to force MapViewUpdate()
			}
			updateMapView();
		}
		
		return false;
	}
	
	// ===========================================================
	// DataModelListener - Interface
	// ===========================================================
	
	@Override
	public void onModelChanged()
	{
		updateMapView();
	}
	
	@Override
	public void onSensorChanged(float newAzimut)
	{
		// adjust orientation of LocationOverlay if necessary
		
		if (_locationOverlay.setAzimut(newAzimut))
		{
			MapHelper.globalMapView.invalidate();
		}
	}
	
	// ===========================================================
	// Private methods
	// ===========================================================
	
	private void executeReverseGeoCodeTask(AddressLocation location)
	{
		// The cast is needed because execute returns the AsyncTask type.
		_currentReverseGeoCodeTask = (ReverseGeoCodeTask) new ReverseGeoCodeTask(getActivity(), location).execute();
	}
	
	private void cancelReverseGeoCodeTask()
	{
		// Only a RUNNING task is cancelled, and the field is cleared only in that case.
		if ((_currentReverseGeoCodeTask != null) && (_currentReverseGeoCodeTask.getStatus() == AsyncTask.Status.RUNNING))
		{
			_currentReverseGeoCodeTask.cancel(true);
			// onPostExecute will not run, so the progress dialog is closed here, while its window lives
			_currentReverseGeoCodeTask._dialog.dismiss();
			_currentReverseGeoCodeTask = null;
		}
	}
	
	private void updateMapView()
	{
		if (DataModel.getInstance().hasValidLocation())
		{
			final AddressLocation currentModelLocation = DataModel.getInstance().getCurrentLocation();
			final LocationInfo currentModelLocationInfo = DataModel.getInstance().getCurrentLocationInfo();
			
			// roughly detect change of reference location and perform centering if either location info ID changed (full scale) or user location changed significantly (minor scale...);
			// perform map update by controller call ONLY if necessary to avoid heavy map refresh from constant calls
			// also keep a copy of the current data used for map update for future change detection
			
			if ((_currentLocation == null) ||
				(_currentLocationInfo == null) ||
				(_currentLocationInfo.getID() != currentModelLocationInfo.getID()) ||
				((_currentLocationInfo.getLocationType() == Enums.LocationType.eUserLocation) &&
				 (currentModelLocationInfo.getLocationType() == Enums.LocationType.eUserLocation) &&
				 (_currentLocation.isFarAwayFrom(currentModelLocation))))
			{
				MapHelper.jumpToLocation(currentModelLocation);
				MapHelper.zoomToOptimalLevel();
				
				_currentLocation = currentModelLocation;
				_currentLocationInfo = new LocationInfo(currentModelLocationInfo);
			}
		}
		else
		// no valid location given... fall back to default position in Germany
		{
			MapHelper.jumpToGermany();
			
			_currentLocation = null;
			_currentLocationInfo = null;
		}
		
		// (re)load model data to map overlays
		
		_poiOverlay.updateFromModel();
		MapHelper.postInvalidatorRunnables();
	}
	
	// ===========================================================
	// Classes
	// ===========================================================
	
	private class ReverseGeoCodeTask extends AsyncTask<Void, Void, Enums.GeoCodingResult> // perform address lookup for search request by map center coordinates
	{
		private AddressLocation  _location;
		private Dialog           _dialog;
		private Context          _context;
		
		public ReverseGeoCodeTask(Context context, AddressLocation location)
		{
			super();
			
			_context = context;
			_location = location;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// The dialog is cancelable, and cancelling it cancels the task.
			_dialog = ProgressDialog.show(_context, "", "Suche an Kartenposition (" + _location.getLatitude() + " / " + _location.getLongitude() + "). Bitte warten...", true, true);
			_dialog.setCancelable(true);
			
			_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() // give the user a possibility to cancel long-lasting task
			{
				@Override
				public void onCancel(final DialogInterface dialog)
				{
					cancelReverseGeoCodeTask();
				}
			});
		}
		
		@Override
		protected Enums.GeoCodingResult doInBackground(final Void... params)
		{
			try
			{
				final Geocoder coder = new Geocoder(_context);
				// At most one result is requested.
				final List<Address> addressList = coder.getFromLocation(_location.getLatitude(), _location.getLongitude(), 1);
				
				// With no result or a country other than DE, the address is left as it was and the
				// result is still eOK. onPostExecute then decides by hasValidData.
				if (addressList != null && !addressList.isEmpty())
				{
					final Address address = addressList.get(0);
					
					// simply check, if the address originates from Germany
					
					final String countryCode = address.getCountryCode();
					
					if ("DE".equals(countryCode))
					{
						// set made address (no matter, if fully valid or not); validity is checked when "using" it
						
						final String street = (address.getThoroughfare() != null) ? address.getThoroughfare() : "";
						final String plz = (address.getPostalCode() != null) ? address.getPostalCode() : "";
						final String city = (address.getLocality() != null) ? address.getLocality() : "";
						
						_location.setAddress(new SimpleAddress(street, plz, city));
					}
				}
			}
			catch (IOException ioe)
			{
				// report as technical problem
				
				ioe.printStackTrace();
				// Network failures of the geocoder end up here.
				return Enums.GeoCodingResult.eTechnicalProblem;
			}
			
			return Enums.GeoCodingResult.eOK;
		}
		
		@Override
		protected void onPostExecute(Enums.GeoCodingResult result)
		{
			super.onPostExecute(result);
			
			_dialog.dismiss();
			
			if (_location.getAddress().hasValidData())
			{
				// set information for new search location
				
				DataModel.getInstance().postNewSearchLocationFromInputForm(_location);
				// The new location is posted before its type is set.
				DataModel.getInstance().setCurrentLocationType(Enums.LocationType.eSearchLocation, false);
			}
			else
			// show error message
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(_context);
				builder.setTitle("Fehler");
				builder.setMessage((result == Enums.GeoCodingResult.eTechnicalProblem) ?
								   "Der Geocoder-Service konnte nicht erreicht werden. Bitte prüfe die Netzwerkverbindung.\nFalls das Netzwerk verfügbar ist, probiere bitte das Gerät neu zu starten um den Google-Service neu zu initialisieren!" :
								   "Die gewählte Position konnte nicht dekodiert werden oder liegt nicht in Deutschland.\nBitte versuche es an einem anderen Ort erneut.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int which)
					{
						dialog.cancel();
					}
				});
				
				builder.create().show();
			}
		}
	}
}
