/*
 * Looks up a drawable for a POI name by reflection over R.drawable, in a list variant and a pin
 * variant, falling back to the given default.
 */
package de.alratia.poilocatorlib.helpers;

import de.alratia.poilocatorlib.R;

import java.util.Locale;

/**
 * Finds the brand icons of a POI by its name: "Burger King" has icon_list_burgerking and
 * icon_pin_burgerking. POIs without icons of their own get the default icons.
 */
public class ResourceHelper
{
	public static int getImageIconResIDForPOI(String poiName)
	{
		return getIconResID("icon_list_", poiName, R.drawable.icon_list_default);
	}

	public static int getPinImageIconResIDForPOI(String poiName)
	{
		return getIconResID("icon_pin_", poiName, R.drawable.icon_pin_default);
	}

	private static int getIconResID(String prefix, String poiName, int defaultResID)
	{
		// Umlauts and ß become ASCII, and everything except letters and digits is dropped, so
		// "Bäckerei Müller" looks up icon_list_baeckereimueller.
		String brand = poiName.toLowerCase(Locale.GERMAN)
			.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss")
			.replaceAll("[^a-z0-9]", "");
		try
		{
			// getInt(null) works because resource ids are static fields.
			return R.drawable.class.getField(prefix + brand).getInt(null);
		}
		catch (NoSuchFieldException e)
		{
			return defaultResID;
		}
		catch (IllegalAccessException e)
		{
			return defaultResID;
		}
	}
}
