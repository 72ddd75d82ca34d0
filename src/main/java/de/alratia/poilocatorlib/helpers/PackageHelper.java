/*
 * Derives the app's edition and the address of its database update file from the package name
 * alone.
 */
package de.alratia.poilocatorlib.helpers;

import android.content.Context;

/**
 * Tells the app's edition and where its database updates come from.
 */
public class PackageHelper
{
	/** The PRO edition's package is the lite one's with this suffix. */
	private static final String PRO_PACKAGE_SUFFIX = "pro";

	private static final String DB_UPDATE_URL = "http://update.mail.example/dbupdate/";

	public static boolean isProVersion(Context context)
	{
		// Any package name that ends in "pro" counts, whatever comes before it.
		return context.getPackageName().endsWith(PRO_PACKAGE_SUFFIX);
	}

	/** The update file of this app's database */
	public static String getDBUpdateURL(Context context)
	{
		// The package name is appended as the file name, so each edition fetches its own update
		// file.
		return DB_UPDATE_URL + context.getPackageName();
	}
}
