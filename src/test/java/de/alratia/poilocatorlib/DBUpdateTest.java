/*
 * Tests the database update against a server that is given the temporary folder holding the update
 * file. Each test writes that file, sets the update interval, and runs either the settings
 * screen's manual update or the automatic one at launch. It then checks the result dialog, the
 * version stored in prefsDBInfos, and the main list. The database starts at version 1047, which a
 * failed or cancelled update must leave unchanged.
 */
package de.alratia.poilocatorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import de.alratia.poilocatorlib.activities.MainViewActivity;
import de.alratia.poilocatorlib.activities.SettingsActivity;
import de.alratia.poilocatorlib.helpers.AppInfoHelper;
import de.alratia.poilocatorlib.helpers.PreferenceHelper;
import de.alratia.poilocatorlib.structs.POI;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standins.StandInServer;

/** The database update from the maker's server. */
@RunWith(RobolectricTestRunner.class)
public class DBUpdateTest {
	/**
	 * Fields are separated by semicolons. The first is the record's number, which becomes the
	 * database version once applied. The second is + to add a POI or - to remove one.
	 */
	private static final String ADD = "1048;+;Burger King;Alexanderplatz 9;Berlin;10178;Neueröffnung;52.52300;13.41500";
	private static final String REMOVE = "1049;-;Subway;Rathausstraße 5;Berlin;10178;;52.51880;13.40890";

	@Rule
	public TemporaryFolder updates = new TemporaryFolder();
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		AppHarness.newProcess();
		AppHarness.parallelTasks();
		AppHarness.lastKnownFix(AppHarness.fix(52.5219, 13.4132, 30));
		server = new StandInServer(updates.getRoot());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void updateFile(String... records) throws Exception {
		// The file is named after the package because getDBUpdateURL appends the package name.
		// Records are joined by single newlines.
		Files.write(new File(updates.getRoot(), "de.alratia.fastfoodlocator").toPath(), String.join("\n", records).getBytes(StandardCharsets.UTF_8));
	}

	private static void interval(String days) {
		// Stored as a string because PreferenceHelper parses it. -1 disables the automatic update,
		// so only manual updates run.
		PreferenceManager.getDefaultSharedPreferences(AppHarness.context()).edit().putString("dbUpdateInterval", days).commit();
	}

	private static SharedPreferences dbInfos() {
		return PreferenceHelper.getPrefsForDBInfos(AppHarness.context());
	}

	/** Settings, "Jetzt aktualisieren": the result dialog's message */
	private static String updateNow(SettingsActivity settings) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tapUpdateNow(settings);
		// The dialog shown before the tap, and the progress dialog that follows, are both skipped;
		// the wait ends at the next dialog, which holds the result.
		AppHarness.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@SuppressWarnings("deprecation")
	private static void tapUpdateNow(SettingsActivity settings) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// PreferenceActivity's list items are the Preference objects themselves, so an
			// identity check finds the row of dbUpdate.
			if (list.getAdapter().getItem(i) == settings.findPreference("dbUpdate")) {
				list.performItemClick(null, i, i);
			}
		}
	}

	private static boolean lists(MainViewActivity activity, String street) {
		for (POI poi : AppHarness.rows(activity)) {
			if (poi.getAddressLocation().getAddress().getStreet().equals(street)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	@Test
	public void updateNowAppliesNewerRecordsOnceAndShowsTheNewVersion() throws Exception {
		interval("-1");
		updateFile(ADD, REMOVE);
		ActivityController<MainViewActivity> main = AppHarness.launch();
		// Before any update, the bundled data lists REMOVE's POI.
		assertTrue(lists(main.get(), "Rathausstraße 5"));
		shadowOf(main.get()).clickMenuItem(R.id.settings);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// No update date is stored yet, so getDBUpdateDate reports "nie".
		assertEquals("Letztes Update: nie", settings.findPreference("dbUpdate").getSummary());

		assertEquals("Es wurden 2 Datensätze aktualisiert!", updateNow(settings));
		android.widget.ExpandableListView info = Robolectric.buildActivity(de.alratia.poilocatorlib.activities.InfoAndHelpActivity.class).setup().get().findViewById(R.id.expandableListView);
		// Child 1 of group 0 on the info screen shows the database version, now 1049 from the last
		// applied record.
		assertEquals("1049", ((java.util.Map<?, ?>) info.getExpandableListAdapter().getChild(0, 1)).get("LINE2"));
		assertEquals("Letztes Update: " + AppInfoHelper.getDBUpdateDate(settings), settings.findPreference("dbUpdate").getSummary());
		assertNotEquals("Letztes Update: nie", settings.findPreference("dbUpdate").getSummary());
		// Pausing and resuming makes the main screen reload its list from the updated database.
		main.pause().resume();
		assertTrue(lists(main.get(), "Alexanderplatz 9"));
		assertFalse(lists(main.get(), "Rathausstraße 5"));

		// Both records are now at or below version 1049, so a second run finds nothing.
		assertEquals("Es wurden keine Updates gefunden. Die Datenbank ist aktuell!", updateNow(settings));
		updateFile(ADD, REMOVE, "1050;+;KFC;Alexanderplatz 1;Berlin;10178;;52.52200;13.41400");
		// Only record 1050 is newer than 1049, so exactly one is applied and the message is in the
		// singular.
		assertEquals("Es wurde 1 Datensatz aktualisiert!", updateNow(settings));
	}

	@Test
	public void aMalformedRecordAppliesNothingOfTheFile() throws Exception {
		interval("-1");
		updateFile(ADD, "1049;+;Subway;Alexanderplatz 2;Berlin;10178;;52.5;kaputt");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		assertTrue(updateNow(settings).startsWith("Bei der Aktualisierung ist ein Fehler aufgetreten. Sollte"));
		// The valid ADD record before the broken one is not applied either, so the version stays
		// 1047.
		assertEquals(1047, dbInfos().getInt("prefsDBVersion", -1));
		assertFalse(lists(AppHarness.launch().get(), "Alexanderplatz 9"));
	}

	@Test
	public void withoutTheServerTheNetworkErrorShows() throws Exception {
		interval("-1");
		server.stop();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		assertTrue(updateNow(settings).contains("Es konnte keine Netzwerkverbindung aufgebaut werden"));
	}

	@Test
	public void anUpdateStartedOverTheAutomaticOneStopsWithTheAppAndClosesItsDialog() throws Exception {
		List<Runnable> waiting = new ArrayList<>();
		// The executor only collects the tasks, so no background work runs until the list is
		// played back.
		ShadowPausedAsyncTask.overrideExecutor(waiting::add);
		updateFile(ADD);
		ActivityController<MainViewActivity> main = AppHarness.launch();
		// Launch has already queued the automatic update, because no update date is stored. This
		// tap queues a second update on top of it, and its progress dialog becomes the latest
		// dialog.
		tapUpdateNow(Robolectric.buildActivity(SettingsActivity.class).setup().get());
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		AppHarness.idle();

		main.pause().stop().destroy();
		AppHarness.idle();
		// The held tasks run only after the main activity is destroyed. They must then close the
		// progress dialog and change no data.
		waiting.forEach(Runnable::run);
		AppHarness.idle();
		assertFalse(progress.isShowing());
		assertEquals(1047, dbInfos().getInt("prefsDBVersion", -1));
	}

	@Test
	public void theAutomaticUpdateRunsSilentlyOnResumeWhenDue() throws Exception {
		updateFile(ADD, REMOVE);
		MainViewActivity activity = AppHarness.launch().get();
		// With the default interval and no stored update date, the update is due at once. The wait
		// ends when the date is written.
		AppHarness.waitUntil(() -> dbInfos().getLong("prefsDBUpdateDate", -1) != -1);
		AppHarness.idle();

		assertEquals(1049, dbInfos().getInt("prefsDBVersion", -1));
		assertTrue(lists(activity, "Alexanderplatz 9"));
		// The latest dialog is still the one titled "Änderungen", so no result dialog followed the
		// automatic update.
		assertEquals("Änderungen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void theAutomaticUpdateWaitsForTheIntervalAndNeverRunsWhenDisabled() throws Exception {
		updateFile(ADD);
		AppHarness.launch().get();
		// The first launch applies ADD, which makes the version 1048 and stores an update date.
		AppHarness.waitUntil(() -> dbInfos().getLong("prefsDBUpdateDate", -1) != -1);
		updateFile(ADD, REMOVE);
		long day = 24L * 60 * 60 * 1000;

		// Each run gives the interval in days, the days since the last update, and the expected
		// version. 6 of 7 days is not due, 40 days with -1 is disabled, and 8 of 7 days applies
		// REMOVE to reach 1049.
		for (String[] run : new String[][] { { "7", "6", "1048" }, { "-1", "40", "1048" }, { "7", "8", "1049" } }) {
			AppHarness.newProcess();
			interval(run[0]);
			dbInfos().edit().putLong("prefsDBUpdateDate", System.currentTimeMillis() - Long.parseLong(run[1]) * day).commit();
			AppHarness.launch();
			if (run[2].equals("1049")) {
				AppHarness.waitUntil(() -> dbInfos().getInt("prefsDBVersion", -1) == 1049);
			}
			// The pause gives a task that should not have started time to change the version
			// before the check.
			Thread.sleep(500);
			AppHarness.idle();
			assertEquals(Integer.parseInt(run[2]), dbInfos().getInt("prefsDBVersion", -1));
		}
	}
}
