package de.alratia.poilocatorlib.activities;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnActionExpandListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ShareActionProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.maps.MapActivity;

import de.alratia.poilocatorlib.R;
import de.alratia.poilocatorlib.changelog.ChangeLog;
import de.alratia.poilocatorlib.constants.Constants;
import de.alratia.poilocatorlib.db.DBUpdateTask;
import de.alratia.poilocatorlib.fragments.ListMapFragment;
import de.alratia.poilocatorlib.fragments.MapFragment;
import de.alratia.poilocatorlib.fragments.ProInfoFragment;
import de.alratia.poilocatorlib.helpers.ActionProviderHelper;
import de.alratia.poilocatorlib.helpers.IntentHelper;
import de.alratia.poilocatorlib.helpers.MapHelper;
import de.alratia.poilocatorlib.helpers.PackageHelper;
import de.alratia.poilocatorlib.helpers.PreferenceHelper;
import de.alratia.poilocatorlib.model.DataModel;
import de.alratia.poilocatorlib.model.DataModelListener;
import de.alratia.poilocatorlib.structs.AddressLocation;
import de.alratia.poilocatorlib.structs.Enums.DBUpdateType;
import de.alratia.poilocatorlib.structs.Enums.LocationType;
import de.alratia.poilocatorlib.structs.SimpleAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MainViewActivity extends MapActivity
	implements DataModelListener {

	// search-related
	private MenuItem _searchActionMenuItem;
	private FilterQueryProvider _dbQueryFilterProvider;
	private GeoCodeTask _currentGeoCodeTask;

	// tabs
	private static final String IDS_POI_LIST_MAP_FRAGMENT_TAG = "POIListMapFragment";
	private static final String IDS_MULTI_POI_MAP_FRAGMENT_TAG = "multiPOIMapFragment";

	// share
	private ShareActionProvider _shareActionProvider;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// init preferences
		PreferenceManager.setDefaultValues( this, R.xml.settings, false );

		// create a new DataModel
		DataModel.initInstance( this.getApplicationContext() );

		// init application specific singletons
		MapHelper.initGlobalMapView( this );

		// set actionbar navigation mode (tabs)
		ActionBar ab = getActionBar();
		ab.setNavigationMode( ActionBar.NAVIGATION_MODE_TABS );

		// add tabs
		ActionBar.Tab poiListMapTab = ab.newTab();
	    poiListMapTab.setText( "Liste" );
	    poiListMapTab.setTabListener( new ActionBarTabListener<ListMapFragment>( this, IDS_POI_LIST_MAP_FRAGMENT_TAG, ListMapFragment.class ) );
	    // Tabs are added unselected, so no fragment transaction runs until the explicit selection
	    // below picks the restored or the first tab.
	    ab.addTab( poiListMapTab, false );
	    ActionBar.Tab multiPOIMapTab = ab.newTab();
	    multiPOIMapTab.setText( "Karte" );

		// check if PRO or FREE version
		if( PackageHelper.isProVersion( this ) )
			multiPOIMapTab.setTabListener( new ActionBarTabListener<MapFragment>( this, IDS_MULTI_POI_MAP_FRAGMENT_TAG, MapFragment.class ) );
		else
			multiPOIMapTab.setTabListener( new ActionBarTabListener<ProInfoFragment>( this, IDS_MULTI_POI_MAP_FRAGMENT_TAG, ProInfoFragment.class ) );

		ab.addTab( multiPOIMapTab, false );
		
		// check if a tab should be selected and if a geocoding task was performed
		if( savedInstanceState != null ) {      
            // The geocoding restart happens before the tab selection, so the progress dialog is
            // shown even while the restored tab is being attached.
            if( savedInstanceState.getBoolean( "geoCodingActive" ) )
            	executeGeoCodeTask( savedInstanceState.getString( "geoCodingAddress" ) );

			ab.setSelectedNavigationItem( savedInstanceState.getInt( "selectedTab" ) );
		}
		else {
			ab.setSelectedNavigationItem( 0 );

			// set the device location as the initial current location
			DataModel.getInstance().setCurrentLocationType( LocationType.eUserLocation, true );
		}

		_dbQueryFilterProvider = new FilterQueryProvider() {
			
			@Override
			public Cursor runQuery( CharSequence constraint ) {
				return DataModel.getInstance().fetchCities( constraint );
			}
		};
	}


	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );

		// store the current tab
		outState.putInt( "selectedTab", getActionBar().getSelectedNavigationIndex() );

		// check if a geocoding task was running and store to restore it
		if( _currentGeoCodeTask != null && _currentGeoCodeTask.getStatus() != AsyncTask.Status.FINISHED ) {
            outState.putBoolean( "geoCodingActive", true );
            outState.putString( "geoCodingAddress", _currentGeoCodeTask.getAddress() );
        }
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registering the listener before the sensors and location start lets the first updates
		// reach onModelChanged. onPause undoes these steps in reverse order.
		DataModel.getInstance().addModelListener( this );
		DataModel.getInstance().startSensorListening();
		DataModel.getInstance().startLocationListening();

		// Changelog
		//---------------------------------------------------------------------
		ChangeLog cl = new ChangeLog( this );

		if( cl.firstRun() ) {
			cl.getFullLogDialog().show();
		}


		// check for db updates
		//---------------------------------------------------------------------
		long lastDBUpdateDate = PreferenceHelper.getPrefsForDBInfos( this ).getLong( "prefsDBUpdateDate", -1 );
		long timeDiffMsForDBUpdate = PreferenceHelper.getTimeDiffMsForDBUpdate( this );

		// A stored date of -1 (never updated) makes the difference huge, so the update runs at
		// once. An interval of -1 disables automatic updates. For example, with a one-day interval
		// of 86400000 ms, the update runs once more than a day has passed.
		if( timeDiffMsForDBUpdate != -1 && ( System.currentTimeMillis() - lastDBUpdateDate ) > timeDiffMsForDBUpdate )
			DBUpdateTask.startDBUpdateTask( this, DBUpdateType.eAutomatic );


		// update title
		//---------------------------------------------------------------------
		updateActionBarTitles();

		// initial update of poi in context
		DataModel.getInstance().forceUpdatePOIs();
	}


	@Override
	protected void onPause() {
		super.onPause();

		DataModel.getInstance().stopLocationListening();
		DataModel.getInstance().stopSensorListening();
		DataModel.getInstance().removeModelListener( this );
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		cancelGeoCodeTask();
		DBUpdateTask.stopDBUpdateTask();
	}


	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.menu_activity_main_view, menu );

		// set the initial intent for sharing
		_shareActionProvider = ( ShareActionProvider )menu.findItem( R.id.shareActionProvider ).getActionProvider();
		_shareActionProvider.setShareIntent( ActionProviderHelper.createShareIntent( this ) );

		// init search action
		_searchActionMenuItem = menu.findItem( R.id.searchActionProvider );
		// The search field is a custom action view. Its children are looked up from it below and
		// again in onActivityResult.
		_searchActionMenuItem.setActionView( R.layout.layout_search_action_view );

		// check if voice recognition is available
		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> activities = pm.queryIntentActivities( new Intent( RecognizerIntent.ACTION_RECOGNIZE_SPEECH ), 0 );
		// Whether a speech recognizer exists decides if an empty field offers voice search. It
		// also decides which icon the combined button shows.
		final boolean voiceRecognizerAvailable = activities.size() != 0;

		// get related components
		final View searchActionView = _searchActionMenuItem.getActionView();
		final AutoCompleteTextView actv = ( AutoCompleteTextView )searchActionView.findViewById( R.id.searchTextView );
		final ImageView goVoiceCombinedButton = ( ImageView )searchActionView.findViewById( R.id.goVoiceCombinedButton );
		ImageView searchNearLocationButton = ( ImageView )searchActionView.findViewById( R.id.searchNearLocationButton );

		// set click listeners
		goVoiceCombinedButton.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				String query = actv.getText().toString();

				// Non-empty text searches. Empty text starts voice input when possible and
				// otherwise does nothing.
				if( !query.isEmpty() )
					performSearch( query );
				else if( voiceRecognizerAvailable )
					startVoiceSearch();
			}
		});

		searchNearLocationButton.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick( View v ) {
				// The empty query makes performSearch switch back to the device location.
				performSearch( "" );
			}
		});

		// set listener for keyboard 'go' button
		actv.setOnEditorActionListener(
			new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
					boolean handled = false;
	
				    if( actionId == EditorInfo.IME_ACTION_SEARCH ) {
				    	String query = v.getText().toString();

				    	// An empty query is still reported as handled, so the keyboard action is
				    	// consumed without a search.
				    	if( !query.isEmpty() )
				    		performSearch( query );
	
				        handled = true;
				    }
	
				    return handled;
				}
			}
		);

		// set autocomplete adapter wrapper
		SimpleCursorAdapter sca =
			new SimpleCursorAdapter(
				getActionBar().getThemedContext(),
				R.layout.layout_list_item_autocomplete,
				null,
				new String[]{ "name" },
				new int[]{ R.id.autoCompleteView }
		);

		// provide a conversion class to convert the cursor data into strings again
		sca.setCursorToStringConverter(
			new SimpleCursorAdapter.CursorToStringConverter() {

				@Override
				public String convertToString( Cursor cursor ) {
					// This string is what the field receives when a suggestion is picked.
					return cursor.getString( cursor.getColumnIndexOrThrow( "name" ) );
				}
			}
		);

		// set the filter query provider and the view binder for the list items
		sca.setFilterQueryProvider( _dbQueryFilterProvider );
		sca.setViewBinder(
			new SimpleCursorAdapter.ViewBinder() {
	    
			    @Override
			    public boolean setViewValue( View view, Cursor cursor, int column ) {
			        LinearLayout lla = ( LinearLayout )view.findViewById( R.id.autoCompleteTextViewLinearLayout );
			        TextView tv = ( TextView )view.findViewById( R.id.autoCompleteTextView );
			        ImageView iv = ( ImageView )view.findViewById( R.id.autoCompleteImageView );
			        
			        final String selectedText = cursor.getString( cursor.getColumnIndexOrThrow( "name" ) );
			        tv.setText( selectedText );
	
					lla.setOnClickListener(
						new OnClickListener() {
	
							@Override
							public void onClick( View v ) {
								// Tapping the row searches right away, while the icon only copies
								// the text into the field.
								performSearch( selectedText );
							}
						}
				    );
	
					iv.setOnClickListener(
						new OnClickListener() {
	
							@Override
							public void onClick( View v ) {
								// Clearing and then appending places the cursor at the end of the
								// copied text.
								actv.setText( "" );
								actv.append( selectedText );
								actv.dismissDropDown();
							}
						}
					);
	
			        // Returning true skips the adapter's default binding, since the row's
			        // listeners are wired here.
			        return true;
			    }
			}
		);

		actv.setAdapter( sca );

		// add a listener to change the search button if the text is empty or not
		actv.addTextChangedListener(
			new TextWatcher() {
			    
			    @Override
			    public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
			    }
	
			    @Override
			    public void onTextChanged( CharSequence s, int start, int before, int count ) {
					// The icon shows voice only while the field is empty and a recognizer exists,
					// and otherwise shows go.
					goVoiceCombinedButton.setImageResource( (actv.getText().length() == 0 && voiceRecognizerAvailable) ? R.drawable.icon_menu_voice_search : R.drawable.icon_menu_go );
			    }
	
			    @Override
			    public void afterTextChanged( Editable s ) {
			    }
			}
		);

		// expanding the search requires the PRO version, otherwise the PRO info is shown
		_searchActionMenuItem.setOnActionExpandListener(
			new OnActionExpandListener() {
					
				@Override
				public boolean onMenuItemActionExpand( MenuItem item ) {
					boolean result = false;

					// In the free version the expand is refused by returning false, the field
					// stays collapsed and the pro info screen opens instead.
					if( PackageHelper.isProVersion( MainViewActivity.this ) ) {
						goVoiceCombinedButton.setImageResource( (actv.getText().length() == 0 && voiceRecognizerAvailable) ? R.drawable.icon_menu_voice_search : R.drawable.icon_menu_go );

						// request focus once the view is laid out
						actv.post(
							new Runnable() {
							    
							    @Override
							    public void run() {
							        actv.requestFocus();
								    InputMethodManager imm = ( InputMethodManager )getSystemService( Context.INPUT_METHOD_SERVICE );
								    imm.showSoftInput( actv, 0 );
							    }
							}
						);

						result = true;
					}
					else {
						Intent intent = new Intent( MainViewActivity.this, ProInfoActivity.class );
						startActivity( intent );
					}

					return result;
				}
				
				
				@Override
				public boolean onMenuItemActionCollapse( MenuItem item ) {
					actv.setText( "" );

					// hide soft keyboard
				    InputMethodManager imm = ( InputMethodManager )getSystemService( Context.INPUT_METHOD_SERVICE );
				    imm.hideSoftInputFromWindow( actv.getWindowToken(), 0 );

				    // set the query provider back to its default
				    SimpleCursorAdapter adapter = ( SimpleCursorAdapter )actv.getAdapter();
					adapter.setFilterQueryProvider( _dbQueryFilterProvider );

					return true;
				}
			}
		);

		return true;
	}


	private void performSearch( String query ) {
		if( query.isEmpty() )
			DataModel.getInstance().setCurrentLocationType( LocationType.eUserLocation, true );
		else
			executeGeoCodeTask( query );

		// hide the action item itself
		_searchActionMenuItem.collapseActionView();
	}


	private void startVoiceSearch() {
		Intent intent = new Intent( RecognizerIntent.ACTION_RECOGNIZE_SPEECH );
		intent.putExtra( RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName() );
		intent.putExtra( RecognizerIntent.EXTRA_PROMPT, "Suchadresse jetzt einsprechen" );
		intent.putExtra( RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH );
		intent.putExtra( RecognizerIntent.EXTRA_MAX_RESULTS, Constants.VOICE_RECOGNITION_MAX_RESULTS );

		// The request code is matched in onActivityResult to pick out the recognizer's reply.
		startActivityForResult( intent, Constants.VOICE_RECOGNITION_REQUEST_CODE );
	}


	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		if( requestCode == Constants.VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK ) {
			ArrayList<String> matches = data.getStringArrayListExtra( RecognizerIntent.EXTRA_RESULTS );

			if( !matches.isEmpty() ) {
				// get related components
				final View searchActionView = _searchActionMenuItem.getActionView();
				final AutoCompleteTextView actv = ( AutoCompleteTextView )searchActionView.findViewById( R.id.searchTextView );

				// create a filter query provider to present the results from the voice recognizer tool
				// being capitalized and as autocomplete hints
				String firstMatch = "";
				// CursorAdapter needs an "_id" column, and "name" matches the adapter's
				// from-column and the string converter.
				final MatrixCursor matrixCursor = new MatrixCursor( new String[]{ "_id", "name" } );
				for( int i = 0; i < matches.size(); i++ ) {
					StringBuilder sb = new StringBuilder( matches.get( i ) );
					sb.setCharAt( 0, Character.toUpperCase( sb.charAt( 0 ) ) );
					matrixCursor.newRow().add( i ).add( sb.toString() );

					if( i == 0 )
						firstMatch = sb.toString();
				}

				// set new filter query provider
				final SimpleCursorAdapter adapter = ( SimpleCursorAdapter )actv.getAdapter();
				// The voice provider must be in place before append below starts the filtering
				// that opens the drop-down.
				adapter.setFilterQueryProvider(
					new FilterQueryProvider() {
						
						@Override
						public Cursor runQuery( CharSequence constraint ) {
							// The constraint is ignored and the same cursor is rewound, so all
							// recognizer matches are offered whatever the field holds.
							matrixCursor.moveToFirst();
							return matrixCursor;
						}
					}
				);

				// append the first match to the actv
				actv.append( firstMatch );
			    // After 1000 ms, typing filters against the database again.
			    actv.postDelayed(
					new Runnable() {

						@Override
						public void run() {
							// restore the default filter query provider after a second
							adapter.setFilterQueryProvider( _dbQueryFilterProvider );
						}
			    	}, Constants.ONE_SECOND_MS
				);

			    // request focus once the view is laid out
			    actv.post(
					new Runnable() {
					    
					    @Override
					    public void run() {
					        actv.requestFocus();

					        // open up the keyboard to allow the user to insert his own words as well
						    InputMethodManager imm = ( InputMethodManager )getSystemService( Context.INPUT_METHOD_SERVICE );
						    imm.showSoftInput( actv, 0 );
					    }
					}
				);
			}
		}

		// The super call runs for every result, including the speech reply handled above.
		super.onActivityResult( requestCode, resultCode, data );
	}


	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean result = false;

	    // Handle item selection
	    if( item.getItemId() == R.id.reportMissing ) {
	        IntentHelper.startReportMissingIntent( this );
	        result = true;
	    }
	    else if( item.getItemId() == R.id.settings ) {
			Intent intent = new Intent( MainViewActivity.this, SettingsActivity.class );
			startActivity( intent );
	    }
	    
	    return result;
	}


	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}


	@Override
	public void onSensorChanged( float newAzimut ) {
		// we do not need this information in this application
	}


	@Override
	public void onModelChanged() {
		// update the share intent
		if( _shareActionProvider != null )
			_shareActionProvider.setShareIntent( ActionProviderHelper.createShareIntent( this ) );

		// update actionbar titles
		updateActionBarTitles();
	}


	private void updateActionBarTitles() {
		// set title
		ActionBar ab = getActionBar();

		String title;

		if( DataModel.getInstance().getCurrentLocationInfo().getLocationType() == LocationType.eUserLocation ) {
			title = "In der Nähe";

			// get accuracy of current location
			if( PreferenceHelper.getShowAccuracy( this ) && DataModel.getInstance().hasValidLocation() && !DataModel.getInstance().getCurrentLocation().isOutdated() )
				title += " (" + ( int )DataModel.getInstance().getCurrentLocation().getAccuracy() + "m)";
		}
		else {
			title = "An Adresse";
		}

		ab.setTitle( title );

		// set subtitle
		if( DataModel.getInstance().hasValidLocation() && (!DataModel.getInstance().getCurrentLocation().isOutdated() || DataModel.getInstance().getCurrentLocationInfo().getLocationType() == LocationType.eSearchLocation) ) {
			String subTitle = DataModel.getInstance().getCurrentLocation().getAddress().toShortOneLineString();

			// An empty address would leave a blank subtitle line, while null removes it.
			if( subTitle.equals( "" ) )
				subTitle = null;

			ab.setSubtitle( subTitle );
		}
		else {
			ab.setSubtitle( null );
		}
	}


	/**
	 * A TabListener specifically targeted at a Fragment.
	 *
	 * @param <T> the fragment class that implements the tab
	 */
	private class ActionBarTabListener<T extends Fragment> implements TabListener {

		// target activity
		private final Activity _activity;

		// actual fragment used for this tab
		private Fragment _fragment;

		// tag name for FragmentManager
		private final String _tag;

		// class of fragment shown in this tab
		private final Class<T> _class;


		public ActionBarTabListener( Activity activity, String tag, Class<T> cls ) {
			_activity = activity;
			_tag = tag;
			_class = cls;

			// check if this fragment isn't instantiated yet
			_fragment = getFragmentManager().findFragmentByTag( _tag );
		}


		@Override
		public void onTabSelected( Tab tab, FragmentTransaction ft ) {
			// set custom animations
			ft.setCustomAnimations( 0, 0 );

			if( _fragment == null ) { // this fragment has yet to be instantiated
				_fragment = Fragment.instantiate( _activity, _class.getName() );
				// Replacing the content view removes whatever fragment sat there. The tag makes
				// the fragment findable again after recreation.
				ft.replace( android.R.id.content, _fragment, _tag );
			}
			else { // fragment has already been instantiated, simply attach it
				// Attaching rebuilds the view of a fragment detached in onTabUnselected while its
				// instance state is kept.
				ft.attach( _fragment );
			}
		}


		@Override
		public void onTabUnselected( Tab tab, FragmentTransaction ft ) {
			// detach this tabs fragment but do not destroy it
			if( _fragment != null )
				ft.detach( _fragment );
		}


		@Override
		public void onTabReselected( Tab tab, FragmentTransaction ft ) {
			// nothing to do
		}

	}


	/**
	 * An internally used AsyncTask to handle a google maps geocoding request in the background, showing a dialog during the progress of that request.
	 */
	private class GeoCodeTask extends AsyncTask<Void, Void, AddressLocation> {

		private Dialog _dialog;
		private String _address;


		public GeoCodeTask( String address ) {
			_address = address;
		}


		public String getAddress() {
			return _address;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			_dialog = ProgressDialog.show(
				MainViewActivity.this,
				"",
				"Suche an Adresse (" + _address + "). Bitte warten...",
				true,
				true
			);

			// Cancelling the dialog also cancels the background request through cancelGeoCodeTask.
			_dialog.setCancelable( true );
			_dialog.setOnCancelListener( 
				new OnCancelListener() {

					@Override
					public void onCancel( DialogInterface dialog ) {
						cancelGeoCodeTask();
					}
				}
			);
		}


		@Override
		protected AddressLocation doInBackground( Void... params ) {
			HttpURLConnection urlConn = null;
			BufferedReader bufReader = null;
	 
			try {
				// request google-maps API to retrieve geocoding information
				String geoCodingURL =
					"http://maps.google.com/maps/api/geocode/xml"
					+ "?address="
					+ URLEncoder.encode( _address )
					+ "+Germany" // add some contraints to the search
					+ "&sensor=true&language=de";

				URL url = new URL( geoCodingURL );
				urlConn = ( HttpURLConnection )url.openConnection();
				urlConn.connect();
				bufReader = new BufferedReader( new InputStreamReader( urlConn.getInputStream() ) );
				String line = null;

				AddressLocation addressLoc = new AddressLocation( new SimpleAddress() );

				// iterate through document returned by google to get the latitude, longitude and address
				while( ( line = bufReader.readLine() ) != null ) {
					// get address as a whole first, starting with an XML address tag
					if( line.indexOf( "<formatted_address>" ) != -1 ) {
						try {
							// The value is taken between the first '>' and the first "</" on the
							// line, so the opening and closing tag must sit on the same line.
							String address = line.substring( line.indexOf( ">" ) + 1, line.indexOf( "</" ) );

							// remove the country suffix
							address = address.replace( ", Deutschland", "" );
							address = address.replace( ", Germany", "" );

							// try to split the address, which might be a full address (street, postal code and city)
							// or just city information with or without postal code

							String[] splittedAddressStr = address.split( "," );
							int index = 0;

							// check if we have a street
							if( splittedAddressStr.length == 2 ) {
								addressLoc.getAddress().setStreet( splittedAddressStr[ index ].trim() );
								index++;
							}

							// check if we have a city
							String cityStr = splittedAddressStr[ index ].trim();
							// A city line with a space is split at the first space, e.g. "10115
							// Berlin" gives postal code "10115" and city "Berlin". Without a
							// space, the whole text becomes the city.
							if( cityStr.contains( " " ) ) {
								addressLoc.getAddress().setPostalCode( cityStr.substring( 0, cityStr.indexOf( " " ) ).trim() );
								addressLoc.getAddress().setCity(  cityStr.substring( cityStr.indexOf( " " ) + 1 ).trim() );
							}
							else {
								addressLoc.getAddress().setCity( cityStr );
							}
						}
						catch( Exception ex ) {
							// just print out the error for now
							ex.printStackTrace();
						}
					}
					else if( line.indexOf( "<lat>" ) != -1 ) {
						try {
							int valueBeginPos = line.indexOf( ">", line.indexOf( "<lat>" ) ) + 1;
							int valueEndPos = line.indexOf( "<", valueBeginPos );
							String latValue = line.substring( valueBeginPos, valueEndPos );

							// longitude is in the next line just behind the tag </lat>
							line = bufReader.readLine();
							valueBeginPos = line.indexOf( ">", line.indexOf( "<lon>" ) ) + 1;
							valueEndPos = line.indexOf( "<", valueBeginPos );
							String lonValue = line.substring( valueBeginPos, valueEndPos );
	
							// set coordinates of corresponding address
							addressLoc.setLatitude( Double.parseDouble( latValue ) );
							addressLoc.setLongitude( Double.parseDouble( lonValue ) );

							return addressLoc;
						}
						catch( IndexOutOfBoundsException ex ) {
							ex.printStackTrace();
						}
						catch( NumberFormatException ex ) {
							ex.printStackTrace();
						}
					}
				}
			}
			catch( Exception ex ) {
				ex.printStackTrace();
			}
			finally {
				try {
					if( bufReader != null )
						bufReader.close();
	
					if( urlConn != null )
						urlConn.disconnect();
				}
				catch( IOException ex ) {
					ex.printStackTrace();
				}
			}

			return null;
		}
	
	
		@Override
		protected void onPostExecute( AddressLocation location ) {
			super.onPostExecute( location );
	
			_dialog.dismiss();
	
			// Only strictly positive latitude and longitude are accepted, so any point with a
			// coordinate of zero or below (or NaN) shows the error dialog instead of being stored.
			// For example, 52.52/13.40 passes, while 52.52/-0.1 is rejected.
			if( location == null || !( location.getLatitude() > 0 ) || !( location.getLongitude() > 0 ) ) {
				AlertDialog.Builder builder = new AlertDialog.Builder( MainViewActivity.this );

				builder.setTitle( "Fehler" );
				builder.setMessage( "Die angegebener Adresse konnte nicht dekodiert werden oder liegt nicht in Deutschland.\nBitte prüfe auch die Netzwerkverbindung, da diese zur Dekodierung benötigt wird." );
				builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int id ) {
						dialog.cancel();
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
			else {
				// found, store in data model
	    		DataModel.getInstance().postNewSearchLocationFromInputForm( location );

	    		// set the corresponding location type
				DataModel.getInstance().setCurrentLocationType( LocationType.eSearchLocation, true );
			}
		}
	}


	private void executeGeoCodeTask( String address ) {
		// Every call replaces the stored task, so only the most recent one can be saved on
		// rotation or cancelled.
		_currentGeoCodeTask = ( GeoCodeTask )new GeoCodeTask( address ).execute();
	}


	private void cancelGeoCodeTask() {
		// check if the task is running and cancel it
		if( _currentGeoCodeTask != null && _currentGeoCodeTask.getStatus() == AsyncTask.Status.RUNNING ) {
			_currentGeoCodeTask.cancel( true );
			// onPostExecute will not run, so the progress dialog is closed here, while its window lives
			_currentGeoCodeTask._dialog.dismiss();
			_currentGeoCodeTask = null;
		}
	}

}
