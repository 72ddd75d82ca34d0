// Stand-in data for the host's geocoding services (the device's Geocoder and the HTTP geocoding
// service): the places of stubs/host/gazetteer.txt, one "street;postal code;city;lat;lon" a line.
package standins;

import android.location.Location;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Gazetteer {
	/** Places farther from a point than this are not its address. */
	private static final float MAX_DISTANCE_M = 5000;

	public static class Place {
		public final String street, postalCode, city;
		public final double lat, lon;

		Place(String[] fields) {
			street = fields[0];
			postalCode = fields[1];
			city = fields[2];
			lat = Double.parseDouble(fields[3]);
			lon = Double.parseDouble(fields[4]);
		}

		public String formattedAddress() {
			return street + ", " + postalCode + " " + city + ", Deutschland";
		}
	}

	public static List<Place> places() {
		try {
			List<Place> places = new ArrayList<>();
			for (String line : Files.readAllLines(Paths.get("stubs/host/gazetteer.txt"), StandardCharsets.UTF_8)) {
				if (!line.isBlank()) {
					places.add(new Place(line.split(";")));
				}
			}
			return places;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The nearest place within MAX_DISTANCE_M, or null. */
	public static Place nearest(double lat, double lon) {
		Place nearest = null;
		float nearestDistance = MAX_DISTANCE_M;
		float[] distance = new float[1];
		for (Place place : places()) {
			Location.distanceBetween(lat, lon, place.lat, place.lon, distance);
			if (distance[0] <= nearestDistance) {
				nearest = place;
				nearestDistance = distance[0];
			}
		}
		return nearest;
	}

	/** The first place whose address holds every word of the query, or null. */
	public static Place find(String query) {
		for (Place place : places()) {
			String address = place.formattedAddress().toLowerCase(Locale.GERMAN);
			boolean all = true;
			for (String word : query.toLowerCase(Locale.GERMAN).split("[\\s,]+")) {
				all &= address.contains(word);
			}
			if (all) {
				return place;
			}
		}
		return null;
	}
}
