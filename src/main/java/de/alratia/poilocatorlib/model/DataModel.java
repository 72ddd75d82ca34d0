/*
 * Keeps the app's single shared state for a point-of-interest locator: a device location fed by
 * network, GPS and last-known fixes, a typed-in search location kept in preferences, and the point
 * lists fetched from DBAdapter near each. A LocationInfo loaded from preferences picks which of
 * the two modes the public getters answer for, and changes in that mode are pushed to registered
 * DataModelListener objects. Magnetic and accelerometer readings are combined into an azimuth sent
 * to the same listeners. From construction on, a reverse-geocoding task and a five-second wait
 * task start each other in turn, filling in street, postal code and city for the device location.
 */
package de.alratia.poilocatorlib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import de.alratia.poilocatorlib.constants.Constants;
import de.alratia.poilocatorlib.db.DBAdapter;
import de.alratia.poilocatorlib.helpers.PreferenceHelper;
import de.alratia.poilocatorlib.structs.AddressLocation;
import de.alratia.poilocatorlib.structs.Enums;
import de.alratia.poilocatorlib.structs.LocationInfo;
import de.alratia.poilocatorlib.structs.POI;
import de.alratia.poilocatorlib.structs.SimpleAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class DataModel implements LocationListener, SensorEventListener {

	/**
	 * Created once by initInstance; getInstance throws until then.
	 */
	private static DataModel _instance = null;
	
	private LocationManager _locationManager;
	private SensorManager _sensorManager;
	private AddressLocation _currentUserLocation;
	private AddressLocation _searchLocation;
	private AddressLocation _latestFetchLocation;
	private boolean _isCompassAvailable;
	private ArrayList<POI> _currentPOIsNearUserLocation;
	private ArrayList<POI> _currentPOIsNearSearchLocation;
	private ArrayList<DataModelListener> _modelListeners;
	private Geocoder _geoCoder;
	private DBAdapter _dbAdapter;
	private SharedPreferences _prefs;
	
	private LocationInfo _currentLocationInfo;

	/**
	 * Every collection, the DB adapter and the LocationInfo are set before the last known
	 * locations are posted, because those posts fetch from the adapter, read the location type and
	 * walk the listener list; that list is still empty here, so no listener hears these first
	 * updates.
	 */
	private DataModel(Context context) {
		_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		_sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		_currentUserLocation = null;
		_searchLocation = null;
		_latestFetchLocation = null;
		_isCompassAvailable = false;
		_currentPOIsNearUserLocation = new ArrayList<POI>();
		_currentPOIsNearSearchLocation = new ArrayList<POI>();
		_modelListeners = new ArrayList<DataModelListener>();
		_geoCoder = new Geocoder(context);
		_dbAdapter = new DBAdapter(context);
		_prefs = PreferenceHelper.getPrefsForDataModel(context);
		_currentLocationInfo = LocationInfo.loadFromPrefs(_prefs);
		
		// aktuellste Werte initial übernehmen:
		postLastKnownUserLocation(_locationManager);
		// Reposting the stored search location also writes the same values back to preferences.
		postLastKnownSearchLocation();
		
		// versuche erstmal, Adresse zur letzten User Location zu bestimmen:
		new ReverseGeoCodeTask().execute();
	}
	
	/**
	 * Only the first call builds the model; the context of any later call is ignored.
	 */
	public static void initInstance(Context context) {
		if (_instance == null) {
			_instance = new DataModel(context);
		}
	}
	
	public static DataModel getInstance() {
		if (_instance == null) {
			throw new IllegalArgumentException("initInstance() must be called before getInstance()");
		}
		return _instance;
	}
	
	public boolean isCompassAvailable() {
		return _isCompassAvailable;
	}
	
	// ------------------------------------------------------------------------
	
	// DataBase Methods:
	
	public void prepareForUpdateOperation() {
		// These update calls pass straight to DBAdapter and change no state of this model, so the
		// cached point lists stay as they were until forceUpdatePOIs refetches them.
		_dbAdapter.prepareForUpdateOperation();
	}
	
	public boolean postUpdateRecord(String csvRecord, SharedPreferences prefs) {
		return _dbAdapter.postUpdateRecord(csvRecord, prefs);
	}
	
	public void setUpdateOperationSuccessful() {
		_dbAdapter.setUpdateOperationSuccessful();
	}
	
	public void endUpdateOperation() {
		_dbAdapter.endUpdateOperation();
	}
	
	public int getDBVersion(SharedPreferences prefs) {
		return _dbAdapter.getDBVersion(prefs);
	}
	
	// ------------------------------------------------------------------------
	
	// Location listening:
	
	public void startLocationListening() {
		// Updates are requested only in user-location mode, at most every 1000 ms and 10 m. A
		// provider the device lacks throws and is skipped; the other one is still requested.
		if (_currentLocationInfo.getLocationType() == Enums.LocationType.eUserLocation) {
			try {
				_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, Constants.ONE_SECOND_MS, 10, this);
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
			}
			try {
				_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Constants.ONE_SECOND_MS, 10, this);
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
			}
		}
	}
	
	public void stopLocationListening() {
		// Removes this listener from both providers at once, whether or not updates were
		// requested.
		_locationManager.removeUpdates(this);
	}
	
	public void startSensorListening() {
		// The compass counts as available only if both sensors register; because &&
		// short-circuits, the accelerometer is not registered at all when the magnetic sensor
		// fails.
		_isCompassAvailable = _sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI)
				&& _sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}
	
	public void stopSensorListening() {
		// Unregisters this listener from every sensor it was registered for.
		_sensorManager.unregisterListener(this);
	}

	// ------------------------------------------------------------------------

	public boolean hasValidLocation() {
		// A location type other than the two handled cases leaves the result false;
		// getCurrentLocation and getCurrentPOIsNearLocation likewise return null then.
		boolean hasValidLocation = false;
		switch (_currentLocationInfo.getLocationType()) {
			case eUserLocation:
				hasValidLocation = hasValidUserLocation();
				break;
			case eSearchLocation:
				hasValidLocation = hasValidSearchLocation();
				break;
		}
		return hasValidLocation;
	}
	
	/**
	 * Returns the live object, not a copy, so callers see later address changes made by the
	 * geocoding task.
	 */
	public AddressLocation getCurrentLocation() {
		AddressLocation currLoc = null;
		switch (_currentLocationInfo.getLocationType()) {
			case eUserLocation:
				currLoc = getCurrentUserLocation();
				break;
			case eSearchLocation:
				currLoc = getCurrentSearchLocation();
				break;
		}
		return currLoc;
	}
	
	/**
	 * The shown code never edits these lists in place; each refresh assigns a new reference to the
	 * field, so a list a caller already holds does not change underneath it.
	 */
	public ArrayList<POI> getCurrentPOIsNearLocation() {
		ArrayList<POI> pois = null;
		switch (_currentLocationInfo.getLocationType()) {
			case eUserLocation:
				pois = getCurrentPOIsNearUserLocation();
				break;
			case eSearchLocation:
				pois = getCurrentPOIsNearSearchLocation();
				break;
		}
		return pois;
	}
	
	// ------------------------------------------------------------------------
	
	// Methods to work with the users real location:
	
	private boolean hasValidUserLocation() {
		return (_currentUserLocation != null);
	}
	
	private AddressLocation getCurrentUserLocation() {
		return _currentUserLocation;
	}
	
	private ArrayList<POI> getCurrentPOIsNearUserLocation() {
		return _currentPOIsNearUserLocation;
	}
	
	public void postNewUserLocationFromListener(AddressLocation newLocation) {
		// A fix that isBetterThan rejects is dropped with no refresh or notification; the very
		// first fix is compared against null.
		if (newLocation.isBetterThan(_currentUserLocation)) {

			// Ändere die Adresse der neuen Location, wenn sie _nah_ an der akutellen Location liegt:
			if ((_currentUserLocation != null) && (newLocation.isNearBy(_currentUserLocation)))
			{
				// When the new fix is close to the old one, the old address is copied over and
				// flagged temporary, which makes ReverseGeoCodeTask query the geocoder again for
				// the new coordinates.
				newLocation.setAddress(new SimpleAddress(_currentUserLocation.getAddress()));
				newLocation.getAddress().setIsTemporary(true);
			}
	
			_currentUserLocation = newLocation;

			// nun muss das neue UserLocation in die Tabelle _currentPOIsNearUserLocation eingetragen werden:
			if ((_latestFetchLocation != null) && (newLocation.isNearBy(_latestFetchLocation)))
			{
				// die _currentPOIsNearUserLocation lassen sich von einem temporären DB-Abruf ableiten:
				_currentPOIsNearUserLocation = updateCurrentPOIsNearUserLocation(newLocation);
			}
			else
			{
				// With no earlier fetch, or far from the last fetch point, the database is queried
				// and this fix becomes the new reference point, so later nearby fixes reuse this
				// list.
				_currentPOIsNearUserLocation = _dbAdapter.fetchPOIsNearLocation(_currentUserLocation);
				_latestFetchLocation = _currentUserLocation;	// TODO: 'clone()'?!?
			}
			
			// Listeners hear of device-location changes only in user mode; in search mode the data
			// still changes silently.
			if (_currentLocationInfo.getLocationType() == Enums.LocationType.eUserLocation) {
				fireModelChanged();
			}
		}
	}

	// Called at start
	private void postLastKnownUserLocation(LocationManager locationManager) {
		// The network fix is posted before the GPS fix, so GPS replaces it only if isBetterThan
		// prefers it.
		Location lastKnownNetworkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (lastKnownNetworkLocation != null) {
			postNewUserLocationFromListener(new AddressLocation(lastKnownNetworkLocation));
		}
		Location lastKnownGPSLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (lastKnownGPSLocation != null) {
			postNewUserLocationFromListener(new AddressLocation(lastKnownGPSLocation));
		}
	}
	
	private ArrayList<POI> updateCurrentPOIsNearUserLocation(AddressLocation newLocation)
	{
		// Each POI is rebuilt with distance and bearing measured from the new fix, keeping name,
		// location and info; the TreeSet orders them by POI's natural ordering and keeps only one
		// of any that compare equal.
		TreeSet<POI> unsortedPOIs = new TreeSet<POI>();
		for (POI poi : _currentPOIsNearUserLocation) {
			unsortedPOIs.add(new POI(
						poi.getName(), 
						poi.getAddressLocation(), 
						newLocation.distanceTo(poi.getAddressLocation()), 
						newLocation.bearingTo(poi.getAddressLocation()), 
						poi.getInfo()
					));
		}
		
		return new ArrayList<POI>(unsortedPOIs);
	}
	
	// ------------------------------------------------------------------------
	
	// Methods to work with the absolute search location:
	
	private boolean hasValidSearchLocation() {
		return (_searchLocation != null);
	}
	
	private AddressLocation getCurrentSearchLocation() {
		return _searchLocation;
	}
	
	private ArrayList<POI> getCurrentPOIsNearSearchLocation() {
		return _currentPOIsNearSearchLocation;
	}
	
	public void postNewSearchLocationFromInputForm(AddressLocation newLocation) {
			
		// set the search location to the new location:
		_searchLocation = newLocation;
		// Unlike device fixes, every search location is accepted without comparison and always
		// fetched from the database.
		_currentPOIsNearSearchLocation = _dbAdapter.fetchPOIsNearLocation(_searchLocation);
		
		// Saved on each post so postLastKnownSearchLocation can restore it at the next start.
		saveSearchLocationInPrefs();
		if (_currentLocationInfo.getLocationType() == Enums.LocationType.eSearchLocation) {
			fireModelChanged();
		}
	}
	
	// Called at start
	private void postLastKnownSearchLocation() {
		// Null when preferences hold no usable coordinates, which leaves the search location
		// unset.
		AddressLocation lastKnownSearchLocation = loadSearchLocationFromPrefs();
		if (lastKnownSearchLocation != null) {
			postNewSearchLocationFromInputForm(lastKnownSearchLocation);
		}
	}
	
	// ------------------------------------------------------------------------
	
	public void forceUpdatePOIs() {
		
		// Both lists are refetched without the nearby shortcut, and listeners are notified
		// whatever the mode; the reference point for that shortcut is left unchanged.
		if (_currentUserLocation != null) {
			_currentPOIsNearUserLocation = _dbAdapter.fetchPOIsNearLocation(_currentUserLocation);
		}

		if (_searchLocation != null) {
			_currentPOIsNearSearchLocation = _dbAdapter.fetchPOIsNearLocation(_searchLocation);
		}
		
		fireModelChanged();
	}
	
	public Cursor fetchCities(CharSequence constraint) {
		return _dbAdapter.fetchCities(constraint);
	}
	
	// ------------------------------------------------------------------------

	public void setCurrentLocationType(Enums.LocationType newLocationType, boolean hasNewRadius) {
		// The type is saved even when unchanged; a new radius only bumps the LocationInfo id, and
		// no refetch happens here.
		_currentLocationInfo.setLocationType(newLocationType);
		if (hasNewRadius) {
			_currentLocationInfo.incID();
		}
		_currentLocationInfo.saveInPrefs(_prefs);
		
		// Device location updates run only in user mode; switching to search mode stops them, and
		// listeners are notified in both cases.
		if (_currentLocationInfo.getLocationType() == Enums.LocationType.eUserLocation) {
			startLocationListening();
		} else {
			stopLocationListening();
		}
		
		fireModelChanged();
	}

	public LocationInfo getCurrentLocationInfo() {
		return _currentLocationInfo;
	}
	
	public void addModelListener(DataModelListener listener) {
		// Duplicates are allowed and each copy is notified; removeModelListener drops only the
		// first matching copy.
		_modelListeners.add(listener);
	}
	
	public void removeModelListener(DataModelListener listener) {
		_modelListeners.remove(listener);
	}
	
	private void fireModelChanged() {
		// Listeners run on the calling thread in registration order; a listener that adds or
		// removes listeners during its callback makes this for-each throw
		// ConcurrentModificationException.
		for (DataModelListener listener : _modelListeners) {
			listener.onModelChanged();
		}
	}
	
	private void fireSensorChanged(float newAzimut) {
		// The azimuth is in radians, as produced by SensorManager.getOrientation.
		for (DataModelListener listener : _modelListeners) {
			listener.onSensorChanged(newAzimut);
		}
	}
	
	// ------------------------------------------------------------------------

	private void saveSearchLocationInPrefs() {
		SharedPreferences.Editor editor = _prefs.edit();
		// Requires a non-null search location with a non-null address.
		editor.putString("searchLocationStreet", _searchLocation.getAddress().getStreet());
		editor.putString("searchLocationPostalCode", _searchLocation.getAddress().getPostalCode());
		editor.putString("searchLocationCity", _searchLocation.getAddress().getCity());
		// Coordinates are narrowed from double to float, so a reloaded location can differ
		// slightly from the one saved.
		editor.putFloat("searchLocationLat", (float)_searchLocation.getLatitude());
		editor.putFloat("searchLocationLon", (float)_searchLocation.getLongitude());
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	private AddressLocation loadSearchLocationFromPrefs() {
		// Missing keys fall back to empty strings and zero coordinates.
		AddressLocation loadedLocation = new AddressLocation(new SimpleAddress());
		loadedLocation.getAddress().setStreet(_prefs.getString("searchLocationStreet", ""));
		loadedLocation.getAddress().setPostalCode(_prefs.getString("searchLocationPostalCode", ""));
		loadedLocation.getAddress().setCity(_prefs.getString("searchLocationCity", ""));
		loadedLocation.setLatitude(_prefs.getFloat("searchLocationLat", 0));
		loadedLocation.setLongitude(_prefs.getFloat("searchLocationLon", 0));
		
		// Anything but strictly positive latitude and longitude counts as not saved: lat 52.5 with
		// lon 13.4 loads, while lon -3.7 or an unset 0 gives null; NaN fails too because the
		// comparison is negated.
		if (!(loadedLocation.getLatitude() > 0) || !(loadedLocation.getLongitude() > 0)) {
			// not loaded
			loadedLocation = null;
		}
		return loadedLocation;
	}
	
	// ------------------------------------------------------------------------
	//  Implementation of the LocationListener Interface: Delegation to the ModelListeners
	// ------------------------------------------------------------------------
	
	@Override
	public void onLocationChanged(Location location) {
		// Each provider fix goes through the same isBetterThan filter as the last-known fixes.
		postNewUserLocationFromListener(new AddressLocation(location));
	}

	/**
	 * Provider availability and status changes are ignored.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	// ------------------------------------------------------------------------
	//  Implementation of the SensorEventListener Interface:
	// ------------------------------------------------------------------------
	float[] mGravity;
    /**
     * Latest accelerometer and magnetic readings, kept across events because each event carries
     * only one sensor's values.
     */
    float[] mGeomagnetic;
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// Values are cloned so the stored copies keep this reading even if Android reuses the
		// event's array.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            mGravity = event.values.clone();
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            mGeomagnetic = event.values.clone();

        // Nothing is sent until both sensors have reported at least once; after that each event
        // from either sensor recomputes the azimuth with the other's last value.
        if (mGravity != null && mGeomagnetic != null) 
        {
            float R[] = new float[9];
            float I[] = new float[9];
            
            // getRotationMatrix returns false when the readings give no usable matrix, such as in
            // free fall, and the event is then skipped.
            if (SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic))
            {
                // orientation contains azimut, pitch and roll
                float orientation[] = new float[3];
                // orientation[0] is the azimuth in radians, from -π to π.
                SensorManager.getOrientation(R, orientation);
                // we need only azimut:
                fireSensorChanged(orientation[0]);
            }
        }	
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	// ------------------------------------------------------------------------
	// Helper classes:
	// ------------------------------------------------------------------------
	
	private class WaiterTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the AsyncTask background thread, so the 5000 ms sleep does not block the UI; an
		 * interruption only shortens the wait.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Eigentlich wollen wir gar nichts tun, nur warten:
			
			try {
				Thread.sleep(5000);
			} catch (InterruptedException ie) {
				// uninteressant
				ie.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread; starting ReverseGeoCodeTask here closes a loop with no stop
			// condition, so geocoding repeats about every five seconds plus query time.
			super.onPostExecute(result);
			// Nun hinterher eine erneute Anfrage starten:
			new ReverseGeoCodeTask().execute();
		}
		
	}
	
	private class ReverseGeoCodeTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Snapshot of the device location taken on the UI thread; the background step edits only
		 * this copy.
		 */
		private AddressLocation _location;
		
		@Override
		protected void onPreExecute() {
			// Only a location with no valid address or a temporary one is geocoded; otherwise
			// _location stays null, doInBackground does nothing and the loop just waits again.
			super.onPreExecute();

			// kopiere die Location, um im weiteren Verlauf keine Probleme mit potentiell auftretenden
			// neuen GPS Locations zu bekommen
			if ((_currentUserLocation != null) && 
				((!_currentUserLocation.getAddress().hasValidData()) || 
				 (_currentUserLocation.getAddress().isTemporary())))
			{
				// nehme die Adresse, die max. _5 Sekunden_ bzw. der neuesten Lon/Lat entspricht
				_location = new AddressLocation(_currentUserLocation);
			}
			else
			{
				_location = null;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				if (_location != null) {
					// testweise nun doch direkt querien:
					List<Address> addressList = _geoCoder.getFromLocation(
							_location.getLatitude(), 
							_location.getLongitude(), 
							1);
					
					// At most one result is requested; a null or empty list leaves the copy's
					// address unchanged.
					if (addressList != null && !addressList.isEmpty()) {
													
						Address a = addressList.get(0);
						// Addresses with any country code other than "DE" are ignored, so the copy
						// keeps its old invalid or temporary address.
						if ("DE".equals(a.getCountryCode())) {

							// Missing parts become empty strings instead of null.
							String street = "";
							if (a.getThoroughfare() != null) {
								street = a.getThoroughfare();
							}
							
							String postalCode = "";
							if (a.getPostalCode() != null) {
								postalCode = a.getPostalCode();
							}
							
							String city = "";
							if (a.getLocality() != null) {
								city = a.getLocality();
							}
							
							_location.setAddress(new SimpleAddress(street, postalCode, city));
						}
					}
				}
			} catch (IOException ioe) {
				// A geocoder IOException, for example with no network, is only logged; the next
				// cycle tries again.
				ioe.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The address is applied only while the device location still has exactly the
			// snapshot's coordinates; if a newer fix arrived meanwhile, it is discarded and the
			// next cycle geocodes the newer fix. _currentUserLocation is non-null here because
			// _location was copied from it and the field is never reset to null.
			if ((_location != null) && 
					(_location.getAddress().hasValidData()) && 
					(_currentUserLocation.getLatitude() == _location.getLatitude()) && 
					(_currentUserLocation.getLongitude() == _location.getLongitude())) {
				
				_currentUserLocation.setAddress(_location.getAddress());
				// Listeners are notified only in user mode.
				if (_currentLocationInfo.getLocationType() == Enums.LocationType.eUserLocation) {
					DataModel.this.fireModelChanged();
				}
			}
			
			// Nur testweise nun warten, dann neue Anfrage:
			 new WaiterTask().execute();

		}
	}
}
