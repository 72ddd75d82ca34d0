/*
 * Checks the menu-driven parts of the lite app through Robolectric: sharing, reporting a missing
 * POI by mail, the settings screen and its links, info and help, the changelog at first start, and
 * the PRO prompts. Each test launches MainViewActivity at the same last-known fix set in setUp.
 * Several tests wait until the action bar subtitle is set before reading address-based text.
 * sharedIntent reads the share intent back out of the framework by reflection. openSettings and
 * click let tests start SettingsActivity and follow the intent each preference fires.
 */
package de.alratia.poilocatorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.preference.Preference;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import de.alratia.poilocatorlib.activities.InfoAndHelpActivity;
import de.alratia.poilocatorlib.activities.MainViewActivity;
import de.alratia.poilocatorlib.activities.ProInfoActivity;
import de.alratia.poilocatorlib.activities.SettingsActivity;
import de.alratia.poilocatorlib.fragments.ProInfoFragment;
import de.alratia.poilocatorlib.helpers.PackageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main menu, the PRO info, the settings, info and help, and the changelog at start. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndSettingsTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.newProcess();
		AppHarness.parallelTasks();
		AppHarness.lastKnownFix(AppHarness.fix(52.5219, 13.4132, 30));
	}

	/**
	 * Reads the provider's private context and its share history file name, and asks the hidden
	 * ActivityChooserModel for the model of that file. It returns the intent that model holds, so
	 * the test sees what was last handed to the share provider.
	 */
	private static Intent sharedIntent(MainViewActivity activity) throws Exception {
		ShareActionProvider provider = AppHarness.field(activity, "_shareActionProvider");
		Class<?> model = Class.forName("android.widget.ActivityChooserModel");
		Object chooser = model.getMethod("get", Context.class, String.class).invoke(null, AppHarness.field(provider, "mContext"), AppHarness.field(provider, "mShareHistoryFileName"));
		return (Intent) model.getMethod("getIntent").invoke(chooser);
	}

	@Test
	public void theShareIntentNamesTheLocationAndItsNearestPOIsAndFollowsTheModel() throws Exception {
		MainViewActivity activity = AppHarness.launch().get();
		AppHarness.waitUntil(() -> activity.getActionBar().getSubtitle() != null);
		String text = sharedIntent(activity).getStringExtra(Intent.EXTRA_TEXT);
		// The first line names the geocoded place. Each POI line gives name, distance in km with
		// one decimal and a short address; the POI here is at the fix, hence 0.0 km.
		assertTrue(text, text.startsWith("In der Nähe von Alexanderplatz, Berlin:\n\nMcDonald's (0.0 km), Alexanderplatz 3, Berlin\n"));

		// After the 1.1 s pause the Munich fix is delivered, and the shared text must already name
		// the Munich POI without any further call from the test.
		Thread.sleep(1100);
		AppHarness.newFix(AppHarness.fix(48.1374, 11.5755, 30));
		assertTrue(sharedIntent(activity).getStringExtra(Intent.EXTRA_TEXT).contains("\nStarbucks (0.0 km), Marienplatz 22, München"));

		// Potsdam, where the device finds no address; one second after the last fix, as the listener asks
		Thread.sleep(1100);
		Location potsdam = AppHarness.fix(52.3906, 13.0645, 30);
		potsdam.setElapsedRealtimeNanos(1_000_000_000L);
		AppHarness.newFix(potsdam);
		text = sharedIntent(activity).getStringExtra(Intent.EXTRA_TEXT);
		// With no address, the header drops the place name and reads "In der Nähe:", and the
		// nearest POI is 22.1 km away.
		assertTrue(text, text.startsWith("In der Nähe:\n\nMcDonald's (22.1 km), Kurfürstendamm 224, Berlin\n"));
	}

	@Test
	public void reportMissingMailsTheCurrentAddress() throws Exception {
		MainViewActivity activity = AppHarness.launch().get();
		AppHarness.waitUntil(() -> activity.getActionBar().getSubtitle() != null);

		// The mail text carries the current address as a street line followed by postcode and
		// city.
		shadowOf(activity).clickMenuItem(R.id.reportMissing);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals("mailto:kontakt@mail.example", mail.getData().toString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Alexanderplatz\n10178 Berlin"));
	}

	/**
	 * Opens settings from the main menu and checks that the started intent targets
	 * SettingsActivity. It then builds that activity from the same intent, so it gets whatever the
	 * menu put into it.
	 */
	private static SettingsActivity openSettings(Activity main) {
		shadowOf(main).clickMenuItem(R.id.settings);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	@SuppressWarnings("deprecation")
	private static Intent click(SettingsActivity settings, String key) {
		Preference preference = settings.findPreference(key);
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(null, i, i);
			}
		}
		AppHarness.idle();
		return shadowOf(settings).getNextStartedActivity();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void maxResultsAndShowAccuracyChangeTheList() throws Exception {
		ActivityController<MainViewActivity> main = AppHarness.launch();
		assertEquals(12, AppHarness.rows(main.get()).size());
		SettingsActivity settings = openSettings(main.get());
		// The main activity goes through pause and stop while settings is in front, and through
		// restart and resume afterwards. After that it must show 10 rows and add the 30 m accuracy
		// to the title as "(30m)".
		main.pause().stop();

		((android.preference.ListPreference) settings.findPreference("maxCount")).setValue("10");
		((android.preference.CheckBoxPreference) settings.findPreference("showAccuracy")).setChecked(true);
		main.restart().resume();
		AppHarness.idle();
		assertEquals(10, AppHarness.rows(main.get()).size());
		assertEquals("In der Nähe (30m)", main.get().getActionBar().getTitle());
	}

	@Test
	public void theSettingsLinksOpenTheirTargets() {
		SettingsActivity settings = openSettings(AppHarness.launch().get());

		assertEquals(InfoAndHelpActivity.class.getName(), click(settings, "infoAndHelp").getComponent().getClassName());
		assertEquals("mailto:kontakt@mail.example", click(settings, "feedback").getData().toString());
		assertEquals("market://details?id=de.alratia.fastfoodlocator", click(settings, "rate").getData().toString());
		assertEquals("market://search?q=pub:Alratia", click(settings, "moreFromDev").getData().toString());
		assertEquals("market://details?id=de.alratia.fastfoodlocatorpro", click(settings, "buyPro").getData().toString());
		click(settings, "changelog");
		Dialog changelog = ShadowDialog.getLatestDialog();
		assertTrue(changelog.isShowing());
		// The dialog's text is found by walking its decor view with texts, so the entry must
		// appear either within one TextView or across consecutive ones.
		assertTrue(texts(changelog.getWindow().getDecorView()).contains("Version 1.4\n- Datenbank-Aktualisierung"));
	}

	/**
	 * Collects the texts of every TextView under view, depth first, each followed by a newline. A
	 * view that is neither a TextView nor a ViewGroup gives the empty string, because the loop
	 * condition fails at once.
	 */
	private static String texts(android.view.View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	@Test
	public void infoAndHelpShowsTheVersionsWithAppInfoExpanded() {
		InfoAndHelpActivity info = Robolectric.buildActivity(InfoAndHelpActivity.class).setup().get();
		ExpandableListView list = info.findViewById(R.id.expandableListView);

		// Group 0 is expanded from the start. Its first two children hold the app version 1.4 and
		// the data version 1047 under the key "LINE2", the same 1047 that RulesTest starts from.
		assertTrue(list.isGroupExpanded(0));
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertEquals("1.4", ((java.util.Map<?, ?>) list.getExpandableListAdapter().getChild(0, 0)).get("LINE2"));
		assertEquals("1047", ((java.util.Map<?, ?>) list.getExpandableListAdapter().getChild(0, 1)).get("LINE2"));
		// The home button must finish the activity.
		shadowOf(info).clickMenuItem(android.R.id.home);
		assertTrue(info.isFinishing());
	}

	@Test
	public void theChangelogShowsOnTheFirstStartOfAVersionOnly() {
		AppHarness.launch();
		AlertDialog changelog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(changelog.isShowing());
		assertEquals("Änderungen", shadowOf(changelog).getTitle().toString());
		changelog.dismiss();

		// A second launch of the same version shows no new dialog, so the latest alert is still
		// the one dismissed above.
		AppHarness.launch();
		assertSame(changelog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theLiteAppShowsProInfoForTheMapTabAndTheSearch() throws Exception {
		MainViewActivity activity = AppHarness.launch().get();
		assertFalse(PackageHelper.isProVersion(activity));

		// On the lite build, the second tab puts a ProInfoFragment under the map fragment's tag,
		// and its button opens the market details page of the PRO package.
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
		AppHarness.idle();
		assertTrue(activity.getFragmentManager().findFragmentByTag("multiPOIMapFragment") instanceof ProInfoFragment);
		activity.findViewById(R.id.proinfoProButton).performClick();
		assertEquals("market://details?id=de.alratia.fastfoodlocatorpro", shadowOf(activity).getNextStartedActivity().getData().toString());

		// Expanding the search action view is refused: the view stays collapsed and
		// ProInfoActivity is started instead. That activity's own button then opens the same PRO
		// page.
		MenuItem search = AppHarness.field(activity, "_searchActionMenuItem");
		search.expandActionView();
		assertFalse(search.isActionViewExpanded());
		Intent proInfo = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProInfoActivity.class.getName(), proInfo.getComponent().getClassName());
		Activity proInfoActivity = Robolectric.buildActivity(ProInfoActivity.class, proInfo).setup().get();
		assertEquals("Infos zur PRO-Version", proInfoActivity.getActionBar().getTitle());
		proInfoActivity.findViewById(R.id.proinfoProButton).performClick();
		assertEquals("market://details?id=de.alratia.fastfoodlocatorpro", shadowOf(proInfoActivity).getNextStartedActivity().getData().toString());
	}
}
