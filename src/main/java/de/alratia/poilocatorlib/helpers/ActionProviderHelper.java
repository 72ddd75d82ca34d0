/*
 * Builds a plain-text ACTION_SEND intent whose subject is the app name. Its text names the current
 * location and the first POIs of the data model's list near it, and it ends with the app's name.
 */
package de.alratia.poilocatorlib.helpers;

import android.content.Context;
import android.content.Intent;

import de.alratia.poilocatorlib.R;
import de.alratia.poilocatorlib.model.DataModel;
import de.alratia.poilocatorlib.structs.POI;

import java.util.ArrayList;

public class ActionProviderHelper
{
	/** How many of the nearest POIs a shared text names */
	private static final int NUM_SHARED_POIS = 3;

	/**
	 * The text to share: the current location and its nearest POIs, or the app alone without a
	 * location.
	 */
	public static Intent createShareIntent(Context context)
	{
		StringBuilder text = new StringBuilder();
		DataModel model = DataModel.getInstance();

		if (model.hasValidLocation())
		{
			String address = model.getCurrentLocation().getAddress().toShortOneLineString();
			// An empty short address gives just "In der Nähe:". Otherwise " von " and the address
			// go before the colon.
			text.append("In der Nähe").append(address.equals("") ? "" : " von " + address).append(":\n");
			ArrayList<POI> pois = model.getCurrentPOIsNearLocation();
			// Stops at whichever comes first, the end of the list or NUM_SHARED_POIS. A list of
			// two POIs gives two lines, and one of ten gives three.
			for (int i = 0; i < pois.size() && i < NUM_SHARED_POIS; i++)
			{
				POI poi = pois.get(i);
				text.append("\n").append(poi.getName()).append(" (").append(poi.getDistanceInKm()).append(" km), ")
					.append(poi.getAddressLocation().getAddress().toShortOneLineString());
			}
			text.append("\n\n");
		}
		// Without a valid location, this line is the whole text.
		text.append("Gefunden mit ").append(context.getString(R.string.app_name));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		return intent;
	}
}
