/*
 * Turns the app's version name, the database version and the date of the last database update into
 * display texts. Both database values come from the prefsDBInfos preferences.
 */
package de.alratia.poilocatorlib.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

import de.alratia.poilocatorlib.model.DataModel;

import java.util.Date;

/**
 * Versions of the app and of its database as texts.
 */
public class AppInfoHelper
{
	public static String getAppVersion(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// An unknown package gives an empty text instead of an exception.
			return "";
		}
	}

	public static String getDBVersion(Context context)
	{
		return String.valueOf(DataModel.getInstance().getDBVersion(PreferenceHelper.getPrefsForDBInfos(context)));
	}

	/** The date of the last database update, "nie" if there was none */
	public static String getDBUpdateDate(Context context)
	{
		long updateDate = PreferenceHelper.getPrefsForDBInfos(context).getLong("prefsDBUpdateDate", -1);
		// The stored value is in milliseconds since the epoch and is shown in the device's short
		// date format.
		return updateDate == -1 ? "nie" : android.text.format.DateFormat.getDateFormat(context).format(new Date(updateDate));
	}
}
