// Stand-in for the device's reverse geocoding service: a Robolectric shadow of
// android.location.Geocoder that answers with the nearest place of stubs/host/gazetteer.txt, or,
// as many devices do where nothing matches, with null.
package standins;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GazetteerGeocoderShadow {

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> addresses = new ArrayList<>();
		Gazetteer.Place place = Gazetteer.nearest(latitude, longitude);
		if (place == null) {
			return null;
		}
		if (maxResults > 0) {
			Address address = new Address(Locale.GERMANY);
			address.setThoroughfare(place.street);
			address.setPostalCode(place.postalCode);
			address.setLocality(place.city);
			address.setCountryCode("DE");
			address.setLatitude(place.lat);
			address.setLongitude(place.lon);
			addresses.add(address);
		}
		return addresses;
	}
}
