/*
 * Preference that starts a manual database update when clicked and shows the last update date as
 * its summary. It passes itself as the task's listener, so dbUpdateFinished refreshes the summary
 * once the task reports completion.
 */
package de.alratia.poilocatorlib.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import de.alratia.poilocatorlib.db.DBUpdateTask;
import de.alratia.poilocatorlib.db.DBUpdateTaskListener;
import de.alratia.poilocatorlib.helpers.AppInfoHelper;
import de.alratia.poilocatorlib.structs.Enums;

public class DBUpdatePreference extends Preference implements DBUpdateTaskListener {

	public DBUpdatePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sets the summary right away so the date shows before any update runs.
		updateSummary();
	}

	@Override
	protected void onClick() {
		DBUpdateTask.startDBUpdateTask(getContext(), Enums.DBUpdateType.eManual, this);
	}

	public void dbUpdateFinished() {
		updateSummary();
	}

	private void updateSummary() {
		// Fixed German prefix followed by whatever date text AppInfoHelper returns for this
		// context.
		setSummary("Letztes Update: " + AppInfoHelper.getDBUpdateDate(getContext()));
	}
}
