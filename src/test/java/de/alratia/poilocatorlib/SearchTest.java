/*
 * Drives the main activity's search action view under Robolectric the way a user would. Each test
 * launches the activity at a fixed device fix, fills the view's field and presses its buttons,
 * then checks the action bar title, the subtitle and the POI rows. Geocoding runs behind a
 * progress dialog, so geocoded() polls the latest alert dialog to learn whether it ended quietly
 * or with the error dialog. A local HTTP server created in setUp answers every request, and
 * stopping it mid-test makes requests fail.
 */
package de.alratia.poilocatorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;

import de.alratia.poilocatorlib.activities.MainViewActivity;
import de.alratia.poilocatorlib.structs.POI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standins.StandInServer;

/**
 * The address search of the PRO edition. This app is the lite one, so the tests drive the
 * search action view's field and buttons as the PRO app's expanded search would.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		AppHarness.newProcess();
		AppHarness.parallelTasks();
		AppHarness.lastKnownFix(AppHarness.fix(52.5219, 13.4132, 30));
		// Creating the server also points the JVM's HTTP proxy at it, so it has to exist before
		// any test launches the activity and sends a request.
		server = new StandInServer(new File("stubs/host/updates"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static View searchView(Activity activity) throws Exception {
		MenuItem item = AppHarness.field(activity, "_searchActionMenuItem");
		return item.getActionView();
	}

	private static AutoCompleteTextView field(Activity activity) throws Exception {
		return searchView(activity).findViewById(R.id.searchTextView);
	}

	private static void go(Activity activity, String query) throws Exception {
		field(activity).setText(query);
		searchView(activity).findViewById(R.id.goVoiceCombinedButton).performClick();
	}

	/** Waits for the geocoding and returns the dialog it left, if any. */
	private static AlertDialog geocoded() throws InterruptedException {
		// The wait ends once the latest dialog is no longer a showing progress dialog. That
		// happens when the progress dialog was dismissed (success) or when a later dialog that is
		// not a progress dialog became the latest (the error).
		AppHarness.waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing() || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// After a found address the latest dialog is the dismissed progress dialog, which gives
		// null. After a failure it is the error dialog, returned so its title can be read.
		return latest instanceof ProgressDialog ? null : latest;
	}

	private static int imageOf(View button) {
		// The resource id the drawable was created from tells the go icon from the voice icon
		// without comparing pixels.
		return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void goFindsTheAddressAndListsItsPOIsAlsoAfterTheProcessIsRestarted() throws Exception {
		ActivityController<MainViewActivity> controller = AppHarness.launch();
		MainViewActivity activity = controller.get();
		go(activity, "Marienplatz München");
		// The click only starts the geocoding, so at this point the latest dialog must be the
		// progress dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertNull(geocoded());

		// The server's formatted_address carries street, postal code, city and country, while the
		// subtitle keeps only street and city.
		assertEquals("An Adresse", activity.getActionBar().getTitle());
		assertEquals("Marienplatz, München", activity.getActionBar().getSubtitle());
		// The first row differs from the device-location list of the other tests, which shows the
		// list was rebuilt around the geocoded point.
		List<POI> rows = AppHarness.rows(activity);
		assertEquals("Starbucks", rows.get(0).getName());
		assertEquals(6, rows.size());
		android.widget.ListView list = activity.findViewById(android.R.id.list);
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.listItemCompassView).getVisibility());

		Bundle saved = new Bundle();
		// The activity is stopped and saved as the system does before killing a background app,
		// then rebuilt in a new process from the same intent and the saved bundle.
		controller.pause().saveInstanceState(saved).stop();
		AppHarness.newProcess();
		Activity restored = Robolectric.buildActivity(MainViewActivity.class, activity.getIntent()).setup(saved).get();
		AppHarness.idle();
		assertEquals("An Adresse", restored.getActionBar().getTitle());
		assertEquals("Marienplatz, München", restored.getActionBar().getSubtitle());
		assertEquals("Starbucks", AppHarness.rows(restored).get(0).getName());
	}

	@Test
	public void anUnknownAddressOrNoServerGivesTheErrorAndKeepsTheLocation() throws Exception {
		MainViewActivity activity = AppHarness.launch().get();
		// An address the server cannot match gives the error dialog and leaves the action bar in
		// device-location mode.
		go(activity, "Nirgendwo");
		assertEquals("Fehler", shadowOf(geocoded()).getTitle().toString());
		assertEquals("In der Nähe", activity.getActionBar().getTitle());

		// Now a known address fails at the connection instead, and it must give the same error
		// while keeping the device-location title and list.
		server.stop();
		go(activity, "Marienplatz München");
		assertEquals("Fehler", shadowOf(geocoded()).getTitle().toString());
		assertEquals("In der Nähe", activity.getActionBar().getTitle());
		assertEquals("McDonald's", AppHarness.rows(activity).get(0).getName());
	}

	@Test
	public void theNearLocationButtonSwitchesBackToTheDevice() throws Exception {
		MainViewActivity activity = AppHarness.launch().get();
		go(activity, "Marienplatz München");
		geocoded();

		searchView(activity).findViewById(R.id.searchNearLocationButton).performClick();
		assertEquals("In der Nähe", activity.getActionBar().getTitle());
		assertEquals("McDonald's", AppHarness.rows(activity).get(0).getName());
	}

	@Test
	public void typingSuggestsCitiesTheArrowCopiesAndTheRowSearches() throws Exception {
		MainViewActivity activity = AppHarness.launch().get();
		AutoCompleteTextView field = field(activity);
		// Suggestions come from the field's adapter and fill in the background, so the test polls
		// until exactly one city is offered for the two letters.
		field.setText("Mü");
		ListAdapter adapter = field.getAdapter();
		AppHarness.waitUntil(() -> adapter.getCount() == 1);

		View suggestion = adapter.getView(0, null, new FrameLayout(activity));
		suggestion.findViewById(R.id.autoCompleteImageView).performClick();
		assertEquals("München", field.getText().toString());
		// Clicking the text part of the row searches at once and ends in address mode.
		suggestion.findViewById(R.id.autoCompleteTextViewLinearLayout).performClick();
		geocoded();
		assertEquals("Marienplatz, München", activity.getActionBar().getSubtitle());

		field.setText("");
		// An empty search from the keyboard changes nothing, so the title stays in address mode
		// instead of falling back to the device.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("An Adresse", activity.getActionBar().getTitle());
	}

	@Test
	public void withASpeechRecognizerTheEmptyFieldsButtonTakesVoiceInput() throws Exception {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "com.example.voice";
		recognizer.activityInfo.name = "Recognizer";
		shadowOf(AppHarness.context().getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		MainViewActivity activity = AppHarness.launch().get();
		View button = searchView(activity).findViewById(R.id.goVoiceCombinedButton);
		// Filling and then clearing the field takes the button through its non-empty state back to
		// empty, where a present recognizer means the voice icon.
		field(activity).setText("x");
		field(activity).setText("");
		assertEquals(R.drawable.icon_menu_voice_search, imageOf(button));

		button.performClick();
		Intent voice = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		// Two candidates come back. The field takes the first with its first letter capitalised,
		// and the suggestions offer both, capitalised the same way.
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("marienplatz", "marie")));
		shadowOf(activity).receiveResult(voice, Activity.RESULT_OK, result);
		AppHarness.idle();
		assertEquals("Marienplatz", field(activity).getText().toString());
		ListAdapter suggestions = field(activity).getAdapter();
		AppHarness.waitUntil(() -> suggestions.getCount() == 2);
		assertEquals("Marie", ((android.database.Cursor) suggestions.getItem(1)).getString(1));
	}

	@Test
	public void withoutARecognizerTheEmptyFieldsButtonShowsGoAndDoesNothing() throws Exception {
		MainViewActivity activity = AppHarness.launch().get();
		View button = searchView(activity).findViewById(R.id.goVoiceCombinedButton);
		field(activity).setText("x");
		field(activity).setText("");
		assertEquals(R.drawable.icon_menu_go, imageOf(button));

		button.performClick();
		AppHarness.idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("In der Nähe", activity.getActionBar().getTitle());
	}

	@Test
	public void aGeocodingRunningOnRecreationRunsAgain() throws Exception {
		ActivityController<MainViewActivity> controller = AppHarness.launch();
		go(controller.get(), "Marienplatz München");
		// recreate() destroys the activity while the geocoding is still running, so the new
		// instance must start it again. For that reason the test waits on the new instance's title
		// instead of a dialog.
		controller.recreate();
		MainViewActivity recreated = controller.get();
		AppHarness.waitUntil(() -> "An Adresse".equals(recreated.getActionBar().getTitle()));

		assertEquals("Marienplatz, München", recreated.getActionBar().getSubtitle());
	}
}
