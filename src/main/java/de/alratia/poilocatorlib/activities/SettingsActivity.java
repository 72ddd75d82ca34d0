/*
 * Shows the settings screen built from R.xml.settings, with an up arrow in the action bar that
 * leaves it the way the back key does. The data model is set up before the preferences load,
 * because changing these settings updates the database through it.
 */
package de.alratia.poilocatorlib.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import de.alratia.poilocatorlib.R;
import de.alratia.poilocatorlib.model.DataModel;

/**
 * The settings from xml/settings.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The database update of the settings works through the model.
		DataModel.initInstance(getApplicationContext());

		getActionBar().setDisplayHomeAsUpEnabled(true);
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
