/*
 * Drives the map fragment through Robolectric. openMapTab seeds a last-known fix, launches the
 * main activity, selects the second tab and swaps in a MapFragment under the tag
 * "multiPOIMapFragment". Every test then reaches the map through the static
 * MapHelper.globalMapView. The helpers drawMap, touch, tap and onScreen all work on that shared
 * view and convert between GeoPoints and pixels with its projection, so they can only be used
 * after openMapTab. The tests check the overlay contents, what the own-location overlay draws, tap
 * and double-tap handling, the "search here" item, and whether centre and zoom survive recreation.
 */
package de.alratia.poilocatorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;

import de.alratia.poilocatorlib.activities.MainViewActivity;
import de.alratia.poilocatorlib.fragments.MapFragment;
import de.alratia.poilocatorlib.helpers.MapHelper;
import de.alratia.poilocatorlib.model.DataModel;
import de.alratia.poilocatorlib.overlays.LocationOverlay;
import de.alratia.poilocatorlib.overlays.MultiPOIOverlay;
import de.alratia.poilocatorlib.structs.POI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.List;

/**
 * The map tab of the PRO edition. This app is the lite one, so the tests put MapFragment
 * into the "Karte" tab as the PRO app's tab listener does.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {

	/**
	 * Runs before every test, because each test relies on static state reached through
	 * DataModel.getInstance and MapHelper.globalMapView.
	 */
	@Before
	public void setUp() throws Exception {
		AppHarness.newProcess();
		AppHarness.parallelTasks();
	}

	/**
	 * The fix is always the same point. Only its accuracy, in metres, varies, and the two drawing
	 * tests show that it changes how the own location is drawn.
	 */
	private static ActivityController<MainViewActivity> openMapTab(float accuracy) {
		AppHarness.lastKnownFix(AppHarness.fix(52.5219, 13.4132, accuracy));
		ActivityController<MainViewActivity> controller = AppHarness.launch();
		MainViewActivity activity = controller.get();
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
		activity.getFragmentManager().beginTransaction().replace(android.R.id.content, new MapFragment(), "multiPOIMapFragment").commit();
		// commit only schedules the replacement. Executing the pending transactions here attaches
		// the fragment before the method returns, so the caller finds MapHelper.globalMapView
		// ready.
		activity.getFragmentManager().executePendingTransactions();
		// a device's uptime is far beyond the double tap's 250 ms
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return controller;
	}

	/**
	 * Draws the whole map into an off-screen bitmap the size of the view and returns the shadow
	 * canvas. The tests read that canvas's paint histories to count the circles, paths and ovals
	 * the overlays drew.
	 */
	private static ShadowCanvas drawMap() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(MapHelper.globalMapView.getWidth(), MapHelper.globalMapView.getHeight(), Bitmap.Config.ARGB_8888));
		MapHelper.globalMapView.draw(canvas);
		return shadowOf(canvas);
	}

	/**
	 * Builds a single-pointer event whose down time and event time are both time, so the timing of
	 * a gesture is exactly what the callers pass.
	 */
	private static void touch(int action, long time, Point at) {
		MapHelper.globalMapView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at.x, at.y, 0));
	}

	/**
	 * Presses at the screen position of point, shifted dy pixels down (a negative dy moves it up),
	 * and lifts 50 ms later. The harness then runs whatever the tap queued, such as a dialog.
	 */
	private static void tap(GeoPoint point, int dy) {
		Point at = MapHelper.globalMapView.getProjection().toPixels(point, null);
		at.y += dy;
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, at);
		touch(MotionEvent.ACTION_UP, t + 50, at);
		AppHarness.idle();
	}

	/**
	 * True when the point's pixel lies inside the view: x and y from 0 up to, but excluding, width
	 * and height.
	 */
	private static boolean onScreen(GeoPoint point) {
		Point p = MapHelper.globalMapView.getProjection().toPixels(point, null);
		return p.x >= 0 && p.y >= 0 && p.x < MapHelper.globalMapView.getWidth() && p.y < MapHelper.globalMapView.getHeight();
	}

	@Test
	public void theMapShowsAPinPerPOIAndFitsTheLocationAndItsNearestPOIs() {
		openMapTab(30);
		List<POI> pois = DataModel.getInstance().getCurrentPOIsNearLocation();

		// Overlay 0 holds the pins, and its first item must match the first POI of the model list.
		// The centre is in microdegrees, so the fix 52.5219, 13.4132 becomes 52521900, 13413200.
		MultiPOIOverlay pins = (MultiPOIOverlay) MapHelper.globalMapView.getOverlays().get(0);
		assertEquals(12, pins.size());
		assertEquals(pois.get(0).getAddressLocation().toGeoPoint(), pins.getItem(0).getPoint());
		assertEquals(new GeoPoint(52521900, 13413200), MapHelper.globalMapView.getMapCenter());
		boolean fits = true;
		for (int i = 0; i < 5; i++) {
			fits &= onScreen(pois.get(i).getAddressLocation().toGeoPoint());
		}
		assertTrue(fits);
		// fits is still true after the first loop, so the second loop alone decides. One zoom
		// level in must push at least one of the five nearest POIs off the view.
		MapHelper.setZoom(MapHelper.globalMapView.getZoomLevel() + 1);
		for (int i = 0; i < 5; i++) {
			fits &= onScreen(pois.get(i).getAddressLocation().toGeoPoint());
		}
		assertFalse(fits);
	}

	@Test
	public void theOwnLocationShowsItsAccuracyAndThePinWithoutACompass() {
		openMapTab(30);
		ShadowCanvas canvas = drawMap();

		// With 30 m accuracy and no compass, the map draws two circles, no path and at least one
		// oval.
		assertEquals(2, canvas.getCirclePaintHistoryCount());
		assertEquals(0, canvas.getPathPaintHistoryCount());
		assertTrue(canvas.getOvalPaintHistoryCount() > 0);
	}

	@Test
	public void anAccurateLocationWithACompassShowsATurningArrowWithoutACircle() throws Exception {
		// With a compass and 10 m accuracy the counts change: two paths, and neither a circle nor
		// an oval.
		AppHarness.compass();
		openMapTab(10);
		ShadowCanvas canvas = drawMap();
		assertEquals(0, canvas.getCirclePaintHistoryCount());
		assertEquals(2, canvas.getPathPaintHistoryCount());
		assertEquals(0, canvas.getOvalPaintHistoryCount());

		// A heading of 90 degrees must reach the own-location overlay, which is overlay 1, as an
		// azimuth of about π/2 (1.5708 radians), within 0.05.
		AppHarness.heading(90);
		LocationOverlay own = (LocationOverlay) MapHelper.globalMapView.getOverlays().get(1);
		assertEquals(Math.PI / 2, (Float) AppHarness.field(own, "_azimut"), 0.05);
	}

	@Test
	public void tappingAPinOffersNavigationAndTheOwnLocationItsDetails() throws Exception {
		MainViewActivity activity = openMapTab(30).get();
		POI kfc = null;
		// The loop keeps the last POI with that name. If there is none, kfc stays null and the tap
		// throws.
		for (POI poi : DataModel.getInstance().getCurrentPOIsNearLocation()) {
			kfc = poi.getName().equals("KFC") ? poi : kfc;
		}

		tap(kfc.getAddressLocation().toGeoPoint(), -5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("KFC", shadowOf(dialog).getTitle().toString());
		// The message shows street, postcode with city, and then the POI's info in brackets.
		assertEquals("Alexanderstraße 7\n10178 Berlin\n(Drive-In)", shadowOf(dialog).getMessage().toString());
		// a fix in Munich while the dialog is open
		Thread.sleep(1100);
		AppHarness.newFix(AppHarness.fix(48.1374, 11.5755, 30));
		// The navigation URI carries the pin's own coordinates with six decimals, 52.519850 and
		// 13.416500. The Munich fix that arrived while the dialog was open must not change that
		// target.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		assertEquals("google.navigation:q=52.519850,13.416500", shadowOf(activity).getNextStartedActivity().getData().toString());

		// Advancing 300 ms puts the next tap beyond the 250 ms double-tap window of the last one,
		// so it counts as a fresh single tap on the own location at the map centre.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		tap(MapHelper.globalMapView.getMapCenter(), 0);
		assertEquals("Dein Standort", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Genauigkeit: 30 m"));
	}

	@Test
	public void aDoubleTapZoomsInAtThatPoint() {
		openMapTab(30);
		int zoom = MapHelper.globalMapView.getZoomLevel();
		Point at = new Point(40, 60);
		GeoPoint there = MapHelper.globalMapView.getProjection().fromPixels(at.x, at.y);

		// The second down comes 150 ms after the first, inside the window. The zoom must already
		// be one higher before any further up event, and the GeoPoint that was under (40, 60) must
		// project back to within one pixel of it.
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, at);
		touch(MotionEvent.ACTION_UP, t + 50, at);
		touch(MotionEvent.ACTION_DOWN, t + 150, at);
		assertEquals(zoom + 1, MapHelper.globalMapView.getZoomLevel());
		Point after = MapHelper.globalMapView.getProjection().toPixels(there, null);
		assertEquals(at.x, after.x, 1);
		assertEquals(at.y, after.y, 1);
	}

	@Test
	public void searchHereMakesTheMapCentreTheSearchLocationOrShowsTheError() throws Exception {
		MainViewActivity activity = openMapTab(30).get();
		// In microdegrees this is 48.1374, 11.5755, the point expected to decode to "Marienplatz,
		// München". The title switches to "An Adresse", and the first pin follows the new
		// location.
		MapHelper.setCenter(new GeoPoint(48137400, 11575500));
		shadowOf(activity).clickMenuItem(R.id.searchHere);
		AppHarness.waitUntil(() -> "An Adresse".equals(activity.getActionBar().getTitle()));
		assertEquals("Marienplatz, München", activity.getActionBar().getSubtitle());
		assertEquals("Starbucks", ((MultiPOIOverlay) MapHelper.globalMapView.getOverlays().get(0)).getItem(0).getTitle());

		// For 54.5, 4.0 the wait ends once the latest dialog is no longer the progress dialog. The
		// error alert must replace it, and the subtitle keeps the address of the previous search.
		MapHelper.setCenter(new GeoPoint(54500000, 4000000));
		shadowOf(activity).clickMenuItem(R.id.searchHere);
		AppHarness.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Die gewählte Position konnte nicht dekodiert werden"));
		assertEquals("Marienplatz, München", activity.getActionBar().getSubtitle());
	}

	@Test
	public void resetMapJumpsBackAndZoomAndCentreSurviveRecreation() {
		ActivityController<MainViewActivity> controller = openMapTab(30);
		// home and zoom are captured right after opening, before the map is moved, and they are
		// what resetMap must restore.
		GeoPoint home = MapHelper.globalMapView.getMapCenter();
		int zoom = MapHelper.globalMapView.getZoomLevel();
		MapHelper.setCenter(new GeoPoint(52500000, 13300000));
		MapHelper.setZoom(9);

		// After recreation the fragment must be found again under its tag, with the moved centre
		// and zoom 9 rather than the initial view.
		controller.recreate();
		AppHarness.idle();
		assertTrue(controller.get().getFragmentManager().findFragmentByTag("multiPOIMapFragment") instanceof MapFragment);
		assertEquals(new GeoPoint(52500000, 13300000), MapHelper.globalMapView.getMapCenter());
		assertEquals(9, MapHelper.globalMapView.getZoomLevel());

		shadowOf(controller.get()).clickMenuItem(R.id.resetMap);
		assertEquals(home, MapHelper.globalMapView.getMapCenter());
		assertEquals(zoom, MapHelper.globalMapView.getZoomLevel());
	}
}
