/*
 * Builds the intents for navigation, mail and sharing from a POI or from the data model's current
 * location. Every mail goes through startEmailIntent to Constants.CONTACT_EMAIL_ADDRESS, with
 * German subject and body texts.
 */
package de.alratia.poilocatorlib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.alratia.poilocatorlib.constants.Constants;
import de.alratia.poilocatorlib.model.DataModel;
import de.alratia.poilocatorlib.structs.POI;

import java.util.Locale;

/**
 * Starts the other apps the user works with: navigation, e-mail and sharing.
 */
public class IntentHelper
{
	public static void startNavigationIntent(Context context, POI poi)
	{
		// Locale.US keeps a point as the decimal separator, and %f prints six decimals, so 1.5 and
		// 2.25 become q=1.500000,2.250000.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f",
			poi.getAddressLocation().getLatitude(), poi.getAddressLocation().getLongitude())));
		context.startActivity(intent);
	}

	public static void startReportErrornousIntent(Context context, POI poi)
	{
		// The body carries the POI's toString text and ends with an empty correction section for
		// the user to fill in.
		startEmailIntent(context, "Fehlerhafter Standort: " + poi.getName(),
			"Folgender Standort ist fehlerhaft:\n\n" + poi.toString() + "\n\nKorrektur:\n");
	}

	/**
	 * The mail names the current location's address, if there is one.
	 */
	public static void startReportMissingIntent(Context context)
	{
		// Without a valid location the mail is still sent, with nothing after the location
		// heading.
		String address = DataModel.getInstance().hasValidLocation() ?
			DataModel.getInstance().getCurrentLocation().getAddress().toString() : "";
		startEmailIntent(context, "Fehlender Standort",
			"Folgender Standort fehlt (Name und Adresse):\n\nAktueller Standort:\n" + address + "\n");
	}

	public static void startSendAddressIntent(Context context, POI poi)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, poi.getName());
		intent.putExtra(Intent.EXTRA_TEXT, poi.getName() + "\n" + poi.getAddressLocation().getAddress().toString());
		context.startActivity(intent);
	}

	private static void startEmailIntent(Context context, String subject, String text)
	{
		// ACTION_SENDTO with a mailto URI is offered only to apps that handle mail, with the
		// recipient already filled in.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Constants.CONTACT_EMAIL_ADDRESS));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(intent);
	}
}
