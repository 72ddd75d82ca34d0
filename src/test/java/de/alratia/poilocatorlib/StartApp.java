/*
 * Creates the update server before anything else, because its constructor points the JVM's HTTP
 * proxy at it. It then sets the last known fix, launches the main activity, and reads the action
 * bar and list only after a fixed wait for background work. The screenshot is drawn after that
 * same wait, so it shows the state that was printed.
 */
package de.alratia.poilocatorlib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import de.alratia.poilocatorlib.structs.POI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standins.StandInServer;

/**
 * Runs the app under Robolectric as a user starts it: the device has a location fix (-Dlat, -Dlon,
 * by default Alexanderplatz in Berlin), the stand-in server answers the app's update requests.
 * Prints the action bar and the list and writes target/start.png. Not a test: run it with
 * mvn -B test -Dtest=StartApp [-Dlat=.. -Dlon=..]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(new File("stubs/host/updates"));
		double lat = Double.parseDouble(System.getProperty("lat", "52.5219"));
		double lon = Double.parseDouble(System.getProperty("lon", "13.4132"));
		AppHarness.lastKnownFix(AppHarness.fix(lat, lon, 30));

		Activity activity = AppHarness.launch().get();
		// the update and the device's reverse geocoding run in the background
		long end = System.currentTimeMillis() + 7000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(10);
			AppHarness.idle();
		}

		System.out.println("Tabs:     " + activity.getActionBar().getTabAt(0).getText() + " | " + activity.getActionBar().getTabAt(1).getText());
		System.out.println("Title:    " + activity.getActionBar().getTitle());
		System.out.println("Subtitle: " + activity.getActionBar().getSubtitle());
		for (POI poi : AppHarness.rows(activity)) {
			// Each POI's multi-line text is joined with bars so that it fits on one line.
			System.out.println("  " + poi.getDistanceInKm() + " km  " + poi.toString().replace("\n", " | "));
		}

		View window = activity.getWindow().getDecorView();
		// The bitmap is sized to the laid-out decor view, and with NATIVE graphics mode the draw
		// yields real pixels.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		server.stop();
	}
}
