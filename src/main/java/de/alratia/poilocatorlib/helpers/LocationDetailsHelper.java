/*
 * Builds an OK dialog about the data model's current location. Its title depends on whether the
 * location type is the device's own location or a searched place.
 */
package de.alratia.poilocatorlib.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import de.alratia.poilocatorlib.model.DataModel;
import de.alratia.poilocatorlib.structs.AddressLocation;
import de.alratia.poilocatorlib.structs.Enums;

import java.util.Locale;

public class LocationDetailsHelper
{
	/**
	 * A dialog with the address and coordinates of the current location and, for the device's
	 * location, its accuracy.
	 */
	public static Dialog getLocationDetailsDialog(Context context)
	{
		AddressLocation location = DataModel.getInstance().getCurrentLocation();
		boolean isUserLocation = DataModel.getInstance().getCurrentLocationInfo().getLocationType() == Enums.LocationType.eUserLocation;

		// The address is left out when it has no valid data. Locale.GERMAN prints a decimal comma
		// with five places, so 1.23456789 shows as 1,23457. The accuracy is cut to whole metres,
		// so 30.7 becomes 30.
		String message = (location.getAddress().hasValidData() ? location.getAddress().toString() + "\n\n" : "")
			+ String.format(Locale.GERMAN, "Breite: %.5f\nLänge: %.5f", location.getLatitude(), location.getLongitude())
			+ (isUserLocation ? "\nGenauigkeit: " + (int) location.getAccuracy() + " m" : "");

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(isUserLocation ? "Dein Standort" : "Suchort");
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		return builder.create();
	}
}
