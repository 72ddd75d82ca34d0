/*
 * Drives the main list, the details screen, the compass arrows and the landscape dual pane from a
 * last known fix. It checks the views, the shared map view's zoom, centre and overlays, and the
 * intents the app starts. Each test resets the process statics first, so every launch builds its
 * model and map afresh.
 */
package de.alratia.poilocatorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import de.alratia.poilocatorlib.activities.DetailsActivity;
import de.alratia.poilocatorlib.helpers.MapHelper;
import de.alratia.poilocatorlib.overlays.SinglePOIOverlay;
import de.alratia.poilocatorlib.structs.POI;
import de.alratia.poilocatorlib.views.CompassView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Details, the row's context menu, the compass and the dual pane. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.newProcess();
		AppHarness.parallelTasks();
		AppHarness.lastKnownFix(AppHarness.fix(52.5219, 13.4132, 30));
	}

	private static View row(Activity activity, int position) {
		ListView list = activity.findViewById(android.R.id.list);
		// A ListView creates child views only when laid out, so it is measured and laid out at 480
		// by 800 px first. getChildAt counts visible children, which match adapter positions only
		// while the list is scrolled to the top.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	private static DetailsActivity openDetails(int position) {
		Activity main = AppHarness.launch().get();
		ListView list = main.findViewById(android.R.id.list);
		list.performItemClick(row(main, position), position, position);
		// In single pane, the click starts DetailsActivity instead of showing the POI beside the
		// list.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		AppHarness.idle();
		return details;
	}

	private static void tap(View view, Point at) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		// A down and an up at the same point 50 ms apart make a tap, and idle lets its handling
		// finish.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
		AppHarness.idle();
	}

	@Test
	public void tappingARowShowsItsPOIOnTheMapWithDistance() {
		DetailsActivity details = openDetails(1);

		View item = details.findViewById(R.id.poiDetailsListItem);
		assertTrue(((TextView) item.findViewById(R.id.listItemTextView)).getText().toString().startsWith("Burger King\nKarl-Liebknecht-Straße 13"));
		assertEquals("0.3 km", ((TextView) item.findViewById(R.id.listItemDistanceView)).getText().toString());
		assertEquals(16, MapHelper.globalMapView.getZoomLevel());
		// GeoPoint compares microdegrees, so the centre must be exactly the POI's coordinates.
		assertEquals(new GeoPoint(52522500, 13409200), MapHelper.globalMapView.getMapCenter());
		assertTrue(MapHelper.globalMapView.getOverlays().get(0) instanceof SinglePOIOverlay);
	}

	@Test
	public void theDetailsMenuNavigatesReportsAndSendsThePOI() {
		DetailsActivity details = openDetails(1);

		shadowOf(details).clickMenuItem(R.id.navigateTo);
		// The same coordinates as the map centre, with six decimals from IntentHelper's format.
		assertEquals("google.navigation:q=52.522500,13.409200", shadowOf(details).getNextStartedActivity().getData().toString());
		shadowOf(details).clickMenuItem(R.id.reportErroneous);
		Intent mail = shadowOf(details).getNextStartedActivity();
		assertEquals("mailto:kontakt@mail.example", mail.getData().toString());
		// The mail body holds the POI's text, with its name, street, and postal code with city on
		// separate lines.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Burger King\nKarl-Liebknecht-Straße 13\n10178 Berlin"));
		shadowOf(details).clickMenuItem(R.id.sendAddress);
		Intent send = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Burger King\nKarl-Liebknecht-Straße 13\n10178 Berlin", send.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(details).clickMenuItem(android.R.id.home);
		assertTrue(details.isFinishing());
	}

	@Test
	public void tappingThePinOffersNavigation() {
		DetailsActivity details = openDetails(1);
		// The POI sits at the map centre, so projecting the centre gives the pin's screen point,
		// and 5 px above it still hits the pin.
		Point pin = MapHelper.globalMapView.getProjection().toPixels(MapHelper.globalMapView.getMapCenter(), null);
		pin.y -= 5;

		tap(MapHelper.globalMapView, pin);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Burger King", shadowOf(dialog).getTitle().toString());
		// Confirming the pin's dialog starts navigation to the same coordinates as the menu.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		assertEquals("google.navigation:q=52.522500,13.409200", shadowOf(details).getNextStartedActivity().getData().toString());
	}

	@Test
	public void theRowsContextMenuActsOnThatRow() {
		Activity main = AppHarness.launch().get();
		ListView list = main.findViewById(android.R.id.list);
		POI poi = (POI) list.getItemAtPosition(2);

		// The context menu shows as a dialog, and its entry at index 2 sends the address of the
		// row the menu was opened on.
		list.showContextMenuForChild(row(main, 2));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		menu.getListView().performItemClick(null, 2, 2);
		Intent send = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The POI was taken from position 2 before the menu opened, so the text is checked against
		// that row and not a neighbour.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(poi.getName() + "\n" + poi.getAddressLocation().getAddress().getStreet()));
	}

	private static float azimut(CompassView compass) throws Exception {
		// The angle in radians by which the arrow is turned.
		java.lang.reflect.Field f = CompassView.class.getDeclaredField("_azimut");
		f.setAccessible(true);
		return f.getFloat(compass);
	}

	private static boolean accurate(CompassView compass) throws Exception {
		java.lang.reflect.Field f = CompassView.class.getDeclaredField("_isAccurateEnough");
		f.setAccessible(true);
		return f.getBoolean(compass);
	}

	@Test
	public void theSensorsTurnTheRowsArrowsAndADotShowsWhereTheFixIsTooCoarse() throws Exception {
		AppHarness.compass();
		Activity main = AppHarness.launch().get();
		CompassView near = row(main, 0).findViewById(R.id.listItemCompassView);
		CompassView far = row(main, 5).findViewById(R.id.listItemCompassView);
		assertEquals(View.VISIBLE, far.getVisibility());
		// With a 30 m fix, the nearest row counts as not accurate enough, while row 5 further away
		// does.
		assertFalse(accurate(near));
		assertTrue(accurate(far));

		AppHarness.heading(90);
		// A heading of 90 degrees turns row 5's arrow by a quarter turn, π/2 radians, within 0.05.
		assertEquals(Math.PI / 2, azimut(far), 0.05);
	}

	@Test
	public void theDetailsArrowTurnsWithTheSensors() throws Exception {
		AppHarness.compass();
		DetailsActivity details = openDetails(5);
		CompassView compass = details.findViewById(R.id.poiDetailsListItem).findViewById(R.id.listItemCompassView);
		assertEquals(View.VISIBLE, compass.getVisibility());

		AppHarness.heading(180);
		// Facing south, the angle is near π, where its sign can come out either way, so only the
		// magnitude is checked.
		assertEquals(Math.PI, Math.abs(azimut(compass)), 0.05);

		// a new size, as on rotation, makes a new arrow: from 5 px below the top of a 30 px view
		compass.layout(0, 0, 60, 60);
		// Laying out at 60 first guarantees a size change when the view returns to 30 px.
		compass.layout(0, 0, 30, 30);
		android.graphics.RectF arrow = new android.graphics.RectF();
		((android.graphics.Path) AppHarness.field(compass, "_path")).computeBounds(arrow, true);
		// Relative to the centre of the 30 px view, 15 px down, a tip 5 px below the top lies at 5
		// − 15 = −10.
		assertEquals(-10, arrow.top, 0.01);
	}

	@Test
	public void withoutACompassTheArrowsAreHidden() {
		Activity main = AppHarness.launch().get();
		// Without compass(), the device has no sensors, so the arrows are hidden but keep their
		// space.
		assertEquals(View.INVISIBLE, row(main, 0).findViewById(R.id.listItemCompassView).getVisibility());
		DetailsActivity details = openDetails(0);
		assertEquals(View.INVISIBLE, details.findViewById(R.id.poiDetailsListItem).findViewById(R.id.listItemCompassView).getVisibility());
	}

	@Test
	@Config(qualifiers = "land")
	public void inDualPaneAChosenRowIsPinnedOnTheMapBesideTheList() {
		ActivityController<?> controller = AppHarness.launch();
		Activity main = controller.get();
		// In landscape, the shared map view sits inside the poiMapView container next to the list.
		assertEquals(main.findViewById(R.id.poiMapView), MapHelper.globalMapView.getParent());
		assertEquals(16, MapHelper.globalMapView.getZoomLevel());
		// Before a row is chosen, the map centres on the fix itself, in microdegrees.
		assertEquals(new GeoPoint(52521900, 13413200), MapHelper.globalMapView.getMapCenter());

		ListView list = main.findViewById(android.R.id.list);
		list.performItemClick(row(main, 3), 3, 3);
		// The chosen row stays checked and the map moves to it, and no new activity starts.
		assertEquals(3, list.getCheckedItemPosition());
		assertEquals(((POI) list.getItemAtPosition(3)).getAddressLocation().toGeoPoint(), MapHelper.globalMapView.getMapCenter());
		assertTrue(MapHelper.globalMapView.getOverlays().get(0) instanceof SinglePOIOverlay);
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		MapHelper.setZoom(12);
		// Recreating keeps both the zoom the user set and the chosen POI at the centre.
		controller.recreate();
		AppHarness.idle();
		assertEquals(12, MapHelper.globalMapView.getZoomLevel());
		assertEquals(((POI) list.getItemAtPosition(3)).getAddressLocation().toGeoPoint(), MapHelper.globalMapView.getMapCenter());
	}

	@Test
	@Config(qualifiers = "land")
	public void inDualPaneWithoutALocationTheMapShowsGermany() throws Exception {
		AppHarness.newProcess();
		android.location.LocationManager lm = (android.location.LocationManager) AppHarness.context().getSystemService(android.content.Context.LOCATION_SERVICE);
		// Without a last known fix, the app has no location and shows jumpToGermany's zoom of 6.
		shadowOf(lm).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, null);
		AppHarness.launch();

		assertEquals(6, MapHelper.globalMapView.getZoomLevel());
		// The centre is only checked to have moved off latitude 0.
		assertNotEquals(0, MapHelper.globalMapView.getMapCenter().getLatitudeE6());
	}
}
