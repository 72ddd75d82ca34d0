/*
 * Launches the main activity at various fixes and checks the nearby list read through
 * AppHarness.rows: its length, order and cities, plus the action bar's title and subtitle. A fix
 * given to lastKnownFix is present at launch, while newFix delivers a later one. In these tests
 * each newFix comes after a 1.1 s sleep, so more than a second separates the fixes.
 */
package de.alratia.poilocatorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import de.alratia.poilocatorlib.structs.POI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The POIs near the device. */
@RunWith(RobolectricTestRunner.class)
public class NearbyListTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.newProcess();
		AppHarness.parallelTasks();
	}

	@Test
	public void listsPOIsNearTheFixNearestFirstWithTheGeocodedAddress() throws Exception {
		AppHarness.lastKnownFix(AppHarness.fix(52.5219, 13.4132, 30));
		Activity activity = AppHarness.launch().get();
		AppHarness.waitUntil(() -> activity.getActionBar().getSubtitle() != null);

		assertEquals("In der Nähe", activity.getActionBar().getTitle());
		assertEquals("Alexanderplatz, Berlin", activity.getActionBar().getSubtitle());
		List<POI> rows = AppHarness.rows(activity);
		assertEquals(12, rows.size());
		assertEquals("McDonald's", rows.get(0).getName());
		// Distances must never decrease from row to row. Every row after the first must lie in
		// Berlin; row 0 is checked only by name.
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(rows.get(i - 1).getDistance() <= rows.get(i).getDistance());
			assertTrue(rows.get(i).getAddressLocation().getAddress().getCity().equals("Berlin"));
		}
	}

	@Test
	public void findsTheAddressAfterStartingWhereTheDeviceFindsNone() throws Exception {
		AppHarness.lastKnownFix(AppHarness.fix(52.3906, 13.0645, 30));
		Activity activity = AppHarness.launch().get();
		Thread.sleep(1100);
		// The start point gives no address, so the subtitle the test waits for has to come from
		// this second fix, which decodes to Alexanderplatz.
		AppHarness.newFix(AppHarness.fix(52.5219, 13.4132, 30));

		AppHarness.waitUntil(() -> activity.getActionBar().getSubtitle() != null);
		assertEquals("Alexanderplatz, Berlin", activity.getActionBar().getSubtitle());
	}

	@Test
	public void findsTheGPSFixesOnADeviceWithoutANetworkProvider() throws Exception {
		// With the network provider removed, a fix tagged as GPS must still be picked up and fill
		// the list with 12 rows.
		shadowOf((LocationManager) AppHarness.context().getSystemService(Context.LOCATION_SERVICE)).removeProvider(LocationManager.NETWORK_PROVIDER);
		Activity activity = AppHarness.launch().get();
		Location gps = AppHarness.fix(52.5219, 13.4132, 30);
		gps.setProvider(LocationManager.GPS_PROVIDER);
		AppHarness.newFix(gps);

		assertEquals(12, AppHarness.rows(activity).size());
	}

	@Test
	public void cutsTheListToTheMaxResultsSetting() throws Exception {
		// The limit is stored as the string "10" before launch, so the very first list must
		// already be cut from 12 rows to 10.
		PreferenceManager.getDefaultSharedPreferences(AppHarness.context()).edit().putString("maxCount", "10").commit();
		AppHarness.lastKnownFix(AppHarness.fix(52.5219, 13.4132, 30));
		Activity activity = AppHarness.launch().get();

		assertEquals(10, AppHarness.rows(activity).size());
	}

	@Test
	public void showsAnEmptyListFarFromEveryPOI() throws Exception {
		// At 54.5, 4.0 no POI is in range: the list is empty and the title stays plain, with no
		// accuracy suffix.
		AppHarness.lastKnownFix(AppHarness.fix(54.5, 4.0, 30));
		Activity activity = AppHarness.launch().get();

		assertEquals(0, AppHarness.rows(activity).size());
		assertEquals("In der Nähe", activity.getActionBar().getTitle());
	}

	@Test
	public void aNewFixFarAwayFetchesThePOIsThere() throws Exception {
		AppHarness.lastKnownFix(AppHarness.fix(52.5219, 13.4132, 30));
		Activity activity = AppHarness.launch().get();
		Thread.sleep(1100);
		AppHarness.newFix(AppHarness.fix(48.1374, 11.5755, 30));

		// The new fix replaces the list, so its first row must be the Munich POI.
		assertEquals("Starbucks", AppHarness.rows(activity).get(0).getName());
		assertEquals("München", AppHarness.rows(activity).get(0).getAddressLocation().getAddress().getCity());
	}
}
