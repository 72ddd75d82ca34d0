/*
 * Preference whose dialog body is the full change log; a new ChangeLog builds the view each time
 * the dialog is created.
 */
package de.alratia.poilocatorlib.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import de.alratia.poilocatorlib.changelog.ChangeLog;

public class ChangeLogPreference extends DialogPreference {

	public ChangeLogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		ChangeLog changeLog = new ChangeLog(getContext());
		return changeLog.getFullLogView();
	}

}
