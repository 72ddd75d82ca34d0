/*
 * Calls the model classes directly, without any activity. DBAdapter.postUpdateRecord is fed
 * semicolon-separated records against the DB info preferences, AddressLocation.isBetterThan
 * decides between fixes, and POI and SimpleAddress are checked for text, distance and order. Only
 * the update test touches stored state, through the preferences from PreferenceHelper.
 */
package de.alratia.poilocatorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.location.Location;

import de.alratia.poilocatorlib.db.DBAdapter;
import de.alratia.poilocatorlib.helpers.PreferenceHelper;
import de.alratia.poilocatorlib.structs.AddressLocation;
import de.alratia.poilocatorlib.structs.POI;
import de.alratia.poilocatorlib.structs.SimpleAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: update records, which fix wins, and how POIs and addresses read. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void updateRecordsNeedNineFieldsAKnownOperationAndAnExistingRowToRemove() {
		DBAdapter db = new DBAdapter(AppHarness.context());
		SharedPreferences prefs = PreferenceHelper.getPrefsForDBInfos(AppHarness.context());

		// Eight fields, the operation "*", and removing a row that does not exist all throw. None
		// of them may change the stored version, which stays at 1047.
		assertThrows(IllegalArgumentException.class, () -> db.postUpdateRecord("1048;+;KFC;Zeil 1;Frankfurt am Main;60313;;50.1", prefs));
		assertThrows(IllegalArgumentException.class, () -> db.postUpdateRecord("1048;*;KFC;Zeil 1;Frankfurt am Main;60313;;50.1;8.6", prefs));
		assertThrows(IllegalArgumentException.class, () -> db.postUpdateRecord("1048;-;KFC;Zeil 1;Frankfurt am Main;60313;;50.1;8.6", prefs));
		assertEquals(1047, db.getDBVersion(prefs));

		// Adding at 1048 raises the stored version to 1048. The same removal then returns false at
		// version 1048, without throwing, and returns true at 1049.
		assertTrue(db.postUpdateRecord("1048;+;KFC;Zeil 1;Frankfurt am Main;60313;;50.1;8.6", prefs));
		assertEquals(1048, db.getDBVersion(prefs));
		assertFalse(db.postUpdateRecord("1048;-;KFC;Zeil 1;Frankfurt am Main;60313;;50.1;8.6", prefs));
		assertTrue(db.postUpdateRecord("1049;-;KFC;Zeil 1;Frankfurt am Main;60313;;50.1;8.6", prefs));
	}

	/**
	 * Builds a GPS fix with only its time in ms and its accuracy in metres set, then wraps it.
	 */
	private static AddressLocation fix(long time, float accuracy) {
		Location location = new Location("gps");
		location.setTime(time);
		location.setAccuracy(accuracy);
		return new AddressLocation(location);
	}

	@Test
	public void aFixWinsWhenMuchNewerMoreAccurateOrNewerAtTheSameAccuracyButNeverWhenMuchOlder() {
		// Against 100000 ms and 50 m: 61 s newer wins even at 200 m, and 1 m more accurate at the
		// same time wins. 1001 ms newer wins at 50.9 m, while exactly 1000 ms newer at the same
		// accuracy loses. 50 s newer but 30 m worse loses, and 61 s older loses even at 10 m.
		AddressLocation current = fix(100000, 50);

		assertTrue(fix(161000, 200).isBetterThan(current));
		assertTrue(fix(100000, 49).isBetterThan(current));
		assertTrue(fix(101001, 50.9f).isBetterThan(current));
		assertFalse(fix(101000, 50).isBetterThan(current));
		assertFalse(fix(150000, 80).isBetterThan(current));
		assertTrue(fix(150000, 19).isBetterThan(fix(100000, 19)));
		assertFalse(fix(39000, 10).isBetterThan(current));
	}

	@Test
	public void poisReadWithInfoInBracketsAndSortByDistanceThenName() {
		AddressLocation location = new AddressLocation(new SimpleAddress("Hauptstraße 1", "10115", "Berlin"));
		POI kfc = new POI("KFC", location, 1250, 0, "Drive-In");
		POI bk = new POI("Burger King", location, 1250, 0, "");

		// The info appears in brackets on the second line only when it is non-empty. A distance of
		// 1250 m reads as 1.3 km, and at equal distance the order follows the name. The short form
		// abbreviates "straße" to "str." and drops the postcode, and an address with empty
		// postcode and city is invalid.
		assertEquals("KFC\n(Drive-In)\nHauptstraße 1\n10115 Berlin", kfc.toString());
		assertEquals("Burger King\nHauptstraße 1\n10115 Berlin", bk.toString());
		assertEquals(1.3, kfc.getDistanceInKm(), 0);
		assertTrue(bk.compareTo(kfc) < 0);
		assertEquals("Hauptstr. 1, Berlin", location.getAddress().toShortOneLineString());
		assertFalse(new SimpleAddress("Hauptstraße 1", "", "").hasValidData());
	}
}
