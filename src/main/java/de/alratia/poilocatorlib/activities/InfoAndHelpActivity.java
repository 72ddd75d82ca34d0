/*
 * Builds a static info and help screen as an expandable list with three groups: app info holding
 * the app and database versions, help topics, and requested permissions. Each group row and each
 * child row is a map of strings keyed by LINE1 and, for children, LINE2.
 * SimpleExpandableListAdapter binds those keys to text views, and the first group is opened on
 * start. onCreate also initialises the data model and the global map view, and the Up button goes
 * back like the back key.
 */
package de.alratia.poilocatorlib.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import de.alratia.poilocatorlib.R;
import de.alratia.poilocatorlib.helpers.AppInfoHelper;
import de.alratia.poilocatorlib.helpers.MapHelper;
import de.alratia.poilocatorlib.model.DataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Display help. 
 */
@SuppressWarnings("deprecation")
public class InfoAndHelpActivity extends Activity {

	// Mapping keys for expandable list view. 
	private static final String LINE1 = "LINE1";
	/**
	 * Only child rows use LINE2; group rows bind LINE1 alone.
	 */
	private static final String LINE2 = "LINE2";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Super
		super.onCreate(savedInstanceState);
		
		// Set layout. 
		setContentView(R.layout.layout_activity_info_and_help);

		// Init model. 
		DataModel.initInstance(getApplicationContext());

		// Set MapView and map. 
		MapHelper.initGlobalMapView(this);

		// Set title. 
		getActionBar().setTitle(getString(R.string.info_and_help_title));
		// Selecting the Up arrow enabled here is handled in onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Set expandable list view. 
		final List<Map<String, String>> groupData = new ArrayList<Map<String, String>>(); 
		// The adapter pairs children with groups by position: entry i of childData holds the rows
		// of entry i in groupData.
		final List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>(); 
			
		// Create collection for group "App-Info". 
		Map<String, String> groupMap = new HashMap<String, String>();
		// The map is added before it is filled; this still works because the list holds the same
		// map object that receives the entries afterwards.
		groupData.add(groupMap);
		groupMap.put(LINE1, "App-Info"); 
		final List<Map<String, String>> appInfoGroupData = new ArrayList<Map<String, String>>(); 
		Map<String, String> appVersionChildMap = new HashMap<String, String>();
		appInfoGroupData.add(appVersionChildMap); 
		appVersionChildMap.put(LINE1, "App-Version");
		// The version strings are read once, when the screen is created, and are not refreshed
		// while it is open.
		appVersionChildMap.put(LINE2, AppInfoHelper.getAppVersion(this));
		Map<String, String> dbVersionChildMap = new HashMap<String, String>();
		appInfoGroupData.add(dbVersionChildMap); 
		dbVersionChildMap.put(LINE1, "Datenbank-Version");
		dbVersionChildMap.put(LINE2, AppInfoHelper.getDBVersion(this)); 
		// This is added right after the "App-Info" group, so it sits at index 0 in both lists.
		childData.add(appInfoGroupData);
		
		// Create collection for group "Hilfe". 
		groupMap = new HashMap<String, String>();
		groupData.add(groupMap);
		groupMap.put(LINE1, "Hilfe"); 
		final List<Map<String, String>> helpGroupData = new ArrayList<Map<String, String>>(); 
		Map<String, String> helpGroupChildMap = new HashMap<String, String>();
		helpGroupData.add(helpGroupChildMap); 
		helpGroupChildMap.put(LINE1, "Standortbestimmung");
		helpGroupChildMap.put(LINE2, "Zur Bestimmung deines Standortes werden sowohl die schnelle Lokalisierung per Wireless " + 
				"(Netzwerk + WLAN) als auch die exakte Lokalisierung über GPS unterstützt. Bitte beachte, dass dazu entsprechend " +
				"'Ort → Wireless nutzen' und/oder das GPS-Modul aktiviert sein muss."); 
		helpGroupChildMap = new HashMap<String, String>();
		helpGroupData.add(helpGroupChildMap); 
		helpGroupChildMap.put(LINE1, "Suche an Adresse (nur PRO)");
		helpGroupChildMap.put(LINE2, "Klicke auf die Lupe in der Hauptansicht um an beliebigen Adressen in Deutschland zu " + 
				"suchen. Die Suche unterstützt sowohl Adressen (Ort, PLZ, Straße, Hausnr.) als auch markante Orte " + 
				"(z.B. 'Hamburg HBF'). Sofern vom Gerät unterstützt, kann per Klick auf das " + 
				"Mikrofon außerdem per Spracheingabe gesucht werden. Ein Klick auf den Stern sucht in der Umgebung " + 
				"und/oder aktualisiert den letzten Standort."); 
		helpGroupChildMap = new HashMap<String, String>();
		helpGroupData.add(helpGroupChildMap); 
		helpGroupChildMap.put(LINE1, "Fehler melden");
		helpGroupChildMap.put(LINE2, "Fehlende Standorte kannst Du über das Menu in der Listen- oder " + 
			"Kartenansicht melden, falsche Standort im Menu der Detailansicht. " + 
			"Wir freuen uns über jedes Update und pflegen es direkt in unsere Datenbank ein."); 
		helpGroupChildMap = new HashMap<String, String>();
		helpGroupData.add(helpGroupChildMap); 
		helpGroupChildMap.put(LINE1, "Datenbank aktualisieren");
		helpGroupChildMap.put(LINE2, "Die Datenbank wird in der Standardeinstellung wöchentlich automatisch aktualisiert. " +
			"Das Aktualisierungsintervall kann in den Optionen konfiguriert werden. Die Datenbank kann außerdem " + 
			"jederzeit manuell über 'Einstellungen → Datenbank → Jetzt aktualisieren' auf den letzten Stand gebracht werden.");
		// This is index 1, matching the "Hilfe" group added above.
		childData.add(helpGroupData);
		
		// Create collection for group "Rights". 
		groupMap = new HashMap<String, String>();
		groupData.add(groupMap);
		groupMap.put(LINE1, "Rechte"); 
		final List<Map<String, String>> rightsGroupData = new ArrayList<Map<String, String>>(); 
		Map<String, String> rightsGroupChildMap = new HashMap<String, String>();
		rightsGroupData.add(rightsGroupChildMap); 
		rightsGroupChildMap.put(LINE1, "Ungefährer (netzwerkbasierter) Standort");
		rightsGroupChildMap.put(LINE2, "Zur schnellen ungefähren Standortbestimmung, so dass auch ohne GPS-Fix (z.B. in Gebäuden) sofort Ergebnisse angezeigt werden können."); 
		rightsGroupChildMap = new HashMap<String, String>();
		rightsGroupData.add(rightsGroupChildMap); 
		rightsGroupChildMap.put(LINE1, "Genauer (GPS-) Standort");
		rightsGroupChildMap.put(LINE2, "Zur exakten Standortbestimmung, so dass der eigene Standort und die Entfernung / Richtung der POIs möglichst genau angezeigt werden können."); 
		rightsGroupChildMap = new HashMap<String, String>();
		rightsGroupData.add(rightsGroupChildMap); 
		rightsGroupChildMap.put(LINE1, "Voller Netzwerkzugriff");
		rightsGroupChildMap.put(LINE2, "Zur Kodierung von Standorten (GPS-Koordinaten ↔ Adresse), für die Google-Kartenansicht und für das Online-Update der Datenbank."); 
		// This is index 2, matching "Rechte". Adding groups and children in different orders would
		// attach rows to the wrong headings.
		childData.add(rightsGroupData);
		
		// Create adapter. 
		final SimpleExpandableListAdapter expListAdapter = new SimpleExpandableListAdapter(
			this,
			groupData,
			android.R.layout.simple_expandable_list_item_1,
			new String[] {LINE1},
			new int[] {android.R.id.text1},
			childData,
			R.layout.layout_list_item_expandable,
			new String[] {LINE1, LINE2},
			new int[] {R.id.expandableListItemText1, R.id.expandableListItemText2}
		);
		
		// Apply adapter, expand first group ("App-Info"). 
		final ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		// In the adapter, each key array and its view-ID array must line up one to one. Group rows
		// show LINE1 in text1, and child rows show LINE1 and LINE2 in the two text views of the
		// custom layout.
		expandableListView.setAdapter(expListAdapter);
		// Index 0 is "App-Info" because it was the first group added.
		expandableListView.expandGroup(0); 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOptionTaken = true; 
		// The Up arrow behaves like the back key. Returning false for other items leaves them to
		// the framework.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else {
			isOptionTaken = false; 
		}
		return isOptionTaken;
	}
}
