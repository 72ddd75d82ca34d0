/*
 * Reads the text of R.raw.changelog into a scrolling dialog. It also tells whether the running app
 * version differs from the one stored the last time that dialog was built. The constructor
 * snapshots both versions, so firstRun keeps its answer for the life of the object, even after
 * getFullLogDialog has stored the new version in the default preferences.
 */
package de.alratia.poilocatorlib.changelog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import de.alratia.poilocatorlib.R;
import de.alratia.poilocatorlib.helpers.AppInfoHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's changes from raw/changelog, and whether this version runs for the first time.
 */
@SuppressWarnings("deprecation")
public class ChangeLog
{
	private static final String PREFS_VERSION_KEY = "changeLogVersion";

	private final Context _context;
	private final String _lastVersion;
	private final String _thisVersion;

	public ChangeLog(Context context)
	{
		_context = context;
		// Read once here; getFullLogDialog writes this key but never refreshes the field.
		_lastVersion = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_VERSION_KEY, "");
		_thisVersion = AppInfoHelper.getAppVersion(context);
	}

	/**
	 * True if this version of the app had not run before the ChangeLog was created.
	 */
	public boolean firstRun()
	{
		return !_lastVersion.equals(_thisVersion);
	}

	/**
	 * The dialog with all changes. Once it is built, this version counts as seen.
	 */
	public AlertDialog getFullLogDialog()
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_context).edit();
		editor.putString(PREFS_VERSION_KEY, _thisVersion);
		// commit writes synchronously, so a ChangeLog created right after this call already sees
		// the current version and reports no first run.
		editor.commit();

		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle(R.string.changelog_full_title);
		builder.setView(getFullLogView());
		builder.setPositiveButton(R.string.changelog_ok_button, null);
		return builder.create();
	}

	public View getFullLogView()
	{
		// Ten density-independent pixels converted to pixels, for example 20 px at a density of
		// 2.0.
		int padding = (int) (10 * _context.getResources().getDisplayMetrics().density);
		TextView textView = new TextView(_context);
		textView.setPadding(padding, padding, padding, padding);
		textView.setText(readLog());

		ScrollView scrollView = new ScrollView(_context);
		scrollView.addView(textView);
		return scrollView;
	}

	private String readLog()
	{
		StringBuilder log = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(_context.getResources().openRawResource(R.raw.changelog)));
		try
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				// readLine drops line breaks, so each line gets its newline back. The final trim
				// removes the last one and any blank lines at either end.
				log.append(line).append('\n');
			}
			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return log.toString().trim();
	}
}
