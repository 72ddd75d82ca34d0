/*
 * Robolectric helpers that prepare the shadow device and drive the app from outside. A test calls
 * newProcess and parallelTasks, sets a last known fix, optionally adds compass sensors, and then
 * launches MainViewActivity. Later fixes and sensor readings go into the shadow services, and each
 * push idles the main looper so the app's reactions have run before the test asserts.
 */
package de.alratia.poilocatorlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import de.alratia.poilocatorlib.activities.MainViewActivity;
import de.alratia.poilocatorlib.db.DBUpdateTask;
import de.alratia.poilocatorlib.helpers.MapHelper;
import de.alratia.poilocatorlib.model.DataModel;
import de.alratia.poilocatorlib.structs.POI;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Starts the app as the launcher does, with the device's location fix, and waits for its tasks. */
public class AppHarness {

	/** The app keeps statics for the life of a process; each run starts as a new process. */
	public static void newProcess() throws Exception {
		// Each pair is a class and one of its private static fields, cleared by reflection so the
		// next launch builds the data model and update-task state afresh.
		for (Object[] field : new Object[][] { { DataModel.class, "_instance" }, { DBUpdateTask.class, "_currentDBUpdateTask" } }) {
			java.lang.reflect.Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		MapHelper.globalMapView = null;
	}

	/** Tasks of earlier runs still sleep on their threads, so each task gets its own. */
	public static void parallelTasks() {
		// A cached pool starts a new thread whenever none is free, so a fresh task never queues
		// behind one still sleeping.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
	}

	/** A private field of the app's, where no view or menu shows it. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the object's runtime class, not its superclasses.
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static Location fix(double lat, double lon, float accuracy) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** The device's last known fix, before the app starts. */
	public static void lastKnownFix(Location location) {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// getLastKnownLocation for the network provider now returns this fix.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/** A new fix while the app runs. */
	public static void newFix(Location location) {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation delivers the fix to registered listeners, and idle then runs what they
		// posted to the main thread.
		shadowOf(lm).simulateLocation(location);
		idle();
	}

	/** The device has a magnetic field sensor and an accelerometer. */
	public static void compass() {
		SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** Readings of a device lying flat, its top pointing the given degrees east of north. */
	public static void heading(double degrees) {
		SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		double r = Math.toRadians(degrees);
		// With the device lying flat and its top θ east of north, north lies at (-sin θ, cos θ) in
		// device coordinates. Its horizontal strength is 20, with -40 pointing down. At 90 degrees
		// this gives (-20, 0, -40): north is to the device's left, so the top points east.
		float[] magnetic = { (float) (-20 * Math.sin(r)), (float) (20 * Math.cos(r)), -40 };
		for (Sensor sensor : new Sensor[] { sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) }) {
			// 9.81 along +z is what a flat, face-up accelerometer reads. Each sensor's listeners
			// get one event, the accelerometer's first.
			float[] values = sensor.getType() == Sensor.TYPE_ACCELEROMETER ? new float[] { 0, 0, 9.81f } : magnetic;
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
		}
		idle();
	}

	public static ActivityController<MainViewActivity> launch() {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// setup runs create, start, postCreate and resume, and makes the window visible.
		ActivityController<MainViewActivity> controller = Robolectric.buildActivity(MainViewActivity.class, intent).setup();
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread until the condition holds; fails after ten seconds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The pause lets background threads progress, and idle then runs the main-thread work
			// they posted, such as task results.
			Thread.sleep(10);
			idle();
		}
	}

	public static List<POI> rows(Activity activity) {
		ListView list = activity.findViewById(android.R.id.list);
		List<POI> rows = new ArrayList<>();
		// Reads the adapter's items, so rows that are not laid out on screen are included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add((POI) list.getAdapter().getItem(i));
		}
		return rows;
	}
}
