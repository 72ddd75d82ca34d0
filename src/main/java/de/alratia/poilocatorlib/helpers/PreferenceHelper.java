/*
 * Opens the two private preference files for database info and data-model state. It also reads
 * typed values from the default preferences that the settings screen writes.
 */
package de.alratia.poilocatorlib.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.alratia.poilocatorlib.R;

/**
 * Access to the app's preference files and to the values of the settings.
 */
@SuppressWarnings("deprecation")
public class PreferenceHelper
{
	private static final long ONE_DAY_MS = 24L * 60 * 60 * 1000;

	/** Database version and date of the last update */
	public static SharedPreferences getPrefsForDBInfos(Context context)
	{
		return context.getSharedPreferences("prefsDBInfos", Context.MODE_PRIVATE);
	}

	/** Location type and search location of the data model */
	public static SharedPreferences getPrefsForDataModel(Context context)
	{
		return context.getSharedPreferences("prefsDataModel", Context.MODE_PRIVATE);
	}

	public static int getMaxResults(Context context)
	{
		// List preferences store strings, so the value is parsed. A missing entry gives 20, and a
		// non-numeric one makes parseInt throw NumberFormatException.
		return Integer.parseInt(getSettings(context).getString(context.getString(R.string.max_count_key), "20"));
	}

	public static boolean getShowAccuracy(Context context)
	{
		return getSettings(context).getBoolean(context.getString(R.string.show_accuracy_key), false);
	}

	/**
	 * The interval of the automatic database update in ms, -1 if it is disabled.
	 */
	public static long getTimeDiffMsForDBUpdate(Context context)
	{
		int days = Integer.parseInt(getSettings(context).getString(context.getString(R.string.db_update_interval_key), "7"));
		// days is an int and ONE_DAY_MS a long, so the product is computed as a long: 7 gives
		// 604800000 ms. Any negative value, such as -1, disables the update.
		return days < 0 ? -1 : days * ONE_DAY_MS;
	}

	private static SharedPreferences getSettings(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
