/*
 * Groups three small enums: geocoding outcome, database update trigger and location kind.
 */
package de.alratia.poilocatorlib.structs;

public class Enums
{
	public static enum GeoCodingResult {
		eOK,
		eTechnicalProblem
	}

	public static enum DBUpdateType {
		eAutomatic,
		eManual
	}

	public static enum LocationType {
		eUserLocation,
		eSearchLocation
	}
}
